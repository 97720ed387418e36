/*
 * Shows the user a randomly chosen birthday blessing and lets them fetch another or share it.
 * changeData asks the server for a template for the current user id. On success it fills the
 * blessing, title and nickname and swaps the loading layout for the content layout. Tapping the
 * change area spins an icon until the next response cancels it. Sharing opens ShareDialogActivity
 * with the template's title, body and link, and saves the same details and the user's solar birth
 * date in SharedPreferences. getResources pins the font scale to 1.0 for this screen.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.enums.ModuleType;
import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.json.JSONObject;

public class V9AskBirthdayActitivty extends Activity implements OnClickListener {

	public LinearLayout changeLayout;      //change_ll
	public LinearLayout loadingLayout;     //ll_loading
	public RelativeLayout contentLayout;   //ask_bg_rl
	public ImageView changeImage;          //转动图
	public ImageView userIcon;             //头像
	public RotateAnimation rotateAnimation;//转动动画
	public TextView blessingText;          //zhufu
	public TextView titleText;             //公签
	public TextView userNameText;          //自己名字
	public Button shareButton;             //分享按钮

	public Context context;
	public String shareTitle = "";
	public String shareBody = "";
	/**
	 * The three share fields are filled only by a successful changeData response and are read by
	 * shareBirthday.
	 */
	public String templateId = "";

	public final void initView() {
		changeLayout = (LinearLayout) findViewById(R.id.change_ll);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		// The loading layout stays visible and the content stays hidden until the first template
		// arrives.
		loadingLayout.setVisibility(View.VISIBLE);
		
	    contentLayout = (RelativeLayout) findViewById(R.id.ask_bg_rl);
	    contentLayout.setVisibility(View.GONE);

		changeImage = (ImageView) findViewById(R.id.change_img);
		blessingText = (TextView) findViewById(R.id.edit_input_tv);
		titleText = (TextView) findViewById(R.id.edit_in1);
		userNameText = (TextView) findViewById(R.id.ask_user_name);
		shareButton = (Button) findViewById(R.id.send2friend);
		userIcon = (ImageView) findViewById(R.id.user_icon);

        changeLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // displayOptions must already be built before this call; onCreate makes sure of that.
        ImageLoader.getInstance().displayImage(CrashApplication.getInstance().getCurrentUser().getCoverPath(), userIcon, displayOptions);

	}

	public void changeData(){
		String uri = "https://api.app.example/apiv3/app/a2i/inquire/birthday/randTemplate/" + CrashApplication.getInstance().getUid();
		String authenticateApi = UrlBuilder.appendAppParams(uri);
		AuthRequest editUserInfo = new AuthRequest(getApplicationContext(), Request.Method.GET, authenticateApi, "ask_birthday", false){
			@Override
			public void onError(VolleyError err){
				err.printStackTrace();
				// The animation is cancelled and cleared on both outcomes so the icon stops
				// spinning once the server replies.
				if (rotateAnimation != null){
					rotateAnimation.cancel();
					rotateAnimation = null;
				}
				ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.connect_failed_toast));
			}
			@Override
			public void onSuccess(String succ){
				if (rotateAnimation != null){
					rotateAnimation.cancel();
					rotateAnimation = null;
				}
				try{
					JSONObject jo = new JSONObject(succ);
					int rs = jo.getInt("code");
					// A non-zero code leaves the current template and the loading state as they
					// are, and shows a message.
					if (rs == 0){
						JSONObject data = jo.getJSONObject("data");

						blessingText.setText(data.getJSONObject("template").getString("content"));

						// The template title holds an XXX placeholder. The shared title gets the
						// user's nickname in its place, while the on-screen title uses 我.
						shareTitle = data.getJSONObject("template").getString("title").replace("XXX", CrashApplication.getInstance().getCurrentUser().getNickname()); 
						shareBody = data.getJSONObject("template").getString("content");
						templateId = data.getJSONObject("template").getString("tmp_id"); 
						titleText.setText( data.getJSONObject("template").getString("title").replace("XXX", "我"));	
						userNameText.setText("--"+ CrashApplication.getInstance().getCurrentUser().getNickname());
						contentLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
					} else {
						ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.connect_failed_toast));
					}
				}catch(Exception e){  
					ToastUtil.showCenterToast(getApplicationContext(), 
							getString(R.string.connect_failed_toast));
					finish();
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.change_ll:
			// The icon spins about its own centre. Each turn lasts 500 ms, and repeating 8 times
			// gives 9 turns, up to 4.5 s, unless a response cancels it first. setFillAfter keeps
			// the final angle.
			rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(500);
			rotateAnimation.setRepeatCount(8);
			rotateAnimation.setFillAfter(true);
			changeImage.startAnimation(rotateAnimation);
			changeData();
			break;
		case R.id.send2friend:
			shareBirthday();
			break;

		default:
			break;
		}

	}

	public final void shareBirthday(){
		String shareTitle = this.shareTitle;
		String shareBody = this.shareBody;
        // The link is built from the user id and the template id of the last successful load.
        final String strContentUrl = "https://wx.app.example/inquire/birthday" + "/" + CrashApplication.getInstance().getUid() + "/" + templateId;
        
		Intent qwIntent = new Intent(context,
				ShareDialogActivity.class);
		qwIntent.putExtra("share_url",strContentUrl);
		qwIntent.putExtra("share_title", shareTitle);
		qwIntent.putExtra("share_body", shareBody);
		qwIntent.putExtra("share_img",
				"https://oss.app.example/img/ic_launcher136.png");
		qwIntent.putExtra("record_id", "");
		qwIntent.putExtra("record_id2",-1);
		qwIntent.putExtra("show_content",shareBody);
		qwIntent.putExtra("type", ModuleType.ASKBIRTHDAY.getCode());
		context.startActivity(qwIntent);
		// Saves the share details in the SHARE_WEIXI preferences. commit writes them synchronously
		// before returning.
		SharedPreferences sp = getSharedPreferences("SHARE_WEIXI", Context.MODE_PRIVATE);
		Editor spEdit = sp.edit();
		spEdit.putInt("userId", CrashApplication.getInstance().getUid());
		spEdit.putBoolean("isShare", true);
		spEdit.putString("name", CrashApplication.getInstance().getCurrentUser().getNickname());
		spEdit.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
		spEdit.putInt("month",CrashApplication.getInstance().getCurrentUser().getSolarMonth());
		spEdit.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
		spEdit.putString("title", shareTitle);
		spEdit.putString("body", shareBody);  
		spEdit.putString("url",strContentUrl);
		spEdit.commit();
	}
	
	public DisplayImageOptions displayOptions;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_ask_birthday);
		// applyWindowStyle is called after setContentView, so the status bar settings apply to the
		// loaded layout.
		applyWindowStyle();
		// displayOptions is built before initView because initView uses it to load the avatar.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		
        context = this;
		initView();
        // The first template is requested as soon as the views exist.
        changeData();
        findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
	}

    @Override
    public void onStart() {
        super.onStart();
        // Countly's onStart and onStop are paired with the activity's own start and stop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		if (res != null) {
			// Any system font scale, for example 1.3, is reset to 1.0 and written back to the
			// configuration. Text on this screen therefore keeps its designed size.
			if (res.getConfiguration() != null && res.getConfiguration().fontScale != 1.0f) {
				res.getConfiguration().fontScale = 1.0f;
				res.updateConfiguration(res.getConfiguration(), res.getDisplayMetrics());
			}
		}
		return res;
	}
	public final void applyWindowStyle(){
		StatusBarHelper.setStatusBar(this, true);

	}
}
