/*
 * Validates input for the time-and-attendance screens and reports the outcome either as a message
 * string or as a boolean. The form validators check fields in a fixed order, and the first failure
 * sets the message. The time validators turn date-time strings into milliseconds through
 * DateTimeHandeler and compare the difference between them. The customer/project/site validator
 * checks the selection against rows loaded through DatabaseHelper. The ownership check compares
 * the stored user against a job's JSON. Most methods catch and log exceptions and then return
 * their preset default.
 */
package com.seltatia.timeandattendance.utility;

import android.content.Context;
import android.util.Log;
import android.widget.EditText;

import com.seltatia.timeandattendance.model.CustomerModel;
import com.seltatia.timeandattendance.model.ProjectModel;
import com.seltatia.timeandattendance.model.ProjectsOrCustomerModel;
import com.seltatia.timeandattendance.model.ResetPasswordModel;
import com.seltatia.timeandattendance.model.SiteModel;
import com.seltatia.timeandattendance.model.UserModel;

import org.json.JSONObject;

/**
 * Holds no validation state of its own: the three helpers are built once per instance and shared
 * by all instance methods.
 */
public class ValidationHandler {

    private Context context;

    private DateTimeHandeler dateTimeHandeler = null;
    DatabaseHelper databaseHelper = null;
    SharedpreferencesHandler sharedpreferencesHandler = null;


    /**
     * All helpers get the same context, so every instance method can use them as soon as
     * construction returns.
     */
    public ValidationHandler(Context context) {

        this.context = context;

        dateTimeHandeler = new DateTimeHandeler(context);
        databaseHelper = new DatabaseHelper(context);
        sharedpreferencesHandler = new SharedpreferencesHandler(context);

    }

    /**
     * Passing a null model throws inside the try, which is logged, and the result stays "success".
     */
    public String login_validation(UserModel userModel) {
        String result = "success";
        try {

            // Each check fires when the field is null or empty. The first missing field in this
            // order sets the message.
            if (!isNotNullOrEmpty(userModel.getEmployeeId())) {
                result = "Please enter an EmployeeId field";
            } else if (!isNotNullOrEmpty(userModel.getPassword())) {
                result = "Please enter Your Password field";
            } else if (!isNotNullOrEmpty(userModel.getFirebaseToken())) {
                result = "Failed to Fetch Firebase ID";
            } else if (!isNotNullOrEmpty(userModel.getDeviceId())) {
                result = "Failed to Fetch Device ID";
            }


        } catch (Exception e) {
            Log.d("Exception", e.getMessage());
        }

        return result;
    }

    /**
     * The employee id is checked before any password field, so a missing id hides every other
     * message.
     */
    public String resetpassword_validation(ResetPasswordModel passwordModel) {
        String result = "success";
        try {
            Log.d("e_id", "" + passwordModel.getEmployeeId());
            // Zero or a negative id gives "Invalid User" even when all passwords are filled in.
            if (passwordModel.getEmployeeId() > 0) {
                if (!isNotNullOrEmpty(passwordModel.getOldPassword())) {
                    result = "Please Enter your Old Password field";
                } else if (!isNotNullOrEmpty(passwordModel.getNewPassword())) {
                    result = "Please Enter your New Password field";

                } else if (!isNotNullOrEmpty(passwordModel.getCnfPassword())) {
                    result = "Please Enter your Confirm Password field";

                } else if (!passwordModel.getNewPassword().equals(passwordModel.getCnfPassword())) {
                    result = "Password Mismatch";

                }
            } else {
                result = "Invalid User";
            }


        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
        return result;
    }


    // Returns true when the string is non-null and non-empty.
    public static boolean isNotNullOrEmpty(final String s) {
        return s != null && !s.isEmpty();
    }

    // Returns true when the field has non-blank text.
    public boolean isNotEmptyEdittext(EditText edittext) {

        // Trimming first means a field holding only spaces counts as empty.
        if (edittext.getText().toString().trim().length() > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * The default is the reverse of the other validators: it starts at "Failed", only a non-empty
     * name turns it into "success", and an exception keeps "Failed".
     */
    public String projectorcustomer_validation(ProjectsOrCustomerModel projectsOrCustomerModel) {
        String result = "Failed";

        try {


            if (isNotNullOrEmpty(projectsOrCustomerModel.getProjectsOrCustomerName())) {
                result = "success";
            }


        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return result;
    }


    /**
     * Returns true only when the hour difference between now and the selected time is below
     * AppConstant.CREATE_JOB_START_TIME_BUFFER. A parse failure is caught and gives false.
     */
    public boolean starttimeValidation(String stime) {
        Log.d("starttimeValidation", "started*************************");
        boolean start_time_flag = false;
        try {
            String selected_time = stime;
            Log.d("selected_time", selected_time);
            // The current time is formatted and then parsed back by the same converter, so both
            // millisecond values go through one format.
            String c_time = dateTimeHandeler.current_Date_Time_calendarDateFormat();
            Log.d("c_time", c_time);
            long current_time = dateTimeHandeler.convertDateTimeStringToMillsec(c_time);
            long start_time = dateTimeHandeler.convertDateTimeStringToMillsec(selected_time);
            int hour_diff = dateTimeHandeler.timeDifference_in_hours(current_time, start_time);
            Log.d("hour_diff", "" + hour_diff);
            // For example, a difference of 2 passes whenever the buffer constant is greater than
            // 2.
            if (hour_diff < AppConstant.CREATE_JOB_START_TIME_BUFFER) {
                start_time_flag = true;
            } else {
                start_time_flag = false;
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
        Log.d("starttimeValidation", "end-----------------------------");
        return start_time_flag;
    }

    /**
     * There is no try here, so a parse failure in the helper reaches the caller. Returns true only
     * when the minute difference from start to end is zero or negative; any positive difference
     * gives false.
     */
    public boolean endtimeValidation(String stime, String etime) {
        boolean end_time_flag = false;
        long start_time = dateTimeHandeler.convertDateTimeStringToMillsec(stime);
        long end_time = dateTimeHandeler.convertDateTimeStringToMillsec(etime);
        int minute_diff = dateTimeHandeler.timeDifference_in_minute(start_time, end_time);


        Log.d("minute_diff", "" + minute_diff);
        if (minute_diff > 0) {
            end_time_flag = false;
        } else {
            end_time_flag = true;
        }
        return end_time_flag;
    }

    /**
     * Returns true when the minute difference from now to the job time is zero or more, including
     * the same minute. Exceptions give false.
     */
    public boolean clockinTimeValidation(String jobDateTime) {
        Log.d("starttimeValidation", "started*************************");
        boolean start_time_flag = false;
        try {
            String selected_time = jobDateTime;
            Log.d("selected_time", selected_time);
            String c_time = dateTimeHandeler.current_Date_Time_calendarDateFormat();
            Log.d("c_time", c_time);
            long current_time = dateTimeHandeler.convertDateTimeStringToMillsec(c_time);
            long job_time = dateTimeHandeler.convertDateTimeStringToMillsec(selected_time);


            if (dateTimeHandeler.timeDifference_in_minute(current_time, job_time) >= 0) {
                start_time_flag = true;
            } else {
                start_time_flag = false;
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
        Log.d("starttimeValidation", "end-----------------------------");
        return start_time_flag;
    }


    /**
     * Both rows must name c_id as their customer. A lookup that throws, for example a missing row,
     * leaves the result false.
     */
    private boolean customer_project_site_Verification(int c_id, int p_id, int s_id) {
        boolean result = false;
        try {
            ProjectModel projectModel = databaseHelper.get_project_by_ID(p_id);

            SiteModel siteModel = databaseHelper.get_site_by_ID(s_id);

            Log.d("c_id", "" + c_id);
            Log.d("p_id", "" + projectModel.getCustomerId());
            Log.d("s_id", "" + siteModel.getCustomersId());
            if (c_id == projectModel.getCustomerId() && c_id == siteModel.getCustomersId()) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            Log.e("cpsv", e.getMessage());
        }
        return result;
    }

    /**
     * Null checks run in the order customer, project, site, and the database is only queried when
     * all three are set. For example, customer 5, a project of customer 5 and a site of customer 7
     * give the selection error.
     */
    public String customer_project_site_Validation(CustomerModel customerModel, ProjectModel projectModel, SiteModel siteModel) {
        String result = "success";

        if (customerModel == null) {
            result = "Please select a Customer";
        } else if (projectModel == null) {
            result = "Please select a Project";
        } else if (siteModel == null) {
            result = "Please select a Site";
        } else {
            if (!customer_project_site_Verification(customerModel.getCustomersId(), projectModel.getProjectId(), siteModel.getSiteId())) {
                result = "Customer, Project, Site selection Error";
            }
        }

        return result;
    }

    /**
     * Compares the integer "userId" of the stored user with the job's "jobOwnerId". A missing key
     * throws JSONException, which is caught and gives false.
     */
    public boolean am_i_the_job_owner(JSONObject job) {
        boolean result = false;
        try {
            JSONObject loged_user_data = sharedpreferencesHandler.get_user();

            Log.d("loged_user", loged_user_data.toString());
            Log.d("job", job.toString());
            if (loged_user_data.getInt("userId") == job.getInt("jobOwnerId")) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }


        return result;
    }


}
