/*
 * Shows a switch for a gift-VIP setting, along with links to an invite screen and an open-road
 * list, and returns the switch state to its caller. seValue is the one state shared by the
 * drawable choice, the toggle listener and both request callbacks. At 0 the switch1 drawable shows
 * and a toggle calls close; any other value shows switch2 and a toggle calls open. A success reply
 * with code 0 flips seValue and the drawable, while any other code only shows the server message.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.json.JSONObject;

public class InviteGiveVip extends Activity implements View.OnClickListener {
    public ImageButton menuBtn; //关闭按钮
    public TextView countResultTitle;
    public ImageView rankImage;
    public RelativeLayout mainLayout;
    public TextView sendText;
    public ToggleButton selectToggle; //开关
    /**
     * Received as "se" from the caller and sent back under the same key on close. It changes only
     * when a request succeeds with code 0.
     */
    public int seValue = 0; //开关选择状态
    public TextView inviteGoText; //去邀请
    public RelativeLayout roadLayout;
    public TextView openRoadText;
    public TextView openGoText;
    public RelativeLayout openLayout;
    public InviteGiveVip activity;

    /**
     * Public, static and not final; its current value is used as the result code when the close
     * button is tapped.
     */
    public static int RESULT_CODE = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_give_vip);
        activity = this;
        // getExtras returns null when the intent has no extras, so the caller must always send
        // some. A missing "se" key makes getInt return 0.
        Bundle bundle = getIntent().getExtras();
        seValue = bundle.getInt("se");
        initViews();
    }

    public final void initViews() {
        menuBtn = findViewById(R.id.menu_btn);
        countResultTitle = findViewById(R.id.txtCountResultTitle);
        rankImage = findViewById(R.id.paihang);
        mainLayout = findViewById(R.id.relativeLayout);
        sendText = findViewById(R.id.send_tv);
        selectToggle = findViewById(R.id.select);
        inviteGoText = findViewById(R.id.invite_go);
        roadLayout = findViewById(R.id.relativeLayout2);
        openRoadText = findViewById(R.id.open_road);
        openGoText = findViewById(R.id.open_go);
        openLayout = findViewById(R.id.relativeLayout3);

        // The drawable follows seValue, not the ToggleButton's checked state, so the picture only
        // changes when seValue does.
        if (seValue == 0) {
            selectToggle.setButtonDrawable(R.drawable.switch1);
        } else {
            selectToggle.setButtonDrawable(R.drawable.switch2);
        }

        menuBtn.setOnClickListener(this);
        // The new checked value b is not read. Which request runs depends only on seValue, so
        // repeated taps before a reply arrives choose the same request again.
        selectToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (seValue == 0) {
                    close();
                } else {
                    open();
                }
            }
        });

        inviteGoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String,Object> segmentation = new HashMap<>();
                segmentation.put("appVersion","Android" + CrashApplication.version);
                segmentation.put("appPlat","Android");
                segmentation.put("countlySource","invite");
                Countly.sharedInstance().events().recordEvent("INVITE_RECOMMENDMIMAKU",segmentation,1);//推荐密码
                Intent intent = new Intent(activity,ShareMimakuActivity.class);
                // Uses a literal title here, whereas the friend screen reads its equivalent title
                // from a string resource.
                intent.putExtra("title","推荐密码酷");
                intent.putExtra("type","invite");
                startActivity(intent);
            }
        });
        openGoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, OpenRoadListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only menu_btn is registered with this listener, so other ids fall through without any
        // action.
        switch (view.getId()) {
            case R.id.menu_btn: //关闭按钮
                Intent intent = new Intent();
                // Returns the latest confirmed seValue, for example 1 after a successful close, so
                // the caller can update its own display.
                intent.putExtra("se",seValue);
                setResult(RESULT_CODE, intent);
                finish();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public void close() {
        // The URL ends with the current user's uid, and UrlBuilder.appendAppParams then adds the
        // app's parameters.
        String urlClose = UrlBuilder.appendAppParams("https://api.codevault.example/apiv3/app/a2i/em/giftvip/close/" + CrashApplication.getInstance().getUid());
        Log.i("url=",urlClose);
        // The anonymous subclass supplies the callbacks. On error the stack trace is only printed,
        // so seValue and the drawable keep their old values.
        AuthRequest authRequest = new AuthRequest(activity, Request.Method.GET, urlClose, "giftvip_close", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    Integer code = obj.getInt("code");
                    if(code == 0){
                        // Success moves the state from 0 to 1 and shows switch2, so the next
                        // toggle calls open.
                        seValue = 1;
                        selectToggle.setButtonDrawable(R.drawable.switch2);
                        Toast toast = Toast.makeText(activity,
                                obj.getString("message"), Toast.LENGTH_SHORT);
                        toast.show();
                    }else{
                        Toast toast = Toast.makeText(activity,
                                obj.getString("message"), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void open() {
        // Same URL shape as close, with the open endpoint instead.
        String urlOpen = UrlBuilder.appendAppParams("https://api.codevault.example/apiv3/app/a2i/em/giftvip/open/" + CrashApplication.getInstance().getUid());
        Log.i("url=",urlOpen);
        AuthRequest authRequest = new AuthRequest(activity, Request.Method.GET, urlOpen, "giftvip_open", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    Integer code = obj.getInt("code");
                    if(code == 0){
                        // Success moves the state back to 0 and shows switch1, so the next toggle
                        // calls close again.
                        seValue = 0;
                        selectToggle.setButtonDrawable(R.drawable.switch1);
                        Toast toast = Toast.makeText(activity,
                                obj.getString("message"), Toast.LENGTH_SHORT);
                        toast.show();
                    }else{
                        Toast toast = Toast.makeText(activity,
                                obj.getString("message"), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
