/*
 * Shows a five-page swipeable introduction with a dot indicator and timed per-page animations. It
 * ends by sending the user to a main screen or to the login screen. onCreate inflates the
 * container, adds one dot per page and loads the five page layouts into a ViewPager through
 * PageAdapter. It then starts page one's effects, and PageChangeListener binds views and schedules
 * effects as other pages are selected. Effects are TimerTask instances on the six Timer fields;
 * they post numbered messages to animationHandler, which animates on the main thread. jump and
 * loginAsGuest set the current Member on CrashApplication, and onDestroy cancels the timers, drops
 * queued messages and passes image views to ImageRecycler.
 */
package net.syrivik.mima96.activity;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.ImageUtil;
import app.util.PrefsManager;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.Member;

import enums.BuildFlavor;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import app.common.ImageRecycler;

@SuppressWarnings("deprecation")
public class V9BeginMainActivity extends Activity {
    /**
     * Sizes dotIndicators and the dot loop in onCreate. It must equal the number of layouts added
     * to pageViews, because onPageSelected indexes dotIndicators by pager position and loops over
     * the whole array.
     */
    public static int FONT_PAGE_SIZE = 5; // 几张图引导页
    public Bitmap bitmapExtra;
    public ViewPager pagerView;
    public ViewGroup pageContainer, dotContainer;
    public Context appContext;
    public Button loginSubmitButton;
    public TextView jumpButton;
    /**
     * Computed from the runtime class, so a subclass instance would hold the subclass's simple
     * name.
     */
    public String className = getClass().getSimpleName();
    /**
     * The five inflated page roots, where the list index equals the pager position. PageAdapter
     * and onPageSelected share this same list, so the page views are inflated once and then
     * reused.
     */
    public ArrayList<View> pageViews;
    public ImageView[] dotIndicators;
    /**
     * Holds the last dot created by the loop in onCreate; every dot is also stored in
     * dotIndicators.
     */
    public ImageView dotIndicator;
    /**
     * Set by getViewOne to the task that posts message 11, replaced on each call.
     */
    public TimerTask firstPageTask;

    // 第一页
    public Bitmap page1Bitmap; // 第1页图片
    /**
     * Bound by setupPage1 from the ids intro1 to intro8 of the page-one layout. Handler messages
     * 11 to 16 animate these views.
     */
    public ImageView page1BgView, page1ScreenshotView, page1ShotView, page1Intro5View, page1Intro6View, page1Intro7View, page1Intro8View,
            page1Intro9View;

    // 第二页
    public Bitmap page2Bitmap; // 第2页图片
    /**
     * Bound by setupPage2 from the page-two layout. Handler messages 21 to 25 reveal and animate
     * them.
     */
    public ImageView page2BgView, page2Intro2View, page2ScreenshotView, page2Intro4View, page2Intro5View, page2Intro6View, page2Intro7View,
            page2Intro8View, page2Intro9View;

    // 第三页
    public Bitmap page3Bitmap; // 第3页图片
    /**
     * Bound by setupPage3 from the page-three layout. Handler messages 31 to 36 reveal and animate
     * them.
     */
    public ImageView page3BgView, page3Intro2View, page3ScreenshotView, page3Intro4View, page3Intro5View, page3Intro6View, page3Intro7View,
            page3Intro8View, page3Intro9View, page3Intro10View, page3Intro11View;

    // 第四页
    public Bitmap page4Bitmap; // 第4页图片
    /**
     * setupPage4 binds page4Intro1View and page4ScreenshotView. Message 41 scales the screenshot
     * and message 42 animates intro2, intro4, intro5 and intro6.
     */
    public ImageView page4Intro1View, page4Intro2View, page4Intro3View, page4Intro4View, page4Intro5View, page4Intro6View, page4Intro7View,
            page4Intro8View, page4Intro9View, page4Intro10View, page4Intro11View, page4Intro12View, page4Intro13View, page4ScreenshotView;

    // 第五页
    public Bitmap page5Bitmap; // 第5页图片
    /**
     * Bound by setupPage5 from ids intro1 to intro8 of the page-five layout. Messages 51 to 55, 61
     * and 62 animate them.
     */
    public ImageView page5Intro1View, page5Intro2View, page5Intro3View, page5Intro4View, page5Intro5View, page5Intro6View, page5Intro7View,
            page5Intro8View, page5Intro9View, page5Intro10View, page5Intro11View, page5Intro12View, page5Intro13View, page5Intro14View,
            page5Intro15View,
            page5Intro16View, page5Intro17View, page5Intro18View, page5Intro19View, page5ScreenshotView;
    /**
     * Overwritten with the display height in pixels each time message 21, 25 or 36 is handled.
     */
    public float offsetY;

    public ArrayList<View> pageViewList;

    /**
     * Each java.util.Timer runs its tasks on a single background thread of its own, which is why
     * the tasks post messages instead of touching views. A Timer that has been cancelled throws
     * IllegalStateException on schedule, so onDestroy must be the last user of these fields.
     * firstTimer is shared by several pages, so tasks from different pages can queue on it one
     * after another.
     */
    public Timer firstTimer = new Timer();
    public Timer secondTimer = new Timer();
    public Timer thirdTimer = new Timer();
    public Timer fourthTimer = new Timer();
    public Timer fifthTimer = new Timer();
    public Timer sixthTimer = new Timer();

    // 动画处理
    public Handler animationHandler = new Handler() {
        // Dispatches on message.what: 11 to 16 drive page-one views, 21 to 25 page two, 31 to 36
        // page three, 41 and 42 page four, and 51 to 55 and 61 to 62 page five. Unknown codes do
        // nothing. The Handler is built without a Looper argument, so it binds to the main thread
        // that creates the activity. Each branch assumes its fields were already bound by the
        // matching setup method; a null field throws NullPointerException on the main thread.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Message 11 shows the page-one screenshot and moves it 200 px left and 200 px up over
            // 1500 ms. The child's reversed repeat asks for a return pass to its start.
            if (message.what == 11) {
                AnimationSet anim = new AnimationSet(true);
                Animation trans1 = new TranslateAnimation(0, -200, 0, -200);
                trans1.setDuration(1500);
                trans1.setRepeatCount(1);
                trans1.setRepeatMode(Animation.REVERSE);
                anim.addAnimation(trans1);
                page1ScreenshotView.setVisibility(View.VISIBLE);
                page1ScreenshotView.startAnimation(anim);
            } else if (message.what == 12) {
                page1ShotView.setVisibility(View.VISIBLE);
                // Message 12 uses setAnimation followed by start instead of startAnimation. The
                // view bobs forever between 100 px below its place and its place, 800 ms per leg.
                Animation tran = new TranslateAnimation(0, 0, 100, 0);
                tran.setDuration(800);
                tran.setRepeatCount(android.view.animation.Animation.INFINITE);
                tran.setRepeatMode(Animation.REVERSE);
                page1ShotView.setAnimation(tran);
                tran.start();
            } else if (message.what == 13) {
                // Message 13 fades page1Intro5View from fully transparent to opaque over 1500 ms.
                page1Intro5View.setVisibility(View.VISIBLE);
                AnimationSet anim = new AnimationSet(true);
                Animation alpha1 = new AlphaAnimation(0, 1);
                alpha1.setDuration(1500);
                anim.addAnimation(alpha1);
                page1Intro5View.startAnimation(anim);
            } else if (message.what == 14) {
                page1Intro6View.setVisibility(View.VISIBLE);
                // Message 14 makes the view pulse between half and full size around its centre,
                // forever, 1000 ms per leg.
                Animation anim = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setDuration(1000);
                page1Intro6View.startAnimation(anim);
            } else if (message.what == 15) {
                page1Intro7View.setVisibility(View.VISIBLE);
                // Message 15 uses keyframes given as (fraction, value). Over the 2000 ms set
                // below, each tenth is 200 ms: the view shrinks to 0.9 by 200 ms, grows to 1.1 by
                // 600 ms, holds until 1800 ms and returns to 1 at 2000 ms.
                PropertyValuesHolder animX =
                        PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                                Keyframe.ofFloat(0f, 1f),
                                Keyframe.ofFloat(.1f, 0.9f),
                                Keyframe.ofFloat(.2f, 0.9f),
                                Keyframe.ofFloat(.3f, 1.1f),
                                Keyframe.ofFloat(.4f, 1.1f),
                                Keyframe.ofFloat(.5f, 1.1f),
                                Keyframe.ofFloat(.6f, 1.1f),
                                Keyframe.ofFloat(.7f, 1.1f),
                                Keyframe.ofFloat(.8f, 1.1f),
                                Keyframe.ofFloat(.9f, 1.1f),
                                Keyframe.ofFloat(1f, 1f)
                        );
                PropertyValuesHolder animY =
                        PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                                Keyframe.ofFloat(0f, 1f),
                                Keyframe.ofFloat(.1f, 0.9f),
                                Keyframe.ofFloat(.2f, 0.9f),
                                Keyframe.ofFloat(.3f, 1.1f),
                                Keyframe.ofFloat(.4f, 1.1f),
                                Keyframe.ofFloat(.5f, 1.1f),
                                Keyframe.ofFloat(.6f, 1.1f),
                                Keyframe.ofFloat(.7f, 1.1f),
                                Keyframe.ofFloat(.8f, 1.1f),
                                Keyframe.ofFloat(.9f, 1.1f),
                                Keyframe.ofFloat(1f, 1f)
                        );
                // Rotation sits at -15 degrees at 200 ms and 400 ms, then flips between +15 and
                // -15 every 200 ms from 600 ms on. Property animators leave the last value on the
                // view, so ending on 0 here and on 1 for scale leaves the view upright and at full
                // size.
                PropertyValuesHolder rotate =
                        PropertyValuesHolder.ofKeyframe(View.ROTATION,
                                Keyframe.ofFloat(0f, 0f),
                                Keyframe.ofFloat(.1f, -15f),
                                Keyframe.ofFloat(.2f, -15f),
                                Keyframe.ofFloat(.3f, 15f),
                                Keyframe.ofFloat(.4f, -15f),
                                Keyframe.ofFloat(.5f, 15f),
                                Keyframe.ofFloat(.6f, -15f),
                                Keyframe.ofFloat(.7f, 15f),
                                Keyframe.ofFloat(.8f, -15f),
                                Keyframe.ofFloat(.9f, 15f),
                                Keyframe.ofFloat(1f, 0f)
                        );
                ObjectAnimator.ofPropertyValuesHolder(page1Intro7View,
                        animX, animY, rotate).setDuration(2000).
                        start();
            } else if (message.what == 16) {
                // Message 16 fades page1Intro8View in exactly as message 13 does.
                page1Intro8View.setVisibility(View.VISIBLE);
                AnimationSet anim = new AnimationSet(true);
                Animation alpha1 = new AlphaAnimation(0, 1);
                alpha1.setDuration(1500);
                anim.addAnimation(alpha1);
                page1Intro8View.startAnimation(anim);
            } else if (message.what == 21) {
                page2ScreenshotView.setVisibility(View.VISIBLE);
                // Reads the current display height into offsetY before building the holders.
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                offsetY = dm.heightPixels;
                PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 1f);
                PropertyValuesHolder pvhTransiateY = PropertyValuesHolder.ofFloat("y", 0f, offsetY / 2, 120f);
                // Only pvhAlpha reaches the animator, so the screenshot dips from opaque to
                // transparent and back, taking 750 ms each way over 1500 ms.
                ObjectAnimator.ofPropertyValuesHolder(page2ScreenshotView, pvhAlpha).setDuration(1500).start();
            } else if (message.what == 22) {
                page2Intro4View.setVisibility(View.VISIBLE);
                AnimationSet anim = new AnimationSet(true);
                // Message 22 moves page2Intro4View 100 px right over 500 ms; the reversed repeat
                // asks for a return pass.
                Animation trans1 = new TranslateAnimation(0, 100, 0, 0);
                trans1.setDuration(500);
                trans1.setRepeatCount(1);
                trans1.setRepeatMode(Animation.REVERSE);
                anim.addAnimation(trans1);
                page2Intro4View.startAnimation(anim);
            } else if (message.what == 23) {
                page2Intro5View.setVisibility(View.VISIBLE);
                page2Intro7View.setVisibility(View.VISIBLE);
                // Message 23: AnimatorSet.setDuration overrides the children's durations, so both
                // views stretch horizontally from 0.5 to 1 in 2000 ms with linear timing. Both
                // then reverse forever in lockstep because they start together through
                // play().with().
                ValueAnimator animation1 = ObjectAnimator.ofFloat(page2Intro5View, "scaleX", 0.5f, 1.0f);
                ValueAnimator animation3 = ObjectAnimator.ofFloat(page2Intro7View, "scaleX", 0.5f, 1.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(2000);
                animatorSet.setInterpolator(new LinearInterpolator());
                animation1.setRepeatCount(Animation.INFINITE);
                animation1.setRepeatMode(Animation.REVERSE);
                animation3.setRepeatCount(Animation.INFINITE);
                animation3.setRepeatMode(Animation.REVERSE);
                animatorSet.play(animation1).with(animation3);
                animatorSet.start();
            } else if (message.what == 24) {
                page2Intro6View.setVisibility(View.VISIBLE);
                // Message 24 gives one full clockwise turn around the view's centre in 1500 ms,
                // with no repeat.
                Animation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f,
                        Animation.RELATIVE_TO_SELF, .5f);
                anim.setDuration(1500);
                page2Intro6View.startAnimation(anim);
            } else if (message.what == 25) {
                page2Intro8View.setVisibility(View.VISIBLE);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                offsetY = dm.heightPixels;
                PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 1f);
                PropertyValuesHolder pvhTransiateY = PropertyValuesHolder.ofFloat("y", 0f, 1f, 0f);
                // Message 25 makes page2Intro8View dip to transparent and back over 1000 ms; only
                // the alpha holder is animated.
                ObjectAnimator.ofPropertyValuesHolder(page2Intro8View, pvhAlpha).setDuration(1000).start();
            } else if (message.what == 31) {
                page3ScreenshotView.setVisibility(View.VISIBLE);
                AnimationSet anim = new AnimationSet(true);
                // Message 31: despite the variable name this is a scale from 0.8 to 1.0 about the
                // centre. The AnimationSet's 500 ms duration is applied to its child.
                Animation alpha = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                alpha.setRepeatCount(2);
                alpha.setRepeatMode(Animation.REVERSE);
                anim.addAnimation(alpha);
                anim.setDuration(500);
                page3ScreenshotView.startAnimation(anim);
            } else if (message.what == 32) {
                // 此步骤没有动画
            } else if (message.what == 33) {
                page3Intro7View.setVisibility(View.VISIBLE);
                // Message 33 is a heartbeat: it scales between 0.5 and 1.0 about the centre
                // forever, 1000 ms per leg.
                Animation heart = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                heart.setStartOffset(0);
                heart.setRepeatCount(Animation.INFINITE);
                heart.setRepeatMode(Animation.REVERSE);
                heart.setDuration(1000);
                page3Intro7View.startAnimation(heart);
            } else if (message.what == 34) {
                page3Intro8View.setVisibility(View.VISIBLE);
                AnimationSet anim = new AnimationSet(true);
                // Message 34 slides page3Intro8View up from 100 px below to its place over 1000
                // ms.
                Animation transl = new TranslateAnimation(0, 0, 100, 0);
                transl.setDuration(1000);
                transl.setRepeatCount(1);
                anim.addAnimation(transl);
                page3Intro8View.startAnimation(anim);
            } else if (message.what == 35) {
                page3Intro9View.setVisibility(View.VISIBLE);
                // Message 35 applies the same endless heartbeat as message 33, to page3Intro9View.
                Animation heart = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                heart.setStartOffset(0);
                heart.setRepeatCount(Animation.INFINITE);
                heart.setRepeatMode(Animation.REVERSE);
                heart.setDuration(1000);
                page3Intro9View.startAnimation(heart);
            } else if (message.what == 36) {
                page3Intro10View.setVisibility(View.VISIBLE);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                offsetY = dm.heightPixels;

                // Message 36 makes page3Intro10View dip to transparent and back over 1500 ms.
                PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 1f);
                ObjectAnimator.ofPropertyValuesHolder(page3Intro10View, pvhAlpha).setDuration(1500).start();
            } else if (message.what == 41) {
                // Message 41 grows the page-four screenshot from 10 % to full size around its
                // centre over 2000 ms. fillAfter keeps the final frame once it ends. This branch
                // changes no visibility, and setupPage4 never hides this view.
                AnimationSet anim = new AnimationSet(true);
                ScaleAnimation sc = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
                        Animation.RELATIVE_TO_SELF, .5f,
                        Animation.RELATIVE_TO_SELF, .5f);
                anim.addAnimation(sc);
                anim.setFillAfter(true);
                anim.setFillBefore(false);
                anim.setDuration(2000);
                page4ScreenshotView.startAnimation(anim);
            } else if (message.what == 42) {
                // Message 42 starts four animators together; the chained play().with() calls place
                // them all in one start group. Each runs for the set's 2000 ms: alpha 1 to 0 to 1,
                // a flip of 180 degrees about the X axis and back, and a horizontal scale of 0.5,
                // 1, 0.5, 1.
                ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(page4Intro2View, "alpha", 1, 0, 1);
                ObjectAnimator animationInverse = ObjectAnimator.ofFloat(page4Intro4View, "rotationX", 0, 180, 0);
                ObjectAnimator animationAlphaOut = ObjectAnimator.ofFloat(page4Intro5View, "alpha", 1, 0, 1);
                ObjectAnimator animationEndOut = ObjectAnimator.ofFloat(page4Intro6View, "scaleX", .5f, 1f, .5f, 1f);
                AnimatorSet animexit = new AnimatorSet();
                animexit.play(animationAlpha).with(animationInverse);
                animexit.play(animationInverse).with(animationAlphaOut);
                animexit.play(animationAlphaOut).with(animationEndOut);
                animexit.setDuration(2000);
                animexit.start();
            } else if (message.what == 51) {
                page5ScreenshotView.setVisibility(View.VISIBLE);
                // Message 51 makes the page-five screenshot pulse between 60 % and full opacity
                // forever, 1000 ms per leg.
                AlphaAnimation anima = new AlphaAnimation(0.6F, 1.0F);
                anima.setDuration(1000);
                anima.setRepeatCount(Animation.INFINITE);
                anima.setRepeatMode(Animation.REVERSE);
                page5ScreenshotView.setAnimation(anima);
                anima.start();
            } else if (message.what == 52) {
                page5Intro4View.setVisibility(View.VISIBLE);
                AnimationSet anim = new AnimationSet(true);
                // Message 52 slides page5Intro4View in from 300 px to the right of its place over
                // 1000 ms.
                Animation trans1 = new TranslateAnimation(300, 0, 0, 0);
                trans1.setDuration(1000);
                anim.addAnimation(trans1);
                page5Intro4View.startAnimation(anim);
            } else if (message.what == 53) {
                page5Intro5View.setVisibility(View.VISIBLE);
                page5Intro7View.setVisibility(View.VISIBLE);
                // Message 53 moves the two views 20 px in opposite directions along X and back,
                // repeating forever; the set's 1000 ms applies to each animator.
                ValueAnimator aL = ObjectAnimator.ofFloat(page5Intro5View, "translationX", 0, 20, 0);
                ValueAnimator aR = ObjectAnimator.ofFloat(page5Intro7View, "translationX", 0, -20, 0);
                AnimatorSet animatorSet = new AnimatorSet();
                aL.setRepeatCount(Animation.INFINITE);
                aL.setRepeatMode(Animation.REVERSE);
                aR.setRepeatCount(Animation.INFINITE);
                aR.setRepeatMode(Animation.REVERSE);
                animatorSet.setDuration(1000);
                animatorSet.play(aL).with(aR);
                animatorSet.start();
            } else if (message.what == 54) {
                page5Intro6View.setVisibility(View.VISIBLE);
                // Message 54 flips page5Intro6View to 180 degrees about its vertical axis and back
                // over 1500 ms.
                ObjectAnimator animationEndOut = ObjectAnimator.ofFloat(page5Intro6View, "rotationY", 0, 180, 0);
                animationEndOut.setDuration(1500);
                animationEndOut.start();
            } else if (message.what == 55) {
                page5Intro8View.setVisibility(View.VISIBLE);
                // Message 55 widens the view from zero to full width over 2000 ms, so it starts
                // with no visible width.
                ObjectAnimator animationAlphaOut = ObjectAnimator.ofFloat(page5Intro8View, "scaleX", 0, 1);
                AnimatorSet animComp = new AnimatorSet();
                animComp.setDuration(2000);
                animComp.play(animationAlphaOut);
                animComp.start();
            } else if (message.what == 61) {
                // Message 61 moves page5Intro9View 200 px left and page5Intro10View 200 px right
                // over 700 ms each, with reversed repeats asking for a return pass.
                page5Intro9View.setVisibility(View.VISIBLE);
                page5Intro10View.setVisibility(View.VISIBLE);
                AnimationSet anim = new AnimationSet(true);
                Animation trans1 = new TranslateAnimation(0, -200, 0, 0);
                trans1.setDuration(700);
                trans1.setRepeatCount(1);
                trans1.setRepeatMode(Animation.REVERSE);
                anim.addAnimation(trans1);
                page5Intro9View.startAnimation(anim);

                AnimationSet anim2 = new AnimationSet(true);
                Animation trans2 = new TranslateAnimation(0, 200, 0, 0);
                trans2.setDuration(700);
                trans2.setRepeatCount(1);
                trans2.setRepeatMode(Animation.REVERSE);
                anim2.addAnimation(trans2);
                page5Intro10View.startAnimation(anim2);
            } else if (message.what == 62) {
                page5Intro11View.setVisibility(View.VISIBLE);
                page5Intro12View.setVisibility(View.VISIBLE);
                page5Intro13View.setVisibility(View.VISIBLE);
                page5Intro14View.setVisibility(View.VISIBLE);
                // Message 62: each play() call with no dependency starts at the set's start, so
                // all four animators run together for 1500 ms per cycle. Two views rotate a full
                // turn and back, and two fade from 0.2 to 1 alpha, all repeating forever in
                // reverse.
                ValueAnimator a = ObjectAnimator.ofFloat(page5Intro11View, "rotation", 0, 360, 0);
                ValueAnimator aC = ObjectAnimator.ofFloat(page5Intro14View, "rotation", 0, 360, 0);
                ValueAnimator aLeft = ObjectAnimator.ofFloat(page5Intro13View, "alpha", 0.2f, 1.0f);
                ValueAnimator aRight = ObjectAnimator.ofFloat(page5Intro12View, "alpha", 0.2f, 1.0f);
                a.setRepeatCount(Animation.INFINITE);
                a.setRepeatMode(Animation.REVERSE);
                aC.setRepeatCount(Animation.INFINITE);
                aC.setRepeatMode(Animation.REVERSE);
                aLeft.setRepeatCount(Animation.INFINITE);
                aLeft.setRepeatMode(Animation.REVERSE);
                aRight.setRepeatCount(Animation.INFINITE);
                aRight.setRepeatMode(Animation.REVERSE);
                AnimatorSet animComp = new AnimatorSet();
                animComp.play(a).with(aC);
                animComp.play(aLeft).with(aRight);
                animComp.setDuration(1500);
                animComp.start();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops later runs of every timer. The timers cannot be scheduled again
        // afterwards, so nothing after this point may schedule on them.
        firstTimer.cancel();
        secondTimer.cancel();
        thirdTimer.cancel();
        fourthTimer.cancel();
        fifthTimer.cancel();
        sixthTimer.cancel();
        // Passing null removes every queued message and callback of this handler, so animation
        // messages already posted are dropped instead of being handled after destruction.
        animationHandler.removeCallbacksAndMessages(null);
        // Fields for pages whose setup method never ran, for example when the user left from page
        // one, are still null when passed here.
        ImageRecycler.recycle(page1BgView);
        ImageRecycler.recycle(page1ShotView);
        ImageRecycler.recycle(page1ScreenshotView);

        ImageRecycler.recycle(page2BgView);
        ImageRecycler.recycle(page2Intro2View);
        ImageRecycler.recycle(page2ScreenshotView);

        ImageRecycler.recycle(page3BgView);
        ImageRecycler.recycle(page3Intro2View);
        ImageRecycler.recycle(page3ScreenshotView);

        ImageRecycler.recycle(page4Intro1View);
        ImageRecycler.recycle(page4Intro8View);
        ImageRecycler.recycle(page4ScreenshotView);
        ImageRecycler.recycle(page4Intro6View);

        ImageRecycler.recycle(page5Intro1View);
        ImageRecycler.recycle(page5Intro2View);
        ImageRecycler.recycle(page5ScreenshotView);
        ImageRecycler.recycle(page5Intro4View);
        ImageRecycler.recycle(page5Intro15View);
        ImageRecycler.recycle(page5Intro18View);
        ImageRecycler.recycle(page5Intro9View);
        ImageRecycler.recycle(page5Intro10View);
    }

    /**
     * The lifecycle overrides only call super; the timers are not paused, so scheduled tasks still
     * post messages while the activity is paused or stopped.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Inflating with a null parent means the root layout's own layout params are not applied
        // until setContentView attaches it.
        LayoutInflater loader = getLayoutInflater();

        // 页面容器，基础布局，分为三部分区域，引导页、指示器、按钮
        dotIndicators = new ImageView[FONT_PAGE_SIZE];
        appContext = this;
        pageContainer = (ViewGroup) loader.inflate(R.layout.v9_begin_main, null);
        dotContainer = (ViewGroup) pageContainer.findViewById(R.id.viewGroup); // 指示器容器
        pagerView = (ViewPager) pageContainer.findViewById(R.id.beginPager); // 引导页面
        jumpButton = (TextView) pageContainer.findViewById(R.id.jump_btn);
        loginSubmitButton = (Button) pageContainer.findViewById(R.id.login_submit_btn);
        // LOCAL_USER_INFO is expected to hold a JSON object with an id, and LOCAL_USER_INFOS the
        // full member JSON. When only the first is present, the full profile is fetched; for
        // example, {"id":42} with no full record calls fetchUserInfo(42). A missing id or
        // malformed JSON throws JSONException, which is printed, and the guide carries on.
        String last_user = CrashApplication.getInstance().getProperty("LOCAL_USER_INFO"); // 读取本地保存的用户信息
        final String userJson = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        Log.i("TAG", last_user + "==" + userJson);
        if (StringUtils.isNotBlank(last_user) && StringUtils.isBlank(userJson)) {
            try {
                int memberId = new JSONObject(last_user).getInt("id");
                fetchUserInfo(memberId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 根据数量循环添加指示器
        for (int x = 0; x < FONT_PAGE_SIZE; x++) {
            // Each dot is 30 by 30 px with a 10 px left margin. The first dot gets the selected
            // drawable shot_ic_1 and the rest get shot_ic; onPageSelected swaps them as the user
            // swipes.
            dotIndicator = new ImageView(this);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(30, 30);
            imgParams.setMargins(10, 0, 0, 0);
            dotIndicator.setPadding(20, 20, 20, 20);
            dotIndicators[x] = dotIndicator;
            if (x == 0) {
                dotIndicators[x].setBackgroundResource(R.drawable.shot_ic_1);
            } else {
                dotIndicators[x].setBackgroundResource(R.drawable.shot_ic);
            }
            dotContainer.addView(dotIndicators[x], imgParams);
        }
        // Attached only after every dot has been added to the container.
        setContentView(pageContainer); // 将页面容器导入根容器
        // Pages are added in display order, so index 0 is page one, and onPageSelected relies on
        // that order for its position ± 1 lookups.
        pageViews = new ArrayList();
        loader = getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(this);
        this.pageViews.add(inflater.inflate(R.layout.v9_begin_page1, null));
        this.pageViews.add(inflater.inflate(R.layout.v9_begin_page2, null));
        this.pageViews.add(inflater.inflate(R.layout.v9_begin_page3, null));
        this.pageViews.add(inflater.inflate(R.layout.v9_begin_page4, null));
        this.pageViews.add(inflater.inflate(R.layout.v9_begin_page5, null));
        pagerView.setAdapter(new V9BeginMainActivity.PageAdapter(this, this.pageViews));
        // 绑定动作：一旦滑动则改变当前的指示器
        pagerView.setOnPageChangeListener(new PageChangeListener());

        // The listener is attached after the adapter and reacts only to later selection changes,
        // so page one's setup and timed effects are started here directly.
        getViewOne(pageViews.get(0));

        // Both buttons re-read LOCAL_USER_INFOS at click time instead of using userJson captured
        // above. A value saved by fetchUserInfo's success in the meantime is therefore seen.
        loginSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS"));
            }
        });

        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS"));
            }
        });
        initSystemBar();
    }

    /**
     * Delegates status-bar styling for this window to StatusBarHelper with the flag true.
     */
    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    /**
     * Builds a GET request for the member with the given id, with app parameters appended by
     * UrlBuilder, as an AuthRequest subclass tagged begin_getFull. Errors are only printed, so
     * nothing is stored when the lookup fails.
     */
    public final void fetchUserInfo(int userId) {
        String url = "https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + userId;
        url = UrlBuilder.appendAppParams(url);
        // 用请求封装类发请求
        AuthRequest req = new AuthRequest(getApplicationContext(), Request.Method.GET, url
                , "begin_getFull", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAg", response);
                try {
                    // Expects a body of the form {"data":{"user":{...},
                    // "isSubcompanyDeputy":...}}. data.getString("user") returns the nested object
                    // as its JSON text.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    String userStr = data.getString("user");
                    ObjectMapper mapper = new ObjectMapper();
                    // Unknown JSON fields are ignored, so extra server fields do not make
                    // readValue throw.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Member member = mapper.readValue(userStr, Member.class);
                    CrashApplication.getInstance().setCurrentUser(member);
                    // The Member set as current user above is parsed before this merge, so only
                    // the stored string carries isSubcompanyDeputy. A missing or JSON-null flag
                    // leaves userStr as the server's user text.
                    if (!data.isNull("isSubcompanyDeputy")) {
                        JSONObject userJson = data.getJSONObject("user");
                        userJson.put("isSubcompanyDeputy", data.getBoolean("isSubcompanyDeputy"));
                        userStr = userJson.toString();
                    }
                    // This is the key that jump reads through the buttons, so a successful fetch
                    // decides whether the user skips the login screen.
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * 直接跳过或者进入登陆页面
     *
     * @param userInfo 本地保存的用户信息 JSON
     */
    public void jump(String userInfo) {
        // The flag key includes the version code; for example, version code 37 gives "isGuided37",
        // so each version code has its own flag. commit writes synchronously before navigation
        // continues.
        int versionCode = getResources().getInteger(R.integer.app_version_code);
        SharedPreferences initMark = getSharedPreferences("guideRecords", 0);
        if (!initMark.getBoolean("isGuided" + versionCode, false)) {
            // 记录当前版本已展示引导页
            SharedPreferences.Editor editor = initMark.edit();
            editor.putBoolean("isGuided" + versionCode, true);
            editor.commit();
        }
        // A user who is not logged in takes the guest path whatever userInfo holds, and the method
        // ends there.
        if (!CrashApplication.getInstance().isLogin()) {
            // 游客登录
            loginAsGuest();
            return;
        }
        // For a logged-in user with stored JSON, the JSON becomes the current Member. The main
        // screen is chosen by the "name" entry of the "version" prefs: a match with
        // BuildFlavor.STANDARD opens MainActivity, and anything else, including a missing name,
        // opens MainActivityV9. A parse failure or a null result falls back to loginAsGuest.
        if (StringUtils.isNotBlank(userInfo)) {
            Member user;
            try {
                // 构造域模型实例 Member
                ObjectMapper mapObj = new ObjectMapper();
                mapObj.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                user = mapObj.readValue(userInfo.toString(), Member.class);
                if (user != null) {
                    CrashApplication.getInstance().setCurrentUser(user);
                    PrefsManager version = new PrefsManager(appContext, "version");
                    String name = version.getString("name");
                    if (BuildFlavor.STANDARD.getValue().equals(name)) {
                        startActivity(new Intent(appContext, MainActivity.class)); // 进入主界面
                        finish();
                        return;
                    } else {
                        startActivity(new Intent(appContext, MainActivityV9.class)); // 进入主界面
                        finish();
                        return;
                    }
                }
                loginAsGuest();
            } catch (Exception e) {
                loginAsGuest();
            }
        } else {
            // 进入登录界面
            Intent loginActivity = new Intent(V9BeginMainActivity.this, V9LoginByWxActivity.class);
            // A logged-in user with blank stored info goes to the login screen with extra type set
            // to login, and the guide is finished.
            loginActivity.putExtra("type", "login");
            startActivity(loginActivity);
            finish();
        }
    }

    /**
     * Keeps the dot indicator and the login button in step with the selected page. On each
     * selection it also rebinds neighbouring pages and starts the selected page's effects.
     */
    @SuppressWarnings("unchecked")
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            int index = 0;
            // Every pass re-marks the selected dot and clears dot index whenever it differs from
            // position. For position 2 of 5, dot 2 is set five times and dots 0, 1, 3 and 4 are
            // cleared, leaving exactly one selected dot.
            while (index < getDotIndicators(V9BeginMainActivity.this).length) {
                getDotIndicators(V9BeginMainActivity.this)[position].setBackgroundResource(R.drawable.shot_ic_1);
                if (position != index) {
                    getDotIndicators(V9BeginMainActivity.this)[index].setBackgroundResource(R.drawable.shot_ic);
                }
                ++index;
            }
            // 登录按钮只在最后一页显示
            loginSubmitButton.setVisibility(View.GONE);
            // Branch map: 0 runs page 1's timed effects and setupPage2 on page 2; 1 reruns page 1,
            // starts page 2 (message 21) and sets up page 3; 2 runs setupPage2, animatePage3 and
            // setupPage4; 3 runs setupPage3, animatePage4 and setupPage5; 4 runs setupPage4 and
            // animatePage5. The position ± 1 lookups rely on exactly five pages, so adding a page
            // means extending these branches.
            if (position == 0) {
                // The setup methods decode their bitmaps again on every call, so a selection
                // allocates fresh bitmaps for up to three pages; position 2, for example, runs
                // setupPage2, setupPage3 and setupPage4. Each setup method is always handed the
                // same page view from pageViews, so the fields keep pointing at the same views.
                getViewOne(pageViews.get(position));
                runPage2Effects(V9BeginMainActivity.this, pageViews.get(position + 1));
            } else if (position == 1) {
                getViewOne(pageViews.get(position - 1));
                getViewTwo(pageViews.get(position));
                runPage3Setup(V9BeginMainActivity.this, pageViews.get(position + 1));
            } else if (position == 2) {
                runPage2Effects(V9BeginMainActivity.this, pageViews.get(position - 1));
                runPage3Effects(V9BeginMainActivity.this, pageViews.get(position));
                runPage2Setup(V9BeginMainActivity.this, pageViews.get(position + 1));
            } else if (position == 3) {
                runPage3Setup(V9BeginMainActivity.this, pageViews.get(position - 1));
                runPage4Effects(V9BeginMainActivity.this, pageViews.get(position));
                setupPage5(pageViews.get(position + 1));
            } else if (position == 4) {
                runPage2Setup(V9BeginMainActivity.this, pageViews.get(position - 1));
                runPage5Effects(V9BeginMainActivity.this, pageViews.get(position));
                // This is the only branch that shows the login button; every selection first hides
                // it above.
                loginSubmitButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds page two, then posts message 21 after 200 ms on firstTimer; onPageSelected calls it
     * for position 1.
     */
    public void getViewTwo(View views) {
        // 动画效果
        setupPage2(views);
        firstTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // run executes on the Timer's background thread, so it only posts a new Message
                // and leaves the view work to animationHandler on the main thread.
                Message message = new Message();
                message.what = 21;
                animationHandler.sendMessage(message);
            }
        }, 200);
    }


    /**
     * Binds page one and hides its animated views. It then posts message 11 after 300 ms on
     * firstTimer and message 12 after 700 ms on secondTimer. Both delays count from this call, and
     * the two timers run independently.
     */
    public void getViewOne(View views) {
        // 动画效果
        setupPage1(views);
        TimerTask task = firstPageTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 11;
                animationHandler.sendMessage(message);
            }
        };
        firstTimer.schedule(task, 300);
        secondTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 12;
                animationHandler.sendMessage(message);
            }
        }, 700);
    }

    /**
     * Gives intro1 the background bitmap and intro4 the screenshot bitmap; intro3 keeps whatever
     * its layout sets. page1Bitmap is overwritten by the second decode, so it ends up referencing
     * the screenshot bitmap. The hidden views reappear only when their handler message sets them
     * VISIBLE.
     */
    public final void setupPage1(View view) {
        page1BgView = (ImageView) view.findViewById(R.id.intro1);
        page1Bitmap = ImageUtil.decodeRawResource(appContext, R.mipmap.page_1_bg);
        page1BgView.setImageBitmap(page1Bitmap);
        page1ScreenshotView = (ImageView) view.findViewById(R.id.intro3);
        page1ShotView = (ImageView) view.findViewById(R.id.intro4);
        page1Bitmap = ImageUtil.decodeRawResource(appContext, R.mipmap.page_1_screenshot);
        page1ShotView.setImageBitmap(page1Bitmap);

        page1Intro5View = (ImageView) view.findViewById(R.id.intro5);
        page1Intro6View = (ImageView) view.findViewById(R.id.intro6);
        page1Intro7View = (ImageView) view.findViewById(R.id.intro7);
        page1Intro8View = (ImageView) view.findViewById(R.id.intro8);

        page1ShotView.setVisibility(View.INVISIBLE);
        page1Intro5View.setVisibility(View.INVISIBLE);
        page1Intro6View.setVisibility(View.INVISIBLE);
        page1Intro7View.setVisibility(View.INVISIBLE);
        page1Intro8View.setVisibility(View.INVISIBLE);
    }

    public final void clearPage1(View view) {
    }

    /**
     * Returns the activity's own array, so writes through it change the dots on screen.
     */
    @SuppressWarnings("unchecked")
    public static ImageView[] getDotIndicators(V9BeginMainActivity viewActivity) {
        return viewActivity.dotIndicators;
    }

    /**
     * Serves the prebuilt page views without inflating anything. instantiateItem adds the stored
     * view and returns it as the page key, and isViewFromObject compares by identity. destroyItem
     * only detaches the view, so it keeps its state in the list and is re-added later. The count
     * follows the list size.
     */
    public class PageAdapter extends PagerAdapter {
        public Context context;
        public Resources resources;
        public ArrayList<View> views;

        public PageAdapter(Context ctx, ArrayList<View> views) {
            this.context = ctx;
            this.resources = ctx.getResources();
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(View view) {

        }

        @SuppressWarnings("unchecked")
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // addView throws IllegalStateException if the view still has a parent, so this relies
            // on destroyItem having removed it before the same position is instantiated again.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable savedState, ClassLoader classLoader) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null means ViewPager has no adapter state to save; restoreState
            // correspondingly does nothing.
            return null;
        }

        @Override
        public void startUpdate(View view) {

        }
    }

    /**
     * Binds only intro1 and intro3 of page four, each with a freshly decoded bitmap; page4Bitmap
     * ends up referencing the screenshot. No visibility is changed here.
     */
    public final void setupPage4(View view) {
        page4Intro1View = (ImageView) view.findViewById(R.id.intro1);
        page4Bitmap = ImageUtil.decodeRawResource(appContext, R.mipmap.page_4_bg);
        page4Intro1View.setImageBitmap(page4Bitmap);
        page4ScreenshotView = (ImageView) view.findViewById(R.id.intro3);
        page4Bitmap = ImageUtil.decodeRawResource(appContext, R.mipmap.page_4_screenshot);
        page4ScreenshotView.setImageBitmap(page4Bitmap);
    }

    /**
     * Static forwarder used by onPageSelected at position 4; it runs animatePage5 on the given
     * activity.
     */
    public static void runPage5Effects(V9BeginMainActivity viewFm, View view) {
        viewFm.animatePage5(view);
    }

    /**
     * Static forwarder used by onPageSelected at position 3; it runs animatePage4.
     */
    public static void runPage4Effects(V9BeginMainActivity viewActivity, View view) {
        viewActivity.animatePage4(view);
    }

    /**
     * Binds page five, then posts message 51 after 500 ms on firstTimer.
     */
    public final void animatePage5(View view) {
        setupPage5(view);
        firstTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 51;
                animationHandler.sendMessage(message);
            }
        }, 500);
    }

    /**
     * Binds page four, then posts message 41 after 100 ms on firstTimer.
     */
    public final void animatePage4(View view) {
        setupPage4(view);

        // 动画效果
        firstTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 41;
                animationHandler.sendMessage(message);
            }
        }, 100);
    }

    /**
     * Binds page four's images through setupPage4. onPageSelected passes it pageViews.get(3) from
     * positions 2 and 4.
     */
    public static void runPage2Setup(V9BeginMainActivity activity, View view) {
        activity.setupPage4(view);
    }

    /**
     * Gives intro1 the background bitmap and intro3 the screenshot bitmap, then hides intro3 to
     * intro10. The screenshot stays hidden until message 31 makes it visible.
     */
    public final void setupPage3(View v) {
        page3BgView = (ImageView) v.findViewById(R.id.intro1);
        page3Bitmap = ImageUtil.decodeRawResource(appContext, R.mipmap.page_3_bg);
        page3BgView.setImageBitmap(page3Bitmap);

        page3Intro2View = (ImageView) v.findViewById(R.id.intro2);
        page3ScreenshotView = (ImageView) v.findViewById(R.id.intro3);
        page3Bitmap = ImageUtil.decodeRawResource(appContext, R.mipmap.page_3_screenshot);
        page3ScreenshotView.setImageBitmap(page3Bitmap);

        page3Intro4View = (ImageView) v.findViewById(R.id.intro4);
        page3Intro5View = (ImageView) v.findViewById(R.id.intro5);
        page3Intro6View = (ImageView) v.findViewById(R.id.intro6);
        page3Intro7View = (ImageView) v.findViewById(R.id.intro7);
        page3Intro8View = (ImageView) v.findViewById(R.id.intro8);
        page3Intro9View = (ImageView) v.findViewById(R.id.intro9);
        page3Intro10View = (ImageView) v.findViewById(R.id.intro10);

        page3ScreenshotView.setVisibility(View.INVISIBLE);
        page3Intro4View.setVisibility(View.INVISIBLE);
        page3Intro5View.setVisibility(View.INVISIBLE);
        page3Intro6View.setVisibility(View.INVISIBLE);
        page3Intro7View.setVisibility(View.INVISIBLE);
        page3Intro8View.setVisibility(View.INVISIBLE);
        page3Intro9View.setVisibility(View.INVISIBLE);
        page3Intro10View.setVisibility(View.INVISIBLE);

    }

    /**
     * Static forwarder used at position 2; it runs animatePage3 on the given activity.
     */
    public static void runPage3Effects(V9BeginMainActivity viewActivity, View view) {
        viewActivity.animatePage3(view);
    }

    /**
     * Static forwarder used at positions 1 and 3; it only binds and hides page three's views,
     * without scheduling anything.
     */
    public static void runPage3Setup(V9BeginMainActivity viewActivity, View view) {
        viewActivity.setupPage3(view);
    }

    /**
     * Binds page three, then posts message 31 after 200 ms on firstTimer and message 32 after 400
     * ms on secondTimer.
     */
    public final void animatePage3(View view) {
        setupPage3(view);

        firstTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 31;
                animationHandler.sendMessage(message);
            }
        }, 200);

        secondTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 32;
                animationHandler.sendMessage(message);
            }
        }, 400);

    }

    public final void clearPage4(View view) {
    }

    /**
     * Decodes only the screenshot bitmap for intro3; intro1 and intro2 keep their layout images.
     * intro3 to intro8 are hidden until messages 51 to 55 reveal them.
     */
    public final void setupPage5(View view) {
        page5Intro1View = (ImageView) view.findViewById(R.id.intro1);
        page5Intro2View = (ImageView) view.findViewById(R.id.intro2);
        page5ScreenshotView = (ImageView) view.findViewById(R.id.intro3);
        page5Bitmap = ImageUtil.decodeRawResource(appContext, R.mipmap.page_5_screenshot);
        page5ScreenshotView.setImageBitmap(page5Bitmap);
        page5Intro4View = (ImageView) view.findViewById(R.id.intro4);

        page5Intro5View = (ImageView) view.findViewById(R.id.intro5);
        page5Intro6View = (ImageView) view.findViewById(R.id.intro6);
        page5Intro7View = (ImageView) view.findViewById(R.id.intro7);
        page5Intro8View = (ImageView) view.findViewById(R.id.intro8);

        page5ScreenshotView.setVisibility(View.INVISIBLE);
        page5Intro4View.setVisibility(View.INVISIBLE);
        page5Intro5View.setVisibility(View.INVISIBLE);
        page5Intro6View.setVisibility(View.INVISIBLE);
        page5Intro7View.setVisibility(View.INVISIBLE);
        page5Intro8View.setVisibility(View.INVISIBLE);
    }

    /**
     * Only binds and hides page two's views through setupPage2, with no timer. Page two's message
     * 21 comes from getViewTwo when position 1 is selected.
     */
    public static void runPage2Effects(V9BeginMainActivity viewActivity, View view) {
        viewActivity.setupPage2(view);
    }

    /**
     * Same pattern as setupPage3: the background goes on intro1, the screenshot on intro3, and
     * intro3 to intro8 are hidden. The screenshot reappears with message 21.
     */
    public final void setupPage2(View v) {
        page2BgView = (ImageView) v.findViewById(R.id.intro1);
        page2Bitmap = ImageUtil.decodeRawResource(appContext, R.mipmap.page_2_bg);
        page2BgView.setImageBitmap(page2Bitmap);

        page2Intro2View = (ImageView) v.findViewById(R.id.intro2);
        page2ScreenshotView = (ImageView) v.findViewById(R.id.intro3);
        page2Bitmap = ImageUtil.decodeRawResource(appContext, R.mipmap.page_2_screenshot);
        page2ScreenshotView.setImageBitmap(page2Bitmap);

        page2Intro4View = (ImageView) v.findViewById(R.id.intro4);
        page2Intro5View = (ImageView) v.findViewById(R.id.intro5);
        page2Intro6View = (ImageView) v.findViewById(R.id.intro6);
        page2Intro7View = (ImageView) v.findViewById(R.id.intro7);
        page2Intro8View = (ImageView) v.findViewById(R.id.intro8);

        page2ScreenshotView.setVisibility(View.INVISIBLE);
        page2Intro4View.setVisibility(View.INVISIBLE);
        page2Intro5View.setVisibility(View.INVISIBLE);
        page2Intro6View.setVisibility(View.INVISIBLE);
        page2Intro7View.setVisibility(View.INVISIBLE);
        page2Intro8View.setVisibility(View.INVISIBLE);

    }

    /**
     * Pins fontScale to 1 so the system font-size setting does not scale this screen's text. The
     * configuration is written back only when it differs; for example, a system scale of 1.3 is
     * reset on the first call, and later calls see 1 and skip the update. It runs on every
     * getResources call, including the ones jump and the framework make.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null) {
                if (config.fontScale != 1) {// 非默认值
                    config.fontScale = 1;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }

    /**
     * Builds a guest Member with id -1 and the guest label as name and username, stores it as
     * LOCAL_USER_INFOS and makes it the current user. It then opens MainActivity or MainActivityV9
     * by the same flavor check as jump. If serialisation throws, the error is printed and the
     * guide stays open.
     */
    public final void loginAsGuest() {
        Member user;
        ObjectMapper mapper = new ObjectMapper();
        Member guest = new Member();
        guest.setId(-1);
        guest.setName("游客");
        guest.setUsername("游客");
        try {
            String json = mapper.writeValueAsString(guest);
            // The Jackson output is re-rendered through org.json, so the saved string holds the
            // same fields in org.json's formatting.
            JSONObject guest_json = new JSONObject(json);
            CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", guest_json.toString());
            user = guest;
            CrashApplication.getInstance().setCurrentUser(user);
            PrefsManager version = new PrefsManager(appContext, "version"); // 读取版本区分
            String name = version.getString("name");
            if (BuildFlavor.STANDARD.getValue().equals(name)) {
                startActivity(new Intent(appContext, MainActivity.class)); // 进入主界面
                finish();
                return;
            } else {
                startActivity(new Intent(appContext, MainActivityV9.class)); // 进入主界面
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog with the given message, a fixed title and one button that only dismisses it.
     */
    public final void showReminderDialog(final String val) {
        AlertDialog.Builder builder = new AlertDialog.Builder(V9BeginMainActivity.this);
        builder.setMessage(val);
        builder.setTitle(getString(R.string.kindly_reminder));
        builder.setPositiveButton(getString(R.string.brithday_tip_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
