package dk.velberel.nemfoto.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's request queue, image loader and login token. Created by ApplicationContext.
 */
public class VolleySingleton {
    private static final String TAG = "nemfoto_api";
    private static VolleySingleton instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;
    private String token;

    private VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<>(30);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static void init(Context context) {
        instance = new VolleySingleton(context);
    }

    public static VolleySingleton getInstance() {
        if (instance == null) {
            init(ApplicationContext.getInstance());
        }
        return instance;
    }

    /**
     * Tagged, so that cancelPendingRequests can drop it.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        request.setTag(TAG);
        requestQueue.add(request);
    }

    /**
     * Cancelled requests call neither listener method.
     */
    public void cancelPendingRequests() {
        requestQueue.cancelAll(TAG);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
