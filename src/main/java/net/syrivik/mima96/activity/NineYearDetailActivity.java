/*
 * Shows the same nine year ranges as a strip of tabs above a gallery with one page per range,
 * opening at the position passed in the intent. onCreate has to keep its order: the screen size
 * feeds tab widths, findViews fills the ranges that createTabs reads, and the listeners need the
 * views. Selecting a gallery page scrolls the tab strip and moves the highlight through restor,
 * using the tab held in selectedTabs. Tapping a tab selects its page, and the selection callback
 * then does the scrolling and moves the highlight.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter4.NineYearAdapter2;

import app.db.UserStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.ui.MyGallery;

/**
 * 九星气学
 *
 */
@SuppressLint("ResourceAsColor")
public class NineYearDetailActivity extends Activity {

	private NineYearAdapter2 adapter;
	private ImageButton backButton;
	private LinearLayout container;
	private HorizontalScrollView scrollView;
	private MyGallery gallery;
	private ArrayList<TextView> tabViews;
	private int screenWidth, screenHeight;
	/**
	 * Holds the highlighted tab; createTabs adds the initialPosition tab, and restor expects one
	 * entry at index 0.
	 */
	private List selectedTabs = new ArrayList();
	private List<String> yearRanges = new ArrayList<String>();
	private int initialPosition = 0;
	/**
	 * Comes from the intent; only a null value falls back to the stored user in setupGallery.
	 */
	private String birthday = null;
	private int selectedPosition;
	private Context context = NineYearDetailActivity.this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nineyear_detail);
		Intent intent = getIntent();
		initialPosition = intent.getIntExtra("position", 0);
		birthday = intent.getStringExtra("birthday");
		getScreenSize();
		findViews();
		createTabs();
		bindListeners();
		setupGallery();
	}
	
	private void setupGallery() {
		// Only null is replaced, so an empty string from the intent passes through to the adapter.
		if (birthday == null) {
			UserStore userStore = new UserStore(context);
			Member user = userStore.getUser();
			if (user != null) {
				birthday = user.getBirthday();
			}
		}
		adapter = new NineYearAdapter2(NineYearDetailActivity.this,
				yearRanges, birthday);
		gallery.setAdapter(adapter);
		gallery.setSelection(initialPosition);
	}

	void createTabs() {
		tabViews = new ArrayList<TextView>();
		for (int i = 0; i < yearRanges.size(); i++) {
			TextView textView = new TextView(this);
			// Each tab is one third of the screen wide, so three show at a time.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT);
			textView.setLayoutParams(layoutParams);
			textView.setText(yearRanges.get(i));
			textView.setTextSize(14);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			// The index is stored as the tag and read back in the click listener.
			textView.setTag(i);
			container.addView(textView);
			tabViews.add(textView);
			if (i == initialPosition) {
				textView.setBackgroundResource(R.drawable.ninetop_bg);
				selectedTabs.add(textView);
			}
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedPosition = (Integer) v.getTag();
					v.setBackgroundResource(R.drawable.ninetop_bg);
					gallery.setSelection(selectedPosition);

				}
			});
		}
	}

	void getScreenSize() {

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}
	
	private void findViews() {
		backButton = (ImageButton) findViewById(R.id.backBtn);
		scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);

		container = (LinearLayout) findViewById(R.id.ll_main);
		gallery = (MyGallery) findViewById(R.id.nine_list_view);
		// Same range rule as NineYear2Activity: nine strings, starting from next year from October
		// on.
		int year0 = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		year0 = month < 9 ? year0 : year0 + 1;
		for (int i = 0; i < 9; i++) {
			if (i > 0) {
				year0 = year0 + 1;
			}
			String year = (year0 - 9) + "/" + year0 + "/" + (year0 + 9);
			yearRanges.add(year);
		}
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NineYearDetailActivity.this.finish();
			}
		});
		gallery.setFocusable(true);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				selectedPosition = position;
				// Queues the scroll and highlight on the main thread rather than running them
				// inside the selection callback.
				new Handler().postDelayed(scrollRunnable, 0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	Runnable scrollRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Keeps the selected tab second from the left: position 4 scrolls three tab widths,
			// leaving tabs 3 to 5 in view; positions 0 and 1 stay at the start.
			if (selectedPosition > 1) {
				scrollView.scrollTo((selectedPosition - 1) * screenWidth / 3,
						0);
			} else {
				scrollView.scrollTo(0, 0);
			}
			TextView imageView = tabViews.get(selectedPosition);
			restor(imageView);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		//Countly
		Countly.sharedInstance().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
	/**
	 * Clears the old highlight from selectedTabs' first entry, then highlights the given tab and
	 * stores it in place of the old one.
	 */
	void restor(View imageView) {
		TextView temView = (TextView) selectedTabs.get(0);
		temView.setBackgroundResource(R.drawable.register_btnnew);// 恢复
		selectedTabs.remove(0);// 删除
		imageView.setBackgroundResource(R.drawable.ninetop_bg);// 点亮
		selectedTabs.add(imageView); // 添加

	}

}
