package net.syrivik.mima96.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * JPush 服务。
 */
public class PushService extends JCommonService {

}
