/*
 * Checks a remote JSON file for a newer app version, offers it in a dialog, downloads the APK into
 * the app's external Downloads directory and hands it to the package installer. One background
 * thread fetches the JSON and another streams the APK. Both report through MSG_ codes to the
 * handler, which does all UI work. Flow: checkUpdateFrom fills remoteVersion, versionName,
 * downloadUrl and releaseNotes; MSG_NEW_VERSION then opens showUpdateDialog, whose download button
 * runs showProgressDialog and so downloadTask; MSG_FINISHED calls installApk, which checks
 * signatures first. Fields such as progress and cancelled are written on one thread and read on
 * another.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import net.syrivik.mima96.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftUpdater {
    public static final String APK_NAME = "update.apk"; // APK name
    public String downloadUrl = "";
    public String updateUrl = "https://cdn.example/mobile/android.json"; // update info json

    /**
     * The worker threads send these with sendEmptyMessage, so all data reaches the handler through
     * the fields and not through the Message.
     */
    public static final int MSG_PROGRESS = 1;
    public static final int MSG_FINISHED = 2;
    public static final int MSG_NEW_VERSION = 3;
    public static final int MSG_LATEST = 4;
    private static final int MSG_FAILED = 5;

    public static File apkFile;
    public ProgressBar progressBar;
    public Thread downloadThread;
    public boolean isDownloading = false;
    /**
     * Set by the cancel button on the main thread and checked by downloadTask before each read.
     * The task then stops without sending MSG_FINISHED.
     */
    public boolean cancelled = false;
    public int progress;
    public int remoteVersion = 0;
    public String versionName = "";
    public Context context;
    public String pendingMessage = "";
    public String releaseNotes = "";
    /**
     * The value "index" decides both whether the server flag isCheckIndex is read and whether
     * MSG_LATEST shows a toast.
     */
    public String checkSource = "";
    public JSONObject updateJson;

    public View progressView;
    public TextView statusText;
    public AlertDialog dialog;
    public Button cancelButton;
    /**
     * Streams downloadUrl into apkFile in 1 KB chunks. Each pass reads, recomputes progress and
     * posts MSG_PROGRESS; a read of -1 at end of stream posts MSG_FINISHED. Example: a total of
     * 4096 bytes and a first read of 1024 give (1024/4096)*100 = 25.
     */
    public Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                URL url = new URL(UrlBuilder.backendUrl(downloadUrl));
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int total = conn.getContentLength();
                byte[] buffer = new byte[1024];
                inputStream = conn.getInputStream();
                fileOutputStream = new FileOutputStream(apkFile);
                int numsRead = 0;
                int count = 0;
                while (true) {
                    if (cancelled) {

                        break;
                    }
                    numsRead = inputStream.read(buffer);
                    count += numsRead;
                    progress = (int) (((float) count / total) * 100);
                    handler.sendEmptyMessage(MSG_PROGRESS);
                    if (numsRead > 0)
                        fileOutputStream.write(buffer, 0, numsRead);
                    else {
                        handler.sendEmptyMessage(MSG_FINISHED);
                        break;
                    }
                }
                fileOutputStream.close();
                inputStream.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_FAILED);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_FAILED);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    };

    /**
     * Created with no Looper argument, so it binds to the thread that constructs SoftUpdater,
     * normally the main thread. All view changes run here, because the worker threads may not
     * touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    Log.i("DOWN_UPDATE", String.valueOf(progress));
                    statusText.setText(progress + "%");
                    progressBar.setProgress(progress);
                    break;
                case MSG_FINISHED:
                    Toast.makeText(context, "下载完毕", Toast.LENGTH_SHORT).show();
                    installApk();
                    break;
                case MSG_FAILED:
                    if (dialog != null)
                        dialog.dismiss();
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_NEW_VERSION:
                    showUpdateDialog();
                    break;
                case MSG_LATEST:
                    if (!"index".equals(checkSource)) { // no toast for checks started from "index"
                        Toast.makeText(context, context.getString(R.string.soft_update_no), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Each download goes to the same app-specific file, so FileOutputStream overwrites the
     * previous one. apkFile is static, so it points at the path from the most recent constructor
     * call.
     */
    public SoftUpdater(Context context) {
        super();
        this.context = context;
        apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
    }

    public void installApk() {
        try {
            if (!apkFile.exists())
                return;
            if (!hasSameSigner(apkFile)) {
                apkFile.delete();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 设置intent的数据类型和值（file类型）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = new StringBuilder(context.getApplicationContext().getPackageName())
                        .append(".fileprovider").toString();
                Uri apkUri = FileProvider.getUriForFile(context, authority, apkFile);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(
                        Uri.fromFile(apkFile),
                        "application/vnd.android.package-archive");
            }

            context.startActivity(intent);
            // 结束当前应用程序
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compares signatures with Arrays.equals, so both arrays must hold the same signers in the
     * same order. An unparsable archive, an empty list or any exception counts as a mismatch.
     */
    private boolean hasSameSigner(File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0)
                return false;
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * downloadTask reads downloadUrl when it runs, so a check must have filled it first.
     */
    public void startDownload() {
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    /**
     * The views must be assigned before startDownload, because the first MSG_PROGRESS writes to
     * them. Cancel sets the flag and closes the dialog; the thread stops at its next loop pass.
     */
    public final void showProgressDialog() {
        progressView = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
        progressBar = (ProgressBar) progressView.findViewById(R.id.update_progress);
        statusText = (TextView) progressView.findViewById(R.id.txtStatus);
        cancelButton = (Button) progressView.findViewById(R.id.btn_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(progressView);
        dialog = builder.create();
        dialog.setView(progressView, 0, 0, 0, 0);
        dialog.setCancelable(false);
        dialog.show();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
                dialog.dismiss();
            }
        });

        startDownload();
    }

    /**
     * Shows versionName and the trimmed releaseNotes from the last check. The positive button
     * starts the download; the negative one only closes the dialog.
     */
    public void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.soft_update_title);
        builder.setMessage(context.getString(R.string.soft_update_newversion) + "：" + versionName +
                "\n" + context.getString(R.string.soft_update_content) + "：\n" + releaseNotes.trim());
        builder.setPositiveButton(R.string.soft_update_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
            }
        });
        builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * With an empty source, isCheckIndex is never read and MSG_LATEST always shows its toast.
     */
    public void checkUpdate() {
        checkUpdateFrom("");
    }

    /**
     * A JSON error ends the check without any message. If the fetch returns null or empty,
     * remoteVersion keeps its earlier value, 0 on a first check, so any installed versionCode of 0
     * or more gives MSG_LATEST.
     */
    public void checkUpdateFrom(String from) {
        checkSource = from;
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    double localVersion = getLocalVersionCode(context);

                    String json = fetchUrlContent(updateUrl);
                    if (json != null && json.length() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);

                            // getInt and getString throw when a field is missing, so version,
                            // name, url and content are all required.
                            remoteVersion = jsonObject.getInt("version");
                            versionName = jsonObject.getString("name");
                            downloadUrl = jsonObject.getString("url");
                            releaseNotes = jsonObject.getString("content");

                            // For "index" checks a missing "isCheckIndex" throws into the catch
                            // below. The check then ends without a comparison.
                            Boolean isCheckForIndex =  "index".equals(checkSource) && jsonObject.getBoolean("isCheckIndex");
                            // checks from "index" go on only when the server allows it
                            if(!(isCheckForIndex || !"index".equals(checkSource)) )
                                return;

                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    // Example: installed versionCode 41 and remote version 42 give 41.0 < 42, so
                    // the dialog opens; equal values report the app as current.
                    if (localVersion < remoteVersion) {
                        handler.sendEmptyMessage(MSG_NEW_VERSION);
                    } else {
                        handler.sendEmptyMessage(MSG_LATEST);
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the installed versionCode as a double, or 0 when the package lookup fails.
     */
    public final double getLocalVersionCode(Context ctx) {
        double localVersionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            localVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersionCode;
    }

    /**
     * Blocking, so it must run off the main thread, where Android forbids network access. It
     * returns the UTF-8 body, or null on a non-200 status or an I/O error. readLine drops line
     * breaks, which JSON treats only as whitespace.
     */
    public static String fetchUrlContent(String url) {
        String jsonString = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedReader br = null;

        try {
            conn = (HttpURLConnection) new URL(UrlBuilder.backendUrl(url)).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                }
                jsonString = buffer.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return jsonString;
    }

}
