/*
 * Binds a list of Course items to reusable list rows and wires each row's share, detail, enroll
 * and QR buttons. getView reuses rows through ViewHolder tags, then reads the course at that
 * position and attaches new click listeners that capture it. The enroll button asks the
 * ActivityListFragment given at construction whether it is loaded and stores the answer in
 * enrollReady. When ready, it opens enrollment either directly or through a full-screen
 * PopupWindow whose ViewFlipper holds one button per enroll type; when not ready, it calls
 * checkCertification on that fragment. The QR button runs an authenticated request in loadBarcode,
 * whose success path hands the returned barcode JSON to showBarcodeDialog, which draws it as a 600
 * by 600 QR bitmap.
 */
package app.adapter3;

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

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.bumptech.glide.Glide;

import qrcode.QrCodeUtil;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.home.ActivityListFragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import ly.count.android.sdk.Countly;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.course.V10ActivityEnrollActivity;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.order.V9MyOrderActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class CourseListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Context context;
    public List<Course> courses;
    /**
     * Holds the latest dialog built by showBarcodeDialog; each call replaces it with a new
     * instance.
     */
    public AlertDialog qrDialog;
    /**
     * Image loader options built once in the constructor; the row covers in getView are loaded
     * through Glide.
     */
    public DisplayImageOptions imageOptions;
    /**
     * Anchor for the enroll popup's showAtLocation; the view must be attached to a window when the
     * popup opens, since PopupWindow takes its window token from it.
     */
    public LinearLayout parentLayout;
    /**
     * Fragment queried with isLoaded on every enroll click for a course the user is not enrolled
     * in, and asked to checkCertification when that answer is false.
     */
    public ActivityListFragment enrollController;
    public String label;
    /**
     * Boxed flag that stays null until the first enroll click on a course the user is not enrolled
     * in; each such click overwrites it with enrollController.isLoaded() before reading it, so the
     * unboxing on that path sees a fresh value.
     */
    public Boolean enrollReady;
    /**
     * Content view of the most recent QR dialog, replaced on each showBarcodeDialog call;
     * unrelated to ViewHolder.qrView, which is the row's QR icon.
     */
    public View qrView;
    /**
     * Screen width and height in pixels, read once in the constructor and never refreshed; the
     * enroll popup uses both so it covers the whole display.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * Stores the collaborators, builds the image options and records the display size. The courses
     * list is kept by reference, so changes made to it by the caller appear once the adapter is
     * notified.
     */
    public CourseListAdapter(Context context, List<Course> courses, LinearLayout parentLayout, ActivityListFragment enrollController) {
        this.context = context;
        this.courses = courses;
        this.inflater = LayoutInflater.from(context);

        // The same drawable is used while loading and on failure; memory caching is on and EXIF
        // orientation is honoured.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.home_jiexi_load)
                .showImageOnFail(R.drawable.home_jiexi_load)
                .cacheInMemory(true)
                .considerExifParams(true)
                .build();

        this.parentLayout = parentLayout;
        this.enrollController = enrollController;

        // Read from the context's resources, so the size reflects the orientation at construction
        // time.
        DisplayMetrics dm1 = context.getResources().getDisplayMetrics();
        System.out.println("heigth2 : " + dm1.heightPixels);
        System.out.println("width2 : " + dm1.widthPixels);
        screenWidth = dm1.widthPixels;
        screenHeight = dm1.heightPixels;
    }

    /**
     * Static accessors that let the anonymous listeners below reach adapter state through
     * CourseListAdapter.this.
     */
    public static Context getContext(CourseListAdapter adapter) {
        return adapter.context;
    }

    public static LayoutInflater getInflater(CourseListAdapter adapter) {
        return adapter.inflater;
    }

    public static Boolean getEnrollReady(CourseListAdapter adapter) {
        return adapter.enrollReady;
    }

    public static ActivityListFragment getEnrollController(CourseListAdapter adapter) {
        return adapter.enrollController;
    }

    public static void setEnrollReady(CourseListAdapter adapter, Boolean enrollReady) {
        adapter.enrollReady = enrollReady;
    }

    /**
     * Requests the QR payload for one activity, sending the current user's uid and the actId as
     * request params, with the app-wide params appended to the URL first. The anonymous
     * AuthRequest subclass supplies both callbacks: network errors are only printed, code 0 leads
     * to the dialog, and any other code toasts the server's message.
     */
    public void loadBarcode(Integer actId) {
        Log.i("getActBarcode actId", String.valueOf(actId));
        String url = "https://api.coursehub.example/apiv3/app/a2i/barcode/act";
        Map<String, String> params = new HashMap();
        // The uid is read from the application singleton at call time, so it follows whoever is
        // signed in when the QR icon is tapped.
        params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
        params.put("actId", String.valueOf(actId));

        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(context, Request.Method.GET, url, "getActBarcode", params, false) {
            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                    JSONObject response = new JSONObject(result);
                    // A code of 0 marks success; any other value, for example 1, skips the dialog
                    // and shows the message field instead.
                    if (response.getInt("code") == 0) {
                        JSONObject data = response.getJSONObject("data");
                        // The barcode is a JSON object, and its toString text, not any single
                        // field, becomes the content of the QR image.
                        String barcode = data.getJSONObject("barcode").toString();
                        Log.i("barcode", barcode);

                        showBarcodeDialog(barcode);

                    } else {
                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public int getCount() {
        // The count follows the list's current size on each call, so additions show after the
        // adapter is notified.
        return this.courses.size();
    }

    @Override
    public Object getItem(int position) {
        return this.courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an item's id changes when the list is reordered or
        // shortened.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // child lookups cached in a ViewHolder tag; otherwise the tag is reused and must be a
        // ViewHolder from this same layout.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so layout params declared on the item layout's root are
            // not applied.
            view = inflater.inflate(R.layout.v9_activity_list_item, null);
            holder.courseTitle = view.findViewById(R.id.course_title);
            holder.courseDate = view.findViewById(R.id.course_date);
            holder.courseCity = view.findViewById(R.id.course_city);
            holder.coursePhoto = view.findViewById(R.id.course_photo);
            holder.interests = view.findViewById(R.id.intrs);
            holder.container = view.findViewById(R.id.linearLayout);
            holder.detailBtn = view.findViewById(R.id.course_detail_btn);
            holder.enrollBtn = view.findViewById(R.id.course_enroll_btn);
            holder.shareBtn = view.findViewById(R.id.course_share_btn);
            holder.teacherView = view.findViewById(R.id.teacher_name);
            holder.qrView = view.findViewById(R.id.course_qr);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final Course course = courses.get(position);
        // The container is forced visible on every bind, whatever state the recycled row arrived
        // in.
        holder.container.setVisibility(View.VISIBLE);
        // teacherName wins only when it has non-whitespace text; null, empty or spaces-only falls
        // back to teacher, so a teacherName of three spaces shows the teacher value.
        if (StringUtils.isNotBlank(course.getTeacherName())) {
            holder.teacherView.setText(course.getTeacherName());
        } else {
            holder.teacherView.setText(course.getTeacher());
        }

        // hits fills the format argument of the course_center_interested string.
        holder.interests.setText(context.getString(R.string.course_center_interested,course.getHits()));
        holder.courseTitle.setText(course.getTitle());
        holder.courseDate.setText(course.getDateBetween());
        holder.courseCity.setText(course.getCityName());
        //判断报名状态，设置按钮文字和颜色
        if (course.getEnrollStatus()) {
            // When enrollStatus is true the click handler sends this same button to the orders
            // screen, so the label chosen here must match that branch.
            holder.enrollBtn.setTextColor(context.getResources().getColor(R.color.v9_default_purple));
            holder.enrollBtn.setText(context.getString(R.string.xx_course_buy));
        } else {
            holder.enrollBtn.setTextColor(context.getResources().getColor(R.color.v9_default_purple));
            holder.enrollBtn.setText(context.getString(R.string.xx_course_enroll));
        }

        // Glide ties the load to the target view, so a recycled row's earlier cover request is
        // replaced by this one.
        Glide.with(context).load(course.getNewCover()).into(holder.coursePhoto);

        // Guests get a toast and the login screen; signed-in users record a COURSE_SHARE event and
        // open the share screen with two share URLs that carry the course id and the user's uid as
        // refid, plus the title, body and cover path.
        holder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(getContext(CourseListAdapter.this), getContext(CourseListAdapter.this).getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(CourseListAdapter.this), V9LoginByWxActivity.class);
                    getContext(CourseListAdapter.this).startActivity(intent);
                } else {
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("COURSE_SHARE", segmentation, 1);
                    Intent intent = new Intent(getContext(CourseListAdapter.this), ShareDialogActivity.class);
                    intent.putExtra("share_url", "https://wx.coursehub.example/act/" + course.getId() + "?refid=" + CrashApplication.getInstance().getUid());
                    intent.putExtra("tw_share_url", "https://h5.eventportal.example/act/detail/" + course.getId() + "?refid=" + CrashApplication.getInstance().getUid());
                    intent.putExtra("share_title", course.getTitle());
                    intent.putExtra("share_body", course.getTitle());
                    intent.putExtra("share_img", course.getCoverPath());
                    // record_id is passed as a String while record_id2 is an int of -1; the
                    // receiving screen must read each with the matching getter type.
                    intent.putExtra("record_id", "" + course.getId());
                    intent.putExtra("record_id2", -1);
                    intent.putExtra("type", "activity");
                    getContext(CourseListAdapter.this).startActivity(intent);
                }
            }
        });
        // Unlike share and enroll, there is no guest check; it records COURSE_DETAIL and passes
        // the whole Course as an extra, which putExtra only accepts for a Serializable or
        // Parcelable type.
        holder.detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", segmentation, 1);
                Intent intent = new Intent(getContext(CourseListAdapter.this), V9ActivityDetailActivity.class);
                intent.putExtra("activity", course);
                // NEW_TASK lets startActivity succeed even when the stored context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext(CourseListAdapter.this).startActivity(intent);
            }
        });

        // Decision order: a guest goes to login; an enrolled course goes to the course orders
        // list; otherwise enrollReady is refreshed from the controller, and when it is true
        // enrollment opens, through the popup if isVolunteer, isGohome or isReview is TRUE and
        // directly otherwise. When it is false the controller's checkCertification runs instead.
        holder.enrollBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(getContext(CourseListAdapter.this), getContext(CourseListAdapter.this).getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(CourseListAdapter.this), V9LoginByWxActivity.class);
                    getContext(CourseListAdapter.this).startActivity(intent);
                } else {
                    if (course.getEnrollStatus()) {
                        Map<String, Object> segmentation = new HashMap<String, Object>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        segmentation.put("countlySource", "membercenter"); //订单来源标记
                        Countly.sharedInstance().events().recordEvent("MY_ORDERS", segmentation, 1);
                        Intent intent = new Intent(getContext(CourseListAdapter.this), V9MyOrderActivity.class);
                        intent.putExtra("type", "course");
                        getContext(CourseListAdapter.this).startActivity(intent);
                    } else {
                        // Logs the value left by the previous click, which is null on the first
                        // click; the refresh happens on the next line.
                        Log.i("corselist.isRealy", String.valueOf(getEnrollReady(CourseListAdapter.this)));
                        // isLoaded is asked on every click, so readiness is never carried over
                        // between clicks.
                        setEnrollReady(CourseListAdapter.this, getEnrollController(CourseListAdapter.this).isLoaded());
                        if (getEnrollReady(CourseListAdapter.this)) {


                            // Each flag is a Boolean that may be null, and null counts as false;
                            // for example isVolunteer null, isGohome false and isReview true still
                            // takes the popup path.
                            if ((course.getIsVolunteer() != null && course.getIsVolunteer()) || (course.getIsGohome() != null && course.getIsGohome()) || (course.getIsReview() != null && course.getIsReview())) {
                                PopupWindow popupWindow;
                                // A new PopupWindow and content view are created on every click;
                                // button5 is the only control in this code that dismisses it.
                                popupWindow = new PopupWindow(getContext(CourseListAdapter.this));

                                View popupView = getInflater(CourseListAdapter.this).inflate(R.layout.activity_enroll_popupwin, null);

                                popupWindow.setContentView(popupView);
                                ViewFlipper vf = popupView.findViewById(R.id.viewFlipper);

                                popupWindow.setAnimationStyle(R.anim.popup_down_in);

                                vf.setInAnimation(AnimationUtils.loadAnimation(getContext(CourseListAdapter.this), R.anim.fading_in));
                                vf.setOutAnimation(AnimationUtils.loadAnimation(getContext(CourseListAdapter.this), R.anim.fading_out));
                                // Once startFlipping runs, the flipper advances every 60000 ms,
                                // that is one minute, fading between its children.
                                vf.setFlipInterval(60000);

                                // 设置窗口可获得焦点
                                popupWindow.setFocusable(true);

                                // 设置窗口大小
                                popupWindow.setWidth(screenWidth);
                                // Uses the size captured at construction, so after a rotation
                                // without rebuilding the adapter the popup keeps the old
                                // dimensions.
                                popupWindow.setHeight(screenHeight);

                                // The popup is shown before its buttons are configured; the
                                // visibility and listener changes below still take effect because
                                // they modify the already attached view.
                                popupWindow.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);

                                // Buttons 2, 4 and 3 follow isReview, isGohome and isVolunteer
                                // with null counted as false; button1 and button5 keep the
                                // visibility they were inflated with.
                                if (course.getIsReview() != null && course.getIsReview()) {
                                    vf.findViewById(R.id.button2).setVisibility(View.VISIBLE);
                                } else {
                                    vf.findViewById(R.id.button2).setVisibility(View.GONE);
                                }

                                if (course.getIsGohome() != null && course.getIsGohome()) {
                                    vf.findViewById(R.id.button4).setVisibility(View.VISIBLE);
                                } else {
                                    vf.findViewById(R.id.button4).setVisibility(View.GONE);
                                }

                                if (course.getIsVolunteer() != null && course.getIsVolunteer()) {
                                    vf.findViewById(R.id.button3).setVisibility(View.VISIBLE);
                                } else {
                                    vf.findViewById(R.id.button3).setVisibility(View.GONE);
                                }

                                // Each enroll button records COURSE_TO_APPLY with its own type and
                                // opens the enroll screen with an enroll_type code: new 0, review
                                // 5, volunteer 6 and gohome 1. None of them dismisses the popup
                                // before starting the screen.
                                vf.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Map<String, Object> segmentation = new HashMap<String, Object>();
                                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                                        segmentation.put("appPlat", "Android");
                                        segmentation.put("type", "new");
                                        Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", segmentation, 1);
                                        Intent intent = new Intent(getContext(CourseListAdapter.this), V10ActivityEnrollActivity.class);
                                        intent.putExtra("activity", course);
                                        intent.putExtra("enroll_type", 0);
                                        intent.putExtra("nav_title", getContext(CourseListAdapter.this).getString(R.string.activity_detail_apply_student_new));
                                        getContext(CourseListAdapter.this).startActivity(intent);
                                    }
                                });

                                vf.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Map<String, Object> segmentation = new HashMap<String, Object>();
                                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                                        segmentation.put("appPlat", "Android");
                                        segmentation.put("type", "review");
                                        Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", segmentation, 1);
                                        Intent intent = new Intent(getContext(CourseListAdapter.this), V10ActivityEnrollActivity.class);
                                        intent.putExtra("activity", course);
                                        intent.putExtra("enroll_type", 5);
                                        intent.putExtra("nav_title", getContext(CourseListAdapter.this).getString(R.string.activity_detail_apply_student_old));
                                        getContext(CourseListAdapter.this).startActivity(intent);
                                    }
                                });

                                vf.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Map<String, Object> segmentation = new HashMap<String, Object>();
                                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                                        segmentation.put("appPlat", "Android");
                                        segmentation.put("type", "volunteer");
                                        Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", segmentation, 1);

                                        // Holds the toast text and is set only on the path that
                                        // does not open the form.
                                        String noStart = "";
                                        // A null or non-numeric volunteerEnroll is treated as
                                        // status 0. Status 1 opens the volunteer form, 2 shows
                                        // "full", and any other value shows "not started".
                                        int status;
                                        try {
                                            // parseInt(null) also throws NumberFormatException,
                                            // which is how the single catch covers both the null
                                            // and the non-numeric case.
                                            status = Integer.parseInt(course.getVolunteerEnroll());
                                        } catch (NumberFormatException e) {
                                            status = 0;
                                        }

                                        if (status == 1) {
                                            Intent intent = new Intent(getContext(CourseListAdapter.this), V10ActivityEnrollActivity.class);
                                            intent.putExtra("activity", course);
                                            intent.putExtra("enroll_type", 6);
                                            intent.putExtra("nav_title", getContext(CourseListAdapter.this).getString(R.string.activity_detail_apply_volunteer));
                                            getContext(CourseListAdapter.this).startActivity(intent);
                                        } else {
                                            noStart = getContext(CourseListAdapter.this).getString(R.string.detail_no_start);
                                            if (status == 2) {
                                                noStart = getContext(CourseListAdapter.this).getString(R.string.detail_full);
                                            }
                                            ToastUtil.showCenterToast(getContext(CourseListAdapter.this), noStart);
                                        }
                                    }
                                });

                                vf.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Map<String, Object> segmentation = new HashMap<String, Object>();
                                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                                        segmentation.put("appPlat", "Android");
                                        segmentation.put("type", "gohome");
                                        Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", segmentation, 1);

                                        Intent intent = new Intent(getContext(CourseListAdapter.this), V10ActivityEnrollActivity.class);
                                        intent.putExtra("activity", course);
                                        intent.putExtra("enroll_type", 1);
                                        intent.putExtra("nav_title", getContext(CourseListAdapter.this).getString(R.string.enroll_home));
                                        getContext(CourseListAdapter.this).startActivity(intent);
                                    }
                                });

                                // The close button's dismiss is the only one on this path; the
                                // enroll buttons leave the popup open behind the screen they
                                // start.
                                vf.findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // 关闭窗口
                                        popupWindow.dismiss();
                                    }
                                });

                                // Flipping starts only after every child is configured, and it
                                // changes the display only if the layout holds more than one
                                // child.
                                vf.startFlipping();

                            } else {
                                // With no special flag set, the new-student enrollment opens
                                // directly with enroll_type 0 and the same title as button1 in the
                                // popup.
                                Intent intent = new Intent(getContext(CourseListAdapter.this), V10ActivityEnrollActivity.class);
                                intent.putExtra("activity", course);
                                intent.putExtra("enroll_type", 0);
                                intent.putExtra("nav_title", getContext(CourseListAdapter.this).getString(R.string.activity_detail_apply_student_new));
                                getContext(CourseListAdapter.this).startActivity(intent);
                            }
                        } else {
                            // When the controller is not loaded, its checkCertification handles
                            // the next step and no screen is opened here.
                            getEnrollController(CourseListAdapter.this).checkCertification();
                        }
                    }
                }
            }
        });

        holder.qrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap sends a new request, and each successful response builds its own
                // dialog, so repeated taps can stack dialogs.
                loadBarcode(course.getId());
            }
        });
        return view;
    }

    public void loadImage(ImageView img, String barcode) {
        // Encodes the barcode text as a 600 by 600 QR bitmap through QrCodeUtil, passing null as
        // its last argument; encoding runs on whichever thread calls this method.
        Bitmap bitmap = QrCodeUtil.createQrCode(context, barcode, 600, 600, null);
        img.setImageBitmap(bitmap);
    }

    public void showBarcodeDialog(String barcode) {
        // A fresh view and dialog are built per call and stored in qrDialog. Each dialog's dismiss
        // listeners close that same dialog.
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        qrView = LayoutInflater.from(context).inflate(R.layout.v9_activity_qrcode_dialog, null);
        ImageView img = qrView.findViewById(R.id.qr_img);
        TextView cancel = qrView.findViewById(R.id.cancel_tv);
        loadImage(img, barcode);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        qrDialog = dialog;
        // show comes before setContentView because AlertDialog installs its own layout while
        // showing; setting qrView afterwards replaces that layout with the QR view.
        if (!qrDialog.isShowing()) {
            qrDialog.show();
            // Outside touches do not close the dialog, so tapping the image, tapping cancel or
            // pressing back are the ways out.
            qrDialog.setCanceledOnTouchOutside(false);
            qrDialog.setContentView(qrView);
        }
    }

    /**
     * Caches the child views of one row and is stored in the row's tag by getView; as a non-static
     * inner class, each holder keeps a reference to its adapter.
     */
    public class ViewHolder {
        public TextView courseTitle;
        public TextView courseDate;
        public TextView courseCity;
        public RoundHomeImgView coursePhoto;
        public TextView interests;
        public LinearLayout container;
        public TextView shareBtn;
        public TextView enrollBtn;
        public TextView detailBtn;
        public TextView teacherView;
        public ImageView qrView;
    }

}
