package dk.velberel.commonmodules.logincomponent.api;

/**
 * Result of one server call. onError gets the response body as text and the HTTP status, or -1
 * when no response came.
 */
public interface NetworkListener<T> {
  void onError(String error, int statusCode);

  void acceptResponse(T data);
}
