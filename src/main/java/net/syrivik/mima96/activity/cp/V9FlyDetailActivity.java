/*
 * Shows a set of bundled HTML pages, one per label in a twelve-entry list, as swipeable WebView
 * pages in a MyGallery, with a horizontally scrolling strip of tabs above it. The "position" extra
 * in the launching intent picks the starting page. Tapping a tab changes the gallery's selection.
 * Whenever the gallery reports a selected item, the tab strip scrolls to that tab and the
 * highlight moves there through restor. onCreate must measure the screen and fill the lists before
 * building the tabs, because the tab widths and the tab count come from them.
 */
package net.syrivik.mima96.activity.cp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.ui.MyGallery;

/**
 * 9图上三生肖详情
 */
@SuppressLint("ResourceAsColor")
public class V9FlyDetailActivity extends Activity {
	public ImageButton backButton;
	public HorizontalScrollView scrollView;
	public LinearLayout tabContainer;
	public ArrayList<TextView> tabViews;
	/**
	 * Holds the tab currently drawn with the highlight background, as a raw list of TextView;
	 * restor takes the oldest entry off and adds the new one.
	 */
	public List highlightedViews = new ArrayList();
	/**
	 * Index i here matches index i in pageUrls and in tabViews, so a tab, its label and its page
	 * share one position.
	 */
	public List<String> zodiacNames = new ArrayList<String>();
	public MyGallery gallery;
	public int screenWidth;
	public int screenHeight;
	public int selectedIndex;
	/**
	 * Read from the "position" extra, default 0; if it is outside 0..11, createTabs highlights no
	 * tab at start.
	 */
	public int initialIndex = 0;
	public String zodiac = null;
	public Context context = this;
	public List<String> pageUrls = new ArrayList<String>();

	/**
	 * Tabs are screenWidth / 3 wide, so scrolling to (selectedIndex - 1) tab widths leaves the
	 * chosen tab in the middle of three visible ones; e.g. width 1080 and index 5 scroll to 4 *
	 * 360 = 1440, while indexes 0 and 1 scroll to 0.
	 */
	public Runnable scrollRunnable = new Runnable() {
		public void run() {
			if (selectedIndex > 1) {
				scrollView.scrollTo((selectedIndex - 1) * screenWidth / 3, 0);
			} else {
				scrollView.scrollTo(0, 0);
			}
			TextView textView = tabViews.get(selectedIndex);
			restor(textView);
		}
	};

	/**
	 * Supplies one page per URL; a null list gives a count of zero and a null item.
	 */
	public class WebPageAdapter extends BaseAdapter {

		public Context context;
		public LayoutInflater inflater;
		public List<String> urls;

		public WebPageAdapter(Context context, List<String> urls) {
			this.urls = urls;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (this.urls == null) {
				return 0;
			} else {
				return this.urls.size();
			}
		}

		@Override
		public String getItem(int position) {
			if (this.urls == null) {
				return null;
			} else {
				return this.urls.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The holder caches the layout's container so a recycled view skips findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.fly_webview, null);
				viewHolder.container = (LinearLayout) convertView
						.findViewById(R.id.linearLayout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A fresh WebView, built on the application context, is appended to the container on
			// every call, including for recycled views.
			WebView web = new WebView(V9FlyDetailActivity.this
					.getApplicationContext());

			// 设置Web视图
			web.setWebViewClient(new WebViewClient());
			// 启用支持javascript （默认不启用支持javascript）
			web.getSettings().setJavaScriptEnabled(true);
			web.loadUrl(urls.get(position));
			viewHolder.container.addView(web);

			return convertView;
		}

		public class ViewHolder {
			public LinearLayout container;
			public WebView webView;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v9_fly_detail);
		StatusBarHelper.setStatusBar(this, true);
		
		Intent intent = getIntent();
		initialIndex = intent.getIntExtra("position", 0);
		zodiac = intent.getStringExtra("shuxiang");

		// Must come before createTabs, which sizes each tab from screenWidth.
		getScreenSize();
		initViews();
		createTabs();
		setListeners();
		// Runs after setListeners, so any selection event fired by setSelection reaches the
		// listener that scrolls and highlights tabs.
		initGallery();
	}

	/**
	 * 初始化控件
	 */
	public final void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		tabContainer = (LinearLayout) findViewById(R.id.ll_main);
		gallery = (MyGallery) findViewById(R.id.nine_list_view);

		zodiacNames.add("鼠");
		zodiacNames.add("牛");
		zodiacNames.add("虎");
		zodiacNames.add("兔");
		zodiacNames.add("龙");
		zodiacNames.add("蛇");
		zodiacNames.add("马");
		zodiacNames.add("羊");
		zodiacNames.add("猴");
		zodiacNames.add("鸡");
		zodiacNames.add("狗");
		zodiacNames.add("猪");

		pageUrls.add("file:///android_asset/shu.html");
		pageUrls.add("file:///android_asset/niu.html");
		pageUrls.add("file:///android_asset/hu.html");
		pageUrls.add("file:///android_asset/tu.html");
		pageUrls.add("file:///android_asset/long.html");
		pageUrls.add("file:///android_asset/she.html");
		pageUrls.add("file:///android_asset/ma.html");
		pageUrls.add("file:///android_asset/yang.html");
		pageUrls.add("file:///android_asset/hou.html");
		pageUrls.add("file:///android_asset/ji.html");
		pageUrls.add("file:///android_asset/gou.html");
		pageUrls.add("file:///android_asset/zhu.html");
	}

	/**
	 * 初始化WebView
	 */
	public final void initGallery() {

		WebPageAdapter adapter = new WebPageAdapter(context, pageUrls);
		gallery.setAdapter(adapter);
		gallery.setSelection(initialIndex);
	}

	@SuppressLint("ResourceAsColor")
	public void createTabs() {
		tabViews = new ArrayList<TextView>();

		for (int i = 0; i < zodiacNames.size(); i++) {
			TextView tabView = new TextView(this);
			// The one-third width makes three tabs fit across the screen and matches the
			// arithmetic in scrollRunnable.
			tabView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3,
					LinearLayout.LayoutParams.MATCH_PARENT));
			tabView.setText(zodiacNames.get(i));
			tabView.setTextSize(14);
			tabView.setTextColor(Color.WHITE);
			tabView.setGravity(Gravity.CENTER);
			// The tag carries the tab's index, which the click listener reads back as an Integer.
			tabView.setTag(i);
			tabContainer.addView(tabView);
			tabViews.add(tabView);
			if (i == initialIndex) {
				tabView.setBackgroundResource(R.drawable.ninetop_bg);
				// Recording the starting tab here lets the first restor call clear its highlight.
				highlightedViews.add(tabView);
			}

			// Add click listener
			tabView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only moves the gallery; the scrolling and the full highlight swap happen
					// when the gallery's selection listener fires.
					selectedIndex = (Integer) v.getTag();
					v.setBackgroundResource(R.drawable.ninetop_bg);
					gallery.setSelection(selectedIndex);
				}
			});
		}
	}

	public void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public final void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gallery.setFocusable(true);

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex = position;
				// Posting with no delay runs the scroll on the main thread after the current event
				// has finished.
				new Handler().postDelayed(scrollRunnable, 0);// scroll TabItem to
																// center
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Pairs with the onStop call below so Countly sees when this activity is visible.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * Resets the oldest recorded highlighted tab to the normal background, then highlights v2 and
	 * records it, so one tab stays recorded; choosing the same tab again removes it and re-adds
	 * it, and it stays highlighted.
	 */
	public void restor(View v2) {
		if (highlightedViews.size() > 0) {
			((TextView) highlightedViews.get(0))
					.setBackgroundResource(R.drawable.register_btnnew);
			highlightedViews.remove(0);
		}
		v2.setBackgroundResource(R.drawable.ninetop_bg);
		highlightedViews.add(v2);
	}

}
