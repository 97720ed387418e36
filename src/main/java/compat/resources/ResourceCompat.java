/*
 * Static helpers that resolve color state lists and drawables by resource id, delegating to
 * ContextCompat and to AppCompat's shared resource manager.
 */
package compat.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ResourceCompat {

    public static ColorStateList getColorStateList(@NonNull Context context, @ColorRes int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    @Nullable
    public static Drawable getDrawable2(@NonNull Context context, @DrawableRes int resId) {

        // Drawables go through AppCompat's resource manager singleton rather than ContextCompat,
        // so they resolve the way AppCompat widgets resolve them.
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }


}
