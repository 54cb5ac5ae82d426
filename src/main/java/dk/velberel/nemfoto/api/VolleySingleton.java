package dk.velberel.nemfoto.api;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;

import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;

/**
 * The app's login token. Its requests and images go through the login component's request queue
 * and image loader, which get their Context from ApplicationContext.
 */
public class VolleySingleton {
    private static final String TAG = "nemfoto_api";
    private static final VolleySingleton instance = new VolleySingleton();

    private String token;

    public static VolleySingleton getInstance() {
        return instance;
    }

    /**
     * Tagged, so that cancelPendingRequests can drop it.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        request.setTag(TAG);
        LoginVolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Cancels the app's requests only; cancelled requests call neither listener method.
     */
    public void cancelPendingRequests() {
        LoginVolleySingleton.getInstance().getRequestQueue().cancelAll(TAG);
    }

    public ImageLoader getImageLoader() {
        return LoginVolleySingleton.getInstance().getImageLoader();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
