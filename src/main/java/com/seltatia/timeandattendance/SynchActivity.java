/*
 * Keeps a local copy of server data in step: a list of categories read from the local status table
 * is shown, and tapping one downloads that category page by page into the local database, then
 * shows the new sync time and row count. A tap sets ModifiedFrom and the category's first-call
 * flag, shows the progress dialog and calls that category's call_*_async method, which starts an
 * AsyncTask for page one. Each task's onPostExecute keeps the page header in a field, stores the
 * rows, writes a status record and calls the same call_*_async again. That call reads the header,
 * updates the counters and either requests the next page or ends the chain. The fields page,
 * total, ModifiedFrom and selected_option_id are shared by every category, while the user
 * permission option makes one unpaged request and stores the result in shared preferences.
 */
package com.seltatia.timeandattendance;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatia.timeandattendance.adapter.SynchListAdapter;
import com.seltatia.timeandattendance.model.SynchListModel;
import com.seltatia.timeandattendance.utility.APIHandler;
import com.seltatia.timeandattendance.utility.AlertHandler;
import com.seltatia.timeandattendance.utility.AppConstant;
import com.seltatia.timeandattendance.utility.DatabaseHelper;
import com.seltatia.timeandattendance.utility.DateTimeHandeler;
import com.seltatia.timeandattendance.utility.InternetConnection;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;
import com.seltatia.timeandattendance.utility.StringHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each category runs its own chain of request, store and re-entry, always started from the list's
 * click handler and ended inside the matching call_*_async method.
 */
public class SynchActivity extends Activity {

    /**
     * Built once in onCreate, shown before each sync starts and dismissed when a chain ends, when
     * a response is not 200, or when no connection is found; its child views are reused for every
     * run.
     */
    Dialog progress_dialog = null;

    /**
     * Holds the action bar menu icon, which this screen turns into a back arrow that closes the
     * activity.
     */
    ImageView img_back;
    TextView txt_title;

    /**
     * Each row's model id, not its position, picks which sync runs.
     */
    ListView lst_synch;

    /**
     * Progress area inside the dialog; it is made visible once in onCreate and left visible.
     */
    LinearLayout lnr_progress;
    /**
     * These labels belong to the dialog's layout, not the activity's, so they are looked up on
     * progress_dialog; they show the category name, the running count and the server's total.
     */
    TextView txt_loader_title,txt_loader_record,txt_loader_total;

    /**
     * page is the page number sent in the URL, reset to AppConstant.DEFAULT_PAGE on each first
     * call and raised by one per full page. total sums the records of the pages received so far in
     * the current chain and is set to zero when a chain ends normally. selected_option_id is the
     * tapped row's id and is written into each status record.
     */
    int page = 1,total = 0,selected_option_id;

    /**
     * Server-format timestamp appended to every page URL of the current chain; it is set once per
     * tap from the row's last sync value and stays the same for every page of that chain.
     */
    String ModifiedFrom = null;

    // Customer
    boolean customer_first_call = false;
    /**
     * Page metadata (page, pagesize, records, recordsTotal) from the latest successful customer
     * response. It is filled by GetCustomersAsync.onPostExecute just before the call that reads
     * it, and set back to null before the next request and at the end. customer_first_call decides
     * whether call_customer_async starts a chain or continues one.
     */
    JSONObject customer_header = null;

    // Project
    boolean project_first_call = false;
    /**
     * Same role as customer_header for projects, filled by GetProjectsAsync and read by
     * call_project_async.
     */
    JSONObject project_header = null;

    // Site
    boolean site_first_call = false;
    /**
     * Same role for sites, filled by GetSiteAsync and read by call_site_async.
     */
    JSONObject site_header = null;

    // Job Type
    boolean jobtype_first_call = false;
    /**
     * Same role for job types, filled by GetJobTypeAsync and read by call_jobtype_async.
     */
    JSONObject jobtype_header = null;

    // User
    boolean user_first_call = false;
    /**
     * Same role for users, filled by GetAllUsersAsync and read by call_user_async.
     */
    JSONObject user_header = null;

    // Equipment
    boolean equipment_first_call = false;
    /**
     * Same role for equipment, filled by GetEquipmentsAsync and read by call_equipment_async.
     */
    JSONObject equipment_header = null;


    /**
     * Rows of the local status table, reloaded by setSynchList; the click handler indexes this
     * list with the tapped position, so it must match the adapter's data.
     */
    List<SynchListModel> dataList = null;
    /**
     * A new adapter is made on every reload instead of updating the existing one.
     */
    SynchListAdapter synchListAdapter = null;

    /**
     * Helpers created in onCreate and set to null in onDestroy; every request, store and status
     * write goes through them.
     */
    DatabaseHelper databaseHelper = null;
    AlertHandler alertHandler = null;
    DateTimeHandeler dateTimeHandeler = null;
    InternetConnection internetConnection = null;
    /**
     * Supplies the five header values that each request sends.
     */
    StringHandler stringHandler = null;
    /**
     * Source of the logged-in user and duty status, and the place where fetched permissions are
     * written.
     */
    SharedpreferencesHandler sharedpreferencesHandler = null;

    /**
     * Read once in onCreate; its userId forms the path of the permission request.
     */
    JSONObject loged_user = null;

    /**
     * Builds the helpers and the progress dialog first, because the click handler and the sync
     * methods use them straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call on the activity.
        setContentView(R.layout.activity_synch);

        databaseHelper = new DatabaseHelper(this);
        // Needed before the dialog lines below, since the dialog comes from loading_animation on
        // this handler.
        alertHandler = new AlertHandler(this);
        dateTimeHandeler = new DateTimeHandeler(this);
        internetConnection = new InternetConnection(this);

        // Progress
        progress_dialog = alertHandler.loading_animation();
        // These views are found on the dialog, so they work even while the dialog is not showing.
        lnr_progress = (LinearLayout) progress_dialog.findViewById(R.id.llidlottieloaderprogress);
        txt_loader_title = (TextView) progress_dialog.findViewById(R.id.tvidlottieloadertitle);
        txt_loader_record = (TextView) progress_dialog.findViewById(R.id.tvidlottieloaderrecord);
        txt_loader_total = (TextView) progress_dialog.findViewById(R.id.tvidlottieloadertotal);
        lnr_progress.setVisibility(View.VISIBLE);

        stringHandler = new StringHandler(this);
        sharedpreferencesHandler = new SharedpreferencesHandler(this);
        // Taken from shared preferences at creation, so a user change made while this screen is
        // open is not seen here.
        loged_user = sharedpreferencesHandler.get_user();

        // The shared action bar's menu icon is reused as a back button on this screen.
        img_back = (ImageView) findViewById(R.id.ividmainactionbarmenuicon);
        img_back.setImageResource(R.drawable.ic_back_arrow);

        txt_title = (TextView) findViewById(R.id.tvidmainactionbartitle);
        // Fixed title for this screen in the shared action bar.
        txt_title.setText("Synch Status");

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen only; any running task still delivers to this instance.
                finish();
            }
        });

        lst_synch = (ListView) findViewById(R.id.lvidsynchlist);
        // Each case from 1 to 6 computes ModifiedFrom, sets its first-call flag, shows the dialog
        // and starts its chain. Case 7 starts the permission request, and any other id does
        // nothing.
        lst_synch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Kept in a field because onPostExecute writes this id into the status record
                // after each page.
                selected_option_id = dataList.get(position).getId();

                // Cleared so the last run's name and counts are not shown until the first header
                // of this run arrives.
                txt_loader_title.setText("");
                txt_loader_record.setText("");
                txt_loader_total.setText("");

                switch(selected_option_id) {
                    case 1:
                        if(dataList.get(position).getLast_synch().equals("Not Synched Yet")) {
                            // Never synched: ModifiedFrom is the epoch in server format, so every row comes.
                            ModifiedFrom = dateTimeHandeler.convertDateToServerFormat(dateTimeHandeler.convertLongTofullCalendarFormat(0L));
                        }
                        else {
                            // A synced row holds the milliseconds written as text by
                            // onPostExecute, and they are parsed back and formatted for the
                            // server. Any other text than the marker or a number makes
                            // Long.parseLong throw.
                            ModifiedFrom = dateTimeHandeler.convertDateToServerFormat(dateTimeHandeler.convertLongTofullCalendarFormat(Long.parseLong(dataList.get(position).getLast_synch())));
                        }
                        // Must be set before the call so call_customer_async takes its first-call
                        // branch and builds page one.
                        customer_first_call = true;
                        // Shown before the call because every path that ends the chain or fails
                        // with a response dismisses it.
                        progress_dialog.show();
                        call_customer_async();
                    break;
                    case 2:
                        if(dataList.get(position).getLast_synch().equals("Not Synched Yet")) {
                            // Same epoch-or-last-sync choice as case 1, here for projects.
                            ModifiedFrom = dateTimeHandeler.convertDateToServerFormat(dateTimeHandeler.convertLongTofullCalendarFormat(0L));
                        }
                        else {
                            ModifiedFrom = dateTimeHandeler.convertDateToServerFormat(dateTimeHandeler.convertLongTofullCalendarFormat(Long.parseLong(dataList.get(position).getLast_synch())));
                        }
                        // Sends call_project_async into its first-call branch.
                        project_first_call = true;
                        progress_dialog.show();
                        call_project_async();
                        break;
                    case 3:
                        if(dataList.get(position).getLast_synch().equals("Not Synched Yet")) {
                            ModifiedFrom = dateTimeHandeler.convertDateToServerFormat(dateTimeHandeler.convertLongTofullCalendarFormat(0L));
                        }
                        else {
                            ModifiedFrom = dateTimeHandeler.convertDateToServerFormat(dateTimeHandeler.convertLongTofullCalendarFormat(Long.parseLong(dataList.get(position).getLast_synch())));
                        }
                        // Sends call_site_async into its first-call branch.
                        site_first_call = true;
                        progress_dialog.show();
                        call_site_async();
                        break;
                    case 4:
                        if(dataList.get(position).getLast_synch().equals("Not Synched Yet")) {
                            ModifiedFrom = dateTimeHandeler.convertDateToServerFormat(dateTimeHandeler.convertLongTofullCalendarFormat(0L));
                        }
                        else {
                            ModifiedFrom = dateTimeHandeler.convertDateToServerFormat(dateTimeHandeler.convertLongTofullCalendarFormat(Long.parseLong(dataList.get(position).getLast_synch())));
                        }
                        // Sends call_jobtype_async into its first-call branch.
                        jobtype_first_call = true;
                        progress_dialog.show();
                        call_jobtype_async();
                        break;
                    case 5:
                        if(dataList.get(position).getLast_synch().equals("Not Synched Yet")) {
                            ModifiedFrom = dateTimeHandeler.convertDateToServerFormat(dateTimeHandeler.convertLongTofullCalendarFormat(0L));
                        }
                        else {
                            ModifiedFrom = dateTimeHandeler.convertDateToServerFormat(dateTimeHandeler.convertLongTofullCalendarFormat(Long.parseLong(dataList.get(position).getLast_synch())));
                        }
                        // Sends call_user_async into its first-call branch.
                        user_first_call = true;
                        progress_dialog.show();
                        call_user_async();
                        break;
                    case 6:
                        if(dataList.get(position).getLast_synch().equals("Not Synched Yet")) {
                            ModifiedFrom = dateTimeHandeler.convertDateToServerFormat(dateTimeHandeler.convertLongTofullCalendarFormat(0L));
                        }
                        else {
                            ModifiedFrom = dateTimeHandeler.convertDateToServerFormat(dateTimeHandeler.convertLongTofullCalendarFormat(Long.parseLong(dataList.get(position).getLast_synch())));
                        }
                        // Sends call_equipment_async into its first-call branch.
                        equipment_first_call = true;
                        progress_dialog.show();
                        call_equipment_async();
                        break;

                    case 7:
                        // The permission fetch takes no ModifiedFrom and no paging, so no flag is
                        // set first.
                        progress_dialog.show();
                       call_userpermission_asybc();
                        break;
                }
            }
        });
    }

    /**
     * Runs on first display and on each return to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list so times and counts written by a sync are shown.
        setSynchList();
        // The duty status can change while this screen is away, so it is read again on each
        // resume.
        set_duty_indication();
    }

    /**
     * Drops the references so the list and helpers are not kept after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataList = null;
        synchListAdapter = null;

        databaseHelper = null;
        alertHandler = null;
        dateTimeHandeler = null;
        internetConnection = null;
        stringHandler = null;
        sharedpreferencesHandler = null;
    }

    /**
     * Loads the status rows, seeding them when the table is empty, and binds a new adapter.
     */
    private void setSynchList() {
        dataList = databaseHelper.get_all_synch_status();
        // Zero rows means the table has never been seeded, so insert_synch_table adds the starting
        // rows and they are read again.
        if(dataList.size() == 0) {
            databaseHelper.insert_synch_table();
            dataList = databaseHelper.get_all_synch_status();
        }
        synchListAdapter = new SynchListAdapter(this,dataList);
        lst_synch.setAdapter(synchListAdapter);
    }

    private void show_toast(String title) {
        // The toast uses a custom view from alertHandler, centred on screen, shown for the long
        // duration.
        View view = alertHandler.custom_toast(title);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Works in two modes chosen by customer_first_call. The first mode builds page one and starts
     * GetCustomersAsync. The other is the re-entry from that task's onPostExecute, which reads
     * customer_header, updates the counters and either requests the next page or ends the chain.
     */
    private void call_customer_async() {
        // Checked on every page, so a connection lost mid-chain shows the toast, closes the dialog
        // and no further page is requested.
        if(internetConnection.intenetConnectivity())
        {
            try
            {
                // Debug logs of the state used to build the URL.
                Log.d("customer_first_call",customer_first_call+"");
                Log.d("Page",page+"");
                Log.d("PageSize","200");
                Log.d("ModifiedFrom",ModifiedFrom);

                if(customer_first_call)
                {
                    // Cleared here so the re-entry from onPostExecute takes the else branch
                    // instead of starting again at page one.
                    customer_first_call = false;
                    page = AppConstant.DEFAULT_PAGE;
                    // For page 1 the URL is the customers endpoint followed by
                    // ?Page=1&PageSize=200&ModifiedFrom= and the value set by the click handler.
                    String full_url = APIHandler.customers+"?Page="+ page +"&PageSize=200&ModifiedFrom="+ModifiedFrom;
                    // The task runs in the background; this method returns at once and is called
                    // again from onPostExecute.
                    new GetCustomersAsync().execute(full_url);
                }
                else {
                    txt_loader_title.setText("Customer");
                    // recordsTotal is the server's count for the whole query, shown as the target
                    // next to the running count.
                    txt_loader_total.setText(""+customer_header.getInt("recordsTotal"));
                    // Sums the records of each page; for pages of 200, 200 and 57 the label shows
                    // 200, 400 and then 457.
                    total += customer_header.getInt("records");
                    txt_loader_record.setText(""+total);

                    // A page holding exactly AppConstant.DEFAULT_RECORD_SIZE records is taken to
                    // mean more may follow, so the next page is requested. A shorter page, zero
                    // included, ends the chain.
                    if(customer_header.getInt("records") == AppConstant.DEFAULT_RECORD_SIZE)
                    {
                        page = page + 1;
                        String full_url = APIHandler.customers+"?Page="+ page +"&PageSize=200&ModifiedFrom="+ModifiedFrom;
                        // Cleared before the next request so each continuation reads only the
                        // header of the page that just arrived.
                        customer_header = null;
                        new GetCustomersAsync().execute(full_url);
                    }
                    else
                    {
                        Log.d("call_end","her");
                        customer_header = null;
                        // total is only reset here, on a normal end; the other categories use the
                        // same counter.
                        total = 0;
                        progress_dialog.dismiss();
                        // Shows the last sync time and row count that onPostExecute wrote for each
                        // page.
                        setSynchList();
                    }
                }
            }
            catch (Exception ex)
            {
                // Exceptions here, such as a missing header key, are only logged; the dialog is
                // not dismissed on this path.
                Log.e("Exception",ex.getMessage());
            }
        }
        else
        {
            show_toast("No Internet Connection");
            progress_dialog.dismiss();
        }
    }

    /**
     * Same two-mode chain as call_customer_async, driven by project_first_call and project_header
     * and using the projects endpoint.
     */
    private void call_project_async() {
        if(internetConnection.intenetConnectivity())
        {
            try
            {
                Log.d("project_first_call",project_first_call+"");
                Log.d("Page",page+"");
                Log.d("PageSize","200");
                Log.d("ModifiedFrom",ModifiedFrom);

                if(project_first_call)
                {
                    // Cleared so the re-entry from GetProjectsAsync continues the chain instead of
                    // restarting it.
                    project_first_call = false;
                    page = AppConstant.DEFAULT_PAGE;
                    String full_url = APIHandler.projects+"?Page="+ page +"&PageSize=200&ModifiedFrom="+ModifiedFrom;
                    new GetProjectsAsync().execute(full_url);
                }
                else {
                    txt_loader_title.setText("Project");
                    txt_loader_total.setText(""+project_header.getInt("recordsTotal"));
                    // Running count for the project chain, added to the shared total.
                    total += project_header.getInt("records");
                    txt_loader_record.setText(""+total);

                    // A full page requests the next one, and a shorter page ends the chain.
                    if(project_header.getInt("records") == AppConstant.DEFAULT_RECORD_SIZE)
                    {
                        page = page + 1;
                        String full_url = APIHandler.projects+"?Page="+ page +"&PageSize=200&ModifiedFrom="+ModifiedFrom;
                        Log.d("project_loop_call","page "+ page);
                        project_header = null;
                        new GetProjectsAsync().execute(full_url);
                    }
                    else
                    {
                        Log.d("call_end","her");
                        // Reset so the next chain of any category starts counting from zero.
                        total = 0;
                        project_header = null;
                        progress_dialog.dismiss();
                        setSynchList();

                    }
                }
            }
            catch (Exception ex)
            {

            }
        }
        else
        {
            show_toast("No Internet Connection");
            progress_dialog.dismiss();
        }
    }

    /**
     * Same chain as the customer one for sites, using site_first_call and site_header; any
     * exception in the body is dropped without a log.
     */
    private void call_site_async() {
        if(internetConnection.intenetConnectivity())
        {
            try
            {
                Log.d("site_first_call",site_first_call+"");
                Log.d("Page",page+"");
                Log.d("PageSize","200");
                Log.d("ModifiedFrom",ModifiedFrom);

                if(site_first_call)
                {
                    // Cleared so the re-entry from GetSiteAsync takes the continuation branch.
                    site_first_call = false;
                    page = AppConstant.DEFAULT_PAGE;
                    String full_url = APIHandler.sites+"?Page="+ page +"&PageSize=200&ModifiedFrom="+ModifiedFrom;
                    Log.d("site_first_call","started");
                    new GetSiteAsync().execute(full_url);
                }
                else {
                    txt_loader_title.setText("Site");
                    txt_loader_total.setText(""+site_header.getInt("recordsTotal"));
                    total += site_header.getInt("records");
                    txt_loader_record.setText(""+total);

                    // Continues while pages come back full and ends on the first shorter page.
                    if(site_header.getInt("records") == AppConstant.DEFAULT_RECORD_SIZE)
                    {
                        page = page + 1;
                        String full_url = APIHandler.sites+"?Page="+ page +"&PageSize=200&ModifiedFrom="+ModifiedFrom;
                        site_header = null;
                        new GetSiteAsync().execute(full_url);
                    }
                    else
                    {
                        // The shared counter is reset so the next run counts from zero.
                        total = 0;
                        site_header = null;
                        progress_dialog.dismiss();
                        setSynchList();
                    }
                }
            }
            catch (Exception e)
            {

            }
        }
        else
        {
            show_toast("No Internet Connection");
            progress_dialog.dismiss();
        }
    }

    /**
     * Same chain for job types, using jobtype_first_call and jobtype_header.
     */
    private void call_jobtype_async() {
        if(internetConnection.intenetConnectivity())
        {
            try
            {
                Log.d("jobtype_first_call",jobtype_first_call+"");
                Log.d("Page",page+"");
                Log.d("PageSize","200");
                Log.d("ModifiedFrom",ModifiedFrom);

                if(jobtype_first_call)
                {
                    // Cleared so the re-entry from GetJobTypeAsync continues with the header it
                    // stored.
                    jobtype_first_call = false;
                    page = AppConstant.DEFAULT_PAGE;
                    String full_url = APIHandler.jobtypes+"?Page="+ page +"&PageSize=200&ModifiedFrom="+ModifiedFrom;
                    new GetJobTypeAsync().execute(full_url);
                }
                else {
                    txt_loader_title.setText("Job Type");
                    txt_loader_total.setText(""+jobtype_header.getInt("recordsTotal"));
                    total += jobtype_header.getInt("records");
                    txt_loader_record.setText(""+total);

                    // A full page requests page + 1; anything shorter closes the dialog and
                    // reloads the list.
                    if(jobtype_header.getInt("records") == AppConstant.DEFAULT_RECORD_SIZE)
                    {
                        page = page + 1;
                        String full_url = APIHandler.jobtypes+"?Page="+ page +"&PageSize=200&ModifiedFrom="+ModifiedFrom;
                        jobtype_header = null;
                        new GetJobTypeAsync().execute(full_url);
                    }
                    else
                    {
                        Log.d("call_end","her");
                        total = 0;
                        jobtype_header = null;
                        progress_dialog.dismiss();
                        setSynchList();
                    }
                }
            }
            catch (Exception e)
            {

            }
        }
        else
        {
            show_toast("No Internet Connection");
            progress_dialog.dismiss();
        }
    }

    /**
     * Same chain for users, using user_first_call and user_header.
     */
    private void call_user_async() {
        if(internetConnection.intenetConnectivity())
        {
            try
            {
                Log.d("jobtype_first_call",jobtype_first_call+"");
                Log.d("Page",page+"");
                Log.d("PageSize","200");
                Log.d("ModifiedFrom",ModifiedFrom);

                if(user_first_call)
                {
                    // Cleared so the re-entry from GetAllUsersAsync takes the continuation branch.
                    user_first_call = false;
                    page = AppConstant.DEFAULT_PAGE;
                    String full_url = APIHandler.users+"?Page="+ page +"&PageSize=200&ModifiedFrom="+ModifiedFrom;
                    Log.d("user_first_call","started");
                    new GetAllUsersAsync().execute(full_url);
                }
                else {
                    txt_loader_title.setText("User");
                    txt_loader_total.setText(""+user_header.getInt("recordsTotal"));
                    total += user_header.getInt("records");
                    txt_loader_record.setText(""+total);

                    // Continues while pages come back full and ends on the first shorter page.
                    if(user_header.getInt("records") == AppConstant.DEFAULT_RECORD_SIZE)
                    {
                        page = page + 1;
                        String full_url = APIHandler.users+"?Page="+ page +"&PageSize=200&ModifiedFrom="+ModifiedFrom;
                        Log.d("user_loop_call","page "+ page);
                        user_header = null;
                        new GetAllUsersAsync().execute(full_url);
                    }
                    else
                    {
                        Log.d("call_end","her");
                        // The shared counter is reset so the next run counts from zero.
                        total = 0;
                        user_header = null;
                        progress_dialog.dismiss();
                        setSynchList();
                    }
                }
            }
            catch (Exception e)
            {

            }
        }
        else
        {
            show_toast("No Internet Connection");
            progress_dialog.dismiss();
        }
    }

    /**
     * Same chain for equipment, using equipment_first_call and equipment_header.
     */
    private void call_equipment_async() {
        if(internetConnection.intenetConnectivity())
        {
            try
            {
                Log.d("jobtype_first_call",jobtype_first_call+"");
                Log.d("Page",page+"");
                Log.d("PageSize","200");
                Log.d("ModifiedFrom",ModifiedFrom);

                if(equipment_first_call)
                {
                    // Cleared so the re-entry from GetEquipmentsAsync continues the chain.
                    equipment_first_call = false;
                    page = AppConstant.DEFAULT_PAGE;
                    String full_url = APIHandler.equipments+"?Page="+ page +"&PageSize=200&ModifiedFrom="+ModifiedFrom;
                    Log.d("equipment_first_call","started");
                    new GetEquipmentsAsync().execute(full_url);
                }
                else {
                    txt_loader_title.setText("Equipment");
                    txt_loader_total.setText(""+equipment_header.getInt("recordsTotal"));
                    total += equipment_header.getInt("records");
                    txt_loader_record.setText(""+total);

                    // Continues while pages come back full and ends on the first shorter page.
                    if(equipment_header.getInt("records") == AppConstant.DEFAULT_RECORD_SIZE)
                    {
                        page = page + 1;
                        String full_url = APIHandler.equipments+"?Page="+ page +"&PageSize=200&ModifiedFrom="+ModifiedFrom;
                        Log.d("equipment_loop_call","page "+ page);
                        equipment_header = null;
                        new GetEquipmentsAsync().execute(full_url);
                    }
                    else
                    {
                        Log.d("call_end","her");
                        // The shared counter is reset so the next run counts from zero.
                        total = 0;
                        equipment_header = null;
                        progress_dialog.dismiss();
                        setSynchList();
                    }
                }
            }
            catch (Exception ex)
            {

            }
        }
        else
        {
            show_toast("No Internet Connection");
            progress_dialog.dismiss();
        }
    }

    /**
     * Shows the stored duty status text in the action bar with a coloured marker.
     */
    private void set_duty_indication() {
        TextView txt_duty_status = (TextView) findViewById(R.id.tvidmainactionbardutystatus);
        TextView txt_duty_indicator = (TextView) findViewById(R.id.tvidmainactionbardutyindicator);

        txt_duty_status.setText(sharedpreferencesHandler.get_dutyStatus());
        // Only the exact text ACTIVE selects the on-duty marker; any other stored value shows the
        // off-duty marker.
        if(sharedpreferencesHandler.get_dutyStatus().equals("ACTIVE"))
        {
            txt_duty_indicator.setBackgroundResource(R.drawable.duty_in_indicator);
        }
        else
        {
            txt_duty_indicator.setBackgroundResource(R.drawable.duty_out_indicator);
        }
    }

    // Async
    private class GetCustomersAsync extends AsyncTask<String, Void, JSONObject> {

        /**
         * Runs off the UI thread and always returns one of three shapes: the parsed body for
         * status 200, a small object with response_code and response_message for other statuses it
         * can read, or the object from AppConstant.get_server_error_object when anything throws.
         */
        @Override
        protected JSONObject doInBackground(String... param) {

            JSONObject responseObject = null;
            try {
                String url = param[0];
                // The URL comes already built with page, page size and ModifiedFrom from
                // call_customer_async.
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("GET");
                // header_data must hold at least five values; indexes 0 to 4 map to the five
                // request headers set below, in the same order in every task of this class.
                String[] header_data = stringHandler.header_data();
                Log.d("TimeStamp",header_data[0]);
                Log.d("UserId",header_data[1]);
                Log.d("DeviceId",header_data[2]);
                con.setRequestProperty("TimeStamp",header_data[0]);
                con.setRequestProperty("UserId",header_data[1]);
                con.setRequestProperty("DeviceId",header_data[2]);
                con.setRequestProperty("SecretKey",header_data[3]);
                con.setRequestProperty("ApkVersion",header_data[4]);

                // Opens the connection with the headers set above; they must be set before this
                // point.
                con.connect();

                // HttpURLConnection throws from getInputStream when the status is 400 or above, so
                // those responses go to the catch and give the server error object, not the else
                // branch below.
                InputStreamReader inputStreamReader = new InputStreamReader(con.getInputStream());
                BufferedReader in = new BufferedReader(inputStreamReader);
                StringBuilder response = new StringBuilder();
                String inputLine;
                // Lines are joined without separators, which is harmless for a JSON body.
                while ((inputLine = in.readLine()) != null)
                    response.append(inputLine);

                in.close();
                inputStreamReader.close();

                // Read after the body, once the stream has been fully consumed.
                int statusCode = con.getResponseCode();

                Log.d("statusCode",statusCode+"");

                if(statusCode == 200)
                {
                    // A 200 body must itself contain response_code, since onPostExecute checks
                    // that key and not the HTTP status.
                    responseObject = new JSONObject(response.toString());
                }
                else
                {
                    // Built with the same two keys onPostExecute reads, so a non-200 status shows
                    // its message as a toast.
                    responseObject = new JSONObject();
                    responseObject.put("response_code",statusCode);
                    responseObject.put("response_message",con.getResponseMessage());
                }
            }
            catch (Exception ex)
            {
                Log.e("GetCustomersAsync_bgt",ex.getMessage());
                try {
                    // If building the error object throws too, null is returned.
                    responseObject = AppConstant.get_server_error_object();
                }
                catch (Exception ep){}
            }

            return responseObject;
        }

        /**
         * Nothing extra is done before the request; the dialog is already shown by the click
         * handler.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Runs on the UI thread, so it can update views and call call_customer_async, which starts
         * the next task from there.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.d("jsonObject",result.toString());

            try {
                // Only a body whose response_code is 200 is stored. Any other value shows
                // response_message as a toast, closes the dialog and the chain goes no further.
                if(result.getInt("response_code") == 200) {
                    // Only the four paging numbers are copied, because call_customer_async needs
                    // nothing else from the response.
                    customer_header = new JSONObject();
                    customer_header.put("page",result.getInt("page"));
                    customer_header.put("pagesize",result.getInt("pagesize"));
                    customer_header.put("records",result.getInt("records"));
                    customer_header.put("recordsTotal",result.getInt("recordsTotal"));

                    JSONArray jsonArray = result.getJSONArray("customers");
                    Log.d("customers",jsonArray.toString());
                    // Each page's rows are written as they arrive, so pages stored before a
                    // failure stay in the database.
                    databaseHelper.insert_or_update_customer(jsonArray);

                    // The status row gets the tapped id, a label, the current time in milliseconds
                    // as text and the customer table's row count after this page. That text is
                    // what the click handler later parses to build ModifiedFrom.
                    SynchListModel synchListModel = new SynchListModel(selected_option_id,
                            "Customers",
                            ""+dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()),
                            databaseHelper.get_total_record("tbl_customer"));

                    // Written after every page, so if a chain stops part way the stored time is
                    // that of the last page saved.
                    databaseHelper.update_synchstatus(synchListModel);

                    // Exicute Recersive call
                    call_customer_async();

                }
                else
                {
                    // The message comes from the synthetic object or from a 200 body whose own
                    // response_code is not 200.
                    show_toast(result.getString("response_message"));
                    progress_dialog.dismiss();
                }
            }
            catch (Exception ex) {
                // A missing key or a failed store is only logged; the dialog stays open.
                Log.e("GetCustomersAsync_ope",ex.getMessage());
            }
        }
    }

    /**
     * Same request and response handling as GetCustomersAsync, for the projects endpoint and the
     * projects array.
     */
    private class GetProjectsAsync extends AsyncTask<String, Void, JSONObject> {

        /**
         * Returns the parsed body for status 200, the status and message for other readable
         * statuses, or the server error object when anything throws.
         */
        @Override
        protected JSONObject doInBackground(String... param) {

            JSONObject responseObject = null;
            try {
                String url = param[0];
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("GET");
                String[] header_data = stringHandler.header_data();
                // Five header values in the same order as every other request here.
                con.setRequestProperty("TimeStamp",header_data[0]);
                con.setRequestProperty("UserId",header_data[1]);
                con.setRequestProperty("DeviceId",header_data[2]);
                con.setRequestProperty("SecretKey",header_data[3]);
                con.setRequestProperty("ApkVersion",header_data[4]);

                con.connect();

                // Statuses of 400 and above throw from getInputStream and end in the catch below.
                InputStreamReader inputStreamReader = new InputStreamReader(con.getInputStream());
                BufferedReader in = new BufferedReader(inputStreamReader);
                StringBuilder response = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null)
                    response.append(inputLine);

                in.close();
                inputStreamReader.close();

                int statusCode = con.getResponseCode();

                Log.d("statusCode",statusCode+"");

                if(statusCode == 200)
                {
                    // The body must carry its own response_code for onPostExecute to accept it.
                    responseObject = new JSONObject(response.toString());
                }
                else
                {
                    responseObject = new JSONObject();
                    responseObject.put("response_code",statusCode);
                    responseObject.put("response_message",con.getResponseMessage());
                }
            }
            catch (Exception ex)
            {
                Log.e("GetProjectsAsync_bgt",ex.getMessage());
                try {
                    // If this also throws, null is returned.
                    responseObject = AppConstant.get_server_error_object();
                }
                catch (Exception ep){}
            }

            return responseObject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Stores the page header, upserts the projects, writes the status and re-enters
         * call_project_async.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.d("jsonObject",result.toString());

            try {
                if(result.getInt("response_code") == 200) {
                    // Read by call_project_async right after this method calls it.
                    project_header = new JSONObject();
                    project_header.put("page",result.getInt("page"));
                    project_header.put("pagesize",result.getInt("pagesize"));
                    project_header.put("records",result.getInt("records"));
                    project_header.put("recordsTotal",result.getInt("recordsTotal"));

                    JSONArray jsonArray = result.getJSONArray("projects");
                    // Rows of this page are written before the status row, so its count includes
                    // them.
                    databaseHelper.insert_or_update_project(jsonArray);

                    // The status row gets the time and the project table's row count after this
                    // page.
                    SynchListModel synchListModel = new SynchListModel(selected_option_id,
                            "Projects",
                            ""+dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()),
                            databaseHelper.get_total_record("tbl_project"));

                    databaseHelper.update_synchstatus(synchListModel);

                    // Exicute Recersive call
                    call_project_async();

                }
                else
                {
                    // A non-200 result shows its message and ends the chain without a reset of the
                    // page or count.
                    show_toast(result.getString("response_message"));
                    progress_dialog.dismiss();
                }
            }
            catch (Exception ex) {
                Log.e("GetProjectsAsync_ope",ex.getMessage());
            }
        }
    }

    /**
     * Same request and response handling for the sites endpoint and the sites array.
     */
    private class GetSiteAsync extends AsyncTask<String, Void, JSONObject> {

        /**
         * Returns the body for 200, the status and message otherwise, or the error object on any
         * exception.
         */
        @Override
        protected JSONObject doInBackground(String... param) {

            JSONObject responseObject = null;
            try {
                String url = param[0];
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("GET");
                String[] header_data = stringHandler.header_data();
                con.setRequestProperty("TimeStamp",header_data[0]);
                con.setRequestProperty("UserId",header_data[1]);
                con.setRequestProperty("DeviceId",header_data[2]);
                con.setRequestProperty("SecretKey",header_data[3]);
                con.setRequestProperty("ApkVersion",header_data[4]);

                con.connect();

                // Error statuses of 400 and above throw from here and take the catch path.
                InputStreamReader inputStreamReader = new InputStreamReader(con.getInputStream());
                BufferedReader in = new BufferedReader(inputStreamReader);
                StringBuilder response = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null)
                    response.append(inputLine);

                in.close();
                inputStreamReader.close();

                int statusCode = con.getResponseCode();

                Log.d("statusCode",statusCode+"");

                if(statusCode == 200)
                {
                    // The body must carry its own response_code for onPostExecute to accept it.
                    responseObject = new JSONObject(response.toString());
                }
                else
                {
                    responseObject = new JSONObject();
                    responseObject.put("response_code",statusCode);
                    responseObject.put("response_message",con.getResponseMessage());
                }
            }
            catch (Exception ex)
            {
                Log.e("GetSiteAsync_bgt",ex.getMessage());
                try {
                    responseObject = AppConstant.get_server_error_object();
                }
                catch (Exception ep){}
            }

            return responseObject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Stores the header, upserts the sites, writes the status with tbl_site's count and
         * re-enters call_site_async.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.d("jsonObject",result.toString());

            try {
                if(result.getInt("response_code") == 200) {
                    // Read by call_site_async right after this method calls it.
                    site_header = new JSONObject();
                    site_header.put("page",result.getInt("page"));
                    site_header.put("pagesize",result.getInt("pagesize"));
                    site_header.put("records",result.getInt("records"));
                    site_header.put("recordsTotal",result.getInt("recordsTotal"));

                    JSONArray jsonArray = result.getJSONArray("sites");
                    // Rows of this page are written before the status row, so its count includes
                    // them.
                    databaseHelper.insert_or_update_site(jsonArray);

                    SynchListModel synchListModel = new SynchListModel(selected_option_id,
                            "Sites",
                            ""+dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()),
                            databaseHelper.get_total_record("tbl_site"));

                    databaseHelper.update_synchstatus(synchListModel);

                    // Exicute Recersive call
                    call_site_async();

                }
                else
                {
                    // Shows the failure text and stops the chain.
                    show_toast(result.getString("response_message"));
                    progress_dialog.dismiss();
                }
            }
            catch (Exception ex) {
                Log.e("GetProjectsAsync_ope",ex.getMessage());
            }
        }
    }

    /**
     * Same request and response handling for the job types endpoint and the jobtypes array.
     */
    private class GetJobTypeAsync extends AsyncTask<String, Void, JSONObject> {

        /**
         * Returns the body for 200, the status and message otherwise, or the error object on any
         * exception.
         */
        @Override
        protected JSONObject doInBackground(String... param) {

            JSONObject responseObject = null;
            try {
                String url = param[0];
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("GET");
                String[] header_data = stringHandler.header_data();
                con.setRequestProperty("TimeStamp",header_data[0]);
                con.setRequestProperty("UserId",header_data[1]);
                con.setRequestProperty("DeviceId",header_data[2]);
                con.setRequestProperty("SecretKey",header_data[3]);
                con.setRequestProperty("ApkVersion",header_data[4]);

                con.connect();

                // Error statuses of 400 and above throw from here and take the catch path.
                InputStreamReader inputStreamReader = new InputStreamReader(con.getInputStream());
                BufferedReader in = new BufferedReader(inputStreamReader);
                StringBuilder response = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null)
                    response.append(inputLine);

                in.close();
                inputStreamReader.close();

                int statusCode = con.getResponseCode();

                Log.d("statusCode",statusCode+"");

                if(statusCode == 200)
                {
                    // The body must carry its own response_code for onPostExecute to accept it.
                    responseObject = new JSONObject(response.toString());
                }
                else
                {
                    responseObject = new JSONObject();
                    responseObject.put("response_code",statusCode);
                    responseObject.put("response_message",con.getResponseMessage());
                }
            }
            catch (Exception ex)
            {
                Log.e("GetJobTypeAsync_bgt",ex.getMessage());
                try {
                    responseObject = AppConstant.get_server_error_object();
                }
                catch (Exception ep){}
            }

            return responseObject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Stores the header, upserts the job types, writes the status with tbl_jobtype's count and
         * re-enters call_jobtype_async.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.d("jsonObject",result.toString());

            try {
                if(result.getInt("response_code") == 200) {
                    // Read by call_jobtype_async right after this method calls it.
                    jobtype_header = new JSONObject();
                    jobtype_header.put("page",result.getInt("page"));
                    jobtype_header.put("pagesize",result.getInt("pagesize"));
                    jobtype_header.put("records",result.getInt("records"));
                    jobtype_header.put("recordsTotal",result.getInt("recordsTotal"));

                    JSONArray jsonArray = result.getJSONArray("jobtypes");
                    // Rows of this page are written before the status row, so its count includes
                    // them.
                    databaseHelper.insert_or_update_jobtype(jsonArray);

                    SynchListModel synchListModel = new SynchListModel(selected_option_id,
                            "JobType",
                            ""+dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()),
                            databaseHelper.get_total_record("tbl_jobtype"));

                    databaseHelper.update_synchstatus(synchListModel);

                    // Exicute Recersive call
                    call_jobtype_async();

                }
                else
                {
                    // Shows the failure text and stops the chain.
                    show_toast(result.getString("response_message"));
                    progress_dialog.dismiss();
                }
            }
            catch (Exception ex) {
                Log.e("GetJobTypeAsync_ope",ex.getMessage());
            }
        }
    }

    /**
     * Same request and response handling for the users endpoint and the users array.
     */
    private class GetAllUsersAsync extends AsyncTask<String, Void, JSONObject> {

        /**
         * Returns the body for 200, the status and message otherwise, or the error object on any
         * exception.
         */
        @Override
        protected JSONObject doInBackground(String... param) {

            JSONObject responseObject = null;
            try {
                String url = param[0];
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("GET");
                String[] header_data = stringHandler.header_data();
                con.setRequestProperty("TimeStamp",header_data[0]);
                con.setRequestProperty("UserId",header_data[1]);
                con.setRequestProperty("DeviceId",header_data[2]);
                con.setRequestProperty("SecretKey",header_data[3]);
                con.setRequestProperty("ApkVersion",header_data[4]);

                con.connect();

                // Error statuses of 400 and above throw from here and take the catch path.
                InputStreamReader inputStreamReader = new InputStreamReader(con.getInputStream());
                BufferedReader in = new BufferedReader(inputStreamReader);
                StringBuilder response = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null)
                    response.append(inputLine);

                in.close();
                inputStreamReader.close();

                int statusCode = con.getResponseCode();

                Log.d("statusCode",statusCode+"");

                if(statusCode == 200)
                {
                    // The body must carry its own response_code for onPostExecute to accept it.
                    responseObject = new JSONObject(response.toString());
                }
                else
                {
                    responseObject = new JSONObject();
                    responseObject.put("response_code",statusCode);
                    responseObject.put("response_message",con.getResponseMessage());
                }
            }
            catch (Exception ex)
            {
                Log.e("GetAllUsersAsync_bgt",ex.getMessage());
                try {
                    responseObject = AppConstant.get_server_error_object();
                }
                catch (Exception ep){}
            }

            return responseObject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Stores the header, upserts the users, writes the status with tbl_users's count and
         * re-enters call_user_async.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.d("jsonObject",result.toString());

            try {
                if(result.getInt("response_code") == 200) {
                    // Read by call_user_async right after this method calls it.
                    user_header = new JSONObject();
                    user_header.put("page",result.getInt("page"));
                    user_header.put("pagesize",result.getInt("pagesize"));
                    user_header.put("records",result.getInt("records"));
                    user_header.put("recordsTotal",result.getInt("recordsTotal"));

                    JSONArray jsonArray = result.getJSONArray("users");
                    // Rows of this page are written before the status row, so its count includes
                    // them.
                    databaseHelper.insert_or_update_user(jsonArray);

                    SynchListModel synchListModel = new SynchListModel(selected_option_id,
                            "AllUsers",
                            ""+dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()),
                            databaseHelper.get_total_record("tbl_users"));

                    databaseHelper.update_synchstatus(synchListModel);

                    // Exicute Recersive call
                    call_user_async();

                }
                else
                {
                    // Shows the failure text and stops the chain.
                    show_toast(result.getString("response_message"));
                    progress_dialog.dismiss();
                }
            }
            catch (Exception ex) {
                Log.e("GetAllUsersAsync_ope",ex.getMessage());
            }
        }
    }

    /**
     * Same request and response handling for the equipment endpoint and the equipments array.
     */
    private class GetEquipmentsAsync extends AsyncTask<String, Void, JSONObject> {

        /**
         * Returns the body for 200, the status and message otherwise, or the error object on any
         * exception.
         */
        @Override
        protected JSONObject doInBackground(String... param) {

            JSONObject responseObject = null;
            try {
                String url = param[0];
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("GET");
                String[] header_data = stringHandler.header_data();
                con.setRequestProperty("TimeStamp",header_data[0]);
                con.setRequestProperty("UserId",header_data[1]);
                con.setRequestProperty("DeviceId",header_data[2]);
                con.setRequestProperty("SecretKey",header_data[3]);
                con.setRequestProperty("ApkVersion",header_data[4]);

                con.connect();

                // Error statuses of 400 and above throw from here and take the catch path.
                InputStreamReader inputStreamReader = new InputStreamReader(con.getInputStream());
                BufferedReader in = new BufferedReader(inputStreamReader);
                StringBuilder response = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null)
                    response.append(inputLine);

                in.close();
                inputStreamReader.close();

                int statusCode = con.getResponseCode();

                Log.d("statusCode",statusCode+"");

                if(statusCode == 200)
                {
                    // The body must carry its own response_code for onPostExecute to accept it.
                    responseObject = new JSONObject(response.toString());
                }
                else
                {
                    responseObject = new JSONObject();
                    responseObject.put("response_code",statusCode);
                    responseObject.put("response_message",con.getResponseMessage());
                }
            }
            catch (Exception ex)
            {
                Log.e("GetEquipmentsAsync_bgt",ex.getMessage());
                try {
                    responseObject = AppConstant.get_server_error_object();
                }
                catch (Exception ep){}
            }

            return responseObject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Stores the header, upserts the equipment, writes the status with tbl_equipment's count
         * and re-enters call_equipment_async.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.d("jsonObject",result.toString());

            try {
                if(result.getInt("response_code") == 200) {
                    // Read by call_equipment_async right after this method calls it.
                    equipment_header = new JSONObject();
                    equipment_header.put("page",result.getInt("page"));
                    equipment_header.put("pagesize",result.getInt("pagesize"));
                    equipment_header.put("records",result.getInt("records"));
                    equipment_header.put("recordsTotal",result.getInt("recordsTotal"));

                    JSONArray jsonArray = result.getJSONArray("equipments");
                    // Rows of this page are written before the status row, so its count includes
                    // them.
                    databaseHelper.insert_or_update_equipment(jsonArray);

                    SynchListModel synchListModel = new SynchListModel(selected_option_id,
                            "Equipments",
                            ""+dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()),
                            databaseHelper.get_total_record("tbl_equipment"));

                    databaseHelper.update_synchstatus(synchListModel);

                    // Exicute Recersive call
                    call_equipment_async();

                }
                else
                {
                    // Shows the failure text and stops the chain.
                    show_toast(result.getString("response_message"));
                    progress_dialog.dismiss();
                }
            }
            catch (Exception ex) {
                Log.e("GetEquipmentsAsync_ope",ex.getMessage());
            }
        }
    }

    /**
     * One unpaged request for the logged-in user's permissions; without a connection the toast is
     * shown and the dialog closed.
     */
    private void call_userpermission_asybc() {
        if(internetConnection.intenetConnectivity()) {
            new GetUserpermisionAsync().execute();
        }
        else {
            show_toast("No Internet Connection");
            progress_dialog.dismiss();
        }
    }

    /**
     * Fetches the logged-in user's permissions in one request, keeps three fields per entry in
     * shared preferences and marks option 7 as synced.
     */
    private class GetUserpermisionAsync extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject responseObject = null;
            try {
                // The path is the permission endpoint followed by a slash and the numeric userId;
                // a missing userId or user object throws and ends in the catch.
                String urlstring = APIHandler.userpermission+"/"+loged_user.getInt("userId");
                HttpURLConnection con = (HttpURLConnection) new URL(urlstring).openConnection();
                con.setRequestMethod("GET");
                String[] header_data = stringHandler.header_data();
                // Same five headers, in the same order, as the paged requests.
                con.setRequestProperty("TimeStamp",header_data[0]);
                con.setRequestProperty("UserId",header_data[1]);
                con.setRequestProperty("DeviceId",header_data[2]);
                con.setRequestProperty("SecretKey",header_data[3]);
                con.setRequestProperty("ApkVersion",header_data[4]);

                con.connect();

                // Error statuses of 400 and above throw from here, and the catch returns the
                // server error object.
                InputStreamReader inputStreamReader = new InputStreamReader(con.getInputStream());
                BufferedReader in = new BufferedReader(inputStreamReader);
                StringBuilder response = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null)
                    response.append(inputLine);

                in.close();
                inputStreamReader.close();

                int statusCode = con.getResponseCode();

                Log.d("statusCode",statusCode+"");

                if(statusCode == 200)
                {
                    // The parsed body is passed on as it is; onPostExecute reads only its
                    // userPermission array.
                    responseObject = new JSONObject(response.toString());
                }
                else
                {
                    responseObject = new JSONObject();
                    responseObject.put("response_code",statusCode);
                    responseObject.put("response_message",con.getResponseMessage());
                }
            }
            catch (Exception ex)
            {
                try
                {
                    // Unlike the paged tasks, this catch logs nothing before returning the
                    // fallback.
                    responseObject = AppConstant.get_server_error_object();
                }
                catch (Exception ep){}
            }

            return responseObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.d("GetUserpermisionAsync",result.toString());

            try {
                // There is no response_code check here. A body without a userPermission array,
                // including the error object, makes getJSONArray throw, and then nothing is stored,
                // no status is written and the dialog closes.
                JSONArray jsonArray = result.getJSONArray("userPermission");
                JSONArray jsonArray_selected = new JSONArray();
                // An empty array still stores an empty list and marks the option as synced.
                for(int i=0; i<jsonArray.length(); i++) {
                    JSONObject userpermission = jsonArray.getJSONObject(i);
                    JSONObject selected_object = new JSONObject();
                    // The module code, create and report flags are kept from each entry, renamed
                    // without the rr prefix. The whole list is then passed to set_userPermission
                    // in one call.
                    selected_object.put("Modulecode",userpermission.getString("rrModulecode"));
                    selected_object.put("Create",userpermission.getString("rrCreate"));
                    selected_object.put("Report",userpermission.getString("rrReport"));

                    jsonArray_selected.put(selected_object);
                }
                // Stored after the loop, so an entry missing one of the three keys throws and
                // leaves the stored permissions unchanged.
                sharedpreferencesHandler.set_userPermission(jsonArray_selected);

                // Id 7 is fixed here instead of selected_option_id, and the count is 0 because the
                // permissions go to shared preferences, not a table.
                SynchListModel model = new SynchListModel(7,
                        "User Permision",
                        ""+dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()),
                        0);

                databaseHelper.update_synchstatus(model);
                // The dialog is closed before the list reload, which shows the new sync time.
                progress_dialog.dismiss();
                setSynchList();

            }
            catch (Exception ex){
                // Any failure closes the dialog without a toast and without writing a status row.
                progress_dialog.dismiss();
            }
        }
    }
}
