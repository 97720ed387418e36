/*
 * Hosts the home screen: a two-tab header over a ViewPager of course pages, plus buttons for
 * search, order records and WeChat customer service. onCreateView inflates the layout once, wires
 * views and listeners, and reuses the cached view on later calls. Tab taps, swipes and a page name
 * left in the "xx" preferences all lead to selectPage, which moves the pager, stores currentPage
 * and restyles the tabs. initData reads and then clears that stored name on lazy load and on each
 * resume, so a request to open a given page is acted on once.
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

import app.adapter3.CoursePagerAdapter;
import app.home3.LazyLoadFragment;
import app.util.LocaleUtils;
import app.util.NetworkUtils;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.order.V9MyOrderActivity;
import net.syrivik.mima96.activity.search.V9SearchActivity;

import org.apache.commons.lang.StringUtils;

public class HomeIndexFragment extends LazyLoadFragment {

    /**
     * Set from getActivity() on every onCreateView and null until then; selectPage and contextOf
     * read it, so neither works before the view is created.
     */
    public Context context;
    /**
     * Cached inflated layout, kept across view recreation so views and listeners are built only
     * once per fragment instance.
     */
    public View rootView;
    public RelativeLayout searchLayout;
    public TextView recordButton;
    public ImageView kefuButton;
    public ViewPager viewPager;

    //-- page1 head
    public LinearLayout onlineTab, packageTab, offlineTab;
    //-- hide
    public LinearLayout extraTabA, extraTabB;
    public TextView onlineTabTitle, packageTabTitle, titleView3, titleView4, titleView5;
    public View onlineUnderline, packageUnderline, underlineView3, underlineView4, underlineView5;
    //-- body页面
    public CoursePagerAdapter pagerAdapter;
    //-- head 选择页面
    public int currentPage = 0;


    //-- basic
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity() ;
        // Only the first call inflates and wires views; later calls return the same tree, so the
        // fields set in initViews keep pointing at live views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.v9_xy_index, null);

            //初始化UI
            initViews();
            setClickListeners();

            LocaleUtils.applySavedLanguage(context);
        }
        // A cached view may still be attached to the container of an earlier view, and the
        // framework throws IllegalStateException when adding a child that already has a parent, so
        // it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.i("xxIndex", "onStart");
    }

    /**
     * Maps the stored name to a pager index: online → 0, package → 1, offline → 2. A missing or
     * blank value changes nothing, while an unrecognized non-blank value keeps the current index
     * but still reapplies it and clears the store.
     */
    public void initData() {
        SharedPreferences share = context.getSharedPreferences("xx", Context.MODE_PRIVATE);
        if (share != null){
            String page = share.getString("page", null);
            Log.i("xxIndex.page", String.valueOf(page));
            if(StringUtils.isNotBlank(page)){
                if("online".equals(page)){
                    this.currentPage = 0;
                }else if("offline".equals(page)){
                    this.currentPage = 2;
                }else if("package".equals(page)){
                    this.currentPage = 1;
                }
                //页面初始化
                selectPage(this.currentPage);
                // Clears every key in the "xx" file, not just "page", so the next resume finds
                // nothing and does not override the user's own tab choice again; commit writes
                // synchronously.
                share.edit().clear().commit();
            }
        }
        Log.i("xxIndex.pageIndex", String.valueOf(this.currentPage));
    }

    @Override
    public void lazyLoad() {
        Log.i("xxIndex.loadData", "loadData");
        // Both lazyLoad and onResume call initData; whichever runs first consumes the stored page,
        // and the second sees null and only logs the index.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("xxIndex", "onResume");
        initData();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("xxIndex", "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("xxIndex", "onDestroy");
    }

    //-- view head

    /**
     * 初始化标签栏和控件
     */
    private void initViews() {
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.search_rl);
        recordButton = (TextView) rootView.findViewById(R.id.record_btn);
        kefuButton = (ImageView) rootView.findViewById(R.id.kefu_btn);

        //head
        onlineTab = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
        packageTab = (LinearLayout) rootView.findViewById(R.id.linearLayout2);

        onlineTabTitle = (TextView) rootView.findViewById(R.id.pageTabTitle1);
        packageTabTitle = (TextView) rootView.findViewById(R.id.pageTabTitle2);

        onlineUnderline = (View) rootView.findViewById(R.id.pageUnderlineView1);
        packageUnderline = (View) rootView.findViewById(R.id.pageUnderlineView2);
        //body pager
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        pagerAdapter = new CoursePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    //设置监听
    private void setClickListeners() {
        //head
        onlineTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tab tap sets the index and lets selectPage move the pager; the pager listener
                // then reports the same index back to selectPage.
                currentPage = 0;
                selectPage(currentPage);
            }
        });
        packageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPage = 1;
                selectPage(currentPage);
            }
        });
        //body pager
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("xxIndex.position", String.valueOf(position));
                // For a swipe the pager has already changed page, so the setCurrentItem inside
                // selectPage targets the page already shown and only the tab styles are updated.
                selectPage(position);
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开搜索页面
                Intent intent = new Intent(contextOf(HomeIndexFragment.this), V9SearchActivity.class);

                startActivity(intent);
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Guests get the login prompt instead of the order screen.
                if (CrashApplication.isGuester()) {
                    promptLogin();
                    return;
                }

                //打开
                Intent intent = new Intent(HomeIndexFragment.this.getActivity(), V9MyOrderActivity.class);
                //回播携带类别
                intent.putExtra("type", "course");
                startActivity(intent);
            }
        });

        kefuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: network first, then guest status, then whether WeChat is
                // installed; each failed check shows a toast or the login prompt and stops there.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (CrashApplication.isGuester()) {
                        promptLogin();
                    } else {
                        //访问微信客服功能
                        String appId = "YOUR_WECHAT_APP_ID"; // 填应用AppId
                        IWXAPI api = WXAPIFactory.createWXAPI(contextOf(HomeIndexFragment.this), appId);
                        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                        // The customer-service request is sent only when WeChat is installed;
                        // otherwise a short toast is shown instead.
                        if (api.isWXAppInstalled()) {
                            req.corpId = "YOUR_CORP_ID"; // 企业ID
                            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"; // 客服URL
                            api.sendReq(req);
                        } else {
                            Toast.makeText(contextOf(HomeIndexFragment.this), getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    Toast.makeText(getContext(), getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 设置选中对应的页面
     */
    public void selectPage(int page) {

        // Only indices 0 and 1 are restyled. The chosen tab gets a visible underline and a 20sp
        // title in the default color, and the other tab gets 16sp in gray. Index 2 moves the pager
        // and updates currentPage but leaves the tab styles as they were.
        viewPager.setCurrentItem(page); //实际切换页面
        this.currentPage = page;

        if (page == 0) {
            //在线
            onlineUnderline.setVisibility(View.VISIBLE);
            packageUnderline.setVisibility(View.INVISIBLE);

            onlineTabTitle.setTextSize(20.0f);
            packageTabTitle.setTextSize(16.0f);

            onlineTabTitle.setTextColor(context.getResources().getColor(R.color.v9_default_color));
            packageTabTitle.setTextColor(context.getResources().getColor(R.color.v9_default_gray));

            // Page 0 also sets the record button's text and shows it; page 1 leaves its text and
            // visibility unchanged.
            recordButton.setText(getString(R.string.xx_record));
            recordButton.setVisibility(View.VISIBLE);


        } else if (page == 1) {
            onlineUnderline.setVisibility(View.INVISIBLE);
            packageUnderline.setVisibility(View.VISIBLE);

            onlineTabTitle.setTextSize(16.0f);
            packageTabTitle.setTextSize(20.0f);

            onlineTabTitle.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            packageTabTitle.setTextColor(context.getResources().getColor(R.color.v9_default_color));
        }
    }

    /**
     * Shows a short toast, then opens V9LoginByWxActivity; the record and customer-service buttons
     * both use it for guests.
     */
    public void promptLogin() {
        android.widget.Toast.makeText(context,getResources().getString(R.string.activity_login_warning),android.widget.Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context, V9LoginByWxActivity.class);
        startActivity(intent);
    }

    /**
     * Static accessor used by the anonymous listeners; it returns the activity captured in
     * onCreateView.
     */
    public static Context contextOf(HomeIndexFragment fragment) {
        return fragment.context;
    }

}
