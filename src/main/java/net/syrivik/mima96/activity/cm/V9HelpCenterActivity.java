/*
 * Shows a help center screen: a grid of help categories and a full-height list of popular
 * questions, both filled from one authenticated GET and refreshed again by pull-to-refresh.
 * fetchHelpIndex parses the response into the two shared lists, which the two inner adapters read
 * when they draw rows. It then resizes the question list to the height of all its rows. Taps open
 * a category list, the feedback page, a question detail page, a phone call or WeChat customer
 * service. Calling goes through a runtime CALL_PHONE permission request, with the result handled
 * in onRequestPermissionsResult.
 */
package net.syrivik.mima96.activity.cm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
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

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.HelpCategory;
import net.syrivik.mima96.domain.HelpQuestion;
import net.syrivik.mima96.ui.ObservableScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帮助中心：常见问题分类与热门问题列表
 */
public class V9HelpCenterActivity extends Activity {
	/**
	 * Set to this activity in onCreate; used as the Context for requests, toasts, intents and
	 * permission checks.
	 */
	public Context context;

	public ImageButton backButton;// 返回按钮

	public TextView phoneView; // 客服热线电话
	public TextView wechatView; // 客服微信

	// 常见问题Gridview列表
	public GridView categoryGrid;
	public CategoryGridAdapter categoryAdapter;// gridview列表适配器
	/**
	 * Shared with CategoryGridAdapter, which reads it directly. It holds the server categories in
	 * response order, followed by one local entry with id -1 for the message board.
	 */
	public List<HelpCategory> categories = new ArrayList<HelpCategory>();

	// 热门问题Listview列表
	public ListView questionList;
	public QuestionListAdapter questionAdapter;
	/**
	 * Shared with QuestionListAdapter. It is cleared and refilled on each successful load.
	 */
	public List<HelpQuestion> questions = new ArrayList<HelpQuestion>();

	public ProgressBar progressBar;

	/**
	 * Built in onCreate before initView, so it is set before any grid row can request an image.
	 */
	public DisplayImageOptions imageOptions;
	public ImageLoader imageLoader = ImageLoader.getInstance();// imageloader读取图片
	public ImageLoadingListener imageListener = new FadeInDisplayListener();// imageloader渐变效果监听器

	/**
	 * It is made visible only after a load whose code is 0.
	 */
	public ObservableScrollView scrollView;

	// 下拉刷新组件
	public SwipeRefreshLayout refreshLayout;



	/**
	 * The order matters: the layout must be set before initView finds views, and bindEvents and
	 * fetchHelpIndex both use the views and adapters that initView assigns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v9_help_index);

		StatusBarHelper.setStatusBar(this, true);
		context = V9HelpCenterActivity.this;

		// 初始化imageloader图片加载器
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.placeholder)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.placeholder)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.build();// 创建配置过的DisplayImageOption对象

		// ① 初始化组件
		initView();

		// ② 绑定事件
		bindEvents();

		// ③ 获取热门问题列表
		fetchHelpIndex();
	}

	/**
	 * 初始化组件
	 */
	public void initView() {
		// ① 初始化组件
		backButton = (ImageButton) findViewById(R.id.back_btn);// 返回按钮
		// The grid and list both get their adapters below. Each adapter reads the activity's lists
		// on every draw, so those lists must keep the same identity and are only cleared and
		// refilled.
		categoryGrid = (GridView) findViewById(R.id.gridView);// 常见问题列表控件
		questionList = (ListView) findViewById(R.id.listView);// 热门问题列表控件
		phoneView = (TextView) findViewById(R.id.phone);
		wechatView = (TextView) findViewById(R.id.relative);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		scrollView = (ObservableScrollView) findViewById(R.id.scrollView);

		// ② 初始化适配器
		categoryAdapter = new CategoryGridAdapter();
		// Adapters are attached before updateListViewHeight, which reads the list's adapter and
		// returns at once when none is set.
		categoryGrid.setAdapter(categoryAdapter);// 设置适配器
		questionAdapter = new QuestionListAdapter();
		questionList.setAdapter(questionAdapter);
		// ③ 让listview完全显示
		updateListViewHeight();

		// ④ 初始化下拉刷新组件
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// Pull-to-refresh reruns the same full load. Its success and error callbacks stop the
		// spinner again.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				fetchHelpIndex();
			}
		});
	}

	/**
	 * 绑定事件
	 */
	public void bindEvents() {
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		// The number is passed to dialPhone, which either calls at once or asks for the
		// permission. On a grant, onRequestPermissionsResult places the call itself.
		phoneView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The permission is checked afresh on every tap. The dialog is shown when it is
				// missing, and dialing is still attempted afterwards.
				if (ContextCompat.checkSelfPermission(context,
						Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
					showPermissionSettingsDialog();
				}
				dialPhone("4001234567");
			}
		});

		// The account name is copied first, so it stays on the clipboard even when WeChat is not
		// installed.
		wechatView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 复制客服微信号并打开微信客服
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText("supportaccount");
				dialogs();
			}
		});
	}

	/**
	 * Opens WeChat customer service through the WeChat open SDK. The request carries a corp ID and
	 * a customer-service URL and is sent only when the WeChat app is installed.
	 */
	public void dialogs() {
		//跳转至微信客服
		String APP_ID = "YOUR_WECHAT_APP_ID";
		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);//appId是微信开放平台上注册应用时，给你的appid
		if (api.isWXAppInstalled()) {
			//参数类。用于存放需要携带的对应客服类型和客服账号
			WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
			// 企业ID
			req.corpId = "YOUR_CORP_ID";//企业微信的CorpID，在企业微信管理端查看
			// 客服URL。进入微信客服的自定义链接
			req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
			//调用api接口，发送数据到微信
			api.sendReq(req);
		} else {
			// Without WeChat, the user only gets this toast. The account name was already copied
			// by the click handler.
			Toast.makeText(context, getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * 帮助中心-帮助数量记录
	 *
	 * @param helpId 帮助问题ID
	 */
	public final void postHelpViewCount(final int helpId) {
		// 拼接网络请求地址
		String URL_HELP_VIEWS = UrlBuilder
				.appendAppParams("https://api.service.example/apiv3/app/a2i/help/addViews/" + helpId);
		// 日志
		Log.i("url=", URL_HELP_VIEWS);

		// Fire-and-forget view counter. Building the AuthRequest is the only step taken here. The
		// response is ignored and errors are only printed, so a failed count never blocks opening
		// the detail page.
		new AuthRequest(context,
				Request.Method.GET,
				URL_HELP_VIEWS, "", false) {

			@Override
			public void onSuccess(String response) {
			}

			@Override
			public void onError(VolleyError error) {

				error.printStackTrace();

			}
		};
	}

	/**
	 * dialPhone asks for the permission with the literal 1, which must stay equal to this value
	 * for the result to reach the branch below.
	 */
	public static final int REQUEST_CALL_PERMISSION = 1;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CALL_PERMISSION:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// 已授权，拨打客服电话
					// Permission was just granted, so the call goes straight out without checking
					// again.
					callPhone("4001234567");
				} else {
					// 未授权，提示用户去设置中开启
					showPermissionDeniedDialog();
				}
				// Returning here keeps the permission result from also falling through to the
				// superclass in the default branch.
				return;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * ACTION_CALL places the call without going through the dialer, which is why every path that
	 * reaches here first checks or receives CALL_PHONE.
	 */
	public final void callPhone(String phoneNum){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		Uri data = Uri.parse("tel:" + phoneNum);
		intent.setData(data);
		startActivity(intent);
	}

	public void showPermissionDeniedDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(V9HelpCenterActivity.this);
		builder.setTitle(getString((R.string.permisson_request)));
		builder.setMessage(getString(R.string.permisson_intro));
		// Not cancelable, so the dialog is closed only through one of its two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This opens this app's own details page, where its permissions can be changed.
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", getPackageName(), null));
				startActivity(intent);
			}
		});
		builder.setNegativeButton(getString(R.string.jmui_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


	/**
	 * 更新listview的高度使列表完全显示
	 */
	public final void updateListViewHeight() {
		// Makes the ListView as tall as all of its rows, so the whole list is shown inside the
		// outer scroll view. It runs once in initView, when the list is empty, and again after
		// every load.
		Adapter listAdapter = questionList.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each row is built fresh with no recycled view and measured with no size limit, so its
		// natural height is used.
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, questionList);
			listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = questionList.getLayoutParams();
		// Dividers fall only between rows. For example, 3 rows of 60 px with a 1 px divider give
		// 180 + 1 × 2 = 182 px.
		params.height = totalHeight + (questionList.getDividerHeight() * (listAdapter.getCount() - 1));
		questionList.setLayoutParams(params);
	}

	/**
	 * 获取常见问题分类和热门问题列表
	 */
	public final void fetchHelpIndex() {
		// 加载进度
		progressBar.setVisibility(View.VISIBLE);

		// 拼接网络请求地址
		String URL_COMMONHELPINDEX = UrlBuilder
				.appendAppParams("https://api.service.example/apiv3/app/help/v11/index/"
						+ CrashApplication.getInstance().getUid());
		// 日志
		Log.i("url=", URL_COMMONHELPINDEX);

		// The uid is part of the URL path. The progress bar is shown before the request and hidden
		// in every callback path below.
		new AuthRequest(context,
				Request.Method.GET,
				URL_COMMONHELPINDEX, "", false) {

			@Override
			public void onSuccess(String response) {
				// 日志
				Log.i("TAG", "onMySuccess: " + response);
				// The spinner and refresh indicator are stopped before parsing, so they also stop
				// when the response is not valid JSON.
				try {
					// 进度条
					progressBar.setVisibility(View.GONE);
					// 停止下拉刷新
					refreshLayout.setRefreshing(false);
					JSONObject totalResult = new JSONObject(response);

					// 日志
					Log.i("response=", totalResult.toString());

					// A code of 0 means success. Any other code shows the server's message and
					// leaves the current lists and screen as they were.
					if (totalResult.getInt("code") == 0) {
						// Both lists are cleared before parsing. If parsing fails partway, the
						// catch block redraws whatever was added up to that point.
						categories.clear();
						questions.clear();
						JSONObject data = totalResult.getJSONObject("data");

						ObjectMapper mapper = new ObjectMapper();
						// Fields that HelpCategory and HelpQuestion do not declare are ignored
						// instead of failing the whole load.
						mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

						// 常见问题分类
						JSONArray categoriesResult = data.getJSONArray("common_list");
						for (int i = 0; i < categoriesResult.length(); i++) {
							HelpCategory category = mapper
									.readValue(categoriesResult.getJSONObject(i).toString(), HelpCategory.class);
							// An item equal to one already added, as judged by
							// HelpCategory.equals, is skipped. The first occurrence keeps its
							// place.
							if (!categories.contains(category)) {
								categories.add(category);
							}
						}

						// 末尾追加留言板入口
						HelpCategory category = new HelpCategory();
						// The id -1 marks the local message board entry. The grid adapter checks
						// for it to pick a bundled icon and to open the feedback page instead of a
						// category list.
						category.setId(-1);
						category.setTitle(getString(R.string.help_message_board));

						// It is added after the duplicate check and after all server items, so it
						// is always last in the grid.
						categories.add(category);

						// 热门问题
						JSONArray helpsResult = data.getJSONArray("hot_list");
						for (int i = 0; i < helpsResult.length(); i++) {
							HelpQuestion question = mapper
									.readValue(helpsResult.getJSONObject(i).toString(), HelpQuestion.class);
							// As with categories, duplicates are dropped by HelpQuestion.equals.
							if (!questions.contains(question)) {
								questions.add(question);
							}
						}

						// 刷新变化
						categoryAdapter.notifyDataSetChanged();
						// The list's height is recomputed only after the adapter has been
						// notified. Otherwise the measurement would still count the old rows.
						questionAdapter.notifyDataSetChanged();

						// 让listview完全显示
						updateListViewHeight();

						// The scroll view is set visible only on a successful parse.
						scrollView.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(context, totalResult.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// 进度条
					progressBar.setVisibility(View.GONE);
					// 停止下拉刷新
					refreshLayout.setRefreshing(false);
					// The adapters are still notified and the height recomputed, so the views
					// match whatever the lists hold after a partial parse.
					e.printStackTrace();
					// 刷新变化
					categoryAdapter.notifyDataSetChanged();
					questionAdapter.notifyDataSetChanged();
					updateListViewHeight();
					Toast.makeText(context, getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
				}
			}

			// On a network error, the lists and views are left unchanged and no message is shown.
			@Override
			public void onError(VolleyError error) {
				// 进度条
				progressBar.setVisibility(View.GONE);
				// 停止下拉刷新
				refreshLayout.setRefreshing(false);
			}
		};
	}

	////=======================================================================//

	public class CategoryGridAdapter extends BaseAdapter {
		/**
		 * Reads the activity's list live, so any change to categories counts only after
		 * notifyDataSetChanged.
		 */
		public int getCount() {
			return categories.size();
		}

		public Object getItem(int item) {
			return categories.get(item);
		}

		/**
		 * The row position is used as the item id.
		 */
		public long getItemId(int id) {
			return id;
		}

		// gridview加载数据
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder pattern: child views are looked up once per inflated row and stored
			// in its tag, then reused when the row is recycled.
			CategoryItemHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.v9_help_gridview_item, null, false);

				holder = new CategoryItemHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.dividerView = (View) convertView.findViewById(R.id.view);
				holder.separatorView = (View) convertView.findViewById(R.id.view2);
				holder.contentView = (TextView) convertView.findViewById(R.id.content);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);

				convertView.setTag(holder);
			} else {
				holder = (CategoryItemHolder) convertView.getTag();
			}
			// The size check only guards the data binding. An empty list returns the bare row.
			if (categories.size() > 0) {
				final HelpCategory category = categories.get(position);
				holder.titleView.setText(category.getTitle());
				Log.i("ssssss=", position + "===" + (position % 2 != 0) + "");
				// Rows are treated as pairs: the divider is shown at even positions and hidden at
				// odd ones. For example, positions 0, 2 and 4 show it, while 1 and 3 hide it.
				if (position % 2 != 0) {
					holder.dividerView.setVisibility(View.GONE);
				} else {
					holder.dividerView.setVisibility(View.VISIBLE);
				}

				// The bottom separator is hidden on the last pair. With 5 categories only position
				// 4 hides it. With 6 categories, positions 4 and 5 both hide it.
				if (categories.size() % 2 != 0) {
					if (position == categories.size() - 1) {
						holder.separatorView.setVisibility(View.GONE);
					} else {
						holder.separatorView.setVisibility(View.VISIBLE);
					}
				} else {
					if (position == categories.size() - 2 || position == categories.size() - 1) {
						holder.separatorView.setVisibility(View.GONE);
					} else {
						holder.separatorView.setVisibility(View.VISIBLE);
					}
				}

				// imageloader加载图片
				if (category.getId() == -1) {
					// The message board entry has no cover path, so it gets a bundled drawable
					// instead of a loaded image.
					holder.iconView.setBackgroundResource(R.drawable.liuyanban);
				} else {
					imageLoader.displayImage(category.getCoverPath(), holder.iconView,
							imageOptions, imageListener);
				}
				holder.contentView.setText(category.getContent());

				// The listener is replaced on every bind, so a recycled row always opens the
				// category it currently shows.
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						if (category.getId() == -1) {
							// The message board entry opens the feedback page. Every other
							// category opens its question list, receiving its id and title as
							// extras.
							Intent intent = new Intent(context, V9FeedbackActivity.class);// 留言并跳转到意见反馈页面
							startActivity(intent);
						} else {
							// 列表

							Intent intent = new Intent(context, V9HelpCenterListActivity.class);
							intent.putExtra("id", category.getId());
							intent.putExtra("title", category.getTitle());
							startActivity(intent);
						}

					}
				});

			}
			return convertView;
		}

		public class CategoryItemHolder {
			public ImageView iconView;
			public TextView titleView;
			public View dividerView;
			public View separatorView;
			public TextView contentView;
			public RelativeLayout itemLayout;
		}

	}

	////=======================================================================//

	public class QuestionListAdapter extends BaseAdapter {
		/**
		 * Reads the activity's questions list live, in the same way as the grid adapter.
		 */
		public int getCount() {
			return questions.size();
		}

		public Object getItem(int item) {
			return questions.get(item);
		}

		/**
		 * The row position is used as the item id.
		 */
		public long getItemId(int position) {
			return position;
		}

		// listview加载数据
		public View getView(int position, View convertView, ViewGroup parent) {
			QuestionItemHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.v9_help_listview_item, null, false);

				holder = new QuestionItemHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);

				convertView.setTag(holder);
			} else {
				holder = (QuestionItemHolder) convertView.getTag();
			}
			// Rows bind only the title. iconView is looked up but not set here.
			if (questions.size() > 0) {
				final HelpQuestion question = questions.get(position);
				holder.titleView.setText(question.getTitle());

				// 问题详细介绍按钮事件
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// 帮助数量记录
						postHelpViewCount(question.getId());

						Intent intent = new Intent(context, V9HelpCenterDetailActivity.class);
						// The view count is posted before the detail page opens. The id is passed
						// as a primitive int under the key "id".
						intent.putExtra("id", question.getId().intValue());

						startActivity(intent);

					}
				});

			}
			return convertView;
		}

		public class QuestionItemHolder {
			public ImageView iconView;
			public TextView titleView;
			public LinearLayout itemLayout;
		}

	}

	/**
	 * Sends the user to this app's details page in system settings, where CALL_PHONE can be turned
	 * on. It has no cancel button, but it can be dismissed because it is cancelable by default.
	 */
	public final void showPermissionSettingsDialog(){
		// 需要让用户去设置中，开启对应的权限

		new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle(getString(R.string.warm_prompt))
				.setMessage(getString(R.string.permission_phone_tip))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", getPackageName(), null));
						startActivity(intent);
					}
				})
				.show();
	}

	// 判断是否有该权限
	public void dialPhone(String phoneNum) {
		// From Android 6.0 on, CALL_PHONE is a runtime permission. Without it, the request is made
		// and the call is placed later, in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permssion = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);

			if (permssion != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.CALL_PHONE}, 1);
				// Returning here leaves the call to onRequestPermissionsResult, so it is placed at
				// most once, after a grant.
				return;
			} else {
				callPhone(phoneNum);
			}
		} else {
			// Below Android 6.0, permissions are granted at install time. This branch still checks
			// and, when the permission is missing, opens settings if a rationale should be shown,
			// or requests the permission otherwise.
			int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.CALL_PHONE)) {
					Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
					// 打开设置页面
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.fromParts("package", getPackageName(), null));
					startActivity(intent);
				} else {
					// 进行权限请求
					ActivityCompat.requestPermissions((Activity)context,
							new String[] { Manifest.permission.CALL_PHONE }, 1);
				}
			} else {
				callPhone(phoneNum);
			}
		}
	}


}
