/*
 * Shows a remote PDF inside a WebView through a bundled HTML page, and lets the user save the same
 * file with the system DownloadManager. onCreate reads the address and title from the launching
 * intent and loads the page only for http or https addresses. It also registers a receiver for
 * download-complete broadcasts. A download passes a storage-permission check on older platforms
 * and a confirmation dialog, then startDownload enqueues the request and starts a one-second
 * Timer. Each tick queries progress on the timer thread and posts it to the main-thread handler,
 * which redraws the progress dialog; the receiver stops the timer and closes that dialog when the
 * matching download ends.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.common.DateUtils;

import util.StatusBarHelper;

import java.io.File;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import net.syrivik.mima96.R;

import org.apache.commons.lang.StringUtils;

import androidx.core.app.ActivityCompat;

@SuppressLint("SetJavaScriptEnabled")
public class V9PDFViewActivity extends Activity implements View.OnClickListener {
    /**
     * Address from the intent extra "url"; it feeds both the asset page that renders the PDF and
     * the download request.
     */
    public String url = "";
    /**
     * Title from the intent; it is shown in the title bar and, when not blank, becomes the base of
     * the saved file name.
     */
    public String name;
    public WebView webView;
    public ProgressBar progressBar;

    public Context context;
    public ImageButton backButton;
    public TextView messageText;
    public int memberId;
    public TextView titleText;

    public TextView  downloadButton;

    public DownloadManager downloadManager;
    /**
     * Id of the latest enqueued download; the receiver ignores completion broadcasts carrying any
     * other id. It stays 0 until startDownload runs.
     */
    public long downloadId;
    /**
     * Progress poller; startDownload replaces it, and it is cancelled on completion and in
     * onDestroy.
     */
    public Timer timer;
    public DownloadCompleteReceiver receiver;

    /**
     * Built while the activity is constructed on the main thread, so it is bound to the main
     * looper and may touch views even though messages come from the Timer thread. A message with
     * what == 1 carries bytes so far in arg1 and total bytes in arg2.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Both sizes are shown in megabytes to two places: arg1 = 1572864 and arg2 =
                    // 3145728 give "1.5M/3.0M". Before the query finds a row both are -1, which
                    // rounds to 0.0.
                    showDialg("下载进度: \n"
                            + div(msg.arg1, 1024 * 1024, 2) + "M/" + div(msg.arg2, 1024 * 1024, 2) + "M");
                    break;
            }
        }
    };
    public ProgressDialog progressDialog;
    /**
     * 进度条更新
     *
     * @param content
     */
    public void showDialg(String content) {
        // Ticks can still arrive while the activity is finishing, before onDestroy cancels the
        // timer; they are dropped so no dialog opens over a closing window.
        if (isFinishing()) {
            return;
        }
        // One dialog instance is reused across ticks; each tick only swaps its content.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();

        // A fresh body view is inflated on every tick and installed after show(), so the dialog's
        // content becomes this layout holding the new progress text.
        View view = LayoutInflater.from(context).inflate(R.layout.body_progressdialog, null);
        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText(content);
        progressDialog.setContentView(view);
    }

    public View dialogView;
    public AlertDialog dialog;
    /**
     * Asks the user to confirm the download. The button labelled to download starts it with the
     * current url, and the other only closes the dialog. As with the progress dialog, the custom
     * view is set after show().
     */
    public void dialog() {
        this.dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_delete_dialog, null);
        TextView delete = this.dialogView.findViewById(R.id.delete);
        TextView cancel = this.dialogView.findViewById(R.id.cancel);
        TextView title1 = this.dialogView.findViewById(R.id.title1);
        TextView title2 = this.dialogView.findViewById(R.id.title2);
        TextView title3 = this.dialogView.findViewById(R.id.title3);
        delete.setText("下次再说");
        delete.setTextColor(getResources().getColor(R.color.colorTextG4));
        cancel.setText("立即下载");
        cancel.setTextColor(getResources().getColor(R.color.blue));
        title1.setText("请等待PDF文件加载好之后再点击下载。");
        title2.setText("您确定要下载吗?");
        title3.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cookie and user agent are passed as null; startDownload does not read either.
                startDownload(url,null,null);
                dialog.dismiss();
            }
        });//立即下载
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });//下次再说
        this.dialog = new AlertDialog.Builder(this.context, R.style.home_dialog).create();
        this.dialog.show();
        this.dialog.setContentView(this.dialogView);
    }
    /**
     * Handles each download-complete broadcast and closes the progress display, but only for the
     * download this activity started.
     */
    public class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收下载完成的广播
            if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                String mimetype = "";
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Broadcasts for other downloads, and those without the id extra (read as -1), end
                // here.
                if (id != downloadId) {
                    return;
                }
                DownloadManager dManager = (DownloadManager) context
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                mimetype = dManager.getMimeTypeForDownloadedFile(id);
                TextUtils.isEmpty(mimetype);
                // Polling stops before the dialog is dismissed, so no later tick reopens it.
                if (timer != null) {
                    timer.cancel();
                }
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                Uri uri = dManager.getUriForDownloadedFile(id);
                // 下载失败时 uri 为空
                if (uri != null) {
                    Log.i("url=", uri.getPath());
                    Toast.makeText(context, "下载完成。请到手机文件管理中查看", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_common_pdf_webview);
        StatusBarHelper.setStatusBar(this, true);

        url = getIntent().getStringExtra("url");
        name = getIntent().getStringExtra("name");
        context = this;
        memberId = CrashApplication.getInstance().getMemberId();
        // Views must be bound before the WebView settings below read webView.
        initViews();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        // 允许 file:// 页面访问任意来源
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        webView.requestFocus();
        Log.i("url=", url);
        // The remote address is appended after '?', so the bundled pdf.html page receives it as
        // its query string. Any address that is not http or https closes the activity instead.
        if (isHttpUrl(url)) {
            webView.loadUrl("file:///android_asset/pdf.html?" + url);
        } else {
            // finish() does not end onCreate; the client and the receiver below are still set up,
            // and onDestroy unregisters the receiver.
            finish();
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                // The end of a page load hides the spinner and message that cover the WebView
                // while it loads.
                if (progressBar.isShown() & (progressBar != null)) {
                    progressBar.setVisibility(View.GONE);
                }
                messageText.setVisibility(View.GONE);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("ss==", url);
                // Returning the default result lets the WebView follow every navigation itself;
                // the override only logs the address.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // 动态注册广播接收者
        receiver = new DownloadCompleteReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);


    }

    /**
     * Compares the scheme case-insensitively: "HTTPS" passes, while file or content schemes,
     * addresses with no scheme (null scheme) and null input all fail.
     */
    private static boolean isHttpUrl(String value) {
        if (value == null) {
            return false;
        }
        String scheme = Uri.parse(value).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Divides with BigDecimal and rounds to scale places, with ties going toward zero; a negative
     * scale throws. Example: div(1000000, 1048576, 2) is 0.9536… and returns 0.95. A v2 of zero
     * makes BigDecimal throw ArithmeticException.
     */
    public double div(int v1, int v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(String.valueOf(v1));
        BigDecimal b2 = new BigDecimal(String.valueOf(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_DOWN).doubleValue();
    }

    /**
     * @param downloadId
     * @return {当前已经下载的大小, 文件总大小, 下载状态}
     */
    public int[] getBytesAndStatus(long downloadId) {
        // These defaults {-1, -1, 0} are returned unchanged when the query finds no row for the
        // id.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        // The cursor is closed in finally even when a column lookup throws.
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                //已下载的字节数
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                //总字节数
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                //下载状态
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
     * Shown after the storage permission is refused. It cannot be cancelled by back or an outside
     * touch, and its only button opens this app's system settings page, where the permission can
     * be granted.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder mPermissionDialogBuilder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.permisson_request))
                .setMessage(getString(R.string.permisson_intro))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                });
        mPermissionDialogBuilder.show();
    }

    /**
     * Enqueues url into the public Downloads directory as "<name>.pdf", or as a
     * DateUtils.uniqueId(4) value plus ".pdf" when name is blank, then starts polling. The
     * completion notification stays visible, and metered and roaming networks are allowed.
     */
    public final void startDownload(String url, String cookie, String userAgent) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setAllowedOverMetered(true);
        request.setVisibleInDownloadsUi(false);
        request.setAllowedOverRoaming(true);
        String string;
        if (StringUtils.isNotBlank(name)) {
            string = name + ".pdf";
        } else {
            string = DateUtils.uniqueId(4) + ".pdf";
        }
        File file = new File(Environment.getExternalStorageDirectory() + "/download/" + string);

        if (file.isFile() && file.exists()) {
            file.delete();
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, string);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Overwrites downloadId, so the receiver reacts only to this latest request.
        downloadId = downloadManager.enqueue(request);
        // Cancelling the old timer keeps a single poller running even if a download is confirmed
        // twice.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread; the values go through handler rather than
                // touching the dialog here.
                int[] bytesAndStatus = getBytesAndStatus(downloadId);
                Message mg = new Message();
                mg.what = 1;
                mg.arg1 = bytesAndStatus[0];
                mg.arg2 = bytesAndStatus[1];
                handler.sendMessage(mg);

                Log.i("size=", "" + bytesAndStatus[0] + "   " + bytesAndStatus[1]);

            }
        };
        // First tick at once, then every 1000 ms until cancelled.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Binds the layout's views and routes the download, back and back_ad buttons to onClick.
     * setContentView must already have run. The title shows name, which may be null.
     */
    public final void initViews() {

        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.txtAppTitle);

        downloadButton = (TextView) findViewById(R.id.download_btn);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.codeIntroWebView);

        progressBar = (ProgressBar) findViewById(R.id.message_progressBar);
        messageText = (TextView) findViewById(R.id.message_tv);
        backButton.setOnClickListener(this);

        shareView = (ImageView) findViewById(R.id.share_infor);
        backAdView = (ImageView) findViewById(R.id.back_ad);
        backAdView.setOnClickListener(this);
        shareView.setOnClickListener(this);

        titleText.setText(name);

    }

    public ImageView shareView;
    public ImageView backAdView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.download_btn:
                // On API 32 and lower the click first needs WRITE_EXTERNAL_STORAGE; newer versions
                // go straight to the dialog. A missing grant sends request code 1 and ends this
                // click, and onRequestPermissionsResult opens the dialog once it is granted.
                if (Build.VERSION.SDK_INT <= 32) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        break;
                    }
                }

                    dialog();





                break;
            case R.id.back_ad:
                finish();
                break;

            case R.id.back_btn:
                // Back steps through the WebView history before leaving the activity.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        webView.destroy();
        webView = null;
        super.onDestroy();
        // Unregistering the receiver and cancelling the timer stop callbacks that would otherwise
        // still reach this activity after it is destroyed.
        unregisterReceiver(receiver);
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key is handled. With history, the key is consumed;
        // without it, the activity finishes and the event still goes on to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers acts on the whole process, pausing JavaScript timers of every WebView;
        // onResume undoes it with resumeTimers.
        webView.pauseTimers();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 matches the request sent from the download button.
        if (requestCode == 1) {
            // 如果请求被取消，则结果数组为空
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialog();
            } else {
                showPermissionDialog();
                // 用户拒绝了请求
                Toast.makeText(this, "权限申请已被拒绝", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeTimers();
        webView.onResume();
    }
}
