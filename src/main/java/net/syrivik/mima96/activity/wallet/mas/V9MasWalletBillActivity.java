/*
 * Shows a member's wallet on two swipeable pages: a paged, filterable list of income and expense
 * records, and a monthly statistics page with a pie chart and per-type totals. The list page
 * requests pageNo plus queryParams. Every filter handler rebuilds queryParams from levelParam,
 * typeParam and ymParam, and the scroll listener asks for the next page. ajaxLoadList fills
 * incomeList, monthIncomeList and typeList from the response. The statistics page calls fetchJson
 * with the year and month parsed from its title text, which fills billList for BillListAdapter and
 * the pie chart. tabIndex, the tab buttons and the ViewPager listener keep the visible page and
 * the tab styling in step, and both month pickers answer through onActivityResult.
 */
package net.syrivik.mima96.activity.wallet.mas;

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

import app.common.DateUtils;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.PieChartHelper;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.StatisticsDialogActivity;
import net.syrivik.mima96.domain.finance.Bill;
import net.syrivik.mima96.domain.finance.UserInCome;

import androidx.viewpager.widget.PagerAdapter;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.github.mikephil.charting.highlight.Highlight;

import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Every view reference and list lives in a field so that the anonymous listeners and request
 * callbacks created in bindEvents, ajaxLoadList and fetchJson all reach the same state.
 */
public class V9MasWalletBillActivity extends Activity {

	public Context context;
	public TextView typeText;
	public TextView incomeText;
	public TextView costText;
	public TextView topMonthText;
	public TextView levelText;
	public ImageButton backButton;

	/**
	 * Page of the bill list to request next; it starts at 1, the scroll listener raises it before
	 * a load, and onError or endFailedLoad step it back when that page fails.
	 */
	public int pageNo = 1;
	public MonthBillAdapter monthAdapter;
	public BillListAdapter billAdapter;
	/**
	 * Rows shown in billListView; MonthBillAdapter stores this same list object, so ajaxLoadList
	 * can clear and append here and then only call notifyDataSetChanged.
	 */
	public List<UserInCome> incomeList = new ArrayList<>();
	/**
	 * Statistics rows for the chosen month, shared by BillListAdapter and the pie chart; fetchJson
	 * clears it before each parse.
	 */
	public List<Bill> billList = new ArrayList<>();
	/**
	 * Per-month income and cost totals read from ymTotal; the header labels are copied from the
	 * entry whose ym matches the row at the top of the list.
	 */
	public List<UserInCome> monthIncomeList = new ArrayList<>();
	public ListView billListView;
	public ProgressBar billProgress; // 正在加载..
	/**
	 * Group name of the row last seen at the top of the list, so onScroll only redraws the header
	 * when the top row moves into another group.
	 */
	public String groupName;
	public boolean loadingMore;// 分页
	/**
	 * Set when a later page comes back empty; it blocks further scroll loads until a filter change
	 * or a tab reset clears it.
	 */
	public boolean noMoreData;
	public LinearLayout footerView;
	public TextView footerText;
	public ProgressBar footerProgress;

	// 消费类型
	public List<JSONObject> typeList = new ArrayList<>();
	public RelativeLayout popLayout;
	public LayoutInflater inflater;
	/**
	 * Month passed in the intent extra "month"; initView reads its first four characters as the
	 * year and the rest as the month, so "202305" gives a title ending in 2023年05月.
	 */
	public String initMonth;
	public GridView typeGrid;
	public ConsumeTypeAdapter typeAdapter;
	public RelativeLayout gridBoxLayout;
	public LinearLayout typeFilterBox;
	public LinearLayout levelFilterBox;
	public LinearLayout monthFilterBox;
	public TextView allTab;
	public TextView levelOneTab;
	public TextView levelTwoTab;
	public ImageView typeIcon;
	public ImageView filterIcon;
	public LinearLayout filterBox;

	public String levelParam = "";// 身份参数
	public String typeParam = "";// 类型参数
	public String ymParam = "";// 年月

	/**
	 * Filter suffix appended after pageNo in the list URL, rebuilt as levelParam + typeParam +
	 * ymParam; for example "&level=2" + "" + "&ym=202305" gives "&level=2&ym=202305".
	 */
	public String queryParams = "";

	public TextView resultTitleText;
	public TextView resultTitle2Text;
	public TextView typeAllText;
	/**
	 * Year and month of the statistics request as plain strings, taken by splitting the title text
	 * on 年 and 月; fetchJson joins them as year-month.
	 */
	public String year;
	public String month;

	public int memberId;
	/**
	 * 0 selects the statistics page and 1 the bill page, matching the order of pageViews; starting
	 * at 0 opens the screen on statistics.
	 */
	public int tabIndex = 0;
	public LinearLayout billTabButton;
	public LinearLayout statTabButton;
	public TextView billTabText;
	public TextView statTabText;
	public ImageView billTabIcon;
	public ImageView statTabIcon;

	public ViewPager viewPager;
	/**
	 * The two pre-inflated pages served by StatPagerAdapter: index 0 is the statistics view and
	 * index 1 the bill list view.
	 */
	public ArrayList<View> pageViews;
	public View billPageView;
	public View statPageView;
	public LayoutInflater layoutInflater;
	public LayoutInflater rootInflater;

	// 统计图表
	public PieChart pieChart;
	public TextView totalIncomeText;
	public ListView statList;
	public LinearLayout statLayout;
	public ProgressBar statProgress; // 正在加载
	public TextView totalText;
	public View view3;
	public View view4;
	public SwipeRefreshLayout swipeRefresh;

	/**
	 * Formats a date as year and month in the 年/月 pattern, pinned to GMT+08:00 instead of the
	 * device zone, so the same instant yields the same month on any device.
	 */
	public static String getDateToString(Date date) {
		DateFormat format = new SimpleDateFormat("yyyy年MM月");
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return format.format(date);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Pairs with the onStop call below to report this activity's visible period to Countly
		// analytics.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_wallet_bill_index);
		StatusBarHelper.setStatusBar(this, true);
		// Member id read once here and placed in the path of both the list URL and the statistics
		// URL.
		memberId = CrashApplication.getInstance().getMemberId();
		this.inflater = LayoutInflater.from(V9MasWalletBillActivity.this);

		// Bundle参数传递
		this.initMonth = getIntent().getStringExtra("month");

		if (StringUtils.isNotBlank(this.initMonth)) {
			// The month from the intent is kept as ymParam. Every filter handler rebuilds
			// queryParams from levelParam, typeParam and ymParam, so the intent month stays.
			this.ymParam = "&ym=" + this.initMonth;
			this.queryParams = this.ymParam;
		}
		// context must be set before setupViewPager, which passes it to MonthBillAdapter, and
		// before the listeners and requests that use it for intents and toasts.
		this.context = V9MasWalletBillActivity.this;
		rootInflater = getLayoutInflater();
		// Order matters: initView finds the views and sets year and month, setupViewPager creates
		// monthAdapter, and bindEvents wires the listeners. Only then do the two requests start,
		// since their callbacks touch these adapters and views.
		initView();
		setupViewPager();
		bindEvents();
		ajaxLoadList(); // 加载收支明细
		// Hides the list footer right after the first request is sent, so no loading row shows
		// before the response.
		hideLoading(); // 隐藏列表底部加载提示
		fetchJson(); // 触发数据加载
	}

	/**
	 * Attaches the pager, styles the tabs for the starting tabIndex, binds incomeList to
	 * billListView through MonthBillAdapter with a footer row, and listens for swipes between
	 * pages.
	 */
	public final void setupViewPager() {
		StatPagerAdapter viewPagerAdapter = new StatPagerAdapter();
		viewPager.setAdapter(viewPagerAdapter);
		if (tabIndex == 1) {
			resultTitleText.setVisibility(View.VISIBLE);
			resultTitle2Text.setVisibility(View.GONE);
			viewPager.setCurrentItem(1);
			billTabText.setTextColor(Color.parseColor("#C115FE"));
			statTabText.setTextColor(Color.parseColor("#333333"));
			billTabIcon.setBackgroundResource(R.drawable.bill_select);
			statTabIcon.setBackgroundResource(R.drawable.statistics_unselect);
		} else if (tabIndex == 0) {
			resultTitleText.setVisibility(View.GONE);
			resultTitle2Text.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(0);
			billTabText.setTextColor(Color.parseColor("#333333"));
			statTabText.setTextColor(Color.parseColor("#C115FE"));
			billTabIcon.setBackgroundResource(R.drawable.bill_unselect);
			statTabIcon.setBackgroundResource(R.drawable.statistics_select);
		}
		monthAdapter = new MonthBillAdapter(context, incomeList);
		billListView.setAdapter(monthAdapter);
		// The footer becomes the last row, so the list count is incomeList.size() + 1; the item
		// click and scroll listeners rely on that extra position.
		billListView.addFooterView(footerView);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			// 页面切换：1 为收支明细，0 为统计
			@Override
			public void onPageSelected(int pageIndex) {

				if (pageIndex == 1) {
					tabIndex = 1;
					// typeList is only filled by a successful first-page load, so an empty list
					// here means the bill list has not loaded yet or returned no types, and it is
					// fetched again from page 1.
					if (typeList.size() == 0) {
						pageNo = 1;
						noMoreData = false;
						ajaxLoadList(); // 加载收支明细
					}
					resultTitleText.setVisibility(View.VISIBLE);
					resultTitle2Text.setVisibility(View.GONE);
					viewPager.setCurrentItem(1);
					billTabText.setTextColor(Color.parseColor("#C115FE"));
					statTabText.setTextColor(Color.parseColor("#333333"));
					billTabIcon.setBackgroundResource(R.drawable.bill_select);
					statTabIcon.setBackgroundResource(R.drawable.statistics_unselect);
				} else if (pageIndex == 0) {
					// Each switch to statistics resets the title to the current month and reloads
					// it, so a month picked earlier in the dialog is not kept.
					Calendar calendar = Calendar.getInstance(); // 得到日历
					resultTitle2Text.setText(DateUtils.formatWithPattern(calendar.getTime(), "yyyy年MM月"));
					String contentDesc = resultTitle2Text.getText().toString();

					// Splitting "2024年03月" on 年 gives "2024" and "03月"; splitting the second part
					// on 月 leaves "03", so fetchJson asks for ym=2024-03.
					String[] date = contentDesc.split("年");
					year = date[0];
					month = date[1].split("月")[0];

					fetchJson();
					tabIndex = 0;
					resultTitleText.setVisibility(View.GONE);
					resultTitle2Text.setVisibility(View.VISIBLE);
					viewPager.setCurrentItem(0);
					billTabText.setTextColor(Color.parseColor("#333333"));
					statTabText.setTextColor(Color.parseColor("#C115FE"));
					billTabIcon.setBackgroundResource(R.drawable.bill_unselect);
					statTabIcon.setBackgroundResource(R.drawable.statistics_select);
				}
			}
		});
	}

	/**
	 * 事件绑定
	 */
	public void bindEvents() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 查看订单详情
		billListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row sits at index incomeList.size() and has no record behind it, so
				// taps on it are ignored.
				if (position == incomeList.size()) {
					return;
				}
				Intent intent = new Intent(context, V9MasWalletBillDetailActivity.class);
				// Only the record's id is handed to the detail screen, under the extra "id".
				intent.putExtra("id", incomeList.get(position).getId());
				startActivity(intent);
			}
		});
		// Paging and the month header both hang off this scroll listener.
		billListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

				// 滚动到底部
				if (scrollState == 0) {
					// Loads more only when the last row, the footer, is visible and at least 11
					// rows exist. With 20 records plus the footer the count is 21, so a last
					// visible position of 20 triggers page 2.
					if (absListView.getLastVisiblePosition() >= 10
							&& absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
						// loadingMore blocks a second request while one is in flight, and
						// noMoreData stops requests after an empty later page.
						if (!loadingMore && !noMoreData) {
							pageNo++;
							loadingMore = true;
							footerText.setText(getString(R.string.jmui_loading));
							footerProgress.setVisibility(View.VISIBLE);
							ajaxLoadList();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				Log.e(context.getClass().getSimpleName(), "onScroll: 1" + firstVisibleItem);

				// The month header is only updated from the top row once more than five records
				// are loaded.
				if (incomeList.size() > 5) {
					if (firstVisibleItem > 0) {

						// Only when the top row's group differs from the last one seen are the
						// totals and titles rewritten, using the monthIncomeList entry with the
						// same ym.
						if (!incomeList.get(firstVisibleItem).getGroupName().equals(groupName)) {
							groupName = incomeList.get(firstVisibleItem).getGroupName();
							for (int i = 0; i < monthIncomeList.size(); i++) {
								if (incomeList.get(firstVisibleItem).getYm().equals(monthIncomeList.get(i).getYm())) {
									incomeText.setText(
											getString(R.string.wallet_income)
													+ getString(R.string.currency_symbol_my)
											+ monthIncomeList.get(i).getIncome());
									costText.setText(getString(R.string.wallet_expenditure)
											+ getString(R.string.currency_symbol_my) + monthIncomeList.get(i).getCost());
									topMonthText.setText(incomeList.get(firstVisibleItem).getGroupName());
									resultTitleText.setText(getString(R.string.teacher_withdraw_inout) + "("
											+ incomeList.get(firstVisibleItem).getGroupName() + ")");
								}
							}
						}
					} else if (firstVisibleItem == 0) {
						// At the very top of the list the header is refreshed even if the group
						// has not changed.
						groupName = incomeList.get(firstVisibleItem).getGroupName();
						for (int i = 0; i < monthIncomeList.size(); i++) {
							if (incomeList.get(firstVisibleItem).getYm().equals(monthIncomeList.get(i).getYm())) {
								incomeText.setText(
										getString(R.string.wallet_income) + getString(R.string.currency_symbol_my)
												+ monthIncomeList.get(i).getIncome());
								costText.setText(getString(R.string.wallet_expenditure)
										+ getString(R.string.currency_symbol_my) + monthIncomeList.get(i).getCost());
								topMonthText.setText(incomeList.get(firstVisibleItem).getGroupName());
								resultTitleText.setText(getString(R.string.teacher_withdraw_inout) + "("
										+ incomeList.get(firstVisibleItem).getGroupName() + ")");
							}
						}
					}
				}
			}
		});
		billTabButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Acts only while statistics is showing; tapping the bill tab when it is already
				// selected does nothing.
				if (tabIndex == 0) {
					if (typeList.size() == 0) {
						pageNo = 1;
						noMoreData = false;
						ajaxLoadList(); // 加载收支明细
					}

					resultTitleText.setVisibility(View.VISIBLE);
					resultTitle2Text.setVisibility(View.GONE);
					tabIndex = 1;
					viewPager.setCurrentItem(1);
					billTabText.setTextColor(Color.parseColor("#C115FE"));
					statTabText.setTextColor(Color.parseColor("#333333"));
					billTabIcon.setBackgroundResource(R.drawable.bill_select);
					statTabIcon.setBackgroundResource(R.drawable.statistics_unselect);
				}
			}
		});
		statTabButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Acts only while the bill page is showing, then resets to the current month in
				// the same way as the pager's page-0 handler.
				if (tabIndex == 1) {

					Calendar calendar = Calendar.getInstance(); // 得到日历
					resultTitle2Text.setText(DateUtils.formatWithPattern(calendar.getTime(), "yyyy年MM月"));
					String contentDesc = resultTitle2Text.getText().toString();

					String[] date = contentDesc.split("年");
					year = date[0];
					month = date[1].split("月")[0];

					fetchJson();
					resultTitleText.setVisibility(View.GONE);
					resultTitle2Text.setVisibility(View.VISIBLE);
					tabIndex = 0;
					viewPager.setCurrentItem(0);
					billTabText.setTextColor(Color.parseColor("#333333"));
					statTabText.setTextColor(Color.parseColor("#C115FE"));
					billTabIcon.setBackgroundResource(R.drawable.bill_unselect);
					statTabIcon.setBackgroundResource(R.drawable.statistics_select);
				}
			}
		});

		// 消费类型
		typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Log.e(context.getClass().getSimpleName(), "onItemClick: " + typeList.get(position));
				try {
					popLayout.setVisibility(View.GONE);

					// Each type entry is a server JSON object whose "code" is sent as the filter
					// and whose "text" is shown as the label; a missing key throws and is only
					// logged, after the popup has already closed.
					typeParam = "&type=" + typeList.get(position).getString("code");
					typeText.setText(typeList.get(position).getString("text"));

					// pageNo goes back to 1 so the next response replaces the list and the type
					// options instead of appending to them.
					queryParams = levelParam + typeParam + ymParam;
					pageNo = 1;
					noMoreData = false;
					// The list hides behind the progress bar and the totals read zero until the
					// new response arrives.
					billProgress.setVisibility(View.VISIBLE);
					billListView.setVisibility(View.GONE);
					incomeText.setText(getString(R.string.wallet_income) + " "
							+ getString(R.string.currency_symbol_my) + "0.00");
					costText.setText(getString(R.string.wallet_expenditure) + " "
							+ getString(R.string.currency_symbol_my) + "0.00");
					ajaxLoadList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		popLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A tap on the popup's backdrop closes it.
				popLayout.setVisibility(View.GONE);
			}
		});
		typeFilterBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The type and level boxes share one popup. Each toggles it, and on opening shows
				// its own panel, the type grid or the level tabs, and hides the other.
				if (popLayout.getVisibility() == View.VISIBLE) {
					popLayout.setVisibility(View.GONE);
				} else {
					popLayout.setVisibility(View.VISIBLE);
					gridBoxLayout.setVisibility(View.VISIBLE);
					filterBox.setVisibility(View.GONE);
				}
			}
		});

		levelFilterBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (popLayout.getVisibility() == View.VISIBLE) {
					popLayout.setVisibility(View.GONE);
				} else {
					popLayout.setVisibility(View.VISIBLE);
					gridBoxLayout.setVisibility(View.GONE);
					filterBox.setVisibility(View.VISIBLE);
				}
			}
		});

		monthFilterBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opening the month picker first closes any open filter popup; the picker answers
				// through onActivityResult with request code 1.
				popLayout.setVisibility(View.GONE);
				Intent intent = new Intent(context, V9MasWalletSelectYMDorYM.class);
				startActivityForResult(intent, 1);
			}
		});

		allTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clearing levelParam drops the level filter and keeps the type and month filters.
				levelParam = "";
				queryParams = levelParam + typeParam + ymParam;
				levelText.setText("全部");

				popLayout.setVisibility(View.GONE);
				pageNo = 1;
				noMoreData = false;
				billProgress.setVisibility(View.VISIBLE);
				billListView.setVisibility(View.GONE);
				incomeText.setText(getString(R.string.wallet_income) + " "
						+ getString(R.string.currency_symbol_my) + "0.00");
				costText.setText(getString(R.string.wallet_expenditure) + " "
						+ getString(R.string.currency_symbol_my) + "0.00");
				ajaxLoadList(); // 加载收支明细
			}
		});

		// 推广者-1, 辅导师-2,
		levelOneTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				levelParam = "&level=1";
				queryParams = levelParam + typeParam + ymParam;
				levelText.setText("推广");

				popLayout.setVisibility(View.GONE);
				pageNo = 1;
				noMoreData = false;
				billProgress.setVisibility(View.VISIBLE);
				billListView.setVisibility(View.GONE);
				incomeText.setText(getString(R.string.wallet_income) + " "
						+ getString(R.string.currency_symbol_my) + "0.00");
				costText.setText(getString(R.string.wallet_expenditure) + " "
						+ getString(R.string.currency_symbol_my) + "0.00");
				ajaxLoadList(); // 加载收支明细
			}
		});
		typeAllText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				popLayout.setVisibility(View.GONE);
				typeText.setText("全部交易类型");
				// Clearing typeParam drops the type filter and keeps the level and month filters.
				typeParam = "";
				queryParams = levelParam + typeParam + ymParam;
				pageNo = 1;
				noMoreData = false;
				billProgress.setVisibility(View.VISIBLE);
				billListView.setVisibility(View.GONE);
				incomeText.setText(getString(R.string.wallet_income) + " "
						+ getString(R.string.currency_symbol_my) + "0.00");
				costText.setText(getString(R.string.wallet_expenditure) + " "
						+ getString(R.string.currency_symbol_my) + "0.00");
				ajaxLoadList();
			}
		});
		levelTwoTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				levelParam = "&level=2";
				queryParams = levelParam + typeParam + ymParam;
				levelText.setText("辅导");

				popLayout.setVisibility(View.GONE);
				pageNo = 1;
				noMoreData = false;
				billProgress.setVisibility(View.VISIBLE);
				billListView.setVisibility(View.GONE);
				incomeText.setText(getString(R.string.wallet_income) + " "
						+ getString(R.string.currency_symbol_my) + "0.00");
				costText.setText(getString(R.string.wallet_expenditure) + " "
						+ getString(R.string.currency_symbol_my) + "0.00");
				ajaxLoadList();
			}
		});
		resultTitle2Text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, StatisticsDialogActivity.class);
				// The dialog receives the year and month with 年 and 月 added back and returns a
				// full title string under request code 2.
				intent.putExtra("year", year + "年");
				intent.putExtra("month", month + "月");
				startActivityForResult(intent, 2);
			}
		});

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull to refresh reloads statistics only, for the year and month currently set.
				fetchJson();
			}
		});
	}

	/**
	 * A result code of 1 is handled as the month picker's answer whatever the request code. Any
	 * other result is handled only for request code 2 with data, as the statistics month.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == 1) {
			// The extras "result" and "show" hold the filter value and its label; "result"
			// replaces ymParam as it is and goes into the list URL unchanged.
			String code = data.getExtras().getString("result");
			String text = data.getExtras().getString("show");
			Log.i("onActivityResult", code);
			Log.i("onActivityResult", text);
			this.topMonthText.setText(text);
			this.ymParam = code;
			this.queryParams = levelParam + typeParam + ymParam;
			pageNo = 1;
			noMoreData = false;
			billProgress.setVisibility(View.VISIBLE);
			billListView.setVisibility(View.GONE);
			incomeText.setText(getString(R.string.wallet_income) + " "
					+ getString(R.string.currency_symbol_my) + "0.00");
			costText.setText(getString(R.string.wallet_expenditure) + " "
					+ getString(R.string.currency_symbol_my) + "0.00");
			// The list title takes the picker's label straight after the base text.
			resultTitleText.setText(getString(R.string.teacher_withdraw_inout) + text);
			ajaxLoadList(); // 加载收支明细

		} else {
			if (requestCode == 2) {
				if (data != null) {
					// The returned title string must contain 年 and then 月, since year and month
					// are split out of it the same way as in initView.
					String str = data.getExtras().getString("result");
					resultTitle2Text.setText(str);

					String[] date = str.split("年");
					year = date[0];
					month = date[1].split("月")[0];

					fetchJson();
				}
			}
		}
	}

	/**
	 * 加载收支明细
	 */
	public void ajaxLoadList() {

		// The list URL joins memberId, the page number and queryParams; page 2 with queryParams
		// "&level=1" ends in "?pageNo=2&level=1" before UrlBuilder adds its parameters.
		String url = "https://api.service.example/apiv3/my/app/fc/user/wallet/list/" + memberId + "?pageNo=" + pageNo
				+ queryParams;
		url = UrlBuilder.appendAppParams(url);
		Log.i("url=", url);
		new AuthRequest(context, Method.GET, url, "wallet_list", false) {

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				loadingMore = false;

				// A failed page is stepped back so the next scroll asks for the same page again;
				// page 1 stays at 1.
				if (pageNo > 1) {
					pageNo--;
				}
				billProgress.setVisibility(View.GONE);
				billListView.setVisibility(View.VISIBLE);
				footerProgress.setVisibility(View.GONE);
				String msg = getString(R.string.load_fail);
				ToastUtil.showCenterToast(context, msg);
			}

			@Override
			public void onSuccess(String body) {

				try {

					billProgress.setVisibility(View.GONE);
					billListView.setVisibility(View.VISIBLE);
					// 返回数据

					ObjectMapper objectMapper = new ObjectMapper();
					// Unknown JSON properties are ignored, so extra server fields do not make the
					// UserInCome and Bill parsing fail.
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

					JSONObject json = new JSONObject(body);
					// Only the first page resets the three lists and reloads the type filter
					// options; later pages append.
					if (pageNo == 1) {
						incomeList.clear();
						monthIncomeList.clear();
						typeList.clear();

						int code = json.getInt("code");

						if (code == 0) {
							JSONArray typeArray = json.getJSONObject("data").getJSONArray("typeList");
							for (int i = 0; i < typeArray.length(); i++) {
								typeList.add(typeArray.getJSONObject(i));
							}
							typeAdapter.notifyDataSetChanged();
						}
					}
					// code is read again as a string so that the success check also covers later
					// pages, where the block above is skipped.
					String code = json.getString("code");
					if ("0".equals(code)) {

						loadingMore = false;
						JSONObject object = json.getJSONObject("data");
						JSONArray monthArray = object.getJSONArray("ymTotal");
						JSONArray dataArray = object.getJSONArray("list");
						int length = dataArray.length();
						// Month totals are appended without duplicates, as judged by UserInCome
						// equality, so later pages can add months the first page lacked.
						for (int i = 0; i < monthArray.length(); i++) {
							UserInCome monthIncome = objectMapper.readValue(monthArray.getJSONObject(i).toString(),
									UserInCome.class);
							if (!monthIncomeList.contains(monthIncome)) {
								monthIncomeList.add(monthIncome);
							}
						}

						if (dataArray.length() > 0) {
							for (int j = 0; j < dataArray.length(); j++) {
								UserInCome bookItem = objectMapper
										.readValue(dataArray.getJSONObject(j).toString(), UserInCome.class);
								// Rows already present by UserInCome equality are skipped, so a
								// page fetched twice does not double the list.
								if (!incomeList.contains(bookItem)) {
									incomeList.add(bookItem);
								}
							}

							// This expects ymTotal to hold at least one entry whenever list is
							// non-empty. get(0) on an empty monthIncomeList throws, and the catch
							// below resets paging and shows a message.
							if (pageNo == 1) {
								incomeText.setText(getString(R.string.wallet_income)
										+ getString(R.string.currency_symbol_my)
										+ monthIncomeList.get(0).getIncome());
								costText.setText(getString(R.string.wallet_expenditure)
										+ getString(R.string.currency_symbol_my) + monthIncomeList.get(0).getCost());
							}

							// New rows arrived, so the footer is hidden and the adapter redraws.
							footerText.setVisibility(View.GONE);
							footerProgress.setVisibility(View.GONE);
							monthAdapter.notifyDataSetChanged();
						} else {
							// Within this branch length is always 0, so pageNo decides: an empty
							// first page shows the no-data text, and an empty later page marks the
							// end of paging.
							if (pageNo == 1 && length == 0) {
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
						// A non-zero code rolls the page back and then shows the server's message.
						endFailedLoad();
						monthAdapter.notifyDataSetChanged();
						String message = json.getString("message");
						ToastUtil.showCenterToast(context, message);
					}
				} catch (Exception e) {
					// Any parse or view error is handled like a refused page, with a generic
					// load-failure toast.
					e.printStackTrace();
					endFailedLoad();
					monthAdapter.notifyDataSetChanged();
					ToastUtil.showCenterToast(context, getString(R.string.load_fail));
				}
			}
		};
	}

	/**
	 * 隐藏列表底部的加载提示
	 */
	public final void hideLoading() {
		footerProgress.setVisibility(View.GONE);
		footerText.setVisibility(View.GONE);
	}

	/**
	 * Ends a page the server refused or that failed to parse: clears loadingMore, steps pageNo
	 * back (never below 1) so the same page is asked for again, and hides the footer.
	 */
	private void endFailedLoad() {
		loadingMore = false;
		if (pageNo > 1) {
			pageNo--;
		}
		hideLoading();
	}

	/**
	 * Inflates both pages and finds every view used later. It sets the titles and year/month from
	 * initMonth and the current date, then creates the footer and the type grid adapter. The bill
	 * list stays hidden behind its progress bar until the first load returns.
	 */
	public void initView() {
		backButton = findViewById(R.id.back_btn);

		viewPager = findViewById(R.id.viewpager);
		layoutInflater = this.getLayoutInflater();
		pageViews = new ArrayList<>();
		billPageView = layoutInflater.inflate(R.layout.v9_wallet_bill_list, null);
		statPageView = layoutInflater.inflate(R.layout.v9_wallet_bill_stat, null);
		// Statistics is added first, so it is page 0 and the bill list is page 1.
		pageViews.add(statPageView);
		pageViews.add(billPageView);

		billListView = billPageView.findViewById(R.id.xinpiao_lv);
		billListView.setVisibility(View.GONE);
		billProgress = billPageView.findViewById(R.id.xinpiao_progressBar);
		billProgress.setVisibility(View.VISIBLE);
		typeText = billPageView.findViewById(R.id.scree_type_tv);
		levelText = billPageView.findViewById(R.id.scree_tv_buttom);
		incomeText = billPageView.findViewById(R.id.income_tv);
		costText = billPageView.findViewById(R.id.cost_tv);
		topMonthText = billPageView.findViewById(R.id.top_month_tv);
		typeFilterBox = billPageView.findViewById(R.id.scree_box_type);
		levelFilterBox = billPageView.findViewById(R.id.scree_box_level);
		monthFilterBox = billPageView.findViewById(R.id.scree_box_month);
		typeIcon = billPageView.findViewById(R.id.type_iv);
		filterIcon = billPageView.findViewById(R.id.scree_iv);
		pieChart = statPageView.findViewById(R.id.spread_pie_chart);
		totalIncomeText = statPageView.findViewById(R.id.total_income);
		statLayout = statPageView.findViewById(R.id.linearLayout);
		statProgress = statPageView.findViewById(R.id.progressBar);
		view3 = statPageView.findViewById(R.id.view3);
		view4 = statPageView.findViewById(R.id.view4);
		statList = statPageView.findViewById(R.id.listView);
		totalText = statPageView.findViewById(R.id.total_tv);
		billAdapter = new BillListAdapter();
		statList.setAdapter(billAdapter);
		swipeRefresh = statPageView.findViewById(R.id.swipe_refresh_layout_home);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		billTabButton = findViewById(R.id.linearLayout1);
		statTabButton = findViewById(R.id.linearLayout2);
		billTabText = findViewById(R.id.bill_tv);
		statTabText = findViewById(R.id.statistics_tv);
		billTabIcon = findViewById(R.id.bill_img);
		statTabIcon = findViewById(R.id.statistics_img);
		typeGrid = findViewById(R.id.consume_type_gd);
		allTab = findViewById(R.id.all_tv);
		levelOneTab = findViewById(R.id.first_tv);
		levelTwoTab = findViewById(R.id.second_tv);
		popLayout = findViewById(R.id.pop_rl);
		gridBoxLayout = findViewById(R.id.grid_box_rl);
		filterBox = findViewById(R.id.scree_box_ll);

		resultTitleText = findViewById(R.id.txtCountResultTitle);
		resultTitle2Text = findViewById(R.id.txtCountResultTitle2);
		typeAllText = findViewById(R.id.title_tv_all);

		if (StringUtils.isNotBlank(this.initMonth)) {
			// initMonth is read as four year digits followed by the month, so "202305" gives
			// 2023年05月.
			resultTitleText.setText(getString(R.string.teacher_withdraw_inout) + this.initMonth.substring(0, 4) + "年"
					+ this.initMonth.substring(4) + "月");
		} else {
			resultTitleText.setText(getString(R.string.teacher_withdraw_inout));
		}
		Calendar calendar = Calendar.getInstance(); // 得到日历

		// The current month seeds the statistics title, and year and month are parsed back out of
		// that text.
		resultTitle2Text.setText(DateUtils.formatWithPattern(calendar.getTime(), "yyyy年MM月"));
		String contentDesc = resultTitle2Text.getText().toString();

		String[] date = contentDesc.split("年");
		year = date[0];
		month = date[1].split("月")[0];

		// The footer is inflated without a parent; setupViewPager later adds it to billListView.
		footerView = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
		footerText = footerView.findViewById(R.id.tvFooterMore);
		footerProgress = footerView.findViewById(R.id.list_footer_progress);
		// 初始化gridview的adapter
		typeAdapter = new ConsumeTypeAdapter();
		typeGrid.setAdapter(typeAdapter);
	}

	/**
	 * Shows each typeList entry's "text" in the type grid; it reads typeList directly, so
	 * ajaxLoadList only needs to notify it after refilling.
	 */
	public class ConsumeTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return typeList.size();
		}

		@Override
		public Object getItem(int position) {
			return typeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 重用convertView
			TypeGridViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.v9_wallet_consume_type_grid_item, parent, false);
				holder = new TypeGridViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (TypeGridViewHolder) convertView.getTag();
			}

			try {

				holder.nameText.setText(typeList.get(position).getString("text"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Keeps the label view of one grid cell in the view's tag, so it is looked up only when the
	 * cell is first inflated.
	 */
	public static class TypeGridViewHolder {

		public TextView nameText;

		public TypeGridViewHolder(View view) {
			this.nameText = view.findViewById(R.id.timetv);
		}
	}

	/**
	 * Draws bill records from the list passed in, which is the activity's incomeList. Each
	 * record's sign, color and icon are chosen by recordCalc.
	 */
	public class MonthBillAdapter extends BaseAdapter {
		public Context context;
		public List<UserInCome> items;

		public MonthBillAdapter(Context context, List<UserInCome> items) {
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
			MonthBillViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new MonthBillViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.v9_wallet_bill_month_list_item, null);
				viewHolder.photoIcon = convertView.findViewById(R.id.photo_iv);
				viewHolder.sourceText = convertView.findViewById(R.id.source);
				viewHolder.timeText = convertView.findViewById(R.id.time);
				viewHolder.alphaText = convertView.findViewById(R.id.alpha);
				viewHolder.numberText = convertView.findViewById(R.id.number);
				viewHolder.incomeText = convertView.findViewById(R.id.income);
				viewHolder.outputText = convertView.findViewById(R.id.output);
				viewHolder.nameText = convertView.findViewById(R.id.name);

				viewHolder.itemLayout = convertView.findViewById(R.id.relativeLayout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MonthBillViewHolder) convertView.getTag();
			}

			UserInCome bookItem = items.get(position);

			// The itemLayout block is hidden for every row.
			viewHolder.itemLayout.setVisibility(View.GONE);

			// Only the first row shows a group name label; other rows clear it, because the view
			// may be recycled from the first row.
			if (position == 0) {
				viewHolder.alphaText.setText(bookItem.getGroupName());
			} else {
				viewHolder.alphaText.setText("");
			}
			viewHolder.sourceText.setText(String.valueOf(bookItem.getItemName()));
			viewHolder.nameText.setText(bookItem.getFromUserName());
			viewHolder.timeText.setText(bookItem.getCreatedAt());

			// recordCalc "addition" shows the amount with a plus sign in red with the add icon,
			// and "subtract" shows a minus sign in the v9_default_gold color with the subtract
			// icon.
			if ("addition".equals(bookItem.getRecordCalc())) {
				viewHolder.numberText.setText(String.valueOf("+ " + getString(R.string.currency_symbol_my)+bookItem.getAmount()));
				viewHolder.numberText.setTextColor(getResources().getColor(R.color.red));
				viewHolder.photoIcon.setImageResource(R.mipmap.wallet_icon_bill_add);
			} else if ("subtract".equals(bookItem.getRecordCalc())) {
				viewHolder.numberText.setText(String.valueOf("- " + getString(R.string.currency_symbol_my)+bookItem.getAmount()));
				viewHolder.numberText.setTextColor(getResources().getColor(R.color.v9_default_gold));
				viewHolder.photoIcon.setImageResource(R.mipmap.wallet_icon_bill_sub);
			}

			return convertView;
		}

		public class MonthBillViewHolder {
			public ImageView photoIcon;
			public TextView sourceText; // 收入来源
			public TextView timeText; // 时间
			public TextView numberText; // 具体数额
			public TextView alphaText;
			public TextView incomeText;
			public TextView outputText;// 支出
			public TextView nameText; // 昵称
			public RelativeLayout itemLayout;
		}
	}

	/**
	 * 账单列表
	 */
	public class BillListAdapter extends BaseAdapter {
		public ImageLoader imageLoader;
		public ImageLoadingListener imageCache;
		public DisplayImageOptions options;

		public BillListAdapter() {
			imageLoader = ImageLoader.getInstance();
			imageCache = new FadeInDisplayListener();

			// Images show the nopho drawable while loading and on failure, and are cached in
			// memory and on disk.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nopho)
					.showImageOnFail(R.drawable.nopho).cacheInMemory(true).cacheOnDisk(true).build();
		}

		@Override
		public int getCount() {
			return billList.size();
		}

		@Override
		public Object getItem(int position) {
			return billList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 重用convertView
			BillViewHolder holder = null;
			if (convertView == null) {
				convertView = rootInflater.inflate(R.layout.bill_item, parent, false);
				holder = new BillViewHolder();

				holder.nameText = convertView.findViewById(R.id.name);
				holder.moneyText = convertView.findViewById(R.id.money);
				convertView.setTag(holder);
			} else {
				holder = (BillViewHolder) convertView.getTag();
			}
			if (billList.size() > 0) {
				holder.nameText.setText(billList.get(position).getTypeName());
				holder.moneyText
						.setText(getString(R.string.currency_symbol_my) + billList.get(position).getAmount());
			}
			return convertView;
		}

		public class BillViewHolder {

			public TextView nameText;
			public TextView moneyText;
		}
	}

	/**
	 * Hands billList to PieChartHelper to draw the chart. Selecting a slice writes its label into
	 * the chart's centre, and clearing the selection leaves the text as it was.
	 */
	public final void setupPieChart() {

		PieChartHelper.getInstance().setupChart(pieChart, billList, "", false);
		pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, Highlight h) {
				// Slices are PieEntry objects, so the entry is cast to read its label.
				PieEntry pe = (PieEntry) e;
				pieChart.setCenterText(pe.getLabel());
			}

			@Override
			public void onNothingSelected() {

			}
		});
	}

	/**
	 * 加载数据
	 */
	public void fetchJson() {
		// The statistics content hides behind the progress bar until the response or an error
		// arrives.
		this.statProgress.setVisibility(View.VISIBLE);
		this.statLayout.setVisibility(View.GONE);
		// The month is sent as year-month, so year "2024" and month "03" give ?ym=2024-03.
		String url = "https://api.service.example/apiv3/my/app/fc/user/wallet/stat/" + memberId + "?ym=" + year + "-" + month;
		url = UrlBuilder.appendAppParams(url);
		Log.i("url", url);

		new AuthRequest(context, Method.GET, url, "wallst_stat", false) {

			@Override
			public void onError(VolleyError error) {
				statProgress.setVisibility(View.GONE);
				statLayout.setVisibility(View.GONE);
				// Each outcome, error, success, refusal or parse failure, stops the
				// pull-to-refresh spinner.
				swipeRefresh.setRefreshing(false);
				Toast.makeText(context, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String body) {

				try {
					// billList is cleared first, so each response replaces the previous month's
					// rows instead of adding to them.
					billList.clear();
					statProgress.setVisibility(View.GONE);
					swipeRefresh.setRefreshing(false);
					// 返回数据

					ObjectMapper objectMapper = new ObjectMapper();
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

					JSONObject json = new JSONObject(body);
					int code = json.getInt("code");

					if (code == 0) {
						statLayout.setVisibility(View.VISIBLE);
						JSONObject object = json.getJSONObject("data");
						JSONArray dataArray = object.getJSONArray("list");

						// totalAmount is shown after the currency symbol as Java prints the
						// double, so 12.5 shows as 12.5.
						double totalAmount = object.getDouble("totalAmount");
						totalIncomeText.setText(getString(R.string.currency_symbol_my)+totalAmount);
						for (int j = 0; j < dataArray.length(); j++) {
							Bill bill = objectMapper.readValue(dataArray.getJSONObject(j).toString(), Bill.class);
							// Bills already present by Bill equality are skipped.
							if (!billList.contains(bill)) {
								billList.add(bill);
							}
						}

						// With no rows the chart and the two divider views are hidden, and the
						// count text below reports 0.
						if (billList.size() > 0) {
							pieChart.setVisibility(View.VISIBLE);
							view3.setVisibility(View.VISIBLE);
							view4.setVisibility(View.VISIBLE);
							setupPieChart();
						} else {
							view3.setVisibility(View.GONE);
							view4.setVisibility(View.GONE);
							pieChart.setVisibility(View.GONE);
						}
						// The formatted string receives the number of distinct bills that were
						// added.
						totalText.setText(getString(R.string.wallet_bill_total_income_msg, billList.size()));
						billAdapter.notifyDataSetChanged();

					} else {
						// A non-zero code hides the content and toasts the server's message.
						swipeRefresh.setRefreshing(false);
						statLayout.setVisibility(View.GONE);
						String message = json.getString("message");
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A parse or view error hides the content and reports a server problem.
					statProgress.setVisibility(View.GONE);
					statLayout.setVisibility(View.GONE);
					swipeRefresh.setRefreshing(false);
					Toast.makeText(context, getString(R.string.server_abnormal_toast), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 自定义PagerAdapter
	 */
	public class StatPagerAdapter extends PagerAdapter {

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
			Log.e("TAGinstantiateItem", position + "");
			// The same view objects are re-added whenever the pager recreates a page, so their
			// state and listeners survive.
			container.addView((View) pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) pageViews.get(position));
		}
	}

}
