/*
 * Checks the report sync rules on job 1, each test starting through ReportJobTest.start with a
 * login and first sync. The tests cover that only new or changed image rows are sent and only new
 * or redrawn ones carry a file, how unsent and sent images are deleted, how a phone without the
 * local database downloads a report and keeps it offline, that a redrawn signature is sent again
 * after a failed submit, and a lookup by central id. The server's tables are read as live objects,
 * so rows fetched early show the changes made by later submits. fetch downloads the bytes stored
 * at a row's file URL.
 */
package com.seltatia.timeandattendance;

import static com.seltatia.timeandattendance.AppHost.idleUntil;
import static com.seltatia.timeandattendance.ReportJobTest.addImage;
import static com.seltatia.timeandattendance.ReportJobTest.grid;
import static com.seltatia.timeandattendance.ReportJobTest.image;
import static com.seltatia.timeandattendance.ReportJobTest.open;
import static com.seltatia.timeandattendance.ReportJobTest.sign;
import static com.seltatia.timeandattendance.ReportJobTest.submit;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.seltatia.timeandattendance.utility.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {

    @Before
    public void setUp() throws Exception {
        ReportJobTest.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.drain();
    }

    @Test
    public void onlyNewAndChangedRowsAreSentNewOnesWithTheirFile() throws Exception {
        ReportActivity first = open("PAUSE", 1);
        addImage(first, "one", Color.RED);
        sign(first, R.id.llidreportscreenemployeepad, 10, null);
        submit(first);
        // This array is the server's live table: later submits grow it and change its row objects
        // in place, which the assertions below rely on.
        JSONArray images = AppHost.server.table("reportImages");
        JSONObject one = images.getJSONObject(0), emp = images.getJSONObject(1);
        // The employee signature row is tagged with the logged-in user's name.
        assertEquals("Anna Berg", emp.getString("tagName"));
        byte[] oneFile = fetch(one), empFile = fetch(emp);
        // Kept to show that an unchanged signature is not sent again.
        long empSent = emp.getLong("modifiedDate");

        ReportActivity second = open("PAUSE", 2);
        // Position 1 is the first image; tapping it opens the tag update popup.
        grid(second).performItemClick(null, 1, 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.etidtagupdatepopuptag)).setText("uno");
        popup.findViewById(R.id.cvidctagupdatepopupupdate).performClick();
        addImage(second, "two", Color.GREEN);
        submit(second);
        // Only the new image adds a row.
        assertEquals(3, images.length());
        assertEquals("uno", one.getString("tagName"));
        // The retag changes the tag name while the stored file stays byte for byte the same, so
        // the file was not sent again.
        assertArrayEquals(oneFile, fetch(one));
        assertEquals(empSent, emp.getLong("modifiedDate"));
        assertEquals("two", images.getJSONObject(2).getString("tagName"));
        assertTrue(fetch(images.getJSONObject(2)).length > 0);

        ReportActivity third = open("PAUSE", 3);
        // Starting the stroke at 60 instead of 10 draws a different signature.
        sign(third, R.id.llidreportscreenemployeepad, 60, null);
        submit(third);
        assertEquals(3, images.length());
        // The row count is unchanged but the file bytes differ, so the redrawn signature replaced
        // its row with a new file.
        assertFalse(Arrays.equals(empFile, fetch(emp)));
    }

    @Test
    public void anUnsentImageIsDeletedLocallyASentOneThroughTheServer() throws Exception {
        // An unreported job with no images shows only the add cell.
        ReportActivity first = open("UNREPORTED", 1);
        addImage(first, "sent", Color.RED);
        submit(first);
        JSONObject sent = AppHost.server.table("reportImages").getJSONObject(0);

        ReportActivity report = open("UNREPORTED", 2);
        addImage(report, "unsent", Color.BLUE);
        // Position 2 is the image added just now and never sent; deleting it shrinks the grid
        // locally, keeps the screen open and leaves the server table at one row.
        delete(report, 2);
        assertEquals(2, grid(report).getAdapter().getCount());
        assertEquals("sent", image(report, 1).getTag_name());
        assertFalse(report.isFinishing());
        assertEquals(1, AppHost.server.table("reportImages").length());

        delete(report, 1);
        // Deleting the sent image goes through the server and the screen then finishes.
        idleUntil(report::isFinishing);
        // The server keeps the row and marks its status -1.
        assertEquals(-1, sent.getInt("status"));
        assertEquals("Image Deleted", ShadowToast.getTextOfLatestToast());
        // Reopening shows only the add cell, so the deleted image is gone locally as well.
        open("UNREPORTED", 1);
    }

    @Test
    public void aPhoneWithoutTheReportDownloadsItKeepsItOfflineAndCompletedIsReadOnly() throws Exception {
        ReportActivity first = open("PROGRESSING", 1);
        addImage(first, "Meter", Color.RED);
        addImage(first, "Valve", Color.GREEN);
        sign(first, R.id.llidreportscreenemployeepad, 10, null);
        sign(first, R.id.llidreportscreencustomerpad, 10, "Carl Client");
        submit(first);
        // Removing the local database leaves the phone with no copy of the report.
        RuntimeEnvironment.getApplication().deleteDatabase("tna_db");

        ReportActivity fresh = open("COMPLETED", 3);
        // The signatures load asynchronously, so both image views are waited for.
        idleUntil(() -> signed(fresh, R.id.ividreportemployeesign) && signed(fresh, R.id.ividreportcustomersign));
        assertEquals("Meter", image(fresh, 1).getTag_name());
        assertEquals("Valve", image(fresh, 2).getTag_name());
        assertTrue(new File(image(fresh, 1).getFile()).exists());
        // Downloaded images are saved as local files; a strong red or green centre shows each tag
        // got its own picture, with a threshold rather than 255 because the files are JPEG.
        assertTrue(Color.red(centre(image(fresh, 1).getFile())) > 200);
        assertTrue(Color.green(centre(image(fresh, 2).getFile())) > 200);
        assertEquals(View.GONE, fresh.findViewById(R.id.llidreportbuttonpanel).getVisibility());
        grid(fresh).performItemClick(null, 1, 0);
        // On a COMPLETED report the tag popup hides both update and delete.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.cvidctagupdatepopupupdate).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.cvidctagupdatepopupdelete).getVisibility());

        // A null active network makes the device offline; the next open shows the connection toast
        // but still reads the report saved by the previous download.
        shadowOf((ConnectivityManager) fresh.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ReportActivity offline = open("COMPLETED", 3);
        assertEquals(offline.getString(R.string.internet_connection_error), AppHost.toastText());
        assertEquals("Meter", image(offline, 1).getTag_name());
        assertTrue(signed(offline, R.id.ividreportemployeesign) && signed(offline, R.id.ividreportcustomersign));
    }

    @Test
    public void aChangedSignatureGoesOutAgainAfterAFailedSubmit() throws Exception {
        ReportActivity first = open("PAUSE", 1);
        sign(first, R.id.llidreportscreenemployeepad, 10, null);
        submit(first);
        JSONObject emp = AppHost.server.table("reportImages").getJSONObject(0);
        byte[] empFile = fetch(emp);

        ReportActivity second = open("PAUSE", 1);
        sign(second, R.id.llidreportscreenemployeepad, 60, null);
        JSONObject user = AppHost.server.table("users").getJSONObject(0);
        // Swapping the key makes the next submit fail on the server; restoring it lets a later
        // submit go through.
        String key = user.getString("apikey");
        user.put("apikey", "revoked");
        submit(second);
        user.put("apikey", key);
        // The redrawn signature, still unsent locally, goes out with the next submit from a fresh
        // screen.
        submit(open("PAUSE", 1));
        assertFalse(Arrays.equals(empFile, fetch(emp)));
    }

    @Test
    public void anImageStoredWithItsCentralIdIsFoundByItAndItsReport() throws Exception {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // A positive result is the new row's id; the row is then found by central id 77 and report
        // 5.
        assertTrue(db.insert_sign_or_image_with_central_id(77, 5, 1, "GEN IMG", "Meter", "/x.JPEG", "1000", 1) > 0);
        assertEquals("Meter", db.is_existing_report_image(77, 5).getTag_name());
    }

    /** The centre pixel of the picture in the file. */
    private static int centre(String file) {
        Bitmap picture = BitmapFactory.decodeFile(file);
        // For the 40×30 pictures written by addImage this reads the pixel at (20, 15).
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    private static boolean signed(ReportActivity report, int id) {
        return ((ImageView) report.findViewById(id)).getDrawable() != null;
    }

    /** Taps the image at position and deletes it in the tag popup. */
    private static void delete(ReportActivity report, int position) {
        grid(report).performItemClick(null, position, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.cvidctagupdatepopupdelete).performClick();
    }

    private static byte[] fetch(JSONObject image) throws Exception {
        // The row's file value is a URL read with a plain stream, closed by the try block.
        try (InputStream in = new URL(image.getString("file")).openStream()) {
            return in.readAllBytes();
        }
    }
}
