/*
 * Handles the body of the refresh call that PostErrorListener makes for a DELETE that failed with
 * 401, parsing the string as JSON. Code 0 saves the new tokens and resends the DELETE. Codes 42002
 * and 40030 trigger a signed token fetch answered by PostTokenRetryListener. Other codes change
 * nothing and end the chain.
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

public class PostTokenRefreshListener implements Response.Listener<String> {
	public final PostErrorListener owner;

	public PostTokenRefreshListener(final PostErrorListener owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(String response) {
		try {
			// Text that cannot be parsed, or a missing "code", throws and is printed, and the
			// DELETE is then not resent.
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

				// For expires_in 21600 (6 h), the last time is now+360 min and the renewal time is
				// now+180 min.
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
				// For "/items?token=old&x=1", the slices keep "/items?token=" and "&x=1" around
				// the new token. The first match may sit inside a longer name such as
				// "access_token=".
				if(owner.url.contains("token=")){
					int start=owner.url.indexOf("token=");
					int end=owner.url.indexOf('&', start);
					String url=owner.url.substring(0,start+"token=".length())+access_token+(end<0?"":owner.url.substring(end));
					owner.request.sendDelete(owner.context, url, owner.tag, owner.shortTimeout);
				}
			}else if(json.getInt("code")==42002||json.getInt("code")==40030){
				// the refresh token was rejected, so a new token is requested
				String url="https://api.vault.example/auth/tokens";
				url= UrlBuilder.appendSignedParamsEncoded(url);
				// PostTokenRetryListener reads the DELETE's URL, tag and timeout through this
				// object's owner, so it is given this object rather than the PostErrorListener.
				Request<JSONObject> pendingRequest =new JsonObjectRequest(url, null, new PostTokenRetryListener(this), new PostTokenRetryErrorListener(this));
				pendingRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
				CrashApplication.getHttpQueue().add(pendingRequest);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
