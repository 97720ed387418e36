/*
 * Shows the nine year triples as a swipeable gallery, with a strip of tabs above it, opening on
 * the row and birthday passed in the Intent. onCreate must measure the screen before addYearViews,
 * which sizes each tab to a third of the width, and findViews must run first because it fills
 * yearLabels and finds the strip container. Gallery swipes and tab clicks both end in the
 * gallery's selection listener. That listener scrolls the strip and moves the single highlight
 * through restor, which tracks it in highlightedViews.
 */
package net.syrivik.mima96.activity.cp;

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

import util.StatusBarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.ui.MyGallery;

/**
 * 九年运势测算
 */
@SuppressLint("ResourceAsColor")
public class V9NineYearDetailActivity extends Activity {
	
	public HorizontalScrollView scrollView;
	public LinearLayout container;
	/**
	 * Tabs in label order, so a gallery position indexes its tab directly.
	 */
	public ArrayList<TextView> yearViews;
	public MyGallery gallery;
	public NineYearAdapter2 adapter;

	public int screenWidth;
	public int screenHeight;
	/**
	 * Position last reported by the gallery or a clicked tab, read by scrollRunnable.
	 */
	public int selectedPosition;
	
	/**
	 * Holds the one highlighted tab; restor expects exactly one entry.
	 */
	public List  highlightedViews = new ArrayList();
	
	public List<String> yearLabels = new ArrayList<String>();
	/**
	 * Row to open on, from the "position" extra with default 0; it must be 0-8 for addYearViews to
	 * record an initial highlight.
	 */
	public int initialPosition = 0;
	public String birthday = null;
	
	public ImageButton backButton;
	
	public Context context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v9_nineyear_detail);
		StatusBarHelper.setStatusBar(this, true);
		
		Intent intent = getIntent();
		initialPosition = intent.getIntExtra("position", 0);
		birthday =  intent.getStringExtra("birthday");
		
		getScreenSize();
		
		findViews();
		
		addYearViews();
		
		// Listeners are attached before setupGallery selects initialPosition, so the listener is
		// in place when the gallery reports that selection.
		setListeners();
		
		setupGallery();

	}
	
	public final void setupGallery() {
		// Only a null birthday falls back to the stored user; if no user is stored, null is passed
		// to the adapter.
		if(birthday==null){
			UserStore store = new UserStore(context);
			Member me = store.getUser();
			if(me != null){
				birthday = me.getBirthday();
			}
		}
		adapter = new NineYearAdapter2(context, yearLabels, birthday);
		gallery.setAdapter(adapter);
		gallery.setSelection(initialPosition);
	}

	public final void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				finish();
				
			}
		});
		
		gallery.setFocusable(true);
	    // Set up an OnItemSelected listener for the Gallery
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        
	        @Override
	        public void onItemSelected(AdapterView<?> parent,
	                                   View view,
	                                   int position,
	                                   long id) {
	        	selectedPosition = position;
	        	// A zero delay still defers the scroll until this callback returns, on the queue
	        	// of the Handler created here.
	        	new Handler().postDelayed(scrollRunnable, 0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
	    });
		
	}
	
	public Runnable scrollRunnable=new Runnable() {  

		@Override 
        public void run() {
			// Scrolls so the selected tab sits in the middle of three visible tabs: with a
			// 1080-pixel screen each tab is 360 wide, so position 4 scrolls to 1080 and shows tabs
			// 3-5. Positions 0 and 1 stay at the start.
			if (selectedPosition > 1) {
				scrollView.scrollTo(((selectedPosition - 1) * screenWidth) / 3, 0);
    		} else {
    			scrollView.scrollTo(0, 0);
    		}
			
			TextView tv = yearViews.get(selectedPosition);
			
			restor(tv);
			
        }
	};
	

	public final void findViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		container = (LinearLayout) findViewById(R.id.ll_main);
		gallery = (MyGallery) findViewById(R.id.nine_list_view);//MyGallery
		
		// Same nine labels as the list screen: years start at the current year, or the next one
		// once the zero-based month is 9 (October) or later.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);//年
		
		Calendar cy = Calendar.getInstance();
		int month = cy.get(Calendar.MONTH);//从0开始计算，9是10月份
		if(month >= 9){
			year ++;
		}

		for(int i=0; i<9; i++){
			if(i >0) year++;
			
			String row =  (year-9) + "/" + year + "/" + (year+9);
			yearLabels.add(row);
		}
		
	}


	public void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
	
	public void addYearViews() {
		
		yearViews = new ArrayList<TextView>();
		for (int i = 0; i < yearLabels.size(); i++) {
			
			final TextView tv = new TextView(this);
			
			// A third of the screen width so three tabs fill it; scrollRunnable's offsets rely on
			// this.
			LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams(screenWidth/3, LinearLayout.LayoutParams.MATCH_PARENT);
			tv.setLayoutParams(layoutParams);
			tv.setText(yearLabels.get(i));
			tv.setTextSize(14.0F);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			// The tag carries the tab's index for the click handler.
			tv.setTag(i);
			container.addView(tv);
			
			yearViews.add(tv);
			
			if (i == initialPosition) {
				tv.setBackgroundResource(R.drawable.ninetop_bg);
				highlightedViews.add(tv);
			}
			
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					selectedPosition = (Integer) view.getTag();
					// Highlights at once; when the position changes, setSelection leads to
					// onItemSelected, where restor clears the old tab and records this one.
					tv.setBackgroundResource(R.drawable.ninetop_bg);
					gallery.setSelection(selectedPosition);
					
				}
			});
		}
		
	}
	
	
	/**
	 * Clears the previous highlight, highlights yearView and records it as the single entry.
	 */
	public void restor(View yearView){
		
		// Takes the single entry added by addYearViews or by the previous call, and gives that tab
		// the plain background.
		TextView tv =  (TextView) highlightedViews.get(0);
		
		tv.setBackgroundResource(R.drawable.register_btnnew);
		
		highlightedViews.remove(0);
		
		yearView.setBackgroundResource(R.drawable.ninetop_bg);
			
		highlightedViews.add(yearView);
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

}
