/*
 * Saves a theme with one photo, opens the filter screen on it, picks the first filter after Normal
 * and confirms. It then reads the picture file back with ImageIO to check that the filtered image
 * was written in place and that the theme still holds one item.
 */
package dk.velberel.nemfoto.imagefilters;

import static dk.velberel.nemfoto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.io.File;

import javax.imageio.ImageIO;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.TestSupport;
import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.theme.SavedTheme;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;

/** Job 24: a filter picked from the strip of previews is saved over the picture. */
@RunWith(RobolectricTestRunner.class)
public class ImageFilterTest {

    @Test
    public void savesThePickedFilterOverThePicture() throws Exception {
        // The file is found through the url of the theme's only item, so it can be read back after
        // the save.
        File picture = new File(SavedTheme.save("Skovtur", null, null, "photo").getAssociatedAlbumItems().get(0).getUrl());
        MainActivity activity = TestSupport.startMainActivity().get();
        ThemeItemDetailsFragment theme = SavedTheme.open(activity, "Skovtur");
        SavedTheme.act(theme, 0, "Filter");
        // More than two previews means the one at position 1 exists and is laid out before it is
        // tapped.
        waitFor(() -> activity.currentFragment instanceof ImageFilterFragment
                && ((ImageFilterFragment) activity.currentFragment).thumbnailRecyclerView.getChildCount() > 2);
        ImageFilterFragment filters = (ImageFilterFragment) activity.currentFragment;
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The confirm action stays hidden until a filter has been picked.
        assertFalse(menu.findItem(R.id.action_add_image_filter).isVisible());

        // The previews: Normal, then the pack's filters, the first of which brightens.
        filters.thumbnailRecyclerView.getChildAt(1).findViewById(R.id.imageview_filter_thumbnail_list_item).performClick();
        waitFor(() -> menu.findItem(R.id.action_add_image_filter).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_add_image_filter);
        // Confirming returns to the same theme fragment instance.
        waitFor(() -> activity.currentFragment == theme && theme.isResumed());

        // The saved picture keeps its width of 16 pixels.
        assertEquals(16, ImageIO.read(picture).getWidth());
        // Pixel (8,6) lies inside the picture; its red channel must be above 140 after the save.
        assertTrue(new Color(ImageIO.read(picture).getRGB(8, 6)).getRed() > 140);
        // The filtered picture replaces the original, so the theme still shows one item.
        assertEquals(1, theme.albumContainerLayout.getChildCount());
    }
}
