/*
 * Displays one client order, lets the teacher act on it, and keeps the screen in step with the
 * server. onCreateView inflates the layout once, reads the order_no and orderId arguments, and
 * binds the views. Each onResume calls loadOrderDetail, which fetches the order by orderId, stores
 * it through setOrder and calls initData to fill the texts and set the buttons. onClick sends the
 * pay, cancel and finish buttons to confirmation dialogs. Each dialog posts to a server endpoint
 * and, when the server answers with code 0, reloads the order. Code that reads order needs a load
 * to have finished first.
 */
package app.home3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.JsonRequest;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.ClientOrder;
import net.syrivik.mima96.domain.Member;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientDetailsFragment extends SelectableFragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls, so inflation, argument reads and listener binding happen
     * once per fragment instance even when the view is rebuilt.
     */
    public View rootView; // 缓存Fragment view

    public RelativeLayout recommendLayout;
    public TextView tempText;

    public ImageLoader imageLoader = ImageLoader.getInstance();

    public ImageLoadingListener jsonParser = new FadeInDisplayListener();

    public String extraInfoA;
    public String extraInfoB;

    public TextView titleText;

    public DisplayImageOptions imageOptions;

    public Button payBtn;

    public TextView describeText;

    public TextView orderNumberText;
    /**
     * Read from the "order_no" argument. The confirm and start-consultation requests send it as
     * orderno, while finish and cancel send the loaded order's own number.
     */
    public String orderNo;
    public TextView createTimeText;
    public TextView orderTimeText;
    public TextView phoneText;
    public TextView nameText;
    public TextView genderText;
    public TextView ageText;

    public TextView payStateText;

    /**
     * Refreshed from the application on every onCreateView, even when the cached view is reused.
     */
    public Member currentUser;
    public static final int REQUEST_CODE = 1;

    public ScrollView scrollView;
    public ProgressBar progressBar;

    public TextView extraText;


    /**
     * Filled by loadOrderDetail through setOrder. initData, onClick and the cancel dialog all read
     * it, so a tap before the first successful load reaches a null order.
     */
    public ClientOrder order;

    public ImageButton menuBtn;

    /**
     * Taken from the "orderId" argument, which Bundle.getInt returns as 0 when the key is missing.
     * It is appended to the detail URL, so a missing id requests order 0.
     */
    public int orderId = 0;

    public TextView cancelBtn;

    public TextView finishBtn;

    /*
     * findviewById
     */
    private void initViews(View view) {

        // Looks up each view by id and makes this fragment their click listener. Name, gender, age
        // and the extra text have no case in onClick, so their taps fall through to default.
        menuBtn = (ImageButton) view.findViewById(R.id.menu_btn);

        titleText = (TextView) view.findViewById(R.id.txtAppTitle);
        recommendLayout = (RelativeLayout) view.findViewById(R.id.rl_recommend);
        orderNumberText = (TextView) view.findViewById(R.id.order_number);
        createTimeText = (TextView) view.findViewById(R.id.order_create_time);
        payStateText = (TextView) view.findViewById(R.id.pay_state);
        tempText = (TextView) view.findViewById(R.id.temp_1);
        orderTimeText = (TextView) view.findViewById(R.id.order_time);
        describeText = (TextView) view.findViewById(R.id.describe);
        payBtn = (Button) view.findViewById(R.id.once_pay);
        cancelBtn = (TextView) view.findViewById(R.id.cancel_btn);

        menuBtn.setOnClickListener(this);
        payBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        nameText = (TextView) view.findViewById(R.id.name_tv);
        nameText.setOnClickListener(this);
        phoneText = (TextView) view.findViewById(R.id.phone_number_tv);
        phoneText.setOnClickListener(this);
        genderText = (TextView) view.findViewById(R.id.gender_client);
        genderText.setOnClickListener(this);
        ageText = (TextView) view.findViewById(R.id.age_client);
        ageText.setOnClickListener(this);

        extraText = (TextView) view.findViewById(R.id.textView3);
        extraText.setOnClickListener(this);

        scrollView = (ScrollView) view.findViewById(com.mobile.auth.R.id.scrollView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar_mzy_teacher);

        finishBtn = (TextView) view.findViewById(R.id.finish_btn);
        finishBtn.setOnClickListener(this);

    }

    private void initData(){

        // Copies order fields straight into the views, so order must be non-null before this runs.
        orderNumberText.setText(order.getOrderno());
        createTimeText.setText(order.getCreatedAt());
        payStateText.setText(order.getStatusName());
        // Joins the two appointment fields with one space, for example "D" and "T" become "D T". A
        // null field is printed as the word null by string concatenation.
        orderTimeText.setText(order.getYuyueDate()+" "+order.getYuyueTime());
        nameText.setText(order.getName());
        phoneText.setText(order.getMobilephone());
        genderText.setText(order.getGender());
        // The age view shows the birthday value exactly as the server sent it, with no age
        // calculation.
        ageText.setText(order.getBirthday());
        describeText.setText(order.getRemark());

        // Button states depend on paymentStatus and status. "1"/"0" shows confirm and cancel and
        // hides finish. "1"/"1" shows the action label and finish and hides cancel. Status "2" or
        // "3" shows an end label and hides cancel and finish. Any other combination leaves every
        // button unchanged.
        if("1".equals(order.getPaymentStatus()) && "0".equals(order.getStatus())){
            payBtn.setText(R.string.client_verify);
            payBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);

            finishBtn.setVisibility(View.GONE);
        }else if("1".equals(order.getPaymentStatus()) && "1".equals(order.getStatus())){
            payBtn.setText(R.string.client_touch_action);
            payBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);
            finishBtn.setVisibility(View.VISIBLE);

        }else if("2".equals(order.getStatus())){
            payBtn.setText(R.string.client_already_end);
            payBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);

            finishBtn.setVisibility(View.GONE);
        }else if("3".equals(order.getStatus())){
            payBtn.setText(R.string.client_order_end);
            payBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);

            finishBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 拨号方法
     *
     * @param phoneNum 电话号码
     */
    private void dialPhone(String phoneNum){


        Method method1 = null;
        try {
            // Dialing goes through the hidden getITelephony method found by reflection, then its
            // dial method. Each step has its own try. If the lookup fails, method1 stays null and
            // the invoke below throws inside the second try. Every failure is printed and then
            // opens the dialer with the number instead.
            Class<TelephonyManager> c = TelephonyManager.class;
            // getITelephony 是方法名
            method1 = c.getDeclaredMethod("getITelephony", (Class[]) null);
            method1.setAccessible(true);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // getSystemService(String name)根据Name取得相应的Service:TELEPHONY_SERVICE
            TelephonyManager telephonyService = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // If getITelephony returns null, invoke.getClass() throws a NullPointerException, and
            // the same catch sends the user to the dialer.
            Object invoke = method1.invoke(telephonyService, (Object[]) null);
            Method call = invoke.getClass().getDeclaredMethod("dial", String.class);
            call.invoke(invoke, phoneNum);
        }catch (Exception e){
            e.printStackTrace();
            // ACTION_DIAL opens the dialer with "tel:" plus the number filled in and does not
            // place the call itself.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum)));
        }
    }

    /**
     * Formats the current instant as yyyy-MM-dd HH:mm:ss in a fixed UTC+8 zone, whatever the
     * device zone is. For example, an instant at 00:30 UTC prints with hours and minutes 08:30.
     */
    private String formatNow() {

        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
        // 设置时区
        TimeZone tz = TimeZone.getTimeZone("GMT+08:00");
        sdf.setTimeZone(tz);
        return sdf.format(new Date(System.currentTimeMillis()));

    }

    /**
     * Same pattern and fixed UTC+8 zone as formatNow, applied to a given epoch-millisecond value.
     */
    private String formatTime(long timeMillis) {

        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
        // 设置时区
        TimeZone tz = TimeZone.getTimeZone("GMT+08:00");
        sdf.setTimeZone(tz);
        return sdf.format(new Date(timeMillis));

    }

    /**
     * Returns false for every back press. What false means is decided by the code that calls
     * onBackPressed2.
     */
    @Override
    public boolean onBackPressed2() {
        return false;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.phone_number_tv:
                dialPhone(order.getMobilephone());
                break;
            case R.id.menu_btn:
                // Pops this screen only when the back stack has an entry. With an empty stack the
                // tap does nothing.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.once_pay:

                // Uses the same paymentStatus/status tests as initData, so the action matches the
                // label on the button. "1"/"0" opens the confirm dialog and "1"/"1" posts
                // start_consultation. A status of "2" falls through all three branches.
                if("1".equals(order.getPaymentStatus()) && "0".equals(order.getStatus())){

                    if(NetworkUtils.isNetworkAvailable(getContext())){

                        showConfirmDialog(orderNo);

                    }else {
                        Toast.makeText(getContext(),getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }else if("1".equals(order.getPaymentStatus()) && "1".equals(order.getStatus())){


                    if(NetworkUtils.isNetworkAvailable(getContext())){

                        // Posts user_id and orderno, where orderno is the orderNo argument. The
                        // app parameters are added to the URL first.
                        String url = "https://api.app.example/apiv3/app/a2i/guide/teacher/start_consultation";
                        url = UrlBuilder.appendAppParams(url);
                        Map<String,String> params = new HashMap<>();
                        params.put("user_id",String.valueOf(CrashApplication.getInstance().getUid()));
                        params.put("orderno",orderNo);

                        new AuthRequest(getContext(), Request.Method.POST, url,

                                "teacher_start_consultation", params, "", false){
                            @Override
                            public void onError(VolleyError error) {

                                error.printStackTrace();
                            }

                            @Override
                            public void onSuccess(String response) {

                                // The toast appears whenever the response parses as JSON, whatever
                                // its code field holds. A parse error only prints the stack trace.
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    Toast.makeText(ClientDetailsFragment.this.getActivity(),"在线咨询功能升级中",Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                    }else {
                        Toast.makeText(getContext(),getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }else if("3".equals(order.getStatus())){

                    if(NetworkUtils.isNetworkAvailable(getContext())){


                    }else {
                        Toast.makeText(getContext(),getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.cancel_btn:

                // Cancel and finish check the network here and again when the user confirms,
                // because the connection can drop while the dialog is open.
                if(NetworkUtils.isNetworkAvailable(getContext())) {

                    showCancelDialog();
                }else {
                    Toast.makeText(getContext(),getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.finish_btn:

                if(NetworkUtils.isNetworkAvailable(getContext())) {

                    // Uses the number from the loaded order rather than the orderNo argument.
                    showFinishDialog(order.getOrderno());
                }else {
                    Toast.makeText(getContext(),getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if(rootView==null){

            // 初始化layout
            rootView = inflater.inflate(R.layout.client_details, null);
            // getArguments() must be non-null here, or this line throws. A missing "order_no" key
            // leaves orderNo null.
            orderNo = getArguments().getString("order_no");
            orderId = getArguments().getInt("orderId");

            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.nopho)
                    .showImageOnFail(R.drawable.nopho)
                    .cacheInMemory(true).cacheOnDisk(true).build();
            initViews(rootView);
        }

        this.currentUser = CrashApplication.getInstance().getCurrentUser();

        // A view can have only one parent. Detaching the cached view from its old container keeps
        // the new container's addView from throwing IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so the screen shows the current state when the user returns
        // from another screen or the dialer.
        loadOrderDetail();
    }

    /**
     * Asks for confirmation and, on OK, posts user_id and orderno to the finish endpoint. The URL
     * is signed by buildSignedUrl and the request goes on the app-wide Volley queue.
     */
    public void showFinishDialog(String orderno){

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.client_order_finish);
        builder.setTitle(R.string.warm_prompt);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, int which) {

                // The network is checked again at tap time because it may have changed since the
                // dialog opened.
                if(NetworkUtils.isNetworkAvailable(getContext())){

                    String url = "https://api.app.example/v1/guide/teacher_finish_order";
                    url = UrlBuilder.buildSignedUrl(url,false);
                    Map<String,String> params = new HashMap<>();
                    params.put("user_id",String.valueOf(CrashApplication.getInstance().getUid()));
                    params.put("orderno",orderno);

                    JsonRequest request = new JsonRequest(Request.Method.POST,
                            url,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {

                                    try {

                                        // This endpoint's code is read as a string and compared
                                        // with "0", while the other endpoints read it as an int.
                                        // On success the order reloads so the buttons change. On
                                        // any other code the server message is shown and dismiss
                                        // is not called.
                                        if("0".equals(jsonObject.getString("code"))){

                                            Toast.makeText(getContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                                            loadOrderDetail();
                                            dialog.dismiss();
                                        }else {
                                            Toast.makeText(getContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        dialog.dismiss();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {

                                    volleyError.printStackTrace();
                                    // Shows the toast only while the fragment is attached, because
                                    // getContext() is null after it is detached.
                                    if(ClientDetailsFragment.this.isAdded()){
                                        Toast.makeText(ClientDetailsFragment.this.getContext(), R.string.client_fail_toast, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            },
                            params);

                    // JsonRequest is sent only by adding it to this shared queue. The AuthRequest
                    // calls in this class are not added to any queue here.
                    CrashApplication.getHttpQueue().add(request);
                }else {
                    Toast.makeText(getContext(),getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Asks whether to cancel the order. On OK it posts user_id and the loaded order's number to
     * cancel_order.
     */
    public void showCancelDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.client_no_renew);
        builder.setTitle(R.string.warm_prompt);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, int which) {

                if(NetworkUtils.isNetworkAvailable(getContext())){

                    String url = "https://api.app.example/apiv3/app/a2i/guide/teacher/cancel_order";
                    url = UrlBuilder.appendAppParams(url);
                    Map<String,String> params = new HashMap<>();
                    params.put("user_id",String.valueOf(CrashApplication.getInstance().getUid()));
                    // Reads the order number when the user confirms, so it reflects the most
                    // recently loaded order.
                    params.put("orderno",getOrder(ClientDetailsFragment.this).getOrderno());

                    new AuthRequest(getContext(), Request.Method.POST, url,

                            "teacher_cancel_order", params, "", false){

                        @Override
                        public void onError(VolleyError error) {

                            error.printStackTrace();

                            // This error toast checks isAdded, and the success path below returns
                            // early when the fragment is no longer added.
                            if(ClientDetailsFragment.this.isAdded()){

                                Toast.makeText(ClientDetailsFragment.this.getContext(), R.string.client_fail_toast, Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();

                        }

                        @Override
                        public void onSuccess(String response) {

                            if(!ClientDetailsFragment.this.isAdded()){
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // Code 0 means success and triggers a reload so the cancel button
                                // hides. Both outcomes show the server's message.
                                if(jsonObject.getInt("code") == 0){

                                    loadOrderDetail();
                                    Toast.makeText(ClientDetailsFragment.this.getContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                                }else {

                                    Toast.makeText(ClientDetailsFragment.this.getContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            } catch (JSONException e) {
                                // A response that is not valid JSON, or has no code or message
                                // field, shows the generic failure toast and closes the dialog.
                                e.printStackTrace();

                                Toast.makeText(ClientDetailsFragment.this.getContext(), R.string.client_fail_toast, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }
                    };

                }else {

                    Toast.makeText(getContext(),getString(R.string.no_network), Toast.LENGTH_SHORT).show();

                }
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Asks the teacher to accept the order. On OK it posts user_id and the orderNo argument to
     * confirm_order.
     */
    public void showConfirmDialog(String orderno){

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.client_jiedan_sure);
        builder.setTitle(R.string.warm_prompt);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, int which) {

                // When the device is offline this has no else branch, so the tap sends nothing and
                // shows no toast.
                if(NetworkUtils.isNetworkAvailable(getContext())){

                    Map<String, String> params = new HashMap<>();

                    String url = "https://api.app.example/apiv3/app/a2i/guide/teacher/confirm_order";
                    url = UrlBuilder.appendAppParams(url);
                    params.put("user_id",String.valueOf(CrashApplication.getInstance().getUid()));
                    params.put("orderno",orderno);

                    new AuthRequest(getContext(), Request.Method.POST,

                            url, "teacher_confirm_order", params,
                            "", false){
                        @Override
                        public void onError(VolleyError error) {

                            error.printStackTrace();
                            dialog.dismiss();
                        }

                        @Override
                        public void onSuccess(String response) {

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Code 0 reloads the order, which moves the buttons to the "1"/"1"
                                // state once the server reports it. The catch takes any exception,
                                // including a toast on a detached fragment, and closes the dialog.
                                if(jsonObject.getInt("code") == 0){

                                    loadOrderDetail();
                                    Toast.makeText(ClientDetailsFragment.this.getContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();

                                }else {
                                    Toast.makeText(ClientDetailsFragment.this.getContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();

                                }
                                dialog.dismiss();
                            } catch (Exception ex) {

                                ex.printStackTrace();
                                dialog.dismiss();

                            }
                        }
                    };

                }

            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Static accessors that take the fragment explicitly. The anonymous request callbacks use them
     * to reach its fields.
     */
    public static ClientOrder getOrder(ClientDetailsFragment task) {
        return task.order;
    }

    public static void setOrder(ClientDetailsFragment task,ClientOrder ord) {
        task.order = ord;
    }

    public static ProgressBar getProgressBar(ClientDetailsFragment task) {
        return task.progressBar;
    }

    public static ScrollView getScrollView(ClientDetailsFragment task) {
        return task.scrollView;
    }

    /**
     * Runs initData, so order must already be set, as setOrder does just before the call in
     * loadOrderDetail.
     */
    public static void reloadData(ClientDetailsFragment task) {
        task.initData();
    }


    /**
     * Shows the progress bar and GETs the order by orderId. The bar is hidden and the scroll view
     * shown only when the response has code 0. On a network error, a non-zero code or a parse
     * failure the bar stays visible.
     */
    public void loadOrderDetail(){

        progressBar.setVisibility(View.VISIBLE);

        String url = "https://api.app.example/apiv3/app/a2i/oc/guide/order/get/"+orderId;
        url = UrlBuilder.appendAppParams(url);

        new AuthRequest(getContext(), Request.Method.GET, url,

                "guide_order_detail", false){

            @Override
            public void onError(VolleyError error) {

                error.printStackTrace();

            }

            @Override
            public void onSuccess(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper objectMapper = new ObjectMapper();
                    // ignore unknown
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    if(jsonObject.getInt("code") == 0){

                        // Expects a body shaped like {"code":0,"data":{"order":{...}}}. A missing
                        // data or order key throws a JSONException, which the catch below prints.
                        JSONObject data = jsonObject.getJSONObject("data").getJSONObject("order");
                        // The order must be stored before reloadData, because initData reads it.
                        setOrder(ClientDetailsFragment.this, objectMapper.readValue(data.toString(),ClientOrder.class));
                        reloadData(ClientDetailsFragment.this);

                        getProgressBar(ClientDetailsFragment.this).setVisibility(View.GONE);
                        getScrollView(ClientDetailsFragment.this).setVisibility(View.VISIBLE);
                    }else {
                        Toast.makeText(ClientDetailsFragment.this.getContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }
}
