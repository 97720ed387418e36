package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.imagepreview.ImagePickerParams;
import nineimage.ImagePagerActivity;

/**
 * Image helpers: big intro pictures decoded with little memory, the picture folders, the full
 * screen preview, and display through the image loader.
 */
public class ImageUtil {

    /**
     * Decodes a drawable resource as RGB_565 straight from its raw stream, half the memory of
     * ARGB_8888 and no density scaling.
     */
    public static Bitmap decodeRawResource(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Opens the full screen pager on params (its paths, start position and dots flag). */
    public static void startImagePager(Context context, ImagePickerParams params) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("data", params);
        context.startActivity(intent);
    }

    /** The shared Pictures folder, made when missing; ends with "/" so file names can follow. */
    public static String getDefaultPicturesPath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /** The app's own Pictures folder on external storage; ends with "/" so file names can follow. */
    public static String getExternalPicturesDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static void displayImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView);
    }
}
