/*
 * Renders a chat transcript in a RecyclerView, one inflated row per ChatMsg: type 0 messages that
 * have an id appear on the left and type 1 messages appear on the right. Left messages are
 * rendered as Markdown through Markwon unless their data format equals the JSON code. In that case
 * the content is parsed as an object whose bizIntro becomes the text. For bizType ActSimpBizData,
 * its bizData array is turned into Course objects by parseCourses and shown in a nested list
 * through CourseAdapter. The courses and courseAdapter fields are replaced during each bind, and
 * parseCourses fills and notifies whichever pair the current bind just set.
 */
package app.adapter5;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.enums.ContentFormat;
import io.noties.markwon.Markwon;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.chat.ChatMsg;
import net.syrivik.mima96.domain.xx.CntKnowledge;
import net.syrivik.mima96.ui.CircleImageView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgAdapter extends RecyclerView.Adapter<ChatMsgAdapter.ChatMsgViewHolder> {

    /**
     * Looks up the row's child views by id once per inflated row, so each bind only sets their
     * content and visibility.
     */
    public static class ChatMsgViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout leftLayout;
        public LinearLayout rightLayout;
        public LinearLayout courseLayout;
        public TextView leftMessage;
        public TextView rightMessage;
        public CircleImageView leftAvatar;
        public CircleImageView rightAvatar;
        public RecyclerView courseRecyclerView;

        public ChatMsgViewHolder(View view) {
            super(view);
            leftLayout = view.findViewById(R.id.left_layout);
            rightLayout = view.findViewById(R.id.right_layout);
            leftMessage = view.findViewById(R.id.left_msg);
            rightMessage = view.findViewById(R.id.right_msg);
            rightAvatar = view.findViewById(R.id.right_avatar);
            courseRecyclerView = view.findViewById(R.id.course_recycler_view);
            courseLayout = view.findViewById(R.id.course_ll);
        }
    }

    public Context context;
    public CntKnowledgeAdapter knowledgeAdapter;
    public CourseAdapter courseAdapter;
    /**
     * Kept by reference, so the adapter reads the caller's list on every bind and count.
     */
    public List<ChatMsg> messages;
    public com.nostra13.universalimageloader.core.DisplayImageOptions listener;
    /**
     * Replaced on each bind, so it always refers to the list handed to the most recently created
     * CourseAdapter.
     */
    public List<Course> courses = new ArrayList<>();
    /**
     * Filled by parseKnowledge and handed to nothing else here.
     */
    public List<CntKnowledge> knowledgeList = new ArrayList<>();

    public ChatMsgAdapter(Context context, List<ChatMsg> messages) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public ChatMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every row, since viewType is ignored; attachToRoot is false so the
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v10_chat_msg_item, parent, false);
        return new ChatMsgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatMsgViewHolder holder, int position) {
        ChatMsg msg = messages.get(position);
        // Each bind starts a new courses list, so rows bound earlier keep the list their
        // CourseAdapter was given.
        courses = new ArrayList<>();
        // Hidden first because rows are recycled; only the JSON branch with parsable content makes
        // it visible again.
        holder.courseLayout.setVisibility(View.GONE);

        Log.i("onBind.position", String.valueOf(position));
        Log.i("onBind.msg.id", String.valueOf(msg.getMessageId()));
        Log.i("onBind.msg.content", String.valueOf(msg.getContent()));
        // A type 0 message without an id matches neither branch, so its row keeps the left and
        // right visibility from its previous bind.
        if (msg.getType() == 0 && (msg.getMessageId() != null)) {  // left-hand message
            holder.leftLayout.setVisibility(View.VISIBLE);
            holder.rightLayout.setVisibility(View.GONE);
            holder.leftMessage.setVisibility(View.VISIBLE);
            // A null data format skips the format checks and falls back to Markdown below.
            if (msg.getDataFormat() != null) {
                if (msg.getDataFormat().equals(ContentFormat.MARKDOWN.getCode())) {
                    Markwon.create(context).setMarkdown(holder.leftMessage, msg.getContent());
                } else if (msg.getDataFormat().equals(ContentFormat.JSON.getCode())) {
                    // 处理 JSON
                    Log.i("msg.getContent()", msg.getContent());
                    try {

                        // The [DONE] marker hides the left text instead of being parsed, and the
                        // course list stays hidden from the reset above.
                        if (!msg.getContent().equals("[DONE]")) {   // 结束时不处理
                            // The content must be a JSON object with bizIntro and bizType. A
                            // missing key throws JSONException, which is logged below.
                            JSONObject jsonArray = new JSONObject(msg.getContent());
                            // 主要消息内容
                            String bizIntro = jsonArray.getString("bizIntro");
                            Log.i("msg.bizIntro()", jsonArray.getString("bizIntro"));
                            // A blank intro such as "  " hides the text view, but the course list
                            // below is still shown.
                            if (StringUtils.isNotBlank(bizIntro)) {
                                holder.leftMessage.setText(bizIntro);
                                Log.i("msg.bizIntro.notBlank", holder.leftMessage.getText().toString());
                            } else {
                                holder.leftMessage.setVisibility(View.GONE);
                            }

                            // 关联课程
                            holder.courseLayout.setVisibility(View.VISIBLE);
                            // A missing bizType throws here; the catch then hides the course
                            // layout that was just made visible.
                            String bizType = jsonArray.getString("bizType");
                            if ("ActSimpBizData".equals(bizType)) {
                                // Vertical and not reversed; nested scrolling is turned off so the
                                // inner list moves with the outer chat list instead of scrolling
                                // on its own.
                                LinearLayoutManager courseLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                                holder.courseRecyclerView.setLayoutManager(courseLayoutManager);
                                holder.courseRecyclerView.setNestedScrollingEnabled(false);
                                // Each bind creates a new CourseAdapter over this row's list and
                                // stores it in the courseAdapter field that parseCourses notifies.
                                courseAdapter = new CourseAdapter(context, courses);
                                holder.courseRecyclerView.setAdapter(courseAdapter);
                                // Fills the same list object the new CourseAdapter holds, then
                                // notifies it; a missing bizData key throws JSONException and
                                // reaches the catch.
                                this.parseCourses(jsonArray.getJSONArray("bizData"));
                            }
                        } else {
                            holder.leftMessage.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        // Malformed content is logged and the course list is hidden.
                        Log.e("onBind.json", "unparsable content", e);
                        holder.courseLayout.setVisibility(View.GONE);
                    }
                } else {  // 默认处理为markdown
                    // Format codes other than Markdown and JSON are also rendered as Markdown.
                    Markwon.create(context).setMarkdown(holder.leftMessage, msg.getContent());
                }
            } else {    // 默认处理为markdown
                // Same Markdown fallback for messages with no format set.
                Markwon.create(context).setMarkdown(holder.leftMessage, msg.getContent());
            }


        } else if (msg.getType() == 1) {  // right-hand message
            // Right-hand content is shown as plain text, with no Markdown rendering.
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.leftLayout.setVisibility(View.GONE);
            holder.rightMessage.setText(msg.getContent());
        }
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Clears courses and then deserializes each object of items into a Course with Jackson,
     * ignoring unknown properties. A Course equal to one already added is skipped, so duplicates
     * by Course.equals appear once. A null or empty array leaves the list empty but still notifies
     * courseAdapter. Any exception, such as a bad element at index 2, is printed and ends the
     * loop. The courses read so far stay in the list without a notify.
     */
    public final void parseCourses(JSONArray items) {
        try {
            this.courses.clear();

            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // A null array is treated as zero items rather than throwing.
            int itemCount = items != null ? items.length() : 0;

            if (itemCount != 0) {
                for (int i = 0; i < itemCount; i++) {
                    // Each org.json object is turned back into text so Jackson can read it as a
                    // Course.
                    Course course = objectMapper.readValue(items.getJSONObject(i).toString(), Course.class);
                    // contains compares with equals against every kept course, so the check grows
                    // with the list size.
                    if (!this.courses.contains(course)) {
                        this.courses.add(course);
                    }
                }
            }
            courseAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like parseCourses for CntKnowledge into knowledgeList, with three differences. The
     * list is cleared before the try. A null array throws inside the try and is printed. An empty
     * array returns before knowledgeAdapter is notified.
     */
    public final void parseKnowledge(JSONArray items) {
        this.knowledgeList.clear();
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int itemCount = items.length();

            if (itemCount == 0) {
                return;
            }
            for (int i = 0; i < itemCount; i++) {
                CntKnowledge knowledge = objectMapper.readValue(items.getJSONObject(i).toString(), CntKnowledge.class);
                if (!this.knowledgeList.contains(knowledge)) {
                    this.knowledgeList.add(knowledge);
                }
            }
            // Reached only when at least one item was read without an exception.
            knowledgeAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
