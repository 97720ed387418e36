/*
 * Drives one screen for creating or editing an address-book contact and saving it to a remote
 * service. onCreate binds the views, fills them from the launching intent (or starts a blank
 * AddressBook with a random UUID), then asks the server for that UUID's record. Each editable row
 * opens a child editor, and onActivityResult copies the returned value into both the row's button
 * and addressBook by switching on the result code. Submitting validates the form, derives
 * year/month/day and a core number from the birthday, and posts everything. On success the
 * activity stores the reply in CacheManager, broadcasts a refresh, finishes, and re-fetches the
 * user profile. The photo is chosen separately and uploaded at once, keyed by addressUuid.
 */
package net.syrivik.mima96.activity;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.ui.DateDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.PinyinInitials;
import app.util.RequestParams;
import app.util.StringBodyRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.PointsType;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import app.common.AppConfig;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import cache.CacheManager;
import app.db.Mima96DatabaseHelper;

public class AddressBookAddActivity extends Activity {
    /**
     * Application singleton captured in the constructor; other code here calls
     * CrashApplication.getInstance() directly instead.
     */
    public final CrashApplication app;
    public String className = getClass().getSimpleName();
    public Mima96DatabaseHelper dbHelper;
    public CacheManager addressBookStore;
    public Context hostContext;

    public AddressBook addressBook;

    /**
     * Value of the "from" extra; when it equals "suanyixia", a successful save finishes with a
     * toast instead of returning a result.
     */
    public String sourceAction;
    /**
     * Value of the "from_count_dialog" extra; the text "true" makes a successful save set
     * AppConfig.flagI.
     */
    public String fromCountDialog;
    /**
     * Key of the contact on the server. It is the existing record's id, or a fresh random UUID for
     * a new contact. It is sent both as the form's uuid and with photo uploads.
     */
    public String addressUuid;
    /**
     * Starts true; ajaxSubmitForm clears it when addressBook already has an id, so the success
     * callback calls update instead of save on the local store.
     */
    public boolean isNewRecord;
    public PointsType pointsType;

    public DateDialog lunarHelper;

    /**
     * Request code for the mobile-number editor; the same number, 2, is the result code handled in
     * onActivityResult.
     */
    public static final int EDIT_SINGLE_TEXT = 2;
    public static final int NO_REQUEST_CODE = 0;
    public static final int EXTRA_REQUEST_CODE = 111;
    /**
     * Form number and request code for the ID-card editor. Its value, 100, matches the case 100
     * branch in onActivityResult.
     */
    public static int idcardRequestCode=100;

    /**
     * 请求Code
     */
    // 拍照
    public static final int SELECT_CAMER = 0;
    // 相册
    public static final int SELECT_PICTURE = 1;

    public ImageView photoView;
    public ImageButton backButton;
    public Button nameButton;
    public Button idcardButton;
    public Button genderButton;
    public Button relationshipButton;
    public Button mobileButton;
    public Button emailButton;
    public Button companyButton;
    public Button sinaButton;
    public Button weixinButton;

    public TextView birthdayText;
    public TextView extraTextView;
    public TextView lunarFlagText;
    public TextView birthdaySimpleText;

    public TextView submitText;

    public RelativeLayout nameRow;
    public RelativeLayout mobileRow;
    public RelativeLayout photoRow;
    public RelativeLayout relationshipRow;
    public RelativeLayout genderRow;
    public RelativeLayout idcardRow;
    public RelativeLayout birthdayRow;
    public RelativeLayout emailRow;
    public RelativeLayout companyRow;
    public RelativeLayout sinaRow;
    public RelativeLayout weixinRow;

    public Bitmap photoBitmap;
    /**
     * Birthday state gathered in validateAndSave; the year, month and day keep their previous
     * values (0 at first) when the date text does not split into three parts.
     */
    public boolean isLunarBirthday;
    public int birthDay;
    public int birthMonth;
    public int birthYear;

    public String genderValue;
    public String solarBirthday;

    public String extraString;

    public String imagePath;
    public Uri imageUri;
    public Uri outputUri;

    public Member currentMember;

    public ProgressDialog progressDialog;

    /**
     * hostContext is the activity itself, so every getHostContext call in the callbacks returns
     * this instance.
     */
    public AddressBookAddActivity() {
        this.isNewRecord = true;
        this.dbHelper = null;
        this.hostContext = this;
        app=CrashApplication.getInstance();
    }

    /**
     * Order matters: bindViews must fill the view fields before initFromIntent writes to them, and
     * initFromIntent must set addressUuid before getAddressbook puts it into the request URL.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addzuren);
        currentMember = CrashApplication.getInstance().getCurrentUser();
        bindViews();
        initFromIntent();
        getAddressbook();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ORMLite helper only when one is held, then clears the field so the release
        // happens once.
        if (dbHelper != null) {
            OpenHelperManager.releaseHelper();
            dbHelper = null;
        }

        lunarHelper = null;
        // Dismisses a progress dialog that is still showing so it is not left attached to a
        // destroyed window.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the Countly session for this activity; onStop ends it, so the two calls stay
        // paired.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }


    /**
     * Looks up every view and wires each row's click handler. The handlers read addressBook
     * directly, which relies on initFromIntent having set it to a non-null value before any click.
     */
    public final void bindViews() {
        this.birthdayText = (Button) findViewById(R.id.myBirthdayID);
        this.lunarFlagText = (TextView) findViewById(R.id.is_lunar);
        this.birthdaySimpleText = (TextView) findViewById(R.id.birthdaySmiple);

        this.backButton = (ImageButton) findViewById(R.id.addressBookBackID);

        this.nameButton = (Button) findViewById(R.id.myNameID);
        this.genderButton = (Button) findViewById(R.id.mySexID);
        this.relationshipButton = (Button) findViewById(R.id.myRelationshipID);
        this.mobileButton = (Button) findViewById(R.id.myMobilephoneID);
        // Sets the phone input type on the mobile field.
        this.mobileButton.setInputType(InputType.TYPE_CLASS_PHONE);
        this.idcardButton = (Button) findViewById(R.id.myIdcardID);
        this.emailButton = (Button) findViewById(R.id.myEmailID);
        this.companyButton = (Button) findViewById(R.id.myCompanyID);
        this.sinaButton = (Button) findViewById(R.id.mySinaID);
        this.weixinButton = (Button) findViewById(R.id.myWeixinID);

        this.photoView = (ImageView) findViewById(R.id.myPhotoID);

        this.submitText = (TextView) findViewById(R.id.addressbook_submit_btn);
        // DateDialog is given the three birthday views: the displayed date, the lunar flag text
        // and the plain solar date.
        this.lunarHelper = DateDialog.showWithViews(this.hostContext, this.birthdayText, this.lunarFlagText, this.birthdaySimpleText);
        this.mobileRow = (RelativeLayout) findViewById(R.id.editMobilephone);
        this.idcardRow = (RelativeLayout) findViewById(R.id.editIdcard);
        this.nameRow = (RelativeLayout) findViewById(R.id.editName);
        this.photoRow = (RelativeLayout) findViewById(R.id.editPhoto);
        this.relationshipRow = (RelativeLayout) findViewById(R.id.editRelationship);
        this.genderRow = (RelativeLayout) findViewById(R.id.editSex);
        this.companyRow = (RelativeLayout) findViewById(R.id.editCompany);
        this.birthdayRow = (RelativeLayout) findViewById(R.id.editBirthday);
        this.emailRow = (RelativeLayout) findViewById(R.id.editEmail);
        this.sinaRow = (RelativeLayout) findViewById(R.id.editSina);
        this.weixinRow = (RelativeLayout) findViewById(R.id.editWeixin);

        // Each editor row follows one pattern: "form" tells the editor which field it edits,
        // "member" carries the current value, and the request code equals the form number.
        // Example: the name row sends form 3 with addressBook.name.
        this.mobileRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent comeIntent = new Intent(AddressBookAddActivity.this, EditAddressBookActivity.class);
                comeIntent.putExtra("form", 2);
                comeIntent.putExtra("member", addressBook.tel);
                startActivityForResult(comeIntent, EDIT_SINGLE_TEXT);
            }
        });

        this.idcardRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent comeIntent = new Intent(AddressBookAddActivity.this, EditAddressBookActivity.class);
                comeIntent.putExtra("form", idcardRequestCode);
                comeIntent.putExtra("member", addressBook.idcard);
                startActivityForResult(comeIntent, idcardRequestCode);
            }
        });

        this.nameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent comeIntent = new Intent(AddressBookAddActivity.this, EditAddressBookActivity.class);
                comeIntent.putExtra("form", 3);
                comeIntent.putExtra("member", addressBook.name);
                startActivityForResult(comeIntent, 3);
            }
        });

        // Birthday uses a separate dialog activity. Its reply is handled in case 4 of
        // onActivityResult through the isLunar, birthday and solarBirthday extras.
        this.birthdayRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent comeIntent = new Intent(AddressBookAddActivity.this, BirthdayDialogActivity.class);
                comeIntent.putExtra("form", 4);
                comeIntent.putExtra("member", addressBook.birthday);
                startActivityForResult(comeIntent, 4);
            }
        });


        this.genderRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gender is picked in a local dialog, not a child activity. The first entry stores
                // "M" and the second stores "F" on addressBook, while the button shows the chosen
                // label.
                final String[] genders = {"男", "女"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostContext(AddressBookAddActivity.this));
                builder.setTitle(AddressBookAddActivity.this.getString(R.string.member_select));
                builder.setItems(genders, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        genderButton.setText(genders[which]);
                        addressBook.gender = which == 0 ? "M" : "F";
                    }
                });
                builder.create().show();
            }
        });


        this.emailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent comeIntent = new Intent(AddressBookAddActivity.this, EditAddressBookActivity.class);
                comeIntent.putExtra("form", 6);
                comeIntent.putExtra("member", addressBook.email);
                startActivityForResult(comeIntent, 6);
            }
        });

        this.companyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent comeIntent = new Intent(AddressBookAddActivity.this, EditAddressBookActivity.class);
                comeIntent.putExtra("form", 7);
                comeIntent.putExtra("member", addressBook.company);
                startActivityForResult(comeIntent, 7);
            }
        });

        this.sinaRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent comeIntent = new Intent(AddressBookAddActivity.this, EditAddressBookActivity.class);
                comeIntent.putExtra("form", 8);
                comeIntent.putExtra("member", addressBook.sina);
                startActivityForResult(comeIntent, 8);
            }
        });

        this.weixinRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent comeIntent = new Intent(AddressBookAddActivity.this, EditAddressBookActivity.class);
                comeIntent.putExtra("form", 9);
                comeIntent.putExtra("member", addressBook.weixin);
                startActivityForResult(comeIntent, 9);
            }
        });

        this.relationshipRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent comeIntent = new Intent(AddressBookAddActivity.this, EditRelationshipActivity.class);
                comeIntent.putExtra("form", 11);
                comeIntent.putExtra("member", addressBook.relationship);
                startActivityForResult(comeIntent, 11);
            }
        });

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressBookAddActivity.this.finish();
            }
        });

        this.submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressBookAddActivity.this.validateAndSave();
            }
        });

        // Registers photoView with the application before opening the picker. The picker's reply
        // comes back with result code 1 and a file path in the "result" extra.
        this.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashApplication.getInstance().setView(photoView);
                Intent comeIntent = new Intent(getHostContext(AddressBookAddActivity.this), SelectCameraActivity.class);
                comeIntent.putExtra("flag", SELECT_PICTURE);
                startActivityForResult(comeIntent, SELECT_PICTURE);
            }
        });
    }


    /**
     * Returns null when the content resolver cannot open the URI; BitmapFactory may also return
     * null for data it cannot decode.
     */
    public final Bitmap loadBitmapFromUri(Uri uri) {
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(getApplicationContext().getContentResolver().openInputStream(uri));
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each of the three branches leaves addressBook and addressUuid non-null. A passed-in record
     * keeps its own id, or gets a random UUID when it has none. A missing bundle or a missing
     * record both start a blank AddressBook.
     */
    public final void initFromIntent() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.sourceAction = bundle.getString("from");
            this.fromCountDialog = bundle.getString("from_count_dialog");
            this.addressBook = (AddressBook) bundle.getSerializable("addressBook");
            if (this.addressBook != null) {
                if (this.addressBook.id == null) {
                    this.addressUuid = String.valueOf(UUID.randomUUID().toString());
                } else {
                    this.addressUuid = this.addressBook.id;
                }
                this.isLunarBirthday = this.addressBook.isLunar;
                // The lunar flag is kept as the text "true" or "false" in a view; validateAndSave
                // reads it back with Boolean.parseBoolean.
                this.lunarFlagText.setText(String.valueOf(this.isLunarBirthday));
                this.nameButton.setText(this.addressBook.name);
                this.genderButton.setText(this.addressBook.getGenderName());
                this.mobileButton.setText(this.addressBook.tel);
                this.idcardButton.setText(this.addressBook.idcard);
                this.relationshipButton.setText(this.addressBook.getRelationshipName());
                this.emailButton.setText(this.addressBook.email);
                this.companyButton.setText(this.addressBook.company);
                this.sinaButton.setText(this.addressBook.sina);
                this.weixinButton.setText(this.addressBook.weixin);

                // birthdaySimpleText always holds the solar date, while birthdayText shows the
                // lunar text for lunar birthdays and the solar date otherwise.
                birthdaySimpleText.setText(addressBook.getBirthday());
                if (addressBook.isLunar) {
                    birthdayText.setText(addressBook.lunarbirthday);
                } else {
                    birthdayText.setText(addressBook.getBirthday());
                }

                // The options and listener are field initializers, so they already exist when
                // onCreate runs this.
                imageLoader.displayImage(this.addressBook.getPhoto(), this.photoView, displayOptions, sessionStore);
            } else {
                this.addressUuid = String.valueOf(UUID.randomUUID().toString());
                this.addressBook = new AddressBook();
            }
        } else {
            this.addressUuid = String.valueOf(UUID.randomUUID().toString());
            this.addressBook = new AddressBook();
        }
    }

    /**
     * Called when the screen was opened with "suanyixia": shows the saved toast and closes without
     * setting a result.
     */
    public final void showSuccessAndFinish() {
        ToastUtil.showCenterToast(hostContext, this.getString(R.string.address_book_succeed_save));
        finish();
    }

    /**
     * Checks name, gender and birthday in that order and stops at the first blank one with a
     * toast. Only after the email check passes does it copy the form into addressBook, show the
     * progress dialog and submit.
     */
    public void validateAndSave() {
        if (this.nameButton.getText().toString().trim().length() == 0) {
            Toast.makeText(this.hostContext, this.getString(R.string.member_nam), Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.genderButton.getText().toString().trim().length() == 0) {
            Toast.makeText(this.hostContext, this.getString(R.string.my_info_gender_not_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.birthdayText.getText().toString().trim().length() == 0) {
            Toast.makeText(this.hostContext, this.getString(R.string.address_book_null_birthday), Toast.LENGTH_SHORT).show();
            return;
        }

        // Email is optional. A non-empty value must match the pattern in full; the check and the
        // saved value both use the trimmed text.
        if (this.emailButton.getText().toString().length() != 0 && !Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(this.emailButton.getText().toString().trim()).matches()) {
            ToastUtil.showCenterToast(this.hostContext, this.getString(R.string.reg_email_error));
        } else {
            // The store is created here, before submitting, because the success callback of
            // ajaxSubmitForm saves or updates through it.
            this.addressBookStore = new CacheManager(hostContext);
            if (this.addressBook == null) {
                this.addressBook = new AddressBook();
            }
            this.addressBook.name = this.nameButton.getText().toString().trim();
            this.addressBook.tel = this.mobileButton.getText().toString().trim();
            this.addressBook.idcard = this.idcardButton.getText().toString().trim();

            this.addressBook.email = this.emailButton.getText().toString().trim();
            this.addressBook.company = this.companyButton.getText().toString().trim();
            this.addressBook.sina = this.sinaButton.getText().toString().trim();
            this.addressBook.weixin = this.weixinButton.getText().toString().trim();
            // Pinyin initials come from the same trimmed name that is stored.
            this.addressBook.pinyin = PinyinInitials.getInitial(this.nameButton.getText().toString().trim());

            // The solar date comes from birthdaySimpleText and falls back to the displayed
            // birthday text when that is blank.
            String isLunarString = this.lunarFlagText.getText().toString();
            String isSolarString = this.birthdaySimpleText.getText().toString();
            if (StringUtils.isBlank(isSolarString)) {
                isSolarString = this.birthdayText.getText().toString();
            }

            // Expects yyyy-MM-dd. Example: "1990-05-17" splits into three parts, giving year 1990,
            // month 5, day 17. A part that is not a number makes parseInt throw.
            if (isSolarString != null && isSolarString.split("-").length == 3) {
                String year = isSolarString.split("-")[0];
                String month = isSolarString.split("-")[1];
                String day = isSolarString.split("-")[2];

                this.birthYear = Integer.parseInt(year);
                this.birthMonth = Integer.parseInt(month);
                this.birthDay = Integer.parseInt(day);
            }
            this.addressBook.year = this.birthYear;
            this.addressBook.month = this.birthMonth;
            this.addressBook.day = this.birthDay;
            // A blank flag means solar. Otherwise the flag is parsed, and any text other than
            // "true" (ignoring case) counts as solar. In every branch birthday and nbirthday take
            // the solar date, and g0 is the core number of getBirthday2(). Only the lunar branch
            // also stores the displayed text as lunarbirthday.
            if (StringUtils.isBlank(isLunarString)) {
                this.addressBook.isLunar = false;
                this.addressBook.nbirthday = isSolarString;
                this.addressBook.birthday = isSolarString;
                if (isSolarString != null) {
                    BirthNumerology birthNumerology = new BirthNumerology(this.addressBook.getBirthday2());
                    this.addressBook.g0 = birthNumerology.getCoreNumber();
                }
            } else {
                this.addressBook.isLunar = Boolean.parseBoolean(isLunarString);
                if (this.addressBook.isLunar) {
                    this.addressBook.nbirthday = isSolarString;
                    this.addressBook.lunarbirthday = this.birthdayText.getText().toString();
                    this.addressBook.birthday = isSolarString;
                    if (isSolarString != null) {
                        BirthNumerology birthNumerology = new BirthNumerology(this.addressBook.getBirthday2());
                        this.addressBook.g0 = birthNumerology.getCoreNumber();
                    }
                } else {
                    this.addressBook.nbirthday = isSolarString;
                    this.addressBook.birthday = isSolarString;
                    if (isSolarString != null) {
                        BirthNumerology birthNumerology = new BirthNumerology(this.addressBook.getBirthday2());
                        this.addressBook.g0 = birthNumerology.getCoreNumber();
                    }
                }
            }

            // The dialog is shown before the request so both callbacks of ajaxSubmitForm find it
            // and can dismiss it.
            showDialg();
            ajaxSubmitForm();
        }
    }

    /**
     * Sends a multipart POST holding the contact's uuid and the image file. This runs straight
     * after picking, independent of the form submit, so the photo is keyed by addressUuid even
     * before the record is saved.
     */
    public final void uploadPhoto(String uid, String photoPath) {
        RequestParams params = new RequestParams();
        params.put("uuid", "" + uid);
        File new_file = new File(photoPath);
        params.putFile("file", new_file);
        String addUrl = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/addressbook/uploadPhoto");

        StringBodyRequest request = new StringBodyRequest(Request.Method.POST, params, addUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("str=", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.has("photo") && !data.isNull("photo")) {

                            // A non-blank photo value that does not start with "http" is treated
                            // as a path and prefixed with the image host. Any other value is
                            // displayed as given.
                            if (StringUtils.isNotBlank(data.getString("photo")) && !data.getString("photo").startsWith("http")) {
                                ImageLoader.getInstance().displayImage("https://oss.app.example" + data.getString("photo"), photoView);
                            } else {
                                ImageLoader.getInstance().displayImage(data.getString("photo"), photoView);
                            }

                            ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.mimaku_succeed_replace));
                        } else {
                            ToastUtil.showCenterToast(getHostContext(AddressBookAddActivity.this).getApplicationContext(), getString(R.string.mimaku_defeat_replace));
                        }

                    } else {
                        // A non-zero code shows the server's message. A JSON error in the reply
                        // falls to the catch below and shows the replace-failed toast.
                        Toast.makeText(getHostContext(AddressBookAddActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(getHostContext(AddressBookAddActivity.this).getApplicationContext(), getString(R.string.mimaku_defeat_replace));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // 60-second timeout, one retry, backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * Switches on resultCode, not requestCode, so every child screen must set a result code equal
     * to its field's form number. RESULT_OK (-1) and RESULT_CANCELED (0) fall through to the
     * default case and change nothing.
     */
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {

            // Photo picker reply. The decoded file is shown and uploaded. A file that cannot be
            // decoded makes createBitmap throw, which the catch only logs.
            case 1:
                if (data != null) {
                    try {
                        String path = data.getExtras().getString("result");
                        Bitmap decoded = BitmapFactory.decodeFile(path);
                        Bitmap bitmap = Bitmap.createBitmap(decoded);
                        photoView.setImageBitmap(bitmap);
                        uploadPhoto(addressUuid, path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Text editors share one contract: with no data the button is reset to the stored
            // value; otherwise the "name" extra goes into both the button and addressBook.
            case 2:
                if (data == null) {
                    this.mobileButton.setText(this.addressBook.tel);
                } else {
                    this.mobileButton.setText(data.getStringExtra("name"));
                    this.addressBook.tel = data.getStringExtra("name");
                }
                break;

            case 3:
                if (data == null) {
                    this.nameButton.setText(this.addressBook.name);
                } else {
                    this.nameButton.setText(data.getStringExtra("name"));
                    this.addressBook.name = data.getStringExtra("name");
                }
                break;

            // Birthday reply. It reads the extras from data without checking it for null.
            case 4:
                this.isLunarBirthday = data.getBooleanExtra("isLunar", false);
                // Lunar: the "birthday" extra is the lunar text to display, and "solarBirthday" is
                // the yyyy-MM-dd date used for saving.
                if (this.isLunarBirthday) {
                    this.lunarFlagText.setText("true");
                    this.birthdayText.setText(data.getStringExtra("birthday"));
                    this.solarBirthday = data.getStringExtra("solarBirthday");

                    this.birthdaySimpleText.setText(data.getStringExtra("solarBirthday"));
                } else {
                    // Solar: "birthday" is yyyy-MM-dd and is displayed in year/month/day form,
                    // e.g. "1990-05-17" becomes "1990年05月17日". The flag text written here is not
                    // "true", so validateAndSave parses it as false. A null birthday leaves
                    // everything unchanged.
                    if (data.getStringExtra("birthday") != null) {
                        this.lunarFlagText.setText("flase");
                        this.birthdayText.setText(data.getStringExtra("birthday").split("-")[0] + "年" + data.getStringExtra("birthday").split("-")[1] + "月" + data.getStringExtra("birthday").split("-")[2] + "日");
                        this.solarBirthday = data.getStringExtra("birthday");

                        this.birthdaySimpleText.setText(data.getStringExtra("birthday"));
                    }
                }
                break;

            // Gender as a result code: "M" shows the first label and any other value shows the
            // second, while the raw value is stored.
            case 5:
                if (data == null) {
                    this.genderButton.setText(this.addressBook.gender);
                } else {
                    this.genderValue = data.getStringExtra("name");
                    if ("M".equals(this.genderValue)) {
                        this.genderButton.setText("男");
                    } else {
                        this.genderButton.setText("女");
                    }
                    this.addressBook.gender = data.getStringExtra("name");
                }
                break;

            case 6:
                if (data == null) {
                    this.emailButton.setText(this.addressBook.email);
                } else {
                    this.emailButton.setText(data.getStringExtra("name").toString());
                    this.addressBook.email = data.getStringExtra("name");
                }
                break;
            case 7:
                if (data == null) {
                    this.companyButton.setText(this.addressBook.company);
                } else {
                    this.companyButton.setText(data.getStringExtra("name").toString());
                    this.addressBook.company = data.getStringExtra("name");
                }
                break;

            case 8:
                if (data == null) {
                    this.sinaButton.setText(this.addressBook.sina);
                } else {
                    this.sinaButton.setText(data.getStringExtra("name").toString());
                    this.addressBook.sina = data.getStringExtra("name");
                }
                break;

            case 9:
                if (data == null) {
                    this.weixinButton.setText(this.addressBook.weixin);
                } else {
                    this.weixinButton.setText(data.getStringExtra("name").toString());
                    this.addressBook.weixin = data.getStringExtra("name");
                }
                break;

            // ID-card reply; 100 equals idcardRequestCode, the form number the ID-card row sends.
            case 100:
                if (data == null) {
                    this.idcardButton.setText(this.addressBook.idcard);
                } else {
                    this.idcardButton.setText(data.getStringExtra("name"));
                    this.addressBook.idcard = data.getStringExtra("name");
                }
                break;

            // Relationship shows the returned "name" but stores the returned "id", so
            // addressBook.relationship holds the identifier sent to the server.
            case 11:
                if (data == null) {
                    this.relationshipButton.setText(this.addressBook.relationship);
                } else {
                    this.relationshipButton.setText(data.getStringExtra("name").toString());
                    this.addressBook.relationship = data.getStringExtra("id");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Asks a crop activity for a square 600x600 JPEG written to outputUri. The request code is 5,
     * but onActivityResult switches on the result code.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 5);
    }

    /**
     * Returns result code 1 with the record under the "addressbook" extra, then closes.
     */
    public void toDetail(AddressBook addressBook2) {
        Intent intent = new Intent();
        intent.putExtra("addressbook", addressBook2);
        // 设置返回码和返回携带的数据
        setResult(1, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public static int getIdcardRequestCode() {
        return idcardRequestCode;
    }

    /**
     * Forces fontScale to 1.0 so the system font-size setting does not resize this screen.
     * Example: a device at 1.3 is reset to 1.0 before resources are returned.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }


    public final int mainRequestCode = 1007;

    /**
     * Builds the create form from addressBook and the current member. Every nullable text field is
     * sent as "" rather than omitted.
     */
    public void ajaxSubmitForm() {
        String endpoints = "https://api.app.example/apiv3/app/a2i/addressbook/create";
        String addUrl = UrlBuilder.appendAppParams(endpoints);
        Map<String, String> mapParam = new HashMap<>();

        mapParam.put("year", String.valueOf(this.addressBook.year));
        mapParam.put("month", String.valueOf(this.addressBook.month));
        mapParam.put("day", String.valueOf(this.addressBook.day));
        mapParam.put("is_lunar", String.valueOf(this.addressBook.isLunar));
        // currentMember is read in onCreate, so this needs a logged-in user.
        mapParam.put("uid", String.valueOf(this.currentMember.getId()));
        mapParam.put("username", String.valueOf(this.currentMember.getUsername()));

        // A blank id means a new contact, sent under addressUuid with isNewRecord left true. An
        // existing id is sent instead and marks the save as an update.
        if (StringUtils.isBlank(this.addressBook.id)) {
            mapParam.put("uuid", this.addressUuid);
        } else {
            mapParam.put("uuid", this.addressBook.id);
            this.isNewRecord = false;
        }

        mapParam.put("name", this.addressBook.name == null ? "" : this.addressBook.name);
        mapParam.put("pinyin", this.addressBook.pinyin == null ? "" : this.addressBook.pinyin);
        mapParam.put("tel", this.addressBook.tel == null ? "" : this.addressBook.tel);
        mapParam.put("idcard", this.addressBook.idcard == null ? "" : this.addressBook.idcard);
        mapParam.put("relationship", this.addressBook.relationship == null ? "" : this.addressBook.relationship);
        mapParam.put("gender", this.addressBook.gender == null ? "" : this.addressBook.gender);
        mapParam.put("company", this.addressBook.company == null ? "" : this.addressBook.company);
        mapParam.put("email", this.addressBook.email == null ? "" : this.addressBook.email);
        mapParam.put("sina", this.addressBook.sina == null ? "" : this.addressBook.sina);
        mapParam.put("weixin", this.addressBook.weixin == null ? "" : this.addressBook.weixin);
        mapParam.put("source", "Android");

        // An AuthRequest is built with the form and the "addressbook_create" tag; its onSuccess
        // and onError overrides handle the reply.
        new AuthRequest(this.hostContext, Request.Method.POST, addUrl, "addressbook_create", mapParam, "", false) {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.i("TAG", response);
                    // The dialog is dismissed before parsing, so it closes even if the reply
                    // cannot be read.
                    if (getProgressDialog(AddressBookAddActivity.this) != null && getProgressDialog(AddressBookAddActivity.this).isShowing()) {
                        getProgressDialog(AddressBookAddActivity.this).dismiss();
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Unknown server fields are ignored so extra properties in the reply do
                        // not fail the mapping.
                        ObjectMapper dataMapper = new ObjectMapper();
                        dataMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        AddressBook savedAddressBook = dataMapper.readValue(data.toString(), AddressBook.class);

                        // The server's copy, not the edited one, goes into the local store, as
                        // save for new contacts and update for existing ones.
                        if (AddressBookAddActivity.this.isNewRecord) {
                            AddressBookAddActivity.this.addressBookStore.save(savedAddressBook);
                        } else {
                            AddressBookAddActivity.this.addressBookStore.update(savedAddressBook);
                        }
                        if ("true".equals(AddressBookAddActivity.this.fromCountDialog)) {
                            AppConfig.flagI = true;
                        }
                        Intent intent = new Intent();
                        // Tells any registered receiver of "action.add_refresh" that the contact
                        // list changed.
                        intent.setAction("action.add_refresh");
                        AddressBookAddActivity.this.sendBroadcast(intent);

                        // When opened with "suanyixia" the screen finishes without a result.
                        // Otherwise it returns result code 1 with the locally edited addressBook,
                        // not the server copy savedAddressBook.
                        if ("suanyixia".equals(AddressBookAddActivity.this.sourceAction)) {
                            AddressBookAddActivity.finishSuccessfully(AddressBookAddActivity.this);
                        } else {
                            ToastUtil.showCenterToast(AddressBookAddActivity.getHostContext(AddressBookAddActivity.this), AddressBookAddActivity.this.getString(R.string.save_success));
                            AddressBookAddActivity.this.toDetail(AddressBookAddActivity.this.addressBook);
                        }
                        // Refreshes the stored user profile after the screen has been told to
                        // finish; its reply does not touch this activity's views.
                        AddressBookAddActivity.this.getServerUser();
                    } else {
                        // A non-zero code leaves the screen open with the server's message, so the
                        // user can correct the form and submit again.
                        Toast.makeText(AddressBookAddActivity.getHostContext(AddressBookAddActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                // On a network error the dialog is dismissed and a generic failure toast is shown.
                if (getProgressDialog(AddressBookAddActivity.this) != null && getProgressDialog(AddressBookAddActivity.this).isShowing()) {
                    getProgressDialog(AddressBookAddActivity.this).dismiss();
                }
                Toast.makeText(AddressBookAddActivity.getHostContext(AddressBookAddActivity.this), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Reuses a single ProgressDialog and skips showing it when the activity is already finishing.
     */
    public void showDialg() {
        if (!this.isFinishing()) {
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this);
            }
            this.progressDialog.setMessage(AddressBookAddActivity.this.getString(R.string.input_submiting));
            this.progressDialog.show();
        }
    }

    /**
     * Does nothing without a network. Otherwise it fetches the full member record for the
     * application's uid and stores its "user" JSON under "LOCAL_USER_INFOS".
     */
    public void getServerUser() {
        if (!NetworkUtils.isNetworkAvailable(this.hostContext)) {
            return;
        }
        // 请求服务端信息
        CrashApplication application = CrashApplication.getInstance();
        String getUrl = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/uc/member/info/v9/getFull/" + application.getUid());

        new AuthRequest(getApplicationContext(),
                Request.Method.GET, getUrl,
                "add_getFull", false) {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject objJSON = new JSONObject(response);
                    JSONObject dataJSON = objJSON.getJSONObject("data");
                    String user = dataJSON.getString("user");
                    // When the reply carries a non-null isSubcompanyDeputy, that flag is merged
                    // into the user object before it is stored.
                    if (!dataJSON.isNull("isSubcompanyDeputy")) {
                        JSONObject userJson = dataJSON.getJSONObject("user");
                        userJson.put("isSubcompanyDeputy", dataJSON.getBoolean("isSubcompanyDeputy"));
                        user = userJson.toString();
                    }
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        };
    }

    /**
     * Loads the server's record for addressUuid. When the item has an "id", it replaces
     * addressBook but refreshes only the mobile and ID-card buttons; the other buttons keep the
     * intent's values. The id gained this way makes a later submit an update.
     */
    public void getAddressbook() {
        if (!NetworkUtils.isNetworkAvailable(this.hostContext)) {
            return;
        }
        // 请求服务端信息
        CrashApplication application = CrashApplication.getInstance();
        String getUrl = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/addressbook/get/" + application.getUid() + "/" + addressUuid);

        new AuthRequest(getApplicationContext(),
                Request.Method.GET, getUrl,
                "add_getFull", false) {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject objJSON = new JSONObject(response);
                    if (objJSON.getInt("code") == 0) {
                        JSONObject dataJSON = objJSON.getJSONObject("data");
                        JSONObject itemJSON = dataJSON.getJSONObject("item");
                        if (itemJSON.has("id")) {
                            ObjectMapper dataMapper = new ObjectMapper();
                            dataMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            addressBook = dataMapper.readValue(itemJSON.toString(), AddressBook.class);
                            mobileButton.setText(addressBook.tel);
                            idcardButton.setText(addressBook.idcard);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        };
    }

    /**
     * Shows a loading image while fetching and a placeholder for empty or failed URIs, caching in
     * memory and on disk.
     */
    public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.loading)
            .showImageForEmptyUri(R.drawable.placeholder)
            .showImageOnFail(R.drawable.placeholder)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();


    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener sessionStore = new FadeInDisplayListener();

    /**
     * Builds, but does not start, an image-pick intent with square 600x600 crop extras that writes
     * a JPEG to outputUri instead of returning the data inline.
     */
    public Intent getCropImageIntent() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);

        intent.putExtra("output", outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }

    /**
     * Static accessors that give the anonymous listener and request classes access to this
     * activity's fields.
     */
    public static ImageView getPhotoView(AddressBookAddActivity addressBookAddActivity) {
        return addressBookAddActivity.photoView;
    }

    public static Button getGenderButton(AddressBookAddActivity addressBookAddActivity) {
        return addressBookAddActivity.genderButton;
    }

    public static Button getIdcardButton(AddressBookAddActivity addressBookAddActivity) {
        return addressBookAddActivity.idcardButton;
    }

    public static Button getMobileButton(AddressBookAddActivity addressBookAddActivity) {
        return addressBookAddActivity.mobileButton;
    }

    public static Context getHostContext(AddressBookAddActivity addressBookAddActivity) {
        return addressBookAddActivity.hostContext;
    }

    public static ProgressDialog getProgressDialog(AddressBookAddActivity addressBookAddActivity) {
        return addressBookAddActivity.progressDialog;
    }

    /**
     * Delegates to showSuccessAndFinish: success toast, then finish without a result.
     */
    public static void finishSuccessfully(AddressBookAddActivity addressBookAddActivity) {
        addressBookAddActivity.showSuccessAndFinish();
    }
}
