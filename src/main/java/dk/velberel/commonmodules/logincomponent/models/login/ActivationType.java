/*
 * Gson model for the two-factor method a login uses, read from the "ActivationType" key.
 */
package dk.velberel.commonmodules.logincomponent.models.login;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivationType implements Serializable {
  public enum TwoFactorType {
    Email,
    Sms,
    None,
    Unknown
  }

  @SerializedName("ActivationType")
  public TwoFactorType ActivationType;
}
