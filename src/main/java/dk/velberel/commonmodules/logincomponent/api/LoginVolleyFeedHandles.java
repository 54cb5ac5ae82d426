/*
 * Wraps each login server endpoint in one method that names the HTTP method, path, JSON body
 * fields and expected response type, and passes them to send. send builds a GsonRequest for
 * baseUrl plus the path, sends the body as UTF-8 JSON and queues the request on
 * LoginVolleySingleton's queue. For the calls marked to store the token (the challenge answer and
 * the login), the response is saved as the singleton's token before the listener receives it.
 */
package dk.velberel.commonmodules.logincomponent.api;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import dk.velberel.commonmodules.logincomponent.api.requests.GsonRequest;
import dk.velberel.commonmodules.logincomponent.models.login.ActivationType;
import dk.velberel.commonmodules.logincomponent.models.profile.EmployeeLoginProfile;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The login server calls. Each answers its listener on the main thread: the parsed body, or the
 * response body as text with the HTTP status (-1 when no response came).
 */
public class LoginVolleyFeedHandles {
  public final String baseUrl;

  public LoginVolleyFeedHandles(Context context, String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public void postChallenge(String username, String password, boolean asEmail, NetworkListener<ActivationType> listener) {
    // The answer is parsed as an ActivationType; no token is stored at this step.
    send(Request.Method.POST, "/login/challenge", body("username", username, "password", password, "asEmail", asEmail), ActivationType.class, false, listener);
  }

  public void putChallenge(String username, String password, String code, NetworkListener<String> listener) {
    // A correct code yields the token, which send stores in LoginVolleySingleton.
    send(Request.Method.PUT, "/login/challenge", body("username", username, "password", password, "code", code), String.class, true, listener);
  }

  public void postLogin(String username, String password, boolean rememberMe, String instanceGuid, NetworkListener<String> listener) {
    send(Request.Method.POST, "/login", body("username", username, "password", password, "rememberMe", rememberMe, "instanceGuid", instanceGuid), String.class, true, listener);
  }

  public void getEmployeeMe(NetworkListener<EmployeeLoginProfile> listener) {
    send(Request.Method.GET, "/employees/me", null, EmployeeLoginProfile.class, false, listener);
  }

  public void getInstanceGuid(NetworkListener<String> listener) {
    send(Request.Method.GET, "/instanceguid", null, String.class, false, listener);
  }

  public void postInstanceGuid(int userId, String deviceName, String instanceGuid, NetworkListener<String> listener) {
    send(Request.Method.POST, "/instanceguid", body("userId", userId, "deviceName", deviceName, "instanceGuid", instanceGuid), String.class, false, listener);
  }

  public void putPincode(String pincode, NetworkListener<String> listener) {
    send(Request.Method.PUT, "/pincode", body("pincode", pincode), String.class, false, listener);
  }

  public void getPasswordReset(String username, NetworkListener<String> listener) {
    // The username goes in the query string, escaped by Uri.encode, so "a b" is sent as a%20b.
    send(Request.Method.GET, "/password/reset?username=" + Uri.encode(username), null, String.class, false, listener);
  }

  /** Sign-in at the NemID stand-in; answers the token without storing it. */
  public void postNemIdLogin(String userId, String password, NetworkListener<String> listener) {
    send(Request.Method.POST, "/nemid/login", body("userId", userId, "password", password), String.class, false, listener);
  }

  /**
   * Takes alternating keys and values. Keys must be Strings, and an odd count throws
   * ArrayIndexOutOfBoundsException. The LinkedHashMap keeps the fields in the given order.
   */
  private static Map<String, Object> body(Object... keysAndValues) {
    Map<String, Object> body = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      body.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }

    return body;
  }

  private <T> void send(int method, String path, final Map<String, Object> body, Class<T> clazz, final boolean storeToken, final NetworkListener<T> listener) {
    GsonRequest<T> request = new GsonRequest<T>(method, this.baseUrl + path, clazz, null, new Response.Listener<T>() {
      @Override
      public void onResponse(T response) {
        // The cast assumes a String response, which holds for the two calls that pass storeToken
        // true.
        if (storeToken) LoginVolleySingleton.getInstance().setToken((String) response);
        listener.acceptResponse(response);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // When no response arrived, for example after a timeout, the listener gets the error's
        // text with -1; otherwise it gets the body as trimmed UTF-8 text with the real status.
        if (response == null) listener.onError(String.valueOf(error), -1);
        else listener.onError(new String(response.data, StandardCharsets.UTF_8).trim(), response.statusCode);
      }
    }) {
      @Override
      public String getBodyContentType() {
        return "application/json; charset=utf-8";
      }

      @Override
      public byte[] getBody() {
        // GET calls pass a null body, so they send no body.
        return body == null ? null : this.gson.toJson(body).getBytes(StandardCharsets.UTF_8);
      }
    };
    // No retries: a repeated login would count as a second wrong attempt.
    request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
    LoginVolleySingleton.getInstance().addToRequestQueue(request);
  }
}
