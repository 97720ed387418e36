/*
 * Lets the user pick a filter on a single wheel and then opens the famous-person list with it. Two
 * tabs swap the wheel's items between a category list and a second list, tracked by the solarMode,
 * lunarMode and filterByCategory flags. The confirm button reads the wheel position and passes it
 * as the "category" or "number" extra, with "0" for the other. Any list screen already open is
 * finished before the new one starts, and this screen closes too.
 */
package net.syrivik.mima96.activity.cm;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.util.NetworkUtils;
import util.StatusBarHelper;

import kankan.wheel.widget.WheelView;

import net.syrivik.mima96.R;

import kankan.wheel.widget.OnWheelChangedListener;

public class V9FamousPersonFilterActivity extends Activity {

	public boolean solarMode = true;// 默认阳历
	public boolean lunarMode = true;
	public boolean filterByCategory = true;// 默认 以第一个轮子 为筛选条件
	public TextView lunarTab;
	public TextView solarTab;
	public ImageButton backButton;
	public ImageButton confirmButton;
	public WheelView famousWheel;
	public OnWheelChangedListener categoryListener;
	public OnWheelChangedListener famousListener;
	public Context context;

	/**
	 * Any system font scale other than 1 is reset to 1 on the Resources configuration each time
	 * resources are fetched, so text sizes ignore the user's font setting.
	 */
	@Override
	public Resources getResources() {
		final Resources res = super.getResources();
		if (res != null) {
			final Configuration configuration = res.getConfiguration();
			if (configuration != null && configuration.fontScale != 1.0f) {
				configuration.fontScale = 1.0f;
				res.updateConfiguration(configuration,res.getDisplayMetrics());
			}
		}
		return res;
	}


	/**
	 * Wheel adapter that colours the entry at selectedIndex and sets every entry's typeface to
	 * sans-serif.
	 */
	public class TextWheelAdapter extends ArrayWheelAdapter<String> {
		public int currentIndex;
		public int selectedIndex;

		public TextWheelAdapter(Context ctx, String[] list, int selectedIndex) {
			super(ctx, list);
			this.selectedIndex = selectedIndex;
			this.setTextSize(16);

		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The index is stored before delegating, so configureTextView, if called while this
			// item's view is built, can tell whether it is the selected one.
			this.currentIndex = index;
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public void configureTextView(TextView view) {
			super.configureTextView(view);
			if (this.currentIndex == this.selectedIndex) {
				// Opaque ARGB highlight colour; both wheel loaders pass selectedIndex 0, so the
				// first entry is the one marked.
				int color = 0xFF0000F0;
				view.setTextColor(color);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

	}

	/**
	 * 绑定监听器
	 */
	public final void bindListeners() {
		// 返回按钮 返回 当前activity
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				V9FamousPersonFilterActivity.this.finish();
			}
		});
		// 阳历 点击
		solarTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs only while lunarMode is true; both flags start true, so the first tap here
				// still reloads the category list and resets the wheel to item 0.
				if (lunarMode) {
					solarMode = true;
					lunarMode = false;
					filterByCategory = true;
					solarTab.setBackgroundResource(R.drawable.myprofile_ugc_left_normal);
					solarTab.setTextColor(getResources().getColor(R.color.main_bg));
					lunarTab.setBackgroundResource(R.drawable.myprofile_ugc_right_pressed);
					lunarTab.setTextColor(getResources().getColor(R.color.nums));
					setCategoryAdapter(famousWheel);
					famousWheel.setCurrentItem(0);

				}
			}
		});
		// 阴历 点击
		lunarTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only while solarMode is true, so a second tap on this tab after switching
				// changes nothing.
				if (solarMode) {
					solarMode = false;
					lunarMode = true;
					filterByCategory = false;
					solarTab.setBackgroundResource(R.drawable.myprofile_ugc_left_pressed);
					solarTab.setTextColor(getResources().getColor(R.color.nums));
					lunarTab.setBackgroundResource(R.drawable.myprofile_ugc_right_normal);
					lunarTab.setTextColor(getResources().getColor(R.color.main_bg));
					setFamousAdapter(famousWheel);

				}
			}
		});
		// 轮子选中值变化的监听器
		categoryListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setCategoryAdapter(wheel);
			}
		};
		famousListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setFamousAdapter(wheel);
			}
		};
		// 确认按钮
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isNetAvailable =NetworkUtils.isNetworkAvailable(context);
				if (isNetAvailable) {
					// 跳转之前 先 finish 名人列表页 ,
					Activity instance = V9FamousPersonListActivity.instance;
					if (instance != null)
						instance.finish();
					// 判断 是否为阳历,
					if (filterByCategory) {
						// 获取famousWheel , get current Item 跳转参数2个.
						int target = famousWheel.getCurrentItem();
						Intent it = new Intent().setClass(context, V9FamousPersonListActivity.class);
						// 0是全部
						it.putExtra("category", String.valueOf(target));
						it.putExtra("number", "0");
						V9FamousPersonFilterActivity.this.startActivity(it);
						V9FamousPersonFilterActivity.this.finish();
						// Returning here keeps the second-mode intent below from also being
						// started.
						return;
					}
					// The second mode mirrors this: category "0" and the wheel index as "number".
					int target = famousWheel.getCurrentItem();
					Intent it = new Intent().setClass(context, V9FamousPersonListActivity.class);
					// 0是全部
					it.putExtra("category", "0");
					it.putExtra("number", String.valueOf(target));
					V9FamousPersonFilterActivity.this.startActivity(it);
					V9FamousPersonFilterActivity.this.finish();
				} else {
					// Without a network nothing is launched and this screen stays open.
					Toast.makeText(getApplicationContext(),getString(R.string.add_commen_mesh),Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public final void setCategoryAdapter(WheelView wheel) {
		String[] items = {getString(R.string.all),getString(R.string.search_famous_tiyu),getString(R.string.search_famous_lishi),
				getString(R.string.search_famous_shang),getString(R.string.search_famous_yule),getString(R.string.search_famous_xueshu),
				getString(R.string.search_famous_zengjiao),getString(R.string.search_famous_zhengzhi),getString(R.string.search_famous_wenhua)
		};
		// A new adapter replaces the wheel's current one, so each tab switch rebuilds the item
		// list from string resources.
		TextWheelAdapter textAdapter = new TextWheelAdapter(getApplicationContext(), items, 0);
		wheel.setViewAdapter(textAdapter);
	}

	public final void setFamousAdapter(WheelView wheel) {
		String[] items = {getString(R.string.all),getString(R.string.famous_1),getString(R.string.famous_2),
				getString(R.string.famous_3),getString(R.string.famous_4),getString(R.string.famous_5),
				getString(R.string.famous_6),getString(R.string.famous_7),getString(R.string.famous_8),
				getString(R.string.famous_9)
		};
		TextWheelAdapter textAdapter = new TextWheelAdapter(getApplicationContext(), items, 0);
		wheel.setViewAdapter(textAdapter);
	}

	/**
	 * 获取组件
	 */
	public final void findViews() {
		// 阴阳历 - 阳历 - 阴历
		lunarTab = (TextView) findViewById(R.id.lunarTab);
		solarTab = (TextView) findViewById(R.id.solarTab);

		// 按钮 - 返回按钮 , 确认按钮
		backButton = (ImageButton) findViewById(R.id.back_btn);
		confirmButton = (ImageButton) findViewById(R.id.suanyixia_btn);

		// 轮子 - 获取 轮子控件
		famousWheel = (WheelView) findViewById(R.id.wheel);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_famous_person_choose);
		StatusBarHelper.setStatusBar(this, true);
		context = this;
		// findViews must run before bindListeners, which attaches listeners to the views it finds;
		// the category list is then loaded as the default mode.
		findViews();
		bindListeners();
		setCategoryAdapter(famousWheel);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Session start and stop are reported to the Countly SDK, following the activity's visible
		// lifetime.
		ly.count.android.sdk.Countly.sharedInstance().onStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		ly.count.android.sdk.Countly.sharedInstance().onStop();
	}
}
