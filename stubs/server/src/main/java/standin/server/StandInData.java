// Stands in for the institution's server: the data it serves, read by Gson from standin-server.json.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The data file's contents. Transient fields hold the state that the server keeps in memory while
 * it runs (challenge codes, registered device GUIDs); a new start reads the file afresh.
 */
final class StandInData {
    String customer;
    List<Institution> institutions;
    List<User> users;
    Map<Integer, String> portraitColours;
    Map<Integer, List<Recipient>> recipients;
    Set<Integer> childrenWithoutPhotoAuthority;
    Map<Integer, List<TagGroup>> tags;

    /** Sent as InstitutionModel in the profile. */
    static final class Institution {
        int institutionId;
        String institutionName;
        String institutionLandingUrl;
        Map<String, String> configuration;
    }

    static final class User {
        int id;
        String username, password, pincode, name, initials;
        int pincodeLength;
        String twoFactor, email, phone, nemId, nemIdPassword;
        List<Integer> institutions;
        int previouslySelectedInstitutionId, recipientId, status;

        transient String challengeCode, instanceGuid;
        transient long challengeTime;
    }

    /** Sent as RecipientModel. */
    static final class Recipient {
        @SerializedName("RecipientObjectId") int id;
        @SerializedName("RecipientType") String type;
        @SerializedName("RecipientName") String name;
        @SerializedName("RecipientRelationLinks") List<Integer> links;
        @SerializedName("RecipientPortraitImageId") int portraitId;
    }

    /** The tags of one category (none: category null). */
    static final class TagGroup {
        TagCategory category;
        List<Tag> tags;
    }

    /** Sent as TagCategoryModel. */
    static final class TagCategory {
        String name, categoryType, orderId;
        boolean isInternal, isGlobal;
        int id;
    }

    static final class Tag {
        int id;
        String name, description;
    }

    static StandInData load(Gson gson) {
        try (Reader in = new InputStreamReader(StandInData.class.getResourceAsStream("/standin-server.json"), StandardCharsets.UTF_8)) {
            return gson.fromJson(in, StandInData.class);
        } catch (Exception e) {
            throw new IllegalStateException("standin-server.json not readable", e);
        }
    }
}
