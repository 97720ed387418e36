/*
 * A Volley request whose reply body is decoded to text with the charset from the response headers,
 * or utf-8 when none is given, and then parsed into a JSONObject. Volley uses getParams to build
 * the form body. Parse failures become a ParseError, which Volley hands to the error listener, and
 * successes go to the listener given.
 */
package app.common;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends params as a form body (method 1 is POST, 0 is GET) and parses the reply as a JSONObject.
 * With params null no body is sent.
 */
public class JsonRequest extends Request<JSONObject> {

	public Response.Listener<JSONObject> listener;
	public Map<String, String> params;

	public JsonRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
			Map<String, String> params) {
		super(method, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// The map is returned as stored, so changes made to it before Volley builds the body are
		// sent.
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			// Cache entries come from the response's HTTP cache headers, so Volley's cache follows
			// the server's rules.
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			// Malformed JSON is reported like a bad charset: as a ParseError to the error
			// listener, never to listener.
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// listener must be non-null; a null one throws here on the main thread.
		listener.onResponse(response);
	}
}
