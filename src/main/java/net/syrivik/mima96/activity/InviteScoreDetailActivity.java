/*
 * Shows the signed-in user's point summary (remaining, total income and total cost) and a
 * month-by-month list of point records on one screen. onCreate builds the views, wires the click
 * handlers and then calls getList, whose response callbacks fill the wallet text views and the
 * shared incomeList. ScoreAdapter reads that same list object, so the callbacks only need to call
 * notifyDataSetChanged after changing it. pageIndex, bNoMorePage and bRequestPage hold the paging
 * state that the callbacks read and reset. Tapping the detail icon or a list row opens
 * InviteSocreListActivity, with an empty month or with that row's month.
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.text.DateFormat;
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

public class InviteScoreDetailActivity extends Activity {

    public ImageButton backButton;
    public int memberId;
    public Context context;
    public LayoutInflater inflater;
    public ScoreAdapter adapter;
    public ListView listView;
    public ProgressBar progressBar;
    public LinearLayout footerLayout;
    public TextView hintNull;
    public TextView useScoreText;
    public TextView titleText;
    public ImageView detailImage;
    public LinearLayout linearLayout;
    public TextView useInfoText;
    public TextView inputScoreText;
    public TextView outputScoreText;
    public TextView toolTip;
    public TextView noticeText;
    public AlertDialog dialog;
    public View layout;
    /**
     * 本页面加载到的页码
     */
    public int pageIndex = 1;
    /**
     * Set to true only when a response for a page after the first returns an empty list; the
     * footer then reads "no more data".
     */
    public boolean bNoMorePage = false;
    /**
     * Guards an in-flight page request; every response path that reaches the server result clears
     * it, except a non-zero result code.
     */
    public boolean bRequestPage = false;
    public TextView footerMoreView;
    public UserConsume consumes;
    /**
     * 底部加载更多视图中的进度条
     */
    public ProgressBar footerProgressBar;
    /**
     * Shared by reference with ScoreAdapter, so the adapter always sees what the response
     * callbacks add or clear.
     */
    public List<UserInCome> incomeList=new ArrayList<>();
    public int totalSubjectCount = 0;

    /**
     * Must run after inflater and context are set in onCreate, because the adapter and the footer
     * inflation use them.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.txtCountResultTitle);
        titleText.setText(getString(R.string.qiandao_detail));
        useScoreText=(TextView) findViewById(R.id.use_score);
        linearLayout= (LinearLayout)findViewById(R.id.linearLayout);
        // The summary block stays hidden until the first successful response makes it visible.
        linearLayout.setVisibility(View.GONE);

        useInfoText=(TextView) findViewById(R.id.use_info);//使用说明
        inputScoreText= (TextView)findViewById(R.id.input_score);
        outputScoreText=(TextView) findViewById(R.id.output_score);
        detailImage= (ImageView)findViewById(R.id.detail);
        listView = (ListView) findViewById(R.id.listView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Shown at once for the first load; the response callbacks hide it again.
        progressBar.setVisibility(View.VISIBLE);
        hintNull = (TextView) findViewById(R.id.hint);
        adapter = new ScoreAdapter(context, incomeList);
        listView.setAdapter(adapter);
        // Inflating with a null parent gives a standalone view that addFooterView then attaches
        // below the list rows.
        footerLayout = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerProgressBar = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);
        footerMoreView = (TextView)footerLayout.findViewById(R.id.tvFooterMore);
        listView.addFooterView(footerLayout);
    }
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Checks connectivity before leaving the screen; offline, it shows a centred toast instead
        // of opening the list screen.
        detailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isNetworkAvilable = NetworkUtils.isNetworkAvailable(getContext(InviteScoreDetailActivity.this));
                if (isNetworkAvilable) {
                    Intent intent=new Intent(getContext(InviteScoreDetailActivity.this),InviteSocreListActivity.class);
                    // An empty month is passed here, whereas a tapped list row passes that row's
                    // own month value.
                    intent.putExtra("month","");
                    startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(getContext(InviteScoreDetailActivity.this), (getString(R.string.no_network)));
                }
            }
        });
        useInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Joins the four usage-rule strings with a blank line between each, shown in one
                // dialog body.
                String msg =getResources().getString(R.string.score_one)+"\n\n"
                        +getResources().getString(R.string.score_two)+"\n\n"
                        +getResources().getString(R.string.score_three)+"\n\n"
                        +getResources().getString(R.string.score_four);
                dialogs(1,msg);
            }
        });
    }
    /**
     * Returns the dialog stored on the activity, which is always the one most recently built by
     * dialogs.
     */
    public static AlertDialog getDialog (InviteScoreDetailActivity context){
        return context.dialog;
    }
    /**
     * Builds a dialog from the count_vip_dialog layout with the given message as its body and the
     * direction view hidden; the "know" view dismisses it.
     */
    public void dialogs(int type,String msg){

        layout=LayoutInflater.from(context).inflate(R.layout.count_vip_dialog,null);
        TextView title=(TextView)layout.findViewById(R.id.title);
        TextView intro=(TextView)layout.findViewById(R.id.intro);
        TextView vip=(TextView) layout.findViewById(R.id.direction);
        TextView knows=(TextView)layout.findViewById(R.id.know);
        title.setText(getString(R.string.qiandao_detail));

        knows.setVisibility(View.VISIBLE);

        intro.setText(msg);
        intro.setTextSize(14F);
        vip.setVisibility(View.GONE);
        knows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the dialog field at click time, so it dismisses whichever dialog dialogs
                // created most recently.
                getDialog(InviteScoreDetailActivity.this).dismiss();
            }
        });

        // Overwrites any previous dialog reference, so only the newest dialog can be dismissed
        // through getDialog.
        dialog = new AlertDialog.Builder(context,R.style.home_dialog).create();
        dialog.show();
        // The content is set after show because AlertDialog installs its own layout while it is
        // first being shown, which would replace content set earlier.
        dialog.setContentView(layout);
    }
    /**
     * Creates an authenticated GET request for the user's point index, built from the user id held
     * by CrashApplication and finished by UrlBuilder; the overridden callbacks apply the result to
     * this screen.
     */
    public void getList(){
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/userpoint/index/"+CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        AuthRequest request = new AuthRequest(context, Request.Method.GET,
                url, "userpoint_index", false) {

            // Network or server failure: clears the in-flight flag and steps pageIndex back so a
            // retry asks for the same page again; page 1 is never stepped below 1.
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                bRequestPage = false;
                if (pageIndex > 1) {
                    pageIndex--;
                }
                getLoadingBar(InviteScoreDetailActivity.this).setVisibility(View.GONE);
                getFooterProgress(InviteScoreDetailActivity.this).setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String bodyString) {
                try {
                    JSONObject topicListResult = new JSONObject(bodyString);
                    getLoadingBar(InviteScoreDetailActivity.this).setVisibility(View.GONE);
                    // A first-page response replaces the list instead of appending, so reloading
                    // page 1 does not duplicate rows.
                    if (pageIndex == 1) {
                        incomeList.clear();
                    }
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Lets extra server fields that UserInCome does not declare be ignored instead
                    // of aborting the whole parse.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    int mCode = topicListResult.getInt("code");
                    // Only code 0 counts as success; any other code shows the server's message as
                    // a toast and leaves the list and summary untouched.
                    if (mCode == 0) {
                        JSONObject data = topicListResult.getJSONObject("data");
                        bRequestPage = false;
                        JSONObject wallet=data.getJSONObject("wallet");
                        // The three wallet values are read as strings and shown as-is, so no
                        // number formatting is applied.
                        getUseScoreView(InviteScoreDetailActivity.this).setText(""+wallet.getString("remainAmount"));
                        getInputScoreView(InviteScoreDetailActivity.this).setText(""+wallet.getString("totalIncome"));
                        getOutputScoreView(InviteScoreDetailActivity.this).setText(""+wallet.getString("totalCost"));

                        JSONArray myTopicList = data.getJSONArray("list");

                        JSONObject topic;
                        myTopicList.length();
                        if (myTopicList.length() > 0) {
                            for (int i = 0; i < myTopicList.length(); i++) {
                                topic = myTopicList.getJSONObject(i);
                                UserInCome income = objectMapper.readValue(topic.toString(), UserInCome.class);
                                // Skips records equal, by UserInCome's equals, to one already
                                // listed, which keeps an overlapping page from adding duplicates.
                                if (!incomeList.contains(income)) {
                                    incomeList.add(income);
                                }
                            }
                            getFooterMoreView(InviteScoreDetailActivity.this).setVisibility(View.GONE);
                            getFooterProgress(InviteScoreDetailActivity.this).setVisibility(View.GONE);
                            getAdapter(InviteScoreDetailActivity.this).notifyDataSetChanged();
                        } else {
                            // An empty first page means the user has no records at all; an empty
                            // later page only means paging has reached its end.
                            if (pageIndex == 1 && myTopicList.length() == 0) {
                                getFooterMoreView(InviteScoreDetailActivity.this).setVisibility(View.VISIBLE);
                                getFooterMoreView(InviteScoreDetailActivity.this).setText(getString(R.string.no_data));
                                getFooterProgress(InviteScoreDetailActivity.this).setVisibility(View.GONE);
                                getAdapter(InviteScoreDetailActivity.this).notifyDataSetChanged();
                            } else {
                                bNoMorePage = true;
                                getFooterMoreView(InviteScoreDetailActivity.this).setVisibility(View.VISIBLE);
                                getFooterProgress(InviteScoreDetailActivity.this).setVisibility(View.GONE);
                                getFooterMoreView(InviteScoreDetailActivity.this).setText(getString(R.string.message_board_no_more_data));
                                getAdapter(InviteScoreDetailActivity.this).notifyDataSetChanged();
                            }
                        }
                        // Shown on every successful response, including an empty one, so the
                        // wallet totals appear even with no rows.
                        getLinearLayout(InviteScoreDetailActivity.this).setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getContext(InviteScoreDetailActivity.this), topicListResult.getString("message") , Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    bRequestPage = false;
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    getLoadingBar(InviteScoreDetailActivity.this).setVisibility(View.GONE);
                    getFooterProgress(InviteScoreDetailActivity.this).setVisibility(View.GONE);

                }
            }
        };
    }
    /**
     * These static accessors give the anonymous callback classes access to the activity's views
     * and state through the activity instance.
     */
    public static Context getContext(InviteScoreDetailActivity context){
        return context.context;
    }
    public static TextView getInputScoreView(InviteScoreDetailActivity context){
        return context.inputScoreText;
    }
    public static ProgressBar getFooterProgress(InviteScoreDetailActivity context) {
        return context.footerProgressBar ;
    }
    public static TextView getOutputScoreView (InviteScoreDetailActivity context){
        return context.outputScoreText;
    }
    public static LinearLayout getLinearLayout(InviteScoreDetailActivity context) {
        return context.linearLayout;
    }
    public static TextView getFooterMoreView(InviteScoreDetailActivity context) {
        return context.footerMoreView;
    }
    /**
     * Static setters for the paging flags, taking the activity to change.
     */
    public static void setRequestPage(InviteScoreDetailActivity context, boolean requestPage) {
        context.bRequestPage = requestPage;
    }
    public static void setNoMorePage(InviteScoreDetailActivity context, boolean noMorePage) {
        context.bNoMorePage = noMorePage;
    }

    /**
     * Called from onCreate right after getList, so the footer starts hidden; a response handler
     * that runs afterwards can show it again with a message.
     */
    public final void hideFooter() {
        footerProgressBar.setVisibility(View.GONE);
        footerMoreView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish after super is a second close request for the same activity.
        finish();

    }
    public static TextView getUseScoreView(InviteScoreDetailActivity context) {
        return context.useScoreText;
    }
    /**
     * Formats a Date as year and month in the fixed GMT+08:00 zone, independent of the device's
     * zone. For example, an instant at 20:00 UTC on a month's last day formats as the following
     * month, because it is already 04:00 the next day in that zone.
     */
    public static String getDateToString(java.util.Date date) {
        DateFormat df = new SimpleDateFormat("yyyy-MM");
        final TimeZone timeZone = TimeZone.getTimeZone("GMT+08:00");
        df.setTimeZone(timeZone);
        return df.format(date);
    }
    public static ProgressBar getLoadingBar(InviteScoreDetailActivity context) {
        return context.progressBar;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_score_detail_activity);

        // memberId comes from the application object; the request URL instead uses getUid.
        memberId = CrashApplication.getInstance().getMemberId();

        inflater = getLayoutInflater();
        context = this;

        initView();
        bindEvents();
        // getList runs before hideFooter.
        getList();
        hideFooter();
    }

    public static ScoreAdapter getAdapter (InviteScoreDetailActivity holder){
        return holder.adapter;
    }

    /**
     * Binds each income record to a row showing month, cost and income, with a group header shown
     * only where the group changes.
     */
    public class ScoreAdapter extends BaseAdapter {

        public Context context;
        public List<UserInCome> incomes;

        public ScoreAdapter(Context context, List<UserInCome> data) {
            this.context = context;
            this.incomes = data;
        }
        /**
         * Returns the context passed to the constructor; the row click handler uses it to build
         * its Intent.
         */
        public Context getContext(ScoreAdapter holder){
            return holder.context;

        }

        @Override
        public UserInCome getItem(int position) {
            return incomes.get(position) ;
        }

        @Override
        public int getCount() {
            return incomes.size();
        }

        @Override
        public long getItemId(int i) {
            // The position itself serves as the id, so ids are not stable if the list is
            // reordered.
            return i;
        }


        @Override
        public View getView(int position, View convertview, ViewGroup parent) {
            // 声明一个ViewHolder对象
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder as its tag, so its child views are not
            // looked up again.
            if (convertview == null) {
                //把xml文件转换成View对象

                convertview = LayoutInflater.from(context).inflate(R.layout.teacher_income_item, null);
                viewHolder = new ViewHolder();
                //通过convertview.findviewByID方法,找到TextView和ImageView控件
                viewHolder.totalView = (TextView) convertview.findViewById(R.id.total);
                viewHolder.timeView = (TextView) convertview.findViewById(R.id.time);
                viewHolder.incomeView = (TextView) convertview.findViewById(R.id.income);
                viewHolder.groupNameView = (TextView) convertview.findViewById(R.id.alpha);
                viewHolder.detailImage= (ImageView) convertview.findViewById(R.id.detail_img);
                viewHolder.itemLayout = (RelativeLayout) convertview.findViewById(R.id.relativeLayout);
                convertview.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertview.getTag();
            }

            final UserInCome item = getItem(position);
            // The header is shown on the first row and on any row whose group name differs from
            // the row before it. For example, groups A, A, B show headers on rows 0 and 2 only.
            if (position == 0) {
                viewHolder.groupNameView.setText(item.getGroup_name());
                viewHolder.groupNameView.setVisibility(View.VISIBLE);
            } else {
                int splicingPosition = position;
                // Both branches set visibility, which matters because a recycled row may still
                // carry the header state of its previous item.
                UserInCome data = getItem(--splicingPosition);
                if (data.getGroup_name().equals(item.getGroup_name())) {
                    viewHolder.groupNameView.setVisibility(View.GONE);
                } else {
                    viewHolder.groupNameView.setVisibility(View.VISIBLE);
                    viewHolder.groupNameView.setText(item.getGroup_name());
                }
            }

            viewHolder.timeView.setText(item.getYm_name());
            viewHolder.totalView.setText(String.valueOf(item.getCost()));
            viewHolder.incomeView.setText(String.valueOf(item.getIncome()));
            // The listener is replaced on each bind so a recycled row opens the month of the
            // record it now shows, not an earlier one.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(ScoreAdapter.this), InviteSocreListActivity.class);
                    intent.putExtra("month", item.getYm());
                    startActivity(intent);
                }
            });

            return convertview;
        }

        /**
         * Holds the row's child views, looked up once per inflated row and attached as its tag.
         */
        public class ViewHolder {
            public TextView groupNameView;
            public TextView timeView;
            public TextView totalView;
            public TextView incomeView;
            public ImageView detailImage;
            public RelativeLayout itemLayout;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are reported to the Countly SDK together with the activity's own visible
        // lifetime.
        Countly.sharedInstance().onStart(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
