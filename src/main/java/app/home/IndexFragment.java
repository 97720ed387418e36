/*
 * Runs a home screen with five tabs over a ViewPager, plus a search bar, an order-record button
 * and a customer-service button. onCreateView builds the view once and caches it, then looks up
 * the views and attaches the listeners. Tab clicks, page swipes and a saved "page" preference all
 * go through selectTab, which moves the pager and restyles the tab strip. currentTab is shared
 * state: selectTab writes it and the record button reads it to choose which order list to open.
 * initData runs from both lazyLoad and onResume and uses the stored page value once before
 * clearing it.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.adapter3.IndexPagerAdapter;
import app.home3.LazyLoadFragment;
import app.util.LocaleUtils;
import app.util.NetworkUtils;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.order.V9MyOrderActivity;
import net.syrivik.mima96.activity.search.V9SearchActivity;

import org.apache.commons.lang.StringUtils;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class IndexFragment extends LazyLoadFragment {

    /**
     * Inflated once and kept for the fragment's lifetime, so later onCreateView calls hand back
     * the same tree with its listeners and adapter still attached.
     */
    public View rootView;
    public ImageView serviceButton;
    public LinearLayout tabLayout1;
    public LinearLayout tabLayout2;
    public LinearLayout tabLayout3;
    public LinearLayout tabLayout4;
    public LinearLayout tabLayout5;
    public TextView tabTitle1;
    public TextView tabTitle2;
    public TextView tabTitle3;
    public TextView tabTitle4;
    public TextView tabTitle5;
    public View tabUnderline1;
    public View tabUnderline2;
    public View tabUnderline3;
    public View tabUnderline4;
    public View tabUnderline5;

    public IndexPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public RelativeLayout searchLayout;
    public TextView recordButton;
    /**
     * Index of the selected tab, 0 to 4, matching both the pager position and the tabLayout1 to
     * tabLayout5 order; it starts at 0 so the record button opens the "fm" list before any tab is
     * chosen.
     */
    public int currentTab = 0;
    /**
     * Refreshed from getActivity on every onCreateView; contextOf, promptLogin, initData and
     * selectTab all read it, so none of them work before the first onCreateView has run.
     */
    public Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Setup runs only on the first call. The order matters: initViews must fill the fields
        // before bindClickListeners, which calls methods on those fields.
        if (rootView == null) {
            // With a null parent the root's own layout params from the XML are not applied; the
            // fragment manager attaches the returned view itself.
            rootView = inflater.inflate(R.layout.v9_xx_index, null);
            View topContainer = rootView.findViewById(R.id.top_ll);
            applyTopPadding(topContainer);
            initViews();
            bindClickListeners();
            LocaleUtils.applySavedLanguage(context);
        }

        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * Resolves every child view into its field, then attaches the pager adapter. These fields must
     * be set before bindClickListeners or selectTab runs.
     */
    private void initViews() {
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.search_rl);
        recordButton = (TextView) rootView.findViewById(R.id.record_btn);
        serviceButton = (ImageView) rootView.findViewById(R.id.kefu_btn);

        tabLayout1 = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
        tabLayout2 = (LinearLayout) rootView.findViewById(R.id.linearLayout2);
        tabLayout3 = (LinearLayout) rootView.findViewById(R.id.linearLayout3);
        tabLayout4 = (LinearLayout) rootView.findViewById(R.id.linearLayout4);
        tabLayout5 = (LinearLayout) rootView.findViewById(R.id.linearLayout5);

        tabTitle1 = (TextView) rootView.findViewById(R.id.pageTabTitle1);
        tabTitle2 = (TextView) rootView.findViewById(R.id.pageTabTitle2);
        tabTitle3 = (TextView) rootView.findViewById(R.id.pageTabTitle3);
        tabTitle4 = (TextView) rootView.findViewById(R.id.pageTabTitle4);
        tabTitle5 = (TextView) rootView.findViewById(R.id.pageTabTitle5);

        tabUnderline1 = rootView.findViewById(R.id.pageUnderlineView1);
        tabUnderline2 = rootView.findViewById(R.id.pageUnderlineView2);
        tabUnderline3 = rootView.findViewById(R.id.pageUnderlineView3);
        tabUnderline4 = rootView.findViewById(R.id.pageUnderlineView4);
        tabUnderline5 = rootView.findViewById(R.id.pageUnderlineView5);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

        //创建Fragment适配器
        pagerAdapter = new IndexPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Pushes the top container below the status bar. A null container, such as a layout without
     * top_ll, is skipped.
     */
    private void applyTopPadding(View container) {
        if (container == null) {
            return;
        }
        // Read once, outside the listener, so each insets pass adds the status bar height to the
        // layout's own padding instead of to the last result. For example, padding 8 and status
        // bar 24 give 32 on every pass, not 32 then 56.
        int startingTopPadding = container.getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(container, (view, windowInsets) -> {
            // apply the insets as padding to the view
            view.setPadding(view.getPaddingLeft(),
                    startingTopPadding + windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top,
                    view.getPaddingRight(),
                    view.getPaddingBottom());
            // The insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        });
    }

    /**
     * Each tab writes its fixed index into currentTab, then hands it to selectTab.
     */
    private void bindClickListeners() {
        tabLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 0;
                selectTab(currentTab);
            }
        });
        tabLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 1;
                selectTab(currentTab);
            }
        });
        tabLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 2;
                selectTab(currentTab);
            }
        });
        tabLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 3;
                selectTab(currentTab);
            }
        });
        tabLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 4;
                selectTab(currentTab);
            }
        });
        // Keeps the tab strip in step with swipes. A tab click also reaches onPageSelected through
        // setCurrentItem, so selectTab runs a second time with the same index, which leaves the
        // same styling.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.i("xxIndex.position", String.valueOf(i));
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the context cached in onCreateView rather than getActivity.
                Intent intent = new Intent(contextOf(IndexFragment.this), V9SearchActivity.class);
                startActivity(intent);
            }
        });
        // Guests are sent to log in first. Otherwise the order list opened depends on the current
        // tab: 0 gives "fm", 1 gives "package", 2 gives "course". Tabs 3 and 4 do nothing, and
        // selectTab hides the button on those tabs.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    promptLogin();
                    return;
                }
                switch (currentTab) {
                    case 0: {// 线上
                        Intent intent = new Intent(getActivity(), V9MyOrderActivity.class);
                        intent.putExtra("type", "fm");
                        startActivity(intent);
                        break;
                    }
                    case 1: {// 套餐
                        Intent intent = new Intent(getActivity(), V9MyOrderActivity.class);
                        intent.putExtra("type", "package");
                        startActivity(intent);
                        break;
                    }
                    case 2: {// 线下
                        Intent intent = new Intent(getActivity(), V9MyOrderActivity.class);
                        intent.putExtra("type", "course");
                        startActivity(intent);
                        break;
                    }
                    case 3: {// 知识
                        break;
                    }
                    case 4: {// 直播
                        break;
                    }
                }

            }
        });
        // Checks run in a fixed order: network first, then guest status, then whether WeChat is
        // installed. Only a logged-in user with a network and WeChat installed gets the
        // customer-service chat request. Each failed check shows its own toast or login prompt.
        serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                    } else {
                        // A new API instance is created on every tap. isWXAppInstalled decides
                        // between sending the request and showing the not-installed toast.
                        IWXAPI api = WXAPIFactory.createWXAPI(contextOf(IndexFragment.this), "YOUR_WX_APP_ID");
                        if (api.isWXAppInstalled()) {
                            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                            req.corpId = "YOUR_WX_CORP_ID"; // 企业ID
                            req.url = "https://work.weixin.qq.com/kfid/YOUR_KFID"; // 客服URL
                            api.sendReq(req);
                        } else {
                            Toast.makeText(contextOf(IndexFragment.this), getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Static accessor for the cached context field. It returns null if the fragment's onCreateView
     * has not run yet.
     */
    public static Context contextOf(IndexFragment indexFragment) {
        return indexFragment.context;
    }

    /**
     * Shows the login warning, then opens the WeChat login screen. The calling click handler
     * returns right after, so the blocked action is not retried.
     */
    public void promptLogin() {
        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context, V9LoginByWxActivity.class);
        startActivity(intent);
    }

    /**
     * Switches to the tab named by a one-shot "page" value in the "xx" preferences. A missing or
     * blank value changes nothing and leaves the file untouched. For example, "package" gives
     * currentTab 1 and selectTab(1), and the file is then emptied, so the next onResume keeps
     * whatever tab the user is on.
     */
    public void initData() {
        SharedPreferences sp = context.getSharedPreferences("xx", Context.MODE_PRIVATE);
        if (sp != null) {
            String page = sp.getString("page", null);
            Log.i("xxIndex.page", String.valueOf(page));
            if (StringUtils.isNotBlank(page)) {
                // The string-to-index map differs from the tab order: "offline" maps to 2 and
                // "package" to 1. A non-blank value not listed here keeps the current tab, but
                // selectTab still runs and the file is still cleared.
                if ("online".equals(page)) {// 线上
                    currentTab = 0;
                } else if ("offline".equals(page)) {// 线下
                    currentTab = 2;
                } else if ("package".equals(page)) {// 套餐
                    currentTab = 1;
                } else if ("knowledge".equals(page)) {// 知识
                    currentTab = 3;
                } else if ("live".equals(page)) {// 直播
                    currentTab = 4;
                }
                selectTab(currentTab);
                // clear() removes every key in the "xx" file, not only "page". commit() writes
                // synchronously, so the value cannot be applied twice.
                sp.edit().clear().commit();
            }
        }
        Log.i("xxIndex.pageIndex", String.valueOf(currentTab));
    }

    /**
     * The base class's lazy-load hook; it does the same preference check as onResume.
     */
    @Override
    public void lazyLoad() {
        Log.i("xxIndex.loadData", "loadData");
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

    /**
     * Checks the preference on every resume, so a page value stored while this fragment was in the
     * background takes effect when it returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("xxIndex", "onResume");
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("xxIndex", "onDestroy");
    }

    /**
     * The single place the tab strip is styled. It moves the pager, stores the index, then gives
     * the chosen tab a visible underline, 20sp text and the default color, and gives the other
     * four tabs 16sp gray text. Unselected underlines are INVISIBLE rather than GONE, so the strip
     * keeps its layout. An index outside 0 to 4 still moves the pager and is stored in currentTab,
     * but no styling branch runs, and the previous styling stays on screen.
     */
    public void selectTab(int i) {
        viewPager.setCurrentItem(i);
        currentTab = i;
        if (i == 0) {// 线上
            tabUnderline1.setVisibility(View.VISIBLE);
            tabUnderline2.setVisibility(View.INVISIBLE);
            tabUnderline3.setVisibility(View.INVISIBLE);
            tabUnderline4.setVisibility(View.INVISIBLE);
            tabUnderline5.setVisibility(View.INVISIBLE);

            tabTitle1.setTextSize(20f);
            tabTitle2.setTextSize(16f);
            tabTitle3.setTextSize(16f);
            tabTitle4.setTextSize(16f);
            tabTitle5.setTextSize(16f);

            tabTitle1.setTextColor(context.getResources().getColor(R.color.v9_default_color));
            tabTitle2.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tabTitle3.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tabTitle4.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tabTitle5.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            // Tabs 0 to 2 show the record button, tab 2 with its own label; tabs 3 and 4 hide it.
            recordButton.setText(getString(R.string.xx_record));
            recordButton.setVisibility(View.VISIBLE);
        } else if (i == 1) {// 套餐
            tabUnderline1.setVisibility(View.INVISIBLE);
            tabUnderline2.setVisibility(View.VISIBLE);
            tabUnderline3.setVisibility(View.INVISIBLE);
            tabUnderline4.setVisibility(View.INVISIBLE);
            tabUnderline5.setVisibility(View.INVISIBLE);

            tabTitle1.setTextSize(16f);
            tabTitle2.setTextSize(20f);
            tabTitle3.setTextSize(16f);
            tabTitle4.setTextSize(16f);
            tabTitle5.setTextSize(16f);

            tabTitle1.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tabTitle2.setTextColor(context.getResources().getColor(R.color.v9_default_color));
            tabTitle3.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tabTitle4.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tabTitle5.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            recordButton.setText(getString(R.string.xx_record));
            recordButton.setVisibility(View.VISIBLE);

        } else if (i == 2) {// 线下
            tabUnderline1.setVisibility(View.INVISIBLE);
            tabUnderline2.setVisibility(View.INVISIBLE);
            tabUnderline3.setVisibility(View.VISIBLE);
            tabUnderline4.setVisibility(View.INVISIBLE);
            tabUnderline5.setVisibility(View.INVISIBLE);

            tabTitle1.setTextSize(16f);
            tabTitle2.setTextSize(16f);
            tabTitle3.setTextSize(20f);
            tabTitle4.setTextSize(16f);
            tabTitle5.setTextSize(16f);

            tabTitle1.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tabTitle2.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tabTitle3.setTextColor(context.getResources().getColor(R.color.v9_default_color));
            tabTitle4.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tabTitle5.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            // Only the third tab switches the label to the enroll-record string. The first two
            // tabs use the plain record string.
            recordButton.setText(getString(R.string.xx_enroll_record));
            recordButton.setVisibility(View.VISIBLE);

        } else if (i == 3) {// 知识
            tabUnderline1.setVisibility(View.INVISIBLE);
            tabUnderline2.setVisibility(View.INVISIBLE);
            tabUnderline3.setVisibility(View.INVISIBLE);
            tabUnderline4.setVisibility(View.VISIBLE);
            tabUnderline5.setVisibility(View.INVISIBLE);

            tabTitle1.setTextSize(16f);
            tabTitle2.setTextSize(16f);
            tabTitle3.setTextSize(16f);
            tabTitle4.setTextSize(20f);
            tabTitle5.setTextSize(16f);

            tabTitle1.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tabTitle2.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tabTitle3.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tabTitle4.setTextColor(context.getResources().getColor(R.color.v9_default_color));
            tabTitle5.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            // GONE rather than INVISIBLE, so the hidden button takes no space in the top bar on
            // this tab and on tab 4.
            recordButton.setVisibility(View.GONE);
        } else if (i == 4) {// 直播
            tabUnderline1.setVisibility(View.INVISIBLE);
            tabUnderline2.setVisibility(View.INVISIBLE);
            tabUnderline3.setVisibility(View.INVISIBLE);
            tabUnderline4.setVisibility(View.INVISIBLE);
            tabUnderline5.setVisibility(View.VISIBLE);

            tabTitle1.setTextSize(16f);
            tabTitle2.setTextSize(16f);
            tabTitle3.setTextSize(16f);
            tabTitle4.setTextSize(16f);
            tabTitle5.setTextSize(20f);

            tabTitle1.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tabTitle2.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tabTitle3.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tabTitle4.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            tabTitle5.setTextColor(context.getResources().getColor(R.color.v9_default_color));
            recordButton.setVisibility(View.GONE);
        }

    }

}
