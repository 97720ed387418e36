/*
 * Shows the user's learning-score history. onCreate reads the member id, builds the list with a
 * footer and wires the back and info views. It then sends a Volley string request through the
 * app's shared queue, and hideLoadingViews clears the footer right after, before any reply
 * arrives. The reply refills scores, the list ScoreAdapter draws, and sets the footer to an empty
 * or no-more-data message. pageIndex, loadingMore and noMoreData hold paging state that the
 * response and error handlers read and update. The info view opens a dialog explaining the score,
 * and ScoreAdapter shows each entry with a signed, coloured amount and a type icon.
 */
package net.syrivik.mima96.activity.dxs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.dxs.DxsScore;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

public class V9DxsScoreListActivity extends Activity {
	public Context context;
	private ListView listView;
	private TextView useInfoView, loadingText, footerText;
	private ImageButton backButton;
	private ProgressBar loadingBar, footerProgress;
	private LinearLayout footerLayout;
	private LayoutInflater inflater;
	private AlertDialog dialog;
	private View dialogView;
	/**
	 * Shared with ScoreAdapter, so it is changed in place and followed by notifyDataSetChanged.
	 */
	private List<DxsScore> scores = new ArrayList<>();
	private List<DxsScore> cachedScores = new ArrayList<>();
	private boolean loadingMore;
	private ScoreAdapter adapter;
	/**
	 * Pages are numbered from 1. A reply for page 1 clears scores and cachedScores before adding,
	 * so it replaces the list rather than appending to it.
	 */
	private int pageIndex = 1;
	private int memberId;
	private boolean noMoreData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_dxs_score_list);
		StatusBarHelper.setStatusBar(this, true);
		memberId = CrashApplication.getInstance().getMemberId();
		// inflater must be set before initView, which uses it to inflate the list footer.
		inflater = LayoutInflater.from(this);
		context = this;
		initView();
		bindEvents();
		ajaxLoadList();
		// The request is asynchronous, so this runs before its reply and the footer starts hidden.
		// The reply shows the footer text only when the list is empty or has no more entries.
		hideLoadingViews();
	}

	public void ajaxLoadList() {
		String uid = String.valueOf(CrashApplication.getInstance().getUid());
		String url = "https://api.service.example/apiv3/app/dxs/userCenter/learningScoreList/" + uid;
		String urlWithParams = UrlBuilder.appendAppParams(url);
		Log.i("url=", urlWithParams);
		Request<String> request = new StringRequest(urlWithParams,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String temp) {
						try {
							// The loading views are hidden before parsing, so the spinner goes
							// away even when the reply is malformed or carries an error code.
							loadingBar.setVisibility(View.GONE);
							loadingText.setVisibility(View.GONE);
							ObjectMapper mapper = new ObjectMapper();
							mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
									false);
							JSONObject jsonObject = new JSONObject(temp);
							if (pageIndex == 1) {
								scores.clear();
								cachedScores.clear();
							}
							// Read as text; org.json's getString also turns a numeric 0 into "0",
							// so both forms pass.
							String code = jsonObject.getString("code");
							if ("0".equals(code)) {
								loadingMore = false;
								JSONObject dataObj = jsonObject.getJSONObject("data");
								JSONArray list = dataObj.getJSONArray("list");
								DxsScore score;
								if (list.length() > 0) {
									for (int i = 0; i < list.length(); i++) {
										JSONObject item = list.getJSONObject(i);
										score = mapper.readValue(item.toString(), DxsScore.class);
										// A score equal by DxsScore.equals to one already present
										// is skipped, so an entry repeated across pages shows only
										// once.
										if (!scores.contains(score)) {
											scores.add(score);
										}
									}
									footerText.setVisibility(View.GONE);
									footerProgress.setVisibility(View.GONE);
									adapter.notifyDataSetChanged();
								} else {
									// An empty first page means there is no history at all and
									// shows no_data. An empty later page sets noMoreData and shows
									// the no-more-data text instead.
									if (pageIndex == 1 && list.length() == 0) {
										footerText.setVisibility(View.VISIBLE);
										footerText.setText(getString(R.string.no_data));
										footerProgress.setVisibility(View.GONE);
										adapter.notifyDataSetChanged();
									} else {
										noMoreData = true;
										footerText.setVisibility(View.VISIBLE);
										footerProgress.setVisibility(View.GONE);
										footerText.setText(getString(R.string.message_board_no_more_data));
										adapter.notifyDataSetChanged();
									}
								}
							} else {
								// On a non-zero code the server's message is shown in a centered
								// toast and the list is left as it was.
								String serverMessage = jsonObject.getString("message");
								ToastUtil.showCenterToast(context, serverMessage);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error loadingMore is reset, and pageIndex steps back one
						// page when it is above 1, so page 1 is never lowered to 0.
						loadingMore = false;
						if (pageIndex > 1) {
							pageIndex--;
						}
						loadingBar.setVisibility(View.GONE);
						loadingText.setVisibility(View.GONE);
						footerProgress.setVisibility(View.GONE);
						error.printStackTrace();
					}
				});
		// Sets a 60 s timeout with one retry and a backoff multiplier of 1.0. The retry gets the
		// same 60 s, so the request can take up to about two minutes in total.
		request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
		CrashApplication.getHttpQueue().add(request);
	}

	public void bindEvents() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				V9DxsScoreListActivity.this.finish();
			}
		});

		useInfoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = getString(R.string.dxs_score_content);
				dialogs(1, content);
			}
		});
	}

    /**
     * Builds a new info dialog on each call and stores it in the dialog field. The know view
     * dismisses whichever dialog that field holds when it is clicked.
     */
    public void dialogs(int type, String content) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog, null);
        TextView titleView = (TextView) dialogView.findViewById(R.id.title);
        TextView detailsView = (TextView) dialogView.findViewById(R.id.intro);
        TextView directionView = (TextView) dialogView.findViewById(R.id.direction);
        TextView knowView = (TextView) dialogView.findViewById(R.id.know);
		titleView.setText(getString(R.string.dxs_score_intro));
		knowView.setVisibility(View.VISIBLE);
		detailsView.setText(content);
		detailsView.setTextSize(14);
		directionView.setVisibility(View.GONE);

        knowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        // setContentView comes after show because showing an AlertDialog installs its own layout,
        // which this call then replaces with dialogView.
        dialog.show();
        dialog.setContentView(dialogView);
    }

	public void initView() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		useInfoView = (TextView) findViewById(R.id.use_info);
		listView = (ListView) findViewById(R.id.xinpiao_lv);
		loadingBar = (ProgressBar) findViewById(R.id.xinpiao_progressBar);
		loadingText = (TextView) findViewById(R.id.xinpiao_tv);
		loadingBar.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.VISIBLE);
		loadingText.setText(getString(R.string.address_book_loading_pleas_wait));
		// The adapter holds the scores field itself, so the response only needs
		// notifyDataSetChanged.
		adapter = new ScoreAdapter(context, scores);
		listView.setAdapter(adapter);
		footerLayout = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
		footerText = (TextView) footerLayout.findViewById(R.id.tvFooterMore);
		footerProgress = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);
		// The footer sits below the items and holds the empty or no-more-data text and its own
		// progress bar.
		listView.addFooterView(footerLayout);
	}

	// Hides the list footer's progress bar and text
	private void hideLoadingViews() {
		footerProgress.setVisibility(View.GONE);
		footerText.setVisibility(View.GONE);
	}

	/**
	 * Formats a date as year and month in the GMT+8 zone, whatever the device zone is. A time
	 * within eight hours of the end of a month in UTC therefore already falls in the next month.
	 */
	public static String getDateToString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return sdf.format(date);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * getItemId returns the position, so ids are not stable across reloads.
	 */
	private class ScoreAdapter extends BaseAdapter {
		private Context context;
		private List<DxsScore> scores;

		public ScoreAdapter(Context context, List<DxsScore> viewModels) {
			this.context = context;
			this.scores = viewModels;
		}

		@Override
		public int getCount() {
			return scores.size();
		}

		@Override
		public DxsScore getItem(int i) {
			return scores.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// Rows are recycled. A new row is inflated and its child views cached in a ViewHolder
			// tag only when the list passes no view to reuse.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.v9_dxs_score_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) view.findViewById(R.id.title);
				holder.photoView = (RoundHomeImgView) view
						.findViewById(R.id.photo_iv);
				holder.numberView = (TextView) view
						.findViewById(R.id.number);
				holder.timeView = (TextView) view.findViewById(R.id.time);
				holder.nameView = (TextView) view.findViewById(R.id.name);
				holder.linearLayout = (LinearLayout) view
						.findViewById(R.id.linearLayout);
				holder.relativeLayout = (RelativeLayout) view
						.findViewById(R.id.relativeLayout);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			DxsScore score = scores.get(i);
			holder.titleView.setText(score.getTitle());
			holder.timeView.setText(score.getFinishedAt());
			// Zero and positive scores show as "+ n" in red, and negative ones as "- " plus the
			// absolute value in gold, so -5 becomes "- 5".
			if (score.getLearningScore() >= 0) {
				holder.numberView.setText(String.valueOf("+ " + score.getLearningScore()));
				holder.numberView.setTextColor(getResources().getColor(R.color.red));
			} else {
				holder.numberView.setText(String.valueOf("- " + Math.abs(score.getLearningScore())));
				holder.numberView.setTextColor(getResources().getColor(R.color.v9_default_gold));
			}
			// Type "AT12" gets the first icon, and every other type, null included, gets the
			// second.
			if ("AT12".equals(score.getType())) {
				holder.photoView.setBackgroundResource(R.mipmap.dxs_icon_1_on);
			} else {
				holder.photoView.setBackgroundResource(R.mipmap.dxs_icon_2_on);
			}

			return view;
		}

		class ViewHolder {
			TextView nameView, timeView, numberView, titleView;
			RoundHomeImgView photoView;
			LinearLayout linearLayout;
			RelativeLayout relativeLayout;
		}
	}
}
