/*
 * Presents the employee login form and, on submit, posts the credentials to the users endpoint
 * together with device and push-token data, then opens the password-change or dashboard screen.
 * onCreate wires the login button and checks camera and storage permissions, and it clears the
 * app's folder on external storage. onResume records the device's ANDROID_ID, so the value is
 * already stored before the user can tap anything. A click builds a UserModel, validates it and
 * runs LoginAsync. LoginAsync's background POST yields a JSON object, and onPostExecute saves that
 * object into shared preferences before it starts the next activity. Network and parsing failures
 * end in a toast or a log line.
 */
package com.seltatia.timeandattendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seltatia.timeandattendance.model.UserModel;
import com.seltatia.timeandattendance.utility.APIHandler;
import com.seltatia.timeandattendance.utility.AlertHandler;
import com.seltatia.timeandattendance.utility.AppConstant;
import com.seltatia.timeandattendance.utility.InternetConnection;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;
import com.seltatia.timeandattendance.utility.StringHandler;
import com.seltatia.timeandattendance.utility.ValidationHandler;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LoginActivity extends Activity
{
    CardView crv_login;
    EditText edt_employeeId, edt_password;
    InternetConnection internetConnection = null;
    SharedpreferencesHandler sharedpreferencesHandler = null;
    AlertHandler alertHandler = null;
    UserModel userModel = null;
    ValidationHandler validationHandler = null;
    StringHandler stringHandler = null;
    /**
     * Filled by get_device_Details in onResume and copied into each UserModel when the button is
     * clicked. It stays null if the ANDROID_ID lookup throws before the assignment.
     */
    String device_id = null;
    /**
     * Folder named after the app_name string at the root of external storage. It is deleted
     * recursively during onCreate.
     */
    File dir_;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        internetConnection = new InternetConnection(this);
        sharedpreferencesHandler = new SharedpreferencesHandler(this);
        alertHandler = new AlertHandler(this);
        validationHandler = new ValidationHandler(this);
        stringHandler = new StringHandler(this);

        edt_employeeId = findViewById(R.id.etidloginemployeeId);
        edt_password = findViewById(R.id.etidloginpassword);

        crv_login = findViewById(R.id.cvidloginlogin);

        dir_ = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));

        crv_login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Connectivity is checked before validation, so an offline tap shows only the
                // connection error and builds no model.
                if(internetConnection.intenetConnectivity())
                {
                    // Both inputs are trimmed. The push token is fetched again on every click,
                    // while device_id is the value captured in the last onResume.
                    userModel = new UserModel(edt_employeeId.getText().toString().trim(), edt_password.getText().toString().trim(), get_firebase_tocken(), device_id);

                    // login_validation returns "success" or an error message. On failure it is
                    // called a second time below to get the text for the toast.
                    if(validationHandler.login_validation(userModel).equals("success"))
                    {
                        new LoginAsync().execute(userModel);
                    }
                    else
                    {
                        show_toast(validationHandler.login_validation(userModel));
                    }
                }
                else
                {
                    show_toast(getResources().getString(R.string.internet_connection_error));
                }
            }
        });


        // The folder is cleared at once only if all three permissions are already granted;
        // otherwise requestPermission asks for them and clears it afterwards.
        if (checkPermission())
        {
            delete_App_folder(dir_);
        }
        else
        {
            requestPermission();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume runs every time the screen comes to the foreground and before the user can
        // interact with it. The device id therefore exists by the time the click handler reads it,
        // and it is also persisted with the device details.
        get_device_Details();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the codes for the permission request. No other request code is handled.
        if (requestCode == AppConstant.PERMISSION_REQUEST_CODE)
        {
            Log.d("requestCode", requestCode + "");
            Log.d("resultCode", resultCode + "");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops the helper references when the screen is destroyed.
        internetConnection = null;
        sharedpreferencesHandler = null;
        alertHandler = null;
        userModel = null;
        validationHandler = null;
        stringHandler = null;
    }

    /**
     * Builds a long, screen-centred toast whose view comes from AlertHandler.custom_toast.
     */
    private void show_toast(String toast_message)
    {
        View toast_layout = alertHandler.custom_toast(toast_message);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toast_layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void get_device_Details()
    {
        try
        {
            // Any exception in these steps is logged, and the steps after the failing one are
            // skipped.
            device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d("device_id", device_id);
            sharedpreferencesHandler.set_device_id(device_id);
            sharedpreferencesHandler.set_device_details();
        }
        catch (Exception e)
        {
            Log.e("exception", e.getMessage());
        }
    }

    private String get_firebase_tocken()
    {
        // Stays null if any Firebase call throws, because the empty catch below leaves it
        // unassigned.
        String temp_token = null;
        try
        {
            // Initializes Firebase with this activity's context, then returns the text form of
            // getInstanceId()'s result.
            FirebaseApp.initializeApp(LoginActivity.this);
            FirebaseInstanceId.getInstance().getInstanceId();

            Log.d("firebae_Id", FirebaseInstanceId.getInstance().getInstanceId().toString());

            temp_token = FirebaseInstanceId.getInstance().getInstanceId().toString();
        }
        catch (Exception e)
        {
        }

        return temp_token;
    }

    /**
     * Depth-first deletion: children are removed before their directory because File.delete only
     * removes an empty directory. For example, if dir_ contains photos/a.jpg, the order is a.jpg,
     * then photos, then dir_. A missing path fails isDirectory, and delete simply returns false.
     * An exception, such as listFiles returning null, stops that call and is logged.
     */
    private void delete_App_folder(File file)
    {
        try
        {
            Log.d("delete_App_folder", "started");
            if (file.isDirectory())
            {
                for (File temp_file : file.listFiles())
                {
                    delete_App_folder(temp_file);
                }
            }
            file.delete();
        }
        catch (Exception e)
        {
            Log.e("Exception", e.getMessage());
        }
    }

    private boolean checkPermission()
    {
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);


        // True only when camera, read-storage and write-storage are all granted. One missing
        // permission triggers a request for all three.
        return result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission()
    {
        // All three permissions are requested in one dialog under PERMISSION_REQUEST_CODE. The
        // folder deletion runs right after the request is issued and does not wait for the user's
        // answer.
        ActivityCompat.requestPermissions(LoginActivity.this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, AppConstant.PERMISSION_REQUEST_CODE);
        delete_App_folder(dir_);
    }

    /**
     * Performs the login POST off the main thread and handles the reply on it.
     */
    private class LoginAsync extends AsyncTask<UserModel, Void, JSONObject>
    {
        Dialog loading_dialog = null;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The loading dialog opens on the UI thread before the request starts, and
            // onPostExecute closes it.
            loading_dialog = alertHandler.loading_animation();
            loading_dialog.show();
        }

        @Override
        protected JSONObject doInBackground(UserModel... params)
        {
           JSONObject response_object = null;
            UserModel temp_model = null;

            try
            {
                temp_model = params[0];

                Log.d("employeeId", temp_model.getEmployeeId());
                Log.d("firebase_token", temp_model.getFirebaseToken());
                Log.d("device_id", temp_model.getDeviceId());
                Log.d("device_name", sharedpreferencesHandler.get_device_details().getString("BRAND")+" "+sharedpreferencesHandler.get_device_details().getString("MODEL"));
                Log.d("source", "Android");

                // Request body keys: employeeId, password, firebase_token and device_id from the
                // model. device_name is the stored BRAND and MODEL joined by one space, and source
                // is fixed to "Android".
                JSONObject postData = new JSONObject();
                postData.put("employeeId", temp_model.getEmployeeId());
                postData.put("password", temp_model.getPassword());
                postData.put("firebase_token", temp_model.getFirebaseToken());
                postData.put("device_id", temp_model.getDeviceId());
                postData.put("device_name", sharedpreferencesHandler.get_device_details().getString("BRAND")+" "+sharedpreferencesHandler.get_device_details().getString("MODEL"));
                postData.put("source", "Android");

                Log.d("url", APIHandler.users);

                URL url = new URL(APIHandler.users);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("POST");

                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                writer.write(postData.toString());
                writer.flush();

                // getResponseCode sends the written body and blocks until the server's status line
                // arrives.
                int statusCode = conn.getResponseCode();

                Log.d("statusCode", statusCode+"");
                Log.d("msg", conn.getResponseMessage());

                // Only HTTP 200 has its body parsed. Any other status produces a local object with
                // response_code 0 and the HTTP reason phrase; for example, a 500 reply becomes
                // code 0 with the server's reason text.
                if (statusCode ==  200)
                {
                    InputStream it = new BufferedInputStream(conn.getInputStream());
                    response_object = new JSONObject(stringHandler.convertInputStreamToString(it));
                }
                else
                {
                    response_object = new JSONObject();
                    response_object.put("response_code", 0);
                    response_object.put("response_message", conn.getResponseMessage());
                }
            }
            catch (Exception e)
            {
                Log.e("doin_", e.getMessage());
                try
                {
                    // Any exception, including an unparsable body, is replaced by AppConstant's
                    // server-error object. If building that object also throws, null is returned.
                    response_object = AppConstant.get_server_error_object();
                }
                catch (Exception e1)
                {
                }
            }
            return response_object;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            super.onPostExecute(jsonObject);

            try
            {
                Log.d("jsonObject", jsonObject.toString());

                Intent intent;
               // Success requires the body's own response_code to be 200; HTTP 200 alone is not
               // enough. For example, a 200 reply whose body carries 401 ends in a toast of its
               // response_message.
               if (jsonObject.getInt("response_code") == 200)
               {
                   JSONObject user_json_object = jsonObject.getJSONObject("users");

                   // The user, API key and duty status are saved before navigating so that the
                   // next screen can read them from preferences.
                   sharedpreferencesHandler.set_user(user_json_object);
                   sharedpreferencesHandler.set_apikey(jsonObject.getString("apikey"));
                   sharedpreferencesHandler.set_dutyStatus(user_json_object.getString("dutyStatus"));

                   if(user_json_object.getInt("isFirst") == 1)
                   {
                       // first login: the password has to be changed
                       sharedpreferencesHandler.set_direction(1);
                       intent = new Intent(LoginActivity.this, PasswordChangeActivity.class);
                   }
                   else
                   {
                       // Direction 2 marks the normal route to the dashboard; direction 1 marks
                       // the first-login route.
                       sharedpreferencesHandler.set_direction(2);
                       intent = new Intent(LoginActivity.this, DashboardActivity.class);
                   }

                   startActivity(intent);
                   overridePendingTransition(R.anim.fadein,R.anim.fadeout);
                   // Finishing removes the login screen, so Back from the next screen does not
                   // return here.
                   finish();
               }
               else
               {
                   show_toast(jsonObject.getString("response_message"));
               }
            }
            catch (Exception e)
            {
                Log.e("Exception", e.getMessage());
            }
            // The dialog is dismissed after the try so it also closes when parsing fails. With a
            // null result, the log call at the top throws, the exception is logged, and this line
            // still runs.
            loading_dialog.dismiss();
            loading_dialog = null;
        }

        @Override
        protected void onCancelled(JSONObject jsonObject)
        {
            super.onCancelled(jsonObject);
            // Called instead of onPostExecute only if the task is cancelled, and it merely logs
            // the result.
            Log.d("onCancelled", jsonObject.toString());
        }
    }
}
