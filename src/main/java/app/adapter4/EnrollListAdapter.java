/*
 * Binds a list of enrollment records to list rows and wires each row's action buttons. getView
 * fills a row from one Enroll and hides every conditional button. It then shows a subset chosen by
 * the record's status code, payment amount, voucher number, phase, goal and external course
 * address, and attaches listeners that start other activities or call the server. Cancelling runs
 * showCancelDialog, then cancelEnroll, then on success markCancelled, which edits the shared list
 * and redraws; the dialog, progress dialog and cancelling flag are fields shared by these steps.
 * The external course button runs loginXiaoe, which on success calls startCourse and opens a web
 * view with the returned tokens.
 */
package app.adapter4;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.DateUtils;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.EnrollPayActivity;
import net.syrivik.mima96.activity.EvidenceActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.XiaoeWebViewActivity;
import net.syrivik.mima96.activity.clock.ClockActivity;
import net.syrivik.mima96.activity.clock.ClockEnrollActivity;
import net.syrivik.mima96.domain.Enroll;
import net.syrivik.mima96.domain.EnrollProduct;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的活动Adapter
 */
public class EnrollListAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    public Context context;
    /**
     * The constructor replaces this empty list with the caller's list itself, so markCancelled
     * changes records that the caller also holds.
     */
    public List<Enroll> enrolls = new ArrayList<>();
    public boolean loading   = false;
    public boolean pending   = false;
    /**
     * Set to true when a cancel request starts and back to false in either of its callbacks.
     */
    public boolean cancelling   = false;
    /**
     * Holds the most recent confirmation dialog; its buttons dismiss whatever this field holds at
     * the moment they are clicked.
     */
    public AlertDialog dialog;
    public View dialogView;
    /**
     * Created on the first cancel and reused by later cancels.
     */
    public ProgressDialog progressDialog;

    public EnrollListAdapter(Context context,List<Enroll> enrolls){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.enrolls = enrolls;
    }
    @Override
    public int getCount() {
        // Row count follows the list, so an empty list shows no rows.
        return enrolls.size();
    }

    @Override
    public Object getItem(int position) {
        return enrolls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items move or are removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final EnrollViewHolder holder;
        // Views are looked up only when a new row is inflated, then cached in the holder stored as
        // the view's tag.
        if (null == view) {
            view = inflater.inflate(R.layout.my_order_item3, parent, false);
            holder = new EnrollViewHolder();
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.payStatus = (TextView) view.findViewById(R.id.payStatus);
            holder.orderNo = (TextView) view.findViewById(R.id.orderno);
            holder.teacher = (TextView) view.findViewById(R.id.teacher);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.place = (TextView) view.findViewById(R.id.place);
            holder.grade = (TextView) view.findViewById(R.id.grade);
            holder.enrollTime = (TextView) view.findViewById(R.id.enroll_time);
            holder.startDate = (TextView) view.findViewById(R.id.start_date);
            holder.deleteButton = (TextView) view.findViewById(R.id.delete) ;
            holder.rebuyButton = (TextView)  view.findViewById(R.id.rebuy) ;
            holder.repay2Button = (TextView) view.findViewById(R.id.repay2) ;
            holder.cancelButton = (TextView)  view.findViewById(R.id.cancel) ;
            holder.payButton = (TextView)  view.findViewById(R.id.pay);
            holder.repayButton = (TextView)  view.findViewById(R.id.repay);
            holder.refundButton = (TextView)  view.findViewById(R.id.refund);
            holder.detailImage = (ImageView) view.findViewById(R.id.detail);
            holder.startButton = (TextView) view.findViewById(R.id.start);
            holder.studyButton = (TextView) view.findViewById(R.id.study) ;
            holder.clockButton = (TextView) view.findViewById(R.id.clock) ;
            holder.xiaoeCourseButton = (TextView) view.findViewById(R.id.xiaoe_course) ;
            holder.xiaoeLinkButton = (TextView) view.findViewById(R.id.xiaoe_link) ;
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
            view.setTag(holder);
        } else {
            // A recycled row still shows its previous record, so every field and listener below
            // must be set again.
            holder = (EnrollViewHolder) view.getTag();
        }

        final Enroll enroll  = enrolls.get(position);
        holder.title.setText(enroll.getActivityTitle());
        holder.orderNo.setText(enroll.getMainOrderno());

        // The price is shown only for status "0": a null total amount shows the currency sign with
        // 0, otherwise the activity amount is shown.
        if("0".equals(enroll.getStatus())){
            holder.price.setVisibility(View.VISIBLE);
            if(enroll.getTotalAmount()==null){
                holder.price.setText("\u00a5"+0);
            }else{
                holder.price.setText("\u00a5"+enroll.getActivityAmount());
            }
        }else{
            holder.price.setVisibility(View.GONE);
        }

        holder.teacher.setText(enroll.getTeacherName());
        holder.place.setText(enroll.getCityName());
        holder.grade.setText(enroll.getEnrollTypeName());
        holder.enrollTime.setText(enroll.getCreatedAt());
        // Every conditional button is hidden first so a recycled row never keeps buttons from
        // another record; the branches below only turn buttons on.
        holder.xiaoeLinkButton.setVisibility(View.GONE);
        holder.xiaoeCourseButton.setVisibility(View.GONE);
        holder.cancelButton.setVisibility(View.GONE);
        holder.studyButton.setVisibility(View.GONE);
        holder.clockButton.setVisibility(View.GONE);
        holder.payButton.setVisibility(View.GONE);
        holder.startButton.setVisibility(View.GONE);
        holder.payStatus.setVisibility(View.VISIBLE);
        holder.payStatus.setText(enroll.getStatusName());

        // A null webcast flag is stored back into the record as false, so the later click log
        // prints false rather than null.
        if(enroll.getIsWebcast()==null){
            enroll.setIsWebcast(false);
        }
        if("0".equals(enroll.getStatus())){
            // The pay button needs a positive payment amount; a status "0" row with payment 0
            // shows only the cancel button.
            if(enroll.getPaymentamount()>0) {
                holder.payButton.setVisibility(View.VISIBLE);
            }
            // Both dates are Strings compared with compareTo, which orders them correctly only
            // when both use the same fixed-width format.
            Log.i("actStartdate {}", enroll.getActStartdate());
            Log.i("datenow {}", DateUtils.currentDate());
            Log.i("actStartdate= datenow{}", String.valueOf(enroll.getActStartdate().compareTo(DateUtils.currentDate())));
            holder.cancelButton.setVisibility(View.VISIBLE);
        }else if("1".equals(enroll.getStatus())){

            // cancelling is only offered while the start date is still ahead
            if("1".equals(enroll.getStatus()) && (enroll.getActStartdate().compareTo(DateUtils.currentDate()) > 0)){
                holder.cancelButton.setVisibility(View.VISIBLE);
            }
            if(StringUtils.isNotBlank(enroll.getVoucherno())){
                holder.startButton.setVisibility(View.VISIBLE);
            }
            // Phase 1960 or 2100 takes the study and clock path; any other phase shows the
            // external course button when its address is not blank.
            if(enroll.getEnrollPhase()==1960 || enroll.getEnrollPhase()==2100 ) {
                if(enroll.getAlbumId()>0) {
                    holder.studyButton.setVisibility(View.VISIBLE);
                }
                // The clock button needs a positive goal id and an end date not earlier than the
                // creation time, so a record created after its end date gets none.
                if(enroll.getGoalId()>0 && !app.common.DateUtils.parseDateOnly(enroll.getActEnddate()).before( app.common.DateUtils.parseDateTime(enroll.getCreatedAt()))) {
                    holder.clockButton.setVisibility(View.VISIBLE);
                }
            } else if(StringUtils.isNotBlank(enroll.getXiaoeAddress())) {
                holder.xiaoeCourseButton.setVisibility(View.VISIBLE);
            }
        }else if("2".equals(enroll.getStatus())){

        }else if("3".equals(enroll.getStatus())){
            if(enroll.getEnrollPhase()==1960 || enroll.getEnrollPhase()==2100 ) {
                if(enroll.getAlbumId()>0) {
                    holder.studyButton.setVisibility(View.VISIBLE);
                }
                if(enroll.getGoalId()>0 && !app.common.DateUtils.parseDateOnly(enroll.getActEnddate()).before( app.common.DateUtils.parseDateTime(enroll.getCreatedAt()))) {
                    holder.clockButton.setVisibility(View.VISIBLE);
                }
            } else if(enroll.getEnrollPhase()!=1960 && enroll.getEnrollPhase()!=2100 && StringUtils.isNotBlank(enroll.getXiaoeAddress())) {
                holder.xiaoeCourseButton.setVisibility(View.VISIBLE);
            }
            // A non-blank voucher number shows the start button, which opens the evidence screen
            // for this record.
            if(StringUtils.isNotBlank(enroll.getVoucherno())){
                holder.startButton.setVisibility(View.VISIBLE);
            }
        }

        // When there is no date range, the start date text is cleared.
        if(enroll.getActDateBetween()!=null){
            holder.startDate.setText(enroll.getActDateBetween());
        }else{
            holder.startDate.setText("");
        }

        // Listeners are replaced on every bind so they capture this position's enroll; a recycled
        // row would otherwise act on its previous record.
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order fields are copied into an EnrollProduct that is passed as the "product"
                // extra; the empty-string prefix turns the order number into text.
                EnrollProduct product = new EnrollProduct();
                product.setOrderno(""+enroll.getMainOrderno());
                product.setStatus(enroll.getStatus());
                product.setAct_title(enroll.getActivityTitle());
                product.setReal_amount(enroll.getPaymentamount());
                product.setTotal_amount(enroll.getTotalAmount());
                product.setHongbao_amount(enroll.getDeductibleHongbao());
                product.setHongbao_id(enroll.getHongbaoId());
                product.setUserpoints(enroll.getDeductibleUserpoints());
                product.setUserwallet(enroll.getDeductibleUserwallet());
                Intent intent = new Intent(context, EnrollPayActivity.class);
                intent.putExtra("product", product);
                context.startActivity(intent);
            }
        });

        holder.studyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                intent.putExtra("albumid", enroll.getAlbumId());
                context.startActivity(intent);
            }
        });

        holder.clockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goal status "0" opens the goal enrollment screen; any other value, null
                // included, opens the clock screen, and both receive the goal id as "id".
                if("0".equals(enroll.getGoalStatus())){
                    Intent intent = new Intent(context, ClockEnrollActivity.class);
                    intent.putExtra("id", enroll.getGoalId());
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context, ClockActivity.class);
                    intent.putExtra("id", enroll.getGoalId());
                    context.startActivity(intent);
                }
            }
        });

        holder.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, EvidenceActivity.class);
                // The record id is sent as a String extra, unlike the numeric goal and album ids
                // above.
                intent.putExtra("id", ""+enroll.getId());
                context.startActivity(intent);
            }
        });
        holder.xiaoeCourseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("xiaoe_iswebcast",String.valueOf(enroll.getIsWebcast()));
                Log.i("xiaoe_course",String.valueOf(enroll.getXiaoeAddress()));

                // 小鹅通登录
                loginXiaoe(enroll);
            }
        });
        holder.xiaoeLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the android.text ClipboardManager, whose setText replaces the clipboard
                // with the plain address, then confirms with a toast.
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(enroll.getXiaoeAddress());
                Toast.makeText(EnrollListAdapter.this.context, EnrollListAdapter.this.context.getResources().getString(R.string.enroll_copy_xiaoe), Toast.LENGTH_SHORT).show();

            }
        });
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status is checked again at click time, so only status "0" or "1" opens the
                // dialog; the record id is passed as courseId.
                if ("0".equals(enroll.getStatus()) || "1".equals(enroll.getStatus())) {
                    showCancelDialog("订单取消后不可恢复，您确定要进行取消操作吗？", 11, String.valueOf(enroll.getId()));
                }
            }
        });

        return view;
    }
    /**
     * Caches one row's view lookups; getView stores it as the row's tag and reads it back for
     * recycled rows.
     */
    public static class EnrollViewHolder {
        public LinearLayout  unusedLayout1;
        public LinearLayout unusedLayout2;
        public TextView  unusedText1;
        public TextView  unusedText2;
        public TextView  unusedText3;
        public TextView  unusedText4;
        public TextView  unusedText5;
        public TextView  unusedText6;
        public TextView  unusedText7;
        public TextView  unusedText8;
        public TextView  unusedText9;
        public TextView  unusedText10;
        public TextView title;
        public TextView payStatus;
        public TextView orderNo;
        public TextView price;
        public TextView enrollTime;
        public TextView grade;
        public TextView startDate;
        public TextView teacher;
        public TextView place;
        public ImageView unusedIcon;
        public TextView startButton;
        public TextView deleteButton;
        public TextView repayButton;
        public TextView refundButton;
        public TextView cancelButton;
        public TextView repay2Button;
        public TextView payButton;
        public ImageView detailImage;
        public TextView rebuyButton;
        public TextView studyButton;
        public TextView clockButton;
        public TextView xiaoeCourseButton;
        public TextView xiaoeLinkButton;
        public RelativeLayout itemLayout;

        /**
         * Static setter for the holder's detail image view.
         */
        public static void setDetailImage(EnrollViewHolder holder, ImageView detailImage) {
            holder.detailImage = detailImage;
        }
    }
    /**
     * Each call inflates a fresh view and overwrites the dialog and dialogView fields, so only the
     * latest dialog is reachable later.
     */
    public void showCancelDialog(String msg, final int editType, final String courseId){
        dialogView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
        TextView message = dialogView.findViewById(R.id.content);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        TextView sure = dialogView.findViewById(R.id.sure);
        message.setText(msg);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog(EnrollListAdapter.this).dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation is dismissed before cancelEnroll so its progress dialog is not
                // shown beneath it.
                getDialog(EnrollListAdapter.this).dismiss();
                cancelEnroll(courseId);
            }
        });

        // The custom view is set after show() because AlertDialog installs its own layout when it
        // is first created during show(), which would replace a view set earlier.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }
    /**
     * Raises the cancelling flag, shows the progress dialog and posts the user id, this order id
     * and a fixed reason to the cancel endpoint.
     */
    public final void cancelEnroll(final String id) {
        cancelling = true;
        showProgressDialog();
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/ec2/enroll/cancel");
        Map<String, String > params = new HashMap<String, String>();
        params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
        params.put("orderId", id);
        params.put("cancelReason","用户自己取消订单");
        AuthRequest request = new AuthRequest(context,Request.Method.POST,url,"enroll_cancel",params,"",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                setCancelling(EnrollListAdapter.this, false);
                dismissHandler.sendMessage(dismissHandler.obtainMessage(1,true));
                Toast.makeText(EnrollListAdapter.this.context,context.getString(R.string.consult_cancel_failed),Toast.LENGTH_SHORT).show();


            }

            @Override
            public void onSuccess(String t) {
                Log.i("enrollCancel {}",t);
                setCancelling(EnrollListAdapter.this, false);
                try {

                    JSONObject jsonObj = new JSONObject(t);
                    // Code 0 shows the server's message and marks the record cancelled in the
                    // list; any other code shows the message and leaves the list as it was.
                    if(jsonObj.getInt("code")==0){
                        Toast.makeText(EnrollListAdapter.this.context,jsonObj.getString("message"),Toast.LENGTH_SHORT).show();
                        markCancelled(id);
                    }else {
                        Toast.makeText(EnrollListAdapter.this.context,jsonObj.getString("message"),Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks code or message, shows the generic
                    // failure toast instead.
                    e.printStackTrace();
                    Toast.makeText(EnrollListAdapter.this.context,context.getString(R.string.consult_cancel_failed),Toast.LENGTH_SHORT).show();
                }

                // Runs after every branch above, JSON failure included, so the progress dialog
                // always closes after a reply.
                dismissHandler.sendMessage(dismissHandler.obtainMessage(1,true));

            }
        };
    }
    /**
     * Reacts only to what == 1 and dismisses only a showing dialog, so extra messages do nothing;
     * the boolean object sent with the message is not read.
     */
    public Handler dismissHandler = new Handler(){
        // 子类必须重写此方法,接受数据
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is read through the static accessor each time, so this handles a
            // dialog created after the handler.
            if(msg.what==1 && getProgressDialog(EnrollListAdapter.this)!=null && getProgressDialog(EnrollListAdapter.this).isShowing()){
                getProgressDialog(EnrollListAdapter.this).dismiss();
            }
        }
    };
    /**
     * Static accessors and triggers that read or call instance members of the given adapter.
     */
    public static AlertDialog getDialog(EnrollListAdapter enrollListAdapter) {
        return enrollListAdapter.dialog;
    }
    /**
     * Posts the current user id to the login endpoint; the tokens it returns are required to open
     * the course page.
     */
    public final void loginXiaoe(Enroll enroll){
        Log.i("xiaoe_login_init","ajaxXiaoeLogin");
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv2/xiaoe/sdk/xe.sdk.account.login");
        Map<String, String > params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
        AuthRequest request = new AuthRequest(context,Request.Method.POST,url,"ajaxXiaoeLogin",params,"",false) {
            @Override
            public void onError(VolleyError error) {
                // Failures are only printed; the user gets no message and no page opens.
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String t) {
                Log.i("xiaoe_result_post=","response received");

                try {
                    JSONObject jsonObj = new JSONObject(t);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // The data object is read before the code check. A reply without it leaves it
                    // null, so a nonzero code still shows the server's message.
                    JSONObject data = jsonObj.optJSONObject("data");
                    // On code 0 the course start is reported first, then the tokens are read and
                    // the web view opens with the address, title and token extras.
                    if(jsonObj.getInt("code")==0){
                        startCourse(enroll);
                        // A code-0 reply without data or either token throws here; the catch below
                        // only prints it and no page opens, though startCourse has already run.
                        String tokenKey = data.getString("token_key");
                        String tokenValue = data.getString("token_value");
                        Intent intent = new Intent(EnrollListAdapter.this.context, XiaoeWebViewActivity.class);
                        intent.putExtra("url", enroll.getXiaoeAddress());
                        intent.putExtra("title", enroll.getActivityTitle());
                        intent.putExtra("token_key", tokenKey);
                        intent.putExtra("token_value", tokenValue);
                        EnrollListAdapter.this.context.startActivity(intent);
                    }else {
                        // A nonzero code shows the server's message and opens nothing.
                        Toast.makeText(EnrollListAdapter.this.context, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Created once and made non-cancelable, so the user cannot dismiss it; it closes only through
     * dismissHandler.
     */
    public void showProgressDialog() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("提交中...");
        progressDialog.show();
    }
    public static ProgressDialog getProgressDialog(EnrollListAdapter enrollListAdapter) {
        return enrollListAdapter.progressDialog;
    }

    /**
     * Used by both cancel callbacks to lower the flag from inside the anonymous request.
     */
    public static void setCancelling(EnrollListAdapter enrollListAdapter, boolean cancelling) {
        enrollListAdapter.cancelling = cancelling;
    }

    /**
     * Forwarding wrappers for cancelEnroll and loginXiaoe on the given adapter.
     */
    public static void triggerCancelEnroll(EnrollListAdapter enrollListAdapter, String courseId) {
        enrollListAdapter.cancelEnroll(courseId);
    }

    public static void triggerXiaoeLogin(EnrollListAdapter enrollListAdapter, Enroll enroll) {
        enrollListAdapter.loginXiaoe(enroll);

    }

    public static Context getContext(EnrollListAdapter enrollListAdapter) {
        return enrollListAdapter.context;
    }
    /**
     * Reports that a course was opened; the reply is only logged and errors are only printed, so
     * neither changes the UI.
     */
    public void startCourse(Enroll enroll){
        Log.i("startCourse","startCourse");
        String deviceName = Build.BRAND;//手机品牌
        String deviceModel = Build.PRODUCT;//手机型号(品牌下的产品)
        final String deviceVersion = Build.VERSION.RELEASE;//Android版本号
        // Sends user id, order id, device brand and product, OS release, the app version from
        // resources and the fixed source "Android".
        Map<String, String > params = new HashMap<String, String>();
        params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
        params.put("orderId", String.valueOf(enroll.getId()));
        params.put("devicename", String.valueOf(deviceModel));
        params.put("devicemodel", String.valueOf(deviceName));
        params.put("deviceversion", String.valueOf(deviceVersion));
        params.put("appversion", context.getString(R.string.app_version_name));
        params.put("source", "Android");

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/ec2/enroll/start");
        AuthRequest request = new AuthRequest(context,Request.Method.POST,url,"ajaxStartCourse",params,"",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=",result);

            }
        };
    }
    /**
     * Linear scan that changes only the first record whose id matches; with no match nothing
     * changes and no redraw happens.
     */
    public void markCancelled(String id){
        int size = enrolls.size();
        int currPosition = 0;
        for(currPosition=0;currPosition<size;currPosition++){
            // The id is parsed as a long, so text that is not an integer throws
            // NumberFormatException.
            if(enrolls.get(currPosition).getId().longValue() == Long.valueOf(id).longValue()){
                // Setting status "2" makes the next getView hide the pay and cancel buttons; for
                // example id "42" matches the record whose getId() is 42.
                enrolls.get(currPosition).setStatus("2");
                enrolls.get(currPosition).setStatusName("已取消");
                // notifyDataSetChanged makes the list call getView again so the new status text
                // and buttons appear.
                notifyDataSetChanged();
                break;
            }
        }
    }
}
