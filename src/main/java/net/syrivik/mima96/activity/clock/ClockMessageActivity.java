/*
 * Lets the user write a reflection for one activity item, attach photos, and upload both in a
 * multipart POST. The item id and title come from the launching Intent. The photos list fills from
 * camera or gallery results, and it stays index-aligned with CrashApplication's shared
 * checkedList, which onItemDelete edits alongside it and onDestroy clears. The issue button checks
 * for text and for a pending upload before submitMessage shrinks each photo and queues the request
 * on the app's Volley queue. A successful response sends two refresh broadcasts and finishes the
 * screen.
 */
package net.syrivik.mima96.activity.clock;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;

import app.util.ImageUtil;
import app.util.ToastUtil;
import app.util.StringBodyRequest;
import app.util.RequestParams;
import app.util.UrlBuilder;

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

import app.imagepreview.PhotoPickAdapter;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.ui.MyGridView;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppConfig;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import androidx.core.app.ActivityCompat;

import ly.count.android.sdk.Countly;

/**
 * 发布内容
 */
public class ClockMessageActivity extends Activity implements PhotoPickAdapter.OnItemDeleteListener {
    public ImageButton backButton;
    public TextView titleView, issueButton;
    public EditText contentEdit;
    public MyGridView gridView;

    public ProgressDialog progressDialog;

    public Context context;
    public ArrayList<String> photos = new ArrayList<>();
    public PhotoPickAdapter adapter;

    public int id;
    public String title;

    /**
     * True from submitMessage until either Volley callback runs, and while it is set the issue
     * button refuses to submit.
     */
    public boolean submitting;

    /**
     * Static handle set in onCreate and cleared in onDestroy.
     */
    public static ClockMessageActivity instance;

    public boolean cameraGranted;
    public int permissionRequestCode = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_message_activity);

        context = this;
        instance = this;
        AppConfig.currentActivity = this;

        id = getIntent().getIntExtra("id", 0);
        title = getIntent().getStringExtra("title");

        getViews();
        setOnClickLister();

        // Camera permission is requested on each creation while it is missing. The outcome arrives
        // in onRequestPermissionsResult, which either records it or shows the settings dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String[] permissionStrings = {Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions(this, permissionStrings, permissionRequestCode);
        } else {
            cameraGranted = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer instance's handle when an older instance is destroyed
        // after the newer one was created.
        if (instance == this) {
            instance = null;
        }
        // Clears the application-wide selection list, which the camera, gallery and delete paths
        // keep in step with photos, so it does not outlast this screen.
        CrashApplication.getInstance().checkedList.clear();
    }

    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        // The dialog cannot be cancelled, so only the request callbacks close it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("发布中请稍后");
        progressDialog.show();
    }

    public void saveBitmapFile(Bitmap bitmap, String path) {
        // A null bitmap returns before any file is opened. The file then stays absent and its
        // length reads as 0, which submitMessage treats as a failed compression.
        if (bitmap == null) {
            return;
        }
        File file = new File(path);
        BufferedOutputStream bos;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-pass decode: the first pass reads only the bounds. Example: a 3000x2000 landscape image
     * uses limits 720x480, so be = (int)(3000/720) = 4. A 2000x3000 portrait image uses 480x720,
     * so be = (int)(3000/720) = 4. A square image takes the second branch, so 3000x3000 gives be = 4.
     */
    public static Bitmap getimage(String imagePath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight. The flag is
        // reset before the real decode.
        BitmapFactory.decodeFile(imagePath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int width_x = newOpts.outWidth;
        int height_y = newOpts.outHeight;
        // 横图时宽度上限为720f、高度上限为480f，竖图或方图时两者互换
        float ww = 720f;
        float hh = 480f;
        if (width_x <= height_y) {
            ww = 480f;
            hh = 720f;
        }

        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;
        if (width_x > height_y && width_x > ww) { // 如果宽度大的话根据宽度固定大小缩放
            be = (int) (width_x / ww);
        } else if (width_x <= height_y && height_y > hh) { // 如果高度高的话根据高度固定大小缩放
            be = (int) (height_y / hh);
        }
        Log.i("be=", be + "");
        // An image already inside the limits leaves be at 1; for example, 700x400 fits 720x480. A
        // 1400x900 image also gives (int)(1400/720) = 1, so it decodes at full size and only the
        // quality pass shrinks it.
        if (be <= 0)
            be = 1;
        // BitmapFactory rounds inSampleSize down to a power of two, so be = 3 decodes at half
        // width and half height.
        newOpts.inSampleSize = be;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, newOpts);
        if (bitmap == null) {
            return null;
        }
        // 压缩好比例大小后再进行质量压缩
        return compressImage(bitmap);
    }

    /**
     * Re-encodes at quality 100, then 90, 80 and so on down to 0 while the integer KB size exceeds
     * 100, so the loop stops below 101 KB or at quality 0. The returned Bitmap is decoded from the final bytes, so it
     * carries that quality loss.
     */
    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            // 重置baos即清空baos
            baos.reset();
            // 这里压缩options%，把压缩后的数据存放到baos中
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        // The bitmap is rebuilt from the last encoded bytes, and saveBitmapFile later encodes this
        // lossy bitmap again at quality 100.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    private void getViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);
        // A missing title extra shows the prefix followed by "null".
        titleView.setText("当前活动:" + title);
        contentEdit = (EditText) findViewById(R.id.think_edit);
        issueButton = (TextView) findViewById(R.id.issue);

        gridView = (MyGridView) findViewById(R.id.gridview);
        // 设置适配器
        adapter = new PhotoPickAdapter(ClockMessageActivity.this, photos, 0, 1);
        adapter.setOnItemDeleteListener(ClockMessageActivity.this);
        gridView.setAdapter(adapter);

        CrashApplication.getInstance().setDefault_checked_counts(9);
    }

    private void setOnClickLister() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        issueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text is rejected before the submitting check, so no
                // upload starts without text, while photos are optional.
                if ("".equals(getContentEdit(ClockMessageActivity.this).getText().toString().trim())) {
                    Toast.makeText(getContext(ClockMessageActivity.this), "请填写你的感想", Toast.LENGTH_SHORT).show();
                } else {
                    if (isSubmitting(ClockMessageActivity.this)) {
                        Toast.makeText(getContext(ClockMessageActivity.this), "正在发布，请勿重复点击", Toast.LENGTH_SHORT).show();
                    } else {
                        submitFrom(ClockMessageActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Shown when camera permission is refused. The positive button opens this app's system details
     * page, and cancel only closes the dialog.
     */
    public void showPermissionDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permisson_request));
        builder.setMessage(getString(R.string.permisson_intro));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                }).setNegativeButton(getString(R.string.jmui_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public final void submitMessage() {
        // The progress dialog and the submitting flag are set before any file work, and both stay
        // until a Volley callback runs.
        showDialg();
        submitting = true;

        RequestParams multipartEntity = new RequestParams();

        String url = "https://api.clockin.example/apiv3/app/a2i/goal/msg/save";
        url = UrlBuilder.appendAppParams(url);

        multipartEntity.put("uid", "" + CrashApplication.getInstance().getUid());
        multipartEntity.put("product_id", "" + id);
        multipartEntity.put("content", contentEdit.getText().toString());
        multipartEntity.put("amrFile", "");
        multipartEntity.put("source", "Android");

        List<File> mlistSpecialFile = new ArrayList<File>();
        // Each photo is shrunk by getimage, saved under the default pictures path with a
        // timestamp-plus-index name, and attached as photoFile0, photoFile1 and so on. The index
        // keeps the names distinct when two photos are saved in the same second, giving names
        // ending in 0.png and 1.png.
        for (int i = 0; i < photos.size(); i++) {
            String filePath = ImageUtil.getDefaultPicturesPath() +
                    new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (i) +
                    ".png";
            saveBitmapFile(getimage(photos.get(i)), filePath);
            File fileTemp = new File(filePath);

            // File.length() is 0 when nothing was written, for example when getimage returned
            // null. In that case the original file is attached instead and a warning toast is
            // shown.
            if (fileTemp.length() == 0) {
                // 压缩失败时上传原图
                File f = new File(photos.get(i));
                multipartEntity.putFile("photoFile" + i, f);

                ToastUtil.showCenterToast(context, this.getString(R.string.teacher_withdraw_photo_warning));
            } else {
                File file = new File(filePath);
                multipartEntity.putFile("photoFile" + i, file);
            }
        }

        Request<String> request = new StringBodyRequest(Request.Method.POST, multipartEntity, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Both callbacks clear submitting and dismiss the dialog first, so a later tap can
                // submit again whatever the outcome.
                submitting = false;
                Log.i("str=", response);
                if (progressDialog != null &&
                        progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject jObject = new JSONObject(response);
                    // On code 0, the same Intent is broadcast twice with its action changed
                    // between sends, so refresh_clock and refresh_pl each go out once before the
                    // screen finishes. Other codes show the server message and keep the text and
                    // photos for another try.
                    if (jObject.getInt("code") == 0) {
                        Toast.makeText(ClockMessageActivity.this.getContext(ClockMessageActivity.this), "发布成功", Toast.LENGTH_SHORT)
                                .show();
                        Intent intent = new Intent();
                        intent.setAction("refresh_clock");
                        ClockMessageActivity.this.sendBroadcast(intent);
                        intent.setAction("refresh_pl");
                        ClockMessageActivity.this.sendBroadcast(intent);
                        ClockMessageActivity.this.finish();
                    } else {
                        Toast.makeText(ClockMessageActivity.this.getContext(ClockMessageActivity.this), jObject.getString("message"), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                submitting = false;
                if (progressDialog != null &&
                        progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // Sets a 60-second timeout and one retry, with a backoff multiplier of 1 so the retry
        // keeps the same timeout; a slow upload can therefore be sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * Static accessors used by the anonymous listeners; each reads or writes a field of the given
     * instance, or calls submitMessage.
     */
    public static Context getContext(ClockMessageActivity clockMessageActivity) {
        return clockMessageActivity.context;
    }

    public static EditText getContentEdit(ClockMessageActivity clockMessageActivity) {
        return clockMessageActivity.contentEdit;
    }

    public static boolean isSubmitting(ClockMessageActivity clockMessageActivity) {
        return clockMessageActivity.submitting;
    }

    public static void setSubmitting(ClockMessageActivity clockMessageActivity, boolean submitting) {
        clockMessageActivity.submitting = submitting;
    }

    public static void submitFrom(ClockMessageActivity clockMessageActivity) {
        clockMessageActivity.submitMessage();
    }

    public static ProgressDialog getProgressDialog(ClockMessageActivity clockMessageActivity) {
        return clockMessageActivity.progressDialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera result takes its image name from the adapter, not from data, which is why
        // this branch runs before the null check below. The photo is expected as that name plus
        // .jpg in the default pictures folder, and it is added to both photos and checkedList to
        // keep them aligned.
        if (resultCode == RESULT_OK && requestCode == 800) { // 来自相机
            String imageName = adapter.getImageName();
            if (!TextUtils.isEmpty(imageName)) {
                Log.d("---图片--", imageName);
            } else {
                Log.d("---AB--", imageName);
            }
            File file = new File(ImageUtil.getDefaultPicturesPath(), imageName + ".jpg");
            String url = Uri.fromFile(file).getPath();
            Log.d("---AB--", url);

            photos.add(url);
            CrashApplication.getInstance().checkedList.add(url);
            adapter.notifyDataSetChanged();
            Log.d("---相机所有图片--", "" + photos);
        }

        // Gallery results need a non-null data Intent; without one the method returns here.
        if (data == null) {
            return;
        }

        // The gallery result replaces photos with the shared checkedList. Camera shots survive
        // this because the camera branch also adds them to checkedList. A null or empty list
        // leaves photos unchanged.
        if (resultCode == RESULT_OK && requestCode == 600) { // 来自相册
            if (CrashApplication.getInstance().checkedList != null && !CrashApplication.getInstance().checkedList.isEmpty()) {
                photos.clear();
                photos.addAll(CrashApplication.getInstance().checkedList);
                adapter.notifyDataSetChanged();
                Log.d("---相册AB--", "" + CrashApplication.getInstance().checkedList);
            }
        }
        Log.d("---所有图片--", "" + photos);
    }

    @Override
    public void onItemDelete(int position) {
        // Removes the same index from photos and from checkedList, which relies on both lists
        // holding the same entries in the same order.
        photos.remove(position);
        CrashApplication.getInstance().checkedList.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // An empty grantResults array, which happens when the request is interrupted, counts
            // as a denial and shows the settings dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraGranted = true;
            } else {
                showPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's activity start and stop calls are paired with onStart and onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
