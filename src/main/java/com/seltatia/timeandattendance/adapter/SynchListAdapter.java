/*
 * Renders one row per SynchListModel with a title, a record count and how long ago that data was
 * last synced. The row whose id is 7 hides the count, while other rows show it followed by the
 * word Records. The last-sync field is either the text "Not Synched Yet", shown as it is, or a
 * millisecond value compared with the current time from DateTimeHandeler and turned into words.
 */
package com.seltatia.timeandattendance.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltatia.timeandattendance.R;
import com.seltatia.timeandattendance.model.SynchListModel;
import com.seltatia.timeandattendance.utility.DateTimeHandeler;

import java.util.List;

public class SynchListAdapter extends BaseAdapter {
    // Declare Variables
    private Context context;
    private LayoutInflater inflater;
    private List<SynchListModel> dataList;
    DateTimeHandeler dateTimeHandeler = null;

    public SynchListAdapter(Context context, List<SynchListModel> dataList) {
        this.context = context;
        this.dataList = dataList;
        dateTimeHandeler = new DateTimeHandeler(context);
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
        // Uses the model id, the same value getView tests against 7.
        return dataList.get(position).getId();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated each call; convertView is not reused.
        View itemView = inflater.inflate(R.layout.synch_list_row, null);

        TextView tvidsynchlistrowtitle = (TextView) itemView.findViewById(R.id.tvidsynchlistrowtitle);
        TextView tvidsynchlistrowtotal = (TextView) itemView.findViewById(R.id.tvidsynchlistrowtotal);
        TextView tvidsynchlistrowlastsynch = (TextView) itemView.findViewById(R.id.tvidsynchlistrowlastsynch);

        tvidsynchlistrowtitle.setText(dataList.get(position).getTitle());

        if (dataList.get(position).getId() != 7) {
            tvidsynchlistrowtotal.setText(dataList.get(position).getTotla_rec() + " Records");
        } else {
            tvidsynchlistrowtotal.setVisibility(View.GONE);
        }

        String time_diff = "Not Synched Yet";
        // Both branches compute and set the same text; the id only decides whether the count above
        // is visible.
        if (dataList.get(position).getId() != 7) {
            if (!dataList.get(position).getLast_synch().equals("Not Synched Yet")) {
                // The current date-time string is converted to milliseconds before comparison; a
                // last-sync value that is neither "Not Synched Yet" nor a number makes parseLong
                // throw NumberFormatException, which nothing here catches.
                time_diff = dateTimeHandeler.show_time_diff_in_words(dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()), Long.parseLong(dataList.get(position).getLast_synch()));
            }
            Log.d("time_diff", time_diff + "");
            tvidsynchlistrowlastsynch.setText(time_diff);
        } else {
            if (!dataList.get(position).getLast_synch().equals("Not Synched Yet")) {
                time_diff = dateTimeHandeler.show_time_diff_in_words(dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()), Long.parseLong(dataList.get(position).getLast_synch()));
            }
            Log.d("time_diff", time_diff + "");
            tvidsynchlistrowlastsynch.setText(time_diff);
        }

        return itemView;
    }
}
