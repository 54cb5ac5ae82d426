/*
 * Serializable Gson model with app metadata (platform, app type, version, language) sent alongside
 * login calls. The constructor fills only those four fields. The token and the institution id stay
 * null and 0 until their setters run. toString includes the token but leaves out the institution
 * id.
 */
package dk.velberel.commonmodules.logincomponent.models.login;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class AppMetaModel implements Serializable {
  @SerializedName("token")
  public String token;
  @SerializedName("platform")
  public String platform;
  @SerializedName("app")
  public String appType;
  @SerializedName("v")
  public String appVersion;
  @SerializedName("language")
  public String language;
  @SerializedName("ioi")
  public int employeeInstitutionId;

  public AppMetaModel(String platform, String appType, String appVersion, String language) {
    this.platform = platform;
    this.appType = appType;
    this.appVersion = appVersion;
    this.language = language;
  }

  public String getAppType() {
    return appType;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public int getEmployeeInstitutionId() {
    return employeeInstitutionId;
  }

  public String getLanguage() {
    return language;
  }

  public String getPlatform() {
    return platform;
  }

  public String getToken() {
    return token;
  }

  public void setEmployeeInstitutionId(int employeeInstitutionId) {
    this.employeeInstitutionId = employeeInstitutionId;
  }

  public void setToken(String token) {
    this.token = token;
  }

  @Override
  @NotNull
  public String toString() {
    return "AppMetaModel{" +
      "token='" + token + '\'' +
      ", platform='" + platform + '\'' +
      ", appType='" + appType + '\'' +
      ", appVersion='" + appVersion + '\'' +
      ", language='" + language + '\'' +
      '}';
  }
}
