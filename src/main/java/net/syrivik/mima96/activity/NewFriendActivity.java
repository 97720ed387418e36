/*
 * Offers ways to add a contact: two rows open address-book screens, and weixinBtn sends a
 * birthday-inquiry invitation through ShareDialogActivity. onCreate reads memberId and sets
 * context before initView and bindEvents, because the click listeners and sendInvite rely on both.
 * A weixinBtn click first needs a network. On API 32 and below it also needs
 * WRITE_EXTERNAL_STORAGE; if that is missing the permission is requested, and
 * onRequestPermissionsResult calls sendInvite once it is granted. onStart and onStop report the
 * activity to Countly.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ly.count.android.sdk.Countly;

import app.util.NetworkUtils;

import java.util.Properties;

import net.syrivik.mima96.R;

import androidx.core.app.ActivityCompat;

public class NewFriendActivity extends Activity {
    public ImageButton backBtn;
    public RelativeLayout addPeopleBtn;
    public RelativeLayout importBtn;
    public RelativeLayout weixinBtn;
    public RelativeLayout qqBtn;
    public Context context;
    public int memberId;
    public String TAG = getClass().getSimpleName();
    /**
     * Matched in onRequestPermissionsResult to tell this storage request apart from other
     * requests.
     */
    public int storagePermissionRequestCode = 1;

    public void bindEvents() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        addPeopleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Properties properties = new Properties();
                properties.setProperty("action", "create");
                properties.setProperty("from", "addressbook");
                Intent intent = new Intent(context, AddressBookAddActivity.class);
                startActivity(intent);
            }
        });
        importBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Properties().setProperty("from", "addressbook");
                Intent intent = new Intent(context, AddressBookAddByPhone2Activity.class);
                startActivity(intent);
            }
        });
        weixinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network the click only shows the no_network toast below.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // storage permission is needed up to API level 32
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(NewFriendActivity.this,
                            "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        // Returns right after asking; the invite is sent from
                        // onRequestPermissionsResult if the user grants it.
                        ActivityCompat.requestPermissions(NewFriendActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                storagePermissionRequestCode);
                        return;
                    }
                    sendInvite(getString(R.string.yaoqing));
                    return;
                }
                Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // opens the share dialog with the birthday inquiry link
    public final void sendInvite(String body) {
        // The link ends with the member id, e.g. memberId 42 gives .../inquiry_birth/42.
        String shareUrl = "https://api.appvendor.example/api/v5/addressbook/inquiry_birth/" + memberId;
        // Title is the current user's name followed by the ask_birthday string.
        String shareTitle = CrashApplication.getInstance().getCurrentUser().getName() + getString(R.string.ask_birthday);
        Intent intent = new Intent(context, ShareDialogActivity.class);
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_body", body);
        intent.putExtra("share_img", "https://oss.appvendor.example/img/ic_launcher136.png");
        intent.putExtra("record_id", "");
        intent.putExtra("record_id2", -1);
        intent.putExtra("type", "addressinvite");
        // Started through the context field, which onCreate sets to this activity.
        context.startActivity(intent);
    }

    public void initView() {
        backBtn = findViewById(R.id.back_btn);
        addPeopleBtn = findViewById(R.id.addpeople_btn);
        importBtn = findViewById(R.id.import_btn);
        weixinBtn = findViewById(R.id.weixin_btn);
        qqBtn = findViewById(R.id.qq_btn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_friend_activity);
        memberId = CrashApplication.getInstance().getMemberId();
        context = this;
        initView();
        bindEvents();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == storagePermissionRequestCode) {
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before reading the first result.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendInvite(getString(R.string.yaoqing));
                return;
            }
            // On denial only a short toast is shown and nothing is shared.
            Toast.makeText(context, "\u6743\u9650\u5df2\u88ab\u7981\u6b62", Toast.LENGTH_SHORT).show();
            return;
        }
        // Other request codes go to the default handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the Countly onStop call in onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
