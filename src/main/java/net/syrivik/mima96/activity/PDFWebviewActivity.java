/*
 * Shows a report PDF inside a WebView and lets the user download and share it. onCreate reads the
 * report URL, names and report type from the launching intent, builds the title, and loads a
 * bundled pdf.html page with the URL as its query string, but only for http or https URLs. The
 * share icon checks storage permission below API 33, asks for confirmation, and then enqueues the
 * file with DownloadManager. A Timer polls progress every second and passes it through
 * progressHandler to a progress dialog on the UI thread. DownloadCompleteReceiver is registered in
 * onCreate and unregistered in onDestroy; it stops the polling, closes the dialog and opens a
 * share chooser for the downloaded file.
 */
package net.syrivik.mima96.activity;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.core.content.ContextCompat;

import java.io.File;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import net.syrivik.mima96.R;

import org.apache.commons.lang.StringUtils;

import androidx.core.app.ActivityCompat;

public class PDFWebviewActivity extends Activity implements View.OnClickListener {
    private ImageView backAdView;
    private ImageButton backButton;
    private String birthday;
    private Context context;
    private AlertDialog dialog;
    private View dialogView;
    /**
     * Id returned by the latest enqueue. The polling task reads it on every tick, so a new
     * download moves polling to the new id.
     */
    private long downloadId;
    private DownloadCompleteReceiver downloadReceiver;
    private DownloadManager downloadManager;
    private LinearLayout introFrame;
    private int memberId;
    private TextView messageView;
    private String pageUrl;
    private String personName;
    private String personName2;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private TextView titleView;
    /**
     * Polling timer for the current download. It is cancelled on completion, before a new download
     * starts and in onDestroy, so at most one runs at a time.
     */
    private Timer tp;
    private RelativeLayout recommendLayout;
    private WebView webView;

    /**
     * Report name picked in initViews from reportType. Both the title bar and the download file
     * name use it.
     */
    private String reportTitle;
    private ImageView shareInfoView;
    private String spareText1;
    private String spareText2;
    private String spareText3;
    private String spareText4;
    private String spareText5;
    private String reportType;
    /**
     * Created on the thread that builds the activity, so messages posted from the Timer's
     * background thread are handled on the UI thread, where the dialog can be touched. A message
     * with what 1 carries bytes downloaded in arg1 and total bytes in arg2, shown in megabytes
     * (1048576 bytes each) with two decimals.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PDFWebviewActivity.this.showDialg("下载进度: \n" + PDFWebviewActivity.this.div(msg.arg1, 1048576, 2) + "M/" + PDFWebviewActivity.this.div(msg.arg2, 1048576, 2) + "M");
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * pageUrl starts empty; onCreate replaces it with the intent extra, which may be null.
     */
    public PDFWebviewActivity() {
        this.pageUrl = "";
    }

    /**
     * Reuses one ProgressDialog across the per-second updates and replaces its content view with a
     * freshly inflated layout holding msg each time. Returns early once the activity is finishing,
     * so no dialog is shown on a closing window.
     */
    public void showDialg(String msg) {
        if (isFinishing()) {
            return;
        }
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
        }
        this.progressDialog.getWindow().setBackgroundDrawableResource(17170445);
        // show() comes before setContentView because ProgressDialog is an AlertDialog, which
        // builds its own content on first show and would replace a view set earlier.
        this.progressDialog.show();
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.body_progressdialog, (ViewGroup) null);
        ((TextView) contentView.findViewById(R.id.title)).setText(msg);
        this.progressDialog.setContentView(contentView);
    }

    /**
     * Divides through BigDecimal and rounds to scale decimal places. For example, 1572864 bytes
     * over 1048576 with scale 2 gives 1.50, returned as 1.5. A negative scale throws, and a value2
     * of zero makes divide throw ArithmeticException.
     */
    public double div(int value1, int value2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(String.valueOf(value1));
        BigDecimal b2 = new BigDecimal(String.valueOf(value2));
        return b1.divide(b2, scale, 5).doubleValue();
    }

    /**
     * Handles DOWNLOAD_COMPLETE for the id carried in the broadcast. It cancels progress polling
     * and closes the progress dialog. Then, if DownloadManager has a file URI for that id, it
     * opens a chooser to send the file as a stream with a wildcard type.
     */
    public class DownloadCompleteReceiver extends BroadcastReceiver {
        private DownloadCompleteReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // This is the key DownloadManager.EXTRA_DOWNLOAD_ID uses; -1 comes back when the
                // extra is absent.
                long completeDownloadId = intent.getLongExtra("extra_download_id", -1L);
                DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                String type = dManager.getMimeTypeForDownloadedFile(completeDownloadId);
                if (!TextUtils.isEmpty(type)) {
                }
                // Polling must stop first, or the next tick would call showDialg and reopen the
                // dialog dismissed just below.
                if (PDFWebviewActivity.this.tp != null) {
                    PDFWebviewActivity.this.tp.cancel();
                }
                if (PDFWebviewActivity.this.progressDialog != null && PDFWebviewActivity.this.progressDialog.isShowing()) {
                    PDFWebviewActivity.this.progressDialog.dismiss();
                }
                Uri uri = dManager.getUriForDownloadedFile(completeDownloadId);
                // A failed download has no file to share
                if (uri == null) {
                    return;
                }
                Log.i("url=", uri.getPath());
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.putExtra("android.intent.extra.STREAM", uri);
                shareIntent.setType("*/*");
                PDFWebviewActivity.this.startActivity(Intent.createChooser(shareIntent, "分享到"));
            }
        }
    }

    /**
     * Non-cancelable prompt shown after storage permission is refused. Its only button opens the
     * system application settings screen so the user can grant the permission there.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder permission = new AlertDialog.Builder(this);
        permission.setTitle(getString(R.string.permisson_request));
        permission.setMessage(getString(R.string.permisson_intro));
        permission.setCancelable(false);
        permission.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.settings.APPLICATION_SETTINGS");
                PDFWebviewActivity.this.startActivity(intent);
            }
        });
        permission.show();
    }

    /**
     * Enqueues url into the public Downloads directory under a name built like the title bar: the
     * name, or name-name2, or the birthday, followed by 的 and reportTitle. For example, names A
     * and B give A-B的 plus reportTitle plus .pdf. The polling timer is restarted for the new id.
     */
    public final void downloadPdf(String url, String user, String pass) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(1);
        request.setAllowedOverMetered(true);
        request.setVisibleInDownloadsUi(false);
        request.setAllowedOverRoaming(true);
        String path = "";
        if (StringUtils.isNotBlank(this.personName)) {
            path = this.personName + "的" + this.reportTitle + ".pdf";
            if (StringUtils.isNotBlank(this.personName2)) {
                path = this.personName + "-" + this.personName2 + "的" + this.reportTitle + ".pdf";
            }
        } else {
            path = this.birthday + "的" + this.reportTitle + ".pdf";
        }
        // Looks for a previous copy in the download folder under the external storage root and
        // removes it before the new request is queued.
        File downLoadFile = new File(Environment.getExternalStorageDirectory()+"/download/"+path);
        if (downLoadFile.isFile() && downLoadFile.exists()) {
            downLoadFile.delete();
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path);
        this.downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        this.downloadId = this.downloadManager.enqueue(request);
        // Polls the download progress once a second
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so it only queries and posts; the UI update happens in
                // progressHandler.
                int[] bytesAndStatus = PDFWebviewActivity.this.getBytesAndStatus(PDFWebviewActivity.this.downloadId);
                Message message = new Message();
                message.what = 1;
                message.arg1 = bytesAndStatus[0];
                message.arg2 = bytesAndStatus[1];
                PDFWebviewActivity.this.progressHandler.sendMessage(message);
                Log.i("size=", bytesAndStatus[0]+"   "+bytesAndStatus[1]);
            }
        };
        if (this.tp != null) {
            this.tp.cancel();
        }
        this.tp = new Timer();
        // The first poll runs immediately, then one runs every 1000 ms until the timer is
        // cancelled.
        this.tp.schedule(tt, 0L, 1000L);
    }

    /**
     * Returns bytes so far, total bytes and status for one download. When the query finds no row,
     * the defaults -1, -1, 0 come back, and div rounds -1 bytes to 0.0M in the dialog. The cursor
     * is closed in finally even if a column lookup throws.
     */
    public int[] getBytesAndStatus(long downloadId) {
        int[] bytesAndStatus = {-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = this.downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex("status"));
            }
            return bytesAndStatus;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Binds views and click listeners, then picks reportTitle from reportType and builds the title
     * text. A null or unmatched type keeps the default 天赋优势报告. onCreate must have read the intent
     * extras before this runs.
     */
    public final void initViews() {
        this.backButton = (ImageButton) findViewById(R.id.backBtn);
        this.titleView = (TextView) findViewById(R.id.txtCountResultTitle);
        this.recommendLayout = (RelativeLayout) findViewById(R.id.rl_recommend);
        this.webView = (WebView) findViewById(R.id.codeIntroWebView);
        this.introFrame = (LinearLayout) findViewById(R.id.course_intro_frame);
        this.progressBar = (ProgressBar) findViewById(R.id.message_progressBar);
        this.messageView = (TextView) findViewById(R.id.message_tv);
        this.backButton.setOnClickListener(this);
        this.backAdView = (ImageView) findViewById(R.id.back_ad);
        this.shareInfoView = (ImageView) findViewById(R.id.share_infor);
        this.shareInfoView.setVisibility(View.VISIBLE);
        this.backAdView.setOnClickListener(this);
        this.shareInfoView.setOnClickListener(this);
        this.reportTitle="天赋优势报告";
        if ("friend".equals(reportType)) {
             this.reportTitle="人际关系报告";
        } else if ("qinmi".equals(reportType)) {
             this.reportTitle="亲密关系报告";
        }else if ("workplace".equals(reportType)) {
             this.reportTitle="职场关系报告";
        }else if ("qinzi".equals(reportType)) {
             this.reportTitle="亲子关系报告";
        }else if ("child".equals(reportType)) {
             this.reportTitle="孩子天赋优势报告";
        }
        // A non-blank personName wins over birthday, and personName2 is added only alongside
        // personName. With personName blank the birthday is used, and a null birthday shows as the
        // text null.
        if (StringUtils.isNotBlank(this.personName)) {
            this.titleView.setText(this.personName + "的" + this.reportTitle);
            if (StringUtils.isNotBlank(this.personName2)) {
                this.titleView.setText(this.personName + "-" + this.personName2 + "的" + this.reportTitle);
            }
        } else {
            this.titleView.setText(this.birthday + "的" + this.reportTitle);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backBtn) {
            if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                finish();
            }
        } else if (id == R.id.back_ad) {
            finish();
        } else if (id == R.id.share_infor) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 || ContextCompat.checkSelfPermission(this.context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                dialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            }
        }
    }

    /**
     * Confirmation shown before downloading. The layout's delete view is relabelled as the
     * dismiss-only later option, and its cancel view becomes download now, which calls downloadPdf
     * with pageUrl. Each call inflates a new view and replaces the dialog field that both button
     * handlers dismiss.
     */
    public void dialog() {
        this.dialogView = LayoutInflater.from(this.context).inflate(R.layout.count_vip_delete_dialog, (ViewGroup) null);
        TextView confirmBtn = (TextView) this.dialogView.findViewById(R.id.delete);
        TextView cancelBtn = (TextView) this.dialogView.findViewById(R.id.cancel);
        TextView titleView1 = (TextView) this.dialogView.findViewById(R.id.title1);
        TextView titleView2 = (TextView) this.dialogView.findViewById(R.id.title2);
        TextView titleView3 = (TextView) this.dialogView.findViewById(R.id.title3);
        confirmBtn.setText("下次再说");
        confirmBtn.setTextColor(getResources().getColor(R.color.colorTextG4));
        cancelBtn.setText("立即下载");
        cancelBtn.setTextColor(getResources().getColor(R.color.blue));
        titleView1.setText("请等待PDF电子版报告加载好之后再点击分享，该分享需要下载此文件");
        titleView2.setText("您确定要下载吗?");
        titleView3.setVisibility(View.GONE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PDFWebviewActivity.this.downloadPdf(PDFWebviewActivity.this.pageUrl, null, null);
                PDFWebviewActivity.this.dialog.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PDFWebviewActivity.this.dialog.dismiss();
            }
        });
        this.dialog = new AlertDialog.Builder(this.context, R.style.home_dialog).create();
        // Uses the same show-then-setContentView order as showDialg, so the custom view is not
        // replaced.
        this.dialog.show();
        this.dialog.setContentView(this.dialogView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_webview);
        // Intent extras are read before initViews, which needs reportType and the names for the
        // title.
        this.pageUrl=getIntent().getStringExtra("url");
        this.personName = getIntent().getStringExtra("name");
        this.personName2 = getIntent().getStringExtra("name2");
        this.birthday = getIntent().getStringExtra("birthday");
        this.reportType = getIntent().getStringExtra("reportType");
        this.context = this;
        this.memberId = CrashApplication.getInstance().getMemberId();
        initViews();
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        this.webView.requestFocus();
        Log.i("url=",pageUrl);
        // Only http or https report URLs reach the bundled pdf.html viewer, appended unchanged
        // after the question mark. With any other or missing URL nothing loads, and onPageFinished
        // never hides the loading views.
        if (isWebUrl(this.pageUrl)) {
            this.webView.loadUrl("file:///android_asset/pdf.html?"+this.pageUrl);
        }
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading bar and message once any page finishes.
                if (PDFWebviewActivity.this.progressBar.isShown() & (PDFWebviewActivity.this.progressBar != null)) {
                    PDFWebviewActivity.this.progressBar.setVisibility(View.GONE);
                }
                PDFWebviewActivity.this.messageView.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("ss==",url);
                // Logs each navigation and keeps the default handling, so links load inside this
                // WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Registered here and unregistered in onDestroy, so completions are received for the whole
        // activity lifetime, not only while it is visible.
        this.downloadReceiver = new DownloadCompleteReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        registerReceiver(this.downloadReceiver, intentFilter);
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public void onDestroy() {
        // Releases the WebView, unregisters the receiver and stops any polling timer, so no tick
        // posts after destruction.
        this.webView.destroy();
        this.webView = null;
        super.onDestroy();
        unregisterReceiver(this.downloadReceiver);
        if (this.tp != null) {
            this.tp.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press steps back through WebView history and consumes the event. With no
        // history it finishes and still passes the event on to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers and resumeTimers affect all WebViews in the process, paired here with the
        // activity lifecycle.
        this.webView.onPause();
        this.webView.pauseTimers();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the storage request from onClick. A grant opens the download dialog; a
        // denial or an empty result shows the settings prompt and a toast.
        if (requestCode == 1) {
            if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                dialog();
            }else{
                showPermissionDialog();
                Toast.makeText(this,"权限申请已被拒绝",Toast.LENGTH_SHORT).show();
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.webView.resumeTimers();
        this.webView.onResume();
    }
}
