/*
 * Runs a six-tab pager screen in which each tab header is a LinearLayout with a title and an
 * underline, and WalletPagerAdapter supplies the pages. A tap on a header and a swipe of the pager
 * both end in swithchPage, which moves the pager and restyles all six headers so that only the
 * chosen one is underlined, larger and in the accent color. currentPage holds the chosen
 * zero-based index. Lifecycle callbacks are logged under the walletIndex tag, and each resume
 * calls initData.
 */
package net.syrivik.mima96.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import util.StatusBarHelper;

import adapter.WalletPagerAdapter;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;

public class V9WalletActivity extends FragmentActivity {

    /**
     * Headers, titles and underlines are numbered from 1, while pages are numbered from 0: tab n
     * belongs to pager page n-1 in swithchPage.
     */
    public LinearLayout tab1Layout, tab2Layout;
    public LinearLayout tab3Layout, tab4Layout;
    public LinearLayout tab5Layout, tab6Layout;
    public TextView tab1Title, tab2Title;
    public TextView tab3Title, tab4Title;
    public TextView tab5Title, tab6Title;
    public View underline1, underline2;
    public View underline3, underline4;
    public View underline5, underline6;


    public ViewPager viewPager;
    public WalletPagerAdapter pagerAdapter;
    /**
     * This is zero-based to match the pager index. It is written both by the tap handlers and by
     * swithchPage.
     */
    public int currentPage = 0;

    /**
     * This is handed to WalletPagerAdapter in initView, so it must be set before initView runs.
     */
    public FragmentManager fragmentManager;

    public Context context;

    public ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_home);
        StatusBarHelper.setStatusBar(this,true);


        // fragmentManager and context are assigned before initView and bindEvents, which read
        // them.
        fragmentManager = getSupportFragmentManager();
        context = this;
        initView();
        // onCreate does not call swithchPage, so until the first tap or page change the headers
        // look the way the layout defines them.
        bindEvents();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lifecycle steps are logged under walletIndex so their order can be followed in logcat.
        Log.i("walletIndex", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("walletIndex", "onResume");
        // initData runs on every resume, including the first one right after onCreate.
        initData();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("walletIndex", "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("walletIndex", "onDestroy");
    }

    private void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        tab1Layout = (LinearLayout) findViewById(R.id.linearLayout1);
        tab2Layout = (LinearLayout) findViewById(R.id.linearLayout2);
        tab3Layout = (LinearLayout) findViewById(R.id.linearLayout3);
        tab4Layout = (LinearLayout) findViewById(R.id.linearLayout4);
        tab5Layout = (LinearLayout) findViewById(R.id.linearLayout5);
        tab6Layout = (LinearLayout) findViewById(R.id.linearLayout6);

        tab1Title = (TextView) findViewById(R.id.pageTabTitle1);
        tab2Title = (TextView) findViewById(R.id.pageTabTitle2);
        tab3Title = (TextView) findViewById(R.id.pageTabTitle3);
        tab4Title = (TextView) findViewById(R.id.pageTabTitle4);
        tab5Title = (TextView) findViewById(R.id.pageTabTitle5);
        tab6Title = (TextView) findViewById(R.id.pageTabTitle6);
        underline1 = (View) findViewById(R.id.pageUnderlineView1);
        underline2 = (View) findViewById(R.id.pageUnderlineView2);
        underline3 = (View) findViewById(R.id.pageUnderlineView3);
        underline4 = (View) findViewById(R.id.pageUnderlineView4);
        underline5 = (View) findViewById(R.id.pageUnderlineView5);
        underline6 = (View) findViewById(R.id.pageUnderlineView6);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter gets the manager set in onCreate; the pager reads its pages from this
        // adapter.
        pagerAdapter = new WalletPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
    }

    private void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each tap handler sets currentPage and then calls swithchPage with its own index, from
        // tab1Layout as page 0 to tab6Layout as page 5.
        tab1Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentPage = 0;
                swithchPage(0);
            }
        });
        tab2Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentPage = 1;
                swithchPage(1);
            }
        });
        tab3Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentPage = 2;
                swithchPage(2);
            }
        });
        tab4Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentPage = 3;
                swithchPage(3);
            }
        });
        tab5Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentPage = 4;
                swithchPage(4);
            }
        });
        tab6Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentPage = 5;
                swithchPage(5);
            }
        });

        // Swipes reach swithchPage through onPageSelected, so the headers follow the pager whether
        // a change starts from a tap or a swipe.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Log.i("walletIndex.position", String.valueOf(position));
                // After a tap, the pager reports the new page here and swithchPage runs a second
                // time with the same index. Asking the pager for the page it already shows reports
                // no further selection, so the chain stops there.
                swithchPage(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
    }

    /**
     * Moves the pager to the given page and restyles every header. The chosen tab gets a visible
     * underline, a 20sp title and v9_default_color; the other five get a hidden underline, 16sp
     * and v9_default_gray. For example, page 2 shows underline3 and enlarges tab3Title.
     */
    public void swithchPage(int page) {
        viewPager.setCurrentItem(page);
        currentPage = page;
        // An index outside 0 to 5 still reaches setCurrentItem and currentPage, but it matches no
        // branch, so the headers keep their previous look.
        if (page == 0) {
            // INVISIBLE rather than GONE keeps each underline's space in the layout whether or not
            // it is shown.
            underline1.setVisibility(View.VISIBLE);
            underline2.setVisibility(View.INVISIBLE);
            underline3.setVisibility(View.INVISIBLE);
            underline4.setVisibility(View.INVISIBLE);
            underline5.setVisibility(View.INVISIBLE);
            underline6.setVisibility(View.INVISIBLE);

            // With one argument, setTextSize takes sp, so the chosen title is 4sp larger than the
            // rest.
            tab1Title.setTextSize(20);
            tab2Title.setTextSize(16);
            tab3Title.setTextSize(16);
            tab4Title.setTextSize(16);
            tab5Title.setTextSize(16);
            tab6Title.setTextSize(16);

            // Colors are looked up from resources on every call; nothing is cached between
            // switches.
            tab1Title.setTextColor(context.getResources().getColor(R.color.v9_default_color));
            tab2Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab3Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab4Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab5Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab6Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
        } else if (page == 1) {
            // This branch follows the same pattern as page 0, with the second tab as the chosen
            // one.
            underline1.setVisibility(View.INVISIBLE);
            underline2.setVisibility(View.VISIBLE);
            underline3.setVisibility(View.INVISIBLE);
            underline4.setVisibility(View.INVISIBLE);
            underline5.setVisibility(View.INVISIBLE);
            underline6.setVisibility(View.INVISIBLE);

            tab1Title.setTextSize(16);
            tab2Title.setTextSize(20);
            tab3Title.setTextSize(16);
            tab4Title.setTextSize(16);
            tab5Title.setTextSize(16);
            tab6Title.setTextSize(16);

            tab1Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab2Title.setTextColor(context.getResources().getColor(R.color.v9_default_color));
            tab3Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab4Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab5Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab6Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
        } else if (page == 2) {
            // Page 2 selects the third header; the other five are reset, just as in every branch.
            underline1.setVisibility(View.INVISIBLE);
            underline2.setVisibility(View.INVISIBLE);
            underline3.setVisibility(View.VISIBLE);
            underline4.setVisibility(View.INVISIBLE);
            underline5.setVisibility(View.INVISIBLE);
            underline6.setVisibility(View.INVISIBLE);

            tab1Title.setTextSize(16);
            tab2Title.setTextSize(16);
            tab3Title.setTextSize(20);
            tab4Title.setTextSize(16);
            tab5Title.setTextSize(16);
            tab6Title.setTextSize(16);

            tab1Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab2Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab3Title.setTextColor(context.getResources().getColor(R.color.v9_default_color));
            tab4Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab5Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab6Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
        } else if (page == 3) {
            // Page 3 selects the fourth header and applies the same sizes and colors as the other
            // branches.
            underline1.setVisibility(View.INVISIBLE);
            underline2.setVisibility(View.INVISIBLE);
            underline3.setVisibility(View.INVISIBLE);
            underline4.setVisibility(View.VISIBLE);
            underline5.setVisibility(View.INVISIBLE);
            underline6.setVisibility(View.INVISIBLE);

            tab1Title.setTextSize(16);
            tab2Title.setTextSize(16);
            tab3Title.setTextSize(16);
            tab4Title.setTextSize(20);
            tab5Title.setTextSize(16);
            tab6Title.setTextSize(16);

            tab1Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab2Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab3Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab4Title.setTextColor(context.getResources().getColor(R.color.v9_default_color));
            tab5Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab6Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
        } else if (page == 4) {
            // Page 4 selects the fifth header.
            underline1.setVisibility(View.INVISIBLE);
            underline2.setVisibility(View.INVISIBLE);
            underline3.setVisibility(View.INVISIBLE);
            underline4.setVisibility(View.INVISIBLE);
            underline5.setVisibility(View.VISIBLE);
            underline6.setVisibility(View.INVISIBLE);

            tab1Title.setTextSize(16);
            tab2Title.setTextSize(16);
            tab3Title.setTextSize(16);
            tab4Title.setTextSize(16);
            tab5Title.setTextSize(20);
            tab6Title.setTextSize(16);

            tab1Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab2Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab3Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab4Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab5Title.setTextColor(context.getResources().getColor(R.color.v9_default_color));
            tab6Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
        } else if (page == 5) {
            // Page 5 selects the sixth header, the last index that this method styles.
            underline1.setVisibility(View.INVISIBLE);
            underline2.setVisibility(View.INVISIBLE);
            underline3.setVisibility(View.INVISIBLE);
            underline4.setVisibility(View.INVISIBLE);
            underline5.setVisibility(View.INVISIBLE);
            underline6.setVisibility(View.VISIBLE);

            tab1Title.setTextSize(16);
            tab2Title.setTextSize(16);
            tab3Title.setTextSize(16);
            tab4Title.setTextSize(16);
            tab5Title.setTextSize(16);
            tab6Title.setTextSize(20);

            tab1Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab2Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab3Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab4Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab5Title.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tab6Title.setTextColor(context.getResources().getColor(R.color.v9_default_color));
        }
    }

    /**
     * This is called from onResume each time the screen returns; as written it does no work, so a
     * resume only logs.
     */
    public void initData() {
    }

    /**
     * Shows the login warning toast and opens V9LoginByWxActivity. This activity is not finished,
     * so leaving the login screen returns here.
     */
    public void toLogin() {
        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context, V9LoginByWxActivity.class);
        startActivity(intent);
    }

}
