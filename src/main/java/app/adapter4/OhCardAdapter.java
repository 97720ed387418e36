/*
 * RecyclerView adapter for a chat-style list of OhCardMsg items. Each item is bound to either the
 * left or the right half of one shared row layout. onCreateViewHolder inflates the row and
 * MsgHolder looks up both halves once; onBindViewHolder then shows one half, hides the other and
 * fills its text and avatar. Left-side messages flagged as clickable get fixed bracketed keywords
 * colored blue. Avatars load asynchronously through the image loader's singleton with one shared
 * set of display options.
 */
package app.adapter4;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.ohcard.OhCardMsg;
import net.syrivik.mima96.ui.CircleImageView;

public class OhCardAdapter extends RecyclerView.Adapter<OhCardAdapter.MsgHolder> {

    /**
     * Read on every bind and count; a change to the list must be followed by the matching notify
     * call before the view updates.
     */
    public List<OhCardMsg> messages;
    public DisplayImageOptions avatarOptions;

    public OhCardAdapter(List<OhCardMsg> messages) {
        this.messages = messages;
        // Shows the loading drawable while an avatar is fetched, and card4 when the URI is empty
        // or the load fails; results are cached in memory and on disk.
        this.avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.card4)
                .showImageOnFail(R.drawable.card4)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Returns content with the characters from start up to, but not including, end drawn in the
     * given color. color must be a form that Color.parseColor accepts or an
     * IllegalArgumentException is thrown, and start and end must lie within content.
     */
    public final SpannableString colorSpan(String content, String color, int start, int end) {
        SpannableString spannableString = new SpannableString(content);

        // 设置字体颜色
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    @Override
    public void onBindViewHolder(MsgHolder viewHolder, int position) {
        OhCardMsg message = messages.get(position);
        // Type 0 binds the left half and type 1 the right half; any other type changes nothing, so
        // a recycled holder keeps its previous message.
        if (message.getType() == 0) {
            // 左布局显示 隐藏右布局
            viewHolder.leftLayout.setVisibility(View.VISIBLE);
            viewHolder.rightLayout.setVisibility(View.GONE);
            // isClick is a Boolean, so null counts as false; when it is true, content must be
            // non-null.
            if (message.getIsClick() != null && message.getIsClick()) {
                String content = message.getContent();
                SpannableString ss = new SpannableString(content);

                // Only the first occurrence of each marker is colored. The span length covers the
                // whole marker, brackets included: 4 characters for the two-character words and 6
                // for 【预约咨询】. For example, in "点【分享】" the span covers indexes 1 to 5.
                if (content.indexOf("【分享】") != -1) {
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#467AE7"));
                    ss.setSpan(colorSpan, content.indexOf("【分享】"), content.indexOf("【分享】") + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (content.indexOf("【打卡】") != -1) {
                    ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#467AE7"));
                    ss.setSpan(colorSpan2, content.indexOf("【打卡】"), content.indexOf("【打卡】") + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (content.indexOf("【预约咨询】") != -1) {
                    ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#467AE7"));
                    ss.setSpan(colorSpan2, content.indexOf("【预约咨询】"), content.indexOf("【预约咨询】") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (content.indexOf("【福利】") != -1) {
                    ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#467AE7"));
                    ss.setSpan(colorSpan2, content.indexOf("【福利】"), content.indexOf("【福利】") + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                viewHolder.leftMsg.setText(ss);
            } else {
                viewHolder.leftMsg.setText(message.getContent());
            }
            ImageLoader.getInstance().displayImage(
                    message.getAvatar(),
                    viewHolder.leftAvatar,
                    avatarOptions
            );

        } else if (message.getType() == 1) {
            // 右布局显示 隐藏左布局
            viewHolder.rightLayout.setVisibility(View.VISIBLE);
            viewHolder.leftLayout.setVisibility(View.GONE);

            viewHolder.rightMsg.setText(message.getContent());

            ImageLoader.getInstance().displayImage(
                    message.getAvatar(),
                    viewHolder.rightAvatar,
                    avatarOptions
            );
        }
    }

    @Override
    public MsgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 利用Layout布局 实例化布局View
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ohcard_msg_item, parent, false);

        return new MsgHolder(view);
    }

    @Override
    public int getItemCount() {
        // messages must be non-null; an empty list shows no rows.
        return messages.size();
    }

    /**
     * Holds both halves of a row so that binding can toggle them without further lookups.
     */
    public static class MsgHolder extends RecyclerView.ViewHolder {
        public LinearLayout leftLayout;
        public LinearLayout rightLayout;
        public TextView leftMsg;
        public TextView rightMsg;
        public CircleImageView leftAvatar;
        public CircleImageView rightAvatar;

        public MsgHolder(View view) {
            super(view);
            leftLayout = (LinearLayout) view.findViewById(R.id.left_layout);
            rightLayout = (LinearLayout) view.findViewById(R.id.right_layout);
            leftMsg = (TextView) view.findViewById(R.id.left_msg);
            rightMsg = (TextView) view.findViewById(R.id.right_msg);
            leftAvatar = (CircleImageView) view.findViewById(R.id.left_avatar);
            rightAvatar = (CircleImageView) view.findViewById(R.id.right_avatar);
        }
    }
}
