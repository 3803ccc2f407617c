/*
 * Lists the signed-in user's UNSCHEDULED jobs and opens the details screen for a tapped job, with
 * the same flow as Tab4Fragment. onCreateView prepares helpers, the stored user, the views and the
 * click handler. Each onResume checks connectivity and starts DOJOBSEARCHASYNC, whose background
 * step posts the search and whose main-thread step turns the reply into JobsModel entries, a
 * re-login prompt or the no-result panel. The task stores the parsed list in jobsModels, and the
 * click handler reads it back by position to build the intent extras.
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
 * Fields are filled in onCreateView and by the search task, so none are ready before the view is
 * created.
 */
public class Tab5Fragment extends Fragment {
    InternetConnection internetConnection = null;
    SharedpreferencesHandler sharedpreferencesHandler = null;
    /**
     * User object read once when the view is created; its userId is matched against memberId
     * values on click.
     */
    JSONObject loged_user = null;
    Context thiscontext;
    /**
     * Jobs in the order the adapter shows them; null before any successful search, and swapped for
     * a new list after each one.
     */
    List<JobsModel> jobsModels = null;
    ScheduleListAdapter scheduleListAdapter = null;
    AlertHandler alertHandler = null;
    /**
     * The task shows either this list or the no-result panel, except on 406, when neither changes.
     */
    ListView lst_tab_5;
    LinearLayout lnr_noresult;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Context comes from the parent container and is needed by every helper created below.
        thiscontext = container.getContext();
        internetConnection = new InternetConnection(thiscontext);
        alertHandler = new AlertHandler(thiscontext);
        sharedpreferencesHandler = new SharedpreferencesHandler(thiscontext);
        loged_user = sharedpreferencesHandler.get_user();

        // Shares the fragment_three layout and its view ids; the empty-state panel starts hidden.
        View v = inflater.inflate(R.layout.fragment_three, null);
        lst_tab_5 = v.findViewById(R.id.lvidtabthreelistview);
        lnr_noresult =  v.findViewById(R.id.llidtabthreenoresult);
        lnr_noresult.setVisibility(View.GONE);

        lst_tab_5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position maps straight into jobsModels because the adapter was
                // created from that list.
                JobsModel jobsModel = jobsModels.get(position);

                // If no member matches the user, the extras carry jobUserId 0 and a null status.
                int jobUserId=0;
                String jobStatus = null;

                try {
                    JSONArray jobMembers = jobsModel.getJobMembers();
                    for (int i = 0; i < jobMembers.length(); i++) {
                        JSONObject jm = jobMembers.getJSONObject(i);
                        // Example: userId 5 with members whose memberId are 5 and 9 takes the
                        // first entry's jobStatus and jobUserId and breaks; a JSON error keeps the
                        // defaults.
                        if (loged_user.getInt("userId") == jm.getInt("memberId")) {
                            jobStatus = jm.getString("jobStatus");
                            jobUserId = jm.getInt("jobUserId");
                            break;
                        }
                    }
                }catch (Exception e){}

                // Job, members and equipments are passed as JSON strings for ScheduledDetails to
                // parse.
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
     * Toast whose view comes from AlertHandler, centred and shown for the long duration.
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
     * Starts a search only with a connection; without one it shows a toast and leaves the list
     * unchanged.
     */
    private void doPageOperation(){
        if(internetConnection.intenetConnectivity()){
            // A fresh task each time, since one AsyncTask can run only once.
            DOJOBSEARCHASYNC doschedule_search = new DOJOBSEARCHASYNC(getActivity(), lst_tab_5);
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
     * Inner task that can read and write the fragment's lnr_noresult, thiscontext and jobsModels;
     * its own alertHandler, sharedpreferencesHandler and loged_user shadow the fragment's and come
     * from the Activity.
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
         * The Activity passed in is used to build every helper, so it has to be non-null here.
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
            // The loading dialog covers the request and is closed at the end of onPostExecute.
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

                // Searches by UserId and the single status UNSCHEDULED; JobId 0 and the empty date
                // and punch fields leave those filters unset.
                postData.put("JobId",0);
                postData.put("UserId",loged_user.getInt("userId"));
                postData.put("JobStatus","UNSCHEDULED");
                postData.put("ScheduleStartFrom","");
                postData.put("ScheduleStartTo","");
                postData.put("PunchingType","");
                postData.put("PunchingTimeFrom","");
                postData.put("PunchingTimeTo","");

                Log.d("url",APIHandler.jobs_search);
                Log.d("postData",postData.toString());

                url = new URL(APIHandler.jobs_search);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type","application/json");
                connection.setRequestMethod("POST");

                // Headers are taken by index 0 to 4, so the array's order has to match these
                // names.
                String[] header_data = stringHandler.header_data();

                connection.setRequestProperty("TimeStamp",header_data[0]);
                connection.setRequestProperty("UserId",header_data[1]);
                connection.setRequestProperty("DeviceId",header_data[2]);
                connection.setRequestProperty("SecretKey",header_data[3]);
                connection.setRequestProperty("ApkVersion",header_data[4]);

                // Writing and flushing comes before getResponseCode, which sends the request and
                // blocks for the reply.
                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(postData.toString());
                writer.flush();

                int statusCode = connection.getResponseCode();
                Log.d("statusCode",statusCode+"");
                Log.d("msg",connection.getResponseMessage());

                // Any status other than 200, such as 404, gives response_code 0, which
                // onPostExecute shows as no result.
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
                // Should the error object itself fail, null is returned and passed to
                // onPostExecute.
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

                    // Every element needs a jobs object and jobMembers and jobEquipments arrays;
                    // one missing key aborts parsing and keeps the earlier jobsModels.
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
                    // Set only once the whole array has parsed, so clicks never index a partial
                    // list.
                    jobsModels = models;

                    Log.d("jobsModels.size",""+jobsModels.size());

                    // A new adapter is created for each successful result.
                    scheduleListAdapter = new ScheduleListAdapter(thiscontext,jobsModels);
                    lst_view.setAdapter(scheduleListAdapter);

                } else {
                    // 406 keeps the list as it is and asks the user to log in again.
                    if (jsonObject.getInt("response_code") == 406) {
                        Dialog confrm = alertHandler.confirmation_dialog(
                                getResources().getString(R.string.re_login),
                                getResources().getString(R.string.authentication_error_message)
                        );
                        CardView doyes = confrm.findViewById(R.id.cvidconfirmdialogconfirm);
                        doyes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Logs the user out, starts LoginActivity with CLEAR_TOP and
                                // finishes the hosting activity.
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
            // After the try, so the dialog closes even when parsing fails; skipped if the Activity
            // is already destroyed.
            if (!mContex.isDestroyed()) {
                progress_dialog.dismiss();
            }


        }
    }

}
