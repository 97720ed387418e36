/*
 * Shows a member's fund records on two pager pages: a statistics page with a one-month pie chart
 * and breakdown list, and a bill page with a paged, filterable list of income and cost records.
 * onCreate builds the views, wires the listeners, then sends the first list request and the
 * statistics request; each response refills shared lists (consumeRecordList, ymTotalList,
 * typeList, bills) that the inner adapters read directly. The list URL is built from pageNumber
 * plus queryParams, and every filter choice or month pick rebuilds queryParams from levelFilter,
 * typeFilter and monthFilter and restarts at page 1. Scrolling to the footer asks for the next
 * page, guarded by loadingMore and noMoreData, and a response whose page or filters no longer
 * match is dropped. Tab taps, pager swipes and returned dialog results keep tabIndex, the tab
 * highlight and the header texts in step.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.PieChartHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import androidx.viewpager.widget.PagerAdapter;

import com.github.mikephil.charting.highlight.Highlight;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.Bill;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.DateUtils;

import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Activity holding both pages; its public fields double as shared state for the inner adapters and
 * anonymous listeners, which mostly reach them through the static accessors below rather than
 * directly.
 */
public class LearnMoneyInOutListActivity extends Activity {
	
	public Context 				context;
	public ListView billListView;
	public ProgressBar progressBar;
	public String groupName;
	/**
	 * loadingMore is set by the scroll listener before a next-page request and cleared on success
	 * or by endFailedLoad, so only one load-more runs at a time; noMoreData is set when a later
	 * page comes back empty and is cleared whenever a filter change or tab switch restarts at page
	 * 1.
	 */
	public boolean loadingMore, noMoreData, refreshing, initialLoading;
	public int itemCount;
	public LayoutInflater billInflater;
	public ViewPager viewPager;
	public View billPage, statisticsPage;
	public LayoutInflater inflater;
	public IncomeListAdapter incomeListAdapter;
	public LinearLayout footerView, statisticsTab, billTab;
	public ProgressBar footerProgress;
	public TextView footerText, yearMonthText, statisticsText, billText;

	public TextView incomeText, costText, topMonthText;
	/** 学员收入支出列表 */
	public List<UserInCome> consumeRecordList = new ArrayList<UserInCome>();
	/** 每月收入支出合计 */
	public List<UserInCome> ymTotalList = new ArrayList<UserInCome>();
	/** 统计饼图数据 */
	public List<Bill> bills = new ArrayList<Bill>();
	/**
	 * 0 selects the statistics page and 1 the bill page, matching the order pages are added to
	 * pageViews in initView; setupViewPager applies this value once, and the tab clicks and
	 * onPageSelected keep it in step afterwards.
	 */
	public int tabIndex = 0;// 默认显示的界面
	/**本页-显示页码*/
	public int pageNumber = 1;
	public LayoutInflater layoutInflater;
	public TextView totalIncomeText, totalText, titleAllText;
	public View pieDivider1, pieDivider2;
	public ImageView billImage,statisticsImage;
	public ArrayList<View> pageViews;
	public BillListAdapter billAdapter;
	public ListView statsListView;
	public LinearLayout statsContainer, screenBox;
	public ProgressBar statsProgress;
	public PieChart pieChart;
	public LinearLayout typeBox, levelBox, monthBox;
	public GridView consumeTypeGrid;
	public String yearValue, monthValue;
	/**
	 * Type options for the filter grid, kept as raw JSON objects read through their code and text
	 * keys; refilled from each successful page-1 list response, and its emptiness decides whether
	 * switching to the bill page restarts the list.
	 */
	public List<JSONObject> typeList = new ArrayList<JSONObject>();
	public ImageView typeImage, screenImage;
	public TextView typeText, screenBottomText, allText, firstText, secondText;
	//消费类型适配器
	public ConsumeTypeAdapter consumeTypeAdapter;
	public RelativeLayout popupLayout,gridBoxLayout;
	public ImageButton titleBackButton;
	public TextView countResultText;
	public SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Raw month extra from the launching intent; initView takes its first four characters as the
	 * year and the rest as the month.
	 */
	public String monthsArgs;
	public int memberId;
	/**
	 * Each filter piece is either empty or a query fragment that starts with an ampersand, so
	 * concatenating them needs no separators; monthFilter may also hold whatever string the month
	 * picker returned.
	 */
	public String monthFilter = "", typeFilter = "";
	/**
	 * Suffix appended after the page number in the list URL. For example levelFilter &level=2, an
	 * empty typeFilter and monthFilter &ym=M give &level=2&ym=M, so the request query reads
	 * ?pageNo=1&level=2&ym=M.
	 */
	public String queryParams = "";
	/** 推广等级过滤 */
	public String levelFilter = "";
	
	/**
	 * The static get and set helpers below take the activity explicitly and read or write one
	 * field with no checks; the list getters return the live list, so callers that clear or add
	 * through them change what the adapters show.
	 */
	public static TextView getStatisticsText(
			LearnMoneyInOutListActivity activity) {
		return activity.statisticsText;
	}

	public static SwipeRefreshLayout getSwipeRefreshLayout(
			LearnMoneyInOutListActivity activity) {
		return activity.swipeRefreshLayout;
	}
	public static TextView getTopMonthText(LearnMoneyInOutListActivity activity) {
		return activity.topMonthText;
	}
	public static TextView getTotalIncomeText(
			LearnMoneyInOutListActivity activity) {
		return activity.totalIncomeText;
	}
	public static TextView getTotalText(LearnMoneyInOutListActivity activity) {
		return activity.totalText;
	}
	public static TextView getFooterText(LearnMoneyInOutListActivity activity) {
		return activity.footerText;
	}
	
	public static TextView getCountResultText(LearnMoneyInOutListActivity activity){
		return activity.countResultText;
	}
	public static TextView getYearMonthText(LearnMoneyInOutListActivity activity){
		return activity.yearMonthText;
	}
	
	public static String getTypeFilter(LearnMoneyInOutListActivity activity) {
		return activity.typeFilter;
	}
	/**
	 * Returns the raw List that backs ConsumeTypeAdapter; callers cast its elements to JSONObject.
	 */
	public static List getTypeList(LearnMoneyInOutListActivity activity){
		return activity.typeList;
	}
	public static ImageView getTypeImage(LearnMoneyInOutListActivity activity){
		return activity.typeImage;
	}
	
	public static View getPieDivider1(LearnMoneyInOutListActivity activity){
		return activity.pieDivider1;
	}
	public static View getPieDivider2(LearnMoneyInOutListActivity activity){
		return activity.pieDivider2;
	}
	public static ArrayList getPageViews(LearnMoneyInOutListActivity activity){
		return activity.pageViews;
	}
	public static ViewPager getViewPager(LearnMoneyInOutListActivity activity){
		return  activity.viewPager;
	}
	public static ListView getBillListView(LearnMoneyInOutListActivity activity){
		return activity.billListView;
	}
	
	public static ProgressBar getProgressBar(LearnMoneyInOutListActivity activity){
		return activity.progressBar;
	}
	public static String getYearValue(LearnMoneyInOutListActivity activity){
		return activity.yearValue;
	}

	public static void setGroupName(LearnMoneyInOutListActivity activity,
			String groupName) {
		activity.groupName = groupName;
	}

	public static void setLoadingMore(LearnMoneyInOutListActivity activity,
			boolean loadingMore) {
		activity.loadingMore = loadingMore;
	}

	public static void setNoMoreData(LearnMoneyInOutListActivity activity,
			boolean noMoreData) {
		activity.noMoreData = noMoreData;
	}
	public static void setLevelFilter(LearnMoneyInOutListActivity activity, String level){
		activity.levelFilter = level;
	}
	
	public static void setMonth(LearnMoneyInOutListActivity activity, String month){
		activity.monthValue = month;
	}
	
	public static void setQueryParams(LearnMoneyInOutListActivity activity, String queryParams){
		activity.queryParams = queryParams;
	}
	
	public static void setTypeFilter(LearnMoneyInOutListActivity activity,String typeFilter){
		activity.typeFilter = typeFilter;
	}
	
	public static void setYear(LearnMoneyInOutListActivity activity, String year) {
		activity.yearValue = year;
	}
	public static String getGroupName2(LearnMoneyInOutListActivity activity) {
		return activity.groupName;
	}
	/**
	 * Rebuilds the pie chart from the current bills list; fetchJson calls it only when that list
	 * is non-empty.
	 */
	public static void refreshPieChart(LearnMoneyInOutListActivity activity) {
		activity.bindPieChart();
	}
	public static IncomeListAdapter getIncomeListAdapter(
			LearnMoneyInOutListActivity activity) {
		return activity.incomeListAdapter;
	}
	public static BillListAdapter getBillListAdapter(
			LearnMoneyInOutListActivity activity) {
		return activity.billAdapter;
	}
	public static ImageView getBillImage(LearnMoneyInOutListActivity activity) {
		return activity.billImage;
	}
	public static TextView getBillText(LearnMoneyInOutListActivity activity) {
		return activity.billText;
	}
	public static TextView getCostText(LearnMoneyInOutListActivity activity) {
		return activity.costText;
	}
	public static ConsumeTypeAdapter getConsumeTypeAdapter(
			LearnMoneyInOutListActivity activity) {
		return activity.consumeTypeAdapter;
	}

	public static RelativeLayout getGridBox(LearnMoneyInOutListActivity activity) {
		return activity.gridBoxLayout;
	}
	public static TextView getIncomeText(LearnMoneyInOutListActivity activity) {
		return activity.incomeText;
	}
	public static boolean isLoadingMore(LearnMoneyInOutListActivity activity) {
		return activity.loadingMore;
	}
	public static boolean isNoMoreData(LearnMoneyInOutListActivity activity) {
		return activity.noMoreData;
	}
	public static String getLevelFilter(LearnMoneyInOutListActivity activity) {
		return activity.levelFilter;
	}
	public static LayoutInflater getInflater(LearnMoneyInOutListActivity activity) {
		return activity.inflater;
	}
	public static LinearLayout getStatsContainer(LearnMoneyInOutListActivity activity) {
		return activity.statsContainer;
	}

	public static ProgressBar getFooterProgress(
			LearnMoneyInOutListActivity activity) {
		return activity.footerProgress;
	}
	public static LayoutInflater getBillInflater(LearnMoneyInOutListActivity activity) {
		return activity.billInflater;
	}

	public static String getMonth(LearnMoneyInOutListActivity activity) {
		return activity.monthValue;
	}
	public static RelativeLayout getPopupLayout(LearnMoneyInOutListActivity activity) {
		return activity.popupLayout;
	}

	public static ProgressBar	getStatsProgress( LearnMoneyInOutListActivity activity){
		return activity.statsProgress;
	}
	public static LinearLayout getScreenBox(LearnMoneyInOutListActivity activity) {
		return activity.screenBox;
	}
	public static ImageView getScreenImage(LearnMoneyInOutListActivity activity) {
		return activity.screenImage;
	}
	public static TextView getScreenText(LearnMoneyInOutListActivity activity) {
		return activity.screenBottomText;
	}
	public static TextView getTypeText(LearnMoneyInOutListActivity activity) {
		return activity.typeText;
	}
	public static String getMonthFilter(LearnMoneyInOutListActivity activity) {
		return activity.monthFilter;
	}
	public static PieChart getPieChart(LearnMoneyInOutListActivity activity) {
		return activity.pieChart;
	}
	public static ImageView getStatisticsImage(LearnMoneyInOutListActivity activity) {
		return activity.statisticsImage;
	}
	/**
	 * 将Date转为内容文本
	 */
	public static String getDateToString(Date date) {
		// The zone is fixed at GMT+08:00 rather than the device default, so the same instant
		// always yields the same year and month text whatever zone the device is set to; the
		// result has the form yyyy年MM月.
		DateFormat df = new SimpleDateFormat("yyyy年MM月");
		df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

		return df.format(date);
	}

	/**
	 * Setup order matters: initView must find the views and create footerView and
	 * consumeTypeAdapter before setupViewPager attaches incomeListAdapter and the footer,
	 * listeners bind only to views that exist by then, and the first list request runs only once
	 * both adapters exist because its success path notifies them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_record_activity);
		// memberId goes into the path of both the list URL and the statistics URL.
		memberId= CrashApplication.getInstance().getMemberId();
		inflater = LayoutInflater.from(this);
		monthsArgs = getIntent().getStringExtra("month");
		// The month from the caller is kept as monthFilter. Any filter tap rebuilds
		// queryParams from levelFilter, typeFilter and monthFilter alone.
		if (StringUtils.isNotBlank(monthsArgs)) {
			// The month extra becomes the &ym= fragment, e.g. an extra M gives &ym=M, so the very
			// first list request is already limited to that month.
			monthFilter = "&ym=" + monthsArgs;
			queryParams = monthFilter;
		}
		context = this;
		billInflater = getLayoutInflater();
		initView();// 初始化布局
		setupViewPager();
		bindEvents();// 绑定事件
		// The bill list is requested at once even though the statistics page shows first, so the
		// bill page and its type grid can already be filled when the user switches.
		ajaxLoadList();
		// The footer stays hidden until a response sets its text or a load-more shows its
		// progress.
		hideFooter();
		// fetchJson uses the year and month that initView derived from the current date.
		fetchJson();
	}
	/**
	 * Adapter for the statistics breakdown list; it reads the activity's bills list directly, so
	 * it needs notifyDataSetChanged after fetchJson refills that list.
	 */
	public class BillListAdapter extends BaseAdapter {
		public ImageLoader imageLoader = ImageLoader.getInstance();
		public ImageLoadingListener imageCache = new FadeInDisplayListener();
		/**
		 * The options show the nopho drawable while an image loads and when it fails, and cache
		 * loaded images in memory and on disk.
		 */
		public DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.nopho).showImageOnFail(R.drawable.nopho)
				.cacheInMemory(true).cacheOnDisk(true).build();

		@Override
		public int getCount() {
			return bills.size();
		}

		@Override
		public Object getItem(int i) {
			return bills.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BillViewHolder viewHolder;
			// Rows are inflated only when no recycled view is offered; the holder stored as the
			// view's tag spares repeated findViewById calls on reuse.
			if (convertView == null) {
				convertView = getBillInflater(LearnMoneyInOutListActivity.this).inflate(
						R.layout.bill_item, parent, false);
				viewHolder = new BillViewHolder();
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.money = (TextView) convertView
						.findViewById(R.id.money);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (BillViewHolder) convertView.getTag();
			}
			// Each row shows the bill's type name and its amount appended to a yuan sign.
			if(bills.size()>0){
				viewHolder.name.setText(bills.get(position)
						.getTypeName());
				viewHolder.money.setText(
						"¥" + bills.get(position).getAmount());
			}
			return convertView;
		}

		public class BillViewHolder {
			public TextView name;
			public TextView money;
		}
	}
	/**
	 * Adapter for the type filter grid; each element of typeList is a JSONObject whose text key
	 * fills the cell.
	 */
	public class ConsumeTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return getTypeList(LearnMoneyInOutListActivity.this).size();
		}

		@Override
		public Object getItem(int position) {
			return getTypeList(LearnMoneyInOutListActivity.this).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ConsumeTypeViewHolder holder = null;
			if (convertView == null) {
				convertView = getInflater(LearnMoneyInOutListActivity.this).inflate(
						R.layout.consume_type_grid_item, parent, false);
				holder = new ConsumeTypeViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ConsumeTypeViewHolder) convertView.getTag();
			}
			// A missing text key is only logged, and the cell keeps whatever text its view held
			// before.
			try {
				holder.timeText.setText(
						((JSONObject) getTypeList(LearnMoneyInOutListActivity.this).get(position)).getString("text"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
	/**
	 * Static holder so the grid cell keeps its single text view lookup in the view tag.
	 */
	public static class ConsumeTypeViewHolder {
		public TextView timeText;
		public ConsumeTypeViewHolder(View view) {
			timeText = (TextView) view.findViewById(R.id.timetv);
		}
	}
	/**
	 * Ajax加载收支列表
	 */
	public void ajaxLoadList() {
		// The URL puts memberId in the path, then pageNo and the current queryParams, and passes
		// the result through UrlBuilder.appendAppParams; for page 2 with queryParams &type=T the
		// query starts ?pageNo=2&type=T.
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/fc/user/fund/list/"+memberId+ "?pageNo="
				+ pageNumber+queryParams);
		Log.i("url=", url);
		// Page and filters are captured as they were when the request was built, so the callbacks
		// can tell whether the user has since scrolled on or changed a filter.
		final int requestPage = pageNumber;
		final String requestParams = queryParams;
		new AuthRequest(context, Request.Method.GET, url,
				"learnmoney_list", false) {

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				// A response for a page or filter that has since changed is dropped.
				if (requestPage != pageNumber || !requestParams.equals(queryParams)) {
					return;
				}
				// Only a failure for the still-current request rolls the page back, re-enables
				// loading and shows the list again with a failure toast.
				endFailedLoad();
				getProgressBar(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
				getBillListView(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
				ToastUtil.showCenterToast(context, getString(R.string.load_fail));
			}

			@Override
			public void onSuccess(String response) {
				// A response for a page or filter that has since changed is dropped.
				if (requestPage != pageNumber || !requestParams.equals(queryParams)) {
					return;
				}
				try {
					getProgressBar(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
					getBillListView(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
					// Unknown JSON properties are ignored so extra server fields don't make
					// UserInCome parsing throw.
					ObjectMapper objectMapper = new ObjectMapper();
					objectMapper.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					JSONObject obj = new JSONObject(response);
					// Page 1 means a fresh start after launch, a filter change or a tab switch, so
					// records, monthly totals and type options are emptied and both adapters told
					// before anything is parsed.
					if (pageNumber == 1) {
						consumeRecordList.clear();
						ymTotalList.clear();
						getTypeList(LearnMoneyInOutListActivity.this).clear();
						getIncomeListAdapter(LearnMoneyInOutListActivity.this).notifyDataSetChanged();
						getConsumeTypeAdapter(LearnMoneyInOutListActivity.this).notifyDataSetChanged();
						// Type options are refilled only on a page-1 response with code 0, which
						// keeps the grid from growing as later pages arrive.
						if (obj.getInt("code") == 0) {
							JSONArray typeJsons = obj.getJSONObject("data").getJSONArray("typeList");
							for (int i = 0; i < typeJsons.length(); i++) {
								getTypeList(LearnMoneyInOutListActivity.this).add(typeJsons.getJSONObject(i));
							}
							getConsumeTypeAdapter(
									LearnMoneyInOutListActivity.this)
									.notifyDataSetChanged();
						}
					}
					if (obj.getInt("code") == 0) {
						// Clearing loadingMore here lets the next scroll to the footer request
						// another page.
						loadingMore = false;
						obj = obj.getJSONObject("data");
						JSONArray ymTotalJsons = obj
								.getJSONArray("ymTotal");
						JSONArray items = obj.getJSONArray("list");
						int count = items.length();// 本页数量
						// 历月查询 最高月份的总收入总支出 显示在顶部
						for (int i = 0; i < ymTotalJsons.length(); i++) {
							// Each monthly total is parsed on its own from its JSON text; entries
							// already present by UserInCome's equals are skipped, so a month
							// repeated on later pages is kept once.
							UserInCome userTeacher = objectMapper.readValue(ymTotalJsons
									.getJSONObject(i).toString(),
									UserInCome.class);
							if (!ymTotalList.contains(userTeacher)) {
								ymTotalList.add(userTeacher);
							}
						}
						if (items.length() > 0) {
							for (int i = 0; i < items.length(); i++) {
								// Records are deduplicated the same way, so an overlapping page or
								// a repeated request adds no duplicate rows.
								UserInCome userTeacher = objectMapper.readValue(items
										.getJSONObject(i).toString(),
										UserInCome.class);
								// 防止重复
								if (!consumeRecordList.contains(userTeacher)) {
									consumeRecordList.add(userTeacher);
								}
							}
							// Only page 1 seeds the header with the first monthly total; after
							// that the scroll listener replaces it as other months reach the top.
							if (pageNumber == 1) {
								if(ymTotalList.size()>0){
									getIncomeText(LearnMoneyInOutListActivity.this)
											.setText(
													"收入"+"¥"+ ymTotalList.get(0).getIncome());
									getCostText(LearnMoneyInOutListActivity.this)
											.setText(
													"支出"+"¥"+ ymTotalList.get(0).getCost());
								}
							}
							// A non-empty page hides the footer, so the loading text the scroll
							// listener set disappears.
							getFooterText(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
							getFooterProgress(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
							getIncomeListAdapter(LearnMoneyInOutListActivity.this)
									.notifyDataSetChanged();
						} else {
							// An empty page 1 shows the no-data text but leaves noMoreData false;
							// an empty later page sets noMoreData, which stops the scroll listener
							// from paging further until a filter change resets it.
							if(pageNumber==1 && items.length()==0){
								getFooterText(LearnMoneyInOutListActivity.this).setVisibility(
										View.VISIBLE);
								getFooterText(LearnMoneyInOutListActivity.this).setText(
										getString(R.string.no_data));
								getFooterProgress(LearnMoneyInOutListActivity.this).setVisibility(
										View.GONE);
								getIncomeListAdapter(LearnMoneyInOutListActivity.this)
										.notifyDataSetChanged();
							}else{
								// 查询结果为空
								noMoreData = true;
								getFooterText(LearnMoneyInOutListActivity.this).setVisibility(
										View.VISIBLE);
								getFooterProgress(LearnMoneyInOutListActivity.this).setVisibility(
										View.GONE);
								getFooterText(LearnMoneyInOutListActivity.this).setText(
										getString(R.string.message_board_no_more_data));
								getIncomeListAdapter(LearnMoneyInOutListActivity.this)
										.notifyDataSetChanged();
							}
						}
					} else {
						// A non-zero code shows the server's message and undoes the page step so
						// the same page can be asked for again.
						ToastUtil.showCenterToast(context, obj.getString("message"));
						endFailedLoad();
					}
				} catch (Exception e) {
					// Any parse or missing-key error lands here: the page step is undone and the
					// adapter refreshed, since the page-1 clearing may already have emptied the
					// list.
					e.printStackTrace();
					endFailedLoad();
					getIncomeListAdapter(LearnMoneyInOutListActivity.this).notifyDataSetChanged();
					ToastUtil.showCenterToast(context, getString(R.string.load_fail));
				}
			}

		};

	}

	/**
	 * Ends a page load that failed. Clearing the flag lets the scroll listener try again; the
	 * page number drops back so the same page is requested again, never below 1.
	 */
	private void endFailedLoad() {
		loadingMore = false;
		// Example: a failed page 3 sets pageNumber to 2, so the next scroll increments it to 3 and
		// asks for page 3 again; a failed page 1 stays at 1.
		if (pageNumber > 1) {
			pageNumber--;
		}
		getFooterProgress(this).setVisibility(View.GONE);
	}

	/**
	 * 隐藏脚部视图
	 */
	public final void hideFooter() {
		// Hides both footer parts; onCreate calls it right after the first request is sent so the
		// footer shows nothing until a response or a load-more sets it.
		footerProgress.setVisibility(View.GONE);
		footerText.setVisibility(View.GONE);
	}

	/**
	 * 收支明细列表适配器
	 */
	public class IncomeListAdapter extends BaseAdapter {


		/**
		 * items is the very list object passed in, which setupViewPager sets to consumeRecordList,
		 * so changes the activity makes show after notifyDataSetChanged.
		 */
		public Context context;
		public List<UserInCome> items;

		/**
		 * 自定义构造方法
		 * 
		 * @param context
		 * @param items
		 */
		public IncomeListAdapter(Context context,
				List<UserInCome> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public long getItemId(int position) {
			return position;// 根据位置获取ID
		}

		@Override
		public int getCount() {
			return items.size();
		}

		// 根据位置获取数据源
		@Override
		public UserInCome getItem(int position) {
			return items.get(position);// 根据位置获取数据源
		}

		// 实现获取视图的方法返回视图
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IncomeViewHolder holder;
			if (convertView == null) {
				// Inflating with a null parent means the item layout's root gets no layout
				// parameters from the list at inflation time.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.teacher_month_list_item, null);// 加载item对应的布局
				holder = new IncomeViewHolder();
				holder.itemNameText = (TextView) convertView
						.findViewById(R.id.source);
				holder.createdAtText = (TextView) convertView
						.findViewById(R.id.time);
				holder.groupNameText = (TextView) convertView
						.findViewById(R.id.alpha);
				holder.amountText = (TextView) convertView
						.findViewById(R.id.number);
				holder.incomeText = (TextView) convertView
						.findViewById(R.id.income);
				holder.outputText = (TextView) convertView
						.findViewById(R.id.output);
				holder.userNameText = (TextView) convertView
						.findViewById(R.id.name);
				holder.rowLayout = (RelativeLayout) convertView
						.findViewById(R.id.relativeLayout);
				// 用setTag将holder和convertView相关联
				convertView.setTag(holder);
			} else {
				holder = (IncomeViewHolder) convertView.getTag();// 直接获取holder
			}
			UserInCome userTeacher = items.get(position);
			// The row layout is hidden on every bind, whether the view is new or recycled.
			holder.rowLayout.setVisibility(View.GONE);
			// Only position 0 receives a group name; other rows clear it.
			if (position == 0) {
				holder.groupNameText.setText(userTeacher.getGroupName());
			} else {
				holder.groupNameText.setText("");
			}
			holder.itemNameText.setText(String.valueOf(userTeacher.getItemName()));
			holder.userNameText.setText(userTeacher.getFromUserName());
			holder.createdAtText.setText(userTeacher.getCreatedAt());
			// recordCalc picks the sign: addition shows a plus, the symbol string and the amount
			// in the red color resource; subtract shows a minus with text color #333333. Any other
			// value leaves the amount text and color a recycled view had before.
			if("addition".equals(userTeacher.getRecordCalc())){
				holder.amountText.setText(String.valueOf("+ " + getString(R.string.teacher_withdraw_fuhao) + userTeacher.getAmount()));
				holder.amountText.setTextColor(getResources().getColor(R.color.red));
			}else if("subtract".equals(userTeacher.getRecordCalc())){
				holder.amountText.setText(String.valueOf("- " + getString(R.string.teacher_withdraw_fuhao) + userTeacher.getAmount()));
				holder.amountText.setTextColor(Color.parseColor("#333333"));
			}
			return convertView;
		}

		// 想要展示的内容
		public class IncomeViewHolder {
			public TextView itemNameText, createdAtText, amountText,
					groupNameText, incomeText, outputText, userNameText;
			public RelativeLayout rowLayout;
		}
	}

	/**
	 * 初始化组件
	 */
	public void initView() {
		// Looks up every view the other methods use, so it must run before setupViewPager and
		// bindEvents; views of the two pages are found inside their own inflated layouts, the rest
		// in the activity layout.
		titleBackButton = (ImageButton) findViewById(R.id.back_btn);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		
		layoutInflater = getLayoutInflater();
		// The statistics page goes first and the bill page second, which fixes the meaning of
		// pager index 0 and 1 used everywhere else.
		pageViews = new ArrayList<View>();
		billPage = layoutInflater.inflate(R.layout.bill_activity, null);
		statisticsPage = layoutInflater.inflate(R.layout.statistics_activity, null);
		pageViews.add(statisticsPage);
		pageViews.add(billPage);
		
		billListView = (ListView) billPage.findViewById(R.id.xinpiao_lv);
		// The list stays hidden behind the progress bar until the first list response arrives.
		billListView.setVisibility(View.GONE);
		progressBar = (ProgressBar) billPage.findViewById(R.id.xinpiao_progressBar);
		progressBar.setVisibility(View.VISIBLE);
		
		typeText = (TextView) billPage.findViewById(R.id.scree_type_tv);
		screenBottomText = (TextView) billPage.findViewById(R.id.scree_tv_buttom);
		incomeText = (TextView)billPage.findViewById(R.id.income_tv);
		costText = (TextView)billPage.findViewById(R.id.cost_tv);
		topMonthText = (TextView)billPage.findViewById(R.id.top_month_tv);

		typeBox = (LinearLayout)billPage.findViewById(R.id.scree_box_type);
		levelBox = (LinearLayout)billPage.findViewById(R.id.scree_box_level);
		monthBox = (LinearLayout)billPage.findViewById(R.id.scree_box_month);
		typeImage = (ImageView)billPage.findViewById(R.id.type_iv);
		screenImage = (ImageView)billPage.findViewById(R.id.scree_iv);
		
		pieChart = (PieChart)statisticsPage.findViewById(R.id.spread_pie_chart);
		totalIncomeText = (TextView)statisticsPage.findViewById(R.id.total_income);
		statsContainer = (LinearLayout)statisticsPage.findViewById(R.id.linearLayout);
		statsProgress = (ProgressBar)statisticsPage.findViewById(R.id.progressBar);
		pieDivider1 = (View)statisticsPage.findViewById(R.id.view3);
		pieDivider2 = (View)statisticsPage.findViewById(R.id.view4);
		statsListView = (ListView) statisticsPage.findViewById(R.id.listView);
		totalText = (TextView)statisticsPage.findViewById(R.id.total_tv);
		
		// The breakdown adapter exists before fetchJson runs, since its success path notifies it.
		billAdapter = new BillListAdapter();
		statsListView.setAdapter(billAdapter);
		swipeRefreshLayout = (SwipeRefreshLayout) statisticsPage.findViewById(R.id.swipe_refresh_layout_home);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		billTab = (LinearLayout)findViewById(R.id.linearLayout1); 
		statisticsTab = (LinearLayout)findViewById(R.id.linearLayout2); 
		billText = (TextView)findViewById(R.id.bill_tv); 
		statisticsText = (TextView)findViewById(R.id.statistics_tv);
		billImage = (ImageView)findViewById(R.id.bill_img);
		statisticsImage = (ImageView)findViewById(R.id.statistics_img);

		consumeTypeGrid = (GridView)  findViewById(R.id.consume_type_gd);
		allText = (TextView)  findViewById(R.id.all_tv);
		firstText = (TextView)  findViewById(R.id.first_tv);
		secondText = (TextView)  findViewById(R.id.second_tv);
		popupLayout = (RelativeLayout) findViewById(R.id.pop_rl);
		gridBoxLayout = (RelativeLayout) findViewById(R.id.grid_box_rl);
		screenBox = (LinearLayout)findViewById(R.id.scree_box_ll);
		countResultText = (TextView)findViewById(R.id.txtCountResultTitle);
		yearMonthText = (TextView)findViewById(R.id.txtCountResultTitle2);
		titleAllText = (TextView)findViewById(R.id.title_tv_all);
		// monthsArgs is split at character 4, e.g. a six-character value yyyyMM gives year yyyy
		// and month MM; a non-blank value needs at least four characters for substring(0,4).
		if(StringUtils.isNotBlank(monthsArgs)){
			countResultText.setText(getString(R.string.teacher_withdraw_inout)+
			monthsArgs.substring(0,4)+"年"+monthsArgs.substring(4)+"月");
		}else{
			countResultText.setText(getString(R.string.teacher_withdraw_inout));
		}
		// The current date is formatted as yyyy年MM月 and split on 年 and then on 月, so yearValue
		// becomes yyyy and monthValue becomes MM with any leading zero kept.
		Calendar calendar = Calendar.getInstance();
		yearMonthText.setText(DateUtils.formatWithPattern(calendar.getTime(),"yyyy年MM月"));
		String[] yearArr = yearMonthText.getText().toString().split("年");
		yearValue = yearArr[0];
		monthValue = yearArr[1].split("月")[0];

		// The footer is inflated here and added to billListView in setupViewPager, where it
		// becomes the row after the last record.
		footerView = (LinearLayout)inflater.inflate(
				R.layout.listview_footer, null, false);
		footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.list_footer_progress);
		// The grid adapter reads typeList, which stays empty until a page-1 list response fills
		// it.
		consumeTypeAdapter = new ConsumeTypeAdapter();
		consumeTypeGrid.setAdapter(consumeTypeAdapter);
	}

	/**
	 * 绑定事件
	 */
	public void bindEvents() {
		// 返回按钮点击事件
		titleBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Opens the detail screen for a tapped record, passing the record's id.
		billListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The footer sits right after the last record, so its position equals the record
				// count; e.g. with 15 records a tap at position 15 is the footer and is ignored.
				if (position == consumeRecordList.size()) {
					return;
				}
				Intent intent = new Intent(context, TeacherInOutDetilsActivity.class);
				intent.putExtra("id",consumeRecordList.get(position).getId());
				startActivity(intent);
			}
		});
		billListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑动停止且已到列表底部时加载下一页
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() >= 10
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !isLoadingMore(LearnMoneyInOutListActivity.this)
						&& !isNoMoreData(LearnMoneyInOutListActivity.this)) {
					// The list's count includes the footer, so a last visible position of count
					// minus one means the footer is on screen; with 20 records the count is 21 and
					// a last visible position of 20 triggers page 2. The >= 10 check keeps lists
					// shorter than that from paging.
					pageNumber++;
					setLoadingMore(LearnMoneyInOutListActivity.this, true);
					getFooterText(LearnMoneyInOutListActivity.this).setText(
							getString(R.string.jmui_loading));
					getFooterProgress(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
					ajaxLoadList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Header sync runs on every scroll callback, not just when scrolling stops.
				Log.e(context.getClass().getSimpleName(), "onScroll: 1" + firstVisibleItem);
				// Header sync only runs once more than five records are loaded.
				if (consumeRecordList.size() > 5) {// 要分页类型大于5行才允许使用  置顶显示时间
					// When the first visible row is past position 1 and its group name differs
					// from the stored one, the stored name is updated and the monthly total with
					// the same ym fills the income, cost, month and title texts; further callbacks
					// within one group skip the loop.
					if ((firstVisibleItem > 1)&& !consumeRecordList.get(firstVisibleItem).getGroupName().equals(getGroupName2(LearnMoneyInOutListActivity.this))) {
						setGroupName(LearnMoneyInOutListActivity.this, consumeRecordList.get(firstVisibleItem).getGroupName());
						for (int i = 0; i < ymTotalList.size(); i++) {
							if(consumeRecordList.get(firstVisibleItem).getYm().equals(ymTotalList.get(i).getYm())){
								getIncomeText(LearnMoneyInOutListActivity.this)
										.setText(
												"收入"+"¥"+ ymTotalList.get(i).getIncome());
								getCostText(LearnMoneyInOutListActivity.this)
										.setText(
												"支出"+"¥"+ ymTotalList.get(i).getCost());
								getTopMonthText(LearnMoneyInOutListActivity.this).setText(consumeRecordList.get(firstVisibleItem).getGroupName());
								getCountResultText(LearnMoneyInOutListActivity.this).setText(
										getString(R.string.teacher_withdraw_inout)
												+"("+consumeRecordList.get(firstVisibleItem).getGroupName()+")");
							}
						}
					} else if (firstVisibleItem == 0) {
						// At the very top the header is refreshed from row 0's month every time;
						// position 1 matches neither branch and leaves the header as it is.
						setGroupName(LearnMoneyInOutListActivity.this, consumeRecordList.get(firstVisibleItem).getGroupName());
						for (int i = 0; i < ymTotalList.size(); i++) {
							if(consumeRecordList.get(firstVisibleItem).getYm().equals(ymTotalList.get(i).getYm())){
								getIncomeText(LearnMoneyInOutListActivity.this)
										.setText(
												"收入"+"¥"+ ymTotalList.get(i).getIncome());
								getCostText(LearnMoneyInOutListActivity.this)
										.setText(
												"支出"+"¥"+ ymTotalList.get(i).getCost());
								getTopMonthText(LearnMoneyInOutListActivity.this).setText(consumeRecordList.get(firstVisibleItem).getGroupName());
								getCountResultText(LearnMoneyInOutListActivity.this).setText(
										getString(R.string.teacher_withdraw_inout)+"("+consumeRecordList.get(firstVisibleItem).getGroupName()+")");
							}
						}
					}
				}
			}
		});
		// A bill tab tap acts only while the statistics page is current.
		billTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(tabIndex == 0){
					// An empty type list means no successful page-1 response has arrived yet, so
					// the list restarts from page 1.
					if(getTypeList(LearnMoneyInOutListActivity.this).size()==0){
						pageNumber = 1;
						noMoreData = false;
						ajaxLoadList();
					}
					getCountResultText(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
					getYearMonthText(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
					tabIndex = 1;
					// Moving the pager to page 1 also fires onPageSelected, which applies the same
					// tab setup.
					getViewPager(LearnMoneyInOutListActivity.this).setCurrentItem(1);
					getBillText(LearnMoneyInOutListActivity.this).setTextColor(Color.parseColor("#C115FE"));
					getStatisticsText(LearnMoneyInOutListActivity.this).setTextColor(Color.parseColor("#333333"));
					getBillImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.bill_select);
					getStatisticsImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.statistics_unselect);
				}
			}
		});
		statisticsTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A statistics tab tap acts only while the bill page is current; it resets the
				// statistics month to the current month before fetching, so a month picked earlier
				// in the dialog is replaced.
				if(tabIndex == 1){
					Calendar calendar = Calendar.getInstance();
					getYearMonthText(LearnMoneyInOutListActivity.this).setText(DateUtils.formatWithPattern(calendar.getTime(),"yyyy年MM月"));
					String[] yearArr = getYearMonthText(LearnMoneyInOutListActivity.this).getText().toString().split("年");
					setYear(LearnMoneyInOutListActivity.this, yearArr[0]);
					setMonth(LearnMoneyInOutListActivity.this, yearArr[1].split("月")[0]);
					fetchJson();
					getCountResultText(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
					getYearMonthText(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
					tabIndex = 0;
					getViewPager(LearnMoneyInOutListActivity.this).setCurrentItem(0);
					getBillText(LearnMoneyInOutListActivity.this).setTextColor(Color.parseColor("#333333"));
					getStatisticsText(LearnMoneyInOutListActivity.this).setTextColor(Color.parseColor("#C115FE"));
					getBillImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.bill_unselect);
					getStatisticsImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.statistics_select);
				}
			}
		});

		// Picking a type closes the popup, stores its code as a &type= fragment, shows its text,
		// and restarts the list at page 1 with the rebuilt queryParams.
		consumeTypeGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Log.e(context.getClass().getSimpleName(),
								"onItemClick: "+getTypeList(LearnMoneyInOutListActivity.this).get(position));
						try {
							getPopupLayout(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
							getTypeImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.intail_down);
							// If either the code or the text key is missing, the catch ends the
							// handler before queryParams is rebuilt, so no request is sent.
							setTypeFilter(LearnMoneyInOutListActivity.this,"&type="+((JSONObject) getTypeList(LearnMoneyInOutListActivity.this).get(position))
									.getString("code"));
							getTypeText(LearnMoneyInOutListActivity.this).setText(((JSONObject) getTypeList(LearnMoneyInOutListActivity.this).get(position))
									.getString("text"));
							setQueryParams(LearnMoneyInOutListActivity.this,getLevelFilter(LearnMoneyInOutListActivity.this)
									+getTypeFilter(LearnMoneyInOutListActivity.this)
									+getMonthFilter(LearnMoneyInOutListActivity.this));
							// Resetting noMoreData lets a filtered list page again; the income and
							// cost labels are zeroed until the new page 1 sets them.
							pageNumber = 1;
							noMoreData = false;
							getProgressBar(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
							getBillListView(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
							getIncomeText(LearnMoneyInOutListActivity.this).setText("收入¥0.00");
							getCostText(LearnMoneyInOutListActivity.this).setText("支出¥0.00");
							ajaxLoadList();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		// Tapping the popup layout closes it and turns both filter arrows down.
		popupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPopupLayout(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
				getTypeImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.intail_down);
				getScreenImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.intail_down);
			}
		});
		// The type and level boxes share one popup: if it is open either tap closes it, otherwise
		// the tap opens it with only its own panel, the type grid or the level box, and its own
		// arrow up.
		typeBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(getPopupLayout(LearnMoneyInOutListActivity.this).getVisibility() == View.VISIBLE){
					getPopupLayout(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
					getTypeImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.intail_down);
					getScreenImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.intail_down);
				}else{
					getPopupLayout(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
					getTypeImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.intail_up);
					getScreenImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.intail_down);
					getGridBox(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
					getScreenBox(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
				}
			}
		});
		levelBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(getPopupLayout(LearnMoneyInOutListActivity.this).getVisibility() == View.VISIBLE){
					getPopupLayout(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
					getTypeImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.intail_down);
					getScreenImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.intail_down);
				}else{
					getPopupLayout(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
					getScreenImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.intail_up);
					getTypeImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.intail_down);
					getGridBox(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
					getScreenBox(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
				}

			}
		});
		// The month box closes any popup and opens the month picker; its reply is handled in
		// onActivityResult through result code 1.
		monthBox.setOnClickListener(  new View.OnClickListener()  {
			@Override
			public void onClick(View view) {
				getPopupLayout(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
				getTypeImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.intail_down);
				getScreenImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.intail_down);
				Intent intent = new Intent(context,SelectYMDorYM.class);
				startActivityForResult(intent, 1);
			}
		});
		// The three level options set levelFilter to empty, &level=1 or &level=2, keep the type
		// and month fragments, and restart the list at page 1.
		allText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setLevelFilter(LearnMoneyInOutListActivity.this,"");
				setQueryParams(LearnMoneyInOutListActivity.this,getLevelFilter(LearnMoneyInOutListActivity.this)
						+getTypeFilter(LearnMoneyInOutListActivity.this)
						+getMonthFilter(LearnMoneyInOutListActivity.this));
				getScreenText(LearnMoneyInOutListActivity.this).setText("全部");
				getScreenImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.intail_down);
				getPopupLayout(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
				pageNumber = 1;
				noMoreData = false;
				getProgressBar(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
				getBillListView(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
				getIncomeText(LearnMoneyInOutListActivity.this).setText("收入¥0.00");
				getCostText(LearnMoneyInOutListActivity.this).setText("支出¥0.00");
				ajaxLoadList();
			}
		});
		firstText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setLevelFilter(LearnMoneyInOutListActivity.this,"&level=1");
				setQueryParams(LearnMoneyInOutListActivity.this,getLevelFilter(LearnMoneyInOutListActivity.this)
						+getTypeFilter(LearnMoneyInOutListActivity.this)
						+getMonthFilter(LearnMoneyInOutListActivity.this));
				getScreenText(LearnMoneyInOutListActivity.this).setText("推广");
				getScreenImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.intail_down);
				getPopupLayout(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
				pageNumber = 1;
				noMoreData = false;
				getProgressBar(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
				getBillListView(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
				getIncomeText(LearnMoneyInOutListActivity.this).setText("收入¥0.00");
				getCostText(LearnMoneyInOutListActivity.this).setText("支出¥0.00");
				ajaxLoadList();
			}
		});

		// Clearing the type filter keeps the level and month fragments and restarts the list at
		// page 1.
		titleAllText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPopupLayout(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
				getTypeImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.intail_down);
				getTypeText(LearnMoneyInOutListActivity.this).setText("全部交易类型");
				setTypeFilter(LearnMoneyInOutListActivity.this,"");
				setQueryParams(LearnMoneyInOutListActivity.this,getLevelFilter(LearnMoneyInOutListActivity.this)
						+getTypeFilter(LearnMoneyInOutListActivity.this)
						+getMonthFilter(LearnMoneyInOutListActivity.this));
				pageNumber = 1;
				noMoreData = false;
				getProgressBar(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
				getBillListView(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
				getIncomeText(LearnMoneyInOutListActivity.this).setText("收入¥0.00");
				getCostText(LearnMoneyInOutListActivity.this).setText("支出¥0.00");
				ajaxLoadList();
			}
		});
		secondText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setLevelFilter(LearnMoneyInOutListActivity.this,"&level=2");
				setQueryParams(LearnMoneyInOutListActivity.this,getLevelFilter(LearnMoneyInOutListActivity.this)
						+getTypeFilter(LearnMoneyInOutListActivity.this)
						+getMonthFilter(LearnMoneyInOutListActivity.this));
				getScreenText(LearnMoneyInOutListActivity.this).setText("辅导");
				getScreenImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.intail_down);
				getPopupLayout(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
				pageNumber = 1;
				noMoreData = false;
				getProgressBar(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
				getBillListView(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
				getIncomeText(LearnMoneyInOutListActivity.this).setText("收入¥0.00");
				getCostText(LearnMoneyInOutListActivity.this).setText("支出¥0.00");
				ajaxLoadList();
			}
		});
		// Opens the statistics dialog with the current year and month suffixed by 年 and 月; it
		// replies under request code 2 with text that onActivityResult splits the same way
		// initView does.
		yearMonthText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StatisticsDialogActivity.class);
				intent.putExtra("year", getYearValue(LearnMoneyInOutListActivity.this)+"年");
				intent.putExtra("month", getMonth(LearnMoneyInOutListActivity.this)+"月");
				startActivityForResult(intent, 2);
			}
		});
		// Pull-to-refresh reloads statistics for the selected year and month; fetchJson's
		// callbacks stop the refresh spinner.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				fetchJson();
			}
		});

	}
	/**绑定饼状图表*/
	public final void bindPieChart() {
		// Chart setup is handed to PieChartHelper with the current bills list.
		PieChartHelper.getInstance().setupChart(pieChart, bills, "", false);

		// The selection listener replaces any earlier one, so calling this after each fetch keeps
		// a single listener; a selected slice's label becomes the center text, and deselecting
		// leaves that text in place.
		pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, Highlight h) {
				PieEntry pieEntry = (PieEntry)e;
				getPieChart(LearnMoneyInOutListActivity.this).setCenterText(pieEntry.getLabel());

			}

			@Override
			public void onNothingSelected() {
			}
		});
	}

	/**
	 * Attaches the pager adapter and applies tabIndex to the tab highlight and header, then binds
	 * the bill list to consumeRecordList with the footer appended, and finally keeps tab state in
	 * step with swipes.
	 */
	public final void setupViewPager(){
		StatsPagerAdapter pagerAdapter = new StatsPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		if(tabIndex == 1){
			countResultText.setVisibility(View.VISIBLE);
			yearMonthText.setVisibility(View.GONE);
			viewPager.setCurrentItem(1);
			billText.setTextColor(Color.parseColor("#C115FE"));
			statisticsText.setTextColor(Color.parseColor("#333333"));
			billImage.setBackgroundResource(R.drawable.bill_select);
			statisticsImage.setBackgroundResource(R.drawable.statistics_unselect);

		}else if(tabIndex == 0){
			countResultText.setVisibility(View.GONE);
			yearMonthText.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(0);
			billText.setTextColor(Color.parseColor("#333333"));
			statisticsText.setTextColor(Color.parseColor("#C115FE"));
			billImage.setBackgroundResource(R.drawable.bill_unselect);
			statisticsImage.setBackgroundResource(R.drawable.statistics_select);
		}
		// The adapter wraps consumeRecordList itself, so the list request only has to fill that
		// list and notify.
		incomeListAdapter = new IncomeListAdapter(context, consumeRecordList);
		billListView.setAdapter(incomeListAdapter);
		// Adding the footer makes it one extra row after the records, which the click and scroll
		// listeners rely on.
		billListView.addFooterView(footerView);

		// 页面切换时同步标签状态
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {

			}
			@Override
			public void onPageSelected(int index) {
				// Index 1 is the bill page; like the bill tab it restarts the list only when the
				// type list is still empty.
				if(index == 1){
					tabIndex = 1;
					if(getTypeList(LearnMoneyInOutListActivity.this).size()==0){
						pageNumber = 1;
						noMoreData = false;
						ajaxLoadList();
					}
					getCountResultText(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
					getYearMonthText(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
					getViewPager(LearnMoneyInOutListActivity.this).setCurrentItem(1);
					getBillText(LearnMoneyInOutListActivity.this).setTextColor(Color.parseColor("#C115FE"));
					getStatisticsText(LearnMoneyInOutListActivity.this).setTextColor(Color.parseColor("#333333"));
					getBillImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.bill_select);
					getStatisticsImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.statistics_unselect);

				}else if(index == 0){
					// Index 0 is the statistics page; as with the statistics tab, year and month
					// are reset to the current date and statistics are fetched again on every
					// return to it.
					Calendar calendar = Calendar.getInstance();
					getYearMonthText(LearnMoneyInOutListActivity.this).setText(DateUtils.formatWithPattern(calendar.getTime(),"yyyy年MM月"));
					String[] yearArr = getYearMonthText(LearnMoneyInOutListActivity.this).getText().toString().split("年");
					setYear(LearnMoneyInOutListActivity.this, yearArr[0]);
					setMonth(LearnMoneyInOutListActivity.this, yearArr[1].split("月")[0]);
					fetchJson();
					tabIndex = 0;
					getCountResultText(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
					getYearMonthText(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
					getViewPager(LearnMoneyInOutListActivity.this).setCurrentItem(0);
					getBillText(LearnMoneyInOutListActivity.this).setTextColor(Color.parseColor("#333333"));
					getStatisticsText(LearnMoneyInOutListActivity.this).setTextColor(Color.parseColor("#C115FE"));
					getBillImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.bill_unselect);
					getStatisticsImage(LearnMoneyInOutListActivity.this).setBackgroundResource(R.drawable.statistics_select);
				}
			}
		});
	}
	/**
	 * Ajax加载统计数据
	 */
	public void fetchJson() {

		// Shows the statistics progress and hides the content until a response arrives.
		getStatsProgress(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
		getStatsContainer(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
		// The statistics URL asks for one month as ym=year-month, e.g. yearValue yyyy and
		// monthValue MM give ym=yyyy-MM.
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/fc/user/fund/stat/"+memberId+ "?"+"ym=" + yearValue+"-"+monthValue);
		Log.i("url", url);
		new AuthRequest(context, Request.Method.GET, url,
				"learnmoney_stat", false) {

			@Override
			public void onError(VolleyError error) {
				getStatsProgress(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
				getStatsContainer(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
				getSwipeRefreshLayout(LearnMoneyInOutListActivity.this).setRefreshing(false);
				Toast.makeText(context, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
				error.printStackTrace();

			}

			@Override
			public void onSuccess(String response) {
				try {
					// bills is emptied as soon as a response arrives, before its code is checked.
					bills.clear();
					getStatsProgress(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
					getSwipeRefreshLayout(LearnMoneyInOutListActivity.this).setRefreshing(false);
					ObjectMapper objectMapper = new ObjectMapper();
					objectMapper.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					JSONObject obj = new JSONObject(response);
					if ( obj.getInt("code") == 0) {
						getStatsContainer(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
						JSONObject bestDto = obj.getJSONObject("data");
						JSONArray stats_pie = bestDto.getJSONArray("list");
						// totalAmount is read as a double and joined to the yuan sign, so a value
						// of 100 is shown as ¥100.0.
						getTotalIncomeText(LearnMoneyInOutListActivity.this).setText("¥"+bestDto.getDouble("totalAmount"));

						// ========解析饼状图数据 ====================================
						for (int i = 0; i < stats_pie.length(); i++) {
							Bill billOneLevel = objectMapper.readValue(stats_pie
											.getJSONObject(i).toString(),
									Bill.class);
							// Bills already present by Bill's equals are skipped.
							if (!bills.contains(billOneLevel)) {
								bills.add(billOneLevel);
							}
						}
						// An empty month hides the chart and its dividers instead of drawing an
						// empty chart.
						if(bills.size()>0){
							getPieChart(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
							getPieDivider1(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
							getPieDivider2(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
							refreshPieChart(LearnMoneyInOutListActivity.this);
						}else{
							getPieDivider1(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
							getPieDivider2(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
							getPieChart(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
						}
						// The total line is formatted from a string resource with the number of
						// bills.
						getTotalText(LearnMoneyInOutListActivity.this).setText( getString(R.string.wallet_bill_total_income_msg, bills.size()));
						getBillListAdapter(LearnMoneyInOutListActivity.this).notifyDataSetChanged();
					} else {
						// A non-zero code hides the content and shows the server's message.
						getSwipeRefreshLayout(LearnMoneyInOutListActivity.this).setRefreshing(false);
						getStatsContainer(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
						Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A parse or missing-key failure hides the content and shows the server error
					// toast.
					getStatsProgress(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
					getStatsContainer(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
					getSwipeRefreshLayout(LearnMoneyInOutListActivity.this).setRefreshing(false);
					Toast.makeText(context, getString(R.string.server_abnormal_toast), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

		};
	}
	/**
	 * Result code 1 is checked first, whatever the request code, and carries the month picker's
	 * reply; otherwise request code 2 carries the statistics dialog's year-and-month text.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 1 ) {
			// data must be non-null here, since its extras are read without a check.
			String item_month = data.getExtras().getString("result");
			String show_item_month = data.getExtras().getString("show");
			Log.i("onActivityResult", item_month);
			Log.i("onActivityResult", show_item_month);
			topMonthText.setText(show_item_month);
			// The picker's result string is used as monthFilter as it is, with no &ym= added here,
			// and is joined after the level and type fragments.
			monthFilter = item_month;
			queryParams = getLevelFilter(LearnMoneyInOutListActivity.this)
					+getTypeFilter(LearnMoneyInOutListActivity.this)
					+monthFilter;
			// Like the filter taps, the list restarts at page 1 with the labels zeroed and the
			// title showing the picked month.
			pageNumber = 1;
			noMoreData = false;
			getProgressBar(LearnMoneyInOutListActivity.this).setVisibility(View.VISIBLE);
			getBillListView(LearnMoneyInOutListActivity.this).setVisibility(View.GONE);
			getIncomeText(LearnMoneyInOutListActivity.this).setText("收入¥0.00");
			getCostText(LearnMoneyInOutListActivity.this).setText("支出¥0.00");
			getCountResultText(LearnMoneyInOutListActivity.this).setText(
					getString(R.string.teacher_withdraw_inout)+show_item_month);
			ajaxLoadList();
		}else if (requestCode == 2){

			// The returned text must contain 年 followed by 月 for the splits to work, e.g. yyyy年MM月
			// gives yearValue yyyy and monthValue MM.
			if(data != null){
				String year = data.getExtras().getString("result");
				getYearMonthText(LearnMoneyInOutListActivity.this).setText(year);
				String[] yearArr = year.split("年");
				yearValue = yearArr[0];
				monthValue = yearArr[1].split("月")[0];
				fetchJson();
			}
		}
	}

	/**
	 * Pager adapter over the two pages inflated once in initView and held in pageViews.
	 */
	public class StatsPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return getPageViews(LearnMoneyInOutListActivity.this).size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A destroyed page is only detached; its view stays in pageViews and is added back
			// when instantiated again, so its state and listeners survive.
			container.removeView((View) getPageViews(LearnMoneyInOutListActivity.this).get(
					position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.e("TAGinstantiateItem", "" + position);
			// The page view itself is returned as the key, which is why isViewFromObject compares
			// by identity.
			container.addView((View) getPageViews(LearnMoneyInOutListActivity.this)
					.get(position));
			return getPageViews(LearnMoneyInOutListActivity.this).get(position);
		}
	}

	/**
	 * Starts Countly tracking for this activity each time it becomes visible; onStop ends it.
	 */
	@Override
	public void onStart() {
		super.onStart();

		Countly.sharedInstance().onStart(this);
	}

	/**
	 * Ends in the Countly shared instance what onStart began.
	 */
	@Override
	public void onStop() {
		super.onStop();

		Countly.sharedInstance().onStop();
	}
}
