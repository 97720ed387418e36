/*
 * Shows a report screen that leads the user toward buying a report, with six scaled images, two
 * report buttons, a pop-up button menu and an intro video that loops. onCreate reads the birthday,
 * flags and ids from the launching Intent, then calls initViews, setupListeners and
 * adjustFrameLayoutSize in that order, since the listeners need the views found first. Taps on the
 * buttons and the first four images open PayReportActivity, or first ask for a name through dialog
 * when addressBookId is empty. The save flow runs dialogs, then editName, then createOrder, which
 * posts an order and opens the payment screen with the returned order id. The name dialogs share
 * the nvView, nvNameEdit and dialog fields with the TextWatcher, so only one dialog should be live
 * at a time.
 */
package net.syrivik.mima96.activity.report;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import app.util.AuthRequest;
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
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;
import net.syrivik.mima96.ui.videoview.UniversalMediaController;
import net.syrivik.mima96.ui.videoview.UniversalVideoView;

import org.json.JSONObject;

import app.common.AppConfig;

public class CountReportChildActivity extends Activity {
    /**
     * Set to the newest instance in onCreate and cleared in onDestroy only while it still points
     * to that instance, so a newer screen's reference is not wiped.
     */
    public static CountReportChildActivity instance = null;
    public String addressBookId;
    public ImageButton backButton;
    public ImageView blackView;
    /**
     * year, month and day come from Intent extras and default to 0; every order and payment Intent
     * formats them as year-MM-DD.
     */
    public int day;
    public AlertDialog dialog;
    public boolean fullscreen;
    public ImageView image1;
    public ImageView image2;
    public ImageView image3;
    public ImageView image4;
    public ImageView image5;
    public ImageView image6;
    /**
     * Read from the "is_save" extra with a default of true; it decides whether back shows the save
     * prompt and whether saveView joins the pop-up menu.
     */
    public boolean isSave;
    public Context mContext;
    public int month;
    public String name;
    public UniversalMediaController nvMediaController;
    public EditText nvNameEdit;
    public TextView nvNameTitle;
    public View nvView;
    public String orderId;
    public TextView roport_btn1;
    public TextView roport_btn2;
    public int year;
    public ImageView zhiView;
    public ImageView zhuanjieView;
    public ImageView jiemaView;
    public ImageView closeView;
    public ImageView saveView;

    // true while the pop-up buttons are shown
    public boolean showPop;

    /**
     * The pop-up buttons that the close button animates, in stacking order: jiemaView at index 0,
     * then saveView only when isSave is true.
     */
    public List<ImageView> ivList = new ArrayList<>();

    public RelativeLayout frameLayout;
    /**
     * After layout this holds the video frame height, not a width: adjustFrameLayoutSize stores
     * the 16:9-style height here, and onScaleChange reuses it to restore the frame when leaving
     * fullscreen.
     */
    public int width;
    public UniversalVideoView mVideoView;

    /**
     * Asks for the tested person's name before buying, then opens PayReportActivity with the given
     * productId, the typed name and the stored birthday and ids. The dialog is shown before its
     * window content is replaced with nvView, because the window holds the content only once show
     * has run.
     */
    public void dialog(final int productId) {
        AlertDialog editDialog = new AlertDialog.Builder(this.mContext, R.style.home_dialog).create();
        this.dialog = editDialog;
        editDialog.setView(LayoutInflater.from(this.mContext).inflate(R.layout.count_vip_edit_dialog, null));
        this.dialog.show();
        View dialogView = LayoutInflater.from(this.mContext).inflate(R.layout.count_vip_edit_dialog, null);
        this.nvView = dialogView;
        this.nvNameTitle = (TextView) dialogView.findViewById(R.id.name_tv);
        ImageView closeButton = (ImageView) this.nvView.findViewById(R.id.finish);
        EditText nameEdit = (EditText) this.nvView.findViewById(R.id.name_edit);
        this.nvNameEdit = nameEdit;
        // The shared watcher limits the name to 18 characters and rejects pasted text that holds
        // invalid characters; it works through the nvNameEdit field, so that field must point at
        // this dialog's EditText.
        nameEdit.addTextChangedListener(this.watcher);
        RelativeLayout nextButton = (RelativeLayout) this.nvView.findViewById(R.id.relativeLayout);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CountReportChildActivity.this.dialog.dismiss();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace is trimmed first, so a name of only spaces counts as empty and the
                // dialog stays open with a short notice.
                if (CountReportChildActivity.this.nvNameEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(CountReportChildActivity.this.mContext, "请输入正确的名字", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, Object> countlyMap = new HashMap<>();
                countlyMap.put("appVersion", "Android" + CrashApplication.version);
                countlyMap.put("appPlat", "Android");
                countlyMap.put("countlySource", "home");
                Countly.sharedInstance().events().recordEvent("PERSONALREPORT_BUY_NAMEIN_NEXT", countlyMap, 1);
                CountReportChildActivity.this.dialog.dismiss();
                Intent intent = new Intent(CountReportChildActivity.this.mContext, PayReportActivity.class);
                intent.putExtra("name", CountReportChildActivity.this.nvNameEdit.getText().toString().trim());
                intent.putExtra("product_id", productId);
                intent.putExtra("addressbook_id", CountReportChildActivity.this.addressBookId);
                StringBuilder sb = new StringBuilder();
                sb.append(CountReportChildActivity.this.year);
                sb.append("-");
                // The ternary yields either a String with a leading zero or a boxed Integer, and
                // both append the same digits; for example, year 1990, month 3 and day 15 become
                // "1990-03-15".
                sb.append(CountReportChildActivity.this.month < 10 ? "0" + CountReportChildActivity.this.month : Integer.valueOf(CountReportChildActivity.this.month));
                sb.append("-");
                sb.append(CountReportChildActivity.this.day < 10 ? "0" + CountReportChildActivity.this.day : Integer.valueOf(CountReportChildActivity.this.day));
                intent.putExtra("birthday", sb.toString());
                intent.putExtra("orderId", CountReportChildActivity.this.orderId);
                intent.putExtra("type", 1);
                CountReportChildActivity.this.startActivity(intent);
            }
        });
        // The dialog's window content becomes nvView, so the listeners set above are on the views
        // the user actually sees.
        this.dialog.getWindow().setContentView(this.nvView);
    }

    /**
     * Builds the "save report?" prompt from the delete-dialog layout by relabelling its buttons
     * and hiding two titles. source 1 comes from back handling, where cancel also closes the
     * screen; source 2 comes from saveView, where cancel only dismisses. Save always goes on to
     * editName.
     */
    public void dialogs(final int source) {
        this.nvView = LayoutInflater.from(this.mContext).inflate(R.layout.count_vip_delete_dialog, null);
        TextView saveButton = (TextView) this.nvView.findViewById(R.id.delete);
        TextView cancelButton = (TextView) this.nvView.findViewById(R.id.cancel);
        TextView titleText = (TextView) this.nvView.findViewById(R.id.title1);
        TextView secondTitleText = (TextView) this.nvView.findViewById(R.id.title2);
        TextView thirdTitleText = (TextView) this.nvView.findViewById(R.id.title3);
        saveButton.setText(getString(R.string.save));
        saveButton.setTextColor(getResources().getColor(R.color.blue));
        cancelButton.setTextColor(getResources().getColor(R.color.colorTextG4));
        titleText.setText(getString(R.string.cp_save_report));
        secondTitleText.setVisibility(View.GONE);
        thirdTitleText.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CountReportChildActivity.this.dialog.dismiss();
                if (source == 1) {
                    CountReportChildActivity.this.finish();
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CountReportChildActivity.this.dialog.dismiss();
                CountReportChildActivity.this.editName();
            }
        });
        this.dialog = new AlertDialog.Builder(this.mContext, R.style.home_dialog).create();
        this.dialog.show();
        // setContentView is called after show, so the dialog window exists when its content is
        // replaced.
        this.dialog.setContentView(this.nvView);
    }

    /**
     * Back handling matches onKeyDown: the save prompt is shown only when isSave is true and
     * AppConfig.flagI is false.
     */
    public final void setupListeners() {
        // isSave false always finishes at once; isSave true finishes when AppConfig.flagI is set
        // and otherwise asks whether to save first.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CountReportChildActivity.this.isSave) {
                    if (AppConfig.flagI) {
                        CountReportChildActivity.this.finish();
                        return;
                    } else {
                        CountReportChildActivity.this.dialogs(1);
                        return;
                    }
                }
                CountReportChildActivity.this.finish();
            }
        });
        // Every purchase entry point follows the same rule: with no addressBookId the name dialog
        // asks for a name for product 10; otherwise PayReportActivity opens straight away with the
        // stored name, orderId and birthday.
        this.roport_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onCreate turns a missing "addressbook_id" extra into "", so this equality test
                // also covers the case where the extra was never sent.
                if ("".equals(CountReportChildActivity.this.addressBookId)) {
                    CountReportChildActivity.this.dialog(10);
                    return;
                }
                Intent intent = new Intent(CountReportChildActivity.this.mContext, PayReportActivity.class);
                intent.putExtra("name", CountReportChildActivity.this.name);
                intent.putExtra("product_id", 10);
                intent.putExtra("orderId", CountReportChildActivity.this.orderId);
                intent.putExtra("addressbook_id", CountReportChildActivity.this.addressBookId);
                StringBuilder sb = new StringBuilder();
                sb.append(CountReportChildActivity.this.year);
                sb.append("-");
                sb.append(CountReportChildActivity.this.month < 10 ? "0" + CountReportChildActivity.this.month : Integer.valueOf(CountReportChildActivity.this.month));
                sb.append("-");
                sb.append(CountReportChildActivity.this.day < 10 ? "0" + CountReportChildActivity.this.day : Integer.valueOf(CountReportChildActivity.this.day));
                intent.putExtra("birthday", sb.toString());
                intent.putExtra("type", 1);
                CountReportChildActivity.this.startActivity(intent);
            }
        });
        // Behaves exactly like roport_btn1, so a change to the purchase flow has to be made in
        // each copy of this listener.
        this.roport_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("".equals(CountReportChildActivity.this.addressBookId)) {
                    CountReportChildActivity.this.dialog(10);
                    return;
                }
                Intent intent = new Intent(CountReportChildActivity.this.mContext, PayReportActivity.class);
                intent.putExtra("name", CountReportChildActivity.this.name);
                intent.putExtra("product_id", 10);
                intent.putExtra("orderId", CountReportChildActivity.this.orderId);
                intent.putExtra("addressbook_id", CountReportChildActivity.this.addressBookId);
                StringBuilder sb = new StringBuilder();
                sb.append(CountReportChildActivity.this.year);
                sb.append("-");
                sb.append(CountReportChildActivity.this.month < 10 ? "0" + CountReportChildActivity.this.month : Integer.valueOf(CountReportChildActivity.this.month));
                sb.append("-");
                sb.append(CountReportChildActivity.this.day < 10 ? "0" + CountReportChildActivity.this.day : Integer.valueOf(CountReportChildActivity.this.day));
                intent.putExtra("birthday", sb.toString());
                intent.putExtra("type", 1);
                CountReportChildActivity.this.startActivity(intent);
            }
        });
        // image1 to image4 each start the same purchase flow as the report buttons; image5 and
        // image6 get no click listener here.
        this.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("".equals(CountReportChildActivity.this.addressBookId)) {
                    CountReportChildActivity.this.dialog(10);
                    return;
                }
                Intent intent = new Intent(CountReportChildActivity.this.mContext, PayReportActivity.class);
                intent.putExtra("name", CountReportChildActivity.this.name);
                intent.putExtra("product_id", 10);
                intent.putExtra("orderId", CountReportChildActivity.this.orderId);
                intent.putExtra("addressbook_id", CountReportChildActivity.this.addressBookId);
                StringBuilder sb = new StringBuilder();
                sb.append(CountReportChildActivity.this.year);
                sb.append("-");
                sb.append(CountReportChildActivity.this.month < 10 ? "0" + CountReportChildActivity.this.month : Integer.valueOf(CountReportChildActivity.this.month));
                sb.append("-");
                sb.append(CountReportChildActivity.this.day < 10 ? "0" + CountReportChildActivity.this.day : Integer.valueOf(CountReportChildActivity.this.day));
                intent.putExtra("birthday", sb.toString());
                intent.putExtra("type", 1);
                CountReportChildActivity.this.startActivity(intent);
            }
        });
        this.image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("".equals(CountReportChildActivity.this.addressBookId)) {
                    CountReportChildActivity.this.dialog(10);
                    return;
                }
                Intent intent = new Intent(CountReportChildActivity.this.mContext, PayReportActivity.class);
                intent.putExtra("name", CountReportChildActivity.this.name);
                intent.putExtra("product_id", 10);
                intent.putExtra("orderId", CountReportChildActivity.this.orderId);
                intent.putExtra("addressbook_id", CountReportChildActivity.this.addressBookId);
                StringBuilder sb = new StringBuilder();
                sb.append(CountReportChildActivity.this.year);
                sb.append("-");
                sb.append(CountReportChildActivity.this.month < 10 ? "0" + CountReportChildActivity.this.month : Integer.valueOf(CountReportChildActivity.this.month));
                sb.append("-");
                sb.append(CountReportChildActivity.this.day < 10 ? "0" + CountReportChildActivity.this.day : Integer.valueOf(CountReportChildActivity.this.day));
                intent.putExtra("birthday", sb.toString());
                intent.putExtra("type", 1);
                CountReportChildActivity.this.startActivity(intent);
            }
        });
        this.image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("".equals(CountReportChildActivity.this.addressBookId)) {
                    CountReportChildActivity.this.dialog(10);
                    return;
                }
                Intent intent = new Intent(CountReportChildActivity.this.mContext, PayReportActivity.class);
                intent.putExtra("name", CountReportChildActivity.this.name);
                intent.putExtra("product_id", 10);
                intent.putExtra("orderId", CountReportChildActivity.this.orderId);
                intent.putExtra("addressbook_id", CountReportChildActivity.this.addressBookId);
                StringBuilder sb = new StringBuilder();
                sb.append(CountReportChildActivity.this.year);
                sb.append("-");
                sb.append(CountReportChildActivity.this.month < 10 ? "0" + CountReportChildActivity.this.month : Integer.valueOf(CountReportChildActivity.this.month));
                sb.append("-");
                sb.append(CountReportChildActivity.this.day < 10 ? "0" + CountReportChildActivity.this.day : Integer.valueOf(CountReportChildActivity.this.day));
                intent.putExtra("birthday", sb.toString());
                intent.putExtra("type", 1);
                CountReportChildActivity.this.startActivity(intent);
            }
        });
        this.image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("".equals(CountReportChildActivity.this.addressBookId)) {
                    CountReportChildActivity.this.dialog(10);
                    return;
                }
                Intent intent = new Intent(CountReportChildActivity.this.mContext, PayReportActivity.class);
                intent.putExtra("name", CountReportChildActivity.this.name);
                intent.putExtra("product_id", 10);
                intent.putExtra("orderId", CountReportChildActivity.this.orderId);
                intent.putExtra("addressbook_id", CountReportChildActivity.this.addressBookId);
                StringBuilder sb = new StringBuilder();
                sb.append(CountReportChildActivity.this.year);
                sb.append("-");
                sb.append(CountReportChildActivity.this.month < 10 ? "0" + CountReportChildActivity.this.month : Integer.valueOf(CountReportChildActivity.this.month));
                sb.append("-");
                sb.append(CountReportChildActivity.this.day < 10 ? "0" + CountReportChildActivity.this.day : Integer.valueOf(CountReportChildActivity.this.day));
                intent.putExtra("birthday", sb.toString());
                intent.putExtra("type", 1);
                CountReportChildActivity.this.startActivity(intent);
            }
        });
        // Toggles the pop-up menu. Opening slides each button in ivList up from the close button
        // while fading it in; closing reverses both moves. showPop flips only after the animations
        // start.
        this.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CountReportChildActivity.this.showPop) {
                    closeView.setBackgroundResource(R.drawable.navigation_icon);
                    closeView.setImageDrawable(null);
                    // Every button moves by the height of zhiView, so the menu assumes the buttons
                    // are the same height as that view.
                    int height = zhiView.getHeight();
                    for (int i = 0; i < ivList.size(); i++) {
                        // Button i rests at -((i + 1) * height + i * 10) pixels. With a height of
                        // 100, index 0 sits at -100 and index 1 at -210, leaving a 10-pixel gap
                        // between them.
                        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(ivList.get(i), "translationY", new float[]{-((i + 1) * height + i * 10), 0});
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(ivList.get(i), "alpha", new float[]{1f, 0f});
                        // Durations shrink with index, 300 ms for index 0 and 260 ms for index 1,
                        // so the farther buttons move at a different speed.
                        playAnimators(translationAnimator, alphaAnimator, 300 - (i * 40));
                    }
                } else {
                    // Clearing the background and showing the close icon marks the open state; the
                    // closing branch puts the navigation background back and removes the image.
                    closeView.setBackgroundResource(0);
                    closeView.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
                    int height = zhiView.getHeight();
                    for (int i = 0; i < ivList.size(); i++) {
                        // Buttons are made visible before they fade in. On closing they only fade
                        // to alpha 0 and keep their VISIBLE state.
                        ivList.get(i).setVisibility(View.VISIBLE);
                        ObjectAnimator alphaAnimator;
                        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(ivList.get(i), "translationY", new float[]{0, -((i + 1) * height + i * 10)});
                        alphaAnimator  = ObjectAnimator.ofFloat(ivList.get(i), "alpha", new float[]{0f, 1f});
                        playAnimators(translationAnimator, alphaAnimator, 300 - (i * 40));
                    }
                }
                CountReportChildActivity.this.showPop = !CountReportChildActivity.this.showPop;
            }
        });

        // Records a Countly event with source "combine" and then opens TeacherTeamActivity with
        // type "one"; the Intent is built from the application context.
        jiemaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> countlyMap = new HashMap<>();
                countlyMap.put("appVersion", "Android" + CrashApplication.version);
                countlyMap.put("appPlat", "Android");
                countlyMap.put("countlySource", "combine");
                Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", countlyMap, 1);
                Intent intent = new Intent(getApplicationContext(), TeacherTeamActivity.class);
                intent.putExtra("type","one");
                startActivity(intent);
            }
        });
        // Shown only when isSave was true at initViews, since only then is saveView added to
        // ivList.
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs(2);
            }
        });
        // When the intro video ends, this hides the controller overlay, shows the title and starts
        // the same video again from the start, so it plays in a loop.
        this.mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (nvMediaController.overlayView.getVisibility() == View.VISIBLE) {
                    nvMediaController.overlayView.setVisibility(View.GONE);
                }
                nvMediaController.setTitle("介绍");
                nvMediaController.titleView.setVisibility(View.VISIBLE);
                mVideoView.setVideoPath("https://cdn.reportapp.example/upload/cp/video/dhz_intro.mp4");
                mVideoView.requestFocus();
                mVideoView.start();
            }
        });
        // Fullscreen lets the frame fill its parent. Leaving fullscreen sets the height back to
        // the value stored in width by adjustFrameLayoutSize, so the frame returns to its original
        // proportions.
        this.mVideoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {
                fullscreen = isFullscreen;
                if (isFullscreen) {
                    ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    frameLayout.setLayoutParams(layoutParams);
                } else {
                    ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = width;
                    frameLayout.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onPause(MediaPlayer mediaPlayer) {

            }

            // blackView covers the video while it is paused by onPause; playback hides it again
            // after a one-second delay.
            @Override
            public void onStart(MediaPlayer mediaPlayer) {
                // hide the black cover shortly after playback starts
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        blackView.setVisibility(View.GONE);
                    }
                }, 1000L);
            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {

            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {

            }
        });
    }

    /**
     * The playback position in milliseconds saved by onPause; 0 means there is nothing to resume.
     */
    public int currentPosition = 0;

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Countly.onStart is told that this activity is visible. When onPause saved a position,
     * playback seeks there and starts again, and currentPosition goes back to 0 so a later start
     * does not seek twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
        if (currentPosition != 0){
            nvMediaController.titleView.setVisibility(View.VISIBLE);
            mVideoView.seekTo(currentPosition);
            currentPosition = 0;
            mVideoView.requestFocus();
            mVideoView.start();
        }
    }

    /**
     * Runs the move and the fade of one button together, over the given duration. The listener
     * only calls the super methods and adds no behaviour.
     */
    public final void playAnimators(ObjectAnimator translationAnimator, ObjectAnimator alphaAnimator, int duration) {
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
     * Asks for the tested person's name before saving a report. Like dialog, it shows the dialog
     * and then swaps in nvView, and it shares nvNameEdit and the watcher. A non-empty trimmed name
     * dismisses the dialog and calls createOrder, which reads the name from nvNameEdit.
     */
    public void editName() {
        AlertDialog editDialog = new AlertDialog.Builder(this.mContext, R.style.home_dialog).create();
        this.dialog = editDialog;
        editDialog.setView(LayoutInflater.from(this.mContext).inflate(R.layout.count_vip_edit_dialog, null));
        this.dialog.show();
        View dialogView = LayoutInflater.from(this.mContext).inflate(R.layout.count_vip_edit_dialog, null);
        this.nvView = dialogView;
        this.nvNameTitle = (TextView) dialogView.findViewById(R.id.name_tv);
        TextView saveText = (TextView) this.nvView.findViewById(R.id.save);
        ImageView closeButton = (ImageView) this.nvView.findViewById(R.id.finish);
        EditText nameEdit = (EditText) this.nvView.findViewById(R.id.name_edit);
        this.nvNameEdit = nameEdit;
        nameEdit.addTextChangedListener(this.watcher);
        // The hint title is shown only while the field is empty; afterTextChanged hides it as soon
        // as text is typed.
        this.nvNameTitle.setText("请输入测评人姓名");
        saveText.setText(getString(R.string.save));
        RelativeLayout saveButton = (RelativeLayout) this.nvView.findViewById(R.id.relativeLayout);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CountReportChildActivity.this.dialog.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CountReportChildActivity.this.nvNameEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(CountReportChildActivity.this.mContext, "请输入正确的名字", Toast.LENGTH_SHORT).show();
                    return;
                }
                CountReportChildActivity.this.dialog.dismiss();
                CountReportChildActivity.this.createOrder();
            }
        });
        this.dialog.getWindow().setContentView(this.nvView);
    }

    /**
     * Applies two rules to whichever EditText nvNameEdit points at. afterTextChanged keeps the
     * text at maxLen characters. Pasted text that holds an invalid character is reverted to
     * preText, the copy taken in beforeTextChanged.
     */
    public TextWatcher watcher = new TextWatcher() {
        public int editEnd;
        public int editStart;
        public int selectionEndBefore;
        // ignore lives for one callback pair: onTextChanged sets it before calling
        // setText(preText), beforeTextChanged then skips saving that text, and the next
        // onTextChanged clears the flag and returns.
        public boolean ignore; // 避免setText时再次触发回调
        private int maxLen = 18;
        public String preText; // 保存变更前的文字

        // Returns true as soon as any char fails isValidChar; an empty string is valid.
        public boolean hasInvalidChar(String text) {
            int length = text.length();
            for (int i = 0; i < length; i++) {
                if (!isValidChar(text.charAt(i))) {
                    return true;
                }
            }
            return false;
        }

        public final boolean isValidChar(char c) {
            // A char passes when it is 0, a tab, a line feed or a carriage return, or lies between
            // space and 55295 or between 57344 and 65533. The halves of a surrogate pair, 55296 to
            // 57343, fail, so any character outside the Basic Multilingual Plane makes the text
            // invalid.
            return c == 0 || c == '\t' || c == '\n' || c == '\r' || ((c >= ' ' && c <= 55295) || ((c >= 57344 && c <= 65533) || (c >= 65536 && c <= 1114111)));
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The cursor is read after the edit, so editStart is just past the character that was
            // just typed.
            this.editStart = CountReportChildActivity.this.nvNameEdit.getSelectionStart();
            this.editEnd = CountReportChildActivity.this.nvNameEdit.getSelectionEnd();
            // When the text goes past 18 characters, the character before the cursor is removed.
            // Typing a 19th character at the end, with the cursor at 19, runs delete(18, 19) and
            // leaves 18. setText then runs the watcher again, and that pass is within the limit.
            if (editable.length() > this.maxLen) {
                Toast.makeText(CountReportChildActivity.this.mContext, CountReportChildActivity.this.getString(R.string.tag_edit_size), Toast.LENGTH_SHORT).show();
                editable.delete(this.editStart - 1, this.editEnd);
                int selectionStart = this.editStart;
                CountReportChildActivity.this.nvNameEdit.setText(editable);
                // The cursor is put back where it was read before setText, which would otherwise
                // move it.
                CountReportChildActivity.this.nvNameEdit.setSelection(selectionStart);
                return;
            }
            // The title acts as a placeholder: it is visible while the field is empty and
            // invisible, but still taking space, once there is text.
            if (editable.length() == 0) {
                CountReportChildActivity.this.nvNameTitle.setVisibility(View.VISIBLE);
            } else {
                CountReportChildActivity.this.nvNameTitle.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // While a revert is in progress the text being replaced is not saved, so preText keeps
            // the last accepted value.
            if (this.ignore) {
                return;
            }
            this.selectionEndBefore = CountReportChildActivity.this.nvNameEdit.getSelectionEnd();
            this.preText = charSequence.toString();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (this.ignore) {
                this.ignore = false;
                return;
            }
            // Only changes that insert two or more characters at once, such as a paste, are
            // checked, and the whole new text is tested, not just the inserted part. Single typed
            // characters are never checked here.
            if (count >= 2 && hasInvalidChar(charSequence.toString())) {
                this.ignore = true;
                Toast.makeText(CountReportChildActivity.this.mContext, CountReportChildActivity.this.getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                CountReportChildActivity.this.nvNameEdit.setText(this.preText);
                Editable text = CountReportChildActivity.this.nvNameEdit.getText();
                // The cursor goes to the end of the restored text.
                if (Objects.nonNull(text)) {
                    Selection.setSelection(text, text.length());
                }
            }
        }
    };

    /**
     * Records a Countly save event and posts an order for product 10, type 1, with the user id
     * from CrashApplication, the birthday and the trimmed name from nvNameEdit. It must run while
     * nvNameEdit still holds the name from editName. On a successful response it opens
     * PayReportActivity with the new order id and closes this screen.
     */
    public final void createOrder() {

        Map<String, Object> countlyMap = new HashMap<>();
        countlyMap.put("appVersion", "Android" + CrashApplication.version);
        countlyMap.put("appPlat", "Android");
        countlyMap.put("countlySource", "home");
        Countly.sharedInstance().events().recordEvent("PERSONALREPORT_SAVE", countlyMap, 1);

        String createUrl = "https://api.reportapp.example/apiv3/app/a2i/cp/order/add";
        createUrl = UrlBuilder.appendAppParams(createUrl);

        final CrashApplication app = CrashApplication.getInstance();
        StringBuilder rs = new StringBuilder();
        rs.append(month);
        String rss = rs.toString();
        // Zero-padding gives the same form as the other birthday strings: month 7 and day 4 give
        // "07" and "04".
        if (month < 10) {
            rss = "0" + rs.toString();
        }
        StringBuilder rs2 = new StringBuilder();
        rs2.append(day);
        String rss2 = rs2.toString();
        if (day < 10) {
            rss2 = "0" + rs2.toString();
        }

        Map<String, String> params = new HashMap<>();
        params.put("user_id", app.getUid() + "");
        params.put("birthday", "" + year + "-" + rss + "-" + rss2);
        // birthday2 and name2 are sent as empty strings, so this order carries only one person.
        params.put("birthday2", "");
        params.put("product_id", "10");
        params.put("name", nvNameEdit.getText().toString().trim());
        params.put("name2", "");
        params.put("type", "1");
        params.put("source", "Android");

        // A network error prints the stack trace and shows a short notice.
        new AuthRequest(mContext, com.android.volley.Request.Method.POST, createUrl, "cp_report_nvip_create", params, "",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(CountReportChildActivity.this.mContext, CountReportChildActivity.this.getString(R.string.base_mesh_issue), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                try {
                    // A response with success true must hold data.order.id; a missing key or
                    // malformed JSON throws inside the try, so the stack trace is printed and the
                    // screen stays open with nothing shown.
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONObject data = object.getJSONObject("data");
                        JSONObject order = data.getJSONObject("order");
                        Intent intent = new Intent(CountReportChildActivity.this.mContext, PayReportActivity.class);
                        intent.putExtra("name", nvNameEdit.getText().toString().trim());
                        intent.putExtra("product_id", 10);
                        // The numeric order id is turned into a String, the same type as the
                        // orderId extra passed from onCreate's value.
                        intent.putExtra("orderId", order.getInt("id") + "");
                        intent.putExtra("addressbook_id", addressBookId);
                        StringBuilder rs = new StringBuilder();
                        rs.append(year);
                        rs.append("-");
                        rs.append(month < 10 ? "0" + month : month);
                        rs.append("-");
                        rs.append(day < 10 ? "0" + day : day);
                        intent.putExtra("birthday", rs.toString());
                        intent.putExtra("type", 1);
                        CountReportChildActivity.this.startActivity(intent);
                        // This screen is finished only after the payment screen has been started
                        // with the new order, so back from payment does not return here.
                        CountReportChildActivity.this.finish();
                    } else {
                        // When success is false, the server's message text is shown as it stands.
                        Toast.makeText(CountReportChildActivity.this.mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Scales a drawable to the screen width with the same factor on both axes, keeping its aspect
     * ratio. For example, a 720 by 1200 image on a 1080-pixel-wide screen has a scale of 1.5 and
     * becomes 1080 by 1800.
     */
    public final Bitmap loadScaledBitmap(int imageResId) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        Bitmap originalBitmap = BitmapFactory.decodeResource(this.getResources(), imageResId);
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        float scale = (float) screenWidth / (float) originalWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalWidth, originalHeight, matrix, true);
        // The copy uses ARGB_4444, 2 bytes per pixel, to reduce the memory held by these
        // full-width images at the cost of colour depth.
        return scaledBitmap.copy(Bitmap.Config.ARGB_4444, false);
    }

    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        image3 = (ImageView) findViewById(R.id.image3);
        image4 = (ImageView) findViewById(R.id.image4);
        image5 = (ImageView) findViewById(R.id.image5);
        image6 = (ImageView) findViewById(R.id.image6);
        image1.setImageBitmap(loadScaledBitmap(R.drawable.countreport_child1));
        image2.setImageBitmap(loadScaledBitmap(R.drawable.countreport_child2));
        image3.setImageBitmap(loadScaledBitmap(R.drawable.countreport_child3));
        image4.setImageBitmap(loadScaledBitmap(R.drawable.countreport_child4));
        image5.setImageBitmap(loadScaledBitmap(R.drawable.countreport_child5));
        image6.setImageBitmap(loadScaledBitmap(R.drawable.countreport_child6));
        roport_btn1 = (TextView) findViewById(R.id.report_tv);
        roport_btn2 = (TextView) findViewById(R.id.report_tv2);
        zhiView = (ImageView) findViewById(R.id.share_pop_iv);
        zhuanjieView = (ImageView) findViewById(R.id.down_pop_iv);
        jiemaView = (ImageView) findViewById(R.id.jiema_pop_iv);
        closeView = (ImageView) findViewById(R.id.close_pop_iv);
        saveView = (ImageView) findViewById(R.id.save_pop_iv);

        // ivList must be filled here, after isSave has been read in onCreate; the order of the
        // adds decides each button's slot in the pop-up animation.
        ivList.add(jiemaView);
        if (isSave) {
            ivList.add(saveView);
        }
        frameLayout = (RelativeLayout) findViewById(R.id.video_layout);
        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
        nvMediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        blackView = (ImageView) findViewById(R.id.black);

        // The title stays hidden and fullscreen is off until the first completion or a resume in
        // onStart shows the title.
        nvMediaController.titleView.setVisibility(View.GONE);
        nvMediaController.setFullscreenEnabled(false);
        mVideoView.setMediaController(nvMediaController);
        mVideoView.setOnPreparedListener(preparedListener);
        // Only the path is set here; playback is not started in this method.
        mVideoView.setVideoPath("https://cdn.reportapp.example/upload/cp/video/dhz_intro.mp4");
    }

    /**
     * The frame's width is known only after layout, so the resize is posted to run after that. Its
     * height becomes width * 405 / 720; a width of 1080 gives 607.5, which the cast truncates to
     * 607.
     */
    public final void adjustFrameLayoutSize() {
        frameLayout.post(new Runnable() {
            @Override
            public void run() {
                width = frameLayout.getWidth();
                width = (int) (width * 405.0F / 720.0F);
                ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = width;
                frameLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Passed to the video view in initViews and left empty, so preparing the video triggers
     * nothing extra here.
     */
    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {

        }
    };
    @Override
    public void onPause() {
        super.onPause();
        // The position is saved and the cover shown only when the video was playing; otherwise
        // currentPosition stays 0 and onStart does not resume.
        if (mVideoView != null && mVideoView.isPlaying()) {
            currentPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
            blackView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Intent extras are read before initViews because initViews uses isSave to build ivList.
     * Missing string extras are turned into "" so later equality tests and putExtra calls never
     * see null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.countreport_child_activity);
        this.mContext = this;
        instance = this;
        this.year = getIntent().getIntExtra("year", 0);
        this.month = getIntent().getIntExtra("month", 0);
        this.day = getIntent().getIntExtra("day", 0);
        // With no "is_save" extra the screen behaves as an unsaved report and offers the save
        // flow.
        this.isSave = getIntent().getBooleanExtra("is_save", true);
        this.addressBookId = getIntent().getStringExtra("addressbook_id");
        if (this.addressBookId == null) {
            this.addressBookId = "";
        }
        this.orderId = getIntent().getStringExtra("orderId");
        if (this.orderId == null) {
            this.orderId = "";
        }
        this.name = getIntent().getStringExtra("name");
        if (this.name == null) {
            this.name = "";
        }
        initViews();
        setupListeners();
        // adjustFrameLayoutSize must run after initViews, because it reads frameLayout.
        adjustFrameLayoutSize();
    }

    /**
     * Key code 4 is the Android back key. Only the first event of a press, with a repeat count of
     * 0, is handled, so holding the key does not open several prompts. The branches match the back
     * button listener in setupListeners.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == 4 && keyEvent.getRepeatCount() == 0) {
            if (this.isSave) {
                if (AppConfig.flagI) {
                    finish();
                } else {
                    dialogs(1);
                }
            } else {
                finish();
            }
        }
        // false is returned for every key, including back, so this method never marks the event as
        // consumed.
        return false;
    }
}
