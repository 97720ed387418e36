/*
 * Saves an image named by a web page into the shopSdk/image folder of external storage and tells
 * the gallery about it. handle stores the arguments and callback, and checkPermissionAndSave makes
 * sure the storage permission is held, explaining the need in a dialog first, before
 * saveBase64Image runs. PNG or JPEG data URLs are decoded and written on the calling thread. Any
 * other value goes to saveUrlImage, which copies it on a background AsyncTask behind the shared
 * progress dialog.
 */
package app.jsbridge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaoe.shop.webcore.R;
import com.xiaoe.shop.webcore.core.bridge.CallBackFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import handler.BaseHandler;
import app.util.ToastUtil;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import util.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片保存到文件夹
 */
public class ImageSaveHandler extends BaseHandler {

    public String jsonArgs;
    public CallBackFunction callback;
    /**
     * One dialog is created with the handler's context and reused by every URL save.
     */
    public final ProgressDialog progressDialog;

    public ImageSaveHandler(Context context) {
        super(context);
        progressDialog = new ProgressDialog(context);
    }

    @Override
    public String getActionName() {
        return "saveImage";
    }

    private void checkPermissionAndSave() {
        final String[] permissions = new String[]{
                "android.permission.MANAGE_EXTERNAL_STORAGE"
        };
        if (XXPermissions.isGranted(context, permissions)) {
            saveBase64Image();
        } else {
            // Choosing the negative button only closes the dialog; nothing is saved and the page
            // gets no callback.
            new AlertDialog.Builder(context).setMessage("为保证图片保存成功，请允许使用手机的外部存储权限").setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    XXPermissions.with(context).permission(permissions).request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> granted, boolean all) {
                            if (all) {
                                saveBase64Image();
                            } else {
                                ToastUtil.showCenterToast(context, context.getString(R.string.part_permission_tip));
                            }
                        }

                        @Override
                        public void onDenied(List<String> denied, boolean never) {
                            if (never) {
                                ToastUtil.showCenterToast(context, "被永久拒绝授权，请手动授予权限");
                                XXPermissions.startPermissionActivity(context, permissions);
                            } else {
                                ToastUtil.showCenterToast(context, "没有权限无法保存图片呦");
                            }
                        }
                    });
                }
            }).show();
        }
    }

    /**
     * The lint suppression covers the anonymous AsyncTask, which keeps a reference to this handler
     * and its context while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    private void saveUrlImage(final String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showCenterToast(context, "无效的图片资源");
            return;
        }
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                progressDialog.setMessage("正在保存...");
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                // Files are named by the current local time to the second and always get a .png
                // extension.
                String title = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                String filePath = Environment.getExternalStorageDirectory() + "/shopSdk/image/" + title + ".png";
                // ImageUtils.resolveUrl turns the page's URL into a local file. The boolean result
                // of copyFile decides whether the saved path or null is returned.
                File target = ImageUtils.resolveUrl(context, url);
                if (ImageUtils.copyFile(target, filePath)) {
                    return filePath;
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String savedPath) {
                progressDialog.dismiss();
                // A null path means the copy failed; the dialog is still dismissed, but nothing is
                // shown to the user.
                if (savedPath != null) {
                    ToastUtil.showCenterToast(context, "已保存到：" + savedPath);
                    ImageUtils.notifyGallery(context, savedPath);
                }
            }
        }.execute();
    }

    /**
     * 保存图片到本地存储（Base64 数据直接写入，其他地址另行保存）
     */
    private void saveBase64Image() {
        if (callback != null) {
            try {
                JSONObject arg = new JSONObject(jsonArgs);
                String imagePath = arg.getString("imagePath");

                JSONObject result = new JSONObject();
                // Only PNG and JPEG data URLs are decoded here, taking the text between the first
                // and second comma as the Base64 payload.
                if (imagePath.contains("data:image/png;base64,") || imagePath.contains("data:image/jpeg;base64,")) {
                    String[] imageData = imagePath.split(",");
                    // Example: "data:image/png;base64," splits into one element because Java drops
                    // trailing empty strings. This index then throws
                    // ArrayIndexOutOfBoundsException, which is caught below as an
                    // IndexOutOfBoundsException.
                    String base64String = imageData[1];
                    // Invalid Base64 makes decode throw IllegalArgumentException, which is also
                    // caught below.
                    byte[] decodedBytes = Base64.decode(base64String, Base64.DEFAULT);
                    String title = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                    String filePath = Environment.getExternalStorageDirectory() + "/shopSdk/image/" + title + ".png";
                    File file = new File(filePath);
                    // The folder is created on first use; if that fails, opening the stream throws
                    // FileNotFoundException, an IOException reported below.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // 创建文件输出流
                    FileOutputStream fos = new FileOutputStream(filePath);
                    try {
                        // 将字节流写入文件
                        fos.write(decodedBytes);
                        fos.flush();
                    } finally {
                        // Closing in finally releases the file handle even if write or flush
                        // throws.
                        fos.close();
                    }
                    ToastUtil.showCenterToast(context, "已保存到：" + filePath);
                    ImageUtils.notifyGallery(context, filePath);
                } else {
                    // The URL copy runs asynchronously, so the success callback below is sent
                    // before that copy finishes and whether or not it succeeds.
                    saveUrlImage(imagePath);
                }
                result.put("action", "保存图片");
                callback.onCallBack(successJson(result));
            } catch (JSONException | IOException | IllegalArgumentException | IndexOutOfBoundsException e) {
                callback.onCallBack(errorJson(e.getMessage()));
            }
        }
    }


    @Override
    public void handle(String jsonArgs, CallBackFunction function) {
        this.jsonArgs = jsonArgs;
        this.callback = function;
        checkPermissionAndSave();
    }

}
