package dk.velberel.nemfoto.utils;

import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaCategoryType;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.theme.models.ThemeModel;

import java.util.List;

public class ThemeSharedPreferenceAdapter {

    /**
     * Sets the media category of every album item of the themes in place, as
     * ThemeSharedPreferenceHandler.updateThemeAlbumContent does: photo sounds become PhotoSound,
     * pictures Image and videos Video. Other items keep their category.
     */
    public static void adaptThemeListWithMediaCategory(List<ThemeModel> themes) {
        for (ThemeModel theme : themes) {
            for (AlbumItem item : theme.getAssociatedAlbumItems()) {
                if (item.isPhotoSound()) {
                    item.setMediaCategoryType(MediaCategoryType.PhotoSound);
                } else if (item.getMediaType() == MediaType.PICTURE) {
                    item.setMediaCategoryType(MediaCategoryType.Image);
                } else if (item.getMediaType() == MediaType.VIDEO) {
                    item.setMediaCategoryType(MediaCategoryType.Video);
                }
            }
        }
    }
}
