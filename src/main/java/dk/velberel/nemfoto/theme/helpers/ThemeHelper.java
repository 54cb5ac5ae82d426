/*
 * Static helpers that turn album items into preview URLs and missing-photo-auth records into user
 * id strings; each method builds a new list in input order and keeps no state.
 */
package dk.velberel.nemfoto.theme.helpers;

import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.api.Models.MissingPhotoAuth;

import java.util.ArrayList;
import java.util.List;

public class ThemeHelper {

    /**
     * Videos contribute their thumbnail URL and pictures their full URL, while items of any other
     * media type are skipped, so the result can be shorter than the input.
     */
    public static List<String> getAlbumPreviewUrls(List<AlbumItem> mAlbumItems) {
        List<String> mPreviewUrls = new ArrayList<>();

        for (AlbumItem item : mAlbumItems) {
            if (item.getMediaType().equals(MediaType.VIDEO)) {
                mPreviewUrls.add(item.getThumbnailUrl());
            } else if (item.getMediaType().equals(MediaType.PICTURE)) {
                mPreviewUrls.add(item.getUrl());
            }
        }

        return mPreviewUrls;


    }

    public static ArrayList<String> getUserIds(MissingPhotoAuth[] missingPhotoAuths) {
        ArrayList<String> userIds = new ArrayList<>();

        for (MissingPhotoAuth auth : missingPhotoAuths) {
            userIds.add(String.valueOf(auth.getUserId()));
        }

        return userIds;
    }
}
