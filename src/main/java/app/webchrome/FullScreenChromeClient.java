/*
 * Runs a web view's fullscreen video, page title, progress, console, geolocation and file chooser
 * callbacks on top of a proxy chrome client, using an activity held only weakly. onShowCustomView
 * places the page's fullscreen view in an inflated container on the window's decor view, hides the
 * web view, keeps the screen on and turns the activity to suit the video's shape. onHideCustomView
 * undoes these steps using the saved orientation and the recorded window flags. Back presses and
 * the container's back button both leave fullscreen through onHideCustomView. Geolocation prompts
 * go through a dialog and the permission library, answered by the two location permission classes.
 */
package app.webchrome;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaoe.shop.webcore.R;
import com.xiaoe.shop.webcore.core.file.FileChooser;
import com.xiaoe.shop.webcore.core.file.FileChooser.FileChooseRequest;
import com.xiaoe.shop.webcore.core.webclient.webchromeclient.AgentChromeClient;
import com.xiaoe.shop.webcore.core.webview.ICustomWebView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import agent.AgentWeb.AgentConfig;
import backpress.BackPressHandler;
import androidx.annotation.RequiresApi;
import com.hjq.permissions.XXPermissions;
import progress.ProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BackPressHandler so a host can route back presses here; handleBackPress consumes a
 * press only while a fullscreen view is showing.
 */
public class FullScreenChromeClient extends ChromeClientProxy implements BackPressHandler {

  /**
   * The page's fullscreen view while it is showing; null means not in fullscreen, and
   * onShowCustomView, onHideCustomView, handleBackPress and the video size callback all branch on
   * it.
   */
  public View customView = null;

  /**
   * Inflated on the first fullscreen and added to the decor view once; later sessions reuse it and
   * only toggle its visibility.
   */
  public ViewGroup customViewContainer = null;

  /**
   * Told onCustomViewHidden when fullscreen ends, so the page can leave its own fullscreen state.
   */
  public CustomViewCallback customViewCallback;

  public final ProgressListener progressListener;

  /**
   * Held weakly so this client does not keep the activity alive; some paths check get() for null
   * before use.
   */
  public final WeakReference<Activity> activityRef;

  public final AgentConfig config;

  /**
   * Milliseconds from System.currentTimeMillis() when fullscreen started, or 0 when not in
   * fullscreen; onHideCustomView resets it.
   */
  public long fullScreenStartTime = 0;

  /**
   * Last title passed on to titleListener; starts empty.
   */
  public String pageTitle;

  public TitleListener titleListener;

  /**
   * Window flags this client switched on, each stored as (flag, 0); being a set, a flag added
   * twice is kept once. onHideCustomView replays each pair as setFlags(0, flag) to clear it, then
   * empties the set.
   */
  public final Set<Pair<Integer, Integer>> windowFlagChanges = new HashSet<>();

  /**
   * Orientation the activity requested before fullscreen, restored on hide; it is only captured
   * while no custom view is showing, so a repeated show call does not overwrite it.
   */
  public int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

  /**
   * Set from the video size once the script result arrives: true when the width is less than the
   * height.
   */
  public boolean landscape = false;

  /**
   * Progress listener and activity come from the config; the activity is wrapped in a weak
   * reference.
   */
  public FullScreenChromeClient(AgentConfig config) {
    super();
    this.config = config;
    this.progressListener = config.progressListener;
    this.activityRef = new WeakReference<Activity>(config.activity);
    this.pageTitle = "";
  }

  /**
   * Static accessors give the location permission classes access to this client's state.
   */
  public static boolean isLandscape(FullScreenChromeClient client) {
    return client.landscape;
  }

  /**
   * Returns the value it stored, so callers can use the assignment as an expression.
   */
  public static boolean setLandscape(FullScreenChromeClient client, boolean landscape) {
    client.landscape = landscape;
    return landscape;
  }

  public static WeakReference<Activity> getActivityRef(FullScreenChromeClient client) {
    return client.activityRef;
  }

  @Override
  public void setWebChromeClient(WebChromeClient client) {
    super.setWebChromeClient(client);
  }

  @Override
  public void bindAgent(AgentChromeClient agentChromeClient, ICustomWebView agentWeb) {
    super.bindAgent(agentChromeClient, agentWeb);
  }

  // Hides the container of any text view offering download or cache actions.
  public final void hideDownloadViews(ViewGroup viewGroup) {
    // Recurses into nested groups. When a text matches, its direct parent group is hidden rather
    // than the text alone, and the loop still scans the remaining children.
    int childCount = viewGroup.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View childAt = viewGroup.getChildAt(i);
      if (childAt instanceof ViewGroup) {
        hideDownloadViews((ViewGroup) childAt);
      } else if (childAt instanceof TextView) {
        TextView textView = (TextView) childAt;
        if (textView.getText().toString().contains("下载") || textView.getText()
            .toString().contains("缓存")) {
          viewGroup.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Opens the chooser while the activity still exists; otherwise the page's callback receives
   * null, so the pending request is still answered.
   */
  public final void launchFileChooser(FileChooseRequest fileChooseRequest) {
    if (activityRef != null && activityRef.get() != null) {
      FileChooser fileChooser = new FileChooser(fileChooseRequest, activityRef.get());
      fileChooser.openFileChooser(config.requestCodePair);
    } else {
      ValueCallback uploadMsg = fileChooseRequest.callback;
      if (uploadMsg != null) {
        uploadMsg.onReceiveValue(null);
      }
    }
  }

  public void setTitleListener(TitleListener titleListener) {
    this.titleListener = titleListener;
  }

  /**
   * If both fine and coarse location are already granted, the page is allowed at once. Otherwise a
   * rationale dialog appears: refusing or cancelling denies, and accepting hands off to
   * LocationPermissionClickListener to request the permissions. The last invoke argument, false,
   * means the choice is not retained.
   */
  public final void requestLocationPermission(
      final String origin,
      final GeolocationPermissions.Callback callback
  ) {
    final String[] permissions = new String[]{
        permission.ACCESS_FINE_LOCATION,
        permission.ACCESS_COARSE_LOCATION
    };

    if (XXPermissions.isGranted(activityRef.get(), permissions)) {
      callback.invoke(origin, true, false);
    } else {
      new AlertDialog.Builder(activityRef.get())
          .setMessage("为保证正常使用定位，请允许使用手机的位置相关权限")
          .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              callback.invoke(origin, false, false);
            }
          }).setPositiveButton("允许", new LocationPermissionClickListener(this, permissions, callback, origin)
      ).setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          callback.invoke(origin, false, false);
        }
      }).show();
    }
  }


  @Override
  public Bitmap getDefaultVideoPoster() {
    // A 1x1 ARGB bitmap serves as the poster, so no default poster image is drawn before playback;
    // if creation throws, the superclass poster is used instead.
    try {
      return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    } catch (Exception e) {
      return (super.getDefaultVideoPoster());
    }
  }

  @Override
  public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    String agentUrl = this.customWebView.getAgentUrl();
    Log.e("chromium", "onConsoleMessage：agentUrl=" + agentUrl + ",msg=" + consoleMessage.message());
    // Reloads the agent page when a script reports this error while the agent URL contains
    // outLoginHint; the message is passed to the superclass in every case.
    if (consoleMessage.message().contains("Cannot set properties of undefined")
        && this.customWebView.getAgentUrl().contains("outLoginHint")) {
      Log.e("chromium", "agentUrl=" + agentUrl);
      this.customWebView.reloadAgent();
    }
    return super.onConsoleMessage(consoleMessage);
  }

  @Override
  public void onGeolocationPermissionsHidePrompt() {
    super.onGeolocationPermissionsHidePrompt();
  }

  @Override
  public void onGeolocationPermissionsShowPrompt(final String origin,
      final GeolocationPermissions.Callback callback) {
    // With location disabled in the config, the superclass decides.
    if (!config.locationPermissionEnabled) {
      super.onGeolocationPermissionsShowPrompt(origin, callback);
      return;
    }
    // No live activity is available to show a dialog, so the page is denied straight away.
    if (activityRef == null || activityRef.get() == null) {
      callback.invoke(origin, false, false);
      return;
    }

    requestLocationPermission(origin, callback);

    super.onGeolocationPermissionsShowPrompt(origin, callback);
  }

  @SuppressLint("WrongConstant")
  @Override
  public void onHideCustomView() {

    // Returns early when not in fullscreen, so a second call from the back button or a back press
    // does nothing.
    if (this.customView == null) {
      return;
    }


    this.fullScreenStartTime = 0;
    // Restores what onShowCustomView captured. For example, if the page was in portrait and the
    // video forced landscape, the activity goes back to portrait.
    activityRef.get().setRequestedOrientation(originalOrientation);

    // 恢复Flag
    if (!windowFlagChanges.isEmpty()) {
      // pair.first is the flag and pair.second is 0, so setFlags(0, flag) clears only the bits
      // this client turned on and leaves flags that were already set before fullscreen.
      for (Pair<Integer, Integer> pair : windowFlagChanges) {
        activityRef.get().getWindow()
            .setFlags(pair.second, pair.first);
      }
      windowFlagChanges.clear();
    }

    // The container stays attached to the decor view, only hidden, so the next onShowCustomView
    // can reuse it.
    this.customView.setVisibility(View.GONE);
    // Remove the custom view from its container.
    if (this.customViewContainer != null && this.customView != null) {
      this.customViewContainer.removeView(this.customView);
    }
    if (this.customViewContainer != null) {
      this.customViewContainer.setVisibility(View.GONE);
    }
    if (this.customViewCallback != null) {
      this.customViewCallback.onCustomViewHidden();
    }
    // Clearing customView ends fullscreen as far as handleBackPress and the pending video size
    // callback are concerned.
    this.customView = null;
    if (this.customWebView != null) {
      this.customWebView.setVisibility(View.VISIBLE);
    }
    super.onHideCustomView();
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
    if (progressListener != null) {
      progressListener.onProgress(newProgress);
    }
  }

  @Override
  public void onReceivedTitle(WebView view, String title) {
    super.onReceivedTitle(view, title);
    // Titles that are empty, equal to "h5-sdk-fe" or start with "http" (such as a URL) are
    // skipped, so pageTitle keeps the last accepted title.
    if (titleListener != null && !TextUtils.isEmpty(title) && !title.equals("h5-sdk-fe") && !title
        .startsWith("http")) {
      pageTitle = title;
      titleListener.onReceiveTitle(title);
    }
  }

  @Override
  public void onShowCustomView(View view, CustomViewCallback callback) {
    // Nothing happens when the activity is gone or finishing.
    if (activityRef.get() == null || activityRef.get().isFinishing()) {
      return;
    }
    // Orientation is captured only on entering fullscreen, not while a view is already showing.
    if (this.customView == null) {
      originalOrientation = activityRef.get().getRequestedOrientation();
    }
    ((WebView) this.customWebView.getAgentWebView())
        .evaluateJavascript(
            "(function() { return { width: document.getElementsByTagName('video')[0].videoWidth, height: document.getElementsByTagName('video')[0].videoHeight }; })();",
            new com.tencent.smtt.sdk.ValueCallback<String>() {
              @SuppressLint("SourceLockedOrientationActivity")
              @Override
              public void onReceiveValue(String value) {
                // The script reads the first video element's intrinsic size and returns
                // asynchronously; if fullscreen has ended by then, the orientation is left alone.
                if (customView == null) {
                  return;
                }
                // Example: a 1920x1080 video gives landscape false and forces landscape; a
                // 720x1280 video gives landscape true and forces portrait. A missing or malformed
                // result throws JSONException, which is only logged.
                try {
                  JSONObject video = new JSONObject(value);
                  int width = video.getInt("width");
                  int height = video.getInt("height");
                  landscape = width < height;

                  if (!landscape) {
                    activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                  } else {
                    activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            });

    // Hides download and cache controls inside the fullscreen view before it is shown.
    if (view instanceof ViewGroup) {
      hideDownloadViews((ViewGroup)view);
    }
    if (fullScreenStartTime == 0) {
      fullScreenStartTime = System.currentTimeMillis();
    }
    Window window = activityRef.get().getWindow();
    // Each flag is switched on and recorded only if it was off, so onHideCustomView clears just
    // what was added here.
    if ((window.getAttributes().flags & LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
      Pair<Integer, Integer> pair = new Pair<>(LayoutParams.FLAG_KEEP_SCREEN_ON, 0);
      window.setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
      windowFlagChanges.add(pair);
    }
    if ((window.getAttributes().flags & LayoutParams.FLAG_HARDWARE_ACCELERATED) == 0) {
      Pair<Integer, Integer> pair = new Pair<>(LayoutParams.FLAG_HARDWARE_ACCELERATED, 0);
      window.setFlags(LayoutParams.FLAG_HARDWARE_ACCELERATED, LayoutParams.FLAG_HARDWARE_ACCELERATED);
      windowFlagChanges.add(pair);
    }

    // When a view is already in fullscreen, the new one is refused by telling its callback it is
    // hidden.
    if (this.customView != null) {
      callback.onCustomViewHidden();
      return;
    }
    if (this.customWebView != null) {
      this.customWebView.setVisibility(View.GONE);
    }

    // On the first fullscreen only, the container is inflated, its back button is wired to
    // onHideCustomView, and the container is added to the decor view on top of the activity
    // content.
    if (this.customViewContainer == null) {
      ViewGroup decorView = (ViewGroup) ((FrameLayout) activityRef.get().getWindow()
          .getDecorView());

      this.customViewContainer = (ViewGroup) LayoutInflater.from(activityRef.get())
          .inflate(R.layout.layout_full_screen_video_, null);
      this.customViewContainer.findViewById(R.id.back)
          .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onHideCustomView();
            }
          });
      decorView.addView(this.customViewContainer);
    }
    this.customViewCallback = callback;
    this.customView = view;
    // Index 0 puts the video beneath the container's existing children, such as the back button,
    // in drawing order.
    this.customViewContainer.addView(view, 0);
    this.customViewContainer.setVisibility(View.VISIBLE);
    super.onShowCustomView(view, callback);
    fullScreenStartTime = System.currentTimeMillis();
  }

  @RequiresApi(api = 21)
  @Override
  public boolean onShowFileChooser(WebView webView,
      ValueCallback<Uri[]> filePathCallback,
      FileChooserParams fileChooserParams) {

    // When the chooser is enabled, the superclass is still called but its result is ignored.
    // Returning true tells the web view that this client answers filePathCallback, either through
    // the chooser or, with no activity, with null.
    if (!config.fileChooserEnabled) {
      return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
    super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    launchFileChooser(new FileChooseRequest(null, filePathCallback, fileChooserParams.getAcceptTypes()));
    return true;
  }

  @Override
  public boolean handleBackPress() {
    // Consumes the back press only to leave fullscreen; otherwise the host handles it.
    if (customView != null) {
      onHideCustomView();
      return true;
    }
    return false;
  }

}
