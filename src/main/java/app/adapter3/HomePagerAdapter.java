/*
 * Feeds four home-screen fragments to a ViewPager: online, offline, knowledge and live, at
 * positions 0 to 3. All four are created once in the constructor, and getItem hands back the same
 * instance each time, so each fragment keeps its state across lookups.
 */
package app.adapter3;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import app.home3.KnowledgeIndexFragment;
import app.home3.LiveIndexFragment;
import app.home3.OfflineHomeFragment;
import app.home3.OnlineIndexFragment;

public class HomePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    public List<Fragment> fragments;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
        fragments.add(new OnlineIndexFragment());
        fragments.add(new OfflineHomeFragment());
        fragments.add(new KnowledgeIndexFragment());
        fragments.add(new LiveIndexFragment());
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        Log.i("xxIndex.adapter",String.valueOf(position));
        // A position outside 0 to 3 throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

}
