/*
 * Logs a failed token fetch made after a rejected refresh. The owner is ignored and the POST is
 * not resent.
 */
package app.util;

import com.android.volley.VolleyError;

import com.android.volley.Response;

public class ParamTokenRetryErrorListener implements Response.ErrorListener {
	public ParamTokenRetryErrorListener(final ParamTokenRefreshListener owner) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
	}
}
