/*
 * Robolectric test that drives job creation end to end against the StubServer. It logs in, fills
 * the create-job form through each picker screen, and hands every picker's result back by hand. It
 * submits once with the user's apikey altered in the server table to see the rejection toast, then
 * restores the key and submits again. Finally it reads the stored job from the server and checks
 * the dashboard's first tab for the creator and for a second user. setUp resets server and device
 * state before each test, and tearDown waits out pending server calls.
 */
package com.seltatia.timeandattendance;

import static com.seltatia.timeandattendance.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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

import java.util.Date;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CreateJobJobTest {

    /**
     * Handle from AppHost.start, used to read and edit the server's tables directly.
     */
    StubServer server;

    @Before
    public void setUp() throws Exception {
        // Restarts the server with fresh seed data, so table contents and indexes are the same at
        // the start of every test.
        server = AppHost.start();
        // Sets the clock and location before any activity is built.
        device();
    }

    @After
    public void tearDown() throws Exception {
        // Lets pending server calls finish so their answers cannot reach the next test's screens.
        settle();
    }

    @Test
    public void ownerCreatesAMaintenanceJobThatShowsInTodaysTab() throws Exception {
        // dashboard() returns only once the pager holds all five tabs.
        ActivityController<DashboardActivity> dashboard = dashboard("1001", "anna123");
        dashboard.get().findViewById(R.id.iddashboardnew).performClick();
        // next throws an AssertionError if the activity started last is not CreateJobActivity.
        CreateJobActivity form = AppHost.next(dashboard.get(), CreateJobActivity.class);

        ListSelecterActivity customers = open(form, R.id.rvidcreatejobcustomer, ListSelecterActivity.class);
        ListView list = customers.findViewById(R.id.lvidlistselecterlist);
        ((EditText) customers.findViewById(R.id.etidlistselecterkey)).setText("north");
        // The filtered list updates only as the main looper runs, so the count is polled through
        // idleUntil. The test then relies on exactly two matches, with the wanted customer first.
        idleUntil(() -> list.getCount() == 2);
        tap(list, 0);
        // Robolectric does not deliver activity results on its own, so answer passes the picker's
        // result code and intent to the form.
        answer(form, customers);
        assertEquals("Northwind Facilities", text(form, R.id.tvidcreatejobprojectorcustomer));

        // The project, site and type pickers each take their first row, in that order, since the
        // form is filled one row at a time.
        ListSelecterActivity projects = open(form, R.id.rvidcreatejobproject, ListSelecterActivity.class);
        tap(projects.findViewById(R.id.lvidlistselecterlist), 0);
        answer(form, projects);
        ListSelecterActivity sites = open(form, R.id.rvidcreatejobsite, ListSelecterActivity.class);
        tap(sites.findViewById(R.id.lvidlistselecterlist), 0);
        answer(form, sites);
        ListSelecterActivity types = open(form, R.id.rvidcreatejobtype, ListSelecterActivity.class);
        tap(types.findViewById(R.id.lvidlistselecterlist), 0);
        answer(form, types);
        assertEquals("Maintenance", text(form, R.id.tvidcreatejobsitetype));

        // Multi pickers need a checked row and then the action bar plus button, which must finish
        // the picker; answer asserts that it did.
        ListMultiSelecterActivity equipment = open(form, R.id.rvidcreatejobequipment, ListMultiSelecterActivity.class);
        check(equipment, 0);
        equipment.findViewById(R.id.llidmainactionbarplus).performClick();
        answer(form, equipment);
        ListMultiSelecterActivity members = open(form, R.id.rvidcreatejobmembers, ListMultiSelecterActivity.class);
        check(members, 0);
        members.findViewById(R.id.llidmainactionbarplus).performClick();
        answer(form, members);
        assertEquals("Ben Okafor", text(form, R.id.tvidcreatejobmember));

        // Start and end time use the same picker. Set is pressed twice on each before the picker
        // is expected to have finished, and answer fails if it has not.
        for (int row : new int[] {R.id.rvidcreatejobstarttime, R.id.rvidcreatejobendtime}) {
            DateTimePickerActivity picker = open(form, row, DateTimePickerActivity.class);
            picker.findViewById(R.id.cviddatetimepickerset).performClick();
            picker.findViewById(R.id.cviddatetimepickerset).performClick();
            answer(form, picker);
        }
        ((EditText) form.findViewById(R.id.etidcreatejobdescription)).setText("Filter change");
        // Row 0 of the users table belongs to the account logged in above. Swapping its apikey
        // makes the first submit fail without touching the app.
        JSONObject anna = server.table("users").getJSONObject(0);
        String key = anna.getString("apikey");
        anna.put("apikey", "revoked");
        form.findViewById(R.id.cvidcreatejobcreatejob).performClick();
        // Waits for this exact toast text, which also proves the form stayed open after the
        // rejection.
        idleUntil(() -> "Invalid SecretKey".equals(AppHost.toastText()));
        // The key is restored before the second press, so the same form submits again and this
        // time finishes.
        anna.put("apikey", key);
        form.findViewById(R.id.cvidcreatejobcreatejob).performClick();
        idleUntil(form::isFinishing);

        // Index 1 assumes the fresh seed holds exactly one job, so the new one is stored second.
        JSONObject job = server.table("jobs").getJSONObject(1);
        assertEquals("Filter change", job.getJSONObject("jobs").getString("jobDescription"));
        // Two members are expected even though only one row was checked in the member picker.
        assertEquals(2, job.getJSONArray("jobMembers").length());
        assertEquals(1, job.getJSONArray("jobEquipments").getJSONObject(0).getInt("equipmentId"));
        // A pause and resume is what the test relies on to make the open dashboard show the new
        // job in its first tab.
        dashboard.pause().resume();
        assertEquals("HVAC Upgrade", todaysFirstProject(dashboard.get()));
        // A fresh login as the second user checks that the job also appears in that user's first
        // tab.
        assertEquals("HVAC Upgrade", todaysFirstProject(dashboard("1002", "ben123").get()));
    }

    /**
     * Waits until the first tab's list has exactly one row, then builds that row through the
     * adapter and reads its project label.
     */
    private static String todaysFirstProject(DashboardActivity dashboard) throws Exception {
        ListView today = tabList(dashboard, 0, R.id.lvidtabonelistview);
        idleUntil(() -> today.getAdapter() != null && today.getAdapter().getCount() == 1);
        View row = today.getAdapter().getView(0, null, today);
        return ((TextView) row.findViewById(R.id.tvidschedulelistrowproject)).getText().toString();
    }

    /** What a device has: the clock, location permissions, a GPS fix and its address. */
    static void device() {
        // Robolectric's SystemClock is simulated, so it is set to the real current time here.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        DutyUsageJobTest.locate(RuntimeEnvironment.getApplication());
    }

    /** Waits for the app's server calls still running (their loading dialogs) to finish. */
    static void settle() throws Exception {
        // A dialog counts as a loader only while it is showing and contains the loader view; the
        // wait ends once none does.
        idleUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && d.findViewById(R.id.llidlottieloaderprogress) != null));
        // Then waits for queued serial tasks, covering calls that show no dialog.
        AppHost.drain();
    }

    /** Logs in and opens the dashboard once its first sync has built the tabs. */
    static ActivityController<DashboardActivity> dashboard(String id, String password) throws Exception {
        // login returns once the screen finishes or a toast appears; a failed login leaves no
        // started activity to build from.
        LoginActivity login = AppHost.login(id, password);
        // Takes the login screen's last started intent as the dashboard's intent without checking
        // its target, unlike AppHost.next.
        ActivityController<DashboardActivity> dashboard =
                Robolectric.buildActivity(DashboardActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        ViewPager pager = dashboard.get().findViewById(R.id.pager);
        // Five pages means the first sync has built every tab.
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        return dashboard;
    }

    /** The list of the dashboard's tab at the given position, once the tab is shown. */
    static ListView tabList(DashboardActivity dashboard, int tab, int listId) throws Exception {
        // The tab index picks the fragment class, so an index outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException.
        Class<?> type = new Class<?>[] {Tab1Fragment.class, Tab2Fragment.class, Tab3Fragment.class, Tab4Fragment.class, Tab5Fragment.class}[tab];
        ((ViewPager) dashboard.findViewById(R.id.pager)).setCurrentItem(tab);
        // Waits until a fragment of that class exists and has a view, since the pager creates
        // pages as it shows them.
        idleUntil(() -> dashboard.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        // Uses the first matching fragment, so the list comes from the same fragment the wait
        // above found.
        return dashboard.getSupportFragmentManager().getFragments().stream().filter(f -> type.isInstance(f) && f.getView() != null)
                .findFirst().get().getView().findViewById(listId);
    }

    /** Taps a row and opens the screen it starts for a result. */
    static <T extends Activity> T open(Activity from, int rowId, Class<T> type) {
        // The click must start an activity, or next throws an AssertionError.
        from.findViewById(rowId).performClick();
        return AppHost.next(from, type);
    }

    /** Hands the finished picker's result back to the screen that opened it. */
    static void answer(Activity from, Activity picker) {
        // Fails the test if the picker did not finish after its confirming tap.
        assertTrue(picker.isFinishing());
        // getNextStartedActivityForResult consumes the recorded start, so each answer must follow
        // exactly one open, in order.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static void tap(ListView list, int position) {
        // Builds a fresh row from the adapter and passes it with its position and id to
        // performItemClick, which fires the list's item click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /**
     * Checks the box on a row built fresh by getView for this call, not on a row taken from the
     * screen.
     */
    static void check(Activity picker, int position) {
        ListView list = picker.findViewById(R.id.lvidlistmultipleselecterlist);
        ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.cbidmultiselectlistrowcheckbox)).setChecked(true);
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
