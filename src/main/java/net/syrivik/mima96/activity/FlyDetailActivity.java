/*
 * Shows twelve bundled HTML pages in a swipeable gallery, under a horizontally scrolling strip of
 * text tabs that both follows and drives the current page. onCreate reads the start index from the
 * launching intent, measures the screen, fills the parallel label and URL lists, builds one tab
 * per label, wires listeners and only then binds the gallery adapter. A tab tap selects a gallery
 * page; each gallery selection posts scrollRunnable, which scrolls the strip and moves the
 * highlight through restor. highlightedTabs remembers the highlighted tab so it can be reset
 * before another one is marked.
 */
package net.syrivik.mima96.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.ui.MyGallery;

@SuppressLint("ResourceAsColor")
public class FlyDetailActivity extends Activity {
	public MyGallery gallery;
	public HorizontalScrollView horizontalScroll;
	public LinearLayout mainLayout;

	public ImageButton backButton;
	/**
	 * Holds the tab currently drawn with the highlight background; createTabs seeds it with the
	 * initial tab and restor swaps entries one for one.
	 */
	public List highlightedTabs;
	public List<String> tabNames;
	/**
	 * Read from the "position" extra (0 if absent) and used both for the first highlighted tab and
	 * for the gallery's first page.
	 */
	public int initialPosition;
	public String zodiac;
	public ArrayList<TextView> tabViews;
	public int selectedPosition;
	public int screenWidth;
	public int screenHeight;
	public Context context;
	public List<String> pageUrls;

	public FlyDetailActivity() {
		highlightedTabs = new ArrayList();
		tabNames = new ArrayList();
		initialPosition = 0;
		zodiac = null;
		context = this;
		pageUrls = new ArrayList();
		// Built in the constructor because it captures the activity instance; the field itself is
		// declared further down.
		this.scrollRunnable = new Runnable() {
			public void run() {
				// Keeps the selected tab in the middle slot: tabs are screenWidth/3 wide, so for
				// position 5 on a 1080-pixel screen it scrolls to (5-1)*1080/3 = 1440, leaving tab
				// 4 at the left edge and tab 5 in the centre; positions 0 and 1 just scroll to the
				// start.
				if (FlyDetailActivity.this.selectedPosition > 1)
					FlyDetailActivity.this.horizontalScroll
							.scrollTo(
									(FlyDetailActivity.this.selectedPosition - 1)
											* FlyDetailActivity.this.screenWidth / 3,
									0);
				else
					FlyDetailActivity.this.horizontalScroll.scrollTo(0, 0);
				// Relies on the gallery and the tab strip having the same count, so every gallery
				// position is a valid tabViews index.
				TextView textView = (TextView) FlyDetailActivity.this.tabViews
						.get(FlyDetailActivity.this.selectedPosition);
				FlyDetailActivity.this.restor(textView);
			}
		};
	}

	/**
	 * Must run after bindViews has filled pageUrls; the adapter keeps a reference to that same
	 * list.
	 */
	public final void setupGallery() {
		WebPageAdapter adapter = new WebPageAdapter(this.context,
				this.pageUrls);
		this.gallery.setAdapter(adapter);
		this.gallery.setSelection(this.initialPosition);
	}

	/**
	 * Needs screenWidth and tabNames set first; each tab is a third of the screen wide, so three
	 * show at once, and its tag holds its index for the click handler.
	 */
	public void createTabs() {
		this.tabViews = new ArrayList();
		for (int i = 0; i < this.tabNames.size(); i++) {
			TextView locTxtView = new TextView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					this.screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT);
			locTxtView.setLayoutParams(layoutParams);
			locTxtView.setText(this.tabNames.get(i));
			locTxtView.setTextSize(14);
			locTxtView.setTextColor(Color.WHITE);
			locTxtView.setGravity(Gravity.CENTER);
			locTxtView.setTag(Integer.valueOf(i));
			this.mainLayout.addView(locTxtView);
			this.tabViews.add(locTxtView);
			if (i == this.initialPosition) {
				locTxtView.setBackgroundResource(R.drawable.ninetop_bg);
				this.highlightedTabs.add(locTxtView);
			}
			// A tap only asks the gallery to change page; the gallery's selection callback then
			// runs scrollRunnable, which resets the old highlight through restor.
			locTxtView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					FlyDetailActivity.this.selectedPosition = ((Integer) view
							.getTag()).intValue();
					view.setBackgroundResource(R.drawable.ninetop_bg);
					FlyDetailActivity.this.gallery
							.setSelection(FlyDetailActivity.this.selectedPosition);
				}
			});
		}
	}

	/**
	 * Width in pixels drives tab widths and scroll offsets, so this must run before createTabs.
	 */
	public void getScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;
	}

	public final void setupListeners() {
		this.backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				FlyDetailActivity.this.finish();
			}
		});
		this.gallery.setFocusable(true);
		this.gallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(
							AdapterView<?> parent,
							View view, int position,
							long id) {
						FlyDetailActivity.this.selectedPosition = position;
						// Posting, even with no delay, runs the scroll after this selection
						// callback returns instead of inside it.
						new Handler()
								.postDelayed(
										FlyDetailActivity.this.scrollRunnable,
										0L);
					}

					public void onNothingSelected(
							AdapterView<?> parent) {
					}
				});
	}

	public final void bindViews() {
		this.backButton = ((ImageButton) findViewById(R.id.backBtn));
		this.horizontalScroll = ((HorizontalScrollView) findViewById(R.id.horizontalScrollView));
		this.mainLayout = ((LinearLayout) findViewById(R.id.ll_main));
		this.gallery = ((MyGallery) findViewById(R.id.nine_list_view));
		// Labels and pageUrls are parallel lists: label i belongs to page i, so both need the same
		// order and length.
		this.tabNames.add("鼠");
		this.tabNames.add("牛");
		this.tabNames.add("虎");
		this.tabNames.add("兔");
		this.tabNames.add("龙");
		this.tabNames.add("蛇");
		this.tabNames.add("马");
		this.tabNames.add("羊");
		this.tabNames.add("猴");
		this.tabNames.add("鸡");
		this.tabNames.add("狗");
		this.tabNames.add("猪");
		this.pageUrls.add("file:///android_asset/shu.html");
		this.pageUrls.add("file:///android_asset/niu.html");
		this.pageUrls.add("file:///android_asset/hu.html");
		this.pageUrls.add("file:///android_asset/tu.html");
		this.pageUrls.add("file:///android_asset/long.html");
		this.pageUrls.add("file:///android_asset/she.html");
		this.pageUrls.add("file:///android_asset/ma.html");
		this.pageUrls.add("file:///android_asset/yang.html");
		this.pageUrls.add("file:///android_asset/hou.html");
		this.pageUrls.add("file:///android_asset/ji.html");
		this.pageUrls.add("file:///android_asset/gou.html");
		this.pageUrls.add("file:///android_asset/zhu.html");
	}

	/**
	 * The call order matters: metrics before tabs, lists before tabs and adapter, views bound
	 * before any listener is set.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fly_detail);
		Intent intent = getIntent();
		this.initialPosition = intent.getIntExtra("position", 0);
		this.zodiac = intent.getStringExtra("shuxiang");
		getScreenSize();
		bindViews();
		createTabs();
		setupListeners();
		setupGallery();
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	public void onStart() {
		super.onStart();
		// Countly session tracking is started here and stopped in onStop, so it follows the
		// activity's visible lifetime.
		Countly.sharedInstance().onStart(this);
	}

	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	public Runnable scrollRunnable;

	/**
	 * Resets the oldest highlighted tab to the normal background and removes it, then highlights
	 * the given view; passing the tab already highlighted resets it and marks it again.
	 */
	public void restor(View view) {
		if (this.highlightedTabs.size() > 0) {
			TextView textView = (TextView) this.highlightedTabs.get(0);
			textView.setBackgroundResource(R.drawable.register_btnnew);
			this.highlightedTabs.remove(0);
		}
		view.setBackgroundResource(R.drawable.ninetop_bg);
		this.highlightedTabs.add(view);
	}

	public class WebPageAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public List<String> urls;
		public Context context;

		public WebPageAdapter(Context context, List<String> urls) {
			this.urls = urls;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// A null list yields an empty gallery rather than an exception.
			if (this.urls == null)
				return 0;
			return this.urls.size();
		}

		public String getItem(int position) {
			if (this.urls == null)
				return null;
			return (String) this.urls.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates the page layout only for a new view and caches its container in a ViewHolder
		 * tag; on every call it creates a WebView from the application context, turns on
		 * JavaScript and loads the URL for this position into that container.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = this.inflater.inflate(R.layout.fly_webview, null);
				holder.container = ((LinearLayout) convertView
						.findViewById(R.id.linearLayout));
				convertView.setTag(holder);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			WebView webView = new WebView(
					getApplicationContext());
			webView.setWebViewClient(new WebViewClient());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(this.urls.get(position));
			viewHolder.container.addView(webView);

			return convertView;
		}

		/**
		 * Caches the container looked up once per inflated view, so recycled views skip
		 * findViewById.
		 */
		public class ViewHolder {
			public LinearLayout container;
			public WebView webView;

			public ViewHolder() {
			}
		}
	}
}
