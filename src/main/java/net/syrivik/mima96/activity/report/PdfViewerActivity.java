/*
 * Downloads a PDF named by the "url" extra into app-internal storage and shows it in a WebView
 * through a bundled viewer page. onCreate wires the back button and title, configures the WebView,
 * checks storage permissions and calls downloadFile. The success callback of downloadFile hides
 * the progress views and passes the local path to loadPdf. onActivityResult can also pass a picked
 * document URI to loadPdf.
 */
package net.syrivik.mima96.activity.report;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.util.FileDownloadTask;

import java.io.File;

import androidx.annotation.Nullable;

import net.syrivik.mima96.R;

public class PdfViewerActivity extends AppCompatActivity {

    /**
     * The only request code onActivityResult acts on; results with any other code, or without
     * RESULT_OK, are ignored.
     */
    private static final int FILE_SELECT_REQUEST = 10;

    public WebView webView;
    public String url = "";
    public String name = "";
    public TextView titleText;
    public ProgressBar progressBar;
    public TextView messageText;
    public ImageButton backButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_main);
        url = getIntent().getStringExtra("url");
        name = getIntent().getStringExtra("name");
        webView = findViewById(R.id.pdf_web_view);
        backButton=findViewById(R.id.back_btn);
        titleText = findViewById(R.id.pdf_title);
        titleText.setText(name);
        progressBar = findViewById(R.id.message_progressBar);
        messageText = findViewById(R.id.message_tv);
     

        // Set up back button listener
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Enable zoom and navigation
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        settings.setUseWideViewPort(true); // 设置页面宽度
        settings.setLoadWithOverviewMode(true); // 使用概览模式


        // Enable JavaScript
        settings.setJavaScriptEnabled(true);
        // File access lets the viewer page, itself loaded from a file URL, read the downloaded
        // file by path. Universal access from file URLs stays off.
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(false);

        /////////授权request permission//////////
        // 未授权时，在 API 23 到 32 之间请求存储权限
        int read = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
        int write = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if(read==PackageManager.PERMISSION_GRANTED&&write==PackageManager.PERMISSION_GRANTED){
            this.downloadFile(url);
        }else{
            int sdk = Build.VERSION.SDK_INT;
            if(sdk>=23&&sdk<=32){
                this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 0x000B);
            }
            // downloadFile runs in both branches. The permission request does not block, and the
            // download does not wait for its answer; the target file lies under getFilesDir().
            this.downloadFile(url);
        }


    }



    public void loadPdf(String filePath) {
        Log.e(PdfViewerActivity.class.getSimpleName(), "url>" + filePath);
        // Uri.encode escapes the whole path as one query value; for example, /data/x/a b.pdf
        // becomes %2Fdata%2Fx%2Fa%20b.pdf, so slashes and spaces stay inside the file parameter.
        webView.loadUrl("file:///android_asset/viewer.html?file=" + Uri.encode(filePath));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || requestCode != FILE_SELECT_REQUEST) {
            return;
        }
        if (data.getData() == null) {
            Log.e(PdfViewerActivity.class.getSimpleName(), "onActivityResult: 没有加载到 文件");
            return;
        }
        Uri uri = data.getData();
        // A picked content URI goes through the same loadPdf entry point as a downloaded file
        // path.
        loadPdf(uri.toString());
    }

    /**
     * 下载文件
     **/
    public  void downloadFile(String fileUrl)  {
        // 构造文件路径
        String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
        // The file name is everything after the last slash, so a url ending in /docs/r1.pdf is
        // saved as r1.pdf. A url with no slash is used whole, since lastIndexOf returns -1 and -1
        // + 1 is 0.
        File file = new File(getFilesDir(), fileName);
        Log.e(PdfViewerActivity.class.getSimpleName(), "downloadFile: "+file.getAbsolutePath() );
        new FileDownloadTask(file, new FileDownloadTask.DownloadListener() {
            @Override
            public void onSuccess(String filePath) {
                // The progress bar and message are hidden only on success. On failure they stay
                // visible and a toast shows the message.
                progressBar.setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);
                loadPdf(filePath);
            }

            @Override
            public void onFailure(String message) {
                Log.e(PdfViewerActivity.class.getSimpleName(), "onDownloadFailed: "+message );
                Toast.makeText(PdfViewerActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int progress) {
                // Progress values are only logged; no view is updated here.
                Log.e(PdfViewerActivity.class.getSimpleName(), "onDownloading: "+progress );
            }
        }).execute(fileUrl);
    }

}
