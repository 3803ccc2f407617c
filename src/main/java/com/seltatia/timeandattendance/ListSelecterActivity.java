/*
 * Shows a searchable list of one kind of record and hands the tapped record back to the activity
 * that started it. The "root" extra picks the kind: customers, projects, sites, job types or
 * users. onCreate loads the records from DatabaseHelper into a filterable adapter, and typing in
 * the key field filters that adapter. A tap packs the record's IDs and name into a JSON string and
 * returns it through setResult with reset_flag. The load, click and filter switches and the "more"
 * handler all branch on the same root, so each must use the adapter field that root filled.
 */
package com.seltatia.timeandattendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatia.timeandattendance.adapter.FilterableCustomerListAdapter;
import com.seltatia.timeandattendance.adapter.FilterableJobTypeAdapter;
import com.seltatia.timeandattendance.adapter.FilterableProjectListAdapter;
import com.seltatia.timeandattendance.adapter.FilterableSiteListAdapter;
import com.seltatia.timeandattendance.adapter.FilterableUserAdapter;
import com.seltatia.timeandattendance.model.CustomerModel;
import com.seltatia.timeandattendance.model.JobTypeModel;
import com.seltatia.timeandattendance.model.ProjectModel;
import com.seltatia.timeandattendance.model.SiteModel;
import com.seltatia.timeandattendance.model.UserModel;
import com.seltatia.timeandattendance.utility.AlertHandler;
import com.seltatia.timeandattendance.utility.AppConstant;
import com.seltatia.timeandattendance.utility.DatabaseHelper;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;

import java.util.List;

import org.json.JSONObject;

public class ListSelecterActivity extends Activity {

	ImageView img_back;
	TextView txt_title;
	ListView lst_selecter;
	EditText edt_key;
	LinearLayout lnr_more;
	/**
	 * Which kind of list this screen shows, read once from the intent; every listener switches on
	 * it to choose the adapter and the model class to cast to.
	 */
	private int root;
	/**
	 * Stays false until the "more" row is tapped, then is returned with whatever is selected
	 * afterwards.
	 */
	boolean reset_flag = false;
	
	/**
	 * Each list/adapter pair below serves one root value; only the pair for the current root is
	 * filled, and the others remain null.
	 */
	List<CustomerModel> all_customer = null;
	FilterableCustomerListAdapter filterableCustomerListAdapter = null;

	List<ProjectModel> all_project = null;
	FilterableProjectListAdapter filterableProjectListAdapter = null;
	
	List<SiteModel> all_site = null;
	FilterableSiteListAdapter filterableSiteListAdapter = null;
	
	List<JobTypeModel> all_jobtype = null;
	FilterableJobTypeAdapter filterableJobTypeAdapter = null;
	

	/**
	 * OWNER and MEMBER both use this user list and adapter.
	 */
	List<UserModel> all_users = null;
	FilterableUserAdapter filterableUserAdapter = null;
	
	/**
	 * These helpers are created in onCreate and released in onDestroy; the listeners and onResume
	 * rely on them in between.
	 */
	AlertHandler alertHandler = null;
	DatabaseHelper databaseHelper = null;
	SharedpreferencesHandler sharedpreferencesHandler = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_selecter);
		

		img_back = (ImageView) findViewById(R.id.ividmainactionbarmenuicon);
		img_back.setImageResource(R.drawable.ic_back_arrow);
		txt_title = (TextView) findViewById(R.id.tvidmainactionbartitle);

		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		alertHandler = new AlertHandler(this);
		databaseHelper = new DatabaseHelper(this);
		sharedpreferencesHandler = new SharedpreferencesHandler(this);
		
		lst_selecter = (ListView) findViewById(R.id.lvidlistselecterlist);
		edt_key = (EditText) findViewById(R.id.etidlistselecterkey);
		lnr_more = (LinearLayout) findViewById(R.id.llidlistselectermore);
		
		// getInt returns 0 when the key is absent, so a missing root reaches the switch as 0.
		root = getIntent().getExtras().getInt("root");
		txt_title.setText(getIntent().getExtras().getString("title"));	
		Log.d("root", "" + root);

		switch (root) {
		// customer,
		case AppConstant.LIST_SELECTION_ROOT_CUSTOMER:
			lnr_more.setVisibility(View.GONE);
			all_customer = databaseHelper.get_all_customer();
			Log.d("all_customer", "" + all_customer.size());
			filterableCustomerListAdapter = new FilterableCustomerListAdapter(
					ListSelecterActivity.this, all_customer);
			lst_selecter.setAdapter(filterableCustomerListAdapter);
			break;

		// project,
		case AppConstant.LIST_SELECTION_ROOT_PROJECT:
			// A customer_id of 0, which is also what an absent key gives, loads every project and
			// hides "more". Any other id narrows the list to that customer and shows "more" so the
			// user can widen it.
			if(getIntent().getExtras().getInt("customer_id")==0){
				lnr_more.setVisibility(View.GONE);
				all_project = databaseHelper.get_all_project();
			}else{
				lnr_more.setVisibility(View.VISIBLE);
				all_project = databaseHelper.get_projects_by_customer_id(getIntent().getExtras().getInt("customer_id"));
			}
			Log.d("all_project", "" + all_project.size());
			filterableProjectListAdapter = new FilterableProjectListAdapter(
					ListSelecterActivity.this, all_project);
			lst_selecter.setAdapter(filterableProjectListAdapter);
			break;

		// site,
		case AppConstant.LIST_SELECTION_ROOT_SITE:
			// The customer_id branch below sets the final visibility of "more".
			lnr_more.setVisibility(View.VISIBLE);
			
			if(getIntent().getExtras().getInt("customer_id")==0){
				lnr_more.setVisibility(View.GONE);
				all_site = databaseHelper.get_all_site();
			}else{
				lnr_more.setVisibility(View.VISIBLE);
				all_site = databaseHelper.get_site_by_customer_id(getIntent().getExtras().getInt("customer_id"));
			}
			Log.d("all_site", "" + all_site.size());
			filterableSiteListAdapter = new FilterableSiteListAdapter(
					ListSelecterActivity.this, all_site);
			lst_selecter.setAdapter(filterableSiteListAdapter);
			break;

		case AppConstant.LIST_SELECTION_ROOT_TYPE:
			// jobtype,
			lnr_more.setVisibility(View.GONE);
			all_jobtype = databaseHelper.get_all_jobtype();
			Log.d("all_jobtype", "" + all_jobtype.size());
			filterableJobTypeAdapter = new FilterableJobTypeAdapter(
					ListSelecterActivity.this, all_jobtype);
			lst_selecter.setAdapter(filterableJobTypeAdapter);
			break;

		case AppConstant.LIST_SELECTION_ROOT_OWNER:
			// users,
			lnr_more.setVisibility(View.GONE);
			// The caller must put employee_Id for this root: a missing key gives null and equals
			// throws. "0" lists every user; any other value leaves that employee out.
			if(getIntent().getExtras().getString("employee_Id").equals("0")){
				all_users = databaseHelper.get_all_users();
			}else{
				all_users = databaseHelper.get_all_users_without_selected_employee(getIntent().getExtras().getString("employee_Id"));
			}
			Log.d("all_users", "" + all_users.size());
			filterableUserAdapter = new FilterableUserAdapter(
					ListSelecterActivity.this, all_users);
			lst_selecter.setAdapter(filterableUserAdapter);
			break;

		// Loads the list the same way as OWNER; only the returned selection differs by root.
		case AppConstant.LIST_SELECTION_ROOT_MEMBER:
			// users,
			lnr_more.setVisibility(View.GONE);
			if(getIntent().getExtras().getString("employee_Id").equals("0")){
				all_users = databaseHelper.get_all_users();
			}else{
				all_users = databaseHelper.get_all_users_without_selected_employee(getIntent().getExtras().getString("employee_Id"));
			}
			Log.d("all_users", "" + all_users.size());
			filterableUserAdapter = new FilterableUserAdapter(
					ListSelecterActivity.this, all_users);
			lst_selecter.setAdapter(filterableUserAdapter);
			break;

		default:
			break;
		}

		// getItemAtPosition reads through the current adapter, so the position refers to the
		// filtered rows the user sees, not to the full list.
		lst_selecter
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						switch (root) {
						// customer,
						case AppConstant.LIST_SELECTION_ROOT_CUSTOMER:
							CustomerModel selected_customer = (CustomerModel) lst_selecter
									.getItemAtPosition(position);

							Log.d("Id", "" + selected_customer.getId());
							Log.d("selected_customer_id", ""
									+ selected_customer.getCustomersId());
							Log.d("selected_customer_name",
									selected_customer.getCustomersName());
							Log.d("parentID",""+selected_customer.getParentId());
							int parentID = selected_customer.getParentId();
							// A child customer is swapped for its top-level ancestor before
							// returning. Example: the tapped customer has parent 5, customer 5 has
							// parent 2, and customer 2 has parent 0; the result is then customer
							// 2.
							if(parentID>0){
								selected_customer = get_customer_Recursion(parentID);
							}
							
							
							// The result carries the numeric Id, the Customer_Id and the name
							// under these exact keys, and the code that receives it reads them by
							// these names.
							try {
								JSONObject jObject = new JSONObject();
								jObject.put("Id", selected_customer.getId());
								jObject.put("Customer_Id",
										selected_customer.getCustomersId());
								jObject.put("Customer_Name",
										selected_customer.getCustomersName());

								Intent returnIntent = new Intent();
								returnIntent
										.putExtra("data", jObject.toString());
								returnIntent.putExtra("reset_flag",reset_flag);
								// setResult must come before finish, or the caller gets no data.
								setResult(RESULT_OK, returnIntent);
								finish();

							} catch (Exception e) {
								Log.e("Exception", e.getMessage());

							}

							break;

						// project,
						case AppConstant.LIST_SELECTION_ROOT_PROJECT:
							// A project result also carries the Customer_Id it belongs to, so one
							// selection supplies both values.
							ProjectModel selected_project = (ProjectModel) lst_selecter
									.getItemAtPosition(position);

							Log.d("Id", "" + selected_project.getId());
							Log.d("selected_project_id", ""
									+ selected_project.getProjectId());
							Log.d("selected_project_name",
									selected_project.getProjectName());
							Log.d("selected_customer_id", ""
									+selected_project.getCustomerId());

							try {
								JSONObject jObject = new JSONObject();
								jObject.put("Id", selected_project.getId());
								jObject.put("Project_Id",
										selected_project.getProjectId());
								jObject.put("Customer_Id",
										selected_project.getCustomerId());
								
								jObject.put("Project_Name",
										selected_project.getProjectName());

								Intent returnIntent = new Intent();
								returnIntent
										.putExtra("data", jObject.toString());
								returnIntent.putExtra("reset_flag",reset_flag);
								setResult(RESULT_OK, returnIntent);
								finish();

							} catch (Exception e) {
								Log.e("Exception", e.getMessage());

							}

							break;

						// site,
						case AppConstant.LIST_SELECTION_ROOT_SITE:
							// A site result also carries its Customer_Id, like the project result.
							SiteModel selected_site = (SiteModel) lst_selecter
									.getItemAtPosition(position);

							Log.d("Id", "" + selected_site.getId());
							Log.d("selected_site_id", ""
									+ selected_site.getSiteId());
							Log.d("selected_site_name",
									selected_site.getSiteName());
							
							Log.d("selected_customer_id", ""
									+selected_site.getCustomersId());

							try {
								JSONObject jObject = new JSONObject();
								jObject.put("Id", selected_site.getId());
								jObject.put("Site_Id",
										selected_site.getSiteId());
								jObject.put("Site_Name",
										selected_site.getSiteName());
								
								jObject.put("Customer_Id",selected_site.getCustomersId());

								Intent returnIntent = new Intent();
								returnIntent
										.putExtra("data", jObject.toString());
								returnIntent.putExtra("reset_flag",reset_flag);
								setResult(RESULT_OK, returnIntent);
								finish();

							} catch (Exception e) {
							}

							break;

						// jobtype : 13
						case AppConstant.LIST_SELECTION_ROOT_TYPE:
							// A job type result holds the numeric Id, the Job_Type_Id and the type
							// text.
							JobTypeModel selected_jobtype = (JobTypeModel) lst_selecter
									.getItemAtPosition(position);

							Log.d("Id", "" + selected_jobtype.getId());
							Log.d("selected_jobtype_id", ""
									+ selected_jobtype.getJobTypeId());
							Log.d("selected_job_type",
									selected_jobtype.getJobType());

							try {
								JSONObject jObject = new JSONObject();
								jObject.put("Id", selected_jobtype.getId());
								jObject.put("Job_Type_Id",
										selected_jobtype.getJobTypeId());
								jObject.put("Job_Type",
										selected_jobtype.getJobType());

								Intent returnIntent = new Intent();
								returnIntent
										.putExtra("data", jObject.toString());
								returnIntent.putExtra("reset_flag",reset_flag);
								setResult(RESULT_OK, returnIntent);
								finish();

							} catch (Exception e) {
							}
							break;

						// users : 14
						case AppConstant.LIST_SELECTION_ROOT_OWNER:
							UserModel selected_owner = (UserModel) lst_selecter
									.getItemAtPosition(position);

							Log.d("User_Id", "" + selected_owner.getUserId());
							Log.d("Employee_Id", ""
									+ selected_owner.getEmployeeId());
							Log.d("User_Name",
									selected_owner.getUserName());

							try {
								JSONObject jObject = new JSONObject();
								// The key is spelled "User_id" with a lowercase d, unlike the log
								// tag above; whoever reads the result must use this spelling.
								jObject.put("User_id", selected_owner
										.getUserId());
								jObject.put("Employee_Id",
										selected_owner.getEmployeeId());
								jObject.put("User_Name",
										selected_owner.getUserName());

								Intent returnIntent = new Intent();
								returnIntent
										.putExtra("data", jObject.toString());
								returnIntent.putExtra("reset_flag",reset_flag);
								setResult(RESULT_OK, returnIntent);
								finish();

							} catch (Exception e) {
							}
							break;
						// Builds the same result keys as OWNER, so one parser can handle both
						// roots.
						case AppConstant.LIST_SELECTION_ROOT_MEMBER:
							UserModel selected_member = (UserModel) lst_selecter
									.getItemAtPosition(position);

							Log.d("User_Id", "" + selected_member.getUserId());
							Log.d("Employee_Id", ""
									+ selected_member.getEmployeeId());
							Log.d("User_Name",
									selected_member.getUserName());

							try {
								JSONObject jObject = new JSONObject();
								jObject.put("User_id", selected_member
										.getUserId());
								jObject.put("Employee_Id",
										selected_member.getEmployeeId());
								jObject.put("User_Name",
										selected_member.getUserName());

								Intent returnIntent = new Intent();
								returnIntent
										.putExtra("data", jObject.toString());
								returnIntent.putExtra("reset_flag",reset_flag);
								setResult(RESULT_OK, returnIntent);
								finish();

							} catch (Exception e) {
							}
							break;
						default:
							break;
						}
					}
				});

		// Only onTextChanged acts; the other two callbacks are required by TextWatcher and left
		// empty.
		edt_key.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The style follows the text length: only an empty field takes the hint style.
				if (s.length() > 0) {
					edt_key.setTextAppearance(ListSelecterActivity.this,
							R.style.activeStyle);
				} else {
					edt_key.setTextAppearance(ListSelecterActivity.this,
							R.style.hintStyle);
				}

				// The query is upper-cased before it goes to the adapter's Filter. Android Filter
				// runs the work off the UI thread and publishes it later, so the list may change
				// shortly after each keystroke.
				switch (root) {
				// customer,
				case AppConstant.LIST_SELECTION_ROOT_CUSTOMER:
					filterableCustomerListAdapter.getFilter().filter(
							s.toString().toUpperCase());
					break;

				// project,
				case AppConstant.LIST_SELECTION_ROOT_PROJECT:
					filterableProjectListAdapter.getFilter().filter(
							s.toString().toUpperCase());
					break;

				// site,
				case AppConstant.LIST_SELECTION_ROOT_SITE:
					filterableSiteListAdapter.getFilter().filter(
							s.toString().toUpperCase());
					break;

				// jobtype : 13
				case AppConstant.LIST_SELECTION_ROOT_TYPE:
					filterableJobTypeAdapter.getFilter().filter(
							s.toString().toUpperCase());
					break;

				// users : 14
				case AppConstant.LIST_SELECTION_ROOT_OWNER:
					filterableUserAdapter.getFilter().filter(
							s.toString().toUpperCase());
					break;

				case AppConstant.LIST_SELECTION_ROOT_MEMBER:
					filterableUserAdapter.getFilter().filter(
							s.toString().toUpperCase());
					break;

				default:
					break;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		

		// The "more" row is only visible for project or site lists narrowed by a customer; tapping
		// it swaps in the full list.
		lnr_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("clcked", "more");
				// Set before the switch, so it becomes true even for roots that reload nothing;
				// the next selection then reports the widened state.
				reset_flag = true;
				switch (root) {
				// customer,
				case AppConstant.LIST_SELECTION_ROOT_CUSTOMER:
					
					break;

				// project,
				case AppConstant.LIST_SELECTION_ROOT_PROJECT:
					// A new adapter replaces the filtered one, and the text already in the key
					// field is not applied to it. The full list shows until the user types again.
					all_project = databaseHelper.get_all_project();
					Log.d("all_project", "" + all_project.size());
					filterableProjectListAdapter = new FilterableProjectListAdapter(
							ListSelecterActivity.this, all_project);
					lst_selecter.setAdapter(filterableProjectListAdapter);
					
					break;

				// site,
				case AppConstant.LIST_SELECTION_ROOT_SITE:
					// Same reload as projects: every site, a fresh adapter, and no filter until
					// the next edit of the key field.
					all_site = databaseHelper.get_all_site();
					Log.d("all_site", "" + all_site.size());
					filterableSiteListAdapter = new FilterableSiteListAdapter(
							ListSelecterActivity.this, all_site);
					lst_selecter.setAdapter(filterableSiteListAdapter);
					break;

				default:
					break;
				}
			}
		});
	
	}

	
	

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so a duty status changed on another screen shows when the user
		// returns here.
		set_duty_indication();
	}




	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears references once the activity is gone; no listener should run after this point.
		alertHandler = null;
		databaseHelper = null;
		all_customer = null;
		all_project = null;
		all_site = null;
		all_jobtype = null;
		all_users = null;
		sharedpreferencesHandler = null;
	}

	/**
	 * Builds a long, centred toast from the custom view that alertHandler supplies instead of the
	 * default toast layout.
	 */
	private void show_toast(String message) {
		View layout = alertHandler.custom_toast(message);
		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	private void set_duty_indication() {

		TextView txt_status = (TextView) findViewById(R.id.tvidmainactionbardutystatus);
		TextView txt_indicator = (TextView) findViewById(R.id.tvidmainactionbardutyindicator);
		
		// The stored status text is shown as is; the indicator below depends on an exact match.
		txt_status.setText(sharedpreferencesHandler.get_dutyStatus());
		// Only the exact string "ACTIVE" gives the on-duty indicator; any other value, including
		// different letter case, gives the off-duty one.
		if(sharedpreferencesHandler.get_dutyStatus().equals("ACTIVE")){
			txt_indicator.setBackgroundResource(R.drawable.duty_in_indicator);
		}else{
			txt_indicator.setBackgroundResource(R.drawable.duty_out_indicator);
		}
	}
	
	// Walks up the parent chain and returns the top-level customer
	private CustomerModel get_customer_Recursion(int parent_id){
		// Each call loads one customer by id and recurses on its parent until it reaches a record
		// whose parent id is 0. That record is the value returned up the chain.
		CustomerModel customer = null;
		try {
			customer = databaseHelper.get_custoner_by_ID(parent_id);
			// The walk ends at a parent id of 0. In the example 5 → 2 → 0, customer 2 is fetched
			// last and is passed back through every frame.
			if(customer.getParentId()!=0){
				customer = get_customer_Recursion(customer.getParentId());
			}
			Log.d("recursive_customer", customer.getCustomersName());
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
		return customer;
	}
}
