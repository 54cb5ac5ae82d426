package dk.velberel.commonmodules.logincomponent;

/**
 * What LoginActivity is started for: a full login, or a check of a stored user's credentials.
 */
public enum LoginType {
  LOGIN,
  VALIDATION
}
