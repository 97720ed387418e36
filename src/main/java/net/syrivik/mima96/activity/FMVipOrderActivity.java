/*
 * Confirms the purchase of an FM album passed in the intent and creates its order. initView fills
 * in the title, the track count and a price chosen by membership. The pay button records a Countly
 * event, shows a progress dialog, disables itself and posts the user and album to the order-add
 * endpoint. A code 0 response is decoded into FmOrder, copied into a Product and handed to
 * PayActivity, and then this screen finishes. Every other outcome dismisses the dialog and enables
 * the button again.
 */
package net.syrivik.mima96.activity;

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

import enums.OrderType;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.domain.fm.FmOrder;

import org.json.JSONObject;

import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;

public class FMVipOrderActivity extends Activity {
    public ImageButton backButton;
    public LinearLayout linearLayout;
    public FrameLayout frameLayout;
    public Button payButton;
    public TextView albumNameView;
    public TextView episodesView;
    public TextView listPriceView;
    public TextView discountPriceView;
    public TextView vipBadgeView;

    /**
     * Tag under which pending HTTP requests are cancelled when leaving; its value is the class's
     * simple name.
     */
    public String requestTag = getClass().getSimpleName();
    public Context context;
    public int uid;
    public ProgressDialog progressDialog;
    public FmAlbum album;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_viporder_activity);

        // The album extra must be present, because initView and the pay handler both read it
        // without a check.
        album = (FmAlbum) getIntent().getSerializableExtra("album");
        context = this;
        uid = CrashApplication.getInstance().getUid();

        initView();
        bindEvents();
    }


    /**
     * 绑定事件
     */
    public void bindEvents(){
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancels pending requests tagged requestTag before closing.
                CrashApplication.getHttpQueue().cancelAll(requestTag);
                finish();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network, no event is recorded and no order is created; only a toast is
                // shown.
                if (NetworkUtils.isNetworkAvailable(context)) {

                    Map<String,Object> segm = new HashMap<String,Object>();
                    segm.put("appVersion", "Android" + CrashApplication.version);
                    segm.put("appPlat","Android");
                    Countly.sharedInstance().events().recordEvent("ATVOICE_SUBMITORDER",segm,1);

                    showDialg();
                    // The button stays disabled until the request ends, so repeated taps do not
                    // submit again. Each failure path and onResume enable it again.
                    payButton.setEnabled(false);
                    String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/cm/fm/order/add");
                    Map<String, String> params = new HashMap<String,String>();
                    // Form fields for the order: the current user id, the album id and a fixed
                    // source value.
                    params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
                    params.put("album_id", String.valueOf(album.getId()));
                    params.put("source", "Android");

                    new AuthRequest(context, Request.Method.POST, url, "fm_order_add",
                            params, "", false) {

                        @Override
                        public void onSuccess(String response) {
                            Log.i("result", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                // Only code 0 leads to payment; any other code shows the
                                // creation-failed toast.
                                if (code == 0) {
                                    JSONObject dataJson = jsonObject.getJSONObject("data");
                                    ObjectMapper mapper = new ObjectMapper();
                                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                                    FmOrder order = mapper.readValue(dataJson.toString(), FmOrder.class);
                                    Product product = new Product();
                                    // Product carries both ids as strings, and the price and
                                    // original price both take the order amount.
                                    product.setId(String.valueOf(order.getGuideId()));
                                    product.setOrderId(String.valueOf(order.getId()));
                                    product.setSubject(album.getTitle());
                                    product.setBody(album.getIntro());
                                    product.setPrice(String.valueOf(order.getAmount()));
                                    product.setOrginPrice(String.valueOf(order.getAmount()));
                                    product.setOrderType(OrderType.FM_PAY.getValue());

                                    Intent payIntent = new Intent(context, PayActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("product", product);
                                    payIntent.putExtras(bundle);
                                    startActivity(payIntent);
                                    // The screen closes once PayActivity is started, so going back
                                    // from payment does not return here. The dialog is dismissed
                                    // as well.
                                    finish();
                                    progressDialog.dismiss();

                                } else {
                                    payButton.setEnabled(true);
                                    progressDialog.dismiss();
                                    ToastUtil.showCenterToast(context, getString(R.string.tag_create_fail));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                payButton.setEnabled(true);
                                progressDialog.dismiss();
                            }

                        }

                        @Override
                        public void onError(VolleyError volleyError) {
                            volleyError.printStackTrace();
                            payButton.setEnabled(true);
                            progressDialog.dismiss();
                        }
                    };

                } else {
                    payButton.setEnabled(true);
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });

    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        albumNameView = (TextView) findViewById(R.id.album_name);
        episodesView = (TextView) findViewById(R.id.episodes_number);
        listPriceView = (TextView) findViewById(R.id.list_price);
        discountPriceView = (TextView) findViewById(R.id.discount_price);
        frameLayout = (FrameLayout) findViewById(R.id.framelayout);
        payButton = (Button) findViewById(R.id.pay);

        albumNameView.setText(String.valueOf(album.getTitle()));
        episodesView.setText(String.valueOf(album.getTracks()));
        // Paid members see the album's VIP price and others see the normal price, each prefixed
        // with the yen sign.
        if (CrashApplication.isPaidMember()) {
            listPriceView.setText(String.valueOf("\u00a5"+album.getVipPrice()));
        } else {
            listPriceView.setText(String.valueOf("\u00a5"+album.getPrice()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enabled again whenever the screen comes back to the front, so the button works after the
        // user leaves and returns.
        payButton.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CrashApplication.getHttpQueue().cancelAll(requestTag);
        // A dialog still showing is dismissed so it does not outlive its activity's window.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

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

    public void showDialg(){
        // The dialog is created once on first use and reused for later submissions; its message is
        // set again on every show.
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }
}
