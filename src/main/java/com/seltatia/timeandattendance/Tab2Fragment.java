/*
 * Lists the logged-in user's jobs from a server search and opens a details screen for the job
 * tapped. onCreateView inflates the list and a no-result panel and sets up the click handler. Each
 * onResume checks connectivity and starts DOJOBSEARCHASYNC. That task posts a JSON filter off the
 * main thread, using tomorrow's date as ScheduleStartFrom. Back on the main thread it fills
 * jobsModels and the adapter, shows the no-result panel, or asks for a new login. The click
 * handler reads jobsModels and loged_user, so the task and the list share that state.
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
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
*
* Tab 2 - Fragment which displays the Scheduled jobs assigned to logged user
*
* */
public class Tab2Fragment extends Fragment {
    /**
     * Context of the parent container, set in onCreateView and used by the toast, the detail
     * intent and the adapter the task builds.
     */
    Context thiscontext;
    ListView lst_tab_2;
    /**
     * Panel shown in place of the list when the search does not end with response_code 200. It is
     * hidden at creation.
     */
    LinearLayout lnr_noresult;

    InternetConnection internetConnection=null;
    /**
     * Rows behind the list, indexed by list position. The task's onPostExecute replaces the whole
     * list and the click handler reads it.
     */
    List<JobsModel> jobsModels=null;
    ScheduleListAdapter scheduleListAdapter=null;
    AlertHandler alertHandler=null;

    SharedpreferencesHandler sharedpreferencesHandler=null;
    /**
     * User record read once from shared preferences. On click, its userId is matched against each
     * job member's memberId.
     */
    JSONObject loged_user=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Takes the context from the parent view, so this relies on a non-null container.
        thiscontext=container.getContext();

        internetConnection=new InternetConnection(thiscontext);
        alertHandler=new AlertHandler(thiscontext);
        sharedpreferencesHandler=new SharedpreferencesHandler(thiscontext);

        loged_user=sharedpreferencesHandler.get_user();


        View view= inflater.inflate(R.layout.fragment_two, null);

        lst_tab_2= view.findViewById(R.id.lvidtabtwolistview);
        lnr_noresult=view.findViewById(R.id.llidtabtwonoresult);
        lnr_noresult.setVisibility(View.GONE);

        lst_tab_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Walks the job's members and takes the first entry whose memberId equals the
                // logged-in userId. Example: members [{memberId 7, jobUserId 31}, {memberId 12,
                // jobUserId 40, jobStatus SCHEDULED}] with userId 12 give jobUserId 40 and status
                // SCHEDULED. With no match, or a JSON error before a match, the defaults remain:
                // status null and jobUserId 0.
                JobsModel jobsModel=jobsModels.get(position);
                String strJobStatus=null;
                int intJobUserId=0;
                try {
                    JSONArray jobMembers=jobsModel.getJobMembers();
                    for(int i=0;i<jobMembers.length();i++)
                    {
                        JSONObject jsonobject=jobMembers.getJSONObject(i);

                        if(loged_user.getInt("userId")==jsonobject.getInt("memberId"))
                        {
                            strJobStatus=jsonobject.getString("jobStatus");
                            intJobUserId=jsonobject.getInt("jobUserId");
                            break;
                        }
                    }
                }
                catch (Exception e)
                {

                }

                // Passes the job, its members and its equipment to ScheduledDetails as JSON
                // strings, along with the user's own status and jobUserId found above.
                Intent intent=new Intent(thiscontext, ScheduledDetails.class);
                intent.putExtra("Job",jobsModel.getJobs().toString());
                intent.putExtra("jobUserId",intJobUserId);
                intent.putExtra("jobStatus",strJobStatus);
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
        // Searches again on every resume, so coming back from ScheduledDetails or to this tab
        // reloads the list.
        doPageOperation();
    }

    private void doPageOperation()
    {

        // With no connection no task starts and the list keeps what it showed before; only the
        // toast appears.
        if(internetConnection.intenetConnectivity())
        {
            new DOJOBSEARCHASYNC(getActivity(),lst_tab_2).execute();
        }
        else
        {
            show_toast(getResources().getString(R.string.internet_connection_error));
        }
    }

    /**
     * Shows AlertHandler's custom toast view centered on screen for the long duration.
     */
    private void show_toast(String strText) {
        View customToastroot = alertHandler.custom_toast(strText);
        Toast customtoast = new Toast(thiscontext);
        customtoast.setDuration(Toast.LENGTH_LONG);
        customtoast.setView(customToastroot);
        customtoast.setGravity(Gravity.CENTER, 0, 0);
        customtoast.show();
    }

    /**
     * Runs one search per instance, with onPreExecute and onPostExecute on the main thread and
     * doInBackground off it. Its alertHandler, sharedpreferencesHandler and loged_user shadow the
     * fragment's fields, while lnr_noresult, jobsModels and thiscontext refer to the fragment's
     * own.
     */
    private class DOJOBSEARCHASYNC extends AsyncTask<Void, Void, JSONObject> {


        AlertHandler alertHandler=null;
        Dialog progress_dialog=null;
        SharedpreferencesHandler sharedpreferencesHandler=null;
        JSONObject loged_user=null;
        DateTimeHandeler dateTimeHandeler=null;
        StringHandler stringHandler=null;

        Activity mContex=null;
        ListView lst_view=null;

        /**
         * Reads the user record from shared preferences again when the task is created, instead of
         * using the fragment's copy.
         */
        public DOJOBSEARCHASYNC(Activity context, ListView listView) {


            mContex = context;
            this.lst_view=listView;
            alertHandler=new AlertHandler(mContex);
            sharedpreferencesHandler=new SharedpreferencesHandler(mContex);
            loged_user=sharedpreferencesHandler.get_user();
            dateTimeHandeler=new DateTimeHandeler(mContex);
            stringHandler=new StringHandler(mContex);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog stays up until the end of onPostExecute.
            progress_dialog= alertHandler.loading_animation();
            progress_dialog.show();

        }

        @Override
        protected JSONObject doInBackground(Void... voids) {

            JSONObject response_object = null;

            try {


                // Filter body: JobId 0, status SCHEDULED, this user's id, and tomorrow's date from
                // DateTimeHandeler as ScheduleStartFrom. The remaining fields are sent as empty
                // strings.
                JSONObject postData =new JSONObject();
                postData.put("JobId",0);
                postData.put("UserId",loged_user.getInt("userId"));
                postData.put("JobStatus","SCHEDULED");
                postData.put("ScheduleStartFrom",dateTimeHandeler.getTomorrow());
                postData.put("ScheduleStartTo","");
                postData.put("PunchingType","");
                postData.put("PunchingTimeFrom","");
                postData.put("PunchingTimeTo","");


                Log.d("url", APIHandler.jobs_search);
                Log.d("postData", postData.toString());

                URL url = new URL(APIHandler.jobs_search);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("POST");


                // header_data is read by position: indexes 0 to 4 fill TimeStamp, UserId,
                // DeviceId, SecretKey and ApkVersion in that order.
                String strHeaderData[]=stringHandler.header_data();
                conn.setRequestProperty("TimeStamp", strHeaderData[0]);
                conn.setRequestProperty("UserId", strHeaderData[1]);
                conn.setRequestProperty("DeviceId", strHeaderData[2]);
                conn.setRequestProperty("SecretKey", strHeaderData[3]);
                conn.setRequestProperty("ApkVersion", strHeaderData[4]);

                OutputStreamWriter writer= new OutputStreamWriter(conn.getOutputStream());
                writer.write(postData.toString());
                writer.flush();
                // getResponseCode completes the request with the body written above and waits for
                // the reply status.
                int statusCode =  conn.getResponseCode();
                Log.d("statusCode", String.valueOf(statusCode));
                Log.d("msg", conn.getResponseMessage());
                // Only an HTTP 200 body is parsed. Its own response_code field then decides what
                // onPostExecute does.
                if(statusCode==HttpURLConnection.HTTP_OK){
                    InputStream inputstream = new BufferedInputStream(conn.getInputStream());
                    String response_string = stringHandler.convertInputStreamToString(inputstream);
                    response_object=new JSONObject(response_string);
                }
                else {
                    // Any other HTTP status becomes response_code 0. For example, HTTP 500 yields
                    // 0, and onPostExecute shows the no-result panel for it.
                    response_object=new JSONObject();
                    response_object.put("response_code",0);
                    response_object.put("response_message",conn.getResponseMessage());
                }


            } catch (Exception ex) {
                try {
                    // Network, I/O or JSON failures return AppConstant's server error object in
                    // place of a reply.
                    response_object= AppConstant.get_server_error_object();


                }catch (Exception ex1){

                }
            }
            return response_object;

        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            Log.d("jsonObject",jsonObject.toString());


            try {

                // There are three outcomes: 200 fills the list, 406 asks for a new login, and any
                // other code, including the 0 built for non-200 replies, shows the no-result
                // panel.
                if(jsonObject.getInt("response_code")==HttpURLConnection.HTTP_OK )
                {
                    Log.d("inside","if");
                    lnr_noresult.setVisibility(View.GONE);
                    lst_view.setVisibility(View.VISIBLE);
                    // Each element must hold a jobs object plus jobMembers and jobEquipments
                    // arrays. A missing key throws into the catch below.
                    JSONArray jsonArray=jsonObject.getJSONArray("jobs");
                    Log.d("jobs",jsonArray.toString());
                    // A fresh list on each complete refresh. The click listener reads this field.
                    List<JobsModel> models=new ArrayList<>();
                    JSONObject obj=null;
                    for (int i=0;i<jsonArray.length();i++) {
                        obj = jsonArray.getJSONObject(i);
                        Log.d("obj", obj.toString());
                        models.add(new JobsModel(obj.getJSONObject("jobs"),obj.getJSONArray("jobMembers"),obj.getJSONArray("jobEquipments")));
                    }
                    // Assigned only after the loop finishes, so a parse error partway leaves the
                    // earlier list and adapter untouched for the click handler.
                    jobsModels=models;

                    Log.d("jobsModels.size",""+jobsModels.size());
                    // A new adapter is built on each refresh rather than updating the existing
                    // one.
                    scheduleListAdapter=new ScheduleListAdapter(thiscontext,jobsModels);
                    lst_view.setAdapter(scheduleListAdapter);

                }
                else if(jsonObject.getInt("response_code") == 406) {
                    // authentication rejected, ask the user to log in again
                    Dialog warning_dialog = alertHandler.confirmation_dialog(getResources().getString(R.string.re_login), getResources().getString(R.string.authentication_error_message));
                    CardView cvconfirm = warning_dialog.findViewById(R.id.cvidconfirmdialogconfirm);
                    cvconfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming clears the stored login, opens LoginActivity with
                            // FLAG_ACTIVITY_CLEAR_TOP and finishes the host activity.
                            sharedpreferencesHandler.set_logout();
                            Intent intent = new Intent(mContex, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            mContex.finish();
                        }
                    });
                    warning_dialog.show();
                }
                else
                {
                    lst_view.setVisibility(View.GONE);
                    lnr_noresult.setVisibility(View.VISIBLE);
                }


            }
            catch (Exception ex){
                // Errors here are only logged, and the views keep their previous state.
                Log.e("Exception", ex.getMessage());



            }
            // Runs after every outcome, including a caught exception, so the loading dialog always
            // closes unless the activity is already destroyed.
            if (!mContex.isDestroyed()) {
                progress_dialog.dismiss();
            }


        }
    }

}
