package dk.velberel.commonmodules.logincomponent.models.profile;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An institution the employee may log in to, with its landing page and configuration values.
 */
public class InstitutionModel implements Serializable {
  public int institutionId;
  public String institutionName;
  public String institutionLandingUrl;
  public HashMap<String, String> configuration;

  public HashMap<String, String> getConfiguration() {
    return configuration;
  }

  public int getInstitutionId() {
    return institutionId;
  }

  public String getInstitutionName() {
    return institutionName;
  }

  public String getIntitutionLandingUrl() {
    return institutionLandingUrl;
  }
}
