// Stand-in for the zxing demo module's CaptureActivity (not served by the registry): the camera QR scanner.
// No camera can scan here, so it finishes at once with no result (RESULT_CANCELED).
package com.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
