package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.android.volley.VolleyError;
import app.util.ToastUtil;

import net.syrivik.mima96.activity.cp.V9CountReportChildActivity;
import net.syrivik.mima96.activity.cp.V9CountReportChildVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportNVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;
import net.syrivik.mima96.activity.order.V9MyOrderActivity;
import org.json.JSONObject;

import app.common.AppConfig;
import app.common.JsonRequest;

import http.RetryPolicy;
import http.Request2;
import http.Response2;

/**
 * Screen that sends the deduction payment for a report, then closes the report screens and routes
 * to the next one according to source, refresh mode and report type.
 */
public class PayReportActivity extends Activity {
    /**
     * Static handle to the live instance, or null when none has been stored.
     */
    public static PayReportActivity instance = null;

    public String addressBookId;
    public String addressBookId2;

    public RelativeLayout payLayout;

    public ImageButton backButton;

    public ListView listView;

    public RelativeLayout contentLayout;

    public ImageView button2;

    public RelativeLayout footerLayout;
    public RelativeLayout aliPayLayout2;

    public Double amount;


    /**
     * Shows the progress dialog and queues the payment request built from setParams(). Both
     * listeners close the dialog again.
     */
    public final void requestPay(){
        showDialg();
        Request2<JSONObject> jsonRequest = new JsonRequest(1, "https://api.example/pay/dedcut/appPay",
                new Response2.ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is closed before the code is read, so it goes away on both
                        // success and failure replies.
                        if (getProgressDialog(PayReportActivity.this) != null && getProgressDialog(PayReportActivity.this).isShowing()) {
                            getProgressDialog(PayReportActivity.this).dismiss();
                        }
                            Log.i("TAG", "onResponse: "+response);
                        try {
                            // 支付失败
                            if (0 != response.getInt("code")) {
                                ToastUtil.showCenterToast(getContext(PayReportActivity.this), response.getString("message"));
                                return;
                            }
                            // 支付成功
                            Toast.makeText(getContext(PayReportActivity.this),"支付成功",Toast.LENGTH_SHORT).show();


                            // Closes the report screens still open behind this one, if they exist,
                            // before the next screen is started.
                            if (V9CountReportNVipActivity.instance != null) {
                                V9CountReportNVipActivity.instance.finish();
                            }

                            if (V9CountReportChildActivity.instance != null) {
                                V9CountReportChildActivity.instance.finish();
                            }

                            // Payments started from an order only broadcast a list refresh and
                            // never open a result screen.
                            if ("order".equals(getSourceType(PayReportActivity.this))) {
                                if (getRefreshMode(PayReportActivity.this) == 1) {
                                    Intent intent = new Intent();
                                    intent.setAction("action.add_refresh");
                                    intent.setAction("report_list1_refresh");
                                    sendBroadcast(intent);
                                } else if (getRefreshMode(PayReportActivity.this) == 2) {
                                    Intent intent = new Intent();
                                    intent.setAction("report_refresh");
                                    intent.setAction("report_list2_refresh");
                                    sendBroadcast(intent);
                                }
                            } else {
                                // 添加关系人支付成功后,进入测算结果,并刷新关系人列表
                                if (getRefreshMode(PayReportActivity.this) == 1) {
                                    // Only report types 10, 5, 15 and 18 open a new screen. Any
                                    // other type still gets the flag and broadcast below.
                                    if (getReportType(PayReportActivity.this) == 10) {
                                        //是添加关系人 -- 孩子的账户
                                        String[] strs = getDateText(PayReportActivity.this).split("-");
                                        Intent intent = new Intent().setClass(getApplicationContext(), V9CountReportChildVipActivity.class);
                                        int year = Integer.parseInt(strs[0]);
                                        int month = Integer.parseInt(strs[1]);
                                        int day = Integer.parseInt(strs[2]);
                                        intent.putExtra("year", year);
                                        intent.putExtra("month", month);
                                        intent.putExtra("day", day);
                                        // The child report gets an empty name, a solar date and
                                        // the saved flag.
                                        intent.putExtra("name", "");
                                        intent.putExtra("is_lunar", false);
                                        intent.putExtra("is_save", true);
                                        startActivity(intent);
                                    } else if (getReportType(PayReportActivity.this) == 5) {
                                        String[] strs = getDateText(PayReportActivity.this).split("-");
                                        Intent intent = new Intent().setClass(getContext(PayReportActivity.this), V9CountReportVipActivity.class);
                                        Bundle bundle = new Bundle();
                                        int year = Integer.parseInt(strs[0]);
                                        int month = Integer.parseInt(strs[1]);
                                        int day = Integer.parseInt(strs[2]);
                                        bundle.putInt("year", year);
                                        bundle.putInt("month", month);
                                        bundle.putInt("day", day);
                                        bundle.putInt("control", 3);
                                        bundle.putString("from", "AddressBook");
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } else if (getReportType(PayReportActivity.this) == 15 || getReportType(PayReportActivity.this) == 18) {
                                        // 成功之后跳转到订单页
                                        Intent intent = new Intent(getContext(PayReportActivity.this),V9MyOrderActivity.class);
                                        intent.putExtra("type","cp");
                                        startActivity(intent);
                                    }
                                    // This is set for every report type in refresh mode 1,
                                    // including types that opened no screen.
                                    AppConfig.flagI = true;
                                    Intent intent = new Intent();
                                    intent.setAction("action.add_refresh");
                                    intent.setAction("report_list1_refresh");
                                    sendBroadcast(intent);
                                } else if (getRefreshMode(PayReportActivity.this) == 2) {
                                    Intent intent = new Intent();
                                    intent.setAction("report_refresh");
                                    intent.setAction("report_list2_refresh");
                                    sendBroadcast(intent);
                                }
                            }
                            // Reached only when the code is 0 and no step above threw, so every
                            // successful path closes this screen after its navigation and
                            // broadcast.
                            finish();
                        } catch (Exception e) {
                            if (getProgressDialog(PayReportActivity.this) != null && getProgressDialog(PayReportActivity.this).isShowing()) {
                                getProgressDialog(PayReportActivity.this).dismiss();
                            }
                            ToastUtil.showCenterToast(getContext(PayReportActivity.this), getString(net.syrivik.mima96.R.string.base_pay_issue));
                            e.printStackTrace();
                        }
                    }
                },
                new Response2.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getProgressDialog(PayReportActivity.this) != null && getProgressDialog(PayReportActivity.this).isShowing()) {
                            getProgressDialog(PayReportActivity.this).dismiss();
                        }
                        ToastUtil.showCenterToast(getContext(PayReportActivity.this), getString(net.syrivik.mima96.R.string.base_pay_issue));
                        error.printStackTrace();

                    }
                }, setParams());
        jsonRequest.setRetryPolicy(new RetryPolicy(60000, 1, 1f));
        CrashApplication.getHttpQueue().add(jsonRequest);
    }

    public void ec_pay(){

    }

}
