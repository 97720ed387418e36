/*
 * Posts the current uid to the backend's account login endpoint. When the JSON answer has code 0,
 * it starts V9XiaoeWebViewActivity with the page url, the title and the token_key/token_value pair
 * taken from data. The only call is the construction of an anonymous AuthRequest whose callbacks
 * handle the outcome: a network error shows the no_network toast, and a non-zero code shows the
 * server's msg.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9XiaoeWebViewActivity;

import org.json.JSONObject;

/**
 * Opens a Xiaoe shop page signed in as the current user: the backend gives a token pair for the
 * uid, then V9XiaoeWebViewActivity shows the page with it (as V9CpIndexActivity does for its ads).
 */
public class XiaoeLoginHelper {
	public static void loginXiaoe(final Context context, final String url, final String title) {
		String requestUrl = UrlBuilder.appendAppParams("https://api.app.example/apiv2/xiaoe/sdk/xe.sdk.account.login");
		Map<String, String> params = new HashMap<>();
		// getUid() returns -1 for the guest, so a guest is sent as user_id -1.
		params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
		new AuthRequest(context, Request.Method.POST, requestUrl, "ajaxXiaoeLogin", params, "", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				Log.i("xiaoe_result_post=", "response received");
				try {
					JSONObject rootJson = new JSONObject(response);
					if (rootJson.getInt("code") == 0) {
						JSONObject tokenJson = rootJson.getJSONObject("data");
						Intent intent = new Intent(context, V9XiaoeWebViewActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", title);
						intent.putExtra("token_key", tokenJson.getString("token_key"));
						intent.putExtra("token_value", tokenJson.getString("token_value"));
						context.startActivity(intent);
					} else {
						Toast.makeText(context, rootJson.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
}
