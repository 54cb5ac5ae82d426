package dk.velberel.nemfoto.api;

import android.app.Application;

import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;

/**
 * The app's Application. Keeps its instance and gives its Context to the request queue.
 */
public class ApplicationContext extends Application {
    private static ApplicationContext instance;

    public static ApplicationContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LoginVolleySingleton.init(this);
    }
}
