/*
 * Shows accounts the user can switch to, and marks the row whose id matches the application's
 * current member id. A tap does nothing but show a toast when there is no network. A tap on an
 * entry whose getIsLogin is true clears the stored token and calls requestFullInfo. A tap on any
 * other entry opens the phone login screen. On success, requestFullInfo stores the fetched member
 * as the current user, saves it as a login member, calls saveAlias to update the push alias, and
 * starts the main activity.
 */
package switchaccount;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppConfig;
import app.util.AuthRequest;
import app.util.LoginMemberUtil;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.bumptech.glide.Glide;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.login.V10LoginByPhoneActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.ui.CircleImageView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class SwitchAccountAdapter extends RecyclerView.Adapter<SwitchAccountAdapter.AccountViewHolder> {
    public Context context;
    /**
     * Used as the log tag in saveAlias.
     */
    public String tag = getClass().getSimpleName();
    public List<Member> members;
    /**
     * Assigned only inside saveAlias, so it stays null until the first successful switch.
     */
    public SharedPreferences preferences;
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    public SwitchAccountAdapter(Context context, List<Member> members) {
        this.context = context;
        this.members = members;
        int loadingResId = R.drawable.loading;
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(loadingResId).showImageForEmptyUri(R.mipmap.default_avatar).showImageOnFail(R.mipmap.default_avatar)
                .cacheInMemory(true).cacheOnDisc(true).build();
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v10_switch_account_item, parent, false);
        AccountViewHolder holder = new AccountViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        // Read on every bind, so rows rebound after a switch reflect the new current id.
        int currentUid = CrashApplication.getInstance().getMemberId();
        Member member = members.get(position);
        // Paths that start with the fixed host prefix load with Glide; the others, including null
        // or blank, use Universal Image Loader with the default avatar as fallback.
        if (StringUtils.isNotBlank(member.getCoverPath()) && member.getCoverPath().startsWith("https://oss.service.example")){
            Glide.with(context).load(member.getCoverPath()).into(holder.photoView);
        }else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(member.getCoverPath(),holder.photoView, imageOptions);
        }
        holder.nicknameView.setText(member.getNickname());
        holder.accountView.setText(member.getUsername());
        // Comparing an int with the Integer from getId unboxes it, so this compares values, not
        // object identity.
        if (currentUid == member.getId()) {
            holder.useView.setVisibility(View.VISIBLE);
        } else {
            holder.useView.setVisibility(View.GONE);
        }
        // A blank region hides the label; the value "tw" shows switch_account_haiwai, and any
        // other non-blank value shows switch_account_guonei.
        if (StringUtils.isNotBlank(member.getRegion())) {
            holder.regionView.setVisibility(View.VISIBLE);
            if ("tw".equals(member.getRegion())) {
                holder.regionView.setText(context.getString(R.string.switch_account_haiwai));
            } else {
                holder.regionView.setText(context.getString(R.string.switch_account_guonei));
            }
        } else {
            holder.regionView.setVisibility(View.GONE);
        }
        holder.itemView.setTag(position);
        // Each bind attaches a new listener that captures this row's member, so recycled views
        // never keep a stale member.
        holder.itemView.setOnClickListener(createItemClickListener(member));
    }

    public static class AccountViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView photoView;
        public TextView nicknameView;
        public TextView accountView;
        public TextView useView;
        public TextView regionView;

        public AccountViewHolder(View itemView) {
            super(itemView);
            photoView = (CircleImageView) itemView.findViewById(R.id.photo_iv);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname_tv);
            accountView = (TextView) itemView.findViewById(R.id.account_tv);
            useView = (TextView) itemView.findViewById(R.id.use_tv);
            regionView = (TextView) itemView.findViewById(R.id.region_tv);
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }


    public final View.OnClickListener createItemClickListener(Member member) {

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context,
                            context.getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.i("bean.getIsLogin()", String.valueOf(member.getIsLogin()));
                // Before the fetch, this clears both the LOCAL_TOKEN property and the static
                // AppConfig.accessToken; the else branch changes no state and only opens the login
                // screen.
                if (member.getIsLogin()) {
                    CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                    AppConfig.accessToken = "";
                    requestFullInfo(member.getId());
                } else {
                    Intent intent = new Intent(context, V10LoginByPhoneActivity.class);
                    context.startActivity(intent);
                }
            }
        };

        return listener;

    }

    /**
     * The uid is appended as the last path segment, so uid 42 ends the path in /getFull/42, and
     * UrlBuilder.appendAppParams then adds the app parameters.
     */
    public final void requestFullInfo(int uid) {
        String url = "https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + uid;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        // Only the two callbacks are defined here; the GET carries the tag "main_getFull".
        new AuthRequest(context, Request.Method.GET, url, "main_getFull", false) {

            @Override
            public void onError(VolleyError volleyError) {
                // On failure the error is only printed, so the user stays on the current screen
                // while the token cleared at tap time remains empty.
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                // Any exception here, for example a missing "data" or "user" key, is printed and
                // skips all of the storing and navigation below.
                try {
                    // Expects the member JSON as text under data.user.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    String userJson = data.getString("user");
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Unknown fields in the user JSON are ignored, so server-side additions do not
                    // break parsing.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Member member = objectMapper.readValue(userJson.toString(), Member.class);
                    // 放在缓存中
                    CrashApplication.getInstance().setCurrentUser(member);
                    // Stores the raw user JSON next to the parsed member, so both views of the new
                    // user are written before saveAlias and navigation run.
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userJson);
                    LoginMemberUtil.saveLoginMember(context, member);
                    saveAlias();
                    // Clears LOCAL_TOKEN again after the new user is stored and before the main
                    // activity starts.
                    CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                    Intent intent = new Intent(context, MainActivityV9.class);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Registers a push alias built from the application's uid and remembers it in the "jpush"
     * preferences, so an unchanged alias is not registered again. Example: with uid 42 and a saved
     * "17", it calls setAlias and stores "42"; a later call with uid 42 does nothing. When no
     * alias is saved yet, getString returns null, so any uid other than 0 registers.
     */
    public void saveAlias() {
        preferences = context.getSharedPreferences("jpush", context.MODE_PRIVATE);
        Log.i(tag, "thread running!");
        String alias = String.valueOf(CrashApplication.getInstance().getUid());
        Log.i(tag, "alias:" + alias);
        String savedAlias = preferences.getString("alias", null);

        // Registers only when uid is not "0" and the stored alias differs from it.
        if (!("0".equals(alias)) && !alias.equals(savedAlias)) {
            JPushInterface.setAlias(context, CrashApplication.getInstance().getUid(), alias);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("alias", alias);
            // commit writes synchronously and its boolean result is ignored.
            editor.commit();
        }

    }
}
