package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A plain alert with an icon and an OK button (the pay screens' result messages), and the system
 * dialer for a number (the screens whose reflective phone call fails).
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

	public static void openDialer(Context context, String number) {
		try {
			context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
