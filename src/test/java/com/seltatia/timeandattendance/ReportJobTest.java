/*
 * Drives a full report: from scheduled job details it adds two tagged images, both signatures and
 * a description, submits, reopens the saved report, closes it and checks it becomes read-only. The
 * static helpers start, open, submit, grid, image, addImage and sign are also used by
 * ReportRulesTest. start prepares each test with a fresh stub server, granted permissions, a login
 * as 1001 and a wait for the dashboard's first sync. Grid position 0 is the add cell and images
 * follow from position 1, so a report with two images shows three cells.
 */
package com.seltatia.timeandattendance;

import static com.seltatia.timeandattendance.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.seltatia.timeandattendance.model.ReportImageModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ReportJobTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.drain();
    }

    /** Fresh server, the storage and camera permissions a device grants, login and first sync. */
    static void start() throws Exception {
        AppHost.start();
        // Granted on the application shadow before any screen is built, so every activity created
        // later sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DashboardActivity dashboard = AppHost.next(AppHost.login("1001", "anna123"), DashboardActivity.class);
        ViewPager pager = dashboard.findViewById(R.id.pager);
        // The adapter appears once the first sync is done, and five pages are expected.
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        idleUntil(() -> dashboard.findViewById(R.id.iddashboardnew).getVisibility() == View.VISIBLE);
    }

    @Test
    public void addImagesAndSignaturesSubmitReopenAndClose() throws Exception {
        JSONObject job = AppHost.server.table("jobs").getJSONObject(0);
        // ScheduledDetails reads the job, members and equipment as JSON strings, with user id 1
        // and status PROGRESSING.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduledDetails.class)
                .putExtra("Job", job.getJSONObject("jobs").toString()).putExtra("jobUserId", 1).putExtra("jobStatus", "PROGRESSING")
                .putExtra("jobMembers", job.getJSONArray("jobMembers").toString())
                .putExtra("jobEquipments", job.getJSONArray("jobEquipments").toString());
        ScheduledDetails details = Robolectric.buildActivity(ScheduledDetails.class, intent).setup().get();
        // The report link opens ReportActivity for this job.
        details.findViewById(R.id.llidscheduledetailsreport).performClick();
        ReportActivity report = AppHost.next(details, ReportActivity.class);
        // The grid adapter is set only after the report has loaded.
        idleUntil(() -> grid(report).getAdapter() != null);
        addImage(report, "Front panel", Color.RED);
        addImage(report, "Wiring", Color.BLUE);
        // The employee pad is saved without a name; the customer pad also takes the typed name.
        sign(report, R.id.llidreportscreenemployeepad, 10, null);
        sign(report, R.id.llidreportscreencustomerpad, 10, "Carl Client");
        ((EditText) report.findViewById(R.id.etidreportdescription)).setText("Filters replaced");
        // The add cell plus two images gives three cells.
        assertEquals(3, grid(report).getAdapter().getCount());
        submit(report);

        JSONObject sent = AppHost.server.table("reports").getJSONObject(0);
        assertEquals("SUBMITTED", sent.getString("reportStatus"));
        assertEquals("Filters replaced", sent.getString("description"));
        JSONArray images = AppHost.server.table("reportImages");
        // Two images and two signatures make four rows; the fourth, the customer signature, is
        // tagged with the typed name.
        assertEquals(4, images.length());
        assertEquals("Carl Client", images.getJSONObject(3).getString("tagName"));

        // Reopening shows the add cell and two images; the signatures show in their own image
        // views, not in the grid.
        ReportActivity reopened = open("PROGRESSING", 3);
        assertEquals("Front panel", image(reopened, 1).getTag_name());
        assertEquals("Wiring", image(reopened, 2).getTag_name());
        // The reopened image's URL is the file the server stored for the first image row.
        assertEquals(images.getJSONObject(0).getString("file"), image(reopened, 1).getUrl());
        assertEquals("Filters replaced", ((EditText) reopened.findViewById(R.id.etidreportdescription)).getText().toString());
        assertNotNull(((ImageView) reopened.findViewById(R.id.ividreportemployeesign)).getDrawable());
        assertNotNull(((ImageView) reopened.findViewById(R.id.ividreportcustomersign)).getDrawable());

        // Closing the report needs the confirm dialog's button.
        reopened.findViewById(R.id.cvidreportclosereport).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cvidconfirmdialogconfirm).performClick();
        idleUntil(reopened::isFinishing);
        assertEquals("CLOSED", AppHost.server.table("reports").getJSONObject(0).getString("reportStatus"));

        // A closed report opens with the button panel hidden, the employee pad not clickable and
        // the description not focusable.
        ReportActivity locked = open("PROGRESSING", 3);
        assertEquals(View.GONE, locked.findViewById(R.id.llidreportbuttonpanel).getVisibility());
        assertFalse(locked.findViewById(R.id.llidreportscreenemployeepad).isClickable());
        assertFalse(locked.findViewById(R.id.etidreportdescription).isFocusable());
        // Clearing the queue means a null next activity proves the tap on the add cell started
        // nothing.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        grid(locked).performItemClick(null, 0, 0);
        assertNull(shadowOf(locked).getNextStartedActivity());
    }

    /**
     * Builds the report for job 1 with the given status and waits until the grid holds exactly
     * cells entries, add cell included.
     */
    static ReportActivity open(String status, int cells) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("jobId", 1).putExtra("jobStatus", status);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        idleUntil(() -> grid(report).getAdapter() != null && grid(report).getAdapter().getCount() == cells);
        return report;
    }

    /** Taps submit on the shown button panel and waits for the screen to close. */
    static void submit(ReportActivity report) throws Exception {
        // Submitting needs the button panel shown; a read-only report fails here before any tap.
        assertEquals(View.VISIBLE, report.findViewById(R.id.llidreportbuttonpanel).getVisibility());
        report.findViewById(R.id.cvidreportsubmit).performClick();
        idleUntil(report::isFinishing);
    }

    static GridView grid(Activity report) {
        return report.findViewById(R.id.gvidreportimagegrid);
    }

    /**
     * Position 0 is the add cell, so image rows start at position 1.
     */
    static ReportImageModel image(Activity report, int position) {
        return (ReportImageModel) grid(report).getAdapter().getItem(position);
    }

    /** Taps the add cell, picks a freshly written JPEG in the picker and names it in the tag popup. */
    static void addImage(ReportActivity report, String tag, int color) throws Exception {
        // Position 0 is the add cell; tapping it starts the picker for a result.
        grid(report).performItemClick(null, 0, 0);
        Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup().get();
        // The picker starts its own content request, answered below with the written file.
        Intent content = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The name includes the colour's int value, so each colour writes its own file; Color.RED
        // gives "photo-65536.jpg".
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + color + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A solid colour lets ReportRulesTest identify a downloaded picture by its centre pixel.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).receiveResult(content, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // The picker's result goes back to the report under the original request, after which the
        // report shows the tag popup.
        shadowOf(report).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.etidtagpopuptag)).setText(tag);
        popup.findViewById(R.id.cvidctagpopuptie).performClick();
    }

    /** Opens a signature pad, draws one stroke from x, types the name (when given) and saves. */
    static void sign(ReportActivity report, int padId, int x, String name) throws Exception {
        report.findViewById(padId).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Waits for layout so the pad has a size before touches are sent to it.
        idleUntil(() -> popup.findViewById(R.id.signature_pad).getWidth() > 0);
        SignaturePad pad = popup.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        // The stroke runs from (x, 10) to (x + 140, 40), so a different x draws a different
        // signature, as ReportRulesTest uses with 10 and 60.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 70, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 140, 40, 0));
        // Confirms the stroke was registered as a signature before saving.
        assertFalse(pad.isEmpty());
        if (name != null) {
            ((EditText) popup.findViewById(R.id.etidsignaturepadname)).setText(name);
        }
        popup.findViewById(R.id.cvidsignaturepadsavepad).performClick();
    }
}
