package util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

/**
 * Opens uCrop on an image; the cropped PNG goes to the destination and comes back to the activity
 * under UCrop.REQUEST_CROP.
 */
public class ImageCropper {
    public static void startCrop(Activity activity, Uri source, Uri destination) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        UCrop.of(source, destination).withOptions(options).start(activity);
    }
}
