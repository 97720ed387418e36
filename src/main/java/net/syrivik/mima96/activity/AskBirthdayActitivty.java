/*
 * Shows a birthday request built from a server-supplied template and lets the user share it.
 * onCreate builds the image options, then initViews binds the views with the loading view shown
 * and the card hidden, and then changeData fetches a random template. Its success callback fills
 * the text, stores the title, body and template id in fields, and swaps the loading view for the
 * card. Tapping the change area spins an icon and fetches again. The send button calls shareApp,
 * which saves the stored fields to preferences and opens the share sheet.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.line.Line;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.mob.MobSDK;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.json.JSONObject;

public class AskBirthdayActitivty extends Activity implements View.OnClickListener{

    public LinearLayout changeLayout;
    public LinearLayout loadingLayout;
    public RelativeLayout askBgLayout;
    public ImageView changeImage;
    /**
     * Set only while a refetch started from the change area is running; both callbacks cancel it
     * and set it back to null, and the first fetch from onCreate runs while it is null, which is
     * why they check for null first.
     */
    public RotateAnimation rotateAnimation;
    public TextView editInputText;
    public TextView editIn1Text;
    public TextView askUserNameText;
    public Button sendButton;
    public DisplayImageOptions imageOptions;
    /**
     * shareTitle, shareBody and tmpId are filled by the last successful template load and read by
     * shareApp; shareTitle holds the user's name in place of the "XXX" marker.
     */
    public String shareTitle = "";
    public String shareBody = "";
    public String tmpId = "";
    public ImageView userIcon;

    public final void initViews(){
        changeLayout = (LinearLayout) findViewById(R.id.change_ll);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        // The loading view stays up and the card stays hidden until a reply with code 0 arrives.
        loadingLayout.setVisibility(View.VISIBLE);
        askBgLayout = (RelativeLayout) findViewById(R.id.ask_bg_rl);
        askBgLayout.setVisibility(View.GONE);
        changeImage = (ImageView) findViewById(R.id.change_img);
        editInputText = (TextView) findViewById(R.id.edit_input_tv);
        editIn1Text = (TextView) findViewById(R.id.edit_in1);
        askUserNameText = (TextView) findViewById(R.id.ask_user_name);
        sendButton = (Button) findViewById(R.id.send2friend);
        userIcon = (ImageView) findViewById(R.id.user_icon);
        changeLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // imageOptions must already be built here, which is why onCreate creates it before calling
        // initViews.
        ImageLoader.getInstance().displayImage(CrashApplication.getInstance().getCurrentUser().getCoverPath(), userIcon, imageOptions);
    }

    public void changeData(){
        // Each call asks for a random template for the current uid, so repeated taps can return
        // different text.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/inquire/birthday/randTemplate/" + CrashApplication.getInstance().getUid());
        // The request object is not kept; all follow-up work runs in the two callbacks below,
        // which update views and fields from the response.
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "ask_birthday", false) {
            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Cancelling here stops the icon as soon as the fetch fails instead of letting it
                // run all nine turns.
                if(rotateAnimation != null){
                    rotateAnimation.cancel();
                    rotateAnimation = null;
                }
                ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.connect_failed_toast));
            }

            @Override
            public void onSuccess(String s) {
                if(rotateAnimation != null){
                    rotateAnimation.cancel();
                    rotateAnimation = null;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Any other code leaves every view as it is, including the loading view, and
                    // shows a message.
                    if (jsonObject.getInt("code") == 0){
                        JSONObject data = jsonObject.getJSONObject("data");
                        editInputText.setText(data.getJSONObject("template").getString("content"));
                        // The template title is used twice: with "XXX" replaced by the user's name
                        // for sharing, and with a fixed first-person word for the on-screen line
                        // below. For example, title "XXX's birthday?" and name "Ana" give
                        // shareTitle "Ana's birthday?".
                        shareTitle = data.getJSONObject("template").getString("title").replace("XXX", CrashApplication.getInstance().getCurrentUser().getName());
                        shareBody = data.getJSONObject("template").getString("content");
                        tmpId = data.getJSONObject("template").getString("tmp_id");
                        editIn1Text.setText(data.getJSONObject("template").getString("title").replace("XXX", "我"));
                        askUserNameText.setText("--" + CrashApplication.getInstance().getCurrentUser().getName());
                        askBgLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    } else {
                        ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.connect_failed_toast));
                    }
                } catch (Exception e) {
                    ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.connect_failed_toast));
                    finish();
                }

            }
        };
    }

    public final void shareApp(){


        // MobSDK is initialised on every share, just before the share sheet is built.
        MobSDK.init(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // Silent mode plus the four hidden platforms limit which targets the sheet offers.
        oks.setSilent(true);
        oks.addHiddenPlatform(SinaWeibo.NAME);
        oks.addHiddenPlatform(QQ.NAME);
        oks.addHiddenPlatform(Facebook.NAME);
        oks.addHiddenPlatform(Line.NAME);
        String ShareTitle = shareTitle;
        String shareText = shareBody;

        // The link joins the uid and the id of the template last loaded; for example, uid 42 and
        // tmp_id "7" give a path ending in "/birthday/42/7".
        String shareUrl = "https://wx.service.example/inquire/birthday/" + CrashApplication.getInstance().getUid() + "/" + tmpId;
        // The share's title, body and link, plus the user id, name and solar birth date, are saved
        // under "SHARE_WEIXI" before the sheet opens; commit writes synchronously, so the values
        // are stored by the time show runs.
        SharedPreferences sharedPreferences = getSharedPreferences(
                "SHARE_WEIXI", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putInt("userId", CrashApplication.getInstance().getUid());
        editor.putBoolean("isShare", true);//存入boolean类型的数据
        editor.putString("name", CrashApplication.getInstance().getCurrentUser().getName());
        editor.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
        editor.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
        editor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
        editor.putString("title", ShareTitle);//存入字符串类型的数据
        editor.putString("body", shareText);//存入字符串类型的数据
        editor.putString("url", shareUrl);//存入字符串类型的数据
        editor.commit();//提交修改


        oks.setTitleUrl(shareUrl);
        oks.setText(shareText);
        oks.setImageUrl("https://oss.service.example/img/ic_launcher136.png");

        oks.setUrl(shareUrl);
        oks.setTitle(ShareTitle);
        oks.setComment("赞");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://www.service.example");

        oks.show(AskBirthdayActitivty.this);

    }

    // Keeps text size independent of the system font scale
    @Override
    public Resources getResources() {
        // Runs on every resource lookup; when the system font scale is not 1.0, it writes 1.0 into
        // the configuration and reapplies it.
        Resources res = super.getResources();

        if (res != null) {
            Configuration configuration = res.getConfiguration();
            if (null != configuration) {
                if (configuration.fontScale != 1.0F) {
                    configuration.fontScale = 1.0F;
                    res.updateConfiguration(configuration, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.change_ll:
                // Spins about its own centre for 500 ms and repeats 8 more times, so up to 4.5
                // seconds unless a callback cancels it first; fillAfter keeps the last
                // transformation once the animation ends.
                rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(500);
                rotateAnimation.setRepeatCount(8);
                rotateAnimation.setFillAfter(true);
                changeImage.startAnimation(rotateAnimation);
                changeData();
                break;
            case R.id.send2friend:
                shareApp();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_birthday_activity);
        // Loading and failure placeholders, cached in memory and on disk, used for the user icon
        // in initViews.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build();
        initViews();
        changeData();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly tracking is paired across the lifecycle: onStart here, onStop below.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
