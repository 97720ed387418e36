/*
 * Receives JPush results for tag, alias, tag-check and mobile-number operations and writes one log
 * line for each, through a single lazily created shared instance. Every handler builds a label
 * from the message and passes it to log, which chooses info or error by the error code. The
 * context argument is never used.
 */
package helper;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;

/**
 * Logs the outcome of JPush tag, alias, tag-check and mobile-number operations (error code 0 is
 * success).
 */
public class PlayerHelper {
    private static final String TAG = "JPushOperator";
    private static PlayerHelper instance;

    /**
     * synchronized makes the null check and the creation one atomic step, so callers on different
     * threads get the same instance.
     */
    public static synchronized PlayerHelper getInstance() {
        if (instance == null) {
            instance = new PlayerHelper();
        }
        return instance;
    }

    public void onTagAction(Context context, JPushMessage message) {
        log("tags " + message.getTags(), message);
    }

    public void onAliasAction(Context context, JPushMessage message) {
        log("alias " + message.getAlias(), message);
    }

    public void onCheckTagAction(Context context, JPushMessage message) {
        log("check tags " + message.getTags(), message);
    }

    public void onMobileNumberAction(Context context, JPushMessage message) {
        log("mobile number " + message.getMobileNumber(), message);
    }

    private void log(String action, JPushMessage message) {
        if (message.getErrorCode() == 0) {
            Log.i(TAG, action + " done, sequence " + message.getSequence());
        } else {
            Log.e(TAG, action + " failed, sequence " + message.getSequence() + ", errorCode " + message.getErrorCode());
        }
    }
}
