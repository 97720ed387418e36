package app.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Image loading listener that fades an image in the first time its URI is shown; later loads of
 * the same URI (from the cache) appear at once.
 */
public class FadeInDisplayListener extends SimpleImageLoadingListener {
  static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

  @Override
  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    if (loadedImage != null && view instanceof ImageView) {
      if (!displayedImages.contains(imageUri)) {
        FadeInBitmapDisplayer.animate(view, 500);
        displayedImages.add(imageUri);
      }
    }
  }
}
