/*
 * Handles the new-token reply requested by ParamErrorListener.fetchToken. A code of 0 writes the
 * tokens and their times to AppConfig and the "login_token" preferences, then reposts through the
 * owner's AuthRequest. Any other code empties those stores, so later 401s take the fetch path
 * because refreshToken is then empty. Exceptions from missing fields are only printed.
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

public class ParamTokenFetchListener implements Response.Listener<JSONObject> {
	public final ParamErrorListener owner;

	public ParamTokenFetchListener(final ParamErrorListener owner) {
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

				// Worked numbers: expires_in 7200 gives a last time of now+120 min and a renewal
				// time of now+(7200-10800)/60 = -60 min, which is an hour ago.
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
				// commit() writes synchronously, so the new token is stored before the POST is
				// resent.
				editor.commit();
				// Only the URL gets the new token, in place of the value after the first "token=".
				// params are resent unchanged, so a token inside them stays old.
				if(owner.url.contains("token=")){
					int start=owner.url.indexOf("token=");
					int end=owner.url.indexOf('&', start);
					// For url "/p?token=old&id=5", start points at "token=" and end at "&id",
					// which gives "/p?token=NEW&id=5". With no '&' after the match, end is -1 and
					// the new token runs to the end of the URL.
					String url=owner.url.substring(0,start+"token=".length())+access_token+(end<0?"":owner.url.substring(end));
					owner.request.sendPost(owner.context, url, owner.tag, owner.params, owner.extra,owner.shortTimeout);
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
