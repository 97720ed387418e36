/*
 * Moves the host activity into and out of full-screen video, and also forwards load progress and
 * page titles, answers geolocation prompts with runtime permission requests, and opens its own
 * file chooser when the config enables it. onShowCustomView saves the orientation and each window
 * flag it turns on, hides the web view, puts the player view in a container on the decor view, and
 * asks the page for the video size to choose landscape or portrait. onHideCustomView undoes these
 * steps from the saved state, and handleBackPress routes to it while a video is shown. A non-null
 * customView marks full-screen mode for all of these.
 */
package app.webchrome;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.xiaoe.shop.webcore.R;
import com.xiaoe.shop.webcore.core.file.FileChooser;
import com.xiaoe.shop.webcore.core.webclient.webchromeclient.AgentChromeClient;
import com.xiaoe.shop.webcore.core.webview.ICustomWebView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import agent.AgentWeb;
import backpress.BackPressHandler;
import com.hjq.permissions.XXPermissions;
import progress.ProgressListener;

/**
 * 处理播放视频的
 */
public class VideoChromeClient extends X5ChromeClientProxy implements BackPressHandler {

    /**
     * Saved when full screen starts and told the view is hidden in onHideCustomView.
     */
    public IX5WebChromeClient.CustomViewCallback customViewCallback; //视频被取消的回调
    /**
     * Non-null exactly while full-screen mode is active; onHideCustomView, handleBackPress and the
     * video-size callback all test it.
     */
    public View customView = null;//视频的view
    public final ProgressListener progressListener; //加载的view
    /**
     * Held weakly, so methods read the activity through get() each time they use it.
     */
    public final WeakReference<Activity> activityRef;//持有的页面
    /**
     * Each pair is (flag mask, value written back on exit). Only flags that were off before entry
     * are added, always with value 0, so exit clears only what entry turned on.
     */
    public final Set<Pair<Integer, Integer>> flagsToRestore;
    public ViewGroup customViewContainer = null; //放置视频view的容器
    public long videoStartTime = 0;
    public TitleListener titleListener;

    public final AgentWeb.AgentConfig config;
    //宽和高的比值大于1则是横屏 反之是竖屏
    public boolean portrait = false;
    /**
     * Captured only when entering from normal mode, so a repeated show cannot overwrite it with
     * the forced landscape or portrait value.
     */
    public int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public String title;

    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }


    public VideoChromeClient(AgentWeb.AgentConfig config) {
        this.config = config;
        this.progressListener = config.progressListener;
        this.activityRef = new WeakReference<>(config.activity);
        flagsToRestore = new HashSet<>();
        title = "";
    }

    /**
     * With a live activity the request goes to FileChooser with the config's title. Otherwise the
     * request's callback, when present, gets null, so the page is not left waiting for a file.
     */
    private void chooseFile(FileChooser.FileChooseRequest request) {
        if (activityRef != null && activityRef.get() != null) {
            new FileChooser(request, activityRef.get()).open(config.fileChooserTitle);
        } else {
            //未获取到宿主环境
            if (request.callback != null) request.callback.onReceiveValue(null);
        }
    }

    @Override
    public void setWebChromeClient(com.tencent.smtt.sdk.WebChromeClient webChromeClient) {
        super.setWebChromeClient(webChromeClient);
    }

    @Override
    public void bindAgent(AgentChromeClient agentChromeClient, ICustomWebView agentWebView) {
        super.bindAgent(agentChromeClient, agentWebView);
    }

    /**
     * If both location permissions are already granted, the page is allowed at once. Otherwise the
     * dialog refuses the page on its negative button or on cancel, and its positive button hands
     * off to PermissionClickListener, which runs the system request.
     */
    public final void requestLocationPermission(final String origin, final GeolocationPermissionsCallback callback) {
        final String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (XXPermissions.isGranted(activityRef.get(), permissions)) {
            callback.invoke(origin, true, false);
        } else {
            //继续申请权限掉授权dialog
            new AlertDialog.Builder(activityRef.get())
                    .setMessage("为保证正常使用定位，请允许使用手机的位置相关权限")
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setPositiveButton("允许", new PermissionClickListener(this, permissions, callback, origin))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }

    }

    /**
     * Every console message is logged with the agent URL. The agent is reloaded only when the
     * message contains that undefined-property error and the agent URL contains outLoginHint; the
     * same error on any other URL is only logged.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String agentUrl = customWebView.getAgentUrl();
        Log.e("chromium", "onConsoleMessage：" + "agentUrl=" + agentUrl + ",msg=" + consoleMessage.message() );
        if (consoleMessage.message().contains("Cannot set properties of undefined") && customWebView.getAgentUrl().contains("outLoginHint")) {
            Log.e("chromium", "agentUrl=" + agentUrl );
            customWebView.reloadAgent();
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
        // With location handling off in the config, only the default prompt handling runs.
        if (!config.locationPermissionEnabled) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            return;
        }
        // Without a live activity no dialog can be shown, so the page is refused directly.
        if (activityRef != null && activityRef.get() != null) {
            requestLocationPermission(origin, callback);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        } else {
            callback.invoke(origin, false, false);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onHideCustomView() {
        // Outside full-screen mode this returns at once, so a second exit through the back control
        // or the back key does nothing.
        if (customView == null)//不是全屏播放状态
            return;
        videoStartTime = 0;
        // Puts back the orientation saved when full screen began.
        activityRef.get().setRequestedOrientation(originalOrientation);
        if (!flagsToRestore.isEmpty()) {
            for (Pair<Integer, Integer> i : flagsToRestore) {
                Integer bit = i.first;
                Integer value = i.second;
                // Window.setFlags takes (value, mask), so the pair (FLAG_KEEP_SCREEN_ON, 0) clears
                // keep-screen-on again.
                activityRef.get().getWindow().setFlags(value, bit);
            }
            // Emptied so the next session records only the flags it changes itself.
            flagsToRestore.clear();
        }

        customView.setVisibility(View.GONE);
        // 退出全屏播放
        if (customViewContainer != null && customView != null)
            customViewContainer.removeView(customView);
        if (customViewContainer != null)
            customViewContainer.setVisibility(View.GONE);
        //退出播放的回调
        if (customViewCallback != null) customViewCallback.onCustomViewHidden();
        customView = null;
        if (customWebView != null)
            customWebView.setVisibility(View.VISIBLE);
        super.onHideCustomView();
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
        super.onProgressChanged(webView, i);
        if (null != progressListener)
            progressListener.onProgress(i);
    }

    @Override
    public void onReceivedTitle(WebView webView, String receivedTitle) {
        super.onReceivedTitle(webView, receivedTitle);
        // A title is taken only when a listener is set and the title is non-empty and not the
        // literal h5-sdk-fe; a rejected title leaves the stored title unchanged.
        if (titleListener != null && !TextUtils.isEmpty(receivedTitle) && !receivedTitle.equals("h5-sdk-fe")) {
            title = receivedTitle;
            titleListener.onReceiveTitle(receivedTitle);
        }
    }

    @Override
    public void onShowCustomView(View view,
                                 IX5WebChromeClient.CustomViewCallback callback) {
        // The player's view tree is scanned first, so rows labelled for download or cache are
        // hidden before the view is shown.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            hideDownloadViews(viewGroup);
        }
        // The orientation is saved only when not already in full screen.
        if (customView == null)
            originalOrientation = activityRef.get().getRequestedOrientation();
        // Reads the intrinsic size of the page's first video element. evaluateJavascript delivers
        // the result later as a JSON string, after this method has returned.
        String js = "(function() { return { width: document.getElementsByTagName('video')[0].videoWidth, height: document.getElementsByTagName('video')[0].videoHeight }; })();";
        ((WebView) customWebView.getAgentWebView()).evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            @SuppressLint("SourceLockedOrientationActivity")
            public void onReceiveValue(String value) {
                // The result can arrive after full screen has ended or was never entered; in that
                // case the orientation is left alone.
                if (customView == null)
                    return;
                parseVideoSize(value);
            }

            @SuppressLint("SourceLockedOrientationActivity")
            public void parseVideoSize(String value) {
                try {
                    JSONObject sizeObj = new JSONObject(value);
                    int width = sizeObj.getInt("width");
                    int height = sizeObj.getInt("height");
                    // For example, 1920 by 1080 gives portrait false and forces landscape, 720 by
                    // 1280 forces portrait, and a square video counts as landscape.
                    portrait = width < height;
                    if (!portrait) {//判断如果是横屏状态，适配全屏为横屏状态
                        activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        Activity activity = activityRef.get();
        // A missing or finishing activity stops here before any window change. On a first show the
        // pending size callback then finds customView null and does nothing.
        if (activity == null || activity.isFinishing())
            return;
        if (videoStartTime == 0) {
            videoStartTime = System.currentTimeMillis();//记录开始播放视频的时间
        }
        Window window = activity.getWindow();
        // Keep-screen-on is turned on only if it was off, and is recorded with value 0 so exit
        // turns it off again. A flag already set before entry stays set after exit.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
            Pair<Integer, Integer> pair = new Pair<>(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 0);
            window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            flagsToRestore.add(pair);
        }
        // The 0x1000000 flag gets the same handling: set only if it was off, and recorded to be
        // cleared on exit.
        if ((window.getAttributes().flags & 0x1000000) == 0) {
            Pair<Integer, Integer> pair = new Pair<>(0x1000000, 0);
            window.setFlags(0x1000000, 0x1000000);
            flagsToRestore.add(pair);
        }

        // If a second view arrives while one is shown, the new view is told at once that it is
        // hidden and the current one stays. The flags above have already been applied by this
        // point.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        if (customWebView != null)
            customWebView.setVisibility(View.GONE);

        // 1. 创建全屏容器视图
        if (customViewContainer == null) {
            // The container is inflated and attached to the decor view only once. Later sessions
            // reuse it, because exit hides it rather than removing it.
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            customViewContainer = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_full_screen_video_, null);
            customViewContainer.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHideCustomView();
                }
            });
            customViewContainer.setBackgroundColor(Color.BLACK);
            decor.addView(customViewContainer);
        }
        customViewCallback = callback;

        // 2. 将自定义视图添加到容器中
        customView = view;
        // Index 0 draws the player beneath the container's own children, such as the back control.
        customViewContainer.addView(view, 0);
        customViewContainer.setVisibility(View.VISIBLE);

        //noinspection AlibabaAvoidCallSuperMethodInOverrideMethod
        super.onShowCustomView(view, callback);
    }

    /**
     * Walks the tree depth-first. A TextView whose text contains 下载 or 缓存 hides its parent group
     * rather than itself, so for example a button row holding such a label disappears as a whole.
     * Nested groups are recursed into and are never tested as text themselves.
     */
    private void hideDownloadViews(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                ViewGroup viewGroup1 = (ViewGroup) v;
                hideDownloadViews(viewGroup1);
                continue;
            }
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                String text = tv.getText().toString();
                if (text.contains("下载") || text.contains("缓存")) {
                    viewGroup.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // With file choosing off, the base class decides and its result is returned. Otherwise the
        // base is still called, then the client's own chooser runs, and returning true tells the
        // web view the callback will be answered.
        if (!this.config.fileChooserEnabled)
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        this.chooseFile(
                new FileChooser.FileChooseRequest(
                        null,
                        filePathCallback,
                        fileChooserParams.getAcceptTypes()
                )
        );
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (!this.config.fileChooserEnabled) {
            super.openFileChooser(uploadMsg, acceptType, capture);
            return;
        }
        super.openFileChooser(uploadMsg, acceptType, capture);
        this.chooseFile(new FileChooser.FileChooseRequest(
                uploadMsg,
                acceptType));
    }

    /**
     * Consumes the back press only to leave full-screen video; otherwise the caller handles it.
     */
    @Override
    public boolean handleBackPress() {
        if (customView != null) {
            onHideCustomView();
            return true;
        }
        return false;
    }

    /**
     * This overload only delegates, so the orientation, flag and container handling run only in
     * the two-argument version.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view, requestedOrientation, callback);
    }

}
