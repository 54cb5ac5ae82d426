/*
 * Volley request that decodes a JSON response body into an instance of the given class with Gson.
 * The constructor fills the header map once, and getHeaders later hands that same map to Volley.
 * parseNetworkResponse decodes the body and reports failures as a ParseError. deliverResponse then
 * passes a successful result to the listener.
 */
package dk.velberel.commonmodules.logincomponent.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {
  public final Gson gson;
  public final Class<T> clazz;
  public final Response.Listener<T> listener;
  public Map<String, String> headers;

  public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
    super(method, url, errorListener);
    // Each request builds its own Gson instance through the shared factory, so every request uses
    // the same date pattern.
    this.gson = getGson();
    this.clazz = clazz;
    this.headers = headers;
    // This must run after headers is assigned: it replaces a null map with an empty one and then
    // adds the standard headers to the map, so a map passed in by the caller is changed in place.
    addStandartHeaders();
    this.listener = listener;
  }

  private void addStandartHeaders() {
    if (this.headers == null) {
      this.headers = new HashMap<>();
    }

    LoginRequestUtils.addStandartHeaders(this.headers);
  }

  public static Gson getGson() {
    GsonBuilder gsonBuilder = new GsonBuilder();
    // The pattern has no zone or fraction part, so timestamps are read and written in exactly this
    // form.
    gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    return gsonBuilder.create();
  }

  @Override
  public void deliverResponse(T response) {
    this.listener.onResponse(response);
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    // The constructor always leaves a non-null map, so the map with the standard headers is what
    // gets sent.
    if (this.headers != null) {
      return this.headers;
    } else {
      return super.getHeaders();
    }
  }

  @Override
  public Priority getPriority() {
    return Priority.HIGH;
  }

  @Override
  public Response<T> parseNetworkResponse(NetworkResponse response) {
    try {
      // Volley's header parser falls back to ISO-8859-1 when Content-Type names no charset.
      String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
      // The cache entry is built from the response headers, so Volley caches this result as those
      // headers allow.
      return Response.success(this.gson.fromJson(json, this.clazz), HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException | JsonSyntaxException e) {
      // An unknown charset or malformed JSON is reported to the error listener instead of being
      // thrown.
      return Response.error(new ParseError(e));
    }
  }
}
