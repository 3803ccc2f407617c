/*
 * Checks single rules of the job details screen. Most tests build the screen straight from an
 * Intent through details, so any status and owner can be set up without going through the
 * dashboard, although a dashboard login still comes first. The server field is shared with
 * ScheduledDetailsJobTest and replaced in setUp, and seed and onDuty from that class fill it where
 * a test needs server data. A separate test checks that the date formatter keeps ASCII digits
 * under an Arabic locale.
 */
package com.seltatia.timeandattendance;

import static com.seltatia.timeandattendance.AppHost.idleUntil;
import static com.seltatia.timeandattendance.CreateJobRulesTest.at;
import static com.seltatia.timeandattendance.CreateJobRulesTest.pickTime;
import static com.seltatia.timeandattendance.CreateJobJobTest.text;
import static com.seltatia.timeandattendance.ScheduledDetailsJobTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.seltatia.timeandattendance.utility.DateTimeHandeler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DutyUsageJobTest.DeviceGeocoder.class)
public class ScheduledDetailsRulesTest {

    /**
     * One minute in milliseconds, matching the unit of Date.getTime.
     */
    static final long MINUTE = 60000;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        CreateJobJobTest.device();
    }

    @After
    public void tearDown() throws Exception {
        CreateJobJobTest.settle();
    }

    @Test
    public void statusChoosesTheActionsAndOwnerButtons() throws Exception {
        CreateJobJobTest.dashboard("1001", "anna123");
        // The first four statuses line up index by index with the four panels. COMPLETED (s = 4)
        // and UNREPORTED (s = 5) match no panel, so every panel is expected to be GONE for them.
        String[] statuses = {"SCHEDULED", "PROGRESSING", "PAUSE", "UNSCHEDULED", "COMPLETED", "UNREPORTED"};
        int[] panels = {R.id.llidscheduledetailsscheduleaction, R.id.llidscheduledetailsprogressaction,
                R.id.llidscheduledetailspauseaction, R.id.llidscheduledetailunscheduledaction};
        for (int s = 0; s < statuses.length; s++) {
            ScheduledDetails details = details(1, statuses[s]);
            for (int p = 0; p < panels.length; p++) {
                assertEquals(statuses[s], p == s ? View.VISIBLE : View.GONE, details.findViewById(panels[p]).getVisibility());
            }
            // Only SCHEDULED, PROGRESSING and PAUSE (s < 3) show the punch time picker.
            assertEquals(statuses[s], s < 3 ? View.VISIBLE : View.GONE, details.findViewById(R.id.rlidscheduledetailstimepicker).getVisibility());
        }
        ScheduledDetails owner = details(1, "UNSCHEDULED");
        assertEquals(View.VISIBLE, owner.findViewById(R.id.cvidunscheduleactionconvert).getVisibility());
        assertEquals(View.VISIBLE, owner.findViewById(R.id.cvidunscheduleactioncancel).getVisibility());
        // With owner set to 2, user 1 opens the screen as a plain member, so the owner-only
        // buttons are expected to be hidden.
        ScheduledDetails member = details(2, "UNSCHEDULED");
        assertEquals(View.GONE, member.findViewById(R.id.cvidunscheduleactionconvert).getVisibility());
        assertEquals(View.GONE, member.findViewById(R.id.cvidunscheduleactioncancel).getVisibility());
        assertEquals(View.GONE, details(2, "SCHEDULED").findViewById(R.id.cvidscheduledactioncanceljob).getVisibility());

        details(1, "SCHEDULED").findViewById(R.id.llidscheduledetailsreport).performClick();
        assertEquals("You can't Report at this State", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void punchTimeNeedsAnExplanationBeyondThreeMinutesAndNoFuture() throws Exception {
        CreateJobJobTest.dashboard("1001", "anna123");
        ScheduledDetails details = details(1, "SCHEDULED");
        View explanation = details.findViewById(R.id.llidscheduledetailsexplanationpnl);
        long now = new Date().getTime();
        // The three-minute edge is tested on both sides of now: 3 minutes off hides the
        // explanation and 4 minutes off shows it, whether in the past or the future.
        pickTime(details, R.id.rlidscheduledetailstimepicker, at(now - 3 * MINUTE));
        assertEquals(View.GONE, explanation.getVisibility());
        pickTime(details, R.id.rlidscheduledetailstimepicker, at(now - 4 * MINUTE));
        assertEquals(View.VISIBLE, explanation.getVisibility());
        pickTime(details, R.id.rlidscheduledetailstimepicker, at(now + 3 * MINUTE));
        assertEquals(View.GONE, explanation.getVisibility());
        pickTime(details, R.id.rlidscheduledetailstimepicker, at(now + 4 * MINUTE));
        assertEquals(View.VISIBLE, explanation.getVisibility());

        // The last time picked is now plus 4 minutes, so the clock-in is refused as a future time.
        details.findViewById(R.id.cvidscheduledactionclockin).performClick();
        assertEquals(details.getString(R.string.future_time_error), ShadowToast.getTextOfLatestToast());
        // 25 hours back is refused with the start time error.
        pickTime(details, R.id.rlidscheduledetailstimepicker, at(now - 25 * 60 * MINUTE));
        details.findViewById(R.id.cvidscheduledactionclockin).performClick();
        assertEquals(details.getString(R.string.start_time_error), ShadowToast.getTextOfLatestToast());

        ScheduledDetails working = details(1, "PROGRESSING");
        pickTime(working, R.id.rlidscheduledetailstimepicker, at(now + 10 * MINUTE));
        working.findViewById(R.id.cvidprogressactionclockout).performClick();
        assertEquals("Invalid Time", ShadowToast.getTextOfLatestToast());
        // The clock-out is refused and the screen stays open.
        assertFalse(working.isFinishing());
    }

    @Test
    public void convertNeedsAStartAndAnEndNotBeforeIt() throws Exception {
        CreateJobJobTest.dashboard("1001", "anna123");
        ScheduledDetails details = details(1, "UNSCHEDULED");
        details.findViewById(R.id.cvidunscheduleactionconvert).performClick();
        assertEquals("Error in Time selection", ShadowToast.getTextOfLatestToast());
        // Choosing an end before any start is refused with a toast.
        details.findViewById(R.id.rvidunschedulejobendtime).performClick();
        assertEquals("Select a Valid Start Time first", ShadowToast.getTextOfLatestToast());
        long now = new Date().getTime();
        pickTime(details, R.id.rvidunschedulejobstarttime, at(now));
        // An end one hour before the start is refused, and the end label keeps its placeholder
        // text.
        pickTime(details, R.id.rvidunschedulejobendtime, at(now - 60 * MINUTE));
        assertEquals(details.getString(R.string.end_time_error), ShadowToast.getTextOfLatestToast());
        assertEquals("End time", text(details, R.id.tvidunscheduledjobendtime));
    }

    @Test
    public void onlyA405AsksToPunchEveryoneOut() throws Exception {
        ScheduledDetailsJobTest.onDuty(1);
        ScheduledDetailsJobTest.seed(50, "PROGRESSING", "PROGRESSING");
        CreateJobJobTest.dashboard("1001", "anna123");
        // The server has job 50 but no job 60, so this clock-out is expected to end in Not Found
        // and keep the screen open.
        ScheduledDetails unknown = located(details(1, "PROGRESSING", 60));
        unknown.findViewById(R.id.cvidprogressactionclockout).performClick();
        idleUntil(() -> "Not Found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unknown.isFinishing());

        ScheduledDetails details = located(details(1, "PROGRESSING"));
        details.findViewById(R.id.cvidprogressactionclockout).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvidconfirmdialogmessage) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvidconfirmdialogmessage);
        assertEquals("Other members are still working on this Job. Do you want to punch out all of them?", message.getText().toString());
        // While the dialog is unanswered, no punch is written and the other member stays
        // PROGRESSING.
        assertEquals(0, server.table("punchingdetails").length());
        assertEquals("PROGRESSING", ScheduledDetailsJobTest.status(1));
    }

    @Test
    public void memberWithoutReportPermissionAndStandardMapGetsOnlyTheFullMap() throws Exception {
        // User 1002 is not the owner of this job, because details gives ownership to user 1.
        CreateJobJobTest.dashboard("1002", "ben123");
        ScheduledDetails details = located(details(1, "PROGRESSING"));
        details.findViewById(R.id.llidscheduledetailsreport).performClick();
        assertEquals("You Don't have the Report Permission", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, details.findViewById(R.id.llidscheduledetailsmapfgment).getVisibility());
        details.findViewById(R.id.llidscheduledetailsmap).performClick();
        Intent map = shadowOf(details).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The full map opens with the latitude of the device location.
        assertEquals(59.3366, map.getDoubleExtra("Lat", 0), 0);
    }

    @Test
    public void basicMapShowsNoMap() throws Exception {
        // Row 0 of the users table is user 1001, who then logs in with the Basic map setting.
        server.table("users").getJSONObject(0).put("map", "Basic");
        CreateJobJobTest.dashboard("1001", "anna123");
        ScheduledDetails details = located(details(1, "SCHEDULED"));
        assertEquals(View.GONE, details.findViewById(R.id.llidscheduledetailsmapfgment).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.ividmapfullview).getVisibility());
        Intent before = shadowOf(details).peekNextStartedActivity();
        details.findViewById(R.id.llidscheduledetailsmap).performClick();
        // The same intent, or none, is still next after the click, which shows that the tap
        // started no activity.
        assertSame(before, shadowOf(details).peekNextStartedActivity());
    }

    @Test
    public void locationServicesOffAskToTurnThemOn() throws Exception {
        CreateJobJobTest.dashboard("1001", "anna123");
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both GPS and network turned off, opening the screen is expected to show the toast.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        details(1, "SCHEDULED");
        assertTrue(ShadowToast.showedToast("Turn on location"));
    }

    @Test
    public void serverDatesKeepAsciiDigitsInAnArabicLocale() {
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            DateTimeHandeler dates = new DateTimeHandeler(RuntimeEnvironment.getApplication());
            // Expected values are formatted with Locale.US, so the check fails if the handler
            // picks up the Arabic default's digits.
            assertEquals(new SimpleDateFormat(DateTimeHandeler.severDateFormatwithTime, Locale.US).format(new Date(0)), dates.severDateFormatwithTime(0L));
            assertEquals(new SimpleDateFormat(DateTimeHandeler.severDateFormat, Locale.US).format(new Date()), dates.current_Date_in_server_format());
        } finally {
            // The default locale is restored even when an assertion fails, so later tests run
            // under the original locale.
            Locale.setDefault(device);
        }
    }

    static ScheduledDetails details(int owner, String status) throws Exception {
        return details(owner, status, 50);
    }

    /** The screen as a tab row opens it for user 1 (owner) and user 2's job with the given id. */
    static ScheduledDetails details(int owner, String status, int jobId) throws Exception {
        // Times are in seconds, as in seed, so the schedule runs one hour from now.
        long now = new Date().getTime() / 1000;
        JSONObject job = new JSONObject().put("jobId", jobId).put("jobOwnerId", owner).put("jobType", 1)
                .put("customersName", "Northwind Facilities").put("projectsName", "HVAC Upgrade").put("siteName", "Northwind HQ")
                .put("jobDescription", "Filter change").put("scheduleStartDate", now).put("scheduleEndDate", now + 3600);
        // Both members get the same status. The owner argument decides which member has role 1,
        // and it also sets jobOwnerId.
        JSONArray members = new JSONArray()
                .put(new JSONObject().put("jobUserId", jobId + 1).put("memberId", 1).put("jobStatus", status).put("roleId", owner == 1 ? 1 : 2))
                .put(new JSONObject().put("jobUserId", jobId + 2).put("memberId", 2).put("jobStatus", status).put("roleId", owner == 2 ? 1 : 2));
        // The Intent carries jobUserId jobId + 1, which is member 1's row, so the screen always
        // opens as user 1's entry. The equipment list is empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduledDetails.class).putExtra("Job", job.toString())
                .putExtra("jobUserId", jobId + 1).putExtra("jobStatus", status)
                .putExtra("jobMembers", members.toString()).putExtra("jobEquipments", "[]");
        // setup() takes the activity through create, start and resume, so it is visible when it is
        // returned.
        return Robolectric.buildActivity(ScheduledDetails.class, intent).setup().get();
    }

    static ScheduledDetails located(ScheduledDetails details) throws Exception {
        // The wait lasts until the location has arrived, judged by the same accuracy text that
        // reopen waits for.
        idleUntil(() -> text(details, R.id.tvidscheduleddetailsaccuracy).contains("5.0"));
        return details;
    }
}
