/*
 * Holds the camera child-lock flag in one lazily created shared instance; the picture fragment's
 * switch writes it and initViewControls reads it to decide whether confirm is wired.
 */
package dk.velberel.nemfoto.camera;

public class CameraStatusSingleton {

    public static CameraStatusSingleton instance = null;

    public static CameraStatusSingleton getInstance() {
        if (instance == null) {
            instance = new CameraStatusSingleton();
        }
        return instance;
    }

    public static void setInstance(CameraStatusSingleton instance) {
        CameraStatusSingleton.instance = instance;
    }

    public boolean childStatusLocked = false;

    public boolean isChildStatusLocked() {
        return childStatusLocked;
    }

    public void setChildStatusLocked(boolean childStatusLocked) {
        this.childStatusLocked = childStatusLocked;
    }
}
