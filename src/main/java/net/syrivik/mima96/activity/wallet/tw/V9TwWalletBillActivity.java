/*
 * Shows a member's wallet as two swipeable pages: page 0 is a monthly statistics view with a pie
 * chart and per-type totals, and page 1 is a paged, filterable list of income and expense records.
 * onCreate looks up the views, builds the pager, attaches listeners and then starts both network
 * loads: fetchJson for the statistics month held in year/month, and ajaxLoadList for list page
 * pageNo with queryParams. The list filters are kept as three fragments (levelParam, typeQuery,
 * dateParam) that are joined into queryParams on every change. Each change resets paging to page 1
 * and reloads. tabIndex mirrors the visible page and is kept in sync by the tab clicks and the
 * page-change listener. The record, month-total, type and bill lists belong to the activity, and
 * the adapters read them directly.
 */
package net.syrivik.mima96.activity.wallet.tw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.PieChartHelper;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.common.DateUtils;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.StatisticsDialogActivity;
import net.syrivik.mima96.domain.finance.Bill;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class V9TwWalletBillActivity extends Activity {

	/**
	 * Read once from the application in onCreate and placed in the path of both the list URL and
	 * the statistics URL.
	 */
	public int memberId;

	public ListView billList;
	public ImageButton backButton;
	public ProgressBar billProgress;
	public TextView bottomText, typeText, titleText;
	public Context context;
	public BillAdapter billAdapter;

	/**
	 * List rows shown by MonthBillAdapter. The same list instance is handed to that adapter, so
	 * clearing or appending here is what the list shows after notifyDataSetChanged. The scroll
	 * listener and item click also index into it by list position.
	 */
	public List<UserInCome> incomes = new ArrayList<>();
	/**
	 * Per-type totals for the statistics month, filled by fetchJson and read by BillAdapter and
	 * the pie chart.
	 */
	public List<Bill>  bills = new ArrayList<Bill>();
	/**
	 * Per-month income and cost totals from the list response's ymTotal array. The scroll listener
	 * matches a row's ym against these entries to fill the sticky header.
	 */
	public List<UserInCome> monthIncomes = new ArrayList<>();

	public View billListView;
	public boolean loading;
	public boolean loaded;
	/**
	 * noMoreData stops the scroll listener from asking for further pages once an empty page has
	 * come back. isLoadingMore blocks a second load-more while one is in flight.
	 */
	public boolean noMoreData, isLoadingMore;
	/**
	 * Page 1 means a fresh query: ajaxLoadList clears the record, month and type lists when pageNo
	 * is 1 and appends otherwise.
	 */
	public int pageNo = 1, pageCount;
	public TextView incomeText, costText,topMonthText;
	public LayoutInflater itemInflater;
	public LinearLayout billTab, statisticsTabLayout,footerView;
	public LinearLayout typeBox,levelBox,monthBox,statContent,filterBox;
	public ImageView typeIcon,filterIcon, billIcon, statisticsIcon;

	/**
	 * Optional month passed by the caller. initView reads its first four characters as the year
	 * and the rest as the month, so it is expected in a compact year-then-month form.
	 */
	public String monthExtra;

	/**
	 * Group name last written into the header, so the header is only rewritten when the first
	 * visible row moves into a different group.
	 */
	public String groupName;
	public TextView statisticsTab, billTabText,resultTitle,monthTitle;
    public PieChart pieChart;
    public ProgressBar statProgress,footerProgress;
    public TextView totalIncomeText, footerText;
    public ArrayList<View> pageViews;
    public android.view.LayoutInflater inflater;
    public ViewPager viewPager;
    public LayoutInflater footerInflater;
	public SwipeRefreshLayout refreshLayout;
	public View statView;
	public View firstDivider,secondDivider;

	public ListView statListView;
	public TextView totalText;
	public RelativeLayout popLayout,gridBoxLayout;
	public GridView typeGrid;
	public TextView allTab,firstTab,secondTab;
	public TypeGridAdapter typeAdapter;
	public MonthBillAdapter monthAdapter;
	/**
	 * Type filter options taken from data.typeList in the page-1 list response. An empty list is
	 * also used as the sign that the bill list has not loaded yet when the user switches to that
	 * tab.
	 */
	public List<JSONObject> typeList = new ArrayList<JSONObject>();

	/**
	 * Each fragment is either empty or starts with '&', so the joined string appends straight
	 * after pageNo. For example, levelParam "&level=1", typeQuery "&type=X" and an empty dateParam
	 * give "?pageNo=1&level=1&type=X".
	 */
	public String typeQuery="",queryParams="", levelParam="",dateParam="";

	/**
	 * year and month are split out of monthTitle's text and joined with a hyphen as the ym
	 * parameter of the statistics request. month keeps its leading zero from the MM pattern.
	 */
	public String year;
	public String month;

	/**
	 * 0 selects the statistics page and 1 selects the bill list page, matching the order in which
	 * initView adds the pages to pageViews.
	 */
	public int tabIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_wallet_bill_index);
		StatusBarHelper.setStatusBar(V9TwWalletBillActivity.this, true);
		memberId = CrashApplication.getInstance().getMemberId();
		footerInflater = LayoutInflater.from(this);
		monthExtra = getIntent().getStringExtra("month");
		if (StringUtils.isNotBlank(monthExtra)) {
			// This initial "&ym=" filter is kept as dateParam, because every change rebuilds
			// queryParams from levelParam, typeQuery and dateParam.
			dateParam = "&ym=" + monthExtra;
			queryParams = dateParam;
		}

		context = this;
		itemInflater = getLayoutInflater();
		initView();
		setupPager();
		bindEvents();
		ajaxLoadList();
		hideFooter();
		fetchJson();
	}

	/**
	 * Inflates both pager pages and looks up each widget inside the page view it belongs to. The
	 * tab bar, filter popup and titles are looked up from the activity's own layout.
	 */
	public void initView() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();

		billListView = inflater.inflate(R.layout.v9_wallet_bill_list, null);
		statView = inflater.inflate(R.layout.v9_wallet_bill_stat, null);

		// The statistics page is index 0 and the bill list is index 1. tabIndex, setCurrentItem
		// and the page-change listener all depend on this order.
		pageViews.add(statView);
		pageViews.add(billListView);
		billList = (ListView) billListView.findViewById(R.id.xinpiao_lv);
		// The list stays hidden behind its progress bar until the first list reply arrives, either
		// in onSuccess or in onError.
		billList.setVisibility(View.GONE);
		billProgress = (ProgressBar) billListView.findViewById(R.id.xinpiao_progressBar);
		billProgress.setVisibility(View.VISIBLE);
		typeText = (TextView) billListView.findViewById(R.id.scree_type_tv);
		bottomText = (TextView) billListView.findViewById(R.id.scree_tv_buttom);

		incomeText = (TextView) billListView.findViewById(R.id.income_tv);
		costText = (TextView) billListView.findViewById(R.id.cost_tv);

		topMonthText = (TextView) billListView.findViewById(R.id.top_month_tv);
		typeBox = (LinearLayout) billListView.findViewById(R.id.scree_box_type);
		levelBox = (LinearLayout) billListView.findViewById(R.id.scree_box_level);
		monthBox = (LinearLayout) billListView.findViewById(R.id.scree_box_month);

		typeIcon = (ImageView) billListView.findViewById(R.id.type_iv);
		filterIcon = (ImageView) billListView.findViewById(R.id.scree_iv);

		pieChart = (PieChart) statView.findViewById(R.id.spread_pie_chart);
		totalIncomeText =  (TextView) statView.findViewById(R.id.total_income);
		statContent = (LinearLayout) statView.findViewById(R.id.linearLayout);
		statProgress = (ProgressBar) statView.findViewById(R.id.progressBar);
		firstDivider = statView.findViewById(R.id.view3);
		secondDivider = statView.findViewById(R.id.view4);

		statListView = (ListView) statView.findViewById(R.id.listView);
		totalText = (TextView) statView.findViewById(R.id.total_tv);

		// BillAdapter feeds the per-type list on the statistics page, not the record list. The
		// record list gets MonthBillAdapter in setupPager.
		billAdapter = new BillAdapter();
		statListView.setAdapter(billAdapter);

		refreshLayout = (SwipeRefreshLayout) statView.findViewById(R.id.swipe_refresh_layout_home);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		billTab = (LinearLayout) findViewById(R.id.linearLayout1);
		statisticsTabLayout = (LinearLayout) findViewById(R.id.linearLayout2);

		billTabText = (TextView) findViewById(R.id.bill_tv);
		statisticsTab = (TextView) findViewById(R.id.statistics_tv);
		billIcon = (ImageView) findViewById(R.id.bill_img);
		statisticsIcon = (ImageView) findViewById(R.id.statistics_img);

		typeGrid = (GridView) findViewById(R.id.consume_type_gd);
		allTab = (TextView) findViewById(R.id.all_tv);
		firstTab = (TextView) findViewById(R.id.first_tv);
		secondTab = (TextView) findViewById(R.id.second_tv);
		popLayout = (RelativeLayout) findViewById(R.id.pop_rl);
		gridBoxLayout = (RelativeLayout) findViewById(R.id.grid_box_rl);
		filterBox = (LinearLayout) findViewById(R.id.scree_box_ll);
		resultTitle = (TextView) findViewById(R.id.txtCountResultTitle);
		monthTitle = (TextView) findViewById(R.id.txtCountResultTitle2);
		titleText = (TextView) findViewById(R.id.title_tv_all);
		if(StringUtils.isNotBlank(monthExtra)){
			// The month extra is split as the first four characters plus the remainder, with the
			// year and month characters inserted after each part.
			resultTitle.setText(getString(R.string.teacher_withdraw_inout)+monthExtra.substring(0, 4)+"年"+monthExtra.substring(4)+"月");
		}else{
			resultTitle.setText(getString(R.string.teacher_withdraw_inout));
		}
		// The current month is formatted with the year and month characters, then split on them to
		// get year and month. A title in the form yyyy年MM月 yields yyyy and MM.
		Calendar cd = Calendar.getInstance();
		monthTitle.setText(DateUtils.formatWithPattern(cd.getTime(), "yyyy年MM月"));
		String[] std = monthTitle.getText().toString().split("年");
		year = std[0];
		String[] std1 = std[1].split("月");
		month = std1[0];

		// 加载更多的底部
		footerView = (LinearLayout) footerInflater.inflate(R.layout.v9_listview_footer, null, false);
		footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);

		typeAdapter = new TypeGridAdapter();
		typeGrid.setAdapter(typeAdapter);

	}

	/**
	 * Installs the pager and applies the tab styling for the current tabIndex. Because tabIndex
	 * starts at 0, the activity opens on the statistics page.
	 */
	public final void setupPager() {
		final BillPagerAdapter pagerAdapter = new BillPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		if (tabIndex == 1) {
			resultTitle.setVisibility(View.VISIBLE);
			monthTitle.setVisibility(View.GONE);
			viewPager.setCurrentItem(1);

			billTabText.setTextColor(Color.parseColor("#C115FE"));
			statisticsTab.setTextColor(Color.parseColor("#333333"));
			billIcon.setBackgroundResource(R.drawable.bill_select);
			statisticsIcon.setBackgroundResource(R.drawable.statistics_unselect);
		} else if (tabIndex == 0) {
			resultTitle.setVisibility(View.GONE);
			monthTitle.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(0);
			billTabText.setTextColor(Color.parseColor("#333333"));
			statisticsTab.setTextColor(Color.parseColor("#C115FE"));
			billIcon.setBackgroundResource(R.drawable.bill_unselect);
			statisticsIcon.setBackgroundResource(R.drawable.statistics_select);
		}

		// MonthBillAdapter gets the activity's incomes list itself, not a copy, so ajaxLoadList's
		// edits reach the adapter.
		monthAdapter = new MonthBillAdapter(context, incomes);
		billList.setAdapter(monthAdapter);

		// The list has no header, so the footer sits at position incomes.size(). The item click
		// listener relies on this to ignore taps on the footer.
		billList.addFooterView(this.footerView);

		// 监听viewpager滑动，用于切换标题背景颜色以及底部导航图标
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 1) {
					tabIndex = 1;
					// The list is reloaded from page 1 only if the type options were never filled,
					// which means no successful list reply has arrived yet.
					if (typeList.size() == 0) {
						pageNo = 1;
						noMoreData = false;
						ajaxLoadList();
					}
					resultTitle.setVisibility(View.VISIBLE);
					monthTitle.setVisibility(View.GONE);
					viewPager.setCurrentItem(1);

					billTabText.setTextColor(Color.parseColor("#C115FE"));
					statisticsTab.setTextColor(Color.parseColor("#333333"));
					billIcon.setBackgroundResource(R.drawable.bill_select);
					statisticsIcon.setBackgroundResource(R.drawable.statistics_unselect);

				}else if(position == 0){
					// Returning to the statistics page always resets year and month to the current
					// month and refetches, so a month picked earlier in the dialog is replaced.
					Calendar cd = Calendar.getInstance();
					monthTitle.setText(DateUtils.formatWithPattern(cd.getTime(), "yyyy年MM月"));
					String[] std = monthTitle.getText().toString().split("年");
					year = std[0];
					String[] std1 = std[1].split("月");
					month = std1[0];
					fetchJson();

					tabIndex = 0;
					resultTitle.setVisibility(View.GONE);
					monthTitle.setVisibility(View.VISIBLE);
					viewPager.setCurrentItem(0);

					billTabText.setTextColor(Color.parseColor("#333333"));
					statisticsTab.setTextColor(Color.parseColor("#C115FE"));
					billIcon.setBackgroundResource(R.drawable.bill_unselect);
					statisticsIcon.setBackgroundResource(R.drawable.statistics_select);
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	public void bindEvents() {

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		billList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the footer row are ignored. Every other position maps directly onto
				// incomes.
				if(position == incomes.size()){
					return;
				}
				Intent intent = new Intent(context, V9TwWalletBillDetailActivity.class);
				intent.putExtra("id", incomes.get(position).getId());
				startActivity(intent);
			}
		});


		billList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Load-more fires only when scrolling stops, the last visible position is at least
				// 10 and that position is the final row, which is the footer. For example, 20
				// records plus the footer give a count of 21, and the load triggers when position
				// 20 is visible.
				if (scrollState == SCROLL_STATE_IDLE) {
					// 是否滑到列表的最底部
					if (view.getLastVisiblePosition() >= 10) {
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							// Both guards together prevent duplicate requests and stop paging
							// after an empty page.
							if (!isLoadingMore && !noMoreData) {
								// The page number is raised before the request is sent, and
								// endFailedLoad lowers it again if the request fails.
								pageNo += 1;
								isLoadingMore = true;
								footerText.setText(getString(R.string.jmui_loading));
								footerProgress.setVisibility(View.VISIBLE);
								ajaxLoadList();
							}
						}
					}

				}
			}

			@SuppressLint("LongLogTag")
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				Log.e(context.getClass().getSimpleName(), "onScroll: 1" + firstVisibleItem);


				// The sticky header is only synced once more than 5 records are loaded. When the
				// first visible row belongs to a new group, its ym is looked up in monthIncomes,
				// and that month's income, cost and group name are written to the header and
				// title.
				if (incomes.size() > 5) {
					if(firstVisibleItem > 0 && !incomes.get(firstVisibleItem).getGroupName().equals(groupName)){
						groupName = incomes.get(firstVisibleItem).getGroupName();
						for (int i = 0; i < monthIncomes.size(); i++) {
							if(incomes.get(firstVisibleItem).getYm().equals(monthIncomes.get(i).getYm())){
								incomeText.setText(getString(R.string.wallet_income) + getString(R.string.currency_symbol_tw) + monthIncomes.get(i).getIncome());
								costText.setText(getString(R.string.wallet_expenditure) + getString(R.string.currency_symbol_tw) + monthIncomes.get(i).getCost());
								topMonthText.setText(incomes.get(firstVisibleItem).getGroupName());
								resultTitle.setText(getString(R.string.teacher_withdraw_inout) + "(" +  incomes.get(firstVisibleItem).getGroupName()+ ")");
							}
						}

					}
					else if (firstVisibleItem == 0) {
						groupName = incomes.get(firstVisibleItem).getGroupName();
						for (int i = 0; i < monthIncomes.size(); i++) {
							if(incomes.get(firstVisibleItem).getYm().equals(monthIncomes.get(i).getYm())){
								incomeText.setText(getString(R.string.wallet_income) + getString(R.string.currency_symbol_tw) + monthIncomes.get(i).getIncome());
								costText.setText(getString(R.string.wallet_expenditure) + getString(R.string.currency_symbol_tw) + monthIncomes.get(i).getCost());

								topMonthText.setText(incomes.get(firstVisibleItem).getGroupName());
								resultTitle.setText(getString(R.string.teacher_withdraw_inout) + "(" +  incomes.get(firstVisibleItem).getGroupName()+ ")");
							}
						}

					}

				}
			}
		});

		billTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Acts only when the statistics page is showing, so tapping the already-selected
				// tab does nothing.
				if(tabIndex == 0){
					if (typeList.size() == 0) {
						pageNo = 1;
						noMoreData = false;
						ajaxLoadList();
					}
					resultTitle.setVisibility(View.VISIBLE);
					monthTitle.setVisibility(View.GONE);
					tabIndex = 1;
					viewPager.setCurrentItem(1);

					billTabText.setTextColor(Color.parseColor("#C115FE"));
					statisticsTab.setTextColor(Color.parseColor("#333333"));
					billIcon.setBackgroundResource(R.drawable.bill_select);
					statisticsIcon.setBackgroundResource(R.drawable.statistics_unselect);
				}
			}
		});

		statisticsTabLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Mirrors the page-change listener's position-0 branch: it resets the statistics
				// month to the current month and refetches.
				if(tabIndex == 1){
					Calendar cd = Calendar.getInstance();
					monthTitle.setText(DateUtils.formatWithPattern(cd.getTime(), "yyyy年MM月"));
					String[] std = monthTitle.getText().toString().split("年");
					year = std[0];
					String[] std1 = std[1].split("月");
					month = std1[0];
					fetchJson();
					resultTitle.setVisibility(View.GONE);
					monthTitle.setVisibility(View.VISIBLE);
					tabIndex = 0;
					viewPager.setCurrentItem(0);

					billTabText.setTextColor(Color.parseColor("#333333"));
					statisticsTab.setTextColor(Color.parseColor("#C115FE"));
					billIcon.setBackgroundResource(R.drawable.bill_unselect);
					statisticsIcon.setBackgroundResource(R.drawable.statistics_select);
				}
			}
		});

		typeGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Log.e(context.getClass().getSimpleName(), "onItemClick: "+ typeList.get(position));
				// The popup is closed before the JSON reads. If the chosen option lacks "code",
				// the exception is caught before typeQuery changes, so the old filter and list
				// stay in place.
				try {
					popLayout.setVisibility(View.GONE);
					typeQuery = "&type=" + typeList.get(position).getString("code");
					typeText.setText(typeList.get(position).getString("text"));
					// Changing the type rebuilds queryParams from all three fragments, so the
					// level and date filters already chosen are kept.
					queryParams = levelParam + typeQuery + dateParam;
					pageNo = 1;
					noMoreData = false;
					billProgress.setVisibility(View.VISIBLE);
					billList.setVisibility(View.GONE);
					// The header totals are zeroed while the new query loads. They are refilled
					// from the first month total when page 1 arrives.
					incomeText.setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_tw) + "0.00");
					costText.setText(getString(R.string.wallet_expenditure) + " " +  getString(R.string.currency_symbol_tw)+"0.00");
					ajaxLoadList();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		popLayout.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			popLayout.setVisibility(View.GONE);

		}
	});

		// typeBox and levelBox share popLayout. A tap while the popup is open closes it whichever
		// panel it shows; otherwise it opens with only this box's panel visible.
		typeBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popLayout.getVisibility() == View.VISIBLE) {
					popLayout.setVisibility(View.GONE);
				} else {
					popLayout.setVisibility(View.VISIBLE);
					gridBoxLayout.setVisibility(View.VISIBLE);
					filterBox.setVisibility(View.GONE);
				}
			}
		});

		levelBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popLayout.getVisibility() == View.VISIBLE) {
					popLayout.setVisibility(View.GONE);
				} else {
					popLayout.setVisibility(View.VISIBLE);
					gridBoxLayout.setVisibility(View.GONE);
					filterBox.setVisibility(View.VISIBLE);
				}
			}
		});

		monthBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popLayout.setVisibility(View.GONE);
				// Opens the month picker with request code 1. Its reply is handled in
				// onActivityResult's resultCode 1 branch.
				final Intent intent = new Intent(context, V9TwWalletSelectYMDorYM.class);
				startActivityForResult(intent, 1);
			}
		});

		allTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three level buttons set levelParam to empty, "&level=1" or "&level=2". Each
				// keeps the type and date fragments and restarts the list from page 1.
				levelParam = "";
				queryParams = levelParam + typeQuery + dateParam;
				bottomText.setText("全部");
				popLayout.setVisibility(View.GONE);
				pageNo = 1;
				noMoreData = false;
				billProgress.setVisibility(View.VISIBLE);
				billList.setVisibility(View.GONE);
				incomeText.setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_tw) + "0.00");
				costText.setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_tw) + "0.00");
				ajaxLoadList();
			}
		});

		firstTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				levelParam = "&level=1";
				queryParams = levelParam + typeQuery + dateParam;
				bottomText.setText("推广");
				popLayout.setVisibility(View.GONE);
				pageNo = 1;
				noMoreData = false;
				billProgress.setVisibility(View.VISIBLE);
				billList.setVisibility(View.GONE);
				incomeText.setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_tw) + "0.00");
				costText.setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_tw) + "0.00");
				ajaxLoadList();
			}
		});

		titleText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears only the type filter and restores its label. The level and date fragments
				// stay in queryParams.
				popLayout.setVisibility(View.GONE);
				typeText.setText("全部交易类型");
				typeQuery = "";
				queryParams = levelParam + typeQuery + dateParam;
				pageNo = 1;
				noMoreData = false;
				billProgress.setVisibility(View.VISIBLE);
				billList.setVisibility(View.GONE);
				incomeText.setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_tw) + "0.00");
				costText.setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_tw) + "0.00");
				ajaxLoadList();
			}
		});

		secondTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				levelParam = "&level=2";
				queryParams = levelParam + typeQuery + dateParam;
				bottomText.setText("辅导");
				popLayout.setVisibility(View.GONE);
				pageNo = 1;
				noMoreData = false;
				billProgress.setVisibility(View.VISIBLE);
				billList.setVisibility(View.GONE);
				incomeText.setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_tw) + "0.00");
				costText.setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_tw) + "0.00");
				ajaxLoadList();
			}
		});

		monthTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog receives the current year and month with their suffix characters
				// appended. Its reply comes back under request code 2.
				Intent intent = new Intent(context, StatisticsDialogActivity.class);
				intent.putExtra("year", year + "年");
				intent.putExtra("month", month + "月");
				startActivityForResult(intent, 2);
			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh reloads the statistics for the stored year and month. Every
				// fetchJson outcome calls setRefreshing(false) to end the spinner.
				fetchJson();
			}
		});

	}

	public void ajaxLoadList() {
		// Builds the list request from memberId, pageNo and queryParams, and lets UrlBuilder
		// append the app parameters. The request is an anonymous AuthRequest whose onSuccess and
		// onError handle the reply.
		String url = UrlBuilder.appendAppParams("https://api.example/apiv3/tw/app/fc/user/wallet/list/" + memberId + "?pageNo=" + pageNo + queryParams);
		Log.i("url=", url);
		new AuthRequest(context, Request.Method.GET, url, "wallet_list", false) {

			@Override
			public void onSuccess(String response) {

				try {

					billProgress.setVisibility(View.GONE);
					billList.setVisibility(View.VISIBLE);
					com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					JSONObject jsonObject = new JSONObject(response);

					// On page 1 the three lists are emptied before parsing, so a filter change
					// replaces the rows instead of appending to them. The type options are
					// refilled only when code is 0.
					if (pageNo == 1) {
						incomes.clear();
						monthIncomes.clear();
						typeList.clear();
						if (jsonObject.getInt("code") == 0) {
							JSONObject object = jsonObject.getJSONObject("data");
							JSONArray jsonArray = object.getJSONArray("typeList");
							for (int i = 0; i < jsonArray.length(); i++) {
								typeList.add(jsonArray.getJSONObject(i));
							}
							typeAdapter.notifyDataSetChanged();
						}
					}

					// Success is checked here as the string "0", while the page-1 branch reads
					// code as an int. Both accept the same zero code.
					if ("0".equals(jsonObject.getString("code"))) {
						isLoadingMore = false;
						JSONObject object = jsonObject.getJSONObject("data");
						JSONArray monthJsonArray = object.getJSONArray("ymTotal");
						JSONArray jsonArray = object.getJSONArray("list");
						int length = jsonArray.length();


						// Month totals and records are parsed with Jackson, ignoring unknown
						// fields. Entries already present according to UserInCome's equals are
						// skipped, so a repeated page does not duplicate rows.
						for (int i = 0; i < monthJsonArray.length(); i++) {
							UserInCome userInCome = mapper.readValue(monthJsonArray.getJSONObject(i).toString(), UserInCome.class);
							if (!monthIncomes.contains(userInCome)) {
								monthIncomes.add(userInCome);
							}
						}

						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								UserInCome userInCome = mapper.readValue(jsonArray.getJSONObject(i).toString(), UserInCome.class);
								if (!incomes.contains(userInCome)) {
									incomes.add(userInCome);
								}
							}
							if (pageNo == 1) {
								// The page-1 header shows the first entry of ymTotal. This runs
								// only when the page has records.
								incomeText.setText(getString(R.string.wallet_income) + getString(R.string.currency_symbol_tw) + monthIncomes.get(0).getIncome());
								costText.setText(getString(R.string.wallet_expenditure) + getString(R.string.currency_symbol_tw) + monthIncomes.get(0).getCost());
							}

							footerText.setVisibility(View.GONE);
							footerProgress.setVisibility(View.GONE);
							monthAdapter.notifyDataSetChanged();
						} else {
							// An empty first page shows the no-data footer and leaves noMoreData
							// false, so a later filter change can still load. An empty later page
							// sets noMoreData so the scroll listener stops paging.
							if (pageNo == 1 && jsonArray.length() == 0) {
								footerText.setVisibility(View.VISIBLE);
								footerText.setText(getString(R.string.no_data));
								footerProgress.setVisibility(View.GONE);
								monthAdapter.notifyDataSetChanged();
							} else {
								noMoreData = true;
								footerText.setVisibility(View.VISIBLE);
								footerProgress.setVisibility(View.GONE);
								footerText.setText(getString(R.string.message_board_no_more_data));
								monthAdapter.notifyDataSetChanged();
							}
						}
					} else {
						// A non-zero code is handled like a network failure, and the server's
						// message is shown as a toast.
						endFailedLoad();
						monthAdapter.notifyDataSetChanged();
						ToastUtil.showCenterToast(context, jsonObject.getString("message"));
					}

				} catch (Exception e) {
					e.printStackTrace();
					endFailedLoad();
					monthAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				endFailedLoad();
				// The success path never ran, so the progress bar is swapped for the list here to
				// avoid leaving the page stuck on loading.
				billProgress.setVisibility(View.GONE);
				billList.setVisibility(View.VISIBLE);
				ToastUtil.showCenterToast(context, getString(R.string.load_fail));
			}
		};
	}

	/**
	 * Ends a failed page request. Load-more raises pageNo before the request, so a failed request
	 * steps it back and the next scroll to the bottom asks for the same page again. Page 1 is
	 * never decremented.
	 */
	private void endFailedLoad() {
		isLoadingMore = false;
		if (pageNo > 1) {
			pageNo--;
		}
		footerProgress.setVisibility(View.GONE);
	}

	/**
	 * Hides the statistics content behind its progress bar, then requests the totals for the month
	 * "year-month". On success it rebuilds bills, the total label, the pie chart and the per-type
	 * list. On any failure it hides the content and ends the pull-to-refresh spinner.
	 */
	public void fetchJson() {
		statProgress.setVisibility(View.VISIBLE);
		statContent.setVisibility(View.GONE);
		String url = UrlBuilder.appendAppParams("https://api.example/apiv3/tw/app/fc/user/wallet/stat/" + memberId + "?ym=" + year + "-" + month);
		Log.i("url", url);
		new AuthRequest(context, Request.Method.GET, url, "wallst_stat", false) {

			@Override
			public void onSuccess(String response) {
				try {
					// bills is emptied before the code check, so every reply starts from an empty
					// list.
					bills.clear();
					statProgress.setVisibility(View.GONE);
					refreshLayout.setRefreshing(false);

					com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					JSONObject jsonObject = new JSONObject(response);

					if (jsonObject.getInt("code") == 0) {
						statContent.setVisibility(View.VISIBLE);

						JSONObject object = jsonObject.getJSONObject("data");
						JSONArray jsonArray = object.getJSONArray("list");
						// The total is shown as the currency symbol followed by the double's
						// default string form, not a fixed two-decimal format.
						totalIncomeText.setText(getString(R.string.currency_symbol_tw) +String.valueOf(object.getDouble("totalAmount")));
						for (int i = 0; i < jsonArray.length(); i++) {
							Bill bill = mapper.readValue(jsonArray.getJSONObject(i).toString(), Bill.class);
							if (!bills.contains(bill)) {
								bills.add(bill);
							}
						}

						// The chart and both dividers are shown only when there is at least one
						// bill. An empty month hides them while still showing the total and the
						// zero count.
						if (bills.size() > 0) {
							pieChart.setVisibility(View.VISIBLE);
							firstDivider.setVisibility(View.VISIBLE);
							secondDivider.setVisibility(View.VISIBLE);
							setupPieChart();
						} else {
							firstDivider.setVisibility(View.GONE);
							secondDivider.setVisibility(View.GONE);
							pieChart.setVisibility(View.GONE);
						}
						// The number of distinct bills is passed as the argument to the summary
						// string.
						totalText.setText(getString(R.string.wallet_bill_total_income_msg, bills.size()));
						billAdapter.notifyDataSetChanged();
					} else {
						refreshLayout.setRefreshing(false);
						statContent.setVisibility(View.GONE);
						Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					statProgress.setVisibility(View.GONE);
					statContent.setVisibility(View.GONE);
					refreshLayout.setRefreshing(false);
					Toast.makeText(context, getString(R.string.server_abnormal_toast), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				statProgress.setVisibility(View.GONE);
				statContent.setVisibility(View.GONE);
				refreshLayout.setRefreshing(false);
				Toast.makeText(context, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
				error.printStackTrace();
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// This branch checks resultCode, not requestCode, so any result returned with code 1 is
		// treated as a date filter. The picker's "result" becomes dateParam exactly as returned,
		// and "show" is the label placed in the header and title.
		if (resultCode == 1) {
			String result = data.getExtras().getString("result");
			String show = data.getExtras().getString("show");

			Log.i("onActivityResult", result);
			Log.i("onActivityResult", show);
			topMonthText.setText(show);
			dateParam = result;
			queryParams = levelParam + typeQuery + dateParam;

			// The same reset as the other filter changes: page 1, paging re-enabled, progress
			// shown, totals zeroed, then reload.
			pageNo = 1;
			noMoreData = false;
			billProgress.setVisibility(View.VISIBLE);
			billList.setVisibility(View.GONE);
			incomeText.setText(getString(R.string.wallet_income) + " " + getString(R.string.currency_symbol_tw) + "0.00");
			costText.setText(getString(R.string.wallet_expenditure) + " " + getString(R.string.currency_symbol_tw) + "0.00");
			resultTitle.setText(getString(R.string.teacher_withdraw_inout) + show);
			ajaxLoadList();

		} else if(requestCode == 2){
				// The dialog's result is expected in the year-character/month-character form, and
				// is split like the title in initView to get year and month before refetching.
				if(data != null){
					String result = data.getExtras().getString("result");
					monthTitle.setText(result);
					String[] std = result.split("年");
					year = std[0];
					String[] std1 = std[1].split("月");
					month = std1[0];
					fetchJson();
				}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Countly session tracking follows the activity lifecycle, starting in onStart and
		// stopping in onStop.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}


	/**
	 * Rows of the statistics page's per-type list: each shows a bill's type name and amount
	 * prefixed with the currency symbol.
	 */
	public class BillAdapter extends BaseAdapter {
		public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageCache = new FadeInDisplayListener();
		public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nopho)
				.showImageOnFail(R.drawable.nopho).cacheInMemory(true).cacheOnDisk(true).build();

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
		public View getView(int position, View view, ViewGroup viewGroup) {
			BillItemHolder holder;
			// Standard holder reuse: a new row view is inflated only when the ListView offers none
			// to recycle, and its two TextViews are cached in the tag.
			if (view == null) {
				view = itemInflater.inflate(R.layout.bill_item, viewGroup, false);
				holder = new BillItemHolder();
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.money = (TextView) view.findViewById(R.id.money);
				view.setTag(holder);
			} else {
				holder = (BillItemHolder) view.getTag();
			}
			if(bills.size() > 0){
				holder.name.setText(bills.get(position).getTypeName());
				holder.money.setText(getString(R.string.currency_symbol_tw)+bills.get(position).getAmount());
			}
			return view;
		}

		public class BillItemHolder {

			public TextView name;
			public TextView money;

		}

	}

	/**
	 * Rows of the record list. It keeps its own references to the context and to the list it was
	 * given, which setupPager sets to the activity's incomes.
	 */
	public class MonthBillAdapter extends BaseAdapter {
		public Context context;
		public List<UserInCome> incomes;

		public MonthBillAdapter(Context context, List<UserInCome> incomes) {
			this.context = context;
			this.incomes = incomes;
		}

		@Override
		public UserInCome getItem(int position) {
			return incomes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return incomes.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MonthItemHolder holder;
			if (convertView == null) {
				// A new row view is inflated only when there is none to recycle, and its child
				// views are cached in a MonthItemHolder tag.
				convertView = LayoutInflater.from(context).inflate(R.layout.v9_wallet_bill_month_list_item, null);
				holder = new MonthItemHolder();
				holder.photo = (ImageView) convertView.findViewById(R.id.photo_iv);
				holder.source = (TextView) convertView.findViewById(R.id.source);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				holder.income = (TextView) convertView.findViewById(R.id.income);
				holder.output = (TextView) convertView.findViewById(R.id.output);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.container = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);


				convertView.setTag(holder);
			} else {
				holder = (MonthItemHolder) convertView.getTag();
			}

			UserInCome userInCome = incomes.get(position);

			// The container view is hidden on every row.
			holder.container.setVisibility(View.GONE);
			// Only row 0 carries the group name in its own label. Group changes further down are
			// shown through the sticky header the scroll listener updates.
			if (position == 0) {
				holder.alpha.setText(userInCome.getGroupName());
			} else {
				holder.alpha.setText("");
			}
 			holder.source.setText(String.valueOf(userInCome.getItemName()));
			holder.name.setText(userInCome.getFromUserName());
			holder.time.setText(userInCome.getCreatedAt());
			// recordCalc chooses the sign, color and icon: "addition" gives a plus amount in red
			// with the add icon, and "subtract" gives a minus amount in gold with the subtract
			// icon. A row with any other value keeps what its recycled view last showed for these
			// three fields.
			if ("addition".equals(userInCome.getRecordCalc())) {
				holder.number.setText(String.valueOf("+ "+getString(R.string.currency_symbol_tw) + userInCome.getAmount()));
				holder.number.setTextColor(getResources().getColor(R.color.red));
				holder.photo.setImageResource(R.mipmap.wallet_icon_bill_add);
			} else if("subtract".equals(userInCome.getRecordCalc())){
				holder.number.setText(String.valueOf("- "+getString(R.string.currency_symbol_tw) + userInCome.getAmount()));
				holder.number.setTextColor(getResources().getColor(R.color.v9_default_gold));
				holder.photo.setImageResource(R.mipmap.wallet_icon_bill_sub);
			}

			return convertView;
		}

		public class MonthItemHolder {
			public ImageView photo;
			public TextView source;
			public TextView time;
			public TextView alpha;
			public TextView number,income,output;
			public TextView name;
			public RelativeLayout container;
		}


	}

	/**
	 * PieChartHelper builds the chart from bills. Selecting a slice writes that slice's label into
	 * the chart's center, and clearing the selection leaves the center text unchanged.
	 */
	public final void setupPieChart() {
		PieChartHelper.getInstance().setupChart(pieChart, bills, "", false);
		// 在chart被选择的时候调用
		pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

			@Override
			public void onValueSelected(Entry entry, com.github.mikephil.charting.highlight.Highlight highlight) {
				PieEntry pieEntry = (PieEntry) entry;
				pieChart.setCenterText(pieEntry.getLabel());// 设置中心文字

			}

			@Override
			public void onNothingSelected() {

			}
		});
	}

	/**
	 * Formats a date as year and month with their suffix characters in the GMT+08:00 zone,
	 * whatever the device's zone. A new formatter is made on each call.
	 */
	public static String getDateToString(Date time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return formatter.format(time);
	}

	/**
	 * Hides both parts of the footer. ajaxLoadList shows it again when it has a no-data or
	 * no-more-data message.
	 */
	public final void hideFooter() {
		footerProgress.setVisibility(View.GONE);
		footerText.setVisibility(View.GONE);
	}


	/**
	 * Cells of the type filter grid: each shows the "text" field of the matching typeList entry. A
	 * cell whose entry lacks that key keeps its previous text.
	 */
	public class TypeGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return typeList.size();
		}

		@Override
		public Object getItem(int i) {
			return typeList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {

			TypeItemHolder holder;
			if (view == null) {
				view = footerInflater.inflate(R.layout.v9_wallet_consume_type_grid_item, viewGroup, false);
				holder = new TypeItemHolder(view);
				view.setTag(holder);
			} else {
				holder = (TypeItemHolder) view.getTag();
			}
			try {
				holder.timeText.setText(typeList.get(position).getString("text"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}

	}

	/**
	 * Caches the single label view of a type grid cell.
	 */
	public static class TypeItemHolder {

		public TextView timeText;

		public TypeItemHolder(View itemView) {
			timeText = (TextView) itemView.findViewById(R.id.timetv);
		}

	}


	/**
	 * Serves the two pre-inflated page views instead of creating pages. instantiateItem adds the
	 * stored view and returns it as its own key, which is why isViewFromObject compares by
	 * identity. destroyItem only detaches the view, and pageViews keeps it, so its widgets and
	 * state survive.
	 */
	public class BillPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.e("TAGinstantiateItem", "" + position);
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}


	}

}
