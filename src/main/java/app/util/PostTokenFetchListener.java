/*
 * Handles the new-token reply from PostErrorListener.fetchToken. It is reached after a 401 when no
 * refresh token is held or the refresh call failed. With code 0 it records the tokens and their
 * times in AppConfig and the "login_token" preferences and resends the DELETE through sendDelete.
 * With any other code it wipes both stores. A missing field is printed and nothing is resent.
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

public class PostTokenFetchListener implements Response.Listener<JSONObject> {
	public final PostErrorListener owner;

	public PostTokenFetchListener(final PostErrorListener owner) {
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

				// expires_in 86400 gives a last time of now+1440 min and a renewal time of
				// now+1260 min; integer division drops any odd seconds.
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
				// The value after the first "token=" is replaced, keeping later parameters; no
				// match means no repeat.
				if(owner.url.contains("token=")){
					int start=owner.url.indexOf("token=");
					int end=owner.url.indexOf('&', start);
					// Example: "/items?token=old" has no '&' after the match, so end is -1 and the
					// result is "/items?token=NEW".
					String url=owner.url.substring(0,start+"token=".length())+access_token+(end<0?"":owner.url.substring(end));
					owner.request.sendDelete(owner.context, url, owner.tag, owner.shortTimeout);
				}
			}else{
				// An empty refreshToken steers the next 401 in PostErrorListener to fetchToken.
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
