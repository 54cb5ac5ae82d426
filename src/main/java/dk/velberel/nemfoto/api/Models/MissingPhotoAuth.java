package dk.velberel.nemfoto.api.Models;

import com.google.gson.annotations.SerializedName;

/**
 * A selected child without photo authority, as answered by the photo-authority check.
 */
public class MissingPhotoAuth {
    @SerializedName("UserId")
    public int userId;

    public int getUserId() {
        return userId;
    }
}
