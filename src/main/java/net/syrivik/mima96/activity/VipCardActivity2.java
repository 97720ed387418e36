/*
 * Shows two lists of membership cards, cards the user can give away and cards already given, in
 * one ListView that swaps between PresentAdapter and RecallAdapter when a tab is clicked. Each
 * list is loaded over HTTP into its own field list, and the totals from the response's stat object
 * go into a shared header. Tapping a card stores its number in the shared cardNumber field and
 * opens a confirmation dialog. Giving a card opens a share screen, and the transfer call runs
 * later from onResume or onRestart when a static AppConfig flag is set. Cancelling a gift calls
 * the untransfer endpoint directly. A refresh broadcast reloads the list of the visible tab.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
import app.util.UrlBuilder;

import app.common.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.VipCard;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员卡
 */
public class VipCardActivity2 extends Activity {

    /**
     * View fields are assigned in initViews, so they are null until onCreate has called it; the
     * listeners and the list loaders all depend on them.
     */
    public ImageButton backButton;//返回
    public TextView presentTab; //顶部赠送
    public TextView recallTab;//顶部收回
    public LinearLayout headerView;
    public TextView noListText;//没有数据
    public ListView listView;// 列表
    public View presentIndicator;//赠送下的横线
    public View recallIndicator;//收回下的横线
    public ProgressBar progressBar;//获取数据转圈
    public TextView totalText;//顶部共计多少张

    /**
     * Filled only by getPresentList, which clears it at the start of every successful response;
     * PresentAdapter reads it directly, so it must change only on the UI thread, followed by
     * notifyDataSetChanged.
     */
    public List<VipCard> presentList = new ArrayList<>();//赠送数据的List
    public List<VipCard> recallList = new ArrayList<>();//收回数据的List
    /**
     * Only the adapter for the starting tab is created in initViews; the other one is created the
     * first time its tab is clicked.
     */
    public PresentAdapter presentAdapter;//赠送适配器
    public RecallAdapter recallAdapter;//收回适配器

    public Context context;
    public int userId;

    public View dialogView;
    public AlertDialog deleteDialog, ruleDialog, shareDialog;

    /**
     * 0 means the give tab; any other value means the recall tab. The receiver and onCreate treat
     * every non-zero value as recall.
     */
    public int tabIndex = 0;//默认赠送为tab
    public int presentPage = 1;//赠送默认初始页为1
    public int recallPage = 1;//收回默认初始页为1
    /**
     * The recall and present counters keep their last values when the stat object omits a field,
     * so the header can show a number left over from an earlier load.
     */
    public int recallTotal = 0;//收回共计多少张值
    public int recallReceived = 0;//收回已领取
    public int recallUnreceived = 0;//收回未领取
    public int presentUsed;//已赠送
    public int presentUnused;//可赠送
    public int presentTotal = 0;//赠送共计多少张
    public int presentCount = 0;
    public int recallCount = 1;

    // 界面是否处于前台
    public boolean resumed;
    // 赠送点击该卡片时，用作转赠会员卡的时候传值用到的字段
    public String cardNumber;

    /**
     * Created lazily by showDialg and then reused, so repeated calls show the same dialog instead
     * of stacking new ones.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters: initViews creates the views and adapter, setListeners needs
        // those views, and the first load needs progressBar, totalText and the adapter for the
        // current tab.
        setContentView(R.layout.vipcard_activity);
        this.context = this;
        this.userId = CrashApplication.getInstance().getUid();
        //获取当前是由哪个tab进入
        tabIndex = getIntent().getIntExtra("index", 0);

        // 注册刷新广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("vipcard_refresh_present");
        intentFilter.addAction("vipcard_refresh_recall");
        // Registered here and unregistered in onDestroy, so the receiver stays active while the
        // activity is stopped in the background and can reload lists that are not on screen.
        registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        initViews();
        setListeners();
        // Only the list for the starting tab is fetched; the other list stays empty until its tab
        // is clicked.
        if (tabIndex == 0) {
            getPresentList();
        } else {
            getRecallList();
        }
    }

    /**
     * 广播接收者，监听刷新广播，重新获取列表数据
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A refresh for the tab that is not selected is ignored. This is harmless because
            // clicking a tab always refetches that tab's list.
            String action = intent.getAction();
            // 获取赠送数据数据
            if (action.equals("vipcard_refresh_present") && tabIndex == 0) {
                getPresentList();
            }
            // 获取收回数据
            if (action.equals("vipcard_refresh_recall") && tabIndex != 0) {
                getRecallList();
            }
        }
    };

    /**
     * 初始化控件
     */
    public final void initViews() {
        backButton = findViewById(R.id.back_btn);
        presentTab = findViewById(R.id.button1);
        recallTab = findViewById(R.id.button2);
        presentIndicator = findViewById(R.id.view1);
        recallIndicator = findViewById(R.id.view2);
        progressBar = findViewById(R.id.progressBar);
        noListText = findViewById(R.id.no_list);
        listView = findViewById(R.id.listView);

        //如果是赠送tab
        if (tabIndex == 0) {
            presentTab.setTextColor(Color.parseColor("#9000EB"));
            presentIndicator.setBackgroundColor(Color.parseColor("#9000EB"));
            recallTab.setTextColor(Color.parseColor("#333333"));
            recallIndicator.setVisibility(View.INVISIBLE);
            this.presentAdapter = new PresentAdapter();
            listView.setAdapter(presentAdapter);
            //  判断是如果是收回tab
        } else {
            recallTab.setTextColor(Color.parseColor("#9000EB"));
            recallIndicator.setBackgroundColor(Color.parseColor("#9000EB"));
            presentTab.setTextColor(Color.parseColor("#333333"));
            presentIndicator.setVisibility(View.INVISIBLE);
            this.recallAdapter = new RecallAdapter();
            listView.setAdapter(recallAdapter);
        }
        //头部布局，显示共计多少张
        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.vip_card_header, null, false);
        totalText = headerView.findViewById(R.id.total);
        listView.addHeaderView(headerView);
    }

    /**
     * 为UI注册监听器
     */
    public final void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //赠送TAB监听
        presentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabIndex = 0;
                // Reusing an existing adapter keeps the cached presentList on screen while the
                // refetch runs.
                if (null == presentAdapter) {
                    presentAdapter = new PresentAdapter();
                }
                listView.setAdapter(presentAdapter);
                // Both branches refetch. The non-empty branch first redraws the header from the
                // cached counters so the totals change at once instead of showing the other tab's
                // numbers until the response arrives.
                if (presentList.size() == 0) {
                    noListText.setVisibility(View.GONE);
                    getPresentList();
                } else {
                    //头部布局设置共计多少张
                    totalText.setText("共" + presentTotal + getString(R.string.vip_card_send) + presentUsed + getString(R.string.vip_card_cansend) + presentUnused + getString(R.string.vip_card_pen));
                    noListText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    getPresentList();
                }
                //选择赠送字体及下横线变色
                presentTab.setTextColor(Color.parseColor("#333333"));
                presentIndicator.setBackgroundColor(Color.parseColor("#9000EB"));
                recallTab.setTextColor(Color.parseColor("#666666"));
                recallIndicator.setVisibility(View.INVISIBLE);
                presentIndicator.setVisibility(View.VISIBLE);
            }
        });
        //收回TAB监听
        recallTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recall tab is stored as 1; the receiver only checks for non-zero.
                tabIndex = 1;
                if (null == recallAdapter) {
                    recallAdapter = new RecallAdapter();
                }
                listView.setAdapter(recallAdapter);
                if (recallList.size() == 0) {
                    noListText.setVisibility(View.GONE);
                    getRecallList();
                } else {
                    noListText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    //头部布局设置共计多少张
                    totalText.setText(getString(R.string.vip_already_repeat) + recallTotal + getResources().getString(R.string.vip_card_change) + recallReceived + getResources().getString(R.string.vip_card_unchange) + recallUnreceived + getString(R.string.vip_card_pen));
                    getRecallList();
                }
                //选择收回字体及下横线变色
                recallTab.setTextColor(Color.parseColor("#333333"));
                recallIndicator.setBackgroundColor(Color.parseColor("#9000EB"));
                presentTab.setTextColor(Color.parseColor("#666666"));
                presentIndicator.setVisibility(View.INVISIBLE);
                recallIndicator.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 转赠接口
     */
    public final void transferCard() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + userId);
        // A blank cardNumber stops here with a warning toast. That covers a transfer triggered
        // before any card was picked and a second trigger after a successful transfer has cleared
        // the field.
        if (StringUtils.isNotBlank(cardNumber)) {
            params.put("cardNumber", cardNumber);
        } else {
            Toast.makeText(context, getResources().getString(R.string.vip_snpresent_warning), Toast.LENGTH_SHORT).show();
            return;
        }
        String url = UrlBuilder.appendAppParams("https://api.cardapp.example/apiv3/app/a2i/memberCard/transfer");
        // The request is built as an anonymous AuthRequest, and the server's reply is handled only
        // through these callbacks. A network error is only logged and shows nothing to the user.
        new AuthRequest(context, Request.Method.POST, url, "vipcard_transfer", params, "", false) {
            @Override
            public void onError(com.android.volley.VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                    JSONObject jo = new JSONObject(result);
                    new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Code 0 means success: the give list is reloaded, so the transferred card
                    // moves off it, and cardNumber is cleared so the same card is not sent twice.
                    // The server's message is shown as a toast whatever the code.
                    if (jo.getInt("code") == 0) {
                        getPresentList();
                        cardNumber = "";
                    }
                    Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 取消转赠接口
     */
    public final void recallCard() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + userId);
        if (StringUtils.isNotBlank(cardNumber)) {
            params.put("cardNumber", cardNumber);
        } else {
            Toast.makeText(context, getResources().getString(R.string.vip_sncancel_warning), Toast.LENGTH_SHORT).show();
            return;
        }
        String url = UrlBuilder.appendAppParams("https://api.cardapp.example/apiv3/app/a2i/memberCard/untransfer");
        new AuthRequest(context, Request.Method.POST, url, "vipcard_recall", params, "", false) {
            @Override
            public void onError(com.android.volley.VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                    JSONObject jo = new JSONObject(result);
                    new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // On success the recall list is reloaded so the card's state updates, and
                    // cardNumber is cleared as in transferCard.
                    if (jo.getInt("code") == 0) {
                        getRecallList();
                        cardNumber = "";
                    }
                    Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 分享转赠会员卡
     */
    public final void shareVipCard(VipCard card) {
        String title = CrashApplication.getInstance().getCurrentUser().getName() + getResources().getString(R.string.vip_send_one) + getResources().getString(R.string.vipcard_share_title);
        String body = getResources().getString(R.string.vipcard_share_title2);
        String img = "https://oss.cardapp.example/upload/sc/coupon/1.png";
        // The card number is appended straight to the path with no separator, so the link is the
        // fixed prefix followed by the card's number text.
        String url = "https://wx.cardapp.example/memberCard/get/rece" + card.getCardNumber();
        Intent intent = new Intent(context, ShareVipcardDialogActivity.class);
        intent.putExtra("share_url", url);
        intent.putExtra("share_title", title);
        intent.putExtra("share_body", body);
        intent.putExtra("share_img", img);
        // The card number is passed again under "sn" so the share screen can identify the card
        // apart from the link.
        intent.putExtra("sn", card.getCardNumber());
        startActivity(intent);
    }

    /**
     * 赠送适配器
     */
    public class PresentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return presentList.size();
        }

        @Override
        public VipCard getItem(int index) {
            return presentList.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            PresentViewHolder holder = null;
            // Standard holder pattern: a new row caches its child views in the tag, and a recycled
            // row reads them back so findViewById is not repeated on every bind.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.vipcard_item, null);
                holder = new PresentViewHolder();
                holder.imageView = view.findViewById(R.id.imageView);
                holder.titleText = view.findViewById(R.id.coupon_titile);
                holder.presentText = view.findViewById(R.id.present_tv);
                holder.snText = view.findViewById(R.id.sn);
                holder.couponLayout = view.findViewById(R.id.coupon_relativelayout);
                view.setTag(holder);
            } else {
                holder = (PresentViewHolder) view.getTag();
            }
            //赋值
            if (presentList.size() > 0) {
                VipCard card = presentList.get(index);

                holder.titleText.setText(card.getTitle());

                holder.snText.setText(card.getCardNumber() + "");
                holder.imageView.setBackgroundResource(R.drawable.vipcard_bg);

                //点击赠送按钮，弹出转发确认框
                holder.presentText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        //countly统计
                        Map<String, Object> segmentation = new HashMap<>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        segmentation.put("countlySource", "membercenter");
                        segmentation.put("count", "1");
                        Countly.sharedInstance().events().recordEvent("GIFTCARD_TRANSFER", segmentation, 1);

                        // Stored before the dialog opens because transferCard reads this field
                        // after the share screen returns, not the card object.
                        cardNumber = card.getCardNumber();

                        dialog(card);
                    }
                });
            }
            return view;
        }

        //***********赠送列表ViewHolder**************
        public class PresentViewHolder {
            public ImageView imageView;
            public TextView titleText;
            public TextView presentText;
            public TextView snText;
            public RelativeLayout couponLayout;
        }
    }

    /**
     * 收回适配器
     */
    public class RecallAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recallList.size();
        }

        @Override
        public VipCard getItem(int index) {
            return recallList.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            RecallViewHolder holder = null;

            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.vipcard_item2, null);
                holder = new RecallViewHolder();
                holder.imageView = view.findViewById(R.id.imageView);
                holder.stateImage = view.findViewById(R.id.state_img);
                holder.titleText = view.findViewById(R.id.coupon_titile);
                holder.snText = view.findViewById(R.id.sn);
                holder.recallText = view.findViewById(R.id.recall_tv);
                holder.nameText = view.findViewById(R.id.name);
                holder.timeText = view.findViewById(R.id.time);
                holder.linearLayout = view.findViewById(R.id.linearLayout);

                view.setTag(holder);
            } else {
                holder = (RecallViewHolder) view.getTag();
            }
            //赋值
            if (recallList.size() > 0) {
                VipCard card = recallList.get(index);
                // "0" is treated as not yet received: normal background, the not-received badge,
                // and a visible cancel button. Any other value, including blank or null, shows the
                // received layout with the receiver's name and hides the cancel button.
                if (StringUtils.isNotBlank(card.getExchangeStatus()) && "0".equals(card.getExchangeStatus())) {
                    holder.imageView.setBackgroundResource(R.drawable.vipcard_bg);
                    holder.stateImage.setBackgroundResource(R.drawable.vipcard_unget);
                    holder.linearLayout.setVisibility(View.GONE);
                    holder.recallText.setVisibility(View.VISIBLE);
                } else {
                    holder.imageView.setBackgroundResource(R.drawable.vipcard_bg2);
                    holder.stateImage.setBackgroundResource(R.drawable.vipcard_yesget);
                    holder.recallText.setVisibility(View.GONE);
                    holder.linearLayout.setVisibility(View.VISIBLE);
                    // The name is set to an empty string, not skipped, so a recycled row does not
                    // keep the previous card's receiver name.
                    if (StringUtils.isNotBlank(card.getUserName())) {
                        holder.nameText.setText(card.getUserName());
                    } else {
                        holder.nameText.setText("");
                    }
                }
                holder.titleText.setText(card.getTitle());
                holder.snText.setText(card.getCardNumber() + "");

                //点击取消按钮，弹出取消转赠确认框
                holder.recallText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        cardNumber = card.getCardNumber();
                        dialog();
                    }
                });
            }
            return view;
        }

        //***********收回列表ViewHolder**************
        public class RecallViewHolder {
            public ImageView imageView;
            public ImageView stateImage;
            public TextView titleText;
            public TextView snText;
            public TextView recallText;
            public TextView nameText;
            public TextView timeText;
            public LinearLayout linearLayout;
        }
    }

    /**
     * 收回点击弹窗
     */
    public void dialog() {
        dialogView = LayoutInflater.from(this.context).inflate(R.layout.count_vip_delete_dialog, null);
        TextView delete = dialogView.findViewById(R.id.delete);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        TextView title1 = dialogView.findViewById(R.id.title1);
        TextView title2 = dialogView.findViewById(R.id.title2);
        TextView title3 = dialogView.findViewById(R.id.title3);

        delete.setText("再想想");
        delete.setTextColor(Color.parseColor("#666666"));
        cancel.setTextColor(getResources().getColor(R.color.blue));
        cancel.setText(getString(R.string.coupon_move_cancel));

        title1.setText(getString(R.string.coupon_warning));
        title1.setGravity(Gravity.CENTER);
        title2.setVisibility(View.GONE);
        title3.setVisibility(View.GONE);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the request starts. Its result is reported later by
                // a toast and a reload of the list.
                deleteDialog.dismiss();
                recallCard();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });

        // A new dialog is built on every call and replaces the field, so the buttons always close
        // the dialog from the latest call.
        deleteDialog = new AlertDialog.Builder(this.context, R.style.home_dialog).create();
        // activity非前台时弹框不展示
        if (CrashApplication.isForeground(VipCardActivity2.this) && !deleteDialog.isShowing()) {
            deleteDialog.show();
        }
        // Set after show() because AlertDialog installs its own default layout the first time it
        // is shown, which would replace content set earlier.
        deleteDialog.setContentView(dialogView);
    }

    /**
     * 赠送-转发确认弹窗
     */
    public void dialog(VipCard card) {
        dialogView = LayoutInflater.from(this.context).inflate(R.layout.vipcard_dialog, null);
        TextView delete = dialogView.findViewById(R.id.delete);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        TextView warning = dialogView.findViewById(R.id.warning);
        // dialogView is a shared field that dialogRule overwrites, but shareDialog already holds
        // the view it was given, so opening the rules does not change this dialog.
        TextView rule = dialogView.findViewById(R.id.rule);

        warning.setText("本年卡是虚拟产品,一旦转发不可返还,确定还转发吗?");
        delete.setText("再想想");
        delete.setTextColor(Color.parseColor("#666666"));
        cancel.setTextColor(getResources().getColor(R.color.blue));
        cancel.setText(getResources().getString(R.string.commit));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialog.dismiss();
                shareVipCard(card);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialog.dismiss();
            }
        });
        rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogRule();
            }
        });

        shareDialog = new AlertDialog.Builder(this.context, R.style.home_dialog).create();
        // activity非前台时弹框不展示
        if (CrashApplication.isForeground(VipCardActivity2.this) && !shareDialog.isShowing()) {
            shareDialog.show();
        }
        shareDialog.setContentView(dialogView);
    }

    /**
     * 年卡转发-规则弹框
     */
    public void dialogRule() {
        dialogView = LayoutInflater.from(this.context).inflate(R.layout.vipcard_rule_dialog, null);
        TextView sure = dialogView.findViewById(R.id.sure);
        TextView content = dialogView.findViewById(R.id.rule);
        TextView title = dialogView.findViewById(R.id.title);

        content.setText("年卡转发及领取规则");
        title.setText("" + "1、每张年卡对应唯一的卡号，年卡显示“转发”按钮，表示可通过微信链接转发给指定好友。" + "\n" +
                "2、同一张年卡只有一个用户能够领取成功（分享时需谨慎）若好友一直未领取，可提醒好友领取，或选择其他可发年卡赠送给其他好友。" + "\n" +
                "3、年卡点击转发确定，状态显示为“未领取”，微信好友打开微信链接，状态显示为“已领取”。" + "\n" +
                "4、年卡及相关权益有效期自受赠者点击“马上领取”日起算一年。" + "\n" +
                "5、在年卡被领取后，系统将向您发送消息通知。" + "\n" +
                "6、本年卡相关权益在示例APP使用。" + "\n" +
                "7、最终解释权归示例集团所有。" + "\n" +
                "8、如有任何疑问，请致电4000000000，或添加客服微信号：example_service，备注：会员卡。");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ruleDialog.dismiss();
            }
        });

        ruleDialog = new AlertDialog.Builder(this.context, R.style.home_dialog).create();
        // activity非前台时弹框不展示
        if (CrashApplication.isForeground(VipCardActivity2.this) && !ruleDialog.isShowing()) {
            ruleDialog.show();
        }
        ruleDialog.setContentView(dialogView);
    }

    /**
     * 获取赠送会员卡列表
     */
    public void getPresentList() {
        progressBar.setVisibility(View.VISIBLE);

        String url = UrlBuilder.appendAppParams("https://api.cardapp.example/apiv3/app/a2i/memberCard/list/" + userId);
        new AuthRequest(context, Request.Method.GET, url, "VipCardP", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("aaa", result);
                progressBar.setVisibility(View.GONE);
                try {
                    // Cleared before parsing, so a non-zero code or a parse failure leaves an
                    // empty list or only the items parsed so far. A network error goes to onError
                    // instead and keeps the old list.
                    presentList.clear();
                    JSONObject jo = new JSONObject(result);
                    if (jo.getInt("code") == 0) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        JSONArray card = jo.getJSONObject("data").getJSONArray("list");
                        JSONObject stat = jo.getJSONObject("data").getJSONObject("stat");

                        // The header is shown only when totalNum is present. Example: totalNum 5,
                        // usedNum 2, unusedNum 3 gives "共5", the send label, "2", the can-send
                        // label, "3" and the count label. A missing usedNum or unusedNum keeps the
                        // previous value.
                        if (!stat.isNull("totalNum")) {
                            presentTotal = stat.getInt("totalNum");

                            if (!stat.isNull("usedNum")) {
                                presentUsed = stat.getInt("usedNum");
                            }

                            if (!stat.isNull("unusedNum")) {
                                presentUnused = stat.getInt("unusedNum");
                            }

                            //头部布局设置共计多少张
                            totalText.setText("共" + presentTotal + getResources().getString(R.string.vip_card_send) + presentUsed + getString(R.string.vip_card_cansend) + presentUnused + getString(R.string.vip_card_pen));
                            totalText.setVisibility(View.VISIBLE);
                        } else {
                            totalText.setVisibility(View.GONE);
                        }

                        if (card.length() > 0) {
                            // Each JSON object is converted back to text and mapped onto VipCard
                            // with unknown fields ignored. contains relies on VipCard.equals, so
                            // entries it treats as equal are added once, in server order.
                            for (int i = 0; i < card.length(); i++) {
                                VipCard data = objectMapper.readValue(card.getJSONObject(i).toString(), VipCard.class);
                                if (!presentList.contains(data)) {
                                    presentList.add(data);
                                }
                            }
                            noListText.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            // On an empty list the ListView is hidden entirely, header included,
                            // and a fixed no-cards message takes its place.
                            noListText.setText("暂无学苑年卡");
                            noListText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // The adapter is notified after every parsed response, including a non-zero
                    // code, so a list emptied by clear() is drawn as empty. The catch path checks
                    // the adapter for null before notifying.
                    presentAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (presentAdapter != null) {
                        presentAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    /**
     * 获取转赠记录列表
     */
    public void getRecallList() {
        progressBar.setVisibility(View.VISIBLE);

        String url = UrlBuilder.appendAppParams("https://api.cardapp.example/apiv3/app/a2i/memberCard/transferList/" + userId);
        new AuthRequest(context, Request.Method.GET, url, "VipCardR", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("aaa", result);
                progressBar.setVisibility(View.GONE);
                try {
                    // Cleared before parsing, with the same partial-list outcome on failure as the
                    // give list.
                    recallList.clear();
                    JSONObject jo = new JSONObject(result);
                    if (jo.getInt("code") == 0) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        JSONArray card = jo.getJSONObject("data").getJSONArray("list");
                        JSONObject stat = jo.getJSONObject("data").getJSONObject("stat");

                        // Example: totalNum 4, receivedNum 1, unreceivedNum 3 gives the repeat
                        // label, "4", the received label, "1", the unreceived label, "3" and the
                        // count label.
                        if (!stat.isNull("totalNum")) {
                            recallTotal = stat.getInt("totalNum");

                            if (!stat.isNull("receivedNum")) {
                                recallReceived = stat.getInt("receivedNum");
                            }

                            if (!stat.isNull("unreceivedNum")) {
                                recallUnreceived = stat.getInt("unreceivedNum");
                            }

                            //头部布局设置共计多少张
                            totalText.setText(getString(R.string.vip_already_repeat) + recallTotal + getResources().getString(R.string.vip_card_change) + recallReceived + getResources().getString(R.string.vip_card_unchange) + recallUnreceived + getString(R.string.vip_card_pen));
                            totalText.setVisibility(View.VISIBLE);
                        } else {
                            totalText.setVisibility(View.GONE);
                        }

                        if (card.length() > 0) {
                            for (int i = 0; i < card.length(); i++) {
                                VipCard data = objectMapper.readValue(card.getJSONObject(i).toString(), VipCard.class);
                                if (!recallList.contains(data)) {
                                    recallList.add(data);
                                }
                            }
                            noListText.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            noListText.setText(getString(R.string.no_data));
                            noListText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    recallAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (recallAdapter != null) {
                        recallAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // 执行转赠接口
        Log.i("TAG", "onResume");
        // One-shot flag: it is reset before transferCard runs, so each time it is set it causes at
        // most one transfer request.
        if (AppConfig.transferOnResume) {
            AppConfig.transferOnResume = false;
            transferCard();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("TAG", "onPause");
        resumed = false;
    }

    /**
     * 从微信分享转赠小卡片回来后调用接口
     */
    @Override
    public void onRestart() {
        super.onRestart();
        Log.i("TAG", "onRestart");
        Log.i("TAG=", AppConfig.transferOnRestart + "");
        // Also one-shot. onPause always clears resumed before the activity is stopped, so in a
        // normal restart resumed is still false here and the transfer runs before onResume.
        if (AppConfig.transferOnRestart) {
            AppConfig.transferOnRestart = false;
            Log.i("TAG=", resumed + "");
            if (!this.resumed) {
                Log.i("TAG", "分享成功，留在微信");
                // 请求转赠分享接口
                transferCard();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registerReceiver call in onCreate. Without it the receiver would stay
        // registered to a destroyed activity.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking is started and stopped in step with onStart and onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 显示dialog
     */
    public void showDialg() {
        // Does nothing once the activity is finishing, because showing a dialog for a closing
        // window can fail. Otherwise it reuses one ProgressDialog that cannot be dismissed by a
        // touch outside.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.input_submiting));
            progressDialog.show();
        }
    }

}
