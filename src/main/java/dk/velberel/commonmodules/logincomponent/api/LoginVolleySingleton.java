/*
 * Lazily creates one shared instance that holds a Volley request queue, an image loader with an
 * in-memory bitmap cache, and the token and app meta strings that request headers read. The queue
 * is built from the Context stored by init, so init must run before the first request.
 */
package dk.velberel.commonmodules.logincomponent.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Holds the login component's request queue, image loader, token and app meta JSON. The host
 * application hands over its Context with init(Context) before the first request.
 */
public class LoginVolleySingleton {
  private static LoginVolleySingleton instance;
  private static Context context;
  private RequestQueue requestQueue;
  private ImageLoader imageLoader;
  private String token;
  private String appMeta;

  public static void init(Context context) {
    // Keeps the application context, so the static field holds no activity.
    LoginVolleySingleton.context = context.getApplicationContext();
  }

  public static Context getContext() {
    return context;
  }

  /**
   * synchronized so two threads cannot create two instances.
   */
  public static synchronized LoginVolleySingleton getInstance() {
    if (instance == null) {
      instance = new LoginVolleySingleton();
    }

    return instance;
  }

  public RequestQueue getRequestQueue() {
    if (this.requestQueue == null) {
      this.requestQueue = Volley.newRequestQueue(context);
    }

    return this.requestQueue;
  }

  public <T> void addToRequestQueue(Request<T> request) {
    getRequestQueue().add(request);
  }

  public ImageLoader getImageLoader() {
    if (this.imageLoader == null) {
      this.imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
        // LruCache counts each entry as size 1 by default, so it holds up to 20 bitmaps and drops
        // the least recently used one.
        private final LruCache<String, Bitmap> cache = new LruCache<>(20);

        @Override
        public Bitmap getBitmap(String url) {
          return this.cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
          this.cache.put(url, bitmap);
        }
      });
    }

    return this.imageLoader;
  }

  public String getToken() {
    return this.token;
  }

  public void setToken(String token) {
    // Set by LoginVolleyFeedHandles after a login or a challenge answer; LoginRequestUtils sends
    // it as a Bearer header.
    this.token = token;
  }

  public String getAppMeta() {
    return this.appMeta;
  }

  public void setAppMeta(String appMeta) {
    this.appMeta = appMeta;
  }
}
