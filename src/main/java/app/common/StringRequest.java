package app.common;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Map;

/**
 * Volley's StringRequest that sends params as a form body (method 1 is POST). With params null no
 * body is sent.
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {

	public Map<String, String> params;

	public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
			Map<String, String> params) {
		super(method, url, listener, errorListener);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}
}
