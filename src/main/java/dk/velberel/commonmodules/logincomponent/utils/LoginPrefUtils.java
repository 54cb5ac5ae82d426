package dk.velberel.commonmodules.logincomponent.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;
import dk.velberel.commonmodules.logincomponent.models.profile.EmployeeLoginProfile;

import java.util.ArrayList;

/**
 * The login component's preferences: plain key/value strings, and the stored users (quick login)
 * as one JSON list. The methods without a Context use LoginVolleySingleton's.
 */
public class LoginPrefUtils {
  private static final String PREFS_NAME = "login_component_prefs";
  private static final String STORED_USERS_KEY = "stored_users";

  private static SharedPreferences getPrefs(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  public static String getFromPrefs(Context context, String key, String defaultValue) {
    return key == null ? defaultValue : getPrefs(context).getString(key, defaultValue);
  }

  public static void saveToPrefs(Context context, String key, String value) {
    getPrefs(context).edit().putString(key, value).apply();
  }

  public static void deleteFromPrefs(Context context, String key) {
    if (key != null) getPrefs(context).edit().remove(key).apply();
  }

  /**
   * A new mutable list each call; empty when no user is stored.
   */
  public static ArrayList<EmployeeLoginProfile> getStoredUsers() {
    String json = getFromPrefs(LoginVolleySingleton.getContext(), STORED_USERS_KEY, null);
    ArrayList<EmployeeLoginProfile> users = json == null ? null : new Gson().<ArrayList<EmployeeLoginProfile>>fromJson(json, new TypeToken<ArrayList<EmployeeLoginProfile>>() {}.getType());
    return users == null ? new ArrayList<EmployeeLoginProfile>() : users;
  }

  private static void saveStoredUsers(ArrayList<EmployeeLoginProfile> users) {
    saveToPrefs(LoginVolleySingleton.getContext(), STORED_USERS_KEY, new Gson().toJson(users));
  }

  /**
   * Stores the user in place of the stored user with the same id, or adds it. Returns the user.
   */
  public static EmployeeLoginProfile updateSingleUser(EmployeeLoginProfile user) {
    ArrayList<EmployeeLoginProfile> users = getStoredUsers();
    int index = 0;
    while (index < users.size() && users.get(index).getId() != user.getId()) index++;
    if (index < users.size()) users.set(index, user);
    else users.add(user);
    saveStoredUsers(users);
    return user;
  }

  public static void removeSingleStoredUser(int id) {
    ArrayList<EmployeeLoginProfile> users = getStoredUsers();
    for (int i = users.size() - 1; i >= 0; i--) {
      if (users.get(i).getId() == id) users.remove(i);
    }
    saveStoredUsers(users);
  }
}
