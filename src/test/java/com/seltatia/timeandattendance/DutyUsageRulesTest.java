/*
 * Robolectric tests for the duty toggle and for the data-usage rows kept in the local database,
 * each run against a fresh stub server. setUp clears the shadowed geocoder's address list and sets
 * the shadowed traffic counters to 5000 sent and 12000 received, so the first reading taken when a
 * dashboard is built starts from known meters. The first test checks that a duty tap without a
 * usable location shows the location toast, posts nothing and leaves the status INACTIVE. The
 * second builds dashboards under changed counters and clock-shifted rows, and checks which rows
 * are updated or added using the count helper.
 */
package com.seltatia.timeandattendance;

import static com.seltatia.timeandattendance.AppHost.idleUntil;
import static com.seltatia.timeandattendance.DutyUsageJobTest.duty;
import static com.seltatia.timeandattendance.DutyUsageJobTest.synched;
import static com.seltatia.timeandattendance.DashboardJobTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.seltatia.timeandattendance.DutyUsageJobTest.DeviceGeocoder;
import com.seltatia.timeandattendance.DutyUsageJobTest.DeviceTraffic;
import com.seltatia.timeandattendance.model.DataMonitoringModel;
import com.seltatia.timeandattendance.utility.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceGeocoder.class, DeviceTraffic.class})
public class DutyUsageRulesTest {

    // Started by AppHost.start; its tables are read to check what the app posted.
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // The address list is static shadow state that outlives a test, so it is emptied; an empty
        // list means no location resolves to an address.
        DeviceGeocoder.addresses.clear();
        // Static counters read by the traffic shadow; fixed values make the meters of the first
        // reading predictable.
        DeviceTraffic.sent = 5000;
        DeviceTraffic.received = 12000;
    }

    @After
    public void tearDown() throws Exception {
        AppHost.drain();
    }

    @Test
    public void withoutALocationNoDutyChangeIsSent() throws Exception {
        // No location permission.
        DashboardActivity dashboard = DashboardJobTest.open("1001", "anna123");
        duty(dashboard);
        assertEquals("Error occurred, most probably in your location tracking", ShadowToast.getTextOfLatestToast());

        // Permission and a fix, but no address for it.
        Application app = RuntimeEnvironment.getApplication();
        DutyUsageJobTest.locate(app);
        // Emptied again after locate, so the fix it provides has no address whatever locate set
        // up.
        DeviceGeocoder.addresses.clear();
        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Drops the toast left by the first dashboard, so the next assertion can only see the
        // toast from this tap.
        ShadowToast.reset();
        duty(again);
        assertEquals("Error occurred, most probably in your location tracking", ShadowToast.getTextOfLatestToast());
        // The status text is filled asynchronously; waiting for it keeps the server and status
        // checks from running too early.
        idleUntil(() -> !text(again, R.id.tvidmainactionbardutystatus).isEmpty());
        assertEquals(0, server.table("dutyinoutdetails").length());
        assertEquals("INACTIVE", text(again, R.id.tvidmainactionbardutystatus));
    }

    @Test
    public void aReadingUpdatesTodaysRowAndANewDayAddsRows() throws Exception {
        DashboardActivity dashboard = DashboardJobTest.open("1001", "anna123");
        DatabaseHelper db = new DatabaseHelper(dashboard);
        // The first reading gives one row whose usage equals its meters, 5000 and 12000.
        idleUntil(() -> synched(db) == 2);
        assertEquals(1, count(db.get_all_datamonitor(), 5000, 12000, 5000, 12000));

        // Same day: the newest row takes the growth since its meters.
        DeviceTraffic.sent = 7500;
        DeviceTraffic.received = 13000;
        // Building a dashboard takes a new reading; on the same day the row count stays at two and
        // the matching row's usage becomes the growth, 7500 − 5000 = 2500 sent and 13000 − 12000 =
        // 1000 received.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        List<DataMonitoringModel> rows = db.get_all_datamonitor();
        assertEquals(2, rows.size());
        assertEquals(1, count(rows, 7500, 13000, 2500, 1000));

        // Three days later: a new row, and empty rows for the two days between.
        db.getWritableDatabase().execSQL("UPDATE tbl_data_monitor SET Time = Time - ?", new Object[]{3 * 86400000L});
        // Only the sent counter changes; received stays at 13000.
        DeviceTraffic.sent = 9000;
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // Two existing rows plus the new reading and two gap rows make five.
        idleUntil(() -> synched(db) == 5);
        rows = db.get_all_datamonitor();
        assertEquals(5, rows.size());
        // The newest row is first in the list and starts with zero usage at meters 9000 and 13000.
        assertEquals(1, count(rows.subList(0, 1), 9000, 13000, 0, 0));
        assertEquals(2, count(rows.subList(1, 3), 0, 0, 0, 0));
        // The gap rows sit exactly one and two days before the newest row's time.
        assertEquals(rows.get(0).getTime() - 86400000L, rows.get(1).getTime());
        assertEquals(rows.get(0).getTime() - 2 * 86400000L, rows.get(2).getTime());
    }

    /** How many rows have these meters and usage (sent, received). */
    private static int count(List<DataMonitoringModel> rows, long meterSend, long meterReceive, long usageSend, long usageReceive) {
        int count = 0;
        for (DataMonitoringModel row : rows) {
            // All four values must match exactly; a row differing in any one is not counted.
            if (row.getMeter_Send() == meterSend && row.getMeter_Receive() == meterReceive
                    && row.getUsage_Send() == usageSend && row.getUsage_Receive() == usageReceive) {
                count++;
            }
        }
        return count;
    }
}
