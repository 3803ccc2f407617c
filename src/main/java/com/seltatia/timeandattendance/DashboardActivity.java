/*
 * Main dashboard screen that shows five job tabs in a ViewPager, opens job creation from a
 * floating button, and reloads the user's permissions from the server on every resume. Each resume
 * registers a receiver for the "finish.mastersynch" broadcast and starts GetUserpermisionAsync.
 * That task renames the server's permission entries into a flat array and stores it through
 * SharedpreferencesHandler. show_createButton reads that stored array to decide whether the create
 * button appears, so it has to run after the save. The same receiver is also registered locally
 * for "TAG_REFRESH", and on either broadcast it re-applies the button rule and rebuilds the tabs.
 */
package com.seltatia.timeandattendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.seltatia.timeandattendance.adapter.TabAdapter;
import com.seltatia.timeandattendance.model.SynchListModel;
import com.seltatia.timeandattendance.utility.APIHandler;
import com.seltatia.timeandattendance.utility.AlertHandler;
import com.seltatia.timeandattendance.utility.AppConstant;
import com.seltatia.timeandattendance.utility.InternetConnection;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardActivity extends BaseActivity {

    private TabAdapter adapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    FloatingActionButton fab_new;
    TextView txt_api;

    InternetConnection internetConnection = null;
    AlertHandler alertHandler = null;
    SharedpreferencesHandler sharedpreferencesHandler = null;
    /**
     * Logged-in user read from preferences in onCreate; its userId is used to build the permission
     * request URL.
     */
    JSONObject loged_user = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        super.onCreateDrawer();
        internetConnection = new InternetConnection(this);
        alertHandler = new AlertHandler(this);
        sharedpreferencesHandler = new SharedpreferencesHandler(this);
        loged_user = sharedpreferencesHandler.get_user();

        try {
            txt_api = findViewById(R.id.tvidnavmenuapi);

            txt_api.setVisibility(View.VISIBLE);

            fab_new = findViewById(R.id.iddashboardnew);
            fab_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(DashboardActivity.this,CreateJobActivity.class));
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            });

            viewPager = findViewById(R.id.pager);
            tabLayout = findViewById(R.id.tab_layout);

            // A push message ("TAG_REFRESH") refreshes the tabs the same way.
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("TAG_REFRESH"));

            // is_master_sync_running is inherited state. While a master sync is running the tabs
            // are not built here; they appear once the receiver gets "finish.mastersynch" or
            // "TAG_REFRESH".
            if (!is_master_sync_running) {
                set_adapter();
            }
        } catch (Exception ex) {
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so that the tabs and the create button refresh when a master
        // sync finishes while this screen is showing.
        start_brodcast();

        // Permissions are fetched again on each resume, so changes made on the server show up
        // without restarting the screen.
        call_userpermission_asybc();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same receiver object was registered both with LocalBroadcastManager and with the
        // context, so it is removed from both.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        unregisterReceiver(broadcastReceiver);
        internetConnection = null;
        alertHandler = null;
        sharedpreferencesHandler = null;
        loged_user = null;
    }


    /**
     * Builds a long, centred toast from the custom layout that AlertHandler returns; it is used
     * for the offline notice.
     */
    private void show_toast(String msg) {
        View toast_layout = alertHandler.custom_toast(msg);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toast_layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * Hides the create button first, then shows it only if a stored permission has Modulecode "TNA
     * DASHBOARD" and Create "yes". Both checks are exact and case-sensitive. For example,
     * [{Modulecode:"TNA DASHBOARD", Create:"no"}] leaves the button hidden, and so does an empty
     * array.
     */
    private void show_createButton() {
        try {
            JSONArray array = sharedpreferencesHandler.get_userPermission();
            Log.d("permission_array", array.toString());
            JSONObject object = null;
           fab_new.hide();
            for (int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);
                if (object.getString("Modulecode").equals("TNA DASHBOARD")) {
                    if (object.getString("Create").equals("yes")) {
                        fab_new.show();
                        // The first matching entry is enough, so the remaining entries are not
                        // read.
                        break;
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Shared by the "finish.mastersynch" and "TAG_REFRESH" registrations. Either broadcast
     * re-applies the permission rule and replaces the tab adapter.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            show_createButton();
            set_adapter();
        }
    };

    private void start_brodcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish.mastersynch");
        registerReceiver(broadcastReceiver, filter);
    }


    /**
     * When offline, no request is made and the stored permissions and the button state stay as
     * they were.
     */
    private void call_userpermission_asybc() {
        if (internetConnection.intenetConnectivity()) {
            new GetUserpermisionAsync().execute();
        } else {
            show_toast("No Internet Connection");
        }
    }


    /**
     * Fetches the user's permissions, duty status and map permission with a GET, then stores them
     * on the UI thread in onPostExecute.
     */
    private class GetUserpermisionAsync extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            HttpURLConnection urlConnection = null;
            JSONObject json_post_object = null;
            try {
                // The user id is appended as a path segment; for example, userId 42 gives
                // APIHandler.userpermission + "/42".
                String url = APIHandler.userpermission + "/" + loged_user.getInt("userId");
                URL obj = new URL(url);
                urlConnection = (HttpURLConnection) obj.openConnection();

                urlConnection.setRequestMethod("GET");
                // header_data() supplies the five header values by index 0 to 4, in the order
                // timestamp, user id, device id, secret key and APK version.
                String header_data[] = stringHandler.header_data();
                urlConnection.setRequestProperty("TimeStamp", header_data[0]);
                urlConnection.setRequestProperty("UserId", header_data[1]);
                urlConnection.setRequestProperty("DeviceId", header_data[2]);
                urlConnection.setRequestProperty("SecretKey", header_data[3]);
                urlConnection.setRequestProperty("ApkVersion", header_data[4]);
                urlConnection.connect();

                InputStreamReader ins = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader buffer = new BufferedReader(ins);
                StringBuilder outputString = new StringBuilder();
                String tempString = null;
                while ((tempString = buffer.readLine()) != null) {
                    outputString.append(tempString);
                }
                buffer.close();
                ins.close();
                // The status is read after the body has been consumed. A 200 body is parsed as
                // JSON, and any other status becomes an object with response_code and
                // response_message. Statuses of 400 and above make getInputStream throw, so those
                // go to the catch block instead.
                int statusCode = urlConnection.getResponseCode();
                Log.d("statusCode", "" + statusCode);
                if (statusCode == 200) {
                    json_post_object = new JSONObject(outputString.toString());
                } else {
                    json_post_object = new JSONObject();
                    json_post_object.put("response_code", statusCode);
                    json_post_object.put("response_message", urlConnection.getResponseMessage());
                }

            } catch (Exception ex) {
                Log.e("Exception----", ex.getMessage());
                try {
                    // Any failure, including a body that is not valid JSON, is replaced by
                    // AppConstant's server error object.
                    json_post_object = AppConstant.get_server_error_object();
                } catch (Exception e) {
                }
            }
            return json_post_object;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);
            Log.d("GetUserpermisionAsync", object.toString());
            try {
                // A response_code of 1 only shows the server's message in a toast, and nothing is
                // stored.
                if (object.getInt("response_code") == 1) {
                    Toast.makeText(DashboardActivity.this, object.getString("response_message"), Toast.LENGTH_LONG).show();
                } else {
                    JSONArray permission_array = object.getJSONArray("userPermission");
                    JSONArray final_array = new JSONArray();
                    JSONObject permission_object = null;

                    // Renames each entry's rrModulecode, rrCreate and rrReport to Modulecode,
                    // Create and Report, which are the keys show_createButton reads.
                    for (int i = 0; i < permission_array.length(); i++) {
                        JSONObject server_permission = permission_array.getJSONObject(i);
                        permission_object = new JSONObject();
                        permission_object.put("Modulecode", server_permission.getString("rrModulecode"));
                        permission_object.put("Create", server_permission.getString("rrCreate"));
                        permission_object.put("Report", server_permission.getString("rrReport"));
                        final_array.put(permission_object);
                    }
                    // The writes run in order, so a missing key skips every write after it. For
                    // example, without mapPermission the duty status has already been saved but
                    // the permission array is not.
                    JSONObject dutystatus_object = object.getJSONObject("dutystatus");

                    /*Duty indication*/
                    sharedpreferencesHandler.set_dutyStatus(dutystatus_object.getString("rrStaus"));
                    sharedpreferencesHandler.set_mapPermission(object.getJSONObject("mapPermission"));
                    sharedpreferencesHandler.set_userPermission(final_array);
                    // Builds a sync record that carries the current time in milliseconds and
                    // passes it to update_synchstatus.
                    SynchListModel synchListModel = new SynchListModel(7, "User Permision", "" + dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()), 0);
                    databaseHelper.update_synchstatus(synchListModel);
                    // Runs after the new array is saved so the button reflects the fresh
                    // permissions. set_duty_indication then refreshes the inherited duty display.
                    show_createButton();
                    set_duty_indication();

                }
            } catch (Exception ex) {

            }

        }
    }

    /**
     * Each call creates a new adapter that replaces the previous one, with the five tabs always in
     * this order.
     */
    private void set_adapter() {
        adapter = new TabAdapter(getSupportFragmentManager());
        adapter.addFragment(new Tab1Fragment(), "Today's Job");
        adapter.addFragment(new Tab2Fragment(), "Upcoming Job");
        adapter.addFragment(new Tab3Fragment(), "Late Jobs");
        adapter.addFragment(new Tab4Fragment(), "Completed Jobs");
        adapter.addFragment(new Tab5Fragment(), "Unscheduled Jobs");

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

}
