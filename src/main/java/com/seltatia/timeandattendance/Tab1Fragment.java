/*
 * Lists today's jobs for the signed-in user and opens a tapped job in ScheduledDetails. Every
 * onResume calls doPageOperation, which starts DOJOBSEARCHASYNC when InternetConnection reports a
 * connection and otherwise shows a centred toast. The task posts a job search limited to the
 * current date and a fixed set of statuses. If the body's response_code is 200, it rebuilds
 * jobsModels and the adapter. A code of 406 offers a re-login, and any other code shows the
 * no-result panel. The click handler reads jobsModels at the tapped position and passes the job,
 * the user's own membership values and the equipment list on as strings.
 */
package com.seltatia.timeandattendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.seltatia.timeandattendance.adapter.ScheduleListAdapter;
import com.seltatia.timeandattendance.model.JobsModel;
import com.seltatia.timeandattendance.utility.APIHandler;
import com.seltatia.timeandattendance.utility.AlertHandler;
import com.seltatia.timeandattendance.utility.AppConstant;
import com.seltatia.timeandattendance.utility.DateTimeHandeler;
import com.seltatia.timeandattendance.utility.InternetConnection;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;
import com.seltatia.timeandattendance.utility.StringHandler;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab1Fragment extends Fragment {

    ListView lst_tab_1;
    LinearLayout lnr_noresult;
    Context thiscontext;

    InternetConnection internetConnection = null;
    /**
     * Null until the first successful search. The adapter is built over this same list, so a list
     * position indexes it directly.
     */
    List<JobsModel> jobsModels = null;
    ScheduleListAdapter scheduleListAdapter = null;

    AlertHandler alertHandler = null;

    SharedpreferencesHandler sharedpreferencesHandler = null;
    JSONObject loged_user = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Context from the parent view group; the helpers, toasts and the detail Intent all use
        // it.
        thiscontext = container.getContext();

        internetConnection = new InternetConnection(thiscontext);

        alertHandler = new AlertHandler(thiscontext);

        sharedpreferencesHandler = new SharedpreferencesHandler(thiscontext);
        loged_user = sharedpreferencesHandler.get_user();

        View view = inflater.inflate(R.layout.fragment_one,null);
        lst_tab_1= view.findViewById(R.id.lvidtabonelistview);
        lnr_noresult = (LinearLayout) view.findViewById(R.id.llidtabonenoresult);

        // Hidden at start; it is shown only when a search returns a code other than 200 or 406.
        lnr_noresult.setVisibility(View.GONE);

        lst_tab_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                JobsModel jobsModel = jobsModels.get(i);

                // These defaults, 0 and null, are sent on when the user is not among the job's
                // members or reading the members throws.
                int jobUserId = 0;
                String jobStatus = null;

                try{

                    JSONArray jobMembers = jobsModel.getJobMembers();

                    // Linear scan; the first member whose memberId equals the logged-in userId
                    // supplies the status and jobUserId.
                    for(int index=0;index<jobMembers.length();index++){
                        JSONObject jobMember = jobMembers.getJSONObject(index);
                        if(loged_user.getInt("userId")==jobMember.getInt("memberId")){
                            jobStatus = jobMember.getString("jobStatus");
                            jobUserId = jobMember.getInt("jobUserId");
                            break;
                        }
                    }
                }catch (Exception e){}

                Log.d("job",jobsModel.getJobs().toString());
                Log.d("jobMembers",jobsModel.getJobMembers().toString());
                Log.d("jobEquipments",jobsModel.getJobEquipments().toString());

                // The JSON parts travel as strings, so ScheduledDetails has to parse them back.
                Intent intent = new Intent(thiscontext,ScheduledDetails.class);
                intent.putExtra("Job",jobsModel.getJobs().toString());
                intent.putExtra("jobUserId",jobUserId);
                intent.putExtra("jobStatus",jobStatus);
                intent.putExtra("jobMembers",jobsModel.getJobMembers().toString());
                intent.putExtra("jobEquipments",jobsModel.getJobEquipments().toString());
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("resume","strted");

        // Searching on each resume refreshes the list after returning from a job's details.
        doPageOperation();
    }

    private void doPageOperation(){

        if(internetConnection.intenetConnectivity()){
            // The host activity is passed so the task can show dialogs and finish the activity
            // when the user logs in again.
            new DOJOBSEARCHASYNC(getActivity(),lst_tab_1).execute();
        }else{
            show_toast(getResources().getString(R.string.internet_connection_error));
        }
    }

    private void show_toast(String msg){
        // The custom view from AlertHandler replaces the default toast look and is shown long and
        // centred.
        View toast_layout = alertHandler.custom_toast(msg);

        Toast toast = new Toast(thiscontext);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toast_layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * onPreExecute shows a loading dialog, doInBackground posts the search off the main thread,
     * and onPostExecute updates the list on the main thread and then dismisses the dialog. Its
     * helper fields shadow the fragment's fields of the same names.
     */
    private class DOJOBSEARCHASYNC extends AsyncTask<Void,Void,JSONObject> {

        Activity mContex;
        ListView lst_view;

        AlertHandler alertHandler = null;
        Dialog progress_dialog = null;

        SharedpreferencesHandler sharedpreferencesHandler = null;
        /**
         * Read fresh from preferences when the task is built, separate from the fragment's copy.
         */
        JSONObject loged_user = null;

        DateTimeHandeler dateTimeHandeler = null;

        StringHandler stringHandler = null;

        public DOJOBSEARCHASYNC(Activity mContex,ListView lst_view) {
            this.mContex = mContex;
            this.lst_view = lst_view;

            alertHandler = new AlertHandler(mContex);

            sharedpreferencesHandler = new SharedpreferencesHandler(mContex);
            loged_user = sharedpreferencesHandler.get_user();

            dateTimeHandeler = new DateTimeHandeler(mContex);

            stringHandler = new StringHandler(mContex);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown before the request starts; it is dismissed at the end of onPostExecute.
            progress_dialog = alertHandler.loading_animation();
            progress_dialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {

            JSONObject jsonObject = null;

            try {
                JSONObject postDataParams = new JSONObject();
                // ScheduleStartFrom and ScheduleStartTo are both today's date in server format,
                // limiting the search to one day. The punching filters are sent empty.
                postDataParams.put("JobId",0);
                postDataParams.put("UserId", loged_user.getInt("userId"));
                // The statuses go as one comma-separated string, not a JSON array.
                postDataParams.put("JobStatus", "PROGRESSING,PAUSE,SCHEDULED,UNREPORTED");
                postDataParams.put("ScheduleStartFrom",dateTimeHandeler.current_Date_in_server_format());
                postDataParams.put("ScheduleStartTo",dateTimeHandeler.current_Date_in_server_format());
                postDataParams.put("PunchingType","");
                postDataParams.put("PunchingTimeFrom","");
                postDataParams.put("PunchingTimeTo","");

                Log.d("tab","Todays_job");
                Log.d("url", APIHandler.jobs_search);
                Log.d("postData", postDataParams.toString());

                URL url = new URL(APIHandler.jobs_search);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                // setDoOutput must be true before getOutputStream, or the JSON body could not be
                // written.
                conn.setRequestMethod("POST");

                // Header values are read by position: index 0 is TimeStamp, 1 UserId, 2 DeviceId,
                // 3 SecretKey and 4 ApkVersion. The array must hold at least five entries.
                String[] header_data = stringHandler.header_data();
                conn.setRequestProperty("TimeStamp", header_data[0]);
                conn.setRequestProperty("UserId", header_data[1]);
                conn.setRequestProperty("DeviceId", header_data[2]);
                conn.setRequestProperty("SecretKey", header_data[3]);
                conn.setRequestProperty("ApkVersion",header_data[4]);

                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                writer.write(postDataParams.toString());
                writer.flush();

                // getResponseCode completes the request and waits for the reply. Only HTTP 200
                // parses the body. Any other status yields a local object with response_code 0,
                // which onPostExecute treats as no result.
                int responseCode = conn.getResponseCode();
                Log.d("statusCode", "" + responseCode);
                Log.d("msg", conn.getResponseMessage());

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedInputStream responseData = new  BufferedInputStream(conn.getInputStream());
                    jsonObject = new JSONObject(stringHandler.convertInputStreamToString(responseData));

                } else {
                    //Server error
                    jsonObject = new JSONObject();
                    jsonObject.put("response_code",0);
                    jsonObject.put("response_message",conn.getResponseMessage());
                }

            }catch (Exception e){
                Log.e("Exception-----",""+e.getMessage());
                try{
                    // Any failure, such as network, malformed URL or unparsable body, is replaced
                    // by the shared server-error object from AppConstant.
                    jsonObject = AppConstant.get_server_error_object();
                }catch (Exception e1){}
            }

            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            Log.d("jsonObject",jsonObject.toString());

            try{

                // The response_code is the one inside the JSON body, separate from the HTTP status
                // checked earlier; 200 here means the search succeeded.
                if(jsonObject.getInt("response_code")==200){
                    Log.d("inside","if");
                    lnr_noresult.setVisibility(View.GONE);
                    lst_view.setVisibility(View.VISIBLE);

                    // Each entry holds a "jobs" object plus "jobMembers" and "jobEquipments"
                    // arrays.
                    JSONArray jsonArray = jsonObject.getJSONArray("jobs");
                    Log.d("jobs",jsonArray.toString());
                    // Each complete result replaces the list, so the click handler reads the
                    // latest search.
                    List<JobsModel> models = new ArrayList<>();
                    for(int index=0;index<jsonArray.length();index++){
                        JSONObject obj = jsonArray.getJSONObject(index);
                        Log.d("obj",obj.toString());
                        // Every entry needs "jobs", "jobMembers" and "jobEquipments". If one is
                        // missing, the whole refresh aborts and the previous list and adapter stay.
                        models.add(new JobsModel(obj.getJSONObject("jobs"),obj.getJSONArray("jobMembers"),obj.getJSONArray("jobEquipments")));
                    }
                    jobsModels = models;

                    Log.d("jobsModels.size",""+jobsModels.size());

                    // A new adapter over the new list keeps the rows and the click positions in
                    // step.
                    scheduleListAdapter = new ScheduleListAdapter(thiscontext,jobsModels);
                    lst_view.setAdapter(scheduleListAdapter);

                //Invalid Acess Token Error
                }else if(jsonObject.getInt("response_code")==406){//re-login
                    Dialog dialog = alertHandler.confirmation_dialog(getResources().getString(R.string.re_login),getResources().getString(R.string.authentication_error_message));

                    CardView crv_confirm = (CardView) dialog.findViewById(R.id.cvidconfirmdialogconfirm);
                    crv_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirming clears the stored login, opens LoginActivity with
                            // FLAG_ACTIVITY_CLEAR_TOP and finishes the host activity.
                            sharedpreferencesHandler.set_logout();
                            Intent intent = new Intent(mContex, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            mContex.finish();
                        }
                    });

                    dialog.show();

                    //Other errors
                }else{
                    // Covers response_code 0 from a non-200 HTTP reply and any other code besides
                    // 200 and 406.
                    lst_view.setVisibility(View.GONE);
                    lnr_noresult.setVisibility(View.VISIBLE);
                }

            }catch (Exception e){
                Log.e("Exception",e.getMessage());
            }

            // Skips dismissing a dialog whose window belongs to an activity that has already been
            // destroyed.
            if (!mContex.isDestroyed()) {
                progress_dialog.dismiss();
            }
        }

        @Override
        protected void onCancelled(JSONObject jsonObject) {
            super.onCancelled(jsonObject);
        }
    }
}
