/*
 * Shows the user's point balance and a list of income records grouped by name. onCreate builds the
 * views and list footer in initView, wires the clicks in bindEvents, then calls getList. A single
 * response supplies both the wallet balance and the records. IncomeAdapter holds the same incomes
 * list, so getList fills that list in place and calls notifyDataSetChanged. The request callbacks
 * update page, loading and noMoreData, and swap the visibility of the page spinner, the footer
 * spinner and the footer text.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.UserConsume;
import net.syrivik.mima96.domain.finance.UserInCome;

public class V9ScoreActivity extends Activity {
	/**
	 * Assigned in onCreate before initView, which uses it to inflate the list footer.
	 */
	public LayoutInflater inflater;
	public Context context;
	public ListView listView;
	public IncomeAdapter adapter;
	public ImageView detailButton;
	public ImageButton backButton;
	public LinearLayout footerView;
	public TextView useScoreText;
	public TextView walletAmountText;
	public TextView useInfoText;
	
	public View dialogView;
	public ProgressBar progressBar;
	public AlertDialog dialog;
	public ProgressBar footerProgress;
	public TextView footerMoreText;
	public LinearLayout infoLayout;
	public TextView footerHintText;
	public TextView hintText;
	public TextView headerText;
	public TextView inputScoreText;

	public boolean loading;
	/**
	 * A value of 1 makes a successful load clear incomes first. The error paths step it back by
	 * one only while it is above 1, so it never drops below 1.
	 */
	public int page = 1;
	public int pageIndex = 0;
	public int memberId;
	/**
	 * Set to true only when a page after the first returns an empty list.
	 */
	public boolean noMoreData;
	public UserConsume consumeInfo;
	/**
	 * This same instance is given to IncomeAdapter, so it must be changed in place with clear and
	 * add. If it were reassigned, the adapter would keep showing the old list.
	 */
	public List<UserInCome> incomes = new ArrayList<UserInCome>();
	
	public static AlertDialog getDialog(V9ScoreActivity v){
		return v.dialog;
	}
	
	public static IncomeAdapter getAdapter(V9ScoreActivity v){
		return v.adapter;
	}
	
	public static Context getContext(V9ScoreActivity v){
		return v.context;
	}
	
	public static LinearLayout getInfoLayout(V9ScoreActivity v){
		return v.infoLayout;
	}
	
	/**
	 * Returns the spinner inside the list footer view.
	 */
	public static ProgressBar getListProgress(V9ScoreActivity v){
		return v.footerProgress;
	}
	
	/**
	 * Returns the page-level progressBar from the main layout, which is visible until the first
	 * response arrives.
	 */
	public static ProgressBar getFooterProgressBar(V9ScoreActivity v){
		return v.progressBar;
	}
	
	public static TextView getFooterMoreText(V9ScoreActivity v){
		return v.footerMoreText;
	}
	
	/**
	 * Formats only year and month, in the fixed GMT+08:00 zone rather than the device zone. An
	 * instant near a month boundary is therefore assigned its month by UTC+8 time.
	 */
	public static String getDateToString(Date mDate) {
		DateFormat df = new SimpleDateFormat("yyyy-MM");
		df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return df.format(mDate);
	}
	
	public static TextView getUseScoreText(V9ScoreActivity v){
		return v.useScoreText;
	}
	
	public static void setLoading(V9ScoreActivity v,boolean loading){
		v.loading = loading;
	}
	
	public static void setNoMoreData(V9ScoreActivity v,boolean noMoreData){
		v.noMoreData = noMoreData;
	}
	
	public void bindEvents() {
		// 返回按钮
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//积分明细
		detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked before opening the detail list; an empty "month" extra is
				// passed. When offline, a centred toast is shown instead.
				if(NetworkUtils.isNetworkAvailable(getContext(V9ScoreActivity.this))){
					Intent intent = new Intent(getContext(V9ScoreActivity.this),V9ScoreListActivity.class);
					intent.putExtra("month", "");
					startActivity(intent);
				}else{
					ToastUtil.showCenterToast(getContext(V9ScoreActivity.this), getString(R.string.no_network));
				} 
			}
		});

		useInfoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The four rule strings are joined with a blank line between each.
				String info = getResources().getString(R.string.score_one)+"\n\n"+
						getResources().getString(R.string.score_two)+"\n\n"+
						getResources().getString(R.string.score_three)+"\n\n"+
						getResources().getString(R.string.score_four);
				dialogs(1, info);
			}
		});
	}
	
	/**
	 * Reuses the common dialog layout with a fixed title and the direction view hidden; the know
	 * button dismisses. Each call replaces the dialog field, so getDialog returns only the latest
	 * one.
	 */
	public void dialogs(int type, final String info){
		dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog, null);
		TextView title = (TextView)dialogView.findViewById(R.id.title);
		TextView text = (TextView)dialogView.findViewById(R.id.intro);
		TextView direction = (TextView)dialogView.findViewById(R.id.direction);
		TextView know = (TextView)dialogView.findViewById(R.id.know);
		
		title.setText(getString(R.string.qiandao_detail));
		know.setVisibility(View.VISIBLE);
		text.setText(info);
		text.setTextSize(14F);
		direction.setVisibility(View.GONE);
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog(V9ScoreActivity.this).dismiss();
			}
		});
		// Content is set after show() because AlertDialog installs its own layout on first show,
		// which would otherwise replace dialogView.
		dialog = new android.app.AlertDialog.Builder(context,
				R.style.home_dialog).create();
		dialog.show();
		dialog.setContentView(dialogView);
	}
	
	public void getList() {
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/userpoint/index/"
				+ CrashApplication.getInstance().getUid());
		Log.i("url=", url);
		new AuthRequest(context, Request.Method.GET, url, "userpoint_index",false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				// Clears loading and steps page back so a retry asks for the same page again. It
				// then hides both spinners.
				setLoading(V9ScoreActivity.this, false);
				if(page>1)
					page=page-1;
				getFooterProgressBar(V9ScoreActivity.this).setVisibility(
						View.GONE);
				getListProgress(V9ScoreActivity.this).setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String response) {
				try {
					org.json.JSONObject obj = new org.json.JSONObject(response);
					// The page spinner is hidden as soon as the response parses as JSON, whatever
					// the code.
					getFooterProgressBar(V9ScoreActivity.this).setVisibility(
							View.GONE);
					if (page == 1) {
						incomes.clear();
					}
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);

					if (obj.getInt("code") == 0) {
						org.json.JSONObject data = obj.getJSONObject("data");
						
						setLoading(V9ScoreActivity.this,false);
						
						org.json.JSONObject wallet=data.getJSONObject("wallet");
						// The balance text comes from wallet.remainAmount. A missing "wallet"
						// throws and takes the catch path.
						getUseScoreText(V9ScoreActivity.this).setText(wallet.getString("remainAmount")+"");
						
						org.json.JSONArray datasJson = data.getJSONArray("list");

						datasJson.length();
						// Three outcomes: rows present adds them and hides the footer text; first
						// page empty shows no_data; a later page empty sets noMoreData and shows
						// the no-more-data text.
						if (datasJson.length() > 0) {
							for (int i = 0; i < datasJson.length(); i++) {
								org.json.JSONObject dataObj = datasJson
										.getJSONObject(i);
								UserInCome info = mapper.readValue(dataObj.toString(),
										UserInCome.class);
								// contains uses UserInCome's equals, so a record equal to one
								// already listed is not added again.
								if(!incomes.contains(info)){
									incomes.add(info);
								}
							}
							getFooterMoreText(V9ScoreActivity.this).setVisibility(View.GONE);
							getListProgress(V9ScoreActivity.this).setVisibility(
									View.GONE);
							
							getAdapter(V9ScoreActivity.this).notifyDataSetChanged();
							
						}else if(page==1&&datasJson.length()==0){
							getFooterMoreText(V9ScoreActivity.this).setVisibility(View.VISIBLE);
							getFooterMoreText(V9ScoreActivity.this).setText(
									getString(R.string.no_data));
							getListProgress(V9ScoreActivity.this).setVisibility(
									View.GONE);
							
							getAdapter(V9ScoreActivity.this).notifyDataSetChanged();
						} else {
							setNoMoreData(V9ScoreActivity.this,true);
							getFooterMoreText(V9ScoreActivity.this).setVisibility(View.VISIBLE);
							getListProgress(V9ScoreActivity.this).setVisibility(View.GONE);
							getFooterMoreText(V9ScoreActivity.this).setText(
									getString(R.string.message_board_no_more_data));
							getAdapter(V9ScoreActivity.this).notifyDataSetChanged();
						}
						// The info layout, hidden in initView, is revealed only after a successful
						// code-0 response.
						getInfoLayout(V9ScoreActivity.this).setVisibility(View.VISIBLE);

					} else {
						// A non-zero code only shows the server message as a toast; the list and
						// footer are left as they were.
						Toast.makeText(
								getContext(V9ScoreActivity.this),
								obj.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A parse or mapping failure rolls back the same way as onError. Records added
					// before the failure stay in incomes.
					e.printStackTrace();
					setLoading(V9ScoreActivity.this, false);
					if(page>1)
						page=page-1;
					getFooterProgressBar(V9ScoreActivity.this).setVisibility(
							View.GONE);
					getListProgress(V9ScoreActivity.this).setVisibility(View.GONE);
				}
			}
		};
	}


	public void initView() {
		this.backButton = (ImageButton) findViewById(R.id.back_btn);
		this.useScoreText = (TextView) findViewById(R.id.use_score);
		this.infoLayout = (LinearLayout)findViewById(R.id.linearLayout);
		// Hidden until getList succeeds, so the balance area never shows before the data arrives.
		infoLayout.setVisibility(View.GONE);
		this.useInfoText = (TextView) findViewById(R.id.use_info);
		this.inputScoreText = (TextView) findViewById(R.id.input_score);
		this.detailButton = (ImageView) findViewById(R.id.detail);
		this.listView = (ListView) findViewById(R.id.listView);
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
		this.progressBar.setVisibility(View.VISIBLE);
		
		this.hintText = (TextView) findViewById(R.id.hint);

		// The adapter wraps the shared incomes list, which is still empty at this point.
		adapter = new IncomeAdapter(context, incomes);
		listView.setAdapter(adapter);
		// inflater must already be set, which onCreate does before calling initView.
		footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer,
				null, false);
		this.footerProgress = (ProgressBar) footerView
				.findViewById(R.id.list_footer_progress);
		this.footerMoreText = (TextView) footerView
				.findViewById(R.id.tvFooterMore);
		listView.addFooterView(footerView);
		
	}
	
	/**
	 * An inner class, so getView can call the activity's startActivity from its click listener.
	 */
	public class IncomeAdapter extends BaseAdapter {
		public class ViewHolder {
			public TextView groupName;
			public TextView totalText;
			public TextView timeText;
			public TextView incomeText;
			public RelativeLayout itemLayout;
			public ImageView detailImage;
		}

		public Context context;
		public List<UserInCome> items;

		public IncomeAdapter(Context context, List<UserInCome> items) {
			this.context = context;
			this.items = items;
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
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its ViewHolder from the tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.teacher_income_item, null);
				holder = new ViewHolder();
				holder.totalText = (TextView) convertView.findViewById(R.id.total);
				holder.timeText = (TextView) convertView.findViewById(R.id.time);
				holder.incomeText = (TextView) convertView.findViewById(R.id.income);
				holder.groupName = (TextView) convertView.findViewById(R.id.alpha);
				holder.detailImage = (ImageView) convertView.findViewById(R.id.detail_img);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final UserInCome item = items.get(position);

			// 同组的记录只在第一条显示分组名
			if(position==0){
				holder.groupName.setText(item.getGroup_name());
				holder.groupName.setVisibility(View.VISIBLE);
			}else{
				UserInCome i = items.get(position-1);
				boolean sum = i.getGroup_name().equals(item.getGroup_name());
				if(sum){
					holder.groupName.setVisibility(View.GONE);
				}else{
					holder.groupName.setVisibility(View.VISIBLE);
					holder.groupName.setText(item.getGroup_name());
				}
			}

			holder.timeText.setText(item.getYm_name());
			holder.totalText.setText(String.valueOf(item.getCost()));
			holder.incomeText.setText(String.valueOf(item.getIncome()));

			// The listener is set again on every bind so a recycled row opens the month of its
			// current item.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the per-month list with the item's ym value as the "month" extra.
					Intent intent = new Intent(context,InviteSocreListActivity.class);
					intent.putExtra("month",item.getYm());
					startActivity(intent);
				}
			});
			
			return convertView;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_score);
		StatusBarHelper.setStatusBar(this, true);
		// memberId is read from the application when the screen is created.
		memberId = CrashApplication.getInstance().getMemberId();
		inflater = getLayoutInflater();
		context = this;

		initView();
		bindEvents();
		// getList only starts an asynchronous request, so hideFooter runs first and the callbacks
		// later show whichever footer parts apply.
		getList();
		hideFooter();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Hides both footer parts; the callbacks show them again as each response requires.
	 */
	public final void hideFooter() {
		this.footerProgress.setVisibility(View.GONE);
		this.footerMoreText.setVisibility(View.GONE);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Countly session tracking starts here and stops in onStop, matching the visible lifetime.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
	
}
