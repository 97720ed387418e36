/*
 * Shows a placeholder page for remote content: it inflates the empty layout, binds the header and
 * reload views, and picks the first state from network availability. Subclasses handle back and
 * reload clicks through backEvent and reloadPageEvent.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.NetworkUtils;

import net.syrivik.mima96.R;

public abstract class BaseAjaxActivity extends Activity {

	// header
	public ImageView shareButton;
	public ImageButton backButton;
	public RelativeLayout navigationLayout;
	public TextView titleText;
	// empty
	public LinearLayout reloadLayout;
	public ImageView reloadButton;
	public ProgressBar progressBar;
	
	/**
	 * Set by the field initializer to the activity itself, so it is ready before onCreate checks
	 * the network.
	 */
	public Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty);

		// header layout
		backButton = (ImageButton) findViewById(R.id.back_btn);
		navigationLayout = (RelativeLayout) findViewById(R.id.rl_navigation);

		// empty layout
		reloadLayout = (LinearLayout) findViewById(R.id.repload_page_ll);
		titleText = (TextView) findViewById(R.id.empty_layout_title);
		reloadButton = (ImageView) findViewById(R.id.reload_page_btn);
		progressBar = (ProgressBar) findViewById(R.id.page_view_progressBar);
		shareButton = (ImageView) findViewById(R.id.share_infor);
		
		// When online only the progress bar shows; when offline only the reload button shows. For
		// example, with no network the spinner is GONE and the reload button is VISIBLE.
		if (NetworkUtils.isNetworkAvailable(context)) {
			progressBar.setVisibility(View.VISIBLE);
			reloadButton.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.GONE);
			reloadButton.setVisibility(View.VISIBLE);
		}
	}

	public abstract void backEvent(View v);
	
	public abstract void reloadPageEvent(View v);
	
}
