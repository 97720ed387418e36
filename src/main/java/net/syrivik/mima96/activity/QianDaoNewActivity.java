/*
 * Shows a monthly sign-in screen: on each resume it fetches the user's sign-in summary by uid,
 * then fills the score and share texts, the banner image, a progress bar with its day label, and a
 * grid of daily reward cells. The JSON rows live in the shared list field, which onResume clears
 * before each fetch and DaysAdapter reads by position. A toggle, saved under "istrue" in the
 * "QianDao" preferences, schedules or removes a JPush local reminder with notification id 1980. An
 * explain text opens a rules dialog, a share icon starts ShareCommonActivity, and Countly tracking
 * follows onStart and onStop.
 */
package net.syrivik.mima96.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.DateUtils;

public class QianDaoNewActivity extends Activity implements OnClickListener {

    public ProgressBar progress;
    public TextView progressValueTextView;
    public ImageView note_img, share_infor, top_bg_img;
    public TextView popScoreTextView, explainTextView, qiandaoRowTextView, myallJifenTextView, ContinueShareTextView;
    public TextView textView4TextView;
    public GridView qiandaoGd;
    public DaysAdapter daysAdapter;
    public LayoutInflater inflate;
    public ToggleButton qiandaoHintTb;
    public Context cont;
    /**
     * Rows of the server's "list" array, one per grid cell; filled by loadSignIndex and read by
     * DaysAdapter, so both must see the same instance.
     */
    public List<JSONObject> list = new ArrayList<JSONObject>();
    public DisplayImageOptions options;
    /**
     * Screen width in pixels, read in onCreate before initViews because initViews uses it as the
     * banner height.
     */
    public int width;
    /**
     * Holds the most recently created rules dialog so its button's click listener can dismiss it.
     */
    public AlertDialog qdDialog;
    public SharedPreferences qianDaoPreferences;
    public LinearLayout ll_loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiandao_new_activity);
        // Must be set before initViews, which sizes top_bg_img from it.
        width = getResources().getDisplayMetrics().widthPixels;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build();

        inflate = LayoutInflater.from(QianDaoNewActivity.this);
        cont = QianDaoNewActivity.this;
        initViews();
        // Shows 0 days until the server answers; this call also attaches the toggle listener,
        // after initViews has already restored the toggle state.
        setMoveProgest(0);
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public final void loadSignIndex() {
        String url = "https://api.service.example/apiv3/app/a2i/sign/index/" + CrashApplication.getInstance().getUid();
        // The uid URL is passed through UrlBuilder.appendAppParams before the request is built.
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "sign_index", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.connect_failed_toast));
                // A network failure closes the screen after the toast, so no partial data is ever
                // shown.
                QianDaoNewActivity.this.finish();
                ll_loading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String s) {
                Log.i("TAG", "onMySuccess: " + s);
                ll_loading.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(s);
                    // Only code 0 fills the views; any other code just hides the loading overlay
                    // and leaves the placeholder values.
                    if (object.getInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        myallJifenTextView.setText("我的积分:" + data.get("remainScore") + "积分");
                        textView4TextView.setText(DateUtils.currentMonth() + "月我已累计分享" + data.get("shareDays") + "天");
                        ContinueShareTextView.setText(data.get("shareNumber") + "位用户已分享");
                        ImageLoader.getInstance().displayImage(data.getString("thumb"), top_bg_img, options);
                        // monthDays drives both the bar and the floating day label.
                        setMoveProgest(data.getInt("monthDays"));
                        // When isTip is true the earned score floats up and fades out, and "sign"
                        // is reported to CrashApplication.isFinish.
                        if(data.getBoolean("isTip")) {
                            popScoreTextView.setText("+" + data.get("score") + "积分");
                            showPopAnimation();
                            CrashApplication.getInstance().isFinish("sign");
                        }
                        JSONArray jsonArray = data.getJSONArray("list");

                        // Rows are appended, so this relies on onResume having cleared the list
                        // first.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            list.add(item);
                        }

                        daysAdapter.notifyDataSetChanged();
                        // Runs after notifyDataSetChanged because the grid height depends on the
                        // new item count.
                        measureHeigth(qiandaoGd);
                        // For example a days value of 5 becomes "5天", and setQianDaoRow styles the
                        // "5".
                        setQianDaoRow(data.get("days") + "天");
                        CrashApplication.getInstance().setProperty("userInfo_is_updated", "true");
                    }
                } catch (Exception e) {
                    ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.server_abnormal_toast));
                    QianDaoNewActivity.this.finish();
                }
            }

        };
    }
    /**
     * 显示动画
     */
    public final void showPopAnimation() {
        popScoreTextView.setVisibility(View.VISIBLE);
        // Keyframes in pixels: the text rises 40 px, then 10 px more, over the same span as the
        // fade.
        ValueAnimator translationAnimator=ObjectAnimator.ofFloat(popScoreTextView,"translationY",0,-40,-50);
        translationAnimator.setRepeatCount(0);
        ValueAnimator alphaAnimator=ObjectAnimator.ofFloat(popScoreTextView,"alpha",1,0);
        alphaAnimator.setRepeatCount(0);
        AnimatorSet animatorSet=new AnimatorSet();
        // Both animators run together, and the set's 2000 ms duration applies to each; the view
        // stays VISIBLE at alpha 0 afterwards.
        animatorSet.play(translationAnimator).with(alphaAnimator);
        animatorSet.setDuration(2000);
        animatorSet.start();
    }

    /**
     * 把天数标签移到进度条对应的位置
     */
    public void setPos() {
        int dlwidth = getWindowManager().getDefaultDisplay().getWidth();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) progressValueTextView.getLayoutParams();
        int value = progress.getProgress();
        int hei = progressValueTextView.getWidth();
        // The bar width is split into 21 integer steps, plus 30 dp, minus half the label width to
        // centre it. Example: bar 630 px, progress 7, density 2, label 40 px gives 7 * 30 + 60 -
        // 20 = 250.
        params.leftMargin = (int) ((value * ((progress.getMeasuredWidth()) / (21))) + (30 * dm.density) - (hei / 2));
        progressValueTextView.setLayoutParams(params);
    }

    /**
     * Sets the grid's height to the sum of one measured cell height per row, so every row is laid
     * out at once.
     */
    public final void measureHeigth(GridView gdView) {

        Adapter adapter = gdView.getAdapter();
        if (adapter == null)
            return;

        int totalHeight = 0; //总高度
        // One item per row of seven is measured, assuming all cells in a row are the same height.
        // 21 entries give 3 rows, and a partial last row adds one more.
        for (int i = 0; i < (adapter.getCount() + 6) / 7; i++) {
            // A null convertView makes the adapter inflate a fresh cell; measure(0, 0) passes
            // UNSPECIFIED specs, so the cell takes its content size.
            View listItem = adapter.getView(i, null, gdView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = gdView.getLayoutParams();
        params.height = totalHeight;
        gdView.setLayoutParams(params);
    }

    public final void initViews() {

        qianDaoPreferences = getSharedPreferences("QianDao", Context.MODE_PRIVATE);

        progress = (ProgressBar) findViewById(R.id.progesss1);
        note_img = (ImageView) findViewById(R.id.note_img);
        share_infor = (ImageView) findViewById(R.id.share_infor);
        top_bg_img = (ImageView) findViewById(R.id.top_bg_img);

        // The cast needs top_bg_img's parent to be a RelativeLayout; the banner height is set to
        // the screen width.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) top_bg_img.getLayoutParams();
        params.height = width;
        top_bg_img.setLayoutParams(params);

        progressValueTextView = (TextView) findViewById(R.id.progesss_value1);
        popScoreTextView = (TextView) findViewById(R.id.qiandao_pop_tv);
        explainTextView = (TextView) findViewById(R.id.qiandao_explain_tv);
        qiandaoRowTextView = (TextView) findViewById(R.id.qiandao_row_tv);
        myallJifenTextView = ((TextView) findViewById(R.id.my_all_jifen_tv));
        textView4TextView = ((TextView) findViewById(R.id.textView4));
        ll_loading = ((LinearLayout) findViewById(R.id.ll_loading));
        // The overlay stays visible until loadSignIndex gets either a success or an error.
        ll_loading.setVisibility(View.VISIBLE);
        ContinueShareTextView = ((TextView) findViewById(R.id.continue_share_tv));

        qiandaoGd = (GridView) findViewById(R.id.qiandao_gd);
        daysAdapter = new DaysAdapter();
        qiandaoGd.setAdapter(daysAdapter);

        qiandaoHintTb = (ToggleButton) findViewById(R.id.qiandao_hint_tb);

        note_img.setOnClickListener(this);
        share_infor.setOnClickListener(this);
        explainTextView.setOnClickListener(this);
        try {
            // setChecked runs before setMoveProgest attaches the listener, so restoring the toggle
            // does not rewrite the preference; the reminder is rescheduled directly instead. Any
            // exception here is swallowed.
            if (qianDaoPreferences.getBoolean("istrue", false)) {
                qiandaoHintTb.setChecked(true);
                doSetSignNotify();
            }
        } catch (Exception e) {
        }
    }

    /**
     * px 转 dp
     */
    public final int dip2px(float dpValue) {
        // Divides by the density and rounds to nearest: 90 px at density 3 gives 30.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue / scale + 0.5f);
    }

    public final void doSetSignNotify() {
        // Exactly 24 hours from now, in milliseconds.
        long afterTime = System.currentTimeMillis() + (3600 * 24 * 1000);
        String afterDate = DateUtils.formatDate(new Date(afterTime));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date endDate = null;
        try {
            // The date text from DateUtils.formatDate gets a midnight time appended and is read in
            // UTC+8, so the reminder is set for 00:00 of that day in that zone. For this parse to
            // work, formatDate must yield yyyy-MM-dd.
            endDate = dateFormat.parse(afterDate + " 00:00:00");
        } catch (Exception e){}
        JPushLocalNotification ln = new JPushLocalNotification();
        ln.setBuilderId(0);
        ln.setContent("今天你还没有签到，赶快来签到！");
        ln.setTitle("签到提示");
        // The same id 1980 is passed to removeLocalNotification when the toggle is switched off.
        ln.setNotificationId(1980);
        ln.setBroadcastTime(endDate.getTime());
        Map<String,String> extrasParam = new HashMap<String,String>();
        extrasParam.put("type", "QIAN_DAO_HINT");
        JSONObject extrasJson = new JSONObject(extrasParam);
        // The "type" extra QIAN_DAO_HINT lets whatever handles the notification tell it is the
        // sign-in reminder.
        ln.setExtras(extrasJson.toString());
        JPushInterface.addLocalNotification(getApplicationContext(), ln);
    }

    /**
     * 改变连续签到txt的显示
     */
    public final void setQianDaoRow(String value) {
        SpannableString one = new SpannableString(value);
        one.setSpan(new AbsoluteSizeSpan(20, true), 0, value.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        one.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorSendName4)), 0, value.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        one.setSpan(new StyleSpan(Typeface.BOLD), 0, value.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        qiandaoRowTextView.setText(one);
    }

    /**
     * Adapts list to the grid; each cell shows "+score" on top and "number天" below, with a
     * different background and text color when issign is true.
     */
    public class DaysAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the JSON row; callers read list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Recycled views keep their ViewHolder in the tag, so findViewById runs only for newly
            // inflated cells.
            if (view == null) {
                view = inflate.inflate(R.layout.qiandao_days, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A missing key stops filling at that point, so a recycled cell keeps whatever text or
            // background it showed before.
            try {
                holder.dayBottomTextView.setText(list.get(position).getInt("number") + "天");
                holder.dayTopTextView.setText("+" + list.get(position).get("score"));
                if (list.get(position).getBoolean("issign")) {
                    holder.dayTopTextView.setBackgroundResource(R.drawable.qiandao_row_bg);
                    holder.dayTopTextView.setTextColor(getResources().getColor(R.color.white));
                } else {
                    holder.dayTopTextView.setBackgroundResource(R.drawable.qiandao_row_bg_no);
                    holder.dayTopTextView.setTextColor(getResources().getColor(R.color.lucid));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    public final void setAni() {
        // Posting delays setPos until after layout, when the bar and label report real widths
        // instead of 0.
        progressValueTextView.post(new Runnable() {
            @Override
            public void run() {
                setPos();
            }
        });
    }

    /**
     * 设置签到进度条
     */
    public final void setMoveProgest(int days) {

        progress.setProgress(days);
        progressValueTextView.setText(new StringBuffer().append(progress.getProgress()).append("天"));

        // At 21 days the label is hidden but still holds its place in the layout.
        if (days == 21) {
            progressValueTextView.setVisibility(View.INVISIBLE);
        } else {
            progressValueTextView.setVisibility(View.VISIBLE);
        }
        // Each call replaces the previous listener. Checking saves true and schedules the
        // reminder; unchecking saves false and removes it.
        qiandaoHintTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    SharedPreferences.Editor editor = qianDaoPreferences.edit();
                    editor.putBoolean("istrue", true);
                    // commit writes synchronously, so the value is stored before the reminder is
                    // scheduled.
                    editor.commit();
                    doSetSignNotify();
                } else {
                    SharedPreferences.Editor editor = qianDaoPreferences.edit();
                    editor.putBoolean("istrue", false);
                    editor.commit();
                    // 去掉极光推送的签到提醒
                    JPushInterface.removeLocalNotification(getApplicationContext(), 1980);
                }
            }
        });
        setAni();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qiandao_explain_tv:
                showSignPopup();
                break;
            case R.id.share_infor:
                Intent it = new Intent(getApplicationContext(), ShareCommonActivity.class);
                // Blank share fields and -1 record ids are sent, with type "sign" as the only real
                // value.
                it.putExtra("share_url", "");
                it.putExtra("share_title", "");
                it.putExtra("share_body", "");
                it.putExtra("share_img", "");
                it.putExtra("record_id", "-1");
                it.putExtra("record_id2", -1);
                it.putExtra("type", "sign");
                startActivity(it);
                break;
        }
    }

    /**
     * 显示签到说明
     */
    public final void showSignPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        // This local inflate hides the LayoutInflater field of the same name within this method.
        View inflate = getLayoutInflater().inflate(R.layout.qiandao_pop_window, null);
        Button commit = (Button) inflate.findViewById(R.id.btn_commit);
        commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                qdDialog.dismiss();
            }
        });
        builder.setView(inflate);
        qdDialog = builder.create();
        // Back and outside touches cannot close the dialog, so the button is the only way out.
        qdDialog.setCancelable(false);
        qdDialog.show();
    }

    /**
     * Caches a grid cell's two TextViews so getView does not look them up again on reuse.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView dayTopTextView;
        public TextView dayBottomTextView;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.dayTopTextView = (TextView) rootView.findViewById(R.id.qiandao_day_top);
            this.dayBottomTextView = (TextView) rootView.findViewById(R.id.day_tv_down);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Clearing here keeps rows from piling up when the screen resumes, such as on returning
        // from the share screen, since loadSignIndex appends.
        list.clear();
        loadSignIndex();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly starts tracking this activity here; onStop ends it.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

}
