/*
 * Shows a teacher's wallet with its balance, a list of income rows and the routes to withdraw
 * money. onCreate sets up the views and listeners, then calls ajaxLoadList. ajaxLoadList fetches
 * the withdrawal record and signType, and it calls getList only when the response code is "0".
 * getList fills incomeList, which IncomeAdapter renders from the same list instance, and it
 * updates the balance text, the footer and the content visibility. The anonymous listeners and
 * request callbacks reach the shared fields through the static accessors that take the activity.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.NetworkUtils;
import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.UserConsume;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the screen state in public fields. The anonymous callbacks below read and write these
 * fields through static accessors, always called with TeacherTWIncomeActivity.this.
 */
public class TeacherTWIncomeActivity extends Activity {
    public Context context;

    public ImageButton backButton;
    public LinearLayout contentLayout;
    public TextView titleView;

    public TextView useMoneyView;
    public TextView withdrawView;
    public TextView useInfoView;
    public android.app.AlertDialog dialog;
    public View dialog_view;
    public TextView outputMoneyView;
    public TextView inputMoneyView;

    /**
     * Selects the withdrawal screen. It is 0 when the server reports no bank, and otherwise it is
     * parsed from the response. The withdraw listener maps 1 to the personal screen, 2 to the
     * company screen and 0 to the binding screen; any other value opens nothing.
     */
    public int signType = 0;
    /**
     * getList treats 1 as the first page: it clears incomeList before adding rows, and an empty
     * page then shows the no-data text instead of the no-more-data text.
     */
    public int pageNumber = 1;
    public ListView listView;
    public IncomeAdapter adapter;
    public ProgressBar loadingProgress;
    public TextView hintView;
    public LinearLayout footerView;
    public ProgressBar footerProgress;
    public TextView footerMoreText;
    public LayoutInflater inflater;
    /**
     * Set in onCreate from the application instance and appended as the last path segment of both
     * request URLs.
     */
    public int memberId;
    public boolean isLoading;
    /**
     * Set to true by getList when a page after the first comes back empty.
     */
    public boolean hasNoMoreData;
    public ImageView detailButton;
    public UserConsume consume;
    public TextView balanceView;
    public TextView totalAmountView;
    /**
     * The adapter holds this same reference, so getList changes the list in place and calls
     * notifyDataSetChanged rather than assigning a new list.
     */
    public List<UserInCome> incomeList = new ArrayList<>();

    /**
     * 获取提现信息后加载列表数据
     */
    public void ajaxLoadList() {
    	// For memberId 42 the path ends in .../consume/get/42 before it passes through
    	// UrlBuilder.appendAppParams.
    	String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/fc/tw/user/consume/get/" + memberId);
        
        // No reference to the request is kept; the anonymous subclass only supplies the onSuccess
        // and onError callbacks.
        new AuthRequest(this, Request.Method.GET, url, "tw", true) {
			
			@Override
			public void onSuccess(String response) {
				try {
                    Log.e("TAG", "onResponse: " + response);
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Unknown properties are ignored, so extra fields in the consume object do not
                    // make readValue throw.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    // code is compared as a string. Any value other than "0" shows the server's
                    // message, and the income list is not requested.
                    if ("0".equals(code)) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        consume = objectMapper.readValue(data.getJSONObject("consume").toString(), UserConsume.class);
                        // When hasBank is false, signType is set to 0 without being read. When it
                        // is true, a non-numeric signType makes parseInt throw, and the catch
                        // hides the spinner without calling getList.
                        if (data.getBoolean("hasBank")) {
                            signType = Integer.parseInt(data.getString("signType"));
                        } else {
                            signType = 0;
                        }
                        // Runs only after consume and signType are stored, so the withdraw
                        // listener reads the values from this response.
                        getList();
                    } else {
                        ToastUtil.showCenterToast(getActivityContext(TeacherTWIncomeActivity.this), jsonObject.getString("message"));
                    }
                    // Hides the spinner for both the success and the message branches. The catch
                    // repeats this step because an exception skips this line.
                    getLoadingProgress(TeacherTWIncomeActivity.this).setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                    getLoadingProgress(TeacherTWIncomeActivity.this).setVisibility(View.GONE);
                }

			}
			
			@Override
			public void onError(VolleyError error) {
				// On a network failure only the spinner is hidden; contentLayout stays gone
				// because getList never runs.
				getLoadingProgress(TeacherTWIncomeActivity.this).setVisibility(View.GONE);
			}
		};
    }

    /**
     * 绑定事件方法
     */
    public void bindEvents() {
        // Must run after initView. Every view used here is looked up there and would still be null
        // before it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked before the details screen opens; when offline, a centered
                // toast is shown instead.
                if (NetworkUtils.isNetworkAvailable(getActivityContext(TeacherTWIncomeActivity.this))) {
                    Intent intent = new Intent(getActivityContext(TeacherTWIncomeActivity.this), TeacherTWInOutListActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(getActivityContext(TeacherTWIncomeActivity.this), getString(R.string.no_network));
                }
            }
        });

        useInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the fixed wallet usage text through dialogs, which builds a new dialog on
                // each tap.
                dialogs(1, "1、您可以在【我的钱包】进行提现，也可在示例APP中购买其他商品服务时消费（测评报告、AT之声、预约专家讲师、线下课程报名）\n" +
                        "2、钱包提现有两种方式可以选择：”\n" +
                        "\n" +
                        "(1) 个人提现。可选择银行卡提现或微信提现，公司按劳务报酬代扣代缴个人所得税后，提现到指定的个人银行卡或微信账户\n" +
                        "(2) 对公提现。可以您的公司开具提现金额的发票，本公司收到发票后汇款至指定对公账户（与开立发票的公司相同）\n" +
                        "发票科目：“咨询服务费”\n" +
                        "发票抬头：示例信息科技有限公司 \n" +
                        "纳税人识别号 ：91000000000000000X \n" +
                        "开户行： 示例银行示例支行 \n" +
                        "账号 ：00000000000000000000 \n" +
                        "地址 ：示例市示例区示例路1号\n" +
                        "电话 ：000-00000000\n" +
                        "邮寄地址：示例市示例区示例路2号，结算部收");
            }
        });

        withdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getActivityContext(TeacherTWIncomeActivity.this))) {
                    // Each branch passes the consume record from ajaxLoadList. It is still null if
                    // that request failed or has not returned yet, and any exception from building
                    // or starting the intent is caught and printed.
                    try {
                        switch (signType) {
                            case 1:
                                Intent intent = new Intent(getActivityContext(TeacherTWIncomeActivity.this), TeacherTWWithDrawPersonActivity.class);
                                intent.putExtra("consume", getConsume(TeacherTWIncomeActivity.this));
                                startActivity(intent);
                                break;
                            case 2:
                                intent = new Intent(getActivityContext(TeacherTWIncomeActivity.this), TeacherWithDrawComponActivity.class);
                                intent.putExtra("consume", getConsume(TeacherTWIncomeActivity.this));
                                startActivity(intent);
                                break;
                            case 0:
                                intent = new Intent(getActivityContext(TeacherTWIncomeActivity.this), TeacherBindActivity.class);
                                intent.putExtra("consume", getConsume(TeacherTWIncomeActivity.this));
                                startActivity(intent);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtil.showCenterToast(getActivityContext(TeacherTWIncomeActivity.this), getString(R.string.no_network));
                }
            }
        });
    }

    /**
     * Inflates a new dialog layout on each call and replaces the dialog field. The title is fixed
     * and the given text goes in the intro view with the direction line hidden. The type parameter
     * does not affect the result.
     */
    public void dialogs(int type, String string) {
        dialog_view = LayoutInflater.from(context).inflate(R.layout.count_vip_dialog, null);
        TextView title = (TextView) dialog_view.findViewById(R.id.title);
        TextView intro = (TextView) dialog_view.findViewById(R.id.intro);
        TextView direction = (TextView) dialog_view.findViewById(R.id.direction);
        TextView know = (TextView) dialog_view.findViewById(R.id.know);
        title.setText("我的钱包");
        know.setVisibility(View.VISIBLE);
        intro.setText(string);
        intro.setTextSize(14);
        direction.setVisibility(View.GONE);
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses whatever dialog the field holds when tapped, which is the one created
                // by the latest call.
                getDialog(TeacherTWIncomeActivity.this).dismiss();

            }
        });
        dialog = new android.app.AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        // The content view is set after show, so it replaces the layout the AlertDialog installs
        // while it is being shown.
        dialog.setContentView(dialog_view);


    }

    /**
     * 获取列表数据
     */
    public void getList() {
    	String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/fc/tw/user/consume/index/" + memberId);
        
        new AuthRequest(this, Request.Method.GET, url, "tw", true) {
			
			@Override
			public void onSuccess(String response) {
				try {
                    // Hides the spinner before parsing, so it is gone even if parsing later
                    // throws.
                    getLoadingProgress(TeacherTWIncomeActivity.this).setVisibility(View.GONE);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(response);
                    // Clearing happens before code is checked, so a first page with a non-zero
                    // code still empties incomeList.
                    if (pageNumber == 1){
                        incomeList.clear();
                    }
                    String code = jsonObject.getString("code");
                    if ("0".equals(code)) {
                        isLoading = false;
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject wallet = data.getJSONObject("wallet");
                        // The double is appended with Java's default conversion: a remainAmount of
                        // 1200.5 shows as 新台幣1200.5, and 100 shows as 新台幣100.0.
                        getUseMoneyView(TeacherTWIncomeActivity.this).setText("新台幣" + wallet.getDouble("remainAmount"));
                        JSONArray jsonArray = data.getJSONArray("list");
                        JSONObject item;
                        jsonArray.length();
                        UserInCome result;
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                item = jsonArray.getJSONObject(i);
                                result = objectMapper.readValue(item.toString(), UserInCome.class);
                                // contains relies on UserInCome.equals, so a row equal to one
                                // already in the list is skipped.
                                if (!incomeList.contains(result)) {
                                    incomeList.add(result);
                                }
                            }
                            getFooterMoreText(TeacherTWIncomeActivity.this).setVisibility(View.GONE);
                            getFooterProgress(TeacherTWIncomeActivity.this).setVisibility(View.GONE);
                            getAdapter(TeacherTWIncomeActivity.this).notifyDataSetChanged();

                        } else {
                            // An empty first page shows the no-data text in the footer. An empty
                            // later page sets hasNoMoreData and shows the no-more-data text
                            // instead.
                            if (pageNumber == 1 && jsonArray.length() == 0) {
                                getFooterMoreText(TeacherTWIncomeActivity.this).setText(getString(R.string.no_data));
                                getFooterProgress(TeacherTWIncomeActivity.this).setVisibility(View.GONE);
                                getAdapter(TeacherTWIncomeActivity.this).notifyDataSetChanged();
                            } else {
                                hasNoMoreData = true;
                                getFooterMoreText(TeacherTWIncomeActivity.this).setVisibility(View.VISIBLE);
                                getFooterProgress(TeacherTWIncomeActivity.this).setVisibility(View.GONE);
                                getFooterMoreText(TeacherTWIncomeActivity.this).setText(getString(R.string.message_board_no_more_data));
                                getAdapter(TeacherTWIncomeActivity.this).notifyDataSetChanged();
                            }

                        }
                        // The content appears only for code "0". On a non-zero code or a parse
                        // failure it stays hidden.
                        getContentLayout(TeacherTWIncomeActivity.this).setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.showCenterToast(getActivityContext(TeacherTWIncomeActivity.this), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

			}
			
			@Override
			public void onError(VolleyError error) {
				// Hides both spinners so neither keeps spinning after a failed request.
				getLoadingProgress(TeacherTWIncomeActivity.this).setVisibility(View.GONE);
                getFooterProgress(TeacherTWIncomeActivity.this).setVisibility(View.GONE);
			}
		};
    }

    /**
     * 初始化组件方法
     */
    public void initView() {
        // Depends on inflater and context, both of which onCreate assigns before calling this
        // method.
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.txtCountResultTitle);
        titleView.setText("我的钱包");
        useMoneyView = (TextView) findViewById(R.id.use_money);
        useInfoView = (TextView) findViewById(R.id.use_info);
        withdrawView = (TextView) findViewById(R.id.withdraw);
        withdrawView.setVisibility(View.VISIBLE);
        inputMoneyView = (TextView) findViewById(R.id.input_money);
        outputMoneyView = (TextView) findViewById(R.id.output_money);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
        contentLayout.setVisibility(View.GONE);
        detailButton = (ImageView) findViewById(R.id.detail);
        listView = (ListView) findViewById(R.id.listView);
        loadingProgress = (ProgressBar) findViewById(R.id.progressBar);
        loadingProgress.setVisibility(View.VISIBLE);
        hintView = (TextView) findViewById(R.id.hint);
        //创建适配器
        adapter = new IncomeAdapter(context, incomeList);
        // The adapter wraps incomeList itself, which is why getList only needs to call
        // notifyDataSetChanged.
        listView.setAdapter(adapter);
        //创建底部加载视图
        footerView = (LinearLayout)inflater.inflate(R.layout.listview_footer, null, false);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        // The footer's progress bar and text are the views getList toggles to report empty or
        // exhausted pages.
        listView.addFooterView(footerView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_withdraw_new_activity);
        // memberId, inflater and context are set first, because initView uses inflater and
        // context, and both requests build their URLs from memberId.
        memberId = CrashApplication.getInstance().getMemberId();
        inflater = getLayoutInflater();
        context = this;
        initView();
        bindEvents();
        // Starts the chain: withdrawal info first, then the income list from its success callback.
        ajaxLoadList();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        //Countly
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        //Countly
        Countly.sharedInstance().onStop();

    }

    /**
     * This and the static accessors below let the anonymous inner callbacks reach the activity's
     * fields through an explicit activity argument.
     */
    public static TextView getUseMoneyView(TeacherTWIncomeActivity teacherTWIncomeActivity) {
        return teacherTWIncomeActivity.useMoneyView;
    }

    /**
     * Renders incomeList rows with a group header and opens a month detail screen when a row is
     * tapped.
     */
    public class IncomeAdapter extends BaseAdapter {
        public List<UserInCome> incomes;
        public Context context;

        public IncomeAdapter(Context context, List<UserInCome> incomes) {
            this.context = context;
            this.incomes = incomes;
        }

        /**
         * Lets the row click listener get the context it uses to build the month detail intent.
         */
        public static Context getContext(IncomeAdapter incomeAdapter) {
            return incomeAdapter.context;
        }

        @Override
        public int getCount() {
            return incomes.size();
        }

        @Override
        public UserInCome getItem(int position) {
            return incomes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids are not stable when the list is cleared and reloaded.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view is inflated only when there is no recycled view; recycled rows reuse
            // the holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.teacher_income_item, null);
                viewHolder = new ViewHolder();
                viewHolder.costView = (TextView) convertView.findViewById(R.id.total);
                viewHolder.ymView = (TextView) convertView.findViewById(R.id.time);
                viewHolder.incomeView = (TextView) convertView.findViewById(R.id.income);
                viewHolder.groupNameView = (TextView) convertView.findViewById(R.id.alpha);
                viewHolder.detailImage = (ImageView) convertView.findViewById(R.id.detail_img);
                viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final UserInCome income = incomes.get(position);
            // A group header shows on the first row and whenever the group name differs from the
            // previous row's. For example, groups A, A, B show headers on rows 0 and 2. A null
            // group name on the previous row makes equals throw.
            if (position == 0) {
                viewHolder.groupNameView.setText(income.getGroup_name());
                viewHolder.groupNameView.setVisibility(View.VISIBLE);

            } else {
                if (incomes.get(position - 1).getGroup_name().equals(income.getGroup_name())) {
                    viewHolder.groupNameView.setVisibility(View.GONE);
                } else {
                    viewHolder.groupNameView.setVisibility(View.VISIBLE);
                    viewHolder.groupNameView.setText(income.getGroup_name());
                }
            }

            viewHolder.ymView.setText(income.getYm_name());
            // Cost and income are shown with String.valueOf and no further formatting.
            viewHolder.costView.setText(String.valueOf(income.getCost()));
            viewHolder.incomeView.setText(String.valueOf(income.getIncome()));
            // The listener is set again on every bind, so a recycled row opens the month of the
            // item it now shows, captured through the final income.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(IncomeAdapter.this), TeacherTWInOutMonthListActivity.class);
                    intent.putExtra("month", income.getYm());
                    // Starts the activity through the enclosing activity, because the adapter is
                    // an inner class.
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's child views so getView avoids calling findViewById on recycled rows.
         */
        public class ViewHolder {
            public TextView ymView;
            public TextView costView;
            public TextView incomeView;
            public TextView groupNameView;
            public RelativeLayout itemLayout;
            public ImageView detailImage;
        }

    }

    public static TextView getFooterMoreText(TeacherTWIncomeActivity teacherTWIncomeActivity) {
        return teacherTWIncomeActivity.footerMoreText;
    }

    public static IncomeAdapter getAdapter(TeacherTWIncomeActivity teacherTWIncomeActivity) {
        return teacherTWIncomeActivity.adapter;
    }

    public static LinearLayout getContentLayout(TeacherTWIncomeActivity teacherTWIncomeActivity) {
        return teacherTWIncomeActivity.contentLayout;
    }

    public static void setLoading(TeacherTWIncomeActivity teacherTWIncomeActivity, boolean b) {
        teacherTWIncomeActivity.isLoading = b;
    }

    public static void setNoMoreData(TeacherTWIncomeActivity teacherTWIncomeActivity, boolean b) {
        teacherTWIncomeActivity.hasNoMoreData = b;
    }

    /**
     * The withdraw listener reads the record through this accessor to pass it as the consume
     * extra.
     */
    public static UserConsume getConsume(TeacherTWIncomeActivity teacherTWIncomeActivity) {
        return teacherTWIncomeActivity.consume;
    }

    public static void setConsume(TeacherTWIncomeActivity teacherTWIncomeActivity, UserConsume consume) {
        teacherTWIncomeActivity.consume = consume;
    }

    public static ProgressBar getFooterProgress(TeacherTWIncomeActivity teacherTWIncomeActivity) {
        return teacherTWIncomeActivity.footerProgress;
    }

    public static ProgressBar getLoadingProgress(TeacherTWIncomeActivity teacherTWIncomeActivity) {
        return teacherTWIncomeActivity.loadingProgress;
    }

    public static Context getActivityContext(TeacherTWIncomeActivity teacherTWIncomeActivity) {
        return teacherTWIncomeActivity.context;
    }

    /**
     * Returns the most recent dialog created by dialogs, or null before the first one.
     */
    public static AlertDialog getDialog(TeacherTWIncomeActivity teacherTWIncomeActivity) {
        return teacherTWIncomeActivity.dialog;
    }

    /**
     * Formats the instant as year and month in UTC+8. An instant just before midnight UTC on a
     * month's last day is already past midnight there, so it formats as the next month. A new
     * formatter is made on each call because SimpleDateFormat is not thread-safe.
     */
    public static String getDateToString(Date time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // 使用东8区时间
        String timestr = sdf.format(time);
        return timestr;

    }
}
