/*
 * Shows one course activity: it fetches the detail JSON, fills the header views, renders the
 * course and guide descriptions as styled HTML in WebViews, and loads the cover from a local file
 * or a background download. onCreate runs initView before bindEvents, because the listeners read
 * the view fields, and then starts the detail and red-packet status requests. Most later actions
 * read the course field that the detail reply fills. Enrolling from the button passes through
 * certification, phone and contact checks before dialog() offers the enrollment types. The
 * activeDialog, qrDialog and dialogView fields are shared by the popups, so the popup built most
 * recently owns them.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.line.Line;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.AppConfig;
import app.common.DateUtils;
import app.common.ImageRecycler;
import app.enums.LoginType;
import qrcode.QrCodeUtil;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;
import app.util.SystemUtils;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.GuidesNew;
import net.syrivik.mima96.domain.HongbaoRecord;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

public class ActivityDetailNewActivity extends Activity{

    /**
     * Set and closed by downloadCover, which opens a second stream of the cover URL into
     * inputStream and copies it through fileOutputStream into coverFile.
     */
    public InputStream inputStream;
    public FileOutputStream fileOutputStream;

    public LinearLayout activityDetailLl;
    public WebView contentWebView;
    public TextView className, classTeacher;
    public TextView timeTv,placeTv,hotalTv,moneyTv,phoneTv;
    public RelativeLayout courseBtnRel;
    public ImageView classImg;
    public Button enrollBtn;
    public ImageView hongbaoImg, courseQr, shareInfor;
    public ImageButton backBtn;
    public RelativeLayout timeRow, mapRow, hotelRow, enrollRow,phoneRow;
    /**
     * address is the course address that the map row uses. from is the launch extra, and the value
     * tixi keeps the enrollment bar hidden.
     */
    public String content,address = "",from;
    public View dialogView;
    public AlertDialog activeDialog;
    /**
     * enrollType records the row picked in the enroll dialog: 1 new, 2 review, 3 volunteer, 4
     * gohome. activityId is the id from the intent extra or from the passed course.
     */
    public int enrollType = 1,activityId;
    /**
     * Link that the hotel row opens with an ACTION_VIEW intent. When it is blank, the row only
     * shows the no-hotel toast.
     */
    public String enrollmentAddress;
    public String cityName = "";
    /**
     * Copied from course by loadActivityDetail. dialog() compares feeReview with zero and prints
     * feeGohome, so each must be non-null whenever its row is visible.
     */
    public BigDecimal fee,feeReview,feeGohome;
    /**
     * Shared image loader, used only as the last fallback for showing the cover.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * loadCallback is passed to displayImage as its DisplayImageOptions, and imageOptions is
     * passed as its loading listener, the reverse of what the names suggest.
     */
    public DisplayImageOptions loadCallback;
    public ImageLoadingListener imageOptions = new FadeInDisplayListener();
    /**
     * Static handle to the live activity, set in onCreate and cleared in onDestroy.
     */
    public static ActivityDetailNewActivity instance;
    public Course course;
    public TextView classIntro, teacherIntro ;
    public WebView guideWebView1, guideWebView2, guideWebView3, guideWebView4;
    public PopupWindow popup = null;
    public LayoutInflater inflater;
    public int screenWidth,screenHeight;
    public Context context;
    /**
     * Local cache file for the cover, named after the last path segment of the cover path.
     */
    public File coverFile;
    public TextView teacherTitle1, teacherTitle2, teacherTitle3, teacherTitle4;
    public String phone = "";
    /**
     * Request code for the storage permission prompt. onRequestPermissionsResult matches it before
     * calling share().
     */
    public int permissionRequestCode = 1;
    /**
     * Single progress dialog that showDialg reuses and that the request callbacks dismiss.
     */
    public ProgressDialog progressDialog;
    public int memberId;
    /**
     * Guides already shown. Each showGuides call clears it first, then uses it to skip duplicates.
     */
    public List<GuidesNew> guides = new ArrayList<GuidesNew>();
    public String guideHtml;
    public ProgressBar progressBar;
    public FrameLayout frameLayout;
    /**
     * Row picked in the phone dialog: 1 dials the first number and 2 dials the second.
     */
    public int phoneChoice = 1;
    /**
     * Filled by a successful grab. Once it is set, the red-packet icon reopens dialogs2 with
     * hongbaoStatus instead of sending another grab.
     */
    public HongbaoRecord hongbaoRecord;
    public int hongbaoStatus;
    /**
     * Shared by showQrcode and showWxBindDialog, so it refers to whichever of the two dialogs was
     * built last.
     */
    public AlertDialog qrDialog;
    public Button btnCommit, btnCancel;
    public View wxDialogView;
    /**
     * Set to true by onWeixinAuthorized when WeChat authorization starts.
     */
    public boolean bindingWeixin = false;

    // Removes the inline style attribute from every <img> tag of the given html.
    public static  String getStr(String string){
        String [] pieces=string.split("<img");
        String html = "";
        // Piece 0 is the text before the first <img and is kept as it is. Each later piece is the
        // tail of one tag, so the split text "<img" is put back in front of it. Example: '<p>a<img
        // style="w:1" src="x">' becomes '<p>a<img  src="x">'.
        for (int i = 0; i < pieces.length; i++) {
            if(i!=0){
                // Only the part up to the first '>' is searched, so a style attribute later in the
                // text is left alone and only the first style in a tag is removed. Each piece must
                // contain '>', because indexOf otherwise returns -1 and substring throws.
                int styleIndex=pieces[i].substring(0, pieces[i].indexOf(">")).indexOf("style=\"");
                if(styleIndex!=-1){
                    String afterStyle=pieces[i].substring(styleIndex+7);
                    // contentIndex is measured inside afterStyle, so contentIndex+1 on the same
                    // tail lands just past the closing quote of the style value.
                    int contentIndex=afterStyle.indexOf("\"");
                    // The kept text is everything before 'style="' plus everything after its
                    // closing quote. styleIndex+7 skips the seven characters of 'style="'.
                    String stripped=pieces[i].substring(0,styleIndex)+pieces[i].substring(styleIndex+7).substring(contentIndex+1);
                    pieces[i]="<img"+stripped;
                }
                else{
                   // A tag without a style gets its '<img' back unchanged.
                   pieces[i] = "<img" + pieces[i];
                }
                html = html + pieces[i];
            } else {
                // html starts from piece 0, and each rebuilt tag piece is appended after it in
                // order.
                html = pieces[0];
            }
        }
        return html;
    }

    /**
     * Sets the list's height to the sum of its rows' natural heights plus the dividers between
     * them, so the list itself does not need to scroll. With a null adapter the height is left
     * unchanged.
     */
    public final void setListViewHeight(ListView listView) {
        Adapter listadapter = listView.getAdapter();
        if (listadapter == null) {
            return;
        }
        int totleheight = 0;
        // Each row is built through the adapter and measured with measure(0, 0), which passes
        // UNSPECIFIED specs so the row reports its natural height.
        for (int i = 0; i < listadapter.getCount(); ++i) {
            View listItem = listadapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totleheight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // count rows have count-1 dividers between them. Example: three rows of 100 px with a 2 px
        // divider give 304.
        params.height = totleheight + (listView.getDividerHeight() * (listadapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Attaches every click handler of the detail screen. It reads the view fields, so initView
     * must have run first.
     */
    public void bindEvents() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A screen launched with the splashactivity extra opens MainActivity before
                // finishing, so going back lands on the main screen.
                if ("splashactivity".equals(getIntent().getStringExtra("splashactivity"))) {
                    Intent intent=new Intent(ActivityDetailNewActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });

        mapRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation needs both an address and a city. A blank address, a blank city, or
                // an address containing 线上 all show the same toast. Any other address opens
                // ActivityDetailMapActivity with the place and city extras.
                if (StringUtils.isNotBlank(address) && StringUtils.isNotBlank(cityName)) {
                    if (address.contains("线上")) {
                        ToastUtil.showCenterToast(context, "线上课程暂不支持地图导航");
                        return;
                    }
                    Intent intent = new Intent(context, ActivityDetailMapActivity.class);
                    Log.i("act.place.click", String.valueOf(address));
                    intent.putExtra("place", address);
                    intent.putExtra("city", cityName);
                    startActivity(intent);
                } else{
                    ToastUtil.showCenterToast(context, "线上课程暂不支持地图导航");
                }
            }

        });

        hotelRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isBlank(enrollmentAddress)) {
                    ToastUtil.showCenterToast(context,getString(R.string.activity_detail_no_hotal));
                } else {
                    // Uri.parse does not validate the link, so a link no app can open only fails
                    // at startActivity. The catch turns that failure into the no-hotel toast.
                    try{
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(enrollmentAddress);
                        intent.setData(content_url);
                        startActivity(intent);
                    }catch (Exception ex){
                        ex.printStackTrace();
                        ToastUtil.showCenterToast(context,getString(R.string.activity_detail_no_hotal));
                       
                    }
                }

            }
        });

        enrollRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the date part before the first space of the enrollment end date is compared
                // with getToday. A positive minutesDifference shows the time-out toast. Zero or
                // less goes on to the guest check and then opens the enroll dialog directly.
                String saleDate=course.getEnrollmentEnddate().split(" ")[0];
                int dataOver=DateUtils.minutesDifference(saleDate, getToday());
                if ( dataOver > 0 ) {
                    ToastUtil.showCenterToast(context,getString(R.string.activity_detail_time_out));
                } else {
                    // Guests get a login prompt and are sent to LoginByWxActivity. The red-packet,
                    // QR, share and enroll-button handlers use the same guard.
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, LoginByWxActivity.class);
                        startActivity( intent);
                        return;
                    }
                    dialog();
                }
            }
        });

        phoneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fixed line is always the first choice and the place phone is the second.
                // dialogs hides the second row when phone is empty or equals the first number.
                dialogs("4001234567",phone);
            }
        });

        hongbaoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity( intent);
                    return;
                }

                // The first tap grabs the packet. After a successful grab hongbaoRecord is set, so
                // later taps reopen the result dialog with the stored status. A refused or failed
                // grab leaves hongbaoRecord null, so the next tap asks the server again.
                if (hongbaoRecord == null) {
                    // course is null when no course came with the intent and no detail reply has
                    // filled it yet. In that case the id from the intent is used.
                    if (course == null) {
                        grabHongbao(activityId);
                    } else {
                        grabHongbao(course.getId());
                    }

                } else {
                    dialogs2(hongbaoStatus,hongbaoRecord);
                }

            }
        });

        courseQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity( intent);
                    return;
                }
                // Uses activityId from onCreate, which holds the course's id whenever a course
                // came with the intent.
                getActBarcode(activityId);
            }
        });

        shareInfor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity( intent);
                    return;
                }
                // Up to API 32 (S_V2), sharing first asks for WRITE_EXTERNAL_STORAGE, and
                // onRequestPermissionsResult calls share() once it is granted. From API 33 on,
                // share() runs straight away.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 &&
                                ContextCompat.checkSelfPermission(ActivityDetailNewActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ActivityDetailNewActivity.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, permissionRequestCode);

                } else {
                    share();
                }
            }
        });

        enrollBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity( intent);
                    return;
                }
                // The button goes through the full identity chain, whereas enrollRow opens
                // dialog() directly after its date and guest checks.
                checkCertification();

            }
        });

    }

    /**
     * Starts the enrollment chain. A certified member with a validated phone goes on to
     * checkContactInfo. A certified member without one is sent to PhoneCheckActivity (request 1),
     * and an uncertified member to MemeberApplyDialogActivity (request 2). The progress dialog
     * stays up until a reply or an error arrives.
     */
    public final void checkCertification() {
        showDialg("正在进行身份验证");

        String url2 = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url2);
        String tag_string_req2 = "certification_status";
        AuthRequest stringRequest2 = new AuthRequest(context, Request.Method.GET, url2, tag_string_req2, false) {
            @Override
            public void onError(VolleyError error) {
                // An error only closes the progress dialog; the user gets no message.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    int resultCode = jsonObject.getInt("code");
                    if (resultCode == 0) {
                        final JSONObject object = jsonObject.getJSONObject("data");
                        // getBoolean throws when a key is missing, so isWxbind, isCertification
                        // and isMobileValidate must all be present, or the catch ends the flow
                        // silently.
                        Log.i("showWxBindDialog", String.valueOf(object.getBoolean("isWxbind")));
                        if (object.getBoolean("isCertification")) {
                            if (object.getBoolean("isMobileValidate")) {
                                checkContactInfo();
                            } else {
                                // The member passed to PhoneCheckActivity carries only the uid and
                                // an empty mobile number, together with from=1 and a title.
                                Member member = new Member();
                                member.setId(CrashApplication.getInstance().getUid());
                                member.setMobilephone("");
                                Intent intent=new Intent(context,PhoneCheckActivity.class);
                                intent.putExtra("member",member);
                                intent.putExtra("from",1);
                                intent.putExtra("title","手机验证");
                                startActivityForResult(intent,1);
                            }
                        } else {
                            Intent intent=new Intent(context,MemeberApplyDialogActivity.class);
                            intent.putExtra("from",2);
                            startActivityForResult(intent,2);
                        }
                    } else {
                        // A non-zero code only shows the server message.
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };
    }

    /**
     * Builds the enrollment-type dialog from the course flags and fees. The new row is preselected
     * with enrollType 1 and its fee as the total, and the total then follows the last tapped row.
     */
    public void dialog() {
        enrollType = 1;
        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        dialogView= LayoutInflater.from(context).inflate(R.layout.detail_dialog, null);

        TextView newText=(TextView) dialogView.findViewById(R.id.new_tv);
        ImageView img1=(ImageView) dialogView.findViewById(R.id.img1);
        ImageView img2=(ImageView) dialogView.findViewById(R.id.img2);
        ImageView img3=(ImageView)dialogView.findViewById(R.id.img3);
        ImageView img4=(ImageView)dialogView.findViewById(R.id.img4);
        RelativeLayout totalRow = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout);
        RelativeLayout newRow = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout1);
        RelativeLayout reviewRow = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout2);
        RelativeLayout volunteerRow = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout3);
        RelativeLayout gohomeRow = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout4);

        TextView reviewPrice=(TextView) dialogView.findViewById(R.id.review_tv);
        TextView volunteerPrice=(TextView) dialogView.findViewById(R.id.volunteer_tv);
        TextView gohomePrice=(TextView) dialogView.findViewById(R.id.gohome_tv);
        Button sumPriceText=(Button)dialogView.findViewById(R.id.total);
        Button nextText=(Button)dialogView.findViewById(R.id.next);
        newText.setText("¥" + fee );
        img1.setVisibility(View.VISIBLE);
        sumPriceText.setText(getString(R.string.activity_detail_total) + "¥" + fee);

        // isReview, isVolunteer and isGohome are Boolean objects. A null value counts as false and
        // keeps the row hidden.
        if (course.getIsReview() != null && course.getIsReview()) {
            reviewRow.setVisibility(View.VISIBLE);
            // BigDecimal.compareTo returns 1 only when feeReview is greater than zero, so a zero
            // fee shows the free label. Scale plays no part: 0.00 compares equal to zero.
            if (feeReview.compareTo(BigDecimal.ZERO) == 1) {
                reviewPrice.setText("¥" + feeReview);
            } else {
                reviewPrice.setText(getString(R.string.enroll_record_free));
            }
        } else {
            reviewRow.setVisibility(View.GONE);
        }

        if (course.getIsVolunteer() != null && course.getIsVolunteer()) {
            volunteerRow.setVisibility(View.VISIBLE);
        } else {
            volunteerRow.setVisibility(View.GONE);
        }

        if (course.getIsGohome() != null && course.getIsGohome()){
            gohomeRow.setVisibility(View.VISIBLE);
            gohomePrice.setText("¥" + feeGohome);
        }else {
            gohomeRow.setVisibility(View.GONE);
        }


        // Tapping this layout closes the dialog without enrolling; nextText is what acts on the
        // choice.
        totalRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeDialog.dismiss();
            }
        });

        newRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enrollType = 1;
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);
                sumPriceText.setText(getString(R.string.activity_detail_total) + "¥" + fee);
            }
        });

        reviewRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enrollType = 2;
                img2.setVisibility(View.VISIBLE);
                img1.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);
                sumPriceText.setText(getString(R.string.activity_detail_total) + "¥" + feeReview);
            }
        });

        volunteerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enrollType = 3;
                img3.setVisibility(View.VISIBLE);
                img1.setVisibility(View.GONE);
                img2.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);
                // Volunteer enrollment has no fee, so the total is fixed at ¥0.
                sumPriceText.setText(getString(R.string.activity_detail_total) + "¥0");
            }
        });

        gohomeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enrollType = 4;
                img4.setVisibility(View.VISIBLE);
                img1.setVisibility(View.GONE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                sumPriceText.setText(getString(R.string.activity_detail_total) + "¥" + feeGohome);
            }
        });

        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the dialog stays open and only a toast appears. With one, the
                // dialog closes before the chosen branch runs.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    activeDialog.dismiss();
                    // Each type is logged as a COURSE_TO_APPLY event and mapped to the enroll_type
                    // extra that ActivityEnrollNewActivity receives: 1 to 0, 2 to 5, 3 to 6 and 4
                    // to 1, each with its own title.
                    if (enrollType == 1) {
                        Map<String, Object> segmentation = new HashMap<>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        segmentation.put("type", "new");
                        Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", segmentation, 1);
                        Intent intent = new Intent(context, ActivityEnrollNewActivity.class);
                        intent.putExtra("activity", course);
                        intent.putExtra("enroll_type", 0);
                        intent.putExtra("nav_title", getString(R.string.activity_detail_apply_student_new));
                        startActivity(intent);
                    }

                    if (enrollType == 2) {
                        Map<String, Object> segmentation = new HashMap<>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        segmentation.put("type", "review");
                        Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", segmentation, 1);
                        Intent intent = new Intent(context, ActivityEnrollNewActivity.class);
                        intent.putExtra("activity", course);
                        intent.putExtra("enroll_type", 5);
                        intent.putExtra("nav_title", getString(R.string.activity_detail_apply_student_old));
                        startActivity(intent);
                    }

                    if (enrollType == 3) {
                        Map<String, Object> segmentation = new HashMap<>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        segmentation.put("type", "volunteer");
                        Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", segmentation, 1);
                        // A non-numeric getVolunteerEnroll counts as 0. 1 allows enrollment, 2
                        // shows the full message, and any other value shows the not-started message.
                        int volunteerCode;
                        try {
                            volunteerCode = Integer.parseInt(course.getVolunteerEnroll());
                        } catch (NumberFormatException e) {
                            volunteerCode = 0;
                        }
                        // Example: "2" gives 2 and the full toast. "x" gives 0 and the not-started
                        // toast, and so does null, since parseInt(null) also throws
                        // NumberFormatException.
                        if (volunteerCode != 1) {
                            String msg = getString(R.string.detail_no_start);
                            if (volunteerCode == 2) {
                                 msg = getString(R.string.detail_full);
                            }
                            ToastUtil.showCenterToast(context, msg);
                            return;
                        }

                        Intent intent = new Intent(context, ActivityEnrollNewActivity.class);
                        intent.putExtra("activity", course);
                        intent.putExtra("enroll_type", 6);
                        intent.putExtra("nav_title", getString(R.string.activity_detail_apply_volunteer));
                        startActivity(intent);
                    }

                    if (enrollType == 4) {
                        Map<String, Object> segmentation = new HashMap<>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        segmentation.put("type", "gohome");
                        Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", segmentation, 1);
                        Intent intent = new Intent(context, ActivityEnrollNewActivity.class);
                        intent.putExtra("activity", course);
                        intent.putExtra("enroll_type", 1);
                        intent.putExtra("nav_title", getString(R.string.enroll_home));
                        startActivity(intent);
                    }

                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });

        // setContentView comes after show(). AlertDialog installs its own layout in the onCreate
        // that the first show runs, and that layout would replace a view set earlier. A new dialog
        // is built and stored in activeDialog on every call.
        activeDialog=new AlertDialog.Builder(context,R.style.home_dialog).create();
        activeDialog.show();
        activeDialog.setContentView(dialogView);
        activeDialog.setCancelable(true);

    }

    /**
     * Phone picker that reuses the map_dialog layout. bc is the first number and baidu the
     * optional second. The fourth row is hidden, and phoneChoice starts at 1 with the first row
     * ticked.
     */
    public void  dialogs(final String  bc,final String baidu ) {
        phoneChoice = 1;
        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        dialogView= LayoutInflater.from(context).inflate(R.layout.map_dialog, null);
        TextView newnameText1=(TextView) dialogView.findViewById(R.id.newname);
        TextView baiduText1=(TextView) dialogView.findViewById(R.id.baidu);

        TextView titleText = (TextView) dialogView.findViewById(R.id.title);
        ImageView img1=(ImageView) dialogView.findViewById(R.id.img1);
        ImageView img2=(ImageView) dialogView.findViewById(R.id.img2);
        ImageView img3=(ImageView)dialogView.findViewById(R.id.img3);
        ImageView img4=(ImageView)dialogView.findViewById(R.id.img4);
        RelativeLayout totalRow = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout1);
        RelativeLayout newRow = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout2);
        RelativeLayout reviewRow = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout3);
        RelativeLayout volunteerRow = (RelativeLayout) dialogView.findViewById(R.id.relativeLayout4);

        Button nextText=(Button)dialogView.findViewById(R.id.next);
        Button cancelText = (Button)dialogView.findViewById(R.id.total);
        titleText.setText(getString(R.string.activity_detail_choose_phone));

        volunteerRow.setVisibility(View.GONE);
        newnameText1.setText(bc);
        img1.setVisibility(View.VISIBLE);

        // A second number that is empty or equal to the first hides its row, leaving only one
        // choice.
        if ("".equals(baidu) || bc.equals(baidu)) {
            newRow.setVisibility(View.GONE);
        } else {
            baiduText1.setText(baidu);
        }

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeDialog.dismiss();
            }
        });

        totalRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneChoice = 1;
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);
            }
        });

        newRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneChoice = 2;
                img2.setVisibility(View.VISIBLE);
                img1.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);
            }
        });


        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialing is gated on network availability in the same way as the enroll dialog.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    activeDialog.dismiss();
                    if (phoneChoice == 1) {
                        dialPhone(bc);
                    }

                    if (phoneChoice == 2) {
                        dialPhone(baidu);
                    }
                    
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });
        
        // As in dialog(), the view is set after show() and a new activeDialog is built on each
        // call.
        activeDialog=new AlertDialog.Builder(context,R.style.home_dialog).create();
        activeDialog.show();
        activeDialog.setContentView(dialogView);

    }
    
    // Dials the number through the hidden ITelephony interface of TelephonyManager.
    public final void dialPhone(String phoneNumber) {
        @SuppressWarnings("rawtypes")
        Method method = null;
        try {
            // getDeclaredMethod also finds non-public methods, and setAccessible lets invoke call
            // it.
            method = TelephonyManager.class.getDeclaredMethod("getITelephony");
            method.setAccessible(true);
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e2) {
            e2.printStackTrace();
        }
        // If the hidden getITelephony method cannot be found, the system dialer is opened instead.
        if (method == null) {
            SystemUtils.openDialer(ActivityDetailNewActivity.this, phoneNumber);
            return;
        }
        Object telephonyService;
        // The phone call happens through reflection. The failures listed are logged, and the
        // system dialer is opened instead.
        try {
            telephonyService = method.invoke(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)));
            // dial is looked up on the runtime class of the returned service object and then
            // called with the raw number.
            Method iTelephony = telephonyService.getClass().getDeclaredMethod("dial", String.class);
            iTelephony.invoke(telephonyService, phoneNumber);
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached after any of the listed failures; a successful dial returns earlier.
        SystemUtils.openDialer(ActivityDetailNewActivity.this, phoneNumber);
    }

    /**
     * Closes a stream, or does nothing for null. Failures are logged instead of thrown, so the
     * finally block in downloadCover can close all three streams in turn.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the detail for memberId and activityId. A good reply fills course, the header views,
     * the content WebView, the cover and the guides in that order. Any exception on the way lands
     * in the catch, which hides both the progress bar and the content frame.
     */
    public final void loadActivityDetail(int activityId) {

        String url2 = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/activity/detail/get/" + memberId + "/" + activityId);
        Log.i("url=", url2);
        String tag_string_req2 = "activity_detail";

        AuthRequest stringRequest2 = new AuthRequest(context, Request.Method.GET, url2, tag_string_req2, false) {
            @Override
            public void onError(VolleyError error) {
                    error.printStackTrace();
                // A network error hides the spinner and the content frame and shows no message.
                progressBar.setVisibility(View.GONE);
                frameLayout.setVisibility(View.GONE);


            }

            @Override
            public void onSuccess(String result) {
                Log.i("aaa", result);
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    progressBar.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.VISIBLE);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int resultCode = jsonObject.getInt("code");
                    // data is read before the code is checked. A reply without a data object
                    // therefore goes to the catch even when the code is non-zero, and the message
                    // toast is skipped.
                    JSONObject object = jsonObject.getJSONObject("data");
                    if (resultCode == 0) {
                        // A null place shows 无. Otherwise its mobilephone goes into phone for the
                        // phone dialog.
                        if (object.isNull("place")) {
                            placeTv.setText("无");
                        }else{
                            final JSONObject place = object.getJSONObject("place");
                            phone = place.getString("mobilephone");
                            try{
                                // The fixed line is always listed. A different place phone is
                                // appended after it, separated by a comma.
                                if (StringUtils.isNotBlank(phone)) {
                                    if ("4001234567".equals(phone.trim())) {
                                        phoneTv.setText("400-123-4567");
                                    } else {
                                        phoneTv.setText("400-123-4567   ,   " + phone);
                                    }
                                }

                            }catch (Exception e){
                                phoneTv.setText("400-123-4567");
                                e.printStackTrace();
                            }
                        }

                        // The act object replaces the course passed in the intent. Without act the
                        // intent's course is used, and if that is also null the next line throws
                        // into the catch.
                        if (!object.isNull("act")) {
                            JSONObject act = object.getJSONObject("act");
                            course = mapper.readValue(act.toString(), Course.class);
                            placeTv.setText(course.getAddress());
                            address = course.getAddress();
                            Log.i("activity.getAddress", String.valueOf(course.getAddress()));
                        }

                        content = course.getContent();
                        enrollmentAddress = course.getEnrollmentAddress();
                        fee = course.getFee();
                        feeReview = course.getFeeReview();
                        feeGohome = course.getFeeGohome();
                        className.setText(course.getTitle());
                        classTeacher.setText(course.getTeacher());
                        cityName = course.getCityName();
                        moneyTv.setText("¥" + course.getFee());
                        String saleDate=course.getEnrollmentEnddate().split(" ")[0];
                        int dataOver=DateUtils.minutesDifference(saleDate, getToday());
                        // The enrollment bar shows only while the end date has not passed
                        // (minutesDifference zero or less), and never when the screen was opened
                        // with from=tixi.
                        if (dataOver <=0 && !"tixi".equals(from) ) {
                            courseBtnRel.setVisibility(View.VISIBLE);
                        } else {
                            courseBtnRel.setVisibility(View.GONE);
                        }

                        // Only strong tag names become "normal". That turns <strong> tags
                        // into an unknown inline tag, so the text renders unbolded.
                        content=content.replaceAll("(</?)strong\\b", "$1normal");
                        // Wraps the body in a page whose style makes images fill the WebView width
                        // and colours paragraphs and spans, nested up to three deep, gray. getStr
                        // first removes inline img styles, which would otherwise override the
                        // width rule.
                        content = "<html>\n" +
                                "<head>\n" +
                                "\t<style>\n" +
                                "\timg{width:100%}" +
                                "p{color:#666666}" +
                                "p p{color:#666666}" +
                                "span{color:#666666}" +
                                "span span{color:#666666}" +
                                "span span span{color:#666666}\n" +
                                "\t</style>\n" +
                                "\t</head><body>" + getStr(content) + "  </body>\n" +
                                "</html>";
                        // A plain WebViewClient makes links load inside this WebView instead of
                        // being handed to another app.
                        contentWebView.setWebViewClient(new WebViewClient());
                        contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                        contentWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

                        timeTv.setText(course.getDateBetween());

                        // The cache name is the text after the last '/'. Example: a cover path
                        // ending in /covers/a.jpg maps to /sdcard/mima96/images/a.jpg.
                        int lastIndex1 = course.getCoverPath().lastIndexOf("/");
                        String coverName1 = course.getCoverPath().substring(lastIndex1 + 1);
                        coverFile = new File("/sdcard/mima96/images/" + coverName1);
                        Log.i("TEM", coverFile.getAbsolutePath());
                        // A non-empty cached file is decoded and scaled on the UI thread. A
                        // missing or empty file, or a decode that throws, starts CoverLoadTask to
                        // download the cover. ImageLoader shows the remote cover only if starting
                        // that task throws.
                        if (coverFile.exists()) {
                            if (coverFile.length() > 0) {
                                try {
                                    classImg.setImageBitmap(getLocalCoverBitmap());
                                } catch (Exception ex) {
                                    try {
                                        CoverLoadTask task = new CoverLoadTask();
                                        task.execute(course.getCoverPath());
                                    } catch (Exception et) {
                                        et.printStackTrace();
                                        imageLoader.displayImage(course.getCoverPath(),classImg,loadCallback,imageOptions);
                                    }
                                }
                            } else {
                                try {
                                    CoverLoadTask task = new CoverLoadTask();
                                    task.execute(course.getCoverPath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    imageLoader.displayImage(course.getCoverPath(),classImg,loadCallback,imageOptions);
                                }
                            }

                        } else {
                            try {
                                CoverLoadTask task = new CoverLoadTask();
                                task.execute(course.getCoverPath());
                            } catch (Exception e) {
                                e.printStackTrace();
                                imageLoader.displayImage(course.getCoverPath(),classImg,loadCallback,imageOptions);
                            }
                        }




                        // getJSONArray throws when guideList is missing. The catch then hides the
                        // content even though the other views were already filled.
                        JSONArray jsonArray = object.getJSONArray("guideList");
                        Log.e("guideList", jsonArray.toString());
                        showGuides(jsonArray);



                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

        };

    }

    /**
     * Asks the server to grab the red packet for this user and activity. On code 0 the status
     * becomes 1 and the record is parsed from data.hongbao. Any other code takes the status from
     * data.status and leaves no record. In both cases dialogs2 shows the result, and the two
     * fields keep it for later taps.
     */
    public final void grabHongbao(int actId) {
        String url = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/hongbao/grab");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId",  "" + CrashApplication.getInstance().getUid());
        params.put("actId",  "" + actId);
        String tag_string_req = "hongbao_grab";

        AuthRequest stringRequest = new AuthRequest(context, Request.Method.POST, url, tag_string_req, params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // A network failure shows a toast and leaves hongbaoRecord null, so the next tap
                // retries.
                Toast.makeText(context, "领取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int resultCode = jsonObject.getInt("code");
                    if (resultCode == 0) {
                        hongbaoStatus = 1;
                        JSONObject object = jsonObject.getJSONObject("data").getJSONObject("hongbao");
                        hongbaoRecord = mapper.readValue(object.toString(), HongbaoRecord.class);
                        dialogs2(hongbaoStatus,hongbaoRecord);
                    } else {

                        // A non-zero reply without data.status throws into the catch and shows
                        // nothing.
                        hongbaoStatus = jsonObject.getJSONObject("data").getInt("status");
                        dialogs2(hongbaoStatus,null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Builds the red-packet result dialog from status. Judging by the titles, 0 means not started,
     * 1 granted, 2 already taken, 3 none left, 4 ended and 5 no permission. Any other status keeps
     * the layout's own texts and visibility.
     */
    public void  dialogs2(int status,HongbaoRecord hongbaoRecord) {
        dialogView= LayoutInflater.from(context).inflate(R.layout.activity_detail_dialog, null);

        ImageView imageBg = (ImageView) dialogView.findViewById(R.id.image);
        TextView titleText = (TextView) dialogView.findViewById(R.id.title);
        TextView discrionText = (TextView) dialogView.findViewById(R.id.discrion);
        TextView conditionText = (TextView) dialogView.findViewById(R.id.condition);
        TextView rulerText = (TextView) dialogView.findViewById(R.id.ruler);
        TextView useText = (TextView) dialogView.findViewById(R.id.use);
        TextView historyText = (TextView) dialogView.findViewById(R.id.history);
        ImageView deleteImage = (ImageView) dialogView.findViewById(R.id.delete);

        if (status == 0) {
            titleText.setText(("活动暂未开始!"));
            discrionText.setVisibility(View.INVISIBLE);
            conditionText.setVisibility(View.INVISIBLE);
            rulerText.setVisibility(View.INVISIBLE);
            useText.setVisibility(View.INVISIBLE);
            historyText.setVisibility(View.INVISIBLE);
        } else if (status==1) {
            titleText.setText(("恭喜您获得课程红包!"));
            discrionText.setVisibility(View.VISIBLE);
            conditionText.setVisibility(View.VISIBLE);
            rulerText.setVisibility(View.VISIBLE);
            useText.setVisibility(View.VISIBLE);
            historyText.setVisibility(View.VISIBLE);

            // Without a record, the amount and condition lines are removed while the use and
            // history links stay.
            if (hongbaoRecord == null) {
                discrionText.setVisibility(View.GONE);
                conditionText.setVisibility(View.GONE);
            } else {
                // Example: a record with price 20 and sumCondition 200 shows 20元 and 满200可用.
                discrionText.setText(hongbaoRecord.getPrice() + "元");
                conditionText.setText("满" + hongbaoRecord.getSumCondition() + "可用");
            }
        } else if (status==2) {
            titleText.setText(("你已经领取过此红包"));
            discrionText.setVisibility(View.INVISIBLE);
            conditionText.setVisibility(View.INVISIBLE);
            rulerText.setVisibility(View.INVISIBLE);
            useText.setVisibility(View.VISIBLE);
            historyText.setVisibility(View.VISIBLE);
        } else if (status == 3) {
            titleText.setText(("红包已领完!"));
            discrionText.setVisibility(View.INVISIBLE);
            conditionText.setVisibility(View.INVISIBLE);
            rulerText.setVisibility(View.INVISIBLE);
            useText.setVisibility(View.INVISIBLE);
            historyText.setVisibility(View.INVISIBLE);
        } else if (status == 4) {
            titleText.setText(("活动已结束!"));
            discrionText.setVisibility(View.INVISIBLE);
            conditionText.setVisibility(View.INVISIBLE);
            rulerText.setVisibility(View.INVISIBLE);
            useText.setVisibility(View.INVISIBLE);
            historyText.setVisibility(View.INVISIBLE);
        } else if(status == 5) {
            titleText.setText(("您暂时没有权限参与此活动!"));
            discrionText.setVisibility(View.INVISIBLE);
            conditionText.setVisibility(View.INVISIBLE);
            rulerText.setVisibility(View.INVISIBLE);
            useText.setVisibility(View.INVISIBLE);
            historyText.setVisibility(View.INVISIBLE);
        }

        // The use link always opens enrollment as new (enroll_type 0), whatever type dialog()
        // would offer.
        useText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> segmentation = new HashMap<>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("type", "new");
                Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", segmentation, 1);
                Intent intent = new Intent(context, ActivityEnrollNewActivity.class);
                intent.putExtra("activity", course);
                intent.putExtra("enroll_type", 0);
                intent.putExtra("nav_title", getString(R.string.activity_detail_apply_student_new));
                startActivity(intent);
            }
        });

        // Visible for statuses 1 and 2; opens CouponNewActivity with index 1.
        historyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CouponNewActivity.class);
                intent.putExtra("index", 1);
                startActivity(intent);
            }
        });

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeDialog.dismiss();
            }
        });

        
        // A fresh dialog is built on every call, and the close icon dismisses it through
        // activeDialog.
        activeDialog=new AlertDialog.Builder(context,R.style.home_dialog).create();
        activeDialog.show();
        activeDialog.setContentView(dialogView);

    }

    /**
     * Turns ShareSDK callbacks into handler messages: 1 for complete, 2 for error and 3 for
     * cancel, each carrying the platform. The toasts and the bind request therefore run in
     * handleMessage rather than on the thread that ShareSDK calls back on.
     */
    public PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Log.i("status:", "onError");
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = platform;
            handler.sendMessage(msg);
            throwable.printStackTrace();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            Log.i("status:", "onComplete");
            Log.i("platform:", platform.getName());
            // Every key and value of the result map is printed to standard output.
            Iterator<Entry<String, Object>> iter = result.entrySet().iterator();
            while (iter.hasNext()) {
                Entry entry = iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                System.out.println(key + "： " + val);
            }
            if (action == Platform.ACTION_USER_INFOR) {
                PlatformDb platDB = platform.getDb();
                String token = platDB.getToken();
                String gender = platDB.getUserGender();
                String icon = platDB.getUserIcon();
                String userId = platDB.getUserId();
                String name = platDB.getUserName();
            }
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = platform;
            handler.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Log.i("status:", "onCancel");
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = platform;
            handler.sendMessage(msg);
        }

    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so handleMessage runs there. Only message 1 leads any further, to
     * bindThirdPartyAccount.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
                    Platform platformInfo = (Platform) message.obj;
                    PlatformDb platDB = platformInfo.getDb();
                    Log.i("platDB", platDB.toString());
                    // The platform's stored user id, name, icon and token feed the bind request.
                    bindThirdPartyAccount(platformInfo);
                    break;
                case 2:
                    Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    /**
     * The enroll dialog opens only on code 0.
     */
    public final void checkContactInfo() {
        // Reuses the single dialog from showDialg, which checkCertification has already dismissed
        // before calling this method.
        showDialg("正在获取身份信息");

        String url2 = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/ec/contact/myself/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url2);
        String tag_string_req2 = "contact_myself";
        AuthRequest stringRequest2 = new AuthRequest(context, Request.Method.GET, url2, tag_string_req2, false) {
            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                if (progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("code");
                    // A non-zero code, an error or a malformed reply only closes the progress
                    // dialog, with no message.
                    if (resultCode == 0) {
                        dialog();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };
    }

    /**
     * Today's date as yyyy-MM-dd at UTC+8, whatever the device's zone, so 17:00 UTC already counts
     * as the next day. The enroll date checks compare against this value.
     */
    public final String getToday() {
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        s.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return s.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Renders url as a 600 by 600 QR bitmap through QrCodeUtil, passing null as the last argument,
     * and sets it on imageView.
     */
    public void makeQrcode(ImageView imageView, String url) {
        Bitmap bitMap = QrCodeUtil.createQrCode(context, url, 600, 600, null);
        imageView.setImageBitmap(bitMap);
    }

    /**
     * Scales the placeholder drawable to the screen width and keeps its aspect ratio. Example: a
     * 540 by 300 image on a 1080 px screen gets scale 2.0 and becomes 1080 by 600.
     */
    public final Bitmap getPlaceholderBitmap() {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        float scale = ((float)screenWidth)/bWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap bmp = Bitmap.createBitmap(bitmap,0,0,bWidth,bHeight,matrix,true);
        return bmp;
    }

    /**
     * Decodes the cached cover and scales it to the screen width like the placeholder. decodeFile
     * returns null for a file it cannot read, and the NullPointerException on getWidth is what
     * sends loadActivityDetail to the download path.
     */
    public final Bitmap getLocalCoverBitmap() {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();

        int lastIndex = course.getCoverPath().lastIndexOf("/");
        String coverName = course.getCoverPath().substring(lastIndex + 1);
        Bitmap bm = BitmapFactory.decodeFile("/sdcard/mima96/images/" + coverName);
        int bWidth = bm.getWidth();
        int bHeight = bm.getHeight();
        float scaleWidth = ((float)screenWidth)/bWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        Bitmap bmp = Bitmap.createBitmap(bm, 0, 0, bWidth, bHeight, matrix, true);
        return bmp;
    }

    // Downloads the cover image and also stores a copy in the local image folder.
    public final Bitmap downloadCover(String coverUrl) {
        // The file name comes from course's cover path, not from coverUrl. Both must name the same
        // image for this file to match the one loadActivityDetail looks for.
        int lastIndex = course.getCoverPath().lastIndexOf("/");
        String coverName = course.getCoverPath().substring(lastIndex + 1);
        Bitmap mBitmap = null;

        File fileDir = new File("/sdcard/mima96/images/");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        coverFile = new File("/sdcard/mima96/images/" + coverName);
        coverFile.exists();

        InputStream coverStream = null;
        inputStream = null;
        fileOutputStream = null;
        try {
            // The URL is opened twice. The first stream is decoded into the returned bitmap, and
            // the second is copied into coverFile in chunks of up to 1024 bytes.
            coverStream = new URL(UrlBuilder.backendUrl(coverUrl)).openStream();
            // decodeStream gives null for data it cannot decode, and createBitmap then throws. The
            // result stays null, and onPostExecute shows the placeholder.
            mBitmap = Bitmap.createBitmap(BitmapFactory.decodeStream(coverStream));
            inputStream = new URL(UrlBuilder.backendUrl(coverUrl)).openStream();
            fileOutputStream = new FileOutputStream(coverFile);
            byte[] bytes = new byte[1024];
            int len = 0;
            // len is the number of bytes the read filled, so only that many are written. -1 marks
            // the end of the stream.
            while ((len = inputStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, len);
                fileOutputStream.flush();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(coverStream);
            closeQuietly(inputStream);
            closeQuietly(fileOutputStream);
        }
        // If only the file copy fails, the decoded bitmap is still returned and the file keeps
        // whatever was written. An empty file sends the next visit back to the download path.
        return mBitmap;
    }

    /**
     * Logs a COURSE_SHARE event and opens ShareDialogActivity. It reads course, so it needs the
     * intent course or a detail reply first.
     */
    public final void share(){
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("COURSE_SHARE", segmentation, 1);

        Intent intent = new Intent(context, ShareDialogActivity.class);
        // share_url and tw_share_url are two links for the same course id with memberId as refid.
        // record_id carries the id as text, and record_id2 is passed as -1.
        intent.putExtra("share_url", "https://wx.courses.example/act/" + course.getId() + "?refid=" + memberId);
        intent.putExtra("tw_share_url", "https://h5.lessons.example/act/detail/" + course.getId() + "?refid=" + memberId);
        intent.putExtra("share_title",course.getTitle());
        intent.putExtra("share_body",course.getTitle());
        intent.putExtra("share_img",course.getCoverPath());
        intent.putExtra("record_id",  "" + course.getId());
        intent.putExtra("record_id2",  -1);
        intent.putExtra("type", "activity");
        startActivity(intent);
    }

    /**
     * Only decides whether the red-packet icon is visible: shown on code 0, hidden on any other
     * code, on a network error or on a parse failure. It stores no status, so the first tap still
     * sends a grab.
     */
    public final void  loadHongbaoStatus(int actId) {
        String url2 = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/hongbao/act/" + actId + "/" + memberId);
        String tag_string_req2 = "my_product";

        AuthRequest stringRequest2 = new AuthRequest(context, Request.Method.GET, url2, tag_string_req2, false) {
            @Override
            public void onError(VolleyError error) {
                hongbaoImg.setVisibility(View.GONE);
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    final JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("code");

                    if (resultCode == 0) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        // getJSONObject throws when data is missing, and the catch then hides the
                        // icon.
                        hongbaoImg.setVisibility(View.VISIBLE);
                    } else {
                        hongbaoImg.setVisibility(View.GONE);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    hongbaoImg.setVisibility(View.GONE);
                }

            }
        };
    }

    /**
     * Formats a millisecond timestamp the same way getToday does: yyyy-MM-dd at UTC+8.
     */
    public final String formatDate(long time){
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        s.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return  s.format(new Date(time));
    }

    /**
     * Looks up every view of the detail layout; relativeLayout1 to 5 are the time, map, hotel,
     * enroll and phone rows. The dialogs look up ids with the same names in their own inflated
     * views, which do not clash with these.
     */
    public void initView() {
        activityDetailLl = (LinearLayout) findViewById(R.id.activity_detail_ll);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        classImg = (ImageView) findViewById(R.id.class_img);
        className = (TextView) findViewById(R.id.class_name);
        classTeacher = (TextView) findViewById(R.id.class_teacher);
        timeTv = (TextView) findViewById(R.id.time_tv);
        placeTv = (TextView) findViewById(R.id.place_tv);
        hotalTv = (TextView) findViewById(R.id.hotal_tv);
        moneyTv = (TextView) findViewById(R.id.money_tv);
        phoneTv = (TextView) findViewById(R.id.phone_tv);
        hongbaoImg = (ImageView) findViewById(R.id.hongbao_img);
        courseQr = (ImageView) findViewById(R.id.course_qr);
        classIntro = (TextView) findViewById(R.id.class_intro);
        teacherIntro = (TextView) findViewById(R.id.teacher_intro);
        courseBtnRel = (RelativeLayout) findViewById(R.id.course_btn_rel);
        timeRow = (RelativeLayout) findViewById(R.id.relativeLayout1);
        mapRow = (RelativeLayout) findViewById(R.id.relativeLayout2);
        hotelRow = (RelativeLayout) findViewById(R.id.relativeLayout3);
        enrollRow = (RelativeLayout) findViewById(R.id.relativeLayout4);
        phoneRow = (RelativeLayout) findViewById(R.id.relativeLayout5);
        enrollBtn = (Button) findViewById(R.id.enroll_btn);
        contentWebView = (WebView) findViewById(R.id.webview);
        guideWebView1 = (WebView) findViewById(R.id.webview1);
        guideWebView2 = (WebView) findViewById(R.id.webview2);
        guideWebView3 = (WebView) findViewById(R.id.webview3);
        guideWebView4 = (WebView) findViewById(R.id.webview4);
        teacherTitle1 = (TextView) findViewById(R.id.teacher_title1);
        teacherTitle2 = (TextView) findViewById(R.id.teacher_title2);
        teacherTitle3 = (TextView) findViewById(R.id.teacher_title3);
        teacherTitle4 = (TextView) findViewById(R.id.teacher_title4);
        shareInfor = (ImageView)findViewById(R.id.share_infor);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        frameLayout = (FrameLayout) findViewById(R.id.framelayout);

    }

    /**
     * Creates the progress dialog on first use and afterwards only swaps its message, so
     * overlapping calls share one dialog.
     */
    public void showDialg(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Downloads the cover off the UI thread and sets it on classImg, scaled to the screen width.
     */
    public class CoverLoadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(String... params) {
            // Runs on a worker thread. downloadCover also writes the cache file as a side effect.
            return downloadCover(params[0]);
        }

        @Override
        public void onPostExecute(Bitmap result) {
            try {
                // A null bitmap, or any exception while scaling, shows the placeholder instead.
                // Example: a 720 px wide cover on a 1080 px screen is scaled by 1.5.
                if (result == null) {
                    classImg.setImageBitmap(getPlaceholderBitmap());
                } else {
                    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    int screenWidth = wm.getDefaultDisplay().getWidth();
                    int bWidth = result.getWidth();
                    int bHeight = result.getHeight();
                    float scale = ((float)screenWidth)/bWidth;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap bmp = Bitmap.createBitmap(result,0,0,bWidth,bHeight,matrix,true);             classImg.setImageBitmap(bmp);
                }
            } catch (Exception e) {
                classImg.setImageBitmap(getPlaceholderBitmap());
                e.printStackTrace();
            }
        }

    }

    /**
     * Switches on resultCode, not requestCode. A result code of 2 from either the phone check or
     * the apply screen restarts checkCertification, and any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            switch (resultCode) {

                case 2:
                    checkCertification();
                    break;
            }
    }

    /**
     * Reads the course and ids, binds the views and listeners, makes sure the image cache folder
     * exists, and then starts the detail and red-packet requests. context is set first, because
     * bindEvents and the requests all use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_new_layout);
        context=this;
        instance = this;
        inflater = LayoutInflater.from(this);
        memberId = CrashApplication.getInstance().getMemberId();
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        Intent mIntent = getIntent();
        course = (Course) mIntent.getSerializableExtra("activity");
        // Without a serialized course, the id comes from the activityId extra and defaults to 0.
        // With one, activityId copies its id, so both branches below send the same id.
        if (course == null) {
            activityId = mIntent.getIntExtra("activityId", 0);
        } else {
            activityId = course.getId();
        }

        from = mIntent.getStringExtra("from");
        initView();
        bindEvents();
        // The cache folder is created here and again in downloadCover, so either path finds it in
        // place.
        File fileDir = new File("/sdcard/mima96/images/");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        if (course == null) {
            loadActivityDetail(activityId);
            loadHongbaoStatus(activityId);
        } else {
            loadActivityDetail(course.getId());
            loadHongbaoStatus(course.getId());
        }

    }

    /**
     * Clears instance so the static field no longer refers to this activity, then hands classImg
     * to ImageRecycler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance != null) instance = null;
        ImageRecycler.recycle(classImg);
    }

    /**
     * The first back press behaves like the back button: from the splash screen it opens
     * MainActivity, then the screen finishes. The event is still passed to super afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 ignores the auto-repeat events from holding the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ("splashactivity".equals(getIntent().getStringExtra("splashactivity"))) {
                Intent intent=new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
            finish();


        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Countly's onStart and onStop are paired with this activity's own start and stop callbacks.
     */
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


    /**
     * Only the storage request from the share icon is handled here. An empty grantResults, as when
     * the prompt is dismissed, counts as denied and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                share();
            } else {
                Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Requests this user's barcode for the activity as a GET with userId and actId parameters. On
     * code 0 the data.barcode object, serialized to JSON text, becomes the QR content; otherwise
     * the server message is shown.
     */
    public void getActBarcode(Integer actId) {
        Log.i("getActBarcode actId", String.valueOf(actId));
        Map<String, String> params = new HashMap<String,String>();
        params.put("userId",  String.valueOf(CrashApplication.getInstance().getUid()));
        params.put("actId",  String.valueOf(actId));
        String url2 = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/barcode/act");
        String tag_string_req2 = "getActBarcode";

        AuthRequest stringRequest2 = new AuthRequest(context, Request.Method.GET, url2, tag_string_req2, params, false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                    final JSONObject jsonObject = new JSONObject(result);

                    int resultCode = jsonObject.getInt("code");
                    if (resultCode == 0) {
                        JSONObject barcode = jsonObject.getJSONObject("data").getJSONObject("barcode");
                        String qrCodeString = barcode.toString();
                        Log.i("barcode", qrCodeString);
                        showQrcode(qrCodeString);
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };
    }

    /**
     * Shows the QR dialog only while the app is in the foreground and this activity is not
     * finishing. Touches outside do not close it; tapping the code or the close icon does.
     */
    public void showQrcode(String qrcodeStirng) {
        dialogView= LayoutInflater.from(this).inflate(R.layout.home_vip_dialog, null);
        ImageView qrImg=(ImageView)dialogView.findViewById(R.id.qr_img);
        ImageView deleteImg=(ImageView) dialogView.findViewById(R.id.delete);



        makeQrcode(qrImg, qrcodeStirng);

        qrImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrDialog.dismiss();
            }
        });

        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrDialog.dismiss();
            }
        });

        // A new dialog is made on every call and stored in qrDialog, replacing any WeChat bind
        // dialog held there.
        qrDialog = new AlertDialog.Builder(context,R.style.home_dialog).create();
        if (CrashApplication.isForeground(this) && !this.isFinishing() && !qrDialog.isShowing()) {
            qrDialog.show();
            qrDialog.setCanceledOnTouchOutside(false);
            qrDialog.setContentView(dialogView);

        }

    }

    /**
     * Links the authorized third-party account to the current user by sending user id, nickname,
     * avatar, optional gender, login type, identifier and token. WeChat also sends the platform
     * user id as openid. The server message is shown whatever the code.
     */
    public void bindThirdPartyAccount(Platform platformInfo) {
        showDialg(getString(R.string.login_loading));
        String url = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/uc/member/bind/binding");
        Map<String, String> params = new HashMap<String, String>();
        String result = platformInfo.getDb().getUserId();
        params.put("user_id",  "" + CrashApplication.getInstance().getUid());
        params.put("nickname",  platformInfo.getDb().getUserName());
        params.put("headimgurl",  platformInfo.getDb().getUserIcon());
        try {
            // gender comes from the platform's exported JSON. It is left out when absent or when
            // the export cannot be parsed.
            JSONObject obj = new JSONObject(platformInfo.getDb().exportData());
            if (!obj.isNull("gender")) {
                params.put("sex", obj.getString("gender"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // login_type is set only for Facebook, LINE and WeChat; any other platform sends no
        // login_type.
        if (Facebook.NAME.equals(platformInfo.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.FACEBOOK.getCode());
        } else if (Line.NAME.equals(platformInfo.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.LINE.getCode());
        } else if (Wechat.NAME.equals(platformInfo.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.WEIXIN.getCode());
            params.put("openid", result);
        }
        params.put("identifier", result);
        params.put("credential", platformInfo.getDb().getToken());


        // Only the parameter names are logged, not the token or the ids.
        Log.i("login_params", params.keySet().toString());
        String tag_string_req = "login_facebook_line";

        AuthRequest stringRequest = new AuthRequest(context, Request.Method.POST, url, tag_string_req, params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onSuccess(String result) {
                Log.i("log_TAG", result);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("code");
                    if (resultCode == 0) {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception ex) {
                    ex.printStackTrace();
                }

            }
        };

    }

    /**
     * Starts WeChat authorization with platformListener as the callback and SSO turned off. The
     * client check is asynchronous: if WeChat is not installed, a toast appears and nothing else
     * happens.
     */
    public final void loginByWx() {
        Log.i("login_loginByWx", "loginByWx");
        final Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(platformListener);
        wechat.SSOSetting(false);
        wechat.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isInstalled) {
                if (!isInstalled) {
                    Toast.makeText(context, getString(R.string.weixin_not_install), Toast.LENGTH_SHORT).show();
                    return;
                }

                onWeixinAuthorized(wechat);
            }
        });
    }

    /**
     * Turns the guide list into at most four name-and-introduction blocks. The slot follows the
     * item's index in jsonArray, not the number of guides added. For example, if the item at index
     * 1 duplicates an earlier guide, slot 2 stays hidden and index 2 fills slot 3. Items past
     * index 3 add only their names.
     */
    public final void showGuides(JSONArray jsonArray) {
        try{
            guides.clear();
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            GuidesNew guide = null;
            JSONObject guideitem = null;

            int teacherCount = jsonArray.length();
            // An empty list returns before the name line or teacherIntro changes, so classTeacher
            // keeps the teacher from the course.
            if (teacherCount == 0) return;

            String nameList = "";
            for (int i = 0; i < teacherCount; i++) {
                guideitem = jsonArray.getJSONObject(i);
                Log.i("guideitem", guideitem.toString());
                guide = mapper.readValue(guideitem.toString(), GuidesNew.class);
                // contains relies on GuidesNew's equals, so whatever that method compares decides
                // which items count as duplicates.
                if (!guides.contains(guide)) {
                    guides.add(guide);
                    nameList = nameList + guide.getName() + "   ";
                    guideHtml = guide.getIntroduction();
                    // Same conversion as the course content: strong tags become normal, inline img
                    // styles are stripped, and the gray-text page wrapper is added.
                    guideHtml = guideHtml.replaceAll("(</?)strong\\b", "$1normal");
                    guideHtml = "<html>\n" +
                            "<head>\n" +
                            "\t<style>\n" +
                            "\timg{width:100%}" +
                            "p{color:#666666}" +
                            "p p{color:#666666}" +
                            "span{color:#666666}" +
                            "span span{color:#666666}" +
                            "span span span{color:#666666}\n" +
                            "\t</style>\n" +
                            "\t</head><body>" + getStr(guideHtml) + "  </body>\n" +
                            "</html>";

                    if(i == 0) {
                        teacherTitle1.setVisibility(View.VISIBLE);
                        teacherTitle1.setText(guide.getName());
                        guideWebView1.setVisibility(View.VISIBLE);
                        guideWebView1.setWebViewClient(new WebViewClient());
                        guideWebView1.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                        guideWebView1.loadDataWithBaseURL(null, guideHtml, "text/html", "utf-8", null);
                    } else if (i == 1) {
                        teacherTitle2.setVisibility(View.VISIBLE);
                        teacherTitle2.setText(guide.getName());
                        guideWebView2.setVisibility(View.VISIBLE);
                        guideWebView2.setWebViewClient(new WebViewClient());
                        guideWebView2.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                        guideWebView2.loadDataWithBaseURL(null, guideHtml, "text/html", "utf-8", null);
                    } else if (i == 2) {
                        teacherTitle3.setVisibility(View.VISIBLE);
                        teacherTitle3.setText(guide.getName());
                        guideWebView3.setVisibility(View.VISIBLE);
                        guideWebView3.setWebViewClient(new WebViewClient());
                        guideWebView3.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                        guideWebView3.loadDataWithBaseURL(null, guideHtml, "text/html", "utf-8", null);
                    } else if(i == 3) {
                        teacherTitle4.setVisibility(View.VISIBLE);
                        teacherTitle4.setText(guide.getName());
                        guideWebView4.setVisibility(View.VISIBLE);
                        guideWebView4.setWebViewClient(new WebViewClient());
                        guideWebView4.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                        guideWebView4.loadDataWithBaseURL(null, guideHtml, "text/html", "utf-8", null);
                    }
                }
            }

            // Each name is followed by three spaces, including the last, and the list replaces the
            // teacher text set from the course.
            classTeacher.setText(nameList);
            teacherIntro.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds a non-cancelable prompt for binding WeChat and stores it in qrDialog, so the commit
     * and cancel handlers close this dialog. Confirming needs a network, starts loginByWx and then
     * dismisses the prompt.
     */
    public void showWxBindDialog() {
        wxDialogView = LayoutInflater.from(context).inflate(R.layout.activity_enroll_wx_dialog, null);
        btnCommit = (Button) wxDialogView.findViewById( R.id.btn_commit);
        btnCancel = (Button)wxDialogView.findViewById( R.id.btn_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {

                    Log.i("loginByWx", "loginByWx");
                    loginByWx();
                    // qrDialog refers to this bind dialog unless showQrcode has replaced it since.
                    if (qrDialog.isShowing()) {
                        qrDialog.dismiss();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrDialog.dismiss();
            }
        });


        // Unlike the other dialogs, this one sets its view through the builder, so the view is in
        // place before show().
        builder.setView(wxDialogView);
        qrDialog = builder.create();
        qrDialog.setCancelable(false);

        if (CrashApplication.isForeground(this) && !this.isFinishing() && !qrDialog.isShowing()) {
            qrDialog.show();
        }


    }

    /**
     * Clears any still-valid earlier authorization, then calls showUser(null), whose outcome
     * arrives through the platformListener set in loginByWx. bindingWeixin and
     * AppConfig.sessionValueB mark a binding as under way, and CrashApplication.isFinish is called
     * with bind_weixin.
     */
    public final void onWeixinAuthorized(Platform platform) {
        Log.i("login_authorize", platform.getName());
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        platform.showUser(null);
        bindingWeixin = true;
        AppConfig.sessionValueB = "binding";
        CrashApplication.getInstance().isFinish("bind_weixin");

    }

}
