/*
 * Shows one job received as JSON in the launching intent and sends the user's punches,
 * cancellation, conversion to a schedule, and member or equipment changes to a server. onCreate
 * parses the extras and fills the views. It uses jobStatus to choose the visible action panel and
 * to set report_flag and activity_finish_flag. onResume refreshes the owner-only buttons and the
 * duty indicator, and registers a receiver that reloads the location and map. Clicks and picker
 * results build JSON bodies that private AsyncTasks send over HttpURLConnection, each behind a
 * loading dialog. Fields carry state between steps: the job lists, last_known_location, GPS and
 * time flags, and the last punch array.
 */
package com.seltatia.timeandattendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.seltatia.timeandattendance.model.JobTypeModel;
import com.seltatia.timeandattendance.model.LocationDetailsModel;
import com.seltatia.timeandattendance.model.UserModel;
import com.seltatia.timeandattendance.utility.APIHandler;
import com.seltatia.timeandattendance.utility.AlertHandler;
import com.seltatia.timeandattendance.utility.AppConstant;
import com.seltatia.timeandattendance.utility.DatabaseHelper;
import com.seltatia.timeandattendance.utility.DateTimeHandeler;
import com.seltatia.timeandattendance.utility.GpsUtils;
import com.seltatia.timeandattendance.utility.InternetConnection;
import com.seltatia.timeandattendance.utility.LocationHandler;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;
import com.seltatia.timeandattendance.utility.StringHandler;
import com.seltatia.timeandattendance.utility.ValidationHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one job and lets the user punch in, pause, resume and clock out, cancel the job or convert
 * an unscheduled one, and change its members and equipment. Each server call runs in one of the
 * AsyncTasks below, which shows a loading dialog until it returns. Picker request codes: 15 for
 * members, 16 for equipment, 100 for start, 101 for end, 102 for the punch time.
 */
public class ScheduledDetails extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Assigned only in onMapReady; show_map draws on it, so the Advanced branch of load_map relies
     * on that callback having already run.
     */
    private GoogleMap mMap;
    ImageView img_back,img_report,map_fullview;
    TextView txt_title,txt_status,txt_type,txt_start,txt_end,txt_customer,txt_project,txt_site,txt_description,txt_time,txt_member,txt_accuracy,txt_mem_count,txt_equip_count,txt_start_time,txt_end_time;
    EditText edt_explanation;

    CardView crv_clockin,crv_cancel_job_1,crv_cancel_job_2,crv_convert,crv_pause,crv_clockout1,crv_clockout2,crv_resume;

    /**
     * For each of the six known statuses, the switch in onCreate makes at most one of the
     * schedule, progressing, pause and unscheduled action panels visible.
     */
    LinearLayout lnr_unschedule_action,lnr_unscheduletimepanel,lnr_schedule_action,lnr_progressing_action,lnr_indicater,lnr_pause_action,lnr_timebar,lnr_report, lnr_mapholder, lnr_mapfragment,lnr_explanation,lnr_teammember;
    LinearLayout lnr_equipment,lnr_member_count_panel;

    RelativeLayout rly_time,rly_starttime,rly_endtime;

    View team_equip_sep;

    /**
     * job is the parsed "Job" extra and supplies jobId, jobOwnerId and the display fields.
     * jobMembers and jobEquipments start from their own extras and are replaced by
     * SearchJobMembersAsync after a change is accepted. Their entries use camelCase keys such as
     * memberId and equipmentId, unlike the PascalCase objects the pickers return.
     */
    JSONObject job=null;
    JSONArray jobMembers=null,jobEquipments=null;
    /**
     * jobUserId comes from the extras and goes out as JobUserId in punches, while cancellation
     * sends the logged-in user's id under that key instead. jobStatus drives the panel switch and
     * is passed to the report screen and the member and equipment popups.
     */
    int jobUserId=0;
    String jobStatus=null;

    /**
     * isGPS mirrors the last GpsUtils callback. Explanation_flag is true when the picked punch
     * time is more than three minutes from now. Explanation_validation_flag records whether that
     * requirement is met for the punch being built.
     */
    private boolean isGPS=false,Explanation_flag=false,Explanation_validation_flag=false;

    /**
     * Helpers built in onCreate with this activity as context. loged_user is the stored user JSON
     * and supplies userId and employeeId. last_known_location is refreshed by onStart,
     * set_punchin_JSON and the location broadcast. clock_out_array holds the last punch array
     * POSTPUNCHINGASYNC sent, for reuse by call_all_member_cloclout. member_alert_dialog is the
     * member popup opened from the team panel.
     */
    DateTimeHandeler dateTimeHandeler=null; SharedpreferencesHandler sharedpreferencesHandler=null;JSONObject loged_user=null; LocationHandler locationHandler=null;LocationDetailsModel last_known_location=null;
    StringHandler stringHandler=null;InternetConnection internetConnection=null;AlertHandler alertHandler=null;ValidationHandler validationHandler=null;JSONArray clock_out_array=null;DatabaseHelper databaseHelper=null;Dialog member_alert_dialog;

    /**
     * map_full_view_permission is set in load_map from the map permission and gates opening the
     * full map. report_flag and activity_finish_flag come from the status switch.
     * start_time_validation and end_time_validation hold the outcome of the unscheduled start and
     * end pickers; both must be true before conversion is sent.
     */
    boolean map_full_view_permission=false,report_flag=false,activity_finish_flag=false,start_time_validation=false,end_time_validation=false;
    /**
     * Set to the logged-in user just before the member picker opens; its employeeId is passed to
     * the picker.
     */
    UserModel selected_owner=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduled_details);

        // Cleared here. The team panel click assigns it and remove_individual_member dismisses it,
        // so that method needs the popup to have been opened first.
        member_alert_dialog=null;
        img_back = (ImageView)findViewById(R.id.ividmainactionbarmenuicon);
        img_back.setImageResource(R.drawable.ic_back_arrow);
        txt_title = (TextView)findViewById(R.id.tvidmainactionbartitle);
        txt_title.setText("Punching");
        //make back on click
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dateTimeHandeler=new DateTimeHandeler(ScheduledDetails.this);
        sharedpreferencesHandler=new SharedpreferencesHandler(ScheduledDetails.this);
        // The stored user JSON; every request body below reads userId from it.
        loged_user = sharedpreferencesHandler.get_user();
        locationHandler=new LocationHandler(ScheduledDetails.this);
        // An initial location. onStart and the location broadcast replace it, and punch and duty
        // requests read whatever it holds when they are built.
        last_known_location=locationHandler.getLocationDetails();
        stringHandler=new StringHandler(ScheduledDetails.this);
        internetConnection=new InternetConnection(ScheduledDetails.this);
        alertHandler=new AlertHandler(ScheduledDetails.this);
        validationHandler=new ValidationHandler(ScheduledDetails.this);
        databaseHelper=new DatabaseHelper(ScheduledDetails.this);

        // An exception anywhere in this block ends the setup at that point with nothing logged.
        // Causes include a missing extra, a missing JSON key or a missing map fragment. Views and
        // listeners after that point are then left unbound.
        try{
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // onMapReady is called later with the map; until then mMap stays null.
            mapFragment.getMapAsync(this);

            // All five extras are read here. The job, members and equipment arrive as JSON strings
            // and are parsed; jobUserId arrives as an int and jobStatus as a string.
            job=new JSONObject(getIntent().getExtras().getString("Job"));
            jobUserId=getIntent().getExtras().getInt("jobUserId");
            jobStatus=getIntent().getExtras().getString("jobStatus");
            // The job type id is looked up in the local database to get the label shown in the
            // header.
            JobTypeModel jobTypeModel=databaseHelper.get_jobtype_by_ID(job.getInt("jobType"));
            jobMembers=new JSONArray(getIntent().getExtras().getString("jobMembers"));
            jobEquipments=new JSONArray(getIntent().getExtras().getString("jobEquipments"));

            Log.d("job",job.toString());
            Log.d("jobUserId",""+jobUserId);
            Log.d("jobStatus",jobStatus);
            Log.d("jobMembers",jobMembers.toString());
            Log.d("jobEquipments",jobEquipments.toString());


            lnr_indicater=(LinearLayout)findViewById(R.id.llidscheduleddetailsindicater);
            // The raw status text is shown; the switch below gives it a colour.
            txt_status=(TextView)findViewById(R.id.tvidscheduleddetailstype);txt_status.setText(jobStatus);
            txt_type=(TextView)findViewById(R.id.tvidscheduleddetailsjobtype);txt_type.setText(jobTypeModel.getJobType());
            // Schedule times arrive as millisecond longs and are formatted for display.
            txt_start=(TextView)findViewById(R.id.tvidschduleddetailsstarttime);txt_start.setText(dateTimeHandeler.convertLongToScheduleDateTimeFormat(job.getLong("scheduleStartDate")));
            txt_end=(TextView)findViewById(R.id.tvidschduleddetailsendtime);txt_end.setText(dateTimeHandeler.convertLongToScheduleDateTimeFormat(job.getLong("scheduleEndDate")));
            txt_customer=(TextView)findViewById(R.id.tvidschduleddetailscustomer);
            txt_project=(TextView)findViewById(R.id.tvidschduleddetailsproject);
            txt_site=(TextView)findViewById(R.id.tvidschduleddetailssite);
            txt_description=(TextView)findViewById(R.id.tvidschduleddetailsdescription);
            txt_customer.setText(job.getString("customersName"));txt_project.setText(job.getString("projectsName"));txt_site.setText(job.getString("siteName"));txt_description.setText(job.getString("jobDescription"));
            txt_time=(TextView)findViewById(R.id.tvidscheduleddetailsdatetime);
            txt_member=(TextView)findViewById(R.id.tvidscheduledetailsmember);
            edt_explanation=(EditText)findViewById(R.id.etidscheduleddetailsexplanation);
            txt_accuracy=(TextView)findViewById(R.id.tvidscheduleddetailsaccuracy);
            lnr_mapholder=(LinearLayout)findViewById(R.id.llidscheduledetailsmap);
            lnr_mapfragment=findViewById(R.id.llidscheduledetailsmapfgment);
            map_fullview=findViewById(R.id.ividmapfullview);
            // Must come after txt_time is bound above. It prefills the punch time with the current
            // date and time, in the calendar format that the validators and converters read back.
            setDefaultDateTime();
            rly_time=(RelativeLayout)findViewById(R.id.rlidscheduledetailstimepicker);
            lnr_explanation=(LinearLayout)findViewById(R.id.llidscheduledetailsexplanationpnl);
            lnr_progressing_action=(LinearLayout)findViewById(R.id.llidscheduledetailsprogressaction);
            lnr_schedule_action=(LinearLayout)findViewById(R.id.llidscheduledetailsscheduleaction);
            lnr_pause_action=(LinearLayout)findViewById(R.id.llidscheduledetailspauseaction);
            lnr_unschedule_action=(LinearLayout)findViewById(R.id.llidscheduledetailunscheduledaction);
            lnr_unscheduletimepanel=(LinearLayout)findViewById(R.id.llidunscheduletimepanel);

            lnr_timebar=(LinearLayout)findViewById(R.id.llidscheduleddetailsschedulepanel);

            rly_starttime=findViewById(R.id.rvidunschedulejobstarttime);
            txt_start_time=(TextView)findViewById(R.id.tvidunscheduledjobstarttime);
            rly_endtime=findViewById(R.id.rvidunschedulejobendtime);
            txt_end_time=(TextView)findViewById(R.id.tvidunscheduledjobendtime);

            lnr_teammember=(LinearLayout)findViewById(R.id.llidscheduleddetailsteam);
            lnr_member_count_panel=(LinearLayout)findViewById(R.id.llidscheduledetailsmemcount);

            team_equip_sep=findViewById(R.id.viidsheduledetailssep);
            lnr_equipment=(LinearLayout)findViewById(R.id.llidscheduleddetailsequipment);

            txt_mem_count=(TextView)findViewById(R.id.tvidscheduledetailsmemcount);
            txt_equip_count=(TextView)findViewById(R.id.tvidscheduledetailsequipcount);

            crv_clockin=(CardView)findViewById(R.id.cvidscheduledactionclockin);
            crv_pause=(CardView)findViewById(R.id.cvidprogressactionpause);
            crv_clockout1=(CardView)findViewById(R.id.cvidprogressactionclockout);

            crv_resume=(CardView)findViewById(R.id.cvidpauseactionresume);
            crv_clockout2=(CardView)findViewById(R.id.cvidpauseactionclockout);

            crv_cancel_job_1=(CardView)findViewById(R.id.cvidscheduledactioncanceljob);
            crv_cancel_job_2=(CardView)findViewById(R.id.cvidunscheduleactioncancel);
            crv_convert=(CardView)findViewById(R.id.cvidunscheduleactionconvert);

            lnr_report=(LinearLayout)findViewById(R.id.llidscheduledetailsreport);
            img_report=(ImageView)findViewById(R.id.ividscheduledetailsbottomnavreport);

            // With no equipment, the equipment panel and its separator are hidden, so the
            // equipment popup cannot be opened from this screen; the count label still shows 0.
            txt_equip_count.setText(""+jobEquipments.length());
            if (jobEquipments.length()==0){
                lnr_equipment.setVisibility(View.GONE);
                team_equip_sep.setVisibility(View.GONE);
            }

            // Sets the member label and count from jobMembers; SearchJobMembersAsync calls it
            // again after a refresh.
            set_job_members();

            // Each status decides which action panel is visible and sets two flags. report_flag
            // allows the report screen. activity_finish_flag makes PutJobAsync close this screen
            // after a member or equipment change. A status outside these six leaves both flags
            // false and keeps the layout's own visibility.
            switch (jobStatus)
            {
                case "PROGRESSING"://show clock out and pause buttons
                    report_flag=true;
                    activity_finish_flag=false;
                    lnr_indicater.setBackgroundResource(R.color.green);
                    txt_status.setTextColor(getResources().getColor(R.color.green));
                    lnr_progressing_action.setVisibility(View.VISIBLE);
                    lnr_pause_action.setVisibility(View.GONE);
                    lnr_schedule_action.setVisibility(View.GONE);
                    lnr_unschedule_action.setVisibility(View.GONE);
                    rly_time.setVisibility(View.VISIBLE);
                    lnr_mapholder.setVisibility(View.VISIBLE);
                    lnr_unscheduletimepanel.setVisibility(View.GONE);

                    break;
                case "PAUSE"://show resume and clock out buttons
                    report_flag=true;
                    activity_finish_flag=false;
                    lnr_indicater.setBackgroundResource(R.color.yellow);
                    txt_status.setTextColor(getResources().getColor(R.color.yellow));
                    lnr_progressing_action.setVisibility(View.GONE);
                    lnr_pause_action.setVisibility(View.VISIBLE);
                    lnr_schedule_action.setVisibility(View.GONE);
                    lnr_unschedule_action.setVisibility(View.GONE);
                    rly_time.setVisibility(View.VISIBLE);
                    lnr_mapholder.setVisibility(View.VISIBLE);
                    lnr_unscheduletimepanel.setVisibility(View.GONE);
                    break;
                case "SCHEDULED"://show clock in button
                    report_flag=false;
                    activity_finish_flag=false;
                    lnr_indicater.setBackgroundResource(R.color.gray);
                    txt_status.setTextColor(getResources().getColor(R.color.gray));
                    lnr_progressing_action.setVisibility(View.GONE);
                    lnr_pause_action.setVisibility(View.GONE);
                    lnr_schedule_action.setVisibility(View.VISIBLE);
                    lnr_unschedule_action.setVisibility(View.GONE);
                    rly_time.setVisibility(View.VISIBLE);
                    lnr_mapholder.setVisibility(View.VISIBLE);
                    lnr_unscheduletimepanel.setVisibility(View.GONE);
                    break;
                // Only this case also sets up the owner-only unscheduled buttons, and it hides the
                // punch time row and the map.
                case "UNSCHEDULED"://hide date time picker
                    report_flag=false;
                    activity_finish_flag=true;
                    lnr_indicater.setBackgroundResource(R.color.dark_blue);
                    txt_status.setTextColor(getResources().getColor(R.color.dark_blue));
                    lnr_progressing_action.setVisibility(View.GONE);
                    lnr_pause_action.setVisibility(View.GONE);
                    lnr_schedule_action.setVisibility(View.GONE);
                    lnr_unschedule_action.setVisibility(View.VISIBLE);
                    rly_time.setVisibility(View.GONE);
                    lnr_mapholder.setVisibility(View.GONE);
                    lnr_unscheduletimepanel.setVisibility(View.VISIBLE);
                    unscheduled_panel_setting();
                    break;
                case "COMPLETED"://hide date time picker
                    report_flag=true;
                    activity_finish_flag=false;
                    lnr_indicater.setBackgroundResource(R.color.blue);
                    txt_status.setTextColor(getResources().getColor(R.color.blue));
                    lnr_progressing_action.setVisibility(View.GONE);
                    lnr_pause_action.setVisibility(View.GONE);
                    lnr_schedule_action.setVisibility(View.GONE);
                    lnr_unschedule_action.setVisibility(View.GONE);
                    rly_time.setVisibility(View.GONE);
                    lnr_mapholder.setVisibility(View.GONE);
                    lnr_unscheduletimepanel.setVisibility(View.GONE);
                    break;
                case "UNREPORTED":
                    report_flag=true;
                    activity_finish_flag=true;
                    lnr_indicater.setBackgroundResource(R.color.red);
                    txt_status.setTextColor(getResources().getColor(R.color.red));
                    lnr_progressing_action.setVisibility(View.GONE);
                    lnr_pause_action.setVisibility(View.GONE);
                    lnr_schedule_action.setVisibility(View.GONE);
                    lnr_unschedule_action.setVisibility(View.GONE);
                    rly_time.setVisibility(View.GONE);
                    lnr_mapholder.setVisibility(View.GONE);
                    lnr_unscheduletimepanel.setVisibility(View.GONE);
                    break;

            }

            // Opens the shared date-time picker for the punch time. The matching case in
            // onActivityResult writes the pick into txt_time and decides whether an explanation is
            // needed.
            rly_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(ScheduledDetails.this,DateTimePickerActivity.class);
                    startActivityForResult(intent,AppConstant.JOB_PUNCH_DATE_TIME_ROOT_VALUE);
                    overridePendingTransition(R.anim.fadein,R.anim.fadeout);
                }
            });
            // These views all route to onClick below, which switches on the view id.
            crv_clockin.setOnClickListener(this);
            crv_pause.setOnClickListener(this);
            crv_clockout1.setOnClickListener(this);
            crv_resume.setOnClickListener(this);
            crv_clockout2.setOnClickListener(this);
            crv_cancel_job_1.setOnClickListener(this);
            crv_cancel_job_2.setOnClickListener(this);
            crv_convert.setOnClickListener(this);
            lnr_report.setOnClickListener(this);
            lnr_equipment.setOnClickListener(this);
            lnr_teammember.setOnClickListener(this);
            lnr_mapholder.setOnClickListener(this);
            rly_starttime.setOnClickListener(this);
            rly_endtime.setOnClickListener(this);

            edt_explanation.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // s is the whole field, so the active style stays while any text remains.
                    if (s.length() > 0) {
                        edt_explanation.setTextAppearance(ScheduledDetails.this, R.style.activeStyle);
                    } else {
                        edt_explanation.setTextAppearance(ScheduledDetails.this, R.style.hintStyle);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


        }catch (Exception e){

        }

    }

    /**
     * Counts the whole jobMembers array. Example: three members show "Team Members" with a count
     * of 3. One member, or an empty array, shows the single-participant text and hides the count
     * panel.
     */
    private void set_job_members() {
        if (jobMembers.length()>1)
        {
            txt_member.setText("Team Members");
            lnr_member_count_panel.setVisibility(View.VISIBLE);
            txt_mem_count.setText(""+jobMembers.length());
        }
        else
        {
            txt_member.setText("you are the only participant");
            lnr_member_count_panel.setVisibility(View.GONE);
        }
    }

    /**
     * Clears isGPS before asking GpsUtils, so until the callback runs, set_punchin_JSON asks
     * GpsUtils again before building a punch.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try{
            isGPS=false;
            //check GPS onStart()
            GpsUtils gpsUtils= new GpsUtils(ScheduledDetails.this);
            gpsUtils.turnGPSOn(new GpsUtils.onGpsListener() {
                @Override
                public void gpsStatus(boolean isGPSEnable) {
                    // The callback rebuilds the location handler and reads a new location whether
                    // or not GPS was turned on; isGPS records the answer.
                    isGPS=isGPSEnable;
                    //initialize location handeler
                    locationHandler=new LocationHandler(ScheduledDetails.this);
                    //get your known location
                    last_known_location=locationHandler.getLocationDetails();
                }
            });

            // The result is discarded; with a null location this throws, and the catch logs it.
            last_known_location.getAddress();

        }catch (Exception e){
            Log.e("@onStart",e.getMessage());
        }

    }

    /**
     * Runs on every return to the screen, because ownership and the stored duty status can change
     * elsewhere. The receiver registered here is unregistered in onPause, which keeps the two
     * calls paired.
     */
    @Override
    protected void onResume() {
        super.onResume();

        show_hide_cancel_job();
        set_duty_indication();
        start_brodcast();//"finish.locationfetch"

    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume registers the receiver again.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Releases helper references at the end of the activity's life; the clock_out_array set by
     * POSTPUNCHINGASYNC is dropped with them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dateTimeHandeler=null;
        validationHandler=null;
        clock_out_array=null;
    }

    /**
     * Dispatches on the request code each picker was started with. The member and equipment cases
     * compare the picker's selection with the job's current lists and send only a change. Codes
     * 100 and 101 validate the unscheduled start and end times. The punch-time case decides
     * whether an explanation is needed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case AppConstant.LIST_SELECTION_ROOT_MEMBER:
                if (resultCode== Activity.RESULT_OK){
                    try{
                        // The picker leaves its selection in shared preferences under
                        // "New_Members", with PascalCase keys such as MemberId.
                        JSONArray new_members=sharedpreferencesHandler.get_add_or_remove_members("New_Members");
                        Log.d("present_members",jobMembers.toString());
                        Log.d("new_members",new_members.toString());

                        // Removes from the selection each member already on the job, matching
                        // memberId against MemberId and removing at most one entry per present
                        // member. Example: the job has members 5 and 7 and the picks are 5, 7 and
                        // 9. The loop leaves only 9, and the prompt reads "You are modified 1
                        // members".
                        for (int i=0;i<jobMembers.length();i++){
                            JSONObject present_member=jobMembers.getJSONObject(i);
                            for (int j=0;j<new_members.length();j++){
                                JSONObject new_member=new_members.getJSONObject(j);
                                if (present_member.getInt("memberId")==new_member.getInt("MemberId")){
                                    new_members.remove(j);
                                    break;
                                }
                            }
                        }
                        Log.d("new_members",new_members.toString());
                        // When every pick was already on the job, nothing is shown or sent.
                        if (new_members.length()>0){
                            String confirm_message="You are modified "+new_members.length()+" members. Do you want to Continue?";
                            Log.d("popup_message",confirm_message);
                            Log.d("new_members",new_members.toString());
                            Dialog confirm_dialog=alertHandler.confirmation_dialog(getResources().getString(R.string.confirm_title),confirm_message);
                            CardView crv_confirm=(CardView)confirm_dialog.findViewById(R.id.cvidconfirmdialogconfirm);

                            crv_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirm_dialog.dismiss();
                                    // Sends only the leftover members, together with the job's
                                    // current equipment list unchanged.
                                    member_modification(new_members,jobEquipments);
                                }
                            });

                            confirm_dialog.show();

                        }


                    }
                    catch (Exception e){
                        Log.e("Exception",e.getMessage());
                    }

                }
                break;
            case AppConstant.LIST_SELECTION_ROOT_EQUIPMENT:
                // Read before the result code is checked, so the stored picks are taken and
                // cleared on a cancel as well.
                JSONArray new_equipment=sharedpreferencesHandler.get_Equipment();
                // The picks live in shared preferences; cleared so a later create-job form starts
                // empty.
                sharedpreferencesHandler.reset_Equipment();
                if (resultCode== Activity.RESULT_OK){
                    try{
                        // Drops every picked piece already on the job, so only additions remain.
                        for (int i=0;i<jobEquipments.length();i++){
                            for (int j=0;j<new_equipment.length();j++){
                                if (jobEquipments.getJSONObject(i).getInt("equipmentId")==new_equipment.getJSONObject(j).getInt("EquipmentId")){
                                    new_equipment.remove(j);
                                    break;
                                }
                            }
                        }
                        // The job's whole equipment list with the new pieces goes out with no
                        // member changes.
                        if (new_equipment.length()>0){
                            // A copy made by reparsing the text, so jobEquipments keeps the old
                            // list until the refetch. Example: the job has two pieces and the
                            // picker returns those two plus one more. new_equipment ends with one
                            // entry and all_equipment with three, and the prompt says adding 1
                            // equipment. Appended entries keep the picker's EquipmentId key;
                            // existing ones keep equipmentId.
                            JSONArray all_equipment=new JSONArray(jobEquipments.toString());
                            for (int j=0;j<new_equipment.length();j++){
                                all_equipment.put(new_equipment.getJSONObject(j));
                            }
                            String confirm_message="You are adding "+new_equipment.length()+" equipment. Do you want to Continue?";
                            Dialog confirm_dialog=alertHandler.confirmation_dialog(getResources().getString(R.string.confirm_title),confirm_message);
                            CardView crv_confirm=(CardView)confirm_dialog.findViewById(R.id.cvidconfirmdialogconfirm);

                            crv_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirm_dialog.dismiss();
                                    member_modification(new JSONArray(),all_equipment);
                                }
                            });

                            confirm_dialog.show();
                        }
                    }
                    catch (Exception e){
                        Log.e("Exception",e.getMessage());
                    }
                }
                break;
            case 100:
                if (resultCode== Activity.RESULT_OK){
                    // Validates the picked start time string. The label shows it only when it
                    // passes; otherwise a toast explains and the label falls back to the "Start
                    // time" hint.
                    start_time_validation=validationHandler.starttimeValidation(data.getExtras().getString("date_time"));
                    Log.d("start_time_validation",""+start_time_validation);
                    if (start_time_validation){
                        txt_start_time.setText(data.getExtras().getString("date_time"));
                        txt_start_time.setTextAppearance(ScheduledDetails.this,R.style.activeStyle);
                    }else {
                        start_time_validation=false;
                        Toast.makeText(ScheduledDetails.this,getResources().getString(R.string.start_time_error),Toast.LENGTH_LONG).show();
                        txt_start_time.setText("Start time");
                        txt_start_time.setTextAppearance(ScheduledDetails.this,R.style.hintStyle);
                    }

                }else {
                    // A cancelled picker also clears the start, so the end picker and conversion
                    // stay locked until a new valid start is chosen.
                    start_time_validation=false;
                    txt_start_time.setText("Start time");
                    txt_start_time.setTextAppearance(ScheduledDetails.this,R.style.hintStyle);
                }
                break;
            case 101:
                if (resultCode== Activity.RESULT_OK){
                    // The end is checked against the text now in the start label, which the start
                    // case only fills when the start passed validation.
                    end_time_validation=validationHandler.endtimeValidation(txt_start_time.getText().toString(),data.getExtras().getString("date_time"));
                    Log.d("end_time_validation",""+end_time_validation);
                    if (end_time_validation){
                        txt_end_time.setText(data.getExtras().getString("date_time"));
                        txt_end_time.setTextAppearance(ScheduledDetails.this,R.style.activeStyle);
                    }else {
                        end_time_validation=false;
                        Toast.makeText(ScheduledDetails.this,getResources().getString(R.string.end_time_error),Toast.LENGTH_LONG).show();
                        txt_end_time.setText("End time");
                        txt_end_time.setTextAppearance(ScheduledDetails.this,R.style.hintStyle);
                    }

                }else {
                    // Cancelling the end picker clears the end time and blocks conversion.
                    end_time_validation=false;
                    txt_end_time.setText("End time");
                    txt_end_time.setTextAppearance(ScheduledDetails.this,R.style.hintStyle);
                }
                break;
            case AppConstant.JOB_PUNCH_DATE_TIME_ROOT_VALUE:
                if (resultCode== Activity.RESULT_OK){
                    txt_time.setText(data.getExtras().getString("date_time"));

                    // Both times are turned into milliseconds and compared in minutes. Because
                    // both bounds are checked, a gap of up to three minutes either way counts as
                    // now. Example: a pick five minutes before or after now shows the explanation
                    // box and makes the explanation required.
                    long current_time=dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime());
                    long picked_date_time=dateTimeHandeler.convertDateTimeStringToMillsec(txt_time.getText().toString().trim());
                    int diff=dateTimeHandeler.timeDifference_in_minute(current_time,picked_date_time);
                    Log.d("diff",""+diff);
                    if (diff<=3&&diff>=-3)
                    {
                        Explanation_flag=false;
                        lnr_explanation.setVisibility(View.GONE);
                    }else {
                        Explanation_flag=true;
                        lnr_explanation.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    // A cancelled pick puts the current time back in the label.
                    setDefaultDateTime();
                }
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.cvidprogressactionpause:
                // A pause uses the same two checks as clock-in: the picked time must pass the
                // start-time rule and then the clock-in rule. Each failure shows its own toast and
                // nothing is sent.
                if (validationHandler.starttimeValidation(txt_time.getText().toString()))
                {
                    Log.d("value","true");
                    if (validationHandler.clockinTimeValidation(txt_time.getText().toString())){
                        set_punchin_JSON("PAUSE",AppConstant.Normal_Punch);
                    }else {
                        Toast.makeText(ScheduledDetails.this,getResources().getString(R.string.future_time_error),Toast.LENGTH_LONG).show();
                    }

                }else{
                    Toast.makeText(ScheduledDetails.this,getResources().getString(R.string.start_time_error),Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.cvidscheduledactionclockin:
                if (validationHandler.starttimeValidation(txt_time.getText().toString())){
                    Log.d("value","true");
                    if (validationHandler.clockinTimeValidation(txt_time.getText().toString())){
                        set_punchin_JSON("IN",AppConstant.Normal_Punch);
                    }else {
                        Toast.makeText(ScheduledDetails.this,getResources().getString(R.string.future_time_error),Toast.LENGTH_LONG).show();
                    }

                }
                else {
                    Toast.makeText(ScheduledDetails.this, getResources().getString(R.string.start_time_error), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.cvidscheduledactioncanceljob:
                try{
                    // The body carries the job id and the logged-in user's id as JobUserId.
                    // Without a connection the tap does nothing, and no toast is shown.
                    JSONObject cancel_job_object=new JSONObject();
                    cancel_job_object.put("JobId",job.getInt("jobId"));
                    cancel_job_object.put("JobUserId",loged_user.getInt("userId"));
                    Log.d("cancel_object",cancel_job_object.toString());

                    if (internetConnection.intenetConnectivity()){
                        new CancelJobAsync().execute(cancel_job_object);
                    }


                }catch (Exception e){
                    Log.e("Exception",e.getMessage());
                }
                break;
            case R.id.cvidunscheduleactioncancel:
                try{
                    // The unscheduled panel's cancel button sends the same body as the scheduled
                    // one.
                    JSONObject cancel_job_object=new JSONObject();
                    cancel_job_object.put("JobId",job.getInt("jobId"));
                    cancel_job_object.put("JobUserId",loged_user.getInt("userId"));
                    Log.d("cancel_object",cancel_job_object.toString());

                    if (internetConnection.intenetConnectivity()){
                        new CancelJobAsync().execute(cancel_job_object);
                    }


                }catch (Exception e){
                    Log.e("Exception",e.getMessage());
                }
                break;
            case R.id.cvidprogressactionclockout:
                // Passes the picked punch time as the start and the current time as the end, the
                // same argument order the 101 case uses for the unscheduled window. Only when that
                // check passes is an OUT punch built.
                String clicked_time=dateTimeHandeler.current_Date_Time_calendarDateFormat();
                Log.d("selected_time",txt_time.getText().toString());
                Log.d("c_time",clicked_time);
                boolean time_validation=validationHandler.endtimeValidation(txt_time.getText().toString(),clicked_time);
                Log.d("clockoutvalidation",""+time_validation);
                if (time_validation){
                    set_punchin_JSON("OUT",AppConstant.Normal_Punch);
                }else {
                    Toast.makeText(ScheduledDetails.this, "Invalid Time", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.cvidpauseactionclockout:
                String clicked_time1=dateTimeHandeler.current_Date_Time_calendarDateFormat();
                Log.d("selected_time",txt_time.getText().toString());
                Log.d("c_time",clicked_time1);
                boolean time_validation1=validationHandler.endtimeValidation(txt_time.getText().toString(),clicked_time1);
                Log.d("clockoutvalidation",""+time_validation1);
                if (time_validation1){
                    set_punchin_JSON("OUT",AppConstant.Normal_Punch);
                }else {
                    Toast.makeText(ScheduledDetails.this, "Invalid Time", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.cvidpauseactionresume:

                // Resume is sent without any time check.
                set_punchin_JSON("RESUME",AppConstant.Normal_Punch);

                break;
            case R.id.cvidunscheduleactionconvert://PUT

                try{
                    // Both flags are set only by valid picker results for codes 100 and 101. The
                    // schedule times go out as milliseconds parsed from the label text, and
                    // PUTTOScheduleAsync closes the screen on success. Any exception while
                    // building the body is ignored.
                    if (start_time_validation&&end_time_validation)
                    {
                        Log.d("job",job.toString());
                        Log.d("UserId",""+loged_user.getInt("userId"));
                        Log.d("ScheduleStartDate",""+dateTimeHandeler.convertDateTimeStringToMillsec(txt_start_time.getText().toString().trim()));
                        Log.d("ScheduleEndDate",""+dateTimeHandeler.convertDateTimeStringToMillsec(txt_end_time.getText().toString().trim()));

                        JSONObject put_object=new JSONObject();
                        put_object.put("jobId",job.getInt("jobId"));
                        put_object.put("UserId",loged_user.getInt("userId"));
                        put_object.put("ScheduleStartDate",dateTimeHandeler.convertDateTimeStringToMillsec(txt_start_time.getText().toString().trim()));
                        put_object.put("ScheduleEndDate",dateTimeHandeler.convertDateTimeStringToMillsec(txt_end_time.getText().toString().trim()));

                        if (internetConnection.intenetConnectivity()){
                            new PUTTOScheduleAsync().execute(put_object);
                        }else {
                            show_toast(getResources().getString(R.string.internet_connection_error));
                        }
                    }
                    else {
                        Toast.makeText(ScheduledDetails.this, "Error in Time selection", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){

                }
                break;
            case R.id.llidscheduleddetailsequipment:
                if (jobEquipments.length()>0){
                    // The popup receives the current status and whether the user owns the job.
                    Dialog equipments_list=alertHandler.show_member_equipment_popup("Equipment",jobEquipments,jobStatus,validationHandler.am_i_the_job_owner(job));
                    LinearLayout lnr_add_user=(LinearLayout)equipments_list.findViewById(R.id.llidadduser);
                    lnr_add_user.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                Log.d("jobEquipments",jobEquipments.toString());

                                // Stores the job's equipment the way the picker's adapter stores
                                // picks, so those rows show ticked.
                                JSONArray present_equipment_array=new JSONArray();
                                for (int i=0;i<jobEquipments.length();i++){
                                    int equipment_id=jobEquipments.getJSONObject(i).getInt("equipmentId");
                                    JSONObject equipment_object=new JSONObject();
                                    equipment_object.put("EquipmentId",equipment_id);
                                    equipment_object.put("EquipmentName",databaseHelper.get_equipment_by_ID(equipment_id).getEquipmentName());
                                    present_equipment_array.put(equipment_object);
                                }
                                sharedpreferencesHandler.set_Equipment(present_equipment_array);
                                equipments_list.dismiss();

                                // Request code 16 routes the picker result to the equipment merge
                                // in onActivityResult. Site "0" lists all equipment.
                                Intent intent=new Intent(ScheduledDetails.this,ListMultiSelecterActivity.class);
                                intent.putExtra("root",AppConstant.LIST_SELECTION_ROOT_EQUIPMENT);
                                intent.putExtra("title","Equipment");
                                intent.putExtra("site_Id","0");
                                startActivityForResult(intent,AppConstant.LIST_SELECTION_ROOT_EQUIPMENT);
                                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
                            }catch (Exception e){

                            }
                        }
                    });
                    equipments_list.show();
                }
                break;
            case R.id.llidscheduleddetailsteam:
                // Kept in member_alert_dialog so that remove_individual_member can dismiss it.
                member_alert_dialog=alertHandler.show_member_equipment_popup("Members",jobMembers,jobStatus,validationHandler.am_i_the_job_owner(job));
                LinearLayout lnr_add_user=(LinearLayout)member_alert_dialog.findViewById(R.id.llidadduser);
                lnr_add_user.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{

                            Log.d("jobMembers",jobMembers.toString());

                            // Rewrites each current member in the PascalCase shape the picker
                            // uses, stamped with the current time and with the logged-in user as
                            // AddedBy. The array is stored so the picker shows these members as
                            // chosen. Each name comes from the local user table.
                            JSONArray present_member_array=new JSONArray();

                            for (int i=0;i<jobMembers.length();i++){
                                JSONObject temp_member=jobMembers.getJSONObject(i);
                                JSONObject member_object=new JSONObject();
                                member_object.put("MemberId",temp_member.getInt("memberId"));
                                member_object.put("RoleId",temp_member.getInt("roleId"));
                                member_object.put("JobStatus",temp_member.getString("jobStatus"));
                                member_object.put("AddedDate",dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()));
                                member_object.put("AddedBy",loged_user.getInt("userId"));
                                member_object.put("MemberName",databaseHelper.get_user_by_ID(temp_member.getInt("memberId")).getUserName());

                                present_member_array.put(member_object);
                            }

                            sharedpreferencesHandler.set_members(present_member_array);
                            member_alert_dialog.dismiss();

                            JSONObject user = loged_user;
                            UserModel userModel = new UserModel();

                            userModel.setUserId(user.getInt("userId"));
                            userModel.setEmployeeId(user.getString("employeeId"));
                            userModel.setUserName(user.getString("userName"));
                            selected_owner=userModel;//loged_in user set

                            Intent intent=new Intent(ScheduledDetails.this,ListMultiSelecterActivity.class);
                            intent.putExtra("root",AppConstant.LIST_SELECTION_ROOT_MEMBER);
                            intent.putExtra("title","Member");
                            // selected_owner is assigned just above, so the employee_Id extra is
                            // the logged-in user's employeeId and the "0" branch is not taken
                            // here.
                            if (selected_owner==null)
                                intent.putExtra("employee_Id","0");
                            else
                                intent.putExtra("employee_Id",selected_owner.getEmployeeId());

                            startActivityForResult(intent,AppConstant.LIST_SELECTION_ROOT_MEMBER);
                            overridePendingTransition(R.anim.fadein,R.anim.fadeout);

                        }catch (Exception e){

                        }
                    }
                });
                member_alert_dialog.show();
                break;
            case R.id.llidscheduledetailsreport:
                try{
                    // Only the first permission object is read. The report opens when that object
                    // grants "Report" or the user owns the job, and then only in a state whose
                    // switch case set report_flag. Example: an owner viewing a SCHEDULED job gets
                    // the state toast; the same owner on a COMPLETED job reaches ReportActivity.
                    JSONArray permission_array=sharedpreferencesHandler.get_userPermission();
                    Log.d("permission_array",permission_array.toString());
                    JSONObject permission_object=permission_array.getJSONObject(0);
                    Log.d("userPermissionzzz",permission_object.toString());

                    if (permission_object.getString("Report").equals("yes")||validationHandler.am_i_the_job_owner(job)){
                        if (report_flag){
                            Intent intent=new Intent(ScheduledDetails.this,ReportActivity.class);
                            intent.putExtra("jobId",job.getInt("jobId"));
                            intent.putExtra("jobStatus",jobStatus);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fadein,R.anim.fadeout);
                        }else {
                            Toast.makeText(ScheduledDetails.this, "You can't Report at this State", Toast.LENGTH_LONG).show();
                        }

                    }else {
                        Toast.makeText(ScheduledDetails.this, "You Don't have the Report Permission", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Log.e("Exception",e.getMessage());
                }
                break;
            case R.id.llidscheduledetailsmap:
                // Set by load_map for the Standard and Advanced levels. With Basic, or before the
                // first location broadcast, the tap does nothing.
                if(map_full_view_permission){
                    Intent intent=new Intent(ScheduledDetails.this,MapsActivity.class);
                    intent.putExtra("Lat",last_known_location.getLatitude());
                    intent.putExtra("Lng",last_known_location.getLongitude());
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein,R.anim.fadeout);
                }
                break;
            case R.id.rvidunschedulejobstarttime:
                // Request code 100 routes the pick to the start-time validation in
                // onActivityResult.
                Intent start_intent=new Intent(ScheduledDetails.this,DateTimePickerActivity.class);
                startActivityForResult(start_intent,100);
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
                break;
            case R.id.rvidunschedulejobendtime:
                // The end picker opens only after a valid start, since the 101 case checks the end
                // against the start label.
                if (start_time_validation){
                    Intent end_intent=new Intent(ScheduledDetails.this,DateTimePickerActivity.class);
                    startActivityForResult(end_intent,101);
                    overridePendingTransition(R.anim.fadein,R.anim.fadeout);
                }else {
                    Toast.makeText(ScheduledDetails.this,"Select a Valid Start Time first",Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    /**
     * Shows the custom toast view from AlertHandler, centred on screen, for the long duration.
     */
    private void show_toast(String message) {
        View customToastroot=alertHandler.custom_toast(message);
        Toast customtoast=new Toast(getApplicationContext());
        customtoast.setDuration(Toast.LENGTH_LONG);
        customtoast.setView(customToastroot);
        customtoast.setGravity(Gravity.CENTER,0,0);
        customtoast.show();
    }

    private void setDefaultDateTime() {
        String calenderDate = dateTimeHandeler.current_Date_Time_calendarDateFormat();
        txt_time.setText(calenderDate);
    }
    /**
     * Builds one punch object of the given type and posts it through doPost. It refreshes
     * last_known_location, works out the explanation requirement, and fills the body from
     * txt_time, the location and the logged-in user. A required but empty explanation stops the
     * send with a toast. Any exception, such as a null location, shows the location error toast
     * instead.
     */
    private void set_punchin_JSON(String PunchingType,int IsForceOutAll) {
        try{

            // When GPS was not confirmed, GpsUtils is asked again, and its callback updates isGPS
            // and the location; otherwise the location is simply reread.
            if (!isGPS){
                //check GPS
                GpsUtils gpsUtils= new GpsUtils(ScheduledDetails.this);
                gpsUtils.turnGPSOn(new GpsUtils.onGpsListener() {
                    @Override
                    public void gpsStatus(boolean isGPSEnable) {
                        isGPS=isGPSEnable;
                        //get your known location
                        last_known_location=locationHandler.getLocationDetails();
                    }
                });
            }else {
                //get your known location
                last_known_location=locationHandler.getLocationDetails();
            }

            String Comments="";
            // When an explanation is required, the trimmed text goes out as Comments and the send
            // proceeds only if isNotEmptyEdittext accepts the field. Without the requirement,
            // Comments is empty and the check passes.
            if (Explanation_flag){
                if (validationHandler.isNotEmptyEdittext(edt_explanation)){
                    Explanation_validation_flag=true;
                }else {
                    Explanation_validation_flag=false;
                }
                Comments=edt_explanation.getText().toString().trim();
            }else {
                Explanation_validation_flag=true;
                Comments="";
            }

            JSONArray clock_inout_array=new JSONArray();
            JSONObject clock_inout_object=new JSONObject();
            clock_inout_object.put("JobId",job.getInt("jobId"));
            clock_inout_object.put("JobUserId",jobUserId);
            clock_inout_object.put("UserId",loged_user.getInt("userId"));
            clock_inout_object.put("PunchingType",PunchingType);
            // PunchingTime is the picked time in milliseconds, while CreatedDate is the moment the
            // body is built. EndedBy stays empty here; call_all_member_cloclout fills it for a
            // force-out resend.
            clock_inout_object.put("PunchingTime",dateTimeHandeler.convertDateTimeStringToMillsec(txt_time.getText().toString().trim()));
            clock_inout_object.put("EndedBy","");
            clock_inout_object.put("Comments",Comments);
            clock_inout_object.put("Latitude",last_known_location.getLatitude());
            clock_inout_object.put("Longitude",last_known_location.getLongitude());
            // The address is derived from the location by StringHandler, whereas the duty request
            // uses getAddress directly.
            clock_inout_object.put("Address",stringHandler.locationToaddressConvertion(last_known_location));
            clock_inout_object.put("GpsDatetime",last_known_location.getTime());
            clock_inout_object.put("GpsAccuracy",last_known_location.getAccuracy());
            clock_inout_object.put("CreatedDate",dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()));
            clock_inout_object.put("IsForceOutAll",IsForceOutAll);

            // The endpoint takes an array; this screen puts one element in it.
            clock_inout_array.put(clock_inout_object);

            Log.d("POST_PUNCHING_ARRAY",clock_inout_array.toString());
            Log.d("Explanation_val_flag",""+Explanation_validation_flag);
            if (Explanation_validation_flag){
                doPost(clock_inout_array);
            }else {
                Toast.makeText(ScheduledDetails.this, "Please Enter the Reson of Time modification", Toast.LENGTH_LONG).show();
            }


        }catch (Exception e){
            Toast.makeText(ScheduledDetails.this, "Error occurred, most probably in your location tracking", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Posts a punch array only when online and when the stored duty status is "ACTIVE". Otherwise
     * a confirmation offers to go on duty, and confirming sends only the duty request. The punch
     * itself is not sent, so the user taps the action again once the indicator shows active.
     */
    private void doPost(JSONArray clockin_out_array) {
        if (internetConnection.intenetConnectivity()){
            String duty_status=sharedpreferencesHandler.get_dutyStatus();
            if (duty_status.equals("ACTIVE")){
                new POSTPUNCHINGASYNC().execute(clockin_out_array);
            }else {
                Dialog duty_status_dialog=alertHandler.confirmation_dialog(getResources().getString(R.string.duty_in_title),getResources().getString(R.string.duty_in_confirmation));
                CardView crv_confirm=(CardView)duty_status_dialog.findViewById(R.id.cvidconfirmdialogconfirm);
                crv_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        duty_status_dialog.dismiss();
                        call_duty_in_out();
                    }
                });
                duty_status_dialog.show();
            }

        }else {
            show_toast(getResources().getString(R.string.internet_connection_error));
        }
    }
    /**
     * Called only for UNSCHEDULED jobs. Owners get both cancel buttons, the convert button and the
     * start and end panel; other users see none of these. The schedule time bar is hidden either
     * way.
     */
    private void unscheduled_panel_setting() {
        lnr_timebar.setVisibility(View.GONE);
        if (validationHandler.am_i_the_job_owner(job)){
            Log.d("am_i_the_job_owner","yes");
            crv_cancel_job_1.setVisibility(View.VISIBLE);
            crv_cancel_job_2.setVisibility(View.VISIBLE);
            crv_convert.setVisibility(View.VISIBLE);
            lnr_unscheduletimepanel.setVisibility(View.VISIBLE);
        }else {
            Log.d("am_i_the_job_owner","no");
            crv_cancel_job_1.setVisibility(View.GONE);
            crv_cancel_job_2.setVisibility(View.GONE);
            crv_convert.setVisibility(View.GONE);
            lnr_unscheduletimepanel.setVisibility(View.GONE);
        }
    }
    /**
     * Runs from onResume and applies the same owner rule to the two cancel buttons each time the
     * screen returns.
     */
    private void show_hide_cancel_job() {
        if (validationHandler.am_i_the_job_owner(job)){
            Log.d("am_i_the_job_owner","yes");
            crv_cancel_job_1.setVisibility(View.VISIBLE);
            crv_cancel_job_2.setVisibility(View.VISIBLE);
        }else {
            Log.d("am_i_the_job_owner","no");
            crv_cancel_job_1.setVisibility(View.GONE);
            crv_cancel_job_2.setVisibility(View.GONE);
        }
    }
    /**
     * Reads the stored duty status, writes it as text and chooses the indicator; any value other
     * than "ACTIVE" shows the out indicator.
     */
    private void set_duty_indication() {
        TextView txt_duty_status=(TextView)findViewById(R.id.tvidmainactionbardutystatus);
        TextView circle_duty_status=(TextView)findViewById(R.id.tvidmainactionbardutyindicator);
        txt_duty_status.setText(sharedpreferencesHandler.get_dutyStatus());
        if (sharedpreferencesHandler.get_dutyStatus().equals("ACTIVE")){
            circle_duty_status.setBackgroundResource(R.drawable.duty_in_indicator);
        }else {
            circle_duty_status.setBackgroundResource(R.drawable.duty_out_indicator);
        }
    }
    /**
     * Builds the duty request from the logged-in user and last_known_location; PutDutyInOutAsync
     * then stores the returned status. A null location lands in the catch and shows the location
     * error toast.
     */
    private void call_duty_in_out() {
        if (internetConnection.intenetConnectivity()){
            try{
                JSONObject duty_in_out_object=new JSONObject();
                duty_in_out_object.put("UserId",loged_user.getInt("userId"));

                duty_in_out_object.put("Latitude", last_known_location.getLatitude());
                duty_in_out_object.put("Longitude",last_known_location.getLongitude());
                duty_in_out_object.put("Address", last_known_location.getAddress());
                duty_in_out_object.put("GpsDatetime", last_known_location.getTime());
                duty_in_out_object.put("GpsAccuracy",last_known_location.getAccuracy());
                new PutDutyInOutAsync().execute(duty_in_out_object);
            }catch (Exception e){
                Toast.makeText(ScheduledDetails.this, "Error occurred, most probably in your location tracking", Toast.LENGTH_LONG).show();
            }
        }else {
            show_toast("No Internet Connection");
        }
    }
    /**
     * Resends the last posted punch as a force-out for all members, after the server answered 405
     * and the user confirmed. It edits the first object of clock_out_array in place, setting
     * EndedBy to the logged-in user and IsForceOutAll to Punchin_Out_All. It then removes and
     * re-adds that object, so the array still holds one element, and posts it through doPost
     * again.
     */
    private void call_all_member_cloclout() {
        try{
            Log.d("clock_out_array",clock_out_array.toString());
            JSONObject clock_out_object=clock_out_array.getJSONObject(0);
            clock_out_object.remove("IsForceOutAll");
            clock_out_object.remove("EndedBy");

            clock_out_object.put("EndedBy",loged_user.getInt("userId"));
            clock_out_object.put("IsForceOutAll",AppConstant.Punchin_Out_All);

            clock_out_array.remove(0);
            clock_out_array.put(clock_out_object);

            Log.d("clock_out_array",clock_out_array.toString());

            doPost(clock_out_array);
        }catch (Exception e){
            Log.e("Exception",e.getMessage());
        }
    }
    /**
     * Registers for the "finish.locationfetch" action; onResume calls this, and onPause
     * unregisters the same receiver.
     */
    private void start_brodcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish.locationfetch");
        registerReceiver(broadcastReceiver, intentFilter);
    }
    /**
     * On each location broadcast, rereads the location and redraws the accuracy text and the map.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            last_known_location=locationHandler.getLocationDetails();
            load_map();
        }
    };
    /**
     * Writes the accuracy and applies the stored map permission from its "rrMap" value. Basic
     * hides the embedded map and the full-view icon and blocks the full map. Standard allows the
     * full map and shows only its icon. Advanced also shows the embedded map and draws the marker.
     * Any other value leaves the views and flag unchanged. Example: accuracy 12.5 shows "Accuracy
     * is 12.5 meters".
     */
    private void load_map() {
        try{
            Log.d("load_map", last_known_location.getAddress());
            txt_accuracy.setText("Accuracy is " + last_known_location.getAccuracy() + " meters");


            JSONObject map_permission=sharedpreferencesHandler.get_mapPermission();
            Log.d("map_permission",map_permission.toString());
            switch (map_permission.getString("rrMap")){
                case "Basic":
                    map_full_view_permission=false;
                    lnr_mapfragment.setVisibility(View.GONE);
                    map_fullview.setVisibility(View.GONE);

                    break;
                case "Standard":
                    map_full_view_permission=true;
                    lnr_mapfragment.setVisibility(View.GONE);
                    map_fullview.setVisibility(View.VISIBLE);


                    break;
                case "Advanced":
                    map_full_view_permission=true;
                    lnr_mapfragment.setVisibility(View.VISIBLE);
                    map_fullview.setVisibility(View.VISIBLE);

                    show_map();
                    break;
            }
        }catch (Exception e){
            Log.e("@load_map()",e.getMessage());
        }


    }

    /**
     * Adds a marker at the current location and moves the camera there with the app's zoom and a
     * 30 degree tilt. Earlier markers are not removed, so each Advanced refresh adds another one.
     */
    private void show_map() {
        LatLng now_position=new LatLng(last_known_location.getLatitude(), last_known_location.getLongitude());
        mMap.addMarker(new MarkerOptions().position(now_position).title("Marker"));

        CameraPosition cameraPosition = new CameraPosition.Builder().target(now_position).zoom(AppConstant.map_zoom).tilt(30).build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Stores the map for show_map; nothing is drawn here.
     */
    @Override
    public void onMapReady(GoogleMap mMap) {
        Log.d("Map","onMapReady");
        this.mMap=mMap;



    }

    /**
     * Public, so code holding this activity can call it. It closes the member popup and names the
     * first entry of modified_members, from the local user table, in a confirmation. On confirm it
     * sends the whole array with the current equipment through member_modification. It expects
     * member_alert_dialog to have been set by the team panel click; otherwise the exception is
     * logged.
     */
    public void remove_individual_member(JSONArray modified_members) {
        Log.d("modified_members",modified_members.toString());
        Log.d("jobs",job.toString());
        try{
            member_alert_dialog.dismiss();
            JSONObject removed_member=modified_members.getJSONObject(0);
            String message="Are you sure to remove "+databaseHelper.get_user_by_ID(removed_member.getInt("MemberId")).getUserName()+" from this Job?";
            Dialog remove_member_dialog=alertHandler.confirmation_dialog(getResources().getString(R.string.confirm_title),message);
            CardView crv_confirm=(CardView)remove_member_dialog.findViewById(R.id.cvidconfirmdialogconfirm);

            crv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove_member_dialog.dismiss();
                    member_modification(modified_members,jobEquipments);
                }
            });
            remove_member_dialog.show();
        }catch (Exception e){
            Log.e("Exception",e.getMessage());
        }
    }

    /**
     * Sends a job update that carries only the job id, the owner id, the member changes and the
     * given equipment list. All other fields go out as 0 or empty strings.
     */
    private void member_modification(JSONArray new_member_array,JSONArray equipment_array) {
        Log.d("jobs",job.toString());
        Log.d("modified_members",new_member_array.toString());
        Log.d("jobEquipments",equipment_array.toString());
        try{
            JSONObject put_user_object=new JSONObject();

            // jobId is read back from this body by PutJobAsync to build the URL path.
            put_user_object.put("jobId",job.getInt("jobId"));
            put_user_object.put("jobOwnerId",job.getInt("jobOwnerId"));
            put_user_object.put("ProjectId",0);
            put_user_object.put("CustomerId",0);
            put_user_object.put("SiteId",0);
            put_user_object.put("JobDescription","");
            put_user_object.put("JobType",0);
            put_user_object.put("JobStatus","");
            put_user_object.put("ScheduleStartDate",0);
            put_user_object.put("ScheduleEndDate",0);
            put_user_object.put("CreatedBy",0);
            // JobMembers carries only the changes given, not the full member list. JobEquipments
            // carries whatever list the caller passes: the current one for member changes, or the
            // merged one for equipment additions.
            put_user_object.put("JobMembers",new_member_array);
            put_user_object.put("JobEquipments",equipment_array);

            Log.d("put_object",put_user_object.toString());

            // Offline, the change is not sent and a toast explains.
            if (internetConnection.intenetConnectivity()){
                new PutJobAsync().execute(put_user_object);
            }else {
                show_toast(getResources().getString(R.string.internet_connection_error));
            }

        }catch (Exception e){

        }
    }

    /**
     * Reloads jobMembers and jobEquipments from the server after a change has been accepted.
     */
    private void get_all_members() {
        try{
            if (internetConnection.intenetConnectivity()){
                Log.d("job",job.toString());
                new SearchJobMembersAsync().execute(job.getInt("jobId"));
            }else {
                show_toast(getResources().getString(R.string.internet_connection_error));
            }
        }catch (Exception e){
            Log.e("@get_all_members()",e.getMessage());
        }
    }

    //------------------------------ASYNC---------------------------------------

    private class PUTTOScheduleAsync extends AsyncTask<JSONObject,Void,JSONObject> {
        Dialog loading_dialog=null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_dialog=alertHandler.loading_animation();
            loading_dialog.show();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            JSONObject jsonObject=null;

            try{
                JSONObject put_object=jsonObjects[0];

                URL url=new URL(APIHandler.jobs+"/toschedule/"+put_object.getInt("jobId"));
                HttpURLConnection httpURLConnection= (HttpURLConnection)url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestMethod("PUT");

                //set headers
                String[] headers=stringHandler.header_data();
                httpURLConnection.setRequestProperty("TimeStamp",headers[0]);
                httpURLConnection.setRequestProperty("UserId",headers[1]);
                httpURLConnection.setRequestProperty("DeviceId",headers[2]);
                httpURLConnection.setRequestProperty("SecretKey",headers[3]);
                httpURLConnection.setRequestProperty("ApkVersion",headers[4]);

                // put_object cannot be null here, because getInt on it above would already have
                // thrown.
                if (put_object!= null) {//Writting
                    OutputStreamWriter writer= new OutputStreamWriter(httpURLConnection.getOutputStream());
                    writer.write(put_object.toString());
                    writer.flush();
                }

                Log.d("Method","PUT");
                Log.d("url",url.toString());
                Log.d("putobject",put_object.toString());

                // getResponseCode completes the request and waits for the status line before any
                // reading.
                int statusCode = httpURLConnection.getResponseCode();
                Log.d("statusCode",""+statusCode);


                // Only an HTTP 200 body is parsed. Any other status becomes response_code 0 with
                // "Internal Error", and an exception becomes AppConstant's server error object, so
                // onPostExecute reads the same field in each case.
                if (statusCode ==  200) {//Reading
                    InputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                    String response = stringHandler. convertInputStreamToString(inputStream);
                    jsonObject = new JSONObject(response);
                }
                else {
                    jsonObject=new JSONObject();
                    jsonObject.put("response_code",0);
                    jsonObject.put("response_message",  "Internal Error");
                }

            }catch (Exception e){
                Log.e("doInBackground",e.getMessage());
                try{
                    jsonObject=AppConstant.get_server_error_object();
                }catch (Exception ee){

                }
            }
            Log.d("response_object",jsonObject.toString());
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try{
                // The check is on the response_code field in the parsed body, not the HTTP status,
                // so a 200 reply must carry response_code 200 to close the screen.
                if (jsonObject.getInt("response_code")==200){

                    finish();
                }else{
                    Toast.makeText(ScheduledDetails.this, jsonObject.getString("response_message"),Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){

            }

            // The dialog is dismissed after the reply is handled, including after finish().
            loading_dialog.dismiss();
            loading_dialog=null;
        }
    }
    /**
     * POSTs the cancel body to the cancel endpoint and closes the screen on response_code 200;
     * other codes show the message in a toast.
     */
    private class CancelJobAsync extends AsyncTask<JSONObject,Void,JSONObject>{
        Dialog progress_dialog=null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_dialog=alertHandler.loading_animation();
            progress_dialog.show();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            JSONObject post_object=jsonObjects[0];
            JSONObject response_object=null;

            try{
                URL url=new URL(APIHandler.cancel);
                HttpURLConnection httpURLConnection= (HttpURLConnection)url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                httpURLConnection.setRequestProperty("Content-Type", "application/json");// Set some headers to inform server about the type of the content
                httpURLConnection.setRequestMethod("POST");

                //set headers
                String[] headers=stringHandler.header_data();
                httpURLConnection.setRequestProperty("TimeStamp",headers[0]);
                httpURLConnection.setRequestProperty("UserId",headers[1]);
                httpURLConnection.setRequestProperty("DeviceId",headers[2]);
                httpURLConnection.setRequestProperty("SecretKey",headers[3]);
                httpURLConnection.setRequestProperty("ApkVersion",headers[4]);

                if (post_object!= null) {//Writting
                    OutputStreamWriter wr= new OutputStreamWriter(httpURLConnection.getOutputStream());
                    wr.write(post_object.toString());
                    wr.flush();
                }

                int statusCode = httpURLConnection.getResponseCode();
                Log.d("statusCode",""+statusCode);
                Log.d("msg", httpURLConnection.getResponseMessage());

                if (statusCode ==  200) {//Reading
                    InputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                    String response = stringHandler. convertInputStreamToString(inputStream);
                    response_object = new JSONObject(response);

                }
                else
                {
                    // Unlike PUTTOScheduleAsync, a non-200 reply keeps the real HTTP status and
                    // message, and the toast then shows that message.
                    response_object=new JSONObject();
                    response_object.put("response_code",statusCode);
                    response_object.put("response_message",httpURLConnection.getResponseMessage());
                }

            }catch (Exception e){
                try{
                    response_object=AppConstant.get_server_error_object();
                }catch (Exception ee){

                }
            }

            return response_object;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.d("jsonObject", jsonObject.toString());
            try
            {
                if (jsonObject.getInt("response_code")==200){
                    finish();
                }else {
                    Toast.makeText(ScheduledDetails.this, jsonObject.getString("response_message"),Toast.LENGTH_LONG).show();
                }
            }catch (Exception e)
            {

            }

            progress_dialog.dismiss();
            progress_dialog=null;
        }
    }
    /**
     * POSTs the duty request. On response_code 200 it stores the reply's "status" and redraws the
     * duty indicator; otherwise it shows the server's message.
     */
    private class PutDutyInOutAsync extends AsyncTask<JSONObject,Void,JSONObject> {
        Dialog progress_dialog=null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_dialog=alertHandler.loading_animation();
            progress_dialog.show();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            JSONObject response_object=null;

            try{
                JSONObject post_object=jsonObjects[0];
                URL url=new URL(APIHandler.dutyinoutdetails);

                Log.d("url",url.toString());
                Log.d("POST_OBJECT",post_object.toString());

                HttpURLConnection httpURLConnection= (HttpURLConnection)url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                httpURLConnection.setRequestProperty("Content-Type", "application/json");// Set some headers to inform server about the type of the content
                httpURLConnection.setRequestMethod("POST");

                //set headers
                String[] headers=stringHandler.header_data();
                httpURLConnection.setRequestProperty("TimeStamp",headers[0]);
                httpURLConnection.setRequestProperty("UserId",headers[1]);
                httpURLConnection.setRequestProperty("DeviceId",headers[2]);
                httpURLConnection.setRequestProperty("SecretKey",headers[3]);
                httpURLConnection.setRequestProperty("ApkVersion",headers[4]);
                if (post_object!= null) {//for writting
                    OutputStreamWriter wr= new OutputStreamWriter(httpURLConnection.getOutputStream());
                    wr.write(post_object.toString());
                    wr.flush();
                }
                int statusCode = httpURLConnection.getResponseCode();
                Log.d("statusCode",""+statusCode);
                Log.d("msg", httpURLConnection.getResponseMessage());
                if (statusCode ==  200) {//for reading
                    InputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                    String response = stringHandler. convertInputStreamToString(inputStream);
                    response_object = new JSONObject(response);
                }
                else {
                    response_object=new JSONObject();
                    response_object.put("response_code",0);
                    response_object.put("response_message",  "Internal Error");
                }

            }catch (Exception e){
                try{
                    response_object=AppConstant.get_server_error_object();
                }catch (Exception ee){

                }
            }

            return response_object;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try
            {
                Log.d("jsonObject", jsonObject.toString());
                if (jsonObject.getInt("response_code")==200){
                    sharedpreferencesHandler.set_dutyStatus(jsonObject.getString("status"));
                    set_duty_indication();
                }else {
                    Toast.makeText(ScheduledDetails.this, jsonObject.getString("response_message"),Toast.LENGTH_LONG).show();
                }
                // The loading dialog is dismissed inside the try, after the reply has been read.
                progress_dialog.dismiss();
                progress_dialog=null;

            }
            catch (Exception e){
            }
        }
    }
    /**
     * POSTs a punch array to the multiple-punching endpoint. The array is also kept in
     * clock_out_array, so a 405 reply can be answered by resending it as a force-out for all
     * members.
     */
    private class POSTPUNCHINGASYNC extends AsyncTask<JSONArray,Void,JSONObject>{
        Dialog progress_dialog=null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_dialog=alertHandler.loading_animation();
            progress_dialog.show();
        }

        @Override
        protected JSONObject doInBackground(JSONArray... jsonArrays) {
            // clock_out_array is assigned here, on the background thread, before the request is
            // made.
            JSONArray post_object=jsonArrays[0]; clock_out_array=jsonArrays[0];
            JSONObject response_object=null;

            try{
                Log.d("url",APIHandler.multiple);
                Log.d("request_array",post_object.toString());

                URL url=new URL(APIHandler.multiple);
                HttpURLConnection httpURLConnection= (HttpURLConnection)url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                httpURLConnection.setRequestProperty("Content-Type", "application/json");// Set some headers to inform server about the type of the content
                httpURLConnection.setRequestMethod("POST");

                //set headers
                String[] headers=stringHandler.header_data();
                httpURLConnection.setRequestProperty("TimeStamp",headers[0]);
                httpURLConnection.setRequestProperty("UserId",headers[1]);
                httpURLConnection.setRequestProperty("DeviceId",headers[2]);
                httpURLConnection.setRequestProperty("SecretKey",headers[3]);
                httpURLConnection.setRequestProperty("ApkVersion",headers[4]);

                if (post_object!= null) {//Writting
                    OutputStreamWriter writer= new OutputStreamWriter(httpURLConnection.getOutputStream());
                    writer.write(post_object.toString());
                    writer.flush();
                }
                int statusCode = httpURLConnection.getResponseCode();
                Log.d("statusCode",""+statusCode);
                Log.d("msg", httpURLConnection.getResponseMessage());

                if (statusCode ==  200) {//Reading
                    InputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                    String response = stringHandler. convertInputStreamToString(inputStream);
                    response_object = new JSONObject(response);
                }
                else {
                    response_object=new JSONObject();
                    // A non-200 HTTP status is passed on unchanged, so an HTTP 405 reaches the 405
                    // case below just as a body with response_code 405 does.
                    response_object.put("response_code",statusCode);
                    response_object.put("response_message",httpURLConnection.getResponseMessage());
                }


            }catch (Exception e){
                try{
                    response_object=AppConstant.get_server_error_object();
                }catch (Exception ee){

                }
            }
            return response_object;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.d("jsonObject", jsonObject.toString());
            try
            {
                int statuscode=jsonObject.getInt("response_code");
                // A code of 200 closes the screen. A code of 405 shows the server's message in a
                // confirmation; confirming resends the stored punch through
                // call_all_member_cloclout, which passes through doPost and the duty check again.
                // Any other code is shown as a toast.
                switch (statuscode){
                    case 200:
                        finish();
                        break;
                    case 405:
                        String message_405 = jsonObject.getString("response_message");

                        Dialog error_popup_405=alertHandler.confirmation_dialog(getResources().getString(R.string.confirm_title),message_405);
                        CardView crv_confirm_405=(CardView)error_popup_405.findViewById(R.id.cvidconfirmdialogconfirm);

                        crv_confirm_405.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                error_popup_405.dismiss();
                                try{
                                    call_all_member_cloclout();
                                }catch (Exception e){

                                }

                            }
                        });

                        error_popup_405.show();
                        break;
                    default:
                        Toast.makeText(ScheduledDetails.this, jsonObject.getString("response_message"),Toast.LENGTH_LONG).show();
                }

                progress_dialog.dismiss();
                progress_dialog=null;
            }
            catch (Exception e){
                // On a parse failure the dialog is still dismissed.
                progress_dialog.dismiss();
            }
        }

    }
    /**
     * Searches by this job's id to reload its member and equipment lists.
     */
    private class SearchJobMembersAsync extends AsyncTask<Integer,Void,JSONObject> {
        Dialog progress_dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_dialog = alertHandler.loading_animation();
            progress_dialog.show();
        }

        @Override
        protected JSONObject doInBackground(Integer... params) {
            JSONObject jsonObject = null;

            try{
                // The search filters by JobId and the user; the other filters go out as empty
                // strings.
                JSONObject searchJSON = new JSONObject();
                searchJSON.put("JobId",params[0]);
                searchJSON.put("UserId",loged_user.getInt("userId"));
                searchJSON.put("JobStatus","");
                searchJSON.put("ScheduleStartFrom","");
                searchJSON.put("ScheduleStartTo","");
                searchJSON.put("PunchingType","");
                searchJSON.put("PunchingTimeFrom","");
                searchJSON.put("PunchingTimeTo","");

                Log.d("url",APIHandler.jobs_search);
                Log.d("postData",searchJSON.toString());

                URL url = new URL(APIHandler.jobs_search);
                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                httpURLConnection.setRequestProperty("Content-Type", "application/json");// Set some headers to inform server about the type of the content
                httpURLConnection.setRequestMethod("POST");

                //set headers
                String[] headers=stringHandler.header_data();
                httpURLConnection.setRequestProperty("TimeStamp",headers[0]);
                httpURLConnection.setRequestProperty("UserId",headers[1]);
                httpURLConnection.setRequestProperty("DeviceId",headers[2]);
                httpURLConnection.setRequestProperty("SecretKey",headers[3]);
                httpURLConnection.setRequestProperty("ApkVersion",headers[4]);

                OutputStreamWriter writer = new OutputStreamWriter(httpURLConnection.getOutputStream());
                writer.write(searchJSON.toString());
                writer.flush();

                int statusCode = httpURLConnection.getResponseCode();
                Log.d("statusCode",""+statusCode);
                Log.d("msg", httpURLConnection.getResponseMessage());
                
                if (statusCode ==  200) {//Reading
                    InputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                    String response = stringHandler. convertInputStreamToString(inputStream);
                    jsonObject = new JSONObject(response);
                }
                else {
                    jsonObject=new JSONObject();
                    jsonObject.put("response_code",0);
                    jsonObject.put("response_message",  httpURLConnection.getResponseMessage());
                }

            }catch (Exception e){
                Log.e("Exception-----",e.getMessage());
                try{
                    jsonObject=AppConstant.get_server_error_object();
                }catch (Exception ee){

                }
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.d("jsonObject",jsonObject.toString());

            //response handle
            try{

                if (jsonObject.getInt("response_code")==200){
                    Log.d("inside","if");

                    // Takes the first job in "jobs" and replaces both lists, then refreshes the
                    // equipment count and the member label.
                    JSONArray response_array=jsonObject.getJSONArray("jobs");

                    JSONObject jobObject =response_array.getJSONObject(0);
                    jobMembers=jobObject.getJSONArray("jobMembers");
                    jobEquipments=jobObject.getJSONArray("jobEquipments");
                    txt_equip_count.setText(""+jobEquipments.length());

                    set_job_members();


                }else if (jsonObject.getInt("response_code")==406){
                    String confirm_message=getResources().getString(R.string.authentication_error_message);
                    Dialog authentication_error_dialog=alertHandler.confirmation_dialog(getResources().getString(R.string.re_login),confirm_message);
                    CardView crv_confirm=(CardView)authentication_error_dialog.findViewById(R.id.cvidconfirmdialogconfirm);

                    crv_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sharedpreferencesHandler.set_logout();

                            Intent intent=new Intent(ScheduledDetails.this,LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();//activity finishing
                        }
                    });
                    authentication_error_dialog.show();
                }else {
                    Toast.makeText(ScheduledDetails.this, jsonObject.getString("response_message"),Toast.LENGTH_LONG).show();
                }

            }catch (Exception e){
                Log.e("Exception",e.getMessage());
            }


            // Dismissed after every outcome, including when the re-login dialog is shown.
            progress_dialog.dismiss();

        }
    }
    /**
     * Sends the member or equipment change built by member_modification to the job's own path.
     */
    private class PutJobAsync extends AsyncTask<JSONObject,Void,JSONObject> {
        Dialog loading_dialog=null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_dialog=alertHandler.loading_animation();
            loading_dialog.show();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            JSONObject jsonObject=null;
            try{
                JSONObject put_object=jsonObjects[0];

                // The URL is the jobs path followed by the job id taken from the body.
                URL url=new URL(APIHandler.jobs+"/"+put_object.getInt("jobId"));
                HttpURLConnection httpURLConnection= (HttpURLConnection)url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestMethod("PUT");

                //set headers
                String[] headers=stringHandler.header_data();
                httpURLConnection.setRequestProperty("TimeStamp",headers[0]);
                httpURLConnection.setRequestProperty("UserId",headers[1]);
                httpURLConnection.setRequestProperty("DeviceId",headers[2]);
                httpURLConnection.setRequestProperty("SecretKey",headers[3]);
                httpURLConnection.setRequestProperty("ApkVersion",headers[4]);

                if (put_object!= null) {//Writting
                    OutputStreamWriter writer= new OutputStreamWriter(httpURLConnection.getOutputStream());
                    writer.write(put_object.toString());
                    writer.flush();
                }

                Log.d("Method","PUT");
                Log.d("url",url.toString());
                Log.d("putobject",put_object.toString());

                int statusCode = httpURLConnection.getResponseCode();
                Log.d("statusCode",""+statusCode);


                if (statusCode ==  200) {//Reading
                    InputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                    String response = stringHandler. convertInputStreamToString(inputStream);
                    jsonObject = new JSONObject(response);
                }
                else {
                    jsonObject=new JSONObject();
                    jsonObject.put("response_code",0);
                    jsonObject.put("response_message",  "Internal Error");
                }

            }catch (Exception e){
                Log.e("doInBackground",e.getMessage());
                try{
                    jsonObject=AppConstant.get_server_error_object();
                }catch (Exception ee){

                }
            }
            Log.d("response_object",jsonObject.toString());
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try{
                Log.d("jsonObject",jsonObject.toString());
                loading_dialog.dismiss();
                loading_dialog=null;

                // When activity_finish_flag is set, which the switch does for UNSCHEDULED and
                // UNREPORTED jobs, success closes the screen. Otherwise each "member_response"
                // line is numbered from 1 in an okay dialog titled with the response message.
                // Example: lines "A" and "B" become "1 A" and "2 B", each followed by a newline.
                if (jsonObject.getInt("response_code")==200){

                    if (activity_finish_flag){
                        finish();
                    }else {
                        JSONArray member_response=jsonObject.getJSONArray("member_response");
                        StringBuilder builder=new StringBuilder();
                        for (int i=0;i<member_response.length();i++){
                            builder.append((i+1)+" "+member_response.getString(i));
                            builder.append("\n");
                        }
                        String message=builder.toString();
                        Log.d("message",message);
                        Dialog reponse_dialog=alertHandler.okay_dialog(jsonObject.getString("response_message"),message);
                        CardView crv_okay=(CardView)reponse_dialog.findViewById(R.id.cvidokaydialogconfirm);

                        crv_okay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reponse_dialog.dismiss();

                                // Refetches the job so that jobMembers, jobEquipments and their
                                // labels show what the server now holds.
                                get_all_members();
                            }
                        });

                        reponse_dialog.show();
                    }


                }else{
                    show_toast(jsonObject.getString("response_message"));
                }



            }catch (Exception e){

            }
        }
    }
    /**
     * POSTs one punch object to the multiple punching-out endpoint and closes the screen on
     * response_code 200; other codes show the server's message.
     */
    private class POSTAllMemberClockout extends AsyncTask<JSONObject,Void,JSONObject>{
        Dialog progress_dialog=null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_dialog=alertHandler.loading_animation();
            progress_dialog.show();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            JSONObject post_object=jsonObjects[0];
            JSONObject response_object=null;

            try{
                URL url=new URL(APIHandler.multiplepunchingout);
                HttpURLConnection httpURLConnection= (HttpURLConnection)url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                httpURLConnection.setRequestProperty("Content-Type", "application/json");// Set some headers to inform server about the type of the content
                httpURLConnection.setRequestMethod("POST");

                //set headers
                String[] headers=stringHandler.header_data();
                httpURLConnection.setRequestProperty("TimeStamp",headers[0]);
                httpURLConnection.setRequestProperty("UserId",headers[1]);
                httpURLConnection.setRequestProperty("DeviceId",headers[2]);
                httpURLConnection.setRequestProperty("SecretKey",headers[3]);
                httpURLConnection.setRequestProperty("ApkVersion",headers[4]);

                // The body is the object as passed, not wrapped in an array as the body of
                // POSTPUNCHINGASYNC is.
                if (post_object!= null) {//Writting
                    OutputStreamWriter writer= new OutputStreamWriter(httpURLConnection.getOutputStream());
                    writer.write(post_object.toString());
                    writer.flush();
                }
                int statusCode = httpURLConnection.getResponseCode();
                Log.d("statusCode",""+statusCode);
                Log.d("msg", httpURLConnection.getResponseMessage());

                if (statusCode ==  200) {//Reading
                    InputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                    String response = stringHandler. convertInputStreamToString(inputStream);
                    response_object = new JSONObject(response);
                }
                else {
                    response_object=new JSONObject();
                    response_object.put("response_code",statusCode);
                    response_object.put("response_message",httpURLConnection.getResponseMessage());
                }

            }catch (Exception e){
                try{
                    response_object=AppConstant.get_server_error_object();
                }catch (Exception ee){

                }
            }

            return response_object;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.d("jsonObject", jsonObject.toString());
            try
            {
                if (jsonObject.getInt("response_code")==200){
                    finish();
                }else {
                    Toast.makeText(ScheduledDetails.this, jsonObject.getString("response_message"),Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e){
            }

            progress_dialog.dismiss();
            progress_dialog=null;
        }
    }


}
