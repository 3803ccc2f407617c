/*
 * Shows and edits the report for one job: a grid of tagged images, an employee signature, a
 * customer signature and a description, all kept in a local database and synchronised with a
 * reports endpoint. onCreate reads jobId and jobStatus from the launching intent and decides
 * whether editing is allowed. onResume creates the storage folder, allocates a local report row
 * and fetches the latest server copy, whose images DownloadImageAsync writes back into the
 * database before the grid and signature views are redrawn from it. Local edits go straight to the
 * database, while submit and close post one JSON payload built from the unsynchronised rows. Click
 * handlers and background tasks share fields such as dir_, allocated_report_id, report_image_list,
 * bitmap and delete_id, so the save paths depend on onResume having set dir_ and
 * allocated_report_id first.
 */
package com.seltatia.timeandattendance;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seltatia.timeandattendance.adapter.ReportGridAdapter;
import com.seltatia.timeandattendance.model.ReportBaseModel;
import com.seltatia.timeandattendance.model.ReportImageModel;
import com.seltatia.timeandattendance.utility.APIHandler;
import com.seltatia.timeandattendance.utility.AlertHandler;
import com.seltatia.timeandattendance.utility.AppConstant;
import com.seltatia.timeandattendance.utility.DatabaseHelper;
import com.seltatia.timeandattendance.utility.DateTimeHandeler;
import com.seltatia.timeandattendance.utility.InternetConnection;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;
import com.seltatia.timeandattendance.utility.StringHandler;
import com.seltatia.timeandattendance.utility.ValidationHandler;
import com.bumptech.glide.Glide;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportActivity extends Activity {

    ImageView img_back;
    TextView txt_title;
    /**
     * Replaced by a new adapter each time set_locat_db_as_grid runs; it is not updated in place.
     */
    ReportGridAdapter reportGridAdapter = null;
    /**
     * Holds the last decoded image: onActivityResult writes the picked image here, and the
     * download tasks write it from their background threads.
     */
    Bitmap bitmap = null;
    Uri selectedImage = null;
    /**
     * Counts picked-image results; onActivityResult increments it once per RESULT_OK.
     */
    int image_id = 0;
    AlertHandler alertHandler = null;
    InternetConnection internetConnection = null;
    SharedpreferencesHandler sharedpreferencesHandler = null;
    ValidationHandler validationHandler = null;
    StringHandler stringHandler = null;
    DateTimeHandeler dateTimeHandeler = null;
    /**
     * User object read once from shared preferences in onCreate. Its userName and userId keys feed
     * signature rows, payloads and the fetch query; getString and getInt throw when a key is
     * absent, and the surrounding try blocks catch that.
     */
    JSONObject loged_user = null;
    DatabaseHelper databaseHelper = null;
    Bitmap sign_em = null;
    /**
     * Absolute path of the employee signature file under dir_. Both the pad's save handler and
     * DownloadImageAsync assign it, and both assign the same fixed name.
     */
    String employee_signature_path = null;
    Bitmap sign_cu = null;
    /**
     * Absolute path of the latest customer signature file. It changes on every save or download
     * because each one gets a new timestamped name.
     */
    String customer_signature_path = null;
    String employee_name = null;
    String customer_name = null;
    /**
     * The signature dialog opened most recently. Both pads overwrite it, and their save handlers
     * dismiss it through this field.
     */
    Dialog signpad_dialog = null;
    /**
     * Status text passed in by the launching intent. The switch at the end of onCreate turns it
     * into the editable flag and the button panel's visibility.
     */
    String jobStatus = null;

    /**
     * App folder on external storage, set in onResume. Every signature and image path is built
     * from it, so any save running before onResume would fail on a null dir_.
     */
    File dir_ = null;
    /**
     * Rows read when a pad is opened, used only to prefill that pad; the save handlers read the
     * database again.
     */
    ReportImageModel employee_sign_image_model, customer_sign_image_model;

    /**
     * Local id of this job's tbl_report_base row, set by allocate_id in onResume. New image and
     * signature rows and server status updates are written against it, and it stays 0 if
     * allocation throws.
     */
    private int allocated_report_id = 0;

    /**
     * Local id of the image whose DELETE request is in flight. delete_post_json sets it, and
     * DELETE_REPORT_Async removes that row on a 200 response and resets it to 0.
     */
    int delete_id = 0;

    int jobId;

    GridView grv_images;
    LinearLayout lnr_emplpyeePad, lnr_customerPad;
    ImageView img_employeesign, img_customersign;
    EditText edt_description;
    LinearLayout lnr_buttonpanel;
    CardView crv_submit_report, crv_close_report;
    ImageLoader imageLoader;
    JSONArray modified_image_array = null;
    /**
     * Backing list of the grid: index 0 is the add-image cell and index n is the item at grid
     * position n. The item-click handler therefore indexes it directly with the clicked position.
     */
    List<ReportImageModel> report_image_list = null;

    /**
     * Name field of the signature dialog that is currently open; each save handler reads it at
     * click time.
     */
    EditText edt_signpad_name;
    /**
     * True only for the PROGRESSING, PAUSE and UNREPORTED statuses, and cleared by
     * prevent_editing. It decides whether the add cell opens the picker and whether the tag popup
     * shows delete and update.
     */
    boolean editable = false;
    /**
     * Loading dialog created in onCreate and shown and dismissed by set_report_grid while a server
     * result is processed.
     */
    Dialog server_fetch_dialog = null;


    /**
     * Builds the screen, wires every click handler and applies the editing rules. The intent must
     * carry both extras: getExtras() returns null when there are none, and a null jobStatus would
     * throw in the string switch at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);


        // The image loader singleton has to be initialised before getInstance is used; default
        // configuration is enough here.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();


        img_back = findViewById(R.id.ividmainactionbarmenuicon);
        img_back.setImageResource(R.drawable.ic_back_arrow);


        txt_title = findViewById(R.id.tvidmainactionbartitle);
        txt_title.setText("Report");

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        alertHandler = new AlertHandler(this);
        internetConnection = new InternetConnection(this);
        sharedpreferencesHandler = new SharedpreferencesHandler(this);
        validationHandler = new ValidationHandler(this);
        stringHandler = new StringHandler(this);


        // Read once; a user change saved to preferences later is not seen until the activity is
        // recreated.
        loged_user = sharedpreferencesHandler.get_user();

        dateTimeHandeler = new DateTimeHandeler(this);
        databaseHelper = new DatabaseHelper(this);
        // Only created here; set_report_grid shows and dismisses it around the server merge.
        server_fetch_dialog = alertHandler.loading_animation();


        modified_image_array = new JSONArray();

        delete_id = 0;


        // A missing jobId extra reads as 0, which would then drive every database lookup below for
        // job 0.
        jobId = getIntent().getExtras().getInt("jobId");
        jobStatus = getIntent().getExtras().getString("jobStatus");

        grv_images = findViewById(R.id.gvidreportimagegrid);
        lnr_emplpyeePad = (LinearLayout) findViewById(R.id.llidreportscreenemployeepad);
        lnr_customerPad = (LinearLayout) findViewById(R.id.llidreportscreencustomerpad);
        img_employeesign = findViewById(R.id.ividreportemployeesign);
        img_customersign = findViewById(R.id.ividreportcustomersign);

        edt_description = findViewById(R.id.etidreportdescription);
        // With the watcher attached here, every later setText on the description, such as the
        // reload in set_locat_db_as_grid, also runs afterTextChanged and writes the text back to
        // the database.
        sign_pad_name_typeLister(edt_description);

        lnr_buttonpanel = findViewById(R.id.llidreportbuttonpanel);
        crv_submit_report = findViewById(R.id.cvidreportsubmit);
        crv_close_report = findViewById(R.id.cvidreportclosereport);


        // Employee pad. It opens the signature dialog prefilled with the logged-in user's name and
        // any saved signature. Saving writes the bitmap to employee_sign.tdd under dir_, inserts
        // or updates the job's EMP SIGN row and raises the EMP SIGN change flag that
        // create_post_json checks.
        lnr_emplpyeePad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    employee_sign_image_model = databaseHelper.get_report_image_or_sign_by_job_id_image_class(jobId, "EMP SIGN");

                    signpad_dialog = alertHandler.signaturePad();
                    edt_signpad_name = (EditText) signpad_dialog.findViewById(R.id.etidsignaturepadname);

                    // The row written on save records loged_user's userName as its tag; what is
                    // typed into this field only lands in employee_name.
                    edt_signpad_name.setText(loged_user.getString("userName"));
                    sign_pad_name_typeLister(edt_signpad_name);


                    final SignaturePad mSignaturePad = (SignaturePad) signpad_dialog.findViewById(R.id.signature_pad);

                    // A saved signature is loaded only when the row exists and its file is still
                    // on disk; otherwise the pad opens blank.
                    if (employee_sign_image_model != null) {
                        if (employee_sign_image_model.getFile() != null && new File(employee_sign_image_model.getFile()).exists()) {
                            // The .tdd file holds the JPEG bytes written by save_sign, so
                            // MediaStore can decode it through a file Uri despite the extension.
                            mSignaturePad.setSignatureBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(new File(employee_sign_image_model.getFile()))));
                        }
                    }


                    CardView cvid_SignaturePadClearPad = (CardView) signpad_dialog.findViewById(R.id.cvidsignaturepadclearpad);


                    CardView cvid_SignaturePadSavePad = (CardView) signpad_dialog.findViewById(R.id.cvidsignaturepadsavepad);


                    cvid_SignaturePadClearPad.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mSignaturePad.clear();
                        }
                    });
                    cvid_SignaturePadSavePad.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            employee_name = edt_signpad_name.getText().toString().trim();
                            sign_em = mSignaturePad.getSignatureBitmap();
                            img_employeesign.setImageBitmap(sign_em);

                            // Fixed name, so each save overwrites the previous employee signature
                            // file and an existing row's path stays the same.
                            employee_signature_path = dir_.getAbsolutePath() + "/employee_sign.tdd";

                            // save_sign logs and swallows its own errors, so the database row
                            // below is written even when the file write failed.
                            save_sign(employee_signature_path, sign_em);
                            try {
                                // The row is read again at save time instead of using
                                // employee_sign_image_model, so a row written by a download after
                                // the dialog opened is updated rather than duplicated.
                                ReportImageModel imageModel = databaseHelper.get_report_image_or_sign_by_job_id_image_class(jobId, "EMP SIGN");


                                if(imageModel == null) {
                                    // No EMP SIGN row yet: a new one is inserted with the current
                                    // date and time converted to milliseconds and passed as text.
                                    long ret_val = databaseHelper.insert_sign_or_image(allocated_report_id, jobId, "EMP SIGN", loged_user.getString("userName"), employee_signature_path, dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime())+"");

                                    if (ret_val > 0) {
                                        Log.d("employee_sign", "inserted");
                                    }
                                }else {
                                    // An existing row is updated through the local report id
                                    // stored on it, keeping the job and image class the same and
                                    // pointing it at the new file.
                                    long ret_val = databaseHelper.update_sign_or_image(imageModel.getLocal_report_id(), jobId, "EMP SIGN", loged_user.getString("userName"), employee_signature_path, 0);

                                    if (ret_val > 0) {
                                        Log.d("employee_sign", "updated");

                                    }
                                }
                                // Set only inside this try. If a database call throws first, the
                                // flag keeps its old value, and an updated signature then goes out
                                // with an empty File on the next submit.
                                sharedpreferencesHandler.set_sign_change("EMP SIGN", true);
                            } catch (Exception ex) {

                            }


                            signpad_dialog.dismiss();
                            // Reloads the view from the row's file on disk, replacing the
                            // in-memory bitmap set above with what was actually saved.
                            show_employee_sign();
                        }
                    });
                    signpad_dialog.show();
                } catch (Exception ex) {
                    Log.e("Exception", ex.getMessage());
                }
            }
        });


        // Customer pad. It works like the employee pad, but the name is prefilled from the stored
        // tag, every save writes a new timestamped file, and the typed name becomes the row's tag.
        lnr_customerPad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    customer_sign_image_model = databaseHelper.get_report_image_or_sign_by_job_id_image_class(jobId, "CUST SIGN");



                    signpad_dialog = alertHandler.signaturePad();
                    edt_signpad_name = (EditText) signpad_dialog.findViewById(R.id.etidsignaturepadname);
                    sign_pad_name_typeLister(edt_signpad_name);
                    final SignaturePad mSignaturePad = (SignaturePad) signpad_dialog.findViewById(R.id.signature_pad);

                    if (customer_sign_image_model != null) {


                        // Without a CUST SIGN row the name field stays empty and the pad opens
                        // blank.
                        edt_signpad_name.setText(customer_sign_image_model.getTag_name());
                        sign_pad_name_typeLister(edt_signpad_name);

                        if (customer_sign_image_model.getFile() != null) {
                            File customer_sign_file = new File(customer_sign_image_model.getFile());

                            if (customer_sign_file.exists()) {
                                mSignaturePad.setSignatureBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(customer_sign_file)));
                            }
                        }
                    }


                    CardView cvid_SignaturePadClearPad = (CardView) signpad_dialog.findViewById(R.id.cvidsignaturepadclearpad);


                    CardView cvid_SignaturePadSavePad = (CardView) signpad_dialog.findViewById(R.id.cvidsignaturepadsavepad);


                    cvid_SignaturePadClearPad.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mSignaturePad.clear();
                        }
                    });
                    cvid_SignaturePadSavePad.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            customer_name = edt_signpad_name.getText().toString().trim();
                            sign_cu = mSignaturePad.getSignatureBitmap();
                            img_customersign.setImageBitmap(sign_cu);

                            // A new file name on each save leaves older customer signature files
                            // in dir_; only the row's path points at the newest one.
                            customer_signature_path = dir_.getAbsolutePath() + "/customer_sign_"+dateTimeHandeler.captureImageFileName()+".tdd";
                            save_sign(customer_signature_path, sign_cu);

                            ReportImageModel imageModel = databaseHelper.get_report_image_or_sign_by_job_id_image_class(jobId,"CUST SIGN");

                            if(imageModel == null){
                                // Inserts the CUST SIGN row with the typed customer name as its
                                // tag and the current time in milliseconds.
                                long ret_val = databaseHelper.insert_sign_or_image(allocated_report_id, jobId, "CUST SIGN", customer_name, customer_signature_path, dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime())+"");

                                if (ret_val > 0) {
                                    Log.d("customer_sign", "inserted");
                                }
                            }else{
                                long ret_val = databaseHelper.update_sign_or_image(imageModel.getLocal_report_id(), jobId, "CUST SIGN", customer_name, customer_signature_path, 0);

                                if (ret_val > 0) {
                                    Log.d("customer_sign", "updated");
                                }
                            }
                            // Marks the customer signature as changed, so the next submit
                            // base64-encodes its file instead of sending an empty File.
                            sharedpreferencesHandler.set_sign_change("CUST SIGN", true);
                            signpad_dialog.dismiss();
                            show_customer_sign();
                        }
                    });

                    signpad_dialog.show();
                } catch (Exception ex) {

                }


            }
        });


        // Submit posts the whole pending report with status SUBMITTED; on any response
        // POST_REPORT_Async closes the screen.
        crv_submit_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("clicked_on", "submit");

                create_post_json("SUBMITTED");
            }
        });
        // Close asks for confirmation first, and only the confirm button posts with status CLOSED.
        // A successful CLOSED post sets close_status to 1, which makes onCreate lock the screen on
        // every later visit.
        crv_close_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("clicked_on", "close");

                final Dialog confirm_dialog = alertHandler.confirmation_dialog(getString(R.string.confirm_title), getString(R.string.close_report_confirmation));
                CardView cvid_ConfirmDialogButton = (CardView) confirm_dialog.findViewById(R.id.cvidconfirmdialogconfirm);
                cvid_ConfirmDialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirm_dialog.dismiss();

                        create_post_json("CLOSED");
                    }
                });

                confirm_dialog.show();
            }
        });


        // Position 0 is the add cell and opens the picker only while editable. Any other position
        // opens a tag popup for report_image_list at that same index.
        grv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                Log.d("position", position + "");
                if (position == 0) {
                    if(editable) {
                        select_or_capture_Image();
                    }
                } else {

                    final Dialog dialog_ = alertHandler.tagUpdatePopup();

                    final EditText edt_tag = (EditText)dialog_.findViewById(R.id.etidtagupdatepopuptag);

                    try {
                        ImageView imageView = (ImageView)dialog_.findViewById(R.id.ividtagupdatepopupimage);

                        if(!report_image_list.get(position).getFile().contains("http://")){
                            imageView.setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(new File(report_image_list.get(position).getFile()))));
                        }else{
                            String url = report_image_list.get(position).getFile();
                            Log.d("clicked_image_url", url);
                            Glide.with(ReportActivity.this).load(url)
                                    .placeholder(R.drawable.no_image_file)
                                    .into(imageView);
                        }


                        edt_tag.setText(report_image_list.get(position).getTag_name());
                        sign_pad_name_typeLister(edt_tag);

                        CardView crv_delete = (CardView)dialog_.findViewById(R.id.cvidctagupdatepopupdelete);
                        crv_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                Log.d("id", report_image_list.get(position).getLocal_id()+"");
                                Log.d("tag", report_image_list.get(position).getTag_name());

                                // Central id 0 means the server has never stored the image, so the
                                // row is deleted at once. Otherwise a DELETE request goes out, and
                                // the row is removed only after the server answers 200.
                                if(report_image_list.get(position).getCentral_id() == 0){
                                    databaseHelper.delete_sign_or_image(report_image_list.get(position).getLocal_id());
                                    set_locat_db_as_grid();
                                }else{
                                    delete_post_json(report_image_list.get(position).getLocal_id(), report_image_list.get(position).getCentral_id());
                                }

                                dialog_.dismiss();
                            }
                        });

                        CardView crv_update = (CardView)dialog_.findViewById(R.id.cvidctagupdatepopupupdate);
                        crv_update.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Log.d("id", report_image_list.get(position).getLocal_id()+"");
                                Log.d("tag", report_image_list.get(position).getTag_name());
                                // The update runs inside the log argument, so removing this Log
                                // line would also drop the tag update.
                                Log.d("ret_val", databaseHelper.update_sign_or_image_tag(report_image_list.get(position).getLocal_id(),edt_tag.getText().toString().trim())+"");
                                set_locat_db_as_grid();
                                dialog_.dismiss();
                            }
                        });

                        // When not editable the popup only views the image: the listeners are
                        // still attached but their buttons are hidden.
                        if(editable) {
                            crv_delete.setVisibility(View.VISIBLE);
                            crv_update.setVisibility(View.VISIBLE);
                        }else{
                            crv_delete.setVisibility(View.GONE);
                            crv_update.setVisibility(View.GONE);
                        }


                    }catch (Exception ex){

                    }

                    // Shown even when the try above failed part way, in which case the popup may
                    // lack its image, tag or working buttons.
                    dialog_.show();
                }
            }
        });


        Log.d("jobId", jobId + "");
        // PROGRESSING, PAUSE and UNREPORTED allow editing and show the buttons, and COMPLETED
        // locks the screen. SCHEDULED, UNSCHEDULED and any other value leave the panel as inflated
        // and editable false.
        switch (jobStatus){
            case "PROGRESSING":
                lnr_buttonpanel.setVisibility(View.VISIBLE);
                editable = true;
                break;
            case "PAUSE":
                lnr_buttonpanel.setVisibility(View.VISIBLE);
                editable = true;
                break;
            case "SCHEDULED":
                break;
            case "COMPLETED":
                prevent_editing();
                break;
            case "UNSCHEDULED":
                break;
            case "UNREPORTED":
                lnr_buttonpanel.setVisibility(View.VISIBLE);
                editable = true;
                break;
        }


        // The local close status overrides the switch, so a report closed from this device stays
        // locked whatever jobStatus the intent carries.
        if(databaseHelper.get_close_status(jobId) == 1){
            prevent_editing();
        }
    }

    /**
     * Runs on every return to the screen, including after the image picker and the permission
     * dialog. Each run allocates or reuses the report id and fetches from the server again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Onsesume", "startted");
        // The permission request is asynchronous; the steps below run without waiting for the
        // user's answer.
        if (!checkPermission()) {
            Log.d("permission", "not granded");
            requestPermission();
        }

        // mkdir creates only this last folder level; the image subfolder is created later by the
        // picker or by the download tasks.
        dir_ = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        if (!dir_.exists()) { dir_.mkdir(); }


        // Has to run before any save handler or download, because their inserts use
        // allocated_report_id.
        allocate_id(jobId);

        get_report_from_server();
    }

    /**
     * Handles the picker's result; requestCode is not checked, so any RESULT_OK result opens the
     * tag popup. Tie inserts a GEN IMG row for the picked file and rebuilds the grid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            try {

                final Dialog dialog_ = alertHandler.tagPopup();
                ImageView img_tag = (ImageView) dialog_.findViewById(R.id.ividtagpopupimage);

                image_id++;

                // Only the Uri's path component is stored, and later code opens it as a File, so
                // this relies on the result Uri naming a file. The Tie handler reads the
                // selectedImage field when clicked, not a copy.
                selectedImage = data.getData();
                Log.d("path", selectedImage.getPath());
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                img_tag.setImageBitmap(bitmap);

                final EditText edt_tag = (EditText) dialog_.findViewById(R.id.etidtagpopuptag);
                sign_pad_name_typeLister(edt_tag);
                CardView cvid_TagTie = (CardView) dialog_.findViewById(R.id.cvidctagpopuptie);
                cvid_TagTie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Log.d("report_id", "0");
                        Log.d("job_id", jobId+"");
                        Log.d("image_class", "GEN IMG");
                        Log.d("tag_name", edt_tag.getText().toString());
                        Log.d("file", selectedImage.getPath());
                        Log.d("created_date", dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime())+"");
                        Log.d("modified_date", dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime())+"");

                        // The new row belongs to allocated_report_id; rebuilding the grid
                        // afterwards is what makes it appear.
                        databaseHelper.insert_sign_or_image(allocated_report_id, jobId, "GEN IMG", edt_tag.getText().toString().trim(), selectedImage.getPath(), dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime())+"");

                        dialog_.dismiss();

                        set_locat_db_as_grid();

                    }
                });


                dialog_.show();

            } catch (Exception ex) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Starts the server fetch from the base report's last_synch, or null when the job has no base
     * report yet. Offline, it shows a toast and renders the local data through set_report_grid
     * with length 0.
     */
    private void get_report_from_server(){
        try {
            if(internetConnection.intenetConnectivity()) {

                ReportBaseModel reportBaseModel = databaseHelper.get_base_report_by_job_id(jobId);
                String last_synch = null;
                if(reportBaseModel != null) {
                    Log.d("reportBaseModel", "not null");
                    last_synch = reportBaseModel.getLast_synch();
                }


                Log.d("JobId",jobId+"");
                Log.d("MemberId",loged_user.getInt("userId")+"");
                Log.d("SynchedDate_____",last_synch+"");

                GET_LATEST_REPORT_Async get_report_async = new GET_LATEST_REPORT_Async();
                // A null last_synch is concatenated into the query as the text "null": for job 42
                // and user 7 the URL ends JobId=42&MemberId=7&SynchedDate=null.
                get_report_async.execute(jobId+"", loged_user.getInt("userId")+"", last_synch);
            }else{
                show_toast(getResources().getString(R.string.internet_connection_error));
                set_report_grid(0, new JSONArray());
            }

        }catch (Exception ex){

        }
    }



    /**
     * Keeps a field's style in step with its content, activeStyle when it has text and hintStyle
     * when it is empty, and for the description also stores each edit. Each call adds one more
     * watcher to the field, and none is ever removed.
     */
    private void sign_pad_name_typeLister(final EditText edt_text){
        try {

            if(edt_text.getText().toString().trim().length()>0){
                // Covers text that was set before the watcher existed, since onTextChanged fires
                // only for later edits.
                edt_text.setTextAppearance(this, R.style.activeStyle);
            }

            edt_text.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.d("count", count + "");
                    if (s.toString().length() > 0) {
                        edt_text.setTextAppearance(ReportActivity.this, R.style.activeStyle);
                    } else {
                        edt_text.setTextAppearance(ReportActivity.this, R.style.hintStyle);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // The report description is saved to the local database on every edit
                    if(edt_text.getId()==R.id.etidreportdescription){
                        Log.d("edit_text", "description");
                        String description = s.toString();
                        // An empty description is stored as an empty string rather than being
                        // skipped.
                        if(description.isEmpty() || description == null){
                            Log.d("description", "is empty");
                            databaseHelper.update_report_field("", "description", "tbl_report_base", jobId);
                        }else {
                            Log.d("description", description);
                            databaseHelper.update_report_field(description, "description", "tbl_report_base", jobId);
                        }
                    }

                }
            });

            // Puts the cursor at the trimmed length, so for "abc  " it lands at position 3, before
            // the trailing spaces.
            edt_text.setSelection(edt_text.getText().toString().trim().length());

        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Opens the image picker with cropping, compression and a 1080 by 1080 limit, saving into
     * dir_/image/. Its result arrives in onActivityResult.
     */
    private void select_or_capture_Image() {
        ImagePicker.Companion.with(ReportActivity.this)
                .crop()
                .compress(1024)
                .maxResultSize(1080, 1080)
                .saveDir(dir_.getAbsolutePath() + "/image/")
                .start();
    }

    /**
     * Writes the bitmap as JPEG at quality 100 whatever the file extension, .tdd or .JPEG,
     * creating or truncating the file. A null bitmap or an I/O failure is only logged, and the
     * caller continues.
     */
    private void save_sign(String filename, Bitmap bitmap) {

        try {
            Log.d("filename", filename);

            FileOutputStream out = new FileOutputStream(filename);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }

    }


    /**
     * Requests camera and external storage read and write together; the result is not handled in
     * this class.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, AppConstant.PERMISSION_REQUEST_CODE);

    }

    /**
     * True only when all three permissions have been granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Merges a server result into the local database. Length 0 just renders local data. Otherwise
     * only the first report in the array is used: the base row gets the server ids and sync time,
     * every image is replaced by a fresh download or deleted, and the views are redrawn.
     */
    private void set_report_grid(int length, JSONArray array) {
        try {
            JSONObject obj;
            if (length == 0) {
                set_locat_db_as_grid();

                show_employee_sign();
                show_customer_sign();


            } else {
                Log.d("report_array", array.toString());
                obj = array.getJSONObject(0);


                JSONObject report_obj = obj.getJSONObject("report");
                String local_last_synch = null;
                // A report never modified on the server has a null modifiedDate, so its
                // createdDate becomes the local sync time.
                if(report_obj.isNull("modifiedDate")) {
                    Log.d("modifiedDate", "is null");
                    local_last_synch = report_obj.getString("createdDate");
                }else{
                    Log.d("modifiedDate", "is not null");
                    local_last_synch = report_obj.getString("modifiedDate");
                }

                Log.d("last_synch", local_last_synch);

                // The status update runs inside the log argument, so removing the log would drop
                // it. The value 1 is stored with the server reportId, jobId and description.
                Log.d("report_status_result", databaseHelper.update_report_status(allocated_report_id, report_obj.getInt("reportId"), report_obj.getInt("jobId"), 1, local_last_synch, report_obj.getString("description"))+"");

                JSONArray image_sign_array = obj.getJSONArray("reportImages");

                // Shown and dismissed within this one main-thread call, so it closes before the
                // downloads started below have finished.
                server_fetch_dialog.show();
                for (int i = 0; i < image_sign_array.length(); i++) {
                    JSONObject image_sign_object = image_sign_array.getJSONObject(i);

                    Log.d("obj_" + i, image_sign_object.toString());

                    // A status of -1 marks an image removed on the server
                    if(image_sign_object.getInt("status")!=-1) {
                        // mobLocId 0 means no local row is tied to this image, so it is only
                        // downloaded. Otherwise the old local row is deleted first, and the
                        // download inserts a replacement.
                        if(image_sign_object.getInt("mobLocId") == 0) {
                            DownloadImageAsync download_image_Async = new DownloadImageAsync();
                            download_image_Async.execute(image_sign_object);
                        }else {
                            databaseHelper.delete_sign_or_image(image_sign_object.getInt("mobLocId"));
                            DownloadImageAsync download_image_Async = new DownloadImageAsync();
                            download_image_Async.execute(image_sign_object);
                        }
                    }else {
                        databaseHelper.delete_sign_or_image(image_sign_object.getInt("mobLocId"));
                    }
                }

                // This redraw shows the grid without the images still downloading; each
                // DownloadImageAsync redraws again when it finishes, so images appear one by one.
                set_locat_db_as_grid();

                show_employee_sign();
                show_customer_sign();

                server_fetch_dialog.dismiss();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Rebuilds the grid from the database: the add cell first, then this job's general images in
     * the order the helper returns them. It also reloads the description, whose watcher writes the
     * same text back to the database.
     */
    private void set_locat_db_as_grid() {
        report_image_list = new ArrayList<>();
        // First grid cell is the placeholder used to add a new image
        report_image_list.add(new ReportImageModel(0, 0, 0, 0, 0, "", "", "", "", "", "", "", 0));
        report_image_list.addAll(databaseHelper.get_all_general_image_by_job_id(jobId));
        reportGridAdapter = new ReportGridAdapter(ReportActivity.this, report_image_list);
        grv_images.setAdapter(reportGridAdapter);

        edt_description.setText(databaseHelper.get_description(jobId));
        sign_pad_name_typeLister(edt_description);
    }

    /**
     * Reuses this job's existing tbl_report_base row when is_allocat finds one (nonzero),
     * otherwise creates one stamped with the current time. The long row id is cast to int.
     */
    private void allocate_id(int job_id){
        try {
            allocated_report_id = databaseHelper.is_allocat(job_id, "tbl_report_base");

            if (allocated_report_id == 0) {
                allocated_report_id = (int) databaseHelper.allocate_report(job_id, dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime())+"", "tbl_report_base");
            }

            Log.d("allocated_report_id", allocated_report_id +"");
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Draws the EMP SIGN row's file into the employee view when the row and file both exist.
     * Otherwise the view keeps whatever it showed before; it is not cleared.
     */
    private void show_employee_sign() {
        try {
            ReportImageModel imageModel = databaseHelper.get_report_image_or_sign_by_job_id_image_class(jobId, "EMP SIGN");

            if (imageModel != null) {
                Log.d("reportImageModel", "not null");
                File employee_signature = new File(imageModel.getFile());
                if (employee_signature.exists()) {
                    Log.d("employee_signature", "exists");
                    Bitmap myBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(employee_signature));
                    img_employeesign.setImageBitmap(myBitmap);
                }
            }else{
                Log.d("reportImageModel", "null");
            }
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Same as the employee version for the CUST SIGN row, except that its exceptions are dropped
     * without logging.
     */
    private void show_customer_sign() {
        try {
            ReportImageModel imageModel = databaseHelper.get_report_image_or_sign_by_job_id_image_class(jobId, "CUST SIGN");

            if (imageModel != null) {
                Log.d("reportImageModel", "not null");
                File customer_signature = new File(imageModel.getFile());
                if (customer_signature.exists()) {
                    Log.d("customer_signature", "exists");

                    Bitmap myBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(customer_signature));
                    img_customersign.setImageBitmap(myBitmap);
                }else{
                    Log.d("customer_signature", "not exists");
                }
            }else{
                Log.d("reportImageModel", "null");
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Shows the custom toast view centred on screen for the long duration.
     */
    private void show_toast(String message){
        View custom_toast_view = alertHandler.custom_toast(message);

        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(custom_toast_view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * Builds and posts the report with the given status. Report fields come from the base row, and
     * one entry is made per unsynchronised image row: INSERT with base64 for rows the server has
     * not stored (central id 0), UPDATE otherwise. For example, a new GEN IMG plus an unchanged
     * EMP SIGN with central id 12 yields an INSERT carrying the file and an UPDATE with an empty
     * File.
     */
    private void create_post_json(String report_status) {
        try {

            Log.d("ReportStatus", report_status);

            JSONObject post_object = null;
            JSONObject report_object = null;
            JSONArray image_array = null;


            List<ReportImageModel> non_sync_list = databaseHelper.get_all_non_sync_report_image_by_job_id(jobId);
            Log.d("non_sync_list.size", non_sync_list.size()+"");

            // A missing base row makes the put calls below throw; the catch only logs, so no
            // request is sent.
            ReportBaseModel report = databaseHelper.get_base_report_by_job_id(jobId);

            post_object = new JSONObject();
            report_object = new JSONObject();
            image_array = new JSONArray();

            report_object.put("ReportId", report.getCentral_id());
            report_object.put("JobId",report.getJob_id());
            report_object.put("MemberId", loged_user.getInt("userId"));
            report_object.put("Description",report.getDescription());
            report_object.put("ReportStatus",report_status);

            post_object.put("Report",report_object);

            for (int i = 0; i < non_sync_list.size(); i++) {
                JSONObject image_object = new JSONObject();

                image_object.put("MobLocId",non_sync_list.get(i).getLocal_id());
                image_object.put("ImageId",non_sync_list.get(i).getCentral_id());



                Log.d("image_Central_id", non_sync_list.get(i).getCentral_id()+"");

                String action;
                // Stays null for an INSERT whose file is missing, and put with a null value leaves
                // the File key out of that entry.
                String encoded_Image = null;
                if(non_sync_list.get(i).getCentral_id() == 0){
                    action = "INSERT";


                    File img_file = new File(non_sync_list.get(i).getFile());
                    if (img_file.exists()) {
                        encoded_Image = stringHandler.convert_image_to_base64(img_file);
                    }

                }else{
                    Log.d("Action", "UPDATE");
                    action = "UPDATE";

                    // Signatures are only re-sent when they were changed locally
                    switch (non_sync_list.get(i).getImage_class()) {
                        case "EMP SIGN":
                            Log.d("switch", "EMP SIGN");
                            boolean insert_sign = sharedpreferencesHandler.get_sign_change("EMP SIGN");
                            if(insert_sign) {
                                Log.d("get_sign_change", "true");
                                File img_file = new File(non_sync_list.get(i).getFile());
                                if (img_file.exists()) {
                                    Log.d("image_file", "exist");
                                    encoded_Image = stringHandler.convert_image_to_base64(img_file);
                                    Log.d("encoded_image", encoded_Image);
                                } else {
                                    encoded_Image = "";
                                }
                            }else{
                                encoded_Image = "";
                            }
                            break;
                        case "CUST SIGN":
                            Log.d("switch", "EMP SIGN");
                            boolean insert_cust_sign = sharedpreferencesHandler.get_sign_change("CUST SIGN");
                            if(insert_cust_sign) {
                                Log.d("get_sign_change", "true");
                                File img_file = new File(non_sync_list.get(i).getFile());
                                if (img_file.exists()) {
                                    Log.d("image_file", "exist");
                                    encoded_Image = stringHandler.convert_image_to_base64(img_file);
                                    Log.d("encoded_image", encoded_Image);
                                } else {
                                    encoded_Image = "";
                                }
                            }else{
                                encoded_Image = "";
                            }
                            break;
                        // GEN IMG updates never resend the image; they carry only the tag and the
                        // other fields.
                        default:
                            encoded_Image = "";
                            break;
                    }

                }

                image_object.put("Action",action);
                image_object.put("ReportId",report.getCentral_id());



                image_object.put("ImageClass",non_sync_list.get(i).getImage_class());
                image_object.put("TagName",non_sync_list.get(i).getTag_name());

                image_object.put("File",  encoded_Image);

                image_array.put(image_object);
            }

            post_object.put("ReportsImages",image_array);

            // Connectivity is checked only after the payload is built, so offline the encoding
            // work is discarded with the toast.
            if(internetConnection.intenetConnectivity()) {
                Log.d("POST_OBJECT", post_object.toString());
                POST_REPORT_Async post_report_async = new POST_REPORT_Async();
                post_report_async.execute(post_object);
            }else{
                show_toast(getResources().getString(R.string.internet_connection_error));
            }

        } catch (Exception ex) {
            Log.e("create_post_json", ex.getMessage());
        }
    }

    /**
     * Posts a DELETE for one image the server already holds. delete_id is recorded first so
     * DELETE_REPORT_Async knows which local row to remove. The report part always carries status
     * SUBMITTED, and the image entry sends only LocalId, ImageId and Action.
     */
    private void delete_post_json(int mob_loc_id, int central_id) {

        try {

            delete_id = mob_loc_id;

            ReportBaseModel report = databaseHelper.get_base_report_by_job_id(jobId);

            JSONObject post_object = new JSONObject();
            JSONObject report_object = new JSONObject();
            JSONArray image_array = new JSONArray();

            report_object.put("ReportId", report.getCentral_id());
            report_object.put("JobId",report.getJob_id());
            report_object.put("MemberId", loged_user.getInt("userId"));
            report_object.put("Description",report.getDescription());
            report_object.put("ReportStatus","SUBMITTED");

            post_object.put("Report", report_object);


            JSONObject image_object = new JSONObject();
            image_object.put("LocalId", mob_loc_id);

            image_object.put("ImageId",central_id);

            image_object.put("Action","DELETE");

            image_array.put(image_object);

            post_object.put("ReportsImages", image_array);

            Log.d("POST_OBJECT", post_object.toString());

            if (internetConnection.intenetConnectivity()) {
                DELETE_REPORT_Async delete_report_async = new DELETE_REPORT_Async();
                delete_report_async.execute(post_object);
            } else {
                show_toast(getResources().getString(R.string.internet_connection_error));
            }


        } catch (Exception ex) {

        }
    }


    /**
     * Locks the screen. It has to run after the pad listeners were attached in onCreate, because
     * setOnClickListener makes a view clickable again.
     */
    private void prevent_editing(){
        lnr_buttonpanel.setVisibility(View.GONE);
        // Only focus is removed here; a later setText from set_locat_db_as_grid still changes the
        // description and writes it to the database.
        edt_description.setFocusable(false);

        lnr_emplpyeePad.setClickable(false);
        lnr_customerPad.setClickable(false);

        editable = false;
    }

    /**
     * Redraws the grid and both signatures from the database in one call.
     */
    private void show_all_images() {
        set_locat_db_as_grid();
        show_employee_sign();
        show_customer_sign();
    }

    /**
     * Fetches the latest report for a job, member and sync date, given in that order as strings[0]
     * to strings[2]. Its result is handed to set_report_grid on the main thread.
     */
    private class GET_LATEST_REPORT_Async extends AsyncTask<String, Void, JSONObject> {
        Dialog progress_dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("GET_LATEST_REPORT_Async", "started");
            progress_dialog = alertHandler.loading_animation();
            progress_dialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject json_object = null;
            try {
                // The parameters go in the query string, and the POST below sends no body.
                String grid_get_url = APIHandler.reports + "/search?JobId=" + strings[0]+"&MemberId="+strings[1]+"&SynchedDate="+strings[2];
                Log.d("get_image_url_api", grid_get_url);
                URL url = new URL(grid_get_url);
                HttpURLConnection httpURLConnection = null;
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestMethod("POST");

                // header_data supplies five values, used in order as TimeStamp, UserId, DeviceId,
                // SecretKey and ApkVersion.
                String [] header_array = stringHandler.header_data();
                httpURLConnection.setRequestProperty("TimeStamp", header_array[0]);
                httpURLConnection.setRequestProperty("UserId", header_array[1]);
                httpURLConnection.setRequestProperty("DeviceId", header_array[2]);
                httpURLConnection.setRequestProperty("SecretKey", header_array[3]);
                httpURLConnection.setRequestProperty("ApkVersion", header_array[4]);


                httpURLConnection.connect();
                // The body is read before the status code is checked, so a failing read goes to
                // the catch and yields the server error object.
                InputStreamReader streamReader = new InputStreamReader(httpURLConnection.getInputStream());
                BufferedReader bf_reader = new BufferedReader(streamReader);
                StringBuilder str_builder = new StringBuilder();
                String str_res = null;
                while ((str_res = bf_reader.readLine()) != null) {
                    str_builder.append(str_res);
                }
                bf_reader.close();
                streamReader.close();

                int status_code = httpURLConnection.getResponseCode();
                Log.d("statusCode", status_code + "");
                if(status_code == 200){
                    json_object = new JSONObject(str_builder.toString());
                }else{
                    // Non-200 answers are wrapped in the same response_code and response_message
                    // shape that onPostExecute reads.
                    json_object = new JSONObject();
                    json_object.put("response_code", status_code);
                    json_object.put("response_message", httpURLConnection.getResponseMessage());
                }

            } catch (Exception ex) {
                Log.e("GET_LATEST_REP_Asc_bgt", ex.getMessage());
                try {
                    json_object = AppConstant.get_server_error_object();
                } catch (Exception ex2) {
                }
            }
            return json_object;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            Log.d("jsonObject", json.toString());
            try {
                // response_code is read from the JSON body, not taken from the HTTP status. A 200
                // body must carry a response array.
                if (json.getInt("response_code") == 200) {
                    JSONArray result_array = null;
                    result_array = json.getJSONArray("response");
                    set_report_grid(result_array.length(), result_array);

                } else {
                    JSONArray result_array = new JSONArray();
                    set_report_grid(0, result_array);
                }
                // Dismissed on both branches and in the catch, so the loader closes whatever the
                // outcome.
                progress_dialog.dismiss();
                progress_dialog = null;
            } catch (Exception ex) {
                Log.e("Exception", ex.getMessage());
                progress_dialog.dismiss();
                progress_dialog = null;
            }

        }
    }


    /**
     * Posts a report built by create_post_json to the reports endpoint. It uses the same headers
     * and the same response shape as the fetch task, and the activity finishes after any response
     * that parses.
     */
    private class POST_REPORT_Async extends AsyncTask<JSONObject, Void, JSONObject> {
        Dialog progress_dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress_dialog = alertHandler.loading_animation();
            progress_dialog.show();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            JSONObject json_object = null;
            JSONObject req_object = params[0];
            try {
                URL url = new URL(APIHandler.reports);
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(true);
                httpConnection.setRequestProperty("Content-Type", "application/json");
                httpConnection.setRequestMethod("POST");

                String [] header_array = stringHandler.header_data();
                httpConnection.setRequestProperty("TimeStamp", header_array[0]);
                httpConnection.setRequestProperty("UserId", header_array[1]);
                httpConnection.setRequestProperty("DeviceId", header_array[2]);
                httpConnection.setRequestProperty("SecretKey", header_array[3]);
                httpConnection.setRequestProperty("ApkVersion", header_array[4]);

                Log.d("url", url.toString());
                Log.d("json", req_object.toString());
                if (req_object != null) {
                    OutputStreamWriter wr = new OutputStreamWriter(httpConnection.getOutputStream());
                    wr.write(req_object.toString());
                    wr.flush();
                }

                int status_code = httpConnection.getResponseCode();
                Log.d("statusCode", status_code+"");
                Log.d("msg", httpConnection.getResponseMessage());
                // Only an HTTP 200 body is parsed; other statuses become a synthetic object
                // holding the code and message.
                if (status_code == 200) {
                    BufferedInputStream buf_inputStream = new BufferedInputStream(httpConnection.getInputStream());
                    json_object = new JSONObject(stringHandler.convertInputStreamToString(buf_inputStream));
                } else {
                    json_object = new JSONObject();
                    json_object.put("response_code", status_code);
                    json_object.put("response_message", httpConnection.getResponseMessage());
                }


            } catch (Exception ex) {
                Log.e("Exception", ex.getMessage());
                try {
                    json_object = AppConstant.get_server_error_object();
                } catch (Exception ex2) {
                }
            }


            return json_object;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            Log.d("jsonObject", json.toString());
            try {
                if (json.getInt("response_code") == 200) {
                    JSONObject report_object = json.getJSONObject("report");

                    if(report_object != null) {

                        Log.d("report---------", report_object.toString());

                        String local_last_synch = null;
                        // Same rule as in set_report_grid: createdDate stands in when modifiedDate
                        // is null.
                        if(report_object.isNull("modifiedDate")) {
                            local_last_synch = report_object.getString("createdDate");
                        }else{
                            local_last_synch = report_object.getString("modifiedDate");
                        }


                        // The update runs inside the log argument, so removing the log would drop
                        // it.
                        Log.d("report_status_result", databaseHelper.update_report_status(allocated_report_id, report_object.getInt("reportId"), report_object.getInt("jobId"), 1, local_last_synch, report_object.getString("description"))+"");

                        if(report_object.getString("reportStatus").equals("CLOSED")){
                            // Stores "1" in close_status, which get_close_status then reports as 1
                            // and onCreate uses to lock the screen.
                            Log.d("close_status_result", databaseHelper.update_report_field("1", "close_status", "tbl_report_base", report_object.getInt("jobId"))+"");
                        }


                        JSONArray image_array = json.getJSONArray("reportImages");


                        for (int i = 0; i < image_array.length(); i++) {
                            JSONObject obj = image_array.getJSONObject(i);

                            Log.d("----obj----", obj.toString());


                            Log.d("allocated_report_id", allocated_report_id + "");
                            Log.d("centr__report_id", report_object.getInt("reportId") + "");

                            // Each returned image object is passed whole to the helper, which
                            // updates the local rows from the server copy.
                            databaseHelper.update_image_report_from_server(obj);

                        }
                    }

                    // Both flags are cleared only once the server has taken the report. After a
                    // failed submit a changed signature keeps its flag and goes out again with its
                    // file.
                    sharedpreferencesHandler.set_sign_change("EMP SIGN", false);
                    sharedpreferencesHandler.set_sign_change("CUST SIGN", false);

                    Toast.makeText(ReportActivity.this, json.getString("response_message"), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(ReportActivity.this, json.getString("response_message"), Toast.LENGTH_LONG).show();

                }

                progress_dialog.dismiss();
                progress_dialog = null;

                // Runs after both success and failure toasts; only an exception in this block
                // keeps the screen open.
                finish();

            } catch (Exception ex) {
                Log.e("Exception", ex.getMessage());
                progress_dialog.dismiss();
                progress_dialog = null;
            }
        }
    }

    /**
     * Posts a single-image DELETE payload. On a response_code of 200 it removes the delete_id row,
     * resets delete_id and refreshes the grid, and then closes the screen whatever the outcome.
     */
    private class DELETE_REPORT_Async extends AsyncTask<JSONObject, Void, JSONObject> {
        Dialog progress_dialog = null;
        int local_id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_dialog = alertHandler.loading_animation();
            progress_dialog.show();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            JSONObject json_object = null;
            JSONObject req_object = params[0];
            try {
                URL url = new URL(APIHandler.reports);
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(true);
                httpConnection.setRequestProperty("Content-Type", "application/json");
                httpConnection.setRequestMethod("POST");

                String [] header_array = stringHandler.header_data();
                httpConnection.setRequestProperty("TimeStamp", header_array[0]);
                httpConnection.setRequestProperty("UserId", header_array[1]);
                httpConnection.setRequestProperty("DeviceId", header_array[2]);
                httpConnection.setRequestProperty("SecretKey", header_array[3]);
                httpConnection.setRequestProperty("ApkVersion", header_array[4]);

                Log.d("url", url.toString());
                Log.d("json", req_object.toString());
                if (req_object != null) {
                    OutputStreamWriter wr = new OutputStreamWriter(httpConnection.getOutputStream());
                    wr.write(req_object.toString());
                    wr.flush();
                }

                int status_code = httpConnection.getResponseCode();
                Log.d("statusCode", status_code+"");
                Log.d("msg", httpConnection.getResponseMessage());
                if (status_code == 200) {
                    BufferedInputStream buf_inputStream = new BufferedInputStream(httpConnection.getInputStream());
                    json_object = new JSONObject(stringHandler.convertInputStreamToString(buf_inputStream));
                } else {
                    json_object = new JSONObject();
                    json_object.put("response_code", status_code);
                    json_object.put("response_message", httpConnection.getResponseMessage());
                }


            } catch (Exception ex) {
                Log.e("Exception", ex.getMessage());
                try {
                    json_object = AppConstant.get_server_error_object();
                } catch (Exception ex2) {
                }
            }


            return json_object;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            Log.d("jsonObject", json.toString());
            try {
                if (json.getInt("response_code") == 200) {


                    // Removed only after the server confirms, so a failed request keeps the local
                    // row.
                    databaseHelper.delete_sign_or_image(delete_id);
                    delete_id = 0;

                    set_locat_db_as_grid();

                    Toast.makeText(ReportActivity.this, json.getString("response_message"), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ReportActivity.this, json.getString("response_message"), Toast.LENGTH_LONG).show();
                }

                progress_dialog.dismiss();
                progress_dialog = null;

                // The screen closes after a delete even on success, so the refreshed grid above is
                // seen only briefly.
                finish();

            } catch (Exception ex) {
                progress_dialog.dismiss();
                progress_dialog = null;
            }
        }
    }


    /**
     * Downloads one server image and, back on the main thread, saves it under dir_ and inserts a
     * matching row. The JSON object is kept in a field so onPostExecute can read it. Several of
     * these tasks can be started in one merge.
     */
    private class DownloadImageAsync extends AsyncTask<JSONObject, Void, Bitmap> {
        JSONObject obj = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(JSONObject... params) {

            try {
                obj = params[0];
                // The server object's file field holds the image URL.
                String stringUrl = obj.getString("file");
                Log.d("stringUrl", stringUrl);
                URL url = new URL(stringUrl);

                // The decoded image is returned and also left in the activity's shared bitmap
                // field.
                bitmap = null;

                InputStream inputStream = url.openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);

            } catch (Exception ex) {
                ex.printStackTrace();
                bitmap = null;
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            final Bitmap res_bitmap = result;


            try {

                Log.d("reportImages", obj.toString());
                // A failed download inserts no row. When the image had a mobLocId, set_report_grid
                // has already deleted its old row, so the image is missing until the next fetch.
                if (res_bitmap != null) {
                    JSONObject img_obj = new JSONObject();


                    // File naming differs by class. EMP SIGN always reuses employee_sign.tdd and
                    // overwrites it. CUST SIGN gets a new timestamped name on every download, and
                    // GEN IMG a timestamped name with its imageId, so images downloaded in the
                    // same second keep files of their own. An imageClass outside these three
                    // writes nothing.
                    switch (obj.getString("imageClass")) {
                        case "EMP SIGN":
                            // Also reassigns the activity's employee_signature_path, which the
                            // pad's save handler sets to the same fixed name.
                            employee_signature_path = dir_.getAbsolutePath() + "/employee_sign.tdd";

                            File emp_sign_file = null;
                            try {
                                emp_sign_file = new File(employee_signature_path);

                                if (!emp_sign_file.exists()) {
                                    emp_sign_file.createNewFile();
                                }
                            } catch (Exception ex) {
                                Log.e("exp", ex.getMessage());
                            }

                            save_sign(employee_signature_path, res_bitmap);
                            Log.d("employee_sign", "saved");


                            Log.d("employee_signature_path", employee_signature_path);

                            img_obj.put("central_id", obj.getInt("imageId"));
                            img_obj.put("local_report_id", allocated_report_id);
                            img_obj.put("central_report_id", obj.getInt("reportId"));
                            img_obj.put("job_id", jobId);
                            img_obj.put("image_class", obj.getString("imageClass"));
                            img_obj.put("tag_name", obj.getString("tagName"));
                            img_obj.put("file", employee_signature_path);
                            img_obj.put("url", obj.getString("file"));
                            img_obj.put("created_date", obj.getString("createdDate"));
                            img_obj.put("modified_date", obj.getString("modifiedDate"));

                            // The server's modifiedDate is used both as the row's modified date
                            // and as its sync time.
                            img_obj.put("last_synch", obj.getString("modifiedDate"));

                            img_obj.put("status", obj.getInt("status"));

                            // The helper inserts the row from these snake_case keys; url keeps the
                            // server address next to the local file path.
                            databaseHelper.insert_sign_or_image_from_json(img_obj);


                            break;
                        case "CUST SIGN":
                            Log.d("cust_sign", "started");

                            try {
                                customer_signature_path = dir_.getAbsolutePath() + "/customer_sign_" + dateTimeHandeler.captureImageFileName() + ".tdd";
                                File cust_sign_file = new File(customer_signature_path);

                                if (!cust_sign_file.exists()) {
                                    cust_sign_file.createNewFile();
                                }
                            } catch (Exception ex) {
                                Log.e("excep", ex.getMessage());
                            }


                            save_sign(customer_signature_path, res_bitmap);
                            Log.d("customer_sign", "saved");

                            Log.d("customer_signature_path", customer_signature_path);

                            img_obj.put("central_id", obj.getInt("imageId"));
                            img_obj.put("local_report_id", allocated_report_id);
                            img_obj.put("central_report_id", obj.getInt("reportId"));
                            img_obj.put("job_id", jobId);
                            img_obj.put("image_class", obj.getString("imageClass"));
                            img_obj.put("tag_name", obj.getString("tagName"));
                            img_obj.put("file", customer_signature_path);
                            img_obj.put("url", obj.getString("file"));
                            img_obj.put("created_date", obj.getString("createdDate"));
                            img_obj.put("modified_date", obj.getString("modifiedDate"));

                            img_obj.put("last_synch", obj.getString("modifiedDate"));

                            img_obj.put("status", obj.getInt("status"));

                            databaseHelper.insert_sign_or_image_from_json(img_obj);
                            Log.d("cust_sign", "end");

                            break;
                        case "GEN IMG":
                            try {
                                String img_path = dir_.getAbsolutePath() + "/image";
                                File dir_img = new File(img_path);
                                if (!dir_img.exists()) {
                                    dir_img.mkdir();
                                }

                                // For imageId 57 the file is dir_/image/ plus the captured name
                                // plus _57.JPEG.
                                img_path = dir_.getAbsolutePath() + "/image/" + dateTimeHandeler.captureImageFileName() + "_" + obj.getInt("imageId") + ".JPEG";
                                File img_file = new File(img_path);
                                if (!img_file.exists()) {
                                    img_file.createNewFile();
                                }


                                save_sign(img_path, res_bitmap);
                                Log.d("image_sign", "saved");
                                Log.d("image_folder_path", img_path);


                                img_obj.put("central_id", obj.getInt("imageId"));
                                img_obj.put("local_report_id", allocated_report_id);
                                img_obj.put("central_report_id", obj.getInt("reportId"));
                                img_obj.put("job_id", jobId);
                                img_obj.put("image_class", obj.getString("imageClass"));
                                img_obj.put("tag_name", obj.getString("tagName"));
                                img_obj.put("file", img_path);
                                img_obj.put("url", obj.getString("file"));
                                img_obj.put("created_date", obj.getString("createdDate"));
                                img_obj.put("modified_date", obj.getString("modifiedDate"));

                                img_obj.put("last_synch", obj.getString("modifiedDate"));

                                img_obj.put("status", obj.getInt("status"));


                                // Only this class has its own try, so a failure here still leads
                                // to the redraw below.
                                databaseHelper.insert_sign_or_image_from_json(img_obj);
                            } catch (Exception ex) {
                                Log.e("Exception", ex.getMessage());
                            }
                            break;
                    }


                }

                Log.d("Download", "completed");

                // Redraws after every download, successful or not, so the grid fills in as each
                // one finishes.
                set_locat_db_as_grid();

                show_employee_sign();
                show_customer_sign();


            } catch (Exception ex) {
                Log.e("Exception", ex.getMessage());
            }


        }
    }

    /**
     * Downloads one image by URL and points an existing local row at the saved file. param[0] is
     * the local id and param[1] the URL.
     */
    private class DownloadSingleImageAsync extends AsyncTask<String, Void, Bitmap> {
        Dialog progress_dialog = null;
        String local_id = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_dialog = alertHandler.loading_animation();
            progress_dialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... param) {

            try {
                local_id = param[0];
                String stringUrl = param[1];
                Log.d("stringUrl", stringUrl);
                URL url = new URL(stringUrl);

                bitmap = null;

                InputStream inputStream = url.openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);

            } catch (Exception ex) {
                ex.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                if (result != null) {

                    String img_path = dir_.getAbsolutePath() + "/image";
                    File dir_img = new File(img_path);
                    if (!dir_img.exists()) {
                        dir_img.mkdir();
                    }

                    // Named from the captured time only, without an image id, unlike the GEN IMG
                    // files from DownloadImageAsync.
                    img_path = dir_.getAbsolutePath() + "/image/" + dateTimeHandeler.captureImageFileName() + ".JPEG";
                    File img_file = new File(img_path);
                    if (!img_file.exists()) {
                        img_file.createNewFile();
                    }


                    save_sign(img_path, result);

                    // Stores the new path on the row named by local_id, then redraws the grid so
                    // it shows the local file.
                    databaseHelper.update_single_image(local_id, img_path);

                    set_locat_db_as_grid();
                }

            } catch (Exception ex) {

            }

            // Outside the try, so the loader closes even when saving or the row update fails.
            progress_dialog.dismiss();
        }
    }




    /**
     * Queues a system DownloadManager download for an EMP SIGN file, targeting the
     * employee_sign.tdd name. Other image classes fall through the switch and do nothing. The
     * download runs on its own, and nothing here waits for it or writes a database row.
     */
    private void downloadFile(JSONObject obj) {

        Log.d("downloadFile", "started");
        try {

            switch (obj.getString("imageClass")){
                case "EMP SIGN":
                    try {
                        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        Uri downloadUri = Uri.parse(obj.getString("file"));
                        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                        // Allowed over Wi-Fi and mobile data, including metered and roaming
                        // networks, and listed in the downloads UI.
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                                .setAllowedOverMetered(true)
                                .setAllowedOverRoaming(true)
                                .setTitle("Downloading")
                                .setVisibleInDownloadsUi(true)
                                .setDestinationInExternalPublicDir(dir_.getAbsolutePath() + "/", "employee_sign.tdd");
                        dm.enqueue(request);
                    }catch (Exception ex){
                        Log.e("exp", ex.getMessage());
                    }
                    break;


            }

        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
    }

}
