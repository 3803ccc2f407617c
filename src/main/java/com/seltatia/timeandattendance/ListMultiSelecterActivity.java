/*
 * Shows a searchable list of either users or equipment, chosen by the "root" intent extra, and
 * returns RESULT_OK when the action-bar plus area is tapped. onCreate loads the rows from
 * DatabaseHelper and binds the matching filterable adapter to the ListView. For users tied to an
 * employee, it first removes anyone whose job status in the shared-preferences member list marks
 * them as busy. Each keystroke in the search field feeds the upper-cased text to the active
 * adapter's filter. onResume refreshes the duty-status indicator in the action bar.
 */
package com.seltatia.timeandattendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatia.timeandattendance.adapter.FiltarableMultiUserAdapter;
import com.seltatia.timeandattendance.adapter.FilterableEquipmentListAdapter;
import com.seltatia.timeandattendance.model.EquipmentModel;
import com.seltatia.timeandattendance.model.UserModel;
import com.seltatia.timeandattendance.utility.AlertHandler;
import com.seltatia.timeandattendance.utility.AppConstant;
import com.seltatia.timeandattendance.utility.DatabaseHelper;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListMultiSelecterActivity extends Activity {


    ImageView img_back;
    TextView txt_title;
    ListView lst_selecter;
    EditText edt_key;
    /**
     * Selects which list this screen shows. onCreate, the search watcher and the OK handler all
     * switch on it, and only the adapter for the matching case is ever created.
     */
    private int root;
    LinearLayout lnr_ok;

    List<EquipmentModel> all_equipment = null;
    FilterableEquipmentListAdapter filterableEquipmentListAdapter = null;

    List<UserModel> all_users = null;
    FiltarableMultiUserAdapter filterableUserAdapter = null;


    AlertHandler alertHandler = null;
    DatabaseHelper databaseHelper = null;
    SharedpreferencesHandler sharedpreferencesHandler = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_multi_selecter);

        img_back = findViewById(R.id.ividmainactionbarmenuicon);
        img_back.setImageResource(R.drawable.ic_back_arrow);
        txt_title = findViewById(R.id.tvidmainactionbartitle);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lst_selecter = findViewById(R.id.lvidlistmultipleselecterlist);
        edt_key = findViewById(R.id.etidlistmultipleselecterkey);
        // Needs an extras bundle. Bundle.getInt gives 0 when "root" is absent, which matches
        // neither case below.
        root = getIntent().getExtras().getInt("root");
        txt_title.setText(getIntent().getExtras().getString("title"));
        lnr_ok = findViewById(R.id.llidmainactionbarplus);
        lnr_ok.setVisibility(View.VISIBLE);
        alertHandler = new AlertHandler(ListMultiSelecterActivity.this);
        databaseHelper = new DatabaseHelper(this);
        sharedpreferencesHandler = new SharedpreferencesHandler(this);
        // If root matches neither constant, no adapter is set, the list stays empty, and the
        // search watcher does nothing.
        switch (root) {
            case AppConstant.LIST_SELECTION_ROOT_MEMBER:
                // The string "0" means no employee to exclude, so every user is listed. The extra
                // must be present, because calling equals on null throws.
                if (getIntent().getExtras().getString("employee_Id").equals("0")) {
                    all_users = databaseHelper.get_all_users();
                } else {
                    all_users = databaseHelper.get_all_users_without_selected_employee(getIntent().getExtras().getString("employee_Id"));
                    //filter a duty members
                    JSONArray a_p_members = sharedpreferencesHandler.get_Members();
                    Log.d("A_p_members", a_p_members.toString());
                    for (int i = 0; i < a_p_members.length(); i++) {
                        // An entry missing JobStatus or MemberId throws a JSONException. It is
                        // logged, and the loop goes on with the next entry.
                        try {
                            JSONObject member = a_p_members.getJSONObject(i);
                            switch (member.getString("JobStatus")) {
                                case "PROGRESSING":
                                    remove_member_from_lits(member.getInt("MemberId"));
                                    break;
                                case "PAUSE":
                                    remove_member_from_lits(member.getInt("MemberId"));
                                    break;
                                case "SCHEDULED":
                                    remove_member_from_lits(member.getInt("MemberId"));
                                    break;
                                case "COMPLETED":
                                    break;
                                case "UNSCHEDULED":
                                    remove_member_from_lits(member.getInt("MemberId"));
                                    break;
                                case "UNREPORTED":
                                    break;
                            }
                        } catch (Exception e) {
                            Log.e("Exception", e.getMessage());
                        }
                    }
                }
                Log.d("all_users", "" + all_users.size());
                // Built after the removals, so the adapter starts from the reduced list.
                filterableUserAdapter = new FiltarableMultiUserAdapter(ListMultiSelecterActivity.this, all_users);
                lst_selecter.setAdapter(filterableUserAdapter);
                break;
            case AppConstant.LIST_SELECTION_ROOT_EQUIPMENT:
                // The site id "0" loads equipment from every site; any other value loads only that
                // site's equipment.
                if (getIntent().getExtras().getString("site_Id").equals("0")) {
                    all_equipment = databaseHelper.get_all_equipment();
                } else {
                    all_equipment = databaseHelper.get_all_equipment_by_site(getIntent().getExtras().getString("site_Id"));
                }
                Log.d("all_equipment", "" + all_equipment.size());
                filterableEquipmentListAdapter = new FilterableEquipmentListAdapter(ListMultiSelecterActivity.this, all_equipment);
                lst_selecter.setAdapter(filterableEquipmentListAdapter);
                break;
        }

        edt_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The style follows the text length: only an empty field takes the hint style.
                if (s.length() > 0) {
                    edt_key.setTextAppearance(ListMultiSelecterActivity.this, R.style.activeStyle);
                } else {
                    edt_key.setTextAppearance(ListMultiSelecterActivity.this, R.style.hintStyle);
                }
                // Applies the same upper-cased text to whichever adapter this root created.
                // Android Filter runs asynchronously and publishes its results to the list.
                switch (root) {
                    case AppConstant.LIST_SELECTION_ROOT_MEMBER:
                        filterableUserAdapter.getFilter().filter(s.toString().toUpperCase());
                        break;
                    case AppConstant.LIST_SELECTION_ROOT_EQUIPMENT:
                        filterableEquipmentListAdapter.getFilter().filter(s.toString().toUpperCase());
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lnr_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Roots 15 and 16 return RESULT_OK, and the result intent carries no extras; for
                // other roots the button does nothing.
                switch (root) {
                    case AppConstant.LIST_SELECTION_ROOT_MEMBER:
                    case AppConstant.LIST_SELECTION_ROOT_EQUIPMENT:
                        Intent resultIntent = new Intent();
                        setResult(RESULT_OK, resultIntent);
                        finish();
                        break;
                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, not only at creation, so a duty status changed on another screen
        // shows when the user comes back.
        set_duty_indication();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops references held by the activity once it is destroyed.
        alertHandler = null;
        databaseHelper = null;
        all_equipment = null;
        filterableEquipmentListAdapter = null;
        sharedpreferencesHandler = null;
    }

    private void set_duty_indication() {
        TextView txt_dutystatus = findViewById(R.id.tvidmainactionbardutystatus);
        TextView txt_indecator = findViewById(R.id.tvidmainactionbardutyindicator);

        txt_dutystatus.setText(sharedpreferencesHandler.get_dutyStatus());
        // Only the exact string "ACTIVE" selects the on-duty drawable; any other stored value
        // selects the off-duty one.
        if (sharedpreferencesHandler.get_dutyStatus().equals("ACTIVE")) {
            txt_indecator.setBackgroundResource(R.drawable.duty_in_indicator);
        } else {
            txt_indecator.setBackgroundResource(R.drawable.duty_out_indicator);
        }
    }


    /**
     * Removes the first user whose id matches, then stops. If no user matches, the list is left
     * unchanged. Any exception is swallowed, so a failed removal leaves the user listed.
     */
    private void remove_member_from_lits(int id) {
        try {
            for (int i = 0; i < all_users.size(); i++) {
                if (all_users.get(i).getUserId() == id) {
                    // Breaking straight after remove keeps the loop from reading past the shifted
                    // indices. Later duplicates of the same id stay in the list.
                    all_users.remove(i);
                    break;
                }
            }
        } catch (Exception e) {
        }
    }
}
