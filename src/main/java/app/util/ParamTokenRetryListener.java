/*
 * Handles the new-token reply fetched after ParamTokenRefreshListener saw a rejected refresh
 * token. It reaches the original POST's data through owner.owner, the ParamErrorListener. Code 0
 * saves the tokens to AppConfig and the "login_token" preferences and reposts. Any other code
 * clears both stores and leaves no token held.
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

public class ParamTokenRetryListener implements Response.Listener<JSONObject> {
	public final ParamTokenRefreshListener owner;

	public ParamTokenRetryListener(final ParamTokenRefreshListener owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(JSONObject json) {
		try {
			if(json.getInt("code")==0){
				SharedPreferences preferences=owner.owner.context.getSharedPreferences("login_token",Context.MODE_PRIVATE);
				DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				JSONObject data=json.getJSONObject("data");
				String access_token=data.getString("token");
				int expires_in=data.getInt("expires_in");
				String refresh_token=data.getString("refresh_token");
				Calendar c_last=Calendar.getInstance();
				Calendar c_time=Calendar.getInstance();

				// Seconds become minutes by integer division, so expires_in 3599 adds 59 minutes,
				// not 60. A value of 10800 puts the renewal time at now.
				c_last.add(Calendar.MINUTE, expires_in/60);
				// the token is due for renewal three hours before it expires
				c_time.add(Calendar.MINUTE, (expires_in-3600*3)/60);

				AppConfig.accessToken=access_token;
				AppConfig.refreshToken=refresh_token;
				// The AppConfig fields hold Date.toString() text, unlike the yyyy-MM-dd HH:mm:ss
				// strings written to the preferences, so the two copies are not in the same
				// format.
				AppConfig.tokenTime=""+c_time.getTime();
				AppConfig.lastTime=""+c_last.getTime();
				Log.i("date=",df.format(c_time.getTime()));
				SharedPreferences.Editor editor=preferences.edit();
				editor.putString("token",access_token);
				editor.putString("refresh_token",refresh_token);
				editor.putString("token_time",""+df.format(c_time.getTime()));
				editor.putString("last_time",""+df.format(c_last.getTime()));
				editor.commit();
				// The value after the first "token=" is replaced; without it the POST is not
				// repeated.
				if(owner.owner.url.contains("token=")){
					int start=owner.owner.url.indexOf("token=");
					int end=owner.owner.url.indexOf('&', start);
					String url=owner.owner.url.substring(0,start+"token=".length())+access_token+(end<0?"":owner.owner.url.substring(end));
					// params and extra are passed back unchanged, so only the URL carries the new
					// token.
					owner.owner.request.sendPost(owner.owner.context, url, owner.owner.tag, owner.owner.params, owner.owner.extra,owner.owner.shortTimeout);
				}
			}else{
				AppConfig.accessToken="";
				AppConfig.refreshToken="";
				AppConfig.tokenTime="";
				AppConfig.lastTime="";
				SharedPreferences.Editor editor=owner.owner.context.getSharedPreferences("login_token",Context.MODE_PRIVATE).edit();
				// clear() removes every key in "login_token", not only the four written above.
				editor.clear().commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
