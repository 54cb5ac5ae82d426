package dk.velberel.nemfoto.activities;

import android.view.View;

import androidx.fragment.app.Fragment;

import dk.velberel.nemfoto.FragmentTransitionType;

/**
 * Implemented by the hosting activity. Fragments and controllers use it for navigation, the
 * progress overlay and the bottom navigation.
 */
public interface ActivityCallbackListener {

    void switchFragment(Fragment fragment, boolean removeLastFragment);

    void switchFragment(Fragment fragment, FragmentTransitionType fragmentTransitionType, boolean removeLastFragment);

    /**
     * -1 for any of the animation ids means no custom animation.
     */
    void switchFragment(Fragment fragment, int in, int out, int popIn, int popOut, boolean removeLastFragment);

    void removeLastFragment();

    void setNavigationVisibility(boolean visible);

    /**
     * leadView may be null; otherwise it is made invisible while the progress is shown.
     */
    void setProgressVisibility(String text, boolean visible, View leadView);

    void setStatusBarVisibility(boolean visible);

    void startCameraFragment();

    /**
     * Fetches the recipients without a portrait and posts them as a sticky RecipientItemListEvent.
     */
    void getTaskData();

    /**
     * Asks the user to log in again, e.g. to leave the camera's child lock.
     */
    void validateCredentials();

    void setBadge(int count, int resourceIndex);
}
