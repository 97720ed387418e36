package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the main thread for a screen; the screen overrides handleMessage.
 */
public class MessageHandler extends Handler {
    public MessageHandler(Context context) {
        super(Looper.getMainLooper());
    }
}
