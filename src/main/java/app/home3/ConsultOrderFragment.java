/*
 * Shows the signed-in user's consultation orders as a paged list fetched from the server, with
 * action buttons on each row that depend on the order's payment, status and rating fields.
 * onCreateView builds the layout once and attaches the adapter, a footer and a scroll listener.
 * Each onResume resets to page 1 and calls requestOrders, whose response goes to appendOrders;
 * appendOrders merges the rows into the shared orders list that the adapter reads. Scrolling to
 * the footer raises pageIndex and requests the next page, and the loading and noMoreData flags
 * gate that request. A successful finish or cancel from a row's dialog clears the list and reloads
 * page 1.
 */
package app.home3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import androidx.annotation.Nullable;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayActivity;
import net.syrivik.mima96.activity.TeacherRateActivity;
import net.syrivik.mima96.domain.ConsultOrder;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.ui.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询订单列表
 */
public class ConsultOrderFragment extends SelectableFragment implements View.OnClickListener {
    
    /**
     * Holds the list area of the inflated layout; it is looked up in initViews but nothing else in
     * this class reads it.
     */
    public RelativeLayout recommendLayout;
    /**
     * Stays hidden while orders exist; it shows the no-data text when page 1 comes back empty, and
     * its text becomes the error warning when a request fails.
     */
    public TextView emptyTextView;
    public ListView listView;
    public ProgressBar loadingBar;
    public ImageLoadingListener imageListener;
    public ImageButton menuButton;
    public TextView titleView;
    /**
     * Set in onCreateView from the activity; the adapter uses it to inflate row layouts, so
     * getView depends on onCreateView having run first.
     */
    public LayoutInflater inflater;
    public OrderAdapter adapter;
    /**
     * One-based page number placed at the end of the list URL. It is raised before a next-page
     * request and lowered again when that request fails. Example: a failed page 3 request leaves
     * it at 2, so the next scroll asks for page 3 again.
     */
    public int pageIndex;
    /**
     * Backing list the adapter reads directly. appendOrders appends to it and clears it when page
     * 1 arrives, and a successful finish or cancel clears it, so every change must be followed by
     * notifyDataSetChanged.
     */
    public List<ConsultOrder> orders = new ArrayList<>();
    /**
     * Kept across view re-creation so the layout, adapter and footer are built only once per
     * fragment instance.
     */
    public View rootView;
    public String selectedSource;
    public DisplayImageOptions imageOptions;
    /**
     * Shared Universal Image Loader instance used for every avatar in the list.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public Member currentMember;
    public ProgressBar footerProgressBar;
    public TextView footerTextView;
    public LinearLayout footerLayout;
    /**
     * Set to true by the scroll listener before it requests a further page. appendOrders and each
     * request failure path set it back to false, so only one extra page is requested at a time.
     */
    public boolean loading;
    /**
     * Set once a page after the first comes back empty, which stops further scroll-triggered
     * requests. onResume and a successful finish or cancel clear it.
     */
    public boolean noMoreData;
    public String selectedTag;
    /**
     * These five lists are filled from the rating tag response, one per array index 0 to 4. They
     * are passed to the rating screen as des1 to des5 and are cleared before each fill.
     */
    public ArrayList<String> tagGroup1 = new ArrayList<>();
    public ArrayList<String> tagGroup2 = new ArrayList<>();
    public ArrayList<String> tagGroup3 = new ArrayList<>();
    public ArrayList<String> tagGroup4 = new ArrayList<>();
    public ArrayList<String> tagGroup5 = new ArrayList<>();
    
    public ConsultOrderFragment() {
        // Every avatar load passes this one listener, so all images in the list share the same
        // display behaviour.
        imageListener = new FadeInDisplayListener();
    }
    
    /**
     * Maps each entry of orders to a row and wires that row's buttons. It holds no data of its
     * own, so the row count always equals the current size of orders.
     */
    public class OrderAdapter extends BaseAdapter {
        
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
            // The row position is used as the id, so ids are not stable when the list is cleared
            // and reloaded.
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.consult_order_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Type "1" gets the first source label; any other type value, including one the server
            // adds later, gets the second.
            if (orders.get(position).getType().equals("1")) {
                holder.comeView.setText("(密之语)");
            } else {
                holder.comeView.setText("(论一论)");
            }
            // Row text is the localized prefix followed by the order number.
            holder.orderNumberView.setText(getString(R.string.consult_yuyue_number) + orders.get(position).getOrderno());
            if (orders.get(position).getUserInfo() != null) {
                holder.teacherNameView.setText(orders.get(position).getUserInfo().getName());
                // The avatar comes from the order's user info; with user info present, the name
                // and photo both come from it.
                imageLoader.displayImage(orders.get(position).getUserInfo().getPhotoM(), holder.avatarView, imageOptions,
                        imageListener);
            } else {
                // Rows without user info load a fixed fallback image, and the teacher name is
                // cleared.
                holder.teacherNameView.setText("");
                imageLoader.displayImage("https://cdn.service.example/img/ic_launcher136.png", holder.avatarView, imageOptions,
                        imageListener);
            }
            // The count field shows the service name, not a number.
            holder.orderCountView.setText(orders.get(position).getServiceName());
            holder.moneyView.setText("¥" + String.valueOf(orders.get(position).getAmount()));
            holder.stateView.setText(orders.get(position).getStatusName());
            // Date and time come from two separate order fields joined by a space.
            holder.dateView.setText(orders.get(position).getYuyueDate() + " " + orders.get(position).getYuyueTime());
            
            // Each branch below sets all five buttons explicitly because a recycled row still
            // carries the visibility left by the row it showed before. Paid or unpaid orders with
            // status 0, 1 or 2 are matched first, and only then status 3 by rating status.
            String paymentStatus = orders.get(position).getPaymentStatus();
            // 按付款状态和订单状态决定显示哪些按钮
            if ("0".equals(paymentStatus) && ("0".equals(orders.get(position).getStatus()))) {
                // 去付款 取消
                holder.payButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.startButton.setVisibility(View.GONE);
                holder.rateButton.setVisibility(View.GONE);
                holder.finishButton.setVisibility(View.GONE);  
            } else if ("0".equals(paymentStatus) && ("2".equals(orders.get(position).getStatus()))) {
                // 无操作
                holder.cancelButton.setVisibility(View.GONE);  
                holder.payButton.setVisibility(View.GONE);  
                holder.startButton.setVisibility(View.GONE);  
                holder.rateButton.setVisibility(View.GONE);  
                holder.finishButton.setVisibility(View.GONE);  
            } else if ("1".equals(paymentStatus) && ("0".equals(orders.get(position).getStatus()))) {
                // 取消
                holder.cancelButton.setVisibility(View.VISIBLE);  
                holder.payButton.setVisibility(View.GONE);  
                holder.startButton.setVisibility(View.GONE);   
                holder.rateButton.setVisibility(View.GONE);  
                holder.finishButton.setVisibility(View.GONE);  
            } else if ("1".equals(paymentStatus) && ("1".equals(orders.get(position).getStatus()))) {
                // 开始咨询，预约时间已过时可完成
                holder.startButton.setVisibility(View.VISIBLE);  
                holder.payButton.setVisibility(View.GONE);  
                holder.cancelButton.setVisibility(View.GONE);  
                holder.rateButton.setVisibility(View.GONE);
                // Finish appears only when minutesBetween from the appointment datetime to the
                // current time is positive; both values are formatted date-time strings.
                if (DateUtils.minutesBetween(orders.get(position).getYuyueDatetime(), formatCurrentTime()) > 0) {
                    holder.finishButton.setVisibility(View.VISIBLE);  
                } else {
                    holder.finishButton.setVisibility(View.GONE);
                }
            } else if ("1".equals(paymentStatus) && ("2".equals(orders.get(position).getStatus()))) {
                // 无操作
                holder.payButton.setVisibility(View.GONE);  
                holder.cancelButton.setVisibility(View.GONE);
                holder.rateButton.setVisibility(View.GONE); 
                holder.startButton.setVisibility(View.GONE);
                holder.finishButton.setVisibility(View.GONE);
            } else if ("3".equals(orders.get(position).getStatus()) && ("0".equals(orders.get(position).getRateStatus()))) {
                // 去评价
                holder.payButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                // Status 3 keeps the start button visible alongside rating, and the next branch
                // keeps it visible after rating.
                holder.startButton.setVisibility(View.VISIBLE);
                holder.rateButton.setVisibility(View.VISIBLE); 
                holder.finishButton.setVisibility(View.GONE);
            } else if ("3".equals(orders.get(position).getStatus()) && ("1".equals(orders.get(position).getRateStatus()))) {
                // 仅显示开始按钮
                holder.payButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.startButton.setVisibility(View.VISIBLE);
                holder.rateButton.setVisibility(View.GONE); 
                holder.finishButton.setVisibility(View.GONE);
            }
            
            holder.finishButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    //提示完成订单
                    showFinishDialog(orders.get(position).getOrderno());
                }
            });
    
            holder.orderLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // 跳转到详情                    
                    Fragment fragment = new OrderDetailPayFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("order_no", orders.get(position).getOrderno());
                    bundle.putInt("order_id", orders.get(position).getId());
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // The detail replaces whatever fills fragment_fl, and the back-stack entry
                    // lets Back return here. commitAllowingStateLoss avoids the exception a normal
                    // commit throws once the activity has saved its state.
                    transaction.replace(R.id.fragment_fl, fragment);
                    transaction.addToBackStack("tag");
                    transaction.commitAllowingStateLoss();
                
                }
            });
            
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Payment is allowed only while minutesBetween from the appointment to now is
                    // negative; any other value, zero included, shows the toast instead.
                    if (DateUtils.minutesBetween(orders.get(position).getYuyueDatetime(), formatCurrentTime()) < 0) {
                        ConsultOrder order = orders.get(position);
        
                        // The Product passed to PayActivity uses the guide id as its id and the
                        // order id as orderId. Price and original price both carry the order
                        // amount, so no discount is shown.
                        Product product = new Product();
                        product.setId(String.valueOf(order.getGuideId()));
                        product.setOrderId(String.valueOf(order.getId()));
                        product.setSubject(order.getServiceName());
                        product.setBody(order.getServiceName());
                        product.setPrice(String.valueOf(order.getAmount()));
                        product.setOrginPrice(String.valueOf(order.getAmount()));
                        // The order type tells the pay screen that this product pays for a guide
                        // order.
                        product.setOrderType(OrderType.GUIDE_PAY.getValue());
        
                        Intent intent = new Intent(getContext(), PayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("product", product);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.consult_order_last),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            
            holder.rateButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // 去评价
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    
                    // The tag list URL holds the user id and this row's order number; UrlBuilder
                    // appends the app parameters.
                    String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/guide/rate/tags_list/"
                            + CrashApplication.getInstance().getUid() + "/" + orders.get(position).getOrderno());
                    // AuthRequest sends the request itself when constructed, so creating this
                    // anonymous instance is the whole call.
                    new AuthRequest(getContext(), Request.Method.GET, url, "", false) {
        
                        @Override
                        public void onError(VolleyError error) {
                            // A failed tag request only logs, and the rating screen is not opened.
                            error.printStackTrace();
                        }
        
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // Code 0 means success; any other code shows the server's message
                                // and does not open the rating screen.
                                if (object.getInt("code") == 0) {
                                    // Cleared first so that tags from a previous rating click do
                                    // not add to the new ones.
                                    tagGroup1.clear();
                                    tagGroup2.clear();
                                    tagGroup3.clear();
                                    tagGroup4.clear();
                                    tagGroup5.clear();
                                    ObjectMapper mapper = new ObjectMapper();
                                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                                    JSONArray jsonArray = object.getJSONObject("data").getJSONArray("tagsList");
                                    // Each array entry is turned into text, stripped of quotes and
                                    // brackets, and split on commas. Example: the entry ["a","b"]
                                    // becomes a,b, giving the two tags a and b. Entries after
                                    // index 4 are not used.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String tagS = jsonArray.get(i).toString();
                                        tagS = tagS.replaceAll("\"", "");
                                        tagS = tagS.replaceAll("]", "");
                                        tagS = tagS.replaceAll("\\[", "");
                                        String[] tagSS = tagS.split(",");
                                        if (i == 0) {
                                            for (int s1 = 0; s1 < tagSS.length; s1++) {
                                                tagGroup1.add(tagSS[s1]);
                                            }
                                        }
                                        if (i == 1) {
                                            for (int s2 = 0; s2 < tagSS.length; s2++) {
                                                tagGroup2.add(tagSS[s2]);
                                            }
                                        }
                                        if (i == 2) {
                                            for (int s3 = 0; s3 < tagSS.length; s3++) {
                                                tagGroup3.add(tagSS[s3]);
                                            }
                                        }
                                        if (i == 3) {
                                            for (int s4 = 0; s4 < tagSS.length; s4++) {
                                                tagGroup4.add(tagSS[s4]);
                                            }
                                        }
                                        if (i == 4) {
                                            for (int s5 = 0; s5 < tagSS.length; s5++) {
                                                tagGroup5.add(tagSS[s5]);
                                            }
                                        }
                                    }
                                    
                                    // The rating screen gets the order number, an avatar URL and
                                    // the five tag groups. The avatar falls back to the same fixed
                                    // image as the list row when user info is missing.
                                    Intent intent = new Intent(getContext(), TeacherRateActivity.class);
                                    intent.putExtra("orderno", orders.get(position).getOrderno());
                    
                                    if (orders.get(position).getUserInfo() != null) {
                                        intent.putExtra("img", orders.get(position).getUserInfo().getPhotoM());
                                    } else {
                                        intent.putExtra("img", "https://cdn.service.example/img/ic_launcher136.png");
                                    }
                                    intent.putStringArrayListExtra("des1", tagGroup1);
                                    intent.putStringArrayListExtra("des2", tagGroup2);
                                    intent.putStringArrayListExtra("des3", tagGroup3);
                                    intent.putStringArrayListExtra("des4", tagGroup4);
                                    intent.putStringArrayListExtra("des5", tagGroup5);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                }
            });
            
            holder.startButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // 开始咨询
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Starting a consultation posts the user id and this row's order number.
                    String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/oc/guide/order/start_consultation");
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
                    params.put("orderno", orders.get(position).getOrderno());
                    
                    new AuthRequest(getContext(), Request.Method.POST, url, "order/start_consultation", params,
                            "", false) {
        
                        @Override
                        public void onError(VolleyError error) {
                            error.printStackTrace();
                        }
        
                        @Override
                        public void onSuccess(String response) {
                            try {
                                // Parsing only confirms the response is JSON. The code field is
                                // not checked, so any JSON reply shows the same fixed toast, and a
                                // non-JSON reply is only logged.
                                new JSONObject(response);
                                Toast.makeText(getContext(), "在线咨询功能升级中", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                }
            });
            
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    //提示取消订单              
                    showCancelDialog(orders.get(position).getOrderno());
                }
            });
            
            return convertView;
        }
        
        /**
         * Caches the row's child views once per inflated row so getView skips repeated
         * findViewById lookups.
         */
        public class ViewHolder {
            
            public TextView orderNumberView;
            
            public CircleImageView avatarView;
            
            public TextView teacherNameView;
            
            public TextView orderCountView;
            
            public TextView moneyView;
            
            public TextView stateView;
            
            public TextView dateView;
            
            public Button payButton;
            
            public View rootView;
            
            public Button cancelButton;
    
            public TextView comeView;
            
            /**
             * Every view the adapter touches is looked up here; the fields declared after this
             * constructor are filled by it as well.
             */
            public ViewHolder(View convertView) {
                rootView = convertView;
                orderNumberView = (TextView) convertView.findViewById(R.id.order_number);
                dateView = (TextView) convertView.findViewById(R.id.date_tv);
                stateView = (TextView) convertView.findViewById(R.id.state_tv);
                avatarView = (CircleImageView) convertView.findViewById(R.id.famous_headpho);
                teacherNameView = (TextView) convertView.findViewById(R.id.teacher_name_order);
                orderCountView = (TextView) convertView.findViewById(R.id.order_count);
                moneyView = (TextView) convertView.findViewById(R.id.money_order);
                comeView = (TextView) convertView.findViewById(R.id.come_tv);
                payButton = (Button) convertView.findViewById(R.id.action_pay);
                orderLayout = (LinearLayout) convertView.findViewById(R.id.ll_order_order);
                rateButton = (Button) convertView.findViewById(R.id.rate_button);
                startButton = (Button) convertView.findViewById(R.id.start_button);
                cancelButton = (Button) convertView.findViewById(R.id.cancel_button);
                finishButton = (Button) convertView.findViewById(R.id.finish_btn);
            }
            
            public Button finishButton;
            
            public LinearLayout orderLayout;
            public Button rateButton;
            public Button startButton;
        }
    }
    
    /**
     * Formats the current time as yyyy-MM-dd HH:mm:ss in a fixed GMT+08:00 zone, whatever zone the
     * device is set to. The adapter passes the result to DateUtils.minutesBetween for the pay and
     * finish checks.
     */
    private String formatCurrentTime() {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone timeZone = TimeZone.getTimeZone("GMT+08:00");
        formatter.setTimeZone(timeZone);
        return formatter.format(new Date(System.currentTimeMillis()));
    }
    
    /**
     * Same fixed pattern and GMT+08:00 zone as formatCurrentTime, applied to a given epoch time in
     * milliseconds.
     */
    private String formatTime(long timeStamp) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone timeZone = TimeZone.getTimeZone("GMT+08:00");
        formatter.setTimeZone(timeZone);
        return formatter.format(new Date(timeStamp));
    }
    
    /**
     * Hides both footer children; the footer view itself stays attached to the list.
     */
    private void hideFooter() {
        footerProgressBar.setVisibility(View.GONE);
        footerTextView.setVisibility(View.GONE);
    }
    
    // 加载第pageIndex页的订单
    private void appendOrders(JSONArray orderArray) {
        // Page 1 clears the list first, so a refresh replaces the rows instead of adding to them.
        // Later pages append, and orders.contains skips any order already present according to
        // ConsultOrder's equality. The adapter is not notified here; requestOrders does that after
        // this returns.
        try {
            if (pageIndex == 1) {
                orders.clear();
            }
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int count = orderArray.length();
            if (orderArray.length() > 0) {
                for (int i = 0; i < count; i++) {
                    // Unknown JSON properties are ignored by the mapper configured above, so extra
                    // server fields do not fail the parse.
                    ConsultOrder order = mapper.readValue(orderArray.getJSONObject(i).toString(), ConsultOrder.class);
                    if (!orders.contains(order)) {
                        orders.add(order);
                    }
                }
                loadingBar.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.GONE);
                hideFooter();
            } else {
                // An empty page 1 means the user has no orders. An empty later page means the end
                // of the list was reached, so noMoreData stops further loads and the footer shows
                // the no-more-data text.
                if (pageIndex == 1 && (orderArray.length() == 0)) {
                    loadingBar.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                    emptyTextView.setText(getString(R.string.mimaku_no_data));
                    // 暂无记录的时候，取消加载中的提示
                    hideFooter();
                } else {
                    // 设置已经加载所有记录
                    noMoreData = true;
                    loadingBar.setVisibility(View.GONE);
                    footerTextView.setVisibility(View.VISIBLE);
                    footerProgressBar.setVisibility(View.GONE);
                    footerTextView.setText(getString(R.string.message_board_no_more_data));
                }
            }
            // Cleared here so the scroll listener may request the next page; an exception above
            // skips this line.
            loading = false;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        
    }
    
    /**
     * Runs once from onCreateView, before the footer is added and before the scroll listener is
     * set. The adapter is attached here and the spinner shown until the first response arrives.
     */
    private void initViews(View parent) {
        menuButton = (ImageButton) parent.findViewById(R.id.menu_btn);
        titleView = (TextView) parent.findViewById(R.id.txtAppTitle);
        titleView.setText(getString(R.string.consult_zixunguangli));
        recommendLayout = (RelativeLayout) parent.findViewById(R.id.rl_recommend);
        emptyTextView = (TextView) parent.findViewById(R.id.tv_no_teacher);
        loadingBar = (ProgressBar) parent.findViewById(R.id.progressbar_mzy_teacher);
        listView = (ListView) parent.findViewById(R.id.famous_person_list_view);
        listFrame = (LinearLayout) parent.findViewById(R.id.famous_person_frame);
        menuButton.setOnClickListener(this);
        adapter = new OrderAdapter();
        listView.setAdapter(adapter);
        loadingBar.setVisibility(View.VISIBLE);
    }
    
    @Override
    public boolean onBackPressed2() {
        // Returns false in every case.
        return false;
    }
    
    @Override
    public void onClick(View v) {
        // The "fragment" argument decides how the menu button leaves. "teacher" pops this fragment
        // off the back stack, and any other value closes the activity. When no arguments were set,
        // getArguments returns null, and the catch also closes the activity.
        if (v.getId() == R.id.menu_btn) {
            try {
                String from = getArguments().getString("fragment");
                if ("teacher".equals(from)) {
                    getFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
            } catch (Exception e) {
                getActivity().finish();
            }
        }
    }
    
    /**
     * Fetches page pageIndex of the current user's orders. Failures leave the list as it was and
     * step pageIndex back, so a later scroll retries the same page. Example: page 2 fails,
     * pageIndex returns to 1, and the next scroll asks for page 2 again.
     */
    private void requestOrders() {
        String url = UrlBuilder
                .appendAppParams("https://api.service.example/apiv3/app/a2i/oc/guide/order/list/"
                        + CrashApplication.getInstance().getUid() + "/" + pageIndex);
        new AuthRequest(getContext(), Request.Method.GET, url, "guide/order/list",false) {
            
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // The error handler touches views and resources only while the fragment is
                // attached, since the response can arrive after it has left.
                if (isAdded()) {
                    loadingBar.setVisibility(View.GONE);
                    emptyTextView.setText(getString(R.string.error_warning));
                    hideFooter();
                    loading = false;
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
            }
            
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 0) {
                        // The rows are read from data.list and passed to appendOrders, which
                        // handles page 1 replacement and the end-of-list case.
                        JSONArray orderArray = object.getJSONObject("data").getJSONArray("list");
                        appendOrders(orderArray);
                    } else {
                        Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                        hideFooter();
                        loading = false;
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                    // Runs after both the success and the server-error branch, so the adapter
                    // always redraws from the current orders.
                    listView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isAdded()) {
                        loadingBar.setVisibility(View.GONE);
                        emptyTextView.setText(getString(R.string.error_warning));
                        hideFooter();
                        loading = false;
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                }
            }
        };
    }
    /**
     * Holds the list container view, looked up in initViews.
     */
    public LinearLayout listFrame;
    public LayoutInflater secondInflater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only while rootView is null. On later calls, such as a return
        // through the back stack, the same view is reused with its adapter, footer and listener
        // intact.
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.teater_list_activity, null);  
            imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nopho)
                    .showImageOnFail(R.drawable.nopho).cacheInMemory(true).cacheOnDisk(true)
                    .build();
            currentMember = CrashApplication.getInstance().getCurrentUser();
            // The adapter inflates rows with an inflater from the activity rather than the one
            // passed to this method.
            this.inflater = LayoutInflater.from(getActivity());
            initViews(rootView);
            // The footer is added once, so getCount on the list includes it as the last item; the
            // scroll listener relies on this.
            footerLayout = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
            footerTextView = (TextView) footerLayout.findViewById(R.id.tvFooterMore);
            footerProgressBar = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);
            listView.addFooterView(footerLayout);
            setupScrollListener();
        }
        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Clears the "source" entry in the ZIXUN preferences on every resume.
        SharedPreferences share = getActivity().getSharedPreferences("ZIXUN", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("source", "");
        edit.commit();
        // 重置两个flag 重新调用方法
        noMoreData = false;
        pageIndex = 1;
        requestOrders();
        hideFooter();
    }

    /**
     * Asks the user to confirm, then posts finish_order for the given order number. On code 0 it
     * clears the list and reloads page 1. The server message is shown whatever the code, and the
     * dialog is dismissed on every path.
     */
    public void showFinishDialog(final String orderNo) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.client_order_finish);
        builder.setTitle(R.string.warm_prompt);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {

                // Without a network the dialog stays open and no request is sent.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/oc/guide/order/finish_order");
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
                params.put("orderno", orderNo);
                new AuthRequest(getContext(), Request.Method.POST, url, "order/finish_order", params, "", false) {

                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 0) {
                                // 清空列表中的订单
                                orders.clear();
                                adapter.notifyDataSetChanged();
                                // 重新刷新订单列表                
                                pageIndex = 1;
                                noMoreData = false;
                                requestOrders();
                            }
                            Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    }
                };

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

    public void setupScrollListener() {
        // Requests the next page when scrolling stops with the footer as the last visible item.
        // Example: 10 orders plus the footer give a count of 11, so a last visible position of 10
        // passes both checks and page 2 is requested. With fewer than 10 orders the position never
        // reaches 10, so no further page is requested.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
    
                // The threshold of 10 must be reached before any check below runs.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && (view.getLastVisiblePosition() >= 10)) {

                    // 停止滚动且已滚动到最后一项时
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // 同一时间只能加载一个page的数据
                        if (!loading) {
                            if (!noMoreData) {
                                // 加载完成后再把这个flag置为false
                                loading = true;
                                // The page is raised before the request because requestOrders
                                // reads pageIndex when it builds the URL.
                                pageIndex = pageIndex + 1;
                                footerTextView.setVisibility(View.VISIBLE);
                                footerProgressBar.setVisibility(View.VISIBLE);
                                requestOrders();
                                footerTextView.setText(getString(R.string.address_book_loading));
                            }
                        }
                    }
    
                } 
            }
        });
    }

    /**
     * Mirrors showFinishDialog but posts cancel_order. It also shows the cancel-failed text when
     * the request fails or the reply is not JSON, but only while the fragment is attached.
     */
    public void showCancelDialog(final String orderNo) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.consult_wraning));
        builder.setTitle(R.string.warm_prompt);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {

                // Without a network the dialog stays open so the user can retry.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/oc/guide/order/cancel_order");
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
                params.put("orderno", orderNo);
                new AuthRequest(getContext(), Request.Method.POST, url, "order/cancel_order", params, "", false) {

                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                        if (isAdded()) {
                            Toast.makeText(getContext(), getString(R.string.consult_cancel_failed), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 0) {
                                // 清空列表中的订单
                                orders.clear();
                                adapter.notifyDataSetChanged();
                                // 重新刷新订单列表
                                pageIndex = 1;
                                noMoreData = false;
                                requestOrders();
                            }
                            dialog.dismiss();
                            Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (isAdded()) {
                                Toast.makeText(getContext(), getString(R.string.consult_cancel_failed), Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                    }
                };

            }
        });
        // Declining only closes the dialog; no request is sent.
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
