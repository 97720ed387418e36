/*
 * Lets the user pick either a category or a number from one wheel and opens FamousPersonActivity
 * filtered by that choice. Tapping solarTab loads the category labels into the wheel and tapping
 * lunarTab loads the numbered labels. The flags isLunar, isSolar and all record which list is
 * showing. The confirm button sends the wheel's current index as the "category" or the "number"
 * extra, puts "0" in the other, and closes this screen. The activity's Resources are forced to a
 * font scale of 1.
 */
package net.syrivik.mima96.activity;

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

import kankan.wheel.widget.WheelView;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import app.util.NetworkUtils;

import kankan.wheel.widget.OnWheelChangedListener;

public class ChooseFamousPersonActivity extends Activity {
	
	public ImageButton backBtn;
	public ImageButton suanyixiaBtn;
	public TextView lunarTab;
	public TextView solarTab;
	
	public WheelView wheel;
	public OnWheelChangedListener listenerLunar;
	public OnWheelChangedListener listenerSolar;
	
	// each tab only reacts while the other wheel is shown; both start enabled
	public boolean isLunar = true;
	public boolean isSolar = true;
	/**
	 * True while the category labels are showing. The confirm button uses it to decide whether the
	 * wheel index goes into "category" or into "number".
	 */
	public boolean all = true;
	
	public Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_famousperson);
		context = this;
		
		findView();
		addListener();
		
		// The wheel starts with the category labels, which matches all starting as true.
		initLunarWheel(wheel);
	}
	
	public final void findView(){
		lunarTab = (TextView) findViewById(R.id.lunarTab);
		solarTab = (TextView) findViewById(R.id.solarTab);
		
		backBtn = (ImageButton) findViewById(R.id.back_btn);
		suanyixiaBtn = (ImageButton) findViewById(R.id.suanyixia_btn);
		wheel = (WheelView) findViewById(R.id.wheel);
	}

	public final void addListener(){
		backBtn.setOnClickListener(new View.OnClickListener(){


			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		solarTab.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Runs after lunarTab was chosen, or on the first tap of either tab, since both
				// flags start true. Tapping the tab that is already active does nothing.
				if(isSolar){
					isLunar = true;
					isSolar = false;
					all = true;
					solarTab.setBackgroundResource(R.drawable.myprofile_ugc_left_normal);
					solarTab.setTextColor(getResources().getColor(R.color.main_bg));
					
					lunarTab.setBackgroundResource(R.drawable.myprofile_ugc_right_pressed);
					lunarTab.setTextColor(getResources().getColor(R.color.nums));
					
					initLunarWheel(wheel);
					// Moves the wheel back to the first entry, the R.string.all label. The
					// lunarTab path below does not reset the position, so the old index carries
					// over into the number list.
					wheel.setCurrentItem(0);
				}
			}
		});
		
		lunarTab.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(isLunar){
					isLunar = false;
					isSolar = true;
					all = false;
					solarTab.setBackgroundResource(R.drawable.myprofile_ugc_left_pressed);
					solarTab.setTextColor(getResources().getColor(R.color.nums));
					
					lunarTab.setBackgroundResource(R.drawable.myprofile_ugc_right_normal);
					lunarTab.setTextColor(getResources().getColor(R.color.main_bg));
					
					initSolarWheel(wheel);
				}
			}
		});
		
		listenerLunar = new OnWheelChangedListener(){

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				initLunarWheel(wheel);
			}
		};
		
		listenerSolar = new OnWheelChangedListener(){

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				initSolarWheel(wheel);
			}
		};

		suanyixiaBtn.setOnClickListener(new View.OnClickListener(){


			@Override
			public void onClick(View arg0) {
				// If a FamousPersonActivity is still reachable through its static instance, it is
				// finished first so the new one does not stack on top of it.
				if(NetworkUtils.isNetworkAvailable(context)){
					Activity famousPaeson = FamousPersonActivity.instance;
		        	if(famousPaeson != null){
		        		famousPaeson.finish();
		        	}
		        	
		        	if(all){
		        		// With the category list at its fourth entry this sends category "3" and
		        		// number "0". Index 0 in either list is the all entry, so both extras can
		        		// be "0".
		        		int category = wheel.getCurrentItem();
		        		
		        		Intent intent = new Intent().setClass(context, FamousPersonActivity.class);
		        		intent.putExtra("category", String.valueOf(category));
		            	intent.putExtra("number", "0");
		            	startActivity(intent);
		            	finish();
		        	}
		        	else{
		        		int number = wheel.getCurrentItem();
		        		
		        		Intent intent = new Intent().setClass(context, FamousPersonActivity.class);
		        		intent.putExtra("category", "0");
		            	intent.putExtra("number", String.valueOf(number));
		            	startActivity(intent);
		            	finish();
		        	}
				}
				else{
					// When offline, the user stays on this screen and only sees the toast.
					Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh),Toast.LENGTH_SHORT).show();
				}
			}	
		});
	}
	
	public final void initLunarWheel(WheelView wheel) {
		String[] categoryLabelArray = 
			{getString(R.string.all), getString(R.string.search_famous_tiyu), getString(R.string.search_famous_lishi), getString(R.string.search_famous_shang), getString(R.string.search_famous_yule)
				,getString(R.string.search_famous_xueshu), getString(R.string.search_famous_zengjiao), getString(R.string.search_famous_zhengzhi), getString(R.string.search_famous_wenhua)};
			
		// A fresh adapter is built on every tab switch, always highlighting index 0.
		wheel.setViewAdapter(new WheelLabelAdapter(getApplicationContext(), categoryLabelArray, 0));
	}
	
	public final void initSolarWheel(WheelView wheel){
		String[] numberLabelArray = {getString(R.string.all), getString(R.string.famous_1), getString(R.string.famous_2), getString(R.string.famous_3), getString(R.string.famous_4), getString(R.string.famous_5)
				, getString(R.string.famous_6), getString(R.string.famous_7), getString(R.string.famous_8), getString(R.string.famous_9)};
		
		wheel.setViewAdapter(new WheelLabelAdapter(getApplicationContext(), numberLabelArray, 0));
	}
	
	// text adapter that highlights the item at selectedIndex
	public class WheelLabelAdapter extends ArrayWheelAdapter<String> {

		/**
		 * Index whose label gets the highlight colour. Every caller here passes 0.
		 */
		public int selectedIndex = 0;
		/**
		 * Index of the item being built. getItem sets it so that configureTextView, which runs
		 * inside super.getItem, knows which row it is styling.
		 */
		public int currentIndex;

		public WheelLabelAdapter(Context context, String[] labels, int selectedIndex) {
			super(context, labels);
			this.selectedIndex = selectedIndex;
			final int size = 16;
			setTextSize(size);
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			currentIndex = index;
			return super.getItem(index, convertView, parent);
		}

		@Override
		public void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentIndex == selectedIndex) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

	}
	
	@Override
	public Resources getResources() {
	    Resources res = super.getResources();
	    if (res != null) {// 非空判断
	        Configuration config = res.getConfiguration();
	        if (config != null) {// 非空判断
	            if (config.fontScale != 1) {// 非默认值
	                config.fontScale = 1;
	                res.updateConfiguration(config, res.getDisplayMetrics());
	            }
	        }
	    }
	    return res;
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    //notify Count.ly server, that you want to start new session
	    Countly.sharedInstance().onStart(this);
	}
	
	@Override
	public void onStop(){
	    super.onStop();
	    //notify Count.ly server, that this session has ended
	    Countly.sharedInstance().onStop();
	}
	
}
