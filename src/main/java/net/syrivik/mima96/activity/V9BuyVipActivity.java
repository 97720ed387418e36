/*
 * Shows a VIP purchase screen. onCreate wires views and click handlers, then asks the server for
 * the product list and fills a horizontal product row, preselecting one item by first-buyer and
 * tag rules. The user header (avatar, nickname, expiry) comes from a cached user JSON on resume,
 * or from a server fetch when that cache is blank; the fetch also refills the cache. Tapping the
 * pay text as a logged-in user posts an order for the first entry of selectedProducts, hands the
 * returned order to the payment screen as a serialized Product, and closes this screen. The paying
 * flag and one reused progress dialog track an order request in flight.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.CurrencyUtil2;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.enums.ModuleType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import androidx.annotation.Nullable;

import adapter2.ProductAdapter;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.course.V9ActivityListActivity;
import net.syrivik.mima96.activity.cp.V9CpIndexActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.my.V10InviteFriendActivity;
import net.syrivik.mima96.activity.pay.V10PayActivity;
import net.syrivik.mima96.domain.Datadictionary;
import net.syrivik.mima96.domain.OrderApp;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.domain.cp.CpProduct;
import net.syrivik.mima96.domain.fm.FmPackage;
import net.syrivik.mima96.domain.vip.VipOrder;
import net.syrivik.mima96.ui.CircleImageView;
import net.syrivik.mima96.ui.MyGridView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.common.DateUtils;

import enums.OrderType;

import ly.count.android.sdk.Countly;

public class V9BuyVipActivity extends Activity{

    /**
     * Set true when an order request starts and back to false in both of its callbacks; while it
     * is true the pay click shows a wait toast instead of ordering again.
     */
    public boolean paying = false;
    public TextView buyButton;
    public Button confirmButton,cancelButton;
    public RelativeLayout vipBuyLayout;
    public ImageButton backButton;
    public CircleImageView headImage;
    public TextView nameText;
    public TextView endDateText;
    public MyGridView gridView;
    public List<FmPackage > fmPackages = new ArrayList<FmPackage>();
    /**
     * Products parsed from the list response, kept free of duplicates through contains, which
     * depends on Datadictionary's equals; the adapter receives this same list.
     */
    public List<Datadictionary> productList= new ArrayList<Datadictionary>();
    /**
     * Holds at most one product: getList adds only while it is empty, and a tap clears it before
     * adding. Its first entry is what createOrderForSelected orders.
     */
    public List<Datadictionary>selectedProducts = new ArrayList<>();
    /**
     * The product createOrderForProduct orders; that method returns at once while this is null.
     */
    public Datadictionary selectedProduct;
    public FmPackage fmPackage;
    public ProgressDialog submitDialog;
    public OrderApp orderApp;
    /**
     * Taken from the "productType" extra and sent with the pay-confirm event; String.valueOf turns
     * a missing extra into the text "null".
     */
    public String countlySource;
    public Context context;
    public DisplayImageOptions imageOptions;
    public JSONObject userInfo;
    public ImageView shareInfoImage;
    public View dialogView;
    public AlertDialog guideDialog;
    /**
     * When this is "splash", leaving by the back button or back key opens MainActivity before this
     * screen finishes.
     */
    public String flag = "";
    public ScrollView scrollView;
    public ProgressBar progressBar;

    public RecyclerView productRecyclerView;
    public ProductAdapter productAdapter;
    public List<CpProduct>cpProducts = new ArrayList<CpProduct>();

    /**
     * Response position of the preselected product, or -1 until getList picks one; handed to each
     * ProductAdapter on construction.
     */
    public int selectedIndex =-1;
    public TextView openVipText;
    public ImageView deleteImage;

    public ImageView quanyiTitleImage;//权益图片
    public ImageView quanyiCpImage;
    public ImageView quanyiVipImage;
    public ImageView quanyiCourseImage;
    public ImageView quanyiLiveImage;
    public ImageView quanyiMyImage;
    public ImageView quanyiInviteImage;
    public RelativeLayout contentLayout;
    public TextView pageTitleText;
    public TextView vipTitleText;
    public TextView vipDescText;
    public TextView vipTipText;
    public TextView vipPriceText;
    public TextView vipUnitText;
    public TextView vipValidText;
    public ImageView openVipImage;
    /**
     * Decodes a drawable resource and scales it evenly so its width equals the display width. For
     * example, a 540px-wide image on a 1080px display gets scale 2.0, and its height doubles too.
     * The scaled bitmap is then copied as ARGB_4444, which uses two bytes per pixel, to save
     * memory.
     */
    public final Bitmap scaleBitmapToScreen(int id){
        //获取与屏幕相等的大小
        Display display = ((WindowManager)this.getApplicationContext().getSystemService(this.WINDOW_SERVICE)).getDefaultDisplay();
        int maxWidth = display.getWidth();
        Bitmap b = BitmapFactory.decodeResource(this.getResources(),id);
        int owidth = b.getWidth();
        int oHeight = b.getHeight();
        float scale = (float)maxWidth/owidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale,scale);
        Bitmap bitmap = Bitmap.createBitmap(b,0,0,owidth,oHeight,matrix,true);
        //存储一点内存
        Bitmap res = bitmap.copy(Bitmap.Config.ARGB_4444, false);
        return res;
    }

    //初始化view
    public final void initViews() {
        // Looks up and sets up every view the other methods use, so it must run before
        // bindClickListeners and getList. It also reads the context field, which onCreate sets
        // before calling it.
        backButton = (ImageButton)findViewById(R.id.back_btn);
        shareInfoImage = (ImageView)findViewById(R.id.share_infor) ;
        scrollView = (ScrollView)findViewById(R.id.scrollView);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        vipBuyLayout = (RelativeLayout)findViewById(R.id.vip_buy_rl);
        buyButton = (TextView)findViewById(R.id.buy_btn);
        headImage= (CircleImageView)findViewById(R.id.head_img);
        nameText = (TextView)findViewById(R.id.name);
        endDateText = (TextView)findViewById(R.id.time);
        openVipText = (TextView)findViewById(R.id.open_vip);
        openVipImage = (ImageView)findViewById(R.id.openvip_img);

        productRecyclerView = (RecyclerView)findViewById(R.id.product_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context,LinearLayoutManager.HORIZONTAL,false);
        productRecyclerView.setLayoutManager(layoutManager);
        // Stops the row from taking part in nested scrolling with the enclosing ScrollView.
        productRecyclerView.setNestedScrollingEnabled(false);


        // Starts with the still-empty list and index -1 so the row exists before the response
        // arrives; getList later swaps in a new adapter.
        productAdapter = new ProductAdapter(context,productList,selectedIndex);
        productRecyclerView.setAdapter(productAdapter);

        //加载vip权益
        quanyiTitleImage=(ImageView)findViewById(R.id.quanyi_title_iv);
        quanyiCpImage=(ImageView)findViewById(R.id.quanyi_cp_iv);
        quanyiVipImage=(ImageView)findViewById(R.id.quanyi_vip_iv);
        quanyiCourseImage=(ImageView)findViewById(R.id.quanyi_course_iv);
        quanyiLiveImage=(ImageView)findViewById(R.id.quanyi_live_iv);
        quanyiMyImage=(ImageView)findViewById(R.id.quanyi_my_iv);
        quanyiInviteImage=(ImageView)findViewById(R.id.quanyi_invite_iv);
        contentLayout=(RelativeLayout)findViewById(R.id.vip_content_rl2);

        // The "tw" region gets its own benefit images and background and hides the course image.
        // The other branch sets that image VISIBLE again explicitly, so the two branches never
        // leave each other's state behind.
        if("tw".equals(CurrencyUtil2.getRegion(context))) {
            quanyiTitleImage.setImageResource(R.mipmap.v9_vip_title_tw);
            quanyiCpImage.setImageResource(R.mipmap.v9_vip_quanyi_1_tw);
            quanyiVipImage.setImageResource(R.mipmap.v9_vip_quanyi_2_tw);
            quanyiCourseImage.setVisibility(View.GONE);
            quanyiLiveImage.setImageResource(R.mipmap.v9_vip_quanyi_4_tw);
            quanyiMyImage.setImageResource(R.mipmap.v9_vip_quanyi_5_tw);
            quanyiInviteImage.setImageResource(R.mipmap.v9_vip_quanyi_6_tw);
            contentLayout.setBackground(context.getDrawable(R.mipmap.v9_vip_content_tw));
        }else{
            quanyiTitleImage.setImageResource(R.mipmap.v9_vip_title);
            quanyiCpImage.setImageResource(R.mipmap.v9_vip_quanyi_1);
            quanyiVipImage.setImageResource(R.mipmap.v9_vip_quanyi_2);
            quanyiCourseImage.setImageResource(R.mipmap.v9_vip_quanyi_3);
            quanyiCourseImage.setVisibility(View.VISIBLE);
            quanyiLiveImage.setImageResource(R.mipmap.v9_vip_quanyi_4);
            quanyiMyImage.setImageResource(R.mipmap.v9_vip_quanyi_5);
            quanyiInviteImage.setImageResource(R.mipmap.v9_vip_quanyi_6);
            contentLayout.setBackground(context.getDrawable(R.mipmap.v9_vip_content));
        }

    }

   //分享链接
    public final void shareInvite(){
        // Records a share event, then opens ShareDialogActivity. The title is built from the
        // current user's nickname and the link carries the user's uid as refid; the tw link and
        // both record ids are left empty.
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android"+getString(R.string.app_version_code));
        segmentation.put("appPlat","Android");
        segmentation.put("countlySource","mimaSaying");
        Countly.sharedInstance().events().recordEvent("MIMASAYING_SHARE", segmentation, 1);
        String shareTitle = CrashApplication.getInstance().getCurrentUser().getNickname()+"邀请你加入星语VIP，知己知彼享幸福人生";
        String shareUrl ="https://wx.vipapp.example/vip/?refid="+CrashApplication.getInstance().getUid();
        Intent intent = new Intent(this, ShareDialogActivity.class);
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("tw_share_url", "");
        intent.putExtra("share_title",shareTitle);
        intent.putExtra("share_body", "加入星语VIP，知己知彼享幸福人生");
        intent.putExtra("share_img", "https://oss.vipapp.example/img/ic_launcher136.png");
        intent.putExtra("record_id", "");
        intent.putExtra("record_id2", "");
        intent.putExtra("type", ModuleType.VIP.getCode());
        startActivity(intent);

    }

    /**
     * Empty hook that onCreate calls after the click listeners are bound.
     */
    public final void initExtra() {
    }

    //弹出引导弹框
    public void dialogGuide() {
        // Builds a full-screen, bottom-anchored dialog that slides in. Because it is not
        // cancelable, only the close image dismisses it.
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_vip_buy_dialog, null);
        deleteImage= (ImageView) dialogView.findViewById(R.id.delete);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        //点击关闭按钮
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // guideDialog is assigned below, before the dialog can be shown, so it is set by
                // the time this click can happen.
                guideDialog.dismiss();
            }
        });

        builder.setView(dialogView);
        guideDialog = builder.create();
        guideDialog.setCancelable(false);
        // Skips showing while the activity is finishing, since a dialog cannot be shown on a
        // window that is going away.
        if (!isFinishing() && !guideDialog.isShowing()) {
            //弹窗位于窗口的下
            Window mWindow = guideDialog.getWindow();
            // Sets both the window layout and the copied attributes to match parent, so the dialog
            // fills the screen; the animation style is applied while it appears from the bottom.
            mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            mWindow.setGravity(Gravity.BOTTOM);
            mWindow.setWindowAnimations(R.style.DialogBottomAnimation);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(mWindow.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            mWindow.setAttributes(lp);
            // Must come before show, because a window feature can no longer be requested once the
            // dialog's content has been set.
            guideDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            guideDialog.show();
        }
    }

    //请求vip商品列表
    public void getList(){
        // Builds the product-list URL from the uid and the app version name, then adds the shared
        // app parameters.
        String url = "https://api.vipapp.example/apiv3/app/oc/vip/order/v11/product/list/"+ CrashApplication.getInstance().getUid()+"?source=Android&appversion=";
        url += getString(R.string.app_version_name);
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=",url);
        AuthRequest request= new AuthRequest(this.context, Request.Method.GET,url,"recharge", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // On failure both the spinner and the content are hidden, which leaves the page
                // blank.
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("aaa", response);
                progressBar.setVisibility(View.GONE);
                // Shows the content as soon as any response arrives, even before the code is
                // checked.
                scrollView.setVisibility(View.VISIBLE);
                try {
                    // Clears both lists first so that a repeated response cannot pile up
                    // duplicates or a second selection.
                    selectedProducts.clear();
                    productList.clear();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 0) {
                        scrollView.setVisibility(View.VISIBLE);
                        ObjectMapper objectMapper = new ObjectMapper();
                        //忽略未知字段
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONArray mellectsjs = jsonObject.getJSONObject("data").getJSONArray("list");

                        // Preselection only happens while nothing is selected yet. A first-time
                        // buyer gets the first product whose id matches either of two fixed ids.
                        // Anyone else gets the first product with a non-blank tag that equals the
                        // fixed label or has the third fixed id. Example: for a returning buyer,
                        // if item 0 has a blank tag and item 1 has the label, item 1 is chosen and
                        // selectedIndex becomes 1.
                        if (mellectsjs.length() > 0) {
                            Datadictionary product;
                            for (int i = 0; i < mellectsjs.length(); i++) {
                                JSONObject meljs = mellectsjs.getJSONObject(i);
                                //创建Data管理对象
                                product = objectMapper.readValue(meljs.toString(), Datadictionary.class);
                                if(!productList.contains(product)){
                                    productList.add(product);
                                }
                                if(selectedProducts.size()==0){
                                    if(product.getFirstTimeBuyer() !=null&& product.getFirstTimeBuyer()){
                                        if("101413".equals(product.getId())){
                                            selectedProducts.add(product);
                                            selectedIndex = i;
                                        }else if("101404".equals(product.getId())){
                                            selectedProducts.add(product);
                                            selectedIndex = i;
                                        }
                                    }else{
                                        if(StringUtils.isNotBlank(product.getTag())){
                                            if("热门推荐".equals(product.getTag())){
                                                selectedProducts.add(product);
                                                selectedIndex = i;
                                            }else if("101402".equals(product.getId())){
                                                selectedProducts.add(product);
                                                selectedIndex = i;
                                            }
                                        }
                                    }
                                }
                            }
                            // The pay text shows its label plus the currency symbol and ext1 only
                            // when a product was preselected; otherwise it keeps its layout text
                            // until the user taps one.
                            if(selectedProducts.size() ==1){
                                openVipText.setText(getString(R.string.vip_buy_confirm_pay)+ CurrencyUtil2.getCurrencySymbolFor(context,selectedProducts.get(0).getCurrency())+""+selectedProducts.get(0).getExt1());
                            }
                            // A new adapter is needed because the selected index is passed only
                            // through the constructor.
                            productAdapter =new ProductAdapter(context,productList,selectedIndex);
                            productRecyclerView.setAdapter(productAdapter);
                            openVipText.setVisibility(View.VISIBLE);
                            productAdapter.notifyDataSetChanged();
                            // A tap replaces the selection with the tapped product. Tapping the
                            // product that is already selected leaves the list as it is. Either
                            // way the pay text is refreshed with that product's price.
                            productAdapter.setSelectListener(new ProductAdapter.SelectListener() {
                                @Override
                                public void onSelect(int pos) {
                                    Log.i("productAdapter", String.valueOf(pos));
                                    Datadictionary datadictionary=productList.get(pos);
                                    if(!selectedProducts.contains(datadictionary)){
                                        selectedProducts.clear();
                                        selectedProducts.add(datadictionary);
                                    }
                                    openVipText.setText(getString(R.string.vip_buy_confirm_pay)+CurrencyUtil2.getCurrencySymbolFor(context,datadictionary.getCurrency())+""+datadictionary.getExt1());
                                }
                            });
                        }
                        else{
                            // With an empty product list the pay text is hidden, so no order can
                            // be started.
                            openVipText.setVisibility(View.GONE);
                        }
                    }
                    else {
                        Toast.makeText(V9BuyVipActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    //固定字体缩放比例，不随系统设置变化
    @Override
    public Resources getResources() {
        // Pins fontScale to 1.0 so sp-sized text ignores the system font size. The configuration
        // is only rewritten when the scale differs, so later calls just return the resources.
        Resources res = super.getResources();
        if(res != null) {
            Configuration config = res.getConfiguration();
            if(config != null) {
                if (config.fontScale != 1.0f) {
                    config.fontScale = 1.0f;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }

        }
        return res;
    }

    //用户信息
    public void getServerUser(){
        // Fetches the full member record. It stores the "user" JSON string in the app properties
        // under LOCAL_USER_INFOS, which onResume reads next time, and then fills the header.
        final String url = UrlBuilder.appendAppParams("https://api.vipapp.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());
        AuthRequest request = new AuthRequest(this.getApplicationContext(),Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    String user = data.getString("user");
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", user);
                    userInfo=new JSONObject(user);
                    // A relative photo path is prefixed with the image host; a full http URL is
                    // used as it is.
                    if (userInfo.getString("photoM").startsWith("http")) {
                        ImageLoader.getInstance().displayImage(userInfo.getString("photoM"), headImage, imageOptions);
                    } else {
                        ImageLoader.getInstance().displayImage("https://oss.vipapp.example" + userInfo.getString("photoM"), headImage, imageOptions);
                    }
                    nameText.setText(userInfo.getString("nickname"));
                    // If isVip or endDate is missing or null, the header shows the not-VIP text.
                    if(!userInfo.has("isVip")||userInfo.isNull("isVip")||!userInfo.has("endDate")||userInfo.isNull("endDate")){
                        endDateText.setText(getString(R.string.vip_buy_no));
                    }else{
                        if(userInfo.has("endDate")){
                            String endDate = userInfo.getString("endDate");

                        }

                        if(userInfo.getBoolean("isVip")){
                            String endDate = userInfo.getString("endDate");
                            // endDate is split on "-" and its parts get Chinese year, month and
                            // day-expiry suffixes, so "A-B-C" becomes A年B月C日到期. Fewer than three
                            // parts throws, and the catch below leaves the text unchanged.
                            endDateText.setText(endDate.split("-")[0]+"年"+endDate.split("-")[1]+"月"+endDate.split("-")[2]+"日到期");
                        }else{
                            endDateText.setText(getString(R.string.vip_buy_no));
                        }


                    }

                }catch(Exception e){
                    // A missing photoM or nickname throws JSONException here, which can leave the
                    // header only partly filled.
                    e.printStackTrace();
                }

            }
        };
    }

    //初始化状态栏
    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews looks up views, and context before anything
        // that uses it.
        setContentView(R.layout.v9_vip_buy);
        context = this;
        try{
            // getStringExtra returns null when the extra is absent, so flag can be null. The
            // checks use "splash".equals(flag), which handles null.
            flag = getIntent().getStringExtra("flag");
        }catch(Exception e) {
            flag = "";
        }
        countlySource = getIntent().getStringExtra("productType");
        // Shows a loading image while fetching and a placeholder for an empty URI or a failed
        // load, with disk and memory caching on.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)//在ImageView加载过程中显示图片
                .showImageForEmptyUri(R.drawable.placeholder)//image连接地址为空的时候
                .showImageOnFail(R.drawable.placeholder)//image加载失败
                .cacheOnDisk(true)//加载图片时会在磁盘中加载缓存
                .cacheInMemory(true)
                .build();//创建配置过得DisplayImageOption对象


        // Views must exist before listeners are bound to them and before getList fills them.
        initViews();
        bindClickListeners();
        initExtra();

        getList();
        initSystemBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Acts only on the first back event, not on auto-repeats. The event is still passed to
        // super after finishing.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            if("splash".equals(flag)){
                Intent intent = new Intent().setClass(context,MainActivity.class);
                startActivity(intent);
            }
            this.finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the header from the cached user JSON when there is one; otherwise it falls back to
        // getServerUser, which also fills that cache. This runs after onCreate on every return to
        // the screen.
        String userInfoString = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        if(StringUtils.isNotBlank(userInfoString)){
            try {
                userInfo = new JSONObject(userInfoString);
                if (userInfo.getString("photoM").startsWith("http")) {
                    ImageLoader.getInstance().displayImage(userInfo.getString("photoM"), headImage, imageOptions);
                } else {
                    ImageLoader.getInstance().displayImage("https://oss.vipapp.example" + userInfo.getString("photoM"), headImage, imageOptions);
                }
                nameText.setText(userInfo.getString("nickname"));
                // Same rules as getServerUser: a missing or null isVip or endDate shows the
                // not-VIP text, and a VIP sees endDate split on "-".
                if(!userInfo.has("isVip")||userInfo.isNull("isVip")||!userInfo.has("endDate")||userInfo.isNull("endDate")){
                    endDateText.setText(getString(R.string.vip_buy_no));
                }else{
                    if(userInfo.has("endDate")){
                        String endDate = userInfo.getString("endDate");

                    }

                    if(userInfo.getBoolean("isVip")){
                        String endDate = userInfo.getString("endDate");
                        endDateText.setText(endDate.split("-")[0]+"年"+endDate.split("-")[1]+"月"+endDate.split("-")[2]+"日到期");
                    }else{
                        endDateText.setText(getString(R.string.vip_buy_no));
                    }


                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            getServerUser();
        }


    }

    //统计功能
    @Override
    public void onStart() {
        super.onStart();
        // Countly's session start and stop are paired with this screen's onStart and onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    //显示二维码弹框
    public AlertDialog dialog;
    /**
     * Shows a dialog with the given drawable resource id and its close icon hidden, so tapping the
     * image is the way to close it. The content view is set after show because showing an
     * AlertDialog for the first time installs its own layout, which would replace content set
     * earlier.
     */
    public void show(int id) {
        dialogView = LayoutInflater.from(this).inflate(R.layout.home_vip_dialog, null);
        ImageView imgView = (ImageView) dialogView.findViewById(R.id.qr_img);
        imgView.setImageResource(id);
        ImageView deleteImage = (ImageView) dialogView.findViewById(R.id.delete);
        deleteImage.setVisibility(View.GONE);

        //点击图片关闭
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(context, R.style.home_dialog)
                .create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
    }

    public void showDialg() {
        // A single ProgressDialog is created lazily and reused. Both order callbacks dismiss
        // submitDialog, which works because this method always runs before a request is built.
        if (null == submitDialog) {
            submitDialog = new ProgressDialog(this);
        }
        submitDialog.setMessage(getString(R.string.input_submiting));
        if (!submitDialog.isShowing()) {
            submitDialog.show();
        }
    }

    //立即支付
    public final void createOrderForProduct(){
        // Posts an order for selectedProduct, the same way createOrderForSelected does, except
        // that it parses the reply as OrderApp and always copies the currency and its symbol into
        // the payment bean.
        if(selectedProduct == null){
            return;
        }
        showDialg();
        paying = true;
        // The final local lets the callback use the product that was chosen when the request was
        // built.
        final Datadictionary product = selectedProduct;
        String url = "https://api.vipapp.example/apiv3/app/oc/vip/order/v11/create";
        url = UrlBuilder.appendAppParams(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
        params.put("amount", product.getExt1());
        params.put("appVersion", this.getResources().getString(R.string.app_version_name));
        params.put("ddid", product.getId());
        params.put("source", "Android");
        params.put("currency", product.getCurrency());
        AuthRequest vip_order_create = new AuthRequest(this.context,
                Request.Method.POST,
                url,
                "vip_order_create",
                params,
                "",
                false) {
            @Override
            public void onError(VolleyError error) {
                paying = false;
                // paying is reset and the dialog dismissed before parsing, so the user can try
                // again after a failure.
                if(V9BuyVipActivity.this.submitDialog.isShowing()) {
                    V9BuyVipActivity.this.submitDialog.dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result", response);
                paying = false;
                if(V9BuyVipActivity.this.submitDialog.isShowing()) {
                    V9BuyVipActivity.this.submitDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getInt("code") == 0) {
                        JSONObject mellectobj = jsonObject.getJSONObject("data").getJSONObject("order");
                        ObjectMapper objectMapper = new ObjectMapper();
                        //忽略未知字段
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        OrderApp orderApp = objectMapper.readValue(mellectobj.toString(), OrderApp.class);
                        // The order id fills both id and orderId, and the server amount fills both
                        // price fields. The bean goes to the payment screen, and this screen
                        // finishes so that going back does not return here.
                        Product bean = new Product();
                        bean.setId(String.valueOf(orderApp.getId()));
                        bean.setOrderId(String.valueOf(orderApp.getId()));
                        bean.setSubject("" + product.getName());
                        bean.setBody("" + product.getName());
                        bean.setPrice(String.valueOf(orderApp.getAmount()));
                        bean.setOrginPrice(String.valueOf(orderApp.getAmount()));
                        bean.setOrderType(OrderType.MMK_RECHARGE.getValue());
                        bean.setCurrency(orderApp.getCurrency());
                        bean.setCurrencySymbol(CurrencyUtil2.getCurrencySymbolFor(context, orderApp.getCurrency()));
                        Log.i("TAG", "" + bean.getId());
                        Intent intent = new Intent(context, V10PayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("product", bean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        // A non-zero code shows a failure toast; paying is already false at this
                        // point.
                        ToastUtil.showCenterToast(context, getString(R.string.tag_create_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Attaches the handlers for back, share, the benefit images and the pay text; the views come
     * from initViews.
     */
    public final void bindClickListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors the hardware back key: from the "splash" flow it opens MainActivity
                // first.
                if("splash".equals(flag)){
                    Intent intent = new Intent().setClass(context,MainActivity.class);
                    startActivity(intent);
                }
                V9BuyVipActivity.this.finish();
            }

        });

        shareInfoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareInvite();
            }
        });



        //CP权益点击
        quanyiCpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9CpIndexActivity.class);
                startActivity(intent);
            }
        });
        //VIP权益点击
        quanyiVipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainActivityV9.class);
                intent.putExtra("page", "vip");
                startActivity(intent);
            }
        });
        //活动课程点击
        quanyiCourseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9ActivityListActivity.class);
                startActivity(intent);
            }
        });
        //直播点击
        quanyiLiveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the target page to the "xx" preferences before launching. commit writes
                // synchronously, so the value is on disk before MainActivityV9 starts.
                SharedPreferences preferences = context.getSharedPreferences("xx", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("page", "live");
                editor.commit();
                Intent intent = new Intent(context, MainActivityV9.class);
                intent.putExtra("page", "xx");
                startActivity(intent);
            }
        });
        //我的点击
        quanyiMyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainActivityV9.class);
                intent.putExtra("page","my");
                // CLEAR_TOP makes an existing MainActivityV9 in the task come forward, with the
                // activities above it closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
        //邀请点击
        quanyiInviteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V10InviteFriendActivity.class);
                startActivity(intent);
            }
        });

        openVipText .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guests are sent to WeChat login with a toast; they return before any event is
                // recorded or order is made.
                if(CrashApplication.isGuester()){
                    Toast.makeText(context,context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    context.startActivity(intent);
                    return ;
                }
                // The confirm event is recorded before the paying check, so a tap blocked by a
                // pending order still counts.
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android"+context.getString(R.string.app_version_code));
                segmentation.put("appPlat","Android");
                segmentation.put("countlySource",String.valueOf(countlySource));
                segmentation.put("option","recharge");
                Countly.sharedInstance().events().recordEvent("RECHARGE_OPTIONS_CONFIRM", segmentation, 1);
                if(paying) {
                    Toast.makeText(context, getString(R.string.loading_please_wait), Toast.LENGTH_SHORT).show();
                } else {
                    createOrderForSelected();
                }
            }

        });

    }

    /**
     * Applies a 12dp text size (dip flag true) and the colour parsed from colorText over the range
     * [start, end). Example: ("price 98", "#FF0000", 6, 8) styles "98".
     */
    public final SpannableString highlightText(String text, String colorText, int start, int end) {
        SpannableString res = new SpannableString(text);
        // An invalid colour string or an out-of-range start or end throws, and the catch returns
        // the text with whatever spans were already applied.
        try {
            res.setSpan(new AbsoluteSizeSpan(12, true), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            res.setSpan(new ForegroundColorSpan(Color.parseColor(colorText)), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    //立即支付
    public final void createOrderForSelected(){
        // Does nothing, without showing the dialog, when no product is selected.
        if(selectedProducts.size()==0){
            return;
        }

        showDialg();
        paying = true;
        // Orders the single selected product, either the preselected one or the one last tapped.
        final Datadictionary product = selectedProducts.get(0);
        String url = "https://api.vipapp.example/apiv3/app/oc/vip/order/v11/create";
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=",url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
        params.put("amount", product.getExt1());
        params.put("appVersion", this.getResources().getString(R.string.app_version_name));
        params.put("ddid", product.getId());
        params.put("source", "Android");
        // currency is sent only when the product has one.
        if(product.getCurrency() !=null){
            params.put("currency",product.getCurrency().toString());
        }

        Log.i("url=",url);
        Log.i("params=",params.toString());
        AuthRequest vip_order_create = new AuthRequest(context,
                Request.Method.POST,
                url,
                "vip_order_create",
                params,
                "",
                false) {
            @Override
            public void onError(VolleyError error) {
                paying = false;
                if(V9BuyVipActivity.this.submitDialog.isShowing()) {
                    V9BuyVipActivity.this.submitDialog.dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result", response);
                paying = false;
                if(V9BuyVipActivity.this.submitDialog.isShowing()) {
                    V9BuyVipActivity.this.submitDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getInt("code") == 0) {
                        JSONObject mellectobj = jsonObject.getJSONObject("data").getJSONObject("order");
                        ObjectMapper objectMapper = new ObjectMapper();
                        //忽略未知字段
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // The reply is parsed as VipOrder. The bean's currency is set only when
                        // the order has one, and unlike createOrderForProduct no currency symbol
                        // is set.
                        VipOrder vipOrder = objectMapper.readValue(mellectobj.toString(), VipOrder.class);
                        Product bean = new Product();
                        bean.setId(String.valueOf(vipOrder.getId()));
                        bean.setOrderId(String.valueOf(vipOrder.getId()));
                        bean.setSubject("" + product.getName());
                        bean.setBody("" + product.getName());
                        bean.setPrice(String.valueOf(vipOrder.getAmount()));
                        bean.setOrginPrice(String.valueOf(vipOrder.getAmount()));
                        bean.setOrderType(OrderType.MMK_RECHARGE.getValue());
                        if(vipOrder.getCurrency() !=null){
                            bean.setCurrency(vipOrder.getCurrency().toString());
                        }
                        Log.i("TAG", "" + bean.getId());
                        Intent intent = new Intent(context, V10PayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("product", bean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Finishes after starting the payment screen so that going back does not
                        // reopen this purchase page.
                        finish();
                    } else {
                        ToastUtil.showCenterToast(context, getString(R.string.tag_create_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }



    /**
     * Returns 1 when endDate, with its dashes removed to give compact yyyyMMdd form, is today or
     * later by the GMT+8 date, and 0 otherwise. It compares the millisecond values
     * DateUtils.parseCompactDateMillis gives for today's date and for endDate. Example: an endDate
     * equal to today gives a diff of 0, so the result is 1; an endDate one day earlier gives a
     * positive diff, so the result is 0.
     */
    public final int isEndDateValid(String endDate) {
        int res = 0;
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String currentDate = df.format(new Date(System.currentTimeMillis()));
        long diff = DateUtils.parseCompactDateMillis(currentDate) - DateUtils.parseCompactDateMillis(endDate.replace("-", ""));
        if(diff <= 0){
            res = 1;
        }
        return res;
    }
}
