package com.seltatia.timeandattendance;

import static com.seltatia.timeandattendance.AppHost.login;
import static com.seltatia.timeandattendance.AppHost.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @Test
    public void goodCredentialsOpenTheDashboard() throws Exception {
        LoginActivity screen = login("1002", "ben123");
        assertTrue(screen.isFinishing());
        assertEquals(DashboardActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() throws Exception {
        LoginActivity screen = login("1002", "nope");
        assertFalse(screen.isFinishing());
        assertTrue(toastText(), toastText().length() > 0);
    }
}
