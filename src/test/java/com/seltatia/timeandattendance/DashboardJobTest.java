package com.seltatia.timeandattendance;

import static com.seltatia.timeandattendance.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardJobTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @Test
    public void firstOpenSyncsMastersAndBuildsTheTabs() throws Exception {
        DashboardActivity dashboard = AppHost.next(AppHost.login("1001", "anna123"), DashboardActivity.class);
        ViewPager pager = dashboard.findViewById(R.id.pager);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        assertTrue(dashboard.getDatabasePath("tna_db").exists());
        idleUntil(() -> dashboard.findViewById(R.id.iddashboardnew).getVisibility() == View.VISIBLE);
    }
}
