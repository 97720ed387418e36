/*
 * Shows a teacher's orders in four tabs. Each tab is a ListView page inside a ViewPager and has
 * its own page index, loading and no-more flags, list, adapter, footer and pull-to-refresh layout.
 * onCreateView builds the views once and then requests every tab. Each requestOrdersN method
 * fetches one page of order_list, with the tab index 0 to 3 as the last URL segment, and scroll or
 * pull listeners move the page index before calling it. Row buttons open dialogs whose listeners
 * call the accept, cancel or finish endpoints and afterwards reset that tab to page 1 and request
 * it again.
 */
package app.home3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Nullable;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.GuideOrder;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.ui.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherOrderFragment extends SelectableFragment implements View.OnClickListener {

    /**
     * Index 0 is the color of the selected tab label and index 1 the color of the other three;
     * initAllOrderBtn reads both.
     */
    public int[] colorArray = new int[]{R.color.holo_green_light, R.color.black};
    public TextView titleTxt;//标题
    public RelativeLayout rl_recommend;//推荐按钮
    /**
     * The tab labels all_order, stay_order, stay_consult and already_finish match pages and tab
     * indices 0, 1, 2 and 3 in that order.
     */
    public TextView tv_no_teacher, all_order, stay_order, stay_consult, already_finish;
    /**
     * The four inflated list pages, served to the ViewPager in tab order by OrderPagerAdapter.
     */
    public ArrayList<View> pageViews;

    /**
     * One-based page number last requested for each tab, placed in the order_list URL. It moves up
     * by one on a scroll load and back down by one when a later page fails. It returns to 1 on a
     * pull refresh or after an order action.
     */
    public int pageIndex1 = 1;
    public int pageIndex2 = 1;
    public int pageIndex3 = 1;
    public int pageIndex4 = 1;

    // 用于判断是否加载更多listview
    public boolean loading1 = false;
    /**
     * Set while a scroll or pull load is pending so the scroll listener starts no second request.
     * The success and error callbacks both clear it.
     */
    public boolean loading2 = false;
    public boolean loading3 = false;
    public boolean loading4 = false;

    /**
     * Set in onCreateView from the activity and used by OrderListAdapter to inflate rows. It is
     * distinct from inflaters, which initView uses for pages and footers.
     */
    public LayoutInflater inflater;
    public String STATUS_0;
    public String STATUS_1;
    /**
     * Set to true when a later page comes back empty, which stops scroll loads for that tab until
     * a pull refresh sets it false again.
     */
    public Boolean noMore1 = false;
    public Boolean noMore2 = false;
    public Boolean noMore3 = false;
    public Boolean noMore4 = false;
    /**
     * The footer bar and text under each list show the loading, no-more-data or load-failed
     * states.
     */
    public ProgressBar progressbar_mzy_teacher, footerProgress1, footerProgress2, footerProgress3, footerProgress4;
    public TextView footerText1, footerText2, footerText3, footerText4;

    public ListView listView1;
    public ListView listView2;
    public ListView listView3;
    public ListView listView4;
    /**
     * Each adapter holds the same list object as its orderListN. Requests change that list in
     * place and then call notifyDataSetChanged.
     */
    public OrderListAdapter adapter1;
    public OrderListAdapter adapter2;
    public OrderListAdapter adapter3;
    public OrderListAdapter adapter4;

    // 存放网络获取的数据
    public List<GuideOrder> orderList1 = new ArrayList<>();
    public List<GuideOrder> orderList2 = new ArrayList<>();
    public List<GuideOrder> orderList3 = new ArrayList<>();
    public List<GuideOrder> orderList4 = new ArrayList<>();

    public SwipeRefreshLayout refreshLayout1;
    public SwipeRefreshLayout refreshLayout2;
    public SwipeRefreshLayout refreshLayout3;
    public SwipeRefreshLayout refreshLayout4;

    public LinearLayout linearLayout;
    public ViewPager vp;
    public ImageView imageView;
    /**
     * Root view kept across onCreateView calls. While it is non-null, initView and setListener are
     * skipped and the existing pages, adapters and lists are reused.
     */
    public View view;
    public ImageButton menu_tache;
    public LayoutInflater inflaters;
    public com.nostra13.universalimageloader.core.DisplayImageOptions options;
    public Member currentMember;
    /**
     * Shared image loader. Rows pass it options and animateFirstListener so avatars show the
     * placeholder while loading or on failure.
     */
    public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener animateFirstListener = new FadeInDisplayListener();

    public TeacherOrderFragment() {
        super();
    }

    @Override
    public boolean onBackPressed2() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must run before setListener, which attaches listeners to the lists and refresh layouts
     * created here. It builds four identical pages from my_order_list, each with a list, a refresh
     * layout and a footer. It then gives every list an adapter tagged with its tab index 0 to 3,
     * so row actions know which tab to reload.
     */
    private void initView(View view) {
        inflaters = getLayoutInflater();
        pageViews = new ArrayList<>();
        menu_tache = (ImageButton) view.findViewById(R.id.menu_btn);
        titleTxt = (TextView) view.findViewById(R.id.txtAppTitle);
        rl_recommend = (RelativeLayout) view.findViewById(R.id.rl_recommend);
        tv_no_teacher = (TextView) view.findViewById(R.id.tv_no_teacher);
        progressbar_mzy_teacher = (ProgressBar) view.findViewById(R.id.progressbar_mzy_teacher);

        all_order = (TextView) view.findViewById(R.id.all_order);
        stay_order = (TextView) view.findViewById(R.id.stay_order);
        stay_consult = (TextView) view.findViewById(R.id.stay_consult);
        already_finish = (TextView) view.findViewById(R.id.already_finish);
        vp = (ViewPager) view.findViewById(R.id.viewpager);
        linearLayout = (LinearLayout) view.findViewById(R.id.famous_person_frame);

        menu_tache.setOnClickListener(this);
        all_order.setOnClickListener(this);
        stay_consult.setOnClickListener(this);
        stay_order.setOnClickListener(this);
        already_finish.setOnClickListener(this);

        // Inflated with no parent because OrderPagerAdapter adds each page to the ViewPager
        // itself.
        View view1 = inflaters.inflate(R.layout.my_order_list, null);
        View view2 = inflaters.inflate(R.layout.my_order_list, null);
        View view3 = inflaters.inflate(R.layout.my_order_list, null);
        View view4 = inflaters.inflate(R.layout.my_order_list, null);
        pageViews.add(view1);
        pageViews.add(view2);
        pageViews.add(view3);
        pageViews.add(view4);
        // The lookups search inside each page rather than the fragment root, because all four
        // pages share the same ids.
        listView1 = (ListView) view1.findViewById(R.id.listView);
        listView2 = (ListView) view2.findViewById(R.id.listView);
        listView3 = (ListView) view3.findViewById(R.id.listView);
        listView4 = (ListView) view4.findViewById(R.id.listView);
        refreshLayout1 = (SwipeRefreshLayout) view1.findViewById(R.id.swipe_refresh_layout_home);
        refreshLayout2 = (SwipeRefreshLayout) view2.findViewById(R.id.swipe_refresh_layout_home);
        refreshLayout3 = (SwipeRefreshLayout) view3.findViewById(R.id.swipe_refresh_layout_home);
        refreshLayout4 = (SwipeRefreshLayout) view4.findViewById(R.id.swipe_refresh_layout_home);
        refreshLayout1.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout2.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout3.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout4.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        LinearLayout footerView1 = (LinearLayout) inflaters.inflate(R.layout.listview_footer, null, false);
        LinearLayout footerView2 = (LinearLayout) inflaters.inflate(R.layout.listview_footer, null, false);
        LinearLayout footerView3 = (LinearLayout) inflaters.inflate(R.layout.listview_footer, null, false);
        LinearLayout footerView4 = (LinearLayout) inflaters.inflate(R.layout.listview_footer, null, false);

        footerProgress1 = (ProgressBar) footerView1.findViewById(R.id.list_footer_progress);
        footerProgress2 = (ProgressBar) footerView2.findViewById(R.id.list_footer_progress);
        footerProgress3 = (ProgressBar) footerView3.findViewById(R.id.list_footer_progress);
        footerProgress4 = (ProgressBar) footerView4.findViewById(R.id.list_footer_progress);

        footerText1 = (TextView) footerView1.findViewById(R.id.tvFooterMore);
        footerText2 = (TextView) footerView2.findViewById(R.id.tvFooterMore);
        footerText3 = (TextView) footerView3.findViewById(R.id.tvFooterMore);
        footerText4 = (TextView) footerView4.findViewById(R.id.tvFooterMore);

        // The footer counts as a list item, so a list with n orders reports n + 1 items. The
        // scroll listeners rely on this when they compare the last visible position with
        // getCount() - 1.
        listView1.addFooterView(footerView1);
        listView2.addFooterView(footerView2);
        listView3.addFooterView(footerView3);
        listView4.addFooterView(footerView4);

        OrderPagerAdapter pagerAdapter = new OrderPagerAdapter();
        vp.setAdapter(pagerAdapter);
        adapter1 = new OrderListAdapter(0, orderList1);
        listView1.setAdapter(adapter1);
        adapter2 = new OrderListAdapter(1, orderList2);
        listView2.setAdapter(adapter2);
        adapter3 = new OrderListAdapter(2, orderList3);
        listView3.setAdapter(adapter3);
        adapter4 = new OrderListAdapter(3, orderList4);
        listView4.setAdapter(adapter4);
    }

    /**
     * show dialog
     */
    public void showFinishDialog(String orderNo, int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.client_order_finish);
        builder.setTitle(R.string.warm_prompt);
        // Only the OK button calls FinishOrderListener. i is the tab index that listener reloads
        // after the server answers.
        builder.setPositiveButton(R.string.ok, new FinishOrderListener(this, orderNo, i));
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * listbutton 字体样式
     */
    public final void initAllOrderBtn(int i){
        // setCompoundDrawables draws nothing for a drawable without bounds, so they are set to its
        // own minimum size first.
        Drawable drawable = getResources().getDrawable(R.drawable.b);// 画（横线）
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        // All four labels are reset before the chosen one is highlighted, so only one looks
        // selected. An index outside 0 to 3 leaves all four plain.
        all_order.setTextColor(getResources().getColor(colorArray[1]));
        all_order.setCompoundDrawables(null, null, null, null);
        stay_order.setTextColor(getResources().getColor(colorArray[1]));
        stay_order.setCompoundDrawables(null, null, null, null);
        stay_consult.setTextColor(getResources().getColor(colorArray[1]));
        stay_consult.setCompoundDrawables(null, null, null, null);
        already_finish.setTextColor(getResources().getColor(colorArray[1]));
        already_finish.setCompoundDrawables(null, null, null, null);
        switch (i) {
            case 0:
                all_order.setTextColor(getResources().getColor(colorArray[0]));
                all_order.setCompoundDrawables(null, null, null, drawable);
                break;
            case 1:
                stay_order.setTextColor(getResources().getColor(colorArray[0]));
                stay_order.setCompoundDrawables(null, null, null, drawable);
                break;
            case 2:
                stay_consult.setTextColor(getResources().getColor(colorArray[0]));
                stay_consult.setCompoundDrawables(null, null, null, drawable);
                break;
            case 3:
                already_finish.setTextColor(getResources().getColor(colorArray[0]));
                already_finish.setCompoundDrawables(null, null, null, drawable);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_btn:
                // Pops only when an entry exists, such as the one added when a row opens
                // ClientDetailsFragment.
                if(getFragmentManager().getBackStackEntryCount()>0){
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.all_order://全部
                // When the page actually changes, setCurrentItem also triggers onPageSelected,
                // which applies the same highlight a second time with the same result.
                vp.setCurrentItem(0);
                initAllOrderBtn(0);
                break;
            case R.id.stay_order:
                vp.setCurrentItem(1);
                initAllOrderBtn(1);
                break;
            case R.id.stay_consult://待咨询
                vp.setCurrentItem(2);
                initAllOrderBtn(2);
                break;
            case R.id.already_finish:
                vp.setCurrentItem(3);
                initAllOrderBtn(3);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only the first call builds the layout, the image options and the listeners. Later calls
        // reuse the cached view and its adapters.
        if (view == null) {
            view = inflater.inflate(R.layout.teater_order_sort, null);
            // 图像设置
            options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.nopho)
                    .showImageOnFail(R.drawable.nopho)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            // Must be set before any row is bound, since getView inflates rows with this field.
            this.inflater = LayoutInflater.from(getActivity());
            // 使布局View
            initView(view);
            // 设置监听
            setListener();
        }
        // 获取网络布局数据
        requestOrders1();
        // Every call, including one that reuses the cached view, requests the page each tab's
        // index currently holds, which is not necessarily page 1.
        requestOrders2();
        requestOrders3();
        requestOrders4();
        currentMember = CrashApplication.getInstance().getCurrentUser();
        // 缓存view中数据
        ViewGroup p = (ViewGroup) view .getParent();
        // A cached view may still be attached to the container from an earlier call. An Android
        // view can have only one parent, so it is detached before being returned.
        if (p != null) {
            p.removeView(view);
        }
        return view;
    }

    /**
     * Reached from a row's cancel button. OK runs CancelOrderListener for orderNo and tab i, and
     * the other button only closes the dialog.
     */
    public void showRenewDialog(String orderNo, int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.client_no_renew);
        builder.setTitle(R.string.warm_prompt);
        builder.setPositiveButton(R.string.ok, new CancelOrderListener(this, orderNo, i));
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Reached from the pay button of a paid order with status 0. OK runs ConfirmOrderListener,
     * which calls confirm_order and then reloads tabType.
     */
    public void showConfirmDialog(String orderNo, int tabType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.client_jiedan_sure);
        builder.setTitle(R.string.warm_prompt);
        builder.setPositiveButton(R.string.ok, new ConfirmOrderListener(this, orderNo, tabType));
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Fetches page pageIndex1 of tab 0; for example, user 42 on page 2 requests order_list/42/2/0.
     * On code 0, each element of data.list is mapped to GuideOrder and appended unless an equal
     * order is already listed. A later page with no rows sets noMore1. A parse failure or a
     * transport error clears loading1 and steps the page index back, so the next scroll asks for
     * the same page again.
     */
    public final void requestOrders1() {

        String url = "https://api.service.example/apiv3/app/a2i/guide/teacher/order_list/" + CrashApplication.getInstance().getUid() + "/" + pageIndex1 + "/" + 0;
        url = UrlBuilder.appendAppParams(url);
        Log.i("TAG", url);
        new AuthRequest(getContext(), 0, url, "teacher_order_list1", false) {
            // 请求成功的回调函数
            @Override
            public void onSuccess(String response) {
                try {
                    loading1 = false;
                    refreshLayout1.setRefreshing(false);
                    // The list is emptied before the reply is parsed, so for page 1 it is emptied
                    // whatever the reply turns out to be.
                    if (pageIndex1 == 1) {
                        orderList1.clear();
                    }

                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws when code is absent or not a number. That lands in the catch
                    // below, which shows load_fail in the footer.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // data and data.list must both be present; a missing one throws
                        // JSONException into the same catch.
                        JSONObject object = jsonObject.getJSONObject("data");
                        JSONArray array = object.getJSONArray("list");

                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown JSON fields are ignored, so extra server fields do not fail the
                        // mapping. A value of the wrong type still throws into the catch.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject orderJson = array.getJSONObject(i);
                                GuideOrder orderitem = mapper.readValue(orderJson.toString(), GuideOrder.class);
                                // Skips an order that is equal, by GuideOrder.equals, to one
                                // already in the list.
                                if (!orderList1.contains(orderitem)) {
                                    orderList1.add(orderitem);
                                }
                            }

                            // Once rows arrive, the footer text and bar are hidden until the next
                            // scroll load shows them again.
                            footerText1.setVisibility(View.GONE);//用户加载数据时用
                            footerProgress1.setVisibility(View.GONE);
                            adapter1.notifyDataSetChanged();

                        } else if (pageIndex1 == 1 && array.length() == 0) {
                            // An empty first page shows the no-more-data text and leaves noMore1
                            // false. The text's visibility is not changed here.
                            footerText1.setText(getString(R.string.message_board_no_more_data));
                            footerProgress1.setVisibility(View.GONE);
                            adapter1.notifyDataSetChanged();
                        } else {
                            // Reached only when a later page returns no rows, for example page 3
                            // after two full pages. Scroll loads then stop until a pull refresh.
                            noMore1 = true;
                            footerText1.setVisibility(View.VISIBLE);
                            footerProgress1.setVisibility(View.GONE);
                            footerText1.setText(getString(R.string.message_board_no_more_data));
                        }

                    } else {
                        // A nonzero code only toasts the server message. The page index is not
                        // stepped back and the footer is left as it was.
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    loading1 = false;
                    refreshLayout1.setRefreshing(false);
                    // Stepping back keeps pageIndex1 on the last page that loaded. For example, a
                    // failed page 3 leaves it at 2, so the next scroll asks for page 3 again. Page
                    // 1 never goes below 1.
                    if (pageIndex1 > 1) {
                        pageIndex1--;
                    }
                    footerProgress1.setVisibility(View.GONE);
                    footerText1.setText(R.string.load_fail);
                }
            }

            // 请求失败的回调函数
            @Override
            public void onError(com.android.volley.VolleyError error) {
                error.printStackTrace();
                loading1 = false;
                // View updates wait for isAdded, so nothing is touched once the fragment is
                // detached, but loading1 is cleared either way so later scroll loads can start.
                if (isAdded()) {
                    refreshLayout1.setRefreshing(false);
                    progressbar_mzy_teacher.setVisibility(View.GONE);
                    if (pageIndex1 > 1) {
                        pageIndex1--;
                    }
                }
            }
        };
    }

    /**
     * Same flow as requestOrders1 for tab 1, using pageIndex2, loading2, noMore2, orderList2 and
     * adapter2, with 1 as the last URL segment.
     */
    public final void requestOrders2() {
        String url = "https://api.service.example/apiv3/app/a2i/guide/teacher/order_list/" + CrashApplication.getInstance().getUid() + "/" + pageIndex2 + "/" + 1;
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(getContext(), 0, url, "teacher_order_list2", false) {
            // 请求成功的回调函数
            @Override
            public void onSuccess(String response) {
                try {
                    loading2 = false;
                    refreshLayout2.setRefreshing(false);
                    if (pageIndex2 == 1) {
                        orderList2.clear();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        JSONArray array = object.getJSONArray("list");

                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        if (array.length() > 0) {

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject orderJson = array.getJSONObject(i);
                                GuideOrder orderitem = mapper.readValue(orderJson.toString(), GuideOrder.class);
                                if (!orderList2.contains(orderitem)) {
                                    orderList2.add(orderitem);
                                }
                            }
                            footerText2.setVisibility(View.GONE);//用户加载数据时用
                            footerProgress2.setVisibility(View.GONE);
                            adapter2.notifyDataSetChanged();
                        } else if (pageIndex2 == 1 && array.length() == 0) {
                            footerText2.setText(getString(R.string.message_board_no_more_data));
                            footerProgress2.setVisibility(View.GONE);
                            adapter2.notifyDataSetChanged();
                        } else {
                            // An empty later page for tab 1 stops scroll loads until the next pull
                            // refresh clears noMore2.
                            noMore2 = true;
                            footerText2.setVisibility(View.VISIBLE);
                            footerProgress2.setVisibility(View.GONE);
                            footerText2.setText(getString(R.string.message_board_no_more_data));
                        }

                    } else {
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    loading2 = false;
                    refreshLayout2.setRefreshing(false);
                    // For example, a failed page 4 leaves pageIndex2 at 3, so the next scroll
                    // retries page 4.
                    if (pageIndex2 > 1) {
                        pageIndex2--;
                    }
                    footerProgress2.setVisibility(View.GONE);
                    footerText2.setText(R.string.load_fail);
                }
            }

            // 请求失败的回调函数
            @Override
            public void onError(com.android.volley.VolleyError error) {
                error.printStackTrace();
                loading2 = false;
                if (isAdded()) {
                    refreshLayout2.setRefreshing(false);
                    // progressbar_mzy_teacher is hidden only by the error callbacks; no success
                    // branch changes it.
                    progressbar_mzy_teacher.setVisibility(View.GONE);
                    if (pageIndex2 > 1) {
                        pageIndex2--;
                    }
                }
            }
        };
    }

    /**
     * Same flow as requestOrders1 for tab 2, with pageIndex3, loading3, noMore3, orderList3 and
     * adapter3, and 2 as the last URL segment.
     */
    public final void requestOrders3() {
        String url = "https://api.service.example/apiv3/app/a2i/guide/teacher/order_list/" + CrashApplication.getInstance().getUid() + "/" + pageIndex3 + "/" + 2;
        url = UrlBuilder.appendAppParams(url);
        // 请求接口数据

        new AuthRequest(getContext(), 0, url, "teacher_order_list3", false) {
            // 请求成功的回调函数
            @Override
            public void onSuccess(String response) {
                try {
                    loading3 = false;
                    refreshLayout3.setRefreshing(false);
                    if (pageIndex3 == 1) {
                        orderList3.clear();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        JSONArray array = object.getJSONArray("list");

                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject orderJson = array.getJSONObject(i);
                                GuideOrder orderitem = mapper.readValue(orderJson.toString(), GuideOrder.class);
                                if (!orderList3.contains(orderitem)) {
                                    orderList3.add(orderitem);
                                }
                            }
                            footerText3.setVisibility(View.GONE);//用户加载数据时用
                            footerProgress3.setVisibility(View.GONE);
                            adapter3.notifyDataSetChanged();
                        } else if (pageIndex3 == 1 && array.length() == 0) {
                            footerText3.setText(getString(R.string.message_board_no_more_data));
                            footerProgress3.setVisibility(View.GONE);
                            adapter3.notifyDataSetChanged();
                        } else {
                            noMore3 = true;
                            footerText3.setVisibility(View.VISIBLE);
                            footerProgress3.setVisibility(View.GONE);
                            footerText3.setText(getString(R.string.message_board_no_more_data));
                        }
                    } else {
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loading3 = false;
                    refreshLayout3.setRefreshing(false);
                    if (pageIndex3 > 1) {
                        pageIndex3--;
                    }
                    footerProgress3.setVisibility(View.GONE);
                    footerText3.setText(R.string.load_fail);
                }
            }

            // 请求失败的回调函数
            @Override
            public void onError(com.android.volley.VolleyError error) {
                error.printStackTrace();
                loading3 = false;
                // As in the other tabs, view updates wait for isAdded while loading3 is cleared in
                // every case.
                if (isAdded()) {
                    refreshLayout3.setRefreshing(false);
                    progressbar_mzy_teacher.setVisibility(View.GONE);
                    if (pageIndex3 > 1) {
                        pageIndex3--;
                    }
                }
            }
        };
    }

    /**
     * Same flow as requestOrders1 for tab 3, with pageIndex4, loading4, noMore4, orderList4 and
     * adapter4, and 3 as the last URL segment.
     */
    public final void requestOrders4() {
        String url = "https://api.service.example/apiv3/app/a2i/guide/teacher/order_list/" + CrashApplication.getInstance().getUid() + "/" + pageIndex4 + "/" + 3;
        url = UrlBuilder.appendAppParams(url);
        // 请求接口数据
        new AuthRequest(getContext(), 0, url, "teacher_order_list4", false) {
            // 请求成功的回调函数
            @Override
            public void onSuccess(String response) {
                try {
                    loading4 = false;
                    refreshLayout4.setRefreshing(false);
                    if (pageIndex4 == 1) {
                        orderList4.clear();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        JSONArray array = object.getJSONArray("list");

                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject orderJson = array.getJSONObject(i);
                                GuideOrder orderitem = mapper.readValue(orderJson.toString(), GuideOrder.class);
                                if (!orderList4.contains(orderitem)) {
                                    orderList4.add(orderitem);
                                }
                            }
                            footerText4.setVisibility(View.GONE);//用户加载数据时用
                            footerProgress4.setVisibility(View.GONE);
                            adapter4.notifyDataSetChanged();
                        } else if (pageIndex4 == 1 && array.length() == 0) {
                            footerText4.setText(getString(R.string.message_board_no_more_data));
                            footerProgress4.setVisibility(View.GONE);
                            adapter4.notifyDataSetChanged();
                        } else {
                            noMore4 = true;
                            footerText4.setVisibility(View.VISIBLE);
                            footerProgress4.setVisibility(View.GONE);
                            footerText4.setText(getString(R.string.message_board_no_more_data));
                        }
                    } else {
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loading4 = false;
                    refreshLayout4.setRefreshing(false);
                    if (pageIndex4 > 1) {
                        pageIndex4--;
                    }
                    footerProgress4.setVisibility(View.GONE);
                    footerText4.setText(R.string.load_fail);
                }
            }

            // 请求失败的回调函数
            @Override
            public void onError(com.android.volley.VolleyError error) {
                error.printStackTrace();
                loading4 = false;
                if (isAdded()) {
                    refreshLayout4.setRefreshing(false);
                    progressbar_mzy_teacher.setVisibility(View.GONE);
                    if (pageIndex4 > 1) {
                        pageIndex4--;
                    }
                }
            }
        };
    }

    /**
     * Wires the pager to the tab labels, a load-more rule to each list and a pull refresh to each
     * refresh layout. The fields it uses come from initView, which must run first.
     */
    public final void setListener() {
        // ViewPager事件监听
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every case makes the same call, so any page 0 to 3 highlights its matching
                // label. The pager listener only restyles labels and starts no request.
                switch (position) {
                    case 0:
                        initAllOrderBtn(position);
                        break;
                    case 1:
                        initAllOrderBtn(position);
                        break;
                    case 2:
                        initAllOrderBtn(position);
                        break;
                    case 3:
                        initAllOrderBtn(position);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        listView1.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops with the last item, the footer,
                // visible at position 10 or later. For example, 10 orders plus the footer give
                // getCount() 11 and a last visible position of 10, so pageIndex1 goes from 1 to 2.
                // With 9 orders the footer sits at position 9 and nothing loads.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() >= 10) {
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // The flags block a second request while one is pending, and any
                            // request after an empty later page.
                            if (!loading1 && !noMore1) {
                                // The index moves before the call so the URL built in
                                // requestOrders1 names the new page.
                                pageIndex1++;
                                loading1 = true;
                                footerText1.setText(getString(R.string.jmui_loading));
                                footerProgress1.setVisibility(View.VISIBLE);
                                requestOrders1();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        listView2.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Same rule as the first list: footer at position 10 or later, no load pending
                    // and noMore2 false.
                    if (view.getLastVisiblePosition() >= 10) {
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (!loading2 && !noMore2) {
                                pageIndex2++;
                                loading2 = true;
                                footerProgress2.setVisibility(View.VISIBLE);
                                footerText2.setText(getString(R.string.jmui_loading));
                                requestOrders2();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView3.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Same load-more rule for tab 2 with its own flags and page index.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() >= 10) {
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (!loading3 && !noMore3) {
                                pageIndex3++;
                                loading3 = true;
                                footerProgress3.setVisibility(View.VISIBLE);
                                footerText3.setText(getString(R.string.jmui_loading));
                                requestOrders3();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
        listView4.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Same trigger for tab 3. A failed load steps pageIndex4 back inside
                    // requestOrders4.
                    if (view.getLastVisiblePosition() >= 10) {
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (!loading4 && !noMore4) {
                                pageIndex4++;
                                loading4 = true;
                                footerProgress4.setVisibility(View.VISIBLE);
                                footerText4.setText(getString(R.string.jmui_loading));
                                requestOrders4();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        refreshLayout1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts the tab: page 1 makes requestOrders1 clear the list, and
                // clearing noMore1 lets scroll loads work again after the reply.
                pageIndex1 = 1;
                noMore1 = false;
                loading1 = true;
                // The footer shows the loading text and bar during the reload; the success
                // branches of requestOrders1 hide them again.
                footerText1.setText(getString(R.string.jmui_loading));
                footerProgress1.setVisibility(View.VISIBLE);
                requestOrders1();
            }
        });

        refreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex2 = 1;
                noMore2 = false;
                loading2 = true;
                footerText2.setText(getString(R.string.jmui_loading));
                footerProgress2.setVisibility(View.VISIBLE);
                requestOrders2();
            }
        });
        refreshLayout3.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex3 = 1;
                noMore3 = false;
                loading3 = true;
                footerText3.setText(getString(R.string.jmui_loading));
                footerProgress3.setVisibility(View.VISIBLE);
                requestOrders3();
            }
        });

        refreshLayout4.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex4 = 1;
                noMore4 = false;
                loading4 = true;
                footerText4.setText(getString(R.string.jmui_loading));
                footerProgress4.setVisibility(View.VISIBLE);
                requestOrders4();
            }
        });
    }

    /**
     * Binds one tab's orders to recycled rows. tabType is the index passed to the cancel, finish
     * and accept dialogs so their listeners reload this tab.
     */
    public class OrderListAdapter extends BaseAdapter {
        public int tabType;
        public List<GuideOrder> items;

        public OrderListAdapter(int tabId, List<GuideOrder> items) {
            this.items = items;
            tabType = tabId;
        }

        @Override
        public int getCount() {
            // Counts orders only; the ListView adds the footer from initView on top of this count.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, not order ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            OrderViewHolder holder = null;
            View view;
            // Rows are recycled through the holder stored as the view tag, so any state set below
            // carries over to the next order bound to that row.
            if (convertView == null) {
                view = inflater.inflate(R.layout.client_order_item, null);
                holder = new OrderViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (OrderViewHolder)view.getTag();
            }
            // Re-enabled on every bind because a status-3 click disables the button, and a
            // recycled row would otherwise keep it disabled.
            holder.payButton.setEnabled(true);

            // Button state comes from the paymentStatus and status strings. Paid with status 0
            // shows accept and cancel. Paid with status 1 shows consult and finish. Status 3 shows
            // the ended label. Any other pair keeps whatever the recycled row last showed.
            if("1".equals(items.get(position).getPaymentStatus()) && "0".equals(items.get(position).getStatus())){
                holder.payButton.setText(R.string.client_verify);
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.payButton.setVisibility(View.VISIBLE);
                holder.finishButton.setVisibility(View.GONE);
            } else if("1".equals(items.get(position).getPaymentStatus()) && "1".equals(items.get(position).getStatus())){
                holder.payButton.setText(R.string.client_touch_action);
                holder.cancelButton.setVisibility(View.GONE);
                holder.payButton.setVisibility(View.VISIBLE);
                holder.finishButton.setVisibility(View.VISIBLE);
            } else if ("3".equals(items.get(position).getStatus())){
                holder.payButton.setText(R.string.client_order_end);
                holder.cancelButton.setVisibility(View.GONE);
                holder.payButton.setVisibility(View.VISIBLE);
                holder.finishButton.setVisibility(View.GONE);
            }

            // The avatar loads only when userInfo is present; otherwise the placeholder is shown.
            if(items.get(position).getUserInfo() != null){
                imageLoader.displayImage(items.get(position).getUserInfo().getCoverPath(), holder.avatarImage, options, animateFirstListener);
            } else {
                // Cancelling stops an earlier avatar load for this recycled view from replacing
                // the placeholder.
                imageLoader.cancelDisplayTask(holder.avatarImage);
                holder.avatarImage.setImageResource(R.drawable.nopho);
            }

            holder.teacherNameText.setText(items.get(position).getName());
            holder.orderCountText.setText(items.get(position).getServiceName());
            // The amount gets a ¥ prefix, and date and time are joined with one space.
            holder.moneyText.setText("¥" + items.get(position).getAmount());
            holder.timeText.setText(items.get(position).getYuyueDate() + " " + items.get(position).getYuyueTime());
            // Opens ClientDetailsFragment in fragment_fl and adds the transaction to the back
            // stack, so the menu button can pop back to this screen.
            holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new ClientDetailsFragment();
                    Bundle bundle = new Bundle();
                    // The detail screen receives the order id as an int under orderId and the
                    // order number under order_no.
                    bundle.putInt("orderId", items.get(position).getId());
                    bundle.putString("order_no", items.get(position).getOrderno());
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_fl, fragment);
                    transaction.addToBackStack("tag");
                    // commitAllowingStateLoss also commits after the activity has saved its state,
                    // where commit would throw. The change can then be lost if the activity is
                    // restored.
                    transaction.commitAllowingStateLoss();

                }
            });

            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time and read again when clicked, so the click
                    // uses whatever order is at that position then.
                    showRenewDialog(items.get(position).getOrderno(), tabType);
                }
            });

            holder.finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The finish button is made visible only for paid orders with status 1. The
                    // dialog carries this adapter's tab index.
                    showFinishDialog(items.get(position).getOrderno(), tabType);
                }
            });

            // Gives the click handler below access to this row's holder.
            final OrderViewHolder finalHolder = holder;
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click re-checks the same status pairs as the bind: paid with status 0
                    // asks for acceptance, paid with status 1 starts a consultation, and status 3
                    // disables the button.
                    if("1".equals(items.get(position).getPaymentStatus()) && "0".equals(items.get(position).getStatus())){
                        if(NetworkUtils.isNetworkAvailable(getContext())){
                            // 提示并接受订单
                            showConfirmDialog(items.get(position).getOrderno(), tabType);
                        } else {
                            Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    } else if("1".equals(items.get(position).getPaymentStatus()) && "1".equals(items.get(position).getStatus())){
                        if(NetworkUtils.isNetworkAvailable(getContext())){
                            // start_consultation gets the same user_id and orderno pair as the
                            // dialog actions, but through an inline AuthRequest with no dialog and
                            // no list reload.
                            String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/guide/teacher/start_consultation");
                            Map<String, String> params = new HashMap<>();
                            params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
                            params.put("orderno", items.get(position).getOrderno());
                            // The reply is only checked to parse as JSON. A parsed reply shows the
                            // same fixed toast whatever its code, and errors are only logged.
                            new AuthRequest(getContext(), 1, url, "teacher_start_consultation", params, "", false){
                                // 请求成功的回调函数
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        new JSONObject(response);
                                        Toast.makeText(getActivity(), "在线咨询功能升级中", Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                // 请求失败的回调函数
                                @Override
                                public void onError(com.android.volley.VolleyError error) {
                                    error.printStackTrace();
                                }
                            };
                        } else {
                            Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    } else if ("3".equals(items.get(position).getStatus())){
                        finalHolder.payButton.setEnabled(false);
                        finalHolder.payButton.setText(R.string.client_order_end);
                    }
                }
            });

            return view;
        }
    }

    /**
     * Looks up a row's child views once, when the row is inflated, so getView reuses them on
     * recycled rows.
     */
    public class OrderViewHolder{
        public View rootView;
        public CircleImageView avatarImage;
        public TextView teacherNameText;
        public TextView orderCountText;
        public TextView moneyText;
        public TextView timeText;
        public Button payButton;
        public Button cancelButton;
        public Button finishButton;
        public LinearLayout actionLayout;

        public OrderViewHolder(View view){
            rootView = view;
            avatarImage = (CircleImageView)view.findViewById(R.id.famous_headpho);
            teacherNameText = (TextView)view.findViewById(R.id.teacher_name_order);
            orderCountText = (TextView)view.findViewById(R.id.order_count);
            moneyText = (TextView)view.findViewById(R.id.money_order);
            timeText = (TextView)view.findViewById(R.id.time_order);
            payButton = (Button)view.findViewById(R.id.action_pay);
            cancelButton = (Button)view.findViewById(R.id.cancel_btn);
            finishButton = (Button)view.findViewById(R.id.finish_btn);
            actionLayout = (LinearLayout)view.findViewById(R.id.ll_order_order);
        }
    }

    /**
     * Serves the four prebuilt pages from pageViews. Pages are added and removed, never inflated
     * here, and each page view is its own key, which isViewFromObject compares by identity.
     */
    public class OrderPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page. The view and its list stay in pageViews, and instantiateItem
            // adds them back.
            container.removeView(pageViews.get(position));
        }
        @Override
        public int getCount() {
            return pageViews.size();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
