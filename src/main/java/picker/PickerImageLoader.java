package picker;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the pictures of the shop's image picker: local files by path, anything with a scheme as
 * given.
 */
public class PickerImageLoader implements com.yancy.imageselector.ImageLoader {

    private static final long serialVersionUID = 1L;

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        String uri = path != null && !path.contains("://") ? "file://" + path : path;
        ImageLoader.getInstance().displayImage(uri, imageView);
    }
}
