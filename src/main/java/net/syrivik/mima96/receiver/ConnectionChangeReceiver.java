/*
 * On each broadcast, fetches the connectivity service, then the active network info and the mobile
 * network info; the results stay in locals and nothing further acts on them.
 */
package net.syrivik.mima96.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络监控
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		@SuppressWarnings("unused")
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		@SuppressWarnings("unused")
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		// TYPE_MOBILE asks for the cellular network in particular, which need not be the active
		// network read just above.
		@SuppressWarnings("unused")
		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	}
}
