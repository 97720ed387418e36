/*
 * Runs a shake-to-draw card screen. On start it fetches a tag list into a rotating tag cloud. A
 * shake, a pull-to-refresh or a tap on the get text then asks the server for a card and fades its
 * image in. Control runs from onCreate to initView, binEvents and getTagList, and each card draw
 * goes through loadCard, which picks by errcode between a download (loadCardImage), a daily cached
 * image (getCachedBitmap) or a recharge dialog. Callbacks share loadState, which chooses what a
 * refresh does, and requesting, which drops overlapping card requests; the shake sensor is
 * registered in onResume and released in onPause.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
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
import android.provider.Settings;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.moxun.tagcloudlib.view.TagCloudView;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.enums.ModuleType;

import app.common.AppConfig;

import androidx.core.app.ActivityCompat;

import com.android.volley.toolbox.ImageRequest;

import com.android.volley.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;

import androidx.annotation.NonNull;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;
import net.syrivik.mima96.domain.MzyTag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MZYShakeNewActivity extends Activity {
    public Context context;
    /**
     * Set in onCreate from the WRITE_EXTERNAL_STORAGE check, or true outright above API S_V2, and
     * later on a grant in onRequestPermissionsResult. It gates both reading and writing of the
     * daily image cache.
     */
    public boolean hasStoragePermission;
    public DisplayImageOptions imageOptions;
    public MediaPlayer mediaPlayer;
    /**
     * Value of the "from" extra, turned into an empty string in onCreate when absent, and sent as
     * countlySource with the draw and list analytics events.
     */
    public String fromSource;
    public AlertDialog storageDialog;
    /**
     * The "item" object of the last card response. loadCard must have set it before
     * shareCardContent reads its id, cardTitle and cardThumb.
     */
    public JSONObject cardItem;
    public TextView getTextView;
    public int screenWidth;
    public int screenHeight;
    public ImageButton backButton;
    public LinearLayout tagLayout;
    public LinearLayout resultLayout;
    public AnimatorSet shakeAnimator;
    public RelativeLayout fallbackLayout;
    public TextView resultTextView;
    public TagCloudView tagCloudView;
    public ImageView bigImageView;
    public ImageButton shakeButton;
    public ProgressBar progressBar;
    public List<MzyTag> tags = new ArrayList<>();
    /**
     * 0 while the tag list is the current stage and 1 once a card request has completed.
     * getTagList callbacks reset it to 0 and loadCard callbacks set it to 1; onRefresh reads it to
     * choose between the two requests.
     */
    public int loadState = 0;
    public Button shareButton;
    public Button wantDecodeButton;
    public String cardPath;
    public TagCloudAdapter tagAdapter;
    public LinearLayout loadingLayout;
    public ImageView flowerImageView;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set to true just before each loadCard call from the shake, tap and refresh handlers and
     * cleared in both request callbacks, so triggers that arrive while a card request is pending
     * are ignored.
     */
    public boolean requesting;
    /**
     * Launch flag from the intent. getStringExtra yields null when the extra is absent, which
     * onKeyDown tolerates by calling equals on the "splash" literal.
     */
    public String flag = "";
    public View popupView;
    public PopupWindow popupWindow;
    /**
     * Built in onResume while null, and unregistered and set to null in onPause and onDestroy.
     */
    public ShakeDetector shakeDetector = null;
    /**
     * Request code for the storage permission asked for by the share button.
     * onRequestPermissionsResult matches on it and passes any other code to the superclass.
     */
    public int permissionRequestCode = 2;
    public String cardTitle;
    public ShakeDetector.OnShakeListener shakeListener = new ShakeDetector.OnShakeListener() {
        @Override
        public void onShake() {
            // Sound and vibration happen on every shake, even when a request is already pending
            // and the draw itself is skipped.
            playShakeSound(R.raw.shake_sound_male);
            loadingLayout.setVisibility(View.GONE);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Two vibrate calls run back to back: a 500 ms buzz, then a one-shot pattern (repeat
            // index -1) of 10 ms wait, 100 ms on, 20 ms off and 200 ms on.
            Vibrator vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(500);
                vibrator.vibrate(new long[]{10, 100, 20, 200}, -1);
            }
            flowerImageView.setVisibility(View.GONE);
            if (!requesting) {
                // Guests get a warning toast and are sent to LoginByWxActivity instead of drawing
                // a card.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    MZYShakeNewActivity.this.startActivity(intent);
                } else {
                    // The flag is set before loadCard, so a second shake during the request is
                    // dropped.
                    requesting = true;
                    loadCard();
                }
            }
        }
    };

    /**
     * Shows the given card bitmap and fades it and resultLayout from alpha 0 to 1 together over
     * 2000 ms. loadCardImage calls it with a fresh download and loadCard calls it with a cached
     * image.
     */
    public final void showFlowerImage(Bitmap bm) {
        loadingLayout.setVisibility(View.GONE);
        flowerImageView.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.VISIBLE);
        flowerImageView.setImageBitmap(bm);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        ObjectAnimator anim = ObjectAnimator.ofFloat(flowerImageView, "alpha", 0f, 1f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(resultLayout, "alpha", 0f, 1f);

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(anim).with(anim2);

//动画执行时间
        animSet.setDuration(2000);

//动画开始执行
        animSet.start();
    }

    /**
     * Dialog for errcode 2 that shows the server message. Back and outside taps cannot close it,
     * only its buttons; the positive one goes to openRecharge.
     */
    public void showMessageDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_hint_));
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 跳转充值
                openRecharge();
            }
        });
        builder.setNegativeButton(getString(R.string.jmui_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alterDialog = builder.create();
        alterDialog.show();
    }

    /**
     * Shows a fixed permission explanation whose positive button opens the system list of
     * application settings.
     */
    public void showPermissionDialog(int code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permisson_request));
        builder.setMessage(getString(R.string.permisson_intro));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 访问系统设置
                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.jmui_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alterDialog = builder.create();
        alterDialog.show();
    }

    /**
     * Returns today's cached card image or null. getCacheFile(1) creates an empty file when none
     * exists, so the exists check usually passes. BitmapFactory.decodeFile then returns null for
     * an empty or undecodable file, and loadCard falls back to loadCardImage. Any exception also
     * yields null.
     */
    public final Bitmap getCachedBitmap() {
        Bitmap cacheBitmap = null;
        File cacheFile = getCacheFile(1);

        try {
            if (cacheFile.exists()) {
                cacheBitmap = BitmapFactory.decodeFile(cacheFile.toString());
            }
        } catch (Exception e) {
            cacheBitmap = null;
        }

        return cacheBitmap;
    }

    @NonNull
    public final File getCacheFile(int type) {
        File pathDir = new File(Environment.getExternalStorageDirectory(), "/mima96/mzy");
        if (!pathDir.exists()) {
            pathDir.mkdirs();
        }

        SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd");
        // The date is formatted in GMT+08:00 rather than the device zone, so the file name rolls
        // over at midnight in that zone. For example, 17:00 UTC already counts as the next day.
        formater.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String fileName = formater.format(System.currentTimeMillis()) + ".png";
        // listFiles returns null when the folder cannot be listed, hence the null check below.
        File[] files = pathDir.listFiles();
        // type 0 clears previously cached images before today's file is created
        if (type == 0 && files != null) {
            for (int i = 0; i < files.length; ++i) {
                if (files[i].isFile()) {
                    // Only plain files are removed and subfolders are left alone. Today's file is
                    // removed too and re-created empty just below.
                    files[i].delete();
                }
            }
        }

        // A failed createNewFile is swallowed, so callers can receive a File that does not exist.
        // getCachedBitmap then finds no cache.
        File cacheFile = new File(pathDir, fileName);
        if (!cacheFile.exists()) {
            try {
                cacheFile.createNewFile();
            } catch (IOException e) {
            }
        }

        return cacheFile;
    }

    /**
     * Records a MIMASAYING_GETONE analytics event, then builds an authenticated GET for one card
     * for the current uid and routes the reply by data.errcode. Both callbacks clear requesting
     * and set loadState to 1, which makes later pull-to-refresh draw cards instead of reloading
     * tags.
     */
    public final void loadCard() {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, Object> segmentation = new HashMap();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", fromSource);
        Countly.sharedInstance().events().recordEvent("MIMASAYING_GETONE", segmentation, 1);

        String url = "https://api.service.example/apiv3/app/a2i/cm/mzy/shake/"
                + CrashApplication.getInstance().getUid();
        // UrlBuilder adds the app's common query parameters to the uid path.
        url = UrlBuilder.appendAppParams(url);

        AuthRequest request = new AuthRequest(context, Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Errors also set loadState to 1, so the next refresh retries the card rather than
                // the tag list.
                loadState = 1;
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                requesting = false;
                ToastUtil.showCenterToast(MZYShakeNewActivity.this.context, getString(R.string.connect_failed_toast));
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                progressBar.setVisibility(View.GONE);
                Log.i("TAG", response);
                loadState = 1;
                requesting = false;
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.getJSONObject("data");
                    int errcode = data.getInt("errcode");
                    // errcode is read from the data object, while the case 2 message comes from
                    // the top-level message field.
                    switch (errcode) {
                        // Fresh card: download its image, which is saved to the cache when
                        // permitted, and report "mzy" through isFinish on the application
                        // instance.
                        case 0:
                            cardItem = data.getJSONObject("item");
                            cardPath = cardItem.getString("cardPath");
                            cardTitle = cardItem.getString("cardTitle");
                            loadCardImage();
                            CrashApplication.getInstance().isFinish("mzy");
                            break;
                        // Card branch that first tries today's cached image and downloads only
                        // when none decodes. It then shows a hint popup under rl_recommend that
                        // closes itself after 3000 ms.
                        case 1:
                            cardItem = data.getJSONObject("item");
                            loadingLayout.setVisibility(View.GONE);
                            cardPath = cardItem.getString("cardPath");
                            cardTitle = cardItem.getString("cardTitle");
                            Bitmap cacheBitmap = null;
                            if (hasStoragePermission) {
                                cacheBitmap = getCachedBitmap();
                            }

                            if (cacheBitmap != null) {
                                showFlowerImage(cacheBitmap);
                            } else {
                                loadCardImage();
                            }
                            // Each run of this branch replaces popupView and popupWindow. onPause,
                            // onDestroy and the next shake dismiss the popup if it is still
                            // showing.
                            popupView = getLayoutInflater().inflate(R.layout.pupwindow_up, null);
                            TextView tv = (TextView) popupView.findViewById(R.id.pupwindow_tv_up);
                            tv.setText(getString(R.string.mzy_shake_toast));
                            tv.setTextColor(getResources().getColor(R.color.me_no_picture_color));
                            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);//创建一个PopupWindow，其中wrap_content是表示使用view的实际大小
                            popupWindow.setTouchable(true);//设置popupwindow可点击
                            popupWindow.setFocusable(false);
                            popupWindow.setOutsideTouchable(true);//设置popupwindow可以点击外部

                            popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

                            popupWindow.showAsDropDown(findViewById(R.id.rl_recommend));
                            Handler handler = new Handler();
                            // The delayed task checks isShowing again, since a shake, onPause or
                            // an outside tap may already have closed the popup.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (popupWindow != null && popupWindow.isShowing()) {
                                        popupWindow.dismiss();
                                    }
                                }
                            }, 3000);

                            break;
                        // Refusal case: the top-level message is shown in a dialog that offers a
                        // recharge.
                        case 2:
                            String msg = json.getString("message");
                            showMessageDialog(msg);
                            loadingLayout.setVisibility(View.GONE);
                            break;
                        // Any other errcode only hides the loading view.
                        default:
                            loadingLayout.setVisibility(View.GONE);
                            break;
                    }
                } catch (Exception e) {
                    ToastUtil.showCenterToast(MZYShakeNewActivity.this.context, getString(R.string.connect_failed_toast));
                    e.printStackTrace();
                    loadingLayout.setVisibility(View.GONE);
                }

            }
        };
    }

    /**
     * Downloads the card image with Volley and shows it. A cardPath starting with "http" is used
     * as is; any other is appended to the image host, so "/a/b.png" becomes the host followed by
     * "/a/b.png". Max width and height of 0 disable downscaling, and RGB_565 uses half the memory
     * of ARGB_8888. On failure it only hides the loader and shows a toast.
     */
    public final void loadCardImage() {
        String url = this.cardPath.startsWith("http") ? this.cardPath : "https://oss.service.example" + this.cardPath;
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (hasStoragePermission) {
                    // The image is saved before it is shown, which fills today's cache file for
                    // later cache hits in loadCard.
                    saveImage(bitmap);
                }
                showFlowerImage(bitmap);
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingLayout.setVisibility(View.GONE);
                ToastUtil.showCenterToast(context, getString(R.string.connect_failed_toast));
            }
        });
        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * Stops and releases any previous player before creating one for the given raw resource, so
     * repeated shakes do not keep two players. onPause and onDestroy release the last one.
     */
    public final void playShakeSound(int soundRes) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
        }

        this.mediaPlayer = MediaPlayer.create(this, soundRes);
        this.mediaPlayer.start();
    }

    /**
     * Records a MIMASAYING_SHARE event and opens ShareDialogActivity with the card's title,
     * thumbnail, a fixed body text and two detail links built from the card id. The id is passed
     * both as a string (record_id) and as an int (record_id2). A JSONException from a missing
     * field prints its trace, and when it is thrown before startActivity nothing is opened.
     */
    public final void shareCardContent() {
        Map<String, Object> segmentation = new HashMap();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "mimaSaying");
        Countly.sharedInstance().events().recordEvent("MIMASAYING_SHARE", segmentation, 1);

        try {
            String titlestr = this.cardItem.getString("cardTitle");
            String bodystr = this.getString(R.string.MZY_shake_share_boty);
            String shareurlstr = "https://wap.service.example/app/wap/saying/detail/" + this.cardItem.getInt("id");
            String twshareurlstr = "https://h5.partner.example/mzy/detail/" + this.cardItem.getInt("id");
            String imgurl = this.cardItem.getString("cardThumb");
            Intent intent = new Intent(this, ShareDialogActivity.class);
            intent.putExtra("share_url", shareurlstr);
            intent.putExtra("tw_share_url", twshareurlstr);
            intent.putExtra("share_title", titlestr);
            intent.putExtra("share_body", bodystr);
            intent.putExtra("share_img", imgurl);
            intent.putExtra("record_id", "" + this.cardItem.getInt("id"));
            intent.putExtra("record_id2", this.cardItem.getInt("id"));
            intent.putExtra("type", ModuleType.MZY.getCode());
            this.startActivity(intent);
            Properties properties = new Properties();
            String ext = CrashApplication.isPaidMember() ? "1" : "0";
            properties.setProperty("isvip", ext);
            String buystatus = CrashApplication.userBuyStatus();
            properties.setProperty("buystatus", buystatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * While the dialog is showing, a call does nothing; otherwise a new dialog is built and shown.
     */
    public final void showStoragePermissionDialog() {
        if (storageDialog != null && storageDialog.isShowing()) {
            return;
        }

        // The shown dialog is kept in storageDialog so the isShowing guard above works. Its
        // positive button opens this app's details page in system settings, where storage can be
        // granted.
        storageDialog = new AlertDialog.Builder(this.context, 3).setTitle(this.getString(R.string.warm_prompt)).setMessage(this.getString(R.string.permission_storage_tip)).setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", MZYShakeNewActivity.this.getPackageName(), (String) null));
                MZYShakeNewActivity.this.startActivity(intent);
            }
        }).setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Records a TO_APP_RECHARGE event and opens BuyOrSubscriptionActivity with productType
     * "mimaSaying".
     */
    public final void openRecharge() {
        Map<String, Object> segmentation = new HashMap();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "mimaSaying");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, BuyOrSubscriptionActivity.class);
        bundle.putString("productType", "mimaSaying");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Wires the click handlers. initView must already have filled the view fields, as onCreate
     * ensures.
     */
    public void binEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Logged-in users go to MZYShakeListActivity, with a MIMASAYING_LIST event; guests go to
        // login.
        shakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Map<String, Object> segmentation = new HashMap();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", fromSource);
                    Countly.sharedInstance().events().recordEvent("MIMASAYING_LIST", segmentation, 1);

                    Intent intent = new Intent(context, MZYShakeListActivity.class);
                    startActivity(intent);
                }
            }
        });

        getTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    // Hides the previous card before asking for a new one. Unlike a shake, this
                    // path plays no sound or vibration.
                    flowerImageView.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.GONE);

                    if (!requesting) {
                        requesting = true;
                        loadCard();
                    }
                }
            }
        });

        wantDecodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConfig.counterK = 3;
                Intent intent = new Intent(context, TeacherTeamActivity.class);
                intent.putExtra("type", "one");
                startActivity(intent);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                // Storage permission is checked only up to API S_V2, and newer releases share at
                // once. When it is missing, the result arrives in onRequestPermissionsResult,
                // which shares on a grant.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MZYShakeNewActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                } else {
                    shareCardContent();
                }
            }
        });
    }

    /**
     * Builds an authenticated GET for the tag list and the total draw count for the current uid,
     * and fills the tag cloud from the reply. Each callback path sets loadState to 0 and shows
     * fallbackLayout, so a later pull-to-refresh reloads the tags.
     */
    public void getTagList() {
        progressBar.setVisibility(View.VISIBLE);
        String url = "https://api.service.example/apiv3/app/a2i/cm/mzy/index/"
                + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        AuthRequest request = new AuthRequest(context, Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                loadState = 0;
                progressBar.setVisibility(View.GONE);
                fallbackLayout.setVisibility(View.VISIBLE);
                Toast.makeText(MZYShakeNewActivity.this.context, "加载出错请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject json = new JSONObject(response);
                    // Entries are collected into a new list that replaces tags only once the whole
                    // list parses, so a failed or non-zero response keeps the previous tags.
                    List<MzyTag> newTags = new ArrayList<>();
                    progressBar.setVisibility(View.GONE);
                    fallbackLayout.setVisibility(View.VISIBLE);
                    loadState = 0;
                    Log.i("response=", json.toString());
                    // Only code 0 replaces the tags; any other code shows the server message in a
                    // toast and keeps the current cloud.
                    if (json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");
                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown JSON properties are ignored, so extra server fields do not make
                        // the MzyTag mapping fail.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        JSONArray dataArray = data.getJSONArray("list");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject tagJson = dataArray.getJSONObject(i);
                            MzyTag tag = mapper.readValue(tagJson.toString(), MzyTag.class);

                            // Duplicates are dropped by MzyTag's equals and the first copy is
                            // kept, so entries A, B, A give [A, B]. contains is a linear scan, so
                            // n entries cost up to about n²/2 comparisons.
                            if (!newTags.contains(tag)) {

                                newTags.add(tag);
                            }
                        }
                        // totalCount is read after the list, so if it is missing the exception
                        // comes before tags is replaced.
                        int totalCount = data.getInt("totalCount");
                        resultTextView.setText("累计已有" + totalCount + "人抽过密之语");
                        tags = newTags;
                        // A new adapter is set instead of updating the old one, because each
                        // adapter holds its own list reference.
                        tagAdapter = new TagCloudAdapter(tags);
                        tagCloudView.setAdapter(tagAdapter);
                        tagLayout.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(MZYShakeNewActivity.this.context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // A parse failure resets the same state as the error callback, but shows no
                    // toast.
                    loadState = 0;
                    progressBar.setVisibility(View.GONE);
                    fallbackLayout.setVisibility(View.VISIBLE);
                    e.printStackTrace();

                }
            }
        };
    }

    /**
     * Looks up the views by id. It must run after setContentView and before binEvents, which uses
     * these fields.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        tagCloudView = (TagCloudView) findViewById(R.id.tag_cloud);
        bigImageView = (ImageView) findViewById(R.id.big_iv);
        getTextView = (TextView) findViewById(R.id.get_tv);
        resultTextView = (TextView) findViewById(R.id.result_tv);
        flowerImageView = (ImageView) findViewById(R.id.shake_flower);
        tagLayout = (LinearLayout) findViewById(R.id.linearLayout);
        resultLayout = (LinearLayout) findViewById(R.id.linearLayout2);
        shareButton = (Button) findViewById(R.id.shake_share);
        wantDecodeButton = (Button) findViewById(R.id.want_decode);
        loadingLayout = (LinearLayout) findViewById(R.id.shake_loading);
        shakeButton = (ImageButton) findViewById(R.id.item_button_shake);
        fallbackLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        progressBar = (ProgressBar) findViewById(R.id.body_progress);

        //下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);
        //设置进度条颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Pull-to-refresh reuses loadState: 0 reloads the tags, and otherwise it draws another
        // card with the same guest and requesting checks as a shake.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (loadState == 0) {
                    getTagList();
                } else {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context,
                                getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, LoginByWxActivity.class);
                        startActivity(intent);
                    } else if (!requesting) {
                        requesting = true;
                        loadCard();
                    }
                }

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout first, then context (used by toasts, dialogs and
        // requests), the views and the events. Intent extras and the storage permission are read
        // before getTagList starts the first request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mzy_shake_new_activity);
        context = this;
        initView();
        binEvents();
        // Options for ImageLoader when it shows a tag's large image: a placeholder while loading
        // and on failure, with caching in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        DisplayMetrics metric = new DisplayMetrics();
        // getRealMetrics measures the full display including system bars. screenWidth sizes the
        // large tag image, and both values appear in the touch log.
        getWindowManager().getDefaultDisplay().getRealMetrics(metric);
        screenWidth = metric.widthPixels;  //屏幕宽度（像素）
        screenHeight = metric.heightPixels; //屏幕高度（像素）
        try {
            flag = this.getIntent().getStringExtra("flag");
        } catch (Exception e) {
            flag = "";
        }

        this.fromSource = this.getIntent().getStringExtra("from");
        if (this.fromSource == null) {
            this.fromSource = "";
        }
        // Storage permission is checked only up to API S_V2; above it the flag is set to true
        // without a check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                this.hasStoragePermission = true;
            }
        } else {
            this.hasStoragePermission = true;
        }

        getTagList();

    }

    /**
     * Writes the bitmap to today's cache file as PNG. getCacheFile(0) first deletes the older
     * cached files, so the folder keeps one cached file. If writing fails, the partial file is
     * deleted.
     */
    public void saveImage(Bitmap bitmap) {
        File cacheFile = getCacheFile(0);
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(cacheFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            cacheFile.delete();
            e.printStackTrace();
        } finally {
            try {
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onDestroy() {
        // Releases the shake sensor, the sound player and the popup. onPause has usually done this
        // already, and the null checks make the repeat harmless.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first press of back, not an auto-repeat, finishes the screen. When the screen was
        // launched with flag "splash", MainActivity is started first. super.onKeyDown still runs
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//这是按下的返回键
            if ("splash".equals(flag)) {
                Intent intent = new Intent().setClass(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The detector is unregistered and set to null so that onResume builds a new one. A popup
        // that is not showing loses its reference; a showing one is dismissed but its reference
        // stays.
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
        } else {
            popupWindow = null;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For permissionRequestCode, a grant records hasStoragePermission and continues the
        // pending share. A denial or an empty result, as from a cancelled request, shows the
        // dialog that points to app settings.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                this.hasStoragePermission = true;
                shareCardContent();
            } else {
                this.showStoragePermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds a new detector only when none exists; onPause nulls it. A shake leaves the sensor
        // registered.
        if (shakeDetector == null) {
            // 重新注册传感器
            shakeDetector = new ShakeDetector(this);
            shakeDetector.setOnShakeListener(shakeListener);
            shakeDetector.registerSensor();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Countly's onStart and onStop calls are tied to this screen's visibility.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Adapter that builds one TagCloudView item per entry of the list it receives. It keeps that
     * list reference, so getTagList installs a new adapter rather than changing the list.
     */
    public class TagCloudAdapter extends com.moxun.tagcloudlib.view.TagsAdapter {


        public List<MzyTag> tags;

        public TagCloudAdapter(List<MzyTag> tags) {
            this.tags = tags;
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public View getView(final Context context, final int position, ViewGroup parent) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_tag, null, false);
            LinearLayout linearLayout;
            TextView textView;
            ImageView imageView;
            linearLayout = convertView.findViewById(R.id.linearLayout);
            textView = convertView.findViewById(R.id.android_eye);
            Random random = new Random();
            textView.setTextColor(Color.parseColor(tags.get(position).getFontColor()));
            textView.setText(tags.get(position).getKeyword());
            textView.setTextSize(tags.get(position).getFontSize());
            imageView = convertView.findViewById(R.id.iv);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(context, 13 * tags.get(position).getThumbSize()), dpToPx(context, 10 * tags.get(position).getThumbSize())));
            imageView.setBackgroundResource(R.drawable.love);

            // Touching a tag shows that tag's large image in bigImageView.
            linearLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int actionCode = event.getAction();

                    // DOWN falls through to UP, so both run the same branch and restart the zoom
                    // animation.
                    switch (actionCode) {

                        case MotionEvent.ACTION_DOWN:

                        case MotionEvent.ACTION_UP:

                            Log.i("sssssss", (int) event.getRawX() + "" + "==" + (screenWidth - (int) event.getRawX()) + "=" + "==" + (int) event.getRawY() + "=" + "==" + (screenHeight - (int) event.getRawY()));


                            // The large image is a square whose side is screenWidth minus 80 dp,
                            // with 40 dp side margins and an 80 dp top margin. At 1080 px wide and
                            // density 3, that gives 1080 − 240 = 840 px.
                            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(screenWidth - dpToPx(context, 80), screenWidth - dpToPx(context, 80));
                            layoutParams2.setMargins(dpToPx(context, 40), dpToPx(context, 80), dpToPx(context, 40), 0);
                            bigImageView.setLayoutParams(layoutParams2);
                            ImageLoader.getInstance().displayImage(tags.get(position).getPath(), bigImageView, imageOptions);
                            // The image scales from 0 to full size and back to 0 over 8000 ms, so
                            // it appears and then vanishes. The cloud's auto-scroll mode is set to
                            // 0 when the animation starts and to 2 when it ends.
                            ObjectAnimator animator1 = ObjectAnimator.ofFloat(bigImageView, "scaleX", 0f, 1f, 0f);
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(bigImageView, "scaleY", 0f, 1f, 0f);
                            shakeAnimator = new AnimatorSet();
                            shakeAnimator.setDuration(8000);
                            shakeAnimator.play(animator1).with(animator2);
                            shakeAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    tagCloudView.setAutoScrollMode(2);
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    tagCloudView.setAutoScrollMode(0);
                                }
                            });

                            shakeAnimator.start();
                            break;

                    }
                    // Returning true consumes every touch on the tag's layout, including moves.
                    return true;
                }
            });

            return convertView;

        }

        @Override
        public void onThemeColorChanged(View view, int position) {
        }

        @Override
        public MzyTag getItem(int position) {
            return tags.get(position);
        }

        @Override
        public int getPopularity(int position) {
            // Popularity cycles from 0 to 6 by position alone; position 9 gives 2.
            return position % 7;
        }

        /**
         * Converts dp to whole pixels by adding 0.5 and truncating. For example, 13 dp at density
         * 2.625 is 34.125 + 0.5 = 34.625, which becomes 34.
         */
        public int dpToPx(Context context, float dp) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dp * scale + 0.5f);
        }
    }
}
