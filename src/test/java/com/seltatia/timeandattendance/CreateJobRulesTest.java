/*
 * Robolectric tests of the create-job form's rules: the order in which the create button reports
 * missing parts, the limits on start and end times, filtering and favourites in the pickers, how a
 * project or site pick fills the top-customer label, and a customer whose parent row is absent.
 * Before each test, setUp starts the host, prepares the device and dashboard through
 * CreateJobJobTest helpers, and then builds a fresh CreateJobActivity into form. The create, pick
 * and pickTime helpers drive that form with clicks and faked activity results. ShadowToast reads
 * back the messages the form shows.
 */
package com.seltatia.timeandattendance;

import static com.seltatia.timeandattendance.AppHost.idleUntil;
import static com.seltatia.timeandattendance.CreateJobJobTest.answer;
import static com.seltatia.timeandattendance.CreateJobJobTest.open;
import static com.seltatia.timeandattendance.CreateJobJobTest.tap;
import static com.seltatia.timeandattendance.CreateJobJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.seltatia.timeandattendance.utility.DatabaseHelper;
import com.seltatia.timeandattendance.utility.ValidationHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CreateJobRulesTest {

    /**
     * Rebuilt by setUp before every test, so no picks or text carry over between tests.
     */
    CreateJobActivity form;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        CreateJobJobTest.device();
        CreateJobJobTest.dashboard("1001", "anna123");
        // Built last, after the dashboard helper has run with the same employee id and password
        // that the dashboard tests log in with.
        form = Robolectric.buildActivity(CreateJobActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        CreateJobJobTest.settle();
    }

    @Test
    public void createAnswersTheFirstMissingPartInFormOrder() throws Exception {
        // Each create() clicks the create button and returns the newest toast, so every step
        // expects exactly the next unfilled part in form order.
        assertEquals("Please select a Customer", create());
        pick(R.id.rvidcreatejobcustomer, 0);
        assertEquals("Please select a Project", create());
        pick(R.id.rvidcreatejobproject, 0);
        assertEquals("Please select a Site", create());
        pick(R.id.rvidcreatejobsite, 0);
        assertEquals("Please select a Job Type", create());
        pick(R.id.rvidcreatejobtype, 0);
        assertEquals("Please select an Equipment", create());
        // A second pick on the job-type row, at position 1, is what moves the expected message
        // past equipment to the description.
        pick(R.id.rvidcreatejobtype, 1);
        assertEquals("Please Enter the Job Description", create());
        ((EditText) form.findViewById(R.id.etidcreatejobdescription)).setText("Lamp check");
        // With every pick and the description set but no times chosen, the time check is the last
        // one left.
        assertEquals("Error in Time selection", create());
        // Choosing a different customer resets both the project and site labels, so the create
        // check falls back to the project.
        pick(R.id.rvidcreatejobcustomer, 2);
        assertEquals("Select a Project", text(form, R.id.tvidcreatejobproject));
        assertEquals("Select a Site", text(form, R.id.tvidcreatejobsite));
        assertEquals("Please select a Project", create());
    }

    @Test
    public void startAtMost24HoursPastAndEndNotBeforeStart() throws Exception {
        ValidationHandler rules = new ValidationHandler(form);
        // hour is 3,600,000 ms; 25 * hour is 90,000,000 ms, just past the 24-hour limit the name
        // states.
        long now = new Date().getTime(), hour = 3600000;
        assertTrue(rules.starttimeValidation(at(now)));
        assertTrue(rules.starttimeValidation(at(now - 23 * hour)));
        assertFalse(rules.starttimeValidation(at(now - 25 * hour)));
        // A start 48 hours ahead passes, so this check sets no upper bound on the start.
        assertTrue(rules.starttimeValidation(at(now + 48 * hour)));
        assertTrue(rules.endtimeValidation(at(now), at(now)));
        assertTrue(rules.endtimeValidation(at(now), at(now + hour)));
        // at() keeps minutes, so now - 60000 is one whole minute before the start and is rejected,
        // while an equal end is accepted.
        assertFalse(rules.endtimeValidation(at(now), at(now - 60000)));

        // A start picked through the form that the rule rejects shows start_time_error and leaves
        // the label at its placeholder.
        pickTime(form, R.id.rvidcreatejobstarttime, at(now - 25 * hour));
        assertEquals(form.getString(R.string.start_time_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Start time", text(form, R.id.tvidcreatejobstarttime));
        // With no valid start held, tapping the end row only shows a toast.
        form.findViewById(R.id.rvidcreatejobendtime).performClick();
        assertEquals("Select a Valid Start Time first", ShadowToast.getTextOfLatestToast());
        pickTime(form, R.id.rvidcreatejobstarttime, at(now));
        pickTime(form, R.id.rvidcreatejobendtime, at(now - hour));
        assertEquals(form.getString(R.string.end_time_error), ShadowToast.getTextOfLatestToast());
        assertEquals("End time", text(form, R.id.tvidcreatejobendtime));
    }

    @Test
    public void pickersFilterByTypedTextAndListFavouritesFirst() throws Exception {
        // open() returns the picker activity the customer row launched.
        ListSelecterActivity customers = open(form, R.id.rvidcreatejobcustomer, ListSelecterActivity.class);
        ListView list = customers.findViewById(R.id.lvidlistselecterlist);
        ((EditText) customers.findViewById(R.id.etidlistselecterkey)).setText("leaf");
        // idleUntil lets queued work run until the list count changes; "leaf" narrows the three
        // customers to one.
        idleUntil(() -> list.getCount() == 1);
        ((EditText) customers.findViewById(R.id.etidlistselecterkey)).setText("");
        idleUntil(() -> list.getCount() == 3);
        // Stars the third customer in the unfiltered list.
        list.getAdapter().getView(2, null, list).findViewById(R.id.ividfavoritelistrowstar).performClick();

        ListSelecterActivity again = open(form, R.id.rvidcreatejobcustomer, ListSelecterActivity.class);
        ListView starred = again.findViewById(R.id.lvidlistselecterlist);
        ImageView star = starred.getAdapter().getView(0, null, starred).findViewById(R.id.ividfavoritelistrowstar);
        // Reopening the picker lists the starred customer first and draws its star with
        // star_color.
        assertEquals("Greenleaf Offices", ((com.seltatia.timeandattendance.model.CustomerModel) starred.getItemAtPosition(0)).getCustomersName());
        assertEquals(R.drawable.star_color, shadowOf(star.getDrawable()).getCreatedFromResId());

        ListMultiSelecterActivity members = open(form, R.id.rvidcreatejobmembers, ListMultiSelecterActivity.class);
        ListView users = members.findViewById(R.id.lvidlistmultipleselecterlist);
        // The member picker starts with three users and filters them the same way.
        assertEquals(3, users.getCount());
        ((EditText) members.findViewById(R.id.etidlistmultipleselecterkey)).setText("diaz");
        idleUntil(() -> users.getCount() == 1);
    }

    @Test
    public void projectOrSitePickSetsItsTopCustomer() throws Exception {
        pick(R.id.rvidcreatejobproject, 2);
        // Picking the third project fills the top-customer label with that project's customer.
        assertEquals("Greenleaf Offices", text(form, R.id.tvidcreatejobprojectorcustomer));

        ListSelecterActivity sites = open(form, R.id.rvidcreatejobsite, ListSelecterActivity.class);
        ListView list = sites.findViewById(R.id.lvidlistselecterlist);
        // With a project chosen, the site list starts at one row, and the "more" row then shows
        // every site.
        assertEquals(1, list.getCount());
        sites.findViewById(R.id.llidlistselectermore).performClick();
        ListView all = sites.findViewById(R.id.lvidlistselecterlist);
        tap(all, 1);
        answer(form, sites);
        assertEquals("Northwind Harbour Depot", text(form, R.id.tvidcreatejobsite));
        assertEquals("Northwind Facilities", text(form, R.id.tvidcreatejobprojectorcustomer));
        // Picking a site that belongs to another customer switches the top customer and clears the
        // project.
        assertEquals("Select a Project", text(form, R.id.tvidcreatejobproject));

        pick(R.id.rvidcreatejobcustomer, 1);
        assertEquals("Northwind Facilities", text(form, R.id.tvidcreatejobprojectorcustomer));
    }

    @Test
    public void customerWhoseParentIsMissingKeepsThePickerOpen() throws Exception {
        // Written straight into the local database with a parentId that no shown customer row
        // uses.
        new DatabaseHelper(form).insert_all_customer(new JSONArray().put(new JSONObject()
                .put("customersId", 40).put("customersName", "Orphan Branch").put("parentId", 99).put("status", 1)));
        ListSelecterActivity customers = open(form, R.id.rvidcreatejobcustomer, ListSelecterActivity.class);
        ListView list = customers.findViewById(R.id.lvidlistselecterlist);
        ((EditText) customers.findViewById(R.id.etidlistselecterkey)).setText("orphan");
        idleUntil(() -> list.getCount() == 1);
        tap(list, 0);
        // Tapping this customer must leave the picker open rather than finish it.
        assertFalse(customers.isFinishing());
    }

    /**
     * The newest toast is returned even when the click shows no new toast, so a silent click would
     * return an older message.
     */
    private String create() {
        form.findViewById(R.id.cvidcreatejobcreatejob).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Opens the picker for the row, taps the given position and passes the picker's result back to
     * the form.
     */
    private void pick(int rowId, int position) {
        ListSelecterActivity picker = open(form, rowId, ListSelecterActivity.class);
        tap(picker.findViewById(R.id.lvidlistselecterlist), position);
        answer(form, picker);
    }

    /** Taps the time row; the picker answers with the given date and time. */
    static void pickTime(Activity screen, int rowId, String dateTime) {
        screen.findViewById(rowId).performClick();
        // Takes this launch off the plain started-activity queue, so later checks of started
        // activities do not see it.
        shadowOf(screen).getNextStartedActivity();
        // Hands back RESULT_OK with a "date_time" extra as if the picker answered; the text must
        // use the format at() gives.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("date_time", dateTime));
    }

    /**
     * Formats as "dd/MM/yyyy hh:mm aa" in the default locale: a 12-hour clock with an AM/PM marker
     * and no seconds.
     */
    static String at(long millis) {
        return new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.getDefault()).format(new Date(millis));
    }
}
