/*
 * Reads the display metrics of a context's resources to convert between dp and pixels and to
 * report the screen size in pixels.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp/px conversions (rounded to the nearest pixel).
 */
public class ScreenUtils {
	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds a positive result to the nearest pixel: 10dp at
		// density 2.75 is 27.5, plus 0.5 gives 28px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}
}
