/*
 * Backs a list view with one row per DataMonitoringModel entry, showing its timestamp, its sent,
 * received and total usage, and a tick when the entry is marked as synchronized. The list given to
 * the constructor is held by reference, and the count, items, ids and rows all read from it
 * directly. The two helpers built in the constructor turn each entry's raw time and byte values
 * into display text.
 */
package com.seltatia.timeandattendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatia.timeandattendance.R;
import com.seltatia.timeandattendance.model.DataMonitoringModel;
import com.seltatia.timeandattendance.utility.DateTimeHandeler;
import com.seltatia.timeandattendance.utility.StringHandler;

import java.util.List;

public class DataMpnitoringListAdapter extends BaseAdapter {

    private List<DataMonitoringModel> dataList;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Built once per adapter from the context and reused for every row's date, time and byte text.
     */
    DateTimeHandeler dateTimeHandeler = null;
    StringHandler stringHandler = null;

    public DataMpnitoringListAdapter(Context context, List<DataMonitoringModel> dataList) {
        this.context = context;
        this.dataList = dataList;
        dateTimeHandeler = new DateTimeHandeler(context);
        stringHandler = new StringHandler(context);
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
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not used, so no view state
        // carries over from one position to another.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = inflater.inflate(R.layout.data_monitoring_list_row, null);

        TextView dateTime = (TextView) vi.findViewById(R.id.tviddatamonitoringlistrowdatetime);
        TextView send = (TextView) vi.findViewById(R.id.tviddatamonitoringlistrowsend);
        TextView receive = (TextView) vi.findViewById(R.id.tviddatamonitoringlistrowreceive);
        TextView total = (TextView) vi.findViewById(R.id.tviddatamonitoringlistrowtotal);

        LinearLayout linearLayoutTick = (LinearLayout) vi.findViewById(R.id.lliddatamonitoringlisttickcontainer);

        // getTime() is converted to a Long and formatted twice, once as a calendar date and once
        // as a time of day, and the two parts are joined with a single space.
        dateTime.setText(dateTimeHandeler.convertLongToCalendarFormat(Long.valueOf(dataList.get(position).getTime())) + " " +
                dateTimeHandeler.convertLongToTimeFormat(Long.valueOf(dataList.get(position).getTime())));
        send.setText(stringHandler.bytes_to_equal(dataList.get(position).getUsage_Send()));
        receive.setText(stringHandler.bytes_to_equal(dataList.get(position).getUsage_Receive()));
        // The two raw usage values are added before formatting: for send 1000 and receive 500, the
        // formatter receives 1500.
        total.setText(stringHandler.bytes_to_equal(dataList.get(position).getUsage_Send()+dataList.get(position).getUsage_Receive()));

        // Any nonzero sync flag shows the tick. GONE, not INVISIBLE, also frees the tick's space
        // in the row.
        if ( dataList.get(position).getIssynch() != 0 ){
            linearLayoutTick.setVisibility(View.VISIBLE);
        } else {
            linearLayoutTick.setVisibility(View.GONE);
        }

        return vi;
    }
}
