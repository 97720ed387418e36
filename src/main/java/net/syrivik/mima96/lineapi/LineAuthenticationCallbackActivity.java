package net.syrivik.mima96.lineapi;

import cn.sharesdk.line.LineHandlerActivity;

/**
 * Line app 认证回调。
 */
public class LineAuthenticationCallbackActivity extends LineHandlerActivity {
	
}
