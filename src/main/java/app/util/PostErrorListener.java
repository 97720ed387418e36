/*
 * Error listener that AuthRequest.sendDelete attaches. It keeps the URL, tag and timeout flag so
 * the DELETE can be sent again. A 401 leads to a token fetch (PostTokenFetchListener) or a refresh
 * (PostTokenRefreshListener), and a 403 leads to a token fetch handled by
 * PostForbiddenTokenListener. Each of these calls sendDelete with the new token. 301 and 302 are
 * only logged.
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

public class PostErrorListener implements Response.ErrorListener {
	public final AuthRequest request;
	public final Context context;
	public final String url;
	/**
	 * The tag is reused on a retry, so sendDelete's cancelAll drops any request still queued under
	 * it.
	 */
	public final String tag;
	public final boolean shortTimeout;

	public PostErrorListener(final AuthRequest request, final Context context, final String url, final String tag, final boolean shortTimeout) {
		this.request = request;
		this.context = context;
		this.url = url;
		this.tag = tag;
		this.shortTimeout = shortTimeout;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
		// Timeouts and network failures carry no networkResponse and go straight to onError.
		if(error.networkResponse!=null&&error.networkResponse.headers!=null){
			int code=error.networkResponse.statusCode;
			Log.i("code=",""+code);
			if(code==301||code==302){
				Log.e("-------->","301  302--");
			}else if(code==401){
				// without a refresh token a new token is requested, otherwise the token is refreshed
				if("".equals(AppConfig.refreshToken)){
					fetchToken();
				}else{
					// The refresh token is appended unencoded. This request keeps its default
					// retry policy; if it fails, a new token is requested instead.
					String url = "https://api.vault.example/auth/tokens/refresh?refresh_token="+AppConfig.refreshToken;

					StringRequest pendingRequest = new StringRequest(0, url, new PostTokenRefreshListener(this), new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							// the refresh failed, so a new token is requested instead
							fetchToken();
						}
					});
					CrashApplication.getHttpQueue().add(pendingRequest);
				}
			}else if(code==403){
				// On a 403 a new token is fetched even when a refresh token exists; the refresh
				// path is used for 401 only.
				String url = "https://api.vault.example/auth/tokens";
				url = UrlBuilder.appendSignedParamsEncoded(url);
				Request<JSONObject> pendingRequest1 = new JsonObjectRequest(url, null, new PostForbiddenTokenListener(this), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
				// A 60-second timeout with a single retry, so a hung token fetch can take about
				// two minutes before its error is logged.
				pendingRequest1.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
				CrashApplication.getHttpQueue().add(pendingRequest1);
			}
		}
		// This runs for every error, so the caller gets onError even while a retry is under way
		// and may later also get onSuccess.
		request.onError(error);
	}

	/** Asks for a new token; its listener repeats this request with it. */
	private void fetchToken() {
		String url = "https://api.vault.example/auth/tokens";
		url = UrlBuilder.appendSignedParamsEncoded(url);
		Request<JSONObject> pendingRequest = new JsonObjectRequest(url, null, new PostTokenFetchListener(this), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		pendingRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
		CrashApplication.getHttpQueue().add(pendingRequest);
	}
}
