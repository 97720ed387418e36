/*
 * Feeds a pager two fragments created once in the constructor: an OfflineHomeFragment at position
 * 0 and an ActivityListFragment at position 1. getItem logs the position and returns the stored
 * instance, so every call for a given position returns the same object.
 */
package app.adapter3;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.home.ActivityListFragment;
import app.home.OfflineHomeFragment;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CoursePagerAdapter extends FragmentPagerAdapter {

    public List<Fragment> fragments;

    public CoursePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragments = new ArrayList<>();
        this.fragments.add(new OfflineHomeFragment());
        this.fragments.add(new ActivityListFragment());
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        Log.i("xyIndex.adapter", String.valueOf(position));
        return fragments.get(position);
    }
}
