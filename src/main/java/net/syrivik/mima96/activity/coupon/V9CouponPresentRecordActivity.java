/*
 * Shows a paged list of coupons the current user has given away, and lets the user cancel a gift
 * that has not been claimed yet. getRegisterList fetches one page per request, using the user id
 * and pageNo, and appends the rows to couponItems. CouponAdapter reads that same list. A swipe
 * refresh reloads from page 1, and scrolling onto the footer row fetches the next page. The
 * loading and noMoreData flags stop duplicate or useless requests. Tapping a row's present text
 * stores its coupon id in couponId and opens dialog(), whose cancel request reloads page 1 and
 * marks needResult, so going back returns result code 1.
 */
package net.syrivik.mima96.activity.coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.bumptech.glide.Glide;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V9CouponPresentRecordActivity extends Activity{
	private ListView listView;
	private CouponAdapter adapter;
	/**
	 * Passed to CouponAdapter as the same list instance, so getRegisterList only has to clear or
	 * append here and then call notifyDataSetChanged.
	 */
	private List<JSONObject> couponItems = new ArrayList<JSONObject>();
	int uid;
	Context context;
	LinearLayout headerView, footerView;
	/**
	 * loading is true while a next-page request is in flight. noMoreData is set once a later page
	 * comes back empty. needResult is set after a successful cancel, so that leaving the screen
	 * reports result code 1.
	 */
	boolean loading, noMoreData, needResult;
	TextView footerText;
	SwipeRefreshLayout refreshLayout;
	ProgressBar progressBar;
	private LayoutInflater inflater;
	/**
	 * The page being requested. It is raised before a next-page request and lowered again if that
	 * request fails, so it always names the last page loaded.
	 */
	int pageNo = 1;
	int maxPage = 1;
	TextView warning;
	ImageView emptyImage;
	LinearLayout emptyView;
	private ProgressBar footerProgress;
	private DisplayImageOptions imageOptions;
	AlertDialog alertDialog;
	RelativeLayout top_relative_layout;
    private String lastParam = "";
	private ImageButton back_btn;
	private int pendingCount = 0;
	private String dateText = "";
	private String timeText = "";
	private String nameText = "";
	private String codeText = "";
	private String valueText = "";
	private String typeText = "";
	private String tagText = "";
	private View mView;
    /**
     * Written by the row click listener just before dialog() is called. dialog() then reads it
     * when building the cancel URL.
     */
    private int couponId;//点击删除图标的的那个优惠券id
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_coupon_present);
		StatusBarHelper.setStatusBar(this, true);
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder)
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
		context = this;
		// The same uid is used in both the list URL and the cancel URL.
		uid = CrashApplication.getInstance().getUid();
		inflater = getLayoutInflater();
		WindowManager WM = (WindowManager) this.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		WM.getDefaultDisplay().getMetrics(dm);
        // initViews must run first because bindListeners attaches listeners to the views it finds,
        // and getRegisterList needs the adapter and footer to exist.
        initViews();
		bindListeners();
		getRegisterList();
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled. Repeats produced by holding the key down are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Tells the caller that a coupon was cancelled here, so it can refresh.
			if (needResult) {
                setResult(1, new Intent());
            }
			finish();

		}
		return false;

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts Countly session tracking for this activity, paired with the onStop call below.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
	public final void bindListeners() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Behaves the same as the hardware back key in onKeyDown.
				if (needResult) {
					Intent ii = new Intent();
                    setResult(1, ii);
				}
				finish();
			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts paging: page 1 clears couponItems on success, and clearing
				// noMoreData lets scroll loading resume.
				pageNo = 1;
				noMoreData = false;
				getRegisterList();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				Log.i("listView", "onScrollStateChanged");
				if (scrollState == SCROLL_STATE_IDLE) {
					Log.i("listView_position", String.valueOf(absListView.getLastVisiblePosition()));
					Log.i("listView_isLoad2", String.valueOf(loading));
					Log.i("listView_isNoMore2", String.valueOf(noMoreData));
					// The last visible position includes the footer row. For example, with 12
					// coupons getCount is 13, so stopping on position 12 loads the next page. The
					// >= 10 check keeps very short lists from paging.
					if (absListView.getLastVisiblePosition() >= 10 && absListView.getLastVisiblePosition()
							== absListView.getCount() - 1
							&& ! loading && !noMoreData) {
						// Setting loading before the request blocks a second scroll event from
						// asking for the same page.
						pageNo++;
						loading = true;
						footerText.setText(getString(R.string.jmui_loading));
						footerProgress.setVisibility(View.VISIBLE);
						footerText.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						getRegisterList();
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	//删除转增优惠券弹出框
	public void dialog(){

		// Built again on every call, so each dialog gets fresh views and click listeners.
		mView = LayoutInflater.from(context).inflate(R.layout.count_vip_delete_dialog, null);

		TextView ok = (TextView) mView.findViewById(R.id.delete);
		TextView cancel = (TextView) mView.findViewById(R.id.cancel);//取消
		TextView warningText = (TextView) mView.findViewById(R.id.title1);
		TextView t2 = (TextView) mView.findViewById(R.id.title2);
		TextView t3 = (TextView) mView.findViewById(R.id.title3);
		// This view only dismisses the dialog and sends nothing.
		ok.setText("再想想");
		cancel.setText(getString(R.string.coupon_move_cancel));
		warningText.setText(getString(R.string.coupon_warning));
		warningText.setGravity(Gravity.CENTER);
		t2.setVisibility(View.GONE);
		t3.setVisibility(View.GONE);
		// This view sends the cancel request. It dismisses the dialog first and reports the
		// outcome as a toast.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// The URL uses couponId, which the row click stored before this dialog opened.
				String url = UrlBuilder.appendAppParams("https://api.shop.example/apiv3/app/a2i/coupon/transfer/cancel/" + uid + "/" + couponId);
				Log.i("url=",url);
				new AuthRequest(context, Request.Method.GET, url, "", false) {
					@Override
					public void onError(VolleyError error) {
						ToastUtil.showCenterToast(context, getString(R.string.load_fail));
						error.printStackTrace();
					}
					@Override
					public void onSuccess(String response) {
						try {
							JSONObject responseJsonObject = new JSONObject(response);
							ToastUtil.showCenterToast(context, responseJsonObject.getString("message"));
							// Reloads from the first page so the cancelled coupon is shown with
							// its new status. A parse failure here shows load_fail, and the list
							// is reloaded all the same.
							pageNo = 1;
							noMoreData = false;
							// Only a successfully parsed response sets needResult. The failure
							// branch below reloads the list but leaves the flag as it was.
							needResult = true;
							progressBar.setVisibility(View.GONE);
							getRegisterList();
						} catch (Exception e) {
							ToastUtil.showCenterToast(context, getString(R.string.load_fail));
							pageNo = 1;
							noMoreData = false;
							getRegisterList();
						}
					}
				};
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		// setContentView is called after show() because show() installs the dialog's default
		// layout. Calling it earlier would be overwritten.
		alertDialog = new AlertDialog.Builder(context,R.style.home_dialog).create();
		alertDialog.show();
		alertDialog.setContentView(mView);

	}

	public void getRegisterList() {
        // The current pageNo is sent as a query parameter. The response is handled by the
        // onSuccess and onError overrides below.
        String url = UrlBuilder.appendAppParams("https://api.shop.example/apiv3/app/a2i/coupon/transfer/list/" + uid + "?pageNo=" + pageNo);
        Log.i("url=",url);
        new AuthRequest(context, Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
				// Resets the paging flags so that a later scroll or refresh can try again.
				loading = false;
				noMoreData = false;
				// Undoes the increment done by the scroll listener. For example, if page 3 fails,
				// pageNo goes back to 2 and the next scroll asks for page 3 again. Page 1 is never
				// lowered.
				if (pageNo > 1) {
					pageNo = pageNo - 1;
				}
				refreshLayout.setRefreshing(false);
				progressBar.setVisibility(View.GONE);
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
				footerProgress.setVisibility(View.GONE);
				ToastUtil.showCenterToast(context, getString(R.string.load_fail));
                error.printStackTrace();
            }
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
				// The list is cleared before the body is parsed. If a page-1 response fails to
				// parse, the list is left empty.
				if (pageNo == 1) {
					couponItems.clear();
			}

            loading = false;
            refreshLayout.setRefreshing(false);
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject responseJsonObject = new JSONObject(response);
                final ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                JSONObject resultObject = responseJsonObject.getJSONObject("data");
                JSONArray array = resultObject.getJSONArray("list");
                // totalNum is the length of this same array, so in the else branch it is always 0
                // and only the pageNo check matters.
                int totalNum = array.length();
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        couponItems.add(item);
                    }
                    footerText.setVisibility(View.GONE);
                    footerProgress.setVisibility(View.GONE);
                } else {
                    // An empty first page shows the no-more-data text but leaves noMoreData false,
                    // so a later scroll can still request page 2.
                    if (pageNo == 1 && totalNum == 0) {
                        footerText.setText(getString(R.string.message_board_no_more_data));
						footerProgress.setVisibility(View.GONE);
					} else {
						// An empty later page stops scroll loading until a refresh clears the
						// flag.
						noMoreData = true;
						footerText.setVisibility(View.VISIBLE);
						footerProgress.setVisibility(View.GONE);

						footerText.setText(getString(R.string.message_board_no_more_data));

					}
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				// Rolls back the page number, as onError does, so the failed page is requested
				// again next time.
				if (pageNo > 1) {
					pageNo = pageNo - 1;
				}
				adapter.notifyDataSetChanged();
				e.printStackTrace();
			}
			}
		};

	}

	/**
	 * Gives the ListView a fixed height equal to the total height of all its rows. Each row is
	 * built through the adapter only to be measured.
	 */
	public final void setListViewHeight (ListView listView) {

		CouponAdapter listViewAdapter =
				(CouponAdapter) listView.getAdapter();

		if (listViewAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listViewAdapter.getCount(); i++) {
			View listItem = listViewAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
			// natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows. For example, 3 rows of 100 px with a 2 px
		// divider give 300 + 2 × 2 = 304.
		params.height = totalHeight + (listView.getDividerHeight()
				* (listViewAdapter.getCount() - 1));
		listView.setLayoutParams(params);

	}



	public final void initViews() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		listView = (ListView) findViewById(R.id.listView);
		warning = (TextView) findViewById(R.id.warning);
		progressBar = (android.widget.ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		headerView = (LinearLayout) inflater.inflate(R.layout.invite_list_header,
				null, false);

		// The adapter is set before the footer is added, and it shares couponItems with the fetch
		// code.
		adapter = new CouponAdapter(couponItems);
		listView.setAdapter(adapter);

		footerView = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer,
				null, false);
		footerProgress = (ProgressBar) footerView .findViewById(R.id.list_footer_progress);
		footerText = (TextView) footerView .findViewById(R.id.tvFooterMore);
		footerText.setText("");
		// The footer holds the loading spinner and the no-more-data text. It also counts in
		// AbsListView.getCount, which is what the scroll check relies on.
		listView.addFooterView(footerView);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);

		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}


	/**
	 * Binds one JSON coupon object per row, using the ViewHolder pattern. Row layout depends on
	 * transferStatus.
	 */
	public class CouponAdapter extends BaseAdapter {
		ImageLoader imageLoader = ImageLoader.getInstance();
        ImageLoadingListener imageCache = new FadeInDisplayListener();
		DisplayImageOptions displayOptions;
		private List<JSONObject> items;

		public CouponAdapter(List<JSONObject> items) {

			displayOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading)
					.showImageForEmptyUri(R.drawable.placeholder)
					.showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
			this.items = items;
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, because the JSON objects have no stable id at
			// this level.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row is inflated only when there is no recycled view. Its child views are found
			// once and cached in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.v9_coupon_present_item,
						null);
                holder.titleText = (TextView) convertView
                        .findViewById(R.id.coupon_title);
                holder.timeText = (TextView) convertView
                        .findViewById(R.id.coupon_time);
                holder.getNoText = (TextView) convertView
                        .findViewById(R.id.get_no);
                holder.peopleText = (TextView) convertView.findViewById(R.id.people);
                holder.presentText = (TextView) convertView.findViewById(R.id.present_tv);
                holder.priceText = (TextView) convertView.findViewById(R.id.price);
                holder.snText = (TextView) convertView.findViewById(R.id.sn);
                holder.sourceText = (TextView) convertView.findViewById(R.id.transferSource);
                holder.couponImage = (ImageView) convertView.findViewById(R.id.imageView);
                holder.stateImage = (ImageView) convertView.findViewById(R.id.coupon_state_img);
                holder.couponLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_relativelayout);
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);


				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Log.i("TAG", System.currentTimeMillis() + "");
			final JSONObject item = items.get(position);
							
			// A recycled row may still show a stamp or hidden content from an earlier item, so
			// both are reset before binding.
			holder.stateImage.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.VISIBLE);

			try {
                holder.priceText.setText(String.valueOf(item.getInt("price")));
                // transferStatus arrives as a string and is parsed. A non-numeric value throws,
                // and the catch below skips the rest of this block.
                if (Integer.valueOf(item.getString("transferStatus")) == 0) {
					//未被领
					holder.peopleText.setText("未" + getString(R.string.coupon_get_zh));
					holder.peopleText.setVisibility(View.VISIBLE);
					holder.getNoText.setVisibility(View.GONE);
					holder.presentText.setVisibility(View.VISIBLE);
				}else if (Integer.valueOf(item.getString("transferStatus")) == 1) {
					//已被领
					holder.peopleText.setText(item.getString("targetUserName"));
					holder.getNoText.setVisibility(View.GONE);
					holder.peopleText.setVisibility(View.VISIBLE);
					holder.presentText.setVisibility(View.GONE);
					holder.stateImage.setVisibility(View.VISIBLE);
					// Chooses the stamp by comparing the status name text. Any other name gets the
					// claimed stamp.
					if ("已使用".equals(item.getString("couponStatusName"))){
						holder.stateImage.setBackgroundResource(R.drawable.yishiyong);
					}else {
						holder.stateImage.setBackgroundResource(R.drawable.yilingqu);
					}
				}else {
					holder.getNoText.setText("已取消");
					holder.peopleText.setVisibility(View.GONE);
					holder.getNoText.setVisibility(View.VISIBLE);
					holder.presentText.setVisibility(View.GONE);
				}
                // expiredAt and sn are optional, and their text is cleared when the value is
                // absent.
                if (!item.isNull("expiredAt")){
                    holder.timeText.setText(getString(R.string.coupon_use_time) + item.getString("expiredAt") + "前");
                } else {
                    holder.timeText.setText("");
                }
                holder.titleText.setText(item.getString("title"));
                if (!item.isNull("sn")){
                    holder.snText.setText(getString(R.string.quanhao) + item.getString("sn"));
                } else {
                    holder.snText.setText("");
                }

			} catch (Exception e) {
				e.printStackTrace();
			}
            try {
                // A missing, null or blank newCover falls back to the bundled background. Glide
                // loads the image off the main thread.
                if (!item.isNull("newCover") && StringUtils.isNotBlank(item.getString("newCover"))) {
                    Glide.with(context).load(item.getString("newCover")).into(holder.couponImage);
                } else {
                    holder.couponImage.setImageResource(R.mipmap.coupon_bg);
                }
            } catch (Exception e) {
                holder.couponImage.setImageResource(R.mipmap.coupon_bg);
            }
            // The listener is set again on every bind, so it captures the item now at this
            // position and not the one a recycled row last held.
            holder.presentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The id is stored before dialog() runs, because the cancel URL reads it
                        // from the field. A missing id skips the dialog.
                        couponId = item.getInt("id");
                        dialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            return convertView;
		}

		public class ViewHolder {
			private TextView titleText, timeText, getNoText,peopleText,presentText,priceText,snText;
            private TextView sourceText;
            private ImageView couponImage,stateImage;
            LinearLayout contentLayout;
            RelativeLayout couponLayout;
        }
	}
}
