/*
 * Shows the signed-in user's jobs whose status is COMPLETED or VERIFIED as a list, and opens a
 * details screen for a tapped job. onCreateView inflates the layout, caches helpers and the stored
 * user, and wires the item click. onResume then calls doPageOperation, which checks connectivity
 * and starts DOJOBSEARCHASYNC. That task posts a search request on a background thread, and back
 * on the main thread it either fills jobsModels and the adapter, offers a re-login on code 406, or
 * shows the no-result panel. jobsModels is the shared state: the task writes it and the click
 * handler reads it by list position.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

/**
 * Fields are set in onCreateView and by the search task rather than in a constructor, so they are
 * only usable once the view exists.
 */
public class Tab4Fragment extends Fragment {

    InternetConnection internetConnection = null;
    SharedpreferencesHandler sharedpreferencesHandler = null;
    /**
     * Stored user read once in onCreateView; its userId picks this user's entry out of each job's
     * member list on click.
     */
    JSONObject loged_user = null;
    Context thiscontext;
    /**
     * Parsed jobs in display order; null until the first successful search, then replaced as a
     * whole each time a search succeeds.
     */
    List<JobsModel> jobsModels = null;
    ScheduleListAdapter scheduleListAdapter = null;
    AlertHandler alertHandler = null;
    /**
     * On a 200 result the list is shown and the panel hidden, on other non-406 results the
     * reverse; a 406 leaves both as they were.
     */
    ListView lst_tab_4;
    LinearLayout lnr_noresult;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context is taken from the parent container before any helper that needs one is
        // built.
        thiscontext = container.getContext();
        internetConnection = new InternetConnection(thiscontext);
        alertHandler = new AlertHandler(thiscontext);
        sharedpreferencesHandler = new SharedpreferencesHandler(thiscontext);
        loged_user = sharedpreferencesHandler.get_user();

        // Uses the fragment_three layout; the no-result panel starts hidden until a search reports
        // nothing usable.
        View v = inflater.inflate(R.layout.fragment_three, null);
        lst_tab_4 = v.findViewById(R.id.lvidtabthreelistview);
        lnr_noresult =  v.findViewById(R.id.llidtabthreenoresult);
        lnr_noresult.setVisibility(View.GONE);

        lst_tab_4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes jobsModels directly, which lines up because the adapter is
                // built from this same list.
                JobsModel jobsModel = jobsModels.get(position);

                // Defaults passed on when the user is not among the members: jobUserId 0 and a
                // null status.
                int jobUserId=0;
                String jobStatus = null;

                try {
                    JSONArray jobMembers = jobsModel.getJobMembers();
                    for (int i = 0; i < jobMembers.length(); i++) {
                        JSONObject jm = jobMembers.getJSONObject(i);
                        // Example: logged userId 12 with members whose memberId are 7 and 12 takes
                        // jobStatus and jobUserId from the second entry and stops; a JSON error
                        // keeps whatever was found so far.
                        if (loged_user.getInt("userId") == jm.getInt("memberId")) {
                            jobStatus = jm.getString("jobStatus");
                            jobUserId = jm.getInt("jobUserId");
                            break;
                        }
                    }
                }catch (Exception e){}

                // The job, its members and its equipments travel as JSON text, so ScheduledDetails
                // has to parse them back.
                Intent go_to_details = new Intent(thiscontext, ScheduledDetails.class);
                go_to_details.putExtra("Job", jobsModel.getJobs().toString());
                go_to_details.putExtra("jobUserId", jobUserId);
                go_to_details.putExtra("jobStatus", jobStatus);
                go_to_details.putExtra("jobMembers", jobsModel.getJobMembers().toString());
                go_to_details.putExtra("jobEquipments", jobsModel.getJobEquipments().toString());
                startActivity(go_to_details);
            }
        });

        return v;
    }

    /**
     * Builds the toast from AlertHandler's custom view and shows it centred for the long duration.
     */
    private void show_toast(String msg) {
        View vi = alertHandler.custom_toast(msg);
        Toast t = new Toast(thiscontext);
        t.setDuration(Toast.LENGTH_LONG);
        t.setView(vi);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    /**
     * Runs the search only when connected; otherwise a toast appears and the current list stays as
     * it is.
     */
    private void doPageOperation(){
        if(internetConnection.intenetConnectivity()){
            // A new task on every call, because an AsyncTask instance can be executed only once.
            DOJOBSEARCHASYNC doschedule_search = new DOJOBSEARCHASYNC(getActivity(),lst_tab_4);
            doschedule_search.execute();
        }else{
            show_toast(getResources().getString(R.string.internet_connection_error));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        doPageOperation();
    }

    /**
     * Non-static inner task, so it reaches the fragment's lnr_noresult, thiscontext and
     * jobsModels; its own handler and user fields shadow the fragment's and are built from the
     * Activity.
     */
    private class DOJOBSEARCHASYNC extends AsyncTask<Void, Void, JSONObject> {
        AlertHandler alertHandler = null;
        Dialog progress_dialog = null;
        SharedpreferencesHandler sharedpreferencesHandler = null;
        JSONObject loged_user = null;
        DateTimeHandeler dateTimeHandeler = null;
        StringHandler stringHandler = null;
        Activity mContex;
        ListView lst_view;

        /**
         * Every helper here is built from the passed Activity, so it must be non-null when the
         * task is created.
         */
        public DOJOBSEARCHASYNC(Activity _mContex, ListView _lst_view) {
            mContex = _mContex;
            lst_view = _lst_view;
            alertHandler = new AlertHandler(mContex);
            sharedpreferencesHandler = new SharedpreferencesHandler(mContex);
            loged_user = sharedpreferencesHandler.get_user();
            dateTimeHandeler = new DateTimeHandeler(mContex);
            stringHandler = new StringHandler(mContex);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Loading dialog shown on the main thread before the request and dismissed at the end
            // of onPostExecute.
            progress_dialog = alertHandler.loading_animation();
            progress_dialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject json = null;
            try {
                URL url = null;
                JSONObject postData = new JSONObject();
                JSONObject return_object = null;

                // Only UserId and JobStatus carry values; JobId 0 and the empty date and punch
                // filters leave those criteria blank, and the status list is comma-separated.
                postData.put("JobId",0);
                postData.put("UserId",loged_user.getInt("userId"));
                postData.put("JobStatus","COMPLETED,VERIFIED");
                postData.put("ScheduleStartFrom","");
                postData.put("ScheduleStartTo","");
                postData.put("PunchingType","");
                postData.put("PunchingTimeFrom","");
                postData.put("PunchingTimeTo","");

                Log.d("url",APIHandler.jobs_search);
                Log.d("postData_____",postData.toString());

                url = new URL(APIHandler.jobs_search);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type","application/json");
                connection.setRequestMethod("POST");

                // header_data is read by index 0 to 4, so its order must match the header names
                // set below.
                String[] header_data = stringHandler.header_data();

                connection.setRequestProperty("TimeStamp",header_data[0]);
                connection.setRequestProperty("UserId",header_data[1]);
                connection.setRequestProperty("DeviceId",header_data[2]);
                connection.setRequestProperty("SecretKey",header_data[3]);
                connection.setRequestProperty("ApkVersion",header_data[4]);

                // The body is written and flushed before getResponseCode, which sends the request
                // and waits for the reply.
                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(postData.toString());
                writer.flush();

                int statusCode = connection.getResponseCode();
                Log.d("statusCode",statusCode+"");
                Log.d("msg",connection.getResponseMessage());

                // Only exactly 200 reads the body; for example a 500 yields response_code 0 with
                // the HTTP message, which onPostExecute treats as no result.
                if (statusCode == 200) {
                    InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    String response_string = stringHandler.convertInputStreamToString(inputStream);
                    return_object = new JSONObject(response_string);
                }else {
                    return_object = new JSONObject();
                    return_object.put("response_code", 0);
                    return_object.put("response_message", connection.getResponseMessage());
                }
                return return_object;

            } catch (Exception e) {
                // If building the error object also throws, json stays null and that null is what
                // onPostExecute receives.
                try {
                    json = AppConstant.get_server_error_object();
                } catch (Exception es) {

                }
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.d("jsonObject", jsonObject.toString());
            try {
                if (jsonObject.getInt("response_code") == 200) {
                    Log.d("inside",  "if");
                    lnr_noresult.setVisibility(View.GONE);
                    lst_view.setVisibility(View.VISIBLE);

                    // Each element must hold a jobs object plus jobMembers and jobEquipments
                    // arrays; a missing key throws, ends parsing and leaves jobsModels as it was.
                    JSONArray jobs = jsonObject.getJSONArray("jobs");
                    Log.d("jobs",jobs.toString());
                    List<JobsModel> models = new ArrayList<>();

                    for (int i = 0; i < jobs.length(); i++) {
                        JSONObject obj = jobs.getJSONObject(i);
                        Log.d("obj", obj.toString());

                        models.add(new JobsModel(obj.getJSONObject("jobs"),
                                obj.getJSONArray("jobMembers"),
                                obj.getJSONArray("jobEquipments")));
                    }
                    // Assigned only after every element has parsed, so the click handler never
                    // sees a half-built list.
                    jobsModels = models;

                    Log.d("jobsModels.size",""+jobsModels.size());

                    // A fresh adapter per result instead of updating the previous one.
                    scheduleListAdapter = new ScheduleListAdapter(thiscontext,jobsModels);
                    lst_view.setAdapter(scheduleListAdapter);

                } else {
                    // On 406 the list is left untouched and the user is asked to sign in again.
                    if (jsonObject.getInt("response_code") == 406) {
                        Dialog confrm = alertHandler.confirmation_dialog(
                                getResources().getString(R.string.re_login),
                                getResources().getString(R.string.authentication_error_message)
                        );
                        CardView doyes = confrm.findViewById(R.id.cvidconfirmdialogconfirm);
                        doyes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clears the stored login, opens LoginActivity with CLEAR_TOP,
                                // then finishes the hosting activity.
                                sharedpreferencesHandler.set_logout();
                                Intent in = new Intent(mContex, LoginActivity.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(in);
                                mContex.finish();
                            }
                        });
                        confrm.show();
                    } else {
                        lst_view.setVisibility(View.GONE);
                        lnr_noresult.setVisibility(View.VISIBLE);
                    }
                }
            }catch (Exception e){
                Log.e("Exception",e.getMessage() );
            }
            // Placed after the try so a parsing error still closes the dialog; skipped once the
            // Activity is destroyed.
            if (!mContex.isDestroyed()) {
                progress_dialog.dismiss();
            }
        }
    }

}
