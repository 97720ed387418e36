/*
 * Shows the evidence for one enrollment, whose id arrives as the intent extra "id", and watches
 * its status until it is scanned. loadEvidence fetches activity, evidence, enroll and barcode
 * sections, fills the views and draws a QR code from the barcode data. The voucher number it
 * stores is what lets queryEvidenceStatus run. From then on the timer asks for the status every 2
 * seconds while the screen is resumed. WAITING_PAY opens the payment page once, and SCANNED stops
 * the timer and reloads everything. initView must run before bindEvents and any load, because both
 * use the view fields.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import enums.OrderType;

import qrcode.QrCodeUtil;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Barcode;
import net.syrivik.mima96.domain.Product;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Everything runs on the main thread: lifecycle callbacks, Handler posts and the request callbacks
 * all update views directly.
 */
public class EvidenceActivity extends Activity {

    public ImageButton backButton;
    public Context context;
    /**
     * Assigned only in initView, so they are null until onCreate has called it.
     */
    public TextView title, time, address, mapButton,sn,name,type,phone,price,status,money,reloadingView;
    public ProgressBar progressBar;
    public ImageView qrCode;
    public ScrollView scrollView;
    /**
     * cityName and voucherNo stay null until a load succeeds; while voucherNo is blank, each
     * status query returns without a request. enrollId comes from the intent, and string
     * concatenation puts "null" into both URLs if the extra is missing.
     */
    public String cityName, voucherNo, enrollId;
    /**
     * Created in the field initializer, so it is bound to the main looper and timerRunnable runs
     * on the UI thread.
     */
    public Handler handler = new Handler();      //申明一个handler
    /**
     * resumed is true only between onResume and onPause. scanned is set on the first SCANNED reply
     * and never cleared. payOpened limits the payment page to once per instance of this screen.
     */
    private boolean resumed, scanned, payOpened;
    /**
     * Reposts itself every 2 seconds until removed in onPause, onDestroy or on a SCANNED status.
     * It is posted both from onResume and from loadEvidence, which first removes any queued one.
     */
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            onTimerTick();      //相关的逻辑操作
            handler.postDelayed(this, 2000);      //2秒后再次执行
        }

        public void onTimerTick() {
            Log.i("evidence.timer", "2222");
            // Runs before the repost, so a tick that finds a blank voucher number still keeps the
            // 2-second cycle going.
            queryEvidenceStatus();
        }
    };

    /**
     * Only what == 1 is handled and its obj is ignored; sending through a Handler defers the
     * reload until the current response callback has returned.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {
                case 1:
                    Log.i("evidence.handle", "1");
                    loadEvidence();
                    break;
            }
        }
    };

    public void bindEvents() {

        //后退
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回
                finish();
            }
        });

        // The reload link is shown only after a failed load or status query; tapping it restarts
        // the whole load.
        reloadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新加载
                loadEvidence();
            }
        });

        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //线上的不显示地图
                if (!address.getText().toString().contains("线上")){
                    Intent intent = new Intent(context, ActivityDetailMapActivity.class);
                    // cityName is whatever the last successful load stored, or null before one.
                    intent.putExtra("place", address.getText().toString());
                    intent.putExtra("city", cityName);
                    startActivity(intent);
                    return;
                }
                Toast.makeText(context, "线上课程暂不支持地图导航", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 控件初使化
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        time = (TextView) findViewById(R.id.time);
        address = (TextView) findViewById(R.id.address);
        mapButton = (TextView) findViewById(R.id.map);
        sn= (TextView) findViewById(R.id.sn);
        name= (TextView) findViewById(R.id.name);
        type= (TextView) findViewById(R.id.type);
        phone= (TextView) findViewById(R.id.phone);
        price= (TextView) findViewById(R.id.price);
        status= (TextView) findViewById(R.id.status);
        money= (TextView) findViewById(R.id.money);
        qrCode= (ImageView) findViewById(R.id.qrcode);
        progressBar= (ProgressBar) findViewById(R.id.progressBar);
        reloadingView= (TextView) findViewById(R.id.reloading);
        scrollView= (ScrollView) findViewById(R.id.scrollView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evidence);
        StatusBarHelper.setStatusBar(this, true);
        context = this;
        initView();

        bindEvents();

        Intent intent = getIntent();
        enrollId  = intent.getStringExtra("id");

        // Only the one-time load starts here; polling waits for onResume to queue the timer.
        loadEvidence();
    }


    @Override
    public void onDestroy() {
        //删除回调
        handler.removeCallbacks(timerRunnable);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        //删除回调
        resumed = false;
        // Removing the timer when paused keeps status requests from running while another screen,
        // such as the payment page, is in front.
        handler.removeCallbacks(timerRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i("evidence", "onResume");
        resumed = true;
        // Queued even when scanned is true, so after returning to a scanned screen the next
        // SCANNED reply reloads the view once more and removes the timer again.
        handler.postDelayed(timerRunnable, 2000);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        //为活动开启监控
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        //为活动停止监控
        Countly.sharedInstance().onStop();
    }

    /**
     * Called from each timer tick; it needs voucherNo from a successful loadEvidence and does
     * nothing without it.
     */
    public final void queryEvidenceStatus() {
        if (StringUtils.isBlank(voucherNo)){
            return;
        }

        // The member id, enrollId and voucherNo are joined into the query string as they are, and
        // UrlBuilder then appends the app parameters.
        String url = UrlBuilder.appendAppParams("https://api.course-app.example/apiv3/app/a2i/ec3/enroll/evidenceStatus?userId=" + CrashApplication.getInstance().getMemberId()+"&enrollId="+enrollId+"&voucherno="+voucherNo);

        Log.i("url=", url);

        AuthRequest stringRequest = new AuthRequest(EvidenceActivity.this.context, Request.Method.GET, url, "enroll_evidence_status", false) {

            @Override
            public void onError(VolleyError error) {
                // A failed query shows the reload link but does not stop the timer, so polling
                // goes on and later replies are still handled.
                reloadingView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                error.printStackTrace();

            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Replies with a nonzero code are dropped without a message, and polling
                    // continues.
                    if (jsonObject.getInt("code") == 0) {

                        JSONObject data = jsonObject.getJSONObject("data");
                        try {
                            // A missing evidenceStatus throws and is caught below, so that tick
                            // changes nothing.
                            String evidenceStatus = data.getString("evidenceStatus");

                            // Polling is not stopped in this branch. Opening PayActivity pauses
                            // this screen, which removes the timer, and onResume starts it again 2
                            // seconds after returning; the payment page is opened only once.
                            if ("WAITING_PAY".equals(evidenceStatus) && !payOpened){
                                // Set before payData is read, so if payData is missing or
                                // malformed the payment page is not tried again on later ticks.
                                payOpened = true;
                                //去支付页
                                JSONObject jsonObjectPay = data.getJSONObject("payData");
                                final Product product = new Product();
                                // recordId is used as both id and order id, and totalFee as both
                                // price and original price, so no discount is shown.
                                product.setId(String.valueOf(jsonObjectPay.getString("recordId")));
                                product.setOrderId(jsonObjectPay.getString("recordId"));
                                product.setSubject("");
                                product.setBody("");
                                product.setPrice(jsonObjectPay.getString("totalFee"));
                                product.setOrginPrice(jsonObjectPay.getString("totalFee"));
                                product.setOrderType(OrderType.ENROLLMENT_REVIEW_FEE.getValue());
                                Intent intent = new Intent(EvidenceActivity.this.context, PayActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("product", product);
                                intent.putExtras(bundle);
                                // Opening the page pauses this screen, and onPause then removes
                                // the timer.
                                EvidenceActivity.this.startActivity(intent);
                            }
                            else if ("SCANNED".equals(evidenceStatus)){
                                // Message 1 reloads the whole evidence view through
                                // messageHandler. That reload does not post the timer again.
                                scanned = true;
                                messageHandler.sendMessage(
                                        messageHandler.obtainMessage(
                                                1,
                                                true));
                                // The reload message is already queued, and loadEvidence does not
                                // repost the timer once scanned is true.
                                handler.removeCallbacks(timerRunnable);
                            }
                            else if ("WAITING".equals(evidenceStatus)){
                                //未扫码，继续轮询
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 加载课程信息
     */
    public final void loadEvidence() {
        // The progress bar stays up and the content stays hidden until one of the response paths
        // below changes them.
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        reloadingView.setVisibility(View.GONE);

        // The member id and enrollId form the path, unlike the status query, which passes its
        // values as query parameters.
        String url = UrlBuilder.appendAppParams("https://api.course-app.example/apiv3/app/a2i/ec2/enroll/evidence/" + CrashApplication.getInstance().getMemberId()+"/"+enrollId);

        Log.i("url=", url);

        AuthRequest stringRequest = new AuthRequest(EvidenceActivity.this.context, Request.Method.GET, url, "enroll_evidence", false) {

            @Override
            public void onError(VolleyError error) {
                reloadingView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                error.printStackTrace();

            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Each of the four sections below has its own try, so a missing or malformed
                    // section leaves its views as they were while the others still fill in.
                    if (jsonObject.getInt("code") == 0) {

                        JSONObject data = jsonObject.getJSONObject("data");
                        try {
                            // org.json's getJSONObject throws when the key is absent instead of
                            // returning null, so a missing section ends up in the catch below.
                            if (data.getJSONObject("activity") != null) {
                                JSONObject jsonObjectActivity = data.getJSONObject("activity");
                                address.setText(jsonObjectActivity.getString("address"));
                                time.setText(jsonObjectActivity.getString("dateBetween"));
                                title.setText(jsonObjectActivity.getString("title"));
                                cityName = jsonObjectActivity.getString("cityName");

                                //时间
                                Drawable drawableClass = EvidenceActivity.this.getResources().getDrawable(R.drawable.company_time);
                                /// 这一步必须要做,否则不会显示.
                                drawableClass.setBounds(0, 0, 50, 50);
                                time.setCompoundDrawables(drawableClass, null, null, null);

                                //地址
                                Drawable drawableLocation = EvidenceActivity.this.getResources().getDrawable(R.drawable.position_zi);
                                /// 这一步必须要做,否则不会显示.
                                drawableLocation.setBounds(0, 0, 50, 61);
                                address.setCompoundDrawables(drawableLocation, null, null, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (data.getJSONObject("evidence") != null) {
                                JSONObject jsonObjectEvidence = data.getJSONObject("evidence");
                                // Storing the voucher number here is what lets queryEvidenceStatus
                                // start sending requests.
                                voucherNo = jsonObjectEvidence.getString("voucherno");
                                sn.setText(voucherNo);

                                // The poll restarts 2 seconds after the load and replaces the
                                // one onResume queued; nothing is queued while paused.
                                if (resumed && !scanned) {
                                    // The remove comes first so that a load started by the reload
                                    // link or by a message leaves only one timer queued.
                                    handler.removeCallbacks(timerRunnable);
                                    handler.postDelayed(timerRunnable, 2000);      //2秒后执行定时器操作
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (data.getJSONObject("enroll") != null) {
                                JSONObject jsonObjectEnroll = data.getJSONObject("enroll");
                                name.setText(jsonObjectEnroll.getString("name"));
                                type.setText(jsonObjectEnroll.getString("enrollTypeName"));
                                phone.setText(jsonObjectEnroll.getString("mobilephone"));
                                // The amounts are shown as the server sends them, prefixed with
                                // the yuan sign.
                                money.setText("¥"+jsonObjectEnroll.getString("paymentAmount"));
                                status.setText(jsonObjectEnroll.getString("scanName"));
                                // A blank totalAmount shows "¥0": "" gives ¥0, while "120" gives
                                // ¥120. A missing key throws and skips the rest of this section.
                                if(StringUtils.isNotBlank(jsonObjectEnroll.getString("totalAmount"))){
                                    price.setText("¥"+jsonObjectEnroll.getString("totalAmount"));
                                }else{
                                    price.setText("¥0");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (data.getJSONObject("barcode") != null) {
                                JSONObject jsonObjectBarcode = data.getJSONObject("barcode");
                                //忽略不识别字段
                                ObjectMapper objectMapper = new ObjectMapper();
                                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
                                Barcode barcode = objectMapper.readValue(jsonObjectBarcode.toString(), Barcode.class);
                                String jsonStr = objectMapper.writeValueAsString(barcode);

                                //生成二维码
                                Bitmap bitmap = QrCodeUtil.createQrCode(EvidenceActivity.this.context, jsonStr, 500, 500, null);
                                qrCode.setImageBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The content is shown even if some sections failed, so those parts keep
                        // their layout defaults.
                        scrollView.setVisibility(View.VISIBLE);

                        progressBar.setVisibility(View.GONE);
                    } else {
                        // A nonzero code shows the server's message and the reload link; any timer
                        // already queued keeps running.
                        reloadingView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(EvidenceActivity.this.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Reached when the reply is not JSON or lacks code, data or message; it shows
                    // the reload link so the user can try again.
                    reloadingView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        };
    }

}
