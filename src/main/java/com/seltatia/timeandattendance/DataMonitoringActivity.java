/*
 * Screen that lists stored data-usage records, with a back button and the duty status in its
 * header. On every resume it reads the records from DatabaseHelper.get_all_datamonitor and binds
 * them to a new DataMpnitoringListAdapter, so the list picks up rows written while the screen was
 * in the background.
 */
package com.seltatia.timeandattendance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatia.timeandattendance.adapter.DataMpnitoringListAdapter;
import com.seltatia.timeandattendance.model.DataMonitoringModel;
import com.seltatia.timeandattendance.utility.DatabaseHelper;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;

import java.util.ArrayList;
import java.util.List;

public class DataMonitoringActivity extends Activity {

    ListView lst_data;
    List<DataMonitoringModel> data_list = null;
    DataMpnitoringListAdapter dataMpnitoringListAdapter = null;
    DatabaseHelper databaseHelper = null;
    SharedpreferencesHandler sharedpreferencesHandler = null;
    ImageView img_back;
    TextView txt_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_monitoring);

        databaseHelper = new DatabaseHelper(this);
        sharedpreferencesHandler = new SharedpreferencesHandler(this);

        img_back = findViewById(R.id.ividmainactionbarmenuicon);
        img_back.setImageResource(R.drawable.ic_back_arrow);

        txt_title = findViewById(R.id.tvidmainactionbartitle);
        txt_title.setText("Data Usage");

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The duty header is refreshed on each resume because the stored status can change while
        // another screen is open.
        set_duty_indication();
        lst_data = findViewById(R.id.lviddatamonitoringlist);
        data_list = new ArrayList<>();
        data_list = databaseHelper.get_all_datamonitor();
        dataMpnitoringListAdapter = new DataMpnitoringListAdapter(DataMonitoringActivity.this, data_list);
        lst_data.setAdapter(dataMpnitoringListAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        databaseHelper = null;
        sharedpreferencesHandler = null;
    }

    /**
     * Shows the stored duty status text and chooses the indicator background. Only an exact,
     * case-sensitive "ACTIVE" gets duty_in_indicator; any other value, such as "Active", gets
     * duty_out_indicator.
     */
    private void set_duty_indication() {
        TextView dutyStatus = (TextView) findViewById(R.id.tvidmainactionbardutystatus);
        TextView dutyIndicator = (TextView) findViewById(R.id.tvidmainactionbardutyindicator);
        dutyStatus.setText(sharedpreferencesHandler.get_dutyStatus());
        if (sharedpreferencesHandler.get_dutyStatus().equals("ACTIVE")) {
            dutyIndicator.setBackgroundResource(R.drawable.duty_in_indicator);
        } else {
            dutyIndicator.setBackgroundResource(R.drawable.duty_out_indicator);
        }
    }
}
