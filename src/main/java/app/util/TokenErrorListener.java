/*
 * Error listener that AuthRequest.sendGet attaches to each GET. It holds the URL, tag and timeout
 * flag needed to send the GET again. A 401 leads to a token fetch when no refresh token is held
 * and to a refresh call otherwise, while a 403 leads to a token fetch. TokenFetchListener,
 * TokenRefreshListener, TokenRetryListener and ForbiddenTokenListener then resend the GET with the
 * new token.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;

import net.syrivik.mima96.activity.CrashApplication;

import org.json.JSONObject;

import app.common.AppConfig;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

public class TokenErrorListener implements Response.ErrorListener {
	public final AuthRequest request;
	public final Context context;
	public final String url;
	public final String tag;
	public final boolean shortTimeout;

	public TokenErrorListener(final AuthRequest request, final Context context, final String url, final String tag, final boolean shortTimeout) {
		this.request = request;
		this.context = context;
		this.url = url;
		this.tag = tag;
		this.shortTimeout = shortTimeout;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
		// Only errors that carry an HTTP status are examined; timeouts and connection failures
		// skip straight to onError.
		if(error.networkResponse!=null&&error.networkResponse.headers!=null){
			int code=error.networkResponse.statusCode;
			Log.i("code=",""+code);
			if(code==301||code==302){
				// Redirect codes are only logged, and the GET is not repeated.
				Log.e("-------->","301  302--");
			}else if(code==401){
				// without a refresh token a new token is requested, otherwise the token is refreshed
				if("".equals(AppConfig.refreshToken)){
					fetchToken();
				}else{
					// The refresh token is appended without encoding, so it must hold only
					// URL-safe characters. This request keeps its default retry policy; if it
					// fails, a new token is requested instead.
					String url = "https://api.vault.example/auth/tokens/refresh?refresh_token="+AppConfig.refreshToken;

					StringRequest pendingRequest = new StringRequest(0, url, new TokenRefreshListener(this), new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							// Any failure of the refresh call, whether HTTP or network, falls back
							// to a signed token fetch.
							fetchToken();
						}
					});
					CrashApplication.getHttpQueue().add(pendingRequest);
				}
			}else if(code==403){
				String url = "https://api.vault.example/auth/tokens";
				url = UrlBuilder.appendSignedParamsEncoded(url);
				// The reply handling in ForbiddenTokenListener matches TokenFetchListener's, and
				// both resend the GET on code 0.
				Request<JSONObject> pendingRequest1 = new JsonObjectRequest(url, null, new ForbiddenTokenListener(this), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
				pendingRequest1.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
				CrashApplication.getHttpQueue().add(pendingRequest1);
			}
		}
		// This runs for every error, so the caller sees onError even while a token retry is queued
		// and may get onSuccess after it.
		request.onError(error);
	}

	/** Asks for a new token; its listener repeats this request with it. */
	private void fetchToken() {
		String url = "https://api.vault.example/auth/tokens";
		url = UrlBuilder.appendSignedParamsEncoded(url);
		Request<JSONObject> pendingRequest = new JsonObjectRequest(url, null, new TokenFetchListener(this), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		// A 60-second timeout with a single retry, so the fetch may take about two minutes before
		// failing.
		pendingRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
		CrashApplication.getHttpQueue().add(pendingRequest);
	}
}
