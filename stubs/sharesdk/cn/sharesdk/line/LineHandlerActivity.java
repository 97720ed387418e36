// Stand-in for ShareSDK (not served by the registry): the activity LINE's sign-in returns to; with no LINE
// sign-in here it just closes.
package cn.sharesdk.line;

import android.app.Activity;
import android.os.Bundle;

public class LineHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
