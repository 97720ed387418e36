/*
 * Prints the error of the token fetch made after a rejected refresh; the owner is unused and the
 * GET is not resent.
 */
package app.util;

import com.android.volley.VolleyError;

import com.android.volley.Response;

public class TokenRetryErrorListener implements Response.ErrorListener {
	public TokenRetryErrorListener(final TokenRefreshListener owner) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
	}
}
