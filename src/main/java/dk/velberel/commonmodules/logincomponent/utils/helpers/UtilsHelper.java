/*
 * Hides the soft keyboard, and finds a profile's position in a list by its id.
 */
package dk.velberel.commonmodules.logincomponent.utils.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import dk.velberel.commonmodules.logincomponent.models.profile.EmployeeLoginProfile;

import java.util.List;

/**
 * Small helpers of the login screen.
 */
public class UtilsHelper {
  public static void hideKeyboard(Activity activity) {
    View view = activity.getCurrentFocus();
    // With nothing focused, the decor view still supplies the window token that the input manager
    // needs.
    if (view == null) view = activity.getWindow().getDecorView();
    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // When no input manager is returned, nothing happens.
    if (inputMethodManager != null) inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * Position of the profile with this id, or -1.
   */
  public static int indexOfUserProfileInUserProfileList(List<EmployeeLoginProfile> users, int id) {
    for (int i = 0; i < users.size(); i++) {
      // Scans the list from the start; with duplicate ids, the first position wins.
      if (users.get(i).getId() == id) return i;
    }
    return -1;
  }
}
