/*
 * Holds the current user and institution ids in one shared instance created on first use. Both ids
 * are ints and default to 0 until set.
 */
package dk.velberel.nemfoto;

public class Profile {

    public int userId;
    public int institutionId;

    public int getInstitutionId() {
        return institutionId;
    }

    public int getUserId() {
        return userId;
    }

    public void setInstitutionId(int institutionId) {
        this.institutionId = institutionId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public static Profile getInstance() {
        if (self == null) {
            self = new Profile();
        }
        return self;
    }

    public static Profile self;

}
