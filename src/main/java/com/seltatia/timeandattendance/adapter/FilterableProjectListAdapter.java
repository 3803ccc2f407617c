/*
 * Lists projects by name with a favorite star per row. A tap flips the project's isfavorite flag
 * between 0 and 1 on the model and writes it to tbl_project through DatabaseHelper. getFilter
 * narrows the rows by name: performFiltering searches the original list kept in
 * dataList_duplicate, and publishResults swaps the matches into dataList and redraws.
 */
package com.seltatia.timeandattendance.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltatia.timeandattendance.R;
import com.seltatia.timeandattendance.model.ProjectModel;
import com.seltatia.timeandattendance.utility.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class FilterableProjectListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Rows currently shown; publishResults replaces it, and every adapter method indexes it.
     */
    private List<ProjectModel> dataList;

    /**
     * The constructor's list, kept as the search source so each filter pass starts from all
     * projects.
     */
    private List<ProjectModel> dataList_duplicate;
    private LayoutInflater inflater;
    private DatabaseHelper databaseHelper;

    public FilterableProjectListAdapter(Context context, List<ProjectModel> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.dataList_duplicate = dataList;
        this.databaseHelper = new DatabaseHelper(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the model's id, which is the same key update_isfavorite uses.
        return dataList.get(i).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {


        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row on each call; its star listener is bound to this position.
        View rowView = inflater.inflate(R.layout.favorite_list_row, null);
        TextView name = (TextView) rowView.findViewById(R.id.tvidfavoritelistrowname);
        final ImageView img_star = (ImageView) rowView.findViewById(R.id.ividfavoritelistrowstar);
        // 0 shows the gray star; any other value shows the colored one.
        if (dataList.get(position).getIsfavorite() == 0) {
            img_star.setImageResource(R.drawable.star_gray);
        } else {
            img_star.setImageResource(R.drawable.star_color);
        }
        name.setText(dataList.get(position).getProjectName());

        img_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("selected_star", dataList.get(position).getProjectName());
                // Reads dataList at tap time and toggles the flag on that model object, which the
                // full list also holds, then saves the new value.
                ProjectModel projectModel = dataList.get(position);

                if (projectModel.getIsfavorite() == 0) {

                    img_star.setImageResource(R.drawable.star_color);
                    projectModel.setIsfavorite(1);
                } else {
                    img_star.setImageResource(R.drawable.star_gray);
                    projectModel.setIsfavorite(0);
                }
                databaseHelper.update_isfavorite("tbl_project", projectModel.getId(), projectModel.getIsfavorite());

            }
        });


        return rowView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                if (charSequence != null && charSequence.length() > 0) {
                    Log.d("constraint", charSequence.toString());
                    List<ProjectModel> tempList = new ArrayList<ProjectModel>();

                    for (int i = 0; i < dataList_duplicate.size(); i++) {
                        // The project name is upper-cased, then checked for the constraint as
                        // given. For example, "BRI" keeps "Bridge", because "BRIDGE" contains
                        // "BRI".
                        if (dataList_duplicate.get(i).getProjectName().toUpperCase().contains(charSequence)) {
                            tempList.add(dataList_duplicate.get(i));
                        }
                    }

                    filterResults.count = tempList.size();
                    filterResults.values = tempList;
                } else {
                    // A null or empty constraint hands back the whole original list.
                    filterResults.count = dataList.size();
                    filterResults.values = dataList_duplicate;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // The cast is unchecked but holds, because performFiltering only stores a List of
                // ProjectModel.
                dataList = (List<ProjectModel>) filterResults.values;
                notifyDataSetChanged();

            }
        };
    }

}
