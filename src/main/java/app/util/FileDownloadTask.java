/*
 * Downloads one URL into a given file on a background thread and reports back through
 * DownloadListener. doInBackground passes the URL through UrlBuilder.backendUrl, fetches it
 * synchronously with OkHttp, streams the body into outputFile and publishes percent progress. Its
 * result string is null on success and an error or HTTP message otherwise. onPostExecute sends an
 * empty result to onSuccess with the file's URI string, and anything else to onFailure.
 */
package app.util;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>
 * 这个是使用 AsyncTask 实现
 */
public class FileDownloadTask extends AsyncTask<String, Integer, String> {

    public File outputFile;
    public DownloadListener listener;

    public FileDownloadTask(File outputFile, DownloadListener listener) {
        this.outputFile = outputFile;
        this.listener = listener;
    }

    @Override
    public String doInBackground(String... params) {
        // Running count of bytes written, used only to compute the progress percentage.
        long currentLength = 0;

        String url = params[0];
        Request request = new Request.Builder().url(UrlBuilder.backendUrl(url)).build();
        Call call = new OkHttpClient().newCall(request);
        Response response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            return e.getMessage();
        }

        if (response.isSuccessful()) {
            int len = 0;
            byte[] buffer = new byte[2048];

            InputStream is = null;
            FileOutputStream fos = null;

            try {
                is = response.body().byteStream();
                long totalLength = response.body().contentLength();
                // Missing parent directories are created first; if that fails, a message is
                // returned before the output stream is opened.
                if (!outputFile.getParentFile().exists() && !outputFile.getParentFile().mkdirs()) {
                    return "目录创建失败";
                }
                fos = new FileOutputStream(outputFile);

                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    currentLength += len;
                    // contentLength is -1 when the server does not send a length, so progress is
                    // skipped then, which also avoids dividing by zero.
                    if (totalLength > 0) {
                        // Example: 51200 of 204800 bytes gives 0.25 * 100 = 25.
                        publishProgress((int) (1.0f * currentLength / totalLength * 100));
                    }
                }

                fos.flush();

                // A null result is what onPostExecute reads as success; the finally block still
                // closes both streams.
                return null;// success


            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            // For a non-successful status, the HTTP reason phrase becomes the result and the
            // response is closed without reading the body.
            String message = response.message();
            response.close();
            return message;
        }

    }

    @Override
    public void onPostExecute(String result) {
        if (TextUtils.isEmpty(result)) {
            //下载完成
            Uri uri = Uri.fromFile(outputFile);
            // AsyncTask runs onPostExecute on the main thread, so the listener can update views
            // directly.
            listener.onSuccess(uri.toString());
        } else {
            listener.onFailure(result);
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        // Each publishProgress call passes a single percentage, so only values[0] is read.
        listener.onProgress(values[0]);
    }

    public interface DownloadListener {
        void onSuccess(String saveFilePath);//*** 运行在主线程，所以这里可以直接更新界面

        void onFailure(String msg);//*** 运行在主线程，所以这里可以直接更新界面

        void onProgress(int progress);//*** 运行在主线程，所以这里可以直接更新界面

    }
}
