/*
 * Shows XxTag entries in a RecyclerView and routes a tap on each one to a screen chosen from the
 * tag's page and category id. onBindViewHolder loads the tag image, sets the title, shrinks long
 * titles and attaches a listener built for that tag. The listener checks the network, sends guests
 * to login, and otherwise dispatches: knowledge tags open one of several screens, offline tags
 * open an activity list, and any other tag opens the FM home. Two knowledge categories take extra
 * steps: liunian shows a purchase dialog to users who are not paid members, and fly fetches data
 * from the server before its screen opens. The dialog, its view and buttons, and the last fetched
 * Fly are kept in adapter fields that each call overwrites.
 */
package app.adapter3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.cm.V9FamousPersonListActivity;
import net.syrivik.mima96.activity.course.V9ActivityListActivity;
import net.syrivik.mima96.activity.cp.V9CpMimaUnionActivity;
import net.syrivik.mima96.activity.cp.V9FlyActivity;
import net.syrivik.mima96.activity.cp.V9NineYearActivity;
import net.syrivik.mima96.activity.fm.V9FMHomeActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.xx.V9XxMmjxListActivity;
import net.syrivik.mima96.domain.Fly;
import net.syrivik.mima96.domain.xx.XxTag;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class IndexTagAdapter extends RecyclerView.Adapter<IndexTagAdapter.TagViewHolder>{
    public Context context;
    public List<XxTag> tags;
    public DisplayImageOptions displayOptions;
    public Fly fly;

    public View dialogView;
    public AlertDialog dialog;
    public Button btnCommit;
    public Button btnCancel;

    public IndexTagAdapter(Context context, List<XxTag> tags) {
        this.context = context;
        this.tags = tags;
        // Built once per adapter. The loading drawable shows while an image loads, the placeholder
        // shows for an empty URI or a failed load, and results are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public void onBindViewHolder(TagViewHolder viewHolder, int position) {
        XxTag xxTag = tags.get(position);

        Glide.with(context).load(xxTag.getPhoto()).into(viewHolder.photo);
        viewHolder.title.setText(xxTag.getTitle());

        // Titles of five or more characters drop to 12sp, while shorter or blank titles go back to
        // the size the layout gave the view. For example, a four-character title keeps the default
        // and a five-character one gets 12sp. The else branch is needed because holders are
        // recycled: without it, a short title bound into a holder that last showed a long one
        // would stay at 12sp.
        if (StringUtils.isNotBlank(xxTag.getTitle()) && xxTag.getTitle().length() >= 5) {
            viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            // defaultTitleSize is in pixels, as TextView.getTextSize returns it, so the unit here
            // is COMPLEX_UNIT_PX rather than SP.
            viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.defaultTitleSize);
        }

        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(buildClickListener(xxTag));
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.v9_xx_index_tag_item, parent, false);
        return new TagViewHolder(view);
    }

    /**
     * The order of checks matters. No network stops with a toast before the guest check, and a
     * guest never reaches the routing below.
     */
    public final View.OnClickListener buildClickListener(XxTag xxTag) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先判断网络情况
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                // 如果当前为游客，则跳转到限制条目跳转至登录页面
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    context.startActivity(intent);
                } else {
                    // Knowledge tags dispatch on category_id; a category id that matches none of
                    // the branches leaves the tap with no effect.
                    if (StringUtils.isNotBlank(xxTag.getPage()) && "knowledge".equals(xxTag.getPage())) {
                        if ("liunian".equals(xxTag.getCategory_id())) {
                            // liunian is gated on paid membership: members go straight to the
                            // screen, and everyone else gets the buy dialog.
                            if(CrashApplication.isPaidMember()) {
                                Intent intent = new Intent(context, V9NineYearActivity.class);
                                context.startActivity(intent);
                            }else {
                                showBuyDialog();
                            }
                        }else if ("union".equals(xxTag.getCategory_id())) {
                            Intent intent = new Intent(context, V9CpMimaUnionActivity.class);
                            context.startActivity(intent);
                        }
                        else if ("tfjx".equals(xxTag.getCategory_id())) {
                            Intent intent = new Intent(context, V9XxMmjxListActivity.class);
                            context.startActivity(intent);
                        }
                        else if ("qxjx".equals(xxTag.getCategory_id())) {
                            Intent intent = new Intent(context, V9XxMmjxListActivity.class);
                            intent.putExtra("type", "qx");
                            context.startActivity(intent);
                        }
                        else if ("fly".equals(xxTag.getCategory_id())) {
                            openFlyPage();
                        }
                        else if ("mrk".equals(xxTag.getCategory_id())) {
                            Intent intent = new Intent(context, V9FamousPersonListActivity.class);
                            context.startActivity(intent);
                        }

                    } else if (StringUtils.isNotBlank(xxTag.getPage()) && "offline".equals(xxTag.getPage())) {
                        // The series extra carries a query-style string, so category id 7 gives
                        // "series=7". The sid and id extras are passed as the fixed values -1 and
                        // 0.
                        Intent intent = new Intent(context, V9ActivityListActivity.class);
                        intent.putExtra("series", "series=" + xxTag.getCategory_id());
                        intent.putExtra("title", xxTag.getTitle());
                        intent.putExtra("sid", -1);
                        intent.putExtra("id", 0);
                        context.startActivity(intent);
                    } else {
                        // Any page other than knowledge or offline, including a blank one, falls
                        // through to the FM home for that category.
                        Intent intent = new Intent(context, V9FMHomeActivity.class);
                        intent.putExtra("categoryId", xxTag.getCategory_id());
                        intent.putExtra("title", xxTag.getTitle());
                        context.startActivity(intent);
                    }
                }
            }
        };
    }

    /**
     * Records a FLYSTAR analytics event, then requests the current user's fly data with an
     * authenticated GET. The screen opens only from the success callback, so a failed request ends
     * with a printed stack trace and no navigation. The URL embeds the current user's id and has
     * the app's standard parameters appended.
     */
    public void openFlyPage() {
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "discover");
        Countly.sharedInstance().events().recordEvent("FLYSTAR", segmentation, 1);
        String getFlyUrl = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/cp/fly/get/" + CrashApplication.getInstance().getCurrentUser().getId());

        new AuthRequest(context, Request.Method.GET, getFlyUrl, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // A code of 0 means success; any other code shows the response's message field
                    // as a toast.
                    JSONObject jo = new JSONObject(result);
                    if (jo.getInt("code") == 0) {
                        JSONObject data = jo.getJSONObject("data");
                        String birthday = CrashApplication.getInstance().getCurrentUser().getBirthday();
                        // The birthday is split on dashes into year, month and day, so
                        // "1990-05-12" gives 1990, 5 and 12. A birthday without three numeric
                        // parts throws, the catch below absorbs it, and the screen is not opened.
                        String[] split = birthday.split("-");
                        int year = Integer.parseInt(split[0]);
                        int month = Integer.parseInt(split[1]);
                        int day = Integer.parseInt(split[2]);

                        // Unknown properties are ignored, so extra fields in the data.hf object
                        // don't stop deserialization into Fly. The result is also kept in the fly
                        // field.
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        fly = objectMapper.readValue(data.getJSONObject("hf").toString(), Fly.class);

                        Intent intent = new Intent(context, V9FlyActivity.class);
                        // The Fly object goes into the intent whole, so this putExtra only
                        // compiles if Fly is Serializable or Parcelable.
                        intent.putExtra("json", fly);
                        intent.putExtra("year", year);
                        intent.putExtra("month", month);
                        intent.putExtra("day", day);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Builds a new dialog from buy_dialog on every call and stores it, with its view and buttons,
     * in the adapter's fields. The button listeners read the dialog field when clicked, which
     * happens after create() below has assigned it. Confirming without a network shows a toast and
     * leaves the dialog open; confirming with a network opens the purchase screen and dismisses
     * the dialog.
     */
    public void showBuyDialog() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);
        btnCommit = (Button) dialogView.findViewById(R.id.btn_commit);
        btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    onBuyVipConfirmed();
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        builder.setView(dialogView);
        dialog = builder.create();
        // Not cancelable, so back presses and outside taps don't close it; only the two buttons
        // do.
        dialog.setCancelable(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Logs a TO_APP_RECHARGE event with source home, then opens the VIP purchase screen with
     * productType home passed in a bundle.
     */
    private void onBuyVipConfirmed() {
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, V9BuyVipActivity.class);
        bundle.putString("productType", "home");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {
        public RoundHomeImgView photo;
        public TextView title;
        /**
         * Captured from the inflated layout before any bind changes the size, so binding can
         * restore the original size on recycled holders.
         */
        private final float defaultTitleSize;

        public TagViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title_tv);
            defaultTitleSize = title.getTextSize();
            photo = (RoundHomeImgView) itemView.findViewById(R.id.photo_iv);
        }
    }
}
