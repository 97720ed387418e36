/*
 * Handles the new-token reply fetched after TokenRefreshListener saw code 42002 or 40030, reaching
 * the original GET's data through owner.owner, the TokenErrorListener. Code 0 stores the tokens
 * and times in AppConfig and the "login_token" preferences and calls sendGet again. Any other code
 * clears both stores. Parse errors are printed and nothing is retried.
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

public class TokenRetryListener implements Response.Listener<JSONObject> {
	public final TokenRefreshListener owner;

	public TokenRetryListener(final TokenRefreshListener owner) {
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

				// For expires_in 14400 (4 h), the last time is now+240 min and the renewal time is
				// now+60 min.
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
				// commit() writes synchronously, so the stored token is in place before the GET is
				// resent.
				editor.commit();
				if(owner.owner.url.contains("token=")){
					int start=owner.owner.url.indexOf("token=");
					int end=owner.owner.url.indexOf('&', start);
					// Example: "?token=old&page=2" becomes "?token=NEW&page=2". With no '&' after
					// the match, the new token ends the URL.
					String url=owner.owner.url.substring(0,start+"token=".length())+access_token+(end<0?"":owner.owner.url.substring(end));
					owner.owner.request.sendGet(owner.owner.context, url, owner.owner.tag, owner.owner.shortTimeout);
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
