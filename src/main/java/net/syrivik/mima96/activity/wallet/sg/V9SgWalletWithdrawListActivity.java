/*
 * Shows a member's paged list of wallet withdrawal records. onCreate finds the views, wires the
 * back button and a scroll listener, and requests page 1. loadRecords sends a GET whose URL
 * carries memberId and pageNumber; a response with code 0 passes its data.list array to
 * appendRecords, which turns each element into a UserGetmoney and adds it to withdrawList, the
 * list the adapter renders. The fields loading, noMore and pageNumber are shared state: the scroll
 * listener raises pageNumber and sets loading, appendRecords or endFailedLoad clear loading, and
 * endFailedLoad steps the page back. The static helpers read and write these fields for the
 * anonymous listener and request classes.
 */
package net.syrivik.mima96.activity.wallet.sg;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.finance.UserGetmoney;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9SgWalletWithdrawListActivity extends Activity{
	public Context context;
	
	public ListView listView;
	public ProgressBar fLoadingProgress;
	public TextView mLoadingScenicspotTextView;
	public ImageButton backButton;	
	
	
	public int memberId;
    /**
     * True while a next page is in flight, once the scroll listener has set it; the first load
     * never sets it. appendRecords or endFailedLoad clear it.
     */
    public boolean loading;
    /**
     * Set once a page after the first returns an empty list; nothing in this class clears it, so
     * the scroll listener stops asking for more pages.
     */
    public boolean noMore;
    /**
     * This same instance is handed to WithdrawAdapter in initView, so records appended here appear
     * once notifyDataSetChanged runs.
     */
    public List<UserGetmoney> withdrawList = new ArrayList<UserGetmoney>();
    public WithdrawAdapter adapter;
    /**
     * 1-based page index placed in the request URL; page 1 also clears withdrawList before its
     * records are appended.
     */
    public int pageNumber = 1;
    public TextView footerTextView;
    public ProgressBar footerProgressBar;
    public LayoutInflater inflater;
    public LinearLayout footerLinearLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_wallet_withdraw_list);
		StatusBarHelper.setStatusBar(this, true);
		//获取会员ID
		memberId = CrashApplication.getInstance().getMemberId();
		inflater = (LayoutInflater) LayoutInflater.from(this);
		context = this;
		
		// initView must run before bindEvents and loadRecords, because both use the views and
		// adapter it assigns; a null backButton would throw in bindEvents.
		initView();
		bindEvents();
		
		loadRecords();
		// The footer starts hidden; progress for the first page shows through the centre spinner
		// and text that initView made visible.
		hideFooter();
	}
	
	// 绑定事件
		public void bindEvents() {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			       
	            @Override
	            public void onScrollStateChanged(AbsListView view, int scrollState) {
	                // 当不滚动时
	                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	                	// 滚动到最后一项且已显示至少10项时加载下一页
	                    if(view.getLastVisiblePosition()>=10 && (view.getLastVisiblePosition() == view.getCount() - 1) && !isLoading(V9SgWalletWithdrawListActivity.this) && !isNoMoreData(V9SgWalletWithdrawListActivity.this)){
	                    	// The footer is itself a list row, so getCount includes it and the
	                    	// getCount() - 1 test means the footer is in view. With 20 records the
	                    	// count is 21, and the load fires when position 20 becomes visible.
	                    	setLoading(V9SgWalletWithdrawListActivity.this, true);
	                    	// The page is raised before the request so loadRecords builds its URL
	                    	// with the new number; if the request fails, endFailedLoad takes page
	                    	// 2 back to 1.
	                    	setPageNumber(V9SgWalletWithdrawListActivity.this, getPageNumber(V9SgWalletWithdrawListActivity.this) + 1);
	                        getFooterText(V9SgWalletWithdrawListActivity.this).setVisibility(View.VISIBLE);
	                        getFooterProgress(V9SgWalletWithdrawListActivity.this).setVisibility(View.VISIBLE);
	                        invokeLoadRecords(V9SgWalletWithdrawListActivity.this);
	                        getFooterText(V9SgWalletWithdrawListActivity.this).setText(getString(R.string.address_book_loading));
	                    }
	                }
	            }

	            @Override
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	                
	            }
	        });
		}
		
		// 初始化界面 ,和android系统view对应
		public void initView() {
			backButton = (ImageButton) findViewById(R.id.back_btn);
			listView = (ListView) findViewById(R.id.tixian_lv);
			fLoadingProgress = (ProgressBar) findViewById(R.id.tixian_progressBar);
			mLoadingScenicspotTextView = (TextView) findViewById(R.id.tixian_tv);

			fLoadingProgress.setVisibility(View.VISIBLE);
			mLoadingScenicspotTextView.setVisibility(View.VISIBLE);
			mLoadingScenicspotTextView.setText(getString(R.string.address_book_loading_pleas_wait));
			adapter = new WithdrawAdapter(context, withdrawList);
			listView.setAdapter(adapter);
			//加载更多
			footerLinearLayout = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
	        footerTextView = (TextView) footerLinearLayout.findViewById(R.id.tvFooterMore);
	        footerProgressBar = (ProgressBar) footerLinearLayout.findViewById(R.id.list_footer_progress);
	        // Once the footer is added it takes the last position of the ListView, which the
	        // scroll listener's end-of-list test relies on.
	        listView.addFooterView(footerLinearLayout);

		}
		
		
		public final void loadRecords() {
			// memberId and pageNumber are read when the request is built, so any change to
			// pageNumber must happen before this call.
			String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/sg/app/fc/user/getmoney/withdraw_record_list/" + memberId + "/" + pageNumber);
			new AuthRequest(context, Method.GET, url, "withdraw_record_list", false) {

				@Override
				public void onSuccess(String response) {
					try {

        				JSONObject jsonObject = new JSONObject(response);
        				int status = jsonObject.getInt("code");
						// Only code 0 counts as success, and the records then sit under data.list.
						if (status==0) {
							JSONObject o = jsonObject.getJSONObject("data");
							JSONArray array = o.getJSONArray("list");

							invokeAppendRecords(V9SgWalletWithdrawListActivity.this, array);
	                        // Runs after appendRecords has changed withdrawList, so the list
	                        // redraws with the new rows.
	                        getAdapter(V9SgWalletWithdrawListActivity.this).notifyDataSetChanged();
						}else{
		                     // A non-zero code shows the server's message and ends the load like an error.
		                     Toast.makeText(getActivityContext(V9SgWalletWithdrawListActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
		                     endFailedLoad();
		                }

					} catch (Exception e) {
						// Any JSON error, such as a missing code or data key, lands here and is
						// handled as a failed load.
						e.printStackTrace();
						endFailedLoad();
					}
				}

				@Override
				public void onError(VolleyError error) {
					error.printStackTrace();
					error.printStackTrace();
					// A network or HTTP failure ends the load the same way as a bad response.
					endFailedLoad();
				}
			};
		}

		/**
		 * adapter for listview 适配adapter
		 */

		public class WithdrawAdapter extends BaseAdapter {

			/**
			 * items is the activity's withdrawList reference itself, so it grows as appendRecords
			 * adds to it.
			 */
			public Context context;
			public List<UserGetmoney> items;

			public WithdrawAdapter(Context context, List<UserGetmoney> items) {
				this.context = context;
				this.items = items;
			}

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public UserGetmoney getItem(int arg0) {
				return items.get(arg0);
			}

			@Override
			public long getItemId(int arg0) {
				// The position doubles as the row id.
				return arg0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Each row is inflated once and then reused; the ViewHolder stored in the tag
				// saves repeated findViewById calls when convertView is recycled.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.v9_wallet_withdraw_item, null);
					holder = new ViewHolder();

					holder.nameView = (TextView) convertView.findViewById(R.id.name);
					holder.stateView = (TextView) convertView.findViewById(R.id.state);
					holder.timeView = (TextView) convertView.findViewById(R.id.time);
					holder.numberView = (TextView) convertView.findViewById(R.id.number);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				UserGetmoney records = items.get(position);
				holder.nameView.setText(records.getBankOpen());
				holder.timeView.setText(records.getCreatedAt());
				// Amounts show as outflows: a getmoney of 50 becomes a minus sign, then the
				// currency symbol string, then 50.
				holder.numberView.setText("-" +  V9SgWalletWithdrawListActivity.this.getString(R.string.currency_symbol_sg) + records.getGetmoney());
				holder.stateView.setText(records.getStatusName());
				// The colour is set only for the three status values awaiting (grey), passed
				// (result_points) and failed (red).
				if("awaiting".equals(records.getStatus())){
					holder.stateView.setTextColor(getResources().getColor(R.color.v9_default_gray));
				}else if("passed".equals(records.getStatus())){
					holder.stateView.setTextColor(getResources().getColor(R.color.result_points));
				}else if("failed".equals(records.getStatus())){
					holder.stateView.setTextColor(getResources().getColor(R.color.red));
				}

				return convertView;

			}

			public class ViewHolder {
				public TextView nameView;
				public TextView stateView;
				public TextView timeView;
				public TextView numberView;
			}

		};
		
		public final void hideFooter() {
			footerProgressBar.setVisibility(View.GONE);
            footerTextView.setVisibility(View.GONE);
		}
		
		 
		
	    public static String getDateToString(Date time) {   
	          // Formats only the calendar day in the fixed GMT+08:00 zone rather than the device
	          // zone, so an instant at 17:00 UTC prints as the next day.
	          DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	          df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	          return df.format(time);   
	     }
	    
	    public final void appendRecords(JSONArray array) {
	        try {
	            // Page 1 replaces the list so the first page never stacks on old rows; later pages
	            // append to it.
	            if (pageNumber == 1) {
	            	withdrawList.clear();
	            }

	            ObjectMapper mapper = new ObjectMapper();
	            // Ignoring unknown properties keeps extra JSON fields from the server from failing
	            // the UserGetmoney mapping.
	            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	            UserGetmoney userGetmoney;
	            int len = array.length();
	            if (array.length()>0) {
	                for (int i = 0; i < len; i++) {
	                    userGetmoney = mapper.readValue(array.getJSONObject(i).toString(), UserGetmoney.class);
	                    // contains compares with UserGetmoney.equals, so a record equal to one
	                    // already held is not added again.
	                    if (!withdrawList.contains(userGetmoney)) {
	                    	withdrawList.add(userGetmoney);
	                    }
	                }
	                // Any non-empty page hides both the centre loading indicators and the footer.
	                fLoadingProgress.setVisibility(View.GONE);
	                mLoadingScenicspotTextView.setVisibility(View.GONE);
	                hideFooter();
	            } else {
	                // The array is already empty here, so only the page decides: page 1 shows the
	                // no-data text in the centre, and a later page marks the end of the list.
	                if (pageNumber == 1 && array.length() == 0) {
	                	fLoadingProgress.setVisibility(View.GONE);
	                	mLoadingScenicspotTextView.setVisibility(View.VISIBLE);
	                	mLoadingScenicspotTextView.setText(getString(R.string.mimaku_no_data));
	                	hideFooter();
	                }else {
	                    // From here on the scroll listener will not request another page, and the
	                    // footer shows the end-of-list text without its spinner.
	                    noMore = true;
	                    footerTextView.setVisibility(View.VISIBLE);
	                    footerProgressBar.setVisibility(View.GONE);
	                    footerTextView.setText(getString(R.string.message_board_no_more_data));
	                }
	            }
	            // Reached on every path that did not throw, which lets the scroll listener request
	            // the next page.
	            loading = false;
	        } catch (Exception e) {
	            e.printStackTrace();
	            // A record that fails to parse aborts the page, but records earlier in the same
	            // array stay in withdrawList.
	            endFailedLoad();
	        }
	    }

	    /**
	     * Ends a failed page: the spinner goes, the error text shows, the footer hides and loading
	     * is cleared. This rolls back the increment made in the scroll listener, so a retry asks
	     * for the same page. Page 1 is kept as it is.
	     */
	    private void endFailedLoad() {
	        fLoadingProgress.setVisibility(View.GONE);
	        mLoadingScenicspotTextView.setText(getString(R.string.error_warning));
	        hideFooter();
	        loading = false;
	        if (pageNumber > 1) {
	            pageNumber--;
	        }
	    }

	    /**
	     * These static accessors take the activity as an explicit argument; the anonymous listener
	     * and request classes call them with V9SgWalletWithdrawListActivity.this.
	     */
	    public static WithdrawAdapter getAdapter(V9SgWalletWithdrawListActivity activity){
	    	return activity.adapter;
	    }
	    
	    public static Context getActivityContext(V9SgWalletWithdrawListActivity activity){
	    	return activity.context;
	    }
	    
	    public static ProgressBar getFooterProgress(V9SgWalletWithdrawListActivity activity){
	    	return activity.footerProgressBar;
	    }
	    
	    public static int getPageNumber(V9SgWalletWithdrawListActivity activity){
	    	return activity.pageNumber;
	    }
	    
	    public static void setPageNumber(V9SgWalletWithdrawListActivity activity, int i){
	    	activity.pageNumber = i;
	    }
	    
	    public static boolean isLoading(V9SgWalletWithdrawListActivity activity){
	    	return activity.loading;
	    }

	    public static void setLoading(V9SgWalletWithdrawListActivity activity, boolean is){
	    	activity.loading = is;
	    }

	    public static TextView getFooterText(V9SgWalletWithdrawListActivity activity){
	    	return activity.footerTextView;
	    }

	    public static ProgressBar getLoadingBar(V9SgWalletWithdrawListActivity activity){
	    	return activity.fLoadingProgress;
	    }
	    
	    public static TextView getStatusText(V9SgWalletWithdrawListActivity activity){
	    	return activity.mLoadingScenicspotTextView;
	    }
	    
	    public static boolean isNoMoreData(V9SgWalletWithdrawListActivity activity){
	    	return activity.noMore;
	    }
	    
	    public static void invokeLoadRecords(V9SgWalletWithdrawListActivity activity){
	    	activity.loadRecords();
	    }

	    public static void invokeHideFooter(V9SgWalletWithdrawListActivity activity){
	    	activity.hideFooter();
	    }

	    public static void invokeAppendRecords(V9SgWalletWithdrawListActivity activity, JSONArray jsonArray){
	    	activity.appendRecords(jsonArray);
	    }
	    

}
