/*
 * Shows a saved card's web page for the record id in cardRecordId, with JavaScript and DOM storage
 * on and links kept inside the WebView. The back key steps through the page history before the
 * screen closes, while the header button closes it at once.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import util.StatusBarHelper;

import net.syrivik.mima96.R;

/**
 * 贺卡预览: the preview button of CardSendActivity opens the saved card (extra cardRecordId) as
 * its web page, the page its share link points to.
 */
public class CardWebActivity extends Activity {

	public ImageButton backButton;
	public WebView webView;
	public int recordId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.card_web_activity);
		StatusBarHelper.setStatusBar(this, true);

		// A missing extra gives record id 0, and the page for 0 is still loaded.
		recordId = getIntent().getIntExtra("cardRecordId", 0);

		backButton = (ImageButton) findViewById(R.id.back_btn);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("http://www.cardportal.example/card/webdetail/" + recordId);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only when there is no earlier page does the back key fall through to the default
		// handling, which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
