/*
 * A Volley request whose body comes from a RequestParams object and whose response is delivered as
 * a String. getBody and getBodyContentType each take the HttpEntity from RequestParams.getEntity
 * on first use and cache it in requestEntity. This makes the bytes sent and the Content-Type
 * header come from the same entity. Responses are decoded with the charset named in the response
 * headers, or UTF-8 if none is named.
 */
package app.util;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class StringBodyRequest extends Request<String> {
  public RequestParams bodyProvider ;
  public Response.Listener responseListener ;
  public Response.ErrorListener errorListener = null;
  public HttpEntity requestEntity = null;

  public StringBodyRequest(int method,RequestParams bodyProvider ,String requestUrl, Response.Listener<String> responseListener,
      Response.ErrorListener errorListener) {
    super(method, requestUrl, errorListener);
    this.bodyProvider = bodyProvider ;
    this.responseListener = responseListener ;
  }

  @Override
  public Response<String> parseNetworkResponse(NetworkResponse response) {
    String parsed;
    try {
      // An unsupported charset turns the response into a ParseError for the error listener instead
      // of a string.
      parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
    } catch (UnsupportedEncodingException e) {
      return Response.error(new ParseError(e));
    }
    // The cache entry is built from the response headers, so Volley caching follows what the
    // server sent.
    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
  }

  @Override
  public void deliverResponse(String response) {
    /** 请求成功的回调 **/
    responseListener.onResponse(response);
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // Without a bodyProvider the body is an empty byte array.
    if (bodyProvider != null) {
      if (requestEntity == null) {
        requestEntity = bodyProvider.getEntity();
      }
      try {
        /** 将 HttpEntity 写入字节流 **/
        requestEntity.writeTo(bos);
      } catch (IOException e) {
        // On a write failure, whatever bytes were already written are still returned.
        e.printStackTrace();
      }
      String bodyString = new String(bos.toByteArray());
      Log.e("test", "bodyString is :" + bodyString);
    }
    return bos.toByteArray();
  }

  @Override
  public String getBodyContentType() {
    // requestEntity is taken from bodyProvider here if getBody has not run yet; with no
    // bodyProvider the default content type is used.
    if (requestEntity == null && bodyProvider != null) {
      requestEntity = bodyProvider.getEntity();
    }
    if (requestEntity == null) {
      return super.getBodyContentType();
    }
    requestEntity.getContentType().getValue();
    return requestEntity.getContentType().getValue();
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    Map<String, String> mHeader = super.getHeaders();
    // Volley's base getHeaders returns an immutable empty map. Replacing it gives a HashMap that
    // entries can be added to.
    if (mHeader == null || mHeader.equals(Collections.emptyMap())) {
      mHeader = new HashMap<>();
    }
    return mHeader;
  }
}
