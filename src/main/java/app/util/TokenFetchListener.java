/*
 * Handles the new-token reply requested by TokenErrorListener.fetchToken after a 401. On code 0 it
 * stores the tokens and their times in AppConfig and the "login_token" preferences and calls
 * sendGet on the original AuthRequest. Otherwise it clears both stores. Exceptions, such as a
 * missing "data" object, are printed and stop the handler.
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

public class TokenFetchListener implements Response.Listener<JSONObject> {
	public final TokenErrorListener owner;

	public TokenFetchListener(final TokenErrorListener owner) {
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
				// now+1260 min. A value of 7230 gives 120 min, because the odd seconds are lost to
				// integer division.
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
				// repeat the request with the new token in place of the old one
				if(owner.url.contains("token=")){
					int start=owner.url.indexOf("token=");
					int end=owner.url.indexOf("&",start);
					// Example: "?token=old&page=2" becomes "?token=NEW&page=2". With no '&' after
					// the match, end is -1 and the new token ends the URL.
					String url=owner.url.substring(0,start+"token=".length())+access_token+(end>=0?owner.url.substring(end):"");
					owner.request.sendGet(owner.context, url, owner.tag, owner.shortTimeout);
				}
			}else{
				// Emptying refreshToken sends the next 401 in TokenErrorListener to fetchToken
				// rather than to the refresh call.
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
