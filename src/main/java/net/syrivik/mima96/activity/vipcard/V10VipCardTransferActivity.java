/*
 * Runs the screen where the signed-in member transfers part of their VIP card remaining count to
 * another account. onCreate builds the views, attaches the listeners and asks the server for the
 * remaining count, which it stores in remainCount and shows on screen. The "transfer all" link
 * fills in that count, and the submit check rejects any number above it. A valid submit POSTs
 * sender, receiver, count and remark. On success the screen is replaced by the success screen; on
 * failure the form is shown and enabled again. Static accessors let the anonymous callbacks reach
 * the activity's fields.
 */
package net.syrivik.mima96.activity.vipcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.NetworkUtils;
import app.util.UrlBuilder;
import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.finance.UserConsume;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class V10VipCardTransferActivity extends Activity {
    public ImageButton back_btn;
    public TextView can_transfer_tv;
    public Context context;
    public LinearLayout linearLayout;
    /**
     * Filled from the application in onCreate and sent as the userId query parameter when loading
     * the remaining count.
     */
    public int memberId;
    public int mode;
    public String usr_name;
    public UserConsume userConsume;

    public ProgressBar pb_payment;
    public ProgressDialog dialog;

    public TextView use_info;
    public Button transfer_btn;
    public TextView transfer_all_tv;
    public EditText number_et;
    public EditText account_et;
    public EditText remark_et;
    public LinearLayout content_ll;

    /**
     * Stays 0 until loadRemainCount succeeds, so a submit before the load finishes rejects any
     * positive number as too large.
     */
    public int remainCount;
    public AlertDialog start_commit_dialog;
    public View common_dialogView;
    public AlertDialog common_dialog;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // ADJUST_PAN moves the window so the focused field stays visible, rather than resizing
            // the layout under the keyboard.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            setContentView(R.layout.v10_vip_card_transfer);
            StatusBarHelper.setStatusBar(this,true);
            memberId = CrashApplication.getInstance().getMemberId();
            context = this;
            // initView must run before bindEvents because the listeners are attached to the views
            // it looks up; context is set first because the request and dialogs use it.
            initView();
            bindEvents();
            loadRemainCount();
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        public void bindEvents() {
            // Tapping the background closes the soft keyboard.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                }
            });
            back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            transfer_all_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the whole remaining count into the field, for example 5 becomes "5";
                    // the submit checks still run on it.
                    number_et.setText(String.valueOf(remainCount));
                }
            });
            use_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String contrent = getString(R.string.wallet_transfer_get_mmk_info);
                    int mode = 1;
                    dialogs(mode, contrent);
                }
            });
            transfer_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    V10VipCardTransferActivity activity = V10VipCardTransferActivity.this;
                    if (NetworkUtils.isNetworkAvailable(getContext(activity))) {
                        // The checks run in order and the first one that fails shows its toast and
                        // stops; the request is sent only when every check passes.
                        if (StringUtils.isBlank(getAccountEditText(activity).getText().toString())) {
                            ToastUtil.showCenterToast(getContext(activity), getString(R.string.vip_card_transfer_account_placeholder));
                        } else if (!isInteger(getNumberEditText(activity).getText().toString())) {
                            ToastUtil.showCenterToast(getContext(activity), getString(R.string.vip_card_transfer_inputnum_placeholder));
                        } else if ("".equals(getNumberEditText(activity).getText().toString()) || "0".equals(getNumberEditText(activity).getText().toString())) {
                            ToastUtil.showCenterToast(getContext(activity), getString(R.string.vip_card_transfer_num_wranning));
                        } else if (Double.parseDouble(getNumberEditText(activity).getText().toString()) > Double.parseDouble(String.valueOf(getRemainCount(activity)))) {
                            ToastUtil.showCenterToast(getContext(activity), getString(R.string.vip_card_transfer_errornum_wranning));
                        } else if (StringUtils.isBlank(getRemarkEditText(activity).getText().toString())) {
                            ToastUtil.showCenterToast(getContext(activity), getString(R.string.remark_placeholder));
                        } else {
                            transferConfirm();
                        }
                    } else {
                        ToastUtil.showCenterToast(getContext(activity), getString(R.string.no_network));
                    }
                }
            });
            // The watcher is added after initView has assigned number_et, so it sees every later
            // edit, including the text set by "transfer all".
            number_et.addTextChangedListener(watcher);
        }

        /**
         * Accepts an optional leading + or - followed by zero or more digits, so "", "12" and "-3"
         * all match.
         */
        public static boolean isInteger(String str) {
            Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
            return pattern.matcher(str).matches();
        }

        /**
         * Like isInteger but also allows dots anywhere and in any number. "1.5" and "1.2.3" both
         * match. Every string isInteger accepts also matches here.
         */
        public static boolean isDouble(String str) {
            java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("^[-\\+]?[.\\d]*$");
            return pattern.matcher(str).matches();
        }

        // 输入内容不是数字时清空
        public TextWatcher watcher = new TextWatcher() {
            public int beforeCount;
            public int newCount;
            public int startIndex;

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Clearing the field calls this method again with empty text. That call takes the
                // else branch, so the clear does not repeat forever.
                if (s.length() > 0) {
                    V10VipCardTransferActivity activity = V10VipCardTransferActivity.this;
                    // Reads the field rather than s; the text is kept only if it holds nothing but
                    // a sign, digits and dots.
                    if (isInteger(getNumberEditText(activity).getText().toString()) || isDouble(getNumberEditText(activity).getText().toString())) {
                    } else {
                        // Clears the whole field, not just the bad character, so "12a" becomes "".
                        getNumberEditText(activity).setText("");
                    }

                } else {
                    s.length();
                }
            }
        };

        //显示公用dialog
        public void dialogs(int mode, String contrent) {
            // Inflates a fresh view on every call and overwrites common_dialogView and
            // common_dialog. The close listener dismisses whichever dialog was created last.
            common_dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog, null);

            TextView titleText = (TextView) common_dialogView.findViewById(R.id.title);
            TextView contrent_tv = (TextView) common_dialogView.findViewById(R.id.intro);
            TextView certain_tv = (TextView) common_dialogView.findViewById(R.id.direction);
            TextView cancel_tv = (TextView) common_dialogView.findViewById(R.id.know);

            titleText.setText(getString(R.string.warm_prompt));
            // Only the "know" button is shown, and it closes the dialog; the "direction" button is
            // hidden.
            cancel_tv.setVisibility(View.VISIBLE);
            contrent_tv.setText(contrent);
            contrent_tv.setTextSize(14.0f);
            certain_tv.setVisibility(View.GONE);

            cancel_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    common_dialog.dismiss();
                }
            });
            common_dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
            // The content view is set after show(): show() builds the dialog's own layout first,
            // and setting the content afterwards replaces that layout with the inflated one.
            common_dialog.show();
            common_dialog.setContentView(common_dialogView);
        }


        /**
         * 初始化组件
         */
        public void initView() {
            linearLayout = findViewById(R.id.linearLayout);
            back_btn = (ImageButton) findViewById(R.id.back_btn);
            content_ll = findViewById(R.id.content_ll);

            can_transfer_tv = (TextView) findViewById(R.id.can_transfer_number_tv);
            use_info = (TextView) findViewById(R.id.use_info);
            number_et = (EditText) findViewById(R.id.number_et);
            // A phone-style keyboard offers digits along with symbols such as + and *. The watcher
            // clears any input that isn't a number.
            number_et.setInputType(InputType.TYPE_CLASS_PHONE);
            account_et = (EditText) findViewById(R.id.account_et);
            remark_et = (EditText) findViewById(R.id.remark_et);
            transfer_btn = findViewById(R.id.transfer_btn);
            transfer_all_tv = (TextView) findViewById(R.id.transfer_all_tv);
        }

        public final void loadRemainCount() {
            // The member id goes in as the userId query parameter, and UrlBuilder.appendAppParams
            // then extends the URL.
            String url = "https://api.shop.example/apiv3/app/vipCard/transfer/getYearCardRemainCount?userId=" + memberId;
            url = UrlBuilder.appendAppParams(url);
            Log.i("url=", url);
            // The anonymous AuthRequest subclass handles the GET result in its onError and
            // onSuccess callbacks.
            new AuthRequest(context, Request.Method.GET, url, "queryPayeeInfo", false) {
                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                    ToastUtil.showCenterToast(V10VipCardTransferActivity.getContext(V10VipCardTransferActivity.this),
                            V10VipCardTransferActivity.this.getString(R.string.input_submit_failed));
                }

                @Override
                public void onSuccess(String response) {
                    Log.i("TAG", "onMySuccess: " + response);
                    try {
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject msg = new JSONObject(response);
                        int code = msg.getInt("code");
                        // Code 0 means success. data.remainCount is stored and then shown after
                        // the label text, so a count of 3 displays as the label followed by "3".
                        if (code == 0) {
                            JSONObject data = msg.getJSONObject("data");
                            V10VipCardTransferActivity.setRemainCount(V10VipCardTransferActivity.this, data.getInt("remainCount"));
                            V10VipCardTransferActivity.getCanTransferNumberTv(V10VipCardTransferActivity.this)
                                    .setText(V10VipCardTransferActivity.this.getString(R.string.vip_card_transfer_can_num)
                                    + String.valueOf(V10VipCardTransferActivity.getRemainCount(V10VipCardTransferActivity.this)));
                        } else {
                            // For a non-zero code the server's message is shown, and remainCount
                            // and the label are left unchanged.
                            ToastUtil.showCenterToast(V10VipCardTransferActivity.getContext(V10VipCardTransferActivity.this), msg.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        public void transferConfirm() {
            // The sender is always the current user from the application, never a field on this
            // screen.
            String username = CrashApplication.getInstance().getCurrentUser().getUsername();
            String receiverUsername = getAccountEditText(this).getText().toString().trim();
            // The count is sent exactly as typed; it is not parsed or normalised, so "+3" goes out
            // as "+3".
            String transferCount = getNumberEditText(this).getText().toString();
            String remark = getRemarkEditText(this).getText().toString();
            String url = "https://api.shop.example/apiv3/app/vipCard/transfer/startCommit";
            url = UrlBuilder.appendAppParams(url);
            Map<String, String> params = new HashMap<String, String>();
            params.put("senderUsername", username);
            params.put("receiverUsername", receiverUsername.trim());
            params.put("transferCount", transferCount);
            params.put("remark", remark.trim());
            Log.i("url=", url);
            // POSTs the form fields. The result comes back through onError and onSuccess below.
            new AuthRequest(context, Request.Method.POST, url, "startCommit", params, "", false) {
                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                    ToastUtil.showCenterToast(V10VipCardTransferActivity.getContext(V10VipCardTransferActivity.this),
                            V10VipCardTransferActivity.this.getString(R.string.input_submit_failed));
                }

                @Override
                public void onSuccess(String response) {
                    Log.i("TAG", "onMySuccess: " + response);
                    V10VipCardTransferActivity activity = V10VipCardTransferActivity.this;
                    try {
                        JSONObject msg = new JSONObject(response);
                        int code = msg.getInt("code");
                        // On success the success screen opens and this activity finishes, so
                        // pressing back does not return to the filled-in form.
                        if (code == 0) {
                            Intent intent = new Intent(V10VipCardTransferActivity.getContext(activity), V10VipCardTransferSuccessActivity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            ToastUtil.showCenterToast(V10VipCardTransferActivity.getContext(activity), msg.getString("message"));
                            // Restores the form: it dismisses the progress dialog if one is
                            // showing, makes the content visible and enables the transfer button
                            // again.
                            if (V10VipCardTransferActivity.getProgressDialog(activity) != null && V10VipCardTransferActivity.getProgressDialog(activity).isShowing()) {
                                V10VipCardTransferActivity.getProgressDialog(activity).dismiss();
                            }
                            V10VipCardTransferActivity.getContentLayout(activity).setVisibility(View.VISIBLE);
                            V10VipCardTransferActivity.getTransferButton(activity).setEnabled(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showCenterToast(V10VipCardTransferActivity.getContext(activity), activity.getString(R.string.input_submit_failed));

                        if (V10VipCardTransferActivity.getProgressDialog(activity) != null && V10VipCardTransferActivity.getProgressDialog(activity).isShowing()) {
                            V10VipCardTransferActivity.getProgressDialog(activity).dismiss();
                        }
                        V10VipCardTransferActivity.getContentLayout(activity).setVisibility(View.VISIBLE);
                        V10VipCardTransferActivity.getTransferButton(activity).setEnabled(true);
                    }
                }
            };
        }

        public final void hideKeyboard() {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when the input method is active and some view has focus
            // with a window token. Each value is checked for null before it is used.
            if (inputMethodManager.isActive() && getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }

        /**
         * These static accessors give the anonymous listeners and request callbacks access to the
         * activity's fields by passing the activity in.
         */
        public static EditText getAccountEditText(V10VipCardTransferActivity activity) {
            return activity.account_et;
        }

        public static AlertDialog getCommonDialog(V10VipCardTransferActivity activity) {
            return activity.common_dialog;
        }

        public static TextView getCanTransferNumberTv(V10VipCardTransferActivity activity) {
            return activity.can_transfer_tv;
        }

        public static LinearLayout getContentLayout(V10VipCardTransferActivity activity) {
            return activity.content_ll;
        }

        public static Context getContext(V10VipCardTransferActivity activity) {
            return activity.context;
        }

        public static EditText getNumberEditText(V10VipCardTransferActivity activity) {
            return activity.number_et;
        }

        public static ProgressDialog getProgressDialog(V10VipCardTransferActivity activity) {
            return activity.dialog;
        }

        public static int getRemainCount(V10VipCardTransferActivity activity) {
            return activity.remainCount;
        }

        public static EditText getRemarkEditText(V10VipCardTransferActivity activity) {
            return activity.remark_et;
        }

        public static Button getTransferButton(V10VipCardTransferActivity activity) {
            return activity.transfer_btn;
        }

        /**
         * Called by loadRemainCount's success callback; the "transfer all" link and the submit
         * check read the value later.
         */
        public static void setRemainCount(V10VipCardTransferActivity activity, int remainCount) {
            activity.remainCount = remainCount;
        }

        public static void dismissKeyboard(V10VipCardTransferActivity activity) {
            activity.hideKeyboard();
        }
    }
