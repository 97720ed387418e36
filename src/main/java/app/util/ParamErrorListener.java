/*
 * Error listener for POSTs sent by AuthRequest.sendPost. It keeps what is needed to resend them:
 * the URL, tag, params, the extra string and the timeout flag. On a 401 it either asks for a fresh
 * token or refreshes the current one, and ParamTokenFetchListener or ParamTokenRefreshListener
 * then repeats the POST. Other status codes, including 403, only reach the caller.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;

import java.util.Map;

import net.syrivik.mima96.activity.CrashApplication;

import org.json.JSONObject;

import app.common.AppConfig;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

public class ParamErrorListener implements Response.ErrorListener {
	public final AuthRequest request;
	public final Context context;
	public final String url;
	public final String tag;
	/**
	 * Raw map, passed back unchanged to sendPost on a retry.
	 */
	public final Map params;
	public final String extra;
	public final boolean shortTimeout;

	public ParamErrorListener(final AuthRequest request, final Context context, final String url, final String tag, final Map params, final String extra, final boolean shortTimeout) {
		this.request = request;
		this.context = context;
		this.url = url;
		this.tag = tag;
		this.params = params;
		this.extra = extra;
		this.shortTimeout = shortTimeout;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Only errors that carry an HTTP response are inspected. Timeouts and connection failures
		// go straight to onError.
		if(error!=null&&error.networkResponse!=null&&error.networkResponse.headers!=null){
			int code=error.networkResponse.statusCode;
			Log.i("code=",""+code);
			if(code==301||code==302){
				Log.e("-------->","301  302--");
			}else if(code==401){
				// without a refresh token a new token is requested, otherwise the token is refreshed
				if("".equals(AppConfig.refreshToken)){
					fetchToken();
				}else{
					String url = "https://api.vault.example/auth/tokens/refresh?refresh_token="+ AppConfig.refreshToken;
					StringRequest pendingRequest = new StringRequest(0, url,new ParamTokenRefreshListener(this), new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							// the refresh failed, so a new token is requested instead
							fetchToken();
						}
					});
					CrashApplication.getHttpQueue().add(pendingRequest);
				}
			}
		}
		// onError runs in every case, even when a token request was just queued. The caller may
		// therefore see this error and later get an onSuccess from the repeated POST.
		request.onError(error);
	}

	/** Asks for a new token; its listener repeats this request with it. */
	private void fetchToken() {
		String url = "https://api.vault.example/auth/tokens";
		url = UrlBuilder.appendSignedParamsEncoded(url);
		Request<JSONObject> pendingRequest = new JsonObjectRequest(url, null, new ParamTokenFetchListener(this), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		// A 60-second timeout with a single retry, so a silent token server can hold this up for
		// about two minutes.
		pendingRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
		CrashApplication.getHttpQueue().add(pendingRequest);
	}
}
