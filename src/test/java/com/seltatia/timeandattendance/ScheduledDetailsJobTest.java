/*
 * Drives the job details screen end to end against a stub server. Each test seeds the server
 * tables, logs in through the dashboard and opens a job row. It then presses the screen's action
 * buttons and checks both the server tables and the dashboard tab row afterwards. setUp swaps in a
 * fresh server held in the static field, which the static helpers read, so those helpers only work
 * after setUp. openJob, or the direct dashboard call in the report test, must run before reopen or
 * tabStatus, because both read the dashboard field.
 */
package com.seltatia.timeandattendance;

import static com.seltatia.timeandattendance.AppHost.idleUntil;
import static com.seltatia.timeandattendance.CreateJobJobTest.answer;
import static com.seltatia.timeandattendance.CreateJobJobTest.check;
import static com.seltatia.timeandattendance.CreateJobJobTest.device;
import static com.seltatia.timeandattendance.CreateJobJobTest.open;
import static com.seltatia.timeandattendance.CreateJobJobTest.settle;
import static com.seltatia.timeandattendance.CreateJobJobTest.tabList;
import static com.seltatia.timeandattendance.CreateJobJobTest.tap;
import static com.seltatia.timeandattendance.CreateJobJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/**
 * Runs with the named shadow class in place of the platform Geocoder it implements, and the
 * address and coordinate checks below are made under it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DutyUsageJobTest.DeviceGeocoder.class)
public class ScheduledDetailsJobTest {

    /**
     * Static so that seed, onDuty and status can reach it, and so that ScheduledDetailsRulesTest
     * can share it through its static import; each setUp in either class reassigns it.
     */
    static StubServer server;
    /**
     * Holds the logged-in dashboard that reopen taps rows in and that tabStatus pauses and
     * resumes.
     */
    ActivityController<DashboardActivity> dashboard;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so every table starts from what AppHost.start loads and never
        // from an earlier test's writes.
        server = AppHost.start();
        device();
    }

    @Test
    public void clockInAsksForDutyFirstThenPunchesIn() throws Exception {
        // Both members are SCHEDULED and user 1 is not put on duty, so the first clock-in tap is
        // expected to ask about duty rather than punch.
        seed(50, "SCHEDULED", "SCHEDULED");
        ScheduledDetails details = openJob("1001", "anna123", 0);
        details.findViewById(R.id.cvidscheduledactionclockin).performClick();
        confirm();
        // The second tap has to come after the duty change has reached the screen, so the test
        // waits for the action bar to show ACTIVE.
        idleUntil(() -> text(details, R.id.tvidmainactionbardutystatus).equals("ACTIVE"));
        details.findViewById(R.id.cvidscheduledactionclockin).performClick();
        idleUntil(details::isFinishing);
        assertEquals("PROGRESSING", status(0));
        // The server is fresh, so row 0 is the punch written by the second tap.
        JSONObject punch = server.table("punchingdetails").getJSONObject(0);
        assertEquals(59.3366, punch.getDouble("Latitude"), 0);
        assertTrue(punch.getString("Address").startsWith("Sveavagen 10"));
        assertEquals("PROGRESSING", tabStatus(0));
    }

    @Test
    public void pauseWithAnExplainedTimeThenResumeAndClockOut() throws Exception {
        // User 1 is already on duty, so pausing brings up no duty prompt.
        onDuty(1);
        seed(50, "PROGRESSING", "SCHEDULED");
        ScheduledDetails details = openJob("1001", "anna123", 0);
        DateTimePickerActivity picker = open(details, R.id.rlidscheduledetailstimepicker, DateTimePickerActivity.class);
        // The first press of Set takes the date and the second press, after the hour and minute
        // are changed, takes the time.
        picker.findViewById(R.id.cviddatetimepickerset).performClick();
        // Ten minutes back lies beyond the three-minute allowance tested in
        // ScheduledDetailsRulesTest, so the explanation panel has to appear.
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MINUTE, -10);
        TimePicker time = picker.findViewById(R.id.tpiddatetimepickertime);
        time.setHour(earlier.get(Calendar.HOUR_OF_DAY));
        time.setMinute(earlier.get(Calendar.MINUTE));
        picker.findViewById(R.id.cviddatetimepickerset).performClick();
        answer(details, picker);
        assertEquals(View.VISIBLE, details.findViewById(R.id.llidscheduledetailsexplanationpnl).getVisibility());
        details.findViewById(R.id.cvidprogressactionpause).performClick();
        // The toast is matched character for character, including its spelling, so this literal
        // has to track the app's string exactly.
        assertEquals("Please Enter the Reson of Time modification", ShadowToast.getTextOfLatestToast());
        ((EditText) details.findViewById(R.id.etidscheduleddetailsexplanation)).setText("Forgot to pause");
        details.findViewById(R.id.cvidprogressactionpause).performClick();
        idleUntil(details::isFinishing);
        assertEquals("PAUSE", status(0));
        assertEquals("Forgot to pause", server.table("punchingdetails").getJSONObject(0).getString("Comments"));

        assertEquals("PAUSE", tabStatus(0));
        // Each action closes the screen, so the same dashboard is used to open the row again in
        // its new state.
        ScheduledDetails paused = reopen(0);
        paused.findViewById(R.id.cvidpauseactionresume).performClick();
        idleUntil(paused::isFinishing);
        assertEquals("PROGRESSING", tabStatus(0));
        ScheduledDetails working = reopen(0);
        working.findViewById(R.id.cvidprogressactionclockout).performClick();
        idleUntil(working::isFinishing);
        assertEquals("UNREPORTED", status(0));
    }

    @Test
    public void ownerClockingOutWhileOthersWorkPunchesEveryoneOut() throws Exception {
        onDuty(1);
        // The second member is also working, which is what turns the owner's clock-out into a
        // punch-everyone-out question.
        seed(50, "PROGRESSING", "PROGRESSING");
        ScheduledDetails details = openJob("1001", "anna123", 0);
        details.findViewById(R.id.cvidprogressactionclockout).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cvidconfirmdialogconfirm) != null);
        // Until the dialog is answered the owner's status stays unchanged, which shows that the
        // clock-out waits for the confirmation.
        assertEquals("PROGRESSING", status(0));
        confirm();
        idleUntil(details::isFinishing);
        assertEquals("UNREPORTED", status(0));
        assertEquals("UNREPORTED", status(1));
        // The punch row records the force-out as 1 once the dialog is confirmed.
        assertEquals(1, server.table("punchingdetails").getJSONObject(0).getInt("IsForceOutAll"));
    }

    @Test
    public void ownerAddsAndRemovesMembers() throws Exception {
        seed(50, "SCHEDULED", "SCHEDULED");
        ScheduledDetails details = openJob("1001", "anna123", 0);
        details.findViewById(R.id.llidscheduleddetailsteam).performClick();
        Dialog team = ShadowDialog.getLatestDialog();
        ListView members = team.findViewById(R.id.lvidmemberequipmentlist);
        // Row 0 is the job owner, user 1001, marked with the Owner suffix.
        assertEquals("1001 Anna Berg (Owner)", rowText(members, 0).trim());
        team.findViewById(R.id.llidadduser).performClick();
        ListMultiSelecterActivity picker = AppHost.next(details, ListMultiSelecterActivity.class);
        ListView users = picker.findViewById(R.id.lvidlistmultipleselecterlist);
        // The picker offers two users to add to this two-member job, and the test checks row 0 of
        // them.
        assertEquals(2, users.getCount());
        check(picker, 0);
        picker.findViewById(R.id.llidmainactionbarplus).performClick();
        answer(details, picker);
        confirm();
        idleUntil(() -> okayText().contains("Carla Diaz added to the Job"));
        okay();
        // The count goes from 2 to 3 once the okay dialog is dismissed.
        idleUntil(() -> text(details, R.id.tvidscheduledetailsmemcount).equals("3"));

        details.findViewById(R.id.llidscheduleddetailsteam).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvidmemberequipmentlist);
        // getView builds a fresh row for position 1, the second member after the owner, and
        // clicking its remove panel stands in for the user's tap.
        list.getAdapter().getView(1, null, list).findViewById(R.id.llidactionpanelremove).performClick();
        confirm();
        idleUntil(() -> okayText().contains("Ben Okafor removed from the Job"));
        okay();
        idleUntil(() -> text(details, R.id.tvidscheduledetailsmemcount).equals("2"));
    }

    @Test
    public void ownerCancelsAScheduledAndAnUnscheduledJob() throws Exception {
        seed(50, "SCHEDULED", "SCHEDULED");
        ScheduledDetails scheduled = openJob("1001", "anna123", 0);
        scheduled.findViewById(R.id.cvidscheduledactioncanceljob).performClick();
        idleUntil(scheduled::isFinishing);
        // status reads the last job, which is the seeded job 50, and member index 1 is the second
        // member.
        assertEquals("CANCELLED", status(1));
        // Tab 4 reads the tab-three list, and its first row is an unscheduled job that comes from
        // AppHost.start's data, not from seed.
        ScheduledDetails unscheduled = reopen(4);
        unscheduled.findViewById(R.id.cvidunscheduleactioncancel).performClick();
        idleUntil(unscheduled::isFinishing);
        // seed appends its job at the end, so row 0 of the jobs table is that pre-loaded
        // unscheduled job.
        assertEquals("CANCELLED", server.table("jobs").getJSONObject(0).getJSONObject("jobs").getString("jobStatus"));
    }

    @Test
    public void ownerConvertsAnUnscheduledJobToScheduled() throws Exception {
        // Nothing is seeded here, so the screen opens on the pre-loaded unscheduled job.
        ScheduledDetails details = openJob("1001", "anna123", 4);
        for (int row : new int[] {R.id.rvidunschedulejobstarttime, R.id.rvidunschedulejobendtime}) {
            DateTimePickerActivity picker = open(details, row, DateTimePickerActivity.class);
            // Both Set presses keep the picker's defaults, so the start and the end are the same
            // current time.
            picker.findViewById(R.id.cviddatetimepickerset).performClick();
            picker.findViewById(R.id.cviddatetimepickerset).performClick();
            answer(details, picker);
        }
        details.findViewById(R.id.cvidunscheduleactionconvert).performClick();
        idleUntil(details::isFinishing);
        assertEquals("SCHEDULED", tabStatus(0));
    }

    @Test
    public void ownerAddsTwoPiecesOfEquipmentAndSeesThemByName() throws Exception {
        seed(50, "SCHEDULED", "SCHEDULED");
        ScheduledDetails details = openJob("1001", "anna123", 0);
        // seed adds one piece of equipment, so the count starts at 1.
        assertEquals("1", text(details, R.id.tvidscheduledetailsequipcount));
        details.findViewById(R.id.llidscheduleddetailsequipment).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Air Handling Unit AHU-1", rowText(popup.findViewById(R.id.lvidmemberequipmentlist), 0).trim());
        popup.findViewById(R.id.llidadduser).performClick();
        ListMultiSelecterActivity picker = AppHost.next(details, ListMultiSelecterActivity.class);
        // Three pieces of equipment are listed, and the test checks rows 1 and 2.
        assertEquals(3, ((ListView) picker.findViewById(R.id.lvidlistmultipleselecterlist)).getCount());
        check(picker, 1);
        check(picker, 2);
        picker.findViewById(R.id.llidmainactionbarplus).performClick();
        answer(details, picker);
        confirm();
        idleUntil(() -> okayText().contains("Chiller CH-2 added to the Job"));
        assertTrue(okayText().contains("Fire Alarm Panel FA-1 added to the Job"));
        okay();
        // 1 seeded plus 2 added gives 3.
        idleUntil(() -> text(details, R.id.tvidscheduledetailsequipcount).equals("3"));
        details.findViewById(R.id.llidscheduleddetailsequipment).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvidmemberequipmentlist);
        assertEquals("Chiller CH-2", rowText(list, 1).trim());
        assertEquals("Fire Alarm Panel FA-1", rowText(list, 2).trim());
    }

    @Test
    public void advancedMapShowsThePositionAndOpensTheFullMap() throws Exception {
        seed(50, "SCHEDULED", "SCHEDULED");
        ScheduledDetails details = openJob("1001", "anna123", 0);
        // Under test the map fragment's view is a TextView, and its text names the marker with its
        // latitude and longitude.
        TextView map = (TextView) details.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        idleUntil(() -> map.getText().toString().startsWith("Marker @ 59.3366,18.0627"));
        details.findViewById(R.id.llidscheduledetailsmap).performClick();
        MapsActivity full = AppHost.next(details, MapsActivity.class);
        TextView fullMap = (TextView) full.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        idleUntil(() -> fullMap.getText().toString().contains("@ 59.3366,18.0627"));
    }

    @Test
    public void reportTileOpensTheReportForTheOwnerAfterAPermissionSync() throws Exception {
        seed(50, "PROGRESSING", "SCHEDULED");
        dashboard = CreateJobJobTest.dashboard("1001", "anna123");
        // Row 2 of the navigation menu opens the sync screen.
        tap(dashboard.get().findViewById(R.id.lvidnavmenulist), 2);
        SynchActivity sync = AppHost.next(dashboard.get(), SynchActivity.class);
        ListView tables = sync.findViewById(R.id.lvidsynchlist);
        // Row 6 of the sync list is synced before the report tile is used, and the test waits for
        // the progress dialog to close.
        tap(tables, 6);
        idleUntil(() -> !sync.progress_dialog.isShowing());
        ScheduledDetails details = reopen(0);
        details.findViewById(R.id.llidscheduledetailsreport).performClick();
        ReportActivity report = AppHost.next(details, ReportActivity.class);
        // The report screen receives the seeded job id, 50.
        assertEquals(50, report.getIntent().getIntExtra("jobId", 0));
    }

    @After
    public void tearDown() throws Exception {
        // Lets pending work finish before the next test's setUp replaces the server.
        settle();
    }

    /** A job of user 1 (owner) and user 2 starting now, with one piece of equipment. */
    static void seed(int jobId, String ownerStatus, String memberStatus) throws Exception {
        // Server dates are in seconds, so milliseconds are divided by 1000, and the end comes 3600
        // seconds (one hour) after the start.
        long now = new Date().getTime() / 1000;
        // The job-level status is always SCHEDULED, while the members carry the statuses passed
        // in. With jobId 50 the job user ids are 51 for the owner and 52 for the member. User 1
        // has role 1 and user 2 has role 2.
        server.table("jobs").put(new JSONObject().put("jobs", new JSONObject().put("jobId", jobId).put("jobOwnerId", 1)
                .put("customersName", "Northwind Facilities").put("projectsName", "HVAC Upgrade").put("siteName", "Northwind HQ")
                .put("jobType", 1).put("jobDescription", "Filter change").put("jobStatus", "SCHEDULED")
                .put("scheduleStartDate", now).put("scheduleEndDate", now + 3600))
                .put("jobMembers", new JSONArray()
                        .put(new JSONObject().put("jobUserId", jobId + 1).put("memberId", 1).put("jobStatus", ownerStatus).put("roleId", 1))
                        .put(new JSONObject().put("jobUserId", jobId + 2).put("memberId", 2).put("jobStatus", memberStatus).put("roleId", 2)))
                .put("jobEquipments", new JSONArray().put(new JSONObject().put("equipmentId", 1))));
    }

    static void onDuty(int userId) throws Exception {
        // User ids start at 1 and table rows at 0, so user 1 is row 0.
        server.table("users").getJSONObject(userId - 1).put("dutyStatus", "ACTIVE");
    }

    /** The member's status of the last job on the server. */
    static String status(int member) throws Exception {
        JSONArray jobs = server.table("jobs");
        // seed appends, so the last job is the seeded one; member 0 is the owner and member 1 is
        // user 2.
        return jobs.getJSONObject(jobs.length() - 1).getJSONArray("jobMembers").getJSONObject(member).getString("jobStatus");
    }

    /** Logs in, taps the first row of the tab and waits for the location. */
    ScheduledDetails openJob(String id, String password, int tab) throws Exception {
        dashboard = CreateJobJobTest.dashboard(id, password);
        return reopen(tab);
    }

    ScheduledDetails reopen(int tab) throws Exception {
        // Tab 0 reads the tab-one list and every other tab reads the tab-three list.
        ListView list = tabList(dashboard.get(), tab, tab == 0 ? R.id.lvidtabonelistview : R.id.lvidtabthreelistview);
        // The wait lasts until rows are present, since tapping an empty or missing adapter would
        // fail.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        tap(list, 0);
        ScheduledDetails details = AppHost.next(dashboard.get(), ScheduledDetails.class);
        // An accuracy text containing 5.0 is taken as the sign that the location has arrived, and
        // the action buttons are only pressed after that.
        idleUntil(() -> text(details, R.id.tvidscheduleddetailsaccuracy).contains("5.0"));
        return details;
    }

    /** The dashboard comes back to the front; the status shown in the tab's first row. */
    String tabStatus(int tab) throws Exception {
        // The tab-one list id is used whatever the tab, which is the only case the tests call
        // with.
        ListView list = tabList(dashboard.get(), tab, R.id.lvidtabonelistview);
        Object before = list.getAdapter();
        // Pausing and resuming brings the dashboard back to the front. The wait then lasts until a
        // different adapter instance is set, so the row read afterwards is the reloaded one and
        // not the old one.
        dashboard.pause().resume();
        idleUntil(() -> list.getAdapter() != before);
        return rowText(list, 0, R.id.tvidschedulelistrowstatus);
    }

    static String rowText(ListView list, int position) {
        // By default it reads the name field of a member or equipment row.
        return rowText(list, position, R.id.tvidmemberequipmentlistrowname);
    }

    static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.cvidconfirmdialogconfirm).performClick();
    }

    static String okayText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string while the latest dialog is not an okay dialog, such as a
        // confirmation still on screen, so an idleUntil poll on the message text never hits a null
        // view.
        return dialog.findViewById(R.id.tvidokaydialogmessage) == null ? ""
                : ((TextView) dialog.findViewById(R.id.tvidokaydialogmessage)).getText().toString();
    }

    static void okay() {
        ShadowDialog.getLatestDialog().findViewById(R.id.cvidokaydialogconfirm).performClick();
    }
}
