/*
 * Renders a conversation-style list of WjMsg, where each message's type picks the visible half of
 * one shared row layout: 0 left text, 8 left image loaded with Glide, 2 right edit field, 3 right
 * button, 1 right selectable option. All type-2 rows feed the one TextWatcher given at
 * construction. Taps on types 1 and 3 reach the single MessageListener set through setListener,
 * which receives the message's current index. removeItem and replaceItem change the list in place
 * and notify the RecyclerView of that one position.
 */
package app.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.wj.WjMsg;
import net.syrivik.mima96.ui.CircleImageView;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {
    public List<WjMsg> messages;
    public Context context;
    /**
     * Shared by every type-2 row, so the watcher learns of edits but not which row they came from.
     */
    public TextWatcher textWatcher;
    public MessageAdapter(Context context, List<WjMsg> messages, TextWatcher textWatcher) {
        this.context = context;
        this.messages = messages;
        this.textWatcher = textWatcher;
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Final so the click listeners created below capture the message itself rather than its
        // bound position.
        final WjMsg msg = messages.get(position);
        // A recycled holder must not keep the click handler of the message it showed before.
        holder.itemView.setOnClickListener(null);
        // 0: left text message
        if (msg.getType() == 0) {
            // Each branch sets both halves and the views it uses, because a recycled holder may
            // last have shown another type; a type other than 0, 1, 2, 3 or 8 matches no branch
            // and keeps the previous row's views.
            holder.leftLayout.setVisibility(View.VISIBLE);
            holder.rightLayout.setVisibility(View.GONE);
            holder.leftMsgView.setText(msg.getContent());
            holder.leftMsgView.setVisibility(View.VISIBLE);
            holder.leftImageView.setVisibility(View.GONE);
            Log.i("msgLeft.txt", String.valueOf(msg.getContent()));
        // 8: left image message
        } else if (msg.getType() == 8) {
            holder.leftLayout.setVisibility(View.VISIBLE);
            holder.rightLayout.setVisibility(View.GONE);
            holder.leftMsgView.setVisibility(View.GONE);
            holder.leftImageView.setVisibility(View.VISIBLE);
            Log.i("msgLeft.phpto", String.valueOf(msg.getContent()));
            // Glide loads the content string asynchronously into the image view, tied to the
            // context's lifecycle.
            Glide.with(context).load(msg.getContent()).into(holder.leftImageView);
        // 2: right text input
        } else if (msg.getType() == 2) {
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.leftLayout.setVisibility(View.GONE);
            holder.rightMsgView.setVisibility(View.GONE);
            holder.rightEditText.setVisibility(View.VISIBLE);
            holder.rightEditText.removeTextChangedListener(textWatcher); // one watcher however often the row is bound
            holder.rightEditText.addTextChangedListener(textWatcher);
            Log.i("msg.IsClickable", String.valueOf(msg.getIsClickable()));
            // A clickable input stays editable and its text is not reset here; a non-clickable one
            // shows the saved content and is locked.
            if (msg.getIsClickable()){
                holder.rightEditText.setEnabled(true);
            } else {
                holder.rightEditText.setText(msg.getContent());
                holder.rightEditText.setEnabled(false);
            }
        // 3: right submit button
        } else if (msg.getType() == 3) {
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.leftLayout.setVisibility(View.GONE);
            holder.rightMsgView.setText(msg.getContent());
            holder.rightMsgView.setVisibility(View.VISIBLE);
            holder.rightEditText.setVisibility(View.GONE);
            holder.rightMsgView.setBackgroundResource(R.drawable.v9_dxs_wj_msg_btn_shape);
            holder.rightMsgView.setTextColor(Color.parseColor("#ffffff"));
            // With no listener set the row stays unclickable, since its handler was cleared at the
            // top of the bind.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // indexOf is used instead of the bound position, which goes stale once
                        // removeItem shifts later rows without rebinding them; it returns the
                        // first equal message, or -1 if the message is no longer in the list.
                        listener.onItemClick(messages.indexOf(msg));
                    }
                });
            }
        // 1: right selectable option
        } else if (msg.getType() == 1) {
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.leftLayout.setVisibility(View.GONE);
            holder.rightMsgView.setText(msg.getContent());
            holder.rightMsgView.setVisibility(View.VISIBLE);
            holder.rightEditText.setVisibility(View.GONE);
            // The initial look comes from the stored flag, so a rebound row shows the checked
            // state the tap handler last left on the message.
            if (msg.getIsChecked()) {
                holder.rightMsgView.setBackgroundResource(R.drawable.v9_dxs_wj_msg_right_shape_on);
                holder.rightMsgView.setTextColor(Color.parseColor("#ffffff"));
            } else  {
                holder.rightMsgView.setBackgroundResource(R.drawable.v9_dxs_wj_msg_right_shape);
                holder.rightMsgView.setTextColor(Color.parseColor("#000000"));
            }
            holder.itemView.setTag(position);
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is called before the toggle, so during the callback the
                        // message still holds its previous checked state.
                        listener.onItemClick(messages.indexOf(msg));
                        // Non-clickable options still report the tap but never change their
                        // checked state.
                        if (msg.getIsClickable()) {
                            if (msg.getIsChecked()) {
                                msg.setIsChecked(false);
                                // The flag and this holder's views are changed directly, without
                                // notifyItemChanged, so the toggle causes no rebind.
                                holder.rightMsgView.setBackgroundResource(R.drawable.v9_dxs_wj_msg_right_shape);
                                holder.rightMsgView.setTextColor(Color.parseColor("#000000"));
                            }  else {
                                msg.setIsChecked(true);
                                holder.rightMsgView.setBackgroundResource(R.drawable.v9_dxs_wj_msg_right_shape_on);
                                holder.rightMsgView.setTextColor(Color.parseColor("#ffffff"));
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.v9_dxs_wj_msg_item, parent, false);
        MessageHolder messageHolder = new MessageHolder(view);
        return messageHolder;
    }

    /**
     * position must be in range or List.remove throws IndexOutOfBoundsException; notifyItemRemoved
     * moves later rows up without rebinding them, so their bound positions no longer match.
     */
    public void removeItem(int position) {
        Log.i("removeItem", String.valueOf(position));
        messages.remove(position);
        notifyItemRemoved(position);
    }

    public MessageListener listener;
    public interface MessageListener {
        void onItemClick(int position);
        void onItemChecked(int position);
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps the message at position and rebinds only that row; position must lie within the list,
     * as List.set requires.
     */
    public void replaceItem(int position, WjMsg msg) {
        messages.set(position, msg);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static class MessageHolder extends RecyclerView.ViewHolder {
        public CircleImageView leftAvatarView;
        public LinearLayout leftLayout, rightLayout;
        public TextView leftMsgView, rightMsgView;
        public ImageView leftImageView;
        public EditText rightEditText;

        public MessageHolder(View view) {
            super(view);
            leftLayout = (LinearLayout) view.findViewById(R.id.left_layout);
            rightLayout = (LinearLayout) view.findViewById(R.id.right_layout);
            leftMsgView = (TextView) view.findViewById(R.id.left_msg);
            rightMsgView = (TextView) view.findViewById(R.id.right_msg);
            leftAvatarView = (CircleImageView) view.findViewById(R.id.left_avatar);
            leftImageView = (ImageView) view.findViewById(R.id.left_msg_iv);
            rightEditText = (EditText) view.findViewById(R.id.right_msg_edittext);
        }
    }
}
