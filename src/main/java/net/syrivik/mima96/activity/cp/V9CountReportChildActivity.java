/*
 * Shows a child-report sample page: six sample images scaled to screen width, two report links, an
 * intro video, a pop-up menu and a trial-report button. onCreate reads the birthday, address-book
 * id, order id, name and save flag from intent extras, builds the views, wires the listeners and
 * sizes the video box. For members who have not paid, it asks the server about a trial period; a
 * positive answer leads to a second request that decides whether the trial button is shown. Report
 * taps either open a name dialog or go straight to PayReportActivity, and the save flow runs
 * through a confirm dialog, a name dialog and an order-create request. The dialogs all reassign
 * the shared alertDialog, dialogView, nameEdit and nameTitle fields, so the shared watcher and the
 * submit code always act on the dialog built last.
 */
package net.syrivik.mima96.activity.cp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.common.AppConfig;

import app.util.AuthRequest;
import app.util.HologramUrls;
import app.util.LocaleUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayReportActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.zx.V9ZxGuideListActivity;
import net.syrivik.mima96.ui.videoview.UniversalMediaController;
import net.syrivik.mima96.ui.videoview.UniversalVideoView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video playback position moves between onPause and onStart through savedPosition. The black cover
 * image hides the video surface while it is paused or starting.
 */
public class V9CountReportChildActivity extends Activity {

    public Context hostContext;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the instance being
     * destroyed, so a newer copy of this screen is not wiped by an older one finishing.
     */
    public static V9CountReportChildActivity instance;
    public TextView nameTitle;
    public EditText nameEdit;
    public View dialogView;
    public AlertDialog alertDialog;
    public ImageView sampleImage1, sampleImage2, sampleImage3, sampleImage4, sampleImage5, sampleImage6;
    public TextView reportText, reportText2;
    public ImageButton backButton;
    /**
     * Filled from the "year", "month" and "day" extras, each defaulting to 0 when absent. Every
     * birthday string sent to the server is built from these three values.
     */
    public int birthYear, birthMonth, birthDay;
    public ImageView sharePopImage, downPopImage, decodePopImage, closePopImage, savePopImage;
    /**
     * Items that fly out of the close button. Index 0 is always the decode image and index 1 is
     * the save image, present only when isSave is true. Each item's travel distance and animation
     * duration depend on its index.
     */
    public List<ImageView> popImages = new ArrayList<>();
    /**
     * False while the menu is collapsed. Every tap on the close image flips it, after the
     * animations for that tap have been started.
     */
    public boolean isPopupOpen;

    public String orderName;
    public String addressbookId;
    public String productType = "9";
    public String orderId;
    public Button trialButton;
    public String sessionId;
    public RelativeLayout videoLayout;
    public UniversalVideoView videoView;
    public UniversalMediaController mediaController;
    public ProgressDialog progressDialog;
    public boolean isFullscreen;
    /**
     * Stays 0 until the layout pass posted by resizeVideoLayout runs. onScaleChange restores this
     * height when the video leaves fullscreen.
     */
    public int videoHeight;

    /**
     * Covers the video area while it is paused. onPause shows it, and onStart hides it one second
     * after playback starts.
     */
    public ImageView blackView;
    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {

        }
    };
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_countreport_child);
        StatusBarHelper.setStatusBar(this, true);
        LocaleUtils.applySavedLanguage(this);
        sessionId = HologramUrls.getHologramUrl(this);
        hostContext = this;
        instance = this;

        // 获取生日数据
        Intent vipIntent = getIntent();
        birthYear = vipIntent.getIntExtra("year", 0);
        birthMonth = vipIntent.getIntExtra("month", 0);
        birthDay = vipIntent.getIntExtra("day", 0);
        // Defaults to true when the extra is missing. A true value enables the save pop image and
        // the save-confirm prompt on back.
        isSave = vipIntent.getBooleanExtra("is_save", true);
        addressbookId = vipIntent.getStringExtra("addressbook_id");
        // A missing address-book id becomes the empty string. The report click handlers compare it
        // with "" to choose between the name dialog and toPay, so null must not reach them.
        if (null == addressbookId) addressbookId = "";
        orderId = getIntent().getStringExtra("orderId");
        // orderId and orderName are also normalized to "" so they can be put into the payment
        // intent without null checks.
        if (null == orderId) orderId = "";
        orderName = getIntent().getStringExtra("name");
        if (null == orderName) orderName = "";
        initViews();
        setupListeners();

        resizeVideoLayout();
        // Only non-paid members start the two-step trial check. For paid members the trial button
        // keeps whatever visibility the layout gives it.
        if (!CrashApplication.isPaidMember()) {
            checkIsTrialPeriod();
        }
        }

        public boolean isSave;

    /**
     * Decodes each sample drawable through loadScaledBitmap so the images fill the screen width.
     * It also builds the pop-up menu list and prepares the video view without starting playback.
     */
    public final void initViews() {
        backButton = findViewById(R.id.back_btn);
        sampleImage1 = findViewById(R.id.image1);
        sampleImage2 = findViewById(R.id.image2);
        sampleImage3 = findViewById(R.id.image3);
        sampleImage4 = findViewById(R.id.image4);
        sampleImage5 = findViewById(R.id.image5);
        sampleImage6 = findViewById(R.id.image6);
        sampleImage1.setImageBitmap(loadScaledBitmap(R.drawable.countreport_child1));
        sampleImage2.setImageBitmap(loadScaledBitmap(R.drawable.countreport_child2));
        sampleImage3.setImageBitmap(loadScaledBitmap(R.drawable.countreport_child3));
        sampleImage4.setImageBitmap(loadScaledBitmap(R.drawable.countreport_child4));
        sampleImage5.setImageBitmap(loadScaledBitmap(R.drawable.countreport_child5));
        sampleImage6.setImageBitmap(loadScaledBitmap(R.drawable.countreport_child6));

        reportText = findViewById(R.id.report_tv);
        reportText2 = findViewById(R.id.report_tv2);

        sharePopImage = findViewById(R.id.share_pop_iv);
        downPopImage = findViewById(R.id.down_pop_iv);
        decodePopImage = findViewById(R.id.jiema_pop_iv);
        closePopImage = findViewById(R.id.close_pop_iv);
        savePopImage = findViewById(R.id.save_pop_iv);

        popImages.add(decodePopImage);
        // The save item only joins the animated menu for savable reports. Otherwise the menu holds
        // one item and only the decode image moves.
        if(isSave) {
            popImages.add(savePopImage);
        }

        videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        videoView = (UniversalVideoView) findViewById(R.id.videoView);
        mediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        blackView = findViewById(R.id.black);
        // The controller's download image stays hidden until the video has completed once or
        // playback resumes in onStart.
        mediaController.downPopImage.setVisibility(View.GONE);

        // Fullscreen is turned off on the controller. onScaleChange still handles both states when
        // the video view reports a scale change.
        mediaController.setFullscreenEnabled(false);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(preparedListener);

        // Only the source is set here; nothing in this method starts playback. The completion
        // listener reloads the same path, so the video replays from the start when it ends.
        videoView.setVideoPath("https://oss.example/upload/cp/video/dhz_intro.mp4");

        trialButton = findViewById(R.id.trial_btn);
    }

    /**
     * Registers every click and video callback. It must run after initViews, because each listener
     * is attached to a view that initViews looks up.
     */
    public final void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
                // For a savable report, back is decided by AppConfig.flagI. When that flag is
                // false, a save prompt opens with flag 1, and its cancel button finishes the
                // screen. Non-savable reports close at once.
                if(isSave) {
                    if(AppConfig.flagI) {
                        finish();
                    } else {
                        dialogs(1);
                    }
                } else {
                    finish();
                }
        }
        });

        reportText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no address-book id, the user must first type a name in dialog(10), and 10
                // is forwarded as the product id. Otherwise toPay opens payment directly using the
                // name from the intent.
                if (("").equals(addressbookId)) {
                    dialog(10);
                } else {
                    toPay();
                }
            }
        });

        reportText2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (("").equals(addressbookId)) {
                    dialog(10);
                } else {
                    toPay();
                }
            }
        });

        sampleImage1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (("").equals(addressbookId)) {
                    dialog(10);
                } else {
                    toPay();
                }
            }
        });

        sampleImage2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (("").equals(addressbookId)) {
                    dialog(10);
                } else {
                    toPay();
                }
            }
        });

        sampleImage3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (("").equals(addressbookId)) {
                    dialog(10);
                } else {
                    toPay();
                }
            }
        });

        sampleImage4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (("").equals(addressbookId)) {
                    dialog(10);
                } else {
                    toPay();
                }
            }
        });

        closePopImage.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
                // Opening: item i slides up by height*(i+1)+10*i pixels, measured from the share
                // image height. For example, with a height of 120, item 0 moves to -120 over 300
                // ms and item 1 moves to -250 over 260 ms.
                if (!isPopupOpen) {
                    closePopImage.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
                    // While the menu is open, the close image shows the close icon as its drawable
                    // with no background. The else branch swaps these back to the navigation
                    // background.
                    closePopImage.setBackgroundResource(0);
                    int height = sharePopImage.getHeight();
                    for (int i = 0; i < popImages.size(); i++) {
                        popImages.get(i).setVisibility(View.VISIBLE);
                        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(popImages.get(i), "translationY", 0, - (height * (i + 1) + 10 * i));
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(popImages.get(i), "alpha", 0, 1);
                        playAnimatorSet(translationAnimator, alphaAnimator, 300 - 40 * i);
                    }
                } else {
                    // Closing replays the same offsets and durations in reverse and fades each
                    // item to alpha 0. The items stay VISIBLE but transparent at their rest
                    // position.
                    int height = sharePopImage.getHeight();
                    closePopImage.setImageDrawable(null);
                    closePopImage.setBackgroundResource(R.drawable.navigation_icon);
                    for (int i = 0; i < popImages.size(); i++) {
                        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(popImages.get(i), "translationY", - (height * (i + 1) + 10 * i), 0);
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(popImages.get(i), "alpha", 1, 0);
                        playAnimatorSet(translationAnimator, alphaAnimator, 300 - 40 * i);
                    }
                }
                isPopupOpen = !isPopupOpen;
        }
        });
        decodePopImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The analytics event records the app version, the platform and a "combine" source
                // before the guide list opens.
                Map<String, Object> segmentation = new HashMap<>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "combine");
                Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segmentation, 1);

                Intent intent = new Intent(getApplicationContext(),
                        V9ZxGuideListActivity.class);
                // Opens the guide list with type "one". This screen stays on the back stack.
                intent.putExtra("type", "one");
                startActivity(intent);
            }
        });
        savePopImage.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
                // Flag 2 opens the same save prompt as back does, but cancelling it only closes
                // the prompt instead of finishing the screen.
                dialogs(2);
        }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // When the video ends, the controller's save image is hidden and the download
                // image is shown. The same intro video is then reloaded and started again.
                if(mediaController.savePopImage.getVisibility() == View.VISIBLE) {
                    mediaController.savePopImage.setVisibility(View.GONE);
                }
                mediaController.setTitle("介绍");
                mediaController.downPopImage.setVisibility(View.VISIBLE);
                videoView.setVideoPath("https://oss.example/upload/cp/video/dhz_intro.mp4");
                videoView.requestFocus();
                videoView.start();
            }
        });

        videoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {
                // The outer field is updated before resizing so the activity always knows the
                // current scale state.
                V9CountReportChildActivity.this.isFullscreen = isFullscreen;
                if (isFullscreen) {
                    ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoLayout.setLayoutParams(layoutParams);
                } else {
                    ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // Returning from fullscreen uses the 16:9 height computed in
                    // resizeVideoLayout. If that post has not run yet, videoHeight is still 0.
                    layoutParams.height = videoHeight;
                    videoLayout.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onPause(MediaPlayer mp) {

            }

            @Override
            public void onStart(MediaPlayer mp) {
                // The black cover is removed one second after playback starts, so it hides the
                // surface while the first frames load.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        blackView.setVisibility(View.GONE);
                    }
                }, 1000);
            }

            @Override
            public void onBufferingStart(MediaPlayer mp) {

            }

            @Override
            public void onBufferingEnd(MediaPlayer mp) {

            }
        });

        trialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the trial order request. On success the button is hidden and a VIP report
                // screen opens.
                createTrialReportOrder();
            }
        });
    }

    /**
     * Scales the drawable so its width matches the default display width, keeping the aspect
     * ratio. For example, a 1080-pixel-wide screen and a 540x900 bitmap give a factor of 2.0 and a
     * 1080x1800 result.
     */
    public final Bitmap loadScaledBitmap(int i) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), i);
        int pWidth = bitmap.getWidth();
        int pHeight = bitmap.getHeight();
        float scalePro = width / (float)pWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scalePro, scalePro);

        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, pWidth, pHeight, matrix, true);
        // The scaled bitmap is copied to ARGB_4444 with mutable set to false. That format uses 2
        // bytes per pixel instead of the 4 bytes of ARGB_8888.
        resizeBmp = resizeBmp.copy(Bitmap.Config.ARGB_4444, false);
        return resizeBmp;
    }

    /**
     * Builds the name dialog used before payment when there is no address-book id. flag is passed
     * to PayReportActivity as product_id.
     */
    public void dialog(final int flag) {
        alertDialog = new AlertDialog.Builder(hostContext, R.style.home_dialog).create();
        alertDialog.setView(LayoutInflater.from(hostContext).inflate(R.layout.count_vip_edit_dialog, null));
        alertDialog.show();
        // The dialog is shown with one inflated copy, then this second copy replaces the window
        // content at the end of the method. All field references and listeners below belong to
        // this second copy.
        dialogView = LayoutInflater.from(hostContext).inflate(R.layout.count_vip_edit_dialog, null);
        nameTitle = (TextView) dialogView.findViewById(R.id.name_tv);
        ImageView finish = (ImageView) dialogView.findViewById(R.id.finish);
        nameEdit = (EditText) dialogView.findViewById(R.id.name_edit);
        // Attaches the single shared watcher to the new edit field. The watcher reads nameEdit and
        // nameTitle, so it follows whichever dialog last reassigned those fields.
        nameEdit.addTextChangedListener(watcher);
        RelativeLayout relativeLayout = dialogView.findViewById(R.id.relativeLayout);

        finish.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                alertDialog.dismiss();
        }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                // Guests get a toast and are sent to the login screen. The dialog stays open
                // behind the login screen.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(hostContext, V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                // A name that is empty after trimming is rejected with a toast, and the dialog
                // stays open.
                if (nameEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(hostContext, "请输入正确的名字", Toast.LENGTH_SHORT).show();
                    return;
                }
                    Map<String, Object> segmentation = new HashMap<>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("PERSONALREPORT_BUY_NAMEIN_NEXT", segmentation, 1);
                    alertDialog.dismiss();

                    Intent intent = new Intent(hostContext,
                            PayReportActivity.class);
                    intent.putExtra("name", nameEdit.getText().toString().trim());
                    intent.putExtra("product_id", flag);
                    intent.putExtra("addressbook_id", addressbookId);
                    // Month and day are padded to two digits, but the year is not. For example,
                    // 2015, 3 and 7 become "2015-03-07".
                    intent.putExtra("birthday", birthYear + "-" + (birthMonth < 10 ? "0" + birthMonth : birthMonth) + "-" + (birthDay < 10 ? "0" + birthDay : birthDay));
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("type", 1);
                    startActivity(intent);
        }
        });
        // The window content is replaced after show(), so the view users interact with is
        // dialogView rather than the view passed to setView.
        alertDialog.getWindow().setContentView(dialogView);
    }

    /**
     * Reuses the delete-confirm layout, relabeled as a save prompt with two of its three titles
     * hidden. flag is 1 from the back paths and 2 from the save pop image.
     */
    public void dialogs(final int flag) {
        dialogView = LayoutInflater.from(hostContext).inflate(R.layout.count_vip_delete_dialog, null);
        TextView delete = (TextView) dialogView.findViewById(R.id.delete);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
        TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
        TextView title3 = (TextView) dialogView.findViewById(R.id.title3);
        delete.setText(getString(R.string.save));
        delete.setTextColor(getResources().getColor(R.color.blue));
        cancel.setTextColor(getResources().getColor(R.color.colorTextG4));
        title1.setText(getString(R.string.cp_save_report));
        title2.setVisibility(View.GONE);
        title3.setVisibility(View.GONE);

        cancel.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Only the back-triggered prompt (flag 1) closes the screen on cancel. With flag
                // 2, cancel simply dismisses the prompt.
                if(flag == 1) {
                    finish();
                }
        }
        });

        delete.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Confirming replaces the prompt with the name dialog in editName, which goes on
                // to submit the order.
                editName();
        }
        });

        alertDialog = new AlertDialog.Builder(hostContext, R.style.home_dialog).create();
        alertDialog.show();
        // The layout is set as the dialog's content after show(), replacing the default dialog
        // content.
        alertDialog.setContentView(dialogView);
    }

    /**
     * Rejects pasted text containing characters outside the allowed set and caps the name at 18
     * characters. There is one instance of this watcher, so its private state carries over between
     * dialogs.
     */
    public TextWatcher watcher = new TextWatcher() {
        private boolean notChange;
        private String before;
        private int selectionStart;
        private int selectionEnd;
        private int selectionPos;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshots the text before each user edit so onTextChanged can restore it. While
            // notChange is true, the change was caused by the watcher itself and is skipped.
            if (!notChange) {
                selectionPos = nameEdit.getSelectionEnd();
                before = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int lengthBefore, int count) {
            if (!notChange) {
                // Only insertions of two or more characters at once, such as a paste or an
                // input-method commit, are checked. Single keystrokes are not scanned.
                if (count >= 2) {
                    if (containsInvalidChar(s.toString())) {
                        // Setting notChange before setText(before) makes the re-entrant callback
                        // skip its checks. The else branch then clears the flag on that nested
                        // call.
                        notChange = true;
                        Toast.makeText(hostContext, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        nameEdit.setText(before);
                        Editable spanText = nameEdit.getText();
                        if (Objects.nonNull(spanText)) {
                            // After the restore, the cursor is placed at the end of the restored
                            // text.
                            Selection.setSelection(spanText, spanText.length());
                        }
                    }
                }
            } else {
                notChange = false;
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = nameEdit.getSelectionStart();
            selectionEnd = nameEdit.getSelectionEnd();
            // Once the text passes 18 characters, a toast is shown and the range from one
            // character before the cursor to the selection end is removed. For example, with the
            // cursor at 19, that is index 18 up to 19.
            if (s.length() > 18) {
                Toast.makeText(hostContext, getString(R.string.tag_edit_size), Toast.LENGTH_SHORT).show();
                s.delete(selectionStart - 1, selectionEnd);
                // setText re-enters this watcher, so keep the cursor position first
                int tempSelection = selectionStart;
                nameEdit.setText(s);
                nameEdit.setSelection(tempSelection);
            } else if (s.length() == 0) {
                nameTitle.setVisibility(View.VISIBLE);
            } else {
                nameTitle.setVisibility(View.INVISIBLE);
            }

        }
        // Returns true at the first character that isValidXmlChar rejects. An empty string returns
        // false.
        private boolean containsInvalidChar(String str) {
            int len = str.length();
            for (int i = 0; i < len; i++) {
                if (!isValidXmlChar(str.charAt(i))) {
                    return true;
                }
            }
            return false;
        }

        // Accepts tab, line feed, carriage return, 0x20–0xD7FF and 0xE000–0xFFFD. Surrogate halves
        // are rejected, so a pasted emoji, which is stored as a surrogate pair, makes the whole
        // paste invalid.
        private boolean isValidXmlChar(char c) {
            return c == 0x0 || c == 0x9 || c == 0xA || c == 0xD
                    || (c >= 0x20 && c <= 0xD7FF)
                    || (c >= 0xE000 && c <= 0xFFFD)
                    || (c >= 0x10000 && c <= 0x10FFFF);
        }
    };

    /**
     * Runs the move and the fade together with one shared duration. The listener only forwards to
     * the adapter's defaults.
     */
    public final void playAnimatorSet(ObjectAnimator translationAnimator, ObjectAnimator alphaAnimator, int duration) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationAnimator).with(alphaAnimator);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        animatorSet.start();
    }

    /**
     * Builds a GET request carrying the user id, with app parameters appended by UrlBuilder. A
     * code of 0 leads to getTrialReportRight. Network errors are only printed, and parse errors
     * are swallowed, leaving the trial button unchanged.
     */
    public void checkIsTrialPeriod() {
        //url参数处理
        final String url = UrlBuilder.appendAppParams("https://api.example/apiv3/app/em/newUser/trial/v9/isTrialPeriod?userId=" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        AuthRequest authRequest = new AuthRequest(hostContext, Request.Method.GET, url, "checkIsTrialPeriod", false) {
        @Override
        public void onError(VolleyError ex) {
                ex.printStackTrace();
        }

        @Override
        public void onSuccess(String res) {
                Log.i("TAG", "onMySuccess: " + res);
            try {
                JSONObject object = new JSONObject(res);
                int code = object.getInt("code");
                if (0 == code) {
                    getTrialReportRight();
                }
            } catch (Exception e) {
            }
        }
        };
    }

    /**
     * Shows the progress dialog first, because both callbacks below dismiss it. The birthday here
     * is not zero-padded: 2015, 3 and 7 become "2015-3-7", unlike the padded format on the payment
     * paths.
     */
    public void createTrialReportOrder() {
        showDialg();
        //url参数处理
        final String url = UrlBuilder.appendAppParams("https://api.example/apiv3/app/em/newUser/trial/v9/createTrialReportOrder?userId=" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        final String newBirthday = birthYear + "-" + birthMonth + "-" + birthDay;
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
        params.put("birthday", newBirthday);
        params.put("birthday2", "");
        // The product label "child" and empty name fields go in the POST body together with the
        // user id, which also appears in the query string.
        params.put("productLabel", "child");
        params.put("name", "");
        params.put("name2", "");
        params.put("source", "Android");
        Log.i("birthday", newBirthday);

        final AuthRequest authRequest = new AuthRequest(hostContext, Request.Method.POST, url, "createTrialReportOrder", params, "", false) {
            @Override
            public void onError(VolleyError ex) {
                ex.printStackTrace();
                // progressDialog cannot be null here, because showDialg created it at the start of
                // this method.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(hostContext, getString(R.string.input_submit_failed));
            }

            @Override
            public void onSuccess(String res) {
                Log.i("TAG", "onMySuccess: " + res);
                try {
                    JSONObject object = new JSONObject(res);
                    int code = object.getInt("code");
                    if (0 == code) {
                        trialButton.setVisibility(View.GONE);

                        // CrashApplication.isChild decides which report screen opens after a
                        // successful trial order. A birthday it does not treat as a child's goes
                        // to V9CountReportVipActivity with control 1 and an empty address-book id.
                        if(!CrashApplication.isChild(birthYear, birthMonth, birthDay)) {
                            Intent intent = new Intent();
                            intent.setClass(hostContext, V9CountReportVipActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("year", birthYear);
                            bundle.putInt("month", birthMonth);
                            bundle.putInt("day", birthDay);
                            bundle.putInt("control", 1);
                            bundle.putBoolean("is_lunar", false);
                            bundle.putString("addressbook_id", "");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Intent vipReportIntent = new Intent();
                            // Child birthdays open the child VIP report with is_save set to true
                            // and an empty name. This screen stays open underneath.
                            vipReportIntent = vipReportIntent.setClass(hostContext, V9CountReportChildVipActivity.class);
                            vipReportIntent.putExtra("year", birthYear);
                            vipReportIntent.putExtra("month", birthMonth);
                            vipReportIntent.putExtra("day", birthDay);
                            vipReportIntent.putExtra("is_lunar", false);
                            vipReportIntent.putExtra("is_save", true);
                            vipReportIntent.putExtra("name", "");
                            startActivity(vipReportIntent);
                        }
                    } else {
                        // Any non-zero code shows the server's message in a centered toast. The
                        // trial button keeps its current visibility.
                        String message = object.getString("message");
                        ToastUtil.showCenterToast(hostContext, message);
                    }
                    // The progress dialog is dismissed after both the success branch and the
                    // error-code branch. The catch block below dismisses it for malformed JSON.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showCenterToast(hostContext, getString(R.string.input_submit_failed));
                }
            }
        };
    }

    /**
     * Called only after checkIsTrialPeriod returns code 0. A code of 0 here shows the trial
     * button; any other code hides it. Every outcome dismisses the progress dialog.
     */
    public void getTrialReportRight() {
        showDialg();
        //url参数处理
        final String url = UrlBuilder.appendAppParams("https://api.example/apiv3/app/em/newUser/trial/v9/getTrialReportRight?userId=" + CrashApplication.getInstance().getUid() + "&productLabel=child");
        Log.i("url=", url);

        AuthRequest authRequest = new AuthRequest(hostContext, Request.Method.GET, url, "getTrailReportRight", false) {
            @Override
            public void onError(VolleyError ex) {
                ex.printStackTrace();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String res) {
                Log.i("TAG", "onMySuccess: " + res);
                try {
                    JSONObject object = new JSONObject(res);
                    int code = object.getInt("code");
                    if (0 == code) {
                        trialButton.setVisibility(View.VISIBLE);
                    } else {
                        trialButton.setVisibility(View.GONE);
                        String message = object.getString("message");
                        if (("该类型报告已经试用过了").equals(message)) {
                        }
                    }
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        };
    }

    /**
     * Creates the progress dialog on first use and reuses it afterward. It is shown only if not
     * already visible, so back-to-back requests share one dialog.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("跳转中...");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Guests are sent to login. Everyone else goes to payment with product id 10, the name and
     * order id from the intent, and the zero-padded birthday.
     */
    public void toPay() {
        // 如果 是游客则跳转至登录界面
        if (CrashApplication.isGuester()) {
            Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(hostContext,
                    V9LoginByWxActivity.class);
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(hostContext,
                PayReportActivity.class);
        intent.putExtra("name", orderName);
        intent.putExtra("product_id", 10);
        intent.putExtra("orderId", orderId);
        intent.putExtra("addressbook_id", addressbookId);
        intent.putExtra("birthday", birthYear + "-" + (birthMonth < 10 ? "0" + birthMonth : birthMonth) + "-" + (birthDay < 10 ? "0" + birthDay : birthDay));
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * Same layout as dialog(), relabeled as a name prompt with a save button. A valid name leads
     * to callSubmitOrder, which reads the nameEdit field set here, so no other dialog may replace
     * nameEdit in between.
     */
    public void editName() {
        alertDialog = new AlertDialog.Builder(hostContext, R.style.home_dialog).create();
        alertDialog.setView(LayoutInflater.from(hostContext).inflate(R.layout.count_vip_edit_dialog, null));
        alertDialog.show();
        dialogView = LayoutInflater.from(hostContext).inflate(R.layout.count_vip_edit_dialog, null);
        nameTitle = (TextView) dialogView.findViewById(R.id.name_tv);
        TextView save = (TextView) dialogView.findViewById(R.id.save);
        ImageView finish = (ImageView) dialogView.findViewById(R.id.finish);
        nameEdit = (EditText) dialogView.findViewById(R.id.name_edit);
        nameEdit.addTextChangedListener(watcher);

        RelativeLayout relativeLayout = dialogView.findViewById(R.id.relativeLayout);

        nameTitle.setText("请输入测评人姓名");
        save.setText(getString(R.string.save));

        finish.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                alertDialog.dismiss();
        }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(hostContext,
                            V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                if (nameEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(hostContext, "请输入正确的名字", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is dismissed before submitting. Failures are reported only by toast
                // from callSubmitOrder.
                alertDialog.dismiss();
                callSubmitOrder();
        }
        });
        alertDialog.getWindow().setContentView(dialogView);
    }

    /**
     * Posting defers the work until the layout has a measured width. The height is set to width ×
     * 405/720, a 16:9 box; for example, a width of 1080 gives 607.5, which truncates to 607.
     */
    public final void resizeVideoLayout() {
        videoLayout.post(new Runnable() {
        @Override
            public void run() {
                int layoutWidth = videoLayout.getWidth();
                videoHeight = (int) (layoutWidth * 405.0F / 720.0F);
                ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = videoHeight;
                videoLayout.setLayoutParams(layoutParams);
        }
        });
    }

    /**
     * Written in onPause only while the video is playing, and reset to 0 in onStart once used.
     */
    public int savedPosition = 0;
    @Override
    public void onPause() {
        super.onPause();
        // Pausing records the position and covers the surface with the black image. A video that
        // is not playing leaves savedPosition unchanged.
        if (videoView != null && videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
            blackView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points here, so a newer instance is kept.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly start tracking is tied to this activity's onStart.
        Countly.sharedInstance().onStart(this);

        // A saved position of 0 counts as nothing saved, so the first start does not autoplay.
        // savedPosition is written in onPause and cleared once used, so a start seeks only to a
        // position saved by the pause just before it.
        if (savedPosition != 0) {
            mediaController.downPopImage.setVisibility(View.VISIBLE);
            videoView.seekTo(savedPosition);
            savedPosition = 0;
            videoView.requestFocus();
            videoView.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button. The repeat-count check makes a held key act only once. The
        // method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                if(isSave) {
                    if(AppConfig.flagI) {
                        finish();
                    } else {
                        dialogs(1);
                    }
                } else {
                    finish();
                }
            }
        }
        return false;
    }

    /**
     * Records the save event, then POSTs a new order for product 10 with the zero-padded birthday
     * and the trimmed name from editName's field. Both the user id and the product id are sent as
     * strings.
     */
    public final void callSubmitOrder() {
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        Countly.sharedInstance().events().recordEvent("PERSONALREPORT_SAVE", segmentation, 1);

        final String url = UrlBuilder.appendAppParams("https://api.example/apiv3/app/cp/order/v11/add");
        CrashApplication instance = CrashApplication.getInstance();

        String month = "" + birthMonth;
        // Month and day get a leading zero below 10, for example 7 becomes "07". The year is used
        // as-is.
        if (birthMonth < 10) {
            month = "0" + birthMonth;
        }
        String day = "" + birthDay;
        if (birthDay < 10) {
            day = "0" + birthDay;
        }

        Map<String, String> params = new HashMap<>();
        params.put("user_id", instance.getUid() + "");
        params.put("birthday", birthYear + "-" + month + "-" + day);
        params.put("birthday2", "");
        params.put("product_id", "10");
        params.put("name", nameEdit.getText().toString().trim());
        params.put("name2", "");
        params.put("type", "1");
        params.put("source", "Android");

        final AuthRequest authRequest = new AuthRequest(hostContext, Request.Method.POST, url, "cp_report_nvip_create", params, "", false) {
            @Override
            public void onError(VolleyError ex) {
                ex.printStackTrace();
                // Network failures show a generic toast and leave the screen as it is.
                Toast.makeText(hostContext, getString(R.string.base_mesh_issue), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String res) {
                Log.i("result", res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // The server's boolean "success" decides the outcome, unlike the trial
                    // endpoints, which check an integer "code". Missing fields throw and are only
                    // printed.
                    if (jsonObject.getBoolean("success")) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        JSONObject jsonOrder = jsonData.getJSONObject("order");
                        Intent intent = new Intent(hostContext,
                                PayReportActivity.class);
                        intent.putExtra("name", nameEdit.getText().toString().trim());
                        intent.putExtra("product_id", 10);
                        // The new order id is read as an int from data.order.id and passed to
                        // payment as a string.
                        intent.putExtra("orderId", jsonOrder.getInt("id") + "");
                        intent.putExtra("addressbook_id", addressbookId);
                        intent.putExtra("birthday", birthYear + "-" + (birthMonth < 10 ? ("0" + birthMonth) : birthMonth) + "-" + (birthDay < 10 ? ("0" + birthDay) : birthDay));
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        // This screen finishes after opening payment, so back from payment does
                        // not return here.
                        finish();
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(hostContext, message,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

}
