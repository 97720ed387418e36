/*
 * Binds a list of FamousPerson items to RecyclerView rows that show the name, a photo loaded with
 * Glide and a number label, and it gates each row tap. A tap first checks the network, then sends
 * guests to the V9LoginByWxActivity login screen, then shows a purchase dialog to members who have
 * not paid. Only paid members reach V9FamousPersonDetailActivity, which receives the tapped item.
 * The dialog fields are shared state that showBuyDialog rebuilds on every call. The dialog's
 * confirm button records a Countly event before it opens V9BuyVipActivity.
 */
package app.adapter3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.cm.V9FamousPersonDetailActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.FamousPerson;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class FamousPersonAdapter extends RecyclerView.Adapter<FamousPersonAdapter.FamousPersonHolder> {
    public Context context;
    public List<FamousPerson> personList;
    /**
     * Universal Image Loader options: the loading drawable while a load is pending, the
     * placeholder for an empty or failed URI, and both memory and disk caching turned on.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    public View dialogView; // 购买提示框view
    public Button commitButton, cancelButton; // 确定、取消按钮
    /**
     * Reassigned on every showBuyDialog call, so it refers to the most recently built dialog; both
     * button listeners dismiss through this field when clicked.
     */
    public AlertDialog buyDialog; // 购买提示框

    //构造函数，用于传递数据集和上下文
    public FamousPersonAdapter(Context context, List<FamousPerson> personList) {
        this.context = context;
        // The caller's list is kept by reference and not copied, so later changes to it show up
        // once the adapter is notified.
        this.personList = personList;

        // 初始化图片显示选项
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @NonNull
    @Override
    public FamousPersonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the layout params from the item XML apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v9_xx_knowledge_famousperson_item, parent, false);
        return new FamousPersonHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FamousPersonHolder holder, int position) {
        // RecyclerView supplies a position from 0 to getItemCount() - 1.
        FamousPerson famousPerson = personList.get(position);
        holder.titleTv.setText(famousPerson.getName());
        com.bumptech.glide.Glide.with(context).load(famousPerson.getPhoto_m()).into(holder.photoView);
        // The label is the G0 value followed by the literal suffix, joined by string
        // concatenation; for example, 12 becomes "12号人".
        holder.codeTv.setText(famousPerson.getG0()+"号人");
        holder.itemView.setTag(position);
        // A new listener is made on each bind, so a recycled holder drops the previous row's item;
        // this listener does not read the tag set above.
        holder.itemView.setOnClickListener(buildClickListener(famousPerson));
    }

    @Override
    public int getItemCount() {
        return personList.size();
    }

    private View.OnClickListener buildClickListener(final FamousPerson famousPerson) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order: network, then guest status, then paid membership. Each
                // failed check returns before the next one runs.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Guests get a warning toast and go to the login screen; nothing about the tapped
                // person is passed along.
                if (CrashApplication.isGuester()){
                    Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    context.startActivity(intent);
                    return;
                }
                if (!CrashApplication.isPaidMember()) {
                    // Members who have not paid see only the purchase dialog; the detail screen is
                    // not opened.
                    showBuyDialog();
                } else {
                    Intent learningDetail = new Intent()
                            .setClass(context,
                                    V9FamousPersonDetailActivity.class);
                    // This putExtra overload needs FamousPerson to be Serializable or Parcelable;
                    // the item is stored under the key "famous".
                    learningDetail.putExtra("famous", famousPerson);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an
                    // Activity, such as an application context.
                    learningDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(learningDetail);
                }
            }

        };
    }

    public void showBuyDialog() {
        // Each call inflates a fresh view with new buttons, so listeners never pile up on an old
        // view. No parent is passed because the dialog supplies one.
        dialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);

        commitButton = dialogView.findViewById(R.id.btn_commit);
        cancelButton = dialogView.findViewById(R.id.btn_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked again at confirm time. When offline, the dialog stays
                // open and only a toast appears.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    startRecharge();
                    buyDialog.dismiss();
                } else {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buyDialog.dismiss();
            }
        });
        builder.setView(dialogView);
        buyDialog = builder.create();
        // Not cancelable, so a back press or a touch outside does not close it; only the two
        // buttons dismiss it.
        buyDialog.setCancelable(false);
        // buyDialog was created just above, so this check passes and the dialog is shown.
        if (!buyDialog.isShowing()) {
            buyDialog.show();
        }
    }

    public final void startRecharge() {
        // Segmentation sent with the event. For example, a version of "5.1" gives appVersion
        // "Android5.1". The last argument, 1, is the event count.
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation,1);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, V9BuyVipActivity.class);
        // The purchase screen gets "home" as productType, the same value sent as countlySource
        // above.
        bundle.putString("productType","home");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    /**
     * Finds the row's views once when the row is inflated, so binding does not have to look them
     * up again.
     */
    public static class FamousPersonHolder extends RecyclerView.ViewHolder {
        public TextView titleTv,codeTv;
        public RoundHomeImgView photoView;

        public FamousPersonHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.photo_iv);
            titleTv = itemView.findViewById(R.id.title_tv);
            codeTv = itemView.findViewById(R.id.code_tv);

        }
    }
}
