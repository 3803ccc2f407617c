/*
 * Displays the activity_project_or_customer layout, with no data loading, listeners or other setup
 * of its own.
 */
package com.seltatia.timeandattendance;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ProjectOrCustomerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_or_customer);
    }
}
