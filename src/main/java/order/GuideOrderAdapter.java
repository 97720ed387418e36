/*
 * Binds a list of guide consultation orders to list rows, choosing the status text and the visible
 * action buttons from each order's payment, order and rating status codes. Row buttons either open
 * other screens (re-booking, detail, payment, rating) or go through showConfirmDialog, which on
 * confirmation calls cancelOrder, deleteOrder or finishOrder. Each of those three sets its busy
 * flag, shows the shared progress dialog and sends an authenticated request. The request callbacks
 * clear the flag and post message 1 to messageHandler to close the dialog, and on a success code
 * they broadcast "order_list_refresh". The five tag lists are filled by RateTagsRequest before the
 * rating screen opens.
 */
package order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.common.DateUtils;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import com.bumptech.glide.Glide;

import enums.OrderType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9PayActivity;
import net.syrivik.mima96.activity.teacher.TeacherOrderActivity;
import net.syrivik.mima96.activity.teacher.TeacherOrderDetailActivity;
import net.syrivik.mima96.domain.GuideOrder;
import net.syrivik.mima96.domain.Product;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人订单
 */
public class GuideOrderAdapter extends BaseAdapter {

    /**
     * Built once from the constructor's context and reused to inflate every row.
     */
    public final LayoutInflater inflater;
    public Context context;
    /**
     * The constructor replaces this with the caller's own list reference, so getCount and getItem
     * read whatever that list holds at the time.
     */
    public List<GuideOrder> orders = new ArrayList<GuideOrder>();
    /**
     * Holds the confirm dialog most recently built by showConfirmDialog; that dialog's buttons
     * dismiss it through this field.
     */
    public AlertDialog dialog;
    public View dialogView;
    /**
     * Busy flags: each request method sets its flag to true before sending and clears it in both
     * the error and success callbacks.
     */
    public boolean deleting = false;
    public boolean finishing = false;
    public boolean rating = false;
    public boolean cancelling = false;
    /**
     * Created lazily by showProgressDialog and reused for later requests; it is closed only
     * through messageHandler.
     */
    public ProgressDialog progressDialog;
    /**
     * Rating tag groups, one per element of the tag response. RateTagsRequest fills them and
     * passes them to the rating screen as des1 to des5.
     */
    public ArrayList<String> firstTags = new ArrayList<>();
    public ArrayList<String> secondTags = new ArrayList<>();
    public ArrayList<String> thirdTags = new ArrayList<>();
    public ArrayList<String> fourthTags = new ArrayList<>();
    public ArrayList<String> fifthTags = new ArrayList<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the adapter, so
     * request callbacks close the progress dialog on that thread by posting message 1.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is acted on; the Boolean sent in obj is never read.
            if (msg.what == 1) {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    /**
     * Stores the list reference rather than a copy, so callers change the rows by editing that
     * list and then notifying the adapter.
     */
    public GuideOrderAdapter(Context context, List<GuideOrder> list) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.orders = list;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position and not the order when
        // the list changes.
        return position;
    }


    /**
     * Reuses row views through the holder pattern, fills in text, and sets button visibility from
     * the status codes. It attaches new listeners on every bind so that each listener captures
     * this row's order rather than the order the recycled view showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final GuideOrderAdapter.ViewHolder viewHolder;
        // The view lookups run only when a new row is inflated; on reuse, the holder stored as the
        // view's tag supplies them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v9_my_order_item_zx, viewGroup, false);
            viewHolder = new GuideOrderAdapter.ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.payStatus = (TextView) convertView.findViewById(R.id.payStatus);
            viewHolder.teacher = (TextView) convertView.findViewById(R.id.teacher);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);

            viewHolder.startDate = (TextView) convertView.findViewById(R.id.start_date);
            viewHolder.endDate = (TextView) convertView.findViewById(R.id.end_date);

            viewHolder.delete = (TextView) convertView.findViewById(R.id.delete);
            viewHolder.history = (TextView) convertView.findViewById(R.id.history);
            viewHolder.rebuy = (TextView) convertView.findViewById(R.id.rebuy);
            viewHolder.repay2 = (TextView) convertView.findViewById(R.id.repay2);
            viewHolder.cancel = (TextView) convertView.findViewById(R.id.cancel);
            viewHolder.pay = (TextView) convertView.findViewById(R.id.pay);
            viewHolder.repay = (TextView) convertView.findViewById(R.id.repay);
            viewHolder.talk = (TextView) convertView.findViewById(R.id.talk);
            viewHolder.finish = (TextView) convertView.findViewById(R.id.finish);
            viewHolder.evaluate = (TextView) convertView.findViewById(R.id.evaluate);

            viewHolder.refund = (TextView) convertView.findViewById(R.id.refund);
            viewHolder.setTeacherImage((ImageView) convertView.findViewById(R.id.teacher_img));
            viewHolder.setDetailImage((ImageView) convertView.findViewById(R.id.detail));
            viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GuideOrderAdapter.ViewHolder) convertView.getTag();
        }
        // Position must be within the list; get throws IndexOutOfBoundsException otherwise.
        final GuideOrder order = orders.get(position);
        viewHolder.startDate.setText(order.getCreatedAt());
        viewHolder.endDate.setText(order.getYuyueDatetime());
        // The cover and teacher line are written only when user info exists. For a teacher "Li"
        // and a service "voice", the line reads "Li老师[voice一次]".
        if (order.getUserInfo() != null) {
            Glide.with(context).load(order.getUserInfo().getCoverPath()).into(viewHolder.getTeacherCover());
            viewHolder.teacher.setText(order.getUserInfo().getName() + "老师[" + order.getServiceName() + "一次]");
        }
        viewHolder.price.setText("¥" + order.getAmount());
        // Branches are keyed on (paymentStatus, status). (0,0) shows cancel and pay; (0,2) shows
        // delete and repay2; (1,0) shows cancel only; (1,1) shows talk and possibly finish; (1,2)
        // shows delete and rebuy. Putting the literal first means a null code fails the test
        // instead of throwing.
        if ("0".equals(order.getPaymentStatus()) && "0".equals(order.getStatus())) { //待支付
            viewHolder.payStatus.setText("待付款");
            viewHolder.cancel.setVisibility(View.VISIBLE);   //取消
            viewHolder.pay.setVisibility(View.VISIBLE);   //立即支付
            viewHolder.delete.setVisibility(View.GONE);    //删除
            viewHolder.history.setVisibility(View.GONE);    //重新录入
            viewHolder.rebuy.setVisibility(View.GONE);    //再次咨询
            viewHolder.repay2.setVisibility(View.GONE);    //再次咨询
            viewHolder.repay.setVisibility(View.GONE);
            viewHolder.talk.setVisibility(View.GONE);
            viewHolder.evaluate.setVisibility(View.GONE);
            viewHolder.refund.setVisibility(View.GONE);
            viewHolder.finish.setVisibility(View.GONE);
        } else if ("0".equals(order.getPaymentStatus()) && "2".equals(order.getStatus())) { //已取消
            viewHolder.payStatus.setText("已取消");
            viewHolder.cancel.setVisibility(View.GONE);   //取消
            viewHolder.pay.setVisibility(View.GONE);   //立即支付
            viewHolder.delete.setVisibility(View.VISIBLE);    //删除
            viewHolder.history.setVisibility(View.GONE);    //重新录入
            viewHolder.rebuy.setVisibility(View.GONE);    //再次咨询
            viewHolder.repay2.setVisibility(View.VISIBLE);    //再次咨询
            viewHolder.repay.setVisibility(View.GONE);
            viewHolder.talk.setVisibility(View.GONE);
            viewHolder.evaluate.setVisibility(View.GONE);
            viewHolder.refund.setVisibility(View.GONE);
            viewHolder.finish.setVisibility(View.GONE);
        } else if ("1".equals(order.getPaymentStatus()) && "0".equals(order.getStatus())) { //确认订单中
            viewHolder.payStatus.setText("确认订单中");
            viewHolder.cancel.setVisibility(View.VISIBLE);   //取消
            viewHolder.pay.setVisibility(View.GONE);   //立即支付
            viewHolder.delete.setVisibility(View.GONE);    //删除
            viewHolder.history.setVisibility(View.GONE);    //重新录入
            viewHolder.rebuy.setVisibility(View.GONE);    //再次咨询
            viewHolder.repay2.setVisibility(View.GONE);    //再次咨询
            viewHolder.repay.setVisibility(View.GONE);
            viewHolder.talk.setVisibility(View.GONE);
            viewHolder.evaluate.setVisibility(View.GONE);
            viewHolder.refund.setVisibility(View.GONE);
            viewHolder.finish.setVisibility(View.GONE);
        } else if ("1".equals(order.getPaymentStatus()) && "1".equals(order.getStatus())) { //待咨询
            viewHolder.payStatus.setText("待咨询");
            viewHolder.cancel.setVisibility(View.GONE);   //取消
            viewHolder.pay.setVisibility(View.GONE);   //立即支付
            viewHolder.delete.setVisibility(View.GONE);    //删除
            viewHolder.history.setVisibility(View.GONE);    //重新录入
            viewHolder.rebuy.setVisibility(View.GONE);    //再次咨询
            viewHolder.repay2.setVisibility(View.GONE);    //再次咨询
            viewHolder.repay.setVisibility(View.GONE);
            viewHolder.talk.setVisibility(View.VISIBLE);
            viewHolder.evaluate.setVisibility(View.GONE);
            viewHolder.refund.setVisibility(View.GONE);
            // The finish button appears only when minutesBetween(appointment time, current time)
            // is positive; zero or negative hides it. The pay listener tests the same measure the
            // opposite way.
            long minutesBetween = DateUtils.minutesBetween(order.getYuyueDatetime(), currentTimeString());
            if (minutesBetween > 0) {
                viewHolder.finish.setVisibility(View.VISIBLE);
            } else {
                viewHolder.finish.setVisibility(View.GONE);
            }
        } else if ("1".equals(order.getPaymentStatus()) && "2".equals(order.getStatus())) { //已取消
            viewHolder.payStatus.setText("已取消");
            viewHolder.cancel.setVisibility(View.GONE);   //取消
            viewHolder.pay.setVisibility(View.GONE);   //立即支付
            viewHolder.delete.setVisibility(View.VISIBLE);    //删除
            viewHolder.history.setVisibility(View.GONE);    //重新录入
            viewHolder.rebuy.setVisibility(View.VISIBLE);    //再次咨询
            viewHolder.repay2.setVisibility(View.GONE);    //再次咨询
            viewHolder.repay.setVisibility(View.GONE);
            viewHolder.talk.setVisibility(View.GONE);
            viewHolder.evaluate.setVisibility(View.GONE);
            viewHolder.refund.setVisibility(View.GONE);
            viewHolder.finish.setVisibility(View.GONE);
        } else if ("3".equals(order.getStatus()) && "0".equals(order.getRateStatus())) {
            viewHolder.payStatus.setText("已咨询");
            viewHolder.cancel.setVisibility(View.GONE);   //取消
            viewHolder.pay.setVisibility(View.GONE);   //立即支付
            viewHolder.delete.setVisibility(View.GONE);    //删除
            viewHolder.rebuy.setVisibility(View.GONE);    //再次咨询
            viewHolder.repay2.setVisibility(View.VISIBLE);    //再次咨询
            viewHolder.repay.setVisibility(View.GONE);
            viewHolder.talk.setVisibility(View.GONE);
            viewHolder.evaluate.setVisibility(View.VISIBLE); //评价
            viewHolder.refund.setVisibility(View.GONE); //退款
            viewHolder.finish.setVisibility(View.GONE);
        } else if ("3".equals(order.getStatus()) && "1".equals(order.getRateStatus())) {
            viewHolder.payStatus.setText("已评价");
            viewHolder.cancel.setVisibility(View.GONE);   //取消
            viewHolder.pay.setVisibility(View.GONE);   //立即支付
            viewHolder.delete.setVisibility(View.VISIBLE);    //删除
            viewHolder.rebuy.setVisibility(View.VISIBLE);    //再次咨询
            viewHolder.repay2.setVisibility(View.GONE);    //再次咨询
            viewHolder.repay.setVisibility(View.GONE);
            viewHolder.talk.setVisibility(View.GONE);
            viewHolder.evaluate.setVisibility(View.GONE);
            viewHolder.refund.setVisibility(View.GONE);
            viewHolder.finish.setVisibility(View.GONE);
        }

        // repay and repay2 both open the booking screen for the same guide and order type, passed
        // as "userId" and "type".
        viewHolder.repay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TeacherOrderActivity.class);
                intent.putExtra("userId", order.getGuideId());
                intent.putExtra("type", order.getType());
                context.startActivity(intent);
            }
        });

        viewHolder.repay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TeacherOrderActivity.class);
                intent.putExtra("userId", order.getGuideId());
                intent.putExtra("type", order.getType());
                context.startActivity(intent);
            }
        });
        viewHolder.rebuy.setOnClickListener(view -> viewHolder.repay2.callOnClick());    // books the same guide again, as repay2 does
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete passes the order id as text, not the order number, and deleteOrder places
                // it in the URL path.
                showConfirmDialog("订单删除后不可恢复，您确定要进行删除操作吗", 2, order.getId() + "");
            }
        });

        viewHolder.finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Action code 3 makes the confirm button call finishOrder with the order number.
                showConfirmDialog("您确定要完成订单吗?", 3, order.getOrderno());
            }
        });
        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TeacherOrderDetailActivity.class);
                // The id is narrowed to an int with intValue() for the detail screen.
                intent.putExtra("id", order.getId().intValue());
                context.startActivity(intent);
            }
        });

        viewHolder.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long minutesBetween = DateUtils.minutesBetween(order.getYuyueDatetime(), currentTimeString());
                // Payment goes ahead only when the measure is negative; zero or positive shows the
                // consult_order_last toast instead.
                if (minutesBetween < 0) {
                    // Builds the payment product from the order: guide id as product id, service
                    // name as both subject and body, and amount as both price and original price,
                    // typed GUIDE_PAY. It reaches the payment screen serialized in the bundle.
                    Product product = new Product();
                    product.setId(String.valueOf(order.getGuideId()));
                    product.setOrderId(String.valueOf(order.getId()));
                    product.setSubject(order.getServiceName());
                    product.setBody(order.getServiceName());
                    product.setPrice(String.valueOf(order.getAmount()));
                    product.setOrginPrice(String.valueOf(order.getAmount()));
                    product.setOrderType(OrderType.GUIDE_PAY.getValue());
                    //跳转到支付页面
                    Intent intent = new Intent(context, V9PayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("product", product);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getString(R.string.consult_order_last), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Rating first fetches the tag lists through a listener that keeps this adapter and this
        // row's order.
        viewHolder.evaluate.setOnClickListener(new RateTagsClickListener(this, order));
        viewHolder.talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only when a network is available; otherwise a no_network
                // toast shows.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/oc/guide/order/start_consultation");
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
                    params.put("orderno", order.getOrderno());
                    new AuthRequest(context, Request.Method.POST, url, "rder/start_consultation", params, "", false) {
                        @Override
                        public void onError(VolleyError error) {
                            error.printStackTrace();
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                // The response is parsed only to check that it is JSON. The fixed
                                // toast is shown and the content is otherwise unused; a parse
                                // failure is only logged.
                                new JSONObject(response);
                                Toast.makeText(context, "在线咨询功能升级中", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                } else {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Action code 1 makes the confirm button call cancelOrder with the order number.
                showConfirmDialog("订单取消后不可恢复，您确定要进行取消操作吗", 1, order.getOrderno());
            }
        });
        return convertView;
    }

    /**
     * Sends a POST with the current user id and the order number. The shared progress dialog stays
     * up until one of the callbacks posts message 1.
     */
    public final void cancelOrder(String orderno) {
        cancelling = true;
        showProgressDialog();
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/oc/guide/order/cancel_order");
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
        params.put("orderno", orderno);

        new AuthRequest(context, Request.Method.POST, url, "order/cancel_order", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                cancelling = false;
                // On a network error the dialog closes and a cancel-failed toast shows; the list
                // is not refreshed.
                messageHandler.sendMessage(messageHandler.obtainMessage(1, Boolean.TRUE));
                Toast.makeText(context, context.getString(R.string.consult_cancel_failed), Toast.LENGTH_SHORT).show();
            }

            public void onSuccess(String response) {
                cancelling = false;
                try {
                    JSONObject object = new JSONObject(response);
                    // Code 0 shows the server message and triggers a list refresh. Any other code
                    // shows the server message without refreshing.
                    if (object.getInt("code") == 0) {
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                        context.sendBroadcast(new Intent("order_list_refresh")); // the order list reloads page 1
                    } else {
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.consult_cancel_failed), Toast.LENGTH_SHORT).show();
                }
                // Runs on every success path, after the toast, so the dialog closes whether or not
                // parsing worked.
                messageHandler.sendMessage(messageHandler.obtainMessage(1, Boolean.TRUE));
            }
        };
    }

    /**
     * Sends a GET with the identifier appended to the path. The caller in getView passes the order
     * id here.
     */
    public final void deleteOrder(String orderno) {
        deleting = true;
        showProgressDialog();
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/oc/guide/order/delete/" + orderno);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "order_delete", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                deleting = false;
                messageHandler.sendMessage(messageHandler.obtainMessage(1, Boolean.TRUE));
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                deleting = false;
                // Unlike cancelOrder and finishOrder, this closes the progress dialog before the
                // response is parsed.
                messageHandler.sendMessage(messageHandler.obtainMessage(1, Boolean.TRUE));
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 0) {
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                        context.sendBroadcast(new Intent("order_list_refresh")); // the order list reloads page 1
                    } else {
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Action codes: 1 cancels, 2 deletes, 3 finishes. Any other code only closes the dialog. Each
     * call inflates a new view and builds a new dialog, which replaces the one in the dialog
     * field.
     */
    public void showConfirmDialog(String title, final int action, final String orderno) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
        TextView content = (TextView) dialogView.findViewById(R.id.content);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        content.setText(title);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (action == 1) {
                    cancelOrder(orderno);
                } else if (action == 2) {
                    deleteOrder(orderno);
                } else if (action == 3) {
                    finishOrder(orderno);
                }
            }
        });
        // setContentView comes after show() because an AlertDialog installs its own layout when it
        // is first shown, which would replace a view set before that.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Same flow as cancelOrder against the finish endpoint. A parse failure is only logged, and
     * the dialog still closes afterwards.
     */
    public final void finishOrder(String orderno) {
        finishing = true;
        showProgressDialog();
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/oc/guide/order/finish_order");
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
        params.put("orderno", orderno);

        new AuthRequest(context, Request.Method.POST, url, "order/finish_order", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                finishing = false;
                messageHandler.sendMessage(messageHandler.obtainMessage(1, Boolean.TRUE));
            }

            public void onSuccess(String response) {
                finishing = false;
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 0) {
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                        context.sendBroadcast(new Intent("order_list_refresh")); // the order list reloads page 1
                    } else {
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                messageHandler.sendMessage(messageHandler.obtainMessage(1, Boolean.TRUE));
            }
        };
    }

    public final String currentTimeString() {
        // Formats the clock in a fixed UTC+8 zone, independent of the device zone. At epoch
        // millisecond 0 it yields "1970-01-01 08:00:00". A new formatter is made per call.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String date = dateFormat.format(new Date(System.currentTimeMillis())); //获取北京的时间
        return date;
    }

    /**
     * Same format and zone as currentTimeString, applied to a given epoch-millisecond value;
     * formatTime(0) returns "1970-01-01 08:00:00".
     */
    public final String formatTime(long time) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String date = dateFormat.format(new Date(time)); //获取北京的时间
        return date;
    }

    public void showProgressDialog() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(context);
        // Not cancelable, so the user cannot close the dialog; only message 1 to messageHandler
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("提交中...");
        progressDialog.show();
    }

    /**
     * Caches one row's child views so a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView payStatus;
        public ImageView teacherImg;
        public ImageView detail;
        public TextView teacher;
        public TextView price;
        public TextView startDate;
        public TextView endDate;
        public TextView delete;
        public TextView history;
        public TextView rebuy;
        public TextView repay2;
        public TextView cancel;
        public TextView pay;
        public TextView repay;
        public TextView talk;
        public TextView evaluate;
        public TextView finish;
        public TextView refund;
        public RelativeLayout relativeLayout;


        /**
         * Although private, these accessors are reachable from the enclosing adapter, which uses
         * them to set and load the teacher cover.
         */
        private ImageView getTeacherCover() {
            return teacherImg;
        }

        private void setTeacherImage(ImageView imageView) {
            teacherImg = imageView;
        }

        public void setDetailImage(ImageView imageView) {
            detail = imageView;
        }
    }
}
