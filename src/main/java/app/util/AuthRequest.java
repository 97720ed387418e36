/*
 * Sends one tagged Volley request (GET, POST or DELETE) on the shared queue and hands the reply
 * body to subclasses through onSuccess and onError. Each constructor starts its request at once.
 * Errors go to a listener chosen per method: TokenErrorListener for GET, PostErrorListener for
 * DELETE and ParamErrorListener for POST. That listener may get a new token and call sendGet,
 * sendDelete or sendPost on this same object again, so a successful retry reaches the same
 * onSuccess.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;

import java.util.Map;

import net.syrivik.mima96.activity.CrashApplication;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import app.common.JsonRequest;

public abstract class AuthRequest {
	public Context context;
	/**
	 * Timeout in milliseconds used when isSetTimeOut is false. The constructors send straight
	 * away, so a value a subclass assigns in its own constructor only affects later sends, such as
	 * the token retries.
	 */
	public int timeoutMs=30000;
	public StringRequest getRequest;
	public StringRequest pendingRequest;
	public StringRequest deleteRequest;
	// method 0 sends a GET, method 3 a DELETE
	public AuthRequest(final Context context,int method,final String url,final String tag,boolean isSetTimeOut){
		this.context = context;
		// The method codes match Volley's Request.Method values. Any value other than 0 or 3,
		// including 1, sends nothing from this constructor.
		if(method==0){
			sendGet(context,url,tag,isSetTimeOut);
		}
		if(method==3){
			sendDelete(context,url,tag,isSetTimeOut);
		}
	}


	public AuthRequest(final Context context,int method,final String url,final String tag,Map<String,String> params,final boolean isSetTimeOut){
		this.context = context;
		if(method==0){
			// The params are joined with '&', so url must already carry a '?' query. Only method 0
			// sends anything.
			sendGet(context, url+"&"+ QueryStringUtils.buildQuery(params),tag,isSetTimeOut);
		}
	}
	public AuthRequest(final Context context,int method,final String url,final String tag,final Map<String,String> params,final String isJson,final boolean isSetTimeOut){
		this.context = context;
		Log.i("params",""+params);
		if(method==1){
			sendPost(context,url, tag, params,isJson,isSetTimeOut);
		}
	}
	public void sendDelete(final Context context,final String url,final String tag,final boolean isSetTimeOut){
		// Cancelling by tag first drops any earlier request with the same tag that is still queued
		// or in flight, so a retry or a new call replaces it.
		CrashApplication.getHttpQueue().cancelAll(tag);
		deleteRequest =new StringRequest(3, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						onSuccess(response);

					}
				}, new PostErrorListener(AuthRequest.this, context, url, tag, isSetTimeOut));
			deleteRequest.setTag(tag);
			// isSetTimeOut true gives 2500 ms. With DefaultRetryPolicy(timeout, 1, 1.0f) there is
			// one retry at the same timeout, so a silent server can take about twice that before
			// the error listener runs.
			int timeout=isSetTimeOut?2500:timeoutMs;
			deleteRequest.setRetryPolicy(new DefaultRetryPolicy(timeout,1, 1.0f));
			CrashApplication.getHttpQueue().add(deleteRequest);
	}
	public void sendGet(final Context context,final String url,final String tag,final boolean isSetTimeOut){
		CrashApplication.getHttpQueue().cancelAll(tag);
			getRequest =new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							onSuccess(response);

						}
					}, new TokenErrorListener(AuthRequest.this, context, url, tag, isSetTimeOut));
			getRequest.setTag(tag);
			int timeout=isSetTimeOut?2500:timeoutMs;
			getRequest.setRetryPolicy(new DefaultRetryPolicy(timeout,1, 1.0f));
			CrashApplication.getHttpQueue().add(getRequest);
	}
	public abstract void onSuccess(String response);
	public abstract void onError(VolleyError error);
	public void sendPost(final Context context,final String url, final String tag, final Map<String,String> params, final String isJson, final boolean isSetTimeOut){
		CrashApplication.getHttpQueue().cancelAll(tag);
			Request<JSONObject> postRequest =new JsonRequest(1,url,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// The JSONObject reply is passed on as its string form, so subclasses
							// get text for every method.
							onSuccess(response.toString());
						}
					},new ParamErrorListener(AuthRequest.this,context, url, tag, params, isJson,isSetTimeOut),params);

			postRequest.setTag(tag);

			int timeout=isSetTimeOut?2500:timeoutMs;
			postRequest.setRetryPolicy(new DefaultRetryPolicy(timeout,1, 1.0f));
			CrashApplication.getHttpQueue().add(postRequest);


	}
}
