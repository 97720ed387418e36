/*
 * Shows a list of famous people and gates each row tap behind three checks: network, guest login
 * and paid membership. getView binds name, code and photo from the persons list and attaches a
 * listener from createDetailClickListener. For paid members that listener opens the detail screen,
 * sends guests to the login screen, and gives everyone else showBuyDialog. The dialog's confirm
 * button calls openRechargeActivity, which records an analytics event and opens the purchase
 * screen. The dialog fields are shared instance state rebuilt on every showBuyDialog call, and the
 * button listeners read buyDialog when clicked, so it must be assigned before either button can
 * fire.
 */
package app.adapter3;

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

import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BuyOrSubscriptionActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.FamousPersonDetailActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.FamousPerson;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class FamousPersonAdapter2 extends BaseAdapter {

    /**
     * Replaced by the constructor with the caller's list, so the adapter reads that same list and
     * shows its changes after notifyDataSetChanged.
     */
    public List<FamousPerson> persons = new ArrayList<FamousPerson>();
    public Context context;
    public LayoutInflater inflater;
    /**
     * One ImageLoader singleton serves every row, with the same options and callback passed on
     * each displayImage call.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageCallback = new FadeInDisplayListener();

    public DisplayImageOptions imageOptions;

    public FamousPersonAdapter2(Context context, List<FamousPerson> persons) {
        this.persons = persons;
        this.inflater = LayoutInflater.from(context);
        this.context = context;

        // The loading drawable shows while a photo downloads, and the placeholder shows for an
        // empty URI or a failed load. Memory and disk caching let a row scrolled back into view
        // reuse the image instead of fetching it again.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }
    /**
     * Overwritten on each showBuyDialog call, so these always refer to the most recently built
     * dialog and its buttons.
     */
    public View dialogView;
    public AlertDialog buyDialog;
    public Button commitButton;
    public Button cancelButton;
    public void showBuyDialog(){
        // The view is inflated with no parent because the AlertDialog supplies its own container
        // once setView is called.
        dialogView= LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);
        commitButton = (Button) dialogView.findViewById(R.id.btn_commit);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recharge screen opens and the dialog closes only when the network is up.
                // Otherwise a toast shows and the dialog stays open, so the user can retry.
                if(NetworkUtils.isNetworkAvailable(context)) {
                    openRechargeActivity();
                    buyDialog.dismiss();
                }else{
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buyDialog is read when the click happens, by which time create() further down
                // has assigned it.
                buyDialog.dismiss();
            }
        });
        dialogBuilder.setView(dialogView);
        buyDialog = dialogBuilder.create();
        // With cancelable off, the back key and outside touches leave the dialog open, so only the
        // two buttons can close it.
        buyDialog.setCancelable(false);
        if(!buyDialog.isShowing()){
            buyDialog.show();
        }
    }

    private static final String COUNTLY_SOURCE_KEY= "countlySource";
    /**
     * Records a TO_APP_RECHARGE event with version, platform and source "home", then opens the
     * purchase screen with productType "home". If CrashApplication.version is "5.1", appVersion
     * becomes "Android5.1".
     */
    public final void openRechargeActivity(){
        Map<String, Object> segmentation1 = new HashMap<String, Object>();
        segmentation1.put("appVersion", "Android" + CrashApplication.version);
        segmentation1.put("appPlat", "Android");
        segmentation1.put(COUNTLY_SOURCE_KEY,"home");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation1, 1);
        Bundle bundle=new Bundle();
        Intent intent = new Intent(context,BuyOrSubscriptionActivity.class);
        bundle.putString("productType","home");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FamousPersonViewHolder viewHolder = null;
        // The view holder is inflated and attached once per new row view, and recycled views get
        // it back from their tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.xx_knowledge_famousperson_item, parent, false);
            viewHolder = new FamousPersonViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FamousPersonViewHolder) convertView.getTag();
        }

        if (persons.size() > 0) {
            FamousPerson famousPerson = persons.get(position);

            viewHolder.nameView.setText(famousPerson.getName());
            // A fixed suffix is appended to the getG0 value, so a value of 7 is shown as "7号人".
            viewHolder.codeView.setText(famousPerson.getG0()+"号人");
            // A recycled photoView is pointed at the new URL, and the loading drawable covers it
            // until that image arrives.
            imageLoader.displayImage(famousPerson.getPhoto_m(), viewHolder.photoView,
                    imageOptions, imageCallback);

            // A fresh listener is attached on every bind, so a recycled row opens the person it
            // now shows rather than an earlier one.
            viewHolder.toDetailLayout.setOnClickListener(this.createDetailClickListener(famousPerson,"home"));
        }

        return convertView;
    }

    /**
     * The checks run in a fixed order, and each failing check returns early. No network gives a
     * toast, a guest goes to login, a paid member opens the detail screen, and anyone else gets
     * the buy dialog.
     */
    public final View.OnClickListener createDetailClickListener(final FamousPerson person, final String source){
        View.OnClickListener onClick= new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!NetworkUtils.isNetworkAvailable(context)){
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(CrashApplication.isGuester()){
                    Toast.makeText(context,context.getResources().getString(R.string.activity_login_warning),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context,LoginByWxActivity.class);
                    context.startActivity(intent);
                    return;
                }
                if(CrashApplication.isPaidMember()){
                    // The person travels as the "famous" extra. FLAG_ACTIVITY_NEW_TASK lets
                    // startActivity run when the context is not an Activity.
                    Intent intent = new Intent().setClass(context, FamousPersonDetailActivity.class);
                    intent.putExtra("famous", person);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else{
                    showBuyDialog();
                }
            }
        };
        return onClick;
    }

    /**
     * Caches the row's child views, found once by id when the row is inflated.
     */
    public static class FamousPersonViewHolder {
        public View rootView;
        public RoundHomeImgView photoView;
        public TextView nameView;
        public TextView codeView;
        public LinearLayout toDetailLayout;

        public FamousPersonViewHolder(View rootView) {
            this.rootView = rootView;
            this.photoView = (RoundHomeImgView) rootView.findViewById(R.id.photo_iv);
            this.nameView = (TextView) rootView.findViewById(R.id.title_tv);
            this.codeView = (TextView)rootView.findViewById(R.id.code_tv);
            this.toDetailLayout= (LinearLayout)rootView.findViewById(R.id.toDetail);
        }

    }

}
