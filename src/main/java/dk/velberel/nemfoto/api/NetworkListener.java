package dk.velberel.nemfoto.api;

/**
 * Result of one server call, delivered on the main thread. statusCode is the HTTP status, or
 * VolleyFeedHandles.NO_RESPONSE when no answer came.
 */
public interface NetworkListener<T> {
    void onError(String message, int statusCode);

    void acceptResponse(T response);
}
