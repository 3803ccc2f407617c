/*
 * Robolectric tests of duty in/out and data-usage upload from the dashboard. Two shadows replace
 * Geocoder and TrafficStats and return values held in static fields. setUp resets those fields
 * before each test. locate grants location and supplies a GPS fix and an address. duty taps the
 * drawer's duty button and confirms the dialog. synched and usage read back the readings stored in
 * the local database and shown on the data-usage screen.
 */
package com.seltatia.timeandattendance;

import static com.seltatia.timeandattendance.AppHost.idleUntil;
import static com.seltatia.timeandattendance.DashboardJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatia.timeandattendance.model.DataMonitoringModel;
import com.seltatia.timeandattendance.utility.DatabaseHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DutyUsageJobTest.DeviceGeocoder.class, DutyUsageJobTest.DeviceTraffic.class})
public class DutyUsageJobTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // The shadows keep their data in static fields, so each test resets the values so earlier
        // ones do not leak in.
        DeviceGeocoder.addresses.clear();
        DeviceTraffic.sent = 5000;
        DeviceTraffic.received = 12000;
    }

    @After
    public void tearDown() throws Exception {
        AppHost.drain();
    }

    @Test
    public void dutyInThenDutyOut() throws Exception {
        // Location is granted and faked before the dashboard opens.
        locate(RuntimeEnvironment.getApplication());
        DashboardActivity dashboard = DashboardJobTest.open("1001", "anna123");
        idleUntil(() -> "INACTIVE".equals(text(dashboard, R.id.tvidmainactionbardutystatus)));
        assertEquals("Are you sure you want to 'duty in' now?", duty(dashboard));
        idleUntil(() -> "ACTIVE".equals(text(dashboard, R.id.tvidmainactionbardutystatus)));
        assertEquals("Duty Out", text(dashboard, R.id.tvidnavmenudutystatustitle));
        assertEquals(R.drawable.duty_out, shadowOf(((ImageView) dashboard.findViewById(R.id.ividnavmenudutystatusicon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.duty_in_indicator, shadowOf(dashboard.findViewById(R.id.tvidmainactionbardutyindicator).getBackground()).getCreatedFromResId());
        // The first duty record uploaded carries user id 1, the fix's latitude and the address
        // from the Geocoder shadow.
        JSONObject sent = server.table("dutyinoutdetails").getJSONObject(0);
        assertEquals(1, sent.getInt("UserId"));
        assertEquals(59.3366, sent.getDouble("Latitude"), 1e-9);
        assertEquals("Sveavagen 10, Stockholm", sent.getString("Address"));

        assertEquals("Are you sure you want to 'duty out' now?", duty(dashboard));
        idleUntil(() -> "INACTIVE".equals(text(dashboard, R.id.tvidmainactionbardutystatus)));
        assertEquals("Duty In", text(dashboard, R.id.tvidnavmenudutystatustitle));
        assertEquals(R.drawable.duty_out_indicator, shadowOf(dashboard.findViewById(R.id.tvidmainactionbardutyindicator).getBackground()).getCreatedFromResId());
        // Duty out adds a second record instead of replacing the first.
        assertEquals(2, server.table("dutyinoutdetails").length());
    }

    @Test
    public void dataUsageReadingsAreUploadedAndTicked() throws Exception {
        DashboardActivity dashboard = DashboardJobTest.open("1001", "anna123");
        DatabaseHelper db = new DatabaseHelper(dashboard);
        // Two readings are marked uploaded before the screen is checked.
        idleUntil(() -> synched(db) == 2);
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        List<String> rows = usage(dashboard);
        assertEquals(2, rows.size());
        // sent 5000 plus received 12000 gives a total of 17000, shown formatted as file sizes.
        assertTrue(rows.toString(), rows.contains(today + "|" + size(5000) + "|" + size(12000) + "|" + size(17000) + "|ticked"));

        // A later reading, on the next day.
        db.getWritableDatabase().execSQL("UPDATE tbl_data_monitor SET Time = Time - ?", new Object[]{86400000L});
        DeviceTraffic.sent = 9000;
        // Building another dashboard takes the new reading.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        idleUntil(() -> synched(db) == 3);
        // The newest row, at index 0, shows today with zero sent, received and total.
        assertEquals(today + "|" + size(0) + "|" + size(0) + "|" + size(0) + "|ticked", usage(dashboard).get(0));
        assertEquals(3, server.table("datausagedetails").length());
        // The third upload carries localId 3.
        assertEquals(3, server.table("datausagedetails").getJSONObject(2).getInt("localId"));
    }

    /** Grants location, gives a GPS fix and a Geocoder address, as a device would have them. */
    static void locate(Application app) {
        // Grants both fine and coarse location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.3366);
        fix.setLongitude(18.0627);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Sets the fix as the GPS provider's last known location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Sveavagen 10, Stockholm");
        address.setLocality("Stockholm");
        // Cleared first, so the Geocoder shadow holds only this one address.
        DeviceGeocoder.addresses.clear();
        DeviceGeocoder.addresses.add(address);
    }

    /** Taps the drawer's duty button and confirms; returns the question asked. */
    static String duty(DashboardActivity dashboard) {
        dashboard.findViewById(R.id.llidnavmenudutystatus).performClick();
        // The latest dialog is the confirm dialog that this click opened.
        Dialog confirm = ShadowDialog.getLatestDialog();
        String question = ((TextView) confirm.findViewById(R.id.tvidconfirmdialogmessage)).getText().toString();
        confirm.findViewById(R.id.cvidconfirmdialogconfirm).performClick();
        return question;
    }

    static int synched(DatabaseHelper db) {
        int count = 0;
        for (DataMonitoringModel row : db.get_all_datamonitor()) {
            // Adds up each row's issynch value; when those values are 0 or 1, this is the number
            // of uploaded readings.
            count += row.getIssynch();
        }
        return count;
    }

    /** Opens Data Usage from the drawer; its rows as "date|sent|received|total|ticked". */
    private static List<String> usage(DashboardActivity dashboard) {
        // Drawer item 1 opens DataMonitoringActivity.
        shadowOf((ListView) dashboard.findViewById(R.id.lvidnavmenulist)).performItemClick(1);
        DataMonitoringActivity screen = AppHost.next(dashboard, DataMonitoringActivity.class);
        ListView list = screen.findViewById(R.id.lviddatamonitoringlist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The first 10 characters hold the dd/MM/yyyy date, so the time of day is dropped.
            rows.add(text(row, R.id.tviddatamonitoringlistrowdatetime).substring(0, 10) + "|" + text(row, R.id.tviddatamonitoringlistrowsend)
                    + "|" + text(row, R.id.tviddatamonitoringlistrowreceive) + "|" + text(row, R.id.tviddatamonitoringlistrowtotal)
                    + "|" + (row.findViewById(R.id.lliddatamonitoringlisttickcontainer).getVisibility() == View.VISIBLE ? "ticked" : ""));
        }
        return rows;
    }

    private static String size(long bytes) {
        // Uses the platform's own file-size format so the expected text matches the screen.
        return Formatter.formatFileSize(RuntimeEnvironment.getApplication(), bytes);
    }

    /** The device's Geocoder: the address it knows for any position. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static and shared by every Geocoder; tests fill it through locate.
         */
        static final List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns the same list for any position, ignoring maxResults.
            return addresses;
        }
    }

    /** The device's traffic counters for the app. */
    @Implements(TrafficStats.class)
    public static class DeviceTraffic {
        /**
         * Byte counts that tests set and that are returned for every uid.
         */
        static long sent;
        static long received;

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return sent;
        }

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return received;
        }
    }
}
