/*
 * Keeps fragments and their tab titles in two parallel lists that addFragment always appends to
 * together, so index i in one matches index i in the other. The pager then reads the page count,
 * the pages and their titles by that shared position.
 */
package com.seltatia.timeandattendance.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();

    public TabAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Call order sets page order: the first fragment added becomes page 0, and its title is title
     * 0.
     */
    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
