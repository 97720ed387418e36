/*
 * Runs the first-launch guide: five pre-inflated pages in a ViewPager with indicator dots, each
 * page playing a timed sequence of image animations, and a final button that leaves for the main
 * screen, guest mode or a login screen. When a page is selected, the pages beside it are reset and
 * the current page's steps are scheduled as one-shot tasks on six shared Timers. Each task posts a
 * numbered message to animationHandler: the tens digit names the page and the units digit the
 * step, and the handler runs that step on the main thread. In onCreate, if only basic stored user
 * info exists, the detailed profile is fetched and saved under LOCAL_USER_INFOS. onDestroy cancels
 * the timers and clears queued messages, so no page method may schedule after it.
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

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.ImageUtil;
import app.util.PrefsManager;
import app.util.UrlBuilder;

import enums.BuildFlavor;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import app.common.ImageRecycler;

public class BeginMainActivity extends Activity {

	public String tag = getClass().getSimpleName();

	/**
	 * Set to this activity at the start of onCreate; the init methods and the routing code pass it
	 * on, so none of them may run before onCreate assigns it.
	 */
	public Context context;
	public ViewPager viewPager;

	/**
	 * The five inflated guide pages, indexed like the ViewPager positions and the dots array;
	 * onPageSelected reads neighbours at position-1 and position+1 and relies on this order.
	 */
	public ArrayList<View> pageViews;
	public ArrayList<View> otherViews;
	
	//定时器，用来处理动画
	public Timer firstTimer = new Timer();
    /**
     * Each Timer owns one background thread and runs its tasks in delay order. The page methods
     * reuse the same six timers, so step n of any page always goes on the n-th timer, and tasks
     * left from a previous page that have not fired yet still run.
     */
    public Timer secondTimer = new Timer();
    public Timer thirdTimer = new Timer();
    public Timer fourthTimer = new Timer();
    public Timer fifthTimer = new Timer();
    public Timer sixthTimer = new Timer();
    /**
     * Holds the step-11 task from the latest getViewOne call; each call replaces it, because a
     * TimerTask can be scheduled only once.
     */
    public TimerTask firstTask;
    
    /**
     * Each pageNBitmap field keeps only the last bitmap decoded for its page: every initPageN call
     * reassigns it once per image, so earlier images stay reachable only through their ImageViews.
     */
    public Bitmap page1Bitmap;
    public Bitmap page2Bitmap;
    public Bitmap page3Bitmap;
    public Bitmap page4Bitmap;
    public Bitmap page5Bitmap;
    public Bitmap page6Bitmap;
    /**
     * Hidden on pages 0 to 3 and shown on the last page by onPageSelected; its click handler
     * decides where the user goes after the guide.
     */
    public Button submitButton;
    
    //页面FIRST的 各个元素图片
    public ImageView page1Intro1, page1Intro3, page1Intro4, page1Intro5, page1Intro6, page1Intro7, page1Intro8, page1SpareImage;
    //页面SECOND的 各个元素图片
    public ImageView page2Intro1, page2Intro2, page2Intro3, page2Intro4, page2Intro5, page2Intro6, page2Intro7, page2Intro8, page2SpareImage; 
    //页面THIRD的 各个元素图片
    public ImageView page3Intro1, page3Intro2, page3Intro3, page3Intro4, page3Intro5, page3Intro6, page3Intro7, page3Intro8, page3Intro9, page3Intro10, page3SpareImage1, page3SpareImage2; 
    //页面FOURTH的 各个元素图片
    public ImageView page4Intro1, page4Intro2, page4Intro3, page4Intro4, page4Intro5, page4Intro6, page4Intro7, page4Intro8, page4Intro9, page4Intro10, page4Intro11, page4Intro12, page4SpareImage;
   
    //页面FIFTH的 各个元素图片
    public ImageView page5Intro1, page5Intro2, page5Intro3, page5Intro4, page5Intro5, page5Intro6, page5Intro7, page5Intro8, page5SpareImage1, page5SpareImage2;
    //页面SIXTH的 各个元素图片
    public ImageView page6Intro1, page6Image3, page6Image4, page6Image5, page6Image13, page6Image14, page6Image15, page6Image16, page6SpareImage1, page6SpareImage2; 
    //主布局和小点的容器
    public ViewGroup mainLayout, dotGroup;
    //小点个数
    public static int FONT_PAGE_SIZE = 5;
    //小点
    public ImageView[] dots;
    /**
     * Scratch reference used while onCreate builds the dots; after the loop it points at the last
     * dot.
     */
    public ImageView dotView;
    
    /**
     * Refreshed from the display metrics inside the handler before step 21 uses half of it as the
     * lowest point of its drop.
     */
    public float screenHeight;
    
    /**
     * Created with the activity on the main thread, so it binds to the main looper; Timer threads
     * post here and every animation below runs on the UI thread. The what code picks one step,
     * with the page in the tens digit and the step in the units digit; a code with no matching
     * branch does nothing.
     */
    public Handler animationHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		// Step 11 moves the view 200px left and 200px up over 1500ms, and the single REVERSE
    		// repeat brings it back, 3000ms in all.
    		if(msg.what == 11){
    			AnimationSet animationSet = new AnimationSet(true);
    			Animation animation = new TranslateAnimation(0, -200, 0, -200);
    			animation.setDuration(1500);
    			animation.setRepeatCount(1);
    			animation.setRepeatMode(Animation.REVERSE);
    			animationSet.addAnimation(animation);
    			page1Intro3.setVisibility(View.VISIBLE);
    			page1Intro3.startAnimation(animationSet);
    		}else if(msg.what == 12){
    			// Step 12 starts the view 100px below its place and slides it up over 800ms, then
    			// back down, alternating.
    			page1Intro4.setVisibility(View.VISIBLE);
    			Animation animation = new TranslateAnimation(0, 0, 100, 0);
    			animation.setDuration(800);
    			// An INFINITE repeat count keeps the bob running while the view shows.
    			animation.setRepeatCount(Animation.INFINITE);
    			animation.setRepeatMode(Animation.REVERSE);
    			// setAnimation only attaches the animation; start() then marks it to begin on the
    			// view's next drawn frame.
    			page1Intro4.setAnimation(animation);
    			animation.start();
    		}else if(msg.what == 13){
    			// Step 13 fades the view in from fully transparent over 1500ms.
    			page1Intro5.setVisibility(View.VISIBLE);
    			AnimationSet animationSet = new AnimationSet(true);
    			Animation animation = new AlphaAnimation(0, 1);
    			animation.setDuration(1500);
    			animationSet.addAnimation(animation);
    			page1Intro5.startAnimation(animationSet);
    		}else if(msg.what == 14){
    			// Step 14 pulses between half and full size around the view's centre; -1 equals
    			// Animation.INFINITE, so each 1000ms grow is followed by a 1000ms shrink for as
    			// long as the view shows.
    			page1Intro6.setVisibility(View.VISIBLE);
    			Animation animation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setRepeatCount(-1);
				animation.setRepeatMode(Animation.REVERSE);
				animation.setDuration(1000);
				page1Intro6.startAnimation(animation);
    		}else if(msg.what == 15){
    			// Step 15 is one 2000ms property animation whose keyframes sit 200ms apart
    			// (fraction 0.1). Scale dips to 0.9, holds 1.1 from 0.3 to 0.9 and returns to 1,
    			// while rotation swings between -15° and 15° at each keyframe; at 600ms (fraction
    			// 0.3), for example, the view is at scale 1.1 and 15°. Both end at their start
    			// values, so the view rests unchanged afterwards.
    			page1Intro7.setVisibility(View.VISIBLE);
    			PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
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
						Keyframe.ofFloat(1f, 1f));
				
				// set y
				PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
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
						Keyframe.ofFloat(1f, 1f));
				
				// set Rotation
				PropertyValuesHolder pvhR = PropertyValuesHolder.ofKeyframe(View.ROTATION,
						Keyframe.ofFloat(0f, 0),
						Keyframe.ofFloat(.1f, -15f),
						Keyframe.ofFloat(.2f, -15f),
						Keyframe.ofFloat(.3f, 15f),
						Keyframe.ofFloat(.4f, -15f),
						Keyframe.ofFloat(.5f, 15f),
						Keyframe.ofFloat(.6f, -15f),
						Keyframe.ofFloat(.7f, 15f),
						Keyframe.ofFloat(.8f, -15f),
						Keyframe.ofFloat(.9f, 15f),
						Keyframe.ofFloat(1f, 0));
				
				ObjectAnimator.ofPropertyValuesHolder(page1Intro7, pvhX, pvhY, pvhR).setDuration(2000).start();
    		}else if(msg.what == 16){
    			// Step 16 fades the view in over 1500ms, the same as step 13.
    			page1Intro8.setVisibility(View.VISIBLE);
    			AnimationSet animationSet = new AnimationSet(true);
    			Animation animation = new AlphaAnimation(0, 1);
    			animation.setDuration(1500);
    			animationSet.addAnimation(animation);
    			page1Intro8.startAnimation(animationSet);
    			
    		}else if(msg.what == 21){
    			// Step 21 animates the view's absolute y position from 0 down to half the screen
    			// height and back up to 50px, while alpha drops to 0 at the midpoint and returns
    			// to 1, over 1500ms. On a 1920px-tall screen the path is y 0 → 960 → 50. Because
    			// this is a property animation, the view really stays at y=50 afterwards.
    			page2Intro3.setVisibility(View.VISIBLE);
    			DisplayMetrics   metrics   =   new   DisplayMetrics ();   
    		    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		    screenHeight = metrics.heightPixels;
				PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 1f);//透明度   
				PropertyValuesHolder y = PropertyValuesHolder.ofFloat("y", 0f, screenHeight/2, 50);//y轴位移   
				ObjectAnimator.ofPropertyValuesHolder(page2Intro3, alpha, y).setDuration(1500).start();
			}else if(msg.what == 22){
				// Step 22 nudges the view 100px right and back, 500ms each way.
				page2Intro4.setVisibility(View.VISIBLE);
				AnimationSet animationSet = new AnimationSet(true);
    			Animation animation = new TranslateAnimation(0, 100, 0, 0);
    			animation.setDuration(500);
    			animation.setRepeatCount(1);
    			animation.setRepeatMode(Animation.REVERSE);
    			animationSet.addAnimation(animation);
    			page2Intro4.startAnimation(animationSet);
			}else if(msg.what == 23){
    			// Step 23 stretches two views horizontally from half to full width together. The
    			// set's 2000ms duration and linear interpolator are pushed onto both children, and
    			// their -1 repeat counts with REVERSE keep them swelling and shrinking without
    			// end.
    			page2Intro5.setVisibility(View.VISIBLE);
    			page2Intro7.setVisibility(View.VISIBLE);
    			ValueAnimator bodyAnimator = ObjectAnimator.ofFloat(page2Intro5, "scaleX", 0.5f, 1);
    			ValueAnimator headAnimator = ObjectAnimator.ofFloat(page2Intro7, "scaleX", 0.5f, 1);
    			AnimatorSet animatorSet = new AnimatorSet();
    			animatorSet.setDuration(2000);//动画持续的时间
    			animatorSet.setInterpolator(new LinearInterpolator());//所有的动画以线性速率进行
    			bodyAnimator.setRepeatCount(-1);
    			bodyAnimator.setRepeatMode(Animation.REVERSE);
    			headAnimator.setRepeatCount(-1);
    			headAnimator.setRepeatMode(Animation.REVERSE);
    			animatorSet.play(bodyAnimator).with(headAnimator);//两个动画同时进行
    			animatorSet.start();
			}else if(msg.what == 24){
				 // Step 24 makes one full turn around the view's centre in 1500ms.
				 page2Intro6.setVisibility(View.VISIBLE);
				 Animation rotateAnimation = new RotateAnimation(0, 360, 
						 RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
						 RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				 rotateAnimation.setDuration(1500);
				 page2Intro6.startAnimation(rotateAnimation);
			}else if(msg.what == 25){
				// Step 25 blinks the view's alpha 1 → 0 → 1 over 1000ms, so it is fully
				// transparent at 500ms.
				page2Intro8.setVisibility(View.VISIBLE);
				DisplayMetrics   metrics   =   new   DisplayMetrics ();   
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				screenHeight = metrics.heightPixels;
				PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 1f);//透明度   
				PropertyValuesHolder y = PropertyValuesHolder.ofFloat("y", 0f, 1f, 0f);//y轴位移   
				ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(page2Intro8, alpha);
				animator.setDuration(1000).start();
			}else if(msg.what == 31){
				// Step 31 scales from 0.8 to 1 around the centre. A repeat count of 2 with REVERSE
				// plays three passes (grow, shrink, grow), and the set passes its 500ms duration
				// to the child, so the step lasts 1500ms and ends at full size.
				page3Intro3.setVisibility(View.VISIBLE);
				AnimationSet animationSet = new AnimationSet(true);
				Animation animation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 
		        		0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				animation.setRepeatCount(2);
				animation.setRepeatMode(Animation.REVERSE);
				animationSet.addAnimation(animation);
				animationSet.setDuration(500);
				page3Intro3.startAnimation(animationSet);
			}else if(msg.what == 32){
				// Step 32 grows three views from half size, one along x and two along y. Chaining
				// play(a).with(b) and play(b).with(c) gives all three the same start, and
				// setDuration(1000) applies to each.
				page3Intro4.setVisibility(View.VISIBLE);
				page3Intro5.setVisibility(View.VISIBLE);
				page3Intro6.setVisibility(View.VISIBLE);
    			ObjectAnimator shirtAnimator = ObjectAnimator.ofFloat(page3Intro4, "scaleX", 0.5f, 1);
    			ObjectAnimator pantsAnimator = ObjectAnimator.ofFloat(page3Intro5, "scaleY", 0.5f, 1);
    			ObjectAnimator shoeAnimator = ObjectAnimator.ofFloat(page3Intro6, "scaleY", 0.5f, 1);
    			AnimatorSet animatorSet = new AnimatorSet();
    			animatorSet.setDuration(1000);//动画持续的时间
    			animatorSet.play(shirtAnimator).with(pantsAnimator);
    			animatorSet.play(pantsAnimator).with(shoeAnimator);
    			animatorSet.start();
			}else if(msg.what == 33){
				// Step 33 pulses from half to full size around the centre every 1000ms without
				// end; the pivot constant, though named on RotateAnimation, is the one inherited
				// from Animation.
				page3Intro7.setVisibility(View.VISIBLE);
    			Animation glassAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, 
    					RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    			glassAnimation.setStartOffset(0);
    			glassAnimation.setRepeatCount(-1);
    			glassAnimation.setRepeatMode(RotateAnimation.REVERSE);
    			glassAnimation.setDuration(1000);
    			page3Intro7.startAnimation(glassAnimation);
			}else if(msg.what == 34){
				// Step 34 slides the view up 100px into place over 1000ms. With repeat count 1 and
				// the default RESTART mode it plays twice, jumping back down before the second
				// pass.
				page3Intro8.setVisibility(View.VISIBLE);
				AnimationSet animationSet = new AnimationSet(true);
				Animation animation = new TranslateAnimation(0, 0, 100, 0);
				animation.setDuration(1000);
				animation.setRepeatCount(1);
				animationSet.addAnimation(animation);
				page3Intro8.startAnimation(animationSet);
			}else if(msg.what == 35){
				// Step 35 applies the same endless pulse as step 33 to another view.
				page3Intro9.setVisibility(View.VISIBLE);
    			Animation glassAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, 
    					RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    			glassAnimation.setStartOffset(0);
    			glassAnimation.setRepeatCount(-1);
    			glassAnimation.setRepeatMode(RotateAnimation.REVERSE);
    			glassAnimation.setDuration(1000);
    			page3Intro9.startAnimation(glassAnimation);
			}else if(msg.what == 36){
				// Step 36 blinks alpha 1 → 0 → 1 over 1500ms.
				page3Intro10.setVisibility(View.VISIBLE);
				DisplayMetrics   metrics   =   new   DisplayMetrics ();   
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				screenHeight = metrics.heightPixels;
				PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 1f);
				ObjectAnimator.ofPropertyValuesHolder(page3Intro10, alpha).setDuration(1500).start();
			}else if(msg.what == 41){
				// Step 41 starts one shared AnimationSet on six views, so they keep one timing.
				// Each view grows from 10% to full size around its centre over 2000ms, and
				// fillAfter keeps the end state. initPage4Views never hides these views, so this
				// step sets no visibility.
				AnimationSet scaleSet = new AnimationSet(true); 
				ScaleAnimation imageAnim = new ScaleAnimation(0.1f,1.0f,0.1f,1.0f,ScaleAnimation.RELATIVE_TO_SELF,
						0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
				scaleSet.addAnimation(imageAnim);
				scaleSet.setFillAfter(true);
				scaleSet.setFillBefore(false);
				scaleSet.setDuration(2000);
				
				page4Intro3.startAnimation(scaleSet);
				page4Intro4.startAnimation(scaleSet);  
				page4Intro5.startAnimation(scaleSet);
				page4Intro6.startAnimation(scaleSet);
				page4Intro7.startAnimation(scaleSet);
				page4Intro8.startAnimation(scaleSet);
				
				// Alongside this, five of the views get a scaleX animation 0.5 → 1 → 0.5 → 1 that
				// repeats in reverse without end; the chained with() calls start all five
				// together, and setDuration(1500) applies to each.
				AnimatorSet set = new AnimatorSet();
				ValueAnimator animator1 = ObjectAnimator.ofFloat(page4Intro4, "scaleX",0.5f, 1,0.5f,1);
				ValueAnimator animator2 = ObjectAnimator.ofFloat(page4Intro5, "scaleX",0.5f, 1,0.5f,1);
				ValueAnimator animator3 = ObjectAnimator.ofFloat(page4Intro6, "scaleX",0.5f, 1,0.5f,1);
				ValueAnimator animator4 = ObjectAnimator.ofFloat(page4Intro7, "scaleX",0.5f, 1,0.5f,1);
				ValueAnimator animator5 = ObjectAnimator.ofFloat(page4Intro8, "scaleX",0.5f, 1,0.5f,1);
				
				animator1.setRepeatCount(-1);
				animator1.setRepeatMode(Animation.REVERSE);
				animator2.setRepeatCount(-1);
				animator2.setRepeatMode(Animation.REVERSE);
				animator3.setRepeatCount(-1);
				animator3.setRepeatMode(Animation.REVERSE);
				animator4.setRepeatCount(-1);
				animator4.setRepeatMode(Animation.REVERSE);
				animator5.setRepeatCount(-1);
				animator5.setRepeatMode(Animation.REVERSE);
				
				set.play(animator1).with(animator2);
				set.play(animator2).with(animator3);
				set.play(animator3).with(animator4);
				set.play(animator4).with(animator5);
				set.setDuration(1500);
				set.start();
    		}else if(msg.what == 42){
        		// Step 42 runs four property animations together, once, for 2000ms. Two views
        		// blink alpha 1 → 0 → 1, one flips 180° around its x axis and back, and one
        		// stretches 0.5 → 1 → 0.5 → 1 horizontally.
        		ObjectAnimator bodyAnimator = ObjectAnimator.ofFloat(page4Intro9, "alpha", 1, 0, 1);
    			ObjectAnimator wheelAnimator = ObjectAnimator.ofFloat(page4Intro10, "rotationX", 0, 180, 0);
    			ObjectAnimator sunAnimator = ObjectAnimator.ofFloat(page4Intro11, "alpha", 1, 0, 1);
    			ValueAnimator scaleAnimator = ObjectAnimator.ofFloat(page4Intro12, "scaleX",0.5f, 1,0.5f,1);
    			AnimatorSet animatorSet = new AnimatorSet();
    			animatorSet.play(bodyAnimator).with(wheelAnimator);
    			animatorSet.play(wheelAnimator).with(sunAnimator);
    			animatorSet.play(sunAnimator).with(scaleAnimator);
    			animatorSet.setDuration(2000);
    			animatorSet.start();
    		}else if(msg.what == 51){
    			// Step 51 swings alpha between 0.6 and full opacity every 1000ms without end.
    			page5Intro3.setVisibility(View.VISIBLE);
    			Animation animation = new AlphaAnimation(0.6f, 1f);
    			animation.setDuration(1000);
    			animation.setRepeatCount(-1);
    			animation.setRepeatMode(Animation.REVERSE);
    			page5Intro3.setAnimation(animation);
    			animation.start();
    		}else if(msg.what == 52){
    			// Step 52 slides the view in from 300px right of its place over 1000ms.
    			page5Intro4.setVisibility(View.VISIBLE);
    			AnimationSet animationSet = new AnimationSet(true);
    			Animation animation = new TranslateAnimation(300, 0, 0, 0);
    			animation.setDuration(1000);
    			animationSet.addAnimation(animation);
    			page5Intro4.startAnimation(animationSet);
    		}else if(msg.what == 53){
    			// Step 53 sways two views 20px in opposite directions and back. Each 1000ms cycle
    			// is followed by its reverse, without end.
    			page5Intro5.setVisibility(View.VISIBLE);
    			page5Intro7.setVisibility(View.VISIBLE);
    			ValueAnimator bodyAnimator = ObjectAnimator.ofFloat(page5Intro5, "translationX", 0,20,0);
    			ValueAnimator wheelAnimator = ObjectAnimator.ofFloat(page5Intro7, "translationX", 0,-20,0);
    			AnimatorSet animatorSet = new AnimatorSet();
    			bodyAnimator.setRepeatCount(-1);
    			bodyAnimator.setRepeatMode(Animation.REVERSE);
    			wheelAnimator.setRepeatCount(-1);
    			wheelAnimator.setRepeatMode(Animation.REVERSE);
    			animatorSet.setDuration(1000);
    			animatorSet.play(bodyAnimator).with(wheelAnimator);
    			animatorSet.start();
    		}else if(msg.what == 54){
    			// Step 54 flips the view 180° around its y axis and back in 1500ms.
    			page5Intro6.setVisibility(View.VISIBLE);
    			ObjectAnimator bodyAnimator = ObjectAnimator.ofFloat(page5Intro6, "rotationY", 0,180,0);//旋转
    			bodyAnimator.setDuration(1500);
    			bodyAnimator.start();
    		}else if(msg.what == 55){
    			// Step 55 stretches the view horizontally from zero width to full over 2000ms,
    			// using a set that holds one animator.
    			page5Intro8.setVisibility(View.VISIBLE);
    			ObjectAnimator bodyAnimator = ObjectAnimator.ofFloat(page5Intro8, "scaleX", 0,1);//放大
    			AnimatorSet animatorSet = new AnimatorSet();
    			animatorSet.setDuration(2000);
    			animatorSet.play(bodyAnimator);
    			animatorSet.start();
    		}else if(msg.what == 61){
    			// Step 61 moves two views 200px apart horizontally, one left and one right, then
    			// returns them; each way takes 700ms.
    			page6Image4.setVisibility(View.VISIBLE);
    			page6Image5.setVisibility(View.VISIBLE);
    			AnimationSet animationSet = new AnimationSet(true);
    			Animation animation = new TranslateAnimation(0, -200, 0, 0);
    			animation.setDuration(700);
    			animation.setRepeatCount(1);
    			animation.setRepeatMode(Animation.REVERSE);
    			animationSet.addAnimation(animation);
    			page6Image4.startAnimation(animationSet);
    			
    			AnimationSet animationSet1 = new AnimationSet(true);
    			Animation animation1 = new TranslateAnimation(0, 200, 0, 0);
    			animation1.setDuration(700);
    			animation1.setRepeatCount(1);
    			animation1.setRepeatMode(Animation.REVERSE);
    			animationSet1.addAnimation(animation1);
    			page6Image5.startAnimation(animationSet1);
    		}else if(msg.what == 62){
    			// Step 62 rotates two views 0 → 360 → 0 and fades two others from 0.2 to full
    			// opacity, all repeating in reverse without end. The two play().with() groups have
    			// no ordering between them, so all four start together, each lasting 1500ms.
    			page6Image13.setVisibility(View.VISIBLE);
    			page6Image14.setVisibility(View.VISIBLE);
    			page6Image15.setVisibility(View.VISIBLE);
    			page6Image16.setVisibility(View.VISIBLE);
    			ValueAnimator rotation1 = ObjectAnimator.ofFloat(page6Image13, "rotation", 0, 360, 0);
    			ValueAnimator rotation2 = ObjectAnimator.ofFloat(page6Image16, "rotation", 0, 360, 0);
    			ValueAnimator fade1 = ObjectAnimator.ofFloat(page6Image15, "alpha", 0.2f, 1);
    			ValueAnimator fade2 = ObjectAnimator.ofFloat(page6Image14, "alpha", 0.2f, 1);
    			rotation1.setRepeatCount(-1);
    			rotation1.setRepeatMode(Animation.REVERSE);
    			rotation2.setRepeatCount(-1);
    			rotation2.setRepeatMode(Animation.REVERSE);
    			fade1.setRepeatCount(-1);
    			fade1.setRepeatMode(Animation.REVERSE);
    			fade2.setRepeatCount(-1);
    			fade2.setRepeatMode(Animation.REVERSE);
    			AnimatorSet anim3 = new AnimatorSet();
    			anim3.play(rotation1).with(rotation2);
    			anim3.play(fade1).with(fade2);
    			anim3.setDuration(1500);
    			anim3.start();
    		}
    	}
    };

	/**
	 * Builds the guide screen and wires the exit button. It inflates the main layout, adds one dot
	 * per page, puts the five pre-inflated pages into the pager and starts the first page's
	 * timeline directly, because a ViewPager calls onPageSelected only on a change and never for
	 * its initial page.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LayoutInflater inflater =getLayoutInflater();
        // dots gets FONT_PAGE_SIZE (5) slots, which must be at least the number of pages, since
        // onPageSelected indexes it by page position.
        dots = new ImageView[FONT_PAGE_SIZE];
        context = BeginMainActivity.this;
        mainLayout = (ViewGroup) inflater.inflate(R.layout.begin_main, null);
        dotGroup = (ViewGroup) mainLayout.findViewById(R.id.viewGroup);
        viewPager = (ViewPager) mainLayout.findViewById(R.id.beginPager);
        submitButton = (Button) mainLayout.findViewById(R.id.login_submit_btn);
        
        // LOCAL_USER_INFO is parsed below as JSON carrying an integer id; LOCAL_USER_INFOS is the
        // detailed profile written by fetchUserInfo and loginAsGuest. Both locals are final so the
        // click handler can read the values taken here.
        final String userInfo=CrashApplication.getInstance().getProperty("LOCAL_USER_INFO");
        final String userInfos=CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        Log.i("TAG", userInfo+"=="+userInfos);
        // The profile is fetched only when basic info exists but the detailed copy does not. A
        // missing or non-integer id throws inside the try and is only printed, so the guide still
        // opens.
        if (StringUtils.isNotBlank(userInfo) && StringUtils.isBlank(userInfos)) {
			try {
				JSONObject user = new JSONObject(userInfo);
				fetchUserInfo(user.getInt("id"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        
        
        // 加点
      	for (int i = 0; i < FONT_PAGE_SIZE; i++) {
      		// Each dot is a 12×12px view with a 10px left margin. The first dot starts with the
      		// selected drawable to match page 0, and the rest use the unselected one.
      		dotView = new ImageView(this);
      		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
      		params.setMargins(10, 0, 0, 0);
      		dotView.setPadding(20, 20,20,20);
      		dots[i] = dotView;
      		if (i == 0) {
      			dots[i].setBackgroundResource(R.drawable.shot_ic_1);
      		} else {
      			dots[i].setBackgroundResource(R.drawable.shot_ic);
      		}
      		dotGroup.addView(dots[i], params);
      		
      	}
        setContentView(mainLayout);
        
        // The five page layouts are inflated once and kept; PageAdapter hands out these same View
        // objects rather than creating new pages.
        pageViews = new ArrayList<View>();
		LayoutInflater inflater1 = getLayoutInflater();
		LayoutInflater inflater2 = LayoutInflater.from(this);
		View page1 = inflater2.inflate(R.layout.begin_page1, null);
		View page2 = inflater2.inflate(R.layout.begin_page2, null);
		View page3 = inflater2.inflate(R.layout.begin_page3, null);
		View page4 = inflater2.inflate(R.layout.begin_page4, null);
		View page5 = inflater2.inflate(R.layout.begin_page5, null);
		pageViews.add(page1);
		pageViews.add(page2);
		pageViews.add(page3);
		pageViews.add(page4);
		pageViews.add(page5);
		viewPager.setAdapter(new PageAdapter(this, pageViews));
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// Only page 0 is started here; every later start comes from PageChangeListener.
		getViewOne(pageViews.get(0));
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The guided flag's key includes the app version code, so code 12 gives
				// "isGuided12" and every new version counts as unseen. commit() writes the flag
				// synchronously before the activity leaves.
				int versionCode = getResources().getInteger(R.integer.app_version_code);
				SharedPreferences prefs = getSharedPreferences("guideRecords", Context.MODE_PRIVATE);
				boolean isGuided = prefs.getBoolean("isGuided" + versionCode, false);
        		if(!isGuided) {
        			SharedPreferences.Editor editor = prefs.edit();
        			editor.putBoolean("isGuided" + versionCode, true);
        			editor.commit();
        		}
				// Routing works in three cases. A user who is not logged in enters guest mode. A
				// logged-in user with a stored profile has it restored and opens the main screen.
				// A logged-in user without one goes to the login activity with type "login".
				// userInfos is the value read in onCreate, so a profile that fetchUserInfo saves
				// later is not seen here.
				if (!CrashApplication.getInstance().isLogin()) {
					loginAsGuest();
				} else {
					if (StringUtils.isNotBlank(userInfos)) {
						try {
							// Unknown JSON fields are ignored so extra stored fields do not break
							// parsing; any parsing failure falls back to guest mode.
							ObjectMapper mapper2 = new ObjectMapper();
		                	mapper2.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		                	Member member = mapper2.readValue(userInfos.toString(), Member.class);
		                	if (member != null) {
		                		// The current user is set before the next activity starts, so that
		                		// activity already finds it.
		                		CrashApplication.getInstance().setCurrentUser(member);
		                		PrefsManager prefsManager = new PrefsManager(context, "version");
		            			String versionName = prefsManager.getString("name");
		            			// The "version" preference selects the main screen: a value equal
		            			// to the STANDARD flavour's value opens MainActivity, and any
		            			// other value opens MainActivityV9.
		            			if (BuildFlavor.STANDARD.getValue().equals(versionName)) {
		            				Intent intent = new Intent(context, MainActivity.class);
									startActivity(intent);
			                		finish();
		            			}else{
		            				Intent intent = new Intent(context, MainActivityV9.class);
									startActivity(intent);
			                		finish();
		            			}
		                		
							}else{
								loginAsGuest();
							}
	                	} catch (Exception e) {
	                		loginAsGuest();
	                	}
					}else{
						Intent loginIntent = new Intent(BeginMainActivity.this, LoginByWxActivity.class);
		        		loginIntent.putExtra("type", "login");
		        		startActivity(loginIntent);
		        		finish();
		        		
					}
					
            	}
				
			}
		});
        
    }
	
	
	

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Cancelling each Timer discards its pending tasks and ends its thread. Removing all
		// handler messages and callbacks drops steps that were already posted, so no queued step
		// runs after destruction. The page views are then passed to ImageRecycler.
		super.onDestroy();
		firstTimer.cancel();
		secondTimer.cancel();
		thirdTimer.cancel();
		fourthTimer.cancel();
		fifthTimer.cancel();
		sixthTimer.cancel();
		animationHandler.removeCallbacksAndMessages(null);
		
		ImageRecycler.recycle(page1Intro1);
		ImageRecycler.recycle(page1Intro4);
		ImageRecycler.recycle(page1Intro3);
		ImageRecycler.recycle(page2Intro1);
		ImageRecycler.recycle(page2Intro2);
		ImageRecycler.recycle(page2Intro3);
		ImageRecycler.recycle(page3Intro1);
		ImageRecycler.recycle(page3Intro2);
		ImageRecycler.recycle(page3Intro3);
		ImageRecycler.recycle(page4Intro1);
		ImageRecycler.recycle(page4Intro2);
		ImageRecycler.recycle(page4Intro3);
		
		
		ImageRecycler.recycle(page4Intro12);
		ImageRecycler.recycle(page5Intro1);
		ImageRecycler.recycle(page5Intro2);
		ImageRecycler.recycle(page5Intro3);
		ImageRecycler.recycle(page5Intro4);
		
		ImageRecycler.recycle(page6Intro1);
		ImageRecycler.recycle(page6Image3);
		ImageRecycler.recycle(page6Image4);
		ImageRecycler.recycle(page6Image5);
		
		
		
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	

	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Forces fontScale back to 1 whenever resources are requested, so the system font-size setting
	 * never changes text size on this screen. updateConfiguration writes the change into the
	 * Resources object itself: a user scale of 1.3, for example, is reset to 1 before layout reads
	 * any dimension.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		if (res != null) {
			Configuration cfg = res.getConfiguration();
			if (cfg != null && cfg.fontScale != 1) {
				// 非默认值,重新设置为默认值
				cfg.fontScale = 1;
				res.updateConfiguration(cfg, res.getDisplayMetrics()) ;
			}
		}
		return res;
	}

	/**
	 * Serves the fixed list of pre-built page views. instantiateItem adds the view for a position
	 * and returns that view as its key, isViewFromObject matches by identity, and destroyItem
	 * detaches the view so it can be added again later. No pager state is saved or restored.
	 */
	public class PageAdapter extends androidx.viewpager.widget.PagerAdapter {
		public Context context;
		public Resources resources;
		public ArrayList<View> views;

		public PageAdapter(Context context, ArrayList<View> views) {
			super();
			this.context = context;
			this.resources = context.getResources();
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// The count follows the list size, which is five as filled in onCreate.
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adding a view that still has a parent throws, so this relies on destroyItem having
			// removed the same view before the pager asks for it again.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * Keeps the dots and the page animations in step with the pager's current position.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * Marks the selected dot, then resets the neighbouring pages and starts the current one.
		 * Moving to position 2, for example, reloads page index 1 with its elements hidden, runs
		 * the page-3 timeline on index 2 and reloads index 3. A page the user swipes back to
		 * therefore starts again from its reset state.
		 */
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < dots.length; i++) {
				// Each pass re-marks the selected dot and clears dot i unless it is the selected
				// one; with position 2, dots 0, 1, 3 and 4 end unselected.
				dots[position].setBackgroundResource(R.drawable.shot_ic_1);
				if (position != i) {
					dots[i].setBackgroundResource(R.drawable.shot_ic);
				}
			}
			
			
			if(position == 0 ){
				submitButton.setVisibility(View.GONE);
				// At position 0 the first timeline is run again and the next page's elements are
				// reset to hidden.
				getViewOne(pageViews.get(position));
				initPage2Views(pageViews.get(position+1));
			}else if(position == 1 ){
				submitButton.setVisibility(View.GONE);
				// Position 1 re-runs the first page's timeline on page 0 and also runs the second
				// page's timeline, so messages 11–16 and 21–25 are queued on the same timers.
				getViewOne(pageViews.get(position-1));
				getViewTwo(pageViews.get(position));
				initPage3Views(pageViews.get(position+1));
			}else if(position == 2 ){
				submitButton.setVisibility(View.GONE);
				initPage2Views(pageViews.get(position-1));
				animatePage3(pageViews.get(position));
				initPage4Views(pageViews.get(position+1));
			}else if(position == 3 ){
				submitButton.setVisibility(View.GONE);
				initPage3Views(pageViews.get(position-1));
				animatePage4(pageViews.get(position));
				initPage5Views(pageViews.get(position+1));
			}else if(position == 4 ){
				// The button is hidden, then shown again below, so it ends visible only on the
				// last page.
				submitButton.setVisibility(View.GONE);
				initPage4Views(pageViews.get(position-1));
				animatePage5(pageViews.get(position));
				submitButton.setVisibility(View.VISIBLE);
			}
			
		}
	}
	

	/**
	 * Shows a dialog with the given message, a fixed title and one button that only dismisses it.
	 */
	public final void showReminder(String notice) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(notice);
		builder.setTitle(getString(R.string.kindly_reminder));
		builder.setPositiveButton(getString(R.string.brithday_tip_know),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Resets page 1 and schedules steps 11–16 as one-shot tasks at 300, 700, 900, 1100, 1300 and
	 * 1500ms. Each task only posts a message, because Timer threads must not touch views.
	 */
	public void getViewOne(View view){
		initPage1Views(view);
		
		firstTask= new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 11;
                animationHandler.sendMessage(m);
            }
        };
        // A new TimerTask is created on every call, because a task that has already been scheduled
        // cannot be scheduled again.
        firstTimer.schedule(firstTask, 300);
        
        secondTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 12;
                animationHandler.sendMessage(m);
            }
        }, 700);
        
        thirdTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 13;
                animationHandler.sendMessage(m);
            }
        }, 900);
        
        fourthTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 14;
                animationHandler.sendMessage(m);
            }
        }, 1100);
        
        fifthTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 15;
                animationHandler.sendMessage(m);
            }
        }, 1300);
        
        sixthTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 16;
                animationHandler.sendMessage(m);
            }
        }, 1500);
        
	}
	
	/**
	 * Resets page 2 and schedules steps 21–25 on the first five timers, 200ms apart, from 200ms to
	 * 1000ms.
	 */
	public void getViewTwo(View view){
		initPage2Views(view);
		
		firstTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 21;
                animationHandler.sendMessage(m);
            }
        }, 200);
        
        secondTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 22;
                animationHandler.sendMessage(m);
            }
        }, 400);
        
        thirdTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 23;
                animationHandler.sendMessage(m);
            }
        }, 600);
        
        fourthTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 24;
                animationHandler.sendMessage(m);
            }
        }, 800);
        
        fifthTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 25;
                animationHandler.sendMessage(m);
            }
        }, 1000);
	}
	
	/**
	 * Resets page 3 and schedules steps 31–36 on the six timers, 200ms apart, from 200ms to
	 * 1200ms.
	 */
	public final void animatePage3(View view){
		initPage3Views(view);
		
		firstTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 31;
                animationHandler.sendMessage(m);
            }
        }, 200);
        
        secondTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 32;
                animationHandler.sendMessage(m);
            }
        }, 400);
        
        thirdTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 33;
                animationHandler.sendMessage(m);
            }
        }, 600);
        
        fourthTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 34;
                animationHandler.sendMessage(m);
            }
        }, 800);
        
        fifthTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 35;
                animationHandler.sendMessage(m);
            }
        }, 1000);
        
        sixthTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 36;
                animationHandler.sendMessage(m);
            }
        }, 1200);
	}

	
	
/**
 * Resets page 4 and schedules step 41 at 100ms and step 42 at 300ms. Page 4's elements are not
 * hidden first, so they are visible before their steps begin.
 */
public final void animatePage4(View view){
		initPage4Views(view);
		
		firstTimer.schedule(new TimerTask() {
		    @Override
		    public void run() {
		    	Message m = new Message();
		    	m.what = 41;
		        animationHandler.sendMessage(m);
		    }
		}, 100);
		
		secondTimer.schedule(new TimerTask() {
		    @Override
		    public void run() {
		    	Message m = new Message();
		    	m.what = 42;
		        animationHandler.sendMessage(m);
		    }
		}, 300);
	}
	
	/**
	 * Resets page 5 and schedules codes 51–56 on the six timers, 200ms apart, from 500ms to
	 * 1500ms.
	 */
	public final void animatePage5(View view){
		initPage5Views(view);
		
		firstTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 51;
                animationHandler.sendMessage(m);
            }
        }, 500);
        
        secondTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 52;
                animationHandler.sendMessage(m);
            }
        }, 700);
        
        thirdTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 53;
                animationHandler.sendMessage(m);
            }
        }, 900);
        
        fourthTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 54;
                animationHandler.sendMessage(m);
            }
        }, 1100);
        
        fifthTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 55;
                animationHandler.sendMessage(m);
            }
        }, 1300);
        
        sixthTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 56;
                animationHandler.sendMessage(m);
            }
        }, 1500);
	}
	
	/**
	 * Resets page 6 from the given view and schedules codes 61–66 on the six timers, 200ms apart,
	 * from 200ms to 1200ms.
	 */
	public final void animatePage6(View view){
		initPage6Views(view);
		
		firstTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 61;
                animationHandler.sendMessage(m);
            }
        }, 200);
        
        secondTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 62;
                animationHandler.sendMessage(m);
            }
        }, 400);
        
        thirdTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 63;
                animationHandler.sendMessage(m);
            }
        }, 600);
        
        fourthTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 64;
                animationHandler.sendMessage(m);
            }
        }, 800);
        
        fifthTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 65;
                animationHandler.sendMessage(m);
            }
        }, 1000);
        
        sixthTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	Message m = new Message();
            	m.what = 66;
                animationHandler.sendMessage(m);
            }
        }, 1200);
        
	}
	
	/**
	 * Looks up page 1's views inside the given page view. Ids such as intro1 repeat across the
	 * page layouts, so each lookup must be scoped to one page. It then decodes fresh bitmaps for
	 * the three base images and hides the six animated elements until steps 11–16 show them. Every
	 * call decodes again, so swiping back and forth repeats the decoding.
	 */
	public final void initPage1Views(View v) {
		page1Intro1 = (ImageView) v.findViewById(R.id.intro1);
		page1Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_1_bj); 
		page1Intro1.setImageBitmap(page1Bitmap);
		
		page1Intro3 = (ImageView) v.findViewById(R.id.intro3);
		page1Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_1_fireworks_);
		page1Intro3.setImageBitmap(page1Bitmap);
		
		page1Intro4 = (ImageView) v.findViewById(R.id.intro4);
		page1Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_1_people);
		page1Intro4.setImageBitmap(page1Bitmap);
		
		page1Intro5 = (ImageView) v.findViewById(R.id.intro5);
		page1Intro6 = (ImageView) v.findViewById(R.id.intro6);
		page1Intro7 = (ImageView) v.findViewById(R.id.intro7);
		page1Intro8 = (ImageView) v.findViewById(R.id.intro8);
		
		// Hiding the elements here is what makes them appear anew each time the timeline is
		// replayed.
		page1Intro3.setVisibility(View.INVISIBLE);
		page1Intro4.setVisibility(View.INVISIBLE);
		page1Intro5.setVisibility(View.INVISIBLE);
		page1Intro6.setVisibility(View.INVISIBLE);
		page1Intro7.setVisibility(View.INVISIBLE);
		page1Intro8.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Uses the same scheme for page 2: it decodes three images and hides elements 3–8, which steps
	 * 21–25 show again.
	 */
	public final void initPage2Views(View v) {
		page2Intro1 = (ImageView) v.findViewById(R.id.intro1);
		page2Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_2_bj);
		page2Intro1.setImageBitmap(page2Bitmap);
		
		page2Intro2 = (ImageView) v.findViewById(R.id.intro2);
		page2Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_2_circuar);
		page2Intro2.setImageBitmap(page2Bitmap);
		
		page2Intro3 = (ImageView) v.findViewById(R.id.intro3);
		page2Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_2_phone);
		page2Intro3.setImageBitmap(page2Bitmap);
		
		page2Intro4 = (ImageView) v.findViewById(R.id.intro4);
		page2Intro5 = (ImageView) v.findViewById(R.id.intro5);
		page2Intro6 = (ImageView) v.findViewById(R.id.intro6);
		page2Intro7 = (ImageView) v.findViewById(R.id.intro7);
		page2Intro8 = (ImageView) v.findViewById(R.id.intro8);
		
		page2Intro3.setVisibility(View.INVISIBLE);
		page2Intro4.setVisibility(View.INVISIBLE);
		page2Intro5.setVisibility(View.INVISIBLE);
		page2Intro6.setVisibility(View.INVISIBLE);
		page2Intro7.setVisibility(View.INVISIBLE);
		page2Intro8.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Page 3 gets three decoded images, and elements 3–10 are hidden until steps 31–36 reveal
	 * them.
	 */
	public final void initPage3Views(View v) {
		page3Intro1 = (ImageView) v.findViewById(R.id.intro1);
		page3Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_3_bj);
		page3Intro1.setImageBitmap(page3Bitmap);
		
		page3Intro2 = (ImageView) v.findViewById(R.id.intro2);
		page3Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_3_circuar);
		page3Intro2.setImageBitmap(page3Bitmap);
		
		page3Intro3 = (ImageView) v.findViewById(R.id.intro3);
		page3Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_3_phone);
		page3Intro3.setImageBitmap(page3Bitmap);
		
		page3Intro4 = (ImageView) v.findViewById(R.id.intro4);
		page3Intro5 = (ImageView) v.findViewById(R.id.intro5);
		page3Intro6 = (ImageView) v.findViewById(R.id.intro6);
		page3Intro7 = (ImageView) v.findViewById(R.id.intro7);
		page3Intro8 = (ImageView) v.findViewById(R.id.intro8);
		page3Intro9 = (ImageView) v.findViewById(R.id.intro9);
		page3Intro10 = (ImageView) v.findViewById(R.id.intro10);
		
		page3Intro3.setVisibility(View.INVISIBLE);
		page3Intro4.setVisibility(View.INVISIBLE);
		page3Intro5.setVisibility(View.INVISIBLE);
		page3Intro6.setVisibility(View.INVISIBLE);
		page3Intro7.setVisibility(View.INVISIBLE);
		page3Intro8.setVisibility(View.INVISIBLE);
		page3Intro9.setVisibility(View.INVISIBLE);
		page3Intro10.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Page 4 gets four decoded images: the background, the circle, the phone and element 12. It
	 * changes no visibility, so steps 41 and 42 animate views that are already showing.
	 */
	public final void initPage4Views(View v) {
		page4Intro1 = (ImageView) v.findViewById(R.id.intro1);
		page4Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_4_bj);
		page4Intro1.setImageBitmap(page4Bitmap);
		
		page4Intro2 = (ImageView) v.findViewById(R.id.intro2);
		page4Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_4_circuar);
		page4Intro2.setImageBitmap(page4Bitmap);
		
		page4Intro3 = (ImageView) v.findViewById(R.id.intro3);
		page4Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_4_phone);
		page4Intro3.setImageBitmap(page4Bitmap);
		
		page4Intro4 = (ImageView) v.findViewById(R.id.intro4);
		page4Intro5 = (ImageView) v.findViewById(R.id.intro5);
		page4Intro6 = (ImageView) v.findViewById(R.id.intro6);
		page4Intro7 = (ImageView) v.findViewById(R.id.intro7);
		page4Intro8 = (ImageView) v.findViewById(R.id.intro8);
		page4Intro9 = (ImageView) v.findViewById(R.id.intro9);
		page4Intro10 = (ImageView) v.findViewById(R.id.intro10);
		page4Intro11 = (ImageView) v.findViewById(R.id.intro11);
		page4Intro12 = (ImageView) v.findViewById(R.id.intro12);
		page4Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_4_word2);
		page4Intro12.setImageBitmap(page4Bitmap);
	}
	
	
	/**
	 * Page 5 gets four decoded images, and elements 3–8 are hidden until steps 51–55 reveal them.
	 */
	public final void initPage5Views(View v) {
		page5Intro1 = (ImageView) v.findViewById(R.id.intro1);
		page5Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_5_bj);
		page5Intro1.setImageBitmap(page5Bitmap);
		
		page5Intro2 = (ImageView) v.findViewById(R.id.intro2);
		page5Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_5_circuar);
		page5Intro2.setImageBitmap(page5Bitmap);
		
		page5Intro3 = (ImageView) v.findViewById(R.id.intro3);
		page5Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_5_phone);
		page5Intro3.setImageBitmap(page5Bitmap);
		
		page5Intro4 = (ImageView) v.findViewById(R.id.intro4);
		page5Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_5_people);
		page5Intro4.setImageBitmap(page5Bitmap);
		
		page5Intro5 = (ImageView) v.findViewById(R.id.intro5);
		page5Intro6 = (ImageView) v.findViewById(R.id.intro6);
		page5Intro7 = (ImageView) v.findViewById(R.id.intro7);
		page5Intro8 = (ImageView) v.findViewById(R.id.intro8);
		
		page5Intro3.setVisibility(View.INVISIBLE);
		page5Intro4.setVisibility(View.INVISIBLE);
		page5Intro5.setVisibility(View.INVISIBLE);
		page5Intro6.setVisibility(View.INVISIBLE);
		page5Intro7.setVisibility(View.INVISIBLE);
		page5Intro8.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Page 6 gets four decoded images, and elements 4, 5 and 13–16 are hidden, which steps 61 and
	 * 62 make visible again.
	 */
	public final void initPage6Views(View v) {
		page6Intro1 = (ImageView) v.findViewById(R.id.intro1);
		page6Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_6_bj);
		page6Intro1.setImageBitmap(page6Bitmap);
		
		page6Image3 = (ImageView) v.findViewById(R.id.image3);
		page6Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_6_fingerprint);
		page6Image3.setImageBitmap(page6Bitmap);
		
		page6Image4 = (ImageView) v.findViewById(R.id.image4);
		page6Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_6_ribbon);
		page6Image4.setImageBitmap(page6Bitmap);
		
		page6Image5 = (ImageView) v.findViewById(R.id.image5);
		page6Bitmap = ImageUtil.decodeRawResource(context, R.drawable.page_6_logo);
		page6Image5.setImageBitmap(page6Bitmap);
		
		page6Image13 = (ImageView) v.findViewById(R.id.image13);
		page6Image14 = (ImageView) v.findViewById(R.id.image14);
		page6Image15 = (ImageView) v.findViewById(R.id.image15);
		page6Image16 = (ImageView) v.findViewById(R.id.image16);
		
		page6Image13.setVisibility(View.INVISIBLE);
		page6Image4.setVisibility(View.INVISIBLE);
		page6Image5.setVisibility(View.INVISIBLE);
		page6Image14.setVisibility(View.INVISIBLE);
		page6Image15.setVisibility(View.INVISIBLE);
		page6Image16.setVisibility(View.INVISIBLE);
	}
	
	// 以游客身份登录
	public final void loginAsGuest() {
		// Builds a guest Member with id -1 and the guest name as both name and username. It
		// serialises the member with Jackson and stores the JSON text as LOCAL_USER_INFOS, so
		// later reads of that property find a profile with id -1.
		ObjectMapper mapper = new ObjectMapper();
		Member seedUser = new Member();
		seedUser.setId(-1);
		seedUser.setName("游客");
		seedUser.setUsername("游客");
		try {
			String responseString = mapper.writeValueAsString(seedUser);
			// The JSONObject round trip checks that Jackson produced a valid JSON object before it
			// is stored; a failure lands in the catch.
			JSONObject jsonObject = new JSONObject(responseString);
			CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", jsonObject.toString());
			CrashApplication.getInstance().setCurrentUser(seedUser);
			
			PrefsManager prefsManager = new PrefsManager(context, "version");
			String versionName = prefsManager.getString("name");
			// Uses the same screen choice as the button: the STANDARD flavour value opens
			// MainActivity and anything else opens MainActivityV9. If serialisation failed,
			// nothing opens and the user stays on the guide.
			if (BuildFlavor.STANDARD.getValue().equals(versionName)) {
				Intent intent = new Intent(context, MainActivity.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(context, MainActivityV9.class);
				startActivity(intent);
				finish();
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the full profile for userId through AuthRequest with the tag "begin_getFull", after
	 * UrlBuilder.appendAppParams extends the URL. On success, data.user becomes the current
	 * Member, with unknown fields ignored, and its JSON text is saved as LOCAL_USER_INFOS. Errors
	 * are only printed and nothing is stored, so the next onCreate with basic info present sends
	 * the request again.
	 */
	public final void fetchUserInfo(int userId) {
		String userGetFullPath = "https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + userId;
		String userGetFullUrl = UrlBuilder.appendAppParams(userGetFullPath);
		new AuthRequest(getApplicationContext(), Request.Method.GET,
				userGetFullUrl, "begin_getFull", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {
				Log.i("TAg", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// getJSONObject and getString throw when data or user is missing; the catch
					// then only prints, so nothing is saved.
					JSONObject data = jsonObject.getJSONObject("data");
					String dataUser = data.getString("user");
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					Member member = mapper.readValue(dataUser, Member.class);
					CrashApplication.getInstance().setCurrentUser(member);

					// 把外层的 isSubcompanyDeputy 合并到 user 中
					if (!data.isNull("isSubcompanyDeputy")) {
						// isNull is true both for a missing key and for a JSON null, so the flag
						// is copied only when it has a value. getBoolean also accepts the strings
						// "true" and "false".
						JSONObject userJson = data.getJSONObject("user");
						userJson.put("isSubcompanyDeputy", data.getBoolean("isSubcompanyDeputy"));
						dataUser = userJson.toString();
					}

					// 保存当前用户详细资料到本地
					CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", dataUser);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
}
