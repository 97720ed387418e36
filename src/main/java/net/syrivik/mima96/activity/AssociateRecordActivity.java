/*
 * Shows a paged, pull-to-refresh list of associate records for the current member, fetched as JSON
 * arrays over Volley and merged into the list the adapter displays. onCreate sets up the views,
 * then the listeners, then starts the first load. ajaxLoadList builds the URL from memberId, page
 * and the optional filterType, and its callback passes the array to parseRecords before updating
 * the footer. Pull-to-refresh and choosing a filter both reset page to initialPage, scrolling to
 * the end increments it, and a failed load rolls that increment back. Each new request cancels
 * earlier ones by tag.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.adapter4.AssociateAdapter;
import app.adapter4.FilterAdapter2;
import app.common.AppConfig;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.AssociateRecord;
import net.syrivik.mima96.ui.PullToRefreshListView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;

public class AssociateRecordActivity extends Activity {

	public LayoutInflater inflater;
	/**
	 * Serves both as the log tag and as the Volley request tag used to cancel this screen's
	 * pending list requests.
	 */
	public String tag = getClass().getSimpleName();

	public AssociateAdapter adapter;
	/**
	 * Backing list handed to the adapter in initViews; parseRecords clears and fills it in place,
	 * so the adapter shows the changes after notifyDataSetChanged.
	 */
	public List<AssociateRecord> records = new ArrayList<AssociateRecord>();
	/**
	 * Page number sent in the URL; it starts at initialPage, rises by one per scroll-to-end load
	 * and drops back by one when such a load fails.
	 */
	public int page;
	public int initialPage = 1;
	public int offset = 0;
	/**
	 * Recomputed on every scroll from the visible range and compared with the adapter's count to
	 * detect the end of the list.
	 */
	public int lastVisibleItem;
	public int memberId;

	public ListView listView;
	public LinearLayout footerView;
	public ProgressBar loadingBar;
	public ImageButton addButton;
	public ImageButton backButton;
	public TextView footerMoreText;
	public ProgressBar footerProgress;
	public Context context = this;
	public List<AssociateRecord> recordList;
	public TextView titleText;
	public PopupWindow filterPopup;
	public View filterView;
	public ListView filterListView;
	public List<String> filterItems;
	public FilterAdapter2 filterAdapter;
	/**
	 * Null selects the unfiltered path; otherwise it holds the filter row index as a string,
	 * appended after list_ in the path.
	 */
	public String filterType = null;

	/**
	 * Chooses the filtered or unfiltered endpoint, signs it and queues a JSON array request; with
	 * filterType "2", memberId 7 and page 3 the path ends in list_2/7/3, and unfiltered it ends in
	 * list/7/3.
	 */
	public void ajaxLoadList() {
		String path;
		if (StringUtils.isNotBlank(filterType)) {
			path = "https://api.appvendor.example/api/v5/associate/record/list_"
					+ filterType + "/" + memberId + "/" + page;
		} else {
			path = "https://api.appvendor.example/api/v5/associate/record/list/" + memberId + "/"
					+ page;
		}
		path = UrlBuilder.buildSignedUrl(path, false);
		Log.i(tag, path);
		Request<JSONArray> request = new JsonArrayRequest(path, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// Parsing runs before notifyDataSetChanged so the list redraws with the merged
				// records.
				parseRecords(response);
				adapter.notifyDataSetChanged();
				loadingBar.setVisibility(View.GONE);
				// Only a first-page load ends the pull-to-refresh spinner and resets the list's
				// item count and page size.
				if (page == 1) {
					((PullToRefreshListView) listView).onRefreshComplete();
					((PullToRefreshListView) listView).setItemCount(records.size());
					((PullToRefreshListView) listView).setPageSize(AppConfig.RETRY_COUNT);
				}
				// A response of at least AppConfig.RETRY_COUNT items with no footer yet attaches
				// the footer and returns at once, leaving its text and progress bar as inflated.
				if (response != null && response.length() >= AppConfig.RETRY_COUNT
						&& listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footerView);
					return;
				}
				// The activity can only find the footer views once the footer is attached, so a
				// null here means the footer is added first and the lookup is repeated.
				TextView tvFooterMore = (TextView) findViewById(R.id.tvFooterMore);
				if (tvFooterMore == null) {
					listView.addFooterView(footerView);
					tvFooterMore = (TextView) findViewById(R.id.tvFooterMore);
				}
				// An empty list shows the no-data message in the footer; otherwise the footer text
				// is hidden but keeps its space.
				if (records.size() == 0) {
					tvFooterMore.setText(getString(R.string.mimaku_no_data));
					tvFooterMore.setVisibility(View.VISIBLE);
				} else {
					tvFooterMore.setVisibility(View.INVISIBLE);
				}
				ProgressBar pbFooterProgress = (ProgressBar) findViewById(R.id.list_footer_progress);
				pbFooterProgress.setVisibility(View.INVISIBLE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// Undoes the increment made by the scroll listener so the next scroll retries the
				// same page; page is never taken below initialPage here.
				if (page > initialPage) {
					page = page - 1;
				}
				loadingBar.setVisibility(View.GONE);
				// The footer may not be attached yet, hence the null check before hiding its
				// progress bar.
				ProgressBar pbFooterProgress = (ProgressBar) findViewById(R.id.list_footer_progress);
				if (pbFooterProgress != null) {
					pbFooterProgress.setVisibility(View.INVISIBLE);
				}
				((PullToRefreshListView) listView).onRefreshComplete();
			}
		});
		// Cancelling by tag before adding drops any earlier list request, so a result for an older
		// page or filter cannot overwrite a newer one.
		CrashApplication.getHttpQueue().cancelAll(tag);
		request.setTag(tag);
		CrashApplication.getHttpQueue().add(request);
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		if (res != null) {
			Configuration configuration = res.getConfiguration();
			if (configuration != null && configuration.fontScale != 1.0f) {
				configuration.fontScale = 1.0f;
				DisplayMetrics dm = res.getDisplayMetrics();
				res.updateConfiguration(configuration, dm);
			}
		}
		return res;
	}

	/**
	 * Must run after initViews, because every listener is set on a view field that initViews
	 * assigns.
	 */
	public void bindListeners() {

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AssociateRecordActivity.this,
						Associate2Activity.class);
				startActivity(intent);
			}
		});

		// Tapping the title opens the filter popup, which is built on the first tap and reused on
		// later taps.
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (filterPopup == null) {
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					filterView = inflater.inflate(R.layout.associate_record_filter,
							null);

					filterListView = (ListView) filterView.findViewById(R.id.lvGroup);
					filterItems = new ArrayList<String>();
					filterItems.add(getString(R.string.associare_1));
					filterItems.add(getString(R.string.associare_2));
					filterItems.add(getString(R.string.associare_3));
					filterItems.add(getString(R.string.associare_4));
					filterItems.add(getString(R.string.associare_5));
					filterItems.add(getString(R.string.associare_6));
					filterAdapter = new FilterAdapter2(context, filterItems);
					filterAdapter.setSelectedIndex(0);
					filterAdapter.notifyDataSetChanged();
					filterListView.setAdapter(filterAdapter);

					// The constructor sizes are immediately replaced by full width and content
					// height.
					filterPopup = new PopupWindow(filterView, 290, 320);
					filterPopup.setWidth(LayoutParams.MATCH_PARENT);
					filterPopup.setHeight(LayoutParams.WRAP_CONTENT);
				}
				filterPopup.setFocusable(true);
				filterPopup.setOutsideTouchable(true);
				filterPopup.setTouchable(true);
				// A non-null background lets outside touches dismiss the popup on older platform
				// versions.
				filterPopup.setBackgroundDrawable(new BitmapDrawable());
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				// Places the popup just under the title: a title at screen y 120 with height 48
				// gives yPos 168.
				int yPos = location[1] + v.getHeight();
				filterPopup.showAtLocation(v, Gravity.TOP, 0, yPos);
				filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
				// The item listener is set again each time the popup is shown; each choice
				// restarts from initialPage with the new filter.
				filterListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View v2, int position, long id2) {
								String item = (String) filterAdapter
										.getItem(position);
								titleText.setText(item);
								// Position 2, for example, becomes "2" and so selects the list_2
								// endpoint.
								filterType = String.valueOf(position);
								// The adapter's records are cleared right away, so the old
								// filter's rows disappear before the new response arrives.
								adapter.getRecords().clear();
								// the last entry shows all records without a filter
								if (position == 5) {
									filterType = null;
								}
								page = initialPage;
								ajaxLoadList();
								filterAdapter.setSelectedIndex(position);
								filterAdapter.notifyDataSetChanged();
								if (filterPopup != null) {
									filterPopup.dismiss();
								}
							}
						});

			}
		});

		((PullToRefreshListView) this.listView)
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Shows again the pull hint that initViews hid when the list was created.
						if (((PullToRefreshListView) AssociateRecordActivity.this.listView)
								.findViewById(R.id.pull_to_refresh_text) != null) {
							((PullToRefreshListView) AssociateRecordActivity.this.listView)
									.findViewById(R.id.pull_to_refresh_text)
									.setVisibility(View.VISIBLE);
						}
						// Reloads from the first page, so parseRecords replaces the records
						// instead of appending to them.
						page = initialPage;
						ajaxLoadList();
					}
				});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Subtracts two from first plus visible count: first row 3 with 10 rows visible
				// gives 11, and this must equal the adapter's count for a load to start.
				lastVisibleItem = firstVisibleItem - 2 + visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A next-page load starts only when scrolling has come to rest at the computed
				// end.
				if (lastVisibleItem == adapter.getCount()
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					TextView moreText = (TextView) findViewById(R.id.tvFooterMore);
					ProgressBar moreProgress = (ProgressBar) findViewById(R.id.list_footer_progress);
					// With a network, the footer shows the loading label and spinner and the next
					// page is requested; without one, it shows a failure message and page stays
					// unchanged.
					if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
						moreText
								.setText(R.string.pull_to_refresh_refreshing_label);
						moreText.setVisibility(View.VISIBLE);
						moreProgress.setVisibility(View.VISIBLE);
						page = page + 1;
						ajaxLoadList();
					} else {
						moreText.setText("加载失败");
						moreText.setVisibility(View.VISIBLE);
						moreProgress.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Needs inflater and the content view to be set first; it creates the adapter over records,
	 * then looks up the views that bindListeners uses.
	 */
	public final void initViews() {
		adapter = new AssociateAdapter(context, records);
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		// The footer is inflated here, but only the response handler attaches it to the list.
		footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null,
				false);
		// onCreate calls this right after records becomes an empty list, so at that point the pull
		// hint is always hidden.
		if (records.size() <= 6) {
			View tvPull = listView.findViewById(R.id.pull_to_refresh_text);
			tvPull.setVisibility(View.GONE);
		}
		loadingBar = (ProgressBar) findViewById(R.id.list_progressBar);
		loadingBar.setVisibility(View.VISIBLE);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		addButton = (ImageButton) findViewById(R.id.add_btn);
		titleText = (TextView) findViewById(R.id.codeTxtAppTitle);
	}

	/**
	 * Clears records on the first page, then maps each array element to AssociateRecord with
	 * Jackson, ignoring unknown JSON fields.
	 */
	public final void parseRecords(JSONArray recordArray) {
		try {
			if (page == initialPage) {
				records.clear();
			}
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(
					DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			int length = recordArray.length();
			for (int i = 0; i < length; i++) {
				AssociateRecord record = mapper.readValue(recordArray
						.getJSONObject(i).toString(), AssociateRecord.class);
				// Skips duplicates, as judged by AssociateRecord's equals, so overlapping pages do
				// not repeat rows.
				if (!records.contains(record)) {
					records.add(record);
				}
			}
		} catch (Exception e) {
			// Any failure ends the loop and keeps the records already added; on a first page the
			// old records have already been cleared.
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: the layout is set before views are looked up, inflater and page are set
	 * before initViews and the load, and memberId is read before the first URL is built. Without a
	 * network, only a toast is shown and no request is made.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.associate_record);
		inflater = LayoutInflater.from(this);
		page = initialPage;
		CrashApplication application = CrashApplication.getInstance();
		memberId = application.getMemberId();

		records = new ArrayList<AssociateRecord>();
		initViews();
		bindListeners();
		if (NetworkUtils.isNetworkAvailable(context)) {
			ajaxLoadList();
		} else {
			Toast.makeText(context, getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Starts Countly session tracking, paired with the stop in onStop.
	 */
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
}
