/*
 * Builds a feedback form where the user picks one problem category, types a description with a
 * live character counter, optionally attaches photos, and posts it all to the server. On create,
 * the category list is fetched and drawn as a row of buttons, and the selected category sets the
 * text hint and must be chosen before submitting. Attached photo paths are kept in imagePaths and
 * mirrored in the application-wide checkedList, which the picker result, the camera result and
 * item deletion all update, so both lists must stay in the same order. Submitting shrinks each
 * photo into a new file, sends the form, and uses submitState and a progress dialog to block a
 * second submit until a response or error arrives.
 */
package net.syrivik.mima96.activity.cm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.ImageUtil;
import app.util.NetworkUtils;
import app.util.RequestParams;
import util.StatusBarHelper;
import app.util.StringBodyRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.imagepreview.PhotoPickAdapter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Datadictionary;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.ui.MyGridView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppConfig;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Implements the adapter's delete callback so that removing a thumbnail in the grid reaches
 * onItemDelete here.
 */
public class V9FeedbackActivity extends Activity implements PhotoPickAdapter.OnItemDeleteListener {
    public Context context;
    public EditText feedbackEditText;
    public EditText phoneEditText;
    public TextView submitButton;
    public MyGridView gridView;
    public PhotoPickAdapter photoAdapter;
    // 图片地址集合
    public ArrayList<String> imagePaths = new ArrayList<>();
    public ImageButton backButton;
    public ImageButton listButton;
    public Member currentMember;
    public TextView wordCountView;
    /**
     * Path passed in the launching intent under the key "path"; it is attached only if the file
     * exists.
     */
    public String imagePath;
    /**
     * 1 means idle and 2 means a submit request is in flight; both response listeners set it back
     * to 1.
     */
    public int submitState = 1;
    /**
     * Filled from the server in getList with duplicates dropped, and rendered in that order.
     */
    public List<Datadictionary> categories = new ArrayList<>();
    /**
     * Holds at most one entry, because a category click clears the list before adding.
     */
    public List<Datadictionary> selectedCategories = new ArrayList<>();
    public ProgressBar progressBar;
    public LinearLayout dataContainer;
    public LinearLayout categoryLayout;
    /**
     * Matched against the request code in onRequestPermissionsResult to tell the camera result
     * apart from others.
     */
    public int permissionRequestCode = 2;
    /**
     * Set in onCreate when the camera permission is already granted, or later when a permission
     * result grants it.
     */
    public boolean cameraPermissionGranted;
    public ProgressDialog progressDialog;
    /**
     * Rejects pasted text that holds characters outside isValidChar and keeps the n/150 counter in
     * step. ignoreChange and restoredText let the watcher ignore the callbacks caused by its own
     * setText, so the restored text is not checked again.
     */
    public TextWatcher watcher = new TextWatcher() {
        public int start;
        public int before;
        // Snapshot of the whole text taken before each user edit; a rejected paste puts back this
        // snapshot.
        public String previousText;
        public int selectionEnd;
        public boolean restoredText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // While ignoreChange is set, the snapshot is kept, so the text being restored does not
            // overwrite it.
            if (!ignoreChange) {
                this.previousText = s.toString();
                this.selectionEnd = feedbackEditText.getSelectionEnd();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (ignoreChange) {
                ignoreChange = false;
                return;
            }

            // 输入一个字符不做校验，粘贴或者复制才进行校验
            if (count >= 2 && containsInvalidChar(s.toString())) {
                // 恢复原始字符串
                ignoreChange = true;
                Toast.makeText(context,
                        getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                // Restoring the snapshot drops the whole paste, not only the bad characters; for
                // example, pasting "ok😀" into "hi" leaves "hi".
                feedbackEditText.setText(previousText);
                // Makes the next afterTextChanged return early instead of updating the counter.
                restoredText = true;
                Editable editable = feedbackEditText.getText();
                if (Objects.nonNull(editable)) {
                    // 设置光标到文本末尾，而不是保持原位
                    Selection.setSelection(editable, editable.length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (restoredText) {
                restoredText = false;
                return;
            }
            // Shows the full text length, for example 12 characters gives "12/150"; the 150 is
            // only displayed here and not enforced.
            wordCountView.setText(editable.length() + "/150");
        }

        public boolean ignoreChange;

        // Stops at the first character isValidChar refuses; an empty string returns false.
        public boolean containsInvalidChar(String text) {
            int length = text.length();
            for (int i = 0; i < length; i++) {
                char c = text.charAt(i);
                if (!isValidChar(c)) {
                    return true;
                }
            }
            return false;
        }

        // A Java char is one UTF-16 unit, so characters outside the Basic Multilingual Plane, such
        // as most emoji, arrive as surrogates in 0xD800–0xDFFF and fail. 0xFFFE and 0xFFFF fail
        // too, and control characters below 0x20 pass only for NUL, tab, line feed and carriage
        // return.
        public final boolean isValidChar(char c) {
            return c == 0x0 ||
                    c == 0x9 ||
                    c == 0xA ||
                    c == 0xD ||
                    (c >= 0x20 && c <= 0xD7FF) ||
                    (c >= 0xE000 && c <= 0xFFFD) ||
                    (c >= 0x10000 && c <= 0x10FFFF);
        }
    };

    @Override
    public void onCreate(Bundle infoSub) {
        // Order matters here: currentMember and the passed-in image must be set before bindViews,
        // which reads the member's phone and hands imagePaths to the adapter.
        super.onCreate(infoSub);
        setContentView(R.layout.v9_feedback);
        StatusBarHelper.setStatusBar(V9FeedbackActivity.this, true);
        context = this;
        AppConfig.currentActivity = this;
        // Must not be null, since bindViews calls getMobilephone on it without a check.
        currentMember = CrashApplication.getInstance().getCurrentUser();

        imagePath = getIntent().getStringExtra("path");
        if (StringUtils.isNotBlank(imagePath)) {
            File file = new File(imagePath);
            if (file.exists()) {
                // Added to both lists at once so the first entry of each stays aligned.
                imagePaths.add(imagePath);
                CrashApplication.getInstance().checkedList.add(imagePath);
            }
        }

        bindViews();
        setListeners();
        getList();
        // Only records a grant that already exists; this method makes no permission request.
        int grantResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        cameraPermissionGranted = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared list so the next visit to this screen or the picker starts with no
        // leftover selections.
        CrashApplication.getInstance().checkedList.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handled before the null-data return, because the result is read from a file on disk
        // rather than from the intent. The file is looked up by the name
        // photoAdapter.getImageName() returns. A missing or zero-length file only shows a
        // toast.
        if (resultCode == RESULT_OK && requestCode == 800) {
            String filename = photoAdapter.getImageName();
            File file = new File(ImageUtil.getDefaultPicturesPath(), filename + ".jpg");
            if (file.exists() && file.length() > 0) {
                String path = file.getPath();
                imagePaths.add(path);
                CrashApplication.getInstance().checkedList.add(path);
                photoAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(context, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
            }
        }
        if (data == null) {
            return;
        }
        // The picker writes its selection into checkedList, so imagePaths is replaced by a copy of
        // it; an empty checkedList leaves the current photos as they are.
        if ((resultCode == RESULT_OK) && (requestCode == 600)) {
            if (CrashApplication.getInstance().checkedList != null && !CrashApplication.getInstance().checkedList.isEmpty()) {
                imagePaths.clear();
                imagePaths.addAll(CrashApplication.getInstance().checkedList);
                photoAdapter.notifyDataSetChanged();
                Log.d("---相册AB--", CrashApplication.getInstance().checkedList + "");
            }
        }
        Log.d("---所有图片--", imagePaths + "");
    }


    private void bindViews() {
        backButton = findViewById(R.id.back_btn);
        listButton = findViewById(R.id.list_msm);
        dataContainer = findViewById(R.id.linearLayouts);
        categoryLayout = findViewById(R.id.linearLayout);
        progressBar = findViewById(R.id.progressBar);

        feedbackEditText = findViewById(R.id.feedback_et);
        feedbackEditText.addTextChangedListener(watcher);
        wordCountView = findViewById(R.id.number);

        gridView = findViewById(R.id.gridview);
        photoAdapter = new PhotoPickAdapter(this, imagePaths, 60, 2);
        photoAdapter.setOnItemDeleteListener(this);
        gridView.setAdapter(photoAdapter);
        CrashApplication.getInstance().setDefault_checked_counts(3);

        phoneEditText = findViewById(R.id.phone_et);
        // The phone field is prefilled only when the member has a non-blank number, and the user
        // can still edit it.
        if (StringUtils.isNotBlank(currentMember.getMobilephone())) {
            phoneEditText.setText("" + currentMember.getMobilephone());
        }

        submitButton = findViewById(R.id.submit_btn);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                V9FeedbackActivity.this.finish();
            }
        });

        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history screen opens only when a network is reported as available; otherwise
                // a toast is shown.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, V9FeedbackListActivity.class);
                    V9FeedbackActivity.this.startActivity(intent);
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a category first, then non-blank text, then that no submit
                // is in flight.
                if (selectedCategories.size() == 0) {
                    Toast.makeText(context, "选择问题类型，可以更快帮助我们处理您的问题", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (feedbackEditText.getText().toString().trim().length() == 0) {
                    Toast.makeText(context, "请填写您的问题", Toast.LENGTH_SHORT).show();
                    return;
                }
                // submitFeedback sets the state to 2 at once, so taps during the request only get
                // the toast.
                if (submitState == 1) {
                    submitFeedback();
                } else {
                    Toast.makeText(context, "正在提交问题反馈，请勿重复点击", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Rebuilds every category view from scratch each time; it runs after the list loads and after
     * each new selection, which is how the highlight moves.
     */
    private void renderCategories() {
        categoryLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f);
        params.setMargins(10, 0, 10, 0);
        for (int k = 0; k < categories.size(); k++) {
            // Copied into a final local so the click listener can read the index this view was
            // built for.
            final int position = k;
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.v9_feedback_category_item, categoryLayout, false);
            CategoryViewHolder holder = new CategoryViewHolder();
            holder.titleView = view.findViewById(R.id.title);
            view.setTag(holder);

            final Datadictionary category = categories.get(k);
            holder.titleView.setText(category.getName());
            // contains relies on Datadictionary.equals, as does the duplicate check in getList.
            if (selectedCategories.contains(category)) {
                holder.titleView.setTextColor(getResources().getColor(R.color.v9_default_white));
                holder.titleView.setBackgroundResource(R.drawable.v9_btn_rect_purple_shape);
            } else {
                holder.titleView.setTextColor(getResources().getColor(R.color.v9_default_gray));
                holder.titleView.setBackgroundResource(R.drawable.v9_btn_gray_shape);
            }
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already selected category does nothing; tapping another one
                    // replaces the selection and redraws the row.
                    if (selectedCategories.contains(category)) {
                        return;
                    }
                    selectedCategories.clear();
                    selectedCategories.add(category);
                    renderCategories();
                    // The hint depends only on the index in the server's order, so position 1
                    // always shows the second hint; position 4 and later use the string resource.
                    if (position == 0) {
                        feedbackEditText.setHint("不能愉快的使用现有功能?上传相关页面截图能方便我们快速解决问题哦~");
                    } else if (position == 1) {
                        feedbackEditText.setHint("用的不爽?快来告诉我们");
                    } else if (position == 2) {
                        feedbackEditText.setHint("快把您想要的功能说出来吧~");
                    } else if (position == 3) {
                        feedbackEditText.setHint("可填写“畅所欲言”的相关信息");
                    } else {
                        feedbackEditText.setHint(getString(R.string.feedback_input_placeholder));
                    }
                }
            });

            categoryLayout.addView(view, params);
        }
    }

    public static class CategoryViewHolder {
        public TextView titleView;
    }

    public void getList() {
        // GET for the feedback category list; the response handler expects code, message and data
        // fields.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/utils/dd/2010");
        new AuthRequest(context, Request.Method.GET, url, "feedback", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("aaa", response);
                // Hidden on success and on error alike, so the spinner never stays up after a
                // reply.
                progressBar.setVisibility(View.GONE);
                try {
                    // Both lists are cleared before parsing, so a second load replaces the
                    // categories instead of adding to them.
                    selectedCategories.clear();
                    categories.clear();
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 0) {
                        dataContainer.setVisibility(View.VISIBLE);
                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown JSON fields are skipped, so extra server fields do not make
                        // readValue fail.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONArray array = object.getJSONArray("data");
                        if (array.length() > 0) {
                            for (int k = 0; k < array.length(); k++) {
                                Datadictionary dd = mapper.readValue(array.getJSONObject(k).toString(), Datadictionary.class);
                                if (!categories.contains(dd)) {
                                    categories.add(dd);
                                }
                            }
                        }
                        renderCategories();
                    } else {
                        // A non-zero code shows the server message and leaves the category area
                        // hidden.
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                error.printStackTrace();
            }
        };
    }

    /**
     * Shown when a permission result is denied; it cannot be dismissed by tapping outside, and OK
     * opens the system's list of apps rather than this app's own page.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permisson_request));
        builder.setMessage(getString(R.string.permisson_intro));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton(getString(R.string.jmui_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // An empty grantResults array counts as denied and also shows the dialog.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraPermissionGranted = true;
            } else {
                showPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onItemDelete(int position) {
        // Removes the same index from both lists, which is correct only while they stay aligned.
        imagePaths.remove(position);
        CrashApplication.getInstance().checkedList.remove(position);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking is started and stopped together with the visible lifetime of
        // this Activity.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    private void submitFeedback() {
        // Set before any slow work so the click handler blocks a second submit at once.
        submitState = 2;
        showDialg();
        RequestParams params = new RequestParams();
        params.put("userId", "" + CrashApplication.getInstance().getUid());
        params.put("mobilephone", "" + phoneEditText.getText().toString().trim());
        // The click handler calls this only when one category is selected, so index 0 exists.
        params.put("categoryId", selectedCategories.get(0).getId());
        params.put("categoryName", selectedCategories.get(0).getName());
        params.put("content", feedbackEditText.getText().toString().trim());
        // Each photo is shrunk into a new file named by the current time to the second plus its
        // index, so files from one submit differ by the index. Form keys run photoFile0,
        // photoFile1 and so on.
        for (int k = 0; k < imagePaths.size(); k++) {
            Bitmap image = getimage(imagePaths.get(k));
            String file2 = ImageUtil.getDefaultPicturesPath() + (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date()) + k + ".png";
            if (image != null) {
                saveBitmapFile(image, file2);
            }
            File fileSize = new File(file2);
            // A zero length means the image could not be decoded or the write failed, so the
            // original file is attached and a warning toast is shown.
            if (fileSize.length() == 0) {
                params.putFile("photoFile" + k, new File(imagePaths.get(k)));
                ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_photo_warning));
            } else {
                params.putFile("photoFile" + k, new File(file2));
            }
        }
        params.put("appVersion", getString(R.string.app_version_name));
        params.put("source", "Android");
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/feedback/save");

        Request<String> request = new StringBodyRequest(Request.Method.POST, params, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("str=", response);
                        // Reset before parsing, so a malformed body still lets the user submit
                        // again.
                        submitState = 1;
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getInt("code") == 0) {
                                Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                // The screen closes only when code is 0; any other code shows the
                                // server message and keeps the form filled in.
                                V9FeedbackActivity.this.finish();
                            } else {
                                Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        submitState = 1;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Uses the application context to show the failure toast.
                        Toast.makeText(getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
                    }
                });
        // Timeout of 60,000 ms with one retry; with a backoff multiplier of 1, Volley raises the
        // retry's timeout to 60,000 + 60,000 = 120,000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, 1, 1f));
        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * Opens this app's own settings page, chosen by a package URI built from getPackageName.
     */
    public void showWaringDialog() {
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.warm_prompt))
                .setMessage(getString(R.string.permission_photo_tip))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).show();
    }

    public static Bitmap compressImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality steps go 100, 90, 80 and so on until the output is at most 100 KB, or down to
        // 0 at most. Because of integer division, the loop continues only from 101 KB (103,424
        // bytes) up.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法
        int options = 90;
        // With options >= 0, the last try uses quality 0; subtracting 10 then gives -10 and ends
        // the loop even if the output is still too big.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩到某个范围
            options -= 10;// 每次都减少10
        }
        // The compressed bytes are decoded back into a Bitmap, so this size limit does not carry
        // over to the file that saveBitmapFile later writes at quality 100.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bm = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bm;
    }

    public static Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills in only outWidth and outHeight and no
        // pixels are loaded.
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 480f, ww = 720f;//可以修改宽高，采样压缩
        // After the swap, the longer side is always compared against 720 and 480 is never used as
        // a divisor.
        if (w <= h) {
            float temp = hh;
            hh = ww;
            ww = temp;
        }
        int be = 1;

        // The sample factor is truncated. For example, 4000x3000 gives 4000/720 = 5.55, so 5. A
        // square image uses the height branch against 720.
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w <= h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        Log.i("be=", "" + be);
        if (be <= 0) be = 1;//be=1表示不缩放
        // The decoder rounds inSampleSize down to a power of two, so 4000x3000 with be = 5 is read
        // at a factor of 4, giving 1000x750.
        newOpts.inSampleSize = be;//设置采样率
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        // An unreadable file gives null; submitFeedback then writes nothing and falls back to the
        // original file.
        if (bitmap == null) {
            return null;
        }
        bitmap = compressImage(bitmap);//压缩好比例大小后再进行质量压缩
        return bitmap;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to the given path. Errors are only printed and can
     * leave the file missing or empty, which submitFeedback catches through its zero-length check.
     */
    public void saveBitmapFile(Bitmap bitmap, String filename) {
        File file = new File(filename);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 显示对话框
     */
    public void showDialg() {
        // Nothing is shown once the Activity is finishing; otherwise one dialog is reused across
        // submits and cannot be dismissed by tapping outside.
        if (!this.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.input_submiting));
            progressDialog.show();
        }
    }

}
