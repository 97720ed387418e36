/*
 * Opens a read-only image gallery for a list of URLs sent by a web page, starting at the requested
 * image. handle stores the arguments and callback, previewImages parses them and picks the start
 * index, and openPreview launches MoreImageShowActivity.
 */
package app.jsbridge;

import android.content.Context;
import android.content.Intent;

import com.xiaoe.shop.webcore.core.bridge.CallBackFunction;
import com.xiaoe.shop.webcore.jssdk.image.preview.MoreImageShowActivity;

import java.util.ArrayList;
import java.util.List;

import handler.BaseHandler;
import util.ImageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片预览
 */
public class ImagePreviewHandler extends BaseHandler {

    public String jsonArgs;
    public CallBackFunction callback;

    public ImagePreviewHandler(Context context) {
        super(context);
    }

    @Override
    public String getActionName() {
        return "previewImage";
    }

    /**
     * 图片预览
     */
    private void previewImages() {
        if (callback != null) {
            try {
                // A missing urls array or current string throws JSONException, which skips opening
                // the preview and reports an error instead.
                JSONObject arg = new JSONObject(jsonArgs);
                JSONArray urlsArray = arg.getJSONArray("urls");
                List<String> urls = new ArrayList();
                for (int i = 0; i < urlsArray.length(); i++) {
                    urls.add(urlsArray.getString(i));
                }
                String currentDisplayUrl = arg.getString("current");
                // Example: urls [a, b, c] with current b gives index 1, while a current value not
                // in the list falls back to index 0.
                int currentItem = 0;
                if (urls.contains(currentDisplayUrl)) {
                    currentItem = urls.indexOf(currentDisplayUrl);
                }
                openPreview(urls, currentItem);
                JSONObject result = new JSONObject();
                result.put("action", "预览图片");
                // Success is reported right after the activity is launched, not when the user
                // closes it.
                callback.onCallBack(successJson(result));
            } catch (JSONException e) {
                callback.onCallBack(errorJson(e.getMessage()));
            }
        }
    }

    /**
     * 预览图片
     */
    public final void openPreview(List<String> images, int current) {
        // A null list becomes empty so the intent still carries an images extra.
        if (images == null) {
            images = new ArrayList<>(3);
        }
        Intent gotoIntent = new Intent(context, MoreImageShowActivity.class);
        ArrayList<String> list = ImageUtils.toArrayList(images);
        gotoIntent.putExtra("images", list);
        gotoIntent.putExtra("current_item", current);
        gotoIntent.putExtra("onlyRead", true);
        context.startActivity(gotoIntent);
    }

    @Override
    public void handle(String jsonArgs, CallBackFunction function) {
        this.jsonArgs = jsonArgs;
        this.callback = function;
        previewImages();
    }
}
