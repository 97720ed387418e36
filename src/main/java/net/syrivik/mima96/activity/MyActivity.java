package net.syrivik.mima96.activity;

import android.app.Activity;
import android.view.View;

/**
 * Base of the screens whose layouts name back_finish as the back button's onClick. Subclasses
 * that keep a screen stack override it.
 */
public class MyActivity extends Activity {

    public void back_finish(View v) {
        finish();
    }
}
