package app.common;

import android.widget.ImageView;

/**
 * Lets go of the picture of an image view when its screen goes away, so that its memory can be
 * reclaimed. The bitmap itself is not recycled: pictures from resources and from the image
 * loader's cache are shared with other views.
 */
public class ImageRecycler {
    public static void recycle(ImageView view) {
        if (view != null) {
            view.setImageDrawable(null);
        }
    }
}
