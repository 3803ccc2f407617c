/*
 * Feeds a list of NavMenuModel entries to an Android list view. Each row is inflated from
 * nav_menu_list_row and filled with the entry's icon resource and title. The id reported for a row
 * is the entry's own id, not its position. The constructor keeps the caller's list itself, not a
 * copy, so later changes to that list show up in count and rows.
 */
package com.seltatia.timeandattendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltatia.timeandattendance.R;
import com.seltatia.timeandattendance.model.NavMenuModel;

import java.util.List;

public class NavMenuListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<NavMenuModel> dataList;

    public NavMenuListAdapter(Context context, List<NavMenuModel> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the models, so two entries built with the same id, say 3 and 3, report the
        // same item id.
        return dataList.get(position).getId();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater is fetched again on every call, so the field holds nothing between calls.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is never used, so each call builds a fresh row instead of filling a recycled
        // one.
        View itemView = inflater.inflate(R.layout.nav_menu_list_row, null);

        ImageView ivnavmenuicon = (ImageView) itemView.findViewById(R.id.ivnavmenuicon);
        TextView tvnavmenutitle = (TextView) itemView.findViewById(R.id.tvnavmenutitle);

        ivnavmenuicon.setImageResource(dataList.get(position).getIcon());
        tvnavmenutitle.setText(dataList.get(position).getTitle());

        return itemView;
    }
}
