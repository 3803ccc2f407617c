/*
 * Shows the signed-in user's profile from the user JSON kept by SharedpreferencesHandler, and lets
 * the user draw a signature, open the password screen or replace the profile picture. onCreate
 * fills the text fields from that JSON and wires the click handlers. onResume runs after it: it
 * asks for camera and storage permissions if any is missing, sets up the app-named folder on
 * external storage, refreshes the duty indicator and reloads the signature. The signature is
 * written as a JPEG named employee_sign.tdd in that folder by save_sign and read back by
 * show_sign, so both depend on dir_ having been set in onResume. A picked image returns through
 * onActivityResult, is stored by the preferences handler and redisplayed by set_profile_pic.
 */
package com.seltatia.timeandattendance;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seltatia.timeandattendance.utility.AlertHandler;
import com.seltatia.timeandattendance.utility.InternetConnection;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class ProfileActivity extends Activity {

    CircleImageView img_profilepic;
    TextView txt_name,txt_email,txt_phone,txt_employeeid,txt_designation,txt_department,txt_title;
    CardView crv_chagepasword,crv_sign;

    ImageView img_back,img_sign;

    FloatingActionButton fab_edit;

    /**
     * Request code that tags the single permission request made in requestPermission.
     */
    int PERMISSION_REQUEST_CODE = 200;

    Dialog signpad_dialog = null;

    /**
     * Folder named after the app_name string under the external storage root. It stays null until
     * the first onResume, and both the signature save handler and show_sign build their file path
     * from it.
     */
    File dir_ = null;

    InternetConnection internetConnection=null;
    SharedpreferencesHandler sharedpreferencesHandler = null;
    AlertHandler alertHandler = null;
    /**
     * User JSON read once in onCreate; the profile fields read its userName, email, phoneNumber,
     * employeeId, designation and department keys.
     */
    JSONObject loged_user = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        //Actionbar
        img_back = (ImageView) findViewById(R.id.ividmainactionbarmenuicon);
        img_back.setImageResource(R.drawable.ic_back_arrow);

        txt_title = (TextView)findViewById(R.id.tvidmainactionbartitle);
        txt_title.setText("Profile");

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Other Declaration
        internetConnection = new InternetConnection(ProfileActivity.this);
        sharedpreferencesHandler = new SharedpreferencesHandler(ProfileActivity.this);
        // Read only once, so later changes to the stored user are not shown until the activity is
        // created again.
        loged_user = sharedpreferencesHandler.get_user();
        alertHandler = new AlertHandler(ProfileActivity.this);

        img_profilepic = (CircleImageView) findViewById(R.id.ividprofilepic);
        txt_name = (TextView) findViewById(R.id.tvidprofilename);
        txt_email = (TextView) findViewById(R.id.tvidprofileemail);
        txt_phone = (TextView) findViewById(R.id.tvidprofilephone);
        txt_employeeid = (TextView) findViewById(R.id.tvidprofileeployeeid);
        txt_designation = (TextView) findViewById(R.id.tvidprofiledesignation);
        txt_department = (TextView) findViewById(R.id.tvidprofiledepartment);
        crv_chagepasword = (CardView) findViewById(R.id.cvidprofilechangepassword);
        crv_sign = (CardView) findViewById(R.id.cvidprofilesign);
        img_sign = (ImageView) findViewById(R.id.ividprofilesign);

        // A missing key makes getString throw, which skips the rest of this block, including every
        // listener set below and the lookup of the edit button.
        try{
            txt_name.setText(loged_user.getString("userName"));
            txt_email.setText(loged_user.getString("email"));
            txt_phone.setText(loged_user.getString("phoneNumber"));
            txt_employeeid.setText("Employee Id: "+loged_user.getString("employeeId"));
            txt_designation.setText(loged_user.getString("designation"));
            txt_department.setText(loged_user.getString("department"));

            set_profile_pic();

            crv_sign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Each tap builds a new dialog. The name field is filled with the user
                        // name and made non-focusable, so it shows the name without being
                        // editable.
                        signpad_dialog = alertHandler.signaturePad();
                        EditText et_name = (EditText) signpad_dialog.findViewById(R.id.etidsignaturepadname);
                        et_name.setText(loged_user.getString("userName"));
                        et_name.setFocusable(false);
                        com.github.gcacace.signaturepad.views.SignaturePad mSignaturePad = (SignaturePad) signpad_dialog.findViewById(R.id.signature_pad);
                        CardView crv_clear = (CardView) signpad_dialog.findViewById(R.id.cvidsignaturepadclearpad);
                        CardView crv_save = (CardView) signpad_dialog.findViewById(R.id.cvidsignaturepadsavepad);

                        crv_clear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mSignaturePad.clear();
                            }
                        });

                        crv_save.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The path is built when Save is tapped, from the folder set in
                                // onResume. Saving before show_sign makes img_sign show the new
                                // signature before the dialog closes.
                                String destination = dir_.getAbsolutePath() + "/employee_sign.tdd";
                                save_sign(destination,mSignaturePad.getSignatureBitmap());
                                show_sign();

                                signpad_dialog.dismiss();
                            }
                        });

                        signpad_dialog.show();
                    }catch (Exception e){}
                }
            });

            crv_chagepasword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ProfileActivity.this,PasswordChangeActivity.class));
                    overridePendingTransition(R.anim.fadein,R.anim.fadeout);
                }
            });

            fab_edit = (FloatingActionButton) findViewById(R.id.fbidprofileedit);

            fab_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("fab_button","clicked");
                    // The chosen image comes back through onActivityResult. compress(1024) keeps
                    // the result under about 1 MB, and maxResultSize caps both sides at 1080
                    // pixels.
                    ImagePicker.Companion.with(ProfileActivity.this)
                            .compress(1024)
                            .maxResultSize(1080, 1080)
                            .start();
                }
            });

        }catch (Exception e){
            Log.e("Exception",e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so a permission revoked while paused is requested again.
        if (!checkPermission()) {
            Log.d("permission","not granded");
            requestPermission();
        }
        // mkdir creates only the last path level, and its result is not checked; a failure shows
        // up later as a failed save or read.
        dir_ = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        if(!dir_.exists()){
            dir_.mkdir();
        }
        // Both refresh on every resume, so a duty status or signature changed while this screen
        // was paused is shown.
        set_duty_indication();
        show_sign();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the helpers and the user JSON this activity holds.
        internetConnection = null;
        sharedpreferencesHandler = null;
        loged_user = null;
        signpad_dialog = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and requestCode is not checked, so any successful result is
        // read as an image URI. A decode failure is swallowed and the current picture stays.
        if (resultCode == Activity.RESULT_OK) {
            Log.d("uri",data.getData().toString());
            try{
                Bitmap picture = MediaStore.Images.Media.getBitmap(getContentResolver(),data.getData());
                sharedpreferencesHandler.setProfilePic(picture);
                set_profile_pic();
            }catch (Exception e){}
        }

    }

    /**
     * The stored bitmap is pushed into the circle view; if reading it throws, the error is logged
     * and the view keeps its previous image.
     */
    private void set_profile_pic(){
        try{
            img_profilepic.setImageBitmap(sharedpreferencesHandler.getProfilePic());
        }catch (Exception e){
            Log.e("Exception",e.getMessage());
        }
    }

    /**
     * The stored status text is shown as it is. Only the exact string "ACTIVE" picks the duty-in
     * dot; any other value, including "active", picks the duty-out dot.
     */
    private void set_duty_indication(){
        TextView txt_status = (TextView) findViewById(R.id.tvidmainactionbardutystatus);
        TextView txt_dot = (TextView) findViewById(R.id.tvidmainactionbardutyindicator);

        txt_status.setText(sharedpreferencesHandler.get_dutyStatus());

        if(sharedpreferencesHandler.get_dutyStatus().equals("ACTIVE")){
            txt_dot.setBackgroundResource(R.drawable.duty_in_indicator);
        }else{
            txt_dot.setBackgroundResource(R.drawable.duty_out_indicator);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, whatever the extension. Try-with-resources
     * closes the stream, and failures are only logged, so show_sign then finds the older file or
     * none.
     */
    private void save_sign(String destination,Bitmap bitmap){
        try{
            Log.d("filename",destination);
            try (FileOutputStream out = new FileOutputStream(destination)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }
        }catch (Exception e){
            Log.e("Exception",e.getMessage());
        }
    }

    /**
     * Decodes the saved signature through the content resolver using a file URI. If no file
     * exists, img_sign is left unchanged.
     */
    private void show_sign(){
        try{
            String filename =  dir_.getAbsolutePath() + "/employee_sign.tdd";
            File imgFile = new  File(filename);
            if(imgFile.exists()){
                Log.d("file","exist");
                Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(imgFile));
                img_sign.setImageBitmap(bmp);
            }else{
                Log.d("file","not exist");
            }
        }catch (Exception e){
            Log.e("Exception",e.getMessage());
        }
    }

    private void requestPermission() {
        // All three permissions go in one request; the system asks only for those not yet granted.
        ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Returns true only when all three of camera, read storage and write storage are granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
}
