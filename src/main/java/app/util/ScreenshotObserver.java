/*
 * Registers a content observer on the external image store and, on each change, queries the newest
 * image by date added to decide whether a screenshot was just taken. startListen and stopListen
 * must be paired, because the observer stays registered with the application context until it is
 * removed. Changes are handled on the main looper, so both the check and the listener run on the
 * main thread. lastPath is the only state kept between changes, and it stops one screenshot from
 * being reported twice.
 */
package app.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches the image store and reports a picture that looks like a screenshot (its path or name
 * holds "screenshot" or "截屏"/"截图") and was added within the last 10 seconds.
 */
public class ScreenshotObserver {
	private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot", "截屏", "截图"};
	private static final String[] PROJECTION = {MediaStore.Images.ImageColumns.DATA,
			MediaStore.Images.ImageColumns.DATE_ADDED};

	private final Context context;
	private final ContentObserver observer;
	private ScreenshotListener listener;
	private String lastPath;

	public interface ScreenshotListener {
		void onScreenshot(String path);
	}

	private ScreenshotObserver(Context context) {
		// The application context is held so that a long-lived observer does not keep an activity
		// alive.
		this.context = context.getApplicationContext();
		observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				checkLatestImage();
			}
		};
	}

	public static ScreenshotObserver newInstance(Context context) {
		return new ScreenshotObserver(context);
	}

	public void setListener(ScreenshotListener listener) {
		this.listener = listener;
	}

	public void startListen() {
		context.getContentResolver().registerContentObserver(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
	}

	public void stopListen() {
		context.getContentResolver().unregisterContentObserver(observer);
	}

	private void checkLatestImage() {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					PROJECTION, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			String path = cursor.getString(0);
			long addedSeconds = cursor.getLong(1);
			// One file can fire several changes, so a repeated path is ignored. An image added
			// more than 10 seconds ago is ignored too; DATE_ADDED is in seconds, hence the
			// division by 1000.
			if (path == null || path.equals(lastPath)
					|| System.currentTimeMillis() / 1000 - addedSeconds > 10) {
				return;
			}
			// The match runs on the lower-cased full path, so a folder named Screenshots counts as
			// well as the file name.
			String lower = path.toLowerCase(Locale.US);
			for (String keyword : KEYWORDS) {
				if (lower.contains(keyword)) {
					lastPath = path;
					if (listener != null) {
						listener.onScreenshot(path);
					}
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
