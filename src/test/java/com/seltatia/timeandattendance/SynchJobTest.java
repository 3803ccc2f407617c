package com.seltatia.timeandattendance;

import static com.seltatia.timeandattendance.AppHost.idleUntil;
import static com.seltatia.timeandattendance.AppHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.seltatia.timeandattendance.utility.DatabaseHelper;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;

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
public class SynchJobTest {

    /**
     * The arrays returned by this server's table() are the rows it serves, so changes to them are
     * what the next sync fetches.
     */
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.drain();
    }

    @Test
    public void aCustomerChangedOnTheServerArrivesThroughTheSyncScreen() throws Exception {
        SynchActivity sync = openSync();
        ListView list = sync.findViewById(R.id.lvidsynchlist);
        // Row 0 already shows a sync time, so a first sync has run by the time the screen opens.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("3 Records", row(list, 0, R.id.tvidsynchlistrowtotal));
        assertNotEquals("Not Synched Yet", row(list, 0, R.id.tvidsynchlistrowlastsynch));
        // Stamping modifiedDate with now() keeps the row inside a ModifiedFrom filter taken from
        // the earlier sync. The server compares these fixed-width timestamps as strings, which
        // sorts them by time.
        server.table("customers").getJSONObject(0).put("customersName", "Northwind Facilities AB").put("modifiedDate", now());

        tap(list, 0);
        assertEquals("Northwind Facilities AB", new DatabaseHelper(sync).get_custoner_by_ID(1).getCustomersName());
        assertEquals("Customers", row(list, 0, R.id.tvidsynchlistrowtitle));
        // Still three: the changed customer replaces its local copy instead of being added as a
        // new row.
        assertEquals("3 Records", row(list, 0, R.id.tvidsynchlistrowtotal));
    }

    @Test
    public void syncPagesThroughManyChangesAndRefreshesPermissions() throws Exception {
        SynchActivity sync = openSync();
        ListView list = sync.findViewById(R.id.lvidsynchlist);
        JSONArray customers = server.table("customers");
        // Ids 10 to 259 add 250 customers to the three already there, so the tap must bring 253
        // rows. That is more than one page at any page size below 253.
        for (int id = 10; id < 260; id++) {
            customers.put(new JSONObject().put("customersId", id).put("customersName", "Customer " + id)
                    .put("parentId", 0).put("status", 1).put("modifiedDate", now()));
        }
        tap(list, 0);
        assertEquals("253 Records", row(list, 0, R.id.tvidsynchlistrowtotal));
        assertEquals("Customer 259", new DatabaseHelper(sync).get_custoner_by_ID(259).getCustomersName());

        // Only rrCreate changes. The checks below expect the app to save it under the key Create
        // and to leave Report as yes.
        server.table("users").getJSONObject(0).getJSONArray("permissions").getJSONObject(0).put("rrCreate", "no");
        tap(list, 6);
        JSONObject permission = new SharedpreferencesHandler(sync).get_userPermission().getJSONObject(0);
        assertEquals("no", permission.getString("Create"));
        assertEquals("yes", permission.getString("Report"));
    }

    @Test
    public void aRowThatCannotSyncShowsWhyAndLeavesTheScreenUsable() throws Exception {
        SynchActivity sync = openSync();
        ListView list = sync.findViewById(R.id.lvidsynchlist);
        ConnectivityManager network = (ConnectivityManager) sync.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so the connection can be restored before the next
        // step.
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        tap(list, 0);
        assertEquals("No Internet Connection", AppHost.toastText());

        shadowOf(network).setActiveNetworkInfo(connected);
        // The server's SecretKey check hashes the stored apikey, so after this change a key signed
        // with the one handed out at login no longer matches, and the server answers Invalid
        // SecretKey.
        server.table("users").getJSONObject(0).put("apikey", "revoked");
        tap(list, 1);
        assertEquals("Invalid SecretKey", AppHost.toastText());
        // Row 6 is read before the failing tap; the same text afterwards shows that a failed sync
        // leaves the last-sync time unchanged.
        String permissionsSynched = row(list, 6, R.id.tvidsynchlistrowlastsynch);
        tap(list, 6);
        assertEquals(permissionsSynched, row(list, 6, R.id.tvidsynchlistrowlastsynch));
    }

    @Test
    public void aTableTheFirstSyncMissedArrivesWholeFromTheSyncScreen() throws Exception {
        // A string among the project rows makes the server's getJSONObject throw. The projects
        // request made at login therefore answers 500, and row 1 stays Not Synched Yet.
        server.table("projects").put("not a row");
        SynchActivity sync = openSync();
        ListView list = sync.findViewById(R.id.lvidsynchlist);
        assertEquals("Not Synched Yet", row(list, 1, R.id.tvidsynchlistrowlastsynch));
        // Index 3 is that string, after the three real projects the final check counts, so the
        // next sync can return all three.
        server.table("projects").remove(3);
        tap(list, 1);
        assertEquals("3 Records", row(list, 1, R.id.tvidsynchlistrowtotal));
    }

    private static SynchActivity openSync() throws Exception {
        // Logs in with the seeded user's employee id and password and moves on to the dashboard
        // that follows.
        DashboardActivity dashboard = next(AppHost.login("1001", "anna123"), DashboardActivity.class);
        ViewPager pager = dashboard.findViewById(R.id.pager);
        // The wait lasts until the pager has an adapter and the iddashboardnew view shows, so the
        // menu is clicked on a loaded dashboard.
        idleUntil(() -> pager.getAdapter() != null && dashboard.findViewById(R.id.iddashboardnew).getVisibility() == View.VISIBLE);
        // Position 2 of the navigation menu opens SynchActivity, which the next line expects.
        shadowOf((ListView) dashboard.findViewById(R.id.lvidnavmenulist)).performItemClick(2);
        return next(dashboard, SynchActivity.class);
    }

    private static void tap(ListView list, int position) throws Exception {
        shadowOf(list).performItemClick(position);
        // Taken right after the click, so the wait is on the dialog this tap opened; each tap is
        // expected to show one.
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());
    }

    private static String row(ListView list, int position, int id) {
        // A view built fresh from the adapter, with no recycled view, reflects the adapter's
        // current data rather than what is on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static String now() {
        // Local time with no zone, to the second.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }
}
