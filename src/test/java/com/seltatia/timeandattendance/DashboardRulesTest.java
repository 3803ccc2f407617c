/*
 * Robolectric tests of the dashboard's selection rules: which statuses and dates each tab lists,
 * and how master sync handles server tables longer than one page. Jobs are seeded through
 * DashboardJobTest.addJob, and tab contents are checked with its expect. row() builds the expected
 * text for a seeded job. copy() pads server tables with cloned rows.
 */
package com.seltatia.timeandattendance;

import static com.seltatia.timeandattendance.DashboardJobTest.addJob;
import static com.seltatia.timeandattendance.DashboardJobTest.expect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import com.seltatia.timeandattendance.utility.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardRulesTest {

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
    public void eachTabAsksForItsStatusesAndDates() throws Exception {
        addJob(server, 70, 1, "SCHEDULED", 0);
        addJob(server, 71, 1, "PAUSE", 0);
        addJob(server, 72, 1, "UNREPORTED", 0);
        addJob(server, 73, 1, "COMPLETED", 0);
        addJob(server, 74, 1, "SCHEDULED", 1);
        addJob(server, 75, 1, "SCHEDULED", 5);
        addJob(server, 76, 1, "SCHEDULED", -1);
        addJob(server, 77, 1, "PROGRESSING", -1);
        addJob(server, 78, 1, "VERIFIED", -10);
        addJob(server, 79, 1, "CANCELLED", 0);
        // Job 80 belongs to user 2, so it must not appear for user 1 in any tab.
        addJob(server, 80, 2, "SCHEDULED", 0);
        DashboardActivity dashboard = DashboardJobTest.open("1001", "anna123");
        // Tab 0 lists today's SCHEDULED, PAUSE and UNREPORTED jobs. Today's CANCELLED job 79
        // appears in no tab.
        expect(dashboard, 0, row(70, "SCHEDULED", 0) + ", " + row(71, "PAUSE", 0) + ", " + row(72, "UNREPORTED", 0));
        expect(dashboard, 1, row(74, "SCHEDULED", 1) + ", " + row(75, "SCHEDULED", 5));
        // Tab 2 lists yesterday's SCHEDULED job but not yesterday's PROGRESSING job 77.
        expect(dashboard, 2, row(76, "SCHEDULED", -1));
        // Tab 3 lists COMPLETED and VERIFIED jobs, including one from ten days ago.
        expect(dashboard, 3, row(73, "COMPLETED", 0) + ", " + row(78, "VERIFIED", -10));
        String epoch = new SimpleDateFormat("dd/MM/yyyy").format(new Date(0));
        expect(dashboard, 4, " Customer: Greenleaf Offices/Fire Safety Audit/Greenleaf Tower/" + epoch + "/UNSCHEDULED");
    }

    @Test
    public void masterSyncAsksForPagesWhilePagesAreFull() throws Exception {
        copy("customers", "customersId", 200);
        copy("sites", "siteId", 197);
        DashboardActivity dashboard = DashboardJobTest.open("1001", "anna123");
        DatabaseHelper db = new DatabaseHelper(dashboard);
        // 3 original customers plus 200 copies give 203; 3 sites plus 197 copies give exactly 200.
        assertEquals(203, db.get_total_record("tbl_customer"));
        assertEquals(200, db.get_total_record("tbl_site"));
        assertEquals(3, db.get_total_record("tbl_equipment"));
        // The sync's progress dialog is the one that has the customer-total view.
        Dialog progress = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.tvidcustomertotal) != null).findFirst().get();
        assertFalse(progress.isShowing());
        // Once the sync is done the dialog is closed, and its progress and totals show the full
        // counts.
        assertEquals("203", ((TextView) progress.findViewById(R.id.tvidcustomerprogress)).getText().toString());
        assertEquals("203", ((TextView) progress.findViewById(R.id.tvidcustomertotal)).getText().toString());
        assertEquals("200", ((TextView) progress.findViewById(R.id.tvidsiteprogress)).getText().toString());
    }

    /** Adds copies of the table's first row under new ids. */
    private void copy(String table, String idKey, int count) throws Exception {
        JSONArray rows = server.table(table);
        for (int i = 0; i < count; i++) {
            rows.put(new JSONObject(rows.getJSONObject(0).toString()).put(idKey, 100 + i));
        }
    }

    /**
     * The date is now plus days in milliseconds, matching the day offset that addJob puts in the
     * seeded start.
     */
    private static String row(int jobId, String status, int days) {
        String day = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + days * 86400000L));
        return " Customer: Customer " + jobId + "/Project " + jobId + "/Site " + jobId + "/" + day + "/" + status;
    }
}
