/*
 * Shows an electronic receipt PDF, lets the user sign it and upload the signature, and can
 * download the PDF again through the system download service so it can be shared. onCreate reads
 * the url, name, isSignature and receiptNo extras. It fetches the PDF into app-private storage
 * with FileDownloadTask and passes the saved path to a bundled HTML viewer in the WebView. When
 * isSignature is false, scrolling to the bottom swaps the tip bar for a signature pad; its save
 * button writes a bitmap to external storage and posts it with receiptNo. When isSignature is true
 * the share button shows instead: startDownload enqueues a DownloadManager request, a Timer polls
 * progress into a dialog through the Handler, and DownloadCompleteReceiver matches downloadId,
 * stops polling and opens a share chooser.
 */
package net.syrivik.mima96.activity.order;

import android.Manifest;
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.FileDownloadTask;
import app.util.RequestParams;
import util.StatusBarHelper;
import app.util.StringBodyRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import androidx.annotation.Nullable;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.ui.SignatureView;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import androidx.core.app.ActivityCompat;

public class V9EbillPdfViewerActivity extends Activity {

    public WebView webView;
    public ImageButton backButton;
    public ImageView shareButton;
    public TextView titleView, messageView;
    public ProgressBar progressBar;
    public Context context;
    /**
     * url is the remote PDF address, used both for the first in-app fetch and for the share
     * download; fileName is only shown as the title.
     */
    public String url = "", fileName = "";

    public AlertDialog dialog;
    public View dialogView;
    /**
     * Request code for the share button's storage permission prompt. onRequestPermissionsResult
     * reacts only to this code, so the code-11 request made in onCreate is passed to the
     * superclass.
     */
    public int requestCode = 2;

    public ProgressDialog progressDialog;
    /**
     * Polls DownloadManager once a second while a share download runs. It is replaced on each
     * startDownload and cancelled when the download completes or the activity is destroyed.
     */
    public Timer timer;

    /**
     * Id of the most recently enqueued share download. The timer task queries it, and the receiver
     * ignores completion broadcasts carrying any other id.
     */
    public long downloadId;

    public DownloadManager downloadManager;
    public RelativeLayout signatureLayout, tipLayout;
    public SignatureView signatureView;
    public Button clearButton, saveButton;
    /**
     * Comes from the isSignature extra, which is false when absent. False shows the tip bar and
     * reveals the signature pad at the end of the document; true shows the share button and leaves
     * the pad hidden.
     */
    public Boolean signatureMode;
    public DownloadCompleteReceiver downloadReceiver;
    public String receiptNo;
    /**
     * Set by saveSignature and read by startSignature, so it holds the image from the latest
     * successful save.
     */
    public File signatureFile;

    /**
     * Registered from onCreate to onDestroy, it receives every ACTION_DOWNLOAD_COMPLETE broadcast
     * but acts only on the share download.
     */
    public class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                //通过id，系统dm可以找到这个下载的Uri、文件具体的数据类型
                long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Completions with another id, such as other downloads, are dropped here, and the
                // progress timer keeps running.
                if (downloadApkId != downloadId) {
                    return;
                }
                final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                String mimeString = manager.getMimeTypeForDownloadedFile(downloadApkId);
                TextUtils.isEmpty(mimeString);
                // The polling is stopped and the progress dialog closed before the uri check, so
                // the UI is cleared even when no file uri is available.
                if (timer != null) {
                    timer.cancel();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // getUriForDownloadedFile returns null for a download that did not succeed; in
                // that case nothing is shared.
                Uri uri = manager.getUriForDownloadedFile(downloadApkId);
                if (uri == null) {
                    return;
                }
                Log.i("url=", uri.getPath());
                // Offers the downloaded PDF as a stream to any app that accepts any type, through
                // a chooser titled with the share prompt.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.setType("*/*");
                startActivity(Intent.createChooser(sendIntent, "分享到"));
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_ebill_pdf_main);
        StatusBarHelper.setStatusBar(this, true);
        context = this;
        // url and name are used as given and are null when missing; receiptNo names the shared
        // file and is sent with the signature upload.
        url = getIntent().getStringExtra("url");
        fileName = getIntent().getStringExtra("name");
        signatureMode = getIntent().getBooleanExtra("isSignature", false);
        receiptNo = getIntent().getStringExtra("receiptNo");
        webView = (WebView) findViewById(R.id.pdf_web_view);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        shareButton = (ImageView) findViewById(R.id.share_infor);
        titleView = (TextView) findViewById(R.id.pdf_title);
        titleView.setText(fileName);
        progressBar = (ProgressBar) findViewById(R.id.message_progressBar);
        messageView = (TextView) findViewById(R.id.message_tv);
        tipLayout = (RelativeLayout) findViewById(R.id.tip_rl);
        // Only one of the two bars is made visible here; the other keeps the visibility set in the
        // layout.
        if (!signatureMode) tipLayout.setVisibility(View.VISIBLE);
        else shareButton.setVisibility(View.VISIBLE);
        signatureLayout = (RelativeLayout) findViewById(R.id.signature_rl);
        signatureView = (SignatureView) findViewById(R.id.signature_view);
        clearButton = (Button) findViewById(R.id.clear_button);
        saveButton = (Button) findViewById(R.id.save_button);
        clearButton.setOnClickListener(this::onClearClicked);
        saveButton.setOnClickListener(this::onSaveClicked);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Enables pinch zoom without on-screen controls and fits the page to the screen width. It
        // also lets the file-based viewer page run JavaScript and read other file urls, such as
        // the local PDF path passed to it, while universal access from file urls stays off.
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);          //support zoom
        settings.setBuiltInZoomControls(true);  //set zoom controls
        settings.setDisplayZoomControls(false); //get rid of zoom controls
        settings.setUseWideViewPort(true);      //wide Viewport
        settings.setLoadWithOverviewMode(true); // load Overview Mode
        settings.setJavaScriptEnabled(true);    //enable javaScript
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // The PDF fetch starts in all three branches. On API 23 to 32 without both storage grants,
        // the prompt (code 11) is shown and the fetch begins at once, without waiting for the
        // answer.
        int readsoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writesoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readsoragePermission == PackageManager.PERMISSION_GRANTED && writesoragePermission == PackageManager.PERMISSION_GRANTED) {
            downloadFile(url);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
            downloadFile(url);
        } else downloadFile(url);
        // setOnScrollChangeListener exists from API 23, so below that level scrolling never
        // reveals the signature pad.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Content height times scale is the rendered document height in pixels. When
                    // that height minus the visible bottom edge (height plus scrollY) is at most
                    // 10, the end has been reached. Example: 2000 x 1.5 = 3000; with height 1200
                    // and scrollY 1795 the difference is 5, so the pad appears and the tip bar
                    // goes.
                    if (getWebView(V9EbillPdfViewerActivity.this).getContentHeight() * getWebView(V9EbillPdfViewerActivity.this).getScale() - (getWebView(V9EbillPdfViewerActivity.this).getHeight() + getWebView(V9EbillPdfViewerActivity.this).getScrollY()) <= 10 && !signatureMode) {
                        getSignatureLayout(V9EbillPdfViewerActivity.this).setVisibility(View.VISIBLE);
                        getTipLayout(V9EbillPdfViewerActivity.this).setVisibility(View.GONE);
                    }
                }
            });
        }
        downloadReceiver = new DownloadCompleteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Write permission is checked only up to API 32; on newer versions the
                // confirmation dialog opens directly.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(getContext(V9EbillPdfViewerActivity.this), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(V9EbillPdfViewerActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, getRequestCode(V9EbillPdfViewerActivity.this));
                } else {
                    dialog();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped because unregisterReceiver throws IllegalArgumentException when the receiver
            // is not registered.
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant does nothing here, so the user taps share again to reach the dialog. A denial,
        // or an empty result from a cancelled prompt, shows the settings dialog.
        if (requestCode == this.requestCode) {
            // 请求权限结果回调
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // 用户拒绝权限
                    showPermissionDeniedDialog();
                }
            } else {
                showPermissionDeniedDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * A non-cancelable prompt: the positive button opens this app's system settings page so
     * storage access can be granted there, and the negative button only closes it.
     */
    public void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permisson_request));
        builder.setMessage(getString(R.string.permisson_intro));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.create().show();
    }

    /**
     * The path is appended unencoded as the viewer page's file query parameter, so any characters
     * in it are passed as they stand.
     */
    public void loadPdf(final String url) {
        Log.e(V9EbillPdfViewerActivity.class.getSimpleName(), "url>" + url);
        webView.loadUrl("file:///android_asset/viewer.html?file=" + url);
    }

    /**
     * Called on every timer tick. The single ProgressDialog is created on first use and kept, and
     * its content view is re-inflated each time with the new title. Nothing is shown while the
     * activity is finishing.
     */
    public void showDialg(String title) {
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(V9EbillPdfViewerActivity.this);
            }
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            progressDialog.show();
            View dialogView = LayoutInflater.from(context).inflate(R.layout.body_progressdialog, null);
            TextView titleView = (TextView) dialogView.findViewById(R.id.title);
            titleView.setText(title);
            progressDialog.setContentView(dialogView);
        }
    }

    /**
     * Confirmation before the share download. The view with id cancel is relabelled to start a
     * DownloadManager download of url and then close the dialog; the view with id delete only
     * closes it.
     */
    public void dialog() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_delete_dialog, null);
        TextView one = (TextView) dialogView.findViewById(R.id.delete);
        TextView two = (TextView) dialogView.findViewById(R.id.cancel);
        TextView t1 = (TextView) dialogView.findViewById(R.id.title1);
        TextView t2 = (TextView) dialogView.findViewById(R.id.title2);
        TextView t3 = (TextView) dialogView.findViewById(R.id.title3);
        one.setText("下次再说");
        one.setTextColor(getResources().getColor(R.color.colorTextG4));
        two.setText("立即下载");
        two.setTextColor(getResources().getColor(R.color.blue));
        t1.setText("请等待PDF电子版收据加载好之后再点击分享，该分享需要下载此文件");
        t2.setText("您确定要下载吗?");
        t3.setVisibility(View.GONE);
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(V9EbillPdfViewerActivity.this, getUrl(V9EbillPdfViewerActivity.this), null, null);
                getDialog(V9EbillPdfViewerActivity.this).dismiss();
            }
        });
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog(V9EbillPdfViewerActivity.this).dismiss();
            }
        });
        // The custom view is set after show(), replacing the content of the empty AlertDialog.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Uses BigDecimal so rounding to scale decimal places is exact; ROUND_HALF_DOWN sends exact
     * ties down. Example: 1572864 / 1048576 at scale 2 is 1.50, and 1500000 / 1048576 is 1.43. A
     * zero divisor makes BigDecimal throw ArithmeticException.
     */
    public double div(int value1, int value2, int scale) {
        //如果精确范围小于0，抛出异常信息
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(String.valueOf(value1));
        BigDecimal b2 = new BigDecimal(String.valueOf(value2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_DOWN).doubleValue();
    }


    public int[] getBytesAndStatus(long downloadId) {
        // The array stays {-1, -1, 0} when no row matches the id.
        int[] bytesAndStatus = new int[]{-1, -1, 0}; //bytes: index=0,total: index=1,status: index=2
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                // Values are read as int because they travel in Message's int arg fields;
                // DownloadManager reports the total size as -1 until the length is known.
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
     * Created with the field initialisers on the main thread, so it handles messages there and can
     * update the dialog. Message 1 carries bytes so far in arg1 and total bytes in arg2, shown in
     * MB, for example 524288 and 2097152 give 0.5M/2.0M.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showDialg("下载进度: \n" + div(msg.arg1, 1024 * 1024, 2) + "M/" + div(msg.arg2, 1024 * 1024, 2) + "M");
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 10 the returned data uri is passed to loadPdf in place of the
        // downloaded copy; if there is no uri, the viewer is left unchanged.
        if (resultCode == RESULT_OK && requestCode == 10) {
            if (data.getData() == null) {
                Log.e(V9EbillPdfViewerActivity.class.getSimpleName(), "onActivityResult: 没有加载到 文件");
                return;
            }
            loadPdf(data.getData().toString());
        }
    }

    /**
     * Posts signatureFile and receiptNo through StringBodyRequest on the shared Volley queue. A
     * JSON code of 0 shows the server message and closes the activity. Any other code shows the
     * message and leaves the pad open for another try. Unparsable JSON or a missing field shows
     * the generic failure toast.
     */
    public void startSignature() {
        Log.i("startSignature", "startSignature");
        RequestParams params = new RequestParams();
        params.putFile("signatureFile", signatureFile);
        params.put("receiptNo", receiptNo);
        String url = "https://api.company.example/apiv3/app/ebill/receipt/signature";
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        StringBodyRequest request = new StringBodyRequest(Request.Method.POST, params, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jacksonObj;
                        Log.i("code=", response);
                        jacksonObj = new JSONObject(response);
                        int code = jacksonObj.getInt("code");  //返回结果码
                        if (code == 0) {
                            String msg = jacksonObj.getString("message");
                            Toast.makeText(getContext(V9EbillPdfViewerActivity.this), msg, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            String error = jacksonObj.getString("message");
                            Toast.makeText(getContext(V9EbillPdfViewerActivity.this), error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ee) {
                        ToastUtil.showCenterToast(getContext(V9EbillPdfViewerActivity.this), getString(R.string.input_submit_failed));
                        ee.printStackTrace();
                    }
                } else
                    Toast.makeText(getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // The timeout is 60000 ms (6 x 10000) with one retry. Volley adds the timeout times the
        // multiplier of 1, so the retry may wait 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(6 * 10000, 1, 1));
        CrashApplication.getHttpQueue().add(request);
    }

    public final void onClearClicked(View v) {
        signatureView.clear();
    }

    public final void onSaveClicked(View v) {
        saveSignature();
    }

    /**
     * A drawn signature is required; otherwise only a prompt toast appears and nothing is saved or
     * sent.
     */
    public final void saveSignature() {
        if (!signatureView.getSigstatus()) {
            Toast.makeText(this, "请先手写签名", Toast.LENGTH_SHORT).show();
            return;
        }
        //获取签名得到Bitmap图片
        Bitmap bitmap = Bitmap.createBitmap(signatureView.getWidth(), signatureView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        signatureView.draw(canvas);
        File f = new File(Environment.getExternalStorageDirectory().getPath());
        if (!f.exists()) {
            f.mkdir();
        }
        // A random UUID name keeps each save from overwriting an earlier signature image.
        String fname = UUID.randomUUID().toString() + ".jpg";
        signatureFile = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/", fname);
        // try-with-resources closes the stream; if the write fails, the upload is not attempted.
        try (OutputStream out = new FileOutputStream(signatureFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        //将图片存入相册
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(signatureFile);
        intent.setData(uri);
        sendBroadcast(intent);
        startSignature();
    }

    /**
     * Uses the text after the last slash as the local name, for example .../receipts/R123.pdf
     * becomes R123.pdf; a url with no slash is used whole. On success the spinner and message are
     * hidden and the saved path is opened in the viewer. On failure only a toast appears and the
     * spinner stays.
     */
    public void downloadFile(String urlStr) {
        String fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
        File file = new File(this.getFilesDir(), fileName);
        Log.e(V9EbillPdfViewerActivity.class.getSimpleName(), "downloadFile: " + file.getAbsolutePath());
        new FileDownloadTask(file, new FileDownloadTask.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                Log.e(V9EbillPdfViewerActivity.class.getSimpleName(), "onDownloading: " + progress);

            }

            @Override
            public void onSuccess(String path) {
                getProgressBar(V9EbillPdfViewerActivity.this).setVisibility(View.GONE);
                getMessageView(V9EbillPdfViewerActivity.this).setVisibility(View.GONE);
                loadPdf(path);
            }

            @Override
            public void onFailure(String errorMessage) {
                Log.e(V9EbillPdfViewerActivity.class.getSimpleName(), "onDownloadFailed: " + errorMessage);
                Toast.makeText(V9EbillPdfViewerActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }).execute(urlStr);
    }

    /**
     * Static accessors that return fields of the given activity; the anonymous listeners in this
     * class read state through them.
     */
    public static int getRequestCode(V9EbillPdfViewerActivity v) {
        return v.requestCode;
    }

    public static AlertDialog getDialog(V9EbillPdfViewerActivity v) {
        return v.dialog;
    }

    public static Context getContext(V9EbillPdfViewerActivity v) {
        return v.context;
    }

    public static void startDownload(V9EbillPdfViewerActivity v, String url, String dir, String fileName) {
        v.startDownload(url, dir, fileName);
    }

    public static long getDownloadId(V9EbillPdfViewerActivity v) {
        return v.downloadId;
    }

    public static Boolean getSignatureMode(V9EbillPdfViewerActivity v) {
        return v.signatureMode;
    }

    public static Handler getHandler(V9EbillPdfViewerActivity v) {
        return v.handler;
    }

    public static ProgressBar getProgressBar(V9EbillPdfViewerActivity v) {
        return v.progressBar;
    }

    public static TextView getMessageView(V9EbillPdfViewerActivity v) {
        return v.messageView;
    }

    public static WebView getWebView(V9EbillPdfViewerActivity v) {
        return v.webView;
    }

    public static ProgressDialog getProgressDialog(V9EbillPdfViewerActivity v) {
        return v.progressDialog;
    }

    public static RelativeLayout getSignatureLayout(V9EbillPdfViewerActivity v) {
        return v.signatureLayout;
    }

    public static Timer getTimer(V9EbillPdfViewerActivity v) {
        return v.timer;
    }

    public static RelativeLayout getTipLayout(V9EbillPdfViewerActivity v) {
        return v.tipLayout;
    }

    public static String getUrl(V9EbillPdfViewerActivity v) {
        return v.url;
    }


    /**
     * Enqueues the share copy into the public Downloads folder and shows notifications while it
     * runs and when it completes. The download may use metered and roaming networks. Polling then
     * starts for the new id.
     */
    public final void startDownload(String url, String dir, String fileName) {
        DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(url));
        downloadRequest.allowScanningByMediaScanner();
        //表示下载进行中和下载完成的通知栏是否显示。默认只显示下载中通知。
        //VISIBILITY_VISIBLE_NOTIFY_COMPLETED表示下载完成后显示通知栏提示。
        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadRequest.setAllowedOverMetered(true);
        downloadRequest.setVisibleInDownloadsUi(false);
        downloadRequest.setAllowedOverRoaming(true);
        // Example: receiptNo R123 gives 电子收据-R123.pdf; a null receiptNo puts the text null in the
        // name.
        String str = "电子收据-" + receiptNo + ".pdf";
        File file1 = new File(Environment.getExternalStorageDirectory() + "/download/" + str);
        // Deletes an earlier copy of the same receipt's file before the new request is enqueued.
        if (file1.isFile() && file1.exists()) {
            file1.delete();
        }
        //设置文件的保存的位置
        downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, str);
        //下载管理Id
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(downloadRequest);
        // Only one poller runs: any earlier timer is stopped before this download's timer starts.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                int[] bytesAndStatus = getBytesAndStatus(downloadId);
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = bytesAndStatus[0];
                msg.arg2 = bytesAndStatus[1];
                handler.sendMessage(msg);
                Log.i("size=", bytesAndStatus[0] + "   " + bytesAndStatus[1]);
            }
        };
        // Runs first at once and then every 1000 ms on the Timer thread. The task only queries and
        // posts, leaving UI work to the handler.
        timer.schedule(task, 0, 1000);
    }
}
