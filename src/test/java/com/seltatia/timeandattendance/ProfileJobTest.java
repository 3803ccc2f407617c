/*
 * Logs in as 1001, opens the profile from the drawer and checks the user fields, then draws and
 * saves a signature, replaces the profile photo through the image picker and follows the change
 * password card. NATIVE graphics mode gives bitmaps real pixels and sizes, which the signature
 * file and the photo width checks depend on. The new photo is checked by width in the stored
 * preferences, the profile image and a newly built dashboard's slider image.
 */
package com.seltatia.timeandattendance;

import static com.seltatia.timeandattendance.AppHost.idleUntil;
import static com.seltatia.timeandattendance.AppHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.drain();
    }

    @Test
    public void profileShowsTheUserTakesASignatureAndAPhoto() throws Exception {
        DashboardActivity dashboard = next(AppHost.login("1001", "anna123"), DashboardActivity.class);
        idleUntil(() -> dashboard.findViewById(R.id.iddashboardnew).getVisibility() == View.VISIBLE);
        // Drawer item 0 opens the profile screen.
        shadowOf((ListView) dashboard.findViewById(R.id.lvidnavmenulist)).performItemClick(0);
        ProfileActivity profile = next(dashboard, ProfileActivity.class);
        assertEquals("Anna Berg", text(profile, R.id.tvidprofilename));
        assertEquals("anna.berg@example.com", text(profile, R.id.tvidprofileemail));
        assertEquals("+46 70 100 1001", text(profile, R.id.tvidprofilephone));
        assertEquals("Employee Id: 1001", text(profile, R.id.tvidprofileeployeeid));
        assertEquals("Field Engineer", text(profile, R.id.tvidprofiledesignation));
        assertEquals("Service", text(profile, R.id.tvidprofiledepartment));

        profile.findViewById(R.id.cvidprofilesign).performClick();
        Dialog pad = ShadowDialog.getLatestDialog();
        // Runs pending main-thread work so the pad dialog is laid out before it receives touches.
        shadowOf(Looper.getMainLooper()).idle();
        View signature = pad.findViewById(R.id.signature_pad);
        // One stroke: down, move and up events sharing down time t, with event times 50 ms apart.
        long t = SystemClock.uptimeMillis();
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 80, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 100, 0));
        pad.findViewById(R.id.cvidsignaturepadsavepad).performClick();
        // The saved signature goes to employee_sign.tdd in a folder named after the app under
        // external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), profile.getString(R.string.app_name) + "/employee_sign.tdd").exists());
        assertNotNull(((ImageView) profile.findViewById(R.id.ividprofilesign)).getDrawable());

        profile.findViewById(R.id.fbidprofileedit).performClick();
        // The edit button starts the picker for a result; the same intent is used below to deliver
        // that result back to the profile.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup().get();
        File photo = new File(profile.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A 40×30 PNG in the cache directory stands as the picked photo.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The picker launches its own activity; answering it with the file's URI lets the picker
        // set its result.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Hands the picker's result code and intent back to the profile under the original
        // request.
        shadowOf(profile).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        int stored = new SharedpreferencesHandler(profile).getProfilePic().getWidth();
        assertNotEquals(16, stored);
        // The profile image shows a bitmap of the same width as the stored picture.
        assertEquals(stored, width(profile.findViewById(R.id.ividprofilepic)));
        // A dashboard built afterwards reads the stored picture for its drawer slider image.
        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(stored, width(again.findViewById(R.id.ividsliderprofilepic)));

        profile.findViewById(R.id.cvidprofilechangepassword).performClick();
        next(profile, PasswordChangeActivity.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Assumes the image holds a BitmapDrawable; any other drawable makes the cast throw.
     */
    private static int width(View image) {
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth();
    }
}
