// Stand-in for JPush (not served by the registry): the SDK's service base; no push connection runs here.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
