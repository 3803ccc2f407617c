/*
 * Checks that the package's launch intent targets LoginActivity, and that the login screen built
 * from that intent has the employee id and password fields and the login card.
 */
package com.seltatia.timeandattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.cardview.widget.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherEntryOpensTheLoginScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.seltatia.timeandattendance");
        // Without a launcher entry for the package the intent is null and this line throws instead
        // of failing the assertion.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // Built with the launch intent itself, so the screen starts the way the launcher would
        // start it.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(activity.findViewById(R.id.etidloginemployeeId) instanceof EditText);
        assertTrue(activity.findViewById(R.id.etidloginpassword) instanceof EditText);
        assertTrue(activity.findViewById(R.id.cvidloginlogin) instanceof CardView);
    }
}
