package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.home.TwWalletIndexFragment;
import app.home.WalletFragment;
import app.home.WalletIndexFragment;
import app.home.WalletIndexFragment2;
import app.home.WalletIndexFragment3;
import app.home.WalletIndexFragment4;

import java.util.ArrayList;
import java.util.List;

/**
 * The six region pages of the wallet, one per tab of V9WalletActivity: mainland (cny), Japan (jp),
 * Malaysia (mas), Singapore (sg), Taiwan (tw) and the UK (uk), in that order. The pages load
 * lazily when they become visible.
 */
public class WalletPagerAdapter extends FragmentPagerAdapter {

    public List<Fragment> fragments = new ArrayList<>();

    public WalletPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments.add(new WalletFragment());
        fragments.add(new WalletIndexFragment());
        fragments.add(new WalletIndexFragment2());
        fragments.add(new WalletIndexFragment3());
        fragments.add(new TwWalletIndexFragment());
        fragments.add(new WalletIndexFragment4());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
