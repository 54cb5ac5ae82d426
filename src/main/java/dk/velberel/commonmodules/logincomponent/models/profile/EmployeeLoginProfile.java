package dk.velberel.commonmodules.logincomponent.models.profile;

import java.io.Serializable;

/**
 * The employee profile from GET /employees/me, also stored for quick login. Id 0 marks the
 * new-user placeholder page. The static instance is the user currently logging in.
 */
public class EmployeeLoginProfile implements Serializable {
  private static EmployeeLoginProfile self;

  public int id;
  public String username;
  public String name;
  public String initials;
  public String profileImageUrl;
  public boolean hasPincode;
  public int pincodeLength;
  public int previouslySelectedInstitutionId;
  public InstitutionModel[] institutions;
  /**
   * Local only; 0 means no colour was chosen yet.
   */
  public int defaultProfileImageColour;

  public EmployeeLoginProfile(String name, String profileImageUrl) {
    this.name = name;
    this.profileImageUrl = profileImageUrl;
  }

  public static EmployeeLoginProfile getInstance() {
    return self;
  }

  public static void setSelf(EmployeeLoginProfile profile) {
    self = profile;
  }

  public boolean doesHavePincode() {
    return hasPincode;
  }

  public int getDefaultProfileImageColour() {
    return defaultProfileImageColour;
  }

  public int getId() {
    return id;
  }

  public String getInitials() {
    return initials;
  }

  public InstitutionModel[] getInstitutions() {
    return institutions;
  }

  public String getName() {
    return name;
  }

  public int getPincodeLength() {
    return pincodeLength;
  }

  /**
   * Null when the previously selected id is not among the institutions.
   */
  public InstitutionModel getPreviouslySelectedInstitution() {
    if (institutions != null) {
      for (InstitutionModel institution : institutions) {
        if (institution.getInstitutionId() == previouslySelectedInstitutionId) return institution;
      }
    }
    return null;
  }

  public String getProfileImageUrl() {
    return profileImageUrl;
  }

  public String getUsername() {
    return username;
  }

  public void setDefaultProfileImageColour(int defaultProfileImageColour) {
    this.defaultProfileImageColour = defaultProfileImageColour;
  }

  public void setPreviouslySelectedInstitutionId(int previouslySelectedInstitutionId) {
    this.previouslySelectedInstitutionId = previouslySelectedInstitutionId;
  }
}
