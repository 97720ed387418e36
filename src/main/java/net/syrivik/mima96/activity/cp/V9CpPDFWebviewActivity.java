/*
 * Shows a PDF report in a WebView by passing the report URL to a bundled pdf.html asset as its
 * query string, titles the screen from intent extras, and lets the user download and share the
 * PDF. The share button runs requestStoragePermission, which continues through a permission
 * launcher or the legacy callback to the dialog() confirmation, and then to startDownload.
 * startDownload enqueues the file with DownloadManager and starts a one-second Timer that polls
 * getBytesAndStatus and posts to progressHandler, which redraws progressDialog.
 * DownloadCompleteReceiver, registered in onCreate and unregistered in onDestroy, matches the
 * finished id against downloadId, stops the timer, closes the dialog and opens a share chooser.
 */
package net.syrivik.mima96.activity.cp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import util.StatusBarHelper;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as the click listener for the back, back_ad and share views wired in initView.
 */
public class V9CpPDFWebviewActivity extends AppCompatActivity implements
		View.OnClickListener {

	public ImageButton backButton;
	public TextView titleView;
	public ImageView backAdView ;
	public RelativeLayout recommendLayout ;
	public WebView webView;
	public LinearLayout courseIntroFrame ;
	public String pdfUrl="";
	public ProgressBar messageProgressBar ;
	public TextView messageText ;
	public int memberId ;
	public View dialogView;
	public Context hostContext;
	public ImageView  shareButton ;
	public ProgressDialog progressDialog ;
	public String spareString1  ;
	public String spareString2  ;
	public String spareString3 ;
	public String spareString4  ;
	public String spareString5 ;
	public AlertDialog alertDialog;
	public String personName ;
	public String personName2 ;
	public String birthday;
	/**
	 * Chooses reportTitle in initView; a null or unmatched value keeps the default title.
	 */
	public String reportType;
	/**
	 * Used for both the screen title and the downloaded file name, so the two always follow the
	 * same naming rule.
	 */
	public String reportTitle ;

	public DownloadCompleteReceiver receiver ;
	public DownloadManager downloadManager;
	/**
	 * Id returned by the latest enqueue; the receiver ignores completions for any other id, and it
	 * stays 0 until a download is started.
	 */
	public long downloadId;
	/**
	 * At most one poller is kept: startDownload cancels the previous one before creating a new
	 * one, and completion and onDestroy cancel it too.
	 */
	public Timer progressTimer  ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_common_pdf_webview);
		StatusBarHelper.setStatusBar(this, true);
		// The extras are read before initView because initView builds the title from them;
		// getStringExtra yields null for a missing extra.
		pdfUrl = getIntent().getStringExtra("url") ;
		personName = getIntent().getStringExtra("name") ;
		personName2 = getIntent().getStringExtra("name2") ;
		birthday = getIntent().getStringExtra("birthday") ;
		reportType = getIntent().getStringExtra("reportType") ;
		hostContext = V9CpPDFWebviewActivity.this;

		memberId = CrashApplication.getInstance().getMemberId() ;
		initView();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true); // 开启DOM storage API功能
		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setBuiltInZoomControls(true); // 启用内置缩放控件
		webSettings.setDisplayZoomControls(true);

		webSettings.setAllowUniversalAccessFromFileURLs(true);//允许本地页面跨域加载
		webView.requestFocus();
		Log.i("url=",pdfUrl) ;

		// The URL is appended raw after "?", giving the asset page the report address as its whole
		// query string.
		webView.loadUrl("file:///android_asset/pdf.html?"+pdfUrl);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (messageProgressBar.isShown()
						& messageProgressBar != null) {
					messageProgressBar.setVisibility(View.GONE);
				}

				messageText.setVisibility(View.GONE);
			}

			// 防止加载网页时调起系统浏览器
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("ss==",url);
				// The default WebViewClient result is false, so the WebView loads the link itself
				// rather than handing it to an external browser.
				return super.shouldOverrideUrlLoading(view, url);
			}

		});

		receiver = new DownloadCompleteReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Stays registered for the activity's lifetime and is paired with unregisterReceiver in
		// onDestroy.
		registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);

	}

	/**
	 * Boolean.TRUE.equals treats a missing entry (null) the same as a denial, so that case leads
	 * to the settings dialog instead of the share dialog.
	 */
	public final ActivityResultLauncher<String[]> mediaPermissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestMultiplePermissions(),
			result -> {
				if (Boolean.TRUE.equals(result.get(Manifest.permission.READ_MEDIA_IMAGES))) {
					Toast.makeText(this, "媒体读取权限已授予", Toast.LENGTH_SHORT).show();
					dialog();
				} else {
					showSettingsDialog();
				}
			}
	);


	public final ActivityResultLauncher<String[]> storagePermissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestMultiplePermissions(),
			this::onStoragePermissionResult
	);

	/**
	 * Any entry mapped to false counts as denied; an empty result map leaves the list empty and is
	 * handled as fully granted.
	 */
	private void onStoragePermissionResult(Map<String, Boolean> result) {
		List<String> denied = new ArrayList<>();

		for (Map.Entry<String, Boolean> entry : result.entrySet()) {
			if (!entry.getValue()) {
				denied.add(entry.getKey());
			}
		}

		if (denied.isEmpty()) {
			onStoragePermissionGranted();
		} else {
			showDeniedPermissions(denied);
		}
	}

	/**
	 * On SDK 33 and above only READ_MEDIA_IMAGES is checked, and the request goes through
	 * storagePermissionLauncher. On SDK 32 and below only WRITE_EXTERNAL_STORAGE is checked,
	 * through the legacy request. For example, on SDK 30 with write access already granted, the
	 * list stays empty and dialog() opens at once.
	 */
	private void requestStoragePermission() {
		List<String> denied = new ArrayList<>();

		int sdk = Build.VERSION.SDK_INT;

		if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // Android 14+
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
				denied.add(Manifest.permission.READ_MEDIA_IMAGES);
			}
		} else if (sdk >= Build.VERSION_CODES.TIRAMISU) {       // Android 13
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
				denied.add(Manifest.permission.READ_MEDIA_IMAGES);
			}
		} else if (sdk <= Build.VERSION_CODES.S_V2) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				denied.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// Request code 1 is answered by case 1 in onRequestPermissionsResult; the early
				// return keeps the launcher from firing a second request.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						1);
				return;
			}
		}

		if (denied.isEmpty()) {
			onStoragePermissionGranted();
		} else {
			storagePermissionLauncher.launch(denied.toArray(new String[0]));
		}
	}

	public void onStoragePermissionGranted() {
		dialog(); // 执行分享逻辑
	}

	/**
	 * On API 23 and above a settings dialog is shown once per denied permission; with the single
	 * permission requested above, that means one dialog.
	 */
	private void showDeniedPermissions(List<String> denied) {

		for (String permission : denied) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				showSettingsDialog();
			}
		}
	}

	public final void showStoragePermissionDialog() {
		new android.app.AlertDialog.Builder(this)
				.setTitle("需要存储权限")
				.setMessage("请在设置中开启存储权限以正常使用功能")
				.setPositiveButton("去设置", (dialog, which) -> openAppSettings(dialog, which))
				.setNegativeButton("取消", null)
				.show();
	}


	/**
	 * The package: URI opens this app's own details page in system settings; the dialog arguments
	 * are ignored.
	 */
	private void openAppSettings(DialogInterface dialogs, int which) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}


	/**
	 * Must run after setContentView, since every view field used later is bound here. Example:
	 * reportType "friend" with names A and B gives the title A-B的 followed by the friend report
	 * title; with a blank first name, the birthday is used instead.
	 */
	private void initView() {
		backButton = findViewById(R.id.back_btn);
		titleView = findViewById(R.id.txtAppTitle);
		recommendLayout = findViewById(R.id.rl_recommend);
		webView = findViewById(R.id.codeIntroWebView);
		courseIntroFrame = findViewById(R.id.course_intro_frame);
		messageProgressBar = findViewById(R.id.message_progressBar);
		messageText = findViewById(R.id.message_tv);
		backButton.setOnClickListener(this);
		backAdView = findViewById(R.id.back_ad);
		shareButton = findViewById(R.id.share_infor) ;
		shareButton.setVisibility(View.VISIBLE);
		backAdView.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		reportTitle = "天赋优势报告" ;
		if("friend".equals(reportType)){
			reportTitle = "人际关系报告" ;
		}else if("qinmi".equals(reportType)){
			reportTitle = "亲密关系报告" ;
		}else if("workplace".equals(reportType)){
			reportTitle = "职场关系报告" ;
		}else if("qinzi".equals(reportType)){
			reportTitle = "亲子关系报告" ;
		}else if("child".equals(reportType)){
			reportTitle = "孩子天赋优势报告" ;
		}

		if(StringUtils.isNotBlank(personName)){
			titleView.setText(personName+"的"+reportTitle) ;
			if(StringUtils.isNotBlank(personName2)){
				titleView.setText(personName+"-"+personName2+"的"+reportTitle) ;
			}
		}else{
			titleView.setText(birthday+"的"+reportTitle) ;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				// Back first walks the WebView history and only closes the screen once no earlier
				// page remains.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
				break;
			case R.id.back_ad:
				finish();
				break;
			case R.id.share_infor:
				requestStoragePermission();
				break;
		}
	}


	/**
	 * 返回按键处理事件监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press is handled here; held-key repeats go straight to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
		// pauseTimers affects every WebView in the process, which is why onResume calls
		// resumeTimers to restore them.
		webView.pauseTimers();
	}

	@Override
	public void onDestroy() {
		webView.destroy();
		webView = null;
		super.onDestroy();
		unregisterReceiver(receiver);
		// Cancelling stops the poller, so no more progress messages are posted after the activity
		// is gone.
		if (progressTimer != null) {
			progressTimer.cancel();
		}
	}



	@Override
	public void onResume() {
		super.onResume();
		webView.resumeTimers();
		webView.onResume();
	}

	/**
	 * One ProgressDialog is reused on every progress tick: it is shown again and its content view
	 * is replaced with a freshly inflated layout carrying the new text. The call does nothing once
	 * the activity is finishing, and the transparent window background leaves only the inflated
	 * layout visible.
	 */
	public void showDialg(String strMsg) {
		if(this.isFinishing()){
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		progressDialog.show();
		View progressDialogLayout=LayoutInflater.from(hostContext).inflate(R.layout.body_progressdialog, null);
		TextView textView=(TextView) progressDialogLayout.findViewById(R.id.title);
		textView.setText(strMsg);
		progressDialog.setContentView(progressDialogLayout);
	}

	/**
	 * Divides exactly with BigDecimal and rounds to scale places, half down. A negative scale
	 * throws, and v2 == 0 makes divide throw ArithmeticException. Example: div(1572864, 1048576,
	 * 2) gives 1.5, and div(-1, 1048576, 2) rounds to 0.0.
	 */
	public double div(int v1, int v2,int scale){
		if(scale<0){
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}
		BigDecimal b1 = new BigDecimal(String.valueOf(v1));
		BigDecimal b2 = new BigDecimal(String.valueOf(v2));
		return b1.divide(b2, scale,BigDecimal.ROUND_HALF_DOWN).doubleValue();
	}
	/**
	 * Returns {bytes so far, total bytes, status}; when no row matches the id, the defaults -1,
	 * -1, 0 are returned, and the cursor is closed on every path.
	 */
	@SuppressLint("Range")
	public int[] getBytesAndStatus(long downloadId) {
		int[] bytesAndStatus = new int[] { -1, -1, 0 };
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
		Cursor c = null;
		try {
			c = downloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bytesAndStatus;
	}
	/**
	 * Created during construction on the main thread, so messages from the timer thread are
	 * handled there and can safely touch the dialog. 1048576 is 2^20, the bytes in a megabyte.
	 * Example: arg1 524288 and arg2 1048576 display 0.5M/1.0M, and an unknown total of -1 displays
	 * 0.0M.
	 */
	public Handler progressHandler = new Handler(){
		@Override
		public void handleMessage(@NonNull Message msg) {
			switch(msg.what){
				case 1:
					showDialg("下载进度: \n"+div(msg.arg1,1048576,2)+"M/"+div(msg.arg2,1048576,2)+"M");
					break ;
			}
		}
	};


	/**
	 * The view with id delete is labelled as the decline choice and only dismisses the dialog,
	 * while the view with id cancel starts the download. alertDialog is kept in a field so both
	 * click handlers can dismiss it.
	 */
	public void dialog() {
		dialogView = LayoutInflater.from(hostContext).inflate(
				R.layout.count_vip_delete_dialog, null);
		TextView deleteButton =  dialogView.findViewById(R.id.delete);
		TextView cancelButton =  dialogView.findViewById(R.id.cancel);
		TextView textView1 = (TextView) dialogView.findViewById(R.id.title1);
		TextView textView2 = (TextView) dialogView.findViewById(R.id.title2);
		TextView textView3 = (TextView) dialogView.findViewById(R.id.title3);
		deleteButton.setText("下次再说");
		deleteButton.setTextColor(getResources().getColor(R.color.colorTextG4));
		cancelButton.setText("立即下载");
		cancelButton.setTextColor(getResources().getColor(R.color.blue));
		textView1.setText("请等待PDF电子版报告加载好之后再点击分享，该分享需要下载此文件");
		textView2.setText("您确定要下载吗?");
		textView3.setVisibility(View.GONE);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The two spare arguments are passed as null; startDownload does not read them.
				startDownload(pdfUrl,null,null);
				alertDialog.dismiss();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
		alertDialog = new AlertDialog.Builder(hostContext,R.style.home_dialog).create();
		alertDialog.show();
		// The content is set after show() so the custom layout replaces the builder's default
		// content in the styled window.
		alertDialog.setContentView(dialogView);
	}

	public void showSettingsDialog() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(getString(R.string.permisson_request));
		alertBuilder.setMessage(getString(R.string.permisson_intro));
		// The dialog cannot be dismissed by tapping outside it; the user must choose either
		// settings or cancel.
		alertBuilder.setCancelable(false);
		alertBuilder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intentSetting = new Intent(
								Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", getPackageName(), null));
						startActivity(intentSetting);
					}
				});
		alertBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = alertBuilder.create();
		dialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only code 1, from the legacy request in requestStoragePermission, is handled here; other
		// codes go to the superclass.
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					dialog();
				} else {
					showSettingsDialog() ;
					Toast.makeText(this, "权限申请已被拒绝", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public final void startDownload(String url,String spare1,String spare2){
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setAllowedOverMetered(true);
		request.setVisibleInDownloadsUi(false);
		request.setAllowedOverRoaming(true);
		String fileName ;
		// Builds the file name with the same rule as the screen title, plus ".pdf".
		if(StringUtils.isNotBlank(personName)){
			fileName = personName+"的"+reportTitle+".pdf" ;
			if(StringUtils.isNotBlank(personName2)){
				fileName = personName+"-"+personName2+"的"+reportTitle+".pdf" ;
			}
		}else{
			fileName = birthday+"的"+reportTitle+".pdf" ;
		}
		File targetFile = new File(Environment.getExternalStorageDirectory() + "/download/" + fileName); // 指定的本地路径
		// Removes an earlier copy with the same name before the new download is enqueued.
		if (targetFile.isFile() && targetFile.exists()){
			targetFile.delete();
		}
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// The returned id is stored so that both the poller and DownloadCompleteReceiver track
		// only this download.
		downloadId = downloadManager.enqueue(request);
		// Cancelling first ensures a repeated share never leaves two pollers posting progress.
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		progressTimer = new Timer();
		// Runs on the Timer's background thread, so it only queries and posts a message; all UI
		// work stays in progressHandler.
		TimerTask progressTask = new TimerTask() {
			@Override
			public void run() {
				int[] bytesAndStatus = getBytesAndStatus(downloadId);
				Message message = new Message() ;
				message.what = 1;
				message.arg1 = bytesAndStatus[0];
				message.arg2 = bytesAndStatus[1];
				progressHandler.sendMessage(message);
				Log.i("size=",""+bytesAndStatus[0]+"   "+bytesAndStatus[1]) ;
			}
		};
		// The first poll runs immediately, then one runs every 1000 ms until the timer is
		// cancelled.
		progressTimer.schedule(progressTask,0,1000);
	}

	/**
	 * As a non-static inner class, it reads the activity's downloadId, progressTimer and
	 * progressDialog directly.
	 */
	public class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || !DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
				return;
			}

			// A missing extra yields -1, which fails the id check below just as a completion for a
			// different download does.
			long completeId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (completeId != downloadId) {
				return;
			}

			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			String mimeType = dm.getMimeTypeForDownloadedFile(completeId);
			TextUtils.isEmpty(mimeType);
			if(null != progressTimer){
				progressTimer.cancel();
			}
			if(null != progressDialog && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// A null URI here means there is no downloaded file, so the method returns after the
			// progress UI is already closed, without sharing.
			Uri fileUri = dm.getUriForDownloadedFile(completeId);
			if (fileUri == null) {
				return;
			}
			Log.i("url=",fileUri.getPath()) ;
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
			// The generic type lets any share target that accepts a stream appear in the chooser.
			shareIntent.setType("*/*");
			startActivity(Intent.createChooser(shareIntent, "分享到"));
		}
	}
}
