/*
 * Provides a form for creating or editing one delivery address and posting it to the
 * userAddress/formSave endpoint. onCreate binds the views and listeners, reads a UserAddress or an
 * addressId from the launching intent, and fills the form through initData. Two picker activities
 * return the phone area code and the province, city and district through onActivityResult. Those
 * values are stored in phoneArea, pName, cName and districtName until saving. submitForm validates
 * the fields, shows a progress dialog and posts every field; a success code broadcasts
 * "myinfor_refresh" so a listening list can reload, then the screen closes.
 */
package net.syrivik.mima96.activity.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.LocaleUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.V9PhoneAreaListActivity;
import net.syrivik.mima96.domain.uc.UserAddress;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class V9MyAddressEditActivity extends Activity {

    /**
     * Server id of the address being edited. It stays 0 when creating, and submitForm then sends
     * "0" as the id; initData fills the form only when it is above 0.
     */
    public int id = 0;

    // 返回按钮
    public ImageButton backButton;
    // 收货人姓名输入框
    public EditText nameInput;

    // 所在省市区选择区域
    public RelativeLayout regionLayout;
    // 手机区号
    public TextView areaCodeView;
    public EditText phoneInput;
    public TextView regionView;
    public EditText addressInput;
    /**
     * Set to this activity in onCreate before any view is bound; the watcher, the validation
     * toasts and the save request all read it, so none of them may run before onCreate.
     */
    public Context context;
    // 加载提示进度条
    public ProgressBar progressBar;
    public Button saveButton;
    public int tabId = 0;

    // 当前编辑的地址
    public UserAddress address;
    // 默认地址按钮
    public ToggleButton defaultSwitch;

    //是否设置默认收货地址
    public Boolean isDefault = Boolean.FALSE;


    // 当前用户id
    public int userId;

    public ProgressDialog progressDialog;

    //手机区号
    public String phoneArea = "+86";

    /**
     * Province, city and district names sent on save. They start empty and are loaded by initData
     * or replaced by the region picker result; submitForm refuses to send while pName is blank,
     * but cName and districtName are not checked.
     */
    public String pName = "";
    public String cName = "";
    public String districtName = "";

    // 刷新广播，收到后不做处理
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is only compared and the result is not used, so a refresh broadcast,
            // including the one this screen sends after saving, changes nothing here.
            String action = intent.getAction();
            "myinfor_refresh".equals(action);
        }
    };

    /**
     * 拦截手机号输入框中输入的emoji表情
     */
    public TextWatcher watcher = new TextWatcher() {
        private int startPosition;
        private int changeCount;
        // Text and cursor end captured before each user edit, so an edit that brings in an emoji
        // can be undone by restoring previousText.
        private String previousText;
        private int selectionEnd;
        private boolean ignoreChange; //ignoreChange：在beforeTextChanged和onTextChanged中使用标识位，当调用setText时，不重新进行onTextChanged回调

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            // Skipped while the watcher is restoring text, so the saved copy stays the one from
            // before the rejected edit.
            if (!ignoreChange) {
                selectionEnd = getPhoneInput().getSelectionEnd();
                previousText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("TAG", "onTextChanged: " + s.toString());
            if (!ignoreChange) {
                // Only edits that insert two or more chars at once are scanned. Typing one digit
                // (count 1) skips the check, while an emoji stored as a two-char surrogate pair,
                // or a paste, reaches it.
                if (count >= 2) {//表情符号的字符长度最小为2
                    if (containsEmoji(s.toString())) { // containsEmoji验证是否含有emoji表情
                        // Set before setText because setText fires beforeTextChanged and
                        // onTextChanged again at once; the nested onTextChanged sees the flag,
                        // resets it to false and does not scan the restored text.
                        ignoreChange = true;
                        Toast.makeText(getActivityContext(),
                                getActivityContext().getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        // Restores the whole text from before the edit, so any ordinary characters
                        // pasted along with the emoji are dropped too; the cursor is then placed
                        // at the end, not at the saved selectionEnd.
                        getPhoneInput().setText(previousText);
                        Editable text = getPhoneInput().getText();
                        if (Objects.nonNull(text)) {
                            Selection.setSelection(text, text.length());
                        }

                    }
                }
            } else {
                ignoreChange = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 检测是否含有emoji表情
     */
    public boolean containsEmoji(String content) {
        // Scans char by char and returns at the first disallowed one; an empty string returns
        // false.
        int length = content.length();
        for (int i = 0;i < length;i++) {
            if (!isAllowedChar(content.charAt(i))) return true;
        }
        return false;
    }

    /**
     * emoji编码的字符，均不在这个区间范围内
     */
    public final boolean isAllowedChar(char c) {
        // Accepts NUL, tab, line feed, carriage return, 0x20 to 0xD7FF and 0xE000 to 0xFFFD. Every
        // UTF-16 surrogate (0xD800 to 0xDFFF) is rejected, so characters above U+FFFF, as most
        // emoji are, get caught by their first surrogate: U+1F600 is stored as 0xD83D 0xDE00, and
        // 0xD83D fails each range. Control codes such as 0x1B are rejected as well.
        return (c == 0x0)
                || (c == 0x9) || (c == 0xA) || (c == 0xD)
                || ((c >= 0x20) && (c <= 0xD7FF))
                || ((c >= 0xE000) && (c <= 0xFFFD))
                || ((c >= 0x10000) && (c <= 0x10FFFF));
    }


    /**
     * 初始化头部和表单按钮！
     */
    public final void bindViews() {

        // Must run after setContentView; the listeners and initData dereference every field
        // assigned here.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //头返回部按钮
        backButton = (ImageButton) findViewById(R.id.back_btn);

        //保存部按钮
        saveButton = (Button) findViewById(R.id.save_btn);
        //默认地址按钮
        defaultSwitch = (ToggleButton) findViewById(R.id.switch_btn);

        // 表单区域

        regionLayout = (RelativeLayout) findViewById(R.id.relativeLayout12);
//收货人姓名输入框
        nameInput = (EditText) findViewById(R.id.name_tv);

        //手机区号
        areaCodeView = (TextView) findViewById(R.id.area);
//手机号输入框
        phoneInput = (EditText) findViewById(R.id.phone_number);
        // The watcher is attached before initData runs, so setting a stored phone number from the
        // address also passes through it.
        phoneInput.addTextChangedListener(watcher);
        //所在省市区
        regionView = (TextView) findViewById(R.id.city_tv);
        //详细地址
        addressInput = (EditText) findViewById(R.id.address_tv);

    }

    /**
     * 监听方式！
     */
    public final void bindListeners() {
        //返回上级页面按钮被点击事件监听！
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });


        //手机区号降落框被点击事件点击监听！
        areaCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivityContext(), V9PhoneAreaListActivity.class);
                // The picker's reply is matched in onActivityResult by the returned resultCode 0,
                // not by this request code.
                startActivityForResult(intent, 0);

            }
        });

        //保存部按钮事件监听！
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitForm();
            }
        });
//默认地址
        defaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked maps to not-default; the drawable changes together with isDefault.
                if (isChecked) {
                    setDefaultFlag(false);
                    getDefaultSwitch().setButtonDrawable(R.mipmap.login_radio_unselected);
                } else {
                    setDefaultFlag(true);
                    getDefaultSwitch().setButtonDrawable(R.mipmap.login_radio_selected);
                }

            }
        });
//所在省市区
        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivityContext(), V9MyEditProvinceActivity.class);
                intent.putExtra("form",11);
                // The province picker is expected to answer with resultCode 11 and the extras
                // pName, cName and districtName, which onActivityResult reads.
                startActivityForResult(intent, 11);
            }
        });

    }

    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    public void initData() {

        // Runs twice from onCreate. On the first call address is still null, so only the second
        // call, made after the intent is read, fills the form; an address with id 0 leaves the
        // form blank.
        if (address != null && id > 0) {
            nameInput.setText(address.getReceiverName());
            phoneInput.setText(address.getReceiverTel());
            areaCodeView.setText(address.getReceiverTelCode());
            // phoneArea keeps its "+86" start value unless the stored code is non-blank, while the
            // label shows the stored code as it is.
            if (StringUtils.isNotBlank(address.getReceiverTelCode())) phoneArea = address.getReceiverTelCode();
            regionView.setText(address.getDeliveryProvince() + " " + address.getDeliveryCity() + " " + address.getDeliveryDistrict());
            addressInput.setText(address.getDeliveryAddress());
            pName = address.getDeliveryProvince();
            cName = address.getDeliveryCity();
            districtName = address.getDeliveryDistrict();
            isDefault = address.getIsDefault();
            // bindListeners has already run, so this setChecked fires the checked listener
            // whenever the state changes; the listener recomputes the same isDefault and the same
            // drawable.
            defaultSwitch.setChecked(!isDefault);
            if (isDefault) {
                defaultSwitch.setButtonDrawable(R.mipmap.login_radio_selected);
            } else {
                defaultSwitch.setButtonDrawable(R.mipmap.login_radio_unselected);
            }
        }
    }


    private ToggleButton getDefaultSwitch() {
        return defaultSwitch;
    }


    private void setDefaultFlag(Boolean flag) {
        this.isDefault = flag;
    }


    public final void submitForm() {
        // Checks run in this order and stop at the first failure, each with its own toast: name,
        // phone, province, detail address. Whitespace-only input counts as empty, but the
        // untrimmed text is what gets sent.
        if (nameInput.getText().toString().trim().length() == 0) {
            Toast.makeText(context,
                    context.getString(R.string.address_book_no_null),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (phoneInput.getText().toString().trim().length() == 0) {
            Toast.makeText(context,
                    context.getString(R.string.address_book_phone_tip),
                    Toast.LENGTH_SHORT).show();
            return;
        }


        if (StringUtils.isBlank(pName)) {
            Toast.makeText(context,
                    context.getString(R.string.address_area_placeholder2),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (addressInput.getText().toString().trim().length() == 0) {
            Toast.makeText(context,
                    context.getString(R.string.address_detail_placeholder),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        //提交中弹出框提示
        showDialg();


        String requertUrl = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/userAddress/formSave");
        // 添加请求参数
        Map<String, String> params = new HashMap<String, String>();

        // Every value goes as a string: id "0" for a new address, and isDefault as "true" or
        // "false".
        params.put("id", String.valueOf(id));
        params.put("userId", String.valueOf(userId));
        params.put("receiverName", nameInput.getText().toString());

        params.put("receiverTel", phoneInput.getText().toString());
        params.put("receiverTelCode", phoneArea);
        params.put("deliveryProvince", pName);
        params.put("deliveryCity", cName);
        params.put("deliveryDistrict", districtName);
        params.put("deliveryAddress", addressInput.getText().toString());
        params.put("isDefault", String.valueOf(isDefault));

        // The anonymous AuthRequest gets the POST parameters and the "userAddress_formSave" tag;
        // onError and onSuccess below handle the reply on this screen.
        new AuthRequest(context, Request.Method.POST, requertUrl,
                "userAddress_formSave", params, "", false) {

            @Override
            public void onError(VolleyError error) {

                error.printStackTrace();
                if (getLoadingDialog() != null && getLoadingDialog().isShowing()) {
                    getLoadingDialog().dismiss();
                }
                // On failure the form stays open with its input, so the user can submit again.
                ToastUtil.showCenterToast(getActivityContext(), V9MyAddressEditActivity.this.getString(R.string.mimaku_submit_failure));

            }

            @Override
            public void onSuccess(String json) {

                Log.i("TAG", json);

                if (getLoadingDialog() != null && getLoadingDialog().isShowing()) {
                    getLoadingDialog().dismiss();
                }

                try {

                    // 将json数据转换为Object.
                    JSONObject jsonObject = new JSONObject(json);


                    int code = jsonObject.getInt("code");
                    // Code 0 means saved; any other code shows the server message and keeps the
                    // form open. A missing "code" or "message" key throws JSONException, which is
                    // only logged.
                    if (code == 0) {
                        Toast.makeText(getActivityContext(), jsonObject.getString("message"),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // The list screen listens for "myinfor_refresh" and reloads on it, which
                        // is how it learns of the save; finish follows so the list is shown again.
                        intent.setAction("myinfor_refresh");
                        V9MyAddressEditActivity.this.sendBroadcast(intent);
                        V9MyAddressEditActivity.this.finish();

                    } else {
                        Toast.makeText(getActivityContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, so the pickers are told apart by the code they
        // return: 0 for the area code, 11 for the region. A null data intent leaves all fields
        // unchanged.
        switch (resultCode) {
            case 0:
                if (data != null) {
                    String code = data.getStringExtra("code");
                    phoneArea = code;
                    areaCodeView.setText(code);
                }
                break;
            case 11:
                if (data != null) {
                    //获取省份
                    pName = data.getStringExtra("pName");
                    cName = data.getStringExtra("cName");
                    districtName = data.getStringExtra("districtName");
                    // All three extras are required here, since each one is dereferenced with
                    // toString to build the "province city district" label.
                    regionView.setText(data.getStringExtra("pName").toString() + " " +
                            data.getStringExtra("cName").toString() + " " + data.getStringExtra("districtName").toString());
                    regionView.setTextColor(getResources().getColor(R.color.v9_default_color));
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_my_address_edit);
        LocaleUtils.applySavedLanguage(this);
        context = V9MyAddressEditActivity.this;
        // userId comes from the application object and is sent with every save.
        userId = CrashApplication.getInstance().getUid();
        bindViews();
        bindListeners();
        initData();
        initSystemBar();

        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("myinfor_refresh");
        // Registered for the same action this screen sends on save; onDestroy unregisters it to
        // match.
        registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);

        Intent intent = getIntent();
        // An "address" extra with a positive id wins. An address that is null, or whose id is null
        // or not positive, falls through to the int extra "addressId", which defaults to 0.
        address = (UserAddress) intent.getSerializableExtra("address");
        if(address != null && address.getId() !=null && address.getId() > 0) {
            //取列表页传过来的ID
            id = address.getId();
        } else {
            //取列表页传过来的ID
            id = intent.getIntExtra("addressId", 0);
        }

        // Second call, now with address and id set.
        initData();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }



    private ProgressDialog getLoadingDialog() {
        return progressDialog;
    }

    public void showDialg() {
        // No dialog is shown once the activity is finishing. One ProgressDialog is created lazily
        // and reused on later submits, and touches outside it do not close it.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading_please_wait));
            progressDialog.show();
        }
    }

    private Context getActivityContext() {
        return context;
    }

    private EditText getPhoneInput() {
        return phoneInput;
    }


}
