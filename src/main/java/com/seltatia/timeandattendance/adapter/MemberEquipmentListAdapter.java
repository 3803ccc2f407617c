/*
 * Builds one list row per MemberEquipmentModel, showing the entry's name between its subname and
 * type, a status indicator chosen from the job status, and a remove panel. For SCHEDULED and
 * UNSCHEDULED entries the panel is shown to a job owner and hidden otherwise; the other listed
 * statuses hide it, and an entry whose type is "(Owner)" hides it in every case. Tapping the panel
 * packs the entry's ids with status DISABLED into a one-element JSONArray and hands it to the
 * hosting ScheduledDetails screen through remove_individual_member, so the adapter has to be
 * created with that activity as its context.
 */
package com.seltatia.timeandattendance.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatia.timeandattendance.R;
import com.seltatia.timeandattendance.ScheduledDetails;
import com.seltatia.timeandattendance.model.MemberEquipmentModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberEquipmentListAdapter extends BaseAdapter {
    // Declare Variables
    private Context context;
    private LayoutInflater inflater;
    private List<MemberEquipmentModel> dataList;
    /**
     * Set by the constructor and read in getView to decide whether the remove panel may appear for
     * schedulable entries.
     */
    boolean is_job_owner;

    public MemberEquipmentListAdapter(Context context, List<MemberEquipmentModel> dataList, boolean is_job_owner) {
        this.context = context;
        this.dataList = dataList;
        this.is_job_owner = is_job_owner;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift whenever entries are added or removed.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row and ignores convertView, so every scroll rebuilds the
        // view and attaches a new click listener.
        View itemView = inflater.inflate(R.layout.member_equipment_list_row, null);

        TextView tvidmemberequipmentlistrowname = (TextView) itemView.findViewById(R.id.tvidmemberequipmentlistrowname);

        String subname = dataList.get(position).getSubname();
        String type = dataList.get(position).getType();

        // Fields holding the literal text "null" are blanked so the row never shows that word; for
        // example subname "null", name "Drill" and type "(Owner)" render as " Drill (Owner)" with
        // a leading space.
        if (subname.equals("null")) {
            subname = "";
        }
        if (type.equals("null")) {
            type = "";
        }

        tvidmemberequipmentlistrowname.setText(subname + " " + dataList.get(position).getName() + " " + type);

        Log.d("jobStatus", dataList.get(position).getJobStatus());

        TextView tvidactionpanelstatus = (TextView) itemView.findViewById(R.id.tvidactionpanelstatus);
        final LinearLayout llidactionpanelremove = (LinearLayout) itemView.findViewById(R.id.llidactionpanelremove);

        // A status not listed here falls to default, which leaves both the indicator background
        // and the panel visibility as the layout defines them.
        switch (dataList.get(position).getJobStatus()) {
            case "CANCELED":
                tvidactionpanelstatus.setBackgroundResource(R.drawable.canceled_indicator);
                llidactionpanelremove.setVisibility(View.GONE);
                break;
            case "UNREPORTED":
                tvidactionpanelstatus.setBackgroundResource(R.drawable.unrepotred_indicator);
                llidactionpanelremove.setVisibility(View.GONE);
                break;
            case "UNSCHEDULED":
                tvidactionpanelstatus.setBackgroundResource(R.drawable.unscheduled_indicator);
                if (is_job_owner) {
                    llidactionpanelremove.setVisibility(View.VISIBLE);
                } else {
                    llidactionpanelremove.setVisibility(View.GONE);
                }
                break;
            case "SCHEDULED":
                tvidactionpanelstatus.setBackgroundResource(R.drawable.scheduled_indicator);
                if (is_job_owner) {
                    llidactionpanelremove.setVisibility(View.VISIBLE);
                } else {
                    llidactionpanelremove.setVisibility(View.GONE);
                }
                break;
            case "PROGRESSING":
                tvidactionpanelstatus.setBackgroundResource(R.drawable.progressing_indicator);
                llidactionpanelremove.setVisibility(View.GONE);
                break;
            case "COMPLETED":
                tvidactionpanelstatus.setBackgroundResource(R.drawable.completed_indicator);
                llidactionpanelremove.setVisibility(View.GONE);
                break;
            case "PAUSE":
                tvidactionpanelstatus.setBackgroundResource(R.drawable.pause_indicator);
                llidactionpanelremove.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        Log.d("type", type);
        // Runs after the switch so it overrides the owner check: an "(Owner)" entry cannot be
        // removed even when its status would allow it.
        if (type.equals("(Owner)")) {
            llidactionpanelremove.setVisibility(View.GONE);
        }

        // The listener captures the position and reads dataList only when tapped, so it acts on
        // whatever entry sits at that index at tap time.
        llidactionpanelremove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("clicked", "remove");
                    Log.d("JobUserId", dataList.get(position).getJobUserId() + "");
                    Log.d("MemberId", dataList.get(position).getMemberId() + "");
                    Log.d("RoleId", dataList.get(position).getRoleId() + "");
                    Log.d("Status", "DISABLED");

                    JSONArray modified_members = new JSONArray();
                    JSONObject newjson = new JSONObject();
                    // JobUserId, MemberId and RoleId are copied from the model, and Status is
                    // fixed to DISABLED.
                    newjson.put("JobUserId", dataList.get(position).getJobUserId());
                    newjson.put("MemberId", dataList.get(position).getMemberId());
                    newjson.put("RoleId", dataList.get(position).getRoleId());
                    newjson.put("Status", "DISABLED");
                    modified_members.put(newjson);
                    Log.d("modified_members", modified_members.toString());
                    ((ScheduledDetails) context).remove_individual_member(modified_members);
                } catch (Exception e) {
                    // A context that is not ScheduledDetails raises ClassCastException and a JSON
                    // error raises JSONException; both end here and are only logged, so the tap
                    // has no visible effect.
                    Log.e("Exception", e.getMessage());
                }
            }
        });

        return itemView;
    }
}
