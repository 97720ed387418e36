package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves a picture as PNG in the app's pictures folder, for sharing.
 */
public class MediaSaver {
	private final Context context;

	public MediaSaver(Context context) {
		this.context = context;
	}

	/**
	 * Writes baseName.png and returns its path, or null when it could not be written.
	 */
	public String saveBitmap(Bitmap bitmap, String baseName) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File file = new File(dir, baseName + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
