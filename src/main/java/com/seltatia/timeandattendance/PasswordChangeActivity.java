/*
 * Lets a logged-in user change their password, or log out. onCreate loads the stored user record,
 * and the change button builds a ResetPasswordModel from its employeeId and the three inputs.
 * After validation and a connectivity check, ResetpasswordAsync sends a PUT with the old and new
 * passwords and the headers from StringHandler.header_data. A reply whose body holds response_code
 * 200 opens the dashboard in a fresh task; any other reply shows its response_message. Logout
 * clears the session through set_logout and returns to the login screen.
 */
package com.seltatia.timeandattendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.seltatia.timeandattendance.model.ResetPasswordModel;
import com.seltatia.timeandattendance.utility.APIHandler;
import com.seltatia.timeandattendance.utility.AlertHandler;
import com.seltatia.timeandattendance.utility.AppConstant;
import com.seltatia.timeandattendance.utility.InternetConnection;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;
import com.seltatia.timeandattendance.utility.StringHandler;
import com.seltatia.timeandattendance.utility.ValidationHandler;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PasswordChangeActivity extends Activity
{
    EditText edt_old_psw, edt_new_psw, edt_cnf_psw;
    CardView crv_change, crv_logout;
    InternetConnection internetConnection = null;
    SharedpreferencesHandler sharedpreferencesHandler = null;
    AlertHandler alertHandler = null;
    ValidationHandler validationHandler = null;
    StringHandler stringHandler = null;

    ResetPasswordModel resetPasswordModel = null;

    /**
     * Stored user JSON, read once in onCreate. Its employeeId is used for every change request.
     */
    JSONObject loged_user = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);

        sharedpreferencesHandler = new SharedpreferencesHandler(this);
        loged_user = sharedpreferencesHandler.get_user();

        validationHandler = new ValidationHandler(this);
        internetConnection = new InternetConnection(this);
        alertHandler = new AlertHandler(this);
        stringHandler = new StringHandler(this);

        edt_old_psw = findViewById(R.id.etidchangepasswordold);
        edt_new_psw = findViewById(R.id.etidchangepasswordnew);
        edt_cnf_psw = findViewById(R.id.etidchangepasswordcnf);

        crv_change = findViewById(R.id.cvidchangepasswordchange);
        crv_logout = findViewById(R.id.cvidchangepasswordlogout);

        crv_logout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The session is cleared before the login screen opens. finish removes this screen
                // from the back stack.
                sharedpreferencesHandler.set_logout();
                Intent intent = new Intent(PasswordChangeActivity.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
                finish();

            }
        });

        crv_change.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // getInt throws if the stored user lacks a numeric employeeId. The catch below
                    // only logs that, so the tap then does nothing visible.
                    resetPasswordModel = new ResetPasswordModel(loged_user.getInt("employeeId"), edt_old_psw.getText().toString().trim(), edt_new_psw.getText().toString().trim(), edt_cnf_psw.getText().toString().trim());

                    // Validation runs before the connectivity check here, so invalid input shows
                    // its message even when offline. The validator is called again to get that
                    // message.
                    if(validationHandler.resetpassword_validation(resetPasswordModel).equals("success"))
                    {
                        if(internetConnection.intenetConnectivity())
                        {
                            new ResetpasswordAsync().execute(resetPasswordModel);
                        }
                        else
                        {
                            show_toast(getResources().getString(R.string.internet_connection_error));
                        }
                    }
                    else
                    {
                        show_toast(validationHandler.resetpassword_validation(resetPasswordModel));
                    }
                }
                catch (Exception e)
                {
                    Log.e("Exception1", e.getMessage());
                }
            }
        });
    }

    private void show_toast(String toast_message)
    {
        View toast_layout = alertHandler.custom_toast(toast_message);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toast_layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        resetPasswordModel = null;
        internetConnection = null;
        sharedpreferencesHandler = null;
        alertHandler = null;
        validationHandler = null;
        stringHandler = null;
        loged_user = null;
    }

    /**
     * Sends the password reset off the main thread and routes or shows a toast on the main thread.
     */
    private class ResetpasswordAsync extends AsyncTask<ResetPasswordModel, Void, JSONObject>
    {
        Dialog loading_dialog = null;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            loading_dialog = alertHandler.loading_animation();
            loading_dialog.show();
        }

        @Override
        protected JSONObject doInBackground(ResetPasswordModel... params)
        {
            ResetPasswordModel temp_resetPasswordModel = null;
            URL url = null;
            HttpURLConnection conn = null;
            InputStream it = null;
            OutputStreamWriter writer = null;
            JSONObject jsonObject = null;
            try
            {
                temp_resetPasswordModel = params[0];

                JSONObject postData = new JSONObject();
                // Only the employee id, the old password and the new password are sent; the
                // confirmation value is not. Note the capital E in "EmployeeId" here, unlike the
                // login body.
                postData.put("EmployeeId", temp_resetPasswordModel.getEmployeeId());
                postData.put("password", temp_resetPasswordModel.getOldPassword());
                postData.put("resetpassword", temp_resetPasswordModel.getNewPassword());

                url = new URL(APIHandler.resetpassword);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("PUT");

                // The header array is read by position: 0 timestamp, 1 user id, 2 device id, 3
                // secret key, 4 APK version. Fewer than five entries throw, and the catch below
                // turns that into the server-error object.
                String[] header_data = stringHandler.header_data();

                conn.setRequestProperty("TimeStamp", header_data[0]);
                conn.setRequestProperty("UserId", header_data[1]);
                conn.setRequestProperty("DeviceId", header_data[2]);
                conn.setRequestProperty("SecretKey", header_data[3]);
                conn.setRequestProperty("ApkVersion", header_data[4]);

                writer = new OutputStreamWriter(conn.getOutputStream());
                writer.write(postData.toString());
                writer.flush();

                Log.d("url", url.toString());

                int statusCode = conn.getResponseCode();

                Log.d("statusCode", statusCode+"");

                // Unlike login, a non-200 status gets the fixed message "Internal Error" rather
                // than the HTTP reason phrase.
                if (statusCode ==  200)
                {
                    it = new BufferedInputStream(conn.getInputStream());
                    jsonObject = new JSONObject(stringHandler.convertInputStreamToString(it));
                }
                else
                {
                    jsonObject = new JSONObject();
                    jsonObject.put("response_code", 0);
                    jsonObject.put("response_message", "Internal Error");
                }

            }
            catch (Exception e)
            {
                Log.e("doInBackground", e.getMessage());
                try
                {
                    // Any exception becomes AppConstant's server-error object. If that call also
                    // throws, jsonObject stays null.
                    jsonObject = AppConstant.get_server_error_object();
                }
                catch (Exception e1)
                {
                }
            }
            Log.d("response_object", jsonObject.toString());
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            super.onPostExecute(jsonObject);
            try
            {
                Log.d("jsonObject", jsonObject.toString());
                // As at login, the body's response_code must be 200, not just the HTTP status.
                if (jsonObject.getInt("response_code") == 200)
                {
                    // Direction 2 is recorded because the user now continues to the dashboard.
                    sharedpreferencesHandler.set_direction(2);
                    Intent intent = new Intent(PasswordChangeActivity.this, DashboardActivity.class);
                    // NEW_TASK together with CLEAR_TASK discards the existing back stack. Back
                    // from the dashboard therefore leaves the app instead of returning to this
                    // screen or to login.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein,R.anim.fadeout);
                    finish();
                }
                else
                {
                    show_toast(jsonObject.getString("response_message"));
                }
            }
            catch (Exception e)
            {
            }
            // Runs after the try so the dialog always closes, unless this screen was destroyed
            // meanwhile (e.g. on rotation) and took the dialog's window with it. Exceptions inside
            // the try are swallowed without a message.
            if (!isDestroyed())
            {
                loading_dialog.dismiss();
            }
            // Dropping the reference stops the finished task from keeping the dialog.
            loading_dialog = null;
        }
    }
}
