/*
 * Hosts a ViewPager of four pages from HomePagerAdapter under four tab buttons and keeps the two
 * in step: a tab click or a swipe both end in selectTab, which moves the pager and restyles the
 * tabs. initData reads a one-time "page" value from the "xx" SharedPreferences, maps "online" to
 * tab 0 and "offline" to tab 1, selects that tab and clears the preferences. It runs from onResume
 * and from lazyLoad. rootView is inflated once and reused, so views and listeners are bound only
 * on the first onCreateView, which also sets context before selectTab or initData use it.
 */
package app.home3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter3.HomePagerAdapter;

import net.syrivik.mima96.R;

import org.apache.commons.lang.StringUtils;

public class IndexFragment extends LazyLoadFragment {
    public LinearLayout tabButton1, tabButton2, tabButton3, tabButton4;
    public TextView tabTitle1, tabTitle2, tabTitle3, tabTitle4;
    /**
     * The indicator view under each tab is visible only for the selected tab.
     */
    public View tabIndicator1, tabIndicator2, tabIndicator3, tabIndicator4;
    public ViewPager viewPager;
    public HomePagerAdapter pagerAdapter;
    /**
     * Set from getActivity on every onCreateView; selectTab and initData read resources through
     * it.
     */
    public Context context;
    public View rootView;
    /**
     * Tab index 0 to 3; clicks set it, and initData replaces it only for the two known page
     * values.
     */
    public int selectedIndex = 0;

    /**
     * Each button stores its index and selects it. Page swipes call selectTab directly and leave
     * selectedIndex unchanged.
     */
    private void bindListeners () {
        tabButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 0;
                selectTab(selectedIndex);
            }
        });
        tabButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 1;
                selectTab(selectedIndex);
            }
        });
        tabButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 2;
                selectTab(selectedIndex);
            }
        });
        tabButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 3;
                selectTab(selectedIndex);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.i("xxIndex.position", String.valueOf(position));
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    /**
     * The adapter gets the child fragment manager, so the pages are fragments nested inside this
     * one.
     */
    private void initViews () {
        tabButton1 = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
        tabButton2 = (LinearLayout) rootView.findViewById(R.id.linearLayout2);
        tabButton3 = (LinearLayout) rootView.findViewById(R.id.linearLayout3);
        tabButton4 = (LinearLayout) rootView.findViewById(R.id.linearLayout4);
        tabTitle1 = (TextView) rootView.findViewById(R.id.tabTitle1);
        tabTitle2 = (TextView) rootView.findViewById(R.id.tabTitle2);
        tabTitle3 = (TextView) rootView.findViewById(R.id.tabTitle3);
        tabTitle4 = (TextView) rootView.findViewById(R.id.tabTitle4);
        tabIndicator1 = rootView.findViewById(R.id.view1);
        tabIndicator2 = rootView.findViewById(R.id.view2);
        tabIndicator3 = rootView.findViewById(R.id.view3);
        tabIndicator4 = rootView.findViewById(R.id.view4);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }
    /**
     * A non-blank unknown value keeps the current selectedIndex but still selects it and clears
     * the preferences. Example: "offline" sets index 1, shows the second tab, and the clear stops
     * the next onResume from selecting it again.
     */
    public void initData () {
        SharedPreferences prefs = context.getSharedPreferences("xx", Context.MODE_PRIVATE);
        if (prefs != null) {
            String page = prefs.getString("page", null);
            Log.i("xxIndex.page", String.valueOf(page));
            if (StringUtils.isNotBlank(page)) {
                if ("online".equals(page)) {
                    selectedIndex = 0;
                } else if ("offline".equals(page)) {
                    selectedIndex = 1;
                }
                selectTab(selectedIndex);
                //清除
                prefs.edit().clear().commit();
            }
        }
        Log.i("xxIndex.pageIndex", String.valueOf(selectedIndex));
    }
    @Override
    public void lazyLoad() {
        Log.i("xxIndex.loadData", "loadData");
        initData();
    }

    /**
     * Moves the pager, then draws the selected title at 20 in black and the others at 16 in gray,
     * with only its indicator visible. An index outside 0 to 3 moves the pager but leaves the
     * styling as it was.
     */
    public void selectTab (int index) {
        viewPager.setCurrentItem(index);
        if (index == 0) {
            tabIndicator1.setVisibility(View.VISIBLE);
            tabIndicator2.setVisibility(View.INVISIBLE);
            tabIndicator3.setVisibility(View.INVISIBLE);
            tabIndicator4.setVisibility(View.INVISIBLE);
            tabTitle1.setTextSize(20); tabTitle2.setTextSize(16); tabTitle3.setTextSize(16); tabTitle4.setTextSize(16);
            tabTitle1.setTextColor(context.getResources().getColor(R.color.TextColorBlack));
            tabTitle2.setTextColor(context.getResources().getColor(R.color.TextColorGray));
            tabTitle3.setTextColor(context.getResources().getColor(R.color.TextColorGray));
            tabTitle4.setTextColor(context.getResources().getColor(R.color.TextColorGray));
        } else if (index == 1) {
            tabIndicator1.setVisibility(View.INVISIBLE);
            tabIndicator2.setVisibility(View.VISIBLE);
            tabIndicator3.setVisibility(View.INVISIBLE);
            tabIndicator4.setVisibility(View.INVISIBLE);
            tabTitle1.setTextSize(16); tabTitle2.setTextSize(20); tabTitle3.setTextSize(16); tabTitle4.setTextSize(16);
            tabTitle1.setTextColor(context.getResources().getColor(R.color.TextColorGray));
            tabTitle2.setTextColor(context.getResources().getColor(R.color.TextColorBlack));
            tabTitle3.setTextColor(context.getResources().getColor(R.color.TextColorGray));
            tabTitle4.setTextColor(context.getResources().getColor(R.color.TextColorGray));
        } else if (index == 2) {
            tabIndicator1.setVisibility(View.INVISIBLE);
            tabIndicator2.setVisibility(View.INVISIBLE);
            tabIndicator3.setVisibility(View.VISIBLE);
            tabIndicator4.setVisibility(View.INVISIBLE);
            tabTitle1.setTextSize(16); tabTitle2.setTextSize(16); tabTitle3.setTextSize(20); tabTitle4.setTextSize(16);
            tabTitle1.setTextColor(context.getResources().getColor(R.color.TextColorGray));
            tabTitle2.setTextColor(context.getResources().getColor(R.color.TextColorGray));
            tabTitle3.setTextColor(context.getResources().getColor(R.color.TextColorBlack));
            tabTitle4.setTextColor(context.getResources().getColor(R.color.TextColorGray));
        } else if (index == 3) {
            tabIndicator1.setVisibility(View.INVISIBLE);
            tabIndicator2.setVisibility(View.INVISIBLE);
            tabIndicator3.setVisibility(View.INVISIBLE);
            tabIndicator4.setVisibility(View.VISIBLE);
            tabTitle1.setTextSize(16); tabTitle2.setTextSize(16); tabTitle3.setTextSize(16); tabTitle4.setTextSize(20);
            tabTitle1.setTextColor(context.getResources().getColor(R.color.TextColorGray));
            tabTitle2.setTextColor(context.getResources().getColor(R.color.TextColorGray));
            tabTitle3.setTextColor(context.getResources().getColor(R.color.TextColorGray));
            tabTitle4.setTextColor(context.getResources().getColor(R.color.TextColorBlack));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.xx_index, null);
            initViews();
            bindListeners();
        }
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (null != viewGroup) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("xxIndex", "onDestroy");
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.i("xxIndex", "onResume");
        initData();
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.i("xxIndex", "onStart");
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.i("xxIndex", "onStop");
    }


}
