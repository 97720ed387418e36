/*
 * Wraps AsyncTask so that subclasses supply runInBackground plus optional hooks, while the final
 * lifecycle overrides show and dismiss a progress dialog around the work. The dialog appears only
 * if the work is still running DELAY_MS milliseconds after onPreExecute. A 100 ms task never shows
 * it; a 2 s task shows it at 300 ms and dismisses it before onResult. The delayed check on the
 * main thread reads the volatile done flag, which the worker thread sets.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import net.syrivik.mima96.R;

public abstract class AsyncLoadTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public static final int DELAY_MS = 300;

    /**
     * Created by the first constructor call with that thread's Looper and shared by every later
     * instance, so the first task must be built on a thread with a Looper, normally the main one.
     */
    public static Handler handler;

    // 进度对话框相关
    public ProgressDialog progressDialog;

    /**
     * 异步任务是否执行完成
     * 此变量必须是同步的
     */
    public volatile boolean done = false;

    // 上下文环境对象
    public Context context;

    public AsyncLoadTask(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
        if (handler == null) {
            handler = new Handler();
        }
    }

    // 进度对话框标题
    public String title;
    // 进度对话框消息
    public String message;

    /**
     * 在后台运行耗时任务，此方法运行于非UI线程，
     * 不允许在此方法里面操作UI组件
     */
    public abstract Result runInBackground(Params... params);

    /**
     * 当任务取消时由系统自动调用，运行于UI线程
     */
    public void onTaskCancelled() {
    }

    /**
     * runInBackground运行完毕时自动调用，运行于UI线程
     */
    public void onResult(Result result) {
    }

    /**
     * 后台任务开始之前调用，运行于UI线程
     */
    public void onBeforeStart() {

    }

    // 显示进度对话框
    public final void showProgress() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setIcon(R.drawable.icon);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条，进度条样式为圆形进度条
        progressDialog.setIndeterminate(false);// 设置ProgressDialog 的进度条是否不明确
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    // 关闭进度对话框
    public final void dismissProgress() {
        // The null check and the reset make a second dismissal, from onCancelled or onPostExecute,
        // a no-op.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public final Result doInBackground(Params... params) {
        Result result = runInBackground(params);
        done = true;
        return result;
    }

    @Override
    public final void onCancelled() {
        super.onCancelled();
        dismissProgress();
        onTaskCancelled();
    }

    @Override
    public final void onPostExecute(Result result) {
        super.onPostExecute(result);
        dismissProgress();
        onResult(result);
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        onBeforeStart();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!done) {
                    showProgress();
                }
            }
        }, DELAY_MS);
    }
}
