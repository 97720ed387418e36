/*
 * Backs a home grid of learning tags: getView binds each XxTag's photo and title into
 * zx_index_tag_item and attaches a listener from createClickListener. On click that listener needs
 * network, sends guests to LoginByWxActivity, then routes tags whose page is knowledge by
 * category_id to fixed screens and all other tags to FMHomeNewActivity with category id and title.
 * The liunian category is limited to paid members; others get showBuyDialog, whose confirm button
 * calls startRecharge to record a Countly event and open BuyOrSubscriptionActivity. The dialog and
 * its buttons live in instance fields that each showBuyDialog call replaces.
 */
package app.home2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BuyOrSubscriptionActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.FMHomeNewActivity;
import net.syrivik.mima96.activity.FamousPersonActivity;
import net.syrivik.mima96.activity.MimaExplicationFragmentActivity;
import net.syrivik.mima96.activity.NineYear2Activity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.activity.xx.XxMmjxListActivity;
import net.syrivik.mima96.domain.Fly;
import net.syrivik.mima96.domain.xx.XxTag;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.apache.commons.lang.StringUtils;

/**
 * 首页学习标签适配器
 */
public class XxTagAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list object, so a null list makes getCount
     * throw.
     */
    public List<XxTag> tags = new ArrayList<>();
    public final LayoutInflater inflater;
    public Context context;
    public final DisplayImageOptions imageOptions;


    /**
     * dialogView, dialog and both buttons are reassigned on every showBuyDialog call, so they
     * refer to the most recently built dialog.
     */
    public View dialogView;
    //自定义对话框
    public AlertDialog dialog;
    public Button commitButton, cancelButton;
    public Fly fly;

    public XxTagAdapter(Context context, List<XxTag> tags) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.tags = tags;

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.home_jiexi_load)
                .showImageOnFail(R.drawable.home_jiexi_load)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Builds a fresh dialog on each call; the button listeners read the dialog field when clicked,
     * which works because create() assigns it before show().
     */
    public void showBuyDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A null parent is passed because the view is handed to the dialog through setView rather
        // than attached to a layout here.
        dialogView = inflater.inflate(R.layout.buy_dialog, null);
        commitButton = (Button) dialogView.findViewById(R.id.btn_commit);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        // 自定义对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offline, only a toast appears and the dialog stays open for a retry; online, the
                // recharge screen is started before the dialog is dismissed.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    startRecharge();
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        builder.setView(dialogView);
        dialog = builder.create();
        // Back key and outside touches cannot close it, so the commit and cancel buttons are the
        // only ways out.
        dialog.setCancelable(false);

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 跳转到充值界面
     */
    public final void startRecharge() {
        //充值click count统计
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        // Recorded once per confirmed purchase prompt, before the recharge screen is launched.
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);

        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, BuyOrSubscriptionActivity.class);
        bundle.putString("productType", "home");
        // putExtras copies the bundle's entries, so the target reads productType=home as an
        // ordinary extra.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns a new listener per bind capturing one tag; checks run in order network, guest, then
     * page and category.
     */
    public final View.OnClickListener createClickListener(final XxTag tag) {
        View.OnClickListener observer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否有网络
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    //如果没有则进行提示
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断用户是否有权限查看
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    context.startActivity(intent);
                    return;
                }

                // Only a page of exactly knowledge uses the category switch; any other page,
                // including null or blank, takes the FMHomeNewActivity branch.
                if (StringUtils.isNotBlank(tag.getPage()) && "knowledge".equals(tag.getPage())) {
                    // Inside knowledge, liunian is the only category gated on membership, and a
                    // category_id matching none of the five branches does nothing.
                    if ("liunian".equals(tag.getCategory_id())) {
                        //判断是否为付费会员
                        if (CrashApplication.isPaidMember()) {
                            Intent intent = new Intent(context,NineYear2Activity.class);
                            context.startActivity(intent);
                        } else {
                            // Non-members get the purchase prompt instead of the screen; the
                            // prompt itself does not open NineYear2Activity afterwards.
                            showBuyDialog();
                        }
                    } else if ("union".equals(tag.getCategory_id())) {
                        Intent intent = new Intent(context, MimaExplicationFragmentActivity.class);
                        context.startActivity(intent);
                    } else if ("tfjx".equals(tag.getCategory_id())) {
                        Intent intent = new Intent(context, XxMmjxListActivity.class);
                        context.startActivity(intent);
                    } else if ("fly".equals(tag.getCategory_id())) {
                        // fly 标签不跳转
                    } else if ("mrk".equals(tag.getCategory_id())) {
                        Intent intent = new Intent(context, FamousPersonActivity.class);
                        context.startActivity(intent);
                    }
                } else {
                    // Every non-knowledge tag lands here, with its category id and title passed as
                    // extras.
                    Intent intent = new Intent(context, FMHomeNewActivity.class);
                    intent.putExtra("categoryId", tag.getCategory_id());
                    intent.putExtra("title", tag.getTitle());
                    context.startActivity(intent);
                }
            }
        };

        return observer;
    }


    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id shifts when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        TagViewHolder viewHolder = null;

        // New rows are inflated and looked up once; recycled rows return their holder through
        // getTag.
        if (view == null) {
            view = inflater.inflate(R.layout.zx_index_tag_item, viewGroup, false);
            viewHolder = new TagViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (TagViewHolder) view.getTag();
        }

        // Photo, title and listener are reset on every bind because a recycled row still shows the
        // tag it held before.
        final XxTag tag = tags.get(i);
        ImageLoader.getInstance().displayImage(tags.get(i).getPhoto(),viewHolder.photoView,imageOptions);
        viewHolder.titleView.setText(tag.getTitle());
        viewHolder.detailLayout.setOnClickListener(createClickListener(tag));

        return view;
    }

    public static class TagViewHolder {

        public View itemView;
        public TextView titleView;
        public RoundHomeImgView photoView;
        public LinearLayout detailLayout;

        /**
         * The casts assume these ids exist with these view types in zx_index_tag_item.
         */
        public TagViewHolder(View itemView) {
            this.itemView = itemView;
            titleView = (TextView) this.itemView.findViewById(R.id.title_tv);
            photoView = (RoundHomeImgView) this.itemView.findViewById(R.id.photo_iv);
            detailLayout = (LinearLayout) this.itemView.findViewById(R.id.toDetail);
        }
    }
}
