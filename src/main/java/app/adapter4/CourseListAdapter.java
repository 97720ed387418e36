/*
 * Backs a list of course cards: getView inflates or reuses a row, fills it from the Course at that
 * position, and sets click listeners for share, detail, enroll and the QR icon. Share and enroll
 * send guest users to the WeChat login screen instead of acting. Enroll either opens the orders
 * screen for enrolled courses or, depending on the hosting activity's getIsShiming, opens
 * enrollment directly, shows a full-screen popup of enrollment types, or calls the activity's
 * getCer. The QR icon runs loadBarcode, whose success response goes to showQrDialog, which draws
 * the code with setQrBitmap. The screen size read in the constructor sizes that popup, and
 * parentLayout anchors it.
 */
package app.adapter4;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.bumptech.glide.Glide;
import qrcode.QrCodeUtil;
import ly.count.android.sdk.Countly;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.course.V10ActivityEnrollActivity;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.activity.course.V9ActivityListActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.order.V9MyOrderActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 课程列表 适配器
 */
public class CourseListAdapter extends BaseAdapter {

    /**
     * Used to inflate, to read strings and colors, and to start every screen opened from a row.
     */
    public Context context;
    public LayoutInflater inflater;
    public DisplayImageOptions imageOptions;
    public List<Course> courses;

    public String label;
    public LinearLayout parentLayout;
    // 当前课程详情权限
    public Boolean isShiming;
    /**
     * Hosting list activity; each enroll click reads getIsShiming from it and calls getCer on it
     * when that value is false.
     */
    public V9ActivityListActivity activity;
    /**
     * Display size in pixels, read once in the constructor; the enroll popup gets exactly this
     * width and height, so it covers the screen.
     */
    public int screenWidth;
    public int screenHeight;

    // 二维码 dialog
    public View qrView;
    /**
     * Set to the newest dialog by each showQrDialog call; earlier dialogs are not kept here.
     */
    public AlertDialog qrDialog;

    /**
     * The course list is stored as passed, not copied, so changes made to it by the caller appear
     * after the adapter is told the data changed.
     */
    public CourseListAdapter(Context context, List<Course> courses,
                             LinearLayout parentLayout, V9ActivityListActivity activity) {
        this.context = context;
        this.courses = courses;
        this.inflater = LayoutInflater.from(context);
        // Universal Image Loader options: the same drawable is shown while loading and on failure,
        // and images are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.home_jiexi_load)
                .showImageOnFail(R.drawable.home_jiexi_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        this.parentLayout = parentLayout; // enroll popup anchor
        this.activity = activity;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        System.out.println("heigth2 : " + dm.heightPixels);
        System.out.println("width2 : " + dm.widthPixels);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public int getCount() {
        // Unlike the other adapters, no null guard: courses must not be null when the list asks
        // for its size.
        return courses.size();
    }


    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than course identity.
        return position;
    }

    /**
     * Builds an authenticated GET for one course's QR code, with the current uid as userId and
     * actId as the course id. On code 0 the data.barcode object, turned back into JSON text,
     * becomes the QR contents shown by showQrDialog; any other code shows the server's message as
     * a toast. Network errors and any exception while handling the response are only printed, so
     * the user sees nothing in those cases.
     */
    public void loadBarcode(final Integer actId) {
        Log.i("getActBarcode actId", String.valueOf(actId));
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
        params.put("actId", String.valueOf(actId));
        String url = UrlBuilder.appendAppParams("https://api.learnhub.example/apiv3/app/a2i/barcode/act");
        new AuthRequest(context, Method.GET, url, "getActBarcode", params, false) {

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }


            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Worked case: a body of {"code":0,"data":{"barcode":{"k":1}}} encodes the
                    // text {"k":1} into the QR image; a missing data or barcode key throws and
                    // lands in the catch below.
                    if (json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");
                        String barcode = data.getJSONObject("barcode").toString();
                        Log.i("barcode", barcode);
                        showQrDialog(barcode);

                    } else {
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception jse) {
                    jse.printStackTrace();
                }

            }
        };
    }


    /**
     * Caches each row's child views in the row's tag so a recycled row is rebound without repeated
     * findViewById lookups.
     */
    public class CourseViewHolder {
        public TextView titleView;
        public TextView dateView;
        public TextView cityView;
        public RoundHomeImgView photoView2;
        public TextView introView;
        public LinearLayout layout;
        public TextView detailButton;
        public TextView enrollButton;
        public TextView shareButton;
        public TextView teacherView;
        public ImageView qrView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseListAdapter.CourseViewHolder holder;
        View view;
        // A null convertView means a new row: inflate it, look up every child once and store the
        // holder in the tag; otherwise the holder is read back from the reused row.
        if (convertView == null) {
            holder = new CourseViewHolder();
            view = inflater.inflate(R.layout.v9_activity_list_item, null);
            holder.titleView = (TextView) view.findViewById(R.id.course_title);
            holder.dateView = (TextView) view.findViewById(R.id.course_date);
            holder.cityView = (TextView) view.findViewById(R.id.course_city);
            holder.photoView2 = (RoundHomeImgView) view.findViewById(R.id.course_photo);
            holder.introView = (TextView) view.findViewById(R.id.intrs);
            holder.layout = (LinearLayout) view.findViewById(R.id.linearLayout);
            holder.detailButton = (TextView) view.findViewById(R.id.course_detail_btn);
            holder.enrollButton = (TextView) view.findViewById(R.id.course_enroll_btn);
            holder.shareButton = (TextView) view.findViewById(R.id.course_share_btn);
            holder.teacherView = (TextView) view.findViewById(R.id.teacher_name);
            holder.qrView = (ImageView) view.findViewById(R.id.course_qr);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CourseListAdapter.CourseViewHolder) view.getTag();
        }

        // Captured by the listeners below. Because all listeners are set again on every bind, a
        // recycled row's buttons act on the course it now shows, not the one it showed before.
        Course course = courses.get(position);

        holder.layout.setVisibility(View.VISIBLE);

        // isNotBlank treats null, empty and whitespace-only names alike, so any of them falls back
        // to getTeacher.
        if (StringUtils.isNotBlank(course.getTeacherName())) {
            holder.teacherView.setText(course.getTeacherName());
        } else {
            holder.teacherView.setText(course.getTeacher());
        }
        // The hit count is formatted into the course_center_interested string resource.
        holder.introView.setText(context.getString(R.string.course_center_interested,
                course.getHits()));

        holder.titleView.setText(course.getTitle());
        holder.dateView.setText(course.getDateBetween());
        holder.cityView.setText(course.getCityName());

        // A true enrollStatus shows the buy label, and the enroll click then goes to the orders
        // screen; false shows the enroll label. The text color is the same either way.
        if (course.getEnrollStatus()) {
            holder.enrollButton.setTextColor(context.getResources().getColor(
                    R.color.v9_default_purple));
            holder.enrollButton.setText(context.getString(R.string.xx_course_buy));
        } else {
            holder.enrollButton.setTextColor(context.getResources().getColor(
                    R.color.v9_default_purple));
            holder.enrollButton.setText(context.getString(R.string.xx_course_enroll));
        }

        // Glide loads getNewCover into the round image, while sharing below sends getCoverPath
        // instead.
        Glide.with(context).load(course.getNewCover()).into(holder.photoView2);
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get a login warning toast and the WeChat login screen; nothing is shared
                // or recorded.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, context.getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    context.startActivity(intent);
                } else {
                    // Records a COURSE_SHARE analytics event tagged with the app version and
                    // platform before opening the share screen.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("appVersion", "Android" + CrashApplication.version);
                    params.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("COURSE_SHARE", params, 1);
                    Intent intent = new Intent(context, ShareDialogActivity.class);
                    // Both share links end with the course id and the current uid as refid; for
                    // course id 42 and uid 7 the path ends in act/42?refid=7 on one host and
                    // act/detail/42?refid=7 on the other.
                    intent.putExtra("share_url",
                            "https://wx.learnhub.example/act/" + course.getId() + "?refid="
                                    + CrashApplication.getInstance().getUid());
                    intent.putExtra("tw_share_url",
                            "https://h5.shareportal.example/act/detail/" + course.getId() + "?refid="
                                    + CrashApplication.getInstance().getUid());
                    intent.putExtra("share_title", course.getTitle());
                    intent.putExtra("share_body", course.getTitle());
                    intent.putExtra("share_img", course.getCoverPath());
                    // The course id is passed as a string, and record_id2 is always -1 from this
                    // list.
                    intent.putExtra("record_id", "" + course.getId());
                    intent.putExtra("record_id2", -1);
                    intent.putExtra("type", "activity");
                    context.startActivity(intent);
                }
            }
        });

        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("appVersion", "Android" + CrashApplication.version);
                params.put("appPlat", "Android");
                Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", params, 1);

                Intent intent = new Intent(context, V9ActivityDetailActivity.class);
                intent.putExtra("activity", course);
                // FLAG_ACTIVITY_NEW_TASK allows the start even when context is not an Activity;
                // the other starts in this adapter do not add it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // 报名/购买
        holder.enrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests stop here after the toast and login screen, so none of the enrollment
                // paths below run for them.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, context.getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    context.startActivity(intent);
                    return;
                }
                // Enrolled courses go to the orders screen filtered to type course, with the
                // analytics source marked as membercenter.
                if (course.getEnrollStatus()) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("appVersion", "Android" + CrashApplication.version);
                    params.put("appPlat", "Android");
                    params.put("countlySource", "membercenter");
                    Countly.sharedInstance().events().recordEvent("MY_ORDERS", params, 1);
                    Intent intent = new Intent(context, V9MyOrderActivity.class);
                    intent.putExtra("type", "course");
                    context.startActivity(intent);
                } else {
                    Log.i("corselist.isRealy", String.valueOf(isShiming));
                    // The value is read fresh from the activity on every click, so the logged
                    // value above is the one from the previous click, or null on the first.
                    isShiming = activity.getIsShiming();
                    if (isShiming) {
                        // The popup is used only when at least one of volunteer, go-home or review
                        // is Boolean true; a null flag counts as false. With all three false or
                        // null, the else branch opens new-student enrollment directly with
                        // enroll_type 0.
                        if (((course.getIsVolunteer() != null && course
                                .getIsVolunteer())
                                || (course.getIsGohome() != null && course
                                .getIsGohome())) || (course.getIsReview() != null && course.getIsReview())) {
                            // A new popup is built on each click; it lives only as long as the
                            // listeners below reference it.
                            final PopupWindow popupwin = new PopupWindow(
                                    context);
                            View viewshare = inflater.inflate(
                                    R.layout.activity_enroll_popupwin, null);
                            popupwin.setContentView(viewshare);
                            final ViewFlipper popup_container = (ViewFlipper) viewshare
                                    .findViewById(R.id.viewFlipper);
                            popupwin.setAnimationStyle(R.anim.popup_down_in);
                            popup_container.setInAnimation(AnimationUtils
                                    .loadAnimation(context, R.anim.fading_in));
                            popup_container.setOutAnimation(AnimationUtils
                                    .loadAnimation(context,
                                            R.anim.fading_out));
                            // The flipper advances once a minute after startFlipping at the end of
                            // this branch.
                            popup_container.setFlipInterval(60 * 1000);

                            // Focusable so the popup takes input, then sized to the full screen
                            // and centered over parentLayout.
                            popupwin.setFocusable(true);
                            popupwin.setWidth(screenWidth);
                            popupwin.setHeight(screenHeight);
                            popupwin.showAtLocation(parentLayout,
                                    Gravity.CENTER, 0, 0);
                            // Each optional button follows its own flag. Example: isReview true,
                            // isGohome false, isVolunteer null shows button2 and hides button3 and
                            // button4; button1 and button5 are never hidden here.
                            if (course.getIsReview() != null && course.getIsReview()) {
                                popup_container.findViewById(R.id.button2).setVisibility(View.VISIBLE);
                            } else {
                                popup_container.findViewById(R.id.button2).setVisibility(View.GONE);
                            }

                            if (course.getIsGohome() != null && course.getIsGohome()) {
                                popup_container.findViewById(R.id.button4).setVisibility(View.VISIBLE);
                            } else {
                                popup_container.findViewById(R.id.button4).setVisibility(View.GONE);
                            }
                            if (course.getIsVolunteer() != null && course.getIsVolunteer()) {
                                popup_container.findViewById(R.id.button3).setVisibility(View.VISIBLE);
                            } else {
                                popup_container.findViewById(R.id.button3).setVisibility(View.GONE);
                            }

                            // New-student enrollment with enroll_type 0, the same target the
                            // no-popup path uses.
                            popup_container.findViewById(R.id.button1)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                View arg0) {
                                            Map<String, Object> params = new HashMap<String, Object>();
                                            params.put("appVersion", "Android" + CrashApplication.version);
                                            params.put("appPlat", "Android");
                                            params.put("type", "new");
                                            Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", params, 1);
                                            Intent intent = new Intent(
                                                    context,
                                                    V10ActivityEnrollActivity.class);
                                            intent.putExtra(
                                                    "activity",
                                                    course);
                                            intent.putExtra(
                                                    "enroll_type", 0);
                                            intent.putExtra(
                                                    "nav_title",
                                                    context.getString(R.string.activity_detail_apply_student_new));
                                            context.startActivity(intent);
                                        }
                                    });
                            // Review enrollment: enroll_type 5 with the old-student title,
                            // recorded as type review.
                            popup_container.findViewById(R.id.button2)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                View arg0) {
                                            Map<String, Object> params = new HashMap<String, Object>();
                                            params.put("appVersion", "Android" + CrashApplication.version);
                                            params.put("appPlat", "Android");
                                            params.put("type", "review");
                                            Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", params, 1);
                                            Intent intent = new Intent(
                                                    context,
                                                    V10ActivityEnrollActivity.class);
                                            intent.putExtra(
                                                    "activity",
                                                    course);
                                            intent.putExtra(
                                                    "enroll_type", 5);
                                            intent.putExtra(
                                                    "nav_title",
                                                    context.getString(R.string.activity_detail_apply_student_old));
                                            context.startActivity(intent);
                                        }
                                    });

                            popup_container.findViewById(R.id.button3)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                View arg0) {
                                            Map<String, Object> params = new HashMap<String, Object>();
                                            params.put("appVersion", "Android" + CrashApplication.version);
                                            params.put("appPlat", "Android");
                                            params.put("type", "volunteer");
                                            Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", params, 1);
                                            // A non-numeric volunteerEnroll counts as 0. A value
                                            // of 1 opens enrollment, 2 shows the full message, and
                                            // any other value shows the not-started message.
                                            int enrollStatus;
                                            try {
                                                // A null volunteerEnroll also throws
                                                // NumberFormatException and so counts as 0, giving
                                                // the not-started message.
                                                enrollStatus = Integer.parseInt(course.getVolunteerEnroll());
                                            } catch (NumberFormatException e) {
                                                enrollStatus = 0;
                                            }
                                            if (enrollStatus != 1) {
                                                String message = context.getString(R.string.detail_no_start);
                                                if (enrollStatus == 2) {
                                                    message = context.getString(R.string.detail_full);
                                                }
                                                ToastUtil.showCenterToast(context, message);
                                            } else {
                                                Intent intent = new Intent(
                                                        context,
                                                        V10ActivityEnrollActivity.class);
                                                intent.putExtra(
                                                        "activity",
                                                        course);
                                                intent.putExtra(
                                                        "enroll_type", 6);
                                                intent.putExtra(
                                                        "nav_title",
                                                        context.getString(R.string.activity_detail_apply_volunteer));
                                                context.startActivity(intent);

                                            }
                                        }
                                    });
                            // Go-home enrollment: enroll_type 1 with the enroll_home title. Only
                            // button5 dismisses the popup; buttons 1 to 4 start a screen and leave
                            // it showing.
                            popup_container.findViewById(R.id.button4)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                View arg0) {

                                            Map<String, Object> params = new HashMap<String, Object>();
                                            params.put("appVersion", "Android" + CrashApplication.version);
                                            params.put("appPlat", "Android");
                                            params.put("type", "gohome");
                                            Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", params, 1);

                                            Intent intent = new Intent(
                                                    context,
                                                    V10ActivityEnrollActivity.class);
                                            intent.putExtra(
                                                    "activity",
                                                    course);
                                            intent.putExtra(
                                                    "enroll_type", 1);
                                            intent.putExtra(
                                                    "nav_title",
                                                    context.getString(R.string.enroll_home));
                                            context.startActivity(intent);
                                        }
                                    });
                            popup_container.findViewById(R.id.button5)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                View arg0) {
                                            popupwin.dismiss();
                                        }
                                    });

                            popup_container.startFlipping();
                        } else {
                            Intent intent = new Intent(
                                    context,
                                    V10ActivityEnrollActivity.class);
                            intent.putExtra(
                                    "activity",
                                    course);
                            intent.putExtra(
                                    "enroll_type", 0);
                            intent.putExtra(
                                    "nav_title",
                                    context.getString(R.string.activity_detail_apply_student_new));
                            context.startActivity(intent);
                        }
                    } else {
                        // When getIsShiming is false, enrollment is not opened; the activity's
                        // getCer runs instead.
                        activity.getCer();
                    }
                }
            }
        });

        holder.qrView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fetches and shows the QR code for this row's course through loadBarcode.
                loadBarcode(course.getId());
            }
        });
        return view;
    }

    /**
     * Renders contents as a 600 by 600 pixel QR bitmap and puts it in the given ImageView.
     */
    public void setQrBitmap(ImageView iv, String contents) {
        Bitmap qrbitmap = QrCodeUtil.createQrCode(context, contents, 600, 600,
                null);
        iv.setImageBitmap(qrbitmap);
    }

    /**
     * Builds a fresh dialog on each call and stores it in qrDialog. Each dialog's dismiss
     * listeners close that same dialog.
     */
    public void showQrDialog(String barcode) {
        // A new dialog with the home_dialog style; tapping either the QR image or the cancel text
        // dismisses it.
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        qrView = LayoutInflater.from(context).inflate(R.layout.v9_activity_qrcode_dialog, null);
        ImageView iv_qr = (ImageView) qrView.findViewById(R.id.qr_img);
        TextView cancel_tv = (TextView) qrView.findViewById(R.id.cancel_tv);
        setQrBitmap(iv_qr, barcode);
        iv_qr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancel_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Content is set after show(), because AlertDialog installs its own layout when first
        // shown, which would otherwise replace qrView. Outside touches are turned off so only the
        // image or the cancel text closes it.
        qrDialog = dialog;
        if (!qrDialog.isShowing()) {
            qrDialog.show();
            qrDialog.setCanceledOnTouchOutside(false);
            qrDialog.setContentView(qrView);
        }

    }

}
