/*
 * Backs a ListView of EbillOrder rows and issues the network calls tied to them. getView recycles
 * row views through a tagged holder and fills them from the order. It colors the status by its
 * code and shows a pay button only for status "0"; that button opens PayActivity with a Product
 * built from the order. showConfirmDialog shows a two-button dialog whose confirm button calls
 * cancelEnroll, which posts a cancel request behind a progress dialog that the Handler closes when
 * either callback sends message 1. loginXiaoe fetches a token, calls startCourse to report the
 * device, and opens XiaoeWebViewActivity.
 */
package app.course.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.PhoneMasker;
import app.util.UrlBuilder;

import enums.OrderType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayActivity;
import net.syrivik.mima96.activity.XiaoeWebViewActivity;
import net.syrivik.mima96.domain.Enroll;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.domain.ebill.EbillOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class EbillOrderAdapter extends BaseAdapter {
    /**
     * Caches the eleven TextViews of one row, so a recycled row is refilled without repeating
     * findViewById.
     */
    public static class EbillOrderHolder {
        public TextView outTradeNo;
        public TextView payStatus;
        public TextView stuName;
        public TextView actInfo;
        public TextView source;
        public TextView createdAt;
        public TextView amount;
        public TextView balanceAmount;
        public TextView paymentAmount;
        public TextView orderAchievement;
        public TextView payBtn;
    }
    public Context context;

    public final LayoutInflater inflater;
    /**
     * Replaced by the list passed to the constructor; the adapter reads that same list object, so
     * changes to it show after notifyDataSetChanged.
     */
    public List<EbillOrder> orders = new ArrayList<>();

    public boolean busy = false;
    public boolean selectionLocked = false;

    /**
     * dialogView and dialog hold the most recently shown confirm dialog. Its button listeners
     * dismiss whatever dialog this field holds at click time.
     */
    public View dialogView;
    public AlertDialog dialog;

    /**
     * Created on the first showProgress call and reused for every later submission.
     */
    public ProgressDialog progressDialog;

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that builds the
     * adapter. Message 1, sent by both cancelEnroll callbacks, closes the progress dialog if it is
     * showing; the message's object is not read, and other codes are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1 :
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    return;
            }
        }
    };

    public EbillOrderAdapter(Context context, List<EbillOrder> orders) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.orders = orders;
    }

    public int getCount() {
        return orders.size();
    }

    public Object getItem(int position) {
        return orders.get(position);
    }

    /**
     * The row id is just the position, so ids do not stay with an order when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Set to true when cancelEnroll starts and back to false in both its error and success
     * callbacks.
     */
    public boolean submitting = false;

    public View getView(int position, View convertView, ViewGroup parent) {
        EbillOrderHolder holder;
        // A new row is inflated and its holder stored as the tag only when the ListView has no
        // view to recycle; otherwise the holder is read back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ebill_order_list_item, parent, false);
            holder = new EbillOrderHolder();
            holder.outTradeNo = (TextView) convertView.findViewById(R.id.outTradeNo);
            holder.payStatus = (TextView) convertView.findViewById(R.id.payStatus);
            holder.stuName = (TextView) convertView.findViewById(R.id.stuName);
            holder.actInfo = (TextView) convertView.findViewById(R.id.actInfo);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.balanceAmount = (TextView) convertView.findViewById(R.id.balanceAmount);
            holder.paymentAmount = (TextView) convertView.findViewById(R.id.paymentAmount);
            holder.orderAchievement = (TextView) convertView.findViewById(R.id.orderAchievement);
            holder.createdAt = (TextView) convertView.findViewById(R.id.createdAt);
            holder.source = (TextView) convertView.findViewById(R.id.source);
            holder.payBtn = (TextView) convertView.findViewById(R.id.pay_btn);
            convertView.setTag(holder);
        } else {
            holder = (EbillOrderHolder) convertView.getTag();
        }
        EbillOrder order = orders.get(position);
        holder.outTradeNo.setText(order.getOutTradeNo());
        holder.payStatus.setText(order.getStatusName());
        // Joins payer name, masked mobile number and the payer's mmk value with '/'.
        // PhoneMasker.mask hides part of the number before it is displayed.
        holder.stuName.setText(order.getPayerName()+ "/" + PhoneMasker.mask(order.getPayerMobilephone()) + "/" + order.getPayerMmk());
        holder.actInfo.setText(order.getActInfo());
        // Each amount is prefixed with the teacher_withdraw_fuhao string and concatenated, so a
        // null amount prints as the word null.
        holder.amount.setText(context.getString(R.string.teacher_withdraw_fuhao) + order.getAmount());
        holder.balanceAmount.setText(context.getString(R.string.teacher_withdraw_fuhao) + order.getBalanceAmount());
        holder.paymentAmount.setText(context.getString(R.string.teacher_withdraw_fuhao) + order.getPaymentAmount());
        holder.orderAchievement.setText(context.getString(R.string.teacher_withdraw_fuhao) + order.getOrderAchievement());
        holder.source.setText(order.getSource());
        holder.createdAt.setText(order.getCreatedAt());
        holder.payStatus.setText(order.getStatusName());
        // Reset on every bind because rows are recycled. Without this, a row that last showed an
        // unpaid order would keep its pay button.
        holder.payBtn.setVisibility(View.GONE);

        // Status is compared as a string: "0" shows the pay button and a red label, "1" a green
        // label, and anything else, including null, a gray label.
        if ("0".equals(order.getStatus())) {
            holder.payBtn.setVisibility(View.VISIBLE);
            holder.payStatus.setBackgroundColor(context.getResources().getColor(R.color.red));
        } else if ("1".equals(order.getStatus())) {
            holder.payStatus.setBackgroundColor(context.getResources().getColor(R.color.green));
        } else {
            holder.payStatus.setBackgroundColor(context.getResources().getColor(R.color.gray));
        }

        if ("0".equals(order.getStatus())
                || "1".equals(order.getStatus())
                || "2".equals(order.getStatus())) {

        } else if ("3".equals(order.getStatus())) {

        }

        // A new listener is set on every bind, so the captured order is always the one this row
        // currently shows.
        holder.payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDecimal paymentAmount = order.getPaymentAmount();
                int id = order.getId();


                // Both id and orderId carry the order id, and price and original price both carry
                // the payment amount; String.valueOf turns a null amount into "null".
                Product product = new Product();
                product.setId(String.valueOf(id));
                product.setOrderId(String.valueOf(id));
                product.setSubject(order.getActInfo());
                product.setBody(order.getActInfo());
                product.setPrice(String.valueOf(paymentAmount));
                product.setOrginPrice(String.valueOf(paymentAmount));
                product.setOrderType(OrderType.ACTIVITY_PHASE_SALE_ORDER.getValue());

                Intent intent = new Intent(context, PayActivity.class);
                Bundle bundle = new Bundle();
                // The Product reaches PayActivity as a Serializable extra under the key "product".
                bundle.putSerializable("product", product);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Flags submitting and shows the blocking progress dialog before the request is built, so the
     * user cannot trigger a second cancel while one is running.
     */
    public final void cancelEnroll(String orderId) {
        submitting = true;
        showProgress ();

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/ec2/enroll/cancel");
        Map<String , String> paramsMap = new HashMap<String, String>();
        // The user id comes from the application singleton, not from the order being cancelled.
        paramsMap.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
        paramsMap.put("orderId", orderId);
        paramsMap.put("cancelReason", "用户自己取消订单");

        new AuthRequest(context, 1, url, "enroll_cancel", paramsMap, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                submitting = false;
                // Closes the progress dialog on failure too; otherwise the non-cancelable dialog
                // would stay on screen.
                handler.sendMessage(handler.obtainMessage(1, true));
                Toast.makeText(context, context.getString(R.string.consult_cancel_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("enrollCancel {}", result);
                submitting = false;
                try {
                    JSONObject json = new JSONObject(result);
                    // Both branches show the server's message, so success and failure differ only
                    // in the text. The order list is not reloaded here.
                    if (0 == json.getInt("code")) {
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON, or lacks code or message, falls back to the
                    // generic cancel-failed text.
                    Toast.makeText(context, context.getString(R.string.consult_cancel_failed), Toast.LENGTH_SHORT).show();
                }
                // Placed after the try/catch, so the progress dialog closes whether parsing
                // succeeded or not.
                handler.sendMessage(handler.obtainMessage(1, true));
            }
        };
    }

    /**
     * The dialog is made non-cancelable, so back presses cannot hide it; only the Handler's
     * message 1 closes it.
     */
    public void showProgress () {
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("提交中...");
        progressDialog.show();
    }

    /**
     * Requests login tokens for the current user. On code 0 it reports the course start and opens
     * the web view with the enroll's address and title; on any other code it only shows the
     * server's message.
     */
    public final void loginXiaoe(Enroll enroll) {
        Log.i("xiaoe_login_init", "ajaxXiaoeLogin");
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv2/xiaoe/sdk/xe.sdk.account.login");
        Map<String , String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
        new AuthRequest(context, 1, url, "ajaxXiaoeLogin", paramsMap, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsob = new JSONObject(result);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // data is read before code is checked. A reply without a data object leaves it
                    // null, so a nonzero code still shows the server's message.
                    JSONObject data = jsob.optJSONObject("data");
                    if (0 == jsob.getInt("code")) {
                        // startCourse runs before the tokens are read. If data is null or lacks
                        // token_key or token_value, the exception is caught and printed and no
                        // activity opens, but the start report has already been sent.
                        startCourse(enroll);
                        String key = data.getString("token_key");
                        String value = data.getString("token_value");
                        Intent intent = new Intent(context, XiaoeWebViewActivity.class);
                        intent.putExtra("url", enroll.getXiaoeAddress());
                        intent.putExtra("title", enroll.getActivityTitle());
                        intent.putExtra("token_key", key);
                        intent.putExtra("token_value", value);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, jsob.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Reports that a course was started, sending the enroll id as orderId plus device and app
     * details. The reply is only logged and errors only printed, so nothing in the UI depends on
     * it.
     */
    public void startCourse(Enroll enroll) {
        Log.i("startCourse", "startCourse");
        // Build.BRAND is sent as devicemodel and Build.PRODUCT as devicename.
        String deviceModel = Build.BRAND;
        String deviceName = Build.PRODUCT;
        String deviceVersion = Build.VERSION.RELEASE;
        Map<String , String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
        paramsMap.put("orderId", String.valueOf(enroll.getId()));
        paramsMap.put("devicename", String.valueOf(deviceName));
        paramsMap.put("devicemodel", String.valueOf(deviceModel));
        paramsMap.put("deviceversion", String.valueOf(deviceVersion));
        paramsMap.put("appversion", context.getString(R.string.app_version_name));
        paramsMap.put("source", "Android");
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/ec2/enroll/start");

        new AuthRequest(context, 1, url,  "ajaxStartCourse", paramsMap, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
            }
        };
    }

    /**
     * Builds a new dialog on each call from common_dialog. Cancel only dismisses it, while sure
     * dismisses it and then cancels the order with the given id.
     */
    public void showConfirmDialog(String content, int viewId, String orderId) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
        // The content id comes from the com.mobile.auth R class. findViewById returns null, and
        // setText then throws, if common_dialog has no view with that id.
        TextView contentText = (TextView) dialogView.findViewById(com.mobile.auth.R.id.content);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        contentText.setText(content);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancelEnroll(orderId);
            }
        });
        // The content view is set after show() because AlertDialog installs its own layout when it
        // is first shown, which would replace a view set earlier.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }
}
