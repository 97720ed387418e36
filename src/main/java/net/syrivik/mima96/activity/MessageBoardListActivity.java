/*
 * Shows a paged list of feedback messages for the current member, each with its optional reply, a
 * time text and up to three photo thumbnails. onCreate asks for page 1, and the scroll listener
 * asks for the next page when scrolling stops at the last row, guarded by the loading and
 * noMoreData flags. Each response body is read with org.json down to data.list, and every element
 * is mapped to MessageBoard with Jackson and added to the messageBoards list that the row adapter
 * reads. On any failure pageNo is stepped back, so the next scroll asks for the same page again.
 * Photo cells come from a nested grid adapter that loads images through the shared ImageLoader and
 * opens an image pager on tap.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.imagepreview.ImagePickerParams;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.ImageUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.MessageBoard;
import net.syrivik.mima96.ui.MyGridView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageBoardListActivity extends Activity{
	private String className = getClass().getSimpleName();
	private MessageBoardAdapter adapter;
	/**
	 * Filled by the response handler and read by the row adapter; entries stay in arrival order
	 * and duplicates by MessageBoard.equals are skipped.
	 */
	private ArrayList<MessageBoard> messageBoards = new ArrayList<>();
	/**
	 * One-based page number sent in the query string; raised before each follow-up request and
	 * lowered again on failure, but never below 1.
	 */
	private int pageNo;
	private LayoutInflater inflater;
	private long lastRefreshTime = 0;
	private int memberId;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener imageDisplayer = new FadeInDisplayListener();
	/**
	 * The same drawable is shown while loading, for an empty URI and on failure; images are cached
	 * both in memory and on disk.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.load_fail)
            .showImageForEmptyUri(R.drawable.load_fail)
            .showImageOnFail(R.drawable.load_fail)
            .cacheInMemory(true)
            .cacheOnDisk(true).build();
	private int screenWidthCache;
	
	// controls
	private ImageButton backButton;
	private ListView listView;
	private LinearLayout footerLayout;
	private ProgressBar loadProgress;
	private TextView footerMoreText;
	private ProgressBar footerProgress;
	/**
	 * Set true only by the scroll trigger and cleared by both callbacks, so at most one follow-up
	 * page request runs at a time.
	 */
	private Boolean loading = false;
	/**
	 * Set once a later page comes back empty; nothing here clears it, so from then on scrolling
	 * sends no more requests.
	 */
	private Boolean noMoreData = false;
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_list_layout);
		context = MessageBoardListActivity.this;
		inflater = LayoutInflater.from(MessageBoardListActivity.this);
		pageNo = 1;
		memberId = CrashApplication.getInstance().getMemberId();
		initViews();
		bindListeners();
		// The first request is sent without setting loading; loadProgress, shown in initViews, is
		// hidden by whichever callback runs.
		ajaxLoadList();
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
	
	
	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging is checked only when scrolling stops, and only once the last visible
				// position is at least 10, so a short list never asks for more. getCount includes
				// the footer row: with 15 messages the count is 16, and the request fires only
				// when position 15, the footer, is visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int lastVisibleItem = view.getLastVisiblePosition();
					if (lastVisibleItem >= 10) {
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
							if (!loading && !noMoreData) {
								// Raised before the call because ajaxLoadList builds its URL from
								// the current pageNo.
								pageNo++;
								loading = true;
								footerMoreText.setText(getString(R.string.jmui_loading));
								footerProgress.setVisibility(View.VISIBLE);
								ajaxLoadList();
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	/**
	 * Asks the window manager for the default display's current width in pixels; the grid adapter
	 * calls it for every cell it builds.
	 */
	private int computeScreenWidth(Context paramContext) {
		WindowManager localWindowManager = (WindowManager) paramContext.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);

		return localDisplayMetrics.widthPixels;
	}

	private void initViews() {
		backButton = (ImageButton)findViewById(R.id.back_btn);
		listView = (ListView)findViewById(R.id.listView);
		adapter = new MessageBoardAdapter();
		listView.setAdapter(adapter);
		loadProgress = (ProgressBar)findViewById(R.id.list_progressBar);
		loadProgress.setVisibility(View.VISIBLE);
		LinearLayout footerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
		footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
		listView.addFooterView(footerView);
		// The footer text stays hidden until a load ends with no data or fails.
		footerMoreText.setVisibility(View.GONE);// hide it by default
	}
	
	public void ajaxLoadList() {
		// memberId goes in the path and pageNo in the query; UrlBuilder adds the app parameters.
		String url = UrlBuilder.appendAppParams("https://api.feedback.example/apiv3/app/a2i/feedback/list/" + memberId + "?pageNo=" + pageNo);
		// Nothing else is called on this instance here; the two callbacks below get the response
		// body or the Volley error.
		new AuthRequest(context, Request.Method.GET, url, "feedback_list", false) {

			@Override
			public void onSuccess(String msgBody) {
				loadProgress.setVisibility(View.GONE);
				loading = false;
				// A page-1 response replaces the list instead of adding to it.
				if (pageNo == 1) {
					messageBoards.clear();
				}
				try {
					JSONObject jo = new JSONObject(msgBody);
					ObjectMapper mapper = new ObjectMapper();
					// Unknown JSON fields are ignored, so extra server fields do not break
					// mapping.
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					MessageBoard messageBoard;
					JSONArray jsonArray = jo.getJSONObject("data").getJSONArray("list");
					int length = jsonArray.length();
					// A non-empty page is added. An empty page 1 shows the no-data text but leaves
					// noMoreData false. An empty later page sets noMoreData, which stops further
					// paging.
					if (length > 0) {
						for (int i = 0; i < length; i++) {
							messageBoard = mapper.readValue(jsonArray.getJSONObject(i).toString(), MessageBoard.class);
							// contains relies on MessageBoard.equals, so an item repeated on two
							// pages is kept once.
							if (!messageBoards.contains(messageBoard)) {
								messageBoards.add(messageBoard);
							}
						}
						footerMoreText.setVisibility(View.GONE);
						footerProgress.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					} else if (pageNo == 1 && length == 0) {
						footerMoreText.setVisibility(View.VISIBLE);
						footerMoreText.setText(getString(R.string.message_board_no_more_data));
						footerProgress.setVisibility(View.GONE);
					} else {
						noMoreData = true;
						footerMoreText.setVisibility(View.VISIBLE);
						footerProgress.setVisibility(View.GONE);
						footerMoreText.setText(getString(R.string.message_board_no_more_data));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Stepping back makes the next scroll ask for the page that failed.
					if (pageNo > 1) {
						pageNo--;
					}
					footerProgress.setVisibility(View.GONE);
					footerMoreText.setVisibility(View.VISIBLE);
					footerMoreText.setText(getString(R.string.load_fail));
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				loadProgress.setVisibility(View.GONE);
				loading = false;
				// Same rollback as a parse failure; the list itself is left unchanged.
				if(pageNo  > 1){
					pageNo --;
				}
				footerProgress.setVisibility(View.GONE);
				footerMoreText.setVisibility(View.VISIBLE);
				footerMoreText.setText(getString(R.string.load_fail));
			}
		};
	}
	
	/**
	 * Binds each MessageBoard to a recycled row, keeping the row's child views in a ViewHolder
	 * stored as the view tag.
	 */
	private class MessageBoardAdapter extends BaseAdapter {
		
		private class ViewHolder {
			TextView contentText;
			TextView replyText;
			TextView timeText;
			MyGridView photoGrid;
		}

		@Override
		public int getCount() {
			return messageBoards.size();
		}

		@Override
		public Object getItem(int position) {
			return messageBoards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.message_board_item, null);
				viewHolder.contentText = (TextView) convertView.findViewById(R.id.message);
				viewHolder.replyText = (TextView) convertView.findViewById(R.id.reply_messge);
				viewHolder.timeText = (TextView) convertView.findViewById(R.id.time_user);
				viewHolder.photoGrid = (MyGridView) convertView.findViewById(R.id.gridview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (messageBoards.size() > 0) {
				final MessageBoard messageBoard = messageBoards.get(position);
				viewHolder.contentText.setText(messageBoard.getContent());
				// Only null gets the placeholder text; an empty reply string is shown as it is.
				if (messageBoard.getReplyContent() != null) {
					viewHolder.replyText.setText(messageBoard.getReplyContent());
				} else {
					viewHolder.replyText.setText(getString(R.string.messageBoardlistactivity_reply));
				}
				viewHolder.timeText.setText(messageBoard.getCreatedAt());
				// Non-blank URLs are collected in the order photo, photo2, photo3, and blank ones
				// are skipped, so the grid has no gaps.
				List<String> photoPaths = new ArrayList<String>();
				if (StringUtils.isNotBlank(messageBoard.getPhoto())) {
					photoPaths.add(messageBoard.getPhoto());
				}
				if (StringUtils.isNotBlank(messageBoard.getPhoto2())) {
					photoPaths.add(messageBoard.getPhoto2());
				}
				if (StringUtils.isNotBlank(messageBoard.getPhoto3())) {
					photoPaths.add(messageBoard.getPhoto3());
				}
				// With no photos the grid is hidden and no adapter is set; a recycled row may keep
				// its old grid adapter, but the grid stays hidden.
				if (photoPaths.size() == 0) {
					viewHolder.photoGrid.setVisibility(View.GONE);
					return convertView;
				} else {
					viewHolder.photoGrid.setVisibility(View.VISIBLE);
				}
				// A new adapter is set on every bind because rows are reused for different
				// messages.
				ImageGridAdapter imageGridAdapter = new ImageGridAdapter(MessageBoardListActivity.this.context, photoPaths);
				viewHolder.photoGrid.setAdapter(imageGridAdapter);
			}
			return convertView;
		}
	}
	
	/**
	 * Builds one square thumbnail per photo URL; getView inflates a fresh cell on every call and
	 * does not reuse convertView.
	 */
	class ImageGridAdapter extends BaseAdapter {
		private List<String> photoUrls;
		private Context context;
		private LayoutInflater inflater;

		ImageGridAdapter(Context context, List<String> photoUrls) {
			this.context = context;
			this.photoUrls = photoUrls;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return photoUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return photoUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View pv = inflater.inflate(R.layout.grid_item, parent, false);
			ImageView iv = (ImageView) pv.findViewById(R.id.pic_iv);

			int screenWidth = computeScreenWidth(context);
			// three thumbnails per row, minus four margins
			ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
			// The cast applies to the float difference before the integer division: with a 1080 px
			// screen and a 12.5 px dimension, 1080 - 50 = 1030, and 1030 / 3 = 343 px for both
			// width and height.
			layoutParams.width = (int) (screenWidth - context.getResources().getDimension(R.dimen.top_bar_progressbar_width) * 4) / 3;
			layoutParams.height = (int) (screenWidth - context.getResources().getDimension(R.dimen.top_bar_progressbar_width) * 4) / 3;

			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (photoUrls.size() > 0) {
				// Uses the shared display options and the fade-in listener.
				imageLoader.displayImage(photoUrls.get(position), iv, displayOptions, imageDisplayer);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImagePickerParams params = new ImagePickerParams();
						// Passes the tapped index and the full URL list, so the pager opens at the
						// tapped photo.
						params.setPosition(position);
						params.setFlag(true);
						params.setPaths(photoUrls);
						ImageUtil.startImagePager(context, params);
					}
				});
			}

			return pv;
		}
	}
}
