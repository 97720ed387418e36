/*
 * Shows one member's wallet in a two-page ViewPager: page 0 holds statistics for a single
 * year-month (per-type totals, a pie chart and a grand total, loaded by fetchJson), and page 1
 * holds a paged list of income records with type and month filters (loaded by ajaxLoadList).
 * onCreate reads the intent extras, then calls initView to inflate both pages, setupViewPager to
 * attach adapters and the list footer, and bindEvents to wire the listeners, and finally starts
 * both loads. The instance fields are shared state. pageNo, isLoadingMore and noMoreData control
 * paging. queryParams, rebuilt as queryPrefix + typeQuery + extraParam, filters the list. tabIndex
 * records which page is showing. Inner classes and callbacks reach these fields through the static
 * accessor methods.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * 账单明细及统计
 */
public class TeacherInOutList2Activity extends Activity {
	/**
	 * Adapter for statsListView on the statistics page; it reads billList directly, so it must be
	 * notified after fetchJson refills that list.
	 */
	public BillAdapter billAdapter;
	public ListView statsListView ;
	public PieChart pieChart ;
	public TextView titleText;
	/**
	 * Transaction types offered by the type filter grid, each a JSON object with "text" and
	 * "code". It is refilled only when ajaxLoadList gets a page-1 response, and an empty list is
	 * the signal to reload when the bill page is opened.
	 */
	public List<JSONObject> typeList = new ArrayList<JSONObject>();

	/**
	 * Formats a date as a year-month label using the pattern's Chinese suffixes, evaluated in the
	 * GMT+08:00 zone rather than the device zone.
	 */
	public static String getDateToString(Date time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return sdf.format((time));
	}
	/**
	 * The static get/set/is methods below take the activity instance and read or write one field
	 * each; the inner adapters and anonymous listeners call them instead of touching the fields
	 * directly.
	 */
	public static ListView getBillListView(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.billListView;
	}

	public static ArrayList getPageViews(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.pageViews;
	}

	public static PieChart getPieChart(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.pieChart;
	}

	public static View getFirstDivider(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.firstDivider;
	}

	public static View getSecondDivider(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.secondDivider;
	}

	public static ProgressBar getLoadingProgress(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.loadingProgress;
	}

	public static String getMonth(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.month;
	}

	public static String getYear(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.year;
	}

	public static SwipeRefreshLayout getSwipeRefresh(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.swipeRefresh;
	}

	public static TextView getIncomeText(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.incomeText;
	}

	public static TextView getMonthText(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.monthText;
	}

	public static TextView getFooterMoreText(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.footerMoreText;
	}

	public static ProgressBar getFooterProgress(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.footerProgress;
	}

	public static ProgressBar getBillProgress(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.billProgress;
	}

	public static TextView getCountResultTitle(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.countResultTitle;
	}

	public static TextView getDateText(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.dateText;
	}

	public static LinearLayout getContentLayout(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.contentLayout;
	}

	public static ViewPager getViewPager(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.viewPager;
	}

	public static TextView getBillTabText(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.billTabText;
	}

	public static TextView getStatsTabText(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.statsTabText;
	}

	public static ImageView getBillIcon(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.billIcon;
	}

	public static ImageView getStatisticsIcon(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.statisticsIcon;
	}

	public static ImageView getTypeIcon(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.typeIcon;
	}

	public static RelativeLayout getPopLayout(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.popLayout;
	}

	public static RelativeLayout getGridBoxLayout(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.gridBoxLayout;
	}

	public static LayoutInflater getTypeInflater(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.typeInflater;
	}

	public static LayoutInflater getBillInflater(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.billInflater;
	}

	public static String getQueryPrefix(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.queryPrefix;
	}

	public static TextView getTotalText(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.totalText;
	}

	public static TypeGridAdapter getTypeGridAdapter(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.typeGridAdapter;
	}

	public static TextView getTypeFilterText(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.typeFilterText;
	}

	public static String getTypeQuery(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.typeQuery;
	}

	public static String getExtraParam(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.extraParam;
	}

	public static List getTypeList(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.typeList;
	}

	public static IncomeAdapter getIncomeAdapter(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.incomeAdapter;
	}

	public static BillAdapter getBillAdapter(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.billAdapter;
	}

	public static TextView getTotalIncomeText(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.totalIncomeText;
	}

	public static String getCurrentGroupName(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.currentGroupName;
	}

	public static boolean isLoadingMore(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.isLoadingMore;
	}

	public static boolean isNoMoreData(TeacherInOutList2Activity teacherInOutList2Activity) {
		return teacherInOutList2Activity.noMoreData;
	}

	public static void setCurrentGroupName(TeacherInOutList2Activity teacherInOutList2Activity, String currentGroupName) {
		teacherInOutList2Activity.currentGroupName = currentGroupName;
	}

	/**
	 * Delegates to loadPieChart, so that callbacks can redraw the chart after billList has
	 * changed.
	 */
	public static void triggerPieChart(TeacherInOutList2Activity teacherInOutList2Activity) {
		teacherInOutList2Activity.loadPieChart();
	}

	public static void setTypeQuery(TeacherInOutList2Activity teacherInOutList2Activity, String typeQuery) {
		teacherInOutList2Activity.typeQuery = typeQuery;
	}

	public static void setQueryParams(TeacherInOutList2Activity teacherInOutList2Activity, String queryParams) {
		teacherInOutList2Activity.queryParams = queryParams;
	}

	public static void setLoadingMore(TeacherInOutList2Activity teacherInOutList2Activity, boolean isLoadingMore) {
		teacherInOutList2Activity.isLoadingMore = isLoadingMore;
	}

	public static void setNoMoreData(TeacherInOutList2Activity teacherInOutList2Activity, boolean noMoreData) {
		teacherInOutList2Activity.noMoreData = noMoreData;
	}

	public TypeGridAdapter typeGridAdapter;

	/**
	 * Page number (starting at 1) sent to the list endpoint. Scrolling to the bottom increments
	 * it, any filter change resets it to 1, and a failed request decrements it again when it is
	 * above 1.
	 */
	public int pageNo = 1;
	public int agentId = 0;

	/**
	 * Income records shown on the bill page. IncomeAdapter holds this same list instance, so after
	 * additions or a clear the adapter only needs notifyDataSetChanged.
	 */
	public List<UserInCome> incomeList = new ArrayList<UserInCome>();


	public List<Bill> billList = new ArrayList<Bill>();
	/**
	 * Per-month income totals from the "ymTotal" array. The header text matches these to records
	 * by getYm().
	 */
	public List<UserInCome> monthTotalList = new ArrayList<UserInCome>();
	public String currentGroupName;

	public ProgressBar loadingProgress;

	/**
	 * Must match the pageViews order, where pager item 0 is the statistics page and item 1 is the
	 * bill page.
	 */
	public int tabIndex = 0; // 0=统计;1=账单

	/**
	 * queryParams is appended verbatim to the list URL, so each non-empty part must begin with
	 * "&". For example, an empty queryPrefix, typeQuery "&type=A" and extraParam "&ym=B" give
	 * "&type=A&ym=B".
	 */
	public String typeQuery = "", queryParams = "", queryPrefix = "";

	public String year, month;

	public int memberId;

	public String extraParam = "";

	public String pageTitle;

	public int level = 0;

	/**
	 * isLoadingMore keeps a second next-page request from starting while one is pending.
	 * noMoreData is set once a page after the first comes back empty, and stops further scroll
	 * loads until a reset.
	 */
	public boolean isFirstLoad,isLoadingMore, noMoreData, isLoadFirstData;

	public LinearLayout footerLayout, typeFilterBox, monthFilterBox, billTab, statsTab;
	public int pageCounter ;
	public RelativeLayout popLayout;
	public RelativeLayout gridBoxLayout;
	public ListView billListView;

	public LayoutInflater billInflater;
	public LayoutInflater typeInflater;

	public IncomeAdapter incomeAdapter;
	public LinearLayout contentLayout;
	public ProgressBar footerProgress;
	public Context context;
	public TextView footerMoreText;
	public ProgressBar billProgress ;
	public TextView typeFilterText, incomeText, monthText, countResultTitle, billTabText, statsTabText, dateText, totalIncomeText, totalText;
	public ImageView typeIcon, billIcon, statisticsIcon;
	public SwipeRefreshLayout swipeRefresh;
	public View firstDivider, secondDivider;

	public GridView typeGridView;
	public TextView allTypeText;
	public LayoutInflater pageInflater;
	public View statisticsPage, billPage;
	public ImageButton backButton;
	public ViewPager viewPager;
	/**
	 * Holds the two inflated pages in pager order: the statistics page at index 0 and the bill
	 * page at index 1.
	 */
	public ArrayList<View> pageViews;

	/**
	 * Caches the single label of a type-grid cell so that recycled cells skip findViewById.
	 */
	public static class TypeGridHolder {
		public TextView timeText;

		public TypeGridHolder(final View convertView) {
			this.timeText = ((TextView) convertView.findViewById(R.id.timetv));
		}
	}
	/**
	 * Serves the two prebuilt pages instead of inflating new ones. instantiateItem adds the stored
	 * view to the container and returns that view as its key, so isViewFromObject can compare by
	 * identity.
	 */
	public class PageViewAdapter extends androidx.viewpager.widget.PagerAdapter {
		@Override
		public int getCount() {
			return getPageViews(TeacherInOutList2Activity.this).size();
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			// Only detaches the view. The view object stays in pageViews and is re-added the next
			// time the page is instantiated.
			container.removeView(((View) TeacherInOutList2Activity.getPageViews(TeacherInOutList2Activity.this).get(position)));
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			Log.e("TAGinstantiateItem", "" + position);
			container.addView((View) TeacherInOutList2Activity.getPageViews(TeacherInOutList2Activity.this).get(position));
			return TeacherInOutList2Activity.getPageViews(TeacherInOutList2Activity.this).get(position);
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			return view == object;
		}
	}

	/**
	 * Grid of transaction types backed by typeList. Each cell shows the entry's "text" field.
	 */
	public class TypeGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return getTypeList(TeacherInOutList2Activity.this).size();
		}

		@Override
		public Object getItem(final int position) {
			return getTypeList(TeacherInOutList2Activity.this).get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			final TypeGridHolder viewHolder;
			View returnView = convertView;
			if (returnView == null) {
				returnView = getTypeInflater(TeacherInOutList2Activity.this).inflate(R.layout.consume_type_grid_item, parent, false);
				viewHolder = new TypeGridHolder(returnView);
				returnView.setTag(viewHolder);
			} else {
				// A recycled cell already has its holder as its tag. If the getString below
				// throws, the recycled cell keeps its previous label.
				viewHolder = (TypeGridHolder) returnView.getTag();
			}
            try {
                viewHolder.timeText.setText(((JSONObject) getTypeList(TeacherInOutList2Activity.this).get(position)).getString("text"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return returnView;
		}
	}
	/**
	 * Row adapter for the per-type statistics list on page 0, backed by billList. The image loader
	 * fields set a placeholder for loading and failure, plus memory and disk caching.
	 */
	public class BillAdapter extends BaseAdapter {

		public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageCache = new FadeInDisplayListener();
		public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.nopho).showImageOnFail(R.drawable.nopho)
				.cacheInMemory(true).cacheOnDisk(true).build();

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

			BillViewHolder viewHolder;
			View returnView = convertView;
			if (returnView == null) {
				returnView = getBillInflater(TeacherInOutList2Activity.this).inflate(R.layout.bill_item, parent, false);
				viewHolder = new BillViewHolder();

				viewHolder.name = (TextView) returnView.findViewById(R.id.name);
				viewHolder.money = (TextView) returnView.findViewById(R.id.money);

				returnView.setTag(viewHolder);
			} else {
				viewHolder = (BillViewHolder) returnView.getTag();
			}

			if (billList.size() > 0) {
				viewHolder.name.setText(billList.get(position).getTypeName());
				// The amount is shown after a yuan sign and concatenated as returned by getAmount,
				// with no number formatting.
				viewHolder.money.setText("¥" + billList.get(position).getAmount());
			}

			return returnView;
		}

		public class BillViewHolder {
			public TextView name;
			public TextView money;
		}

	}

	/**
	 * Builds the pie chart from the current billList through the shared helper. It is called only
	 * from fetchJson after billList is refilled and known to be non-empty. Selecting a slice
	 * writes that slice's label into the chart centre, and clearing the selection changes nothing.
	 */
	public final void loadPieChart() {
		PieChartHelper.getInstance().setupChart(pieChart, billList, "", false);
		pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry entry, com.github.mikephil.charting.highlight.Highlight highlight) {

				PieEntry pieEntry = (PieEntry) entry;
				getPieChart(TeacherInOutList2Activity.this).setCenterText(pieEntry.getLabel());
			}

			@Override
			public void onNothingSelected() {
			}
		});
	}

	/**
	 * Hides both parts of the list footer, the spinner and the "more" text, without removing the
	 * footer view from the list.
	 */
	public final void hideFooter() {
		getFooterProgress(this).setVisibility(View.GONE);
		getFooterMoreText(this).setVisibility(View.GONE);
	}

	/**
	 * Must run after initView, because it uses viewPager, the tab views and footerLayout. It must
	 * also run before any list response arrives, because ajaxLoadList's callback notifies the
	 * incomeAdapter created here. The initial setCurrentItem happens before the page-change
	 * listener is added, so choosing the starting page does not itself trigger a load.
	 */
	public final void setupViewPager() {
		PageViewAdapter pagerAdapter = new PageViewAdapter();
		viewPager.setAdapter(pagerAdapter);
		if (tabIndex == 0) {
			viewPager.setCurrentItem(0);
			getCountResultTitle(this).setVisibility(View.GONE);
			getDateText(this).setVisibility(View.VISIBLE);
			getBillTabText(this).setTextColor(Color.parseColor("#333333"));
			getStatsTabText(this).setTextColor(Color.parseColor("#C115FE"));
			getBillIcon(this).setBackgroundResource(R.drawable.bill_unselect);
			getStatisticsIcon(this).setBackgroundResource(R.drawable.statistics_select);
		} else if (tabIndex == 1) {
			viewPager.setCurrentItem(1);
			getDateText(this).setVisibility(View.GONE);
			getCountResultTitle(this).setVisibility(View.VISIBLE);
			getBillTabText(this).setTextColor(Color.parseColor("#C115FE"));
			getStatsTabText(this).setTextColor(Color.parseColor("#333333"));
			getBillIcon(this).setBackgroundResource(R.drawable.bill_select);
			getStatisticsIcon(this).setBackgroundResource(R.drawable.statistics_unselect);
		}
		// The adapter wraps incomeList itself rather than a copy, which is why ajaxLoadList can
		// mutate the list and then notify.
		incomeAdapter = new IncomeAdapter(context, incomeList);
		getBillListView(this).setAdapter(incomeAdapter);
		// The footer is added after the adapter, so it sits at position incomeList.size(). The
		// item click handler in bindEvents relies on this.
		getBillListView(this).addFooterView(footerLayout);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// Switching to the bill page reloads from page 1 only when typeList is empty. That
				// happens when no page-1 response with code 0 has been handled yet, or when the
				// server sent no types.
				if (position == 1) {
					tabIndex = 1;
					// 若无类型数据则重新加载
					if (getTypeList(TeacherInOutList2Activity.this).size() == 0) {
						pageNo = 1;
						setNoMoreData(TeacherInOutList2Activity.this, false);
						ajaxLoadList();
					}
					getDateText(TeacherInOutList2Activity.this).setVisibility(View.GONE);
					getCountResultTitle(TeacherInOutList2Activity.this).setVisibility(View.VISIBLE);
					getViewPager(TeacherInOutList2Activity.this).setCurrentItem(1);
					getBillTabText(TeacherInOutList2Activity.this).setTextColor(Color.parseColor("#C115FE"));
					getStatsTabText(TeacherInOutList2Activity.this).setTextColor(Color.parseColor("#333333"));
					getBillIcon(TeacherInOutList2Activity.this).setBackgroundResource(R.drawable.bill_select);
					getStatisticsIcon(TeacherInOutList2Activity.this).setBackgroundResource(R.drawable.statistics_unselect);
					return;
				}
				// Every switch to the statistics page refetches the statistics and resets the date
				// label from the current year and month.
				if (position == 0) {
					Calendar.getInstance();
					fetchJson();
					tabIndex = 0;
					getCountResultTitle(TeacherInOutList2Activity.this).setVisibility(View.GONE);
					getDateText(TeacherInOutList2Activity.this).setText(TeacherInOutList2Activity.getYear(TeacherInOutList2Activity.this)+"年"+TeacherInOutList2Activity.getMonth(TeacherInOutList2Activity.this)+"月");
					getDateText(TeacherInOutList2Activity.this).setVisibility(View.VISIBLE);
					getViewPager(TeacherInOutList2Activity.this).setCurrentItem(0);
					getBillTabText(TeacherInOutList2Activity.this).setTextColor(Color.parseColor("#333333"));
					getStatsTabText(TeacherInOutList2Activity.this).setTextColor(Color.parseColor("#C115FE"));
					getBillIcon(TeacherInOutList2Activity.this).setBackgroundResource(R.drawable.bill_unselect);
					getStatisticsIcon(TeacherInOutList2Activity.this).setBackgroundResource(R.drawable.statistics_select);
				}
			}
		});
	}

	/**
	 * Loads one page of income records. The URL carries memberId in the path, then pageNo, level,
	 * queryParams and agentId. For example, pageNo 2, level 0, queryParams "&type=A" and agentId 5
	 * give the query "?pageNo=2&level=0&type=A&agentId=5". requestPage captures the page number at
	 * send time, so the success callback can tell whether it is still current.
	 */
	public void ajaxLoadList() {
		String POST_PARAMS = queryParams + "&agentId=" + agentId;
		String walletUrl = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/fc/user/wallet/list2/" + memberId + "?pageNo=" + pageNo + "&level=" + level + POST_PARAMS);
		Log.i("url=", walletUrl);
		final int requestPage = pageNo;
		new AuthRequest(context, com.android.volley.Request.Method.GET, walletUrl, "wallet_list2",false) {

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				// 重置加载更多标志
				setLoadingMore(TeacherInOutList2Activity.this, false);
				// 回滚页码
				if (pageNo > 1) {
					pageNo--;
				}
				getBillProgress( TeacherInOutList2Activity.this ).setVisibility( View.GONE);
				getFooterProgress( TeacherInOutList2Activity.this).setVisibility( View.GONE);
				ToastUtil.showCenterToast(context, getString(R.string.load_fail));
			}

			@Override
			public void onSuccess(String result) {
				// A response for a page other than the current one is dropped.
				if (requestPage != pageNo) {
					return;
				}
				try {
					getBillProgress( TeacherInOutList2Activity.this).setVisibility( View.GONE);
					getBillListView( TeacherInOutList2Activity.this).setVisibility( View.VISIBLE);
					ObjectMapper incomeMapper = new ObjectMapper();
					//忽略实体类中没有的字段。
					incomeMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
					JSONObject dataObj = new JSONObject(result);
					// 解析typeList
					if (pageNo ==1) {
						incomeList.clear();
						monthTotalList.clear();
						getTypeList(TeacherInOutList2Activity.this).clear();
						getIncomeAdapter(TeacherInOutList2Activity.this).notifyDataSetChanged();
						getTypeGridAdapter( TeacherInOutList2Activity.this).notifyDataSetChanged();
						if (dataObj.getInt("code") ==0) {
							JSONArray typeArray = dataObj.getJSONObject("data").getJSONArray("typeList");
							for (int i = 0; i < typeArray.length(); i++) {
								getTypeList(TeacherInOutList2Activity.this).add(typeArray.getJSONObject(i));
							}
							getTypeGridAdapter( TeacherInOutList2Activity.this).notifyDataSetChanged();
						}
					}

					// For code 0, the month totals and records are appended, skipping entries that
					// contains() reports as present, so equality follows UserInCome's own equals.
					if (dataObj.getInt("code") == 0) {
						setLoadingMore( TeacherInOutList2Activity.this,false);
						JSONObject data = dataObj.getJSONObject("data");
						JSONArray ymTotal = data.getJSONArray("ymTotal");
						JSONArray list = data.getJSONArray("list");

						int ymTotalArrLength = ymTotal.length();

						for (int j = 0; j < ymTotalArrLength; j++) {
							UserInCome income = incomeMapper.readValue(ymTotal.getJSONObject(j).toString(),UserInCome.class);
							if (!monthTotalList.contains(income)) {
								monthTotalList.add(income);
							}
						}
						// 处理列表
						int listLength = list.length();

						if (listLength > 0) {
							for (int j = 0; j < listLength; j++) {
								UserInCome income = incomeMapper.readValue(list.getJSONObject(j).toString(),UserInCome.class);
								if (!incomeList.contains(income)) {
									incomeList.add(income);
								}
							}
							// The header shows the first month total only on page 1. If "ymTotal"
							// is empty while "list" is not, get(0) throws, and the catch below
							// handles it like any parse failure.
							if (pageNo ==1) {
								getIncomeText( TeacherInOutList2Activity.this).setText("收入¥"+monthTotalList.get(0).getIncome());
							}

							getFooterMoreText(TeacherInOutList2Activity.this).setVisibility(View.GONE);
							getFooterProgress( TeacherInOutList2Activity.this ).setVisibility( View.GONE );
							getIncomeAdapter(TeacherInOutList2Activity.this).notifyDataSetChanged();
						} else {
							// An empty first page shows the "no data" footer but leaves noMoreData
							// false. An empty later page sets noMoreData, which stops the scroll
							// listener from requesting more.
							if (pageNo ==1 && listLength == 0) {
								getFooterMoreText( TeacherInOutList2Activity.this).setVisibility( View.VISIBLE);
								getFooterMoreText( TeacherInOutList2Activity.this ).setText(getString(R.string.no_data));
								getFooterProgress( TeacherInOutList2Activity.this ).setVisibility( View.GONE);
								getIncomeAdapter(TeacherInOutList2Activity.this ).notifyDataSetChanged();
							} else {
								setNoMoreData( TeacherInOutList2Activity.this, true);
								getFooterMoreText( TeacherInOutList2Activity.this).setVisibility( View.VISIBLE);
								getFooterProgress(TeacherInOutList2Activity.this).setVisibility(View.GONE);
								getFooterMoreText( TeacherInOutList2Activity.this ).setText(getString(R.string.message_board_no_more_data));
								getIncomeAdapter(TeacherInOutList2Activity.this ).notifyDataSetChanged();
							}

						}

					} else {
						// A non-zero code shows the server's message and rolls the page back, the
						// same as a network error.
						ToastUtil.showCenterToast(context, dataObj.getString("message"));
						setLoadingMore( TeacherInOutList2Activity.this,false);
						if (pageNo > 1) {
							pageNo--;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					setLoadingMore( TeacherInOutList2Activity.this,false);
					if (pageNo > 1) {
						pageNo--;
					}
					getFooterProgress( TeacherInOutList2Activity.this).setVisibility( View.GONE);
					getIncomeAdapter(TeacherInOutList2Activity.this).notifyDataSetChanged();
				}
			}

		};
	}

	/**
	 * Wires every click, scroll, refresh and filter listener. It needs the views from initView and
	 * the adapters from setupViewPager to exist first.
	 */
	public void bindEvents() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { finish();}
		});

		dateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 2 marks the statistics date picker. Year and month are sent with
				// their Chinese suffixes, and onActivityResult parses the returned text on that
				// same pattern.
				Intent setYearMonth = new Intent(context, StatisticsDialogActivity.class);
				setYearMonth.putExtra("year", getYear(TeacherInOutList2Activity.this)+"年");
				setYearMonth.putExtra("month",getMonth(TeacherInOutList2Activity.this)+"月");
				startActivityForResult(setYearMonth, 2);
			}
		});

		getBillListView( TeacherInOutList2Activity.this ).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击页脚时不处理
				if(position == incomeList.size())return;

				// 跳转到 交易详情
				Intent intent = new Intent( context , TeacherInOutDetilsActivity.class);
				// Opens the detail screen with the tapped record's id.
				intent.putExtra("id", incomeList.get(position).getId());
				startActivity(intent);

			}
		});

		// 监听 滑动 列表事件( 获取列表 第一项数据)
		getBillListView( TeacherInOutList2Activity.this).setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Runs on every scroll callback. Once more than five records are loaded, it keeps
				// the header's income and month label in step with the group of the first visible
				// row.
				Log.e(context.getClass().getSimpleName(),"onScroll: 1"+firstVisibleItem );
				int localMonthTotalCount = incomeList.size();
				if (localMonthTotalCount > 5) {
					// 逐次改变 顶部显示 日期，对应的本月收入
					if (firstVisibleItem >1 && !incomeList.get(firstVisibleItem).getGroupName().equals( getCurrentGroupName(TeacherInOutList2Activity.this) ) ) {
						setCurrentGroupName(TeacherInOutList2Activity.this, incomeList.get(firstVisibleItem).getGroupName());
						// Finds the monthly total whose year-month equals that of the first
						// visible record. If no total matches, the header is left unchanged.
						for (int k = 0; k < monthTotalList.size(); k++) {
							if (incomeList.get(firstVisibleItem).getYm().equals(monthTotalList.get(k).getYm())) {
								getIncomeText( TeacherInOutList2Activity.this).setText("收入¥"+monthTotalList.get(k).getIncome());
								getMonthText( TeacherInOutList2Activity.this).setText(incomeList.get(firstVisibleItem).getGroupName());
							}

						}
					}else if(firstVisibleItem ==0){
						setCurrentGroupName(TeacherInOutList2Activity.this, incomeList.get(firstVisibleItem).getGroupName());
						for (int k = 0; k < monthTotalList.size(); k++) {
							if (incomeList.get(firstVisibleItem).getYm().equals(monthTotalList.get(k).getYm())) {
								getIncomeText( TeacherInOutList2Activity.this).setText("收入¥"+monthTotalList.get(k).getIncome());
								getMonthText( TeacherInOutList2Activity.this).setText(incomeList.get(firstVisibleItem).getGroupName());
							}
						}

					}

				}

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//滑动到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于适配器的条目
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= 10 && view.getLastVisiblePosition() == view.getCount() - 1) {
					// 若未在加载数据
					if (!isLoadingMore(TeacherInOutList2Activity.this) && !isNoMoreData(TeacherInOutList2Activity.this)) {
						// 修改标志，并递增页码
						setLoadingMore( TeacherInOutList2Activity.this,true);
						// pageNo is incremented before the request. If the request fails, the
						// error paths in ajaxLoadList decrement it again.
						pageNo++;

						// 显示footerView
						getFooterMoreText( TeacherInOutList2Activity.this).setText( getString( R.string.jmui_loading ) );
						getFooterProgress( TeacherInOutList2Activity.this).setVisibility( View.VISIBLE);

						// 继续按当前的查询参数，取得下一页消息
						ajaxLoadList();

					}

				}


			}
		});

		billTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This acts only while the statistics page is showing. It mirrors
				// onPageSelected(1): it reloads from page 1 when typeList is empty, then restyles
				// the tabs.
				if (tabIndex==0) {
					if(getTypeList(TeacherInOutList2Activity.this).size() ==0){
						pageNo = 1;
						setNoMoreData(TeacherInOutList2Activity.this, false);
						ajaxLoadList();
					}
					tabIndex = 1;
					getViewPager( TeacherInOutList2Activity.this).setCurrentItem(1);
					getCountResultTitle(TeacherInOutList2Activity.this).setVisibility(View.VISIBLE);
					getDateText(TeacherInOutList2Activity.this).setVisibility(View.GONE);
					getBillTabText( TeacherInOutList2Activity.this).setTextColor(Color.parseColor("#C115FE"));
					getStatsTabText( TeacherInOutList2Activity.this).setTextColor(Color.parseColor("#333333"));
					getBillIcon( TeacherInOutList2Activity.this).setBackgroundResource( R.drawable.bill_select );
					getStatisticsIcon(TeacherInOutList2Activity.this).setBackgroundResource( R.drawable.statistics_unselect );
				}
			}
		});

		statsTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Mirrors onPageSelected(0): it refetches the statistics and restyles the tabs. A
				// tap while the statistics page is already showing does nothing.
				if (tabIndex==1) {
					fetchJson();
					tabIndex = 0;
					getViewPager( TeacherInOutList2Activity.this).setCurrentItem(0);
					getCountResultTitle(TeacherInOutList2Activity.this).setVisibility(View.GONE);
					getDateText(TeacherInOutList2Activity.this).setVisibility(View.VISIBLE);
					getBillTabText( TeacherInOutList2Activity.this).setTextColor(Color.parseColor("#333333"));
					getStatsTabText( TeacherInOutList2Activity.this).setTextColor(Color.parseColor("#C115FE"));
					getBillIcon( TeacherInOutList2Activity.this ).setBackgroundResource( R.drawable.bill_unselect );
					getStatisticsIcon( TeacherInOutList2Activity.this).setBackgroundResource( R.drawable.statistics_select );
				}
			}
		});
		// Applies a type filter from the grid. It closes the overlay, stores "&type=" plus the
		// entry's code, rebuilds queryParams, resets paging, and shows the spinner in place of the
		// list while page 1 reloads.
		typeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long l) {
				Log.e(context.getClass().getSimpleName(), "onItemClick: "+getTypeList(TeacherInOutList2Activity.this).get(position));
				try {
					getPopLayout( TeacherInOutList2Activity.this).setVisibility( View.GONE);
					getTypeIcon( TeacherInOutList2Activity.this).setBackgroundResource( R.drawable.intail_down );
					// If the entry has no "code", getString throws before any query state changes.
					// The overlay is already closed at that point, but no reload starts.
					String selected = ((JSONObject) getTypeList(TeacherInOutList2Activity.this).get(position)).getString("code");
					setTypeQuery(TeacherInOutList2Activity.this, "&type=" +selected);
					getTypeFilterText(TeacherInOutList2Activity.this ).setText(((JSONObject) getTypeList(TeacherInOutList2Activity.this).get(position)).getString("text"));
					setQueryParams(TeacherInOutList2Activity.this, getQueryPrefix(TeacherInOutList2Activity.this)+getTypeQuery(TeacherInOutList2Activity.this)+getExtraParam(TeacherInOutList2Activity.this));
					pageNo = 1;
					setNoMoreData(TeacherInOutList2Activity.this, false);
					getBillProgress( TeacherInOutList2Activity.this).setVisibility( View.VISIBLE);
					getBillListView( TeacherInOutList2Activity.this).setVisibility( View.GONE);
					getIncomeText( TeacherInOutList2Activity.this).setText("收入¥0.00");
					ajaxLoadList();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		// A tap on the overlay background closes it and restores the down arrow.
		popLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPopLayout( TeacherInOutList2Activity.this).setVisibility( View.GONE);
				getTypeIcon( TeacherInOutList2Activity.this).setBackgroundResource( R.drawable.intail_down );

			}
		});

		// Toggles the type overlay. Opening it also makes the grid box visible, and the arrow icon
		// follows the overlay state.
		typeFilterBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if(getPopLayout( TeacherInOutList2Activity.this).getVisibility() == View.VISIBLE){
					getPopLayout( TeacherInOutList2Activity.this).setVisibility( View.GONE);
					getTypeIcon( TeacherInOutList2Activity.this).setBackgroundResource( R.drawable.intail_down );
				}else{
					getPopLayout( TeacherInOutList2Activity.this ).setVisibility( View.VISIBLE);
					getTypeIcon( TeacherInOutList2Activity.this).setBackgroundResource( R.drawable.intail_up );
					getGridBoxLayout( TeacherInOutList2Activity.this).setVisibility( View.VISIBLE);
				}
			}
		});

		// Request code 1 opens the month picker. onActivityResult identifies its reply by
		// resultCode 1, not by this request code.
		monthFilterBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				getPopLayout( TeacherInOutList2Activity.this).setVisibility( View.GONE);
				getTypeIcon( TeacherInOutList2Activity.this).setBackgroundResource( R.drawable.intail_down );
				// 月筛选 选择时间，返回值 接收
				Intent setYearMonth = new Intent(context, SelectYMDorYM.class);
				startActivityForResult(setYearMonth, 1);

			}
		});

		// Clears the type filter while keeping queryPrefix and any month filter in extraParam,
		// then reloads from page 1 in the same way as a grid selection.
		allTypeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				getPopLayout( TeacherInOutList2Activity.this ).setVisibility( View.GONE);
				getTypeIcon( TeacherInOutList2Activity.this ).setBackgroundResource( R.drawable.intail_down);

				getTypeFilterText(TeacherInOutList2Activity.this).setText("全部交易类型");

				setTypeQuery( TeacherInOutList2Activity.this, "");
				setQueryParams(TeacherInOutList2Activity.this, getQueryPrefix(TeacherInOutList2Activity.this)+getTypeQuery(TeacherInOutList2Activity.this)+getExtraParam(TeacherInOutList2Activity.this));
				pageNo = 1;
				setNoMoreData(TeacherInOutList2Activity.this, false);

				getBillProgress( TeacherInOutList2Activity.this ).setVisibility( View.VISIBLE);
				getBillListView( TeacherInOutList2Activity.this ).setVisibility( View.GONE);
				getIncomeText( TeacherInOutList2Activity.this ).setText("收入¥0.00");
				ajaxLoadList();
			}
		});

		// 绑定：下拉刷新 监听
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				fetchJson();
			}
		});

	}


	// 饼状图 统计数据
	public void fetchJson() {
		// Loads the statistics for one year-month, sent as "ym=" plus year and month joined by a
		// dash, along with level and agentId. Until a response arrives, the spinner replaces the
		// content. On an error, both the spinner and the content stay hidden.
		loadingProgress.setVisibility( View.VISIBLE);
		contentLayout.setVisibility( View.GONE);
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/fc/user/wallet/stat2/"+ memberId + "?ym=" + year +"-"+month +"&level=" + level + "&agentId=" + agentId);
		Log.i("url", url);
		new AuthRequest(context, com.android.volley.Request.Method.GET, url, "wallet_stat2",false) {

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				getLoadingProgress( TeacherInOutList2Activity.this ).setVisibility( View.GONE);
				getContentLayout( TeacherInOutList2Activity.this).setVisibility( View.GONE);
				getSwipeRefresh( TeacherInOutList2Activity.this).setRefreshing( false);
				Toast.makeText( context, getString( R.string.connect_failed_toast ), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				try {
					// billList is emptied as soon as any response arrives, including one with a
					// non-zero code, before the new items are parsed.
					billList.clear();
					getLoadingProgress( TeacherInOutList2Activity.this ).setVisibility( View.GONE);
					getSwipeRefresh( TeacherInOutList2Activity.this).setRefreshing( false);
					ObjectMapper mapper = new ObjectMapper();
					//忽略实体类中没有的字段。
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);

					JSONObject returnobj = new JSONObject(response);
					if (returnobj.getInt("code") == 0) {
						getContentLayout( TeacherInOutList2Activity.this).setVisibility( View.VISIBLE);
						JSONObject dataobj = returnobj.getJSONObject("data");

						JSONArray array = dataobj.getJSONArray("list");
						// The grand total comes from "totalAmount" and is shown as a double after
						// a yuan sign.
						getTotalIncomeText( TeacherInOutList2Activity.this).setText("¥"+dataobj.getDouble("totalAmount"));
						int length = array.length();
						for (int i = 0; i < length; i++) {
							// 将JSON 转换为实体类
							Bill bill = mapper.readValue(array.getJSONObject(i).toString(), Bill.class);
							if (!billList.contains(bill)) {
								billList.add(bill);
							}
						}
						// The pie chart and its two dividers are shown only when at least one
						// entry was parsed, so loadPieChart never runs on an empty list.
						if (billList.size() > 0) {
							getPieChart( TeacherInOutList2Activity.this ).setVisibility( View.VISIBLE);
							getFirstDivider( TeacherInOutList2Activity.this ).setVisibility( View.VISIBLE);
							getSecondDivider( TeacherInOutList2Activity.this ).setVisibility( View.VISIBLE);
							triggerPieChart( TeacherInOutList2Activity.this);
						} else {
							// 隐藏饼状图 分割线
							getFirstDivider( TeacherInOutList2Activity.this ).setVisibility( View.GONE);
							getSecondDivider( TeacherInOutList2Activity.this ).setVisibility( View.GONE);
							getPieChart( TeacherInOutList2Activity.this ).setVisibility( View.GONE);

						}
						// The summary line is a formatted string resource filled in with the entry
						// count.
						getTotalText( TeacherInOutList2Activity.this ).setText(getString( R.string.wallet_bill_total_income_msg,billList.size() ));
						getBillAdapter( TeacherInOutList2Activity.this ).notifyDataSetChanged();
					}else {
						getSwipeRefresh( TeacherInOutList2Activity.this).setRefreshing( false);
						getContentLayout( TeacherInOutList2Activity.this).setVisibility( View.GONE);
						Toast.makeText(context, returnobj.getString("message"), Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					getLoadingProgress( TeacherInOutList2Activity.this ).setVisibility( View.GONE);
					getContentLayout( TeacherInOutList2Activity.this).setVisibility( View.GONE);
					getSwipeRefresh( TeacherInOutList2Activity.this).setRefreshing( false);
					Toast.makeText( context, getString( R.string.server_abnormal_toast ), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * 明细 列表 适配器
	 *
	 */
	public class IncomeAdapter extends BaseAdapter {
		/**
		 * items is the caller's list instance, the activity's incomeList, so changes made
		 * elsewhere show up after notifyDataSetChanged.
		 */
		public Context context;
		public List<UserInCome> items;

		public IncomeAdapter(Context context, List<UserInCome> items) {
			this.context = context;
			this.items = items;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public UserInCome getItem(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public class IncomeViewHolder {
			public TextView source;
			public TextView time;
			public TextView number;
			public TextView alpha;
			public TextView income;
			public TextView output;
			public TextView name;
			public RelativeLayout relativeLayout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IncomeViewHolder holder;
			if (convertView == null) {
				// Inflating with a null parent means the row's root layout parameters from the XML
				// are not applied against the list.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.teacher_month_list_item, null);
				holder = new IncomeViewHolder();

				holder.source = (TextView) convertView.findViewById(R.id.source);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				holder.income = (TextView) convertView.findViewById(R.id.income);
				holder.output = (TextView) convertView.findViewById(R.id.output);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.relativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.relativeLayout);

				convertView.setTag(holder);
			} else {
				holder = (IncomeViewHolder) convertView.getTag();
			}
			UserInCome income = items.get(position);
			// This section is hidden on every row, including recycled ones.
			holder.relativeLayout.setVisibility(View.GONE);
			// The group name is written only for row 0; other rows clear it.
			if (position == 0) {
				holder.alpha.setText(income.getGroupName());

			} else {
				holder.alpha.setText("");
			}
			holder.source.setText(String.valueOf(income.getItemName()));
			holder.name.setText(income.getFromUserName());
			holder.time.setText(income.getCreatedAt());
			// "addition" shows a plus sign in red and "subtract" shows a minus sign in dark grey.
			// Any other value leaves the number view as it was, which on a recycled row is the
			// previous record's amount and colour.
			if ("addition".equals(income.getRecordCalc())) {
				holder.number.setText(String.valueOf("+ " + getString(R.string.teacher_withdraw_fuhao) + income.getAmount()));
				holder.number.setTextColor(getResources().getColor(R.color.red));
			} else if ("subtract".equals(income.getRecordCalc())) {
				holder.number.setText(String.valueOf("- " + getString(R.string.teacher_withdraw_fuhao) + income.getAmount()));
				holder.number.setTextColor(Color.parseColor("#333333"));
			}
			return convertView;
		}
	}

	/**
	 * Inflates both pages without a parent and looks up their views inside each page, since the
	 * pages are not yet attached. Tab, overlay and title views come from the activity layout.
	 * typeInflater must already be set, which onCreate does before calling this.
	 */
	public void initView() {
		backButton = (ImageButton) this.findViewById(R.id.back_btn);
		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		pageInflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		billPage = pageInflater.inflate( R.layout.bill2_activity,null);
		statisticsPage = pageInflater.inflate( R.layout.statistics2_activity,null);
		// The statistics page is added first so that pager indices match tabIndex.
		pageViews.add(statisticsPage);
		pageViews.add(billPage);

		billListView = (ListView) billPage.findViewById(R.id.xinpiao_lv);
		// The list stays hidden behind its progress bar until the first successful page response
		// makes it visible.
		billListView.setVisibility( View.GONE );
		billProgress = (ProgressBar) billPage.findViewById(R.id.xinpiao_progressBar);
		billProgress.setVisibility( View.VISIBLE );
		typeFilterText = (TextView) billPage.findViewById(R.id.scree_type_tv);
		incomeText = (TextView) billPage.findViewById(R.id.income_tv);
		monthText = (TextView) billPage.findViewById(R.id.top_month_tv);
		typeFilterBox = (LinearLayout) billPage.findViewById(R.id.scree_box_type);
		monthFilterBox = (LinearLayout) billPage.findViewById(R.id.scree_box_month);
		typeIcon = (ImageView) billPage.findViewById(R.id.type_iv);


		titleText = (TextView) statisticsPage.findViewById(R.id.title);
		titleText.setText(pageTitle);
		pieChart = (PieChart) statisticsPage.findViewById(R.id.spread_pie_chart);
		totalIncomeText = (TextView) statisticsPage.findViewById(R.id.total_income);
		contentLayout = (LinearLayout) statisticsPage.findViewById(R.id.linearLayout);
		loadingProgress = (ProgressBar) statisticsPage.findViewById(R.id.progressBar);
		firstDivider = statisticsPage.findViewById(R.id.view3);
		secondDivider = statisticsPage.findViewById(R.id.view4);
		statsListView  = (ListView) statisticsPage.findViewById(R.id.listView);
		totalText = (TextView) statisticsPage.findViewById(R.id.total_tv);
		billAdapter = new BillAdapter();
		// The statistics list and its adapter both use billList, which fetchJson fills.
		statsListView.setAdapter(billAdapter);
		swipeRefresh = (SwipeRefreshLayout) statisticsPage.findViewById(R.id.swipe_refresh_layout_home);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);




		// tab区域
		billTab = (LinearLayout) this.findViewById(R.id.linearLayout1);
		statsTab = (LinearLayout) this.findViewById(R.id.linearLayout2);
		billTabText = (TextView) this.findViewById(R.id.bill_tv);
		statsTabText = (TextView) this.findViewById(R.id.statistics_tv);
		billIcon = (ImageView) this.findViewById(R.id.bill_img);
		statisticsIcon = (ImageView) this.findViewById(R.id.statistics_img);



		typeGridView = (GridView) this.findViewById(R.id.consume_type_gd);
		popLayout = (RelativeLayout) this.findViewById(R.id.pop_rl);
		gridBoxLayout = (RelativeLayout) this.findViewById(R.id.grid_box_rl);
		countResultTitle = (TextView) this.findViewById(R.id.txtCountResultTitle);
		allTypeText = (TextView) this.findViewById(R.id.title_tv_all);

		// The bill page title shows the same title text passed in the intent.
		countResultTitle.setText(pageTitle);

		dateText = (TextView) this.findViewById(R.id.txtCountResultTitle2);
		// The label is built from the raw intent extras. Later it is replaced by the picker's
		// returned text or rebuilt on a page switch.
		dateText.setText(year + "年" + month + "月");

		// 列表页脚(load more)
		footerLayout = (LinearLayout) typeInflater.inflate(R.layout.listview_footer, null, false);
		footerMoreText  = (TextView) footerLayout.findViewById(R.id.tvFooterMore);
		footerProgress = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);


		typeGridAdapter = new TypeGridAdapter();

		typeGridView.setAdapter(typeGridAdapter);

	}


	/**
	 * The month filter reply is recognised by resultCode 1 for any requestCode, and it reads the
	 * extras without a null check. The statistics date reply is recognised by requestCode 2 and is
	 * skipped when no data comes back.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 区分监听事件 来源
		// 月筛选 返回监听处理
		if (resultCode == 1) {
			String symd = data.getExtras().getString("result");
			String show = data.getExtras().getString("show");
			Log.i("onActivityResult", symd);
			Log.i("onActivityResult", show);
			monthText.setText(show);
			// 刷新 筛选参数
			extraParam = symd;
			// The picker's "result" replaces extraParam and queryParams is rebuilt from its three
			// parts, so the "&ym=" value set in onCreate no longer applies once any filter is
			// chosen.
			queryParams = queryPrefix+typeQuery+extraParam;
			pageNo = 1;
			setNoMoreData(TeacherInOutList2Activity.this, false);
			getBillProgress( TeacherInOutList2Activity.this ).setVisibility( View.VISIBLE);
			getBillListView( TeacherInOutList2Activity.this ).setVisibility( View.GONE);
			getIncomeText( TeacherInOutList2Activity.this ).setText("收入¥0.00");
			ajaxLoadList();
			return;
		}

		// 饼状图-月筛选 返回监听处理
		if (requestCode == 2) {
			if (data==null) {
				return;
			}
			String symd = data.getExtras().getString("result");
			dateText.setText(symd);
			// The returned text must follow the year-suffix, month-suffix pattern. For example,
			// "YYYY年MM月" splits on the year suffix into "YYYY" and "MM月", and the second part
			// split on the month suffix gives "MM". Text without the year suffix leaves parts with
			// one element, and parts[1] throws.
			String[] parts = symd.split("年");
			year = parts[0];
			month = parts[1].split("月")[0];
			fetchJson();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.consume_record_activity2);

		// The member id, taken from the application singleton, goes into the path of both request
		// URLs.
		memberId = CrashApplication.getInstance().getMemberId();
		typeInflater = LayoutInflater.from(this);

		// 页面标题
		pageTitle = getIntent().getStringExtra("title");

		year = getIntent().getStringExtra("year");
		month = getIntent().getStringExtra("month");
		level = getIntent().getIntExtra("level", 0);
		agentId = getIntent().getIntExtra("agentId", 0);
		// The "index" extra picks the starting page (0 statistics, 1 bill) and defaults to the
		// statistics page.
		tabIndex = getIntent().getIntExtra("index", 0);
		// 构造查询参数（月筛选）
		queryParams = "&ym="+year + month;
        context = this;
        billInflater = getLayoutInflater();
		// The order matters: initView creates the views, setupViewPager needs them and creates
		// incomeAdapter, bindEvents needs both, and only then may the loads start, because their
		// callbacks use all of these.
		initView();
		setupViewPager();
		bindEvents();
		ajaxLoadList();
		// The footer starts hidden. Load-more and the empty-result paths show it later.
		hideFooter();
		fetchJson();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics session with the activity; onStop ends it, so the two calls stay
		// paired across visibility changes.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

}
