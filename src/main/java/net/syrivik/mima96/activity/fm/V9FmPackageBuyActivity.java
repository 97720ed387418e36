/*
 * Shows FM packages fetched from the server and lets the user buy the selected package or place a
 * recharge order, then passes the created order to the payment screen. onCreate sets up the views,
 * attaches listeners and calls getList. The response from getList fills packageList, which the
 * RecyclerView adapter shares. It also makes the first package the selection and keeps the first
 * dictionary entry for recharging. The two purchase handlers share the submitting flag and one
 * progress dialog, so a second tap is refused while a request is running. onResume loads cached
 * user info or fetches it, and the launch extra flag decides whether leaving opens the main
 * screen.
 */
package net.syrivik.mima96.activity.fm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.AuthRequest;
import app.util.CurrencyUtil2;
import util.StatusBarHelper;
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

import adapter2.PackageAdapter;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.pay.V10PayActivity;
import net.syrivik.mima96.domain.Datadictionary;
import net.syrivik.mima96.domain.OrderApp;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.domain.fm.FmOrder;
import net.syrivik.mima96.domain.fm.FmPackage;
import net.syrivik.mima96.ui.ObservableScrollView;

import enums.OrderType;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.common.DateUtils;

public class V9FmPackageBuyActivity extends Activity {

    private ImageButton backButton;
    private Context context;
    private TextView kefuButton;
    /**
     * Created lazily by showDialg and reused for every submission; the order callbacks dismiss it,
     * so they rely on showDialg having run first.
     */
    private ProgressDialog progressDialog;

    private ProgressBar progressBar;
    private ObservableScrollView scrollView;
    private RecyclerView productRecyclerView;

    private PackageAdapter productAdapter;

    /**
     * The same instance is handed to the adapter in initViews; loadPackages refills it in place
     * and onSelect indexes into it by adapter position.
     */
    List<FmPackage> packageList = new ArrayList<>();
    /**
     * Set to the first entry after each successful package load and replaced on selection;
     * createFmPackageOrder reads its id, title and subtitle.
     */
    private FmPackage selectedPackage;

    private RelativeLayout vipBuyLayout;
    private TextView buyButton;
    /**
     * First entry of the response's list array; createRechargeOrder does nothing while it is null.
     */
    private Datadictionary dataDictionary;
    /**
     * Launch extra; when it equals "splash", leaving through the back button or back key opens
     * MainActivityV9 before finishing.
     */
    private String flag = "";

    private String statusText;
    /**
     * Guards both purchase buttons: set before a create request and cleared in both its success
     * and error callbacks.
     */
    private boolean submitting = false;
    /**
     * Parsed copy of the cached user JSON, refreshed in onResume or after getServerUser succeeds.
     */
    private JSONObject userInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_fm_package_buy);
        StatusBarHelper.setStatusBar(this, true);
        context = this;

        // getStringExtra yields null when the extra is absent; that is tolerated because every
        // comparison uses "splash".equals(flag).
        try {
            flag = getIntent().getStringExtra("flag");
        } catch (Exception e) {
            flag = "";
        }
        // Order matters: bindListeners uses the views and the adapter created in initViews, and
        // getList's callback uses progressBar, scrollView and buyButton.
        initViews();

        bindListeners();

        initState();

        getList();
    }

    //固定字体缩放比例，不跟随系统字体大小
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (null != resources) {
            Configuration configuration = resources.getConfiguration();
            // Resetting the scale and updating the resources makes later lookups through this
            // activity use unscaled text; for example, a system scale of 1.3 is rewritten to 1 on
            // the first call.
            if (null != configuration && configuration.fontScale != 1) {
                //非默认值
                configuration.fontScale = 1;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    private void initState() {


    }

    public void getServerUser() {


        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid()
        );
        // On failure only the stack trace is printed, so userInfo and the cached property stay as
        // they were.
        AuthRequest userRequest = new AuthRequest(getApplicationContext(), Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String userStr;
                    userStr = dataObject.getString("user");
                    // When the response carries a non-null isSubcompanyDeputy flag, it is copied
                    // into the user object before caching. For example, data {user:{…},
                    // isSubcompanyDeputy:true} stores the user with isSubcompanyDeputy:true added.
                    // Otherwise the user string is stored as received.
                    if (!dataObject.isNull("isSubcompanyDeputy")) {
                        JSONObject jsonObject1 = dataObject.getJSONObject("user");
                        jsonObject1.put("isSubcompanyDeputy", dataObject.getBoolean("isSubcompanyDeputy"));
                        userStr = jsonObject1.toString();
                    }

                    // onResume reads this cached string on later visits, so while the property
                    // stays non-blank the server is not asked again from there.
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userStr);
                    userInfo = new JSONObject(userStr);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };


    }


    public void getList() {

        String   uidString = String.valueOf(CrashApplication.getInstance().getUid());
        // The uid and app version are part of the request, so the returned list can differ per
        // user and build.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/vip/v9/product/list/"   + uidString + "?source=Android&appversion=" + getString(R.string.app_version_name)
        );

        Log.i("url=", url);
        AuthRequest userRequest = new AuthRequest(context, Request.Method.GET, url, "recharge", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Hiding both leaves the screen blank after a network failure.
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                // The spinner is hidden for every response, but the content appears only when code
                // is 0.
                progressBar.setVisibility(View.GONE);
                try {

                    JSONObject jsonObject = new JSONObject(result);

                    // A non-zero code shows the server's message and leaves the content hidden.
                    if ((0 == jsonObject.getInt("code"))) {
                        scrollView.setVisibility(View.VISIBLE);
                        ObjectMapper objectMapper = new ObjectMapper();
                        // Unknown JSON fields are ignored so extra server fields do not make
                        // readValue throw.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");

                        JSONArray jsonArray = jsonObjectData.getJSONArray("list");
                        JSONArray packageJSONArray = jsonObjectData.getJSONArray("columnList");


                        // Button visibility follows whether a package ended up selected. An empty
                        // columnList hides it. If loadPackages fails before assigning,
                        // selectedPackage keeps its earlier value, which is null on the first
                        // load, so the button stays hidden.
                        if (packageJSONArray.length() > 0) {
                            loadPackages(packageJSONArray);
                            buyButton.setVisibility(selectedPackage != null ? View.VISIBLE : View.GONE);
                        } else {
                            buyButton.setVisibility(View.GONE);
                        }


                        // Only the first list element is used as the recharge product; an empty
                        // list leaves dataDictionary unchanged.
                        if (jsonArray.length() > 0) {

                            JSONObject jsonObject22 = jsonArray.getJSONObject(0);
                            dataDictionary = objectMapper.readValue(jsonObject22.toString(), Datadictionary.class);

                            Log.i("vipProduct {}", dataDictionary.getName());

                        }
                    } else {

                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }




                } catch (Exception e) {
                    // Any parse failure here, including a missing data, list or columnList key, is
                    // only logged; a missing key throws before the button visibility is set.
                    e.printStackTrace();
                }

            }


        };

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check acts on the first press only, so holding the key does not start
        // MainActivityV9 several times.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ("splash".equals(flag)) {
                startActivity(new Intent().setClass(context, MainActivityV9.class));
            }
            finish();
        }
        // super still runs after finish(), so the default back handling also receives the event.
        return super.onKeyDown(keyCode, event);
    }


    private void initViews() {

        backButton = (ImageButton) findViewById(R.id.back_btn);
        kefuButton = (TextView) findViewById(R.id.kefu_btn);

        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        vipBuyLayout = (RelativeLayout) findViewById(R.id.vip_buy_rl);
        buyButton = (TextView) findViewById(R.id.buy_btn);
        productRecyclerView = (RecyclerView) findViewById(R.id.product_recycler_view);
        LinearLayoutManager productLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        productRecyclerView.setLayoutManager(productLayoutManager);
        // With nested scrolling off, the RecyclerView does not scroll on its own inside
        // scrollView.
        productRecyclerView.setNestedScrollingEnabled(false);
        // Created here, before bindListeners runs, because that method attaches the selection
        // listener to this adapter.
        productAdapter = new PackageAdapter(context, packageList);
        productRecyclerView.setAdapter(productAdapter);


    }

    private void loadPackages(JSONArray packageJSONArray) {

        try {

            // The adapter holds this same list instance, so clearing and refilling it here is what
            // notifyDataSetChanged() displays.
            packageList.clear();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int arrayLength = packageJSONArray.length();
            // An empty array returns right after the clear, leaving the list empty without
            // notifying the adapter and leaving selectedPackage as it was.
            if (arrayLength == 0) {
                return;
            }

            for (int i = 0; i < arrayLength; i++) {
                JSONObject productObject = packageJSONArray.getJSONObject(i);
                FmPackage item = objectMapper.readValue(productObject.toString(), FmPackage.class);
                // Duplicates, as decided by FmPackage equality, are dropped, so the list can be
                // shorter than the array; for example, three entries where two are equal give two
                // items.
                if (!packageList.contains(item)) {
                    packageList.add(item);
                }

            }
            Log.i("packageList", String.valueOf(packageList.size()));
            productAdapter.notifyDataSetChanged();
            // The first package becomes the default selection after each reload, replacing any
            // earlier choice.
            selectedPackage = packageList.get(0);

        } catch (Exception e) {
            // A failed readValue stops the loop part-way; items added so far stay in the list, but
            // the adapter is not notified and the selection is not updated.
            e.printStackTrace();
        }


    }


    @Override
    public void onResume() {
        super.onResume();

        String infoStr = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        // The cached user string takes priority; only a blank or missing value triggers a server
        // fetch.
        if (StringUtils.isNotBlank(infoStr)) {
            try {
                userInfo = new JSONObject(infoStr);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getServerUser();
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with the onStop call below, so analytics sees the span while the activity is
        // started.
        Countly.sharedInstance().onStart(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }


    private void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("splash".equals(flag)) {
                    Intent intent = new Intent().setClass(context, MainActivityV9.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        kefuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showKefu();
            }
        });


        // This layout starts a recharge order while buyButton starts a package order; both refuse
        // a new request while submitting is true.
        vipBuyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (submitting) {
                    Toast.makeText(context, "正在提交数据，请稍后", Toast.LENGTH_SHORT).show();
                    return;
                }

                createRechargeOrder();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (submitting) {
                    Toast.makeText(context, "正在提交数据，请稍后", Toast.LENGTH_SHORT).show();
                    return;
                }
                createFmPackageOrder();

            }
        });


        productAdapter.setSelectListener(new PackageAdapter.PackageSelectListener() {
            @Override
            public void onSelect(int position) {

                Log.i("productAdapter", String.valueOf(position));
                // position comes from the adapter built on packageList, so it indexes the same
                // list; the rows are then redrawn after the change.
                selectedPackage = packageList.get(position);
                productAdapter.notifyDataSetChanged();

            }
        });


    }


    private void createFmPackageOrder() {

        // The dialog is shown before the request so the callbacks below find progressDialog
        // non-null.
        showDialg();

        submitting = true;

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/cm/fm/packageOrder/v11/create968Order");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
        // Relies on selectedPackage being set; getList hides the buy button whenever no package
        // was selected.
        params.put("packageId", String.valueOf(selectedPackage.getId()));
        params.put("source", "Android");


        AuthRequest userRequest = new AuthRequest(context, Request.Method.POST, url, "vip_order_create", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                // Clearing the flag and dismissing the dialog on the error path lets the user try
                // again.
                submitting = false;

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();

            }

            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                submitting = false;
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }


                try {

                    JSONObject jsonObject = new JSONObject(result);

                    // On code 0, data itself is the order; its guideId becomes the product id and
                    // its id the order id passed to payment.
                    if ((0 == jsonObject.getInt("code"))) {

                        JSONObject orderObject = jsonObject.getJSONObject("data");
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        FmOrder order = objectMapper.readValue(orderObject.toString(), FmOrder.class);

                        Product product = new Product();
                        product.setId(String.valueOf(order.getGuideId()));
                        product.setOrderId(String.valueOf(order.getId()));
                        product.setSubject(selectedPackage.getTitle());
                        product.setBody(selectedPackage.getSubTitle());
                        product.setPrice(String.valueOf(order.getAmount()));
                        // Price and original price both take the order amount, so both show the
                        // same value on the payment screen.
                        product.setOrginPrice(String.valueOf(order.getAmount()));
                        product.setOrderType(OrderType.FM_PACKAGE_ORDER.getValue());
                        product.setCurrency(order.getCurrency());
                        product.setCurrencySymbol(CurrencyUtil2.getCurrencySymbolFor(context, order.getCurrency()));

                        Intent i = new Intent(context, V10PayActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("product", product);
                        i.putExtras(bundle);
                        // The product travels to V10PayActivity as a Serializable extra, and this
                        // screen finishes, so going back from payment does not return here.
                        startActivity(i);
                        finish();
                        progressDialog.dismiss();

                    } else {
                        progressDialog.dismiss();
                        // A non-zero code shows a generic creation-failure message rather than the
                        // server's message.
                        ToastUtil.showCenterToast(context, getString(R.string.tag_create_fail));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        };

    }


    private void createRechargeOrder() {

        // Until getList has stored a recharge product, a tap does nothing and shows no message.
        if (dataDictionary == null) {
            return;
        }
        showDialg();

        submitting = true;
        Datadictionary product2 = dataDictionary;
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/oc/vip/order/v11/create");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
        // The amount comes from the dictionary's ext1 field and ddid from its id.
        params.put("amount", product2.getExt1());
        params.put("appVersion", getResources().getString(R.string.app_version_name));
        params.put("ddid", product2.getId());
        params.put("source", "Android");


        AuthRequest userRequest = new AuthRequest(context, Request.Method.POST, url, "vip_order_create", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                submitting = false;

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();

            }

            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                submitting = false;
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }


                try {

                    JSONObject jsonObject = new JSONObject(result);

                    if ((0 == jsonObject.getInt("code"))) {

                        // Unlike the package order, the order object sits under data.order; its id
                        // fills both product id and order id, and the dictionary entry's name
                        // fills subject and body.
                        JSONObject orderObject = jsonObject.getJSONObject("data").getJSONObject("order");
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        OrderApp order = objectMapper.readValue(orderObject.toString(), OrderApp.class);

                        Product product = new Product();
                        product.setId(order.getId() + "");
                        product.setOrderId(order.getId() + "");
                        // Concatenating with "" turns a null name into the text "null" instead of
                        // storing null.
                        product.setSubject("" + product2.getName());
                        product.setBody("" + product2.getName());
                        product.setPrice(String.valueOf(order.getAmount()));
                        product.setOrginPrice(String.valueOf(order.getAmount()));
                        product.setOrderType(OrderType.MMK_RECHARGE.getValue());
                        product.setCurrency(order.getCurrency());
                        product.setCurrencySymbol(CurrencyUtil2.getCurrencySymbolFor(context, order.getCurrency()));
                        Log.i("TAG", "" + product.getId());
                        Intent i = new Intent(context, V10PayActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("product", product);
                        i.putExtras(bundle);
                        startActivity(i);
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


    public void showDialg() {
        // One dialog per activity is reused, and show is skipped while it is already visible, so
        // repeated calls do not stack dialogs.
        if (progressDialog == null) {//创建ProgressDialog 对象
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("正在提交...");
        if (!progressDialog.isShowing()) {
            progressDialog.show();//显示ProgressDialog 组件
        }
    }


    public void showKefu() {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        // Without the WeChat app installed, a toast is shown and no request is sent.
        if (!iwxapi.isWXAppInstalled()) {
            Toast.makeText(context, getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
            return;
        }

        // The request opens a customer-service chat identified by the corporation ID and the
        // service URL.
        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        req.corpId = "YOUR_WECHAT_CORP_ID";// 企业ID，
        req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
        iwxapi.sendReq(req);


    }


    /**
     * Returns 1 when the given date falls on or after today's date in the GMT+08:00 zone, else 0.
     * Dashes are stripped first, so a dashed year-month-day value and its eight-digit form compare
     * the same. Both sides go through DateUtils.parseCompactDateMillis, so the difference is zero
     * for today and negative for later days.
     */
    private int isDateNotInFuture(String userIdentity) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Today's date is taken in a fixed zone, so the result does not depend on the device's
        // zone setting.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String currentDate = sdf.format(new Date(System.currentTimeMillis()));


        long current = DateUtils.parseCompactDateMillis(currentDate);
        long userDate = DateUtils.parseCompactDateMillis(userIdentity.replace("-", ""));
        long difference = current - userDate;
        if (difference <= 0) {
            return 1;
        } else {
            return 0;
        }


    }


}
