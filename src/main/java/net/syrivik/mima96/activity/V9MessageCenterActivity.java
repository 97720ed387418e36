/*
 * Shows a message center screen for the current member with two lists, message rows and IM rows,
 * both filled from one index endpoint. onResume calls requestIndex, whose success callback runs
 * parseMessages to refill the shared messageList and imList, then notifies both adapters, which
 * hold those same list objects. Tapping a message row or the read-all label sends a mark-as-read
 * call whose success runs requestIndex again, so badges are refreshed from the server. A progress
 * bar and a status text show loading, empty data or an error, and Countly is told of each start
 * and stop.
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

import app.util.AuthRequest;
import app.util.DateUtils;
import static app.common.DateUtils.parseDateTime;
import app.util.FadeInDisplayListener;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.mc.MessageApp;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are public and shared with the inner adapters, which call back into the activity to mark
 * rows read and to start activities.
 */
public class V9MessageCenterActivity extends Activity {

    public ListView messageListView;
    /**
     * The adapter keeps this same list object, so parseMessages must clear and refill it in place
     * rather than replace it, or the adapter would keep showing the old list.
     */
    public List<MessageApp> messageList = new ArrayList<>();
    public ListView imListView;
    public List<MessageApp> imList = new ArrayList<>();
    /**
     * Divider that parseMessages shows only when the IM list has at least one entry.
     */
    public View lineView;
    public ImageButton backButton;
    public TextView readTextView;

    public ProgressBar progressBar;
    public TextView messageTextView;

    public MessageAdapter messageAdapter;
    public ImAdapter imAdapter;

    /**
     * Read once in onCreate and inserted into every request URL, so a member change while this
     * screen is open is not picked up.
     */
    public int memberId;

    /**
     * Used as the log tag and as the tag passed to cancelAll on back and in onDestroy.
     */
    public String tag = getClass().getSimpleName();
    public Context context;
    public LayoutInflater layoutInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_message_center_index);
        StatusBarHelper.setStatusBar(this, true);

        // memberId must be set before any request is built; the first request comes from onResume,
        // which runs after onCreate.
        memberId = CrashApplication.getInstance().getMemberId();
        layoutInflater = LayoutInflater.from(this);
        context = this;

        // initView must run first because bindEvents attaches listeners to views that initView
        // looks up.
        initView();
        bindEvents();
    }

    /**
     * Marks every message of the member as read on the server; on success the whole index is
     * fetched again so unread dots and badges clear. A failure is only printed, and the list stays
     * as it was.
     */
    public void ajaxAllNotify() {
        String ajaxUrl = UrlBuilder.appendAppParams("https://api.example/apiv3/app/a2i/mc/markAllMessageAsRead/" + memberId);
        Log.i(tag, ajaxUrl);
        new AuthRequest(context, Request.Method.GET, ajaxUrl, "mc_markAllMessageAsRead", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                requestIndex();
            }
        };
    }

    /**
     * Marks one app's messages as read, using the row's id from the server. The success path
     * re-fetches the index; the click that calls this also opens the detail screen at once,
     * without waiting for the reply.
     */
    public void ajaxUpdateNotify(int id) {
        String ajaxUrl = UrlBuilder.appendAppParams("https://api.example/apiv3/app/a2i/mc/markAppAsRead/" + memberId + "/" + id);
        Log.i(tag, ajaxUrl);
        new AuthRequest(context, Request.Method.GET, ajaxUrl, "mc_markAppAsRead", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                requestIndex();
            }
        };
    }

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops queued requests under this activity's tag before closing, so callbacks are
                // not run for a finished screen.
                CrashApplication.getHttpQueue().cancelAll(tag);
                finish();
            }
        });

        // The listener is left empty because each row's root layout takes the click in the
        // adapters' getView.
        imListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row clicks are handled by each item's layout.
            }
        });

        readTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ajaxAllNotify();
            }
        });
    }

    /**
     * Sizes messageListView to show all of its rows at once by measuring every row with an
     * unspecified size and summing the heights. Only messageListView is sized this way; imListView
     * keeps its layout height.
     */
    public final void setListViewHeightBasedOnChildren() {
        Adapter listAdapter = messageListView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        Log.e(tag, "etListViewHeightBasedOnChildren: " + listAdapter.getCount());
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // A new row view is made for each position (no recycled view), so each measurement
            // reflects that row's bound data.
            View listItem = listAdapter.getView(i, null, messageListView);
            // Passing 0 for both specs means UNSPECIFIED, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = messageListView.getLayoutParams();
        // Dividers sit only between rows: three rows of 80px with a 2px divider give 240 + 2 × 2 =
        // 244px. With zero rows the max keeps the divider count at 0 and the height is 0.
        params.height = totalHeight + (messageListView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        messageListView.setLayoutParams(params);
    }

    /**
     * Looks up the views, binds each adapter to its shared list, and sets the starting loading
     * state.
     */
    public void initView() {
        messageListView = (ListView) findViewById(R.id.message_lv);
        messageAdapter = new MessageAdapter(context, messageList);
        messageListView.setAdapter(messageAdapter);
        lineView = findViewById(R.id.viewLine);

        backButton = (ImageButton) findViewById(R.id.back_btn);
        imListView = (ListView) findViewById(R.id.im_lv);

        progressBar = (ProgressBar) findViewById(R.id.message_progressBar);
        // Both the spinner and the status text start visible; parseMessages or onError hides or
        // rewrites them once the index reply arrives.
        progressBar.setVisibility(View.VISIBLE);
        messageTextView = (TextView) findViewById(R.id.message_tv);
        messageTextView.setVisibility(View.VISIBLE);

        imAdapter = new ImAdapter(context, imList);
        imListView.setAdapter(imAdapter);

        readTextView = (TextView) findViewById(R.id.isRead);
    }

    /**
     * Fetches both lists for the member. It is called from onResume and after each mark-as-read
     * success, so it runs again whenever the screen returns to the foreground.
     */
    public final void requestIndex() {
        String url = UrlBuilder.appendAppParams("https://api.example/apiv3/app/mc/message/v10/index/" + memberId);

        new AuthRequest(context, Request.Method.GET, url, "mc_index", false) {
            @Override
            public void onError(VolleyError error) {
                // On a network or server error the spinner is hidden and the status text shows the
                // error string; the lists keep what they last held.
                progressBar.setVisibility(View.GONE);
                messageTextView.setVisibility(View.VISIBLE);
                messageTextView.setText(getString(R.string.error_warning));
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                // The lists are refilled first and the adapters notified afterwards; the height
                // pass then measures rows with the new data.
                parseMessages(result);
                messageAdapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren();
                imAdapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren();
            }
        };
    }

    /**
     * Parses the index reply into messageList and imList and sets the spinner, status text and
     * divider to match. The expected shape is code 0 with data.message_list and data.im_list
     * arrays; a missing key or a bad element throws and ends in the catch block.
     */
    public final void parseMessages(String rsp) {
        // Both lists are emptied before parsing, so a reply with a non-zero code or a parse
        // failure leaves them empty or only partly filled.
        if (messageList.size() > 0) {
            messageList.clear();
        }
        if (imList.size() > 0) {
            imList.clear();
        }
        try {
            JSONObject jsonObject = new JSONObject(rsp);
            // With a non-zero code only a toast is shown; the spinner and status text stay as they
            // were.
            if (jsonObject.getInt("code") == 0) {
                JSONArray messageArray = jsonObject.getJSONObject("data").getJSONArray("message_list");
                JSONArray imArray = jsonObject.getJSONObject("data").getJSONArray("im_list");

                ObjectMapper messageMapper = new ObjectMapper();
                // Fields in the reply that MessageApp does not declare are ignored instead of
                // failing the whole parse.
                messageMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                int messageArrayLength = messageArray.length();
                int imArrayLength = imArray.length();

                if (messageArrayLength > 0) {
                    for (int i = 0; i < messageArrayLength; i++) {
                        JSONObject messageObject = messageArray.getJSONObject(i);
                        MessageApp app = messageMapper.readValue(messageObject.toString(), MessageApp.class);
                        // Duplicate entries are skipped according to MessageApp's equals, so each
                        // distinct entry appears once in its list.
                        if (!messageList.contains(app)) {
                            messageList.add(app);
                        }
                    }
                }

                if (imArrayLength > 0) {
                    for (int i = 0; i < imArrayLength; i++) {
                        JSONObject messageObject = imArray.getJSONObject(i);
                        MessageApp app = messageMapper.readValue(messageObject.toString(), MessageApp.class);
                        if (!imList.contains(app)) {
                            imList.add(app);
                        }
                    }

                    // The divider tracks only the IM list: if IM entries exist it is shown even
                    // when the message list is empty.
                    lineView.setVisibility(View.VISIBLE);
                } else {
                    lineView.setVisibility(View.GONE);
                }

                // Content in either list hides the status text; only when both arrays are empty is
                // the no-data string shown.
                if (messageArrayLength > 0 || imArrayLength > 0) {
                    progressBar.setVisibility(View.GONE);
                    messageTextView.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    messageTextView.setVisibility(View.VISIBLE);
                    messageTextView.setText(R.string.mimaku_no_data);

                }
            } else {
                ToastUtil.showCenterToast(context, "error");
            }
        } catch (Exception e) {
            // Any JSON or mapping failure hides the spinner and shows the error string, just as a
            // network error does.
            progressBar.setVisibility(View.GONE);
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(getString(R.string.error_warning));
            e.printStackTrace();
        }

    }

    /**
     * The index is fetched on every resume, which also refreshes the lists after returning from a
     * detail screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestIndex();
    }

    /**
     * Binds messageList rows: a title, optional content, a cover image, an unread dot, a relative
     * time, and a click that marks the row read and opens a detail screen.
     */
    public class MessageAdapter extends BaseAdapter {
        public Context context;
        public List<MessageApp> messages;

        public ImageLoader imageLoader = ImageLoader.getInstance();
        public DisplayImageOptions displayOptions;
        public ImageLoadingListener imageListener = new FadeInDisplayListener();

        public MessageAdapter(Context context, List<MessageApp> messages) {
            this.context = context;
            this.messages = messages;
            // Rows without a cover URI get the placeholder; loaded images are cached in memory and
            // on disk, so rows scrolled back into view do not download them again.
            displayOptions = new DisplayImageOptions.Builder()//
                .showImageOnLoading(R.drawable.loading)//
                .showImageForEmptyUri(R.drawable.placeholder)//
                .showImageOnFail(R.drawable.placeholder)//
                .cacheInMemory(true)//
                .cacheOnDisk(true)//
                .build();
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

        /**
         * Uses the view-holder pattern: a new row is inflated only when no recycled view is given.
         * Every field is then set again, because a recycled view still shows the previous row's
         * state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MessageApp app = messages.get(position);

            MessageViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.v9_message_center_header_item, null);
                holder = new MessageViewHolder();
                holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.title);
                holder.timeTextView = (TextView) convertView.findViewById(R.id.time);
                holder.contentTextView = (TextView) convertView.findViewById(R.id.content);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }

            // getView is only called for positions below getCount, so this check is always true
            // when reached; the click listener is attached outside the try block, so a binding
            // error in a row still leaves that row clickable.
            if (messages.size() > 0) {
                try {
                    holder.titleTextView.setText(app.getName());

                    if (app.getContent() != null) {
                        holder.contentTextView.setText(app.getContent());
                        holder.contentTextView.setVisibility(View.VISIBLE);
                    } else {
                        holder.contentTextView.setVisibility(View.GONE);
                    }
                    if (StringUtils.isNotBlank(app.getCoverPath())) {
                        imageLoader.displayImage(app.getCoverPath(), holder.imageView, displayOptions, imageListener);
                    } else {
                        // Cancelling stops a pending load for an earlier row from landing in this
                        // recycled ImageView, and clearing the drawable removes that row's old
                        // cover.
                        imageLoader.cancelDisplayTask(holder.imageView);
                        holder.imageView.setImageDrawable(null);
                    }

                    // The dot shows only for a positive count; a null or zero count hides it.
                    if (app.getNum() != null && app.getNum() > 0) {
                        holder.iconView.setVisibility(View.VISIBLE);
                    } else {
                        holder.iconView.setVisibility(View.GONE);
                    }
                    // A null or empty time hides the label. A value that fails to parse throws
                    // into the catch, leaving the label as the recycled row had it.
                    if (!"".equals(app.getCreatedAt()) && app.getCreatedAt() != null) {
                        holder.timeTextView.setText(DateUtils.formatRelativeDate(
                            parseDateTime(app.getCreatedAt())));
                        holder.timeTextView.setVisibility(View.VISIBLE);
                    } else {
                        holder.timeTextView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // app is the final local captured for this position, so the click acts on the row
                // as it was bound.
                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ajaxUpdateNotify(app.getId());
                        // Only the notify and news templates open a screen; any other template is
                        // just marked read.
                        if ("notify".equals(app.getTemplate())) {
                            Intent intent = new Intent(MessageAdapter.this.context, V9MessageCenterNotifyActivity.class);
                            intent.putExtra("title", app.getName());
                            intent.putExtra("id", app.getId());
                            startActivity(intent);
                        } else if ("news".equals(app.getTemplate())) {
                            Intent intent = new Intent(MessageAdapter.this.context, MessageCenterNewsActivity.class);
                            intent.putExtra("title", app.getName());
                            intent.putExtra("id", app.getId());
                            startActivity(intent);
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Holds the looked-up child views so they are not searched again each time a row is
         * recycled.
         */
        public class MessageViewHolder {
            public TextView titleTextView;
            public TextView timeTextView;
            public TextView contentTextView;
            public ImageView imageView;
            public ImageView iconView;
            public RelativeLayout rootLayout;
        }
    }

    /**
     * Binds imList rows with an icon, a title, optional content, a capped count badge and a time,
     * all of which are set again on each bind just as in MessageAdapter.
     */
    public class ImAdapter extends BaseAdapter {
        public Context context;
        public List<MessageApp> apps;

        public ImageLoader imageLoader = ImageLoader.getInstance();
        public DisplayImageOptions displayOptions;
        public ImageLoadingListener imageListener = new FadeInDisplayListener();

        public ImAdapter(Context context, List<MessageApp> apps) {
            this.context = context;
            this.apps = apps;
            displayOptions = new DisplayImageOptions.Builder()//
                .showImageOnLoading(R.drawable.loading)//
                .showImageForEmptyUri(R.drawable.placeholder)//
                .showImageOnFail(R.drawable.placeholder)//
                .cacheInMemory(true)//
                .cacheOnDisk(true)//
                .build();
        }

        @Override
        public MessageApp getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        /**
         * position is final so the click listener can read it later; the listener looks the item
         * up in apps at click time, so it reads whatever entry holds that position after a
         * refresh.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImViewHolder holder;
            MessageApp app = apps.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.message_center_item, null);
                holder = new ImViewHolder();
                holder.titleTextView = (TextView) convertView.findViewById(R.id.title_tv);
                holder.contentTextView = (TextView) convertView.findViewById(R.id.messge_tv);
                holder.timeTextView = (TextView) convertView.findViewById(R.id.time_tv);
                holder.messageNumberButton = (Button) convertView.findViewById(R.id.messge_number);
                holder.iconView = (ImageView) convertView.findViewById(R.id.messge_img);
                holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);

                convertView.setTag(holder);
            } else {
                holder = (ImViewHolder) convertView.getTag();
            }

            if (apps.size() > 0) {
                try {
                    holder.titleTextView.setText(app.getName());
                    if (app.getContent() != null) {
                        holder.contentTextView.setText(app.getContent());
                        holder.contentTextView.setVisibility(View.VISIBLE);
                    } else {
                        holder.contentTextView.setVisibility(View.GONE);
                    }

                    // Only null skips the load; an empty icon string is passed to the image
                    // loader, which shows the placeholder set for an empty URI.
                    if (app.getIcon() != null) {
                        imageLoader.displayImage(app.getIcon(), holder.iconView, displayOptions, imageListener);
                    } else {
                        imageLoader.cancelDisplayTask(holder.iconView);
                        holder.iconView.setImageDrawable(null);
                    }

                    // The badge shows 1 to 9 as digits and caps larger counts at "9+", so 10 and
                    // above read "9+". A count of 0 or less, or none, hides it.
                    if (app.getNum() != null && app.getNum() > 0) {
                        if (app.getNum() > 9) {
                            holder.messageNumberButton.setText("9+");
                        } else {
                            holder.messageNumberButton.setText(String.valueOf(app.getNum()));
                        }

                        holder.messageNumberButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.messageNumberButton.setVisibility(View.GONE);
                    }
                    if (!"".equals(app.getCreatedAt()) && app.getCreatedAt() != null) {
                        holder.timeTextView.setText(DateUtils.formatRelativeDate(
                            parseDateTime(app.getCreatedAt())));
                        holder.timeTextView.setVisibility(View.VISIBLE);
                    } else {
                        holder.timeTextView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // IM rows always open the news screen with only a title extra; unlike message
                // rows, no id is sent and nothing is marked read.
                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ImAdapter.this.context, MessageCenterNewsActivity.class);
                        intent.putExtra("title", apps.get(position).getName());

                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        public class ImViewHolder {
            public TextView titleTextView;
            public TextView contentTextView;
            public TextView timeTextView;
            public Button messageNumberButton;
            public ImageView iconView;
            public RelativeLayout rootLayout;
        }
    }

    /**
     * Countly's start and stop calls are paired with the activity's own onStart and onStop.
     */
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

    @Override
    public void onDestroy() {
        // Queued requests under the activity's tag are cancelled before the activity is torn down,
        // so no callback runs against destroyed views.
        CrashApplication.getHttpQueue().cancelAll(tag);
        super.onDestroy();
    }
}
