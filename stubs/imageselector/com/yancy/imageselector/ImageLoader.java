// Stand-in for YancyYe ImageSelector (com.yancy.imageselector; not served by the registry): how the app loads a picture into a cell.
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Context context, String path, ImageView imageView);
}
