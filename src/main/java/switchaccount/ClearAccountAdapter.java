/*
 * Shows saved accounts as a RecyclerView list in which each row except the logged-in one offers a
 * clear action. Binding loads each avatar with Glide or Universal Image Loader, chosen by URL
 * prefix. A tap on clear opens a confirmation dialog, and its OK button calls removeAccount. That
 * method reads the JSON array stored under "member" in the "login_member" preferences, drops every
 * entry with the removed id, and writes the rest back. It then removes the row from the same
 * members list that the adapter draws from and notifies the RecyclerView.
 */
package switchaccount;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.db.UserStore;
import app.util.NetworkUtils;
import app.util.PrefsManager;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.ui.CircleImageView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClearAccountAdapter extends RecyclerView.Adapter<ClearAccountAdapter.ClearAccountViewHolder> {
    /**
     * Shows a loading drawable while fetching and the default avatar for an empty URI or a failed
     * load, caching in memory and on disk; it is used only for avatars that do not take the Glide
     * path.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    /**
     * Holds the caller's list reference, not a copy, so removeAccount shrinks the caller's list
     * too.
     */
    public List<Member> members;
    public Context context;

    public ClearAccountAdapter(Context context, List<Member> members) {
        this.context = context;
        this.members = members;
        int loadingResId = R.drawable.loading;
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(loadingResId).showImageForEmptyUri(R.mipmap.default_avatar)
                .showImageOnFail(R.mipmap.default_avatar).cacheInMemory(true).cacheOnDisc(true).build();
    }

    private View.OnClickListener createClickListener(Member member) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context,
                            context.getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        };
        return listener;
    }

    /**
     * The position and member come from the clear listener at tap time. OK dismisses the dialog
     * before removing the account, and Cancel only dismisses it.
     */
    public final void showRemoveConfirm(final int position, final Member member) {
        UserStore userStore = new UserStore(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(context.getString(R.string.kindly_reminder));
        builder.setMessage(context.getString(R.string.switch_account_clear_confirm));
        builder.setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        removeAccount(position, member);
                    }
                });
        builder.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();

                    }
                });
        builder.create().show();
    }

    /**
     * Rewrites the "member" entry of "login_member" without account removed, then drops the row at
     * position from the shown list.
     */
    public final void removeAccount(int position, Member removed) {
        List<Member> kept = new ArrayList<Member>();
        Member info = CrashApplication.getInstance().getCurrentUser();
        String userInfos = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        PrefsManager prefsStore = new PrefsManager(context, "login_member");
        String json = prefsStore.getString("member");
        // When nothing is stored (null or empty), both the preferences and the shown list stay as
        // they are, so the row is not removed.
        if (StringUtils.isNotEmpty(json)) {

            // An exception while parsing or mapping is caught below, before putString runs, so it
            // leaves both the stored entry and the list unchanged.
            try {
                List<Member> members = new ArrayList<Member>();
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Ignoring unknown properties lets stored entries carry JSON fields that
                    // Member lacks without failing deserialization.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Log.i("jsonObject.toString()", jsonObject.toString());
                    Log.i("currentUser.getId()", info.getId().toString());
                    Member member = objectMapper.readValue(jsonObject.toString(), Member.class);
                    Log.i("member.getId()", member.getId().toString());
                    // Every kept entry is written back with its certification flag forced to
                    // false, not only the removed one.
                    member.setIsCertification(false);
                    members.add(member);
                }
                // Example: stored ids [3, 7, 3] with removed id 3 give kept = [7].
                for (int i = 0; i < members.size(); i++) {
                    Member member = members.get(i);
                    // Compares unboxed ints, since == on two Integer objects compares identity.
                    // Every entry with removed's id is dropped, including duplicates.
                    if (member.getId().intValue() != removed.getId().intValue()) {
                        kept.add(member);
                    }
                }
                //除去要清除的账号后存入缓存
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                // The kept list is written back as Jackson serializes Member, which replaces the
                // previously stored text for "member".
                String membersJson = objectMapper.writeValueAsString(kept);
                Log.i("jsonString", membersJson);
                prefsStore.putString("member", membersJson);
                // The list shrinks before notifyItemRemoved, so getItemCount already reports the
                // new size when the RecyclerView updates the rows.
                this.members.remove(position);
                notifyItemRemoved(position);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    @Override
    public ClearAccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so that layout parameters resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v10_switch_account_clear_item, parent, false);
        ClearAccountViewHolder holder = new ClearAccountViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ClearAccountViewHolder holder, int position) {
        // Declared final so the clear listener below can capture this member.
        final Member member = members.get(position);
        // Paths that start with the fixed host prefix go to Glide; any other path, including null
        // or blank, goes to Universal Image Loader, whose options show the default avatar for an
        // empty URI.
        if (StringUtils.isNotBlank(member.getCoverPath()) && member.getCoverPath().startsWith("https://oss.service.example")){
            Glide.with(context).load(member.getCoverPath()).into(holder.photoView);
        }else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(member.getCoverPath(),holder.photoView, imageOptions);
        }
        holder.nicknameView.setText(member.getNickname());
        holder.accountView.setText(member.getUsername());
        // The logged-in row shows the use label and hides clear, so the current account cannot be
        // cleared from this list; the row background also differs.
        if (member.getIsLogin()) {
            holder.useView.setVisibility(View.VISIBLE);
            holder.clearView.setVisibility(View.GONE);
            holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.v10_switch_account_clear_shape));
        } else {
            holder.useView.setVisibility(View.GONE);
            holder.clearView.setVisibility(View.VISIBLE);
            holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.common_detail_shape));
        }
        holder.clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at tap time instead of the bound one, because earlier
                // removals shift rows; NO_POSITION means the holder is no longer tied to an item,
                // so the tap is ignored.
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                showRemoveConfirm(currentPosition, member);
            }
        });
        // Stores the position from bind time, which can go stale after rows are removed above this
        // one.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Looks up each child view once, when a row is inflated, so binding only sets content.
     */
    public static class ClearAccountViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView photoView;
        public TextView nicknameView;
        public TextView accountView;
        public TextView useView;
        public TextView clearView;
        public RelativeLayout itemLayout;

        public ClearAccountViewHolder(View itemView) {
            super(itemView);
            photoView = (CircleImageView) itemView.findViewById(R.id.photo_iv);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname_tv);
            accountView = (TextView) itemView.findViewById(R.id.account_tv);
            useView = (TextView) itemView.findViewById(R.id.use_tv);
            clearView = (TextView) itemView.findViewById(R.id.clear_tv);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_rl);
        }
    }
}
