package dk.velberel.commonmodules.logincomponent.api.requests;

import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;

import java.util.Map;

/**
 * Headers that every login request carries: the bearer token and the app meta JSON, each when set.
 */
public class LoginRequestUtils {
  public static void addStandartHeaders(Map<String, String> headers) {
    LoginVolleySingleton singleton = LoginVolleySingleton.getInstance();
    if (singleton.getToken() != null) headers.put("Authorization", "Bearer " + singleton.getToken());
    if (singleton.getAppMeta() != null) headers.put("X-App-Meta", singleton.getAppMeta());
  }
}
