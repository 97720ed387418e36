/*
 * Shows a paged list of point records for the current member and one month, fetched with Volley as
 * JSON and mapped to UserInCome objects with Jackson. onCreate reads the member id and month,
 * builds the views, wires the scroll listener and requests page 1. Scrolling to the bottom raises
 * pageNo, sets loadingMore and requests the next page. The response handler appends unseen records
 * to scoreList, which the adapter shares, and month totals to monthTotals, which the adapter reads
 * for its group headers. Failed requests lower pageNo again so the same page is asked for next
 * time.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

/**
 * 积分明细
 */
public class InviteSocreListActivity extends Activity {
	public ListView listView;
	public int memberId;
	public TextView emptyText;
	public ProgressBar progressBar;
	//listView分页
	public InviteScoreAdapter adapter;		//listView适配器
	public LinearLayout footerView;		//listView尾部视图
	public TextView footerMoreText;		//查看更多
	public ProgressBar footerProgress;		//加载更多进度条
	/**
	 * Set true by the scroll listener just before a page request and cleared on every response
	 * path, so at most one page request is in flight from scrolling.
	 */
	public boolean loadingMore = false;	//是否正在加载更多
	/**
	 * Set only when a page after the first comes back empty and never cleared here, so paging
	 * stops for the life of this activity.
	 */
	public boolean noMoreData = false;	//是否已经没有更多数据
	/**
	 * One-based; raised before a request and lowered on failure, so a retry asks for the same
	 * page.
	 */
	public int pageNo = 1;			//页码
	public int pageCount;
	/**
	 * This same list instance is handed to the adapter, so it is cleared and appended in place
	 * rather than replaced.
	 */
	public List<UserInCome> scoreList=new ArrayList<UserInCome>();//积分列表
	/**
	 * One entry per month from "ymTotal"; the adapter matches rows to it by getYm.
	 */
	public List<UserInCome> monthTotals = new ArrayList<UserInCome>();
	public ImageButton backButton;			//返回按钮
	public LayoutInflater inflater;
	public TextView titleText;//标题
	public String month = "";
	public Context context;
	public boolean refreshing;
	public boolean listEnded;
	/**ajax加载积分明细数据**/
	public void ajaxLoadList() {
		// Builds the URL from memberId, pageNo and month, then passes it through
		// UrlBuilder.appendAppParams.
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/userpoint/list/"
				+ memberId + "?pageNo=" + pageNo+"&ym="+month);
		Log.i("url=",url);
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					progressBar.setVisibility(View.GONE);
					emptyText.setVisibility(View.GONE);
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
					
					JSONObject json = new JSONObject(response);
					// Page 1 replaces the lists while later pages append; the clearing runs before
					// the code check, so even a failed first-page response empties both lists.
					if (pageNo==1) {
						scoreList.clear();
						monthTotals.clear();
					}
					// On any code other than "0" the server message is toasted, loadingMore is
					// released and a raised page is lowered again.
					if("0".equals(json.getString("code"))){
						setLoadingMore(InviteSocreListActivity.this, false);
						JSONObject jsonObject = json.getJSONObject("data");
						JSONArray ymTotalArr = jsonObject.getJSONArray("ymTotal");
						JSONArray array = jsonObject.getJSONArray("list");
						int length = array.length();
						for (int i = 0; i < ymTotalArr.length(); i++) {
							JSONObject item = ymTotalArr.getJSONObject(i);
							UserInCome userInCome = mapper.readValue(item.toString(), UserInCome.class);
							// Duplicates are skipped as judged by UserInCome.equals, for both
							// totals and records.
							if(!monthTotals.contains(userInCome)){
								monthTotals.add(userInCome);
							}
						}
						if (length > 0) {
							for (int i = 0; i < length; i++) {
								JSONObject item = array.getJSONObject(i);
								UserInCome userInCome = mapper.readValue(item.toString(),UserInCome.class);
								if(!scoreList.contains(userInCome)){
									scoreList.add(userInCome);
								}
							}
							footerMoreText.setVisibility(View.GONE);
							footerProgress.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						} else {
							// An empty first page shows the no-data text and returns without
							// setting noMoreData; an empty page 3, say, sets noMoreData and shows
							// the no-more text instead.
							if(pageNo == 1 && length == 0){
								footerMoreText.setText(getString(R.string.no_data));
								footerMoreText.setVisibility(View.VISIBLE);
								footerProgress.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
								return;
							}
							setNoMoreData(InviteSocreListActivity.this, true);
							footerMoreText.setVisibility(View.VISIBLE);
							footerProgress.setVisibility(View.GONE);
							footerMoreText.setText(getString(R.string.message_board_no_more_data));
							adapter.notifyDataSetChanged();
						}
					}else{
						setLoadingMore(InviteSocreListActivity.this, false);
						if (pageNo>1) {
							pageNo-=1;
						}
						footerProgress.setVisibility(View.GONE);
						ToastUtil.showCenterToast(context, json.getString("message"));
					}
				} catch (Exception e) {
					setLoadingMore(InviteSocreListActivity.this, false);
					if (pageNo>1) {
						pageNo-=1;
					}
					footerProgress.setVisibility(View.GONE);
					ToastUtil.showCenterToast(context, getString(R.string.load_fail));
					e.printStackTrace();
				}
			}
		};
		// Network failures show no toast; only the spinners are hidden, so a first-page failure
		// leaves the loading text in emptyText.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setLoadingMore(InviteSocreListActivity.this, false);
				if (pageNo>1) {
					pageNo-=1;
				}
				progressBar.setVisibility(View.GONE);
				footerProgress.setVisibility(View.GONE);
				error.printStackTrace();
			}
		};
		Request<String> request = new StringRequest(url, listener,
				errorListener);
		// Volley retry policy: 60-second timeout, one retry, backoff multiplier 1.0 so the retry
		// keeps the same timeout.
		request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
		CrashApplication.getHttpQueue().add(request);
	}
	
	
	public void bindEvents() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops, at least 11 rows are reachable and the last
				// position is visible; getCount includes the footer, so with 20 records the count
				// is 21 and position 20 must show.
				if(scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= 10
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !isLoadingMore(InviteSocreListActivity.this) && !isNoMoreData(InviteSocreListActivity.this)) {
					// Incremented before the request; the listeners lower it again if the page
					// fails.
					pageNo++;
					setLoadingMore(InviteSocreListActivity.this, true);
					footerMoreText.setText(getString(R.string.jmui_loading)); //显示加载更多
					footerProgress.setVisibility(View.VISIBLE);				  //显示进度圈
					ajaxLoadList();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		listView = (ListView) findViewById(R.id.xinpiao_lv);
		progressBar = (ProgressBar) findViewById(R.id.xinpiao_progressBar);
		emptyText = (TextView) findViewById(R.id.xinpiao_tv);
		titleText = (TextView) findViewById(R.id.txtCountResultTitle);
		titleText.setText("积分明细");
		progressBar.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.VISIBLE);
		emptyText.setText(getString(R.string.address_book_loading_pleas_wait));
		// The adapter gets the list itself, so notifyDataSetChanged after in-place changes is
		// enough to refresh.
		adapter = new InviteScoreAdapter(context, scoreList);
		listView.setAdapter(adapter);
		footerView = (LinearLayout)inflater.inflate(R.layout.listview_footer, null, false);
		footerMoreText = (TextView)footerView.findViewById(R.id.tvFooterMore);
		footerProgress = (ProgressBar)footerView.findViewById(R.id.list_footer_progress);
		listView.addFooterView(footerView);
	}
	
	/**
	 * 隐藏底部视图
	 */
	public final void hideFooter() {
		footerProgress.setVisibility(View.GONE);
		footerMoreText.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiandao_list_activity);
		memberId=CrashApplication.getInstance().getMemberId();
		inflater = LayoutInflater.from(this);
		month = getIntent().getStringExtra("month");
		context = this;
		initView();
		bindEvents();
		ajaxLoadList();
		// The request is asynchronous, so the footer is hidden before any response arrives, and
		// the response handler may show it again.
		hideFooter();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Countly session tracking is started and stopped in step with the activity's visibility.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * Static accessors over the instance fields, used by the anonymous listeners as setLoadingMore
	 * and friends.
	 */
	public static InviteScoreAdapter getAdapter(InviteSocreListActivity mActivity){
		return mActivity.adapter;
	}
	public static boolean isLoadingMore(InviteSocreListActivity mActivity){
		return mActivity.loadingMore;
	}
	public static boolean isNoMoreData(InviteSocreListActivity mActivity){
		return mActivity.noMoreData;
	}
	public static ProgressBar getFooterProgress (InviteSocreListActivity mActivity){
		return mActivity.footerProgress;
	}
	public static TextView getFooterText (InviteSocreListActivity mActivity){
		return mActivity.footerMoreText;
	}
	public static ProgressBar getProgressBar(InviteSocreListActivity mActivity){
		return mActivity.progressBar;
	}
	public static TextView getEmptyText(InviteSocreListActivity mActivity){
		return mActivity.emptyText;
	}
	public static void setLoadingMore (InviteSocreListActivity mActivity, boolean loadingMore){
		mActivity.loadingMore = loadingMore;
	}
	public static void setNoMoreData (InviteSocreListActivity mActivity, boolean noMoreData){
		mActivity.noMoreData = noMoreData;
	}

	/**
	 * 积分列表Adapter
	 * 
	 */
	public class InviteScoreAdapter extends BaseAdapter {
		public Context context;
		public List<UserInCome> items;

		public InviteScoreAdapter(Context context, List<UserInCome> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public UserInCome getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.invite_score_item, null);
				holder = new ViewHolder();
				holder.source = (TextView) convertView.findViewById(R.id.source);
				holder.alpha  =(TextView) convertView.findViewById(R.id.alpha);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.income = (TextView) convertView.findViewById(R.id.income);
				holder.output = (TextView) convertView.findViewById(R.id.output);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.view = convertView.findViewById(R.id.view);
				holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
				holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UserInCome userInCome = items.get(position);
			// A group header (relativeLayout plus divider view) shows on row 0 and wherever the
			// group name differs from the row above; for groups A, A, B, rows 0 and 2 show it.
			if(position == 0){
				holder.alpha.setText(userInCome.getGroupName());
				holder.view.setVisibility(View.VISIBLE);
				holder.linearLayout.setVisibility(View.VISIBLE);
				holder.relativeLayout.setVisibility(View.VISIBLE);
			}else{
				UserInCome userInCome2 = items.get(position-1);
				if(userInCome2.getGroupName().equals(userInCome.getGroupName())){
					holder.relativeLayout.setVisibility(View.GONE);
					holder.view.setVisibility(View.GONE);
				}else{
					holder.view.setVisibility(View.VISIBLE);
					holder.relativeLayout.setVisibility(View.VISIBLE);
					holder.linearLayout.setVisibility(View.VISIBLE);
					holder.alpha.setText(userInCome.getGroupName());
				}
			}
			// Every total is scanned and the last one whose getYm matches the row's month sets the
			// header's income and cost.
			for (int i = 0; i < monthTotals.size(); i++) {
				if(userInCome.getYm().equals(monthTotals.get(i).getYm())){
					holder.income.setText(monthTotals.get(i).getIncome());
					holder.output.setText(monthTotals.get(i).getCost());
				}
			}
			if(userInCome.getLevelName() == null || userInCome.getLevelName().equals("")){
				holder.source.setText(String.valueOf(userInCome.getItemName()));
			}else{
				holder.source.setText(String.valueOf(userInCome.getItemName()));
			}
			// The name field is always hidden but keeps its space in the layout.
			holder.name.setVisibility(View.INVISIBLE);
			holder.time.setText(userInCome.getCreatedAt());
			// Sign and colour follow getRecordCalc: "addition" gets "+ " and the red resource,
			// "subtract" gets "- ".
			if("addition".equals(userInCome.getRecordCalc())){
				holder.number.setText(String.valueOf("+ " + userInCome.getAmount()));
				holder.number.setTextColor(getResources().getColor(R.color.red));
			}else if("subtract".equals(userInCome.getRecordCalc())){
				holder.number.setText(String.valueOf("- " + userInCome.getAmount()));
				holder.number.setTextColor(Color.parseColor("#333333"));
			}
			return convertView;
		}
		
		public class ViewHolder{
			public TextView time;
			public TextView source;
			public TextView alpha;
			public TextView number;
			public TextView income;
			public TextView output;
			public TextView name;
			public View view;
			public LinearLayout linearLayout;
			public RelativeLayout relativeLayout;
		}
	}
	/**
	 * Formats a date as year and month in the pattern's Chinese form, always in GMT+08:00 whatever
	 * the device zone is.
	 */
	public static String getDateToString(Date time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		String ctime = sdf.format(time);
		return ctime;
	}
}
