/*
 * Lets a web page pick images, then compresses and uploads each one and answers the page once with
 * all the resulting URLs. handle stores the callback and reads the maximum count, and
 * checkPermissionAndOpen makes sure the storage permission is held before calling openPicker. The
 * picker's result is expected back through handleResult, which starts one compression per selected
 * path. Each finished compression starts an upload, and each successful response adds a URL to
 * uploadedUrls. The static selectedPaths list is shared by every instance and gives the expected
 * total that decides when the combined answer is sent.
 */
package app.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.session.CookieStore;

import com.xiaoe.shop.webcore.R;
import com.xiaoe.shop.webcore.core.bridge.CallBackFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import storage.StorageUtils;
import config.ServerConfig;
import http.HttpClient2;
import http.UploadListener;
import androidx.annotation.Nullable;
import handler.BaseHandler;
import app.util.ToastUtil;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import util.ImageUtils;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import com.yancy.imageselector.ImageConfig;
import picker.PickerImageLoader;
import com.yancy.imageselector.ImageSelector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择图片并上传
 */
public class ImageChooseHandler extends BaseHandler {

    /**
     * 图片选择结果
     */
    public static List<String> selectedPaths = new ArrayList<>();
    /**
     * 图片上传后的远程路径
     */
    public List<String> uploadedUrls = new ArrayList<>();

    /**
     * Set by handle on every bridge call; the compression and upload callbacks report through
     * whichever function was stored last.
     */
    public CallBackFunction callback;

    public ImageChooseHandler(Context context) {
        super(context);
    }

    @Override
    public String getActionName() {
        return "chooseImage";
    }

    /**
     * 检查权限并开始图片选择流程
     */
    public final void checkPermissionAndOpen(final int requestCode) {
        // The requestCode argument is forwarded to openPicker, where it becomes the picker's
        // maximum selection count.
        final String[] permissions = new String[]{
                "android.permission.MANAGE_EXTERNAL_STORAGE"
        };
        if (XXPermissions.isGranted(context, permissions)) {
            openPicker(requestCode);
        } else {
            XXPermissions.with(context).permission(permissions).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> granted, boolean all) {
                    // The picker opens only when every requested permission is granted; a partial
                    // grant shows a toast and sends no callback.
                    if (all) {
                        openPicker(requestCode);
                    } else {
                        ToastUtil.showCenterToast(context, "获取权限成功，部分权限未正常授予");
                    }
                }

                @Override
                public void onDenied(List<String> denied, boolean never) {
                    if (never) {
                        ToastUtil.showCenterToast(context, "被永久拒绝授权，请手动授予权限");
                        // After a permanent denial the permission settings screen is opened so the
                        // user can grant access by hand.
                        XXPermissions.startPermissionActivity(context, permissions);
                    } else {
                        ToastUtil.showCenterToast(context, "没有权限无法选择图片呦");
                    }
                }
            });
        }
    }

    /**
     * 处理图片选择结果
     */
    public void handleResult(@Nullable Intent data) {
        if (data != null) {
            ArrayList<String> selected = data.getStringArrayListExtra("select_result");
            if (!ImageUtils.isEmpty(selected)) {
                // Both lists are reset before refilling so the completion check in uploadImage
                // compares this batch's URL count with this batch's size.
                selectedPaths.clear();
                uploadedUrls.clear();
                selectedPaths.addAll(selected);
                ToastUtil.showCenterToast(context, "已选图片路径：\n" + selectedPaths.toString());
                // URLs are appended in the order the upload responses arrive.
                for (String path : selectedPaths) {
                    compressImage(path);
                }
            }
        }
    }

    /**
     * 打开图片选择器
     */
    public final void openPicker(int maxCount) {
        // Clearing first means the shared list handed to pathList below is empty, so the picker
        // opens with nothing preselected.
        if (selectedPaths.size() > 0) {
            selectedPaths.clear();
        }
        // requestCode 1002 tags the result that the hosting Activity receives, and maxCount caps
        // how many images can be selected.
        final ImageConfig picker = new ImageConfig.Builder(new PickerImageLoader())
                .titleBgColor(context.getResources().getColor(R.color.transparent))
                .titleTextColor(context.getResources().getColor(R.color.white))
                .steepToolBarColor(context.getResources().getColor(R.color.title_color))
                .titleSubmitTextColor(context.getResources().getColor(R.color.title_color))
                .mutiSelectMaxSize(maxCount)
                .pathList(selectedPaths)
                .filePath("/shopSdk/picture")
                .showCamera()
                .requestCode(1002)
                .build();
        // The context must be an Activity here; for any other Context the cast throws
        // ClassCastException.
        ImageSelector.open((Activity) context, picker);
    }

    /**
     * 上传本地图片资源
     */
    public final void uploadImage(String filePath) {
        // An empty path uploads nothing and sends no callback, so that image never counts toward
        // the batch total.
        if (filePath.isEmpty()) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>(3);
        File file = new File(filePath);
        params.put("upload_file", file);
        HashMap<String, String> headers = new HashMap<>(2);
        // Authenticates the upload with the cookie string currently held by the shared
        // CookieStore.
        headers.put("Cookie", CookieStore.getInstance().getCookie());

        StorageUtils.init(context.getApplicationContext(), "XIAO_E_SDK");
        // The endpoint is the configured base URL plus /common_h5/upload_file, and the file is
        // sent under the upload_file parameter.
        String uploadCmd = ServerConfig.getInstance().getBaseUrl() + "/common_h5/upload_file";
        HttpClient2.getInstance().upload(true, uploadCmd, params, headers, new UploadListener() {
            @Override
            public void onProgress(long progress, long total, String perc) {

            }

            @Override
            public void onSuccess(File file, String responseBody) {
                if (callback != null) {
                    try {
                        // A response counts as successful only when its integer code is 0; any
                        // other code forwards the whole response body to the page as an error and
                        // adds no URL.
                        int code = new JSONObject(responseBody).getInt("code");
                        if (code != 0) {
                            callback.onCallBack(errorJson(responseBody));
                            return;
                        }
                        String url = new JSONObject(responseBody).getString("data");
                        uploadedUrls.add(url);
                        // Example: with three selected paths, the first two successes only append
                        // URLs; the third makes both sizes 3, so the page receives
                        // {"code":0,"imgUrl":[u1,u2,u3]}.
                        if (uploadedUrls.size() == selectedPaths.size()) {
                            JSONObject result = new JSONObject();
                            // 构造返回数据
                            JSONArray imgUrls = new JSONArray();
                            for (int i = 0; i < uploadedUrls.size(); i++) {
                                String imgUrl = uploadedUrls.get(i);
                                imgUrls.put(imgUrl);
                            }
                            result.put("code", 0);
                            result.put("imgUrl", imgUrls);
                            callback.onCallBack(result.toString());
                            // Both lists are emptied after answering so a later batch starts from
                            // zero.
                            uploadedUrls.clear();
                            // 清空上次选择结果
                            selectedPaths.clear();
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON or lacks the code or data field lands here and
                        // is reported as an error.
                        callback.onCallBack(errorJson(e.getMessage()));
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onCallBack(errorJson(error));
            }
        });
    }

    @Override
    public void handle(String jsonArgs, CallBackFunction function) {
        this.callback = function;
        // Default maximum selection count, kept when the arguments are not JSON or have no integer
        // count field, since getInt throws before the assignment.
        int count = 9;
        try {
            JSONObject arg = new JSONObject(jsonArgs);
            count = arg.getInt("count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        checkPermissionAndOpen(count);
    }

    /**
     * 压缩图片
     *
     * @param origin 原图路径
     */
    private void compressImage(String origin) {
        // Luban skips compressing files smaller than 100 KB, and the filter keeps GIFs and empty
        // paths out of compression.
        Luban.with(context).load(new File(origin)).ignoreBy(100).filter(new CompressionPredicate() {
            @Override
            public boolean apply(String path) {
                return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
            }
        }).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File result) {
                // Upload starts only for a non-null compressed file. A compression error leads to
                // no upload and is reported to the page as an error.
                if (result != null) {
                    uploadImage(result.getPath());
                }
            }

            @Override
            public void onError(Throwable e) {
                // The page receives the throwable's message, which can be null, wrapped by
                // errorJson.
                callback.onCallBack(errorJson(e.getMessage()));
            }
        }).launch();
    }


}
