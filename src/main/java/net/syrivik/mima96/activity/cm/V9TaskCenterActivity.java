/*
 * Shows two lists of point-earning tasks, new and daily, loaded from the server, and lets the user
 * start each task by its type string. onCreate builds the views and adapters, wires the header
 * listeners, fetches the user's phone, WeChat and certification flags, and registers a receiver
 * for "refresh_task" that refetches both flags and tasks. onResume reopens the tap gate clickState
 * and reloads the tasks. The row adapter reads those flags and the gate. For some task types it
 * calls finishTask, which reports completion, reopens the gate and reloads the lists on success.
 */
package net.syrivik.mima96.activity.cm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.V9CalendarCouseActivity;
import net.syrivik.mima96.activity.V9ScoreActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.VideoViewActivity;
import net.syrivik.mima96.activity.course.V9ActivityListActivity;
import net.syrivik.mima96.activity.cp.V9CountActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.fm.V9FMHomeActivity;
import net.syrivik.mima96.activity.my.V10MyInfoEditActivity;
import net.syrivik.mima96.activity.my.V9SettingBindingActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.PointsType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity owns all state, and the inner adapter reads the activity's flags, clickState and
 * helper methods directly because it is a non-static inner class.
 */
public class V9TaskCenterActivity extends Activity {

	/**
	 * These two lists are the same objects the adapters hold, so loadTasks refills them in place
	 * rather than replacing them.
	 */
	public List<PointsType> newTasks=new ArrayList<PointsType>();
	public List<PointsType> dailyTasks=new ArrayList<PointsType>();
	public ImageButton backButton;
	public ListView newTaskListView;
	public Context context;
	public PointsAdapter newTaskAdapter;
	public PointsAdapter dailyTaskAdapter;
	public ListView dailyTaskListView;
	/**
	 * The three flags stay false until getServerUser succeeds, so a tap on a bind or info task
	 * before the reply arrives opens the edit or binding screen instead of reporting the task
	 * finished.
	 */
	public boolean isPhoneBound;
	public boolean isCertified;
	public boolean isWxBound;
	public TextView scoreText;
	public TextView scoreButton;
	public LinearLayout homeGuideLayout;
	public View buyDialogView;
	public Button commitButton;
	public Button cancelButton;
	/**
	 * A new dialog is built on each dialogBuy call, and its button listeners dismiss whichever
	 * dialog this field holds at click time.
	 */
	public AlertDialog buyDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because findViewById searches it.
		setContentView(R.layout.v9_task_center);
		StatusBarHelper.setStatusBar(this, true);
		// context is set before initViews because the adapters are built with it.
		context = this;
		// initViews must run before initListeners and before any load, since both dereference the
		// views and adapters it creates.
		initViews();
		initListeners();
		getServerUser();
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_task");
		// The receiver registered here is unregistered in onDestroy, so the two calls stay paired
		// over the activity's life.
		registerReceiver(refreshReceiver, filter, RECEIVER_EXPORTED);
	}

	public BroadcastReceiver refreshReceiver =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh broadcast updates both the binding flags and the task lists, the same two
			// loads the screen uses on creation and resume.
			if(intent.getAction().equals("refresh_task")){
				getServerUser();
				loadTasks();
			}
		}
	};

	@Override
	public void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reopens the tap gate whenever the screen returns, for example after coming back from a
		// screen that a row tap opened.
		clickState = 0;
		// Loading here rather than in onCreate refreshes the lists on first display and on every
		// return.
		loadTasks();
	}

	//获取用户绑定与认证状态
	public void getServerUser(){
    	String url = "https://api.service.example/apiv3/app/uc/member/info/v9/get/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        // The request is created as an anonymous subclass, and no further call is made on it; only
        // its callbacks are supplied.
        new AuthRequest(context, Request.Method.GET, url, "", false) {

            @Override
            public void onError(VolleyError volleyError) {
                // On a network error the flags keep whatever values they already had.
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject resultObject = new JSONObject(json);
                    JSONObject dataObject = resultObject.getJSONObject("data");
                    JSONObject mapObject = dataObject.getJSONObject("user");
                    ObjectMapper om = new ObjectMapper();
                    // Fields in the reply that Member does not declare are ignored instead of
                    // failing the parse.
                    om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Member mem = om.readValue(mapObject.toString(), Member.class);
                    // Boolean.TRUE.equals turns both a null and a false field into false, so a
                    // missing field counts as not bound.
                    if (Boolean.TRUE.equals(mem.getIsMobileValidation())){
                        isPhoneBound = true;
                    }else {
                        isPhoneBound = false;
                    }
                    if (Boolean.TRUE.equals(mem.getIsCertification())){
                        isCertified = true;
                    }else {
                        isCertified = false;
                    }
                    if (Boolean.TRUE.equals(mem.getIsWxBind())){
                        isWxBound = true;
                    }else {
                        isWxBound = false;
                    }
                }catch (Exception e){
                    // A parse failure shows a toast. Any flag assigned before the failing step
                    // keeps its new value.
                    ToastUtil.showBottomToast(context,getString(R.string.connect_failed_toast));
                }
            }
        };
    }

	public void dialogBuy(){
		// The layout is inflated fresh on every call, so each dialog gets its own buttons and
		// listeners.
		buyDialogView= LayoutInflater.from(context).inflate(R.layout.buy_dialog,null);
		commitButton=buyDialogView.findViewById(R.id.btn_commit);
		cancelButton=buyDialogView.findViewById(R.id.btn_cancel);
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network the dialog stays open and clickState stays 1, so only cancel
				// or a resume reopens the row buttons.
				if (NetworkUtils.isNetworkAvailable(context)) {
					Intent intent = new Intent(context, V9BuyVipActivity.class);
					intent.putExtra("productType", "home");
					startActivity(intent);
					// After the purchase screen opens, the gate stays closed until onResume runs
					// on return.
					buyDialog.dismiss();
				} else {
					Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel opened nothing, so the gate is reopened here.
				clickState = 0;
				buyDialog.dismiss();
			}
		});
		dialog.setView(buyDialogView);
		buyDialog=dialog.create();
		// Because the dialog cannot be cancelled, back presses and outside touches cannot close
		// it; only the two buttons do.
		buyDialog.setCancelable(false);
		buyDialog.show();
	}

	public final void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		scoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, V9ScoreActivity.class);
				startActivity(intent);
			}
		});

		homeGuideLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
				// The album detail screen is opened with a fixed integer album id.
				intent.putExtra("albumid", 206);
				startActivity(intent);
			}
		});
	}

	public final void loadTasks() {
		String url = "https://api.service.example/apiv3/app/task/v11/account/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
		Log.i("url===",url);
        // This request uses the application context and the tag "task_account", unlike the
        // user-info request.
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "task_account", false) {

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String json) {
				Log.i("TAG","onMySuccess: "+json);
                try {
                    // Both lists are emptied before parsing, so a parse failure partway through
                    // leaves them holding only what was read so far.
                    newTasks.clear();
					dailyTasks.clear();
                    JSONObject resultObject = new JSONObject(json);
					JSONObject res = resultObject.getJSONObject("data");
					JSONArray task_new = res.getJSONArray("task_new");
					JSONArray task_daily = res.getJSONArray("task_daily");
					ObjectMapper om = new ObjectMapper();
					om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					for (int i = 0; i < task_new.length(); i++) {
						JSONObject PointsJson = task_new.getJSONObject(i);
						PointsType getPoint = om.readValue(PointsJson.toString(), PointsType.class);
						// An item equal to one already added under PointsType's equals is skipped.
						if (!newTasks.contains(getPoint)) {
							// Tasks of type "evaluate" are never shown. A null type passes,
							// because "evaluate".equals(null) is false.
							if (!"evaluate".equals(getPoint.getType())) newTasks.add(getPoint);
						}
					}
					for (int i = 0; i < task_daily.length(); i++) {
						JSONObject PointsJson = task_daily.getJSONObject(i);
						PointsType getPoint = om.readValue(PointsJson.toString(), PointsType.class);
						if (!dailyTasks.contains(getPoint)) {
							if (!"evaluate".equals(getPoint.getType())) dailyTasks.add(getPoint);
						}
					}
					newTaskAdapter.notifyDataSetChanged();
					// setListViewHeight calls the adapter's getView itself, so the height reflects
					// the lists just filled.
					setListViewHeight(newTaskListView);
					dailyTaskAdapter.notifyDataSetChanged();
					setListViewHeight(dailyTaskListView);
					// The score label is set to an empty string on each successful load.
					scoreText.setText("");
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };
	}

	//按子项高度之和设置ListView高度
	public final void setListViewHeight(ListView b) {
		// Sizes a ListView so that every row is laid out at once, using the row views its adapter
		// produces.
		Adapter listAdapter = b.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, b);
			// measure(0, 0) passes UNSPECIFIED specs for both width and height, so each row
			// reports its natural height without the list's width as a limit.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = b.getLayoutParams();
		// Dividers sit only between rows. For example, 3 rows of 120 px with a 2 px divider give
		// 360 + 2 × 2 = 364. An empty list gives 0, because max(-1, 0) is 0.
		params.height = totalHeight + (b.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
		b.setLayoutParams(params);

	}

	public final void initViews() {
		backButton = (ImageButton) this.findViewById(R.id.back_btn);
		// Each adapter wraps one of the lists that loadTasks mutates, so notifyDataSetChanged is
		// enough to show new data.
		newTaskAdapter=new PointsAdapter(context,newTasks);
		dailyTaskAdapter=new PointsAdapter(context,dailyTasks);
		newTaskListView = (ListView) findViewById(R.id.listview);
		dailyTaskListView = (ListView) findViewById(R.id.listview2);
		newTaskListView.setAdapter(newTaskAdapter);
		dailyTaskListView.setAdapter(dailyTaskAdapter);
		scoreText = (TextView) this.findViewById(R.id.score_tv);
		scoreButton = (TextView) this.findViewById(R.id.score_btn);
		homeGuideLayout = (LinearLayout) this.findViewById(R.id.home_guide_ll);
	}

	/**
	 * Binds PointsType items to task rows, and dispatches a tap on a row's button to a screen or
	 * to finishTask according to the item's type.
	 */
	public class PointsAdapter extends BaseAdapter {
		/**
		 * Despite its name, imageOptions holds the Context, which is used both to inflate rows and
		 * to build intents.
		 */
		public Context imageOptions;
		public DisplayImageOptions displayOptions;
		public ImageLoader imageLoader = ImageLoader.getInstance();
		public ImageLoadingListener imageCache = new FadeInDisplayListener();
		public List<PointsType> items;

		public PointsAdapter(Context context, List<PointsType> items) {
			this.imageOptions = context;
			this.items = items;

			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			// The options show a loading drawable while an image loads and a placeholder for an
			// empty URI or a failed load, and cache images in memory and on disk.
			this.displayOptions = builder.showImageOnLoading(R.drawable.loading)
					.showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}

		@Override
		public PointsType getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the row id, so ids are not stable across reloads.
			return i;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A new row is inflated only when no recycled view is offered. Its looked-up views are
            // then kept in a ViewHolder stored as the tag.
            if (view == null) {
                view = LayoutInflater.from(imageOptions).inflate(R.layout.v9_task_center_item, null);
                holder = new ViewHolder();
				holder.itemLayout = view.findViewById(R.id.relativeLayout);
                holder.titleText = view.findViewById(R.id.title);
                holder.goButton = view.findViewById(R.id.go_btn);
                holder.goIcon = view.findViewById(R.id.go2);
                holder.descriptionText = view.findViewById(R.id.content);
                holder.scoreText = view.findViewById(R.id.score);
                holder.thumbImage = view.findViewById(R.id.image);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
			final PointsType item = items.get(position);
			if (items.size() > 0) {
                holder.titleText.setText(item.getTitle());
                holder.descriptionText.setText(item.getDescription());
                holder.scoreText.setText("+" + item.getScore().toString());
				// Both visibilities are set on every bind, because a recycled row keeps whatever
				// state its previous item left.
				if (item.getIsFinish()) {
					holder.goIcon.setVisibility(View.VISIBLE);
					holder.goButton.setVisibility(View.GONE);
				} else {
					holder.goButton.setVisibility(View.VISIBLE);
					holder.goIcon.setVisibility(View.GONE);
				}
                imageLoader.displayImage(item.getThumb(),holder.thumbImage, displayOptions, imageCache);

				// The listener is replaced on each bind so that a recycled button acts on the item
				// now shown, captured as final above.
				holder.goButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							// Only the first tap after onResume acts, unless it opens nothing or the
							// buy dialog is cancelled. A tap that calls finishTask stays on this
							// screen, and the gate reopens when the finish report completes.
							if (clickState==0){
								clickState = 1;
								// The type string picks the action. Each branch opens a screen or
								// calls finishTask, except the final else.
								if (item.getType().equals("url")) {
									Intent intent = new Intent(imageOptions, V9TravelWebViewActivity.class);
									intent.putExtra("url", item.getUrl());
									intent.putExtra("flag", "task");
									intent.putExtra("title", item.getTitle());
									startActivity(intent);
								} else if (item.getType().equals("hxbd_list")) {
									Intent intent = new Intent(imageOptions, V9ActivityListActivity.class);
									// The activity list screen receives fixed series, title, sid
									// and id extras rather than values from the item.
									intent.putExtra("series", "series=-1&phase=1303");
									intent.putExtra("title", "探索天赋优势");
									intent.putExtra("sid", -1);
									intent.putExtra("id", 0);
									startActivity(intent);
								} else if (item.getType().equals("course_calendar")) {
									Intent intent = new Intent(imageOptions, V9CalendarCouseActivity.class);
									startActivity(intent);
								} else if (item.getType().equals("video")) {
									//判断视频是否为免费视频
									if (item.getTastNumber() == 0) {
										//判断用户是否为付费用户
										if (CrashApplication.isPaidMember()) {
											//播放视频
											Intent intent = new Intent(imageOptions, VideoViewActivity.class);
											intent.putExtra("url", item.getUrl());
											intent.putExtra("activity", "Line");
											startActivity(intent);
										} else {
											// The gate stays at 1 while this dialog is open, until
											// cancel or the next resume.
											dialogBuy();
											//提示弹窗，观看该视频需要购买会员
										}
									} else {
										//播放视频
										Intent intent = new Intent(imageOptions, VideoViewActivity.class);
										intent.putExtra("url", item.getUrl());
										intent.putExtra("activity", "Line");
										startActivity(intent);
									}
								} else if (item.getType().equals("report")) {
									// "report" and "share_report" open the same screen with flag
									// 3. "mzy" and "share_mzy" below likewise share one target.
									Intent intent = new Intent(imageOptions, V9CountActivity.class);
									intent.putExtra("flag", 3);
									startActivity(intent);
								} else if (item.getType().equals("share_report")) {
									Intent intent = new Intent(imageOptions, V9CountActivity.class);
									intent.putExtra("flag", 3);
									startActivity(intent);
								} else if (item.getType().equals("sign")) {
									Intent intent = new Intent(imageOptions, V9SignActivity.class);
									startActivity(intent);
								} else if (item.getType().equals("mzy")) {
									Intent intent = new Intent(imageOptions, V9MZYActivity.class);
									intent.putExtra("from", "taskCenter");
									startActivity(intent);
								} else if (item.getType().equals("share_mzy")) {
									Intent intent = new Intent(imageOptions, V9MZYActivity.class);
									intent.putExtra("from", "taskCenter");
									startActivity(intent);
								} else if (item.getType().equals("fm")) {
									Intent intent = new Intent(imageOptions, V9FMHomeActivity.class);
									startActivity(intent);
								} else if ("info".equals(item.getType())) {
									// If the flag is already true, completion is reported through
									// finishTask without leaving the screen. Otherwise the user is
									// sent to the screen that sets it. Both bind types use the
									// same binding screen.
									if (isCertified) {
										finishTask(item.getType());
									} else {
										Intent intent = new Intent(imageOptions, V10MyInfoEditActivity.class);
										startActivity(intent);
									}
								} else if ("bind_weixin".equals(item.getType())) {
									if (isWxBound) {
										finishTask(item.getType());
									} else {
										Intent intent = new Intent(imageOptions, V9SettingBindingActivity.class);
										startActivity(intent);
									}
								}else if ("bind_phone".equals(item.getType())) {
									if (isPhoneBound) {
										finishTask(item.getType());
									} else {
										Intent intent = new Intent(imageOptions, V9SettingBindingActivity.class);
										startActivity(intent);
									}
								} else {
									// An unrecognised type opens nothing, so the gate is reopened
									// at once.
									clickState = 0;
								}
						}
					}
				});
			}

			return view;
		}

		/**
		 * Caches a row's child views so they are looked up only once per inflated row.
		 */
		public class ViewHolder {
            public RelativeLayout itemLayout;
			public TextView titleText;
			public TextView descriptionText;
			public TextView scoreText;
			public TextView goButton;
			public ImageView goIcon;
			public ImageView thumbImage;
			public ImageView extraIcon;
		}
    }

    /**
     * Gate for the row buttons. onResume sets it to 0, and the first tap on any row's button sets
     * it to 1, so later taps do nothing until the activity is resumed again, the buy dialog is
     * cancelled, the tap's task type opens nothing, or a finish report completes. This keeps a double
     * tap from opening two screens.
     */
    public int clickState=0;

	//提交已完成的任务并刷新任务列表
    public final void finishTask(String type){
		// The form fields are the user id, the task type, and the fixed source "android".
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", "" + CrashApplication.getInstance().getUid());
		params.put("type", type);
		params.put("source", "android");
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/task/finish");
        // POSTs the completion report with the tag "task_finish".
        new AuthRequest(context, Request.Method.POST, url, "task_finish", params, "", false) {

            @Override
            public void onError(VolleyError volleyError) {
                // Reopening the gate on error lets the user tap again to retry the report.
                clickState = 0;
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String json) {
                // The gate is reopened before parsing, so a malformed reply still unlocks the
                // buttons.
                clickState = 0;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getBoolean("success")) {
                        // The lists reload only when "success" is true. A nonzero score, for
                        // example 10, shows a toast reading "+10" followed by the score string
                        // resource.
                        loadTasks();
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        if (dataObject.getInt("score") != 0) {
                            ToastUtil.showCenterToast(context,"+" + dataObject.getInt("score") + getString(R.string.qiandao_score));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
	}

	/**
	 * Builds a reminder dialog whose two buttons each only dismiss it and open no other screen.
	 */
	public final void showVipDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.kindly_reminder));
		dialog.setMessage("本视频需会员权限观看,是否前往充值");
		dialog.setPositiveButton(getString(R.string.Ensure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		dialog.setNegativeButton(getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Countly's onStart here and onStop below follow the activity's visible lifetime, so its
		// session tracking covers the time this screen is shown.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

}
