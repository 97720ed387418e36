/*
 * Supplies a view pager with five home fragments, all created once in the constructor and handed
 * out by position. The list order (online home, FM package index, offline index, knowledge home,
 * live home) is the page order, and the page count is the list size.
 */
package app.adapter3;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.home.FmPackageIndexFragment;
import app.home.KnowledgeHomeFragment;
import app.home.LiveHomeFragment;
import app.home.OfflineIndexFragment;
import app.home.OnlineHomeFragment;

import java.util.ArrayList;
import java.util.List;

public class IndexPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    public List<Fragment> fragments = new ArrayList<>();

    public IndexPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments.add(new OnlineHomeFragment());
        fragments.add(new FmPackageIndexFragment());
        fragments.add(new OfflineIndexFragment());
        fragments.add(new KnowledgeHomeFragment());
        fragments.add(new LiveHomeFragment());

    }

    @Override
    public Fragment getItem(int position) {
        // Logs each requested position; a position outside 0 to 4 makes the list lookup throw.
        Log.i("xxIndex.adapter", String.valueOf(position));
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
