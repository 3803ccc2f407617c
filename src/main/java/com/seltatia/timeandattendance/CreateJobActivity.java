/*
 * Shows a form for creating a job: the user picks customer, project, site, job type, equipment,
 * members and a start and end time, and the checked form is posted as JSON to APIHandler.jobs. Row
 * clicks in onClick launch picker activities under request codes from AppConstant, and
 * onActivityResult turns each returned JSON row into a model field and a label. Customer, project
 * and site are kept consistent: a project or site pick forces its top-level customer, and a
 * customer pick with a new id clears project and site. Equipment and member picks are not read
 * from the result intent but from sharedpreferencesHandler, which prepareJSON also reads; they are
 * reset in onDestroy and after a successful post. The post runs in POSTJOBASYNC, which finishes
 * the activity on response code 200 and otherwise shows the server's message.
 */
package com.seltatia.timeandattendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.seltatia.timeandattendance.model.CustomerModel;
import com.seltatia.timeandattendance.model.JobTypeModel;
import com.seltatia.timeandattendance.model.ProjectModel;
import com.seltatia.timeandattendance.model.SiteModel;
import com.seltatia.timeandattendance.model.UserModel;
import com.seltatia.timeandattendance.utility.APIHandler;
import com.seltatia.timeandattendance.utility.AlertHandler;
import com.seltatia.timeandattendance.utility.AppConstant;
import com.seltatia.timeandattendance.utility.DatabaseHelper;
import com.seltatia.timeandattendance.utility.DateTimeHandeler;
import com.seltatia.timeandattendance.utility.InternetConnection;
import com.seltatia.timeandattendance.utility.LocationHandler;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;
import com.seltatia.timeandattendance.utility.StringHandler;
import com.seltatia.timeandattendance.utility.ValidationHandler;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the nine selection rows share one click handler, while the
 * back arrow and the create button get their own anonymous listeners.
 */
public class CreateJobActivity extends Activity implements View.OnClickListener {

    //#### Action Bar ####
    ImageView img_back;
    TextView txt_title;
    //#### End of Action Bar ####

    //#### All form elements ####
    RelativeLayout rly_customer, rly_project, rly_site, rly_type, rly_equipment, rly_owner,
            rly_member, rly_starttime, rly_endtime;
    TextView txt_customer, txt_project, txt_site, txt_jobtype, txt_equipment, txt_owner, txt_member,
            txt_start_time, txt_end_time;
    EditText edt_discription;
    CardView crv_createJob;
    //#### End of form elements ####

    //#### Utility Objects ####
    InternetConnection internetConnection = null;
    SharedpreferencesHandler sharedpreferencesHandler = null;
    AlertHandler alertHandler = null;
    ValidationHandler validationHandler = null;
    StringHandler stringHandler = null;
    /**
     * JSON of the logged-in user, read once in onCreate; its userId, employeeId and userName keys
     * feed the default owner, the owner's member entry and CreatedBy in the posted job.
     */
    JSONObject loged_user = null;
    DateTimeHandeler dateTimeHandeler = null;
    LocationHandler locationHandler = null;
    DatabaseHelper databaseHelper = null;
    //#### End of Utility Objects ####

    //#### Data Holder Objects ####
    CustomerModel selected_customer = null, previous_customer = null;
    /**
     * Each selected_* field is null until the matching picker returns a row. previous_customer,
     * declared with selected_customer, keeps the last customer taken from the customer picker so
     * the next pick can be compared with it by Customer_Id.
     */
    ProjectModel selected_project = null;
    SiteModel selected_site = null;
    JobTypeModel selected_job_type = null;
    UserModel selected_owner = null;
    UserModel selected_member = null;
    /**
     * Member entry for the job owner, built in setDefault_owner and appended to JobMembers in
     * prepareJSON, so the owner is always posted as a member beside the picked members.
     */
    JSONObject job_owner_member_object = null;
    //#### End of Data Holder Objects ####

    //#### validation parameters ####
    boolean start_time_validation = false;
    /**
     * Both flags must be true before the create button builds the job. start_time_validation also
     * gates opening the end-time picker, so an end time can only be chosen after a start time that
     * passed validation.
     */
    boolean end_time_validation = false;
    //#### End of validation parameters ####

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_job);
        //#### Action Bar ####
        img_back = (ImageView) findViewById(R.id.ividmainactionbarmenuicon);
        img_back.setImageResource(R.drawable.ic_back_arrow);
        txt_title = (TextView) findViewById(R.id.tvidmainactionbartitle);
        txt_title.setText("New Job");
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //#### End of Action bar ####

        //#### All form elements ####
        rly_customer = (RelativeLayout) findViewById(R.id.rvidcreatejobcustomer);
        txt_customer = (TextView) findViewById(R.id.tvidcreatejobprojectorcustomer);
        rly_project = (RelativeLayout) findViewById(R.id.rvidcreatejobproject);
        txt_project = (TextView) findViewById(R.id.tvidcreatejobproject);
        rly_site = (RelativeLayout) findViewById(R.id.rvidcreatejobsite);
        txt_site = (TextView) findViewById(R.id.tvidcreatejobsite);
        rly_type = (RelativeLayout) findViewById(R.id.rvidcreatejobtype);
        txt_jobtype = (TextView) findViewById(R.id.tvidcreatejobsitetype);
        rly_equipment = (RelativeLayout) findViewById(R.id.rvidcreatejobequipment);
        txt_equipment = (TextView) findViewById(R.id.tvidcreatejobequipment);
        rly_owner = (RelativeLayout) findViewById(R.id.rvidcreatejobowner);
        txt_owner = (TextView) findViewById(R.id.tvidcreatejobowner);
        rly_member = (RelativeLayout) findViewById(R.id.rvidcreatejobmembers);
        txt_member = (TextView) findViewById(R.id.tvidcreatejobmember);
        rly_starttime = (RelativeLayout) findViewById(R.id.rvidcreatejobstarttime);
        txt_start_time = (TextView) findViewById(R.id.tvidcreatejobstarttime);
        rly_endtime = (RelativeLayout) findViewById(R.id.rvidcreatejobendtime);
        txt_end_time = (TextView) findViewById(R.id.tvidcreatejobendtime);
        edt_discription = (EditText) findViewById(R.id.etidcreatejobdescription);
        //#### End of form elements ####

        //#### Utility Objects ####
        internetConnection = new InternetConnection(this);
        sharedpreferencesHandler = new SharedpreferencesHandler(this);
        alertHandler = new AlertHandler(this);
        validationHandler = new ValidationHandler(this);
        stringHandler = new StringHandler(this);
        // Must come after sharedpreferencesHandler is built; setDefault_owner in onResume reads
        // loged_user, and onResume always runs after onCreate.
        loged_user = sharedpreferencesHandler.get_user();
        dateTimeHandeler = new DateTimeHandeler(this);
        locationHandler = new LocationHandler(this);
        databaseHelper = new DatabaseHelper(this);
        //#### End of Utility Objects ####

        //#### Listeners setting ####
        rly_customer.setOnClickListener(this);
        rly_project.setOnClickListener(this);
        rly_site.setOnClickListener(this);
        rly_type.setOnClickListener(this);
        rly_equipment.setOnClickListener(this);
        rly_owner.setOnClickListener(this);
        rly_member.setOnClickListener(this);
        rly_starttime.setOnClickListener(this);
        rly_endtime.setOnClickListener(this);
        crv_createJob = (CardView) findViewById(R.id.cvidcreatejobcreatejob);
        crv_createJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("clicked_on", "create Job");
                Log.d("loged_user", loged_user.toString());
                try {
                    // Checks run in a fixed order and the first failure shows its own toast:
                    // customer, project and site through the validation handler, then job type,
                    // then equipment for Maintenance, then description, then both time flags. For
                    // example, with everything set but the end time never picked, the user sees
                    // "Error in Time selection".
                    String msg = validationHandler.customer_project_site_Validation(selected_customer,
                            selected_project, selected_site);
                    // The validation handler returns the literal "success" when all three picks
                    // pass; any other string is its error text and is shown as is.
                    if (msg.equals("success")) {
                        if (selected_job_type != null) { //check JobType
                            JSONArray equip_array = sharedpreferencesHandler.get_Equipment();
                            // Only the job type named exactly "Maintenance" needs equipment, and
                            // the count comes from the equipment list in shared preferences, so
                            // one stored item with type Maintenance passes and zero items stops
                            // here.
                            if (selected_job_type.getJobType().equals("Maintenance") && equip_array.length() == 0) {
                                Toast.makeText(CreateJobActivity.this, "Please select an Equipment", Toast.LENGTH_LONG).show();
                            } else if (validationHandler.isNotEmptyEdittext(edt_discription)) {
                                if (start_time_validation && end_time_validation) {
                                    prepareJSON();
                                } else {
                                    Toast.makeText(CreateJobActivity.this, "Error in Time selection", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(CreateJobActivity.this, "Please Enter the Job Description", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(CreateJobActivity.this, "Please select a Job Type", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(CreateJobActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any exception from validation or from building the job is only logged, so
                    // the user sees no message for it.
                    Log.e("Exception", e.getMessage());
                }
            }
        });
        //### set text change listener for textarea ####
        edt_discription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted, so the style follows the latest
                // edit: an insertion switches to activeStyle and a pure deletion (count 0)
                // switches back to hintStyle.
                Log.d("count", count + "");
                if (count > 0) {
                    edt_discription.setTextAppearance(CreateJobActivity.this, R.style.activeStyle);
                } else {
                    edt_discription.setTextAppearance(CreateJobActivity.this, R.style.hintStyle);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again each time a picker activity returns, so the owner and its
        // member entry are rebuilt every time and AddedDate carries the time of the latest resume.
        setDefault_owner();
        set_duty_indication();
    }

    @Override
    public void onClick(View v) {
        // Each case starts a picker with startActivityForResult, using the same AppConstant value
        // as the "root" extra and as the request code, so onActivityResult can match the answer by
        // that constant.
        switch (v.getId()) {
            case R.id.rvidcreatejobcustomer://customer has been clicked
                Log.d("clocked", "select customer");
                Intent intent_customer = new Intent(this, ListSelecterActivity.class);
                intent_customer.putExtra("root", AppConstant.LIST_SELECTION_ROOT_CUSTOMER);
                intent_customer.putExtra("title", "Customer");
                startActivityForResult(intent_customer, AppConstant.LIST_SELECTION_ROOT_CUSTOMER);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            case R.id.rvidcreatejobproject://project has been clicked
                // The project picker gets the chosen customer's Customer_Id, or 0 when no customer
                // is picked yet; the site picker below follows the same rule.
                Intent intent_project = new Intent(this, ListSelecterActivity.class);
                intent_project.putExtra("root", AppConstant.LIST_SELECTION_ROOT_PROJECT);
                intent_project.putExtra("title", "Projects");
                if (selected_customer == null) {
                    intent_project.putExtra("customer_id", 0);
                } else {
                    intent_project.putExtra("customer_id", selected_customer.getCustomersId());
                }
                startActivityForResult(intent_project, AppConstant.LIST_SELECTION_ROOT_PROJECT);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            case R.id.rvidcreatejobsite://site has been clicked
                Log.d("clocked", "select site");
                Intent intent_site = new Intent(this, ListSelecterActivity.class);
                intent_site.putExtra("root", AppConstant.LIST_SELECTION_ROOT_SITE);
                intent_site.putExtra("title", "Site");
                if (selected_customer == null) {
                    intent_site.putExtra("customer_id", 0);
                } else {
                    intent_site.putExtra("customer_id", selected_customer.getCustomersId());
                }
                startActivityForResult(intent_site, AppConstant.LIST_SELECTION_ROOT_SITE);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            case R.id.rvidcreatejobtype://job type has been clicked
                Log.d("clocked", "select type");
                Intent intent_type = new Intent(this, ListSelecterActivity.class);
                intent_type.putExtra("root", AppConstant.LIST_SELECTION_ROOT_TYPE);
                intent_type.putExtra("title", "Type");
                startActivityForResult(intent_type, AppConstant.LIST_SELECTION_ROOT_TYPE);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            case R.id.rvidcreatejobequipment://equipment has been clicked
                Log.d("clocked", "select equipment");
                // Equipment opens the multi-select picker; its choices come back through shared
                // preferences rather than the result intent, as the LIST_SELECTION_ROOT_EQUIPMENT
                // case shows.
                Intent intent_equipment = new Intent(this, ListMultiSelecterActivity.class);
                intent_equipment.putExtra("root", AppConstant.LIST_SELECTION_ROOT_EQUIPMENT);
                intent_equipment.putExtra("title", "Equipment");
                if (selected_site == null) {
                    // Unlike customer_id, site_Id is sent as a String: "0" with no site, else the
                    // site id turned into text.
                    intent_equipment.putExtra("site_Id", "0");
                } else {
                    intent_equipment.putExtra("site_Id", selected_site.getSiteId() + "");
                }
                startActivityForResult(intent_equipment, AppConstant.LIST_SELECTION_ROOT_EQUIPMENT);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            case R.id.rvidcreatejobowner:
                Log.d("clocked", "select owner");
                break;
            case R.id.rvidcreatejobmembers:
                Log.d("clocked", "select member");
                Intent intent_member = new Intent(this, ListMultiSelecterActivity.class);
                intent_member.putExtra("root", AppConstant.LIST_SELECTION_ROOT_MEMBER);
                intent_member.putExtra("title", "Member");
                // setDefault_owner assigns selected_owner in onResume before any click can happen,
                // so the employee id sent here is normally the logged-in user's.
                if (selected_owner == null) {
                    intent_member.putExtra("employee_Id", "0");
                } else {
                    intent_member.putExtra("employee_Id", selected_owner.getEmployeeId());
                }
                startActivityForResult(intent_member, AppConstant.LIST_SELECTION_ROOT_MEMBER);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            case R.id.rvidcreatejobstarttime://job startdate has been clicked
                Intent intent_startdate = new Intent(this, DateTimePickerActivity.class);
                startActivityForResult(intent_startdate, AppConstant.CREATE_JOB_START_DATE_TIME_ROOT_VALUE);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            case R.id.rvidcreatejobendtime://job enddate has been clicked
                // The end-time picker opens only after a valid start time, because end-time
                // validation compares against the start label's text.
                if (start_time_validation) {
                    Intent intent_enddate = new Intent(this, DateTimePickerActivity.class);
                    startActivityForResult(intent_enddate, AppConstant.CREATE_JOB_END_DATE_TIME_ROOT_VALUE);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                } else {
                    Toast.makeText(this, "Select a Valid Start Time first", Toast.LENGTH_LONG).show();

                }
                break;
        }
    }

    //### Read activity result ####
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request codes used in onClick; each case restores or resets its label when
        // the picker is cancelled, so a cancel never wipes an earlier valid pick.
        switch (requestCode) {
            case AppConstant.LIST_SELECTION_ROOT_CUSTOMER://selected customer from customer selector
                if (resultCode == RESULT_OK) {
                    try {
                        // Project and site are cleared on the first customer pick. On later picks
                        // they are cleared only when the picked customer's id differs from
                        // previous_customer's. load_Customer can replace selected_customer without
                        // touching previous_customer.
                        if (previous_customer == null) {
                            // The "data" extra is the chosen row as a JSON string with the keys
                            // Id, Customer_Id and Customer_Name.
                            Log.d("data", data.getStringExtra("data"));
                            Log.d("reset_flag", data.getBooleanExtra("reset_flag", false) + "");
                            JSONObject customer_object = new JSONObject(data.getStringExtra("data"));
                            Log.d("customer_object", customer_object.toString());
                            selected_customer = new CustomerModel();
                            selected_customer.setId(customer_object.getInt("Id"));
                            selected_customer.setCustomersId(customer_object.getInt("Customer_Id"));
                            selected_customer.setCustomersName(customer_object.getString("Customer_Name"));
                            txt_customer.setText(selected_customer.getCustomersName());
                            txt_customer.setTextAppearance(this, R.style.activeStyle);
                            load_Project();
                            load_Site();
                        } else {
                            // Same customer as last time: the model and label are refreshed but
                            // project and site are kept.
                            if (previous_customer.getCustomersId() == new JSONObject(data.getStringExtra("data")).getInt("Customer_Id")) {
                                Log.d("data", data.getStringExtra("data"));
                                Log.d("reset_flag", data.getBooleanExtra("reset_flag", false) + "");
                                JSONObject customer_object = new JSONObject(data.getStringExtra("data"));
                                Log.d("customer_object", customer_object.toString());
                                selected_customer = new CustomerModel();
                                selected_customer.setId(customer_object.getInt("Id"));
                                selected_customer.setCustomersId(customer_object.getInt("Customer_Id"));
                                selected_customer.setCustomersName(customer_object.getString("Customer_Name"));
                                txt_customer.setText(selected_customer.getCustomersName());
                                txt_customer.setTextAppearance(this, R.style.activeStyle);
                            } else {
                                Log.d("data", data.getStringExtra("data"));
                                Log.d("reset_flag", data.getBooleanExtra("reset_flag", false) + "");
                                JSONObject customer_object = new JSONObject(data.getStringExtra("data"));
                                Log.d("customer_object", customer_object.toString());
                                selected_customer = new CustomerModel();
                                selected_customer.setId(customer_object.getInt("Id"));
                                selected_customer.setCustomersId(customer_object.getInt("Customer_Id"));
                                selected_customer.setCustomersName(customer_object.getString("Customer_Name"));
                                txt_customer.setText(selected_customer.getCustomersName());
                                txt_customer.setTextAppearance(this, R.style.activeStyle);
                                load_Project();
                                load_Site();
                            }
                        }
                        // Runs only when parsing succeeded; a row that throws leaves both
                        // selected_customer and previous_customer as they were.
                        previous_customer = selected_customer;
                    } catch (Exception e) {
                        Log.e("Exception", e.getMessage());
                    }
                } else {
                    // Cancelled picker: a prior customer is shown again, otherwise the label falls
                    // back to the hint text.
                    if (selected_customer != null) {
                        txt_customer.setText(selected_customer.getCustomersName());
                        txt_customer.setTextAppearance(this, R.style.activeStyle);
                    } else {
                        selected_customer = null;
                        txt_customer.setText("Select a Customer");
                        txt_customer.setTextAppearance(this, R.style.hintStyle);
                    }
                }
                break;
            case AppConstant.LIST_SELECTION_ROOT_PROJECT://selected project from project selector
                if (resultCode == RESULT_OK) {
                    try {
                        Log.d("data", data.getStringExtra("data"));
                        Log.d("reset_flag", data.getBooleanExtra("reset_flag", false) + "");
                        // The project row carries Id, Project_Id, Customer_Id and Project_Name;
                        // its Customer_Id is used to pick the customer through load_Customer.
                        JSONObject project_object = new JSONObject(data.getStringExtra("data"));
                        selected_project = new ProjectModel();
                        selected_project.setId(project_object.getInt("Id"));
                        selected_project.setProjectId(project_object.getInt("Project_Id"));
                        selected_project.setCustomerId(project_object.getInt("Customer_Id"));
                        selected_project.setProjectName(project_object.getString("Project_Name"));
                        txt_project.setText(selected_project.getProjectName());
                        txt_project.setTextAppearance(this, R.style.activeStyle);
                        load_Customer(selected_project.getCustomerId());
                        // The picker sets reset_flag when the chosen project calls for clearing
                        // the site; when the extra is missing the site is kept.
                        if (data.getBooleanExtra("reset_flag", false)) {
                            load_Site();
                        }
                    } catch (Exception e) {
                        Log.e("Exception", e.getMessage());
                    }
                } else {
                    if (selected_project != null) {
                        txt_project.setText(selected_project.getProjectName());
                        txt_project.setTextAppearance(this, R.style.activeStyle);
                        // On cancel the customer is reloaded from the kept project, so a customer
                        // shown before the cancel is replaced by the project's top-level customer.
                        load_Customer(selected_project.getCustomerId());
                    } else {
                        selected_project = null;
                        txt_project.setText("Select a Project");
                        txt_project.setTextAppearance(this, R.style.hintStyle);
                    }
                }
                break;
            case AppConstant.LIST_SELECTION_ROOT_SITE://selected site from site selector
                if (resultCode == RESULT_OK) {
                    try {
                        Log.d("data", data.getStringExtra("data"));
                        Log.d("reset_flag", data.getBooleanExtra("reset_flag", false) + "");
                        // Mirror of the project case: the site row sets the customer through
                        // load_Customer, and reset_flag clears the project instead of the site.
                        JSONObject site_object = new JSONObject(data.getStringExtra("data"));
                        selected_site = new SiteModel();
                        selected_site.setId(site_object.getInt("Id"));
                        selected_site.setSiteId(site_object.getInt("Site_Id"));
                        selected_site.setCustomersId(site_object.getInt("Customer_Id"));
                        selected_site.setSiteName(site_object.getString("Site_Name"));
                        txt_site.setText(selected_site.getSiteName());
                        txt_site.setTextAppearance(this, R.style.activeStyle);
                        load_Customer(selected_site.getCustomersId());
                        if (data.getBooleanExtra("reset_flag", false)) {
                            load_Project();
                        }
                    } catch (Exception e) {

                    }
                } else {
                    if (selected_site != null) {
                        txt_site.setText(selected_site.getSiteName());
                        txt_site.setTextAppearance(this, R.style.activeStyle);
                        load_Customer(selected_site.getCustomersId());
                    } else {
                        selected_site = null;
                        txt_site.setText("Select a Site");
                        txt_site.setTextAppearance(this, R.style.hintStyle);
                    }
                }
                break;
            case AppConstant.LIST_SELECTION_ROOT_TYPE://selected jobtype
                if (resultCode == RESULT_OK) {
                    try {
                        Log.d("data", data.getStringExtra("data"));
                        JSONObject job_type_object = new JSONObject(data.getStringExtra("data"));
                        selected_job_type = new JobTypeModel();
                        selected_job_type.setId(job_type_object.getInt("Id"));
                        selected_job_type.setJobTypeId(job_type_object.getInt("Job_Type_Id"));
                        selected_job_type.setJobType(job_type_object.getString("Job_Type"));
                        txt_jobtype.setText(selected_job_type.getJobType());
                        txt_jobtype.setTextAppearance(this, R.style.activeStyle);
                        // The equipment row is shown only for the job type "Maintenance", matching
                        // the equipment check done on create.
                        if (selected_job_type.getJobType().equals("Maintenance")) {
                            rly_equipment.setVisibility(View.VISIBLE);
                        } else {
                            rly_equipment.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    if (selected_job_type != null) {
                        txt_jobtype.setText(selected_job_type.getJobType());
                        txt_jobtype.setTextAppearance(this, R.style.activeStyle);
                        if (selected_job_type.getJobType().equals("Maintenance")) {
                            rly_equipment.setVisibility(View.VISIBLE);
                        } else {
                            rly_equipment.setVisibility(View.GONE);
                        }
                    } else {
                        selected_job_type = null;
                        txt_jobtype.setText("Select a Job Type");
                        txt_jobtype.setTextAppearance(this, R.style.hintStyle);
                    }
                }
                break;
            case AppConstant.LIST_SELECTION_ROOT_OWNER://selected job owner
                if (resultCode == RESULT_OK) {

                } else {
                    // A cancelled owner pick clears selected_owner until the next onResume sets
                    // the default owner again.
                    selected_owner = null;
                    txt_owner.setText("Job Owner");
                }
                break;
            case AppConstant.LIST_SELECTION_ROOT_MEMBER://selected member
                try {
                    // Read whatever the result code is: the member picker stores its choices in
                    // shared preferences, and this case only rebuilds the label from them.
                    JSONArray selected_member = sharedpreferencesHandler.get_Members();
                    Log.d("Member_array", selected_member.toString());
                    if (selected_member.length() > 0) {
                        txt_member.setTextAppearance(this, R.style.activeStyle);
                        StringBuilder member_buider = new StringBuilder();
                        for (int m = 0; m < selected_member.length(); m++) {
                            String member_name = selected_member.getJSONObject(m).getString("MemberName");
                            // Names are joined as "A, B, " with a trailing separator; the whole
                            // string is then passed to furnish_selected_equipment for display.
                            member_buider.append(member_name + ", ");
                        }
                        txt_member.setText(stringHandler.furnish_selected_equipment(member_buider.toString()));
                    } else {
                        txt_member.setText("Members");
                        txt_member.setTextAppearance(this, R.style.hintStyle);
                    }
                } catch (Exception e) {

                }
                break;
            case AppConstant.LIST_SELECTION_ROOT_EQUIPMENT://selected Equipment
                try {
                    // Same pattern as members: equipment comes from shared preferences, and an
                    // empty list brings back the hint label.
                    JSONArray selected_equipment = sharedpreferencesHandler.get_Equipment();
                    Log.d("Equipment_array", selected_equipment.toString());
                    if (selected_equipment.length() > 0) {
                        txt_equipment.setTextAppearance(this, R.style.activeStyle);
                        StringBuilder equip_buider = new StringBuilder();
                        for (int h = 0; h < selected_equipment.length(); h++) {
                            String equip_name = selected_equipment.getJSONObject(h).getString("EquipmentName");
                            equip_buider.append(equip_name + ", ");
                        }
                        txt_equipment.setText(stringHandler.furnish_selected_equipment(equip_buider.toString()));
                    } else {
                        txt_equipment.setTextAppearance(this, R.style.hintStyle);
                        txt_equipment.setText("Equipment");
                    }
                } catch (Exception e) {

                }
                break;
            case AppConstant.CREATE_JOB_START_DATE_TIME_ROOT_VALUE://start time
                if (resultCode == RESULT_OK) {
                    // The picked text is validated on its own; only a valid value is written to
                    // the label, which later acts as the stored start time read by end-time
                    // validation and prepareJSON.
                    start_time_validation = validationHandler.starttimeValidation(data.getExtras().getString("date_time"));
                    Log.d("start_time_validation", start_time_validation + "");
                    if (start_time_validation) {
                        txt_start_time.setText(data.getExtras().getString("date_time"));
                        txt_start_time.setTextAppearance(this, R.style.activeStyle);
                    } else {
                        start_time_validation = false;
                        Toast.makeText(this, getResources().getString(R.string.start_time_error), Toast.LENGTH_LONG).show();
                        txt_start_time.setText("Start time");
                        txt_start_time.setTextAppearance(this, R.style.hintStyle);
                    }
                } else {
                    start_time_validation = false;
                    txt_start_time.setText("Start time");
                    txt_start_time.setTextAppearance(this, R.style.hintStyle);
                }
                break;
            case AppConstant.CREATE_JOB_END_DATE_TIME_ROOT_VALUE://end time
                if (resultCode == RESULT_OK) {
                    // The end time is checked against the start label's text, not a stored value;
                    // a failed check resets the label and leaves end_time_validation false.
                    end_time_validation = validationHandler.endtimeValidation(txt_start_time.getText().toString(), data.getExtras().getString("date_time"));
                    Log.d("end_time_validation", end_time_validation + "");
                    if (end_time_validation) {
                        txt_end_time.setText(data.getExtras().getString("date_time"));
                        txt_end_time.setTextAppearance(this, R.style.activeStyle);
                    } else {
                        end_time_validation = false;
                        Toast.makeText(this, getResources().getString(R.string.end_time_error), Toast.LENGTH_LONG).show();
                        txt_end_time.setText("End time");
                        txt_end_time.setTextAppearance(this, R.style.hintStyle);
                    }

                } else {
                    end_time_validation = false;
                    txt_end_time.setText("End time");
                    txt_end_time.setTextAppearance(this, R.style.hintStyle);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Equipment and members live in shared preferences outside this activity, so they are
        // cleared here as the screen is destroyed; the other fields are then dropped.
        sharedpreferencesHandler.reset_Equipment();
        sharedpreferencesHandler.reset_Members();
        internetConnection = null;
        sharedpreferencesHandler = null;
        alertHandler = null;
        stringHandler = null;
        loged_user = null;
        dateTimeHandeler = null;
        locationHandler = null;
        databaseHelper = null;
        job_owner_member_object = null;
    }

    private void set_duty_indication() {
        // The duty views belong to the shared action bar layout; the label shows the stored status
        // text, and only "ACTIVE" selects the on-duty indicator, any other value the off-duty one.
        TextView txt_duty_status = (TextView) findViewById(R.id.tvidmainactionbardutystatus);
        TextView txt_duty_indicator = (TextView) findViewById(R.id.tvidmainactionbardutyindicator);
        txt_duty_status.setText(sharedpreferencesHandler.get_dutyStatus());
        if (sharedpreferencesHandler.get_dutyStatus().equals("ACTIVE")) {
            txt_duty_indicator.setBackgroundResource(R.drawable.duty_in_indicator);
        } else {
            txt_duty_indicator.setBackgroundResource(R.drawable.duty_out_indicator);
        }
    }

    /**
     * Centred long toast with the view from alertHandler.custom_toast; used for network and server
     * messages.
     */
    private void show_toast(String msg) {
        //### show quick info to user with msg ######
        View view = alertHandler.custom_toast(msg);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Makes the logged-in user the job owner from the userId, employeeId and userName keys. Any
     * exception is ignored, so a missing key leaves the owner and its member entry only partly
     * set.
     */
    private void setDefault_owner() {
        try {
            selected_owner = new UserModel();
            selected_owner.setUserId(loged_user.getInt("userId"));
            selected_owner.setEmployeeId(loged_user.getString("employeeId"));
            selected_owner.setUserName(loged_user.getString("userName"));

            txt_owner.setText(selected_owner.getUserName() + " is the Job Owner");
            txt_owner.setTextAppearance(this, R.style.activeStyle);

            //## member entry that adds the job owner to the job's member list
            job_owner_member_object = new JSONObject();
            // The owner entry uses the owner's user id as MemberId, AppConstant.OWNER_ROLL_ID as
            // RoleId, the current calendar time in milliseconds as AddedDate and the logged-in
            // user as AddedBy.
            job_owner_member_object.put("MemberId", selected_owner.getUserId());
            job_owner_member_object.put("RoleId", AppConstant.OWNER_ROLL_ID);
            job_owner_member_object.put("AddedDate", dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()));
            job_owner_member_object.put("AddedBy", loged_user.getInt("userId"));

        } catch (Exception e) {

        }
    }

    /**
     * Looks up the customer by id and, when it has a parent, climbs to the top of the chain. For
     * example, a site whose customer 12 has parent 5, with 5 having parent 0, ends with customer 5
     * selected and shown. Failures are ignored and leave the label unchanged.
     */
    private void load_Customer(int id) {
        try {
            selected_customer = databaseHelper.get_custoner_by_ID(id);//select the parent custeomer if exist
            int parent_id = selected_customer.getParentId();
            if (parent_id > 0) {
                selected_customer = get_customer_Recursion(parent_id);
            }
            txt_customer.setText(selected_customer.getCustomersName());
            txt_customer.setTextAppearance(this, R.style.activeStyle);
        } catch (Exception e) {

        }
    }

    /**
     * Clears the project pick and puts back the hint label; called when the customer or site makes
     * the current project invalid.
     */
    private void load_Project() {
        selected_project = null;
        txt_project.setText("Select a Project");
        txt_project.setTextAppearance(this, R.style.hintStyle);
    }

    /**
     * Clears the site pick and puts back the hint label, the same way as load_Project does for the
     * project.
     */
    private void load_Site() {
        selected_site = null;
        txt_site.setText("Select a Site");
        txt_site.setTextAppearance(this, R.style.hintStyle);
    }

    /**
     * Reached only after the create checks passed, so customer, project, site and job type are set
     * and both times are valid when the job body is built.
     */
    private void prepareJSON() {
        try {
            JSONObject job_object = new JSONObject();
            job_object.put("JobOwnerId", selected_owner.getUserId());
            job_object.put("CustomerId", selected_customer.getCustomersId());
            job_object.put("ProjectId", selected_project.getProjectId());
            job_object.put("SiteId", selected_site.getSiteId());
            job_object.put("JobDescription", edt_discription.getText().toString().trim());
            job_object.put("JobType", selected_job_type.getJobTypeId());
            // Every new job is sent with status "SCHEDULED".
            job_object.put("JobStatus", "SCHEDULED");
            // The times are taken from the label text, which holds the picked value only after it
            // passed validation, and are converted to milliseconds.
            job_object.put("ScheduleStartDate", dateTimeHandeler.convertDateTimeStringToMillsec(txt_start_time.getText().toString().trim()));
            job_object.put("ScheduleEndDate", dateTimeHandeler.convertDateTimeStringToMillsec(txt_end_time.getText().toString().trim()));
            job_object.put("CreatedBy", loged_user.getInt("userId"));

            // The owner's entry goes at the end of the picked members before the array is placed
            // in JobMembers.
            JSONArray member_array = sharedpreferencesHandler.get_Members();
            member_array.put(job_owner_member_object);
            job_object.put("JobMembers", member_array);
            job_object.put("JobEquipments", sharedpreferencesHandler.get_Equipment());
            Log.d("POST_OBJECT", job_object.toString());
            doJobPost(job_object);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Follows ParentId links through the database until a customer with ParentId 0 is found and
     * returns that top-level customer.
     */
    private CustomerModel get_customer_Recursion(int id) {
        CustomerModel customer_model = null;
        try {
            customer_model = databaseHelper.get_custoner_by_ID(id);
            if (customer_model.getParentId() != 0) {
                customer_model = get_customer_Recursion(customer_model.getParentId());
            }
            Log.d("recursive_customer", customer_model.getCustomersName());
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
        return customer_model;
    }

    /**
     * Starts the background post only when the device reports a connection; otherwise the stored
     * connection-error string is shown and nothing is sent.
     */
    private void doJobPost(JSONObject job_object) {
        if (internetConnection.intenetConnectivity()) {
            new POSTJOBASYNC().execute(job_object);
        } else {
            show_toast(getResources().getString(R.string.internet_connection_error));
        }
    }

    //===========================POST JOB AYSNC====================================

    private class POSTJOBASYNC extends AsyncTask<JSONObject, Void, JSONObject> {
        /**
         * Loading dialog shown for the length of the request and dismissed in onPostExecute.
         */
        Dialog progress_dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is visible while the
            // request runs.
            progress_dialog = alertHandler.loading_animation();
            progress_dialog.show();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            // Runs off the UI thread; the one argument is the job built by prepareJSON.
            JSONObject jobObject = params[0];
            JSONObject jsonObject = null;
            try {
                URL url = new URL(APIHandler.jobs);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("POST");
                // The five header values are taken by position: time stamp, user id, device id,
                // key and app version, in the order set below.
                String[] header_array = stringHandler.header_data();
                conn.setRequestProperty("TimeStamp", header_array[0]);
                conn.setRequestProperty("UserId", header_array[1]);
                conn.setRequestProperty("DeviceId", header_array[2]);
                conn.setRequestProperty("SecretKey", header_array[3]);
                conn.setRequestProperty("ApkVersion", header_array[4]);

                Log.d("url", url.toString());
                Log.d("json", jobObject.toString());

                if (jobObject != null) {
                    // The JSON body is written and flushed before getResponseCode, which sends the
                    // request and waits for the answer.
                    OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream());
                    os.write(jobObject.toString());
                    os.flush();
                }

                int statusCode = conn.getResponseCode();

                Log.d("statusCode", statusCode + "");//debug info
                Log.d("msg", conn.getResponseMessage());
                // On HTTP 200 the body is parsed as JSON and must carry its own response_code,
                // since onPostExecute reads that key; any other status is wrapped with the same
                // two keys so both paths look alike downstream.
                if (statusCode == 200) {
                    BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
                    jsonObject = new JSONObject(stringHandler.convertInputStreamToString(inputStream));
                } else {
                    jsonObject = new JSONObject();
                    jsonObject.put("response_code", statusCode);
                    jsonObject.put("response_message", conn.getResponseMessage());
                }
            } catch (Exception e) {
                try {
                    // Network or parsing errors become the shared server-error object from
                    // AppConstant.
                    jsonObject = AppConstant.get_server_error_object();
                } catch (Exception e1) {

                }
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject response_object) {
            super.onPostExecute(response_object);
            Log.d("jsonObject", response_object.toString());
            try {
                // Only a response_code of 200 counts as success; any other code shows
                // response_message to the user.
                int code = response_object.getInt("response_code");
                if (code == 200) {
                    // finish only marks the activity to close, so the reset lines below still run
                    // in this call.
                    finish();

                    // Selections and the owner entry are cleared after a post that succeeded. A
                    // failed post keeps them, as the labels still show, for another try.
                    sharedpreferencesHandler.reset_Equipment();
                    sharedpreferencesHandler.reset_Members();
                    job_owner_member_object = null;
                } else {
                    show_toast(response_object.getString("response_message"));
                }
            } catch (Exception e) {

            }

            // Runs on every path after the try, so the dialog is closed whether the post
            // succeeded, failed or threw.
            progress_dialog.dismiss();
            progress_dialog = null;
        }
    }

}
