/*
 * Handles the new-token reply that TokenErrorListener requests after a 403 on a GET. With code 0
 * it stores the access token, the refresh token and two times in AppConfig and in the
 * "login_token" preferences, then resends the GET through the same AuthRequest. Any other code
 * clears both stores. A missing key or bad JSON ends in the catch, leaving the state as far as it
 * got.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

import app.common.AppConfig;
import com.android.volley.Response;

public class ForbiddenTokenListener implements Response.Listener<JSONObject> {
	public final TokenErrorListener owner;

	public ForbiddenTokenListener(final TokenErrorListener owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(JSONObject json) {
		try {
			if(json.getInt("code")==0){
				SharedPreferences preferences=owner.context.getSharedPreferences("login_token",Context.MODE_PRIVATE);
				DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				JSONObject data=json.getJSONObject("data");
				String access_token=data.getString("token");
				int expires_in=data.getInt("expires_in");
				String refresh_token=data.getString("refresh_token");
				Calendar c_last=Calendar.getInstance();
				Calendar c_time=Calendar.getInstance();

				// expires_in is in seconds, and integer division drops any leftover seconds. For
				// expires_in 86400, the last time is now plus 1440 minutes and the renewal time is
				// now plus 1260 minutes; with any value below 10800, the renewal time lies in the
				// past.
				c_last.add(Calendar.MINUTE, expires_in/60);
				// the token is due for renewal three hours before it expires
				c_time.add(Calendar.MINUTE, (expires_in-3600*3)/60);

				AppConfig.accessToken=access_token;
				AppConfig.refreshToken=refresh_token;
				// AppConfig gets Date.toString() text, while the preferences below get the
				// yyyy-MM-dd HH:mm:ss form.
				AppConfig.tokenTime=""+c_time.getTime();
				AppConfig.lastTime=""+c_last.getTime();
				Log.i("date=",df.format(c_time.getTime()));
				SharedPreferences.Editor editor=preferences.edit();
				editor.putString("token",access_token);
				editor.putString("refresh_token",refresh_token);
				editor.putString("token_time",""+df.format(c_time.getTime()));
				editor.putString("last_time",""+df.format(c_last.getTime()));
				editor.commit();
				// The new token replaces the value after the first "token="; URLs without it are
				// not retried.
				if(owner.url.contains("token=")){
					int start=owner.url.indexOf("token=");
					int end=owner.url.indexOf('&', start);
					String url=owner.url.substring(0,start+"token=".length())+access_token+(end<0?"":owner.url.substring(end));
					owner.request.sendGet(owner.context, url, owner.tag, owner.shortTimeout);
				}
			}else{
				AppConfig.accessToken="";
				AppConfig.refreshToken="";
				AppConfig.tokenTime="";
				AppConfig.lastTime="";
				SharedPreferences.Editor editor=owner.context.getSharedPreferences("login_token",Context.MODE_PRIVATE).edit();
				editor.clear().commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
