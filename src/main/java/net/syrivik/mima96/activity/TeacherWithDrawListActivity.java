/*
 * Shows a member's withdrawal records as a paged list that loads more when scrolled to the bottom.
 * onCreate looks up the views, attaches the scroll listener and asks for page 1. getNetData builds
 * an authenticated GET request for the current page. Its success handler passes the returned list
 * to showRecords, which fills the shared records list that WithdrawAdapter reads. The page,
 * loadingMore and noMoreData fields tie the scroll listener to the request handlers: a failed load
 * steps page back and clears loadingMore, and an empty later page sets noMoreData, which stops
 * further loads.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.UserGetmoney;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherWithDrawListActivity extends Activity {

	public ListView withdrawListView; // 提现列表

	public ImageButton backButton; // 返回按钮

	public WithdrawAdapter adapter; // 提现列表适配器
	/**
	 * Formats the date as year-month-day at a fixed UTC+8 offset, whatever the device's time zone.
	 * So an instant at 23:00 UTC is printed with the following day's date.
	 */
	public static String getDateToString(Date time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		String ctime = formatter.format(time);
		return ctime;
	}


	/**
	 * Neither this field nor getDateToString is read anywhere in the code shown.
	 */
	public int recordCount;
	public int memberId;

	public Context context;
	/**
	 * The 1-based page number sent in the request path. It is raised before a load-more request
	 * and lowered again by endFailedLoad.
	 */
	public int page = 1;
	/**
	 * The same list object is handed to WithdrawAdapter, so changes made by showRecords appear
	 * after notifyDataSetChanged.
	 */
	public List<UserGetmoney> records = new ArrayList<UserGetmoney>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_withdraw_list);

		// memberId has to be set before getNetData puts it into the request path.
		memberId = CrashApplication.getInstance().getMemberId();// 获取id
		// inflater and context are set before initView because initView uses them to inflate the
		// footer and to build the adapter.
		inflater = LayoutInflater.from(this);
		context = this;

		// The views must exist before bindEvents and getNetData run, since both use the view
		// fields.
		initView(); // 初始化控件和适配器绑定
		bindEvents(); // 事件绑定
		getNetData(); // 获取网络数据
		// The footer starts hidden; the scroll listener shows it only while a later page loads.
		hideFooter(); // 隐藏加载更多
	}

	public ProgressBar hintProgressBar; // 提示进度条
	public TextView hintText; // 提示文字


	public boolean loadingMore; // 是否正在加载更多数据
	public boolean noMoreData; // 没有更多数据

	/**
	 * 绑定事件
	 */
	public void bindEvents() {
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	finish();
            }
        });
        withdrawListView.setOnScrollListener(new OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // Paging starts only once the last visible position is at least 10, so a short
                    // first page never triggers a load.
                    if (view.getLastVisiblePosition() >= 10) {
                        // getCount includes the footer view. With 20 records the count is 21, and
                        // this check passes when position 20, the footer, is the last visible row.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        	// loadingMore blocks a second request while one is in flight, and
                        	// noMoreData stops requests once an empty page has come back.
                        	if(!loadingMore && !noMoreData){
	                        	loadingMore = true;
	                        	// page is raised before getNetData because the request path is
	                        	// built from it. endFailedLoad lowers it again if the load fails.
	                        	page++;
	                        	footerText.setVisibility(View.VISIBLE);
	                        	footerProgressBar.setVisibility(View.VISIBLE);
	                        	getNetData();
	                        	footerText.setText(getString(R.string.address_book_loading));
                        	}
                        }
                    }
                }
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	
            }
        });
	}

	/**
	 * 初始化控件
	 */

	public LinearLayout footerView; // listview_footer
	public LayoutInflater inflater;
	public TextView footerText; // 提示文字
	public ProgressBar footerProgressBar; // 进度条
	public void initView() {

		backButton = (ImageButton) findViewById(R.id.back_btn);

		withdrawListView = (ListView) findViewById(R.id.tixian_lv);


		// 顶部提示
		hintProgressBar = (ProgressBar) findViewById(R.id.tixian_progressBar);
		hintText = (TextView) findViewById(R.id.tixian_tv);
		hintProgressBar.setVisibility(View.VISIBLE);
		hintText.setVisibility(View.VISIBLE);
		hintText.setText(getString(R.string.address_book_loading_pleas_wait));

		// 提现记录
		adapter = new WithdrawAdapter(context, records);
		withdrawListView.setAdapter(adapter);

		// 加载更多
		footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
		footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
		withdrawListView.addFooterView(footerView);

	}

	/**
	 * 加载提现列表
	 */

	public final void getNetData() {
		// The path ends with the member id and page, for example /42/3 for member 42 on page 3.
		// UrlBuilder then adds the app parameters.
		String withdrawRecordUrl = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/fc/user/getmoney/withdraw_record_list/" + memberId + "/" + page);
		AuthRequest withdraw_record_list_api = new AuthRequest(context, Request.Method.GET, withdrawRecordUrl, "withdraw_record_list", false) {
			@Override
			public void onError(VolleyError err) {
				err.printStackTrace();
                err.printStackTrace();
				endFailedLoad();
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					int rs = jo.getInt("code");
					// A code of 0 means success, and the records are read from data.list. Any
					// other code shows the server's message as a toast and ends the load as
					// failed.
					if (rs == 0) {
						JSONArray jaRecords = jo.getJSONObject("data").getJSONArray("list");
						showRecords(jaRecords);
						// notifyDataSetChanged runs after showRecords so the list redraws from the
						// updated records.
						adapter.notifyDataSetChanged();
					} else {
						String error_message = jo.getString("message");
						Toast.makeText(context, error_message, Toast.LENGTH_SHORT).show();
						endFailedLoad();
					}
				}catch (Exception e) {
					e.printStackTrace();
					endFailedLoad();
				}
			}
		};
	}

	/**
	 * Ends a failed load with the error hint. Steps back to the previous page so the next scroll
	 * asks for the same page again.
	 */
	private void endFailedLoad() {
		hintProgressBar.setVisibility(View.GONE);
		hintText.setText(getString(R.string.error_warning));
		hideFooter();
		loadingMore = false;
		// page never drops below 1, so a failure on the first page retries page 1.
		if (page > 1) {
			page--;
		}
	}



	/**
	 * 隐藏加载更多
	 */

	public final void hideFooter() {
		footerProgressBar.setVisibility(View.GONE);
		footerText.setVisibility(View.GONE);
	}


	/**
	 * 提现列表适配器
	 */

	public class WithdrawAdapter extends BaseAdapter {// 更多提现记录的列表适配器

		public Context context;
		public List<UserGetmoney> list;

		/**
		 * Positions come straight from the shared records list. The footer row is handled by
		 * ListView itself, not by this adapter.
		 */
		public UserGetmoney getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public TextView stateText;
			public TextView timeText;
			public TextView numberText;
		}

		public WithdrawAdapter(Context context, List<UserGetmoney> list) {
			this.context = context;
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row is inflated only when ListView has none to recycle. A recycled row gets
			// its TextViews back from the ViewHolder stored in its tag.
			if (convertView == null) {
				LayoutInflater inf = LayoutInflater.from(context);
				convertView = inf.inflate(R.layout.teacher_withdraw_item, null);

				holder = new ViewHolder();
				holder.stateText = (TextView) convertView.findViewById(R.id.state);
				holder.timeText = (TextView) convertView.findViewById(R.id.time);
				holder.numberText = (TextView) convertView.findViewById(R.id.number);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			UserGetmoney userGetmoney = list.get(position);

			holder.timeText.setText(userGetmoney.getCreatedAt());
			// The amount is shown as a minus sign, then a string resource, then the withdrawn
			// amount.
			holder.numberText.setText("-" + getString(R.string.teacher_withdraw_fuhao) + userGetmoney.getGetmoney());

			holder.stateText.setText(userGetmoney.getStatusName());
			// The status text colour depends on three status values. Any other status leaves the
			// colour as it was set before.
			if ("awaiting".equals(userGetmoney.getStatus())) {
				holder.stateText.setTextColor(getResources().getColor(R.color.darkgray));
			} else if ("passed".equals(userGetmoney.getStatus())) {
				holder.stateText.setTextColor(getResources().getColor(R.color.result_points));
			} else if ("failed".equals(userGetmoney.getStatus())) {
				holder.stateText.setTextColor(getResources().getColor(R.color.red));
			}

			return convertView;
		}
	}


	/**
	 * 显示提现记录
	 *
	 * @param jaRecords
	 */

	public final void showRecords(JSONArray jaRecords) {
		try {
			// Page 1 replaces the list, while later pages append to it.
			if (page == 1) {
				records.clear();
			}
			ObjectMapper mapper = new ObjectMapper();
			// Unknown JSON properties are ignored, so extra server fields do not break
			// deserialisation.
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			int nCount = jaRecords.length();
			if (jaRecords.length() > 0) {
				for (int i = 0; i < nCount; i++) {
					JSONObject jonMoreRecord = jaRecords.getJSONObject(i);
					UserGetmoney uuservey = mapper.readValue(jonMoreRecord.toString(), UserGetmoney.class);
                    // A record is skipped if an equal one, by UserGetmoney.equals, is already in
                    // the list.
                    if(!records.contains(uuservey)){
                        records.add(uuservey);
                    }
				}
				hintProgressBar.setVisibility(View.GONE);
				hintText.setVisibility(View.GONE);
				hideFooter();
			} else {
				// In this branch the array is always empty. An empty page 1 shows the no-data
				// hint, and an empty later page sets noMoreData.
				if (page == 1 && jaRecords.length() == 0) {
					hintProgressBar.setVisibility(View.GONE);
					hintText.setVisibility(View.VISIBLE);
					hintText.setText(getString(R.string.mimaku_no_data));
					hideFooter();
				} else {
					noMoreData = true;
					footerText.setVisibility(View.VISIBLE);
					footerProgressBar.setVisibility(View.GONE);
					footerText.setText(getString(R.string.message_board_no_more_data));
				}
			}
			// loadingMore is cleared on both the filled and the empty paths, so the next scroll to
			// the bottom can load again unless noMoreData is set.
			loadingMore = false;
		} catch (Exception e) {
			e.printStackTrace();
			endFailedLoad();
		}
	}
}
