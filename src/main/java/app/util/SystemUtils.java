package app.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A plain alert with an icon and an OK button (the pay screens' result messages).
 */
public class SystemUtils {
	public static void showAlertDialog(Activity activity, String title, String message, int iconRes) {
		new AlertDialog.Builder(activity)
				.setIcon(iconRes)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
