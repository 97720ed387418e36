/*
 * Shows a member's message centre as two lists filled from one server index response: message apps
 * in messageListView and IM entries in imListView. onResume calls loadMessageList; its success
 * callback hands the JSON to parseMessageList, which clears and refills messageList and imList in
 * place. Both adapters hold those same list objects, so notifyDataSetChanged is enough to redraw
 * them. Tapping a message-app row, or readAllText, sends a mark-as-read GET whose success triggers
 * a full reload. The shared HTTP queue's cancelAll(tag) runs on back and in onDestroy.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;


import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.util.AuthRequest;
import app.util.DateUtils;
import app.util.FadeInDisplayListener;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import ly.count.android.sdk.Countly;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.mc.MessageApp;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCenterActivity extends Activity {
    /**
     * Rows from data.message_list, shown by messageAdapter; the adapter keeps this exact instance,
     * so the list must be cleared and refilled, never reassigned.
     */
    public List<MessageApp> messageList = new ArrayList<>();
    /**
     * Rows from data.im_list, shown by imAdapter; the same no-reassignment rule applies.
     */
    public List<MessageApp> imList = new ArrayList<>();
    public MessageAdapter imAdapter;
    public HeaderAdapter messageAdapter;
    public ProgressBar progressBar;
    public TextView messageText;
    public ImageButton backButton;
    public ListView imListView;
    public ListView messageListView;
    public TextView readAllText;
    public LayoutInflater inflater;
    public Context context;
    /**
     * Read once from CrashApplication in onCreate and appended to every request path built here.
     */
    public int memberId;
    /**
     * Used both as the log tag and as the argument to getHttpQueue().cancelAll(...) in onDestroy and on
     * back.
     */
    public String tag = this.getClass().getSimpleName();
    /**
     * Visible only when the last parsed im_list had at least one entry.
     */
    public View lineView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center_activity);
        // Fetched before any request can be built; the first load comes from onResume, which
        // always runs after onCreate.
        memberId = CrashApplication.getInstance().getMemberId();
        inflater = LayoutInflater.from(this);
        // Must be set before initView, because both adapters are constructed with this context and
        // inflate their rows from it.
        context = this;
        // initView has to run before bindEvents, which attaches listeners to the views initView
        // looks up; reversing them would hit null fields.
        initView();
        bindEvents();
    }

    @Override
    public void onDestroy() {
        // Cancelling before super.onDestroy keeps Volley from delivering responses whose callbacks
        // would touch this finished activity's views.
        CrashApplication.getHttpQueue().cancelAll(tag);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes unread counts after returning from the detail
        // screens opened by row clicks.
        loadMessageList();
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Marks every app of the member as read with a GET, then reloads both lists so badges and dots
     * clear; on error the stack trace is printed and the lists are left as they are.
     */
    public void ajaxAllNotify() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/mc/markAllMessageAsRead/" + memberId);
        Log.i(tag, url);
        new AuthRequest(context, Request.Method.GET, url, "mc_markAllMessageAsRead", false) {

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                // The success body is only logged; the fresh state comes from the reload.
                loadMessageList();
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        };

    }


    /**
     * 标记某个应用为已读
     */
    public void ajaxUpdateNotify(int appId) {
        // The path ends with memberId then appId, so member 7 and app 3 give .../markAppAsRead/7/3
        // before appendAppParams adds its parameters.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/mc/markAppAsRead/" + memberId + "/" + appId);
        Log.i(tag, url);
        new AuthRequest(context, Request.Method.GET, url, "mc_markAppAsRead", false) {

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                // Reloads the whole index so the tapped app's dot disappears once the server has
                // recorded the read.
                loadMessageList();
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        };
    }

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels outstanding requests before finishing, so no callback reaches the
                // closing screen.
                CrashApplication.getHttpQueue().cancelAll(tag);
                finish();
            }
        });
        // Taps on IM rows are handled by the click listener MessageAdapter sets on each row's
        // itemLayout, not by this item listener.
        imListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        readAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list refresh happens inside ajaxAllNotify's success callback, not here.
                ajaxAllNotify();
            }
        });
    }

    /**
     * 设置messageListView的高度跟内容一样
     */
    public final void setListViewHeightBasedOnChildren() {
        // 获取ListView对应的Adapter
        Adapter listAdapter = messageListView.getAdapter();
        // Returns early when called before initView has set an adapter.
        if (listAdapter == null) {
            return;
        }
        Log.e(tag, "etListViewHeightBasedOnChildren: " + listAdapter.getCount());
        int totalHeight = 0;
        // Each row is built fresh with a null convertView and measured with measure(0, 0), that is
        // unspecified width and height, so its natural height is summed.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, messageListView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = messageListView.getLayoutParams();
        // Dividers only sit between rows: 3 rows of 80 px with a 1 px divider give 240 + 1 × 2 =
        // 242; Math.max keeps an empty list at 0 instead of a negative divider count.
        params.height = totalHeight + (messageListView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        messageListView.setLayoutParams(params);
    }

    public void initView() {
        messageListView = (ListView) findViewById(R.id.message_lv);
        // The adapter wraps the activity's own messageList, so later parses show after
        // notifyDataSetChanged without resetting the adapter.
        messageAdapter = new HeaderAdapter(context, messageList);
        messageListView.setAdapter(messageAdapter);
        lineView = findViewById(R.id.viewLine);

        backButton = (ImageButton) findViewById(R.id.back_btn);
        imListView = (ListView) findViewById(R.id.im_lv);
        progressBar = (ProgressBar) findViewById(R.id.message_progressBar);
        // The spinner and status text stay visible until parseMessageList or onError decides what
        // to show.
        progressBar.setVisibility(View.VISIBLE);
        messageText = (TextView) findViewById(R.id.message_tv);
        messageText.setVisibility(View.VISIBLE);
        imAdapter = new MessageAdapter(context, imList);
        imListView.setAdapter(imAdapter);
        readAllText = (TextView) findViewById(R.id.isRead);
    }

    public final void loadMessageList() {
        // The request is an anonymous AuthRequest subclass; its onSuccess and onError callbacks do
        // all the work of this method.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/mc/index/" + memberId);
        new AuthRequest(context, Request.Method.GET, url, "mc_index", false) {

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                // Parsing has to come first because it mutates the lists both adapters read;
                // notifying before it would redraw stale counts.
                parseMessageList(response);
                messageAdapter.notifyDataSetChanged();
                // setListViewHeightBasedOnChildren measures only messageListView, so it runs after
                // that adapter is notified, when getCount reflects the new list.
                setListViewHeightBasedOnChildren();

                imAdapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren();
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error the spinner is hidden and the error string shown; the lists
                // keep whatever the previous load left in them.
                progressBar.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(getString(R.string.error_warning));
                error.printStackTrace();
            }
        };
    }

    public final void parseMessageList(String response) {
        // Clearing up front means a failed or rejected response leaves the lists empty or partly
        // filled, not holding the previous load.
        if (messageList.size() > 0) {
            messageList.clear();
        }
        if (imList.size() > 0) {
            imList.clear();
        }

        try {
            JSONObject resJsonObject = new JSONObject(response);
            // Only code 0 counts as success; any other code shows an "error" toast, leaves the
            // lists cleared and does not change the spinner or status text.
            if (resJsonObject.getInt("code") == 0) {
                JSONArray messageListArray = resJsonObject.getJSONObject("data").getJSONArray("message_list");
                JSONArray imListArray = resJsonObject.getJSONObject("data").getJSONArray("im_list");
                ObjectMapper objectMapper = new ObjectMapper();
                // Unknown JSON properties are ignored, so extra server fields do not make
                // readValue throw.
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                int messageNum = messageListArray.length();
                int imListNum = imListArray.length();
                if (messageNum > 0) {
                    for (int i = 0; i < messageNum; i++) {
                        MessageApp messageApp = objectMapper.readValue(messageListArray.getJSONObject(i).toString(), MessageApp.class);
                        // Entries that equal an earlier one, as judged by MessageApp.equals, are
                        // skipped, keeping the first occurrence.
                        if (!messageList.contains(messageApp)) {
                            messageList.add(messageApp);
                        }
                    }
                }
                if (imListNum > 0) {
                    for (int i = 0; i < imListNum; i++) {
                        MessageApp messageApp = objectMapper.readValue(imListArray.getJSONObject(i).toString(), MessageApp.class);
                        if (!imList.contains(messageApp)) {
                            imList.add(messageApp);
                        }
                    }
                    // The separator line shows only when the IM list has entries; it hides when
                    // only message apps exist.
                    lineView.setVisibility(View.VISIBLE);
                } else {
                    lineView.setVisibility(View.GONE);
                }
                // Example: 0 message apps and 2 IM entries hide both spinner and text; 0 and 0
                // show the no-data string instead.
                if (messageNum > 0 || imListNum > 0) {
                    progressBar.setVisibility(View.GONE);
                    messageText.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setText(R.string.mimaku_no_data);
                }
            } else {
                ToastUtil.showCenterToast(context, "error");
            }
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(getString(R.string.error_warning));
            e.printStackTrace();
        }

    }

    /**
     * Binds messageList rows: name, optional content, cover image, unread dot and relative time,
     * with a tap that marks the app read and opens its detail screen.
     */
    public class HeaderAdapter extends BaseAdapter {
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public ImageLoadingListener imageLoadingListener = new FadeInDisplayListener();
        public DisplayImageOptions displayOptions;
        public Context context;
        public List<MessageApp> messages;


        public HeaderAdapter(Context context, List<MessageApp> messages) {
            super();
            this.context = context;
            this.messages = messages;
            // Shows the loading drawable while fetching and the placeholder for an empty URI or a
            // failed load, caching images in memory and on disc.
            displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisc(true).build();
        }

        @Override
        public MessageApp getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id only identifies a row until the next reload
            // reorders the list.
            return position;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MessageApp message = messages.get(position);
            HeaderViewHolder holder = null;
            // Holder pattern: findViewById runs once per inflated row; recycled rows get their
            // holder back from the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.message_center_header_item, null);
                holder = new HeaderViewHolder();
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.contentText = (TextView) convertView.findViewById(R.id.content);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            if (messages.size() > 0) {
                // A failure while binding text or images is printed and skipped; the click
                // listener below is still attached.
                try {
                    holder.titleText.setText(message.getName());
                    if (message.getContent() != null) {
                        holder.contentText.setText(message.getContent());
                        holder.contentText.setVisibility(View.VISIBLE);
                    } else {
                        holder.contentText.setVisibility(View.GONE);
                    }

                    if (StringUtils.isNotBlank(message.getCoverPath())) {
                        imageLoader.displayImage(message.getCoverPath(), holder.imageView, displayOptions, imageLoadingListener);
                    } else {
                        // Cancelling the pending load and clearing the drawable stops a recycled
                        // row from showing the previous item's cover or a late download.
                        imageLoader.cancelDisplayTask(holder.imageView);
                        holder.imageView.setImageDrawable(null);
                    }

                    // A null count is treated like zero, hiding the unread dot.
                    if (message.getNum() != null && message.getNum() > 0) {
                        holder.iconView.setVisibility(View.VISIBLE);
                    } else {
                        holder.iconView.setVisibility(View.GONE);
                    }

                    // A null or empty createdAt hides the time; otherwise it is parsed, then shown
                    // in relative form by the DateUtils helpers.
                    if (!"".equals(message.getCreatedAt()) && message.getCreatedAt() != null) {
                        holder.timeText.setText(DateUtils.formatRelativeDate(app.common.DateUtils.parseDateTime(message.getCreatedAt())));
                        holder.timeText.setVisibility(View.VISIBLE);
                    } else {
                        holder.timeText.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener is replaced on every bind and captures this row's final message, so
                // the tap acts on the item shown. Template "notify" opens the notify screen,
                // "news" the news screen, both given title and id; any other template only marks
                // the app read.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ajaxUpdateNotify(message.getId());
                        if ("notify".equals(message.getTemplate())) {
                            Intent intent = new Intent(context, MessageCenterNotifyActivity.class);
                            intent.putExtra("title", message.getName());
                            intent.putExtra("id", message.getId());
                            startActivity(intent);
                        } else if ("news".equals(message.getTemplate())) {
                            Intent intent = new Intent(context, MessageCenterNewsActivity.class);
                            intent.putExtra("title", message.getName());
                            intent.putExtra("id", message.getId());
                            startActivity(intent);
                        }
                    }
                });
            }

            return convertView;
        }

        /**
         * Caches the row's child views so rebinding skips repeated lookups.
         */
        public class HeaderViewHolder {
            public RelativeLayout itemLayout;
            public TextView titleText;
            public TextView timeText;
            public TextView contentText;
            public ImageView imageView;
            public ImageView iconView;
        }

    }

    /**
     * Binds imList rows: name, optional content, icon, numeric badge and relative time; a tap
     * opens the news screen with only the title.
     */
    public class MessageAdapter extends BaseAdapter {
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public ImageLoadingListener imageLoadingListener = new FadeInDisplayListener();
        public DisplayImageOptions displayOptions;
        public Context context;
        public List<MessageApp> messages;

        public MessageAdapter(Context context, List<MessageApp> messages) {
            super();
            this.context = context;
            this.messages = messages;
            displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisc(true).build();
        }

        @Override
        public MessageApp getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Captured for the click listener, which reads messages.get(ipositon) when tapped, so
            // after a reload it reads whatever item now sits at that index.
            final int ipositon = position;
            MessageApp message = messages.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.message_center_item, null);
                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
                holder.contentText = (TextView) convertView.findViewById(R.id.messge_tv);
                holder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
                holder.badgeButton = (Button) convertView.findViewById(R.id.messge_number);
                holder.iconView = (ImageView) convertView.findViewById(R.id.messge_img);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (messages.size() > 0) {
                try {
                    holder.titleText.setText(message.getName());
                    if (message.getContent() != null) {
                        holder.contentText.setText(message.getContent());
                        holder.contentText.setVisibility(View.VISIBLE);
                    } else {
                        holder.contentText.setVisibility(View.GONE);
                    }

                    // Only a null icon is treated as missing; an empty or blank string is still
                    // passed to the image loader.
                    if (message.getIcon() != null) {
                        imageLoader.displayImage(message.getIcon(), holder.iconView, displayOptions, imageLoadingListener);
                    } else {
                        imageLoader.cancelDisplayTask(holder.iconView);
                        holder.iconView.setImageDrawable(null);
                    }

                    if (message.getNum() != null && message.getNum() > 0) {
                        // Badge text is capped: 12 shows "9+", 5 shows "5"; zero or null hides the
                        // badge in the else branch.
                        if (message.getNum() > 9) {
                            holder.badgeButton.setText("9+");
                        } else {
                            holder.badgeButton.setText(String.valueOf(message.getNum()));
                        }
                        holder.badgeButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.badgeButton.setVisibility(View.GONE);
                    }

                    if (!"".equals(message.getCreatedAt()) && message.getCreatedAt() != null) {
                        holder.timeText.setText(DateUtils.formatRelativeDate(app.common.DateUtils.parseDateTime(message.getCreatedAt())));
                        holder.timeText.setVisibility(View.VISIBLE);
                    } else {
                        holder.timeText.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This tap passes no id and does not call ajaxUpdateNotify, so the row's read
                // state is left unchanged.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MessageCenterNewsActivity.class);
                        intent.putExtra("title", messages.get(ipositon).getName());
                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }

        /**
         * Caches the IM row's child views, including the badge button, for recycled rows.
         */
        public class ViewHolder {
            public RelativeLayout itemLayout;
            public TextView titleText;
            public TextView timeText;
            public TextView contentText;
            public ImageView iconView;
            public Button badgeButton;
        }

    }
}
