/*
 * Shows a membership purchase screen: the user's avatar, nickname and membership expiry, two
 * swipeable image galleries with page dots, a row of image tabs, and a grid of plans fetched from
 * the server. onCreate binds views, wires click handlers, builds the galleries and requests the
 * plan list. onResume fills the profile header from the cached user JSON stored under
 * LOCAL_USER_INFOS; when that is blank it calls getServerUser, which also refreshes the cache.
 * Tapping a grid cell makes that plan the single entry in selectedList. The open-VIP button then
 * posts an order for that plan and, on success, passes a Product built from the returned order to
 * PayActivity and closes this screen, with the isSubmit flag and a shared ProgressDialog marking
 * the pending request.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Datadictionary;
import net.syrivik.mima96.domain.OrderApp;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.ui.CircleImageView;
import net.syrivik.mima96.ui.MyGridView;
import net.syrivik.mima96.ui.ObservableScrollView;
import net.syrivik.mima96.ui.WrapContentHeightViewPager;

import androidx.viewpager.widget.PagerAdapter;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.common.DateUtils;

import enums.OrderType;

public class BuyOrSubscriptionActivity extends Activity{
    public TextView twPayButton;
    public CircleImageView headImage;
    public TextView nameText;
    public TextView timeText;
    public JSONObject userInfo;
    public OrderApp orderApp;
    /**
     * Custom pagers that receive each page view through setObjectForPosition and are told the
     * current position through resetHeight.
     */
    public WrapContentHeightViewPager reportPager,freePager;
    /**
     * Dot indicators, one per gallery page; initPagers sizes them to 8 and 5 to match the page
     * counts, and onPageSelected indexes them by page position.
     */
    public ImageView[] reportDots,freeDots;
    public ArrayList<View> reportViews = new ArrayList<View>();
    public ArrayList<View> freeViews = new ArrayList<View>();
    /**
     * reportAdapter serves the eight report pages and freeAdapter the five free pages; both are
     * instances of the same inner adapter class.
     */
    public ReportPagerAdapter reportAdapter,freeAdapter;
    public DisplayImageOptions imageOptions;
    public ViewGroup reportContainer,freeContainer;
    public TextView openVipButton;
    public ImageView openVipImage;
    public ImageButton backButton;
    public MyGridView productGrid;
    public ProductAdapter productAdapter;
    /**
     * Plans from the latest successful getList response, skipping entries already present by
     * List.contains; this list backs ProductAdapter.
     */
    public List<Datadictionary> productList = new ArrayList<Datadictionary>();
    /**
     * Holds zero or one plan: getList preselects the second entry, a cell tap replaces the
     * contents, and submitOrder reads only index 0.
     */
    public List<Datadictionary> selectedList = new ArrayList<Datadictionary>();
    public ProgressDialog progressDialog;
    public TextView zwczTab,zcglTab,rjjlTab,qzjtTab;
    public ImageView reportTopImage,reportMidImage,freeTopImage,freeMidImage,courseTopImage,
            courseMidImage,courseBottomImage,scoreTopImage,scoreMidImage,scoreBottomImage;
    public ObservableScrollView scrollView;
    public ProgressBar progressBar;
    public Context context;
    /**
     * Set from the "flag" extra; the value "splash" makes both back paths open MainActivity before
     * finishing. getStringExtra returns null when the extra is absent, and the "splash".equals
     * checks accept that.
     */
    public String flag="";
    /**
     * True from submitOrder until either request callback runs; while it is set, the open-VIP
     * handler shows a wait toast instead of submitting again.
     */
    public boolean isSubmit=false;
    /**
     * Taken from the "productType" extra and sent as countlySource with each analytics event.
     */
    public String sourceTag;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_buy);

        this.context=this;
        try{
            flag = getIntent().getStringExtra("flag");
        }catch (Exception ex){
            flag="";
        }
        sourceTag = getIntent().getStringExtra("productType");
        // One set of image options for every avatar load: the loading drawable while fetching, the
        // placeholder for an empty URI or a failure, and caching in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true).cacheOnDisc(true).build();
        // Order matters: listeners, pagers and the list request all use views found by bindViews,
        // and getList's success path calls reportAdapter.notifyDataSetChanged, so initPagers must
        // create reportAdapter first.
        bindViews();
        bindClickListeners();
        initPagers();
        getList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, so a held key that repeats does not start
        // MainActivity more than once; the event still goes to super.onKeyDown afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //这里重写返回键
            if("splash".equals(flag)){
                startActivity(new Intent().setClass(context,MainActivity.class));
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Looks up every view used later; the mid and bottom banner images are scaled to the screen
     * width through loadScaledBitmap, while the top images keep whatever the layout sets.
     */
    public final void bindViews() {
        backButton = findViewById(R.id.back_btn);
        twPayButton = findViewById(R.id.tw_pay);
        scrollView = findViewById(R.id.scrollView);
        progressBar = findViewById(R.id.progressBar);

        headImage = findViewById(R.id.head_img);
        nameText = findViewById(R.id.name);
        timeText = findViewById(R.id.time);
        openVipButton = findViewById(R.id.open_vip);
        openVipImage = findViewById(R.id.openvip_img);
        loadScaledBitmap(R.drawable.rechare_open_vip);
        productGrid = findViewById(R.id.gridView);
        productAdapter = new ProductAdapter();
        productGrid.setAdapter(productAdapter);
        reportContainer = findViewById(R.id.viewGroup);
        freeContainer = findViewById(R.id.viewGroup2);
        reportPager = findViewById(R.id.viewPager);
        freePager = findViewById(R.id.viewPager2);
        reportTopImage = findViewById(R.id.recharge_report_top);
        reportMidImage = findViewById(R.id.recharge_report_mid);
        freeTopImage = findViewById(R.id.recharge_free_top);
        freeMidImage = findViewById(R.id.recharge_free_mid);
        courseTopImage = findViewById(R.id.recharge_course_top);
        courseMidImage = findViewById(R.id.recharge_course_mid);
        courseBottomImage = findViewById(R.id.recharge_course_bottom);
        scoreTopImage = findViewById(R.id.recharge_score_top);
        scoreMidImage = findViewById(R.id.recharge_score_mid);
        scoreBottomImage = findViewById(R.id.recharge_score_bottom);
        reportMidImage.setImageBitmap(loadScaledBitmap(R.drawable.recharge_report_mid));
        freeMidImage.setImageBitmap(loadScaledBitmap(R.drawable.recharge_free_mid));
        courseMidImage.setImageBitmap(loadScaledBitmap(R.drawable.recharge_course_mid));
        courseBottomImage.setImageBitmap(loadScaledBitmap(R.drawable.recharge_course_bottom));
        scoreMidImage.setImageBitmap(loadScaledBitmap(R.drawable.recharge_score_mid));
        scoreBottomImage.setImageBitmap(loadScaledBitmap(R.drawable.recharge_score_bottom));
        zwczTab = findViewById(R.id.zwcz);
        zcglTab = findViewById(R.id.zcgl);
        rjjlTab = findViewById(R.id.rjjl);
        qzjtTab = findViewById(R.id.qzjt);
    }

    /**
     * Wraps the text and applies a 12dip size and a colour to the [start, end) range; callers pass
     * 0..1, so only the leading currency sign is styled, e.g. "¥30" gets a small coloured "¥" and
     * a plain "30".
     */
    public final SpannableString buildPriceSpan(String text, String color, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        // If parseColor rejects the colour string, the size span is already attached, so the
        // result keeps the size but not the colour; the exception is only printed.
        try {
            spannableString.setSpan(
                    new AbsoluteSizeSpan(12, true),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(
                    new ForegroundColorSpan(Color.parseColor(color)),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    /**
     * Sets every click handler; each one reads fields that bindViews fills, so this must run after
     * it.
     */
    public final void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里重写返回键
                if("splash".equals(flag)){
                    Intent intent = new Intent().setClass(context,MainActivity.class);
                    startActivity(intent);
                }

                finish();

            }
        });

        // Records a RECHARGE_OPTIONS_CONFIRM event with option "twp", then opens TWPayActivity
        // while this screen stays on the back stack.
        twPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送埋点
                Map<String, Object> cs = new HashMap<>();
                cs.put("appVersion", "Android" + getString(R.string.app_version_name));
                cs.put("appPlat", "Android");
                cs.put("countlySource", sourceTag);
                cs.put("option", "twp");
                Countly.sharedInstance().events().recordEvent("RECHARGE_OPTIONS_CONFIRM", cs, 1);

                Intent intent = new Intent(getApplicationContext(), TWPayActivity.class);
                startActivity(intent);
            }
        });


        // Records the same analytics event with option "recharge", then submits an order unless
        // one is already pending.
        openVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 发送埋点
                Map<String, Object> cs = new HashMap<>();
                cs.put("appVersion", "Android" + getString(R.string.app_version_name));
                cs.put("appPlat", "Android");
                cs.put("countlySource", sourceTag);
                cs.put("option", "recharge");
                Countly.sharedInstance().events().recordEvent("RECHARGE_OPTIONS_CONFIRM", cs, 1);

                if(!isSubmit){
                    submitOrder();
                }else{
                    Toast.makeText(context,"正在提交数据，请稍后",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The four tabs act as a single-choice group: the tapped tab gets qudao_zi_shape, the
        // other three get qudao_qianzi_shape, and courseBottomImage is reloaded with that tab's
        // screen-width bitmap.
        zwczTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zwczTab.setBackgroundResource(R.drawable.qudao_zi_shape);
                zcglTab.setBackgroundResource(R.drawable.qudao_qianzi_shape);
                rjjlTab.setBackgroundResource(R.drawable.qudao_qianzi_shape);
                qzjtTab.setBackgroundResource(R.drawable.qudao_qianzi_shape);
                courseBottomImage.setImageBitmap(loadScaledBitmap(R.drawable.recharge_course_bottom));
            }
        });
        zcglTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zwczTab.setBackgroundResource(R.drawable.qudao_qianzi_shape);
                zcglTab.setBackgroundResource(R.drawable.qudao_zi_shape);
                rjjlTab.setBackgroundResource(R.drawable.qudao_qianzi_shape);
                qzjtTab.setBackgroundResource(R.drawable.qudao_qianzi_shape);
                courseBottomImage.setImageBitmap(loadScaledBitmap(R.drawable.recharge_course_bottom2));
            }
        });
        rjjlTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zwczTab.setBackgroundResource(R.drawable.qudao_qianzi_shape);
                zcglTab.setBackgroundResource(R.drawable.qudao_qianzi_shape);
                rjjlTab.setBackgroundResource(R.drawable.qudao_zi_shape);
                qzjtTab.setBackgroundResource(R.drawable.qudao_qianzi_shape);
                courseBottomImage.setImageBitmap(loadScaledBitmap(R.drawable.recharge_course_bottom3));
            }
        });
        qzjtTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zwczTab.setBackgroundResource(R.drawable.qudao_qianzi_shape);
                zcglTab.setBackgroundResource(R.drawable.qudao_qianzi_shape);
                rjjlTab.setBackgroundResource(R.drawable.qudao_qianzi_shape);
                qzjtTab.setBackgroundResource(R.drawable.qudao_zi_shape);
                courseBottomImage.setImageBitmap(loadScaledBitmap(R.drawable.recharge_course_bottom4));
            }
        });
    }

    /**
     * With no plan selected this returns before touching isSubmit or the dialog, so the button
     * does nothing; that happens, for example, when getList returned fewer than two plans and
     * nothing was tapped.
     */
    public final void submitOrder(){
        if(selectedList.size()==0){
            return;
        }
        // The dialog is shown and isSubmit is set before the request; both callbacks clear
        // isSubmit and dismiss the dialog, so a failed request lets the button submit again.
        showDialg();
        isSubmit=true;
        // Declared final so the success callback can copy the plan name into the Product.
        final Datadictionary d = selectedList.get(0);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("https://api.app.example/")
                .append("apiv3/app/a2i/oc/vip/order/create");
        // UrlBuilder appends the app's common query parameters to the endpoint.
        String url = UrlBuilder.appendAppParams(stringBuilder.toString());
        Map<String, String> map = new HashMap<>();
        // Form fields: the current uid, the plan price from ext1 as amount, the plan id as ddid,
        // plus the app version and platform.
        map.put("userId",String.valueOf(CrashApplication.getInstance().getUid()));
        map.put("amount",d.getExt1());
        map.put("appVersion",getResources().getString(R.string.app_version_name));
        map.put("ddid",d.getId());
        map.put("source","Android");

        // Constructing the AuthRequest is the whole call; the result arrives in onError or
        // onSuccess.
        new AuthRequest(context,Request.Method.POST,url,"vip_order_create",map,"",false) {
            @Override
            public void onError(VolleyError error) {
                isSubmit=false;
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result",response);
                isSubmit=false;
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Any code other than 0 shows the create-failed toast; a response that is not
                    // JSON or lacks the expected keys only prints the exception, leaving the user
                    // on this screen.
                    if(jsonObject.getInt("code")==0){
                        JSONObject data = jsonObject.getJSONObject("data").getJSONObject("order");

                        // Unknown order fields are ignored so extra server keys don't fail the
                        // mapping; the parsed order is a local variable, so the orderApp field is
                        // not set here.
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
                        OrderApp orderApp = objectMapper.readValue(data.toString(),OrderApp.class);

                        // The Product uses the order id for both id and orderId and the order
                        // amount for both price and original price, so the price passed on comes
                        // from the server's order rather than from the plan's ext1.
                        Product product = new Product();
                        product.setId(String.valueOf(orderApp.getId()));   //取自订单ID
                        product.setOrderId(String.valueOf(orderApp.getId()));
                        product.setSubject(""+d.getName());
                        product.setBody(""+d.getName());
                        product.setPrice(String.valueOf(orderApp.getAmount()));//此处改为实际价格
                        product.setOrginPrice(String.valueOf(orderApp.getAmount()));//此处改为实际价格
                        product.setOrderType(OrderType.MMK_RECHARGE.getValue());
                        Log.i("TAG",""+product.getId());
                        Intent intent = new Intent(BuyOrSubscriptionActivity.this.context,PayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("product", product);
                        intent.putExtras(bundle);
                        // This activity finishes after starting payment, so going back from
                        // PayActivity does not return here.
                        BuyOrSubscriptionActivity.this.startActivity(intent);
                        BuyOrSubscriptionActivity.this.finish();
                    }else{
                        //创建订单失败
                        ToastUtil.showCenterToast(BuyOrSubscriptionActivity.this.context,getString(R.string.tag_create_fail));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Pins fontScale to 1 on every resource lookup through this activity, so layouts, getString
     * and the bitmaps decoded in loadScaledBitmap see the default font scale whatever the system
     * setting is; the configuration is rewritten only when the scale differs.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null) {
                if (config.fontScale != 1) {//非默认值
                    config.fontScale = 1;
                    res.updateConfiguration(config,res.getDisplayMetrics());
                }
            }
        }
        return res;
    }

    /**
     * Fetches the full member profile for the current uid, caches the user object for later
     * onResume calls and fills the header views.
     */
    public void getServerUser() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("https://api.app.example/")
                .append("apiv3/app/uc/member/info/v9/getFull/")
                .append(CrashApplication.getInstance().getUid());
        String url = UrlBuilder.appendAppParams(stringBuilder.toString());
        new AuthRequest(getApplicationContext(), Request.Method.GET,
                url,"", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    String localUserInfos = jsonObject.getString("user");

                    // When the response carries a non-null isSubcompanyDeputy, it is copied into
                    // the user object before caching, so the stored JSON keeps that flag alongside
                    // the user fields.
                    if(!jsonObject.isNull("isSubcompanyDeputy")){
                        JSONObject user = jsonObject.getJSONObject("user");
                        user.put("isSubcompanyDeputy",jsonObject.getBoolean("isSubcompanyDeputy"));
                        localUserInfos = user.toString();
                    }

                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS",localUserInfos);

                    userInfo = new JSONObject(localUserInfos);

                    // photoM may be a full URL or a path; paths are prefixed with the image host.
                    if (userInfo.getString("photoM").startsWith("http")) {
                        ImageLoader.getInstance().displayImage(userInfo.getString("photoM"), headImage, imageOptions);
                    } else {
                        ImageLoader.getInstance().displayImage("https://oss.app.example" + userInfo.getString("photoM"), headImage, imageOptions);
                    }
                    nameText.setText(userInfo.getString("nickname"));

                    // A missing or null isVip or endDate shows the non-member text and stops here.
                    if(!userInfo.has("isVip")||userInfo.isNull("isVip")||!userInfo.has("endDate")||userInfo.isNull("endDate")){
                        timeText.setText(getString(R.string.vip_no));
                        return;
                    }

                    userInfo.getString("endDate");
                    boolean isVip = userInfo.getBoolean("isVip");
                    if (!isVip) {
                        timeText.setText(getString(R.string.vip_no));
                    } else {
                        // endDate is split on hyphens and shown as year, month and day with 年, 月
                        // and 日到期 suffixes, e.g. "Y-M-D" becomes "Y年M月D日到期"; fewer than three
                        // parts throws, the catch below handles it, and timeText keeps its earlier
                        // text.
                        String endTime = userInfo.getString("endDate");
                        timeText.setText(endTime.split("-")[0] + "年" + endTime.split("-")[1] + "月" + endTime
                                .split("-")[2] + "日到期");
                    }
                } catch (Exception unused) {
                    // Any JSON error stops filling at that point, and views already set keep their
                    // new values.
                    unused.printStackTrace();
                }
            }
        };
    }

    /**
     * Pager adapter over a fixed list of prebuilt views. Each page's key object is the view
     * itself, so isViewFromObject is an identity check and destroyItem removes exactly the view
     * that instantiateItem added.
     */
    public class ReportPagerAdapter extends PagerAdapter {
        public List<View> views;

        public ReportPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            viewGroup.removeView((View) obj);
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            viewGroup.addView(views.get(i));
            return views.get(i);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }

    // 1 while the given yyyy-MM-dd date is today or later (GMT+8), otherwise 0
    public final int isDateReached(String str) {
        // Dashes are stripped so the argument matches the compact form the formatter gives for
        // today; both strings go through DateUtils.parseCompactDateMillis, and the sign of their
        // difference decides the result.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        if ((DateUtils.parseCompactDateMillis(simpleDateFormat.format(new Date(System.currentTimeMillis()))) -
                DateUtils.parseCompactDateMillis(str.replace("-", ""))) <= 0L) {
            return 1;
        }
        return 0;
    }

    /**
     * Grid adapter over productList; every cell reads selectedList for its highlight, and a tap
     * rewrites the selection and redraws the grid.
     */
    public class ProductAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return productList.size();
        }

        @Override
        public Object getItem(int position) {
            return productList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h = null;
            // Recycled cells reuse the ViewHolder stored as the view tag, so the findViewById
            // lookups run only when a cell is first inflated.
            if(convertView==null){
                h = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.recharge_item, parent, false);
                h.timeText = convertView.findViewById(R.id.time);
                h.priceText = convertView.findViewById(R.id.price);
                h.oldPriceText = convertView.findViewById(R.id.old_price);
                h.descText = convertView.findViewById(R.id.desc);
                h.titleText = convertView.findViewById(R.id.title);
                h.itemLayout = convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(h);
            }else{
                h = (ViewHolder) convertView.getTag();
            }

            if(productList.size()>0){
                final Datadictionary item = productList.get(position);
                // The selected plan gets recharge_danzi2_shape and every other plan gets
                // qudao_white_shape.
                if(selectedList.contains(item)){
                    h.itemLayout.setBackgroundResource(R.drawable.recharge_danzi2_shape);
                }else{
                    h.itemLayout.setBackgroundResource(R.drawable.qudao_white_shape);
                }
                h.timeText.setText(item.getShortName());
                // Sale plans may show a tag badge; when a description is present, it takes the
                // place of the original-price line and the currency sign is styled purple.
                if(item.isIsSale()){
                    if(StringUtils.isNotBlank(item.getTag())){
                        h.titleText.setBackgroundResource(R.drawable.recharge_top2);
                        h.titleText.setText(item.getTag());
                        h.titleText.setVisibility(View.VISIBLE);
                    }else{
                        h.titleText.setVisibility(View.GONE);
                    }
                    if(StringUtils.isNotBlank(item.getDescription())){
                        h.descText.setText(item.getDescription());
                        h.oldPriceText.setVisibility(View.GONE);
                        h.priceText.setText(buildPriceSpan(
                                "¥" + item.getExt1(), "#A437F3", 0, 1));
                    }else{
                        h.descText.setVisibility(View.GONE);
                        // ext1 is the displayed price and ext5 the original. Equal strings mean no
                        // discount, so the old price is hidden and purple is used; otherwise the
                        // price turns red and a struck-through "原价：¥" plus ext5 appears. The
                        // comparison is on strings, so "30" and "30.00" count as different.
                        if(item.getExt1().equals(item.getExt5())){
                            h.titleText.setBackgroundResource(R.drawable.recharge_top2);
                            h.priceText.setTextColor(Color.parseColor("#A437F3"));
                            h.priceText.setText(buildPriceSpan(
                                    "¥" + item.getExt1(), "#A437F3", 0, 1));
                            h.oldPriceText.setVisibility(View.GONE);
                        }else{
                            h.priceText.setText(buildPriceSpan(
                                    "¥" + item.getExt1(), "#FB0415", 0, 1));
                            h.titleText.setBackgroundResource(R.drawable.recharge_top1);
                            h.priceText.setTextColor(Color.parseColor("#FB0415"));
                            h.oldPriceText.setText("原价：¥"+item.getExt5());
                            h.oldPriceText.setVisibility(View.VISIBLE);
                            // setFlags replaces the paint's whole flag set, so antialiasing is
                            // OR-ed back in together with the strike-through.
                            h.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        }
                    }
                }else{
                    // Non-sale plans show no tag or description, only the price comparison.
                    h.titleText.setVisibility(View.GONE);
                    h.descText.setVisibility(View.GONE);
                    if(item.getExt1().equals(item.getExt5())){
                        h.priceText.setText(buildPriceSpan(
                                "¥" + item.getExt1(), "#A437F3", 0, 1));
                        h.priceText.setTextColor(Color.parseColor("#A437F3"));
                        h.oldPriceText.setVisibility(View.GONE);
                    }else{
                        h.priceText.setText(buildPriceSpan(
                                "¥" + item.getExt1(), "#FB0415", 0, 1));
                        h.priceText.setTextColor(Color.parseColor("#FB0415"));
                        h.oldPriceText.setText("原价：¥"+item.getExt5());
                        h.oldPriceText.setVisibility(View.VISIBLE);
                        h.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    }
                }
                // A new listener is attached on each bind so it captures the item of the current
                // position. Tapping an unselected plan makes it the only selection, tapping the
                // selected one keeps it, and the grid redraws either way.
                h.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!selectedList.contains(item)){
                            selectedList.clear();
                            selectedList.add(item);
                        }
                        productAdapter.notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }

        /**
         * Cached child views of one recharge_item cell.
         */
        public class ViewHolder {
            public TextView timeText;
            public TextView oldPriceText;
            public TextView priceText;
            public TextView descText;
            public TextView titleText;
            public RelativeLayout itemLayout;
        }
    }

    /**
     * Loads the plan list for the current uid; the uid, source and app version go into the path
     * and query before UrlBuilder adds the common parameters.
     */
    public void getList() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("https://api.app.example/")
                .append("apiv3/app/a2i/oc/vip/order/product/list/").append(CrashApplication.getInstance().getUid()).append("?source=Android")
                .append("&appversion="+getString(R.string.app_version_name));
        String url = UrlBuilder.appendAppParams(stringBuilder.toString());
        new AuthRequest(context, Request.Method.GET,
                url,"recharge", false) {
            @Override
            public void onError(VolleyError error) {
                // On failure both the spinner and the whole scroll view are hidden, leaving the
                // page body empty.
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("aaa",response);
                progressBar.setVisibility(View.GONE);

                try {
                    // Both lists are cleared before parsing, so a reload replaces the previous
                    // plans instead of appending to them.
                    selectedList.clear();
                    productList.clear();

                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getInt("code")==0){
                        scrollView.setVisibility(View.VISIBLE);
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);

                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        // An empty list hides the open-VIP button; otherwise the button is shown
                        // and the grid is refreshed.
                        if(jsonArray.length()>0){
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                Datadictionary datadictionary = objectMapper.readValue(jsonObject2.toString(), Datadictionary.class);
                                // Items equal to one already added are skipped.
                                if(!productList.contains(datadictionary)){
                                    productList.add(datadictionary);
                                }
                                // The entry at index 1, the second in server order, is
                                // preselected; e.g. plans A, B and C leave B highlighted, while a
                                // one-item list selects nothing.
                                if(i==1){
                                    selectedList.add(datadictionary);
                                }
                            }
                            openVipButton.setVisibility(View.VISIBLE);
                            productAdapter.notifyDataSetChanged();
                        }else{
                            openVipButton.setVisibility(View.GONE);
                        }
                    }else{
                        // A non-zero code shows the server's message text as a toast.
                        Toast.makeText(BuyOrSubscriptionActivity.this.context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                    // Runs after either code branch and redraws the report gallery from its fixed
                    // page list.
                    reportAdapter.notifyDataSetChanged();
                } catch (Exception unused) {
                    unused.printStackTrace();
                }
            }
        };
    }

    /**
     * Prefers the cached user JSON so the header fills without a request; only a blank cache
     * triggers getServerUser, which then writes the cache for the next resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        final String userInfos = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        if (StringUtils.isNotBlank(userInfos)) {
            try {
                userInfo = new JSONObject(userInfos);

                if (userInfo.getString("photoM").startsWith("http")) {
                    ImageLoader.getInstance().displayImage(userInfo.getString("photoM"), headImage, imageOptions);
                } else {
                    ImageLoader.getInstance().displayImage("https://oss.app.example" + userInfo.getString("photoM"), headImage, imageOptions);
                }
                nameText.setText(userInfo.getString("nickname"));
                if(!userInfo.has("isVip")||userInfo.isNull("isVip")||!userInfo.has("endDate")||userInfo.isNull("endDate")){
                    timeText.setText(getString(R.string.vip_no));
                    return;
                }

                userInfo.getString("endDate");
                boolean isVip = userInfo.getBoolean("isVip");
                if (!isVip) {
                    timeText.setText(getString(R.string.vip_no));
                } else {
                    String endTime = userInfo.getString("endDate");
                    timeText.setText(endTime.split("-")[0] + "年" + endTime.split("-")[1] + "月" + endTime
                            .split("-")[2] + "日到期");
                }

            } catch (Exception unused) {
                unused.printStackTrace();
            }
        } else {
            getServerUser();
        }
    }

    /**
     * Paired with onStop so Countly can track the session while this activity is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Scales a drawable so its width equals the display width while keeping the aspect ratio: a
     * 720x400 image on a 1080-pixel-wide screen gets ratio 1.5 and becomes 1080x600.
     */
    public final Bitmap loadScaledBitmap(int resId) {
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService
                (Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        Bitmap targetBitmap = BitmapFactory.decodeResource(getResources(), resId);
        int realWidth = targetBitmap.getWidth();
        int realHeight = targetBitmap.getHeight();
        float ratio = ((float) width) / realWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        // The filtered, scaled bitmap is then copied to an immutable ARGB_4444 bitmap, which uses
        // 2 bytes per pixel instead of the 4 of ARGB_8888, at the cost of colour depth.
        Bitmap newBitmap = Bitmap.createBitmap(targetBitmap, 0, 0, realWidth, realHeight,
                matrix, true);
        return newBitmap.copy(Bitmap.Config.ARGB_4444, false);
    }


    /**
     * Reuses one ProgressDialog for the activity's lifetime, creating it on first use; the
     * isShowing check stops a second call from showing it again.
     */
    public void showDialg() {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
        }
        this.progressDialog.setMessage("正在提交...");
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    /**
     * Builds both galleries: for each page it inflates a layout holding that page's image,
     * registers the view with the pager at its index, and adds a matching dot to the container,
     * with the first dot active. Loop bounds, dot array sizes and image arrays must agree, at 8
     * and 5.
     */
    public final void initPagers(){
        reportDots = new ImageView[8];
        freeDots = new ImageView[5];

        int[] reportImages = new int[]{
                R.drawable.recharge_report_1,
                R.drawable.recharge_report_2,
                R.drawable.recharge_report_3,
                R.drawable.recharge_report_4,
                R.drawable.recharge_report_5,
                R.drawable.recharge_report_6,
                R.drawable.recharge_report_7,
                R.drawable.recharge_report_8
        };

        int[] freeImages = new int[]{
                R.drawable.recharge_free_1,
                R.drawable.recharge_free_2,
                R.drawable.recharge_free_3,
                R.drawable.recharge_free_4,
                R.drawable.recharge_free_5
        };


        for (int i = 0; i < 8; i++) {
            final View inflate = LayoutInflater.from(context).inflate(R.layout.recharge_item2, null);
            ((ImageView) inflate.findViewById(R.id.img)).setBackgroundResource(reportImages[i]);
            reportViews.add(inflate);
            // Registers the page view with the custom pager under its index; resetHeight later
            // receives the same index.
            reportPager.setObjectForPosition(inflate, i);
            final ImageView imageView = new ImageView(context);
            // Dots are 20x20 pixels with 10-pixel side and bottom margins; these values are raw
            // pixels, not density-scaled.
            ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
            layoutParams.setMargins(10, 0, 10, 10);
            reportDots[i] = imageView;
            if (i == 0) {
                reportDots[i].setBackgroundResource(R.drawable.shot_ic_1);
            } else {
                reportDots[i].setBackgroundResource(R.drawable.shot_ic);
            }
            reportContainer.addView(reportDots[i], layoutParams);
        }

        for (int i = 0; i < 5; i++) {
            final View inflate = LayoutInflater.from(context).inflate(R.layout.recharge_item3, null);
            ((ImageView) inflate.findViewById(R.id.img)).setBackgroundResource(freeImages[i]);
            freeViews.add(inflate);
            freePager.setObjectForPosition(inflate, i);
            final ImageView imageView = new ImageView(context);
            ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
            layoutParams.setMargins(10, 0, 10, 10);
            freeDots[i] = imageView;
            if (i == 0) {
                freeDots[i].setBackgroundResource(R.drawable.shot_ic_1);
            } else {
                freeDots[i].setBackgroundResource(R.drawable.shot_ic);
            }
            freeContainer.addView(freeDots[i], layoutParams);
        }


        // Listeners are attached before the adapters are set; both pagers start on page 0 and get
        // resetHeight(0) for that first page.
        setupPageListeners();
        reportAdapter = new ReportPagerAdapter(reportViews);
        reportPager.setAdapter(reportAdapter);
        reportPager.setCurrentItem(0);
        reportPager.resetHeight(0);

        freeAdapter = new ReportPagerAdapter(freeViews);
        freePager.setAdapter(freeAdapter);
        freePager.setCurrentItem(0);
        freePager.resetHeight(0);
    }

    /**
     * Keeps each gallery's dots and height in step with the selected page.
     */
    public final void setupPageListeners(){
        reportPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting page 3, for example, sets dot 3 to shot_ic_1 and every other dot to
                // shot_ic, and resetHeight receives the same position.
                reportPager.resetHeight(position);
                for (int i = 0; i < reportDots.length; i++) {
                    // 改变所有dot的状态图片
                    reportDots[position].setBackgroundResource(R.drawable.shot_ic_1);
                    if (position != i) {
                        reportDots[i].setBackgroundResource(R.drawable.shot_ic);
                    }
                }
            }
        });

        freePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                freePager.resetHeight(position);
                for (int i = 0; i < freeDots.length; i++) {
                    // 改变所有dot的状态图片
                    freeDots[position].setBackgroundResource(R.drawable.shot_ic_1);
                    if (position != i) {
                        freeDots[i].setBackgroundResource(R.drawable.shot_ic);
                    }
                }
            }
        });
    }
}
