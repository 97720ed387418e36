/*
 * Lets a signed-in user send feedback. The screen fetches feedback categories and shows them as
 * single-choice tags, then takes a text description, an optional phone number and images, and
 * posts all of it with each image attached as a file. onCreate finds the views, attaches listeners
 * and starts the category fetch. The submit button checks the category and the text, then
 * submitFeedback shrinks each image, writes it to a new file and uploads it. Picked images are
 * kept both in selectedImages and in the application's checkedList, in the same order, and
 * checkedList is cleared when the activity is destroyed.
 */
package net.syrivik.mima96.activity;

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
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import app.util.StringBodyRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.common.AppConfig;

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
import net.syrivik.mima96.domain.Datadictionary;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.ui.MyGridView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Description :用户反馈
 */
public class FeedbackActivity extends Activity implements PhotoPickAdapter.OnItemDeleteListener {

    public EditText feedbackEditText;
    public TextView wordCountView;
    public TextView submitView;
    public ImageButton backButton;
    public ImageButton messageListButton;
    public MyGridView gridView;
    public Member member;
    public LinearLayout categoryLayout;
    public LinearLayout contentLayout;
    public ProgressDialog progressDialog;
    public ProgressBar progressBar;
    /**
     * Categories parsed from the last successful fetch, with duplicates dropped by Datadictionary
     * equality; a category's index in this list decides which hint a tap shows.
     */
    public List<Datadictionary> categories = new ArrayList<>();
    /**
     * Holds the chosen category. A tap clears the list before adding, so it has at most one entry,
     * and submit reads entry 0.
     */
    public List<Datadictionary> selectedCategories = new ArrayList<>();
    public EditText phoneEditText;
    /**
     * Request code matched in onRequestPermissionsResult; results for any other code are passed to
     * the superclass.
     */
    public int permissionRequestCode = 2;
    public boolean hasCameraPermission;
    /**
     * Paths of the images to upload, shared with imageAdapter for display. The list is kept
     * index-aligned with the application's checkedList so that onItemDelete can remove the same
     * position from both.
     */
    public ArrayList<String> selectedImages = new ArrayList<>();
    /**
     * Path passed in the launching Intent under "path"; it is used only when it is non-blank and
     * names an existing file.
     */
    public String imagePath;
    public PhotoPickAdapter imageAdapter;
    /** 提交反馈的状态，1 表示可以提交，2 表示正在提交中，不可点击 **/
    public int submitStatus = 1;

    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        context = this;
        AppConfig.currentActivity = this;
        // member is loaded before initViews, which reads it to prefill the phone field.
        member = CrashApplication.getInstance().getCurrentUser();
        imagePath = getIntent().getStringExtra("path");
        // A preselected image goes into both lists so that they are aligned from the start.
        if (StringUtils.isNotBlank(imagePath) && new File(imagePath).exists()) {
            selectedImages.add(imagePath);
            CrashApplication.getInstance().checkedList.add(imagePath);
        }
        // Views must be found before listeners are attached and before getList runs, because its
        // callbacks use progressBar and contentLayout.
        initViews();
        bindListeners();
        getList();
        // Only records a camera permission that is already granted; nothing here requests it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            hasCameraPermission = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking is paired with the onStop call below.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Fetches the category dictionary with an authenticated GET, using callbacks supplied by an
     * anonymous AuthRequest. Both callbacks hide progressBar, and only a response with code 0
     * makes contentLayout visible and fills in the category tags.
     */
    public void getList() {
        String url = UrlBuilder
                .appendAppParams("https://api.example/apiv3/app/a2i/utils/dd/2010");
        new AuthRequest(context, Request.Method.GET, url, "feedback", false) {

            @Override
            public void onError(VolleyError error) {
                FeedbackActivity.this.progressBar.setVisibility(View.GONE);

                error.printStackTrace();
            }

            @Override
            public void onSuccess(String s) {
                Log.i("aaa", s);
                FeedbackActivity.this.progressBar.setVisibility(View.GONE);
                try {
                    // Both lists are emptied before parsing, so a repeated fetch replaces the old
                    // categories and drops any earlier choice.
                    selectedCategories.clear();
                    categories.clear();
                    JSONObject obj = new JSONObject(s);
                    if (obj.getInt("code") == 0) {
                        FeedbackActivity.this.contentLayout.setVisibility(View.VISIBLE);
                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown JSON fields are ignored, so extra server fields do not make the
                        // mapping of an item fail.
                        mapper.configure(
                                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONArray dataArr = obj.getJSONArray("data");
                        if (dataArr.length() > 0) {
                            for (int i = 0; i < dataArr.length(); i++) {
                                Datadictionary category = mapper.readValue(
                                        dataArr.getJSONObject(i).toString(),
                                        Datadictionary.class);
                                // Duplicates are skipped according to Datadictionary's equals.
                                if (!categories.contains(category)) {
                                    categories.add(category);
                                }
                            }
                        }
                        populateCategories();
                    } else {
                        // A non-zero code shows the server's message and leaves the category area
                        // as it was.
                        Toast.makeText(FeedbackActivity.this.context, obj.getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse and mapping failures are only logged; the progress bar is already
                    // hidden by this point.
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Wires the back, message-list and submit buttons. Call it only after initViews, because it
     * dereferences the views found there.
     */
    public final void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        messageListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The message list opens only when a network is available; otherwise a toast is
                // shown.
                boolean networkState = NetworkUtils
                        .isNetworkAvailable(context);
                if (networkState) {
                    Intent intent = new Intent(context,
                            MessageBoardListActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(context,
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }


            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: a category must be chosen first, then non-blank text. Text
                // made only of whitespace counts as empty because of the trim.
                if (selectedCategories.size() == 0) {
                    Toast.makeText(context,
                            "选择问题类型，可以更快帮助我们处理您的问题",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (feedbackEditText.getText().toString().trim().length() == 0) {
                    Toast.makeText(context, "请填写您的问题",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // submitStatus is 2 while a request is in flight, so a second tap only shows a
                // toast instead of sending twice.
                if (submitStatus == 1) {
                    submitFeedback();
                } else {
                    Toast.makeText(context, "正在提交问题反馈，请勿重复点击", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // checkedList lives on the application object and outlives this activity, so it is emptied
        // here.
        CrashApplication.getInstance().checkedList.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 800 is the camera result. This check runs before the null-data check, so a capture
        // that returns no Intent data is still picked up. The adapter supplies the image name, and
        // the path is rebuilt as that name plus .jpg in the default pictures folder.
        if (resultCode == RESULT_OK && requestCode == 800) {
            String currentImageName = imageAdapter.getImageName();

            if (!TextUtils.isEmpty(currentImageName)) {
                Log.d("---图片--", currentImageName);
            } else {
                Log.d("---AB--", currentImageName);
            }

            Uri uri = Uri.fromFile(new File(ImageUtil.getDefaultPicturesPath(), currentImageName + ".jpg"));

            Log.d("---AB--", uri.getPath());

            // The path is appended to both lists to keep them index-aligned.
            selectedImages.add(uri.getPath());
            CrashApplication.getInstance().checkedList.add(uri.getPath());
            imageAdapter.notifyDataSetChanged();
            Log.d("---相机所有图片--", "" + selectedImages);
        }
        if (data == null) {
            return;
        }
        // Code 600 is the album result: selectedImages is replaced wholesale by the contents of
        // checkedList. An empty checkedList leaves the current images untouched.
        if (resultCode == RESULT_OK && requestCode == 600) {
            if (CrashApplication.getInstance().checkedList != null && !CrashApplication.getInstance().checkedList.isEmpty()) {
                selectedImages.clear();
                selectedImages.addAll(CrashApplication.getInstance().checkedList);
                imageAdapter.notifyDataSetChanged();
                Log.d("---相册AB--", "" + CrashApplication.getInstance().checkedList);
            }
        }
        Log.d("---所有图片--", "" + selectedImages);
    }

    @Override
    public void onItemDelete(int position) {
        // Removes by position from both lists, so it relies on the two lists having the same order
        // and length.
        selectedImages.remove(position);
        CrashApplication.getInstance().checkedList.remove(position);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grant array, which Android delivers when the request is interrupted, counts as
        // a denial and opens the settings dialog.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasCameraPermission = true;
                return;
            }
            showPermissionDialog();
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void showPermissionDialog() {
        // The dialog cannot be cancelled, so the user must pick a button. OK opens the general
        // application settings screen, not this app's own detail page as showWaringDialog does.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.permisson_request));
        builder.setMessage(getString(R.string.permisson_intro));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.settings.APPLICATION_SETTINGS");
                        startActivity(intent);
                    }
                });

        builder.setNegativeButton(getString(R.string.jmui_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 字数统计，并拦截粘贴的非法字符
     */
    public TextWatcher watcher = new TextWatcher() {
        // Set just before the watcher restores previousText, so that the change events fired by
        // setText skip the check; the nested onTextChanged resets it.
        private boolean ignoreChange;
        private int lastStart, lastCount, selectionEnd;
        private String previousText;
        // Marks that the current edit was reverted, so that the outer afterTextChanged skips its
        // count update.
        private boolean restoredText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // The text before each user edit is captured so that it can be put back if the edit is
            // rejected.
            if (!ignoreChange) {
                selectionEnd = feedbackEditText.getSelectionEnd();
                previousText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (!ignoreChange) {
                // count is the number of inserted characters, so only multi-character insertions
                // such as pastes are scanned; single keystrokes pass unchecked.
                if (count >= 2) {
                    if (hasInvalidChar(s.toString())) {
                        ignoreChange = true;
                        Toast.makeText(context,
                                getString(R.string.tag_edit_wraning),
                                Toast.LENGTH_SHORT).show();
                        // setText fires beforeTextChanged and onTextChanged while ignoreChange is
                        // true, which skips the capture and resets the flag, and then a nested
                        // afterTextChanged updates the counter for the restored text. restoredText
                        // is set only after setText returns, so it is the outer afterTextChanged,
                        // for the rejected paste, that returns early.
                        feedbackEditText.setText(previousText);
                        restoredText = true;
                        Editable text = feedbackEditText.getText();
                        if (Objects.nonNull(text)) {
                            // Puts the cursor at the end of the restored text.
                            Selection.setSelection(text, text.length());
                        }
                    }
                }
            } else {
                ignoreChange = false;
            }
        }

        // Scans each char and stops at the first one that isValidChar rejects; an empty string
        // returns false.
        public boolean hasInvalidChar(String s) {
            for (int i = 0; i < s.length(); i++) {
                if (!isValidChar(s.charAt(i))) {
                    return true;
                }
            }
            return false;
        }

        private boolean isValidChar(char c) {
            // Allows char 0, tab, newline, carriage return and the listed ranges; for example,
            // U+0001 or U+FFFE makes a paste invalid. Surrogate halves from U+D800 to U+DFFF fall
            // in no range, so pasted characters outside the Basic Multilingual Plane, which Java
            // stores as surrogate pairs, are rejected as well.
            return c == 0
                    || c == '\t'
                    || c == '\n'
                    || c == '\r'
                    || (c >= 0x20 && c <= 0xD7FF)
                    || (c >= 0xE000 && c <= 0xFFFD)
                    || (c >= 0x10000 && c <= 0x10FFFF);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (restoredText) {
                restoredText = false;
                return;
            }
            // Shows the length in UTF-16 units over a fixed 150; for example, 12 characters
            // display as 12/150.
            wordCountView.setText(s.length() + "/" + 150);
        }
    };

    /**
     * Rebuilds every category tag from scratch on each call, so the colours always match
     * selectedCategories. Each item is inflated from feedback_item, given the highlight colour if
     * it is selected or grey text on a white background shape otherwise, and added with weight 1
     * and 10-pixel side margins.
     */
    public final void populateCategories() {
        categoryLayout.removeAllViews();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        param.setMargins(10, 0, 10, 0);
        for (int k=0; k<categories.size(); k++) {
            View view = LayoutInflater.from(this).inflate(R.layout.feedback_item,
                    categoryLayout, false);
            ViewHolder holder = new ViewHolder();
            holder.title = view.findViewById(R.id.title);
            view.setTag(holder);
            // position and category are captured as finals for use in the click listener.
            final int position = k;
            final Datadictionary category = categories.get(position);
            if(selectedCategories.contains(category)){
                holder.title.setText(category.getName());
                holder.title.setTextColor(Color.parseColor("#ff4d2b"));
            }else{
                holder.title.setText(category.getName());
                holder.title.setTextColor(Color.parseColor("#666666"));
                holder.title.setBackgroundResource(R.drawable.qudao_white_shape);
            }
            holder.title.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Tapping the tag that is already chosen does nothing. Any other tap replaces
                    // the choice and rebuilds the tags, which keeps the selection single-choice.
                    if(selectedCategories.contains(category)){
                        return;
                    }
                    selectedCategories.clear();
                    selectedCategories.add(category);
                    populateCategories();
                    // The hint depends on the tag's index in the fetched list, not on its id:
                    // indexes 0 to 3 get fixed hints, and any later index gets the default
                    // placeholder.
                    if(position == 0){
                        feedbackEditText.setHint("不能愉快的使用现有功能?上传相关页面截图能方便我们快速解决问题哦~");
                    }else if(position == 1){
                        feedbackEditText.setHint("用的不爽?快来告诉我们");
                    }else if(position == 2){
                        feedbackEditText.setHint("快把您想要的功能说出来吧~");
                    }else if(position == 3){
                        feedbackEditText.setHint("可填写“畅所欲言”的相关信息");
                    }else{
                        feedbackEditText.setHint(getString(R.string.feedback_input_placeholder));
                    }
                }
            });
            categoryLayout.addView(view, param);
        }
    }

    public static class ViewHolder{
        public TextView title;
    }

    /**
     * Looks up the views and sets up the image grid. The adapter is given selectedImages itself,
     * so changes to that list appear after notifyDataSetChanged.
     */
    public final void initViews() {
        backButton = findViewById(R.id.back_btn);
        messageListButton = findViewById(R.id.list_msm);
        contentLayout = findViewById(R.id.linearLayouts);
        categoryLayout = findViewById(R.id.linearLayout);
        progressBar = findViewById(R.id.progressBar);
        feedbackEditText = findViewById(R.id.feedback_et);
        // Attached here so that the counter and the paste check work from the first edit.
        feedbackEditText.addTextChangedListener(watcher);
        wordCountView = findViewById(R.id.number);
        gridView = findViewById(R.id.gridview);
        imageAdapter = new PhotoPickAdapter(this, selectedImages, 60, 2);
        imageAdapter.setOnItemDeleteListener(this);
        gridView.setAdapter(imageAdapter);
        CrashApplication.getInstance().setDefault_checked_counts(3);  // 设置预选中图片数量
        phoneEditText = findViewById(R.id.phone_et);
        // Dereferences member, so the current user must be loaded first. A blank number leaves the
        // field empty for the user to fill in.
        if (StringUtils.isNotBlank(member.getMobilephone())) {
            phoneEditText.setText(member.getMobilephone() + "");
        }
        submitView = findViewById(R.id.submit);
    }

    /**
     * 提示用户前往应用设置开启拍照权限的对话框
     */
    public void showWaringDialog() {
        // Opens this app's own details page in system settings by passing its package name as a
        // package URI.
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.warm_prompt))
                .setMessage(getString(R.string.permission_photo_tip))
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                FeedbackActivity.this.startActivity(intent);
                            }
                        }).show();
    }

    /**
     * Builds the form fields: user id, trimmed phone, the chosen category's id and name, trimmed
     * text, one file per image, app version and source. submitStatus is set to 2 first, and both
     * listeners reset it to 1, so the submit button works again after any response or error.
     */
    public final void submitFeedback() {
        submitStatus = 2;
        showDialg();
        RequestParams params = new RequestParams();
        params.put("userId",
                CrashApplication.getInstance().getUid() + "");
        params.put("mobilephone", phoneEditText.getText().toString()
                .trim()
                + "");
        // Index 0 exists because the submit click returns early when no category is chosen.
        params.put("categoryId", selectedCategories.get(0).getId());
        params.put("categoryName", selectedCategories.get(0).getName());
        params.put("content", feedbackEditText.getText()
                .toString().trim());
        for (int i = 0; i < selectedImages.size(); i++) {
            // Each image is downscaled by getimage and written to a fresh file named with a
            // 14-digit timestamp plus the index. Because the timestamp has a fixed width, files
            // written in the same second still get distinct names, for example with trailing 0 and
            // 1.
            Bitmap bitmap = getimage(selectedImages.get(i));
            String dir = ImageUtil.getDefaultPicturesPath();
            String fileName = dir + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + i + ".png";
            if (bitmap != null) {
                saveBitmapFile(bitmap, fileName);
            }
            // A missing or empty output file, left by a failed decode or write, makes the code
            // upload the original file instead and warn the user. The field name is photoFile
            // followed by the index in both cases.
            if (new File(fileName).length() == 0) {
                params.putFile(
                        "photoFile" + i,
                        new File(selectedImages
                                .get(i)));
                ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_photo_warning));
            } else {
                params.putFile("photoFile" + i, new File(fileName));
            }
        }
        params.put("appVersion",
                getString(R.string.app_version_name));
        params.put("source", "Android");
        String url = UrlBuilder
                .appendAppParams("https://api.example/apiv3/app/a2i/feedback/save");
        Request<String> request = new StringBodyRequest(Request.Method.POST,
                params, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("str=", response);
                        submitStatus = 1;
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);

                            // Code 0 shows the server's message and closes the screen; any other
                            // code shows the message and keeps the form so the user can try again.
                            if (jsonObject.getInt("code") == 0) {
                                Toast.makeText(context,
                                        jsonObject.getString("message"),
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(context,
                                        jsonObject.getString("message"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The dialog is dismissed after the JSON handling, including when parsing
                        // fails.
                        if (progressDialog != null
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                submitStatus = 1;
                if (progressDialog != null
                        && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Network and server errors show a generic failure toast, and the form stays open.
                Toast.makeText(
                        FeedbackActivity.this
                                .getApplicationContext(),
                        R.string.input_submit_failed,
                        Toast.LENGTH_SHORT).show();
            }
        });
        // A 60-second timeout with one retry allowed.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));// 1min
        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * Writes the bitmap as quality-100 JPEG whatever the file's extension is. Errors are only
     * logged, so the caller checks the file length to see whether the write worked.
     */
    public void saveBitmapFile(Bitmap bitmap, String filePath) {
        File file = new File(filePath);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so the file handle is released even when compress
            // or flush fails.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Reuses a single ProgressDialog across submissions, and shows nothing while the activity is
     * finishing.
     */
    public void showDialg() {
        if (!isFinishing()) {// 界面正在关闭时不再显示对话框
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.input_submiting));
            progressDialog.show();
        }
    }

    /**
     * Re-encodes the image at falling JPEG quality until it is under the size target, then decodes
     * those bytes into a new Bitmap. If even quality 0 stays above the target, that last result is
     * returned.
     */
    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // Quality steps run 90, 80, down to 0, so at most eleven more encodes follow the first
        // one.
        int options = 90;
        // Integer division means the loop stops once the size is at most 103423 bytes, or after
        // quality 0. For example, 103423 / 1024 = 100, which passes.
        while ( baos.toByteArray().length / 1024 > 100 && options >= 0) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes with a
     * whole-number sample size fitted to a 720 by 480 box turned to match the image, after which
     * compressImage shrinks the byte size. An unreadable path leaves outWidth and outHeight at -1,
     * which takes the w <= h case with no scaling; the second decode then returns null, so the
     * caller gets null.
     */
    public static Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath,newOpts);//此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float ww = 720f;//横图的宽度基准
        float hh = 480f;//横图的高度基准
        if (w <= h) {//竖图时交换宽高基准
            ww = 480f;
            hh = 720f;
        }
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // Example: a 4000×3000 photo gives be = (int)(4000 / 720) = 5. A 3000×4000 photo gives
        // (int)(4000 / 720) = 5 as well. A square image uses the height branch against 720.
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w <= h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        Log.i("be=",be+"");
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
        //新的压缩图片
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        if (bitmap == null) {
            return null;
        }
        return compressImage(bitmap);//压缩好比例大小后再进行质量压缩
    }



}
