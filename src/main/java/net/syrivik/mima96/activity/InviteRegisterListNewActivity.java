/*
 * Shows the signed-in user's list of invited registrants, with a summary header, server-side
 * sorting, a filter popup and paged loading. onCreate builds the views, wires the listeners and
 * then calls getRegisterList, which fetches one page and merges it into registerList, the list
 * that RegisterAdapter renders. The sort headers and the filter popup each rebuild queryString
 * from sortParam plus the filter fragments, reset pageNo to 1 and fetch again. Scrolling to the
 * bottom advances pageNo instead, and pull-to-refresh reloads page 1. The loading flag, pageNo and
 * noMoreData are shared by all of these triggers, and every request callback clears loading and
 * rolls back a failed page.
 */
package net.syrivik.mima96.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.InviteNew;
import net.syrivik.mima96.ui.BottomScrollView;
import net.syrivik.mima96.ui.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.DateUtils;

public class InviteRegisterListNewActivity extends Activity {

    private ImageButton menuButton;

    private ListView listView;
    private ProgressBar bodyProgress;
    /**
     * Filled only from reg_list responses, that is while queryString is empty, so they keep their
     * last values after a sort or filter is applied.
     */
    private TextView scoreText, moneyText, personText ;
    private TextView mimakuCheckText;
    private ImageView rankImage;
    private LinearLayout headerLayout ;
    /**
     * Wraps registerList itself, so notifyDataSetChanged after in-place changes to that list is
     * what refreshes the rows.
     */
    RegisterAdapter registerAdapter ;
    InviteListAdapter inviteListAdapter ;

    //listView的footview
    private ProgressBar footerProgress ;
    private TextView footerMoreText ;
    private LinearLayout footerLayout ;

    //筛选弹出框
    private RelativeLayout screenBoxLayout, customMifeiLayout ;
    private LinearLayout popLayout, popGoneLayout ;
    private LinearLayout screenBoxButton ;
    private TextView resetText ;
    private TextView confirmText ;
    private EditText devCountInput ;
    private BottomScrollView bottomScrollView;
    private SwipeRefreshLayout refreshLayout ;//下拉刷新

    private RelativeLayout topFunctionLayout ;
    private LinearLayout topScreenLayout ;

    private DisplayImageOptions imageOptions;

    private TextView screenBottomText, topMonthText, screenTypeText, recommendText, topHuoyueText, topCostText ;

    private LinearLayout topTextLayout, mifenTopLayout, registerTopLayout, vipTopLayout, costTopLayout, huoyueTopLayout ;

    //筛选内的筛选条件
    private RadioGroup mifenGroup, qrcodeGroup, huoyueGroup, memberGroup, activateGroup ;
    private RadioGroup registerCustomGroup, memberCustomGroup, huoyueCustomGroup, activateCustomGroup ;

    private LinearLayout scoreListLayout, teacherListLayout ;

    List<String> dialogItems = new ArrayList<String>();


    private List<InviteNew>inviteList = new ArrayList<InviteNew>();
    /**
     * The same instance RegisterAdapter holds. Change it only with clear and add, never by
     * reassigning it, or the list view would go on showing the old list.
     */
    private List<InviteNew>registerList = new ArrayList<InviteNew>();
    /**
     * One-based page index sent as pageNo. A scroll to the bottom raises it before the request,
     * and any failure on a later page lowers it again so the same page is retried.
     */
    private int pageNo = 1;
    /**
     * True from the moment a request is triggered until its callback runs. The sort headers,
     * pull-to-refresh and scroll paging all ignore input while it is set.
     */
    private boolean loading;

    private int userId;
    /**
     * Pixel width of the display, used only as the starting offset of the filter box slide-in.
     */
    private int screenWidth ;
    private boolean firstLoadDone;
    private Context appContext;
    /**
     * Set when a page after the first comes back empty, which stops scroll paging. A successful
     * page 1 or any failed request clears it again.
     */
    private boolean noMoreData ;
    /**
     * Natural heights of the two top sections, measured once in initViews and used as scroll
     * thresholds for showing topTextLayout.
     */
    private int topScreenHeight, topFunctionHeight ;
    private LayoutInflater layoutInflater;

    private String extraParams = "" ;
    /**
     * Read once when the activity object is created; getView uses it to decide whether phone
     * numbers are shown in full.
     */
    private boolean paidMember = CrashApplication.isPaidMember();
    private int giftVipState = 0;//0 开启，1没开启
    /**
     * Request code for the InviteGiveVip screen, matched again in onActivityResult.
     */
    private int requestCode = 1;

    private String sortParam= "";//排序参数
    private String queryString = "";//请求拼接的参数
    private String devCountParam = "";//设备数
    private String regDayParam = "";//注册时间参数
    private String logonDayParam = "";//活跃度参数
    private String activateDayParam = "";//激活参数
    private String isVipParam = "";//会员参数
    /**
     * Holds only the filter part of the query, without sortParam, so a sort change can be
     * recombined with the filters already confirmed.
     */
    private String lastQuery = "" ;//保存上次拼接的参数字符串
    private String vipDayParam = "" ;//会员距到期天数参数

    private boolean pendingFlag = false;

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_register_list_new_activity);
        // Options for the head photos in RegisterAdapter: loading and placeholder drawables, with
        // caching in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        appContext = this;
        // The user id becomes part of the request path in getRegisterList.
        userId = CrashApplication.getInstance().getUid();
        layoutInflater = getLayoutInflater();

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("refresh_giftvip");

        // DialogItemAdapter colors its rows by these three positions, so the order of the adds
        // matters.
        dialogItems.add(getString(R.string.invite_item_all));
        dialogItems.add(getString(R.string.invite_item_buy));
        dialogItems.add(getString(R.string.invite_item_no_buy));

        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // initViews must run before the listeners are bound and before the first request, because
        // both dereference the view fields. The first fetch runs with pageNo 1 and an empty
        // queryString, so it hits reg_list and also fills the header.
        initViews();
        bindClickListeners();
        getRegisterList();

    }

    /**
     * 获取分享记录
     */
    public void getRegisterList() {
        String url = "";

        // An empty queryString selects the plain reg_list endpoint; any sort or filter switches to
        // user_list and appends queryString after pageNo. Every piece of queryString starts with
        // "&", so "&sorter=cost" plus "&isvip=1&reg_day=30" gives
        // "?pageNo=1&sorter=cost&isvip=1&reg_day=30".
        url = "".equals(queryString)? "https://api.app.example/apiv3/app/a2i/invite/record/reg_list/" + userId + "?pageNo="
                + pageNo : "https://api.app.example/apiv3/app/a2i/invite/record/user_list/" + userId + "?pageNo="
                + pageNo+queryString;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        // The request object is not kept. Its results arrive only through onError and onSuccess,
        // and both of them clear loading and hide the progress indicators.
        new AuthRequest(appContext, Request.Method.GET,url,"invite_record",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                refreshLayout.setRefreshing(false);
                loading = false;
                // Clearing noMoreData lets scroll paging try again after a failure.
                noMoreData = false;
                // Steps back a page that was already advanced. If page 3 fails, pageNo returns to
                // 2, and the next bottom scroll asks for page 3 again.
                if (pageNo > 1) {
                    pageNo--;
                }
                bodyProgress.setVisibility(View.GONE);
                topTextLayout.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);

                ToastUtil.showCenterToast(appContext, getString(R.string.load_fail));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    refreshLayout.setRefreshing(false);
                    topTextLayout.setVisibility(View.VISIBLE);
                    bodyProgress.setVisibility(View.GONE);
                    loading = false;
                    // Old rows are cleared only once a page 1 response arrives, so the previous
                    // list stays on screen while an initial load, refresh, sort or filter request
                    // is in flight.
                    if (pageNo == 1) { // clean data
                        noMoreData = false;
                        registerList.clear();//清空集合
                    }
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Ignores unknown fields, so extra fields in the server JSON do not break
                    // parsing into InviteNew.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    // A code of 0 means success. Any other code falls to the else branch, which
                    // shows the server message.
                    int code = jsonResponse.getInt("code");

                    if (code == 0) {
                        JSONObject dataObject = jsonResponse
                                .getJSONObject("data");

                        // The summary objects are read only for reg_list responses. getJSONObject
                        // throws if one of them is missing, and that sends control to the catch
                        // block below.
                        if ("".equals(queryString)) {
                            JSONObject userPointsObject = dataObject.getJSONObject("userPoints");
                            JSONObject userConsumeObject = dataObject.getJSONObject("userConsume");
                            JSONObject giftVipObject = dataObject.getJSONObject("giftVipStatus");
                            JSONObject refUserObject = dataObject.getJSONObject("refUser");
                            scoreText.setText("" + userPointsObject.getDouble("remainScore"));//积分
                            moneyText.setText("¥" + userConsumeObject.getDouble("maxWithdrawalAmount"));//最大提现额度
                            personText.setText(dataObject.getInt("regSize") + "人");//邀请人数
                            // rankImage appears only once a gift VIP has been granted.
                            // giftVipState mirrors openGiftVip and is handed to InviteGiveVip when
                            // rankImage is tapped.
                            if (giftVipObject.getBoolean("hasGrantedGiftVip")) {
                                rankImage.setVisibility(View.VISIBLE);
                                if (giftVipObject.getBoolean("openGiftVip")) {//开启
                                    giftVipState = 0;
                                } else {
                                    giftVipState = 1;
                                }
                            } else {
                                rankImage.setVisibility(View.GONE);
                            }

                            // A positive agent_id shows the referrer's name; otherwise the label
                            // stays hidden.
                            if (refUserObject.getInt("agent_id") > 0) {
                                recommendText.setVisibility(View.VISIBLE);
                                recommendText.setText(refUserObject.getString("agent_name"));//推荐人名
                            } else {
                                recommendText.setVisibility(View.GONE);
                            }
                        }


                        JSONArray listObject = dataObject.getJSONArray("list");
                        listObject.length();
                        // There are three outcomes: rows are appended; page 1 with no rows shows
                        // the no-history text; a later empty page sets noMoreData and shows the
                        // no-more-data text.
                        if (listObject.length() > 0) {
                            for (int i = 0; i < listObject.length(); i++) {
                                JSONObject jsonObject = listObject.getJSONObject(i);
                                InviteNew inviteNew = objectMapper.readValue(jsonObject.toString(), InviteNew.class);
                                // Rows already present, as judged by InviteNew's equals, are
                                // skipped, so an overlapping page does not add duplicates.
                                if (!registerList.contains(inviteNew)) {
                                    registerList.add(inviteNew);
                                }
                            }
                            footerMoreText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);//隐藏加载进度条
                            registerAdapter.notifyDataSetChanged();
                        } else if (pageNo == 1 && listObject.length() == 0) {//第一页但是数据为0
                            footerMoreText.setVisibility(View.VISIBLE);
                            footerMoreText.setText(getString(R.string.invite_no_history));
                            footerProgress.setVisibility(View.GONE);//隐藏加载进度条
                            registerAdapter.notifyDataSetChanged();
                        } else {//没有更多数据了
                            noMoreData = true;
                            footerMoreText.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.GONE);//隐藏加载进度条
                            footerMoreText.setText(getString(R.string.message_board_no_more_data));
                            registerAdapter.notifyDataSetChanged();
                        }

                        // Runs after every successful parse so that the list's fixed height
                        // follows the current number of rows.
                        fitListViewHeight();


                    } else {
                        // For a nonzero code the server message is shown and the same rollback as
                        // in onError is applied.
                        Toast.makeText(appContext, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                        loading = false;
                        noMoreData = false;
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        bodyProgress.setVisibility(View.GONE);
                        footerProgress.setVisibility(View.GONE);
                        topTextLayout.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // Any exception while parsing ends here. On page 1 the list is emptied, so
                    // rows from an earlier sort or filter are not left showing; on a later page
                    // the existing rows stay and pageNo steps back.
                    refreshLayout.setRefreshing(false);
                    ToastUtil.showCenterToast(appContext, getString(R.string.load_fail));
                    loading = false;
                    noMoreData = false;
                    if (pageNo > 1) {
                        pageNo--;
                    } else {
                        registerList.clear();
                    }
                    registerAdapter.notifyDataSetChanged();
                    bodyProgress.setVisibility(View.GONE);
                    footerProgress.setVisibility(View.GONE);
                    e.printStackTrace();
                    topTextLayout.setVisibility(View.GONE);
                }
            }
        };

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("TAG", "onActivityResult: "+requestCode );
        // Only a result from InviteGiveVip carrying its RESULT_CODE is used. Its "se" extra
        // replaces giftVipState and is sent back the next time that screen opens. In that case
        // data is read without a null check.
        if (requestCode == this.requestCode && resultCode == InviteGiveVip.RESULT_CODE) {
            Log.e("TAG", "onActivityResult: "+requestCode );
            giftVipState = data.getExtras().getInt("se");
        }

    }

    /**
     * 绑定流程处理
     */
    private void bindClickListeners() {

        // Binds the sort header and filter popup listeners before the rest of the screen's
        // listeners.
        bindFilterListeners();

        //点击关闭当前activity
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mimakuCheckText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, MimakuSelectActivity.class);
                startActivity(intent);
            }
        });

        // BottomScrollView reports whether the bottom has been reached, together with the current
        // scroll offset y.
        bottomScrollView.setOnScrollToBottomLintener(new BottomScrollView.ScrollToBottomListener() {
            @Override
            public void onScrolledToBottom(boolean toBottoms, int y) {//滚动的y值
                Log.i("y==",""+toBottoms+y);
                if (toBottoms) {
                    // With topFunctionHeight 300 and topScreenHeight 120, for example,
                    // topTextLayout hides once y passes 520.
                    if(y>(topFunctionHeight+topScreenHeight+100)){
                        topTextLayout.setVisibility(View.GONE);
                    }else{
                        topTextLayout.setVisibility(View.VISIBLE);
                    }
                    // 是否已经加载全部
                    if (listView.getCount() < 20 || loading
                            || noMoreData) {
                        return;
                    }
                    // pageNo is advanced before the fetch. The request callbacks roll it back if
                    // the page fails.
                    pageNo++;
                    loading = true;
                    footerMoreText.setText(getString(R.string.jmui_loading));//loading加载更多
                    footerProgress.setVisibility(View.VISIBLE);//显示加载进度条
                    footerMoreText.setVisibility(View.VISIBLE);//显示提示文字
                    getRegisterList();

                }else{
                    // Away from the bottom, the bar shows for y between 0 and topFunctionHeight
                    // and hides past the larger threshold; in between it keeps its current state.
                    if (y > 0 && y < topFunctionHeight) {
                        topTextLayout.setVisibility(View.VISIBLE);
                    }else if (y > (topFunctionHeight+topScreenHeight+100)){
                        topTextLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        scoreListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both list screens are opened only when a network is available; otherwise a
                // no-network toast appears.
                if (NetworkUtils.isNetworkAvailable(appContext)){
                    Intent intent = new Intent(appContext,InviteSocreListActivity.class);
                    // An empty month extra is passed to the score list screen.
                    intent.putExtra("month","");
                    startActivity(intent);
                }else{
                    Toast.makeText(appContext.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        teacherListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(appContext)) {
                    Intent intent = new Intent(appContext, TeacherInOutListActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(appContext.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        rankImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(appContext,InviteGiveVip.class);
                intent.putExtra("se", giftVipState);
                // The result comes back to onActivityResult, which matches it against this same
                // requestCode.
                startActivityForResult(intent, requestCode);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{
                    Log.e("TAG", "onItemClick: "+registerList.get(position).getId() );
                    // Rows map one-to-one to registerList positions. The footer row sits at
                    // position registerList.size(), and tapping it opens nothing.
                    if (position != registerList.size()){
                        Intent intent = new Intent(appContext, InviteRegisterSecondActivity.class);
                        intent.putExtra("user_id", registerList.get(position).getId());
                        // Each row opens the detail screen with the row's user id and an index
                        // extra of 1.
                        intent.putExtra("index", 1);
                        startActivity(intent);
                    }
                    }catch (Exception e ){
                       }

            }
        });

    }

    /**
     * 绑定筛选相关点击事件
     */
    private void bindFilterListeners() {

        screenBoxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popLayout is made visible first so that the slide-in animation of the box inside
                // it can be seen.
                popLayout.setVisibility(View.VISIBLE);
                slideInScreenBox();
            }
        });

        mifenTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each sort header follows the same pattern, and is ignored while a request is in
                // flight. A bold typeface marks the active sort. Typeface.defaultFromStyle returns
                // a shared instance, so the != comparison checks identity. Tapping the
                // already-bold header sends no request.
                if (loading) {
                    return;
                }
                if (screenBottomText.getTypeface() != Typeface.defaultFromStyle(Typeface.BOLD)) {
                    sortParam = "&sorter=dev_count";
                    // Prepends the new sort to the filters last confirmed. For example,
                    // "&sorter=dev_count" with lastQuery "&logon_day=7" gives
                    // "&sorter=dev_count&logon_day=7".
                    queryString = sortParam+lastQuery;
                    bodyProgress.setVisibility(View.VISIBLE);
                    pageNo = 1;
                    loading = true;
                    getRegisterList();
                }
                // Exactly one of the five header texts ends up bold: this header's.
                screenBottomText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                topMonthText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                screenTypeText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                topHuoyueText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                topCostText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        });

        registerTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loading) {
                    return;
                }
                // Same pattern as the header above, using the registertime sorter and topMonthText
                // as the marker.
                if (topMonthText.getTypeface() != Typeface.defaultFromStyle(Typeface.BOLD)) {
                    sortParam = "&sorter=registertime";
                    queryString = sortParam+lastQuery;
                    bodyProgress.setVisibility(View.VISIBLE);
                    pageNo = 1;
                    loading = true;
                    getRegisterList();
                }
                screenBottomText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                topMonthText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                screenTypeText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                topHuoyueText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                topCostText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        });

        costTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loading) {
                    return;
                }
                // Same pattern, using the cost sorter and topCostText as the marker.
                if (topCostText.getTypeface() != Typeface.defaultFromStyle(Typeface.BOLD)) {
                    sortParam = "&sorter=cost";
                    queryString = sortParam+lastQuery;
                    bodyProgress.setVisibility(View.VISIBLE);
                    pageNo = 1;
                    loading = true;
                    getRegisterList();
                }
                screenBottomText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                topMonthText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                screenTypeText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                topHuoyueText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                topCostText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });

        huoyueTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loading) {
                    return;
                }
                // Same pattern, using the last_logon_time sorter and topHuoyueText as the marker.
                if (topHuoyueText.getTypeface() != Typeface.defaultFromStyle(Typeface.BOLD)) {
                    sortParam = "&sorter=last_logon_time";
                    queryString = sortParam+lastQuery;
                    bodyProgress.setVisibility(View.VISIBLE);
                    pageNo = 1;
                    loading = true;
                    getRegisterList();
                }
                screenBottomText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                topMonthText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                screenTypeText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                topHuoyueText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                topCostText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        });

        vipTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loading) {
                    return;
                }
                // Same pattern, using the vip_day sorter and screenTypeText as the marker.
                if (screenTypeText.getTypeface() != Typeface.defaultFromStyle(Typeface.BOLD)) {
                    sortParam = "&sorter=vip_day";
                    queryString = sortParam+lastQuery;
                    bodyProgress.setVisibility(View.VISIBLE);
                    pageNo = 1;
                    loading = true;
                    getRegisterList();
                }
                screenBottomText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                topMonthText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                screenTypeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                topHuoyueText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                topCostText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        });

        screenBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the filter box background only dismisses the keyboard.
                hideSoftKeyboard();
            }
        });

        resetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearCheck fires each group's listener with -1, which matches no case, so the
                // parameter fields are reset explicitly below.
                mifenGroup.clearCheck();
                qrcodeGroup.clearCheck();
                memberGroup.clearCheck();
                registerCustomGroup.clearCheck();
                memberCustomGroup.clearCheck();
                huoyueGroup.clearCheck();
                activateGroup.clearCheck();

                registerCustomGroup.setVisibility(View.GONE);
                memberCustomGroup.setVisibility(View.GONE);
                huoyueCustomGroup.setVisibility(View.GONE);
                activateCustomGroup.setVisibility(View.GONE);

                customMifeiLayout.setVisibility(View.GONE);

                devCountInput.setText("");


                //参数还原
                isVipParam = "";
                regDayParam = "";
                logonDayParam = "";
                activateDayParam = "";
                devCountParam = "";
                vipDayParam = "";

                hideSoftKeyboard();
            }
        });

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A typed device count overrides the preset choice. An input of 25 becomes
                // "&dev_count=25". With the input empty, devCountParam keeps whatever a preset
                // set.
                if(!devCountInput.getText().toString().equals("") && !devCountParam.equals("&dev_count="+devCountInput.getText().toString())){
                    //输入不为空且以前的参数与现在的不同，则更新自定义参数
                    Log.e("TAG", "onClick: "+devCountInput.getText().toString());
                    devCountParam = "&dev_count="+devCountInput.getText().toString();
                }
                //修改之后，再点击确定采取请求

                if (!(isVipParam+regDayParam+logonDayParam+activateDayParam+devCountParam+vipDayParam).equals(lastQuery)){//前后的参数相同，就不需要被重新拼接，否则就重新拼接
                    lastQuery = isVipParam+regDayParam+logonDayParam+activateDayParam+devCountParam+vipDayParam;
                    //再拼接sortParam
                    queryString = sortParam+lastQuery;

                    pageNo = 1;
                    bodyProgress.setVisibility(View.VISIBLE);
                    loading = true;
                    getRegisterList();
                }

                popLayout.setVisibility(View.GONE);
                hideSoftKeyboard();
            }
        });

        popGoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing from outside the box applies nothing. Choices made so far stay in the
                // parameter fields until the next confirm or reset.
                popLayout.setVisibility(View.GONE);
                hideSoftKeyboard();
            }
        });

        mifenGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideSoftKeyboard();
                // Presets 5 and 10 set the count and clear the custom input. The custom option
                // clears the count and shows the input, which is read only when confirm is tapped.
                switch (checkedId) {
                    case R.id.mifen_five_rb:
                        devCountParam = "&dev_count=5";
                        customMifeiLayout.setVisibility(View.GONE);
                        devCountInput.setText("");
                        break;
                    case R.id.mifen_ten_rb:
                        devCountParam = "&dev_count=10";
                        customMifeiLayout.setVisibility(View.GONE);
                        devCountInput.setText("");
                        break;
                    case R.id.mifen_screen_rb:
                        devCountParam = "";
                        customMifeiLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        qrcodeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideSoftKeyboard();
                // Presets set 7 or 30 days. The custom option empties regDayParam and clears the
                // custom group, so no registration filter applies until one of its choices is
                // picked.
                switch (checkedId) {
                    case R.id.qrcode_week_rb:
                        regDayParam = "&reg_day=7";
                        registerCustomGroup.setVisibility(View.GONE);
                        break;
                    case R.id.qrcode_month_rb:
                        regDayParam = "&reg_day=30";
                        registerCustomGroup.setVisibility(View.GONE);
                        break;
                    case R.id.qrcode_screen_rb:
                        regDayParam = "";
                        registerCustomGroup.clearCheck();
                        registerCustomGroup.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        huoyueGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideSoftKeyboard();
                // Same structure for login activity: presets of 7 or 5 days, or the custom group.
                switch (checkedId) {
                    case R.id.huoyue_seven_rb:
                        logonDayParam = "&logon_day=7";
                        huoyueCustomGroup.setVisibility(View.GONE);
                        break;
                    case R.id.huoyue_five_rb:
                        logonDayParam = "&logon_day=5";
                        huoyueCustomGroup.setVisibility(View.GONE);
                        break;
                    case R.id.huoyue_screen_rb:
                        logonDayParam = "";
                        huoyueCustomGroup.clearCheck();
                        huoyueCustomGroup.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        activateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideSoftKeyboard();
                // Same structure for activation: presets of 7 or 5 days, or the custom group.
                switch (checkedId) {
                    case R.id.activate_seven_rb:
                        activateDayParam = "&activate_day=7";
                        activateCustomGroup.setVisibility(View.GONE);
                        break;
                    case R.id.activate_five_rb:
                        activateDayParam = "&activate_day=5";
                        activateCustomGroup.setVisibility(View.GONE);
                        break;
                    case R.id.activate_screen_rb:
                        activateDayParam = "";
                        activateCustomGroup.clearCheck();
                        activateCustomGroup.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        memberGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideSoftKeyboard();
                // Both presets clear vipDayParam, so isvip and vip_day never go out together from
                // these choices. The custom option leaves isVipParam empty and shows the group
                // that sets vipDayParam.
                switch (checkedId) {
                    case R.id.membere_no_rb:
                        isVipParam = "&isvip=1";
                        vipDayParam = "";
                        memberCustomGroup.setVisibility(View.GONE);
                        break;
                    case R.id.membere_past_rb:
                        isVipParam = "&isvip=0";
                        vipDayParam = "";
                        memberCustomGroup.setVisibility(View.GONE);
                        break;
                    case R.id.membere_screen_rb:
                        isVipParam = "";
                        memberCustomGroup.clearCheck();
                        memberCustomGroup.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        registerCustomGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideSoftKeyboard();
                // The custom groups only set their own day value. The matching preset handler has
                // already hidden or cleared them as needed.
                switch (checkedId) {
                    case R.id.register_screen_three_rb:
                        regDayParam = "&reg_day=90";
                        break;
                    case R.id.register_screen_half_rb:
                        regDayParam = "&reg_day=180";
                        break;
                    case R.id.register_screen_one_rb:
                        regDayParam = "&reg_day=360";
                        break;
                    case R.id.register_screen_old_rb:
                        regDayParam = "&reg_day=720";
                        break;
                }

            }
        });

        huoyueCustomGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideSoftKeyboard();
                switch (checkedId) {
                    case R.id.huoyue_screen_three_rb:
                        logonDayParam = "&logon_day=90";
                        break;
                    case R.id.huoyue_screen_half_rb:
                        logonDayParam = "&logon_day=180";
                        break;
                    case R.id.huoyue_screen_one_rb:
                        logonDayParam = "&logon_day=360";
                        break;
                }
            }
        });

        activateCustomGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideSoftKeyboard();
                switch (checkedId) {
                    case R.id.activate_screen_three_rb:
                        activateDayParam = "&activate_day=90";
                        break;
                    case R.id.activate_screen_half_rb:
                        activateDayParam = "&activate_day=180";
                        break;
                    case R.id.activate_screen_one_rb:
                        activateDayParam = "&activate_day=360";
                        break;
                }
            }
        });

        memberCustomGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideSoftKeyboard();
                switch (checkedId) {
                    case R.id.membere_screen_30_rb:
                        vipDayParam = "&vip_day=7";
                        break;
                    case R.id.membere_screen_60_rb:
                        vipDayParam = "&vip_day=30";
                        break;
                    case R.id.membere_screen_90_rb:
                        vipDayParam = "&vip_day=90";
                        break;
                    case R.id.membere_screen_more_rb:
                        vipDayParam = "&vip_day=360";
                        break;
                }
            }
        });
    }

    /**
     * 隐藏输入法软键盘
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Any view in this window yields the same window token, so customMifeiLayout serves
            // for the whole screen.
            imm.hideSoftInputFromWindow(customMifeiLayout.getWindowToken(), 0);
        }
    }

    /**
     * 邀请人数列表数据适配器
     */
    private class RegisterAdapter extends BaseAdapter {
        /**
         * Holds the list passed in, registerList, not a copy of it.
         */
        private List<InviteNew> items;

        public RegisterAdapter(List<InviteNew> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycles row views: inflating and lookups happen only for new views, and reused ones
            // carry their ViewHolder as a tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.invite_register_item2, parent, false);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.phoneText = (TextView) convertView.findViewById(R.id.phone);
                holder.secondMiText = (TextView) convertView.findViewById(R.id.second_mi);
                holder.costText = (TextView) convertView.findViewById(R.id.cost);
                holder.cost2Text = (TextView) convertView.findViewById(R.id.cost2);
                holder.clockLook1Text = (TextView) convertView.findViewById(R.id.clock_look1);
                holder.clockLook2Text = (TextView) convertView.findViewById(R.id.clock_look2);
                holder.cost2Text = (TextView) convertView.findViewById(R.id.cost2);
                holder.vipImage = (ImageView) convertView.findViewById(R.id.is_vip);
                holder.headImage = (CircleImageView) convertView.findViewById(R.id.my_head_img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final InviteNew registerNew = items.get(position);
            holder.titleText.setText(registerNew.getName());
            holder.timeText.setText(registerNew.getLastlogontime());

            String phoneInfo  = "";
            // Paid members see the full number. Others see numbers longer than 10 characters
            // masked: "12345678901" becomes "123****8901", keeping the first 3 characters and
            // everything from index 7.
            if (paidMember) {
                phoneInfo = registerNew.getMobilephone();
            } else {
                if (registerNew.getMobilephone().length() > 10) {
                    phoneInfo = registerNew.getMobilephone().substring(0, 3) + "****" + registerNew.getMobilephone().substring(7);
                } else {
                    phoneInfo = registerNew.getMobilephone();
                }

            }
            holder.phoneText.setText(phoneInfo);
            String secondMifeng = getString(R.string.invite_register_second_mifen) + registerNew.getDev_count() + "人";

            // INVISIBLE keeps the badge's space, so the row layout does not shift between VIP and
            // non-VIP rows.
            if (registerNew.getIsvip() == 1) {
                holder.vipImage.setVisibility(View.VISIBLE);
            } else {
                holder.vipImage.setVisibility(View.INVISIBLE);
            }
            // A null contribution is shown as 0.
            String costString = "一级贡献度:¥"+(registerNew.getCost() == null? "0" : registerNew.getCost());
            String costString2 = "二级贡献度:¥"+(registerNew.getCost2() == null? "0" : registerNew.getCost2());
            // Index 6 is the "¥", so the span colors and enlarges the currency sign and the
            // amount. With a cost of 12.5 the text has length 11 and the span covers indices 6 to
            // 11.
            holder.costText.setText(createHighlightText(costString,"#f90303",6,costString.length()));
            holder.cost2Text.setText(createHighlightText(costString2,"#f90303",6,costString2.length()));
            holder.clockLook1Text.setVisibility(View.VISIBLE);//一级贡献度
            holder.clockLook2Text.setVisibility(View.VISIBLE);//二级贡献度
            // The span starts at index 4 and stops before the last character, which leaves the
            // trailing "人" unstyled.
            holder.secondMiText.setText(createHighlightText(secondMifeng,"#f90303",4,secondMifeng.length()-1));
            ImageLoader.getInstance().displayImage(registerNew.getPhoto(), holder.headImage, imageOptions);
            // 一级贡献度
            holder.clockLook1Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first two dash-separated parts of the current date string are passed as
                    // year and month; level 1 requests first-level contribution.
                    String[] todayTime = DateUtils.currentDateTimeString().split("-");
                    Intent intent = new Intent(appContext,TeacherInOutList2Activity.class);
                    intent.putExtra("index",0);
                    intent.putExtra("level",1);
                    intent.putExtra("agentId",registerNew.getId());
                    intent.putExtra("month", todayTime[1]);
                    intent.putExtra("year", todayTime[0]);
                    intent.putExtra("title",registerNew.getName()+"的贡献度");
                    startActivity(intent);
                }
            });
            // 二级贡献度
            holder.clockLook2Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] todayTime = DateUtils.currentDateTimeString().split("-");
                    Intent intent = new Intent(appContext,TeacherInOutList2Activity.class);
                    intent.putExtra("index",0);
                    // Same as the first-level handler, but with level 2 and the second-level
                    // title.
                    intent.putExtra("level",2);
                    intent.putExtra("agentId",registerNew.getId());
                    intent.putExtra("month", todayTime[1]);
                    intent.putExtra("year", todayTime[0]);
                    intent.putExtra("title",registerNew.getName()+"的二级贡献度");
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * 邀请记录列表数据适配器
     */
    private class InviteListAdapter extends BaseAdapter {
        /**
         * Holds the list passed in. Its rows show type, time, payment status, name and the
         * unmasked phone number.
         */
        private List<InviteNew> items;

        public InviteListAdapter(List<InviteNew> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.invite_list_item, parent, false);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.statusText = (TextView) convertView.findViewById(R.id.status);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.phoneText = (TextView) convertView.findViewById(R.id.phone);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final InviteNew registerNew = items.get(position);
            holder.titleText.setText(registerNew.getTypeName());
            holder.timeText.setText(registerNew.getCreatedAt());
            holder.statusText.setText(registerNew.getPayStatusName());
            // Pay status "0" and "1" get their own colors; any other value leaves the text color
            // unchanged.
            if ("0".equals(registerNew.getPayStatus())) {
                holder.statusText.setTextColor(Color.parseColor("#F90807"));
            } else if ("1".equals(registerNew.getPayStatus())) {
                holder.statusText.setTextColor(Color.parseColor("#0767FA"));
            }

            holder.nameText.setText(registerNew.getName());
            holder.phoneText.setText(registerNew.getMobilephone());

            return convertView;
        }
    }

    /**
     * Applies a color and a 45-pixel text size over the half-open range from highlightStart to
     * highlightEnd. Both indices must fall within text, or setSpan throws.
     */
    private SpannableString createHighlightText(String text,String color,int highlightStart,int highlightEnd){
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)),highlightStart,highlightEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置相应字体颜色
        spannableString.setSpan(new AbsoluteSizeSpan(45),highlightStart,highlightEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 选择对话框条目的数据适配器
     */
    private class DialogItemAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return dialogItems.size();
        }

        @Override
        public Object getItem(int position) {
            return dialogItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.invite_dialog_item, parent, false);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleText.setText(dialogItems.get(position));

            // Positions 0 to 2 match the three entries added in onCreate, each with its own color.
            if (position == 0) {
                holder.titleText.setTextColor(Color.parseColor("#333333"));
            } else if (position == 1) {
                holder.titleText.setTextColor(Color.parseColor("#0767FA"));
            } else if (position == 2) {
                holder.titleText.setTextColor(Color.parseColor("#F90807"));
            }

            return convertView;
        }
    }

    /**
     * 用来记录列表条目view中各个子控件
     */
    static class ViewHolder {
        /**
         * Holds the union of the children of all three row layouts. Each adapter fills and reads
         * only the fields for its own layout.
         */
        TextView titleText, timeText, nameText, phoneText, statusText, secondMiText, costText, clockLook1Text, clockLook2Text,cost2Text ;
        CircleImageView headImage ;
        ImageView vipImage ;
    }

    /**
     * 初始化view
     */
    private void initViews() {
        menuButton = (ImageButton) findViewById(R.id.menu_btn);

        // 排行榜
        rankImage = findViewById(R.id.paihang);

        mimakuCheckText = findViewById(R.id.mimaku_check);

        listView = (ListView) findViewById(R.id.listView);

        bodyProgress = (ProgressBar) findViewById(R.id.body_progressBar);
        bodyProgress.setVisibility(View.VISIBLE);

        headerLayout = (LinearLayout) layoutInflater.inflate(R.layout.invite_list_header, null, false);

        scoreText = (TextView) findViewById(R.id.score);
        moneyText = (TextView) findViewById(R.id.money);
        personText = (TextView) findViewById(R.id.person_tv);

        // registerAdapter is bound to registerList, and that binding is what getRegisterList's
        // in-place list updates depend on.
        registerAdapter = new RegisterAdapter(registerList);
        inviteListAdapter = new InviteListAdapter(inviteList);

        listView.setAdapter(registerAdapter);


        // The footer holds the progress bar and the status text that getRegisterList and scroll
        // paging toggle. It appears as an extra row after the data rows.
        footerLayout = (LinearLayout) layoutInflater.inflate(R.layout.listview_footer, null, false);
        footerProgress = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);
        footerMoreText = (TextView) footerLayout.findViewById(R.id.tvFooterMore);
        footerMoreText.setText("");
        listView.addFooterView(footerLayout);

        customMifeiLayout = (RelativeLayout) findViewById(R.id.custom_mifei);
        customMifeiLayout.setVisibility(View.GONE);

        //筛选
        screenBoxLayout = (RelativeLayout) findViewById(R.id.rl_scree_box);
        popLayout = (LinearLayout) findViewById(R.id.pop_rl);
        popGoneLayout = (LinearLayout) findViewById(R.id.ll_pop_gone);
        screenBoxButton = (LinearLayout) findViewById(R.id.scree_box);
        topTextLayout = (LinearLayout) findViewById(R.id.ll_top_tv);
        // Shown once the first page loads successfully, and then driven by the scroll offset.
        topTextLayout.setVisibility(View.GONE);//初始时不显示
        mifenTopLayout = (LinearLayout) findViewById(R.id.scree_box_mf_top);
        registerTopLayout = (LinearLayout) findViewById(R.id.scree_box_register_top);
        vipTopLayout = (LinearLayout) findViewById(R.id.scree_box_vip_top);
        huoyueTopLayout = (LinearLayout) findViewById(R.id.scree_box_huoyue_top);
        costTopLayout = (LinearLayout) findViewById(R.id.scree_box_cost_top);
        resetText = (TextView) findViewById(R.id.reset_tv);
        confirmText = (TextView) findViewById(R.id.confirm_tv);
        screenBottomText = (TextView) findViewById(R.id.scree_tv_buttom);
        topMonthText = (TextView) findViewById(R.id.top_month_tv);
        screenTypeText = (TextView) findViewById(R.id.scree_type_tv);
        recommendText = (TextView) findViewById(R.id.recommend_tv);
        topHuoyueText = (TextView) findViewById(R.id.top_huoyue_tv);
        topCostText = (TextView) findViewById(R.id.top_cost_tv);
        recommendText.setVisibility(View.GONE);
        mifenGroup = (RadioGroup) findViewById(R.id.mifen_ll_btn);
        qrcodeGroup = (RadioGroup) findViewById(R.id.qrcode_ll_btn);
        huoyueGroup = (RadioGroup) findViewById(R.id.huoyue_ll_btn);
        memberGroup = (RadioGroup) findViewById(R.id.member_ll_btn);
        activateGroup = (RadioGroup) findViewById(R.id.activate_ll_btn);
        registerCustomGroup = (RadioGroup) findViewById(R.id.register_ll_custom_ll);
        registerCustomGroup.setVisibility(View.GONE);
        memberCustomGroup = (RadioGroup) findViewById(R.id.member_ll_custom_ll);
        memberCustomGroup.setVisibility(View.GONE);
        huoyueCustomGroup = (RadioGroup) findViewById(R.id.huoyue_ll_custom_ll);
        huoyueCustomGroup.setVisibility(View.GONE);
        activateCustomGroup = (RadioGroup) findViewById(R.id.activate_ll_custom_ll);
        activateCustomGroup.setVisibility(View.GONE);

        scoreListLayout = (LinearLayout) findViewById(R.id.ll1);
        teacherListLayout = (LinearLayout) findViewById(R.id.ll2);
        topFunctionLayout = (RelativeLayout) findViewById(R.id.top_functoin_rl);
        topScreenLayout = (LinearLayout) findViewById(R.id.top_screen_1);
        // UNSPECIFIED specs give each section its natural height before the first layout pass. The
        // results set the scroll thresholds, for example 300 and 120 pixels.
        int measureSpecW = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int measureSpecH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        topFunctionLayout.measure(measureSpecW,measureSpecH);
        topScreenLayout.measure(measureSpecW,measureSpecH);
        topFunctionHeight = topFunctionLayout.getMeasuredHeight();
        topScreenHeight = topScreenLayout.getMeasuredHeight();
        Log.i("height1=",topFunctionHeight+"===="+topScreenHeight);
        //自定义米粉数
        devCountInput = (EditText) findViewById(R.id.custom_mf_right_tv);

        bottomScrollView = (BottomScrollView) findViewById(R.id.scrollView);
        //下拉刷新事件的处理
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a request is in flight the spinner is stopped and the pull is ignored.
                // Otherwise page 1 is reloaded with the current queryString.
                if (loading) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                pageNo = 1;
                loading = true;
                getRegisterList();
            }
        });
    }

    public void fitListViewHeight(){
        // Once a footer is added, ListView.getAdapter returns a wrapper whose count includes the
        // footer row, so the footer's height is summed too.
        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated fresh and measured with unspecified bounds (measure(0, 0)), so
            // the total reflects every row's natural height, not just the visible ones.
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds a divider between each pair of rows. For example, 3 rows of 100 pixels plus a
        // 50-pixel footer with 2-pixel dividers gives 350 + 2 × 3 = 356.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * 屏幕弹出
     */
    void slideInScreenBox(){
        // Slides the box along the X axis from screenWidth−280 to its laid-out position over 300
        // ms. On a 1080-pixel screen it starts 800 pixels to the right.
        ObjectAnimator animator = ObjectAnimator.ofFloat(screenBoxLayout, "translationX", screenWidth-280, 0);
        animator.setDuration(300);
        animator.start();
    }

    public void open() {
    };

    public void close() {
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //===========countly==============
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the activity start to the Countly analytics instance; onStop reports the
        // matching stop.
        Countly.sharedInstance().onStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
