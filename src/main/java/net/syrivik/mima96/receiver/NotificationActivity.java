/*
 * Cancels the notification whose id comes in the launching intent's "id" extra, using -1 when that
 * extra is absent, then finishes at once without showing any layout.
 */
package net.syrivik.mima96.receiver;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

public class NotificationActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        int notificationId = intent.getIntExtra("id", -1);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);

        finish();
    }

}
