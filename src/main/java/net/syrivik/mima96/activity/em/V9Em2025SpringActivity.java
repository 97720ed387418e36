/*
 * Runs a lottery page where the user opens one of six boxes. On create it fetches the user's
 * lottery index and shows either the won record or the six boxes. Tapping a box locks the others
 * through the animating flag, stores the box number in currentPhoto and schedules three messages
 * on animHandler: a swing at 300 ms, a reverse swing that hides the box at 1100 ms, and a scale-up
 * at 3000 ms. A further 1000 ms later it posts the lottery request. When the response has code 0,
 * it shows a reward dialog and reloads the index. The share and buy buttons send guests to the
 * login screen first, and onDestroyActivity cancels every timer and clears pending handler
 * messages.
 */
package net.syrivik.mima96.activity.em;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.enums.ModuleType;
import app.util.AuthRequest;
import app.util.UrlBuilder;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;

import org.apache.commons.lang.math.RandomUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

public class V9Em2025SpringActivity extends BaseActivity{
    public ImageButton backButton;
    public ImageView shareInfoButton;

    public ImageView shareButton;

    public ImageView buyButton;

    /**
     * Replaced by a new dialog on each showReward call. The close and confirm listeners read it
     * through getRewardDialog when clicked, so they dismiss the most recent dialog.
     */
    public AlertDialog rewardDialog;

    /**
     * Set to this in onCreate and null before that. Listeners, Glide loads and the lottery request
     * use it through getActivityContext.
     */
    public Context context;

    public View rewardView;

    public LinearLayout rewardLayout; //中奖布局

    public LinearLayout boxLayout; //开盒子布局

    public ImageView boxTitleImage; //上方标题图片

    public FrameLayout photoRewardFrame; //中奖图片框框架

    public ImageView qrImage; //中奖二维码

    public ImageView photoImage1; //照片1
    public ImageView photoImage2; //照片2
    public ImageView photoImage3; //照片3

    public ImageView photoImage4; //照片4
    public ImageView photoImage5; //照片5
    public ImageView photoImage6; //照片6

    public ProgressBar progressBar; //进度条

    public ScrollView scrollView; //滚动布局


    /**
     * Read once in onCreate. It is appended to both lottery URLs and to the share link, so a later
     * change of user is not seen until the activity is created again.
     */
    public int uid;
    public int currentStep = 1;

    /**
     * Overwritten by each successful index parse with data.totalCount. If parsing fails before
     * that line, the previous value is kept.
     */
    public int totalCount=0;
    /**
     * Each Timer runs its tasks on its own background thread, so the tasks only post messages to
     * animHandler and never touch views. photoTimer holds both swing tasks, rewardTimer the scale
     * task and lotteryTimer the delayed request. After cancel() in onDestroyActivity, scheduling
     * on any of them throws IllegalStateException.
     */
    public Timer photoTimer = new Timer();

    public Timer fadeTimer = new Timer();

    public Timer rewardTimer = new Timer();

    public  Timer bufferTimer  = new Timer();

    public  Timer spareTimer  = new Timer();

    public  Timer lotteryTimer  = new Timer();


    public TimerTask timerTask;

    /**
     * Holds the box number 1 to 6 set by the tapped box's listener, and 0 before any tap.
     * startAnimation and the handler's hide step branch on it, and any other value matches no
     * branch.
     */
    public int currentPhoto = 0; //当前照片

    /**
     * Allows only one box sequence at a time. It is set before showAnimation and cleared only by
     * startLottery's error path and its non-zero code path. After a win it stays set, and the
     * reload hides the boxes anyway.
     */
    public boolean animating = false;

    /**
     * Passed to requestPermissions so the permission result can be matched to this request.
     */
    public static final int REQUEST_CODE_STORAGE = 101;

    @Override
    public int setContentLayout() {
        return R.layout.v9_em_2025_srping;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initData, because the index request's success callback loads images
        // through getActivityContext.
        context = this;

        uid = CrashApplication.getInstance().getUid();

        // Must run before bindEvents and initData, since both dereference view fields that stay
        // null until findViewById fills them.
        initView();  //初始化界面

        bindEvents();  //绑定事件

        initData(); //初始化数据


        initSystemBar();
    }

    @Override
    public void onStart(){
        super.onStart();
    }
    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs when the new orientation is portrait or landscape; no layout is rebuilt here.
        super.onConfigurationChanged(newConfig);
        // 检测屏幕的方向：纵向或横向
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("MainActivity", "版本切换了");
        }
    }

    /**
     * The three buttons share one guard: when CrashApplication.isGuester() is true, a warning
     * toast is shown, login is opened and the method returns before share or buy is reached. The
     * six box listeners differ only in the number they store.
     */
    private void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        shareInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(getActivityContext(),getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivityContext(), V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
               share();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(getActivityContext(),getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivityContext(), V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                share();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(getActivityContext(),getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivityContext(), V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(getActivityContext(), V9BuyVipActivity.class);
                startActivity(intent);
            }
        });

        photoImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click callbacks run one at a time on the main thread, so checking and setting
                // the flag here stops a second tap from starting an overlapping sequence.
                if(!isAnimating()) {
                    V9Em2025SpringActivity.this.setAnimating(true);
                    V9Em2025SpringActivity.this.setCurrentPhoto(1);
                    showAnimation();
                }
            }
        });

        photoImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isAnimating()) {
                    V9Em2025SpringActivity.this.setAnimating(true);
                    V9Em2025SpringActivity.this.setCurrentPhoto(2);
                    showAnimation();
                }
            }
        });

        photoImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isAnimating()) {
                    V9Em2025SpringActivity.this.setAnimating(true);
                    V9Em2025SpringActivity.this.setCurrentPhoto(3);
                    showAnimation();
                }
            }
        });
        photoImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isAnimating()) {
                    V9Em2025SpringActivity.this.setAnimating(true);
                    V9Em2025SpringActivity.this.setCurrentPhoto(4);
                    showAnimation();
                }
            }
        });
        photoImage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isAnimating()) {
                    V9Em2025SpringActivity.this.setAnimating(true);
                    V9Em2025SpringActivity.this.setCurrentPhoto(5);
                    showAnimation();
                }
            }
        });

        photoImage6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isAnimating()) {
                    V9Em2025SpringActivity.this.setAnimating(true);
                    V9Em2025SpringActivity.this.setCurrentPhoto(6);
                    showAnimation();
                }
            }
        });
    }

    /**
     * Only the index load happens at start; the thumbnail loader is not called from here.
     */
    private void initData() {
        loadLotteryData();  //加载抽奖数据

    }

    private  void initView(){
        backButton = findViewById(R.id.back_btn);
        shareInfoButton = findViewById(R.id.share_infor);

        shareButton = findViewById(R.id.share_btn);

        buyButton = findViewById(R.id.buy_btn);

        rewardLayout =  findViewById(R.id.reward_ll);

        boxLayout = findViewById(R.id.box_ll);

        boxTitleImage = findViewById(R.id.box_title_iv);

        photoRewardFrame =  findViewById(R.id.photo_reward_iv);

        qrImage =  findViewById(R.id.qr_img);

        photoImage1 = findViewById(R.id.photo_iv);

        photoImage2 = findViewById(R.id.photo2_iv);

        photoImage3 = findViewById(R.id.photo3_iv);

        photoImage4 = findViewById(R.id.photo4_iv);
        photoImage5 = findViewById(R.id.photo5_iv);
        photoImage6 = findViewById(R.id.photo6_iv);

        progressBar =   findViewById(R.id.progressBar);

        scrollView =  findViewById(R.id.scrollView);

    }

    /**
     * Hides the scroll view and shows the progress bar until a response arrives; both callbacks
     * swap them back. The request object is not kept, and its onError and onSuccess callbacks
     * drive the page.
     */
    public final void loadLotteryData(){
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        String url =  "https://api.sampleapp.example/apiv3/app/em/2025spring/lottery/index/" + uid+"?lotteryId=3";
        // UrlBuilder.appendAppParams adds the app's common query parameters to the fixed
        // lotteryId=3 URL.
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(getApplicationContext(),Request.Method.GET, url, "",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject obj = new JSONObject(result);

                    JSONObject data = obj.getJSONObject("data");

                    totalCount = data.getInt("totalCount"); //中奖总数量

                    JSONArray list = data.getJSONArray("list");
                    // A non-empty list means the user already has a record. Only entry 0 is shown,
                    // so with two entries the second is ignored. The title image is switched and
                    // the boxes are hidden.
                    if(list.length()>0){
                        rewardLayout.setVisibility(View.VISIBLE);
                        boxTitleImage.setImageResource(R.mipmap.em_2025_spring_box_title_reward);
                        boxLayout.setVisibility(View.GONE);
                        JSONObject record =  list.getJSONObject(0);
                        int productId = record.getInt("productId");
                        String photoUrl = record.getString("productPhoto");
                        // Hidden first so that only productId 18 reveals it. Ids 16 and 17 set a
                        // background only, and any other id, for example 20, leaves the frame's
                        // layout background and no QR image.
                        qrImage.setVisibility(View.GONE);
                        if (productId==16){
                            photoRewardFrame.setBackgroundResource(R.mipmap.em_2025_spring_reward_vip);
                        }else if(productId==17){
                            photoRewardFrame.setBackgroundResource(R.mipmap.em_2025_spring_reward_score);
                        }else if(productId==18){
                            photoRewardFrame.setBackgroundResource(R.mipmap.em_2025_spring_reward_course);
                            Glide.with(getActivityContext() ).load(photoUrl).into(qrImage);
                            qrImage.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // With an empty list the boxes are shown. The title image keeps whatever
                        // it had, which after an earlier win is still the reward title.
                        rewardLayout.setVisibility(View.GONE);
                        boxLayout.setVisibility(View.VISIBLE);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }
        };
    }


    /**
     * Reads "photo_m" from each entry. Only indexes 0 to 2 fill photoImage1 to photoImage3, and
     * further entries are read but not shown. An empty array returns at once, and any JSON error
     * is caught and logged.
     */
    public final void loadPhotoThumbnails(JSONArray photoList){
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int size = photoList.length();
            if (size == 0)
                return;

            for(int i=0;i<size;i++){
                JSONObject photoInfo =   photoList.getJSONObject(i);
                String photoUrl = photoInfo.getString("photo_m");
                if(i==0){
                    Glide.with(this.context ).load(photoUrl).into(photoImage1);
                }else if(i==1){
                    Glide.with(this.context ).load(photoUrl).into(photoImage2);
                }else if(i==2){
                    Glide.with(this.context ).load(photoUrl).into(photoImage3);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request is made only on API 32 and below, and only when not yet granted. On newer
     * releases nothing is requested here. The grant result arrives asynchronously, tagged with
     * REQUEST_CODE_STORAGE.
     */
    public final void requestStoragePermission() {
        // Check if we are on Android 12L or lower and request permissions accordingly
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request for external storage write permission (Android 12L and below)
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_STORAGE);
            }
        }
    }


    /**
     * Precondition: the view must hold a BitmapDrawable, because the drawable is cast directly.
     */
    public final void saveImage(ImageView imageView) {
        // Get the drawable from the ImageView
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();

        // Save the bitmap to the MediaStore (Android gallery)
        String savedImageURL = MediaStore.Images.Media.insertImage(
                getContentResolver(),
                bitmap,
                "Image_" + System.currentTimeMillis(),
                "Image saved from the sampleapp"
        );

        // insertImage returns null when the gallery entry could not be created, so null selects
        // the failure toast. Titles use the current milliseconds, such as Image_1700000000000.
        if (savedImageURL != null) {
            Toast.makeText(this, getString(R.string.save_photo_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.save_photo_fail), Toast.LENGTH_SHORT).show();
        }
    }

    public  Context getActivityContext(){
        return  this.context;
    }

    public int getCurrentPhoto(){
        return this.currentPhoto;
    }

    public ImageView getPhotoImage1(){
        return this.photoImage1;
    }

    public ImageView getPhotoImage2(){
        return this.photoImage2;
    }

    public ImageView getPhotoImage3(){
        return this.photoImage3;
    }

    public ImageView getPhotoImage4(){
        return this.photoImage4;
    }

    public ImageView getPhotoImage5(){
        return this.photoImage5;
    }

    public ImageView getPhotoImage6(){
        return this.photoImage6;
    }

    public boolean isAnimating(){
        return this.animating;
    }

    public  void setCurrentPhoto(int currentPhoto){
        this.currentPhoto = currentPhoto;
    }
    public  void  setAnimating(boolean animating){
        this.animating = animating;
    }
    /**
     * Callers must set currentPhoto first; the sequence animates whichever box that number
     * selects.
     */
    public void showAnimation(){
        getViewOne();
    }

    /**
     *  依次发送两段摇摆动画和开奖动画的消息
     */
    public void getViewOne() {
        TimerTask  photoTask = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 11;
                animHandler.sendMessage(message);
            }
        };
        // Delays count from the tap. The first swing starts at 300 ms and would run 1800 ms (900
        // ms repeated once). The second swing at 1100 ms replaces it on the same view and would
        // end at 2900 ms. The scale follows at 3000 ms.
        photoTimer.schedule(photoTask, (long)300);

        TimerTask  photoTask2 = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 12;
                animHandler.sendMessage(message);
            }
        };
        photoTimer.schedule(photoTask2, (long)1100);


        TimerTask  rewardTask = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 13;
                animHandler.sendMessage(message);

            }
        };
        // Scheduled on a separate timer from the swings; both timers count from the same moment,
        // so the 3000 ms delay is still measured from the tap.
        rewardTimer.schedule(rewardTask, (long)3000);

    }

    /**
     * Used by the handler's scale step, so that pending lottery tasks are cancelled with the other
     * timers on destroy.
     */
    public Timer getLotteryTimer(){
        return this.lotteryTimer;
    }
    /**
     * 开始动画
     * @param animation
     */
    public  void startAnimation(Animation animation){
        // With 0 before any tap, or any number outside 1 to 6, no view receives the animation and
        // it is discarded.
        if(currentPhoto==1){  //如果是第一张
            photoImage1.startAnimation(animation);
        }else if(currentPhoto==2){
            photoImage2.startAnimation(animation);
        }else if(currentPhoto==3){
            photoImage3.startAnimation(animation);
        }else if(currentPhoto==4){
            photoImage4.startAnimation(animation);
        }else if(currentPhoto==5){
            photoImage5.startAnimation(animation);
        }else if(currentPhoto==6){
            photoImage6.startAnimation(animation);
        }
    }

    /**
     * 开始动画Handler
     */
    @SuppressLint("HandlerLeak")
    public Handler animHandler = new Handler() {
        // Created by a field initializer on the main thread, so messages from the timer threads
        // are handled there. The what codes 11, 12 and 13 match the three tasks in getViewOne.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ((msg.what ==11)) {
                Log.i("em.spring.photo1","平移效果");
                // Rotates from -60 to 60 degrees around the view's centre for 900 ms; repeating
                // once makes 1800 ms in total.
                Animation translateAnimation =  new RotateAnimation(-60,60,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
                translateAnimation.setDuration(900);
                translateAnimation.setRepeatCount(1);


                startAnimation(translateAnimation);
            }else if ((msg.what ==12)) {

                // The reverse swing from 60 to -60 degrees uses the same timing. Starting it on
                // the same view replaces the first rotation.
                Animation translateAnimation =  new RotateAnimation(60,-60,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
                translateAnimation.setDuration(900);
                translateAnimation.setRepeatCount(1);


                startAnimation(translateAnimation);

                // The tapped box is made invisible in the same step that starts its reverse swing.
                // Only the number in currentPhoto decides which view this is.
                if(getCurrentPhoto()==1){
                    getPhotoImage1().setVisibility(View.INVISIBLE);
                }else if(getCurrentPhoto()==2){
                    getPhotoImage2().setVisibility(View.INVISIBLE);
                }else if(getCurrentPhoto()==3){
                    getPhotoImage3().setVisibility(View.INVISIBLE);
                }else if(getCurrentPhoto()==4){
                    getPhotoImage4().setVisibility(View.INVISIBLE);
                }else if(getCurrentPhoto()==5){
                    getPhotoImage5().setVisibility(View.INVISIBLE);
                }else if(getCurrentPhoto()==6){
                    getPhotoImage6().setVisibility(View.INVISIBLE);
                }
            }else  if ((msg.what ==13)) {  //放大动画，随后开始抽奖
                AnimationSet animationSet = new AnimationSet(true);
                ScaleAnimation scaleAnimation =  new ScaleAnimation(1.0f,1.5f,1.0f,1.5f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                animationSet.addAnimation(scaleAnimation);
                // fillAfter keeps the 1.5x scale, pivoted at the centre, once the 1000 ms
                // animation ends, instead of snapping back.
                animationSet.setFillAfter(true);
                animationSet.setFillBefore(false);
                animationSet.setDuration(1000);
                startAnimation(animationSet);
                // The 1000 ms delay matches the scale duration. At 4000 ms after the tap the
                // request starts, on the lottery timer's thread.
                getLotteryTimer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        startLottery();
                    }
                 }, 1000);


            }
        }
    };

    /**
     * Posts an empty parameter map with the same uid and lotteryId as the index load. On a network
     * error it unlocks the boxes and shows a network toast, but the tapped box stays hidden.
     */
    public void startLottery(){
        Log.i("startLottery","startLottery");
        final Map<String, String> params = new HashMap<String, String>();
        String url =  "https://api.sampleapp.example/apiv3/app/em/2025spring/lottery/start/" + uid+"?lotteryId=3";

        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context,Request.Method.POST, url, "ajaxstartLottery",params, "", false ) {
            @Override public void onError(VolleyError error) {
                error.printStackTrace();
                setAnimating(false);
                Toast.makeText(getActivityContext(),getString(R.string.base_mesh_issue), Toast.LENGTH_SHORT).show();
            }
            @Override public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                        JSONObject obj = new JSONObject(result);
                        int code = obj.getInt("code");
                        // Code 0 carries a won record: show it, then reload the index so the page
                        // switches from the boxes to the reward layout. Any other code shows a
                        // not-won toast, and network errors show an error toast; both let another
                        // box be tapped.
                        if(code==0){
                            // A code-0 response must contain data.record with productId and
                            // productPhoto; a missing key throws and is only logged by the catch
                            // below.
                            JSONObject data =   obj.getJSONObject("data");
                            JSONObject record = data.getJSONObject("record");
                            int productId = record.getInt("productId");
                            String photoUrl = record.getString("productPhoto");

                            // The dialog is shown first, then the reload hides the scroll view
                            // behind the progress bar while it fetches. When the reload returns
                            // the non-empty list, the page switches to the reward layout.
                            showReward(productId,photoUrl);
                            reloadLotteryData();
                        }else{
                            setAnimating(false);
                            Toast.makeText(getActivityContext(),"很遗憾，您未中奖", Toast.LENGTH_SHORT).show();
                        }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    public void  reloadLotteryData(){
       loadLotteryData();
    }
    /**
     * Builds a fresh dialog view on every call. The productId selects the backgrounds the same way
     * the index load does, and a random wish image is added.
     */
    public  void showReward(int productId,String photoUrl){
        LayoutInflater factory = LayoutInflater.from(this);
        // 得到自定义对话框
        rewardView = factory.inflate(R.layout.v9_em_2025_spring_reward_pop_dialog, null);
        LinearLayout popDialog =   rewardView.findViewById(R.id.pop_dialog_ll);
        // Ids 16 and 17 swap the popup background; any other id keeps the background from the
        // layout.
        if (productId==16 || productId==17){
            popDialog.setBackgroundResource(R.mipmap.em_2025_spring_reward_pop_bg2);
        }
        ImageView wishImage =  rewardView.findViewById(R.id.wish);
        ImageView  confirmBtn =  rewardView.findViewById(R.id.confirm_btn);
        // This local view belongs to the dialog and hides the page's qrImage field inside this
        // method.
        ImageView qrImage =  rewardView.findViewById(R.id.qr_img);
        LinearLayout rewardBox = rewardView.findViewById(R.id.reward_ll);

        // nextInt(6) returns 0 to 5, so exactly one of the six wish images is chosen; for example
        // 3 selects the fourth.
        int random = RandomUtils.nextInt(6);
        if(random==0){
            wishImage.setImageResource(R.mipmap.em_2025_spring_wish_txt1);
        }else if(random==1){
            wishImage.setImageResource(R.mipmap.em_2025_spring_wish_txt2);
        }else if(random==2){
            wishImage.setImageResource(R.mipmap.em_2025_spring_wish_txt3);
        }else if(random==3){
            wishImage.setImageResource(R.mipmap.em_2025_spring_wish_txt4);
        }else if(random==4){
            wishImage.setImageResource(R.mipmap.em_2025_spring_wish_txt5);
        }else if(random==5){
            wishImage.setImageResource(R.mipmap.em_2025_spring_wish_txt6);
        }
        // Hidden first so that only productId 18 loads the product photo and shows it.
        qrImage.setVisibility(View.GONE);
        Log.i("em.photo",String.valueOf(photoUrl));
        if (productId==16){
            rewardBox.setBackgroundResource(R.mipmap.em_2025_spring_reward_vip_pop);
        }else if(productId==17){
            rewardBox.setBackgroundResource(R.mipmap.em_2025_spring_reward_score_pop);
        }else if(productId==18){
            rewardBox.setBackgroundResource(R.mipmap.em_2025_spring_reward_course_pop);
            Glide.with(this.context ).load(photoUrl).into(qrImage);
            qrImage.setVisibility(View.VISIBLE);
        }

        ImageView closeButton = rewardView.findViewById(R.id.delete);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRewardDialog().dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRewardDialog().dismiss();
            }
        });

        // setContentView is called after show() because AlertDialog installs its own content when
        // first shown and would replace a view set earlier. Touches outside the dialog do not
        // close it; only the close and confirm buttons do.
        rewardDialog = new AlertDialog.Builder(context,R.style.home_dialog).create();
        if (!rewardDialog.isShowing())rewardDialog.show();
        // This will make the dialog not close when clicked outside.
        rewardDialog.setCanceledOnTouchOutside(false);
        rewardDialog.setContentView(rewardView);


    }

    public AlertDialog getRewardDialog(){
        return this.rewardDialog;
    }

    /**
     * Cancels all six timers so no queued task runs after destroy. It also removes pending
     * animHandler messages so no animation step touches views of a destroyed activity.
     */
    @Override
    public void onDestroyActivity() {
        photoTimer.cancel();
        fadeTimer.cancel();
        rewardTimer.cancel();
        bufferTimer.cancel();
        spareTimer.cancel();
        lotteryTimer.cancel();
        animHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Passes the share link with the uid as refid, plus a fixed title, body and icon. It also
     * sends an empty record_id, record_id2 of -1 and the ModuleType.NEWS code as the type.
     */
    private void share(){
        Intent intent = new Intent(context, ShareDialogActivity.class);
        String url = "https://wx.sampleapp.example/em/spring2025?refid="+this.uid;
        String title = "2025新年蜕变盲盒，开盲盒，碰运气！";
        String body = "蛇年新气象，蜕变正当时！打开属于您的2025新年蜕变盲盒，获得新年祝福和奖品！";
        String imgUrl = "https://cdn.sampleapp.example/em/2025spring/img/share_icon.png";
        intent.putExtra("share_url", url);
        intent.putExtra("share_title", title);
        intent.putExtra("share_body", body);
        intent.putExtra("share_img", imgUrl);
        intent.putExtra("record_id", "");
        intent.putExtra("record_id2", -1);
        intent.putExtra("type", ModuleType.NEWS.getCode());
        startActivity(intent);
    }

}
