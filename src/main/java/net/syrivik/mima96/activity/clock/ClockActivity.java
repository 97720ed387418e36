/*
 * Shows one check-in campaign's detail screen: a list header with the campaign's text, cover,
 * member avatars and a pager of check-in days, above a paged list of members' posts with likes,
 * reply previews and image thumbnails. getProductDetail fills the header and the enroll and rank
 * controls from one detail request. fetchMessages loads pages of posts into the shared messages
 * list that MessageAdapter renders, and page, loading and noMoreData coordinate pull-to-refresh,
 * tab switches and scroll-to-end paging so that page 1 replaces the list and later pages append to
 * it. A broadcast receiver registered in onCreate and removed in onDestroy lets other screens
 * trigger reloads or swap in an edited post. Another member's private post shows blurred text and
 * thumbnails, and its text and images ignore taps and long-presses. initView must run before
 * bindEvents and before any load, because every handler and callback works on the views it looks
 * up.
 */
package net.syrivik.mima96.activity.clock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.MaskFilterSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.ImageUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.imagepreview.ImagePickerParams;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.goal.Clock;
import net.syrivik.mima96.domain.goal.ClockDate;
import net.syrivik.mima96.domain.goal.ClockMember;
import net.syrivik.mima96.domain.goal.GoalImage;
import net.syrivik.mima96.domain.goal.GoalMsg;
import net.syrivik.mima96.ui.MyGridView;
import net.syrivik.mima96.ui.ObservableScrollView;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONObject;


import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;

import app.common.DateUtils;

import com.android.volley.toolbox.ImageRequest;

/**
 * 社群打卡详情
 */
public class ClockActivity extends Activity {
    /**
     * View references, each assigned once in initView; most live in the list header inflated there
     * rather than in the activity's own layout, so they scroll with the list.
     */
    public TextView resultTitleText;
    public TextView attendanceText;
    public TextView freqText;
    public TextView descText;
    public TextView messageText;
    public TextView signDaysText;
    public TextView dateRangeText;
    public TextView requireTitleText;
    public TextView requireText;
    public TextView titleText;
    public TextView enrollButton;
    public TextView rankText;
    public TextView rewardText;
    /**
     * The two filter tabs: the dark color #333333 marks the active one and #cccccc the other,
     * while filterMode records which is active.
     */
    public TextView myMsgTab, allMsgTab;
    public TextView warningText;
    public TextView emptyText;
    public LinearLayout footerView;
    public ProgressBar footerProgress;
    public TextView footerText;
    public LinearLayout rankLayout;
    /**
     * Cell rows inside the two date pages shown by viewPager; populateEnrollDates removes and
     * rebuilds their children on each detail load.
     */
    public LinearLayout enrollRowFirst, enrollRowSecond;
    /**
     * Avatar row that populateMembers fills with exactly eight cells.
     */
    public LinearLayout memberLayout;
    public ImageView coverImage;
    public ImageButton backButton;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefresh;
    public TextView peopleNumText;
    public ObservableScrollView scrollView;
    public MessageAdapter msgAdapter;
    public PagerAdapter pagerAdapter;
    public ListView listView;
    public ViewPager viewPager;
    /**
     * clockId comes from the launching intent's id extra and is placed in every detail, message,
     * enroll, rank and reward request or intent.
     */
    public int clockId, currentPosition;
    public Context context;
    public LayoutInflater inflater;
    /**
     * Lists shared between the loaders and the adapters: members and dates are rebuilt by each
     * detail reply, messages by each message page. The adapters read these lists directly, so a
     * change shows on screen only after notifyDataSetChanged.
     */
    public List<ClockMember> members = new ArrayList<ClockMember>();
    public List<ClockDate> dates = new ArrayList<ClockDate>();
    public List<GoalMsg> messages = new ArrayList<GoalMsg>();
    /**
     * Pages handed to PagerAdapter; initView puts both pages in it and populateEnrollDates later
     * replaces the contents with one or two pages.
     */
    public ArrayList<View> enrollPages;
    public View enrollPageFirst, enrollPageSecond;
    public Clock clock;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Passed as the loading listener for thumbnails and member avatars; post author avatars are
     * loaded without it.
     */
    public ImageLoadingListener imageCache = new FadeInDisplayListener();
    /**
     * Universal Image Loader options: the same drawable stands in while loading, after a failure
     * and for an empty URI, and loaded images are cached both in memory and on disk.
     */
    public DisplayImageOptions displayOptions = (new DisplayImageOptions.Builder())
            .showImageOnLoading(R.drawable.load_fail)
            .showImageOnFail(R.drawable.load_fail)
            .showImageForEmptyUri(R.drawable.load_fail)
            .cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Number of the last requested message page, starting at 1. It is incremented before a scroll
     * load and stepped back when that load fails, so the next scroll asks for the same page again.
     */
    public int page = 1;
    /**
     * Selects the show parameter, "all" or "me", for every reload, so pull-to-refresh and
     * broadcasts stay on the tab the user picked.
     */
    public int filterMode = 1;//1-全部，0-我的
    /**
     * True while a scroll or pull-to-refresh load is pending; the scroll listener starts no new
     * page while it is set, and addMessages or a failure path clears it.
     */
    public boolean loading;
    /**
     * Set when a later page comes back empty; blocks scroll paging until a page-1 fetch clears it
     * again.
     */
    public boolean noMoreData;
    /**
     * Set by a long-press copy so the click delivered right after it does not open the detail
     * screen; the click handler clears it again.
     */
    public boolean suppressClick = false;

    /**
     * Handles three actions: refresh_pl reloads page 1 of the current tab plus the header,
     * refresh_pl3 swaps an edited post into the list, and refresh_clock reloads only the header.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String son = intent.getAction();
            if (son.equals("refresh_pl")) {
                // Going back to page 1 makes addMessages clear the list and fetchMessages clear
                // noMoreData, so the reload replaces the posts instead of appending to them.
                page = 1;
                if (filterMode == 0) {
                    fetchMessages("me");
                } else {
                    fetchMessages("all");
                }
                getProductDetail();
            } else if (son.equals("refresh_pl3")) {
                // The goalmsg extra carries the updated post; every list entry with the same
                // numeric id is replaced at its own index, so the list keeps its order and scroll
                // position.
                GoalMsg data = (GoalMsg) intent.getSerializableExtra("goalmsg");
                for (int i = 0; i < messages.size(); i++) {
                    // intValue() compares the numeric ids; == on two Integer objects would compare
                    // identity, which only matches reliably inside the small cached range.
                    if (data.getId().intValue() == messages.get(i).getId().intValue()) {
                        messages.remove(i);
                        messages.add(i, data);
                    }
                }
                // One notify after the loop rebinds the visible rows from the updated list.
                msgAdapter.notifyDataSetChanged();
            } else if (son.equals("refresh_clock")) {
                getProductDetail();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_activity);
        // A missing id extra yields 0, which then goes into the detail and message URLs as the
        // campaign id.
        clockId = this.getIntent().getIntExtra("id", 0);
        context = this;
        inflater = this.getLayoutInflater();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_pl");
        filter.addAction("refresh_pl3");
        filter.addAction("refresh_clock");
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this receiver;
        // the matching unregisterReceiver call is in onDestroy.
        registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // initView looks up the views and creates the adapters, and bindEvents attaches listeners
        // to those views, so the order matters; both must also precede the loads, whose callbacks
        // write into the views.
        initView();
        bindEvents();
        // The detail and message requests are independent; each callback fills its own part of the
        // screen, whichever reply comes back first.
        getProductDetail();
        fetchMessages("all");
        // The footer stays hidden until a scroll load or pull-to-refresh shows it.
        hideFooterViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's session tracking follows the activity's visible lifetime, starting here and
        // ending in onStop below.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Caches one post row's child views so a recycled row skips the findViewById lookups; it is
     * stored as the row view's tag.
     */
    public static class ViewHolder {
        public LinearLayout contentLayout;
        public LinearLayout zanLayout;
        public LinearLayout msgLayout;

        public TextView timeText;
        public TextView nameText;
        public TextView msgCountText;
        public TextView zanCountText;
        public TextView contentText;
        public ImageView zanImage;
        /**
         * Up to two reply previews plus a line with the total comment count.
         */
        public TextView replyText1, replyText2, commentMoreText;

        public RoundHomeImgView avatarImage;
        public MyGridView imageGrid;
    }

    /**
     * Views of one date cell; populateMembers also uses it for an avatar cell and then fills only
     * avatarImage.
     */
    public static class DayHolder {
        public RoundHomeImgView avatarImage;
        public TextView weekdayText;
        public TextView timeText;
        public ImageView signImage;
    }


    /**
     * Binds each post in messages to a list row: author, time, like and comment counts, up to two
     * reply previews, the text (blurred when it is another member's private post) and an image
     * grid, and wires the row's like, detail, click and copy handlers.
     */
    public class MessageAdapter extends BaseAdapter {
        /**
         * 对TextView指定文字的某一部分文字进行颜色操作
         *
         * @return SpannableString
         */
        public final SpannableString parseUserName(String str, String color, int startIndex, int endIndex) {
            // Colors the characters from startIndex up to but not including endIndex; if the color
            // fails to parse or the indices fall outside the text, the exception is logged and the
            // text comes back without a span.
            SpannableString ss = new SpannableString(str);
            try {
                ss.setSpan(new ForegroundColorSpan(Color.parseColor(color)), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ss;
        }

        @Override
        public int getCount() {
            // Counts posts only; ListView adds the header and footer positions around them.
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever the list is reloaded or
            // reordered.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A null convertView means a fresh row, so it is inflated and its child views cached
            // in a ViewHolder tag; otherwise the recycled row's holder is reused and every field
            // it shows is overwritten below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.clock_pinglun_item, parent, false);
                holder = new ViewHolder();
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
                holder.msgLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                holder.zanLayout = (LinearLayout) convertView.findViewById(R.id.ll_zan);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.msgCountText = (TextView) convertView.findViewById(R.id.msg_len);
                holder.zanCountText = (TextView) convertView.findViewById(R.id.zan_len);
                holder.contentText = (TextView) convertView.findViewById(R.id.content);
                holder.zanImage = (ImageView) convertView.findViewById(R.id.zan_img);
                holder.replyText1 = (TextView) convertView.findViewById(R.id.content_in_1);
                holder.replyText2 = (TextView) convertView.findViewById(R.id.content_in_2);
                holder.commentMoreText = (TextView) convertView.findViewById(R.id.content_in_3);
                holder.avatarImage = (RoundHomeImgView) convertView.findViewById(R.id.iv_image);
                holder.imageGrid = (MyGridView) convertView.findViewById(R.id.gridview);
                convertView.setTag(holder);
            } else {
                holder = (ClockActivity.ViewHolder) convertView.getTag();
            }
            // Any exception while binding is logged, and the row is returned as far as it got
            // bound.
            try {
                // goalmsg is final so the listeners below capture this row's post; the listeners
                // that call messages.get(position) instead read whatever sits at that position
                // when they fire.
                final GoalMsg goalmsg = messages.get(position);
                holder.nameText.setText(messages.get(position).getUserName());
                holder.timeText.setText(messages.get(position).getCreatedAt());
                // The like count is the size of the post's zan list, not a separate counter.
                holder.zanCountText.setText(String.valueOf(messages.get(position).getZanList().size()));
                holder.msgCountText.setText(String.valueOf(messages.get(position).getCommentCount()));
                //评论列表中显示
                if (messages.get(position).getReplyList().size() >= 2) {
                    holder.replyText1.setVisibility(View.VISIBLE);
                    holder.replyText2.setVisibility(View.VISIBLE);
                    holder.commentMoreText.setVisibility(View.VISIBLE);
                    String reply1 = messages.get(position).getReplyList().get(0).getUserName() + "：" + messages.get(position).getReplyList().get(0).getContent();
                    // The end index is the name length plus one so the full-width colon is colored
                    // with the name: for a name "Ann" the text is "Ann：hi" and the span covers
                    // indices 0 to 4, which is "Ann：".
                    holder.replyText1.setText(parseUserName(reply1, "#999998", 0, messages.get(position).getReplyList().get(0).getUserName().length() + 1));
                    String reply2 = messages.get(position).getReplyList().get(1).getUserName() + "：" + messages.get(position).getReplyList().get(1).getContent();
                    holder.replyText2.setText(parseUserName(reply2, "#999998", 0, messages.get(position).getReplyList().get(1).getUserName().length() + 1));
                    // The text reads as N comments in total, using the server's comment count
                    // rather than the number of replies shown.
                    holder.commentMoreText.setText("共" + messages.get(position).getCommentCount() + "条评论>");
                } else if (messages.get(position).getReplyList().size() == 1) {
                    holder.replyText1.setVisibility(View.VISIBLE);
                    holder.replyText2.setVisibility(View.GONE);
                    holder.commentMoreText.setVisibility(View.GONE);
                    String reply1 = messages.get(position).getReplyList().get(0).getUserName() + "：" + messages.get(position).getReplyList().get(0).getContent();
                    holder.replyText1.setText(parseUserName(reply1, "#999998", 0, messages.get(position).getReplyList().get(0).getUserName().length() + 1));
                } else {
                    holder.replyText1.setVisibility(View.GONE);
                    holder.replyText2.setVisibility(View.GONE);
                    holder.commentMoreText.setVisibility(View.GONE);
                }
                // A private post is masked only for viewers other than its author, compared by
                // member id.
                if (goalmsg.getIsPrivacy() && (goalmsg.getUserId() != (CrashApplication.getInstance().getMemberId()))) {
                    // Blur mask filters take effect only under software rendering, so the text
                    // view is switched to a software layer before the blurred span is applied.
                    holder.contentText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    SpannableString spannableString = new SpannableString(messages.get(position).getContent());
                    // Radius 30 in NORMAL style blurs the glyph edges both inside and outside, and
                    // the span covers the whole content, so no part of the text stays sharp.
                    BlurMaskFilter transfer = new BlurMaskFilter(30, BlurMaskFilter.Blur.NORMAL);
                    MaskFilterSpan ms = new MaskFilterSpan(transfer);
                    spannableString.setSpan(ms, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.contentText.setText(spannableString);
                } else {
                    holder.contentText.setText(goalmsg.getContent());
                }
                // The author avatar is loaded through the shared loader with the common options
                // but without the fade listener used for thumbnails.
                ImageLoader.getInstance().displayImage(messages.get(position).getUserPhoto(), holder.avatarImage, displayOptions);
                // The icon follows the post's isZan flag; toggleLike refreshes that flag from the
                // server reply and then rebinds the list.
                if (messages.get(position).getIsZan()) {
                    holder.zanImage.setBackgroundResource(R.drawable.topic_zan_t);
                } else {
                    holder.zanImage.setBackgroundResource(R.drawable.topic_zan_gray);
                }

                //动态显示图片列表
                final ImageGridAdapter adapter = new ImageGridAdapter(context, messages.get(position).getImageList(), goalmsg);
                holder.imageGrid.setAdapter(adapter);

                // The like handler passes the row's live icon and count views so toggleLike can
                // update them as soon as its reply arrives.
                holder.zanLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.e("TAG", "getView: " + messages.get(position));
                        try {
                            // The response updates the message passed here.
                            toggleLike(messages.get(position), holder.zanImage, holder.zanCountText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Tapping the comment area opens the detail screen with the post id whether or not
                // the post is private.
                holder.msgLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent gotoRead = new Intent(getApplicationContext(), ClockPLMsgDetails.class);
                        gotoRead.putExtra("item_id", messages.get(position).getId());
                        startActivity(gotoRead);
                    }
                });
                holder.contentText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the details unless a long-press just copied the text or the post
                        // is another member's private one; suppressClick is reset either way, so
                        // only the single click after a copy is swallowed.
                        if (!suppressClick && (!goalmsg.getIsPrivacy() || goalmsg.getUserId() == (CrashApplication.getInstance().getMemberId()))) {
                            Intent gotoread = new Intent(getApplicationContext(), ClockPLMsgDetails.class);
                            gotoread.putExtra("item_id", messages.get(position).getId());
                            startActivity(gotoread);
                        }
                        suppressClick = false;
                    }
                });
                holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                    // 长按复制文案
                    @Override
                    public boolean onLongClick(View v) {
                        // Copying is allowed only where the text is not masked, mirroring the blur
                        // condition used when binding.
                        if (!goalmsg.getIsPrivacy() || goalmsg.getUserId() == (CrashApplication.getInstance().getMemberId())) {
                            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            // The legacy text ClipboardManager places the post's content on the
                            // clipboard as plain text, then a toast confirms the copy.
                            cmb.setText(messages.get(position).getContent());
                            Toast.makeText(context, "文案已复制到粘贴板", Toast.LENGTH_SHORT).show();
                            suppressClick = true;
                        }
                        // Returning false leaves the event unconsumed, so the click listener also
                        // fires when the finger lifts; suppressClick is what stops that click from
                        // navigating.
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Serves the views in enrollPages as pager pages; getCount follows that list, so after
     * populateEnrollDates changes it the pager needs notifyDataSetChanged to pick up the new
     * count.
     */
    public class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        @Override
        public int getCount() {
            return enrollPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page views are created once in initView and are only attached and detached here,
            // never re-inflated.
            container.addView(enrollPages.get(position));

            return enrollPages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(enrollPages.get(position));
        }
    }

    /**
     * Lays out one post's images as square thumbnails sized to fit three across the screen width,
     * and opens the image pager when one is clicked.
     */
    public class ImageGridAdapter extends BaseAdapter {

        public Context context;
        public List<GoalImage> images;
        public GoalMsg msg;
        public LayoutInflater inflater;

        /**
         * Stores the given list reference and the owning post, which decides blurring and click
         * handling for every cell.
         */
        public ImageGridAdapter(Context context, List<GoalImage> data, GoalMsg msg) {
            this.context = context;
            images = data;
            this.msg = msg;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every call inflates a fresh cell; convertView is never reused.
            View view = inflater.inflate(R.layout.grid_item, parent, false);

            ImageView imageView = (ImageView) view.findViewById(R.id.pic_iv);

            // Cell side equals (screen width minus four times the dimension) divided by 3 in
            // integer arithmetic: with a 1080 px screen and a 10 px dimension, (1080 - 40) / 3 =
            // 346 px, used for both width and height.
            int width = measureScreenWidth(this.context);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = (int) (width - this.context.getResources()
                    .getDimension(R.dimen.top_bar_progressbar_width) * 4) / 3;
            params.height = (int) (width - this.context.getResources()
                    .getDimension(R.dimen.top_bar_progressbar_width) * 4) / 3;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (images.size() > 0) {
                // Thumbnails of another member's private message show a placeholder, then are
                // fetched with a Volley request and blurred before display, not through the
                // shared imageLoader and cache. The click below ignores them.
                if (msg.getIsPrivacy() && (msg.getUserId() != (CrashApplication.getInstance().getMemberId()))) {
                    String thumbnail = images.get(position).getThumb();
                    final ImageView blurTarget = imageView;
                    // The placeholder covers the cell until the blurred bitmap arrives, and stays
                    // if the request fails, since the error listener does nothing.
                    blurTarget.setImageResource(R.drawable.placeholder);
                    // Width and height 0, 0 leave the decoded size unbounded, and ARGB_8888
                    // matches the four-byte element that blurBitmap's script expects.
                    CrashApplication.getHttpQueue().add(new ImageRequest(thumbnail, new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            // blurTarget is this call's freshly inflated view, so a late reply
                            // lands on the cell it was requested for.
                            blurTarget.setImageBitmap(blurBitmap(response, ClockActivity.this.context));
                        }
                    }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }));
                } else {
                    // Thumbnails that need no blur go through the shared loader with memory and
                    // disk caching and the fade listener.
                    imageLoader.displayImage(images.get(position).getThumb(), imageView, displayOptions, imageCache);
                }

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Another member's private images ignore clicks, matching the blurred
                        // display.
                        if (msg.getIsPrivacy() && (msg.getUserId() != (CrashApplication.getInstance().getMemberId()))) {
                            return;
                        }
                        // The pager receives the full paths of all the post's images and starts at
                        // the clicked position, while the grid itself shows the thumbnails.
                        ImagePickerParams params = new ImagePickerParams();
                        params.setPosition(position);
                        params.setFlag(true);
                        List<String> paths = new ArrayList<String>();
                        for (GoalImage image : images) {
                            paths.add(image.getPath());
                        }
                        params.setPaths(paths);
                        ImageUtil.startImagePager(context, params);
                    }
                });
            }
            return view;
        }
    }

    /* 帖子列表 */
    public final void fetchMessages(String show) {
        // Every reload from page 1 starts paging over.
        if (page == 1) {
            noMoreData = false;
        }
        Log.i("page=", page + "");
        // The path carries the member id, clockId and page number, and show selects "all" or "me"
        // posts.
        String url = UrlBuilder.appendAppParams("https://api.clock-service.example/apiv3/app/a2i/goal/msg/list/" + CrashApplication.getInstance().getMemberId() + "/" + clockId + "/" + page + "?show=" + show);

        Log.i("url=", url);

        // The request object is not kept; its onSuccess and onError overrides below handle the
        // outcome.
        new AuthRequest(context, Request.Method.GET, url, "msg", false) {
            @Override
            public void onSuccess(String o) {
                try {
                    JSONObject json = new JSONObject(o);
                    Integer code = json.getInt("code");
                    // Code 0 means success: the rows go to addMessages, which also settles
                    // loading, the footer and the empty notice.
                    if (code == 0) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = json.getJSONObject("data");
                        JSONArray newsArray = data.getJSONArray("list");

                        addMessages(newsArray);
                        if (!(data.isNull("pagination"))) {
                            JSONObject pagination = data.getJSONObject("pagination");
                            // The attendance label shows the server's total from pagination when
                            // present, for example the label followed by ·42.
                            attendanceText.setText(getResources().getString(R.string.clock_attendance) + "·" + pagination.getInt("total"));
                        }
                    } else {
                        // On a non-zero code paging is released and the page number stepped back,
                        // so a failed page 3 returns page to 2 and the next scroll retries 3; page
                        // 1 is never decremented.
                        hideFooterViews();
                        loading = false;
                        if (page > 1) {
                            page = page - 1;
                        }
                    }
                    // Runs after both success and a non-zero code, so the list always reflects any
                    // clearing done by addMessages.
                    msgAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure gets the same recovery as a non-zero code.
                    hideFooterViews();
                    loading = false;
                    if (page > 1) {
                        page = page - 1;
                    }
                }
            }

            @Override
            public void onError(VolleyError ex) {
                ex.printStackTrace();
                // A network error shows the list again, which getProductDetail's error path hides.
                listView.setVisibility(View.VISIBLE);
                hideFooterViews();
                loading = false;
                if (page > 1) {
                    page = page - 1;
                }
            }
        };
    }

    /* 手动设置listView中ScrollView的高度 */
    public final void setListViewHeight(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each row is measured with an unspecified size (0 is MeasureSpec.UNSPECIFIED) and the
        // heights are summed, then one divider is added between each pair: three 100 px rows with
        // 2 px dividers give 300 + 2 × 2 = 304 px.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    public final int measureScreenWidth(Context context) {
        // Returns the default display's width in pixels; ImageGridAdapter sizes its thumbnails
        // from it.
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    public final void hideFooterViews() {
            // Hides both parts of the footer while the footer view itself stays attached to the
            // list.
            footerProgress.setVisibility(View.GONE);
            footerText.setVisibility(View.GONE);
    }

    /**
     * Attaches every listener on the screen; it must run after initView, which creates the views
     * these listeners are set on.
     */
    public void bindEvents() {
        /* 后退 */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                finish();
            }
        });
        /* 下拉刷新 */
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh resets paging (fetchMessages clears noMoreData for page 1) and
                // reloads both the header and page 1 of the current tab.
                getProductDetail();
                page = 1;
                // loading blocks scroll paging until addMessages or a failure path clears it.
                loading = true;
                footerText.setText(getString(R.string.jmui_loading));   //显示为加载
                footerProgress.setVisibility(View.VISIBLE);
                if(filterMode == 0){
                    fetchMessages("me");
                } else {
                    fetchMessages("all");
                }
            }
        });

        /* 打卡 */
        enrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // This handler and the rank handler read clock, which stays null until
                // getProductDetail has succeeded once.
                Intent intent = new Intent(context, ClockMessageActivity.class);
                intent.putExtra("id", clockId);
                intent.putExtra("title", "" + clock.getTitle());
                startActivity(intent);
            }
        });

        /* 排行榜 */
        rankText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                Intent intent = new Intent(context, ClockRecordActivity.class);
                // Passes the same status string that getProductDetail compares with "0", "1" and
                // "2".
                intent.putExtra("status", clock.getStatus());
                intent.putExtra("id", clockId);
                startActivity(intent);
            }
        });

        /* 活动打卡分摊明细 */
        rewardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                Intent intent = new Intent(context, ClockRewardActivity.class);
                intent.putExtra("id", clockId);
                startActivity(intent);
            }
        });

        /* 我的动态 */
        myMsgTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Switching tabs recolors both tabs, records the filter and reloads from page 1,
                // which replaces the list rather than appending to it.
                myMsgTab.setTextColor(Color.parseColor("#333333"));
                allMsgTab.setTextColor(Color.parseColor("#cccccc"));
                filterMode = 0;
                page = 1;
                fetchMessages("me");
            }
        });

        /* 全部动态 */
        allMsgTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                myMsgTab.setTextColor(Color.parseColor("#cccccc"));
                allMsgTab.setTextColor(Color.parseColor("#333333"));
                filterMode = 1;
                page = 1;
                fetchMessages("all");
            }
        });

        /* listView滚动 */
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Triggers only when scrolling stops with the last position visible and that
                // position is at least 10. Positions include the header and footer, so one header,
                // nine posts and the footer make the last position 10 and paging starts; with
                // fewer posts it never does.
                if (scrollState == SCROLL_STATE_IDLE && (view.getLastVisiblePosition() >= 10) && (view.getLastVisiblePosition() == view.getCount() - 1)) {
                    if (!loading && !noMoreData) {
                        loading = true;
                        // The page is advanced before the request, and fetchMessages steps it back
                        // if the load fails.
                        page++;
                        footerText.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                        if(filterMode == 0){
                            fetchMessages("me");
                        } else {
                            fetchMessages("all");
                        }
                        footerText.setText(getString(R.string.address_book_loading));
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


    }

    /**
     * Rebuilds the date pager from dates: it resets enrollPages and refills the cell rows of the
     * page or pages it keeps.
     */
    public final void populateEnrollDates() {
        enrollPages.clear();

        // Up to seven dates, including none, fit on a single page. Any larger count uses both
        // pages. The first page reads indices 0–6 unconditionally, so that branch expects at least
        // seven dates; the rest fill the second page.
        if (dates.size() <= 7) {
            // Only the first page is kept, so the pager shows a single page; the second row keeps
            // its old cells but is no longer among the pages.
            enrollPages.add(enrollPageFirst);
            enrollRowFirst.removeAllViews();
            // Every cell gets the same weight of 1, so the cells share the row's space evenly.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            itemParams.setMargins(0, 0, 0, 0);
            int iconCount = dates.size();

            for (int i = 0; i < iconCount; i++) {
                View childLayout = LayoutInflater.from(this).inflate(R.layout.clock_enroll_item, enrollRowFirst, false);

                DayHolder holder = new DayHolder();
                holder.weekdayText = (TextView) childLayout.findViewById(R.id.weekday);
                holder.timeText = (TextView) childLayout.findViewById(R.id.time);
                holder.signImage = (ImageView) childLayout.findViewById(R.id.sign);
                childLayout.setTag(holder);


                holder.weekdayText.setText(dates.get(i).getDayName());
                holder.timeText.setText(dates.get(i).getDay());
                if(dates.get(i).getIsIn()){ //统计时间段内
                    holder.timeText.setBackgroundResource(R.drawable.enroll_pay_gray_shape);
                } else {
                    holder.timeText.setBackgroundResource(R.color.white);
                }
                if(dates.get(i).getIsSign()){ //已打卡
                    holder.signImage.setVisibility(View.VISIBLE);
                } else {
                    holder.signImage.setVisibility(View.GONE);
                }
                if(dates.get(i).getIsToday()) {
                    holder.timeText.setTextColor(Color.parseColor("#55D080"));
                } else {
                    holder.timeText.setTextColor(Color.parseColor("#787878"));
                }
                enrollRowFirst.addView(childLayout, itemParams);
            }
        } else {
            enrollPages.add(enrollPageFirst);
            enrollPages.add(enrollPageSecond);
            enrollRowFirst.removeAllViews();
            //first page
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            itemParams.setMargins(0, 0, 0, 0);

            // The first page always holds exactly the first seven dates.
            for (int i = 0; i < 7; i++) {
                View childLayout = LayoutInflater.from(this).inflate(R.layout.clock_enroll_item, enrollRowFirst, false);

                DayHolder holder = new DayHolder();
                holder.weekdayText = (TextView) childLayout.findViewById(R.id.weekday);
                holder.timeText = (TextView) childLayout.findViewById(R.id.time);
                holder.signImage = (ImageView) childLayout.findViewById(R.id.sign);
                childLayout.setTag(holder);

                holder.weekdayText.setText(dates.get(i).getDayName());
                holder.timeText.setText(dates.get(i).getDay());
                if(dates.get(i).getIsIn()){ //统计时间段内
                    holder.timeText.setBackgroundResource(R.drawable.enroll_pay_gray_shape);
                } else {
                    holder.timeText.setBackgroundResource(R.color.white);
                }
                if(dates.get(i).getIsSign()){ //已打卡
                    holder.signImage.setVisibility(View.VISIBLE);
                } else {
                    holder.signImage.setVisibility(View.GONE);
                }
                if(dates.get(i).getIsToday()) {
                    holder.timeText.setTextColor(Color.parseColor("#55D080"));
                } else {
                    holder.timeText.setTextColor(Color.parseColor("#787878"));
                }
                enrollRowFirst.addView(childLayout, itemParams);
            }
            //second page
            enrollRowSecond.removeAllViews();

            // Indices 7 onward all go to the second page, however many there are: ten dates give 7
            // and 3, twenty give 7 and 13.
            for (int i = 7; i < dates.size(); i++) {
                View childLayout = LayoutInflater.from(this).inflate(R.layout.clock_enroll_item, enrollRowSecond, false);

                DayHolder holder = new DayHolder();
                holder.weekdayText = (TextView) childLayout.findViewById(R.id.weekday);
                holder.timeText = (TextView) childLayout.findViewById(R.id.time);
                holder.signImage = (ImageView) childLayout.findViewById(R.id.sign);
                childLayout.setTag(holder);

                holder.weekdayText.setText(dates.get(i).getDayName());
                holder.timeText.setText(dates.get(i).getDay());
                if(dates.get(i).getIsIn()){ //统计时间段内
                    holder.timeText.setBackgroundResource(R.drawable.enroll_pay_gray_shape);
                } else {
                    holder.timeText.setBackgroundResource(R.color.white);
                }
                if(dates.get(i).getIsSign()){ //已打卡
                    holder.signImage.setVisibility(View.VISIBLE);
                } else {
                    holder.signImage.setVisibility(View.GONE);
                }
                if(dates.get(i).getIsToday()) {
                    holder.timeText.setTextColor(Color.parseColor("#55D080"));
                    // When today falls on the second page, the adapter is refreshed to the new
                    // page count before the pager jumps there, so the current stretch shows first;
                    // with ten dates and today at index 8 the pager opens on its second page.
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(1);
                } else {
                    holder.timeText.setTextColor(Color.parseColor("#787878"));
                }
                enrollRowSecond.addView(childLayout, itemParams);
            }
        }
    }

    /**
     * Fills the avatar row with exactly eight cells from members, padding a short list with
     * placeholder entries whose id is -1 so the row keeps its layout.
     */
    public final void populateMembers() {
        if (members.size() > 0) {
            memberLayout.removeAllViews();
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            itemParams.setMargins(0, 0, 0, 0);
            int maxIconCount = 8;
            int minIconCount = 8;
            int maxImage = 8;
            //凑足联系人的数量以保证布局
            if (members.size() <= minIconCount) {
                // Padding runs from size - 1 up to 7, adding 9 - n entries for n members: three
                // members get six placeholders, nine entries in all, of which the loop below draws
                // the first eight. The placeholders stay in members until the next detail reply
                // clears the list.
                int start = members.size() - 1;
                for (int i = start; i < maxImage; i++) {
                    ClockMember member = new ClockMember();
                    member.setId(-1);
                    members.add(member);
                }
            }
            // Only the first eight entries are drawn, so any members past the eighth are left out
            // of the row.
            for (int i = 0; i < maxIconCount; i++) {
                View childLayout = LayoutInflater.from(this).inflate(R.layout.clock_item, memberLayout, false);

                DayHolder holder = new DayHolder();
                holder.avatarImage = (RoundHomeImgView) childLayout.findViewById(R.id.image);
                childLayout.setTag(holder);

                // Placeholders are INVISIBLE rather than GONE so they keep their share of the
                // row's width.
                if (members.get(i).getId() == -1) {
                    holder.avatarImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.avatarImage.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(members.get(i).getPhoto(), holder.avatarImage, displayOptions, imageCache);
                }
                memberLayout.addView(childLayout, itemParams);
            }
        }
    }

    //添加帖子列表
    public final void addMessages(JSONArray newsArray) {
        try {
            // Page 1 replaces the list and later pages append to it.
            if (page == 1) {
                messages.clear();
            }
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int size = newsArray.length();
            // Three outcomes. Rows arrived. Nothing came on page 1, so the empty notice is shown.
            // Nothing came on a later page, so the end is marked. noMoreData stays true until
            // the next page-1 fetch (pull-to-refresh, switching tabs or refresh_pl) resets it.
            if (newsArray.length() > 0) {
                for (int i = 0; i < size; i++) {
                    GoalMsg message = objectMapper.readValue(newsArray.getJSONObject(i).toString(), GoalMsg.class);
                    // contains relies on GoalMsg's equals, so which posts count as duplicates is
                    // decided there.
                    if (!messages.contains(message)) {
                        messages.add(message);
                    }
                }
                emptyText.setVisibility(View.GONE);
            } else if (newsArray.length() == 0 && page == 1) {
                emptyText.setVisibility(View.VISIBLE);
                hideFooterViews();
            } else {
                noMoreData = true;
                footerText.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
                footerText.setText(getString(R.string.message_board_no_more_data));
                emptyText.setVisibility(View.GONE);
            }
            // Reached on all three outcomes, releasing the scroll guard.
            loading = false;
        } catch (Exception e) {
            e.printStackTrace();
            // Same recovery as fetchMessages' failure paths; posts parsed before the failing row
            // stay in the list.
            hideFooterViews();
            loading = false;
            if (page > 1) {
                page = page - 1;
            }
        }
    }

    //点赞、取消点赞
    public final void toggleLike(final GoalMsg target, final ImageView iv, final TextView zan_len) {
        // Posts the like toggle for target; the server answers with the full current liker list,
        // from which the icon, the count and target's like state are rebuilt.
        String url = UrlBuilder.appendAppParams("https://api.clock-service.example/apiv3/app/a2i/goal/msg/addLike");
        Map<String, String> params = new HashMap<String, String>();
        // uid comes from getUid(), while ownership checks elsewhere use getMemberId(). msguid is
        // the author of the liked message. intValue() keeps a missing id failing before any
        // request is sent, rather than sending "null".
        params.put("uid", String.valueOf(CrashApplication.getInstance().getUid()));
        params.put("msgid", String.valueOf(target.getId().intValue()));
        params.put("msguid", String.valueOf(target.getUserId().intValue()));
        params.put("source", "android");
        Log.e("TAG", "submitComment: " + params);
        new AuthRequest(context, Request.Method.POST, url, "", params, "", false) {
            @Override
            public void onSuccess(String o) {
                Log.i("result=", o);
                try {
                    JSONObject json = new JSONObject(o);
                    Integer code = json.getInt("code");
                    if (code == 0) {
                        // Throws if data or its list is missing, so the catch is reached before
                        // target's like list is cleared.
                        json.getJSONObject("data").getJSONArray("list");
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        final List<GoalMsg> zan_list = new ArrayList<>();
                        // The old list is emptied before the new one is built, so an exception
                        // while parsing a row leaves target with an empty like list.
                        target.getZanList().clear();
                        for (int i = 0; i < json.getJSONObject("data").getJSONArray("list").length(); i++) {
                            GoalMsg zanplmsg = objectMapper.readValue(json.getJSONObject("data").getJSONArray("list").getJSONObject(i).toString(), GoalMsg.class);
                            // Entries that are equal by GoalMsg's equals are dropped, so the count
                            // shown is of distinct entries.
                            if (!zan_list.contains(zanplmsg)) {
                                zan_list.add(zanplmsg);
                            }
                        }
                        for (int i = 0; i < zan_list.size(); i++) {
                            // The icon turns highlighted as soon as the current member is found
                            // among the likers and is gray otherwise; an empty list skips the loop
                            // entirely, which the check below covers by setting gray.
                            if (zan_list.get(i).getUserId() == (CrashApplication.getInstance().getMemberId())) {
                                iv.setBackgroundResource(R.drawable.topic_zan_t);
                                break;
                            } else {
                                iv.setBackgroundResource(R.drawable.topic_zan_gray);
                            }
                        }
                        if (zan_list.size() == 0) {
                            iv.setBackgroundResource(R.drawable.topic_zan_gray);
                        }
                        zan_len.setText(String.valueOf(zan_list.size()));
                        // isZan is updated only when the reply carries it; otherwise target keeps
                        // its previous flag, which getView reads for the icon on the next bind.
                        if (!(json.getJSONObject("data").isNull("isZan"))) {
                            boolean isZan = json.getJSONObject("data").getBoolean("isZan");
                            target.setIsZan(isZan);
                        }
                        target.setZanList(zan_list);
                        // Rebinding redraws the visible rows from messages, and target is the post
                        // stored there, so the icon and count are then drawn again from its new
                        // list and flag.
                        msgAdapter.notifyDataSetChanged();

                    }
                    Log.e("TAG", "onResponse: " + target.getZanList().size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError ex) {
                ex.printStackTrace();
                // The failure toast says the operation failed; the icon and count are left
                // unchanged.
                Toast.makeText(ClockActivity.this.context, "操作失败", Toast.LENGTH_SHORT).show();
            }
        };
    }

    // 获取详情
    public void getProductDetail() {
        String url = UrlBuilder.appendAppParams("https://api.clock-service.example/apiv3/app/a2i/goal/product/detail2/" + CrashApplication.getInstance().getMemberId() + "/" + clockId);

        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "detail", false) {
            @Override
            public void onSuccess(String o) {
                Log.i("TAG", "onMySuccess: " + o);
                // The progress bar and the refresh spinner stop on any reply, before the code is
                // checked.
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                try {
                    // Clearing here also discards populateMembers' placeholders, so padding never
                    // piles up across reloads; the lists are cleared even when the reply carries
                    // an error code.
                    members.clear();
                    dates.clear();
                    JSONObject json = new JSONObject(o);
                    Integer code = json.getInt("code");
                    if (code == 0) {
                        rankLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);

                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = json.getJSONObject("data");
                        JSONObject object = data.getJSONObject("item");
                        JSONArray userArray = data.getJSONArray("userList");
                        JSONArray dateArray = data.getJSONArray("dateList");
                        // getBoolean and getInt throw when isJoin, isSign or signDays is missing,
                        // which ends the update at the catch; only userCount is optional and
                        // defaults to 0.
                        boolean isJoin = data.getBoolean("isJoin");
                        boolean isSign = data.getBoolean("isSign");
                        int userCount = 0;
                        if (!(data.isNull("userCount"))) {
                            userCount = data.getInt("userCount");
                        }

                        Clock item = objectMapper.readValue(object.toString(), Clock.class);
                        clock = item;
                        // Free campaigns hide the reward breakdown entry.
                        if(clock.getIsFree()){
                            rewardText.setVisibility(View.GONE);
                        } else {
                            rewardText.setVisibility(View.VISIBLE);
                        }
                        if (userArray.length() > 0) {
                            for (int i = 0; i < userArray.length(); i++) {
                                ClockMember member = objectMapper.readValue(userArray.getJSONObject(i).toString(), ClockMember.class);
                                if (!members.contains(member)) {
                                    members.add(member);
                                }
                            }
                        }
                        if (dateArray.length() > 0) {
                            for (int i = 0; i < dateArray.length(); i++) {
                                ClockDate date = objectMapper.readValue(dateArray.getJSONObject(i).toString(), ClockDate.class);
                                if (!dates.contains(date)) {
                                    dates.add(date);
                                }
                            }
                        }


                        /* set head data */
                        titleText.setText("" + clock.getTitle());
                        descText.setText("" + clock.getDescription());
                        // The label is the already-signed prefix, then signDays, a slash and the
                        // campaign's day count followed by the character for days, for example
                        // 5/21天.
                        signDaysText.setText(getResources().getString(R.string.clock_already) + data.getInt("signDays") + "/" + clock.getDays() + "天");
                        dateRangeText.setText(DateUtils.formatVersionDate(clock.getStartdate(), 2) + "至" + DateUtils.formatVersionDate(clock.getEnddate(), 2));
                        requireTitleText.setText(getResources().getString(R.string.clock_requirment));
                        requireText.setText("" + clock.getRequirement());
                        freqText.setText("" + clock.getFreqName());
                        // The cover goes through Volley with screen-width scaling rather than
                        // through the shared image loader.
                        loadImageFromNetwork(clock.getPhoto(), coverImage);

                        /* 设置打卡日期 */
                        populateEnrollDates();
                        // populateEnrollDates may have shrunk enrollPages to one page, so the
                        // pager recounts its pages here.
                        pagerAdapter.notifyDataSetChanged();
                        /* 打卡人列表头像 */
                        if (members.size() > 0) {
                            populateMembers();
                            warningText.setVisibility(View.GONE);
                            memberLayout.setVisibility(View.VISIBLE);
                        } else {
                            warningText.setVisibility(View.VISIBLE);
                            memberLayout.setVisibility(View.GONE);
                        }
                        // Status is compared as a string; any value other than "0", "1" or "2"
                        // leaves the button and the rank text as they were.
                        if ("0".equals(clock.getStatus())) {   //未开始
                            peopleNumText.setText(userCount + "人参与");
                            if(clock.getIsAttend()){   //允许报名
                                if (isJoin) { //完成报名
                                    enrollButton.setText(getResources().getString(R.string.mima_baoming_success) + "," + getResources().getString(R.string.clock_active_not_start));
                                    enrollButton.setEnabled(false);
                                    enrollButton.setBackgroundResource(R.drawable.clock_gray_shape);
                                } else {
                                    enrollButton.setText(getResources().getString(R.string.clock_enroll_join));
                                    enrollButton.setEnabled(true);
                                    enrollButton.setBackgroundResource(R.drawable.clock_green_shape);
                                }
                            } else {    //不允许报名
                                enrollButton.setText(getResources().getString(R.string.clock_enroll_end));
                                enrollButton.setEnabled(false);
                                enrollButton.setBackgroundResource(R.drawable.clock_gray_shape);
                            }
                            rankText.setEnabled(false);
                            // Before the start the rank entry is disabled and shows a total of
                            // userCount times the integer part of totalAmount, for example 12
                            // members × 50 = 600; intValue drops any fraction first, so 49.9
                            // counts as 49.
                            rankText.setText(getResources().getString(R.string.clock_total) + userCount * clock.getTotalAmount().intValue());
                        } else if ("1".equals(clock.getStatus())) { //进行中
                            peopleNumText.setText(getResources().getString(R.string.clock_today));
                            // While the campaign runs, a member who joined sees the check-in or
                            // already-checked state whatever isAttend says; a non-member sees join
                            // when enrolling is allowed and the closed text otherwise.
                            if(clock.getIsAttend()){   //允许报名
                                if (isJoin) { //完成报名
                                    if (isSign) { //　完成打卡
                                        enrollButton.setText(getResources().getString(R.string.clock_already));
                                        enrollButton.setEnabled(false);
                                        enrollButton.setBackgroundResource(R.drawable.clock_gray_shape);
                                    } else {
                                        enrollButton.setText(getResources().getString(R.string.clock_title));
                                        enrollButton.setEnabled(true);
                                        enrollButton.setBackgroundResource(R.drawable.clock_green_shape);
                                    }
                                    rankText.setEnabled(true);
                                    rankText.setText(getResources().getString(R.string.clock_paihang));
                                } else {
                                    enrollButton.setText(getResources().getString(R.string.clock_enroll_join));
                                    enrollButton.setEnabled(true);
                                    rankText.setEnabled(false);
                                    rankText.setText(getResources().getString(R.string.clock_total) + userCount * clock.getTotalAmount().intValue());
                                    enrollButton.setBackgroundResource(R.drawable.clock_green_shape);
                                }
                            } else {    //不允许报名
                                if (isJoin) { //完成报名
                                    if (isSign) { //　完成打卡
                                        enrollButton.setText(getResources().getString(R.string.clock_already));
                                        enrollButton.setEnabled(false);
                                        enrollButton.setBackgroundResource(R.drawable.clock_gray_shape);
                                    } else {
                                        enrollButton.setText(getResources().getString(R.string.clock_title));
                                        enrollButton.setEnabled(true);
                                        enrollButton.setBackgroundResource(R.drawable.clock_green_shape);
                                    }
                                    rankText.setEnabled(true);
                                    rankText.setText(getResources().getString(R.string.clock_paihang));
                                } else {
                                    enrollButton.setText(getResources().getString(R.string.clock_enroll_end));
                                    enrollButton.setEnabled(false);
                                    rankText.setEnabled(false);
                                    rankText.setText(getResources().getString(R.string.clock_total) + userCount * clock.getTotalAmount().intValue());
                                    enrollButton.setBackgroundResource(R.drawable.clock_gray_shape);
                                }
                            }
                        } else if ("2".equals(clock.getStatus())) { //已结束
                            peopleNumText.setText(userCount + "人参与");
                            // After the end, isJoin decides only the rank entry; the lines after
                            // this branch disable the button and set the ended text in both cases.
                            if (isJoin) { //完成报名
                                rankText.setText(getResources().getString(R.string.clock_paihang));
                                enrollButton.setEnabled(true);
                                rankText.setEnabled(true);
                            } else {
                                enrollButton.setEnabled(false);
                                rankText.setEnabled(false);
                                rankText.setText(getResources().getString(R.string.clock_total) + userCount * clock.getTotalAmount().intValue());
                            }
                            enrollButton.setText(getResources().getString(R.string.clock_active_end));
                            enrollButton.setEnabled(false);
                            enrollButton.setBackgroundResource(R.drawable.clock_gray_shape);
                        }
                    } else {
                        // A non-zero code shows the server's message as a toast and leaves the
                        // header views as they were.
                        Toast.makeText(ClockActivity.this.context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError ex) {
                ex.printStackTrace();
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // A network failure hides the post list, which fetchMessages' error path shows
                // again.
                listView.setVisibility(View.GONE);
            }
        };
    }

    /* 初始化 */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        resultTitleText = (TextView) findViewById(R.id.txtCountResultTitle);
        rewardText = (TextView) findViewById(R.id.reward);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The header is inflated without a parent and becomes the list's header view, so most
        // header views are looked up in it rather than through the activity's findViewById.
        LinearLayout headerView = (LinearLayout) inflater.inflate(R.layout.clock_header, null, false);

        memberLayout = (LinearLayout) headerView.findViewById(R.id.linearLayout3);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        coverImage = (ImageView) headerView.findViewById(R.id.image);
        titleText = (TextView) headerView.findViewById(R.id.title);
        descText = (TextView) headerView.findViewById(R.id.des);
        messageText = (TextView) headerView.findViewById(R.id.message);
        peopleNumText = (TextView) headerView.findViewById(R.id.people_num);
        signDaysText = (TextView) headerView.findViewById(R.id.time1);
        dateRangeText = (TextView) headerView.findViewById(R.id.time2);
        requireTitleText = (TextView) headerView.findViewById(R.id.require_title);
        requireText = (TextView) headerView.findViewById(R.id.require);
        warningText = (TextView) headerView.findViewById(R.id.clock_warning);
        rankLayout = (LinearLayout) headerView.findViewById(R.id.linearLayout);
        rankText = (TextView) headerView.findViewById(R.id.rank);
        freqText = (TextView) headerView.findViewById(R.id.time_require);
        enrollButton = (TextView) headerView.findViewById(R.id.enroll_btn);
        viewPager = (ViewPager) headerView.findViewById(R.id.viewPager);
        attendanceText = (TextView) headerView.findViewById(R.id.clock_action);
        myMsgTab = (TextView) headerView.findViewById(R.id.my_message);
        allMsgTab = (TextView) headerView.findViewById(R.id.all_message);
        // filterMode starts at 1, so the all tab starts highlighted; the other branch covers any
        // different starting mode.
        if (filterMode == 1) {
            myMsgTab.setTextColor(Color.parseColor("#cccccc"));
            allMsgTab.setTextColor(Color.parseColor("#333333"));
        } else {
            myMsgTab.setTextColor(Color.parseColor("#333333"));
            allMsgTab.setTextColor(Color.parseColor("#cccccc"));
        }

        listView = (ListView) findViewById(R.id.listView);
        emptyText = (TextView) findViewById(R.id.noclock_warning);

        //帖子列表
        listView.addHeaderView(headerView);
        msgAdapter = new MessageAdapter();
        listView.setAdapter(msgAdapter);

        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        // The footer holds the paging progress bar and the loading or no-more-data text.
        listView.addFooterView(footerView);

        //时间列表
        enrollPages = new ArrayList<>();

        enrollPageFirst = inflater.inflate(R.layout.clock_enroll_linearlayout, null);
        enrollPageSecond = inflater.inflate(R.layout.clock_enroll_linearlayout, null);
        // Both pages start in enrollPages, so the pager shows two empty pages until the first
        // detail reply rebuilds the list.
        enrollPages.add(enrollPageFirst);
        enrollPages.add(enrollPageSecond);

        enrollRowFirst = (LinearLayout) enrollPageFirst.findViewById(R.id.linearLayout);
        enrollRowSecond = (LinearLayout) enrollPageSecond.findViewById(R.id.linearLayout);

        pagerAdapter = new PagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int v1) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting page 0 or 1 sets that same page as current; other positions are left
                // alone.
                if (position == 0) {
                    viewPager.setCurrentItem(0);
                } else if (position == 1) {
                    viewPager.setCurrentItem(1);
                }
            }

        });
    }

    //封面
    public void loadImageFromNetwork(String url, final ImageView imageView) {
        // Scales the bitmap uniformly so its width matches the display width: a 540 × 300 image on
        // a 1080 px display scales by 2.0 to 1080 × 600. Any failure while scaling, or a request
        // error, shows the launcher icon instead.
        Request<Bitmap> imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                try {
                    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    int width = wm.getDefaultDisplay().getWidth();
                    int oldWidth = response.getWidth();
                    int oldHeight = response.getHeight();
                    float widthScale = (float) width / oldWidth;
                    Matrix matrix = new Matrix();
                    matrix.postScale(widthScale, widthScale);
                    Bitmap bm = Bitmap.createBitmap(response, 0, 0, oldWidth, oldHeight, matrix, true);
                    //将位图赋予ImageView对象
                    imageView.setImageBitmap(bm);
                } catch (Exception e) {
                    //将位图赋予ImageView对象
                    Bitmap banner = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    imageView.setImageBitmap(banner);
                }
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Bitmap banner = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                imageView.setImageBitmap(banner);
            }
        });
        // The first attempt times out after 60000 ms; the single retry grows the timeout by 60000
        // × 1, so it waits 120000 ms.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1f));
        // Cover requests share the application's Volley queue with the blurred thumbnail requests.
        CrashApplication.getHttpQueue().add(imageRequest);
    }

    /* Bitmap 虚化处理 */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
        //Let's create an empty bitmap with the same size of the bitmap we want to blur
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        //Instantiate a new Canvas instance passing the newly created bitmap
        Canvas canvas = new Canvas(outBitmap);
        //Create a new paint instance with anti-aliasing and bitmap filtering
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        //Cancels any colored filter previously set
        paint.setColorFilter(new PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP));
        //Draw the requested bitmap onto the canvas using the paint instance
        canvas.drawBitmap(bitmap, 0, 0, paint);
        //Create a renderScript
        RenderScript rsScript = RenderScript.create(context.getApplicationContext());
        //Allocate memory for Renderscript to work with
        Allocation input = Allocation.createFromBitmap(rsScript, outBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // The output allocation shares the input's type, so both match the bitmap's size and
        // four-byte pixels.
        Allocation output = Allocation.createTyped(rsScript, input.getType());
        //Load up an instance of the specific script that we want to use
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rsScript, Element.U8_4(rsScript));
        script.setInput(input);
        // Set the blur radius
        script.setRadius(25);
        //Start the ScriptIntrinsicBlur
        script.forEach(output);
        //Copy the output to the blurred bitmap
        output.copyTo(outBitmap);
        // Each call creates its own RenderScript context and destroys it here once the result has
        // been copied out.
        rsScript.destroy();
        return outBitmap;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values: 15 dp at
        // density 1.5 gives 22.5 + 0.5 = 23 px, and 10 dp at density 2.0 gives 20.5, truncated to
        // 20.
        return (int) (dpValue * scale + 0.5f);
    }
}
