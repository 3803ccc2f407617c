/*
 * Lists users by name, each with a favorite star. Tapping the star flips the user's isfavorite
 * flag between 0 and 1 and saves it to tbl_users by userId through DatabaseHelper's user-specific
 * update. A name filter narrows the shown rows by searching the original list and swapping the
 * matches into the shown list.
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
import com.seltatia.timeandattendance.model.UserModel;
import com.seltatia.timeandattendance.utility.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class FilterableUserAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Rows currently shown; publishResults replaces it with each filter result.
     */
    private List<UserModel> dataList;

    /**
     * The constructor's list, searched in full on every filter pass.
     */
    private List<UserModel> dataList_duplicate;
    private LayoutInflater inflater;
    private DatabaseHelper databaseHelper;

    public FilterableUserAdapter(Context context, List<UserModel> dataList) {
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
        // Uses userId as the row id, matching the key passed to update_user_isfavorite.
        return dataList.get(i).getUserId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {


        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row on each call, with a star listener bound to this position.
        View rowView = inflater.inflate(R.layout.favorite_list_row, null);
        TextView name = (TextView) rowView.findViewById(R.id.tvidfavoritelistrowname);
        final ImageView img_star = (ImageView) rowView.findViewById(R.id.ividfavoritelistrowstar);

        Log.d("is_fav", "" + dataList.get(position).getIsfavorite());

        // 0 shows the gray star; any other value shows the colored one.
        if (dataList.get(position).getIsfavorite() == 0) {
            img_star.setImageResource(R.drawable.star_gray);
        } else {
            img_star.setImageResource(R.drawable.star_color);
        }
        name.setText(dataList.get(position).getUserName());

        img_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taken from dataList when the tap happens. The flag is toggled on that object,
                // which the full list also holds, and then saved by userId.
                UserModel userModel = dataList.get(position);

                if (userModel.getIsfavorite() == 0) {

                    img_star.setImageResource(R.drawable.star_color);
                    userModel.setIsfavorite(1);
                } else {
                    img_star.setImageResource(R.drawable.star_gray);
                    userModel.setIsfavorite(0);
                }

                databaseHelper.update_user_isfavorite("tbl_users", userModel.getUserId(), userModel.getIsfavorite());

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
                    List<UserModel> tempList = new ArrayList<UserModel>();

                    for (int i = 0; i < dataList_duplicate.size(); i++) {
                        // The user name is upper-cased, then tested for the constraint as given.
                        // For example, "ANN" keeps "Anna", because "ANNA" contains "ANN".
                        if (dataList_duplicate.get(i).getUserName().toUpperCase().contains(charSequence)) {
                            tempList.add(dataList_duplicate.get(i));
                        }
                    }

                    filterResults.count = tempList.size();
                    filterResults.values = tempList;
                } else {
                    // A null or empty constraint restores the full user list.
                    filterResults.count = dataList.size();
                    filterResults.values = dataList_duplicate;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // The cast is unchecked; performFiltering only stores a List of UserModel.
                dataList = (List<UserModel>) filterResults.values;
                notifyDataSetChanged();

            }
        };
    }

}
