/*
 * Shows a paged list of the current user's orders and lets the user confirm, cancel, finish or act
 * on each order through server calls. onCreateView inflates and caches the layout once, and
 * onResume clears the list and asks for page 1. initData builds the paged list URL, passes a
 * successful response to parseOrders, and installs a scroll listener that asks for the next page
 * when the bottom row is reached. parseOrders fills the shared orders list, which OrderAdapter
 * renders with buttons chosen by payment status and order status. Each action dialog posts the
 * user id and order number, and on a zero result code clears the list and reloads from page 1.
 */
package app.home3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import app.common.JsonRequest;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Nullable;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.ClientOrder;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.ui.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

@SuppressWarnings("deprecation")
public class OrderListFragment extends SelectableFragment implements View.OnClickListener {
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Shared backing list for OrderAdapter. It is cleared by onResume and by every successful
     * confirm, cancel or finish call, and parseOrders appends to it page after page.
     */
    List<ClientOrder> orders = new ArrayList<>();
    private Member currentMember;
    /**
     * Set by parseOrders when a later page comes back empty. The scroll listener then stops asking
     * for more. It is reset to false wherever page is reset to 1.
     */
    private boolean noMoreData;
    /**
     * One-based page number placed in the list URL. The scroll listener raises it before each
     * load, and a failed load lowers it again so the same page is asked for on the next scroll.
     */
    private int page;
    /**
     * Built once in onCreateView and used for every avatar the adapter loads.
     */
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener loadListener = new FadeInDisplayListener();
    /**
     * Set to the host activity in onCreateView. The list request and some toasts in network
     * callbacks use it.
     */
    private Context context;
    private ImageButton menuButton;
    private TextView titleText;
    private RelativeLayout recommendLayout;
    String sortKey;
    private TextView noTeacherText;
    private ProgressBar loadingBar;
    private ListView orderListView;
    /**
     * Footer row holding a progress bar and a status text. It is attached only when a further page
     * is requested.
     */
    private LinearLayout footerView;
    private ProgressBar footerProgress;
    private TextView footerMoreText;
    private LinearLayout listFrame;
    private OrderAdapter adapter;
    String tag;

    /**
     * 将当前时间格式化为yyyy-MM-dd HH:mm:ss格式的字符串。
     *
     * @return 当前时间的字符串形式。
     */
    private String formatNow() {
        // 选用合适的格式化模板
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 使用当前系统时间创建Date对象
        Date now = new Date(System.currentTimeMillis());
        // 格式化并返回
        return sdf.format(now);
    }

    /**
     * 解析订单列表的json数据并加入订单列表
     *
     * @param data 订单的json数组
     */
    private void parseOrders(JSONArray data) {
        // Each array element is turned back into a JSON string and read by Jackson into a
        // ClientOrder.
        ObjectMapper objectMapper = new ObjectMapper();
        // Fields the server sends that ClientOrder does not declare are ignored, so they do not
        // make reading fail.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        int length = data.length();
        try {
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    String jobject = data.getJSONObject(i).toString();
                    ClientOrder info = objectMapper.readValue(jobject, ClientOrder.class);
                    // Duplicates are skipped according to ClientOrder's own equality, so a row
                    // that shows up on two pages is listed once.
                    if (!orders.contains(info)) {
                        orders.add(info);
                    }
                }

                // Page 1 always follows a reset of orders, so a fresh adapter is set on the list.
                // Later pages only tell the existing adapter that rows were appended.
                if (page == 1) {
                    adapter = new OrderAdapter();
                    orderListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

            } else {
                // An empty first page means the user has no orders at all, so the empty-state text
                // is shown instead of a list.
                if (page == 1) {
                    noTeacherText.setVisibility(View.VISIBLE);
                    noTeacherText.setText(R.string.client_no_indent);
                } else {

                    // An empty later page ends paging: the scroll listener checks this flag, and
                    // the footer swaps its spinner for the no-more-data text.
                    noMoreData = true;
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(getString(R.string.message_board_no_more_data));
                }
            }
        } catch (Exception e1) {
            // If any element fails to parse, the orders read before it stay in the list, but the
            // adapter is neither created nor notified on this call.
            e1.printStackTrace();
        }

    }


    /**
     * Looks up the header, empty-state, progress and list views from the fragment layout, hooks
     * the menu button to onClick, and inflates the paging footer. It runs only once, while
     * rootView is first created.
     */
    private void initViews(View view) {
        menuButton = (ImageButton) view.findViewById(R.id.menu_btn);
        titleText = (TextView)view.findViewById(R.id.txtAppTitle);
        titleText.setText(R.string.order_inent_title);
        recommendLayout = (RelativeLayout)view.findViewById(R.id.rl_recommend);
        // The recommendation block in this shared layout is hidden for the order list.
        recommendLayout.setVisibility(View.GONE);
        noTeacherText = (TextView)view.findViewById(R.id.tv_no_teacher);
        loadingBar = (ProgressBar)view.findViewById(R.id.progressbar_mzy_teacher);
        orderListView = (ListView)view.findViewById(R.id.famous_person_list_view);
        listFrame = (LinearLayout)view.findViewById(R.id.famous_person_frame);

        menuButton.setOnClickListener(this);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated with no parent, so it stays detached until the scroll listener
        // adds it to the list.
        footerView = (LinearLayout) inflater.inflate(
                R.layout.listview_footer, null, false);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
    }

    private void initData() {
        // The full-screen spinner is shown only for the first page. Later pages show progress in
        // the footer instead.
        if (page == 1) {

            loadingBar.setVisibility(View.VISIBLE);
        }
        // The path ends in user id, page, and the int stored under the "ClientListFragment"
        // argument. For example, uid 42, page 2 and argument 3 give a path ending
        // order_list/42/2/3. Bundle.getInt returns 0 when that key is absent.
        String teacherOrderUrl = "https://api.app.example/apiv3/app/a2i/guide/teacher/order_list/"
                + CrashApplication.getInstance().getUid() + "/" + page + "/" + getArguments().getInt("ClientListFragment");
        teacherOrderUrl = UrlBuilder.appendAppParams(teacherOrderUrl);
        new AuthRequest(context, Request.Method.GET, teacherOrderUrl, "teacher_order_list", false){

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // The response can come back after the fragment has been detached. The views and
                // the page counter are then left untouched.
                if (isAdded()){

                    loadingBar.setVisibility(View.GONE);
                    // Undoes the increment made by the scroll listener, so the next scroll to the
                    // bottom asks for the same page again.
                    page = page - 1;
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The spinner is hidden and the list shown before the code is checked, so a
                    // non-zero code still leaves the list visible with only a toast.
                    loadingBar.setVisibility(View.GONE);
                    orderListView.setVisibility(View.VISIBLE);

                    // Only a zero code carries data.list. Any other code shows the server's
                    // message and leaves orders unchanged.
                    if (object.getInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("list");
                        parseOrders(jsonArray);
                    } else {
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        };

        // A ListView keeps a single scroll listener, so each call to initData replaces the one set
        // by the previous call.
        orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == SCROLL_STATE_IDLE) {
                    // The last visible position is zero-based, so at least eight rows must exist
                    // before paging is considered. A short first page therefore never triggers a
                    // further load.
                    if (view.getLastVisiblePosition() > 6) {
                        // 判断是否滚动到底部
                        if (view.getLastVisiblePosition() == view.getCount() - 1 && !noMoreData) {
                            // 加载更多功能的代码
                            orderListView.removeFooterView(footerView);
                            // The footer is removed before it is added, so repeated loads never
                            // stack two copies of the same footer view.
                            orderListView.addFooterView(footerView);
                            // Example: ten rows are loaded, the footer is attached, and getCount
                            // is 11. When the footer at position 10 is the last visible row, page
                            // goes from 1 to 2 and initData is called.
                            page = page + 1;
                            footerMoreText.setText(getString(R.string.address_book_loading));
                            initData();

                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

        });
    }


    /**
     * Asks the user to confirm finishing the order. On yes, it posts the user id and order number
     * as a JsonRequest to a signed URL through the application-wide Volley queue.
     */
    public void showFinishDialog(final String orderNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.client_order_finish);
        builder.setTitle(R.string.warm_prompt);
        builder.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        // The network is checked when the user taps yes. Without a connection only
                        // a toast is shown and the dialog closes the usual way.
                        if (NetworkUtils.isNetworkAvailable(getContext())) {
                            String urlAdress = UrlBuilder.buildSignedUrl("https://api.app.example/v1/guide/teacher_finish_order", false);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
                            map.put("orderno", orderNo);

                            JsonRequest jr = new JsonRequest(Request.Method.POST, urlAdress, new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // getString turns a numeric code into text, so a numeric 0
                                        // in the reply still matches "0".
                                        if ("0".equals(response.getString("code"))) {
                                            Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                            // Clearing the rows and resetting page to 1 makes
                                            // initData reload from the first page. parseOrders
                                            // then sets a new adapter.
                                            orders.clear();
                                            adapter.notifyDataSetChanged();
                                            // 允许加载更多数据
                                            noMoreData = false;
                                            // 重置页数
                                            page = 1;
                                            initData();
                                        } else {
                                            Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Runs after both branches and after a JSON error, so the
                                    // dialog closes whatever the reply.
                                    dialog.dismiss();
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    error.printStackTrace();
                                    // Only shows the failure toast while the fragment is attached.
                                    // The dialog is still dismissed.
                                    if (isAdded()) {
                                        Toast.makeText(getContext(), R.string.client_fail_toast, Toast.LENGTH_SHORT).show();
                                    }
                                    dialog.dismiss();

                                }

                            }, map);
                            CrashApplication.getHttpQueue().add(jr);
                        } else {
                            Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        builder.setNegativeButton(R.string.no,new android.content.DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();    }

    /**
     * Asks the user to confirm cancelling the order. On yes, it posts the user id and order number
     * through an AuthRequest to the cancel endpoint, which carries the app parameters.
     */
    public void showCancelDialog(final String orderNo) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.client_no_renew);
        builder.setTitle(R.string.warm_prompt);
        builder.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        if (NetworkUtils.isNetworkAvailable(getContext())) {

                            String cancelOrder = "https://api.app.example/apiv3/app/a2i/guide/teacher/cancel_order";
                            cancelOrder = UrlBuilder.appendAppParams(cancelOrder);
                            Map<String, String> map = new HashMap<>();
                            map.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
                            map.put("orderno", orderNo);
                            // The AuthRequest is created with the tag "teacher_cancel_order" and
                            // the form map. The subclass instance is not kept, and its two
                            // overrides handle the outcome.
                            new AuthRequest(getContext(), Request.Method.POST, cancelOrder, "teacher_cancel_order", map, "", false){

                                @Override
                                public void onError(VolleyError error) {
                                    error.printStackTrace();
                                    dialog.dismiss();
                                }

                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        // A zero code reloads the list from page 1. Any other code
                                        // only shows the server's message.
                                        if (object.getInt("code") == 0) {
                                            Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                                            orders.clear();
                                            adapter.notifyDataSetChanged();
                                            // 允许加载更多数据
                                            noMoreData = false;
                                            // 重置页数
                                            page = 1;
                                            initData();
                                        } else {
                                            Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                        // The dialog is dismissed on every path through onSuccess,
                                        // including JSON errors and network errors.
                                        dialog.dismiss();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        dialog.dismiss();
                                    }
                                }
                            };
                        } else {
                            Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        builder.setNegativeButton(R.string.no,new android.content.DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Asks the user to confirm taking the order. This is reached from the row's main button when
     * the order is paid and its status is "0". On yes, it posts to the confirm endpoint.
     */
    public void showConfirmDialog(final String orderNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.client_jiedan_sure);
        builder.setTitle(R.string.warm_prompt);
        builder.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        if (NetworkUtils.isNetworkAvailable(getContext())) {

                            Map<String, String> map = new HashMap<String, String>();
                            String teacherOrderUrl = "https://api.app.example/apiv3/app/a2i/guide/teacher/confirm_order";
                            teacherOrderUrl = UrlBuilder.appendAppParams(teacherOrderUrl);

                            map.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
                            map.put("orderno", orderNo);

                            new AuthRequest(getContext(), Request.Method.POST, teacherOrderUrl, "teacher_confirm_order", map, "", false){

                                @Override
                                public void onError(VolleyError error) {
                                    error.printStackTrace();
                                    dialog.dismiss();

                                }

                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        // On success the list reloads silently with no toast. The
                                        // row then returns with status "1" if the server has moved
                                        // it on.
                                        if (object.getInt("code")==0){
                                            orders.clear();
                                            adapter.notifyDataSetChanged();
                                            // 允许加载更多数据
                                            noMoreData = false;
                                            // 重置页数
                                            page = 1;
                                            initData();

                                        }else {
                                            // Failure messages here use the centered toast helper
                                            // rather than a plain Toast.
                                            ToastUtil.showCenterToast(getContext(), object.getString("message"));
                                        }
                                        dialog.dismiss();

                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                        dialog.dismiss();
                                    }
                                }
                            };
                        }
                    }
                }
        );
        builder.setNegativeButton(R.string.no,new android.content.DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Formats epoch milliseconds with the same pattern as formatNow, in the device's default time
     * zone. A new SimpleDateFormat is built per call, because instances of that class are not
     * thread-safe.
     */
    public final String formatTime(long millis) {

        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = new Date(millis);

        String res = sdf.format(date);

        return res;

    }

    @Override
    public boolean onBackPressed2() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the header menu button is handled. It closes the whole host activity rather than
        // popping this fragment.
        switch (v.getId()) {
            case R.id.menu_btn:
                getActivity().finish();
                break;

            default:
                break;
        }
    }


    /**
     * Renders orders into rows. It reads the outer orders list directly, so any change to that
     * list must be followed by notifyDataSetChanged.
     */
    class OrderAdapter extends BaseAdapter {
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
            // The row position serves as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled, and the ViewHolder stored in the tag saves repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.client_order_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Re-enabled on every bind, because the status-3 click handler disables the button,
            // and a recycled view may still carry that state.
            holder.payButton.setEnabled(true);
            // Paid with status "0": the main button offers confirmation and cancelling is allowed.
            if ("1".equals(orders.get(position).getPaymentStatus()) && "0".equals(orders.get(position).getStatus())) {
                holder.payButton.setText(R.string.client_verify);
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.payButton.setVisibility(View.VISIBLE);
                holder.finishButton.setVisibility(View.GONE);

            } else if ("1".equals(orders.get(position).getPaymentStatus()) && "1".equals(orders.get(position).getStatus())) {
                // Paid with status "1": the main button starts the session and the finish button
                // is shown.
                holder.payButton.setText(R.string.client_touch_action);
                holder.cancelButton.setVisibility(View.GONE);
                holder.payButton.setVisibility(View.VISIBLE);
                holder.finishButton.setVisibility(View.VISIBLE);
            } else if ("3".equals(orders.get(position).getStatus())) {
                // Status "3" shows the ended label on the main button, whatever the payment
                // status.
                holder.payButton.setText(R.string.client_order_end);
                holder.cancelButton.setVisibility(View.GONE);
                holder.payButton.setVisibility(View.VISIBLE);
                holder.finishButton.setVisibility(View.GONE);

            }

            // Loads the avatar with the shared options. A placeholder shows while loading and on
            // failure, and the image is cached in memory and on disk.
            imageLoader.displayImage(orders.get(position).getUserInfo().getPhotoM(), holder.avatar, imageOptions, loadListener);
            holder.teacherName.setText(orders.get(position).getName());
            holder.orderCount.setText(orders.get(position).getServiceName());

            // The amount is shown after a yuan sign.
            holder.moneyText.setText("¥" + orders.get(position).getAmount());
            // The appointment date and time are joined with a single space.
            holder.timeText.setText(orders.get(position).getYuyueDate() + " " + orders.get(position).getYuyueTime());
            // Tapping the row opens the detail screen for this order number inside fragment_fl. It
            // is added to the back stack, so Back returns to this list.
            holder.orderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new ClientDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("order_no", orders.get(position).getOrderno());
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_fl, fragment);
                    transaction.addToBackStack("tag");
                    transaction.commit();
                }
            });

            // The listeners capture position and read orders at click time, so they act on
            // whatever row sits at that index when tapped.
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancelDialog(orders.get(position).getOrderno());
                }
            });

            holder.finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFinishDialog(orders.get(position).getOrderno());

                }
            });

            // The same status tests as the bind are rerun when tapped, so the action matches the
            // order's current fields.
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("1".equals(orders.get(position).getPaymentStatus()) && "0".equals(orders.get(position).getStatus())) {
                        if (NetworkUtils.isNetworkAvailable(getContext())) {
                            showConfirmDialog(orders.get(position).getOrderno());

                        } else {
                            Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    } else if ("1".equals(orders.get(position).getPaymentStatus()) && "1".equals(orders.get(position).getStatus())) {
                        if (NetworkUtils.isNetworkAvailable(getContext())) {

                            // Posts the user id and order number to the start endpoint when the
                            // order is paid and its status is "1".
                            String teacherOrderUrl = "https://api.app.example/apiv3/app/a2i/guide/teacher/start_consultation";
                            teacherOrderUrl = UrlBuilder.appendAppParams(teacherOrderUrl);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
                            map.put("orderno", orders.get(position).getOrderno());
                            new AuthRequest(getContext(), Request.Method.POST, teacherOrderUrl, "teacher_start_consultation", map, "", false){

                                @Override
                                public void onError(VolleyError error) {
                                    error.printStackTrace();
                                }

                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        // The reply is only parsed to check that it is JSON. The
                                        // fixed toast then shows whatever the result code.
                                        new JSONObject(response);
                                        Toast.makeText(context, "\u5728\u7ebf\u54a8\u8be2\u529f\u80fd\u5347\u7ea7\u4e2d", Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                };
                        } else {
                            Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    } else if ("3".equals(orders.get(position).getStatus())) {

                        // For an ended order the tap only disables the button and keeps the ended
                        // label. No request is sent.
                        holder.payButton.setEnabled(false);
                        holder.payButton.setText(R.string.client_order_end);

                    }
                }
            });
            return convertView;
        }

        private void bindItem(int position, ViewHolder holder) {

        }

        /**
         * Holds the row's views, found once per inflated row.
         */
        class ViewHolder{
            View itemView;
            CircleImageView avatar;
            TextView teacherName;
            TextView orderCount;
            TextView moneyText;
            TextView timeText;
            LinearLayout orderLayout;
            Button payButton;
            Button cancelButton;
            Button finishButton;

            public ViewHolder(View v) {
                itemView = v;
                avatar = (CircleImageView)v.findViewById(R.id.famous_headpho);
                teacherName = (TextView)v.findViewById(R.id.teacher_name_order);
                orderCount = (TextView)v.findViewById(R.id.order_count);
                moneyText = (TextView)v.findViewById(R.id.money_order);
                timeText = (TextView)v.findViewById(R.id.time_order);
                payButton = (Button) v.findViewById(R.id.action_pay);
                cancelButton = (Button) v.findViewById(R.id.cancel_btn);
                finishButton = (Button) v.findViewById(R.id.finish_btn);
                orderLayout = (LinearLayout) v.findViewById(R.id.ll_order_order);
            }
        }
    }

    /**
     * Inflates and sets up the layout only on the first call. Later calls reuse the same rootView
     * and widgets, so scroll position and view state survive a trip through the back stack.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null){
            rootView = inflater.inflate(R.layout.teater_list_activity, null);
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.nopho)
                    .showImageOnFail(R.drawable.nopho)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            // Kept so that OrderAdapter can inflate rows with the activity's inflater.
            this.inflater = LayoutInflater.from(getActivity());
            initViews(rootView);
        }

        // Refreshed on every call, so it follows the current activity even when the cached view is
        // reused.
        context = getActivity();
        currentMember = CrashApplication.getInstance().getCurrentUser();



        // A view can have only one parent, so the cached root is detached from its old container
        // before it is returned. Re-adding it would otherwise throw.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Every resume, including a return from the detail screen, drops the loaded rows and requests
     * page 1 again.
     */
    @Override
    public void onResume() {
        super.onResume();
        orders.clear();
        // The adapter is null until the first page has been parsed, so notifying is skipped on the
        // first resume.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        noMoreData = false;
        // 重置页数
        page = 1;
        initData();
    }
}
