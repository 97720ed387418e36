/*
 * Shows nine buttons that each open CodeIntroActivity for one page. Each button passes its HTML
 * address string, its title string and its number 1 to 9 through showHtml. showHtml first checks
 * the network, and when offline it only shows a toast. The back button closes the screen, and
 * onStart and onStop open and close a Countly session.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.PointsType;

import app.util.NetworkUtils;

public class CodeActivity extends Activity {
	public View view;
	public Button button_1;
	public Button button_2;
	public Button button_3;
	public Button button_4;
	public Button button_5;
	public Button button_6;
	public Button button_7;
	public Button button_8;
	public Button button_9;
	public ImageButton messageBearBtn;
	
	public TextView titleTxtView;
	public LayoutInflater mInflater;
	
	public Member member;
	public PointsType pointsType;
	
	public Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.character);
		// This is the application context, not the activity. It is used for the network check, the
		// Intent and the toast.
		context = this.getApplicationContext();
		
		// initView must run before addListener, because the listeners are attached to the buttons
		// that initView looks up.
		initView();
		addListener();
	}
	
	public final void initView(){
		button_1 = (Button) this.findViewById(R.id.zxg_1);
		button_2 = (Button) this.findViewById(R.id.zxg_2);
		button_3 = (Button) this.findViewById(R.id.zxg_3);
		button_4 = (Button) this.findViewById(R.id.zxg_4);
		button_5 = (Button) this.findViewById(R.id.zxg_5);
		button_6 = (Button) this.findViewById(R.id.zxg_6);
		button_7 = (Button) this.findViewById(R.id.zxg_7);
		button_8 = (Button) this.findViewById(R.id.zxg_8);
		button_9 = (Button) this.findViewById(R.id.zxg_9);
	}
	
	public final void addListener(){
		// The view with id menu_btn acts as the back control.
		View backBtn = this.findViewById(R.id.menu_btn);
		backBtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				finish();
			}
			
		});
		
		button_1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Button N pairs character_N_html with code_character_N and the number N. The
				// number becomes headerPosition in CodeIntroActivity.
				showHtml(getString(R.string.character_1_html), getString(R.string.code_character_1), 1);
			}
		});
		
		button_2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showHtml(getString(R.string.character_2_html), getString(R.string.code_character_2), 2);
			}
		});
		
		button_3.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showHtml(getString(R.string.character_3_html), getString(R.string.code_character_3), 3);
			}
		});
		
		button_4.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showHtml(getString(R.string.character_4_html), getString(R.string.code_character_4), 4);
			}
		});
		
		button_5.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showHtml(getString(R.string.character_5_html), getString(R.string.code_character_5), 5);
			}
		});
		
		button_6.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showHtml(getString(R.string.character_6_html), getString(R.string.code_character_6), 6);
			}
		});
		
		button_7.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showHtml(getString(R.string.character_7_html), getString(R.string.code_character_7), 7);
			}
		});
		
		button_8.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showHtml(getString(R.string.character_8_html), getString(R.string.code_character_8), 8);
			}
		});
		
		button_9.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showHtml(getString(R.string.character_9_html), getString(R.string.code_character_9), 9);
			}
		});
	}
	
	/**
	 * The bundle keys must match what CodeIntroActivity.onCreate reads: "url", "title" and "num".
	 * No "source" is put, so that screen reads null and keeps its touch tracking active.
	 */
	public void showHtml(String url, String title, int num){
		if (NetworkUtils.isNetworkAvailable(context)) {
			Bundle bd = new Bundle();
			bd.putString("title", title);
			bd.putString("url", url);
			bd.putInt("num", num);
			Intent intent = new Intent(context, CodeIntroActivity.class);
	        intent.putExtras(bd);
	        startActivity(intent);
		}
		else{
			// When offline nothing is started, and the user stays on the grid.
			Toast.makeText(context.getApplicationContext(),  getString(R.string.add_commen_mesh),Toast.LENGTH_SHORT).show();
		}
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
