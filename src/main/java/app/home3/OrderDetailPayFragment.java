/*
 * Shows one consultation order and offers the actions its state allows. onCreateView inflates and
 * binds the layout once and reads the order id and number from the arguments. Each onResume calls
 * loadOrderDetail, which fetches the order and its guide, stores them in the order and guide
 * fields, and has initData fill the views and pick the visible buttons. onClick reads those same
 * fields, so every action works on the last loaded order. A successful cancel or finish calls
 * loadOrderDetail again to redraw the screen.
 */
package app.home3;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.DateUtils;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import enums.OrderType;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import androidx.annotation.Nullable;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.OrderStateActivity;
import net.syrivik.mima96.activity.PayActivity;
import net.syrivik.mima96.activity.TeacherRateActivity;
import net.syrivik.mima96.activity.WebViewCommonActivity;
import net.syrivik.mima96.domain.ConsultOrder;
import net.syrivik.mima96.domain.GuidesNew;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.ui.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every view that bindViews wires. onClick dispatches on the view
 * id.
 */
public class OrderDetailPayFragment extends SelectableFragment implements View.OnClickListener {
    public static final String FINISH_ACTION = "FRAGMENT_FINISH";

    /**
     * view
     */
    public View rootView;
    public ImageButton menuButton;
    public TextView titleView;
    public ImageView serviceButton;
    public RelativeLayout recommendLayout;
    public TextView orderNumberView;
    public TextView createTimeView;
    public TextView payStateView;
    public CircleImageView headPhotoView;
    public TextView teacherNameView, orderModelView, amountView, describeView, orderTimeView;

    public Button payButton;
    public TextView offOrderView, commonProblemView;
    public ProgressBar progressBar;
    public ScrollView scrollView;

    /**
     * data
     */
    public Member currentUser;
    public ConsultOrder order;
    public GuidesNew guide;
    public View lineView;
    public TextView finishButton;

    /**
     * Request code that onRequestPermissionsResult matches before placing the call to the service
     * number.
     */
    public final int callPermissionCode = 1;

    public DisplayImageOptions imageOptions; // 加载图片配置
    /**
     * Five tag lists filled from the rate tag reply, one per array element in order, and passed to
     * the rating screen as des1 to des5.
     */
    public ArrayList<String> rateTags1 = new ArrayList<>();
    public ArrayList<String> rateTags2 = new ArrayList<>();
    public ArrayList<String> rateTags3 = new ArrayList<>();
    public ArrayList<String> rateTags4 = new ArrayList<>();
    public ArrayList<String> rateTags5 = new ArrayList<>();
    /**
     * Shared ImageLoader singleton, used with imageOptions to load the guide photo into
     * headPhotoView.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageLoadListener = new FadeInDisplayListener();
    /**
     * Order number read from the "order_no" argument. The finish action sends this value, not the
     * number of the loaded order.
     */
    public String orderNo;
    public String servicePhone;
    public String guidePhone;
    /**
     * Read from the "order_id" argument and used as the last path segment of the detail URL; it
     * stays 0 until onCreateView reads it.
     */
    public int orderId = 0;

    /**
     * Looks up each view in the inflated layout and stores it in a field, then registers this
     * fragment as the listener for menu, service, pay state, cancel, pay, common problem and
     * finish. onCreateView runs it only once per rootView, so the listeners are never registered
     * twice.
     */
    private void bindViews(View v) {
        menuButton = (ImageButton) v.findViewById(R.id.menu_btn);
        titleView = (TextView) v.findViewById(R.id.txtAppTitle);
        serviceButton = (ImageView) v.findViewById(R.id.relation_service);

        serviceButton.setOnClickListener(this);
        recommendLayout = v.findViewById(R.id.rl_recommend);
        orderNumberView = (TextView) v.findViewById(R.id.order_number);
        createTimeView = (TextView) v.findViewById(R.id.order_create_time);
        payStateView = (TextView) v.findViewById(R.id.pay_state);

        payStateView.setOnClickListener(this);
        headPhotoView = (CircleImageView) v.findViewById(R.id.order_headpho);
        teacherNameView = (TextView) v.findViewById(R.id.teacher_name_pay_order);
        orderModelView = (TextView) v.findViewById(R.id.order_model);
        amountView = (TextView) v.findViewById(R.id.money_order_pay);
        describeView = (TextView) v.findViewById(R.id.describe);
        orderTimeView = (TextView) v.findViewById(R.id.order_time);
        scrollView = v.findViewById(com.mobile.auth.R.id.scrollView);
        progressBar = v.findViewById(R.id.progressbar_mzy_teacher);

        menuButton.setOnClickListener(this);

        offOrderView = (TextView) v.findViewById(R.id.off_order);

        offOrderView.setOnClickListener(this);
        payButton = (Button) v.findViewById(R.id.once_pay);
        payButton.setOnClickListener(this);
        // Stays visible until loadOrderDetail hides it, after a successful load or a non-zero
        // reply code.
        progressBar.setVisibility(View.VISIBLE);
        commonProblemView = (TextView) v.findViewById(R.id.common_problem);
        commonProblemView.setOnClickListener(this);
        lineView = v.findViewById(R.id.view_line);

        finishButton = v.findViewById(R.id.finish_btn);
        finishButton.setOnClickListener(this);
    }

    /**
     * Needs order to be non-null, so it runs only from loadOrderDetail after the fields are
     * parsed. Apart from the buttons, it copies the order number, status name, guide, service,
     * amount, remark, creation time and appointment date and time into the views.
     */
    private void initData() {

        // Buttons depend on the (paymentStatus, status) pair, compared as strings, and the first
        // matching branch wins. The last two branches match status "3" whatever the payment status
        // is: rateStatus "0" shows the rate button and any other rate status hides the buttons.
        // Pairs not listed leave the buttons as the layout or the previous call set them.
        if ("0".equals(order.getPaymentStatus()) && "0".equals(order.getStatus())) {
            payButton.setVisibility(View.VISIBLE);
            offOrderView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);
            payButton.setText(getString(R.string.course_pay_promptly));
        } else if ("0".equals(order.getPaymentStatus()) && "2".equals(order.getStatus())) {
            payButton.setVisibility(View.GONE);
            offOrderView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            finishButton.setVisibility(View.GONE);
            payButton.setText(getString(R.string.consult_cancel_alerdy));
        } else if ("1".equals(order.getPaymentStatus()) && "0".equals(order.getStatus())) {
            offOrderView.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);
        } else if ("1".equals(order.getPaymentStatus()) && "1".equals(order.getStatus())) {
            payButton.setVisibility(View.VISIBLE);
            offOrderView.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);

            // The appointment datetime string is compared with the current GMT+08:00 time string.
            // Only a positive result shows the finish button, and a result of exactly 0 hides it.
            int a = DateUtils.minutesBetween(order.getYuyueDatetime(), currentTimeString());


            //预约时间之后才显示完成咨询按钮
            if (a > 0)
                finishButton.setVisibility(View.VISIBLE);
            else
                finishButton.setVisibility(View.GONE);

            payButton.setText(getString(R.string.consult_start_zixun));
        } else if ("1".equals(order.getPaymentStatus()) && "2".equals(order.getStatus())) {
            payButton.setVisibility(View.VISIBLE);
            offOrderView.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);
            payButton.setText(getString(R.string.consult_cancel_alerdy));
        } else if ("3".equals(order.getStatus()) && "0".equals(order.getRateStatus())) {
            payButton.setVisibility(View.VISIBLE);
            offOrderView.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);
            payButton.setText(getString(R.string.consult_rate));
        } else if ("3".equals(order.getStatus())) {
            payButton.setVisibility(View.GONE);
            offOrderView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            finishButton.setVisibility(View.GONE);
        }
        //订单号赋值
        orderNumberView.setText(order.getOrderno());

        //订单状态
        payStateView.setText(order.getStatusName());


        // With a guide, its name and cover photo are shown. Without one, the name view keeps its
        // old text and a fixed launcher image is loaded instead.
        if (guide != null) {
            teacherNameView.setText(guide.getName());
            imageLoader.displayImage(guide.getCoverPath(), headPhotoView, imageOptions, imageLoadListener);
        } else {
            imageLoader.displayImage("https://cdn.app.example/img/ic_launcher136.png", headPhotoView, imageOptions, imageLoadListener);
        }

        orderModelView.setText(order.getServiceName());

        // The amount is shown as the yen/yuan sign followed by String.valueOf of the amount, so
        // its form depends on the getter's type: an int 50 shows "¥50", a double shows "¥50.0".
        amountView.setText("¥" + String.valueOf(order.getAmount()));

        describeView.setText(order.getRemark());

        createTimeView.setText(order.getCreatedAt());

        // Appointment date and time are joined with a single space. A null part shows as the text
        // "null".
        orderTimeView.setText(order.getYuyueDate() + " " + order.getYuyueTime());
    }


    /**
     * 拨打电话（直接拨打）
     *
     * @param phoneNum 电话号码
     */
    private void dialPhone(String phoneNum) {

        // getITelephony is a hidden TelephonyManager method reached by reflection. If the lookup
        // fails, method stays null and the invoke below throws. Every failure is printed and then
        // opens the dialer with the number instead.
        Method method = null;
        try {
            // Passing null as the parameter array asks for the no-argument overload. setAccessible
            // is needed because the method is hidden.
            method = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[]) null);
            method.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Needs the fragment to be attached, because getActivity() supplies the system
            // service.
            TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            Object telephony = method.invoke(manager, (Object[]) null);//获取到ITelephony 对象
            Method method1 = telephony.getClass().getDeclaredMethod("dial", String.class);//获取拨打电话的方法
            method1.invoke(telephony, phoneNum);
        } catch (Exception e) {
            e.printStackTrace();
            // ACTION_DIAL only opens the dialer with the number filled in, so the user still has
            // to press call and no call permission is needed.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum)));
        }
    }

    /**
     * 当前时间
     */
    private String currentTimeString() {
        // Gives the current time as "yyyy-MM-dd HH:mm:ss" in GMT+08:00 whatever the device zone
        // is. That keeps it comparable with the appointment datetime in initData and in the pay
        // check. Each call makes a new formatter, so no formatter state is shared between calls.
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        myFmt2.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date now = new Date(System.currentTimeMillis());
        String timeString = myFmt2.format(now);
        return timeString;
    }

    /**
     * Formats a time in milliseconds since the epoch with the same pattern and the same fixed
     * GMT+08:00 zone as currentTimeString.
     */
    private String formatTime(long time) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        myFmt2.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String timeString = myFmt2.format(new Date(time));
        return timeString;
    }


    @Override
    public boolean onBackPressed2() {
        // Returns false in every case and takes no other action.
        return false;
    }

    @Override
    public void onClick(View v) {
        // The order-dependent cases read the order field, so they expect loadOrderDetail to have
        // finished at least once.
        switch (v.getId()) {
            case R.id.menu_btn:
                getActivity().onBackPressed();
                break;
            case R.id.pay_state: {
                Intent intent = new Intent(getActivity(), OrderStateActivity.class);
                // OrderStateActivity receives the loaded order number under the key "order".
                intent.putExtra("order", order.getOrderno());
                startActivity(intent);
                break;
            }
            case R.id.off_order: {
                confirmCancel();

                break;
            }
            case R.id.relation_service:
                // Tries the direct call through reflection first, and dialPhone falls back to the
                // dialer if that fails.
                dialPhone("4000000000");

                break;

            //常见问题列表
            case R.id.common_problem:
                // The help page opens in WebViewCommonActivity only when a network is available;
                // otherwise only a toast appears.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    String url = "https://wx.app.example/bulletin/detail/235";
                    Intent intent = new Intent(getContext(), WebViewCommonActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", getString(R.string.teacher_common_problem));
                    // Adds FLAG_ACTIVITY_NEW_TASK to the activity start. Here it is started from
                    // the fragment's own context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.once_pay:


                // The action depends on the same status pairs as initData. ("0","0") pays,
                // ("1","1") starts the consultation and ("1","3") opens rating. The pairs
                // ("0","2"), ("1","0") and ("1","2") do nothing when clicked.
                if ("0".equals(order.getPaymentStatus()) && "0".equals(order.getStatus())) {
                    //检查是否时间到期
                    int a = DateUtils.minutesBetween(order.getYuyueDatetime(), currentTimeString());
                    // Payment goes ahead only when the time difference is negative. Zero or a
                    // positive value shows the consult_order_last toast instead.
                    if (a < 0) {


                        // The product carries the guide id as its id and the order id as orderId,
                        // with the service name as both subject and body. The amount string is
                        // used as both price and original price.
                        Product product = new Product();
                        product.setId(String.valueOf(order.getGuideId()));
                        product.setOrderId(String.valueOf(order.getId()));
                        product.setSubject(order.getServiceName());
                        product.setBody(order.getServiceName());
                        product.setPrice(String.valueOf(order.getAmount()));
                        product.setOrginPrice(String.valueOf(order.getAmount()));
                        // Marks the product with the GUIDE_PAY order type value before it goes to
                        // PayActivity as a Serializable extra under "product".
                        product.setOrderType(OrderType.GUIDE_PAY.getValue());

                        Intent intent = new Intent(getContext(), PayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("product", product);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.consult_order_last), Toast.LENGTH_SHORT).show();
                    }

                } else if ("0".equals(order.getPaymentStatus()) && "2".equals(order.getStatus())) {

                } else if ("1".equals(order.getPaymentStatus()) && "0".equals(order.getStatus())) {

                } else if ("1".equals(order.getPaymentStatus()) && "1".equals(order.getStatus())) {
                    // Posts the user id and order number to the start consultation endpoint. Any
                    // reply that parses as JSON shows the same fixed toast whatever its content, a
                    // parse failure is only printed, and onError only prints.
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        String url = "https://api.app.example/apiv3/app/a2i/oc/guide/order/start_consultation";
                        url = UrlBuilder.appendAppParams(url);

                        Map<String, String> params = new HashMap<>();

                        params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
                        params.put("orderno", order.getOrderno());


                        // Building the anonymous AuthRequest is the only step taken. Its onSuccess
                        // or onError then handles the reply.
                        new AuthRequest(getContext(), Request.Method.POST, url, "order_start_consultation", params, "", false) {
                            @Override
                            public void onError(VolleyError error) {
                                error.printStackTrace();
                            }

                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    Toast.makeText(getContext(), "在线咨询功能升级中", Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        };


                    } else {
                        Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }


                } else if ("1".equals(order.getPaymentStatus()) && "2".equals(order.getStatus())) {

                } else if ("1".equals(order.getPaymentStatus()) && "3".equals(order.getStatus())) {

                    // Only the pair ("1","3") reaches rating. A status "3" order with another
                    // payment status shows the rate button in initData but does nothing when
                    // clicked.
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        String url2 = "https://api.app.example/apiv3/app/a2i/guide/rate/tags_list/" + CrashApplication.getInstance().getUid() + "/" + order.getOrderno();
                        url2 = UrlBuilder.appendAppParams(url2);

                        // GET request with the user id and order number as path segments, followed
                        // by the app parameters.
                        new AuthRequest(getContext(), Request.Method.GET, url2, "rate/tags_list", false) {
                            @Override
                            public void onError(VolleyError error) {
                                error.printStackTrace();
                                // getString needs an attached fragment, so the error toast appears
                                // only while the fragment is added.
                                if (isAdded())
                                    Toast.makeText(getContext(), getString(R.string.error_warning), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    if (object.getInt("code") == 0) {
                                        // The lists are cleared first so that tapping rate again
                                        // refills them instead of adding the tags a second time.
                                        rateTags1.clear();
                                        rateTags2.clear();
                                        rateTags3.clear();
                                        rateTags4.clear();
                                        rateTags5.clear();

                                        ObjectMapper mapper = new ObjectMapper();
                                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                                        JSONObject jsonObject = object.getJSONObject("data");
                                        JSONArray array = jsonObject.getJSONArray("tagsList");
                                        for (int i = 0; i < array.length(); i++) {
                                            Object obj = array.get(i);
                                            // Each element is turned into text and stripped of
                                            // quotes and square brackets, then split on commas.
                                            // For example, the element ["A","B"] becomes the text
                                            // A,B and then the tags A and B.
                                            String[] tempArray = obj.toString().replaceAll("\"", "").replaceAll("]", "").replaceAll("\\[", "").split(",");

                                            // Elements 0 to 4 fill rateTags1 to rateTags5.
                                            // Elements after index 4 are read and dropped. With
                                            // fewer than five elements, the remaining lists stay
                                            // empty.
                                            if (i == 0) {
                                                for (int j = 0; j < tempArray.length; j++) {
                                                    rateTags1.add(tempArray[j]);
                                                }
                                            }

                                            if (i == 1) {
                                                for (int j = 0; j < tempArray.length; j++) {
                                                    rateTags2.add(tempArray[j]);
                                                }
                                            }

                                            if (i == 2) {
                                                for (int j = 0; j < tempArray.length; j++) {
                                                    rateTags3.add(tempArray[j]);
                                                }
                                            }
                                            if (i == 3) {
                                                for (int j = 0; j < tempArray.length; j++) {
                                                    rateTags4.add(tempArray[j]);
                                                }
                                            }

                                            if (i == 4) {
                                                for (int j = 0; j < tempArray.length; j++) {
                                                    rateTags5.add(tempArray[j]);
                                                }
                                            }


                                        }
                                        Intent intent = new Intent(getContext(), TeacherRateActivity.class);
                                        intent.putExtra("orderno", order.getOrderno());
                                        // The image extra is the order user's photo when userInfo
                                        // is present, and a fixed launcher image URL otherwise.
                                        if (order.getUserInfo() != null)
                                            intent.putExtra("img", order.getUserInfo().getPhotoM());
                                        else {
                                            intent.putExtra("img", "https://cdn.app.example/img/ic_launcher136.png");
                                        }


                                        intent.putStringArrayListExtra("des1", rateTags1);
                                        intent.putStringArrayListExtra("des2", rateTags2);
                                        intent.putStringArrayListExtra("des3", rateTags3);
                                        intent.putStringArrayListExtra("des4", rateTags4);
                                        intent.putStringArrayListExtra("des5", rateTags5);

                                        startActivity(intent);

                                    } else {
                                        // A non-zero code shows the server message and does not
                                        // open the rating screen.
                                        Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // A missing key or a value of the wrong type is printed here,
                                    // and no rating screen opens.
                                    e.printStackTrace();
                                }

                            }

                        };


                    } else {
                        Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }


                break;

            case R.id.finish_btn: //完成咨询

                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    // Checks the network before showing the dialog. confirmFinish checks again
                    // when the user confirms.
                    confirmFinish(orderNo);
                } else {
                    Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }


                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // rootView is kept across view recreation, so inflating, arguments and bindViews happen
        // only for the first view. Later calls reuse the same views and fields.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.order_details_pay, null);
            //共享同一组默认配置
            imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nopho)
                    .showImageOnFail(R.drawable.nopho).cacheInMemory(true)
                    .cacheOnDisk(true).build();

            // getArguments() must be non-null. getInt gives 0 when "order_id" is missing, and
            // loadOrderDetail then requests order 0.
            orderNo = getArguments().getString("order_no");
            orderId = getArguments().getInt("order_id");
            bindViews(rootView);

        }
        //登陆用户
        currentUser = CrashApplication.getInstance().getCurrentUser();

        // A view can have only one parent. The kept rootView is removed from its old container so
        // that the framework's addView does not throw IllegalStateException.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case callPermissionCode: {
                // An empty result array, as from a cancelled request, counts as a refusal and
                // shows the failure toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    // ACTION_CALL places the call straight away to the same fixed service number
                    // that the service button uses, with no dialer step.
                    intent.setAction("android.intent.action.CALL");
                    intent.setData(Uri.parse("tel:" + "4000000000"));
                    startActivity(intent);

                } else {
                    Toast.makeText(getActivity(), "授权失败！", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Fetches the order on every resume, so coming back from payment, rating or the state
        // screen shows the current server state.
        loadOrderDetail();
    }


    //完成咨询
    public void confirmFinish(final String orderNo) {
        // Asks for confirmation. The positive button posts finish_order with the user id and the
        // given order number. The negative button only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.client_order_finish);
        builder.setTitle(R.string.warm_prompt);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // Connectivity is checked again here because it can change while the dialog is
                // open.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    String url = "https://api.app.example/apiv3/app/a2i/oc/guide/order/finish_order";

                    url = UrlBuilder.appendAppParams(url);
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
                    params.put("orderno", orderNo);


                    new AuthRequest(getContext(), Request.Method.POST, url, "/order/finish_order", params, "", false) {
                        @Override
                        public void onError(VolleyError error) {
                            // A failed request is only printed. No toast is shown and the screen
                            // is not refreshed.
                            error.printStackTrace();
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jo = new JSONObject(response);
                                // Code 0 shows the message, reloads the order so initData redraws
                                // the buttons, then dismisses. A non-zero code shows the message
                                // only.
                                if (jo.getInt("code") == 0) {

                                    Toast.makeText(getContext(), jo.getString("message"), Toast.LENGTH_SHORT).show();

                                    //立马刷新界面
                                    loadOrderDetail();


                                    dialog.dismiss();

                                } else {
                                    Toast.makeText(getContext(), jo.getString("message"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                // The dialog is also dismissed when the reply is not valid JSON.
                                e.printStackTrace();
                                dialog.dismiss();
                            }

                        }

                    };

                } else {
                    Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }

            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }


    //取消订单
    public void confirmCancel() {
        // Same flow as confirmFinish, but it sends order.getOrderno() from the loaded order to
        // cancel_order. Failures get a consult_cancel_failed toast.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.consult_wraning));
        builder.setTitle(R.string.warm_prompt);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    String url = "https://api.app.example/apiv3/app/a2i/oc/guide/order/cancel_order";

                    url = UrlBuilder.appendAppParams(url);
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
                    params.put("orderno", order.getOrderno());


                    new AuthRequest(getContext(), Request.Method.POST, url, "order/cancel_order", params, "", false) {
                        @Override
                        public void onError(VolleyError error) {
                            error.printStackTrace();
                            // The toast is guarded by isAdded because getString fails once the
                            // fragment is detached. The dialog is dismissed either way.
                            if (isAdded())
                                Toast.makeText(getContext(), getString(R.string.consult_cancel_failed), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jo = new JSONObject(response);
                                // Only code 0 reloads the order. Both codes show the server
                                // message, and the dialog is dismissed after either.
                                if (jo.getInt("code") == 0) {


                                    //立马刷新界面
                                    loadOrderDetail();

                                    Toast.makeText(getContext(), jo.getString("message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), jo.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getContext(), getString(R.string.consult_cancel_failed), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }

                        }

                    };
                } else {
                    Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }

            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }


    /**
     * 查询订单详情
     */
    public void loadOrderDetail() {


        // orderId, taken from the arguments in onCreateView, is the path segment. The same request
        // runs from onResume and after a successful cancel or finish.
        String url = "https://api.app.example/apiv3/app/a2i/oc/guide/order/get/" + orderId;
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(getContext(), Request.Method.GET, url, "guide_order_detail", false) {
            @Override
            public void onError(VolleyError error) {
                // After a failure, the progress bar is hidden but the content stays as it was.
                // Before the first success nothing but the toast is shown.
                if (isAdded()) {
                    Toast.makeText(getContext(), getString(R.string.error_warning), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }

                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // Unknown properties are ignored, so fields that ConsultOrder or GuidesNew
                    // lack do not make the parse fail.
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    if (jo.getInt("code") == 0) {
                        // data must hold both an order and a guide object. If either is missing,
                        // getJSONObject throws, the catch below prints it, and the earlier order,
                        // guide and views stay as they were.
                        JSONObject obj = jo.getJSONObject("data");
                        JSONObject obj1 = obj.getJSONObject("order");
                        JSONObject obj2 = obj.getJSONObject("guide");

                        // These assignments replace the fields that onClick and the dialogs read,
                        // so later clicks act on this reply.
                        order = mapper.readValue(obj1.toString(), ConsultOrder.class);
                        guide = mapper.readValue(obj2.toString(), GuidesNew.class);

                        initData();

                        // The content is revealed only after the first successful load. Until
                        // then, the progress bar that bindViews turned on stays visible unless the
                        // reply has a non-zero code.
                        progressBar.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);

                    } else {
                        // A non-zero code shows the server message and hides the progress bar. It
                        // leaves the scroll view as it was.
                        Toast.makeText(getContext(), jo.getString("message"), Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // Any parse failure is only printed. The fields stay as they were, and before
                    // the first success the progress bar stays visible.
                    e.printStackTrace();
                }

            }

        };

    }
}
