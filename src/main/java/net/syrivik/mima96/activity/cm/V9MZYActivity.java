/*
 * Shows a rotating cloud of keyword tags loaded from the server and lets a user who is not a guest
 * draw one card by shaking the device, tapping the get button, or pulling to refresh once a card
 * has been drawn. onCreate finds the views, attaches listeners and loads the tag list, onResume
 * registers the shake sensor, and onPause releases it together with the sound player. A shake
 * reply's errcode decides between downloading the card image, reusing a copy saved on external
 * storage with a brief popup, or a dialog leading to a purchase screen. Sharing first checks
 * storage or media-image permission according to the Android version, then opens a share screen
 * with the card's image path and id. Touching a tag grows its picture and shrinks it away again
 * over eight seconds, switching the cloud's auto-scroll mode at the start and end.
 */
package net.syrivik.mima96.activity.cm;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.moxun.tagcloudlib.view.TagCloudView;
import com.moxun.tagcloudlib.view.TagsAdapter;

import app.util.AuthRequest;
import app.util.LocaleUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.enums.ModuleType;

import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import androidx.annotation.NonNull;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.ShakeDetector;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.zx.V9ZxGuideListActivity;
import net.syrivik.mima96.domain.MzyTag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppConfig;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.Response;

/**
 * Fields are shared between the network callbacks and the UI. imageUrl, cardTitle and item
 * describe the last card drawn. listMode decides what a pull-to-refresh does. shakeInProgress
 * keeps a second shake request from starting before the first one has answered.
 */
public class V9MZYActivity extends BaseActivity {

    private ImageButton backButton;
    private TagCloudView tagCloud;
    /**
     * Holds the tags last shown in the cloud. getTagList swaps in a fresh list rather than editing
     * this one, and builds a new adapter around it.
     */
    private List<MzyTag> tags = new ArrayList<>();
    private TextView getTextView;
    private TextView resultText;
    private MediaPlayer mediaPlayer;
    private ImageView shakeFlower;
    private ImageView bigImage;
    private TagCloudAdapter tagAdapter;
    private LinearLayout tagLayout;
    private LinearLayout resultLayout;
    /**
     * Card path from the last shake reply. It may be relative, in which case loadShakeImage
     * prefixes the image host. shareCard passes it unchanged as the image to share.
     */
    private String imageUrl;
    private String cardTitle;
    /**
     * JSON item of the last shake reply with errcode 0 or 1. shareCard reads its integer "id", so
     * sharing depends on a shake having answered first.
     */
    private JSONObject item;
    private Button shareButton;
    private Context context;
    private Button wantDecodeButton;
    private DisplayImageOptions imageOptions;
    private int screenWidth;
    private int screenHeight;
    private LinearLayout loadingLayout;
    private AnimatorSet animatorSet;
    /**
     * Becomes null when the launching intent has no "flag" extra. onKeyDown compares it with
     * "splash".equals, which treats null as no match.
     */
    private String flag = "";  //用于判断是从启动页跳转
    private String source;

    /**
     * True on API 33 and above, or when WRITE_EXTERNAL_STORAGE is granted. It gates both saving
     * downloaded cards and reading the saved copy back for errcode 1 replies.
     */
    private boolean storagePermitted;

    private ImageButton shakeItemButton;

    private RelativeLayout relativeLayout;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * 0 while the tag list is showing, and 1 after any shake reply or shake error. The
     * swipe-refresh listener reloads the tag list in mode 0 and draws a new card in mode 1.
     * getTagList sets it back to 0.
     */
    private int listMode = 0;

    /**
     * Created in onResume and dropped in onPause and onDestroy, so shakes are only listened for
     * while the activity is in the foreground.
     */
    private ShakeDetector shakeDetector = null;

    /**
     * Request code for the permission path used below API 33. onRequestPermissionsResult handles
     * only results carrying this code and passes every other code to the superclass.
     */
    private int requestCode = 2;

    /**
     * Popup shown after an errcode 1 reply. A new shake, onPause and onDestroy dismiss it, and
     * otherwise a three-second timer does.
     */
    private PopupWindow popupWindow;
    private View popupView;

    @Override
    public void onDestroyActivity() {

    }

    @Override
    public int setContentLayout() {
        return R.layout.v9_mzy;
    }

//单击主板返回功能
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled, so holding the key does not act
        // repeatedly. When the flag extra is "splash", the main screen is started before
        // finishing, so back leads there instead of simply closing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ("splash".equals(flag)) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainActivityV9.class);
                startActivity(intent);
            }
            //按下的如果是BACK，同时没有重复
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session starts here and stops in onStop, matching the span in which the
        // activity is visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtils.applySavedLanguage(this);
        context = this;
        // initView must run before binEvents, because binEvents attaches listeners to the views
        // that initView looks up.
        initView();
        binEvents();
        // Options for the tag pictures shown by the touch handler. The loading drawable is also
        // used as the failure image, and results are cached in memory and on disk, so repeated
        // touches on a tag reuse the download.
        imageOptions = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        DisplayMetrics metric = new DisplayMetrics();
        // getRealMetrics includes the system bars, so screenWidth and screenHeight are the full
        // display size. The tag touch handler sizes the large image from screenWidth.
        getWindowManager().getDefaultDisplay().getRealMetrics(metric);
        screenWidth = metric.widthPixels;  // 屏幕宽度（像素）
        screenHeight = metric.heightPixels;  // 屏幕高度（像素）
        try {
            // getStringExtra returns null for a missing key rather than throwing, so flag can be
            // null after this line. The catch sets it to empty only if reading the intent itself
            // throws.
            flag = getIntent().getStringExtra("flag");
        } catch (Exception e) {
            flag = "";
        }
        // The source is sent with analytics events as countlySource. A null value is replaced by
        // an empty string so the event map never holds null.
        source = getIntent().getStringExtra("from");
        if (source == null) {
            source = "";
        }
        // S_V2 is API 32, so this is true on API 33 and above whatever the permission state. Below
        // that, it is true only when write access to external storage is already granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            storagePermitted = true;
        }

        // The tag list loads at once. Cards are drawn only later, by a shake, the get button, or a
        // refresh in card mode.
        getTagList();

    }

    public boolean unused;

    private AlertDialog permissionDialog;

    @Override
    public void onDestroy() {
        // Releases whatever onPause has not already released: the sensor, the sound player and a
        // showing popup. Each is checked for null because onPause normally clears them first.
        super.onDestroy();
        if (popupView != null) {
            popupView = null;
        }
        if (shakeDetector != null) {
            shakeDetector.unregisterSensor();
            shakeDetector = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onPause() {
        // Dropping the detector here is what lets onResume build and register a fresh one. Shakes
        // are therefore ignored while another screen is in front.
        if (shakeDetector != null) {
            shakeDetector.unregisterSensor();
            shakeDetector = null;
        }
        if (mediaPlayer != null) { // 停止并释放音频
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null; // 解除引用
        }

        // A showing popup is dismissed but kept, while one that is not showing is dropped.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            this.popupWindow = null;
        }
        super.onPause();
    }

    /**
     * While permissionDialog is showing, a call does nothing; otherwise a new dialog is built and
     * shown.
     */
    private void showPermissionSettingsDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        // The positive button opens this app's details page in system settings so storage access
        // can be granted there. The dialog uses the light Holo theme.
        permissionDialog = new AlertDialog.Builder(this.context, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(getString(R.string.warm_prompt)) // 设置标题
                .setMessage(getString(R.string.permission_storage_tip))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到应用设置页面
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI opens this app's own details page.
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 用户选择取消
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The sensor stays registered after each shake, so further shakes are detected without the
     * activity being paused and resumed.
     */
    private ShakeDetector.OnShakeListener shakeListener = new ShakeDetector.OnShakeListener() {
        /**
         * Called when the device has been shaken.
         */
        @Override
        public void onShake() {
            playSound(R.raw.shake_sound_male);
            loadingLayout.setVisibility(View.GONE);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            // The half-second vibration is followed at once by a pattern: wait 10 ms, vibrate 100
            // ms, pause 20 ms, vibrate 200 ms. A repeat index of -1 plays the pattern once.
            Vibrator systemService = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
            if (systemService != null) {
                systemService.vibrate(500);
                systemService.vibrate(new long[]{10, 100, 20, 200}, -1);
            }
            // The previous card is hidden before the reply arrives. showBitmap makes it visible
            // again once a new or saved image is ready.
            shakeFlower.setVisibility(View.GONE);
            // fetchShake() itself sends no second request while one is pending; this check also
            // keeps a shake during a pending request from sending a guest to login. Sound,
            // vibration and hiding the previous card still happen on every shake.
            if (!shakeInProgress) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intentLogin = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intentLogin);
                } else {
                    fetchShake();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // 注册摇一摇传感器监听器
        if (shakeDetector == null) {
            shakeDetector = new ShakeDetector(this);
            shakeDetector.setOnShakeListener(shakeListener);
            shakeDetector.registerSensor();
        }
    }

    private boolean shakeInProgress;

    /**
     * Sends one shake request; does nothing while one is already pending. shakeInProgress is set
     * here and cleared by both onSuccess and onError.
     */
    private void fetchShake() {
        if (shakeInProgress) {
            return;
        }
        shakeInProgress = true;
        // The progress bar shown here is hidden again in both callbacks.
        progressBar.setVisibility(View.VISIBLE);
        Map<String, Object> data = new HashMap<>();
        data.put("appVersion", "Android" + CrashApplication.version);
        data.put("appPlat", "Android");
        data.put("countlySource", this.source); //统计来源位置
        // One analytics event is counted per request, tagged with the app version, the platform
        // and the source screen taken from the launching intent.
        Countly.sharedInstance().events().recordEvent("MIMASAYING_GETONE", data, 1);

        // The user id goes into the path, and UrlBuilder adds the common app parameters.
        String url = UrlBuilder.appendAppParams("https://api.app-host.example/apiv3/app/cm/mzy/v9/shake/" + CrashApplication.getInstance().getUid());
        // 0: GET
        AuthRequest dto = new AuthRequest(context, Request.Method.GET, url, "", false) {

            @Override
            public void onSuccess(String response) {
                // Every reply, whatever its errcode, ends the pending state and switches
                // pull-to-refresh into card mode.
                progressBar.setVisibility(View.GONE);
                Log.i("TAG", response);
                listMode = 1;
                shakeInProgress = false;
                swipeRefresh.setRefreshing(false);
                try {
                    JSONObject dto = new JSONObject(response);
                    JSONObject data = dto.getJSONObject("data");
                    // errcode is read from inside data, not from the top level. 0 downloads the
                    // card fresh. 1 reuses the saved copy when possible and shows a popup. 2 shows
                    // the top-level message with a route to the purchase screen. Any other value
                    // only hides the loading view.
                    int errcode = data.getInt("errcode");
                    switch (errcode) {
                        case 0:
                            item = data.getJSONObject("item");
                            imageUrl = item.getString("cardPath");
                            cardTitle = item.getString("cardTitle");
                            loadShakeImage();
                            // isFinish is called with "mzy" only for errcode 0, not when errcode 1
                            // reuses a card.
                            CrashApplication.getInstance().isFinish("mzy");
                            break;
                        case 1:
                            item = data.getJSONObject("item");
                            loadingLayout.setVisibility(View.GONE);
                            imageUrl = item.getString("cardPath");
                            cardTitle = item.getString("cardTitle");
                            // The saved copy is read only when storage access is known.
                            // loadSavedImage yields null when today's file is missing or empty,
                            // and the card is then downloaded again.
                            Bitmap bitmap = storagePermitted ? loadSavedImage() : null;
                            if (bitmap != null) {
                                showBitmap(bitmap);
                            } else {
                                loadShakeImage();
                            }
                            // Full-width popup anchored below the rl_recommend view. Because it is
                            // not focusable, the screen keeps receiving input, and a touch outside
                            // the popup dismisses it.
                            popupView = getLayoutInflater().inflate(R.layout.pupwindow_up, null);
                            TextView textUp = (TextView) popupView.findViewById(R.id.pupwindow_tv_up);
                            textUp.setText(getString(R.string.mzy_shake_toast));
                            textUp.setTextColor(getResources().getColor(R.color.me_no_picture_color));
                            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            popupWindow.setTouchable(true);
                            popupWindow.setFocusable(false);
                            popupWindow.setOutsideTouchable(true);
                            // A background drawable is set, even one around a null bitmap, because
                            // on older releases a PopupWindow reacts to outside touches only when
                            // it has a background.
                            popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                            popupWindow.showAsDropDown(V9MZYActivity.this.findViewById(R.id.rl_recommend));

                            // The timer checks the popup again, since a shake or a pause may have
                            // dismissed or replaced it within the three seconds.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (popupWindow != null && popupWindow.isShowing()) {
                                        popupWindow.dismiss();
                                    }
                                }
                            }, 3000);
                            break;
                        case 2:

                            // The message comes from the top-level object, not from data.
                            showMessageDialog(dto.getString("message"));
                            loadingLayout.setVisibility(View.GONE);
                            break;

                        default:
                            loadingLayout.setVisibility(View.GONE);

                    }

                } catch (Exception e) {
                    // Any parse failure lands here and shows the connection-failed toast. This
                    // includes a missing data object, errcode, item or card field.
                    ToastUtil.showCenterToast(context, getString(R.string.connect_failed_toast));
                    e.printStackTrace();
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                listMode = 1;
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                shakeInProgress = false;
                ToastUtil.showCenterToast(context, getString(R.string.connect_failed_toast));
                loadingLayout.setVisibility(View.GONE);
            }
        };
    }

    public void showMessageDialog(String message) {
        // The dialog cannot be cancelled by back or an outside tap, so the user must choose. OK
        // opens the purchase screen, and cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.dialog_hint_));
        builder.setMessage(message);
        builder.setCancelable(false);

        // 添加确定按钮，并指定点击事件
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 处理确定按钮点击事件
                openRecharge();
            }
        });

        // 添加取消按钮，并指定点击事件
        builder.setNegativeButton(getString(R.string.jmui_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // 创建并显示AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Records a recharge analytics event with a fixed source, then opens the purchase screen with
     * productType "mimaSaying" in the extras.
     */
    private void openRecharge() {
        Map<String, Object> data = new HashMap<>();
        data.put("appVersion", "Android" + CrashApplication.version);
        data.put("appPlat", "Android");
        data.put("countlySource", "mimaSaying");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", data, 1);

        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, V9BuyVipActivity.class);
        bundle.putString("productType", "mimaSaying");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Shows progress and requests the index for the current user. On code 0 it rebuilds the
     * adapter from the "list" array and writes "totalCount" into the result text. Every outcome
     * resets listMode to 0, so pull-to-refresh keeps reloading the list.
     */
    public void getTagList() {
        progressBar.setVisibility(View.VISIBLE);
        String url = UrlBuilder.appendAppParams("https://api.app-host.example/apiv3/app/cm/mzy/v9/index/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);

        // 0: GET
        AuthRequest dto = new AuthRequest(context, Request.Method.GET, url, "", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                swipeRefresh.setRefreshing(false);
                LocaleUtils.getLocaleCode(context);
                try {
                    JSONObject dto = new JSONObject(response);
                    // Entries are collected into a new list that replaces tags only once the whole
                    // list parses, so a failed or non-zero response keeps the previous tags.
                    List<MzyTag> newTags = new ArrayList<>();
                    progressBar.setVisibility(View.GONE);
                    relativeLayout.setVisibility(View.VISIBLE);
                    listMode = 0;
                    Log.i("response=", dto.toString());
                    // The tag index checks the top-level "code", while shake replies check errcode
                    // inside data.
                    if (dto.getInt("code") == 0) {
                        JSONObject dataJson = dto.getJSONObject("data");
                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown JSON fields are ignored, so extra server fields do not stop
                        // entries from mapping into MzyTag.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        JSONArray jsonArray = dataJson.getJSONArray("list");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            MzyTag tag = mapper.readValue(jsonArray.getJSONObject(j).toString(), MzyTag.class);
                            // An entry equal to one already kept is dropped, so the first
                            // occurrence wins. Equality is whatever MzyTag's equals defines.
                            if (!newTags.contains(tag)) {
                                Log.i("path", tag.getPath());
                                newTags.add(tag);
                            }
                        }
                        int total = dataJson.getInt("totalCount");

                        // totalCount is formatted into the mzy_shake_count_msg string. For
                        // example, 12 gives that message with the number 12.
                        resultText.setText(getString(R.string.mzy_shake_count_msg, total));

                        tags = newTags;
                        // A new adapter is set each time rather than the old one being updated.
                        tagAdapter = new TagCloudAdapter(tags);
                        tagCloud.setAdapter(tagAdapter);
                        tagLayout.setVisibility(View.VISIBLE);


                    } else {
                        Toast.makeText(context, dto.getString("message"), Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    // After a parse failure the previous tags and count stay on screen; only the
                    // progress state is cleared.
                    listMode = 0;
                    progressBar.setVisibility(View.GONE);
                    relativeLayout.setVisibility(View.VISIBLE);
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                listMode = 0;
                progressBar.setVisibility(View.GONE);
                relativeLayout.setVisibility(View.VISIBLE);
                // 显示Toast消息
                Toast.makeText(context, "加载出错请重试", Toast.LENGTH_SHORT).show();

            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reached only through the path used below API 33 in requestStoragePermissions. On a
        // grant, storagePermitted becomes true so later cards are saved, and sharing proceeds at
        // once. A denial or an empty result opens the settings dialog.
        if (requestCode == this.requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storagePermitted = true;
                shareCard();
                // 权限被授予，可以执行相应的存储操作
            } else {
                // 权限被拒绝，可以给用户一些说明或提示
                showPermissionSettingsDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    public void binEvents() {
        // The back button finishes without the splash check that onKeyDown makes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        shakeItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests get a toast and the login screen; only other users open the record list.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intentLogin = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intentLogin);
                } else {
                    Map<String, Object> data = new HashMap<>();
                    data.put("appVersion", "Android" + CrashApplication.version);
                    data.put("appPlat", "Android");
                    data.put("countlySource", source); //统计来源位置
                    Countly.sharedInstance().events().recordEvent("MIMASAYING_LIST", data, 1);

                    Intent intent = new Intent(context, V9MZYRecordListActivity.class);
                    startActivity(intent);
                }
            }
        });
        getTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intentLogin = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intentLogin);
                } else {
                    // Hides the current card before requesting a new one. Unlike the shake path,
                    // this plays no sound and does not vibrate.
                    shakeFlower.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.GONE);
                    fetchShake();
                }


            }
        });
        wantDecodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the shared AppConfig.counterK to 3, then opens the guide list with type
                // "one".
                AppConfig.counterK = 3;
                Intent intent = new Intent(context, V9ZxGuideListActivity.class);
                intent.putExtra("type", "one");
                startActivity(intent);

            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intentLogin = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intentLogin);
                } else {
                    // Sharing needs storage or image access first. requestStoragePermissions
                    // reaches shareCard once access is available, either at once or after the
                    // permission result.
                    requestStoragePermissions();
                }

            }
        });
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);

        tagCloud = (TagCloudView) findViewById(R.id.tag_cloud);
        bigImage = (ImageView) findViewById(R.id.big_iv);
        getTextView = (TextView) findViewById(R.id.get_tv);
        resultText = (TextView) findViewById(R.id.result_tv);
        shakeFlower = (ImageView) findViewById(R.id.shake_flower);
        tagLayout = (LinearLayout) findViewById(R.id.linearLayout);
        resultLayout = (LinearLayout) findViewById(R.id.linearLayout2);
        shareButton = (Button) findViewById(R.id.shake_share);
        wantDecodeButton = (Button) findViewById(R.id.want_decode);
        loadingLayout = (LinearLayout) findViewById(R.id.shake_loading);
        shakeItemButton = (ImageButton) findViewById(R.id.item_button_shake);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        progressBar = (ProgressBar) findViewById(R.id.body_progress);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout_home);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // The action depends on listMode: 0 reloads the tags, and any other value draws a new
        // card, with the same guest redirect as the other entry points.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listMode == 0) {
                    getTagList();
                } else {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent intentLogin = new Intent(context, V9LoginByWxActivity.class);
                        startActivity(intentLogin);
                    } else {
                        fetchShake();
                    }
                }
            }
        });

    }

    @NonNull
    private File createCardFile(int hasNum) {
        // Cards are kept in a fixed mima96/mzy folder at the root of shared external storage. The
        // folder is created on first use.
        File cardDir = new File(Environment.getExternalStorageDirectory(), "/mima96/mzy");
        if (!cardDir.exists()) {
            cardDir.mkdirs();
        }

        // The name is the day stamp in yyyyMMdd form for UTC+8, followed by ".png". There is one
        // card file per day, and a second save on the same day writes to the same file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // 将时区设置为东八区（UTC+8）
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String fileName = dateFormat.format(Long.valueOf(System.currentTimeMillis())) + ".png";

        File[] list = cardDir.listFiles();
        // hasNum 0, used when saving, clears every file in the folder first, so only the newest
        // card remains. hasNum 1, used when loading, keeps them.
        if (list != null && hasNum == 0) {
            for (int i = 0; i < list.length; i++) {
                if (list[i].isFile())
                    list[i].delete();
            }
        }
        File file = new File(cardDir, fileName);
        // A missing file is created empty. An IOException is ignored and the File is returned
        // either way, so callers always get a path whether or not the file exists.
        if (!file.exists()) {
            try {
                file.createNewFile();
                return file;
            } catch (IOException e) {
            }
        }
        return file;

    }

    /**
     * Reads today's card through createCardFile(1), which creates an empty file when none exists.
     * decodeFile returns null for an empty or unreadable file, so null here means the card must be
     * downloaded.
     */
    private Bitmap loadSavedImage() {
        File file = createCardFile(1);
        try {
            if (file.exists()) {
                String imageFilePath = file.toString();
                Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath);
                return bitmap;
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void loadShakeImage() {
        String url = this.imageUrl;
        // Any path not starting with "http" is treated as relative to the image host.
        if (!url.startsWith("http")) {
            url = "https://oss.app-host.example" + this.imageUrl;
        }

        // A maximum width and height of 0 make Volley decode at full size. RGB_565 uses half the
        // memory per pixel of ARGB_8888 but drops alpha.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // The image is saved before it is shown, so the copy is ready for the next errcode
                // 1 reply.
                if (storagePermitted) {
                    saveImage(response);
                }
                showBitmap(response);
            }
        }, 0, 0, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingLayout.setVisibility(View.GONE);
                        ToastUtil.showCenterToast(context, getString(R.string.connect_failed_toast));
                    }
                });
        // Queued on the shared request queue obtained from CrashApplication.
        CrashApplication.getHttpQueue().add(imageRequest);
    }

    /**
     * Shows the card and the result panel, fading both from transparent to opaque together over
     * two seconds.
     */
    private void showBitmap(Bitmap response) {
        loadingLayout.setVisibility(View.GONE);
        shakeFlower.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.VISIBLE);
        shakeFlower.setImageBitmap(response);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ObjectAnimator cardFadeIn = ObjectAnimator.ofFloat(shakeFlower, "alpha", 0.0F, 1.0F);
        ObjectAnimator resultFadeIn = ObjectAnimator.ofFloat(resultLayout, "alpha", 0.0F, 1.0F);
        AnimatorSet set = new AnimatorSet();
        set.play(cardFadeIn).with(resultFadeIn);
        set.setDuration(2000);
        set.start();


    }

    /**
     * Registered in a field initializer, which runs while the activity is constructed and so
     * before it is started, as registerForActivityResult requires.
     */
    private final androidx.activity.result.ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> onPermissionResult(result)
            );

    /**
     * On API 33 and above it asks for READ_MEDIA_IMAGES through the launcher. Below 33 it asks for
     * WRITE_EXTERNAL_STORAGE through ActivityCompat and returns, leaving the outcome to
     * onRequestPermissionsResult. When nothing is missing, sharing starts at once.
     */
    private void requestStoragePermissions() {
        List<String> needRequestPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14及以上 使用读取媒体图片权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13 使用读取媒体图片权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                        != PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissions.add(Manifest.permission.READ_MEDIA_IMAGES);
                }
            } else {
                // In this branch the API level is below 33, so this check always holds.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    // Android 13以下 写入外部存储权限
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this.requestCode);
                        return;
                    }
                }
            }
        }
        if (needRequestPermissions.isEmpty()) {
            onStoragePermissionGranted();
        } else {
            // 请求权限
            permissionLauncher.launch(needRequestPermissions.toArray(new String[0]));
        }
    }

    /**
     * Any false entry counts as a denial; an empty result map counts as granted.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        List<String> deniedPermissions = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            if (!entry.getValue()) {
                deniedPermissions.add(entry.getKey());
            }
        }
        if (deniedPermissions.isEmpty()) {
            onStoragePermissionGranted();
        } else {
            onPermissionsDenied(deniedPermissions);
        }
    }

    public void onStoragePermissionGranted() {
        shareCard();
    }

    /**
     * The denied names are not shown, and every denial gets the same dialog.
     */
    private void onPermissionsDenied(List<String> deniedPermissions) {
        showStorageSettingsDialog();
    }

    /**
     * Unlike showPermissionSettingsDialog, this builds a new non-cancelable dialog on every call.
     */
    public void showStorageSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        builder.setTitle(getString(R.string.warm_prompt));
        builder.setMessage(getString(R.string.permission_storage_tip));
        builder.setCancelable(false);

        // 添加确定按钮，并指定点击事件
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 处理确定按钮点击事件
                Intent intent =
                        new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });

        // 添加取消按钮，并指定点击事件
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 处理取消按钮点击事件
                dialog.dismiss();
            }
        });

        // 创建并显示AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The positive button opens the general application settings list, not this app's details
     * page. The code argument is not read in the body.
     */
    public void showPermissionRequestDialog(int code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.permisson_request));
        builder.setMessage(getString(R.string.permisson_intro));
        builder.setCancelable(false);

        // 添加确定按钮，跳转到应用设置页面
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent =
                        new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
                startActivity(intent);
            }
        });

        // 添加取消按钮
        builder.setNegativeButton(getString(R.string.jmui_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // 创建并显示AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Records the share event, then opens the share screen with a referral link holding the user
     * id, the card image path, and the card id both as a string and as an int. A JSONException
     * from item is logged and the share screen is not opened.
     */
    private void shareCard() {

        Map<String, Object> data = new HashMap<>();
        data.put("appVersion", "Android" + CrashApplication.version);
        data.put("appPlat", "Android");
        data.put("countlySource", "mimaSaying");
        Countly.sharedInstance().events().recordEvent("MIMASAYING_SHARE", data, 1);

        try {
            String nickName = CrashApplication.getInstance().getCurrentUser().getNickname();
            // The title is the user's nickname followed by the share title string.
            String share_title = nickName + getString(R.string.share_app_title);
            String share_url = "https://wx.app-host.example/vip/?refid=" + CrashApplication.getInstance().getUid();
            String share_body = getString(R.string.share_app_body);
            String share_img = this.imageUrl;
            Log.i("mzy.shareImageUrl", String.valueOf(share_img));
            Intent it = new Intent(this, ShareDialogActivity.class);
            it.putExtra("share_url", share_url);
            it.putExtra("tw_share_url", "");
            it.putExtra("share_title", share_title);
            it.putExtra("share_body", share_body);
            it.putExtra("share_img", share_img);
            it.putExtra("record_id", "" + item.getInt("id"));
            it.putExtra("record_id2", item.getInt("id"));
            it.putExtra("type", ModuleType.MZY.getCode());
            startActivity(it);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as lossless PNG, where quality 100 has no effect, to today's file after
     * older cards are cleared. If writing fails, the partial file is deleted.
     */
    public void saveImage(Bitmap bitmap) {
        FileOutputStream out = null;
        File file = createCardFile(0);
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            file.delete();
            e.printStackTrace();
        } finally {
            try {
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void playSound(int soundId) {
        // Stops and frees any earlier player before creating a new one, so rapid shakes replace
        // the sound rather than layering it. MediaPlayer.create returns a player already prepared.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(this, soundId);
        mediaPlayer.start();
    }

    /**
     * Adapter for the tag cloud library. Each view shows the keyword in the tag's colour and size
     * beside a heart image sized by thumbSize, and touching it plays the large-image animation.
     */
    public class TagCloudAdapter extends TagsAdapter {
        /**
         * Starts as the same list object as the activity's tags. getTagList replaces the whole
         * adapter rather than changing this list.
         */
        public List<MzyTag> tags;

        public TagCloudAdapter(List<MzyTag> tags) {
            this.tags = tags;
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public int getPopularity(int position) {
            // Popularity cycles through 0 to 6 by position; for example, position 9 gives 2.
            return position % 7;
        }

        @Override
        public View getView(Context context, int position, ViewGroup parent) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_tag, null, false);
            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
            TextView textView = (TextView) convertView.findViewById(R.id.android_eye);
            Random random = new Random();
            // parseColor throws IllegalArgumentException for a colour string it cannot read, such
            // as one without the leading '#'.
            textView.setTextColor(Color.parseColor(tags.get(position).getFontColor()));
            textView.setText(tags.get(position).getKeyword());
            textView.setTextSize(tags.get(position).getFontSize());

            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv);
            // The image box is 13 by 10 dp per thumbSize unit, so a thumbSize of 2 gives 26 by 20
            // dp.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(context, 13 * tags.get(position).getThumbSize()), dpToPx(context, 10 * tags.get(position).getThumbSize())));
            imageView.setBackgroundResource(R.drawable.love);

            linearLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Down and up each reload the image and start a fresh 8 s animation.
                    // Returning true consumes every touch event on the tag.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            Log.i("sssssss", (int) event.getRawX()+"=="+(screenWidth-(int) event.getRawX()) + "===" + (int) (event.getRawY()) +"==="+ (screenHeight-(int) event.getRawY()));

                            // The large image is a square of screen width minus 80 dp, with 40 dp
                            // side margins and an 80 dp top margin. For a display 1080 px wide at
                            // density 3, 80 dp is 240 px, so the side is 840 px, the side margins
                            // 120 px and the top margin 240 px.
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                    screenWidth - dpToPx(context, 80f),
                                    screenWidth - dpToPx(context, 80f));
                            layoutParams.setMargins(dpToPx(context, 40f), dpToPx(context, 80f), dpToPx(context, 40f), 0);
                            bigImage.setLayoutParams(layoutParams);
                            ImageLoader.getInstance().displayImage(tags.get(position).getPath(), bigImage, imageOptions);


                            // Both axes run 0 to 1 and back to 0, so the picture grows in and then
                            // shrinks away within the 8-second run.
                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(bigImage, "scaleX", 0.0f, 1f, 0.0f);

                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(bigImage, "scaleY", 0.0f, 1f, 0.0f);

                            animatorSet = new AnimatorSet();
                            animatorSet.setDuration(8 * 1000);
                            animatorSet.play(scaleX).with(scaleY);
                            // The cloud's auto-scroll mode is set to 0 when the animation starts
                            // and to 2 when it ends.
                            animatorSet.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    tagCloud.setAutoScrollMode(2);
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    tagCloud.setAutoScrollMode(0);
                                }
                            });
                            //暂停滚动
                            animatorSet.start();


                            break;
                    }
                    return true;
                }
            });


            return convertView;
        }

        @Override
        public void onThemeColorChanged(View v, int pos) {

        }


        public int dpToPx(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adds 0.5 before truncating, which rounds to the nearest pixel. 13 dp at density 2.75
            // is 35.75, plus 0.5 is 36.25, giving 36. 40 dp at density 2.75 is 110.0, plus 0.5 is
            // 110.5, giving 110.
            return (int) (dpValue * scale + 0.5f);
        }

        @Override
        public MzyTag getItem(int pos) {
            return tags.get(pos);
        }
    }
}
