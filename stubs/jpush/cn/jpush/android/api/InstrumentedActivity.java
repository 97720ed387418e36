// Stand-in for JPush (not served by the registry): the SDK's base activity, a plain Activity here.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
