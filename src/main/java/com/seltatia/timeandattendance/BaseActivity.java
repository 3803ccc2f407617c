package com.seltatia.timeandattendance;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.seltatia.timeandattendance.adapter.NavMenuListAdapter;
import com.seltatia.timeandattendance.model.DataMonitoringModel;
import com.seltatia.timeandattendance.model.LocationDetailsModel;
import com.seltatia.timeandattendance.model.NavMenuModel;
import com.seltatia.timeandattendance.model.SynchListModel;
import com.seltatia.timeandattendance.utility.APIHandler;
import com.seltatia.timeandattendance.utility.AlertHandler;
import com.seltatia.timeandattendance.utility.AppConstant;
import com.seltatia.timeandattendance.utility.DatabaseHelper;
import com.seltatia.timeandattendance.utility.DateTimeHandeler;
import com.seltatia.timeandattendance.utility.GpsUtils;
import com.seltatia.timeandattendance.utility.InternetConnection;
import com.seltatia.timeandattendance.utility.JSONHandler;
import com.seltatia.timeandattendance.utility.LocationHandler;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;
import com.seltatia.timeandattendance.utility.StringHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends FragmentActivity but sets no content view of its own; none of the fields below are
 * usable until a subclass screen has set a layout with the drawer IDs and called onCreateDrawer.
 */
public class BaseActivity extends FragmentActivity
{
    /**
     * Drawer root; the menu icon opens it and every menu pick or duty tap closes it from the left
     * edge.
     */
    DrawerLayout drawerLayout;
    LinearLayout lnr_menu;
    ListView lst_menu;
    /**
     * Header views in the drawer, filled from the loged_user JSON by set_nav_menu.
     */
    TextView txt_name,txt_designation, txt_email, txt_phone;
    CircleImageView img_profilePic;
    TextView txt_version;
    /**
     * Duty button in the drawer; its icon and title always show the action a tap would take, which
     * is the opposite of the current status.
     */
    LinearLayout lnr_duty_status;
    ImageView img_duty_icon;
    TextView txt_duty_title;
    /**
     * Entries in display order; the item click handler uses the clicked position to fetch an entry
     * and then switches on its id, so this list must be the one given to the adapter.
     */
    List <NavMenuModel> menuList = null;
    /**
     * Helpers built in onCreateDrawer and used by every later method, including the AsyncTask
     * callbacks, which run on the UI thread after this setup.
     */
    SharedpreferencesHandler sharedpreferencesHandler= null;
    InternetConnection internetConnection= null;
    AlertHandler alertHandler= null;
    DatabaseHelper databaseHelper= null;
    /**
     * Stored user JSON, read once in onCreateDrawer; its userName, designation, email,
     * phoneNumber, profilePicture and userId keys are read by the menu, the picture download, the
     * permission request and the duty post.
     */
    JSONObject loged_user= null;
    StringHandler stringHandler = null;
    DateTimeHandeler dateTimeHandeler= null;
    /**
     * Set by show_master_sync_progressbar and set back to null by hide_master_sync_progressbar;
     * the per-table progress views below are looked up inside it.
     */
    Dialog master_sync_loading_dialog= null;
    JSONHandler jsonHandler= null;
    LocationHandler locationHandler= null;
    /**
     * Replaced by GPS callbacks and by call_duty_in_out; the duty payload takes all its location
     * fields from this one object.
     */
    LocationDetailsModel last_known_location= null;

    /**
     * True between show_master_sync_progressbar and hide_master_sync_progressbar. Each page
     * callback requests the next page only while it is true, so clearing it stops a chain after
     * the request already in flight.
     */
    boolean is_master_sync_running= false;


    /**
     * Customer paging state: the first_call flag makes the next call_customer_async request the
     * default page, the header holds the counts of the page just stored, and the views live in the
     * sync dialog.
     */
    boolean customer_first_call= false;
    JSONObject customer_header= null;
    LinearLayout lnr_customer_progress;
    TextView txt_customer_progress;
    TextView txt_customer_total;

    /**
     * Project paging state, used the same way as the customer fields by call_project_async and
     * GetProjectsAsync.
     */
    boolean project_first_call= false;
    JSONObject project_header= null;
    LinearLayout lnr_project_progress;
    TextView txt_project_progress;
    TextView txt_project_total;

    /**
     * Site paging state for call_site_async and GetSiteAsync.
     */
    boolean site_first_call= false;
    JSONObject site_header= null;
    LinearLayout lnr_site_progress;
    TextView txt_site_progress;
    TextView txt_site_total;


    /**
     * Job type paging state for call_jobtype_async and GetJobTypeAsync.
     */
    boolean jobtype_first_call= false;
    JSONObject jobtype_header= null;
    LinearLayout lnr_jobtype_progress;
    TextView txt_jobtype_progress;
    TextView txt_jobtype_total;

    /**
     * User paging state for call_user_async and GetAllUsersAsync.
     */
    boolean user_first_call= false;
    JSONObject user_header= null;
    LinearLayout lnr_user_progress;
    TextView txt_user_progress;
    TextView txt_user_total;

    /**
     * Equipment paging state for call_equipment_async and GetEquipmentsAsync, the last table in
     * the chain.
     */
    boolean equipment_first_call= false;
    JSONObject equipment_header= null;
    LinearLayout lnr_equipment_progress;
    TextView txt_equipment_progress;
    TextView txt_equipment_total;

    /**
     * Shared by all six table chains, which run one after another: page is set to the default page
     * when a table starts and incremented for each full page, and total sums the records of the
     * pages read so far and is set back to zero before the next table starts.
     */
    int page= 0;
    int total= 0;

    /**
     * Last GPS state reported by a GpsUtils callback; call_duty_in_out asks to turn GPS on again
     * only while this is false.
     */
    private boolean  isGPS = false;


    /**
     * Entry point for subclass screens, to be called after their layout is set. Helpers and
     * loged_user are created first because doesDatabaseExist and set_nav_menu use them, and the
     * drawer listeners are attached last.
     */
    protected void onCreateDrawer()
    {
        drawerLayout= (DrawerLayout) findViewById(R.id.drawer_layout);
        lnr_menu= (LinearLayout) findViewById(R.id.llidmainactionbarmenu);
        lst_menu= (ListView) findViewById(R.id.lvidnavmenulist);

        sharedpreferencesHandler= new SharedpreferencesHandler(this);
        internetConnection= new InternetConnection(this);
        alertHandler= new AlertHandler(this);
        databaseHelper= new DatabaseHelper(this);
        loged_user= sharedpreferencesHandler.get_user();
        stringHandler= new StringHandler(this);
        dateTimeHandeler= new DateTimeHandeler(this);
        jsonHandler= new JSONHandler(this);
        locationHandler= new LocationHandler(this);
        // First location read; a GPS callback from enable_GPS or call_duty_in_out may replace it
        // later.
        last_known_location= locationHandler.getLocationDetails();


        txt_name= (TextView) findViewById(R.id.tvidnavmenuname);
        txt_designation= (TextView) findViewById(R.id.tvidnavmenudesignation);
        txt_email= (TextView) findViewById(R.id.tvidnavmenuemail);
        txt_phone= (TextView) findViewById(R.id.tvidnavmenuphone);
        img_profilePic= (CircleImageView) findViewById(R.id.ividsliderprofilepic);
        txt_version= (TextView) findViewById(R.id.tvidnavmenuversion);

        lnr_duty_status= (LinearLayout) findViewById(R.id.llidnavmenudutystatus);
        img_duty_icon= (ImageView) findViewById(R.id.ividnavmenudutystatusicon);
        txt_duty_title= (TextView) findViewById(R.id.tvidnavmenudutystatustitle);

        // Starts the setup with no master sync marked as running; doesDatabaseExist may set it
        // true again at once through master_sync.
        is_master_sync_running= false;

        // Runs before the menu is built: when the database file is missing it starts the master
        // sync and its dialog, and in every case it records today's data usage and posts unsynched
        // rows.
        doesDatabaseExist();
        set_nav_menu();
        setVersion();

        // The returned flag is not used here; the GpsUtils callback is what updates isGPS and
        // last_known_location.
        enable_GPS();


        Log.d("data_json",internetConnection.getcurrentDatausage().toString());



        // Tapping the action bar menu area opens the drawer from the left edge.
        lnr_menu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // The id of the picked entry selects the action, so entries in menuList can be reordered
        // without changing these cases.
        lst_menu.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                Log.d("selected_menu",menuList.get(position).getTitle());

                switch(menuList.get(position).getId())
                {
                    case 1: {

                        // Returns to the dashboard with CLEAR_TOP and NEW_TASK and finishes this
                        // screen, so back does not come back to it.
                        startActivity(new Intent(BaseActivity.this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK));

                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                        finish();

                    }break;

                    case 2: {

                        // Schedule, profile, data usage and sync screens open on top of this one,
                        // which stays in the back stack.
                        startActivity(new Intent(BaseActivity.this, ViewSheduleActivity.class));

                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                    }break;

                    case 3: {

                        startActivity(new Intent(BaseActivity.this, ProfileActivity.class));

                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                    }break;

                    case 4: {

                        startActivity(new Intent(BaseActivity.this, DataMonitoringActivity.class));

                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                    }break;

                    case 5: {

                        startActivity(new Intent(BaseActivity.this, SynchActivity.class));

                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                    }break;



                    case 6: {

                        // Clears the stored session before opening login, then finishes this
                        // screen so it cannot be reached again with back.
                        sharedpreferencesHandler.set_logout();

                        Intent login= new Intent(BaseActivity.this, LoginActivity.class);

                        login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(login);

                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                        finish();


                    }break;

                    default:
                    {

                    }break;
                }

                // Runs after every case, including those that have already called finish.
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });


    }


    /**
     * Builds the sync dialog from AlertHandler and looks up each table's progress row and counters
     * in it. Must run before any call_*_async, which write to these views inside try blocks whose
     * empty catch would otherwise swallow the failure and stop the chain.
     */
    private void show_master_sync_progressbar()
    {
        is_master_sync_running= true;

        master_sync_loading_dialog= alertHandler.master_loading_anim_2();

        txt_customer_progress= (TextView) master_sync_loading_dialog.findViewById(R.id.tvidcustomerprogress);
        txt_customer_total= (TextView) master_sync_loading_dialog.findViewById(R.id.tvidcustomertotal);

        txt_project_progress= (TextView) master_sync_loading_dialog.findViewById(R.id.tvidprojectprogress);
        txt_project_total= (TextView) master_sync_loading_dialog.findViewById(R.id.tvidprojecttotal);

        txt_site_progress= (TextView) master_sync_loading_dialog.findViewById(R.id.tvidsiteprogress);
        txt_site_total= (TextView) master_sync_loading_dialog.findViewById(R.id.tvidsitetotal);

        txt_jobtype_progress= (TextView) master_sync_loading_dialog.findViewById(R.id.tvidjobtypeprogress);
        txt_jobtype_total= (TextView) master_sync_loading_dialog.findViewById(R.id.tvidjobtypetotal);

        txt_user_progress= (TextView) master_sync_loading_dialog.findViewById(R.id.tviduserprogress);
        txt_user_total= (TextView) master_sync_loading_dialog.findViewById(R.id.tvidusertotal);

        txt_equipment_progress= (TextView) master_sync_loading_dialog.findViewById(R.id.tvidequpmentprogress);
        txt_equipment_total= (TextView) master_sync_loading_dialog.findViewById(R.id.tvidequipmenttotal);

        lnr_customer_progress= (LinearLayout) master_sync_loading_dialog.findViewById(R.id.llidcustomerprogress);
        lnr_project_progress= (LinearLayout) master_sync_loading_dialog.findViewById(R.id.llidprojectprogress);
        lnr_site_progress= (LinearLayout) master_sync_loading_dialog.findViewById(R.id.llidsiteprogress);
        lnr_jobtype_progress= (LinearLayout) master_sync_loading_dialog.findViewById(R.id.llidjobtypeprogress);
        lnr_user_progress= (LinearLayout) master_sync_loading_dialog.findViewById(R.id.lliduserprogress);
        lnr_equipment_progress= (LinearLayout) master_sync_loading_dialog.findViewById(R.id.llidequipmentprogress);



        // Shown only after all lookups, so the first page callback always finds its views.
        master_sync_loading_dialog.show();
    }

    /**
     * Ends a master sync, whether the last table finished or a page failed. Precondition:
     * show_master_sync_progressbar has run since the last call, because the dialog field is
     * dereferenced without a null check.
     */
    private void hide_master_sync_progressbar()
    {
        // Cleared first so any page callback still pending sees the sync as over and requests
        // nothing further.
        is_master_sync_running= false;

        if(master_sync_loading_dialog.isShowing())
        {
            master_sync_loading_dialog.dismiss();
        }

        master_sync_loading_dialog= null;

        // The broadcast carries only the finish.mastersynch action and no extras; it is sent every
        // time the sync ends, on success or failure.
        Intent custom= new Intent();

        custom.setAction("finish.mastersynch");

        sendBroadcast(custom);
    }

    /**
     * Fills the drawer list, the user details, the profile picture and the duty button. All steps
     * share one try block, so a missing key in loged_user skips every step after it, including the
     * duty button listener, and only logs the exception.
     */
    private void set_nav_menu()
    {
        try
        {
            menuList= new ArrayList<>();

            // These ids are the values the item click switch in onCreateDrawer acts on; icon and
            // title only change what is shown.
            menuList.add(new NavMenuModel(3,R.drawable.ic_profile,"Profile"));
            menuList.add(new NavMenuModel(4,R.drawable.ic_data_usage,"Data Usage"));
            menuList.add(new NavMenuModel(5,R.drawable.ic_sync,"Sync"));
            menuList.add(new NavMenuModel(6,R.drawable.ic_logout,"Logout"));

            NavMenuListAdapter menuListAdapter= new NavMenuListAdapter(this,menuList);

            lst_menu.setAdapter(menuListAdapter);

            // Fails with an exception if loged_user is null, which the catch at the end logs,
            // leaving the menu list set but the header empty.
            Log.d("loged_user", loged_user.toString());

            txt_name.setText(loged_user.getString("userName"));
            txt_designation.setText(loged_user.getString("designation"));
            txt_email.setText(loged_user.getString("email"));
            txt_phone.setText(loged_user.getString("phoneNumber"));

            slider_profile_pic();

            // Only ACTIVE and INACTIVE change the button; any other stored value leaves the icon
            // and title from the layout.
            switch(sharedpreferencesHandler.get_dutyStatus())
            {
                case "ACTIVE":
                {
                    Log.d("set_button_as", "Duty out");

                    img_duty_icon.setImageResource(R.drawable.duty_out);
                    txt_duty_title.setText("Duty Out");
                }break;

                case "INACTIVE":
                {
                    Log.d("set_button_as", "Duty in");

                    img_duty_icon.setImageResource(R.drawable.duty_in);
                    txt_duty_title.setText("Duty In");
                }break;

                default:
                {

                }
            }

            // The confirmation text is chosen from the status at tap time, so it stays right after
            // a duty change made since the menu was built.
            lnr_duty_status.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    drawerLayout.closeDrawer(Gravity.LEFT);

                    String message= "";

                    // Any status other than ACTIVE, including INACTIVE or an unknown value, offers
                    // duty in.
                    if(sharedpreferencesHandler.get_dutyStatus().equals("ACTIVE"))
                    {
                        message= "Are you sure you want to 'duty out' now?";
                    }

                    else
                    {
                        message= "Are you sure you want to 'duty in' now?";
                    }

                    final Dialog confirmation_dialog= alertHandler.confirmation_dialog(getResources().getString(R.string.confirm_title),message);

                    CardView cv_confirm= (CardView) confirmation_dialog.findViewById(R.id.cvidconfirmdialogconfirm);

                    // Only the confirm card triggers the request; the dialog is dismissed before
                    // call_duty_in_out, which may show a GPS prompt and then a loading dialog.
                    cv_confirm.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            confirmation_dialog.dismiss();

                            call_duty_in_out();
                        }
                    });

                    confirmation_dialog.show();
                }
            });
        }

        catch(Exception e)
        {
            Log.e("Exception",e.getMessage());
        }


    }

    /**
     * Long toast centred on screen using the view AlertHandler builds; used for no-connection and
     * server messages.
     */
    private void show_toast(String message)
    {
        View custom_toast= alertHandler.custom_toast(message);

        Toast toast= new Toast(getApplicationContext());

        toast.setDuration(Toast.LENGTH_LONG);

        toast.setView(custom_toast);

        toast.setGravity(Gravity.CENTER,0,0);

        toast.show();
    }

    /**
     * Takes the presence of the tna_db file as the sign that master data is already stored. When
     * it is absent, a new DatabaseHelper replaces the one made in onCreateDrawer and master_sync
     * fills the tables.
     */
    private void doesDatabaseExist()
    {
        Log.d("doesDatabaseExist","started");

        File database = getDatabasePath("tna_db");

        if (database.exists())
        {
            Log.d("db","exists");
        }

        else
        {
            Log.d("db","not exists");

            databaseHelper= new DatabaseHelper(this);


            master_sync();
        }

        // Runs whether or not a master sync was started; master_sync only queues its network
        // tasks, so data usage is recorded straight after.
        doDataMonitoring();
    }

    /**
     * Shows the cached picture when one is stored; otherwise, when online, downloads from the
     * profilePicture URL in loged_user and caches it. Offline with no cache nothing changes, and
     * any exception is ignored.
     */
    public void slider_profile_pic()
    {
        try
        {
            if(sharedpreferencesHandler.getProfilePic()!=null)
            {
                Log.d("bmp","not null");

                setProfilePic();
            }

            else
            {
                Log.d("bmp","null");

                if(internetConnection.intenetConnectivity())
                {
                    new GetProfileImageAsync().execute(loged_user.getString("profilePicture"));
                }
            }
        }
        catch(Exception ex)
        {

        }
    }

    /**
     * Downloads the picture on a background thread. Both an IOException and data BitmapFactory
     * cannot decode give null, which onPostExecute reports with a toast.
     */
    private class GetProfileImageAsync extends AsyncTask<String, Void, Bitmap>
    {
        /**
         * Per-task holder; each execution creates its own instance, so two downloads never share
         * it.
         */
        Bitmap bitmap;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings)
        {
            String stringUrl = strings[0];

            Log.d("stringUrl",stringUrl);
            bitmap = null;

            try
            {
                InputStream inputStream = new URL(stringUrl).openStream();

                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();

                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap data)
        {
            super.onPostExecute(data);

            // A null result shows a toast and leaves the cache empty, so the next drawer setup
            // tries the download again.
            if (data==null)
            {
                Toast.makeText(BaseActivity.this, "profilePicture is Missing", Toast.LENGTH_LONG).show();
            }

            else
            {
                // Stored before display so setProfilePic reads it back from the same store the
                // next setup checks first.
                sharedpreferencesHandler.setProfilePic(data);
                setProfilePic();
            }
        }
    }

    /**
     * Reads the picture from the store rather than taking a parameter, so it shows whatever was
     * cached last.
     */
    private void setProfilePic()
    {
        img_profilePic.setImageBitmap(sharedpreferencesHandler.getProfilePic());
    }

    /**
     * Shows the versionName of this package in the drawer; a failed lookup leaves the text as set
     * in the layout.
     */
    private void setVersion()
    {
        try
        {
            PackageInfo packageInfo= getPackageManager().getPackageInfo(getPackageName(),0);

            txt_version.setText(packageInfo.versionName);
        }

        catch(Exception ex)
        {

        }
    }

    /**
     * Online only: shows the dialog, writes one synch status row per table listed in the
     * master_table.json asset, sets all six first-call flags, starts the permission fetch and
     * begins the customer chain. Offline it only shows a toast, so no dialog or flag is left
     * behind.
     */
    public void master_sync()
    {
        if (internetConnection.intenetConnectivity())
        {
            show_master_sync_progressbar();

            try {

                // The asset must hold an object with a master_tables array; each entry is handed
                // as it is to insert_synchstatus.
                String master_table_string= jsonHandler.read_JSON_file_from_Asset("master_table.json");	//Loading the master table list from assets

                JSONObject master_table = new JSONObject(master_table_string);

                JSONArray master_tables= master_table.getJSONArray("master_tables");

                Log.d("master_tables", master_tables.toString());


                // A failure while reading or parsing skips the remaining rows, but the sync still
                // goes on below because the catch is empty.
                for(int i= 0; i<master_tables.length(); i++)
                {
                    JSONObject master_table_object= master_tables.getJSONObject(i);

                    databaseHelper.insert_synchstatus(master_table_object);
                }
            }
            catch (Exception e)
            {

            }

            // All six are set before the chain starts so the first visit to each call_*_async
            // requests the default page instead of reading a header that is still null.
            customer_first_call= true;
            project_first_call= true;
            site_first_call= true;
            jobtype_first_call= true;
            user_first_call= true;
            equipment_first_call= true;

            // The permission fetch and the customer chain are both queued here; the permission
            // reply does not take part in the table chain.
            call_userpermission_asybc();

            call_customer_async();

        }

        else
        {
            show_toast("No Internet Connection");
        }
    }

    /**
     * GETs userpermission followed by a slash and the user's userId, with the shared header
     * fields. Returns the parsed body on 200, an object with response_code and response_message
     * for another status, or the AppConstant server error object on any exception.
     */
    private class GetUserpermisionAsync  extends AsyncTask<Void, Void, JSONObject>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... params)
        {
            JSONObject data= null;

            try
            {
                // getInt throws if loged_user has no integer userId, which sends the task to the
                // catch and the server error object.
                URL url= new URL(APIHandler.userpermission+"/"+loged_user.getInt("userId"));

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");

                // header_data supplies five values in a fixed order: timestamp, user id, device
                // id, secret key and app version; the indexes below and in every other request
                // rely on that order.
                String[] header= stringHandler.header_data();

                urlConnection.setRequestProperty("TimeStamp", header[0]);
                urlConnection.setRequestProperty("UserId", header[1]);
                urlConnection.setRequestProperty("DeviceId", header[2]);
                urlConnection.setRequestProperty("SecretKey", header[3]);
                urlConnection.setRequestProperty("ApkVersion", header[4]);

                urlConnection.connect();

                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder stringBuilder = new StringBuilder();

                String line;

                // Lines are joined without separators, which is enough for JSON because the parser
                // ignores line breaks between tokens.
                while ((line = bufferedReader.readLine()) != null)
                {
                    stringBuilder.append(line);
                }

                bufferedReader.close();

                inputStreamReader.close();

                int statusCode = urlConnection.getResponseCode();

                Log.d("statusCode", statusCode + "");

                // On 200 the body is returned unchanged; onPostExecute only needs its
                // userPermission and mapPermission keys.
                if (statusCode == 200)
                {
                    data = new JSONObject(stringBuilder.toString());
                }

                else
                {
                    data = new JSONObject();

                    data.put("response_code", statusCode);
                    data.put("response_message", urlConnection.getResponseMessage());
                }
            }

            catch (Exception e)
            {
                try
                {
                    data = AppConstant.get_server_error_object();

                }
                catch(Exception ex)
                {

                }
            }

            return data;
        }

        /**
         * Stores mapPermission and a trimmed userPermission array in shared preferences, then
         * updates the permission synch status row. An error object has no userPermission key, so
         * getJSONArray throws and nothing is stored or updated.
         */
        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            super.onPostExecute(jsonObject);

            Log.d("GetUserpermisionAsync",jsonObject.toString());

            try
            {
                // The module code, create and report flags are kept, renamed from rrModulecode,
                // rrCreate and rrReport. Other fields of each entry are dropped.
                JSONArray userPermission= jsonObject.getJSONArray("userPermission");

                JSONArray fixed_userPermission= new JSONArray();

                for(int j= 0; j<userPermission.length(); j++)
                {
                    JSONObject obj= userPermission.getJSONObject(j);

                    JSONObject permission_object= new JSONObject();

                    permission_object.put("Modulecode",obj.getString("rrModulecode"));

                    permission_object.put("Create",obj.getString("rrCreate"));

                    permission_object.put("Report",obj.getString("rrReport"));

                    fixed_userPermission.put(permission_object);
                }

                // Read after the loop but stored before the trimmed array; a missing mapPermission
                // skips both writes.
                JSONObject mapPermission= jsonObject.getJSONObject("mapPermission");

                sharedpreferencesHandler.set_mapPermission(mapPermission);

                sharedpreferencesHandler.set_userPermission(fixed_userPermission);


                // Synch status row 7 gets the current time in milliseconds and a count of 0, since
                // permissions are not counted as records.
                SynchListModel synchListModel= new SynchListModel(7, "User Permision",""+dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()), 0);

                databaseHelper.update_synchstatus(synchListModel);
            }

            catch(Exception e)
            {

            }

        }
    }

    /**
     * Keeps one data usage row per day. InternetConnection gives transmitted and received byte
     * counters plus created_on; the stored rows treat them as running meters, and usage is the
     * difference from the last stored reading. Ends by posting the rows not yet synched.
     */
    private void doDataMonitoring()
    {
        try
        {
            Log.d("doDataMonitoring","doDataMonitoring_start");

            JSONObject data= internetConnection.getcurrentDatausage();

            // Usage starts at zero, so a row inserted below from this object in the new-day branch
            // records no usage.
            data.put("Usage_Send", 0);
            data.put("Usage_Receive", 0);

            Log.d("data_object", data.toString());

            List previous_list= databaseHelper.get_all_datamonitor();

            Log.d("previous_list.size",previous_list.size()+"");

            // Empty table: a baseline row with zero usage is inserted first, then a second row
            // whose usage equals the raw counters.
            if(previous_list.size() == 0)
            {
                insert_predate_data_monitoring();

                // Example: counters of 5,000 sent and 9,000 received give a first row with usage 0
                // and a second with usage 5,000 and 9,000.
                data.put("Usage_Send", data.getString("Transmitted_Bytes"));
                data.put("Usage_Receive", data.getString("Received_Bytes"));

                long insert_rec= databaseHelper.insert_datamonitor(data);

                Log.d("insert_rec", insert_rec+"");
            }

            else
            {
                // The first element of get_all_datamonitor is used as the latest row; the day
                // check and meter difference below depend on that order.
                DataMonitoringModel monitoringModel= (DataMonitoringModel) previous_list.get(0);

                Log.d("latest_rec_id", monitoringModel.getId()+"");

                long rec_date= monitoringModel.getTime();
                long cur_date= data.getLong("created_on");

                Log.d("cur_date", cur_date+"");

                Log.d("rec_date", rec_date+"");

                // Whole days between now and the latest row's time; 0 means the same day, so that
                // row is updated rather than a new one added.
                long day_diff= dateTimeHandeler.daysBetween(cur_date, rec_date);

                Log.d("day_diff", day_diff+"");


                // Same day: the meter is moved forward and usage is set to the change since that
                // reading. Example: stored meter 1,000 sent, current counter 1,500, so usage_send
                // becomes 500 and the meter 1,500.
                if(day_diff == 0)
                {
                    long last_rec_meter_send= monitoringModel.getMeter_Send();
                    long last_rec_meter_receive= monitoringModel.getMeter_Receive();

                    Log.d("last_rec_meter_send", last_rec_meter_send+"");
                    Log.d("last_rec_meter_receive", last_rec_meter_receive+"");

                    long usage_send= data.getLong("Transmitted_Bytes") - last_rec_meter_send;
                    long usage_receive= data.getLong("Received_Bytes") - last_rec_meter_receive;

                    Log.d("usage_send", usage_send+"");
                    Log.d("usage_receive", usage_receive+"");

                    monitoringModel.setMeter_Send(data.getLong("Transmitted_Bytes"));
                    monitoringModel.setMeter_Receive(data.getLong("Received_Bytes"));
                    monitoringModel.setUsage_Send(usage_send);
                    monitoringModel.setUsage_Receive(usage_receive);
                    // The row's time moves to now, so the next same-day visit measures from this
                    // reading.
                    monitoringModel.setTime(data.getLong("created_on"));

                    databaseHelper.update_datamonitor(monitoringModel);
                }

                else
                {
                    // New day: the current counters are inserted as a new row whose usage is zero,
                    // from the values set at the start of this method.
                    databaseHelper.insert_datamonitor(data);

                    Log.d("finding missing date", "----------------------------");


                    // Read again so the new row and the one before it are the first two entries;
                    // the day gap between them sets how many filler rows follow.
                    List current_list= databaseHelper.get_all_datamonitor();

                    DataMonitoringModel model_0 = (DataMonitoringModel) current_list.get(0);
                    DataMonitoringModel model_1 = (DataMonitoringModel) current_list.get(1);

                    long recA_date= model_0.getTime();
                    long recB_date= model_1.getTime();

                    Log.d("recA_date", recA_date+"");
                    Log.d("recB_date", recB_date+"");

                    long rec_diff= dateTimeHandeler.daysBetween(recA_date, recB_date);

                    Log.d("rec_diff", rec_diff+"");

                    // fill the days between the two latest records with empty entries
                    for(int i= 1; i<rec_diff; i++)
                    {
                        Log.d("missing_rec", i+"");

                        // Example: rec_diff 3 runs i = 1 and 2, adding zero rows at 86,400,000 and
                        // 172,800,000 ms, one and two days, before the newest row's time.
                        long loop_Day= i * 86400000L;

                        Log.d("loop_Day", loop_Day+"");

                        long sub_day= recA_date - loop_Day;

                        Log.d("sub_day", sub_day+"");

                        JSONObject data_obj= new JSONObject();

                        data_obj.put("created_on", sub_day);
                        data_obj.put("Received_Bytes", 0);
                        data_obj.put("Transmitted_Bytes", 0);
                        data_obj.put("Usage_Send", 0);
                        data_obj.put("Usage_Receive", 0);

                        long insert= databaseHelper.insert_datamonitor(data_obj);

                        Log.d("insert_rec", insert+"");
                    }
                }
            }

            // Runs after either branch so new or updated rows are posted in the same visit; any
            // exception above skips it and is only logged.
            sync_data_monitoring();
        }

        catch(Exception e)
        {
            Log.e("doDataMonitoring",e.getMessage());
        }
    }

    /**
     * Inserts a zero-usage row holding the current counters, the starting reading for the meter
     * differences in doDataMonitoring.
     */
    private void insert_predate_data_monitoring()
    {
        try
        {
            Log.d("hrrrr","insert_predate_data_monitoring");

            JSONObject data= internetConnection.getcurrentDatausage();

            data.put("Usage_Send", 0);
            data.put("Usage_Receive", 0);

            databaseHelper.insert_datamonitor(data);
        }

        catch(Exception e)
        {
            Log.e("Exception",e.getMessage());
        }
    }

    /**
     * Posts the rows not yet synched, each with its local Id, so the reply can mark them.
     */
    private void sync_data_monitoring()
    {
        try
        {
            JSONArray rows= new JSONArray();

            for(DataMonitoringModel model : databaseHelper.get_all_non_sync_datamonitor())
            {
                JSONObject row= new JSONObject();

                row.put("localId", model.getId());
                row.put("Usage_Send", model.getUsage_Send());
                row.put("Usage_Receive", model.getUsage_Receive());
                row.put("created_on", model.getTime());

                rows.put(row);
            }

            // Nothing is sent when every row is already synched or the device is offline; the rows
            // stay unsynched and go with a later visit.
            if(rows.length() > 0 && internetConnection.intenetConnectivity())
            {
                new PostDataUsage().execute(rows);
            }
        }

        catch(Exception e)
        {
            Log.e("sync_data_monitoring",e.getMessage());
        }
    }

    /**
     * POSTs the array of rows with the shared headers. onPostExecute hands the reply's
     * data_usage_details array to update_datamonitor_status; any reply without that array,
     * including error objects, leaves the rows unsynched and is only logged.
     */
    private class PostDataUsage extends AsyncTask<JSONArray, Void, JSONObject>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONArray... arrays)
        {
            JSONArray rows= arrays[0];
            JSONObject jsonObject= null;

            try
            {
                URL url= new URL(APIHandler.datausagedetails);

                Log.d("url", url.toString());
                Log.d("POST_ARRAY",rows.toString());


                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // Output must be enabled before the method and headers are used to send a body;
                // the body is written below before the status is read.
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Content-Type", "application/json");

                urlConnection.setRequestMethod("POST");

                String[] header= stringHandler.header_data();

                urlConnection.setRequestProperty("TimeStamp", header[0]);
                urlConnection.setRequestProperty("UserId", header[1]);
                urlConnection.setRequestProperty("DeviceId", header[2]);
                urlConnection.setRequestProperty("SecretKey", header[3]);
                urlConnection.setRequestProperty("ApkVersion", header[4]);

                if (rows != null)
                {
                    // Writes the rows as the JSON body; flush sends the buffered text before
                    // getResponseCode waits for the reply.
                    OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                    outputStream.write(rows.toString());
                    outputStream.flush();
                }

                int statusCode = urlConnection.getResponseCode();

                Log.d("statusCode", statusCode + "");
                Log.d("msg", urlConnection.getResponseMessage());

                // On success the body is read through StringHandler rather than line by line, and
                // returned as the reply object.
                if (statusCode == 200)
                {
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    jsonObject= new JSONObject(stringHandler.convertInputStreamToString(inputStream));
                }

                else
                {
                    jsonObject= new JSONObject();
                    jsonObject.put("response_code", statusCode);
                    jsonObject.put("response_message", urlConnection.getResponseMessage());
                }

            }
            catch (Exception e)
            {
                try
                {
                    jsonObject = AppConstant.get_server_error_object();
                }
                catch (Exception ex)
                {

                }
            }

            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            super.onPostExecute(jsonObject);
            Log.d("jsonObject_data_moni", jsonObject.toString());

            try
            {
                JSONArray data_usage_details = jsonObject.getJSONArray("data_usage_details");

                databaseHelper.update_datamonitor_status(data_usage_details);

            }
            catch (Exception e)
            {
                Log.e("@PostDataUsage", e.getMessage());
            }
        }
    }

    /**
     * Drives customer paging. On the first visit it requests the default page; later visits, made
     * from GetCustomersAsync after each stored page, add that page's records to total, update the
     * dialog, and either request the next page or finish the table and start projects.
     */
    private void call_customer_async()
    {
        try
        {
            // Shown on every visit and hidden only when the customer table is done.
            lnr_customer_progress.setVisibility(View.VISIBLE);

            if(customer_first_call)
            {
                customer_first_call= false;

                // Example, with a page size of 50 and 120 customers: pages of 50, 50 and 20
                // arrive, total goes 50, 100, 120, and the short third page ends the table.
                page= AppConstant.DEFAULT_PAGE;

                String url= APIHandler.customers+"?Page="+page+"&PageSize="+ AppConstant.DEFAULT_RECORD_SIZE;

                Log.d("customer_first_call","started");

                new GetCustomersAsync().execute(url);
            }

            else
            {
                // Precondition: GetCustomersAsync has just stored customer_header; these counts
                // come from the page it stored.
                int recordsTotal= customer_header.getInt("recordsTotal");

                txt_customer_total.setText(recordsTotal+"");

                total+= customer_header.getInt("records");

                txt_customer_progress.setText(total+"");

                int records= customer_header.getInt("records");

                // A full page means more rows may follow; a shorter one, including 0, is the last.
                if (records == AppConstant.DEFAULT_RECORD_SIZE)
                {
                    page++;

                    String url= APIHandler.customers+"?Page="+page+"&PageSize="+ AppConstant.DEFAULT_RECORD_SIZE;

                    Log.d("customer_loop_call","page "+page);

                    // Cleared before each request; the reply for the new page sets it again.
                    customer_header= null;

                    new GetCustomersAsync().execute(url);
                }

                else
                {
                    Log.d("call_end","her");

                    customer_header= null;

                    lnr_customer_progress.setVisibility(View.GONE);

                    // Reset because the project chain reuses the same total and page fields.
                    total= 0;

                    call_project_async();
                }

            }
        }

        catch(Exception e)
        {

        }
    }

    /**
     * Fetches one page of customers. doInBackground returns the parsed body on 200 or a status
     * object otherwise; onPostExecute keeps the paging counts in customer_header, stores the rows,
     * updates synch status and, while master sync runs and the device is online, calls
     * call_customer_async again to choose the next step.
     */
    private class GetCustomersAsync extends AsyncTask<String,Void,JSONObject>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings)
        {
            String urlString= strings[0];

            JSONObject data= null;

            try
            {
                URL url= new URL(urlString);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");

                String[] header= stringHandler.header_data();

                Log.d("TimeStamp", header[0]);
                Log.d("UserId", header[1]);
                Log.d("DeviceId", header[2]);

                urlConnection.setRequestProperty("TimeStamp", header[0]);
                urlConnection.setRequestProperty("UserId", header[1]);
                urlConnection.setRequestProperty("DeviceId", header[2]);
                urlConnection.setRequestProperty("SecretKey", header[3]);
                urlConnection.setRequestProperty("ApkVersion", header[4]);



                urlConnection.connect();

                // HttpURLConnection.getInputStream throws for 4xx and 5xx responses, so those end
                // in the catch and return the server error object, not the status branch below.
                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder stringBuilder = new StringBuilder();

                String line;

                while ((line = bufferedReader.readLine()) != null)
                {
                    stringBuilder.append(line);
                }

                bufferedReader.close();

                inputStreamReader.close();

                int statusCode = urlConnection.getResponseCode();

                Log.d("statusCode", statusCode + "");

                if (statusCode == 200)
                {
                    // The body is returned unchanged, so onPostExecute reads response_code from
                    // the server's own reply; a 200 body without that key fails getInt and is only
                    // logged.
                    data = new JSONObject(stringBuilder.toString());
                }

                else
                {
                    data = new JSONObject();

                    data.put("response_code", statusCode);

                    data.put("response_message", urlConnection.getResponseMessage());
                }
            }

            catch (Exception e)
            {
                // Any failure, from a bad URL to unparsable JSON, is logged and replaced by the
                // server error object.
                Log.e("GetCustomersAsync_bgt",e.getMessage());

                try
                {
                    data = AppConstant.get_server_error_object();
                }
                catch(Exception ex)
                {

                }
            }

            return data;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            super.onPostExecute(jsonObject);

            Log.d("jsonObject",jsonObject.toString());

            try
            {
                int response_code= jsonObject.getInt("response_code");

                if(response_code == 200)
                {
                    // Only the four paging counts are kept; call_customer_async reads records and
                    // recordsTotal from here.
                    customer_header= new JSONObject();

                    customer_header.put("page",jsonObject.getInt("page"));
                    customer_header.put("pagesize",jsonObject.getInt("pagesize"));
                    customer_header.put("records",jsonObject.getInt("records"));
                    customer_header.put("recordsTotal",jsonObject.getInt("recordsTotal"));

                    JSONArray customers= jsonObject.getJSONArray("customers");

                    long db_record= databaseHelper.insert_all_customer(customers);

                    // The chain advances unless the last insert failed (-1). An empty page gives 0
                    // and ends the table, e.g. the page after exactly 200 rows. The synch
                    // status row with id 1 gets the current time and the table's total row count.
                    if(db_record >= 0)
                    {
                        SynchListModel synchListModel= new SynchListModel(1, "Customers",""+dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()), databaseHelper.get_total_record("tbl_customer"));

                        databaseHelper.update_synchstatus(synchListModel);


                        // Outside a master sync the page is stored and its status row updated, but
                        // no further page is requested.
                        if(is_master_sync_running)
                        {
                            if (internetConnection.intenetConnectivity())
                            {
                                call_customer_async();
                            }

                            else
                            {
                                // Losing the connection between pages ends the whole sync; the
                                // tables already stored stay in the database.
                                hide_master_sync_progressbar();

                                show_toast("No Internet Connection");
                            }
                        }
                    }
                }

                else
                {
                    show_toast(jsonObject.getString("response_message"));

                    // A failed page ends the chain and closes the dialog, as a lost connection does.
                    if(is_master_sync_running)
                    {
                        hide_master_sync_progressbar();
                    }
                }

            }
            catch(Exception e)
            {
                Log.e("GetCustomersAsync_ope",e.getMessage());
            }
        }
    }


    /**
     * Project paging, with the same steps and rules as call_customer_async over the projects
     * endpoint; finishing hands over to call_site_async.
     */
    private void call_project_async()
    {
        try
        {
            lnr_project_progress.setVisibility(View.VISIBLE);

            if(project_first_call)
            {
                project_first_call= false;

                // page was left at the customers' last page, so it goes back to the default before
                // the first project request.
                page= AppConstant.DEFAULT_PAGE;

                String url= APIHandler.projects+"?Page="+page+"&PageSize="+ AppConstant.DEFAULT_RECORD_SIZE;

                Log.d("project_first_call","started");

                new GetProjectsAsync().execute(url);
            }

            else
            {
                // Reads the header stored by GetProjectsAsync for the page just saved.
                int recordsTotal= project_header.getInt("recordsTotal");

                txt_project_total.setText(recordsTotal+"");

                total+= project_header.getInt("records");

                txt_project_progress.setText(total+"");

                int records= project_header.getInt("records");

                // Full page: ask for the next one; shorter page: the project table is complete.
                if (records == AppConstant.DEFAULT_RECORD_SIZE)
                {
                    page++;

                    String url= APIHandler.projects+"?Page="+page+"&PageSize="+ AppConstant.DEFAULT_RECORD_SIZE;

                    Log.d("project_loop_call","page "+page);

                    project_header= null;

                    new GetProjectsAsync().execute(url);
                }

                else
                {
                    Log.d("call_end","her");

                    project_header= null;

                    lnr_project_progress.setVisibility(View.GONE);

                    // Cleared for the site chain, which reuses total.
                    total= 0;

                    call_site_async();
                }

            }
        }

        catch(Exception e)
        {

        }
    }

    /**
     * Project counterpart of GetCustomersAsync, with the same request headers and reply handling;
     * rows go through insert_all_project and the stored count comes from tbl_project.
     */
    private class GetProjectsAsync extends AsyncTask<String,Void,JSONObject>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings)
        {
            String urlString= strings[0];

            JSONObject data= null;

            try
            {
                URL url= new URL(urlString);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");

                String[] header= stringHandler.header_data();

                urlConnection.setRequestProperty("TimeStamp", header[0]);
                urlConnection.setRequestProperty("UserId", header[1]);
                urlConnection.setRequestProperty("DeviceId", header[2]);
                urlConnection.setRequestProperty("SecretKey", header[3]);
                urlConnection.setRequestProperty("ApkVersion", header[4]);

                urlConnection.connect();

                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder stringBuilder = new StringBuilder();

                String line;

                while ((line = bufferedReader.readLine()) != null)
                {
                    stringBuilder.append(line);
                }

                bufferedReader.close();

                inputStreamReader.close();

                int statusCode = urlConnection.getResponseCode();

                Log.d("statusCode", statusCode + "");

                if (statusCode == 200)
                {
                    data = new JSONObject(stringBuilder.toString());
                }

                else
                {
                    data = new JSONObject();

                    data.put("response_code", statusCode);

                    data.put("response_message", urlConnection.getResponseMessage());
                }
            }

            catch (Exception e)
            {
                Log.e("GetProjectsAsync_bgt",e.getMessage());

                try
                {
                    data = AppConstant.get_server_error_object();
                }
                catch(Exception ex)
                {

                }
            }

            return data;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            super.onPostExecute(jsonObject);

            Log.d("jsonObject",jsonObject.toString());

            try
            {
                int response_code= jsonObject.getInt("response_code");

                if(response_code == 200)
                {
                    // call_project_async reads records and recordsTotal from this header.
                    project_header= new JSONObject();

                    project_header.put("page",jsonObject.getInt("page"));
                    project_header.put("pagesize",jsonObject.getInt("pagesize"));
                    project_header.put("records",jsonObject.getInt("records"));
                    project_header.put("recordsTotal",jsonObject.getInt("recordsTotal"));

                    JSONArray projects= jsonObject.getJSONArray("projects");

                    long db_record= databaseHelper.insert_all_project(projects);

                    // Synch status id 2 is projects. The chain continues unless the insert failed
                    // (-1) and while master sync is running.
                    if(db_record >= 0)
                    {
                        SynchListModel synchListModel= new SynchListModel(2, "Projects",""+dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()), databaseHelper.get_total_record("tbl_project"));

                        databaseHelper.update_synchstatus(synchListModel);


                        if(is_master_sync_running)
                        {
                            if (internetConnection.intenetConnectivity())
                            {
                                call_project_async();
                            }

                            else
                            {
                                hide_master_sync_progressbar();

                                show_toast("No Internet Connection");
                            }
                        }
                    }
                }

                else
                {
                    // The server's message is shown whatever the sync state; the dialog is closed
                    // only during a master sync.
                    show_toast(jsonObject.getString("response_message"));

                    if(is_master_sync_running)
                    {
                        hide_master_sync_progressbar();
                    }
                }

            }
            catch(Exception e)
            {
                Log.e("GetProjectsAsync_ope",e.getMessage());
            }
        }
    }


    /**
     * Site paging with the same steps as the customer chain; finishing hands over to
     * call_jobtype_async.
     */
    private void call_site_async()
    {
        try
        {
            lnr_site_progress.setVisibility(View.VISIBLE);

            if(site_first_call)
            {
                site_first_call= false;

                page= AppConstant.DEFAULT_PAGE;

                String url= APIHandler.sites+"?Page="+page+"&PageSize="+ AppConstant.DEFAULT_RECORD_SIZE;

                Log.d("site_first_call","started");

                new GetSiteAsync().execute(url);
            }

            else
            {
                // Requires site_header from the page GetSiteAsync has just stored.
                int recordsTotal= site_header.getInt("recordsTotal");

                txt_site_total.setText(recordsTotal+"");

                total+= site_header.getInt("records");

                txt_site_progress.setText(total+"");

                int records= site_header.getInt("records");

                // Full page asks for more; a short page ends the site table.
                if (records == AppConstant.DEFAULT_RECORD_SIZE)
                {
                    page++;

                    String url= APIHandler.sites+"?Page="+page+"&PageSize="+ AppConstant.DEFAULT_RECORD_SIZE;

                    Log.d("site_loop_call","page "+page);

                    site_header= null;

                    new GetSiteAsync().execute(url);
                }

                else
                {
                    Log.d("call_end","her");

                    site_header= null;

                    lnr_site_progress.setVisibility(View.GONE);

                    // Cleared for the job type chain, which reuses total.
                    total= 0;

                    call_jobtype_async();
                }

            }
        }

        catch(Exception e)
        {

        }
    }

    /**
     * Fetches one page of sites, stores it with insert_all_site and sets synch status row 3 to the
     * current time and the tbl_site row count.
     */
    private class GetSiteAsync extends AsyncTask<String,Void,JSONObject>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings)
        {
            String urlString= strings[0];

            JSONObject data= null;

            try
            {
                URL url= new URL(urlString);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");

                String[] header= stringHandler.header_data();

                urlConnection.setRequestProperty("TimeStamp", header[0]);
                urlConnection.setRequestProperty("UserId", header[1]);
                urlConnection.setRequestProperty("DeviceId", header[2]);
                urlConnection.setRequestProperty("SecretKey", header[3]);
                urlConnection.setRequestProperty("ApkVersion", header[4]);

                urlConnection.connect();

                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder stringBuilder = new StringBuilder();

                String line;

                while ((line = bufferedReader.readLine()) != null)
                {
                    stringBuilder.append(line);
                }

                bufferedReader.close();

                inputStreamReader.close();

                int statusCode = urlConnection.getResponseCode();

                Log.d("statusCode", statusCode + "");

                if (statusCode == 200)
                {
                    data = new JSONObject(stringBuilder.toString());
                }

                else
                {
                    data = new JSONObject();

                    data.put("response_code", statusCode);

                    data.put("response_message", urlConnection.getResponseMessage());
                }
            }

            catch (Exception e)
            {
                Log.e("GetSiteAsync_bgt",e.getMessage());

                try
                {
                    data = AppConstant.get_server_error_object();
                }
                catch(Exception ex)
                {

                }
            }

            return data;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            super.onPostExecute(jsonObject);

            Log.d("jsonObject",jsonObject.toString());

            try
            {
                int response_code= jsonObject.getInt("response_code");

                if(response_code == 200)
                {
                    site_header= new JSONObject();

                    site_header.put("page",jsonObject.getInt("page"));
                    site_header.put("pagesize",jsonObject.getInt("pagesize"));
                    site_header.put("records",jsonObject.getInt("records"));
                    site_header.put("recordsTotal",jsonObject.getInt("recordsTotal"));

                    JSONArray sites= jsonObject.getJSONArray("sites");

                    long db_record= databaseHelper.insert_all_site(sites);

                    // A failed insert (-1) leaves the status row unchanged and requests nothing
                    // more, so the chain stops with the dialog still shown.
                    if(db_record >= 0)
                    {
                        SynchListModel synchListModel= new SynchListModel(3, "Sites",""+dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()), databaseHelper.get_total_record("tbl_site"));

                        databaseHelper.update_synchstatus(synchListModel);

                        // During a master sync the same method is called again to decide between
                        // the next site page and the job type table.
                        if(is_master_sync_running)
                        {
                            if (internetConnection.intenetConnectivity())
                            {
                                call_site_async();
                            }

                            else
                            {
                                hide_master_sync_progressbar();

                                show_toast("No Internet Connection");
                            }
                        }
                    }
                }

                else
                {
                    show_toast(jsonObject.getString("response_message"));

                    if(is_master_sync_running)
                    {
                        hide_master_sync_progressbar();
                    }
                }

            }
            catch(Exception e)
            {
                Log.e("GetProjectsAsync_ope",e.getMessage());
            }
        }
    }



    /**
     * Job type paging with the same steps as the customer chain; finishing hands over to
     * call_user_async.
     */
    private void call_jobtype_async()
    {
        try
        {
            lnr_jobtype_progress.setVisibility(View.VISIBLE);

            if(jobtype_first_call)
            {
                jobtype_first_call= false;

                page= AppConstant.DEFAULT_PAGE;

                String url= APIHandler.jobtypes+"?Page="+page+"&PageSize="+ AppConstant.DEFAULT_RECORD_SIZE;

                Log.d("jobtype_first_call","started");

                new GetJobTypeAsync().execute(url);
            }

            else
            {
                // Requires jobtype_header from the page GetJobTypeAsync has just stored.
                int recordsTotal= jobtype_header.getInt("recordsTotal");

                txt_jobtype_total.setText(recordsTotal+"");

                total+= jobtype_header.getInt("records");

                txt_jobtype_progress.setText(total+"");

                int records= jobtype_header.getInt("records");

                // Full page asks for more; a short page ends the job type table.
                if (records == AppConstant.DEFAULT_RECORD_SIZE)
                {
                    page++;

                    String url= APIHandler.jobtypes+"?Page="+page+"&PageSize="+ AppConstant.DEFAULT_RECORD_SIZE;

                    Log.d("jobtype_loop_call","page "+page);

                    jobtype_header= null;

                    new GetJobTypeAsync().execute(url);
                }

                else
                {
                    Log.d("call_end","her");

                    jobtype_header= null;

                    lnr_jobtype_progress.setVisibility(View.GONE);

                    // Cleared for the user chain, which reuses total.
                    total= 0;

                    call_user_async();
                }

            }
        }

        catch(Exception e)
        {

        }
    }

    /**
     * Fetches one page of job types, stores it with insert_all_jobtype and sets synch status row 4
     * to the current time and the tbl_jobtype row count.
     */
    private class GetJobTypeAsync extends AsyncTask<String,Void,JSONObject>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings)
        {
            String urlString= strings[0];

            JSONObject data= null;

            try
            {
                URL url= new URL(urlString);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");

                String[] header= stringHandler.header_data();

                urlConnection.setRequestProperty("TimeStamp", header[0]);
                urlConnection.setRequestProperty("UserId", header[1]);
                urlConnection.setRequestProperty("DeviceId", header[2]);
                urlConnection.setRequestProperty("SecretKey", header[3]);
                urlConnection.setRequestProperty("ApkVersion", header[4]);

                urlConnection.connect();

                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder stringBuilder = new StringBuilder();

                String line;

                while ((line = bufferedReader.readLine()) != null)
                {
                    stringBuilder.append(line);
                }

                bufferedReader.close();

                inputStreamReader.close();

                int statusCode = urlConnection.getResponseCode();

                Log.d("statusCode", statusCode + "");

                if (statusCode == 200)
                {
                    data = new JSONObject(stringBuilder.toString());
                }

                else
                {
                    data = new JSONObject();

                    data.put("response_code", statusCode);

                    data.put("response_message", urlConnection.getResponseMessage());
                }
            }

            catch (Exception e)
            {
                Log.e("GetJobTypeAsync_bgt",e.getMessage());

                try
                {
                    data = AppConstant.get_server_error_object();
                }
                catch(Exception ex)
                {

                }
            }

            return data;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            super.onPostExecute(jsonObject);

            Log.d("jsonObject",jsonObject.toString());

            try
            {
                int response_code= jsonObject.getInt("response_code");

                if(response_code == 200)
                {
                    jobtype_header= new JSONObject();

                    jobtype_header.put("page",jsonObject.getInt("page"));
                    jobtype_header.put("pagesize",jsonObject.getInt("pagesize"));
                    jobtype_header.put("records",jsonObject.getInt("records"));
                    jobtype_header.put("recordsTotal",jsonObject.getInt("recordsTotal"));

                    JSONArray jobtypes= jsonObject.getJSONArray("jobtypes");

                    long db_record= databaseHelper.insert_all_jobtype(jobtypes);

                    // Continues only if the insert did not fail (-1) and only while the master
                    // sync runs.
                    if(db_record >= 0)
                    {
                        SynchListModel synchListModel= new SynchListModel(4, "JobType",""+dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()), databaseHelper.get_total_record("tbl_jobtype"));

                        databaseHelper.update_synchstatus(synchListModel);


                        if(is_master_sync_running)
                        {
                            if (internetConnection.intenetConnectivity())
                            {
                                call_jobtype_async();
                            }

                            else
                            {
                                hide_master_sync_progressbar();

                                show_toast("No Internet Connection");
                            }
                        }
                    }
                }

                else
                {
                    show_toast(jsonObject.getString("response_message"));

                    if(is_master_sync_running)
                    {
                        hide_master_sync_progressbar();
                    }
                }

            }
            catch(Exception e)
            {
                Log.e("GetJobTypeAsync_ope",e.getMessage());
            }
        }
    }

    /**
     * User paging with the same steps as the customer chain; finishing hands over to
     * call_equipment_async.
     */
    private void call_user_async()
    {
        try
        {
            lnr_user_progress.setVisibility(View.VISIBLE);

            if(user_first_call)
            {
                user_first_call= false;

                page= AppConstant.DEFAULT_PAGE;

                String url= APIHandler.users+"?Page="+page+"&PageSize="+ AppConstant.DEFAULT_RECORD_SIZE;

                Log.d("user_first_call","started");

                new GetAllUsersAsync().execute(url);
            }

            else
            {
                // Requires user_header from the page GetAllUsersAsync has just stored.
                int recordsTotal= user_header.getInt("recordsTotal");

                txt_user_total.setText(recordsTotal+"");

                total+= user_header.getInt("records");

                txt_user_progress.setText(total+"");

                int records= user_header.getInt("records");

                // Full page asks for more; a short page ends the user table.
                if (records == AppConstant.DEFAULT_RECORD_SIZE)
                {
                    page++;

                    String url= APIHandler.users+"?Page="+page+"&PageSize="+ AppConstant.DEFAULT_RECORD_SIZE;

                    Log.d("user_loop_call","page "+page);

                    user_header= null;

                    new GetAllUsersAsync().execute(url);
                }

                else
                {
                    Log.d("call_end","her");

                    user_header= null;

                    lnr_user_progress.setVisibility(View.GONE);

                    // Cleared for the equipment chain, which reuses total.
                    total= 0;

                    call_equipment_async();
                }

            }
        }

        catch(Exception e)
        {

        }
    }

    /**
     * Fetches one page of users, stores it with insert_all_users and sets synch status row 5 to
     * the current time and the tbl_users row count.
     */
    private class GetAllUsersAsync extends AsyncTask<String,Void,JSONObject>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings)
        {
            String urlString= strings[0];

            JSONObject data= null;

            try
            {
                URL url= new URL(urlString);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");

                String[] header= stringHandler.header_data();

                urlConnection.setRequestProperty("TimeStamp", header[0]);
                urlConnection.setRequestProperty("UserId", header[1]);
                urlConnection.setRequestProperty("DeviceId", header[2]);
                urlConnection.setRequestProperty("SecretKey", header[3]);
                urlConnection.setRequestProperty("ApkVersion", header[4]);

                urlConnection.connect();

                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder stringBuilder = new StringBuilder();

                String line;

                while ((line = bufferedReader.readLine()) != null)
                {
                    stringBuilder.append(line);
                }

                bufferedReader.close();

                inputStreamReader.close();

                int statusCode = urlConnection.getResponseCode();

                Log.d("statusCode", statusCode + "");

                if (statusCode == 200)
                {
                    data = new JSONObject(stringBuilder.toString());
                }

                else
                {
                    data = new JSONObject();

                    data.put("response_code", statusCode);

                    data.put("response_message", urlConnection.getResponseMessage());
                }
            }

            catch (Exception e)
            {
                Log.e("GetAllUsersAsync_bgt",e.getMessage());

                try
                {
                    data = AppConstant.get_server_error_object();
                }
                catch(Exception ex)
                {

                }
            }

            return data;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            super.onPostExecute(jsonObject);

            Log.d("jsonObject",jsonObject.toString());

            try
            {
                int response_code= jsonObject.getInt("response_code");

                if(response_code == 200)
                {
                    user_header= new JSONObject();

                    user_header.put("page",jsonObject.getInt("page"));
                    user_header.put("pagesize",jsonObject.getInt("pagesize"));
                    user_header.put("records",jsonObject.getInt("records"));
                    user_header.put("recordsTotal",jsonObject.getInt("recordsTotal"));

                    JSONArray users= jsonObject.getJSONArray("users");

                    long db_record= databaseHelper.insert_all_users(users);

                    // Continues only if the insert did not fail (-1) and only while the master
                    // sync runs.
                    if(db_record >= 0)
                    {
                        SynchListModel synchListModel= new SynchListModel(5, "AllUsers",""+dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()), databaseHelper.get_total_record("tbl_users"));

                        databaseHelper.update_synchstatus(synchListModel);

                        if(is_master_sync_running)
                        {
                            if (internetConnection.intenetConnectivity())
                            {
                                call_user_async();
                            }

                            else
                            {
                                hide_master_sync_progressbar();

                                show_toast("No Internet Connection");
                            }
                        }

                    }
                }

                else
                {
                    show_toast(jsonObject.getString("response_message"));

                    if(is_master_sync_running)
                    {
                        hide_master_sync_progressbar();
                    }
                }

            }
            catch(Exception e)
            {
                Log.e("GetAllUsersAsync_ope",e.getMessage());
            }
        }
    }

    /**
     * Equipment paging, the last table: the same steps as the customer chain, but finishing closes
     * the sync dialog instead of starting another table.
     */
    private void call_equipment_async()
    {
        try
        {
            lnr_equipment_progress.setVisibility(View.VISIBLE);

            if(equipment_first_call)
            {
                equipment_first_call= false;

                page= AppConstant.DEFAULT_PAGE;

                String url= APIHandler.equipments+"?Page="+page+"&PageSize="+ AppConstant.DEFAULT_RECORD_SIZE;

                Log.d("equipment_first_call","started");

                new GetEquipmentsAsync().execute(url);
            }

            else
            {
                // Requires equipment_header from the page GetEquipmentsAsync has just stored.
                int recordsTotal= equipment_header.getInt("recordsTotal");

                txt_equipment_total.setText(recordsTotal+"");

                total+= equipment_header.getInt("records");

                txt_equipment_progress.setText(total+"");

                int records= equipment_header.getInt("records");

                // Full page asks for more; a short page ends the equipment table and the whole
                // master sync.
                if (records == AppConstant.DEFAULT_RECORD_SIZE)
                {
                    page++;

                    String url= APIHandler.equipments+"?Page="+page+"&PageSize="+ AppConstant.DEFAULT_RECORD_SIZE;

                    Log.d("equipment_loop_call","page "+page);

                    equipment_header= null;

                    new GetEquipmentsAsync().execute(url);
                }

                else
                {
                    Log.d("call_end","her");

                    equipment_header= null;

                    lnr_equipment_progress.setVisibility(View.GONE);

                    // The normal end of a master sync: clears the running flag, closes the dialog
                    // and sends the finish broadcast.
                    hide_master_sync_progressbar();
                }

            }
        }

        catch(Exception e)
        {

        }
    }

    /**
     * Fetches one page of equipment, stores it with insert_all_equipment and sets synch status row
     * 6 to the current time and the tbl_equipment row count.
     */
    private class GetEquipmentsAsync extends AsyncTask<String,Void,JSONObject>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings)
        {
            String urlString= strings[0];

            JSONObject data= null;

            try
            {
                URL url= new URL(urlString);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");

                String[] header= stringHandler.header_data();

                urlConnection.setRequestProperty("TimeStamp", header[0]);
                urlConnection.setRequestProperty("UserId", header[1]);
                urlConnection.setRequestProperty("DeviceId", header[2]);
                urlConnection.setRequestProperty("SecretKey", header[3]);
                urlConnection.setRequestProperty("ApkVersion", header[4]);

                urlConnection.connect();

                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder stringBuilder = new StringBuilder();

                String line;

                while ((line = bufferedReader.readLine()) != null)
                {
                    stringBuilder.append(line);
                }

                bufferedReader.close();

                inputStreamReader.close();

                int statusCode = urlConnection.getResponseCode();

                Log.d("statusCode", statusCode + "");

                if (statusCode == 200)
                {
                    data = new JSONObject(stringBuilder.toString());
                }

                else
                {
                    data = new JSONObject();

                    data.put("response_code", statusCode);

                    data.put("response_message", urlConnection.getResponseMessage());
                }
            }

            catch (Exception e)
            {
                Log.e("GetEquipmentsAsync_bgt",e.getMessage());

                try
                {
                    data = AppConstant.get_server_error_object();
                }
                catch(Exception ex)
                {

                }
            }

            return data;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            super.onPostExecute(jsonObject);

            Log.d("jsonObject",jsonObject.toString());

            try
            {
                int response_code= jsonObject.getInt("response_code");

                if(response_code == 200)
                {
                    equipment_header= new JSONObject();

                    equipment_header.put("page",jsonObject.getInt("page"));
                    equipment_header.put("pagesize",jsonObject.getInt("pagesize"));
                    equipment_header.put("records",jsonObject.getInt("records"));
                    equipment_header.put("recordsTotal",jsonObject.getInt("recordsTotal"));

                    JSONArray equipments= jsonObject.getJSONArray("equipments");

                    long db_record= databaseHelper.insert_all_equipment(equipments);

                    // Continues only if the insert did not fail (-1) and only while the master
                    // sync runs.
                    if(db_record >= 0)
                    {
                        SynchListModel synchListModel= new SynchListModel(6, "Equipments",""+dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()), databaseHelper.get_total_record("tbl_equipment"));

                        databaseHelper.update_synchstatus(synchListModel);

                        if(is_master_sync_running)
                        {
                            if (internetConnection.intenetConnectivity())
                            {
                                call_equipment_async();
                            }

                            else
                            {
                                hide_master_sync_progressbar();

                                show_toast("No Internet Connection");
                            }
                        }

                    }
                }

                else
                {
                    show_toast(jsonObject.getString("response_message"));

                    if(is_master_sync_running)
                    {
                        hide_master_sync_progressbar();
                    }
                }

            }
            catch(Exception e)
            {
                Log.e("GetEquipmentsAsync_ope",e.getMessage());
            }
        }
    }

    /**
     * Online only: builds the duty payload from loged_user's userId and last_known_location and
     * posts it with PutDutyInOutAsync. When isGPS is false it asks GpsUtils to turn GPS on and its
     * callback refreshes the location; otherwise the location is read again at once.
     */
    private void call_duty_in_out()
    {
        if(internetConnection.intenetConnectivity())
        {

            if (!isGPS)
            {

                new GpsUtils(this).turnGPSOn(new GpsUtils.onGpsListener() {
                    @Override
                    public void gpsStatus(boolean isGPSEnable) {
                        // remember whether GPS is enabled
                        isGPS = isGPSEnable;

                        last_known_location = locationHandler.getLocationDetails();
                    }
                });

            } else {
                // GPS already known to be on, so the location is read again before the payload is
                // built.
                last_known_location = locationHandler.getLocationDetails();
            }

            // A null location or a missing userId throws inside this block and shows the location
            // error toast instead of posting.
            try
            {
                JSONObject object= new JSONObject();

                object.put("UserId",loged_user.getInt("userId"));
                // Latitude, longitude, address, GPS time and accuracy all come from the same
                // LocationDetailsModel, so they describe one fix.
                object.put("Latitude",last_known_location.getLatitude());
                object.put("Longitude",last_known_location.getLongitude());
                object.put("Address",last_known_location.getAddress());
                object.put("GpsDatetime",last_known_location.getTime());
                object.put("GpsAccuracy",last_known_location.getAccuracy());

                new PutDutyInOutAsync().execute(object);
            }

            catch(Exception e)
            {
                Toast.makeText(this, "Error occurred, most probably in your location tracking", Toast.LENGTH_LONG).show();
            }

        }

        else
        {
            show_toast("No Internet Connection");
        }

    }

    /**
     * Shows a loading dialog, POSTs the duty object with the shared headers and, on a 200 reply,
     * stores its status field and redraws both the drawer button and the action bar indicator. Any
     * other reply shows the server's message and leaves the stored status unchanged.
     */
    private class PutDutyInOutAsync extends AsyncTask<JSONObject, Void, JSONObject>
    {
        /**
         * Each execution creates its own dialog, shown in onPreExecute and dismissed in
         * onPostExecute.
         */
        Dialog progress_dialog= null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progress_dialog= alertHandler.loading_animation();

            progress_dialog.show();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... object)
        {
            JSONObject obj= object[0];

            JSONObject data= null;

            try
            {
                URL url= new URL(APIHandler.dutyinoutdetails);

                Log.d("url", url.toString());
                Log.d("POST_OBJECT",obj.toString());


                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Content-Type", "application/json");

                urlConnection.setRequestMethod("POST");

                String[] header= stringHandler.header_data();

                urlConnection.setRequestProperty("TimeStamp", header[0]);
                urlConnection.setRequestProperty("UserId", header[1]);
                urlConnection.setRequestProperty("DeviceId", header[2]);
                urlConnection.setRequestProperty("SecretKey", header[3]);
                urlConnection.setRequestProperty("ApkVersion", header[4]);

                // The payload is written as the JSON body before getResponseCode sends the request
                // and waits for the reply.
                if (obj != null)
                {
                    OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                    outputStream.write(obj.toString());
                    outputStream.flush();
                }

                int statusCode = urlConnection.getResponseCode();

                Log.d("statusCode", statusCode + "");
                Log.d("msg", urlConnection.getResponseMessage());

                // On success the body is read through StringHandler and returned; onPostExecute
                // expects response_code and status in it.
                if (statusCode == 200)
                {
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    data= new JSONObject(stringHandler.convertInputStreamToString(inputStream));
                }

                else
                {
                    data= new JSONObject();
                    data.put("response_code", statusCode);
                    data.put("response_message", urlConnection.getResponseMessage());
                }

            }
            catch (Exception e)
            {
                try
                {
                    data = AppConstant.get_server_error_object();
                }

                catch (Exception ex)
                {

                }
            }

            return data;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            super.onPostExecute(jsonObject);

            try
            {
                Log.d("jsonObject", jsonObject.toString());

                // The code is read from the reply body, so the server's 200 body must contain
                // response_code as well as status.
                int statusCode = jsonObject.getInt("response_code");

                if (statusCode == 200)
                {
                    // The stored status drives every later check: ACTIVE means the next action
                    // offered is duty out, any other value duty in.
                    sharedpreferencesHandler.set_dutyStatus(jsonObject.getString("status"));

                    set_duty_indication();
                }

                else
                {
                    show_toast(jsonObject.getString("response_message"));
                }


                // Dismissed in both branches; the catch also dismisses it when the reply lacks a
                // key.
                progress_dialog.dismiss();
                progress_dialog= null;
            }

            catch (Exception e)
            {
                progress_dialog.dismiss();
            }

        }
    }

    /**
     * Sets isGPS to false and asks GpsUtils to turn GPS on; the callback records the reported
     * state, builds a fresh LocationHandler and reads the location again.
     */
    private boolean enable_GPS()
    {
        isGPS = false;
        new GpsUtils(this).turnGPSOn(new GpsUtils.onGpsListener()
        {
            @Override
            public void gpsStatus(boolean isGPSEnable)
            {
                // remember whether GPS is enabled
                isGPS = isGPSEnable;

                // The new handler replaces the one made in onCreateDrawer, so later reads,
                // including those in call_duty_in_out, use it.
                locationHandler= new LocationHandler(BaseActivity.this);

                last_known_location= locationHandler.getLocationDetails();

            }
        });

        return isGPS;
    }

    /**
     * Public so screens can redraw the duty state. It looks up the action bar's status and
     * indicator views by ID, so the current layout must contain both. The stored status is shown
     * as text; ACTIVE selects the duty-in indicator and the Duty Out button, and any other value
     * the opposite pair.
     */
    public void set_duty_indication()
    {
        TextView txt_action_bar_status= (TextView) findViewById(R.id.tvidmainactionbardutystatus);
        TextView txt_action_bar_indicator= (TextView) findViewById(R.id.tvidmainactionbardutyindicator);

        txt_action_bar_status.setText(sharedpreferencesHandler.get_dutyStatus());

        if(sharedpreferencesHandler.get_dutyStatus().equals("ACTIVE"))
        {
            txt_action_bar_indicator.setBackgroundResource(R.drawable.duty_in_indicator);

            img_duty_icon.setImageResource(R.drawable.duty_out);
            txt_duty_title.setText("Duty Out");
        }

        else
        {
            txt_action_bar_indicator.setBackgroundResource(R.drawable.duty_out_indicator);

            img_duty_icon.setImageResource(R.drawable.duty_in);
            txt_duty_title.setText("Duty In");
        }
    }

    /**
     * Online only; offline it shows the toast and the permissions stored earlier stay as they
     * were.
     */
    private void call_userpermission_asybc()
    {
        if(internetConnection.intenetConnectivity())
        {
            new GetUserpermisionAsync().execute();
        }

        else
        {
            show_toast("No Internet Connection");
        }
    }

}
