/*
 * Robolectric tests of the dashboard against a stub server that AppHost.start returns. They cover
 * the first master sync, which jobs each of the five tabs lists, the refusal of a secret key,
 * push-message refreshes, reloads that contain a job with a missing part, receiver cleanup on
 * destroy, and the navigation drawer. Tests seed the server with addJob, log in and wait for the
 * tabs through open, and then poll a tab's rendered rows with expect. expect relies on shown,
 * which finds each tab's fragment by its pager tag. AppHost.drain runs after every test.
 */
package com.seltatia.timeandattendance;

import static com.seltatia.timeandattendance.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.seltatia.timeandattendance.model.SynchListModel;
import com.seltatia.timeandattendance.utility.DatabaseHelper;
import com.seltatia.timeandattendance.utility.MyFirebaseMessagingService;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardJobTest {

    /**
     * Indexed by tab 0–4. Tabs 2, 3 and 4 share the tab-three layout, so their view ids repeat.
     */
    private static final int[] LISTS = {R.id.lvidtabonelistview, R.id.lvidtabtwolistview,
            R.id.lvidtabthreelistview, R.id.lvidtabthreelistview, R.id.lvidtabthreelistview};
    /**
     * The "no result" containers, indexed the same way as LISTS.
     */
    private static final int[] NO_RESULT = {R.id.llidtabonenoresult, R.id.llidtabtwonoresult,
            R.id.llidtabthreenoresult, R.id.llidtabthreenoresult, R.id.llidtabthreenoresult};

    /**
     * Tests add rows to its tables, change them and read them back to steer what the app
     * downloads.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.drain();
    }

    @Test
    public void firstOpenSyncsMastersAndBuildsTheTabs() throws Exception {
        DashboardActivity dashboard = open("1001", "anna123");
        List<SynchListModel> synched = new DatabaseHelper(dashboard).get_all_synch_status();
        // The first sync leaves seven sync-status rows. Customers comes first with 3 records, and
        // the sixth entry also holds 3.
        assertEquals(7, synched.size());
        assertEquals("Customers", synched.get(0).getTitle());
        assertEquals(3, synched.get(0).getTotla_rec());
        assertEquals(3, synched.get(5).getTotla_rec());
        // The create button appears only after loading; the test with user 1002 shows that it
        // stays GONE for that user.
        idleUntil(() -> dashboard.findViewById(R.id.iddashboardnew).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aUsersJobsShowInTheirTabs() throws Exception {
        // Job 50 belongs to user 1, is scheduled today and is SCHEDULED, so it lands in tab 0 and
        // leaves tab 1 empty.
        addJob(server, 50, 1, "SCHEDULED", 0);
        DashboardActivity dashboard = open("1001", "anna123");
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        expect(dashboard, 0, " Customer: Customer 50/Project 50/Site 50/" + today + "/SCHEDULED");
        expect(dashboard, 1, "no result");
        // Tab 4 holds an UNSCHEDULED job from the server's own data, dated at epoch 0 in the
        // default time zone.
        expect(dashboard, 4, " Customer: Greenleaf Offices/Fire Safety Audit/Greenleaf Tower/" + new SimpleDateFormat("dd/MM/yyyy").format(new Date(0)) + "/UNSCHEDULED");
    }

    @Test
    public void userWithoutCreatePermissionGetsNoCreateButton() throws Exception {
        DashboardActivity dashboard = open("1002", "ben123");
        // The duty label is set after loading, so the test waits for it before checking the
        // button.
        idleUntil(() -> "INACTIVE".equals(text(dashboard, R.id.tvidmainactionbardutystatus)));
        assertEquals(View.GONE, dashboard.findViewById(R.id.iddashboardnew).getVisibility());
        assertEquals("Duty In", text(dashboard, R.id.tvidnavmenudutystatustitle));
    }

    @Test
    public void refusedSecretKeyAsksToLogInAgain() throws Exception {
        DashboardActivity dashboard = open("1001", "anna123");
        // Both tabs are waited for so the first dashboard's loading has ended before the server
        // key changes.
        expect(dashboard, 0, "no result");
        idleUntil(() -> "no result".equals(shown(dashboard, 1)));
        server.table("users").getJSONObject(0).put("apikey", "given-to-another-device");
        // Clears earlier dialogs so the latest dialog can only come from the second dashboard.
        ShadowDialog.reset();
        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cvidconfirmdialogconfirm) != null);
        Dialog relogin = ShadowDialog.getLatestDialog();
        assertEquals(dashboard.getString(R.string.re_login), ((TextView) relogin.findViewById(R.id.tvidconfirmdialogtitle)).getText().toString());
        // Confirming re-login finishes the dashboard, starts LoginActivity, clears the stored user
        // and deletes the "tna_db" database.
        relogin.findViewById(R.id.cvidconfirmdialogconfirm).performClick();
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(new SharedpreferencesHandler(again).get_user());
        assertFalse(again.getDatabasePath("tna_db").exists());
    }

    @Test
    public void pushMessageRefreshesTheTabs() throws Exception {
        DashboardActivity dashboard = open("1001", "anna123");
        expect(dashboard, 0, "no result");
        addJob(server, 60, 1, "PROGRESSING", 0);
        Bundle message = new Bundle();
        message.putString("title", "Job 60 started");
        // The message carries only a title. Delivering it raises the stored notification count to
        // 1 and reloads tab 0, which then shows a job added after the first load.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
        assertEquals(1, (int) new SharedpreferencesHandler(dashboard).getNotificationCount());
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        expect(dashboard, 0, " Customer: Customer 60/Project 60/Site 60/" + today + "/PROGRESSING");
    }

    @Test
    public void aRefreshWithABrokenEntryKeepsTheRowsItsTapsOpen() throws Exception {
        addJob(server, 50, 1, "SCHEDULED", 0);
        open("1001", "anna123");
        // A second dashboard is kept under its controller so pause and resume can trigger a
        // reload.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        expect(dashboard, 0, " Customer: Customer 50/Project 50/Site 50/" + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + "/SCHEDULED");
        JSONArray jobs = server.table("jobs");
        // Marks job 50's only member COMPLETED on the server before the reload.
        jobs.getJSONObject(jobs.length() - 1).getJSONArray("jobMembers").getJSONObject(0).put("jobStatus", "COMPLETED");
        addJob(server, 51, 1, "SCHEDULED", 0);
        // Job 51 arrives without its jobEquipments array, the broken entry in this reload.
        jobs.getJSONObject(jobs.length() - 1).remove("jobEquipments");
        controller.pause().resume();
        AppHost.drain();
        // Runs work posted to the main looper so the reload settles before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = dashboard.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(LISTS[0]);
        shadowOf(list).performItemClick(0);
        // Row 0 still opens job 50; the "Job" extra carries the job as JSON text.
        assertEquals(50, new JSONObject(shadowOf(dashboard).getNextStartedActivity().getStringExtra("Job")).getInt("jobId"));
    }

    @Test
    public void aClosedDashboardStopsListeningForTheMasterSync() throws Exception {
        open("1001", "anna123");
        Intent finished = new Intent("finish.mastersynch");
        // Counts receivers for "finish.mastersynch" after one dashboard is open, so the check
        // after destroying a second one proves that it left none behind.
        int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(finished).size();
        Robolectric.buildActivity(DashboardActivity.class).setup().pause().stop().destroy();
        assertEquals(listening, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(finished).size());
    }

    @Test
    public void drawerShowsTheUserAndOpensItsScreens() throws Exception {
        DashboardActivity dashboard = open("1001", "anna123");
        assertEquals("Anna Berg", text(dashboard, R.id.tvidnavmenuname));
        assertEquals(server.table("users").getJSONObject(0).getString("email"), text(dashboard, R.id.tvidnavmenuemail));
        assertEquals(BuildConfig.VERSION_NAME, text(dashboard, R.id.tvidnavmenuversion));
        // The profile picture is stored after the drawer fills, so the menu is tapped only after
        // it appears.
        idleUntil(() -> new SharedpreferencesHandler(dashboard).getProfilePic() != null);
        ListView menu = dashboard.findViewById(R.id.lvidnavmenulist);
        Class<?>[] screens = {ProfileActivity.class, DataMonitoringActivity.class, SynchActivity.class, LoginActivity.class};
        // Menu positions 0–3 map in order to the screens. The last one, LoginActivity, also
        // finishes the dashboard and clears the user, so it must stay last in the loop.
        for (int i = 0; i < screens.length; i++) {
            shadowOf(menu).performItemClick(i);
            assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(dashboard.isFinishing());
        assertNull(new SharedpreferencesHandler(dashboard).get_user());
    }

    /** Logs in, opens the dashboard and waits for the first master sync to build the tabs. */
    static DashboardActivity open(String employeeId, String password) throws Exception {
        // AppHost.login returns the screen after login, and AppHost.next takes the dashboard it
        // started.
        DashboardActivity dashboard = AppHost.next(AppHost.login(employeeId, password), DashboardActivity.class);
        ViewPager pager = dashboard.findViewById(R.id.pager);
        // Five pages means the first master sync has built every tab.
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        return dashboard;
    }

    /** A job on the server with one member (the owner) in the given status, starting days from now. */
    static void addJob(StubServer server, int jobId, int userId, String status, int days) throws Exception {
        // Times are in epoch seconds: days * 86400 moves the start by whole days, and the end
        // falls 3600 seconds (one hour) later.
        long start = System.currentTimeMillis() / 1000 + days * 86400L;
        server.table("jobs").put(new JSONObject()
                .put("jobs", new JSONObject().put("jobId", jobId).put("jobOwnerId", userId).put("jobType", 1)
                        .put("customersName", "Customer " + jobId).put("projectsName", "Project " + jobId)
                        .put("siteName", "Site " + jobId).put("jobDescription", "").put("jobStatus", status)
                        .put("scheduleStartDate", start).put("scheduleEndDate", start + 3600))
                .put("jobMembers", new JSONArray().put(new JSONObject().put("jobUserId", jobId)
                        .put("memberId", userId).put("jobStatus", status).put("roleId", 1)))
                .put("jobEquipments", new JSONArray()));
    }

    /** Shows the tab and waits until it shows these rows (joined by ", "), or "no result". */
    static void expect(DashboardActivity dashboard, int tab, String rows) throws Exception {
        // Example: expect(d, 1, "no result") passes once tab 1's no-result container is visible.
        ViewPager pager = dashboard.findViewById(R.id.pager);
        // A one-slot array lets the lambda keep the last value it saw for the failure message.
        String[] shown = {null};
        try {
            idleUntil(() -> {
                // The tab is selected again on every poll so its fragment is created and stays
                // current.
                pager.setCurrentItem(tab);
                shown[0] = shown(dashboard, tab);
                return rows.equals(shown[0]);
            });
        } catch (AssertionError e) {
            assertEquals("tab " + tab, rows, shown[0]);
        }
    }

    /**
     * Returns null until the fragment, its view and its adapter exist, "no result" when that
     * container is visible, or else rows joined by ", " with customer, project, site, date and
     * status separated by '/'.
     */
    private static String shown(DashboardActivity dashboard, int tab) {
        Fragment fragment = dashboard.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        if (fragment == null || fragment.getView() == null) {
            return null;
        }
        if (fragment.getView().findViewById(NO_RESULT[tab]).getVisibility() == View.VISIBLE) {
            return "no result";
        }
        ListView list = fragment.getView().findViewById(LISTS[tab]);
        if (list.getAdapter() == null) {
            return null;
        }
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row view is built for each position, so rows off screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            rows.append(i > 0 ? ", " : "").append(text(row, R.id.tvidschedulelistrowcustomer)).append('/')
                    .append(text(row, R.id.tvidschedulelistrowproject)).append('/')
                    .append(text(row, R.id.tvidschedulelistrowsite)).append('/')
                    .append(text(row, R.id.tvidschedulelistrowschddate)).append('/')
                    .append(text(row, R.id.tvidschedulelistrowstatus));
        }
        return rows.toString();
    }

    /**
     * Finds the view from a View or an Activity; any other parent fails the cast.
     */
    static String text(Object parent, int id) {
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
