/*
 * Opens the schedule and project-or-customer screens and checks that each content root is a
 * LinearLayout, then adds a SwipeTabFragment with a "tab" argument to the schedule screen and
 * checks that its text view shows that argument.
 */
package com.seltatia.timeandattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlainScreensJobTest {

    @Test
    public void plainScreensOpenWithTheirLayouts() {
        ViewSheduleActivity schedule = Robolectric.buildActivity(ViewSheduleActivity.class).setup().get();
        // The inflated layout is the first child of the android.R.id.content container.
        assertTrue(((ViewGroup) schedule.findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout);
        ProjectOrCustomerActivity projectOrCustomer = Robolectric.buildActivity(ProjectOrCustomerActivity.class).setup().get();
        assertTrue(((ViewGroup) projectOrCustomer.findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout);

        SwipeTabFragment tab = new SwipeTabFragment();
        Bundle arguments = new Bundle();
        arguments.putString("tab", "Today");
        tab.setArguments(arguments);
        // commitNow attaches the fragment synchronously, so its view exists for the next line.
        schedule.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        assertEquals("Today", ((TextView) tab.getView().findViewById(R.id.textView)).getText().toString());
    }
}
