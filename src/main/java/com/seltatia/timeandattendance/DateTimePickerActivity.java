/*
 * Two-step picker that collects a date and then a time and returns them to the caller as one
 * string. The first press of the Set card swaps the date pane for the time pane. The second press
 * returns RESULT_OK with the extra "date_time", which holds selected_date, a space and
 * selected_time. Listeners on the CalendarView and TimePicker keep both fields current, and both
 * fields start from the widgets' initial values, so unchanged widgets still produce a result. Back
 * and resume both return to the date pane.
 */
package com.seltatia.timeandattendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.cardview.widget.CardView;

import com.seltatia.timeandattendance.utility.DateTimeHandeler;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;

public class DateTimePickerActivity extends Activity {

    String selected_date = null;
    String selected_time;
    CalendarView calendarView;
    TimePicker timePicker;
    CardView crv_set;
    LinearLayout lnr_date, lnr_time;
    DateTimeHandeler dateTimeHandeler = null;
    ImageView img_back;
    TextView txt_title;
    SharedpreferencesHandler sharedpreferencesHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_time_picker);

        img_back = findViewById(R.id.ividmainactionbarmenuicon);
        img_back.setImageResource(R.drawable.ic_back_arrow);

        txt_title = findViewById(R.id.tvidmainactionbartitle);
        txt_title.setText("Date and Time");

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dateTimeHandeler = new DateTimeHandeler(DateTimePickerActivity.this);
        sharedpreferencesHandler = new SharedpreferencesHandler(this);
        lnr_date = findViewById(R.id.lliddatetimepickerdate);
        lnr_time = findViewById(R.id.lliddatetimepickertime);

        calendarView = findViewById(R.id.clviddatetimepickerdate);
        timePicker = findViewById(R.id.tpiddatetimepickertime);
        // Seeded from the calendar's initial date so Set still returns a value if no day is
        // picked. This first value is formatted by DateTimeHandeler, while later changes are built
        // as dd/MM/yyyy by the listener below.
        selected_date = dateTimeHandeler.convertLongToCalendarFormat(calendarView.getDate());

        // The picker's initial hour and minute are used until onTimeChanged overwrites them.
        selected_time = dateTimeHandeler.showTimeFormat(timePicker.getCurrentHour(), timePicker.getCurrentMinute());

        crv_set = findViewById(R.id.cviddatetimepickerset);

        crv_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("selected_date", selected_date);
                Log.d("selected_time", selected_time);
                // A visible date pane means this is the first press, so it only moves to the time
                // pane and returns nothing.
                if (lnr_date.getVisibility() == View.VISIBLE) {
                    lnr_date.setVisibility(View.GONE);
                    lnr_time.setVisibility(View.VISIBLE);
                } else {
                    Log.d("date_time", selected_date + " " + selected_time);
                    Intent intent = new Intent();
                    // The caller reads the combined date and time from the "date_time" extra.
                    intent.putExtra("date_time", selected_date + " " + selected_time);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView months are zero-based, so index 0 becomes "01" and index 11 becomes
                // "12"; single digits get a leading zero.
                int month_new = month + 1;
                String month_month = null;
                if (month_new < 10) {
                    month_month = "0" + month_new;
                } else {
                    month_month = "" + month_new;
                }

                Log.d("dayOfMonth", "" + dayOfMonth);

                String day = null;
                // Days below 10 are zero-padded as well (5 becomes "05"), which keeps the
                // dd/MM/yyyy shape fixed.
                if (dayOfMonth + 0 < 10) {
                    day = "0" + dayOfMonth;
                } else {
                    day = "" + dayOfMonth;
                }

                selected_date = day + "/" + (month_month) + "/" + year;
            }
        });

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                // Reformatted on every change, so whatever the picker shows last is what Set
                // returns.
                selected_time = dateTimeHandeler.showTimeFormat(hour, minute);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        set_duty_indication();
        // Returning to the screen always shows the date pane first, even if the user had already
        // reached the time pane.
        if (lnr_date.getVisibility() != View.VISIBLE) {
            lnr_date.setVisibility(View.VISIBLE);
            lnr_time.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the time pane returns to the date pane. Back from the date pane finishes
        // without setResult, so the caller receives RESULT_CANCELED.
        if (lnr_time.getVisibility() == View.VISIBLE) {
            lnr_date.setVisibility(View.VISIBLE);
            lnr_time.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dateTimeHandeler =null;
        selected_date = null;
        selected_time = null;
        sharedpreferencesHandler = null;
    }

    /**
     * Same duty header rule as the data usage screen: an exact "ACTIVE" selects duty_in_indicator,
     * and any other value selects duty_out_indicator.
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
