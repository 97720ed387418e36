/*
 * Lists tags as rows with an image and title and routes a tap to the screen the tag names.
 * createTagClickListener checks the network and guest status, then sends knowledge tags to a
 * screen picked by category id and every other tag to FMHomeNewActivity. The liunian category
 * opens NineYear2Activity only for paid members and otherwise calls showBuyDialog, whose confirm
 * button leads to openRechargePage; the fly category calls loadFly, which fetches fly data and
 * splits the birthday before opening FlyActivity. The dialog, its view and buttons, and the last
 * loaded Fly are kept in fields across these calls.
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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import ly.count.android.sdk.Countly;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BuyOrSubscriptionActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.FMHomeNewActivity;
import net.syrivik.mima96.activity.FamousPersonActivity;
import net.syrivik.mima96.activity.FlyActivity;
import net.syrivik.mima96.activity.MimaExplicationFragmentActivity;
import net.syrivik.mima96.activity.NineYear2Activity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.activity.xx.XxMmjxListActivity;
import net.syrivik.mima96.domain.Fly;
import net.syrivik.mima96.domain.xx.XxTag;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class TagListAdapter extends BaseAdapter {

    public final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    public final LayoutInflater inflater;
    public List<XxTag> tags = new ArrayList<XxTag>();
    public Context context;
    /**
     * Holds the most recent Fly parsed by loadFly; it is overwritten on each successful load.
     */
    public Fly fly;

    /**
     * Set anew by each showBuyDialog call and read by both dialog button listeners to dismiss it.
     */
    public AlertDialog dialog;

    public View dialogView;
    public Button commitButton;
    public Button cancelButton;


    public TagListAdapter(final Context context, List<XxTag> tags) {
        super();
        this.tags = tags;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.home_jiexi_load)
                .showImageOnFail(R.drawable.home_jiexi_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }


    /**
     * Checks run network first, then guest session, so an offline guest only sees the network
     * toast.
     */
    public final View.OnClickListener createTagClickListener(final XxTag tag) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    context.startActivity(intent);
                    return;
                }

                // 细分跳转
                if (StringUtils.isNotBlank(tag.getPage()) && "knowledge".equals(tag.getPage())) {
                    if ("liunian".equals(tag.getCategory_id())) {
                        if (CrashApplication.isPaidMember()) {
                            Intent intent = new Intent(context, NineYear2Activity.class);
                            context.startActivity(intent);
                        } else {
                            showBuyDialog();
                        }
                    } else if ("union".equals(tag.getCategory_id())) {
                        Intent intent = new Intent(context, MimaExplicationFragmentActivity.class);
                        context.startActivity(intent);
                    } else if ("tfjx".equals(tag.getCategory_id())) {
                        Intent intent = new Intent(context, XxMmjxListActivity.class);
                        context.startActivity(intent);
                    } else if ("fly".equals(tag.getCategory_id())) {
                        loadFly();
                    } else if ("mrk".equals(tag.getCategory_id())) {
                        Intent intent = new Intent(context, FamousPersonActivity.class);
                        context.startActivity(intent);
                    }
                    return;
                }

                // Tags with another or blank page open FMHomeNewActivity, passing the tag's
                // category id and title as extras.
                Intent intent = new Intent(context, FMHomeNewActivity.class);
                intent.putExtra("categoryId", tag.getCategory_id());
                intent.putExtra("title", tag.getTitle());
                context.startActivity(intent);
            }
        };
    }

    /**
     * Records a FLYSTAR event tagged with the discover source, then requests fly data for the
     * current user; a zero code leads to FlyActivity with the parsed Fly and the birthday split
     * into numbers.
     */
    public void loadFly() {
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "discover");

        Countly.sharedInstance().events().recordEvent("FLYSTAR", segmentation, 1);
        // The current user's id forms the last path segment; the click listener has already turned
        // guests away before this call.
        String apiUrl = "https://api.appserver.example/apiv3/app/a2i/cp/fly/get/" + CrashApplication.getInstance().getCurrentUser().getId();
        apiUrl = UrlBuilder.appendAppParams(apiUrl);
        new AuthRequest(context, Request.Method.GET, apiUrl, "", false) {

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String jsonRs) {
                JSONObject json = null;
                try {
                    json = new JSONObject(jsonRs);
                    if (json.getInt("code") == 0) {
                        JSONObject res = json.getJSONObject("data");
                        String birthDay = CrashApplication.getInstance().getCurrentUser().getBirthday();
                        // The birthday is split on hyphens and read as year, month, day:
                        // 1990-05-17 gives 1990, 5 and 17. A birthday with fewer than three parts
                        // or non-numeric parts throws, the catch prints it, and FlyActivity is not
                        // opened.
                        String[] birthDayArr = birthDay.split("-");
                        int year = Integer.parseInt(birthDayArr[0]);
                        int month = Integer.parseInt(birthDayArr[1]);
                        int day = Integer.parseInt(birthDayArr[2]);

                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // Only the hf object inside data is mapped to Fly, with unknown properties
                        // ignored so extra server fields do not fail the parse.
                        Fly fly = mapper.readValue(res.getJSONObject("hf").toString(), Fly.class);
                        TagListAdapter.this.fly = fly;
                        Intent intent = new Intent(context, FlyActivity.class);
                        // Passing Fly through putExtra requires it to be Serializable or
                        // Parcelable.
                        intent.putExtra("json", TagListAdapter.this.fly);
                        intent.putExtra("year", year);
                        intent.putExtra("month", month);
                        intent.putExtra("day", day);
                        context.startActivity(intent);
                    } else {
                        // A non-zero code shows the reply's message field as a toast.
                        String msg = json.getString("message");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }


    /**
     * Records TO_APP_RECHARGE with the home source and opens BuyOrSubscriptionActivity with
     * productType home in a Bundle.
     */
    public final void openRechargePage() {
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, BuyOrSubscriptionActivity.class);
        bundle.putString("productType", "home");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * Builds a new dialog from the buy_dialog layout on each call, replacing the dialogView,
     * button and dialog fields.
     */
    public void showBuyDialog() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);
        // 获取控件
        commitButton = (Button) dialogView.findViewById(R.id.btn_commit);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        // 创建AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the dialog stays open after the toast, so the user can retry or
                // cancel.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                openRechargePage();
                // dialog is read when the button is clicked, after create below has assigned it.
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        builder.setView(dialogView);

        dialog = builder.create();
        // Not cancelable, so back presses and outside taps leave it open; only the two buttons
        // close it.
        dialog.setCancelable(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * Row view cache for the tag layout, filled once per inflated row.
     */
    public static class TagViewHolder {
        public View itemView;

        public RoundHomeImgView photoView;
        public TextView titleView;
        public LinearLayout detailLayout;

        public TagViewHolder(View itemView) {
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            photoView = (RoundHomeImgView) itemView.findViewById(R.id.photo_iv);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.toDetail);
        }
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TagViewHolder holder = null;
        // Rows are inflated from zx_index_tag_item only when no recycled view is offered; the
        // holder rides along as the view tag.
        if (view == null) {
            view = inflater.inflate(R.layout.zx_index_tag_item, parent, false);
            holder = new TagViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (TagViewHolder) view.getTag();
        }
        XxTag tag = tags.get(position);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(tags.get(position).getPhoto(), holder.photoView, displayOptions);
        holder.titleView.setText(tag.getTitle());
        // A new listener per bind keeps a recycled row tied to the tag now at this position.
        holder.detailLayout.setOnClickListener(createTagClickListener(tag));
        return view;
    }
}
