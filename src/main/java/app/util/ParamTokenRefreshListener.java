/*
 * Handles the body of the refresh-token GET started by ParamErrorListener, parsing the string
 * itself. Code 0 stores the new tokens and reposts through the owner. Codes 42002 and 40030 start
 * a full token fetch whose reply goes to ParamTokenRetryListener. Any other code, and any parse
 * failure, leaves the stored tokens as they are and sends nothing more.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.syrivik.mima96.activity.CrashApplication;

import org.json.JSONObject;

import app.common.AppConfig;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

public class ParamTokenRefreshListener implements Response.Listener<String> {
	public final ParamErrorListener owner;

	public ParamTokenRefreshListener(final ParamErrorListener owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(String response) {
		try {
			// A body that is not JSON throws here and ends in the catch, with nothing retried.
			JSONObject json=new JSONObject(response);
			if(json.getInt("code")==0){
				SharedPreferences preferences = owner.context.getSharedPreferences("login_token", Context.MODE_PRIVATE);
				DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				JSONObject data=json.getJSONObject("data");
				String access_token=data.getString("token");
				int expires_in=data.getInt("expires_in");
				String refresh_token=data.getString("refresh_token");
				Calendar c_last=Calendar.getInstance();
				Calendar c_time=Calendar.getInstance();

				// For expires_in 43200 (12 h), the last time is now+720 min and the renewal time
				// is now+540 min.
				c_last.add(Calendar.MINUTE, expires_in/60);
				// the token is due for renewal three hours before it expires
				c_time.add(Calendar.MINUTE, (expires_in-3600*3)/60);

				AppConfig.accessToken=access_token;
				AppConfig.refreshToken=refresh_token;
				AppConfig.tokenTime=""+c_time.getTime();
				AppConfig.lastTime=""+c_last.getTime();
				Log.i("date=",df.format(c_time.getTime()));
				SharedPreferences.Editor editor=preferences.edit();
				editor.putString("token",access_token);
				editor.putString("refresh_token",refresh_token);
				editor.putString("token_time",""+df.format(c_time.getTime()));
				editor.putString("last_time",""+df.format(c_last.getTime()));
				editor.commit();
				// Matching uses the first "token=", which also hits names such as "access_token=".
				// The value after it, up to the next '&', is what gets replaced.
				if(owner.url.contains("token=")){
					int start=owner.url.indexOf("token=");
					int end=owner.url.indexOf('&', start);
					String url=owner.url.substring(0,start+"token=".length())+access_token+(end<0?"":owner.url.substring(end));
					owner.request.sendPost(owner.context, url, owner.tag, owner.params, owner.extra,owner.shortTimeout);
				}
			}else if(json.getInt("code")==42002||json.getInt("code")==40030){
				// the refresh token was rejected, so a new token is requested
				String url="https://api.vault.example/auth/tokens";
				// This is the same signed URL that ParamErrorListener.fetchToken builds.
				// ParamTokenRetryListener reaches the POST through this object's owner.
				url= UrlBuilder.appendSignedParamsEncoded(url);
				Request<JSONObject> pendingRequest =new JsonObjectRequest(url, null, new ParamTokenRetryListener(this), new ParamTokenRetryErrorListener(this));
				pendingRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
				CrashApplication.getHttpQueue().add(pendingRequest);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
