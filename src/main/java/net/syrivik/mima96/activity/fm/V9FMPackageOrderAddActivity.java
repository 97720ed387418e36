/*
 * Confirms and submits a purchase order for an audio package, then hands off to the payment
 * screen. onCreate reads the FmPackage from the "package" extra, and initView shows its title,
 * track count and price. A pay tap checks the network, logs an analytics event, shows a progress
 * dialog and disables the button, then POSTs the package order. A response with code 0 is mapped
 * to an FmOrder, turned into a Product carrying the server's amount and currency, and sent to
 * V10PayActivity, and this screen finishes. Failures, non-zero codes and parse errors re-enable
 * the button and dismiss the dialog.
 */
package net.syrivik.mima96.activity.fm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.CurrencyUtil2;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.pay.V10PayActivity;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.domain.fm.FmOrder;
import net.syrivik.mima96.domain.fm.FmPackage;

import org.json.JSONObject;

import enums.OrderType;

public class V9FMPackageOrderAddActivity extends Activity {
    /**
     * The simple class name. The back handler and onDestroy pass it to cancelAll on the shared
     * HTTP queue.
     */
    public String tag = getClass().getSimpleName();
    public Context context;
    public int uid;
    /**
     * Read from the launching intent. The view setup and the order request both dereference it, so
     * the intent must carry an FmPackage under "package".
     */
    public FmPackage fmPackage;
    /**
     * Null until the first pay tap creates it in showDialg; the same dialog is reused for later
     * taps.
     */
    public ProgressDialog progressDialog;

    public ImageButton backButton;

    public TextView titleView;

    public LinearLayout linearLayout;
    public TextView albumName;
    public TextView episodesNumber;
    public TextView listPrice;
    public TextView discountPrice;
    public FrameLayout frameLayout;
    public Button payButton;


    public void bindEvents() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops pending requests by tag before the screen closes.
                CrashApplication.getHttpQueue().cancelAll(tag);
                finish();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the handler only re-enables the button and shows a toast; no
                // dialog appears and no request is sent.
                if (NetworkUtils.isNetworkAvailable(context)) {

                    // 统计
                    Map<String, Object> segment = new HashMap<>();
                    segment.put("appVersion", "Android" + CrashApplication.version);
                    segment.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("ATVOICE_SUBMITORDER", segment, 1);


                    // Showing the dialog and disabling the button keeps a second tap from
                    // submitting another order while this one is pending.
                    showDialg();
                    payButton.setEnabled(false);

                    String url = "https://api.service.example/apiv3/app/cm/fm/packageOrder/v11/create729Order";
                    url = UrlBuilder.appendAppParams(url);


                    Map<String, String> formparams = new HashMap<>();
                    // The form uses camelCase keys (userId, packageId) and a fixed "Android"
                    // source.
                    formparams.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
                    formparams.put("packageId", String.valueOf(fmPackage.getId()));
                    formparams.put("currency", String.valueOf(fmPackage.getCurrency()));
                    formparams.put("source", "Android");

                    // The request object is not kept, so results reach the screen only through the
                    // overrides below.
                    new AuthRequest(context, Request.Method.POST, url, "fm_package_add", formparams, "", false) {
                        @Override
                        public void onError(VolleyError error) {
                            error.printStackTrace();

                            // Re-enabling the button and dismissing the dialog lets the user retry
                            // after a failed request.
                            payButton.setEnabled(true);
                            progressDialog.dismiss();

                        }

                        @Override
                        public void onSuccess(String result) {

                            Log.i("result", result);
                            try {
                                JSONObject resultObj = new JSONObject(result);
                                int code = resultObj.getInt("code");
                                // Any code other than 0 is treated as a failed creation and shows
                                // a toast.
                                if (code == 0) {

                                    JSONObject data = resultObj.getJSONObject("data");
                                    ObjectMapper oMapper = new ObjectMapper();
                                    // Extra fields in "data" are ignored instead of failing the
                                    // mapping.
                                    oMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                                    FmOrder fmOrder = oMapper.readValue(data.toString(), FmOrder.class);

                                    Product p = new Product();
                                    // The Product id comes from the order's guide id. The title
                                    // and subtitle come from the package.
                                    p.setId(String.valueOf(fmOrder.getGuideId()));
                                    p.setOrderId(String.valueOf(fmOrder.getId()));
                                    p.setSubject(fmPackage.getTitle());
                                    p.setBody(fmPackage.getSubTitle());
                                    // Price and original price are both the server's order amount.
                                    p.setPrice(String.valueOf(fmOrder.getAmount()));

                                    p.setOrginPrice(String.valueOf(fmOrder.getAmount()));
                                    p.setOrderType(OrderType.FM_PACKAGE_ORDER.getValue());
                                    // Currency and symbol come from the returned order, not from
                                    // the package shown on screen.
                                    p.setCurrency(fmOrder.getCurrency());
                                    p.setCurrencySymbol(CurrencyUtil2.getCurrencySymbolFor(context, fmOrder.getCurrency()));


                                    Intent intent = new Intent(context, V10PayActivity.class);
                                    Bundle bundle = new Bundle();//该类用作携带数据
                                    // V10PayActivity reads this Product as a Serializable under
                                    // "product".
                                    bundle.putSerializable("product", p);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    // Finishing means the payment screen does not lead back here.
                                    finish();
                                    progressDialog.dismiss();
                                } else {
                                    payButton.setEnabled(true);
                                    progressDialog.dismiss();
                                    ToastUtil.showCenterToast(context, getString(R.string.tag_create_fail));
                                }

                            } catch (Exception e) {

                                e.printStackTrace();


                                // Parse or mapping errors restore the button just as a network
                                // failure does.
                                payButton.setEnabled(true);
                                progressDialog.dismiss();
                            }

                        }
                    };
                } else {
                    payButton.setEnabled(true);
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));

                }


            }

        });

    }

    public void initSystemBar() {

        StatusBarHelper.setStatusBar(this, true);

    }


    /**
     * Depends on fmPackage and context, both assigned in onCreate before this runs.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);

        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        albumName = (TextView) findViewById(R.id.album_name);
        episodesNumber = (TextView) findViewById(R.id.episodes_number);
        listPrice = (TextView) findViewById(R.id.list_price);
        discountPrice = (TextView) findViewById(R.id.discount_price);
        frameLayout = (FrameLayout) findViewById(R.id.framelayout);
        payButton = (Button) findViewById(R.id.pay);

        albumName.setText(String.valueOf(fmPackage.getTitle()));
        episodesNumber.setText(String.valueOf(fmPackage.getTrackCount()));
        // The price is shown with the currency symbol prepended. For example, a symbol "$" and a
        // price of 19.9 display "$19.9". Unlike the album screen, there is no separate member
        // price.
        listPrice.setText(String.valueOf(CurrencyUtil2.getCurrencySymbolFor(context, fmPackage.getCurrency()) + fmPackage.getPrice()));

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v9_fm_package_order_add);
        Intent intent = getIntent();
        // A wrong type here throws on the cast. A missing extra leaves fmPackage null, and
        // initView then fails.
        fmPackage = (FmPackage) intent.getSerializableExtra("package");


        context = this;
        uid = CrashApplication.getInstance().getUid();


        initView();
        bindEvents();

        initSystemBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CrashApplication.getHttpQueue().cancelAll(tag);
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Each resume re-enables pay, so the user can submit again after coming back to this
        // screen.
        payButton.setEnabled(true);


    }

    @Override
    public void onStart() {
        super.onStart();


        // Balanced by the onStop call so analytics tracks when this screen is visible.
        Countly.sharedInstance().onStart(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();

    }


    /**
     * Updates the message on every call before showing the dialog.
     */
    public void showDialg() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }


}
