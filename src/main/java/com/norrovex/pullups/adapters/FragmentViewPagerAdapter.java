/*
 * Supplies tabbed pages to a pager: five fragments are created once in a fixed order, and each
 * page index returns the fragment and the title at that same index. The page count comes from the
 * titles array, so it must have at most five entries, in the same order as the fragments.
 */
package com.norrovex.pullups.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norrovex.pullups.fragments.AppsFragment;
import com.norrovex.pullups.fragments.ChallengesFragment;
import com.norrovex.pullups.fragments.ExercisesFragment;
import com.norrovex.pullups.fragments.SettingsFragment;
import com.norrovex.pullups.fragments.WorkoutsFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentViewPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragmentsList;
    private Activity activity;
    private CharSequence[] tabsTitles;

    public FragmentViewPagerAdapter(FragmentManager fm, Activity activity, CharSequence[] mTitles) {
        super(fm);
        this.activity = activity;
        this.tabsTitles = mTitles;
        fragmentsList = new ArrayList<>();
        // The order of these adds sets the page order: challenges, workouts, exercises, settings,
        // apps.
        fragmentsList.add(new ChallengesFragment());
        fragmentsList.add(new WorkoutsFragment());
        fragmentsList.add(new ExercisesFragment());
        fragmentsList.add(new SettingsFragment());
        fragmentsList.add(new AppsFragment());
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentsList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabsTitles[position];
    }

    @Override
    public int getCount() {
        return tabsTitles.length;
    }


}
