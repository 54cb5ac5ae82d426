/*
 * Drives the photo-sound editor from start to finish. A saved theme with one photo is opened, and
 * the photo-sound action is picked from that photo's dialog. A recording is started, stopped and
 * saved. The theme album is then read back from shared preferences and checked to hold one
 * photo-sound item, whose sound is a non-empty .mp4 file and whose thumbnail is the original
 * photo's path.
 */
package dk.velberel.nemfoto.photosound;

import static dk.velberel.nemfoto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.TestSupport;
import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaCategoryType;
import dk.velberel.nemfoto.theme.SavedTheme;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;

/** Job 18: a sound recorded for a theme's photo makes it a photo-sound. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSoundTest {

    @Test
    public void addsASoundToAPhoto() throws Exception {
        // The photo's path is kept before the editor runs, because the last assertion expects the
        // saved item's thumbnail to be this same path.
        String photo = SavedTheme.save("Skovtur", null, null, "photo").getAssociatedAlbumItems().get(0).getUrl();
        MainActivity activity = TestSupport.startMainActivity().get();
        ThemeItemDetailsFragment theme = SavedTheme.open(activity, "Skovtur");
        SavedTheme.act(theme, 0, activity.getString(R.string.eventCreator_actionsheet_image_touched_edit_image_photosound));
        waitFor(() -> activity.currentFragment instanceof PhotoSoundFragment && activity.findViewById(R.id.button_photo_sound_record) != null);
        View record = activity.findViewById(R.id.button_photo_sound_record);
        View save = activity.findViewById(R.id.button_photo_sound_save);
        record.performClick();
        // Record is tapped twice, to start and then to stop. The pause between the taps gives the
        // recording time to hold data, which the final non-empty file check depends on. The save
        // button is checked only after the stop.
        Thread.sleep(300);
        record.performClick();
        assertTrue(save.isEnabled());
        save.performClick();
        waitFor(() -> activity.currentFragment instanceof ThemeItemDetailsFragment && activity.findViewById(R.id.linearlayout_theme_media_container) != null);

        // THEME_ALBUM, in the preferences file named by the theme id, holds the album as a JSON
        // array. Element 0 is the only item, since the theme was saved with one photo.
        AlbumItem item = new Gson().fromJson(activity.getSharedPreferences(theme.themeId, 0).getString("THEME_ALBUM", ""), AlbumItem[].class)[0];
        assertEquals(MediaCategoryType.PhotoSound, item.getMediaCategoryType());
        assertTrue(item.isPhotoSound() && item.getUrl().endsWith(".mp4") && new File(item.getUrl()).length() > 0);
        assertEquals(photo, item.getThumbnailUrl());
    }
}
