/*
 * Prints the error of the token fetch made after a rejected refresh; the DELETE is not resent and
 * the owner is unused.
 */
package app.util;

import com.android.volley.VolleyError;

import com.android.volley.Response;

public class PostTokenRetryErrorListener implements Response.ErrorListener {
	public PostTokenRetryErrorListener(final PostTokenRefreshListener owner) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
	}
}
