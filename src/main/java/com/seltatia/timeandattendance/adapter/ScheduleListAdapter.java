/*
 * Shows one row per JobsModel with the job's customer, project, site and scheduled start date,
 * plus a status badge and colour strip. The status shown is not the job's own but that of the
 * signed-in user: the constructor reads the user object once from SharedpreferencesHandler, and
 * getView scans the job's member array for the entry whose memberId equals that user's userId. The
 * status text is mapped to a numeric state, and the state picks the strip colour and badge
 * drawable. All of getView runs inside one try block with an empty catch, so a JSON or lookup
 * failure returns a partly filled row.
 */
package com.seltatia.timeandattendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltatia.timeandattendance.R;
import com.seltatia.timeandattendance.model.JobsModel;
import com.seltatia.timeandattendance.utility.DateTimeHandeler;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;
import com.seltatia.timeandattendance.utility.StringHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleListAdapter extends BaseAdapter {
    // Declare Variables
    private Context context;
    private LayoutInflater inflater;
    private StringHandler stringHandler = null;
    private DateTimeHandeler dateTimeHandeler = null;
    private SharedpreferencesHandler sharedpreferencesHandler = null;
    /**
     * Read once at construction; a change of signed-in user afterwards is not seen by rows built
     * later.
     */
    JSONObject loged_user = null;
    private List<JobsModel> dataList;

    public ScheduleListAdapter(Context context, List<JobsModel> dataList) {
        this.context = context;
        this.dataList = dataList;
        stringHandler = new StringHandler(context);
        dateTimeHandeler = new DateTimeHandeler(context);
        sharedpreferencesHandler = new SharedpreferencesHandler(context);
        loged_user = sharedpreferencesHandler.get_user();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        try {

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated fresh on each call; convertView is overwritten and never reused.
            itemView = inflater.inflate(R.layout.schedule_list_row, null);

            View viidschedulelistrowstatusclr = itemView.findViewById(R.id.viidschedulelistrowstatusclr);
            TextView tvidschedulelistrowcustomer = (TextView) itemView.findViewById(R.id.tvidschedulelistrowcustomer);
            TextView tvidschedulelistrowproject = (TextView) itemView.findViewById(R.id.tvidschedulelistrowproject);
            TextView tvidschedulelistrowsite = (TextView) itemView.findViewById(R.id.tvidschedulelistrowsite);
            TextView tvidschedulelistrowschddate = (TextView) itemView.findViewById(R.id.tvidschedulelistrowschddate);
            TextView tvidschedulelistrowstatus = (TextView) itemView.findViewById(R.id.tvidschedulelistrowstatus);

            // getString and getLong throw JSONException when a key is missing, which stops filling
            // this row at that point.
            tvidschedulelistrowcustomer.setText(" Customer: " + dataList.get(position).getJobs().getString("customersName"));
            tvidschedulelistrowproject.setText(dataList.get(position).getJobs().getString("projectsName"));
            tvidschedulelistrowsite.setText(dataList.get(position).getJobs().getString("siteName"));
            tvidschedulelistrowschddate.setText(dateTimeHandeler.convertLongToScheduleDateFormat(dataList.get(position).getJobs().getLong("scheduleStartDate")));

            String modified_status = null;
            JSONArray job_members = dataList.get(position).getJobMembers();
            // Stops at the first member whose id matches; if none match, modified_status stays
            // null, setText shows an empty badge, and the switch below throws on the null, so no
            // colours are applied.
            for (int j = 0; j < job_members.length(); j++) {
                JSONObject job_member = job_members.getJSONObject(j);
                if (job_member.getInt("memberId") == loged_user.getInt("userId")) {
                    modified_status = job_member.getString("jobStatus");
                    break;
                }
            }
            tvidschedulelistrowstatus.setText(modified_status);
            // Mapping runs in two steps, text to state here and state to appearance below; for
            // example "Paused" gives 1 and "PAUSE" gives 2, yet both render yellow with the pause
            // badge, and "IN" (0) and "PROGRESSING" (3) both render green with the progressing
            // badge.
            int state = -1;
            switch (modified_status) {
                case "IN":
                    state = 0;
                    break;
                case "PAUSE":
                    state = 2;
                    break;
                case "Paused":
                    state = 1;
                    break;
                case "PROGRESSING":
                    state = 3;
                    break;
                case "SCHEDULED":
                    state = 4;
                    break;
                case "COMPLETED":
                    state = 5;
                    break;
                case "UNSCHEDULED":
                    state = 6;
                    break;
                case "UNREPORTED":
                    state = 7;
                    break;
                // An unknown status gives -1, which matches no case below, so the strip and badge
                // keep their layout defaults while the badge still shows the raw text.
                default:
                    state = -1;
                    break;
            }

            // Each branch sets white text; only the strip colour and badge drawable differ between
            // states.
            switch (state) {
                case 0:
                    viidschedulelistrowstatusclr.setBackgroundResource(R.color.green);
                    tvidschedulelistrowstatus.setTextColor(ContextCompat.getColor(context, R.color.white));
                    tvidschedulelistrowstatus.setBackgroundResource(R.drawable.progressing_indicator);
                    break;
                case 1:
                    viidschedulelistrowstatusclr.setBackgroundResource(R.color.yellow);
                    tvidschedulelistrowstatus.setTextColor(ContextCompat.getColor(context, R.color.white));
                    tvidschedulelistrowstatus.setBackgroundResource(R.drawable.pause_indicator);
                    break;
                case 2:
                    viidschedulelistrowstatusclr.setBackgroundResource(R.color.yellow);
                    tvidschedulelistrowstatus.setTextColor(ContextCompat.getColor(context, R.color.white));
                    tvidschedulelistrowstatus.setBackgroundResource(R.drawable.pause_indicator);
                    break;
                case 3:
                    viidschedulelistrowstatusclr.setBackgroundResource(R.color.green);
                    tvidschedulelistrowstatus.setTextColor(ContextCompat.getColor(context, R.color.white));
                    tvidschedulelistrowstatus.setBackgroundResource(R.drawable.progressing_indicator);
                    break;
                case 4:
                    viidschedulelistrowstatusclr.setBackgroundResource(R.color.gray);
                    tvidschedulelistrowstatus.setTextColor(ContextCompat.getColor(context, R.color.white));
                    tvidschedulelistrowstatus.setBackgroundResource(R.drawable.scheduled_indicator);
                    break;
                case 5:
                    viidschedulelistrowstatusclr.setBackgroundResource(R.color.blue);
                    tvidschedulelistrowstatus.setTextColor(ContextCompat.getColor(context, R.color.white));
                    tvidschedulelistrowstatus.setBackgroundResource(R.drawable.completed_indicator);
                    break;
                case 6:
                    viidschedulelistrowstatusclr.setBackgroundResource(R.color.dark_blue);
                    tvidschedulelistrowstatus.setTextColor(ContextCompat.getColor(context, R.color.white));
                    tvidschedulelistrowstatus.setBackgroundResource(R.drawable.unscheduled_indicator);
                    break;
                // UNREPORTED is the only state that gets the red strip.
                case 7:
                    viidschedulelistrowstatusclr.setBackgroundResource(R.color.red);
                    tvidschedulelistrowstatus.setTextColor(ContextCompat.getColor(context, R.color.white));
                    tvidschedulelistrowstatus.setBackgroundResource(R.drawable.unrepotred_indicator);
                    break;
            }

        } catch (Exception e) {
        }
        return itemView;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }
}
