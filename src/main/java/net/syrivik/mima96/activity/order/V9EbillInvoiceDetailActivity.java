/*
 * Shows the details of one e-invoice that arrives as a serialized intent extra, and renders its
 * PDF in a WebView. To do that, it first fetches the PDF into app-private storage and then opens
 * it in a bundled viewer page. The user can also share the PDF through the system DownloadManager
 * or ask the server to email it. onCreate reads the invoice, then calls initView (looks up views,
 * starts the PDF fetch, registers the completion receiver), bindEvents and initData, in that
 * order. During a share, a Timer polls DownloadManager every second and posts progress to the
 * main-thread handler. The completion receiver stops the polling and opens a share chooser. The
 * email and download paths share a single ProgressDialog.
 */
package net.syrivik.mima96.activity.order;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;

import app.util.FileDownloadTask;
import app.util.RequestParams;
import util.StatusBarHelper;
import app.util.StringBodyRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import ly.count.android.sdk.Countly;

import java.io.File;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.ebill.EbillInvoice;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import androidx.core.app.ActivityCompat;

/**
 * The invoice field must be set before initView runs, because the view setup branches on its
 * status and PDF URL.
 */
public class V9EbillInvoiceDetailActivity extends Activity{
    /**
     * This code tags the write-storage request made by the download button, and
     * onRequestPermissionsResult matches on it. The read/write request in initView uses code 11
     * instead, so its result goes to super.
     */
    public int requestCode=2;
    public ImageButton backButton;
    public Button downloadButton;
    public Button emailButton;
    public LinearLayout linearLayout;
    public Context context;
    public int memberId;
    public EbillInvoice invoice;
    public TextView statusText;
    public ImageView statusImage;
    public TextView invoiceTitleText;
    public TextView taxNoText;
    public TextView invoiceContentText;
    public TextView vatCompanyAddressText;
    public TextView vatTelephoneText;
    public TextView vatBankNameText;
    public TextView vatBankAccountText;
    public TextView invoiceContentHeader;
    public TextView amountText;
    public TextView createdAtText;
    public TextView emailText;
    public TextView invoiceTypeText;
    public RelativeLayout pdfLayout;
    public LinearLayout taxNoLayout;
    public LinearLayout vatMoreLayout;
    public WebView pdfWebView;
    /**
     * Each call to dialog() replaces this confirmation dialog, and both of its buttons dismiss it.
     */
    public AlertDialog alertDialog;
    public View dialogView;
    /**
     * The email request, download progress and completion receiver all reuse this one lazily
     * created dialog; onDestroy dismisses it if it is still showing.
     */
    public ProgressDialog progressDialog;
    /**
     * This is assigned only in startDownload, so getBytesAndStatus can only run after a download
     * has been enqueued.
     */
    public DownloadManager downloadManager;
    public DownloadCompleteReceiver receiver;
    /**
     * The receiver compares broadcasts against this ID so that completions of unrelated downloads
     * are ignored.
     */
    public long downloadId;//下载任务ID
    /**
     * Each startDownload call replaces this polling timer; completion and onDestroy cancel it.
     */
    public Timer timer;
    /**
     * 广播接受者，接收下载状态
     */
    public class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                //判断是否下载完成的广播
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    //获取下载的文件id
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // A broadcast without the extra yields -1, which never matches an ID returned
                    // by enqueue, so it is dropped here.
                    if (downloadId != V9EbillInvoiceDetailActivity.this.downloadId) {
                        return;
                    }
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    String type = downloadManager.getMimeTypeForDownloadedFile(downloadId);
                    TextUtils.isEmpty(type);
                    // Once the download has ended there is nothing more to report, so polling
                    // stops before the progress dialog is closed.
                    if (timer!=null){
                        timer.cancel();
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Uri url = downloadManager.getUriForDownloadedFile(downloadId);
                    // 下载失败时没有可分享的文件
                    if (url == null) {
                        return;
                    }
                    //分享下载的文件
                    Intent shareIntent2 = new Intent(android.content.Intent.ACTION_SEND);
                    // The content URI from DownloadManager is attached as the stream, so the
                    // receiving app reads the file through it.
                    shareIntent2.putExtra(Intent.EXTRA_STREAM,url);
                    Log.i("url=",url.getPath());
                    shareIntent2.setType("*/*");//此处可发送多种文件
                    // Wrapping the intent in a chooser makes the user pick a target app every
                    // time.
                    startActivity(Intent.createChooser(shareIntent2, "分享到"));
                }
            }
        }
    }

    /**
     * This must run after initView, because every listener is set on a view that initView looks
     * up.
     */
    public void bindEvents() {
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The storage permission is checked only up to API 32 (S_V2); newer devices go
                // straight to the confirmation dialog. A granted request comes back with code 2
                // and reopens dialog().
                if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.S_V2&&ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(V9EbillInvoiceDetailActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                } else {
                    dialog();
                }
            }
        });
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail();
            }
        });
    }
    /**
     * This reuses a shared two-button layout: the "delete" view becomes "later" and only
     * dismisses, while the "cancel" view becomes "download now".
     */
    public void dialog(){
        dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_delete_dialog, null);
        TextView delete = (TextView) dialogView.findViewById(R.id.delete);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
        TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
        TextView title3 = (TextView) dialogView.findViewById(R.id.title3);
        delete.setText("下次再说");
        delete.setTextColor(getResources().getColor(R.color.colorTextG4));
        cancel.setText("立即下载");
        cancel.setTextColor(getResources().getColor(R.color.blue));
        title1.setText("请等待PDF电子版发票加载好之后再点击分享，该分享需要下载此文件");
        title2.setText("您确定要下载吗?");
        title3.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the invoice's PDF URL matters to startDownload; the file name there is
                // built from the invoice number.
                startDownload(invoice.getInvoicePdf(), null, null);
                alertDialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        alertDialog.show();
        // The custom view is set after show(), once the dialog window exists, so that it replaces
        // the default AlertDialog content.
        alertDialog.setContentView(dialogView);
    }
    /**
     * 提供精确的除法运算，结果按指定小数位舍入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 小数点后保留几位
     * @return 舍入后的结果
     */
    public double div(int v1, int v2, int scale) {
        // A scale of zero is accepted and a negative scale is rejected; a zero divisor would make
        // divide throw ArithmeticException.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // Going through String.valueOf keeps the ints exact. For example, div(1572864, 1048576, 2)
        // gives 1.5, and HALF_DOWN turns an exact tie like 1.125 into 1.12.
        BigDecimal m1 = new BigDecimal(String.valueOf(v1));
        BigDecimal m2 = new BigDecimal(String.valueOf(v2));
        //m1通过方法divide来除m2
        double result = m1.divide(m2, scale, BigDecimal.ROUND_HALF_DOWN)
                .doubleValue();
        return result;
    }
    public int[] getBytesAndStatus(long downloadId) {
        // The slots are bytes so far, total bytes and status. The defaults -1, -1 and 0 remain
        // when no row matches the ID.
        int[] b = {-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query()
                .setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            // If the ID is unknown, moveToFirst returns false and the defaults are returned.
            // DownloadManager reports a total of -1 until the size is known.
            if (c != null && c.moveToFirst()) {
                b[0] = c.getInt(c
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                b[1] = c.getInt(c
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                b[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // The finally block closes the cursor even if getColumnIndexOrThrow throws.
            if (c != null) {
                c.close();
            }
        }

        return b;
    }
    /**
     * 将该应用的下载ID开启对应的下载任务
     */
    public final void startDownload(String url,String name,String version) {
        DownloadManager.Request request;
        request = new DownloadManager.Request(Uri.parse(url));
        //创建一个下载请求
        //允许MediaScanner扫描下载完成的文件，将信息导入媒体库
        request.allowScanningByMediaScanner();
        //下载中及下载完成后都在通知栏显示
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        //允许跳过计量网络。计量网络一般指消耗用户流量的网络，比如2G/3G移动流量等。
        request.setAllowedOverMetered(true);
        //设置是否将下载任务显示在系统的下载管理界面
        request.setVisibleInDownloadsUi(false);

        //设置该下载是否可以穿过漫游(roaming)网络
        request.setAllowedOverRoaming(true);

        //该方法不能指定目标文件的路径。最终文件的完整路径为 Environment.getExternalStoragePublicDirectory(type).getPath() + "/" + subPath。
        String filename = "发票-"+ invoice.getEbillNo() + ".pdf";
        // Any file already at this path is deleted before enqueueing, so it is not left over from
        // an earlier download of the same invoice.
        File file = new File(Environment.getExternalStorageDirectory() + "/download/" + filename);
        if(file.isFile() && file.exists()){
            file.delete();
        }
        // The target name comes from the invoice number; for example, the number A1 gives
        // 发票-A1.pdf in the public Downloads directory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        //下载状态第一步
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // The returned ID is stored so that both the polling task and the receiver refer to this
        // download.
        downloadId = downloadManager.enqueue(request);
        // Cancelling the previous timer keeps repeated taps from leaving several pollers running.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The task runs on the timer's own thread, so it only queries and then hands the numbers
        // to the handler, which updates the UI on the main thread.
        TimerTask task=new TimerTask() {
            @Override
            public void run() {
                int[] bytesAndStatus = getBytesAndStatus(downloadId);
                //bytesAndStatus[0]为已下载字节数，bytesAndStatus[1]为文件总大小
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = bytesAndStatus[0];
                msg.arg2 = bytesAndStatus[1];
                handler.sendMessage(msg);
                Log.i("size=",bytesAndStatus[0]+"   "+bytesAndStatus[1]);
            }
        };
        // The first poll runs immediately, and then every 1000 ms until cancel() is called.
        timer.schedule(task,0,1000);

    }
    /**
     * The handler has no explicit Looper, so it binds to the thread that constructs the activity
     * (the main thread). Message 1 carries downloaded and total bytes. For example, 3145728 and
     * 5242880 display as 3.0M/5.0M, and the initial -1 values both display as 0.0M.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    int size = msg.arg1;
                    // Every tick calls showDialg(String), which inflates and sets a fresh content
                    // view on the same dialog.
                    showDialg("下载进度: \n" +div(size, 1024 * 1024, 2) + "M/"+
                            div(msg.arg2, 1024 * 1024, 2) + "M");

                    //刷新进度
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * This must run after initView, because every TextView and layout it fills is looked up there.
     */
    public void initData(){
        invoiceTitleText.setText(invoice.getInvoiceTitle());
        taxNoText.setText(invoice.getInvoiceTaxNo());
        // For type "1", the extra VAT block is made visible and filled in. Any other type only
        // sets the label and leaves that block at its layout default.
        if("1".equals(invoice.getInvoiceType())){
            invoiceTypeText.setText("增值税电子专用发票");
            vatMoreLayout.setVisibility(View.VISIBLE);
            vatBankAccountText.setText(invoice.getVatBankAccount());
            vatBankNameText.setText(invoice.getVatBankName());
            vatCompanyAddressText.setText(invoice.getVatCompanyAddress());
            vatTelephoneText.setText(invoice.getVatTelephone());
        }else{
            invoiceTypeText.setText("增值税电子普通发票");
        }
        // The tax-number row is shown or hidden explicitly in both branches, so its XML default
        // does not matter.
        if(invoice.getEnterprise()) {
            taxNoLayout.setVisibility(View.VISIBLE);
        }else{
            taxNoLayout.setVisibility(View.GONE);
        }
        invoiceContentText.setText(invoice.getInvoiceContent());
        // The amount is shown with the 元 suffix appended to whatever string the invoice returns.
        amountText.setText(invoice.getInvoiceAmount()+"元");
        createdAtText.setText(invoice.getCreatedAt());
        emailText.setText(invoice.getEmail());
    }
    public void initView() {
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        statusImage = (ImageView) findViewById(R.id.detail_status_iv);
        statusText = (TextView) findViewById(R.id.detail_status_tv);
        invoiceContentHeader = (TextView) findViewById(R.id.detail_invoiceContent);
        // Only status "1" changes the icon, text and color; every other status keeps the defaults
        // from the layout.
        if("1".equals(invoice.getStatus())){
            statusImage.setImageResource(R.drawable.radio_selected);
            statusText.setText("开票成功");
            statusText.setTextColor(getResources().getColor(R.color.purple));
        }
        invoiceContentHeader.setText(invoice.getInvoiceContent());
        //加入pdf
        pdfLayout = (RelativeLayout) findViewById(R.id.pdf_rl);
        pdfWebView = (WebView) findViewById(R.id.pdf_web_view);
        downloadButton = (Button) findViewById(R.id.download_btn);
        emailButton = (Button) findViewById(R.id.email_btn);
        // 配置 WebView 设置
        if(StringUtils.isNotBlank(invoice.getInvoicePdf())) {
            WebSettings webSettings = pdfWebView.getSettings();
            webSettings.setSupportZoom(true); // 是否支持缩放
            webSettings.setBuiltInZoomControls(true); // 是否显示缩放按钮
            webSettings.setDisplayZoomControls(false); // 是否显示缩放控制条
            webSettings.setUseWideViewPort(true); // 设置适应屏幕大小
            webSettings.setLoadWithOverviewMode(true); // 设置自动缩放进入适应屏幕模式
            // The bundled viewer page needs JavaScript and file access to read the local PDF path
            // it receives.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            // 检查权限并请求权限，如果未授权
            int hasReadStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The PDF is fetched on both paths, because loadPdf writes to app-private storage. The
            // permission request is made only on API 23 to 32, and its code 11 is not handled
            // here.
            if (hasReadStoragePermission == PackageManager.PERMISSION_GRANTED && hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
                // 权限已经被授予，可以执行需要权限的操作
                String pdfUrl = invoice.getInvoicePdf();
                loadPdf(pdfUrl);
            } else {
                // 权限尚未被授予，需要请求权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&Build.VERSION.SDK_INT <=Build.VERSION_CODES.S_V2) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                }
                String pdfUrl = invoice.getInvoicePdf();
                loadPdf(pdfUrl);
            }

        }else{
            pdfLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            emailButton.setVisibility(View.GONE);
        }
        //加入其余字段
        invoiceTypeText = (TextView) findViewById(R.id.invoiceType_tv);
        invoiceTitleText = (TextView) findViewById(R.id.invoiceTitle_tv);
        taxNoText = (TextView) findViewById(R.id.invoiceTaxNo_tv);
        vatBankAccountText = (TextView) findViewById(R.id.vatBankAccount_tv);
        vatBankNameText = (TextView) findViewById(R.id.vatBankName_tv);
        vatCompanyAddressText = (TextView) findViewById(R.id.vatCompanyAddress_tv);
        vatTelephoneText = (TextView) findViewById(R.id.vatTelephone_tv);
        invoiceContentText = (TextView) findViewById(R.id.invoiceContent_Tv);
        amountText = (TextView)findViewById(R.id.invoiceAmount_Tv);
        createdAtText = (TextView)findViewById(R.id.invoiceCratedAt_Tv);
        emailText = (TextView)findViewById(R.id.email_tv);
        taxNoLayout = (LinearLayout)findViewById(R.id.invoiceTaxNo_ll);
        vatMoreLayout = (LinearLayout)findViewById(R.id.vat_more_ll);

        //下载状态第二步
        receiver=new DownloadCompleteReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(receiver,intentFilter,RECEIVER_EXPORTED);


    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_ebill_invoice_detail);
        StatusBarHelper.setStatusBar(this, true);
        memberId = CrashApplication.getInstance().getMemberId();
        context = this;
        // The invoice comes from the "invoice" serializable extra. The three init calls that
        // follow depend on it and on each other's order.
        invoice = (EbillInvoice) getIntent().getSerializableExtra("invoice");
        initView();
        bindEvents();
        initData();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        //下载状态第四步
        try {
            // Unregistering throws if the receiver was never registered, for example when initView
            // failed before reaching that point. The try keeps onDestroy from crashing in that
            // case.
            unregisterReceiver(receiver);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Cancelling the timer stops the polling from posting progress to the handler after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the download button's request (code 2) is handled here: a grant opens the download
        // dialog and a denial explains how to enable the permission.
        if (requestCode == this.requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialog();
            } else {
                showPermissionDeniedDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside it, so the user must choose between
     * opening this app's settings page or dismissing it.
     */
    public void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permisson_request));
        builder.setMessage(getString(R.string.permisson_intro));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = null;
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    @Override
    public void onStart() {
        super.onStart();
        // The Countly session is tied to onStart and onStop, so time is counted only while the
        // activity is visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
    /**
     * The keyboard is hidden only when a focused view with a window token exists. Tapping the root
     * layout calls this method.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        /* 隐藏键盘 */
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                /* 隐藏当前焦点控件对应的键盘 */
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    //email
    public void sendEmail(){
        //执行请求
        showDialg();
        String url=UrlBuilder.appendAppParams("https://api.invoice-service.example/apiv3/app/ebill/invoice/sendEmail?ebillNo="+ invoice.getEbillNo()+"&toEmail="+Uri.encode(invoice.getEmail()));
        Log.i("url=",url);
        RequestParams params=new RequestParams();
        Log.i("params=",params.toString());
        // The request is a GET with empty RequestParams. A JSON reply holding an int "code" and a
        // string "message" shows the server's message whatever the code is; any parse failure
        // shows the generic failure text instead.
        Request<String> req = new StringBodyRequest(Request.Method.GET,params,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Log.i("result=",result);
                if (result != null) {
                    try {
                        Log.i("code=",result);
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        progressDialog.dismiss();
                        Toast.makeText(context, json.getString("message"),Toast.LENGTH_SHORT).show();
                        return;
                    } catch (Exception e){
                        ToastUtil.showCenterToast(context,getString(R.string.input_submit_failed));
                        progressDialog.dismiss();
                        e.printStackTrace();
                        return;
                    }

                } else {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.input_submit_failed,Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors close the shared dialog and show the same generic failure
                // toast.
                error.printStackTrace();
                downloadButton.setEnabled(true);
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.input_submit_failed,Toast.LENGTH_SHORT).show();
            }
        });
        //设置请求超时时间
        req.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

        // The request goes into the app-wide Volley queue, which delivers both callbacks on the
        // main thread.
        CrashApplication.getHttpQueue().add(req);
    }
    /**
     * 显示对话框
     */
    public void showDialg() {
        // The shared dialog is created lazily here, and this variant resets it to the standard
        // "submitting" message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }
    public void showDialg(String str) {
        // Nothing is shown while the activity is finishing, so no dialog window is opened on a
        // dying activity.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            // The dialog background is made transparent so that only the inflated progress layout
            // is visible; its content is set after show().
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.show();
            View view = LayoutInflater.from(context).inflate(R.layout.body_progressdialog, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(str);
            progressDialog.setContentView(view);
        }
    }
    public void showPdf(String pdfFile){
        Log.e(V9EbillInvoiceDetailActivity.class.getSimpleName(),"url>" + pdfFile);
        // The local file path is passed as the "file" query parameter of the bundled viewer page,
        // which renders the PDF inside the WebView.
        pdfWebView.loadUrl("file:///android_asset/viewer.html?file=" + pdfFile); // 在本地 viewer 页面中打开 PDF 文件

    }

    public void loadPdf(String url){

        // 创建文件对象，这里假设使用应用的私有存储区域存储文件
        String fileName = url.substring(url.lastIndexOf("/")+1);
        File file = new File(this.getFilesDir(), fileName);
        Log.e(V9EbillInvoiceDetailActivity.class.getSimpleName(),"downloadFile: " + file.getAbsolutePath());
        // 创建下载任务
        FileDownloadTask downloadTask = new FileDownloadTask(file, new FileDownloadTask.DownloadListener() {
            @Override
            public void onSuccess(String filePath) {
                showPdf(filePath);
                // 处理下载成功逻辑
            }

            @Override
            public void onFailure(String errorMessage) {
                // 处理下载失败逻辑
                Log.e(V9EbillInvoiceDetailActivity.class.getSimpleName(),"onDownloadFailed: " + errorMessage);
                Toast.makeText(context, errorMessage,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int progress) {
                // 处理下载进度逻辑
                Log.e(V9EbillInvoiceDetailActivity.class.getSimpleName(),"onDownloading: " + progress);
            }
        });

        // 启动下载任务
        downloadTask.execute(url);
    }
}
