/*
 * Sends the app's server calls through the shared Volley queue and turns each answer into a typed
 * model, or passes the raw NetworkResponse, to a NetworkListener. Each public method builds a path
 * under Config.baseApiUrl and hands it to send, which wraps it in the private ApiRequest with no
 * caching and no retries. The request reads the token from VolleySingleton each time its headers
 * are built. A success reaches acceptResponse; a failure reaches onError with the HTTP status and
 * the response body, or with NO_RESPONSE.
 */
package dk.velberel.nemfoto.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import dk.velberel.nemfoto.api.Models.MissingPhotoAuth;
import dk.velberel.nemfoto.api.Models.NemPhotoUploadHolder;
import dk.velberel.nemfoto.api.Models.SendRecipientCheck;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.contentreceivers.tags.models.TagModel;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's server calls. Every call is queued on VolleySingleton and answers later on the main
 * thread, never before the call returns.
 */
public class VolleyFeedHandles {
    /** Status given to onError when no response came. */
    public static final int NO_RESPONSE = -1;
    /**
     * One shared Gson serves both the request bodies and the parsing of every answer.
     */
    private static final Gson GSON = new Gson();

    public VolleyFeedHandles(Context context) {
    }

    public void getEmployeeAndChildrenAndGroupAndRoomAndEntreNetListFromInstitutionId(int institutionId, NetworkListener<RecipientModel[]> listener) {
        // Answers the institution's recipients of all kinds in a single array.
        send(Request.Method.GET, "/institutions/" + institutionId + "/recipients", null, null, RecipientModel[].class, listener);
    }

    public void getTagsFromInstitutionId(int institutionId, NetworkListener<TagModel[]> listener) {
        send(Request.Method.GET, "/institutions/" + institutionId + "/tags", null, null, TagModel[].class, listener);
    }

    /**
     * Answers the selected children that lack photo authority; empty when all have it.
     */
    public void postChildAuthorityValidation(SendRecipientCheck check, NetworkListener<MissingPhotoAuth[]> listener) {
        // Gson writes the two public fields under their Java names, RecipientList and
        // ChildrenList, and leaves out a field that is null.
        byte[] body = GSON.toJson(check).getBytes(StandardCharsets.UTF_8);
        send(Request.Method.POST, "/photoauthority", body, "application/json; charset=utf-8", MissingPhotoAuth[].class, listener);
    }

    /**
     * A holder without media (it could not be read) fails as a call without response.
     */
    public void postMultipartMedia(NemPhotoUploadHolder holder, NetworkListener<NetworkResponse> listener) {
        if (holder == null || holder.body == null) {
            // Posted rather than called directly, so that, as with queued calls, the listener
            // never runs before this method returns.
            new Handler(Looper.getMainLooper()).post(() -> listener.onError("No media data", NO_RESPONSE));
            return;
        }
        // The content type carries the holder's own boundary, which must match the one written
        // into the body; the answer is passed on unparsed.
        send(Request.Method.POST, holder.path, holder.body, holder.getContentType(), NetworkResponse.class, listener);
    }

    public String getFullProfilePictureUrl(int portraitImageId) {
        // Only the URL is built here; loading it relies on whoever fetches it.
        return Config.baseApiUrl + "/portraits/" + portraitImageId;
    }

    private <T> void send(int method, String path, byte[] body, String contentType, Class<T> type, NetworkListener<T> listener) {
        // The path must start with a slash, since baseApiUrl has none; for example, institution 5
        // gives baseApiUrl + "/institutions/5/tags".
        ApiRequest<T> request = new ApiRequest<>(method, Config.baseApiUrl + path, body, contentType, type, listener);
        // No retries: a repeated POST would upload twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends the token and the body; parses the answer into type with Gson (NetworkResponse is
     * passed as is). Errors carry the HTTP status and the response body.
     */
    private static class ApiRequest<T> extends Request<T> {
        private final byte[] body;
        private final String contentType;
        private final Class<T> type;
        private final NetworkListener<T> listener;

        ApiRequest(int method, String url, byte[] body, String contentType, Class<T> type, NetworkListener<T> listener) {
            // Without a response (no connection, a timeout, a parse error) the listener gets the
            // error's message, which may be the text "null", with NO_RESPONSE; otherwise it gets
            // the body decoded as UTF-8 and the status.
            super(method, url, error -> {
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    listener.onError(String.valueOf(error.getMessage()), NO_RESPONSE);
                } else {
                    listener.onError(response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8), response.statusCode);
                }
            });
            this.body = body;
            this.contentType = contentType;
            this.type = type;
            this.listener = listener;
            // Without caching, every call reaches the server, and a GET is never answered from
            // Volley's disk cache.
            setShouldCache(false);
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            // Without a token the request is sent with no Authorization header at all.
            String token = VolleySingleton.getInstance().getToken();
            if (token != null) {
                headers.put("Authorization", "Bearer " + token);
            }
            return headers;
        }

        @Override
        public byte[] getBody() {
            return body;
        }

        @Override
        public String getBodyContentType() {
            // A null content type falls back to Volley's form-encoded default, which applies to
            // the GET calls that send no body.
            return contentType != null ? contentType : super.getBodyContentType();
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            // Uploads want the raw answer, so it skips Gson entirely.
            if (type == NetworkResponse.class) {
                return Response.success(type.cast(response), null);
            }
            try {
                // The charset comes from the Content-Type header, or UTF-8 when the header names
                // none.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                // The null cache entry matches setShouldCache(false); an empty body makes Gson
                // return null, which acceptResponse then receives.
                return Response.success(GSON.fromJson(json, type), null);
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // A ParseError carries no network response, so the listener sees NO_RESPONSE even
                // though the server did answer.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            // Volley calls this on the main thread, and only for a request that was not cancelled.
            listener.acceptResponse(response);
        }
    }
}
