/*
 * Shows the current user's address-book entries as a paged list loaded from the server, and opens
 * a report screen when a row is tapped. onCreate registers a refresh receiver, builds the views
 * and listener, then requests page 1. Scrolling to the end of the list raises page and calls
 * getList. A successful response adds the new entries to books and refreshes the adapter, while a
 * failure steps page back. The page, loading, noMoreData and books fields are shared by the
 * receiver, the scroll listener and the request callbacks, all on the main thread.
 */
package net.syrivik.mima96.activity.report;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.UrlBuilder;
import app.util.AuthRequest;
import util.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.cp.V9CountReportChildActivity;
import net.syrivik.mima96.activity.cp.V9CountReportChildVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportNVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;
import net.syrivik.mima96.domain.AddressBook;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9CountReportListActivity extends Activity {

	public Context context;
	public ListView listView;
	public LayoutInflater inflater;
	public ProgressBar progressBar;
	public ProgressBar footerProgress;
	public TextView footerText;

	public ImageButton backButton;
	public TextView relationButton;
	
	public ReportListAdapter adapter;
	/**
	 * Blocks a second scroll-triggered load while one is running. Only the scroll listener sets
	 * it, and both request callbacks clear it, so the first load and a broadcast refresh run
	 * without it.
	 */
	public Boolean loading= false;
	/**
	 * Checked only by the scroll listener, so getList itself still runs when this is true.
	 */
	public Boolean noMoreData = false;
	
	/**
	 * Backing list that the adapter reads directly. It is cleared only when a page-1 response
	 * arrives, so during a refresh the old rows stay on screen until the reply.
	 */
	public List<AddressBook> books = new ArrayList<AddressBook>();
	/**
	 * Page number, starting at 1, that forms the last path segment of the request URL. It is
	 * raised before a scroll load and lowered again on failure, so the next scroll retries the
	 * same page.
	 */
	public int page = 1;

	/**
	 * Receiving "report_list1_refresh" restarts from page 1 and clears noMoreData but not loading.
	 */
	public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("report_list1_refresh")) {
				page = 1;
				noMoreData = false;
				getList();
			}
		}
	};
	
	public void getList() {
		// For a user id of 42 on page 3, the path ends in ".../list/42/3" before the app
		// parameters are appended.
		String url = "https://api.service.example/apiv3/app/a2i/addressbook/report/list/" + CrashApplication.getInstance().getCurrentUser().getId() + "/" + page;
		url = UrlBuilder.appendAppParams(url);
		Log.i("url=",url);
		new AuthRequest(context, Request.Method.GET, url, "report_list",false) {

			@Override
			public void onSuccess(String result) {
				Log.i("result=", result);
				progressBar.setVisibility(View.GONE);
				loading = false;
				// The clear runs before the code field is checked, so a page-1 reply replaces the
				// rows rather than appending to them.
				if(page == 1){
					books.clear();
					adapter.notifyDataSetChanged();
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					ObjectMapper mapper  = new ObjectMapper();
					// Ignoring unknown fields lets AddressBook mapping succeed when the server
					// sends properties the class does not declare.
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					int code = jsonObject.getInt("code");
					if (0 ==code) {
						JSONArray jsonArray=jsonObject.getJSONObject("data").getJSONArray("list");
						if (jsonArray.length() >0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								AddressBook item = mapper.readValue(jsonArray.getJSONObject(i).toString(), AddressBook.class);
								// List.contains compares with AddressBook.equals, so an entry
								// equal to one already held, such as one repeated across
								// overlapping pages, is not added twice.
								if (!books.contains(item)) {
									books.add(item);
								}
							}
							footerText.setVisibility(View.GONE);
							footerProgress.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						} else if(page == 1 && jsonArray.length() == 0){
							footerText.setText(getString(R.string.message_board_no_more_data));
							footerProgress.setVisibility(View.GONE);
						} else{
							// Only an empty later page sets noMoreData, which stops further scroll
							// loads. A refresh resets both page and this flag.
							noMoreData = true;
							footerText.setVisibility(View.VISIBLE);
							footerProgress.setVisibility(View.GONE);
							footerText.setText(getString(R.string.message_board_no_more_data));
						}
					}else{
						// On a non-zero code the server message is shown and no rows are
						// added; the page advanced by scrolling is stepped back as in onError.
						Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						showPageLoadFail();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showPageLoadFail();
				}
			}
	
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				progressBar.setVisibility(View.GONE);
				loading = false;
				// Lowering page means the next scroll requests the page that failed. Unlike
				// showPageLoadFail, this path does not force the footer text visible.
				if(page > 1)
					page--;
				footerProgress.setVisibility(View.GONE);
				footerText.setText(getString(R.string.load_fail));
			}
		};
	}

	/**
	 * Steps back the page advanced by scrolling, never below 1, and shows the load-failure text in
	 * the footer. Used when a response is refused or cannot be read.
	 */
	private void showPageLoadFail() {
		if(page > 1)
			page--;
		footerProgress.setVisibility(View.GONE);
		footerText.setVisibility(View.VISIBLE);
		footerText.setText(getString(R.string.load_fail));
	}
	
	// Keeps text size fixed regardless of the system font scale.
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		if (res != null) {
			Configuration conf = res.getConfiguration();
			// Writing the value back through updateConfiguration makes later layout and text
			// measurement use a scale of 1.0 even when the system font setting is larger or
			// smaller.
			if (conf != null && conf.fontScale != 1.0f) {
				conf.fontScale = 1.0f;
				res.updateConfiguration(conf, res.getDisplayMetrics());
			}
		}
		return res;
	}

	public final void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		relationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, V9CountReportRelationListActivity.class);
				intent.putExtra("index", 0);
				startActivity(intent);
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			// Loads the next page once the list has been scrolled to its end.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer view, so with 20 rows the count is 21 and the load
				// starts once position 20 is visible. The check that the last visible position is
				// at least 10 means a list of fewer than 10 rows never loads further pages.
				if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition()>=10&&view.getLastVisiblePosition() == view.getCount() - 1) {
					if(!loading && !noMoreData){
						loading= true;
						// The page is raised here rather than inside getList. This keeps page 1
						// for the initial and refresh loads, and every failure path lowers it
						// back.
						page++;
						footerText.setText(getString(R.string.jmui_loading));
						footerProgress.setVisibility(View.VISIBLE);
						getList();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
	}

	public final void initViews() {
		backButton =  (ImageButton)findViewById(R.id.back_btn);
		relationButton =  (TextView)findViewById(R.id.relation_btn);
		listView = (ListView)findViewById(R.id.listView);
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		// The footer is inflated without a parent and added before setAdapter. ListView then wraps
		// the adapter so the footer stays at the end of the list below the report rows.
		LinearLayout footer = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
		footerProgress=(ProgressBar)footer.findViewById(R.id.list_footer_progress);
		footerText=(TextView)footer.findViewById(R.id.tvFooterMore);
		listView.addFooterView(footer);
		adapter = new ReportListAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Reads books directly, so every change to that list must be followed by notifyDataSetChanged,
	 * as getList does.
	 */
	public class ReportListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int pos) {
			return books.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}
		@Override
		public View getView(int pos, View view, ViewGroup viewGroup) {
			// Recycled rows keep their looked-up child views in the tag, so findViewById runs only
			// when a row view is first inflated.
			ViewHolder holder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.v9_count_report_list_item, viewGroup, false);
				holder = new ViewHolder();
				holder.title = (TextView)view.findViewById(R.id.title);
				holder.status = (TextView)view.findViewById(R.id.status);
				holder.number = (TextView)view.findViewById(R.id.number1);
				holder.name = (TextView)view.findViewById(R.id.name_tv1);
				holder.birthday = (TextView)view.findViewById(R.id.birthday_tv1);
				holder.layout = (RelativeLayout)view.findViewById(R.id.relativeLayout1);
				holder.personalityLock = (ImageView)view.findViewById(R.id.image1);
				holder.interpersonalLock = (ImageView)view.findViewById(R.id.image2);
				holder.careerLock = (ImageView)view.findViewById(R.id.image3);
				holder.liunianLock = (ImageView)view.findViewById(R.id.image4);
				holder.report1 = (TextView)view.findViewById(R.id.report_tv1);
				holder.report2 = (TextView)view.findViewById(R.id.report_tv2);
				holder.report3 = (TextView)view.findViewById(R.id.report_tv3);
				holder.report4 = (TextView)view.findViewById(R.id.report_tv4);
				holder.itemLayout = (LinearLayout)view.findViewById(R.id.linearLayout0);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			final AddressBook book = (AddressBook)books.get(pos);
			// Turns dashes into slashes, for example "1990-05-12" becomes "1990/05/12".
			holder.birthday.setText(book.getBirthday().replace("-", "/"));
			holder.name.setText(book.name + "");
			holder.number.setText(book.g0 + "");
			// For paid members all four icons use their section drawables whatever the entry flags
			// say. Otherwise each icon uses its section drawable when its flag is set and the
			// shared lock1 drawable when it is not.
			if(CrashApplication.isPaidMember()){
				holder.personalityLock.setBackgroundResource(R.drawable.holographic_lock2);
				holder.careerLock.setBackgroundResource(R.drawable.holographic_lock5);
				holder.interpersonalLock.setBackgroundResource(R.drawable.holographic_lock4);
				holder.liunianLock.setBackgroundResource(R.drawable.holographic_lock3);
			}else{
				if(book.getIsPersonality()){
					holder.personalityLock.setBackgroundResource(R.drawable.holographic_lock2);
				}else{
					holder.personalityLock.setBackgroundResource(R.drawable.holographic_lock1);
				}
				if(book.getIsCareer()){
					holder.careerLock.setBackgroundResource(R.drawable.holographic_lock5);
				}else{
					holder.careerLock.setBackgroundResource(R.drawable.holographic_lock1);
				}
				if(book.getIsInterpersonal()){
					holder.interpersonalLock.setBackgroundResource(R.drawable.holographic_lock4);
				}else{
					holder.interpersonalLock.setBackgroundResource(R.drawable.holographic_lock1);
				}
				if(book.getIsLiunian()){
					holder.liunianLock.setBackgroundResource(R.drawable.holographic_lock3);
				}else{
					holder.liunianLock.setBackgroundResource(R.drawable.holographic_lock1);
				}
			}
			
			// The listener is set again on every bind so a recycled row opens the entry now shown,
			// not the one it was first built for.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int year = book.getYear();
					int month = book.getMonth() ;
					int day = book.getDay();
					// Paid members go to the adult or child VIP screen depending on isChild, with
					// no check of the entry's flags.
					if(CrashApplication.isPaidMember()){
						if (!CrashApplication.isChild(year, month, day)) {
							Intent intent = new Intent().setClass(getApplicationContext(),V9CountReportVipActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("year",year);
							bundle.putInt("month",month);
							bundle.putInt("day",day);
							bundle.putInt("control",3);
							bundle.putString("name",book.name);
							bundle.putString("from","AddressBook");
							bundle.putString("addressbook_id",book.id);
							if(book.isLunar)
								bundle.putBoolean("is_lunar",true);
							else
								bundle.putBoolean("is_lunar",false);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						else{
							Intent intent = new Intent().setClass(getApplicationContext(),CountReportChildVipActivity.class);
							intent.putExtra("year",year);
							intent.putExtra("month",month);
							intent.putExtra("day",day);
							intent.putExtra("name",book.name);
							if (book.isLunar)
								intent.putExtra("is_lunar",true);
							else
								intent.putExtra("is_lunar",false);
							intent.putExtra("is_save",false);
							startActivity(intent);
						}
						// Returning here keeps paid members out of the flag-based routing below.
						return;
					}
					// A non-member reaches the VIP screens only when all four flags are set. Any
					// flag left unset sends them to the non-VIP adult or child screen instead.
					if (!CrashApplication.isChild(year,month,day)) {
						if(book.getIsPersonality() && book.getIsInterpersonal() && book.getIsCareer() && book.getIsLiunian()){
							Intent intent = new Intent().setClass(getApplicationContext(),V9CountReportVipActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("year",year);
							bundle.putInt("month",month);
							bundle.putInt("day",day);
							bundle.putInt("control",3);
							bundle.putString("name",book.name);
							bundle.putString("from","AddressBook");
							bundle.putString("addressbook_id",book.id);
							if(book.isLunar)
								bundle.putBoolean("is_lunar",true);
							else
								bundle.putBoolean("is_lunar",false);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						else {
							Intent intent = new Intent().setClass(getApplicationContext(),V9CountReportNVipActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("year",year);
							bundle.putInt("month",month);
							bundle.putInt("day",day);
							bundle.putInt("control",3);
							// The non-VIP adult screen receives an empty orderId, and so do both
							// child screens below.
							bundle.putString("orderId","");
							bundle.putString("name",book.name);
							bundle.putString("addressbook_id",book.id);
							bundle.putString("from","AddressBook");
							if (book.isLunar)
								bundle.putBoolean("is_lunar",true);
							else
								bundle.putBoolean("is_lunar",false);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
					else{
						// The child routing mirrors the adult one, but passes its values as plain
						// intent extras instead of a Bundle, includes is_save set to false, and
						// sends no control value.
						if(book.getIsPersonality() && book.getIsInterpersonal() && book.getIsCareer() && book.getIsLiunian()){
							Intent intent = new Intent().setClass(getApplicationContext(),V9CountReportChildVipActivity.class);
							intent.putExtra("year",year);
							intent.putExtra("month",month);
							intent.putExtra("day",day);
							intent.putExtra("name",book.name);
							if (book.isLunar)
								intent.putExtra("is_lunar",true);
							else
								intent.putExtra("is_lunar",false);
							intent.putExtra("is_save",false);
							intent.putExtra("addressbook_id",book.id);
							intent.putExtra("orderId","");
							startActivity(intent);
						}
						else{
							Intent intent = new Intent().setClass(getApplicationContext(),V9CountReportChildActivity.class);
							intent.putExtra("year",year);
							intent.putExtra("month",month);
							intent.putExtra("day",day);
							if (book.isLunar)
								intent.putExtra("is_lunar",true);
							else
								intent.putExtra("is_lunar",false);
							intent.putExtra("is_save",false);
							intent.putExtra("name",book.name);
							intent.putExtra("addressbook_id",book.id);
							intent.putExtra("orderId","");
					        startActivity(intent);
						}
					}
				}
			});
			return view;
		}
	}

	/**
	 * Holds the child views found for one row so getView can rebind them without searching the
	 * layout again.
	 */
	public static class ViewHolder{
		public TextView title;
		public TextView status;
		public TextView number;
		public TextView name;
		public TextView birthday;
		public TextView report4;
		public TextView report3;
		public TextView report2;
		public TextView report1;
		public RelativeLayout layout;
		public ImageView personalityLock;
		public ImageView interpersonalLock;
		public ImageView careerLock;
		public ImageView liunianLock;
		public LinearLayout itemLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_count_report_list);
		StatusBarHelper.setStatusBar(this, true);
		inflater = getLayoutInflater();
		context = this;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("report_list1_refresh");
		// Registered here and unregistered in onDestroy, so refresh broadcasts are handled for the
		// whole lifetime of the activity, including while it is in the background.
		registerReceiver(refreshReceiver, filter,Context.RECEIVER_EXPORTED);
		
		// initViews must run before bindListeners and getList, because both use the views and
		// adapter it creates.
		initViews();
		bindListeners();
		getList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session start here is paired with the stop in onStop, following the
		// visible lifecycle of the activity.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

}
