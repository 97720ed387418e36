/*
 * Intro screen that shows an optional title passed in the "title" extra and opens
 * V10CpTreeFormActivity when the submit button is pressed; the back button finishes it.
 */
package net.syrivik.mima96.activity.cp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;

import org.apache.commons.lang.StringUtils;

/**
 *	培养关系树
 */
public class V10CpTreeIntroActivity extends BaseActivity {
	public ImageButton backButton;
	
	public Button submitButton;
	
	public TextView titleView;
	
	public String title;
	
	public Context activityContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 参数
		title = getIntent().getStringExtra("title");
		
		// startFormActivity builds its Intent from this context.
		activityContext = this;
		
		// initViews reads the title field, so the extra must be read first, and bindEvents needs
		// the views that initViews finds.
		initViews();
		bindEvents();
		// 初始化状态栏
		initSystemBar();
	}
	
	/**
	 * 事件绑定
	 */
	private void bindEvents() {
		// 返回按钮
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// 测算按钮
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				launchForm(V10CpTreeIntroActivity.this);
			}
		});
	}
	
	/**
	 * 启动自缘关系树输入表单页面
	 */
	public static void launchForm(V10CpTreeIntroActivity activity) {
		activity.startFormActivity();
	}
	
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		submitButton = (Button) findViewById(R.id.submit_btn);
		titleView = (TextView) findViewById(R.id.txtAppTitle);
		// A null, empty or whitespace-only title leaves the layout's own title text in place.
		if(StringUtils.isNotBlank(title)){
			titleView.setText(title);
		}
	}
	
	public final void startFormActivity() {
		Intent intent = new Intent(activityContext, V10CpTreeFormActivity.class);
		startActivity(intent);
	}
	
	/**
	 * onPause and onResume only call through to the superclass.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 计数分析SDK
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Countly's onStart and onStop calls are paired with the activity's own start and stop.
		Countly.sharedInstance().onStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	@Override
	public void onDestroyActivity() {
		
	}

	@Override
	public int setContentLayout() {
		return R.layout.v10_cp_tree_intro;
	}
}
