/*
 * Tests for login, the first-login password change, logout and input validation, run against a
 * fresh stub server per test. AppHost.login fills and submits the login screen, AppHost.next waits
 * for the next screen of a given class, and started reads the class name of the next activity a
 * screen launched. User 1003 with its first password lands on the password change screen, while
 * 1001 and 1002 go straight to the dashboard. The validation test calls ValidationHandler directly
 * and checks that each rule's message appears when only that rule fails.
 */
package com.seltatia.timeandattendance;

import static com.seltatia.timeandattendance.AppHost.idleUntil;
import static com.seltatia.timeandattendance.AppHost.login;
import static com.seltatia.timeandattendance.AppHost.next;
import static com.seltatia.timeandattendance.AppHost.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.seltatia.timeandattendance.model.ResetPasswordModel;
import com.seltatia.timeandattendance.model.UserModel;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;
import com.seltatia.timeandattendance.utility.ValidationHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.drain();
    }

    @Test
    public void goodCredentialsOpenTheDashboard() throws Exception {
        LoginActivity screen = login("1002", "ben123");
        // A successful login finishes the login screen and starts the dashboard.
        assertTrue(screen.isFinishing());
        assertEquals(DashboardActivity.class.getName(), started(screen));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() throws Exception {
        LoginActivity screen = login("1002", "nope");
        // A rejected login keeps the screen open and shows the server's message as a toast.
        assertFalse(screen.isFinishing());
        assertEquals("Invalid Employee Id or Password", toastText());
        // Clears the earlier toast so the next check reads the one from the second attempt.
        ShadowToast.reset();
        // An empty password produces the validation message instead of the server's.
        screen = login("1002", "");
        assertFalse(screen.isFinishing());
        assertEquals("Please enter Your Password field", toastText());
    }

    @Test
    public void firstLoginChangesThePasswordAndTheNewOneLogsIn() throws Exception {
        PasswordChangeActivity change = next(login("1003", "welcome1"), PasswordChangeActivity.class);
        // New and confirm differ by one character, so the change is refused with a mismatch toast
        // and the screen stays.
        changePassword(change, "welcome1", "fresh456", "fresh457");
        assertEquals("Password Mismatch", toastText());
        changePassword(change, "welcome1", "fresh456", "fresh456");
        // The change completes asynchronously; the screen finishes once it succeeds.
        idleUntil(change::isFinishing);
        assertEquals(DashboardActivity.class.getName(), started(change));
        ShadowToast.reset();
        // After the change the old password no longer gets past the login screen.
        assertFalse(login("1003", "welcome1").isFinishing());
        ShadowToast.reset();
        assertEquals(DashboardActivity.class.getName(), started(login("1003", "fresh456")));
    }

    @Test
    public void logoutFromTheDrawerAndThePasswordScreenShowsLogin() throws Exception {
        DashboardActivity dashboard = next(login("1001", "anna123"), DashboardActivity.class);
        ViewPager pager = dashboard.findViewById(R.id.pager);
        // Waits until the pager has its adapter and the dashboard content is shown, so the drawer
        // acts on a fully loaded screen.
        idleUntil(() -> pager.getAdapter() != null && dashboard.findViewById(R.id.iddashboardnew).getVisibility() == android.view.View.VISIBLE);
        assertTrue(dashboard.getDatabasePath("tna_db").exists());
        ListView menu = dashboard.findViewById(R.id.lvidnavmenulist);
        // Drawer item 3 logs out: it returns to login, deletes the tna_db database and clears the
        // stored user.
        shadowOf(menu).performItemClick(3);
        next(dashboard, LoginActivity.class);
        assertFalse(dashboard.getDatabasePath("tna_db").exists());
        assertNull(new SharedpreferencesHandler(dashboard).get_user());

        PasswordChangeActivity change = next(login("1003", "welcome1"), PasswordChangeActivity.class);
        // The logout card on the password change screen also returns to login and clears the
        // stored user.
        change.findViewById(R.id.cvidchangepasswordlogout).performClick();
        next(change, LoginActivity.class);
        assertNull(new SharedpreferencesHandler(change).get_user());
    }

    @Test
    public void validationNamesTheFirstMissingOrWrongField() {
        ValidationHandler rules = new ValidationHandler(RuntimeEnvironment.getApplication());
        assertEquals("success", rules.login_validation(new UserModel("1001", "pw", "token", "device")));
        // With both id and password empty the id message is returned, so the id is checked first.
        assertEquals("Please enter an EmployeeId field", rules.login_validation(new UserModel("", "", null, null)));
        assertEquals("Please enter Your Password field", rules.login_validation(new UserModel("1001", null, "token", "device")));
        // An empty token is reported as the Firebase ID failure, a null device id as the Device ID
        // failure.
        assertEquals("Failed to Fetch Firebase ID", rules.login_validation(new UserModel("1001", "pw", "", "device")));
        assertEquals("Failed to Fetch Device ID", rules.login_validation(new UserModel("1001", "pw", "token", null)));

        assertEquals("success", rules.resetpassword_validation(new ResetPasswordModel(1001, "old", "new", "new")));
        // A user id of 0 is refused as an invalid user even when all passwords are given.
        assertEquals("Invalid User", rules.resetpassword_validation(new ResetPasswordModel(0, "old", "new", "new")));
        assertEquals("Please Enter your Old Password field", rules.resetpassword_validation(new ResetPasswordModel(1001, "", "new", "new")));
        assertEquals("Please Enter your New Password field", rules.resetpassword_validation(new ResetPasswordModel(1001, "old", "", "new")));
        assertEquals("Please Enter your Confirm Password field", rules.resetpassword_validation(new ResetPasswordModel(1001, "old", "new", "")));
        // The comparison is case-sensitive: "new" and "New" count as a mismatch.
        assertEquals("Password Mismatch", rules.resetpassword_validation(new ResetPasswordModel(1001, "old", "new", "New")));
    }

    /**
     * Takes the next started intent off the shadow's queue; if nothing was started the result is
     * null and this line throws.
     */
    private static String started(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Fills the three password fields and taps change without waiting, so callers idle or check
     * toasts themselves.
     */
    private static void changePassword(PasswordChangeActivity screen, String old, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.etidchangepasswordold)).setText(old);
        ((EditText) screen.findViewById(R.id.etidchangepasswordnew)).setText(fresh);
        ((EditText) screen.findViewById(R.id.etidchangepasswordcnf)).setText(confirm);
        screen.findViewById(R.id.cvidchangepasswordchange).performClick();
    }
}
