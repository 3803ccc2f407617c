/*
 * Activity that sets activity_view_shedule as its content and adds no behaviour of its own beyond
 * that.
 */
package com.seltatia.timeandattendance;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ViewSheduleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_shedule);

    }
}
