package dk.velberel.nemfoto.api;

import android.app.Application;

import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;

/**
 * The app's Application. Keeps its instance and gives its Context to both request queues.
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
        VolleySingleton.init(this);
        LoginVolleySingleton.init(this);
    }
}
