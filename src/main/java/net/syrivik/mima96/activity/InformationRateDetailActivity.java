/*
 * Shows one message with its replies. onCreate reads item_id, binds the views, and calls
 * loadDetail, which fetches the message with an authenticated GET and fills the header, like icon,
 * counts and reply list. The reply, like and delete actions each send a POST. Replies, likes and
 * reply deletes reload the detail through loadDetail on success, while deleting the message closes
 * the activity. Several fields are shared between steps: msg stays null until the first successful
 * load and several handlers check it; pendingAction and replyId are set by tap handlers and read
 * by the dialog's delete button; submitting blocks duplicate sends. Leaving through the back
 * button or the back key broadcasts the loaded message under action refresh_infor_pl2.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.ImageUtil;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.imagepreview.ImagePickerParams;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.EveryDayTopic;
import net.syrivik.mima96.domain.EveryDayTopicMsg;
import net.syrivik.mima96.domain.goal.GoalImage;
import net.syrivik.mima96.ui.CustomScrollView;
import net.syrivik.mima96.ui.MyGridView;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONObject;

/**
 * Registers itself as the scroll listener of the page's CustomScrollView in bindViews.
 * adjustListHeight gives the ListView the full height of its rows so that every reply is laid out
 * at once.
 */
public class InformationRateDetailActivity extends Activity implements CustomScrollView.OnScrollListener {

	public int page = 1;
	public List<EveryDayTopicMsg> msgList = new ArrayList<EveryDayTopicMsg>();
	public ListView listView;
	public EveryDayTopic topic;
	/**
	 * Holds the message on screen. It is null until the first successful loadDetail and is
	 * replaced on each reload. addLike, submitReply, the delete-top handler and both back paths
	 * check it for null, while ReplyAdapter and the list click handler read its reply list
	 * directly.
	 */
	public EveryDayTopicMsg msg;
	public DisplayImageOptions imageOptions;
	public ImageButton backButton;
	public Context context;
	public LayoutInflater inflater;
	public ReplyAdapter replyAdapter;
	public EditText editText;
	public TextView sendCommentText,cancelText;
	public int memberId;
	/**
	 * Holds -1 when the intent carries no item_id extra, and that value is put into the detail and
	 * deleteComment URLs as is.
	 */
	public int itemId = 0;
	public TextView nameText, contentText, timeText, titleText, msgLenText, zanLenText, deleteText;
	public CustomScrollView scrollView;
	public RoundHomeImgView avatarImage;
	/**
	 * Records the last keyboard state seen by the global-layout listener, so the edit-box layout
	 * is swapped only when the state changes, not on every layout pass.
	 */
	public boolean keyboardShown = false;
	public boolean loadingDone;
	public LinearLayout zanLayout,loadingLayout,editLayout,deleteTopLayout;
	public RelativeLayout popBox;
	public ImageView zanImage;
	public boolean pendingFlag;
	public String pendingText;
	/**
	 * Set to 1 when the delete popup is opened for the whole message and 2 when it is opened for
	 * one reply. The dialog's delete button calls deleteComment only for 1 and deleteReply for any
	 * other value, including the starting 0.
	 */
	public int pendingAction = 0;
	/**
	 * Holds the id of the reply last tapped by its own author, which becomes part of deleteReply's
	 * URL.
	 */
	public int replyId = 0;
	/**
	 * Stays true while a reply POST is in flight, and the send button ignores taps until onError,
	 * onSuccess or submitReply's null check clears it.
	 */
	public boolean submitting = false;
	public AlertDialog dialog;
	public View  dialogView;
	public MyGridView gridView;
	public GoalImageAdapter goalImageAdapter;
	public int deleteTarget=0;

	/**
	 * The order of steps matters. memberId, itemId and the views must be set before loadDetail
	 * builds its URL, and its callbacks touch views bound in bindViews. The request answers later,
	 * so the listeners installed afterwards can fire while msg is still null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.every_topic_msg_detail_activity);
		memberId =  CrashApplication.getInstance().getMemberId();
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mzy_list_load)
				.showImageForEmptyUri(R.drawable.mzy_list_load)
				.cacheInMemory(true).cacheOnDisk(true).build();
		context = this;
		inflater = getLayoutInflater();
		itemId = getIntent().getIntExtra("item_id",-1);

		bindViews();
		loadDetail();
		bindListeners();
		initData();

	}

	/**
	 * Fetches the message by member and item id. On code 0 it maps data.item into msg with
	 * Jackson, ignoring unknown fields, then refreshes the header, counts and reply list. It also
	 * serves as the refresh step after a reply, a like or a reply delete.
	 */
	private void loadDetail() {
		String url = UrlBuilder.appendAppParams("https://api.vault.example/apiv3/app/a2i/msg/get/"+memberId+"/"+itemId);
		new AuthRequest(getApplicationContext(), Request.Method.GET, url, "msg_get", false) {

			@Override
			public void onError(VolleyError volleyError) {
				volleyError.printStackTrace();
				// Shows the content even on failure so the loading view does not stay up. The
				// views keep what the last successful load put there, or their initial state on
				// the first load.
				scrollView.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String json) {
				Log.i("TAG", "onMySuccess: "+json);
				try{
					scrollView.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					JSONObject result = new JSONObject(json);
					// On a nonzero code, msg keeps its previous value and none of the views are
					// refreshed.
					if(result.getInt("code") == 0){
						ObjectMapper mapper = new ObjectMapper();
						mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						msg = mapper.readValue(result.getJSONObject("data").getJSONObject("item").toString(),EveryDayTopicMsg.class);
					}else{
						Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
						return;
					}

					ImageLoader.getInstance().displayImage(msg.getUserPhoto(), avatarImage, imageOptions);
					nameText.setText(msg.getUserName());
					contentText.setText(msg.getContent());
					timeText.setText(msg.getCreatedAt());
					// Both counts come from list sizes, so a message with 3 replies and 5 likes
					// shows 3 and 5. If either getter returns null, the call throws and the catch
					// shows the error toast.
					msgLenText.setText(String.valueOf(msg.getReplyList().size()));
					zanLenText.setText(String.valueOf(msg.getZanList().size()));
					// The like icon follows whether the server marks this member as having liked
					// the message.
					if(msg.isIsZan()){
						zanImage.setBackgroundResource(R.drawable.topic_zan_t);
					}else {
						zanImage.setBackgroundResource(R.drawable.topic_zan_gray);
					}
					// A new adapter is made on each load. It reads the msg field directly, so it
					// shows whichever message is current.
					replyAdapter  = new ReplyAdapter();
					// Builds the title from the reply count, so three replies give "3条回复".
					titleText.setText(String.valueOf(msg.getReplyList().size())+"条回复");
					listView.setAdapter(replyAdapter);
					// Runs after setAdapter because adjustListHeight returns early when the list
					// has no adapter.
					adjustListHeight(listView);
				}catch (Exception e){
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.jmui_sdk_87x_871104), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Wires the popup, like, send, back and list taps. Most of these only switch views or set
	 * pendingAction and replyId, and leave the network work to the other methods.
	 */
	private void bindListeners() {
		// Tapping the popup backdrop closes it and restores the edit bar, the same as the cancel
		// text.
		popBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popBox.setVisibility(View.GONE);
				editLayout.setVisibility(View.VISIBLE);
			}
		});
		// Opens the confirm dialog and closes the popup at once. The deletion waits for the
		// dialog's delete button and uses the pendingAction set when the popup opened.
		deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog();
				popBox.setVisibility(View.GONE);
				editLayout.setVisibility(View.VISIBLE);
			}
		});
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popBox.setVisibility(View.GONE);
				editLayout.setVisibility(View.VISIBLE);
			}
		});
		zanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addLike();
			}
		});
		// Blank or whitespace-only input shows a centered toast. For valid input, the untrimmed
		// text is what gets sent.
		sendCommentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editText.getText().toString();
				Log.e("TAG", "onClick: "+text);
				if(!text.trim().equals("")){
					// submitting is set before the request starts, so a quick second tap or any
					// tap during the request does nothing.
					if(!submitting){
						hideKeyboard();
						submitting = true;
						submitReply(text);
					}
				}else {
					ToastUtil.showCenterToast(getApplicationContext(),"请输入内容！");
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Broadcasts the loaded message, including any likes or replies made here, under
                // action refresh_infor_pl2 for receivers of that action. With no message loaded,
                // it only closes.
                if(msg != null){
					Intent intent = new Intent();
					intent.putExtra("rate", msg);
					intent.setAction("refresh_infor_pl2");
					sendBroadcast(intent);
                }
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{

					// Only a reply's own author gets the delete popup. position indexes msg's
					// reply list in the same order the adapter shows it. The try block also
					// catches taps made before msg is loaded.
					if(msg.getReplyList().get(position).getCreatedUserId() == memberId){
						popBox.setVisibility(View.VISIBLE);
						editLayout.setVisibility(View.GONE);
						pendingAction = 2;
						replyId = msg.getReplyList().get(position).getId();
					}
					Log.e("TAG", "onItemClick: "+msg.getReplyList().get(position).getCreatedUserId());
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});

	}
	//删除回复
	private void deleteReply() {
		// Posts an empty form to the reply-delete path for memberId and replyId. Code 0 reloads
		// the detail so the count and list drop the reply, and any other code shows the server's
		// message.
		final String url = UrlBuilder.appendAppParams("https://api.vault.example/apiv3/app/a2i/msg/deleteReply/"+memberId+"/"+replyId);
		Map<String, String> formParams = new HashMap<String, String>();
		new AuthRequest(context, Request.Method.POST, url, "msg_deleteReply", formParams, "", false) {

			@Override
			public void onError(VolleyError volleyError) {
				volleyError.printStackTrace();
				Toast.makeText(getApplicationContext(),getString(R.string.input_submit_failed),Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(String json) {
				Log.i("result", json);
				try {

					JSONObject result = new JSONObject(json);
					if (result.getInt("code") == 0) {
						loadDetail();
					}else{
						Toast.makeText(context,result.getString("message"),Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),getString(R.string.jmui_sdk_87x_871104),Toast.LENGTH_SHORT).show();

				}
			}
		};

	}
	//删除评论
	private void deleteComment() {
		// Deletes the whole message by itemId. On code 0 it shows the server's message and
		// finishes directly, so no refresh_infor_pl2 broadcast is sent on this path.
		final String url = UrlBuilder.appendAppParams("https://api.vault.example/apiv3/app/a2i/msg/deleteComment/"+memberId+"/"+itemId);
		Map<String, String> formParams = new HashMap<String, String>();
		new AuthRequest(context, Request.Method.POST, url, "msg_deleteComment", formParams, "", false) {

			@Override
			public void onError(VolleyError volleyError) {
				volleyError.printStackTrace();
				Toast.makeText(getApplicationContext(),getString(R.string.input_submit_failed),Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(String json) {
				Log.i("result", json);
				try {

					JSONObject result = new JSONObject(json);
					if (result.getInt("code") == 0) {
						Toast.makeText(getApplicationContext(),result.getString("message"),Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),getString(R.string.jmui_sdk_87x_871104),Toast.LENGTH_SHORT).show();

				}
			}
		};

	}

	/**
	 * Measures every row and sets the list's height to their sum plus the dividers, so the list
	 * shows all replies at full length. The width is the screen width less 16dp, passed as
	 * AT_MOST. A height spec of 0 is UNSPECIFIED, which lets each row take its natural height.
	 */
	private void adjustListHeight(ListView listView) {
		Adapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// On a 1080 px wide screen at density 3, 16dp is 48 px, which leaves 1032 px.
		int width = getResources().getDisplayMetrics().widthPixels - dip2px(this, 16f);
		int widthMeasure = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is inflated fresh with a null convertView, so every reply is inflated once
			// more each time the height is adjusted.
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(widthMeasure, 0);
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		// Dividers sit only between rows. With 3 rows of 100 px and a 2 px divider this gives
		// 300 + 2 * (3 - 1) = 304 px.
		totalHeight = totalHeight + (listView.getDividerHeight() * (adapter.getCount()-1));
		ViewGroup.LayoutParams layoutParams = this.listView.getLayoutParams();
		layoutParams.height = totalHeight ;
		this.listView.setLayoutParams(layoutParams);
	}

	private void initData() {


	}



	/**
	 * Hides the soft keyboard from whichever view has focus. It does nothing when the input method
	 * is inactive or no view has focus. With HIDE_NOT_ALWAYS, a keyboard shown with SHOW_FORCED
	 * stays up.
	 */
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && getCurrentFocus()!=null)
		{
			if (getCurrentFocus().getWindowToken()!=null)
			{
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	/**
	 * Looks up the views and starts the page in the loading state, with the scroll view hidden and
	 * the loading view shown until loadDetail answers. It also installs the delete-top and
	 * keyboard listeners.
	 */
	private void bindViews() {
		listView = (ListView) findViewById(R.id.listView);
		scrollView = (CustomScrollView) findViewById(R.id.sv_scroll);
		// Registers the activity as the scroll listener, although only onScrollToEnd acts on it,
		// and only by logging.
		scrollView.setOnScrollChangeListener(this);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.codeTxtAppTitle);
		sendCommentText = (TextView) findViewById(R.id.send_comment);
		nameText = (TextView) findViewById(R.id.name1);
		contentText = (TextView) findViewById(R.id.content1);
		timeText = (TextView)findViewById(R.id.time1);
		zanLayout = (LinearLayout)findViewById(R.id.ll_zan);
		msgLenText = (TextView)findViewById(R.id.msg_len);
		zanLenText = (TextView)findViewById(R.id.zan_len);
		deleteText = (TextView)findViewById(R.id.delete_tv);
		cancelText = (TextView)findViewById(R.id.cancel_tv);
		zanImage = (ImageView)findViewById(R.id.zan_img);
		loadingLayout = (LinearLayout)findViewById(R.id.ll_loading);
		popBox = (RelativeLayout)findViewById(R.id.rl_pop_box);
		editLayout = (LinearLayout)findViewById(R.id.et_edit);
		gridView = (MyGridView)findViewById(R.id.gridview);
		deleteTopLayout = (LinearLayout)findViewById(R.id.ll_box_delete_top);

		scrollView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		editText = (EditText) findViewById(R.id.tetv_edit);

		avatarImage = (RoundHomeImgView) findViewById(R.id.iv_image1);
		deleteTopLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(msg != null && memberId == msg.getCreatedUserId()){

					// Only the member who created the message can open the delete popup for it.
					// This handler does nothing until loadDetail has set msg.
					pendingAction =1;
					popBox.setVisibility(View.VISIBLE);
					editLayout.setVisibility(View.GONE);
				}
			}
		});
		// Detects the soft keyboard by comparing the root view's height with the bottom of the
		// visible window frame. A gap above 200 px counts as shown: on a 2000 px root with the
		// keyboard covering 800 px, r.bottom is 1200 and the gap is 800.
		editLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				editLayout.getWindowVisibleDisplayFrame(r);
				int screenHeight = editLayout.getRootView().getHeight();
				int heightDifference = screenHeight - r.bottom;
				// 如果高度差超过某个域值
				if (heightDifference > 200) {
					// When the keyboard shows, the send text appears and the edit box gets weight
					// 9 with no right margin to make room for it. When it hides, the box returns
					// to weight 1 with 40 px margins on both sides.
					if (!keyboardShown) {
						keyboardShown = true;
						sendCommentText.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.MATCH_PARENT, 9);
						lp.setMargins(40,20,0,20);
						editText.setLayoutParams(lp);
						Log.e("TAG", "onGlobalLayout: 软键盘显示");
						// 软键盘显示
					}
				} else {
					if (keyboardShown) {
						keyboardShown = false;
						sendCommentText.setVisibility(View.GONE);
						ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.MATCH_PARENT, 1);
						lp.setMargins(40,20,40,20);
						editText.setLayoutParams(lp);
						Log.e("TAG", "onGlobalLayout: 软键盘隐藏");
						// 软键盘隐藏
					}
				}
			}
		});


	}

	/**
	 * Records a KUBAO_REPLY analytics event with the app version and platform. It then posts the
	 * member, message id, message author and text. Unlike the other requests, it checks a boolean
	 * success field rather than code, and on success it clears the box and reloads.
	 */
	private void submitReply(String text) {
		// The send button sets submitting before calling this method, so this early return must
		// clear the flag or later sends would stay blocked.
		if(msg == null){
			submitting = false;
			return;
		}
		Map<String, Object> segmentation = new HashMap<String, Object>();
		segmentation.put("appVersion", "Android" + CrashApplication.version);
		segmentation.put("appPlat", "Android");
		Countly.sharedInstance().events().recordEvent("KUBAO_REPLY", segmentation, 1);
		final String url = UrlBuilder.appendAppParams("https://api.vault.example/apiv3/app/a2i/msg/addReply");
		Map<String, String> formParams = new HashMap<String, String>();
		formParams.put("uid",String.valueOf(memberId));
		formParams.put("msgid",String.valueOf(msg.getId()));
		formParams.put("msguid",String.valueOf(msg.getCreatedUserId()));
		formParams.put("content",text);
		formParams.put("source","Android");
		Log.e("TAG", "submitComment: "+formParams );
		new AuthRequest(context, Request.Method.POST, url, "msg_addreply", formParams, "", false) {

			@Override
			public void onError(VolleyError volleyError) {
				// Every path through both callbacks clears submitting, including a response that
				// fails to parse.
				submitting = false;
				volleyError.printStackTrace();
			}

			@Override
			public void onSuccess(String json) {
				Log.i("result", json);
				try {
					submitting = false;
					JSONObject result = new JSONObject(json);
					if (result.getBoolean("success")){
						editText.setText("");
						loadDetail();
					}else{
						Toast.makeText(context,result.getString("message"),Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					submitting = false;
				}
			}
		};

	}
	/**
	 * Sends a like with the same analytics and form fields as a reply, minus the content. The
	 * client sends the same request on every tap, and code 0 triggers a reload that brings back
	 * the new like count and icon.
	 */
	private void addLike(){
		if(msg == null){
			return;
		}
		Map<String, Object> segmentation = new HashMap<String, Object>();
		segmentation.put("appVersion", "Android" + CrashApplication.version);
		segmentation.put("appPlat", "Android");
		Countly.sharedInstance().events().recordEvent("KUBAO_ZAN", segmentation, 1);
		final String url = UrlBuilder.appendAppParams("https://api.vault.example/apiv3/app/a2i/msg/addLike");
		Map<String, String> formParams = new HashMap<String, String>();
		formParams.put("uid",String.valueOf(memberId));
		formParams.put("msgid",String.valueOf(msg.getId()));
		formParams.put("msguid",String.valueOf(msg.getCreatedUserId()));
		formParams.put("source","Android");
		Log.e("TAG", "submitComment: "+formParams );
		new AuthRequest(context, Request.Method.POST, url, "msg_addLike", formParams, "", false) {

			@Override
			public void onError(VolleyError volleyError) {
				volleyError.printStackTrace();
				// Network errors show a fixed "操作失败" toast, while a nonzero code only skips the
				// reload.
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String json) {
				try {
					JSONObject result = new JSONObject(json);
					if (result.getInt("code") == 0){

						loadDetail();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

	}
	/**
	 * Returns the full display width in pixels from the default display, and GoalImageAdapter uses
	 * it to size its grid cells.
	 */
	public final int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}
	/**
	 * Reads msg's reply list on every call instead of holding its own copy, so it needs msg to be
	 * non-null and always reflects the current message.
	 */
	public class ReplyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return msg.getReplyList().size();
		}

		@Override
		public Object getItem(int position) {
			return msg.getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReplyViewHolder holder;
			// Inflates a row only when there is nothing to recycle. The ReplyViewHolder stored as
			// the tag saves repeated findViewById calls on reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.topic_msg_item_gray, parent, false);
				holder = new ReplyViewHolder();
				convertView.setBackgroundColor(getResources().getColor(R.color.colorTransparentGray));
				holder.timeText = (TextView) convertView.findViewById(R.id.time);
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.contentText = (TextView) convertView.findViewById(R.id.content);
				holder.avatarImage = (RoundHomeImgView) convertView.findViewById(R.id.iv_image);


				convertView.setTag(holder);
			} else {
				holder = (ReplyViewHolder) convertView.getTag();
			}
			// Errors while filling a row are only logged. The row is returned with whatever was
			// set before the error, which can include text left from a recycled row.
			try {
				holder.nameText.setText(msg.getReplyList().get(position).getUserName());
				holder.timeText.setText(msg.getReplyList().get(position).getCreatedAt());
				holder.contentText.setText(msg.getReplyList().get(position).getContent());
				ImageLoader.getInstance().displayImage(msg.getReplyList().get(position).getUserPhoto(), holder.avatarImage, imageOptions);
				Log.i("size=",msg.getReplyList().get(position).getUserPhoto()+"");



			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Builds the delete confirmation from a shared dialog layout and hides its two secondary title
	 * lines. The title is the same whether a message or a reply is being deleted, and
	 * pendingAction decides which request the delete button sends.
	 */
	public void dialog(){
		dialogView = LayoutInflater.from(this).inflate(R.layout.count_vip_delete_dialog,null);
		TextView okButton = (TextView) dialogView.findViewById(R.id.delete);
		TextView noButton = (TextView) dialogView.findViewById(R.id.cancel);
		TextView title1 =(TextView) dialogView.findViewById(R.id.title1);
		TextView title2 =(TextView) dialogView.findViewById(R.id.title2);
		TextView title3 =(TextView) dialogView.findViewById(R.id.title3);
		okButton.setText("删除");
		okButton.setTextColor(getResources().getColor(R.color.blue));
		noButton.setTextColor(getResources().getColor(R.color.colorTextG4));
		title1.setText("确定删除评论吗？");
		title2.setVisibility(View.GONE);
		title3.setVisibility(View.GONE);
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pendingAction == 1){
					deleteComment();
				} else{
					deleteReply();
				}
				dialog.dismiss();
			}
		});
		// Sets the content view after show(), since AlertDialog installs its own layout when it is
		// first shown and would replace one set earlier.
		dialog = new AlertDialog.Builder(this, R.style.home_dialog).create();
		dialog.show();
		dialog.setContentView(dialogView);
	}
	/**
	 * Grid adapter for image thumbnails. Each cell is a square about one third of the usable width
	 * and loads its thumbnail with a fade-in listener. Tapping a cell opens the image pager at
	 * that position over the paths of all the images.
	 */
	public class  GoalImageAdapter extends BaseAdapter {

		public LayoutInflater inflater;
		public Context context;
		public List<GoalImage> images;
		public ImageLoadingListener imageCache = new FadeInDisplayListener();
		public ImageLoader imageLoader = ImageLoader.getInstance();
		public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_fail)
				.showImageForEmptyUri(R.drawable.load_fail)
				.showImageOnFail(R.drawable.load_fail)
				.cacheInMemory(true).cacheOnDisk(true).build();

		public GoalImageAdapter(Context context , List<GoalImage> images) {
			this.context = context;
			this.images = images;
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
		public View getView( final int position, View convertView, ViewGroup parent) {

			View view = inflater.inflate(R.layout.grid_item, parent,false);
			ImageView picImage = (ImageView) view.findViewById(R.id.pic_iv);
			//在这里设置控件宽高
			int width = getScreenWidth(context);
			ViewGroup.LayoutParams lp = picImage.getLayoutParams();
			// Cell side is (screen width - 4 × dimension - 45) / 3. If the dimension were 30 px on
			// a 1080 px screen, that gives (1080 - 120 - 45) / 3 = 305 px, with the cast
			// truncating before the division.
			lp.width = ((int)(width- context.getResources().getDimension(R.dimen.top_bar_progressbar_width)*4 - 45))/3;
			lp.height = ((int)(width- context.getResources().getDimension(R.dimen.top_bar_progressbar_width)*4 - 45))/3;
			picImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if(images.size() > 0){
				imageLoader.displayImage(images.get(position).getThumb(), picImage, imageOptions, imageCache);
				picImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the tapped position, flag true and every image's path, so the
						// pager starts at the tapped image within the full set.
						ImagePickerParams params = new ImagePickerParams();
						params.setPosition(position);
						params.setFlag(true);
						List<String> paths = new ArrayList<String>();
						for(GoalImage image:images){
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
	/**
	 * Converts dp to px, rounding to the nearest pixel: 5dp at density 1.5 is 7.5, plus 0.5 gives
	 * 8.0, which truncates to 8.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	public static class ReplyViewHolder {
		public RoundHomeImgView avatarImage;
		public TextView nameText,timeText,contentText;
	}
	/**
	 * Scroll callbacks from CustomScrollView. Scroll changes and reaching the start are ignored,
	 * and reaching the end only logs.
	 */
	@Override
	public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
	}

	@Override
	public void onScrollToStart() {
	}

	@Override
	public void onScrollToEnd() {
		Log.e("TAG", "onScrollToEnd: ====================out");

	}
	/**
	 * The first back press (repeat count 0) does the same broadcast and finish as the back button.
	 * It returns false for every key without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(msg != null){
				Intent intent = new Intent();
				intent.putExtra("rate", msg);
				intent.setAction("refresh_infor_pl2");
				sendBroadcast(intent);
			}
			finish();
		}

		return false;
	}

	/**
	 * Forces fontScale to 1 on every lookup, so text ignores the system font-size setting. The
	 * configuration is rewritten only when it differs. adjustListHeight and both adapters fetch
	 * resources through this override too.
	 */
	@Override
	public Resources getResources() {
		final Resources resources = super.getResources();
		if(resources != null) {
			Configuration config = resources.getConfiguration();
			if(config != null && config.fontScale != 1.0f) {
				config.fontScale = 1.0f;
				resources.updateConfiguration(config, resources.getDisplayMetrics());
			}
		}
		return resources;
	}
	/**
	 * Countly's activity tracking starts here and stops in onStop, following the activity's
	 * visible lifetime.
	 */
	@Override
	public void onStart () {
		super.onStart();
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop () {
		super.onStop();
		Countly.sharedInstance().onStop();
	}



}
