/*
 * Screen for creating or editing one address-book contact and posting it to the server. onCreate
 * binds the views first, then readIntentData fills them from the AddressBook passed in the intent
 * and fixes uuid, then getAddressbook reloads the record and its relationship groups from the
 * server under that uuid. Each row opens an editor for a result, and onActivityResult copies the
 * returned value into both the visible text and the shared addressBook object. Submitting
 * validates the visible text, copies it into addressBook, derives the birth date parts and a
 * numerology number, and posts. On a success code the returned record is stored locally, a refresh
 * broadcast goes out and the screen finishes.
 */
package net.syrivik.mima96.activity.ab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.ui.DateDialog;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import app.util.NetworkUtils;
import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.PinyinInitials;
import app.util.FadeInDisplayListener;
import app.util.BirthNumerology;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.StringBodyRequest;
import app.util.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.SelectCameraActivity;
import net.syrivik.mima96.activity.V9BirthdayDialogActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.AddressBookGroup;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.PointsType;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.common.AppConfig;

import com.android.volley.Request;
import com.android.volley.Response;

import cache.CacheManager;

import app.db.Mima96DatabaseHelper;
import com.android.volley.DefaultRetryPolicy;

/**
 * 通讯录-添加和编辑
 */
public class V9AddressBookAddActivity extends Activity {

    /**
     * Sent both as the "form" extra and as the request code for the id-card editor.
     * onActivityResult switches on the result code, and its id-card branch is case 100.
     */
    private static int idcardRequestCode = 100;
    public static final int SELECT_CAMER = 0;
    public static final int SELECT_PICTURE = 1;
    /**
     * The single-field editors use this value plus an offset as both "form" and request code.
     * Mobile is 2, name 3, birthday 4, email 6, company 7, sina 8 and weixin 9, and
     * onActivityResult has a case for each of these numbers.
     */
    public static final int EDIT_SINGLE_TEXT = 2;
    public static final int defaultForm = 0;
    public static final int editRelationshipRequestCode = 111;
    /**
     * Assigned once in the constructor from the application singleton.
     */
    public final CrashApplication app;
    public final int requestCode = 1007;
    public String className = getClass().getSimpleName();
    public ImageButton backButton;
    public RelativeLayout photoLayout, nameLayout, genderLayout, relationshipLayout;
    public RelativeLayout mobileLayout, idcardLayout;
    public RelativeLayout emailLayout, companyLayout, birthdayLayout;
    public RelativeLayout weixinLayout, sinaLayout;
    public Button nameButton;
    private Button genderButton, mobileButton, relationshipButton;
    private Button idcardButton;
    public Button emailButton, companyButton;
    public Button sinaButton, weixinButton;
    public TextView birthdayButton, submitView, lunarView, birthdaySimpleView;
    public DateDialog birthdayPicker;
    public Member currentUser;
    /**
     * Chooses the finish path after a successful save: "suanyixia" only shows a toast and
     * finishes, while any other value also returns the record to the caller.
     */
    public String from;
    /**
     * When this intent extra is the string "true", a successful save sets AppConfig.flagI.
     */
    public String fromCountDialog;
    //选择的照片的URI
    public Uri inputUri;
    //裁剪后存放图片的地址
    public Uri outputUri;
    /**
     * Shared model that the editors, the gender dialog and validateAndSubmit all write into.
     * getAddressbook may replace it wholesale with the server copy, and later edits then go to
     * that new object.
     */
    public AddressBook addressBook;
    /**
     * Created in validateAndSubmit just before posting, and used only by the submit success
     * callback to save or update the returned record.
     */
    public CacheManager addressBookDao;
    private ProgressDialog progressDialog;
    public PointsType pointsType;
    private ImageView photoView;
    /**
     * Key used to load, create and upload the photo for this contact. It is the incoming record's
     * id when there is one, otherwise a random UUID string.
     */
    public String uuid;
    /**
     * Last parsed birth date parts. If the birthday text does not split into three parts, the
     * previous values are kept, which start at 0, and those are what gets posted.
     */
    public int year, month, day;
    public String birthdayText;
    public boolean isLunar;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisc(true).build();
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener photoCache = new FadeInDisplayListener();
    public Bitmap bitmap;
    /**
     * Filled by parseGroups with duplicates removed; getAddressbook joins it into relationshipIds
     * and relationshipNames.
     */
    private List<AddressBookGroup> groups;
    /**
     * Comma-joined group ids, posted as "relationshipIds". Blank or null becomes an empty string
     * in the request.
     */
    private String relationshipIds;
    private String relationshipNames;
    public String genderCode;
    private Context context = V9AddressBookAddActivity.this;
    public Mima96DatabaseHelper databaseHelper = null;
    /**
     * Starts true and is only ever cleared, in ajaxSubmitForm, when addressBook already carries a
     * non-blank id. It decides between save and update in the success callback.
     */
    public boolean isNewRecord = true;

    public V9AddressBookAddActivity() {
        app = CrashApplication.getInstance();
    }

    /**
     * Must run after bindViews, because it writes into the views that bindViews looks up. With no
     * extras, or no "addressBook" extra, it starts an empty record with a fresh uuid. An incoming
     * record with a null id also gets a fresh uuid but keeps id null, so submit treats it as new
     * and posts that uuid.
     */
    public final void readIntentData() {
        SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from");
            fromCountDialog = bundle.getString("from_count_dialog");
            addressBook = (AddressBook) bundle.getSerializable("addressBook");
            if (addressBook != null) {
                // 更新
                uuid = addressBook.id;
                if (addressBook.id == null) {
                    uuid = String.valueOf(UUID.randomUUID().toString());
                }
                this.isLunar = addressBook.isLunar;
                // lunarView holds the text "true" or "false". validateAndSubmit later parses it
                // back into the lunar flag.
                lunarView.setText(String.valueOf(isLunar));
                nameButton.setText(addressBook.name);
                genderButton.setText(addressBook.getGenderName());
                mobileButton.setText(addressBook.tel);
                idcardButton.setText(addressBook.idcard);
                relationshipButton.setText(addressBook.getRelationshipName());
                emailButton.setText(addressBook.email);
                companyButton.setText(addressBook.company);
                sinaButton.setText(addressBook.sina);
                weixinButton.setText(addressBook.weixin);
                // birthdaySimpleView carries the solar date text. validateAndSubmit reads it
                // before falling back to the visible birthday text.
                birthdaySimpleView.setText(addressBook.getBirthday());
                //生日上次点击
                if (addressBook.isLunar) {
                    birthdayButton.setText(addressBook.lunarbirthday);
                } else {
                    birthdayButton.setText(addressBook.getBirthday());
                }
                // Loads the photo asynchronously. While it loads, the loading drawable is shown,
                // and the placeholder is shown for an empty URI or a failed load.
                imageLoader.displayImage(addressBook.getPhoto(), photoView, imageOptions, photoCache);
            } else {
                uuid = String.valueOf(UUID.randomUUID().toString());
                addressBook = new AddressBook();
            }
        } else {
            uuid = String.valueOf(UUID.randomUUID().toString());
            addressBook = new AddressBook();
        }
    }

    /**
     * Returns result code 1 with the record under "addressbook" and closes the screen. The record
     * passed here is the locally edited addressBook, not the object parsed from the server reply.
     */
    public void toDetail(AddressBook info) {
        Intent data = new Intent();
        data.putExtra("addressbook", info);
        setResult(1, data);
        finish();
    }

    /**
     * Builds the create request from addressBook and the current user. Every null string field is
     * sent as an empty string, so the server always receives the same set of keys. The callbacks
     * dismiss the progress dialog that validateAndSubmit opened.
     */
    public void ajaxSubmitForm() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/addressbook/create");
        Map<String, String> params = new HashMap<String, String>();
        params.put("year", String.valueOf(addressBook.year));
        params.put("month", String.valueOf(addressBook.month));
        params.put("day", String.valueOf(addressBook.day));
        params.put("is_lunar", String.valueOf(addressBook.isLunar));

        params.put("uid", String.valueOf(currentUser.getId()));
        params.put("username", String.valueOf(currentUser.getUsername()));
        // A blank id means a new contact keyed by uuid. Otherwise the existing id is sent and the
        // success path updates the local copy instead of inserting one.
        if (StringUtils.isBlank(addressBook.id)) {
            params.put("uuid", uuid);
        } else {
            params.put("uuid", addressBook.id);
            isNewRecord = false;
        }
        params.put("name", addressBook.name == null ? "" : addressBook.name);
        params.put("pinyin", addressBook.pinyin == null ? "" : addressBook.pinyin);
        params.put("tel", addressBook.tel == null ? "" : addressBook.tel);
        params.put("idcard", addressBook.idcard == null ? "" : addressBook.idcard);
        params.put("relationship", addressBook.relationship == null ? "" : addressBook.relationship);
        params.put("gender", addressBook.gender == null ? "" : addressBook.gender);
        params.put("company", addressBook.company == null ? "" : addressBook.company);
        params.put("email", addressBook.email == null ? "" : addressBook.email);
        params.put("sina", addressBook.sina == null ? "" : addressBook.sina);
        params.put("weixin", addressBook.weixin == null ? "" : addressBook.weixin);
        params.put("source", "Android");
        params.put("relationshipIds", relationshipIds != null ? relationshipIds : "");
        new AuthRequest(this.context, Request.Method.POST, url, "addressbook_create", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Guards the dismiss because the dialog may never have been created, or may
                // already be hidden.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String resultJson) {
                try {
                    Log.i("TAG", resultJson);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JSONObject result = new JSONObject(resultJson);
                    // Only code 0 counts as success. Any other code shows the server's "message"
                    // text and leaves the screen open for another try.
                    if (result.getInt("code") == 0) {
                        JSONObject data = result.getJSONObject("data");
                        ObjectMapper mapper = new ObjectMapper();
                        // Ignores unknown fields so that extra keys in the server's data object do
                        // not make the mapping fail.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        //将data对象转换成AddressBook对象
                        String jsonStr = data.toString();
                        AddressBook addr = mapper.readValue(jsonStr, AddressBook.class);
                        // isNewRecord was fixed in ajaxSubmitForm before the request was sent, so
                        // the choice between insert and update follows the id the record had at
                        // submit time.
                        if (isNewRecord) {
                            addressBookDao.save(addr);
                        } else {
                            addressBookDao.update(addr);
                        }
                        if ("true".equals(fromCountDialog)) {
                            AppConfig.flagI = true;
                        }
                        // Listeners for "action.add_refresh" get index 0 and can reload their
                        // lists.
                        Intent mIntent = new Intent();
                        mIntent.putExtra("index", 0);
                        // 设置Action
                        mIntent.setAction("action.add_refresh");
                        // 发送
                        sendBroadcast(mIntent);
                        if ("suanyixia".equals(from)) {
                            showSaveSuccessAndFinish();
                        } else {
                            ToastUtil.showCenterToast(context, getString(R.string.save_success));
                            toDetail(addressBook);
                        }
                        // Runs after finish() has been requested. finish() does not stop the
                        // current method, so the user refresh is still sent.
                        getServerUser();
                    } else {
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void showSaveSuccessAndFinish() {
        ToastUtil.showCenterToast(context, getString(R.string.address_book_succeed_save));
        finish();
    }

    /**
     * Looks up every view and wires each row's click. Single-field rows open
     * V9AddressBookEditActivity with the current value under "member" and their code under "form",
     * and the answer comes back through onActivityResult.
     */
    public final void bindViews() {
        //查看生日视图
        birthdayButton = (Button) findViewById(R.id.myBirthdayID);
        //查看农历/公历显示
        lunarView = (TextView) findViewById(R.id.is_lunar);
        birthdaySimpleView = (TextView) findViewById(R.id.birthdaySmiple);
        backButton = (ImageButton) findViewById(R.id.addressBookBackID);
        nameButton = (Button) findViewById(R.id.myNameID);
        genderButton = (Button) findViewById(R.id.mySexID);
        relationshipButton = (Button) findViewById(R.id.myRelationshipID);
        mobileButton = (Button) findViewById(R.id.myMobilephoneID);
        // Gives the mobile field a phone-number input type.
        mobileButton.setInputType(InputType.TYPE_CLASS_PHONE);
        idcardButton = (Button) findViewById(R.id.myIdcardID);
        emailButton = (Button) findViewById(R.id.myEmailID);
        companyButton = (Button) findViewById(R.id.myCompanyID);
        sinaButton = (Button) findViewById(R.id.mySinaID);
        weixinButton = (Button) findViewById(R.id.myWeixinID);
        photoView = (ImageView) findViewById(R.id.myPhotoID);
        submitView = (TextView) findViewById(R.id.addressbook_submit_btn);
        birthdayPicker = DateDialog.showWithViews(this.context, birthdayButton, lunarView, birthdaySimpleView);

        mobileLayout = (RelativeLayout) findViewById(R.id.editMobilephone);
        idcardLayout = (RelativeLayout) findViewById(R.id.editIdcard);

        nameLayout = (RelativeLayout) findViewById(R.id.editName);//姓名
        photoLayout = (RelativeLayout) findViewById(R.id.editPhoto);
        relationshipLayout = (RelativeLayout) findViewById(R.id.editRelationship);
        genderLayout = (RelativeLayout) findViewById(R.id.editSex);
        companyLayout = (RelativeLayout) findViewById(R.id.editCompany);
        birthdayLayout = (RelativeLayout) findViewById(R.id.editBirthday);

        emailLayout = (RelativeLayout) findViewById(R.id.editEmail);
        sinaLayout = (RelativeLayout) findViewById(R.id.editSina);
        weixinLayout = (RelativeLayout) findViewById(R.id.editWeixin);

        // Mobile uses EDIT_SINGLE_TEXT (2), which matches the EDIT_SINGLE_TEXT case in
        // onActivityResult.
        mobileLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(V9AddressBookAddActivity.this, V9AddressBookEditActivity.class);
                intent.putExtra("form", EDIT_SINGLE_TEXT);
                intent.putExtra("member", addressBook.tel);
                startActivityForResult(intent, EDIT_SINGLE_TEXT);
            }
        });
        idcardLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(V9AddressBookAddActivity.this, V9AddressBookEditActivity.class);
                intent.putExtra("form", idcardRequestCode);
                intent.putExtra("member", addressBook.idcard);
                startActivityForResult(intent, idcardRequestCode);
            }
        });
        // 2 + 1 = 3 is the code handled by the name case.
        nameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mintent = new Intent(V9AddressBookAddActivity.this, V9AddressBookEditActivity.class);
                mintent.putExtra("form", EDIT_SINGLE_TEXT + 1);
                mintent.putExtra("member", addressBook.name);
                startActivityForResult(mintent, EDIT_SINGLE_TEXT + 1);
            }
        });
        // 2 + 2 = 4 matches the birthday case, which reads the "isLunar", "birthday" and
        // "solarBirthday" extras.
        birthdayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击查看生日
                Intent birthday_view = new Intent(V9AddressBookAddActivity.this, V9BirthdayDialogActivity.class);
                birthday_view.putExtra("form", EDIT_SINGLE_TEXT + 2);
                birthday_view.putExtra("member", addressBook.birthday);
                startActivityForResult(birthday_view, EDIT_SINGLE_TEXT + 2);
            }
        });
        // Gender is picked in place, with no round trip to another screen. Index 0 stores "M" and
        // index 1 stores "F", while the button shows the localized label.
        genderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] userSex = {getString(R.string.male), getString(R.string.female)};
                AlertDialog.Builder sexDialog = new AlertDialog.Builder(context);
                sexDialog.setTitle(getString(R.string.member_select));
                sexDialog.setItems(userSex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        genderButton.setText(userSex[which]);
                        addressBook.gender = which == 0 ? "M" : "F";
                    }
                });
                sexDialog.create().show();
            }
        });
        // 2 + 4 = 6 is the email case.
        emailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(V9AddressBookAddActivity.this, V9AddressBookEditActivity.class);
                intent.putExtra("form", EDIT_SINGLE_TEXT + 4);
                intent.putExtra("member", addressBook.email);
                startActivityForResult(intent, EDIT_SINGLE_TEXT + 4);
            }
        });
        // 2 + 5 = 7 is the company case.
        companyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(V9AddressBookAddActivity.this, V9AddressBookEditActivity.class);
                intent.putExtra("form", EDIT_SINGLE_TEXT + 5);
                intent.putExtra("member", addressBook.company);
                startActivityForResult(intent, EDIT_SINGLE_TEXT + 5);
            }
        });
        // 2 + 6 = 8 is the sina case.
        sinaLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(V9AddressBookAddActivity.this, V9AddressBookEditActivity.class);
                intent.putExtra("form", EDIT_SINGLE_TEXT + 6);
                intent.putExtra("member", addressBook.sina);
                startActivityForResult(intent, EDIT_SINGLE_TEXT + 6);
            }
        });
        // 2 + 7 = 9 is the weixin case.
        weixinLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(V9AddressBookAddActivity.this, V9AddressBookEditActivity.class);
                intent.putExtra("form", EDIT_SINGLE_TEXT + 7);
                intent.putExtra("member", addressBook.weixin);
                startActivityForResult(intent, EDIT_SINGLE_TEXT + 7);
            }
        });
        // Opens the relationship editor with code 11 and passes the current relationship id, the
        // joined ids and the joined names.
        relationshipLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mintent = new Intent(V9AddressBookAddActivity.this, V9AddressBookEditRelationshipActivity.class);
                mintent.putExtra("form", 11);
                mintent.putExtra("relationship", addressBook.relationship);
                mintent.putExtra("relationshipIds", relationshipIds);
                mintent.putExtra("relationshipNames", relationshipNames);
                startActivityForResult(mintent, 11);
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        submitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSubmit();
            }
        });
        // The view is also stored on the application object. The picked image comes back as a file
        // path in the "result" extra, handled by case 1 of onActivityResult.
        photoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashApplication.getInstance().setView(photoView);
                Intent intent = new Intent(V9AddressBookAddActivity.this.context, SelectCameraActivity.class);
                intent.putExtra("flag", 1);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Reuses a single ProgressDialog across submits, and does nothing while the activity is
     * finishing so that no window is shown on a closing screen.
     */
    public void showDialg() {
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setMessage(getString(R.string.input_submiting));
            progressDialog.show();
        }
    }

    /**
     * Checks run in this order: name, gender, visible birthday, then email. The first one that
     * fails shows its message and stops. Only when all pass are the trimmed field texts and the
     * birthday data copied into addressBook and posted.
     */
    public void validateAndSubmit() {
        if (nameButton.getText().toString().trim().length() == 0) {
            Toast.makeText(context, getString(R.string.member_nam), Toast.LENGTH_SHORT).show();
            return;
        } else if (genderButton.getText().toString().trim().length() == 0) {
            Toast.makeText(context, getString(R.string.my_info_gender_not_null), Toast.LENGTH_SHORT).show();
            return;
        } else if (birthdayButton.getText().toString().trim().length() == 0) {
            Toast.makeText(context, getString(R.string.address_book_null_birthday), Toast.LENGTH_SHORT).show();
            return;
        } else if (emailButton.getText().toString().length() != 0
                && !Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")
                .matcher(emailButton.getText().toString().trim()).matches()) {
            // Email is checked only when non-empty. The trimmed text, which is what is saved, must
            // match the pattern in full.
            ToastUtil.showCenterToast(context, getString(R.string.reg_email_error));
            return;
        } else {
            // Created fresh on each submit, so the success callback uses the helper from the
            // latest attempt.
            addressBookDao = new CacheManager(context);
            if (addressBook == null) {
                addressBook = new AddressBook();
            }
            //保存提交通讯录记录
            addressBook.name = nameButton.getText().toString().trim();
            addressBook.tel = mobileButton.getText().toString().trim();
            addressBook.idcard = idcardButton.getText().toString().trim();
            addressBook.email = emailButton.getText().toString().trim();
            addressBook.company = companyButton.getText().toString().trim();
            addressBook.sina = sinaButton.getText().toString().trim();
            addressBook.weixin = weixinButton.getText().toString().trim();
            // The pinyin initials come from the same trimmed name that is stored, and are used for
            // index ordering.
            String name = nameButton.getText().toString().trim();
            addressBook.pinyin = PinyinInitials.getInitial(name);
            // 初始化数字命理的内容
            String is_lunar = lunarView.getText().toString();
            String birth = birthdaySimpleView.getText().toString();
            // The solar date in birthdaySimpleView is preferred. When it is blank, the visible
            // birthday text is used instead.
            if (StringUtils.isBlank(birth)) {
                birth = birthdayButton.getText().toString();
            }
            // For example, "1990-05-17" splits into three parts and gives year 1990, month 5 and
            // day 17. A part that is not numeric makes parseInt throw NumberFormatException, which
            // this method does not catch. Text that does not split into exactly three parts leaves
            // year, month and day as they were.
            if (null != birth &&
                    birth.split("-").length == 3) {
                String year_str = birth.split("-")[0];
                String month_str = birth.split("-")[1];
                String day_str = birth.split("-")[2];
                year = Integer.parseInt(year_str);
                month = Integer.parseInt(month_str);
                day = Integer.parseInt(day_str);
            }
            addressBook.year = year;
            addressBook.month = month;
            addressBook.day = day;
            // A blank lunarView means no lunar flag was ever set, so the record is saved as solar.
            // In every branch nbirthday and birthday get the same solar string and g0 is
            // recomputed. Only the lunar branch also records the lunar display text.
            if (StringUtils.isBlank(is_lunar)) {
                addressBook.isLunar = false;
                addressBook.nbirthday = birth;
                addressBook.birthday = birth;
                if (null != addressBook.birthday) {
                    // g0 is set from BirthNumerology's core number, computed from the record's
                    // birthday.
                    BirthNumerology mBn = new BirthNumerology(addressBook.getBirthday2());
                    addressBook.g0 = mBn.getCoreNumber();
                }
            } else {
                // parseBoolean returns true only for "true", ignoring case. Any other text saves
                // the record as solar.
                addressBook.isLunar = Boolean.parseBoolean(is_lunar);
                if (addressBook.isLunar) {
                    addressBook.nbirthday = birth;
                    // Only lunar records store the visible lunar text, so it can be shown again
                    // the next time the record is edited.
                    addressBook.lunarbirthday = birthdayButton.getText().toString();
                    addressBook.birthday = birth;
                    if (null != addressBook.birthday) {
                        BirthNumerology mBn = new BirthNumerology(addressBook.getBirthday2());
                        addressBook.g0 = mBn.getCoreNumber();
                    }
                } else {
                    addressBook.nbirthday = birth;
                    addressBook.birthday = birth;
                    if (null != addressBook.birthday) {
                        BirthNumerology mBn = new BirthNumerology(addressBook.getBirthday2());
                        addressBook.g0 = mBn.getCoreNumber();
                    }
                }
            }
            // The progress dialog is dismissed by the submit success and error callbacks.
            showDialg();
            ajaxSubmitForm();
        }
    }

    /**
     * 上传头像
     *
     * @param uuid
     * @param path
     */
    public final void uploadPhoto(final String uuid, String path) {
        RequestParams params = new RequestParams();
        params.put("uuid", "" + uuid);
        //传入图像的路径
        params.putFile("file", new File(path));
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/addressbook/uploadPhoto");
        Request<String> request = new StringBodyRequest(Request.Method.POST, params, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        Log.i("str=", str);
                        try {
                            JSONObject result = new JSONObject(str);
                            if (result.getInt("code") == 0) {
                                JSONObject data = result.getJSONObject("data");
                                // has() alone is not enough: a key present with a JSON null value
                                // also counts as a failed replacement.
                                if (data.has("photo") && !data.isNull("photo")) {
                                    if (StringUtils.isNotBlank(data.getString("photo"))
                                            && !data.getString("photo").startsWith("http")) {
                                        // 相对路径需拼接图片服务器地址
                                        ImageLoader.getInstance().displayImage("https://oss.service.example" + data.getString("photo"), photoView);
                                    } else {
                                        ImageLoader.getInstance().displayImage(data.getString("photo"), photoView);
                                    }
                                    ToastUtil.showCenterToast(getApplicationContext()
                                            , getString(R.string.mimaku_succeed_replace));
                                } else {
                                    ToastUtil.showCenterToast(context.getApplicationContext()
                                            , getString(R.string.mimaku_defeat_replace));
                                }
                            } else {
                                Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showCenterToast(context.getApplicationContext()
                                    , getString(R.string.mimaku_defeat_replace));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        R.string.input_submit_failed, Toast.LENGTH_SHORT)
                        .show();
            }
        });
        // 60-second timeout with one retry. With a backoff multiplier of 1.0, Volley raises the
        // timeout to 60000 + 60000 = 120000 ms for the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // Added to the application's shared Volley queue, which sends it asynchronously.
        CrashApplication.getHttpQueue().add(request);

    }

    /**
     * Pins the font scale to 1.0 so that the system font-size setting does not resize this screen.
     * For example, a user scale of 1.3 is reset to 1.0 and the configuration is reapplied every
     * time resources are fetched.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_address_book_add);
        StatusBarHelper.setStatusBar(this, true);
        // Must be set before any submit, because ajaxSubmitForm reads the user's id and username
        // from it.
        currentUser = CrashApplication.getInstance().getCurrentUser();
        bindViews();
        // readIntentData must follow bindViews because it writes into the bound views, and
        // getAddressbook must follow readIntentData because its URL uses uuid.
        readIntentData();
        getAddressbook();
    }

    //加载 通讯录 单条数据
    public void getAddressbook() {
        // 判断网络是否连接,未连接返回
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // Without a network it returns silently, and the screen keeps whatever readIntentData
            // put in it.
            return;
        }
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/addressbook/get/"
                + CrashApplication.getInstance().getUid()
                + "/" + uuid);
        Log.i("url=", url);
        // Fetches the record by the current uid and uuid. If the item has an id, addressBook is
        // replaced and only the mobile and id-card texts are refreshed from it. The relationship
        // text is then rebuilt either from the returned groups or from the record itself.
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "add_getFull", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String resultJson) {
                try {
                    JSONObject result = new JSONObject(resultJson);
                    if (result.getInt("code") == 0) {
                        JSONObject data = result.getJSONObject("data");
                        JSONObject item = data.getJSONObject("item");
                        if (item.has("id")) {
                            ObjectMapper mapper = new ObjectMapper();
                            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            //将data对象转换成AddressBook对象
                            String json = item.toString();
                            // This replaces the object that readIntentData set, so edits already
                            // stored in the earlier object are dropped from what gets submitted.
                            addressBook = mapper.readValue(json, AddressBook.class);
                            mobileButton.setText(addressBook.tel);
                            idcardButton.setText(addressBook.idcard);
                        }
                        JSONArray relationList = data.getJSONArray("relationList");
                        parseGroups(relationList);
                        relationshipIds = "";
                        relationshipNames = "";
                        // Joins the deduplicated groups rather than the raw array. For example,
                        // groups with ids 3 and 8 named A and B give "3,8" and "A,B", with the
                        // comma added before every entry except the first.
                        if (relationList.length() > 0) {
                            StringBuilder relationshipIdBuilder = new StringBuilder();
                            StringBuilder relationshipNameBuilder = new StringBuilder();
                            boolean isFirstGroup = true;
                            for (final AddressBookGroup group : groups) {
                                if (!isFirstGroup) {
                                    relationshipIdBuilder.append(",");
                                    relationshipNameBuilder.append(",");
                                }
                                relationshipIdBuilder.append(group.getId());
                                relationshipNameBuilder.append(group.getGroupName());
                                isFirstGroup = false;
                            }
                            relationshipIds = relationshipIdBuilder.toString();
                            relationshipNames = relationshipNameBuilder.toString();
                            relationshipButton.setText(relationshipNames);
                        } else {
                            // With no groups returned, the record's own relationship id and name
                            // are used instead.
                            relationshipIds = addressBook.relationship;
                            relationshipNames = addressBook.getRelationshipName();
                            relationshipButton.setText(relationshipNames);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    //更新当前用户的帐号信息
    public void getServerUser() {
        //判断网络是否连接,未连接返回
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/"
                + CrashApplication.getInstance().getUid());
        // Reloads the full member profile and stores its JSON string under "LOCAL_USER_INFOS". The
        // reply's code is not checked, and a missing "data" or "user" key ends up in the catch
        // block.
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "add_getFull", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String resultJson) {
                try {
                    JSONObject result = new JSONObject(resultJson);
                    JSONObject data = result.getJSONObject("data");
                    String userJson = data.getString("user");
                    // When the top-level isSubcompanyDeputy flag is present and not null, it is
                    // copied into the user object before that object is re-serialized and stored.
                    if (!data.isNull("isSubcompanyDeputy")) {
                        JSONObject jsonObject = data.getJSONObject("user");
                        jsonObject.put("isSubcompanyDeputy", data.getBoolean("isSubcompanyDeputy"));
                        userJson = jsonObject.toString();
                    }
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userJson);//会员信息
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Replaces the groups field with a new list and also returns that list. Elements that are
     * equal to one already added are skipped. A parse error stops the loop, and the groups read
     * before it are kept.
     */
    private List<AddressBookGroup> parseGroups(JSONArray jsonArray) {
        groups = new ArrayList<AddressBookGroup>();
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int count = jsonArray.length();
            if (count == 0) {
                return groups;
            }
            for (int i = 0; i < count; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                AddressBookGroup group = mapper.readValue(obj.toString(), AddressBookGroup.class);
                if (!groups.contains(group)) {
                    groups.add(group);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 按各编辑页返回的 resultCode 处理结果
        switch (resultCode) {
            // The image path arrives under "result". A null Bitmap from decodeFile or missing
            // extras throw inside the try block, so they are only logged and the upload is
            // skipped.
            case 1: {
                if (null == intent) {
                    break;
                }
                try {
                    String path = intent.getExtras().getString("result");
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    bitmap = Bitmap.createBitmap(bitmap);
                    photoView.setImageBitmap(bitmap);
                    // Uploads under the same uuid that the submit uses, so the photo is attached
                    // to this contact.
                    uploadPhoto(uuid, path);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            case EDIT_SINGLE_TEXT:
                if (null == intent) {
                    mobileButton.setText(addressBook.tel);
                } else {
                    mobileButton.setText(intent.getStringExtra("name"));
                    addressBook.tel = intent.getStringExtra("name");
                }
                return;

            case 3:// 姓名修改
                if (null == intent) {
                    nameButton.setText(addressBook.name);
                } else {
                    nameButton.setText(intent.getStringExtra("name"));
                    addressBook.name = intent.getStringExtra("name");
                }
                return;

            // A lunar answer shows the lunar text and keeps the solar date in birthdaySimpleView.
            // A solar answer such as "1990-05-17" is shown as "1990年05月17日" and stored as the
            // plain dashed string.
            case 4:// 生日修改
                isLunar = intent.getBooleanExtra("isLunar", false);
                if (isLunar) {
                    lunarView.setText("true");
                    birthdayButton.setText(intent.getStringExtra("birthday"));
                    birthdayText = intent.getStringExtra("solarBirthday");
                    birthdaySimpleView.setText(intent.getStringExtra("solarBirthday"));
                } else {
                    if (null != intent.getStringExtra("birthday")) {
                        lunarView.setText("flase");
                        birthdayButton.setText(
                                intent.getStringExtra("birthday").split("-")[0] + "年" + intent.getStringExtra("birthday").split("-")[1] +
                                        "月" + intent.getStringExtra("birthday").split("-")[2] + "日");
                        birthdayText = intent.getStringExtra("birthday");
                        birthdaySimpleView.setText(intent.getStringExtra("birthday"));
                    }
                }
                return;

            // "M" shows the male label. Any other value, including null, shows the female label,
            // and the raw code is stored.
            case 5:// 性别修改
                if (null == intent) {
                    genderButton.setText(addressBook.gender);
                } else {
                    genderCode = intent.getStringExtra("name");
                    if ("M".equals(genderCode)) {
                        genderButton.setText("男");
                    } else {
                        genderButton.setText("女");
                    }
                    addressBook.gender = intent.getStringExtra("name");
                }
                return;

            case 6:// 邮箱修改
                if (null == intent) {
                    emailButton.setText(addressBook.email);
                } else {
                    emailButton.setText(intent.getStringExtra("name").toString());
                    addressBook.email = intent.getStringExtra("name");
                }
                return;

            case 7:// 公司修改
                if (null == intent) {
                    companyButton.setText(addressBook.company);
                } else {
                    companyButton.setText(intent.getStringExtra("name").toString());
                    addressBook.company = intent.getStringExtra("name");
                }
                return;

            case 8:// 微博
                if (null == intent) {
                    sinaButton.setText(addressBook.sina);
                } else {
                    sinaButton.setText(intent.getStringExtra("name").toString());
                    addressBook.sina = intent.getStringExtra("name");
                }
                return;

            case 9:// 微信
                if (null == intent) {
                    weixinButton.setText(addressBook.weixin);
                } else {
                    weixinButton.setText(intent.getStringExtra("name").toString());
                    addressBook.weixin = intent.getStringExtra("name");
                }
                return;

            // Stores the single relationship id, the joined ids and the joined names, so that the
            // relationship editor, when opened again, receives the latest selection.
            case 11:// 关系修改
                if (null == intent) {
                    relationshipButton.setText(addressBook.relationship);
                } else {
                    relationshipButton.setText(intent.getStringExtra("name").toString());
                    addressBook.relationship = intent.getStringExtra("id");
                    relationshipIds = intent.getStringExtra("ids");
                    relationshipNames = intent.getStringExtra("name");
                }
                return;

            case 100:// idcard
                if (null == intent) {
                    idcardButton.setText(addressBook.idcard);
                } else {
                    idcardButton.setText(intent.getStringExtra("name"));
                    addressBook.idcard = intent.getStringExtra("name");
                }
                return;
        }
    }

    /**
     * Builds a 1:1 crop intent with a 600 by 600 JPEG output written to outputUri, started with
     * request code 5.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX , outputY : 裁剪图片宽高
        intent.putExtra("outputX", 600); //outputX outputY 是裁剪图片宽高
        intent.putExtra("outputY", 600);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // 裁剪后的输出图片类型
        startActivityForResult(intent, 5);
    }

    /**
     * Returns null when the URI cannot be opened. BitmapFactory.decodeStream also returns null for
     * data it cannot decode. The stream is closed in finally whether or not decoding succeeds.
     */
    public final Bitmap loadBitmapFromUri(Uri uri){
        try {
            //从Uri中获取Bitmap对象
            InputStream is = getApplicationContext().getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds an image picker intent with the same 1:1, 600 by 600 crop extras. Because
     * "return-data" is false, the cropped result is asked for as the file at outputUri rather than
     * as inline Bitmap data.
     */
    public Intent getCropImageIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600); //outputX outputY 是裁剪图片宽高
        //图片高和宽 任意耳熟能详的规格都行
        intent.putExtra("outputY", 600);
        //不进行人脸扫描  检测
        intent.putExtra("noFaceDetection", true);
        //是否保留比例
        intent.putExtra("scale", true);
        //是否将数据保留在Bitmap当中
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }

    /**
     * Countly's onStart here and onStop in onStop are kept as a pair so that the session tracking
     * stays balanced.
     */
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The helper is released only if one was acquired. A dialog still showing is dismissed so that
     * it does not outlive its window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            // Release the helper when done, each OpenHelperManager.getHelper()
            // will else up the reference count to stop an memory
            // leak.
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        birthdayPicker = null;
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
