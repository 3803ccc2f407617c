/*
 * Shows a searchable list of customers in which each row's star toggles that customer's favorite
 * flag and saves it to the database. The constructor's list is kept twice: dataList is what is
 * shown and is replaced by each filter result, while dataList_duplicate stays the full list that
 * every search reads from. The count, items, ids and rows all read the shown list.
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
import com.seltatia.timeandattendance.model.CustomerModel;
import com.seltatia.timeandattendance.utility.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class FilterableCustomerListAdapter extends BaseAdapter implements Filterable {
    private List<CustomerModel> dataList;
    private List<CustomerModel> dataList_duplicate;
    private Context context;

    private LayoutInflater inflater;
    private DatabaseHelper databaseHelper;

    public FilterableCustomerListAdapter(Context context, List<CustomerModel> customers) {
        this.context = context;
        this.dataList = customers;
        this.dataList_duplicate = customers;
        this.databaseHelper = new DatabaseHelper(context);
    }

    @Override
    public int getCount() {

        return this.dataList.size();
    }

    @Override
    public Object getItem(int position) {

        return this.dataList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return this.dataList.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused, so each row's star
        // and listener are set up fresh.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = inflater.inflate(R.layout.favorite_list_row, null);

        TextView name = (TextView) vi.findViewById(R.id.tvidfavoritelistrowname);
        final ImageView img_star = (ImageView) vi.findViewById(R.id.ividfavoritelistrowstar);

        int isfav = dataList.get(position).getIsfavorite();
        if (isfav == 0){
            img_star.setImageResource(R.drawable.star_gray);
        } else {
            img_star.setImageResource(R.drawable.star_color);
        }
        name.setText(dataList.get(position).getCustomersName());

        // dataList is read at click time, so after a filter swaps the list, position refers to the
        // current list. The flag flips between 0 and 1 on the model and the star image, then is
        // written to tbl_customer under the customer's id.
        img_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("selected_star",dataList.get(position).getCustomersName());
                CustomerModel mCustomer =  dataList.get(position);
                if (mCustomer.getIsfavorite() == 0 ){
                    img_star.setImageResource(R.drawable.star_color);
                    mCustomer.setIsfavorite(1);
                } else {
                    img_star.setImageResource(R.drawable.star_gray);
                    mCustomer.setIsfavorite(0);
                }
                databaseHelper.update_isfavorite( "tbl_customer", mCustomer.getId(),  mCustomer.getIsfavorite() );
            }
        });

        return vi;

    }

    @Override
    public Filter getFilter() {
        return new Filter() {


            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();

                // Customer names are upper-cased before the contains test, but the constraint is
                // not. For the name "Joanne", the constraint "ANN" matches. Matches are gathered
                // from the full list into a new list.
                if(constraint != null && constraint.length() > 0){

                    Log.d("constraint",constraint.toString());

                    List<CustomerModel> filterList = new ArrayList<CustomerModel>();

                    for(int i = 0; i < dataList_duplicate.size(); i++) {

                        if ( dataList_duplicate.get(i).getCustomersName().toUpperCase().contains(constraint) ) {
                            filterList.add( dataList_duplicate.get(i) );
                        }
                    }

                    filterResults.count = filterList.size();
                    filterResults.values = filterList;

                } else {

                    // A null or empty constraint brings back the full constructor list.
                    filterResults.count = dataList.size();
                    filterResults.values = dataList_duplicate;

                }

                return filterResults;
            }


            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // After the swap, getCount, getItem, getItemId and getView index into the filtered
                // list until the next filter result arrives.
                dataList = (List<CustomerModel>) filterResults.values;
                notifyDataSetChanged();

            }
        };
    }
}
