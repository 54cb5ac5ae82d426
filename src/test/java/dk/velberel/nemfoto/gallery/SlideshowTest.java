/*
 * Tests the slideshow of a theme's media: paging, deleting, moving an item to another or a new
 * theme, and the counter after the app was in the background. show() starts the app, opens the
 * saved theme, runs the named action on one item and waits for the slideshow. The toolbar title
 * holds the "position/total" counter, and each theme's album JSON is read from its own preferences
 * file to see where items went.
 */
package dk.velberel.nemfoto.gallery;

import static dk.velberel.nemfoto.TestSupport.waitFor;
import static dk.velberel.nemfoto.theme.SavedTheme.act;
import static dk.velberel.nemfoto.theme.SavedTheme.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.TestSupport;
import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.theme.SavedTheme;
import dk.velberel.nemfoto.theme.models.ThemeModel;

/** Job 23: paging through a theme's media, deleting an item, moving it to another or a new theme. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Toolbar toolbar;

    /** Starts the app and opens the theme's slideshow with the action on the item at the index. */
    private GallerySlideshowFragment show(String title, int index, String action) throws IOException {
        controller = TestSupport.startMainActivity();
        activity = controller.get();
        toolbar = activity.findViewById(R.id.toolbar);
        act(SavedTheme.open(activity, title), index, action);
        waitFor(() -> activity.currentFragment instanceof GallerySlideshowFragment);
        return (GallerySlideshowFragment) activity.currentFragment;
    }

    private String title() {
        return toolbar.getTitle().toString();
    }

    private String album(String themeId) {
        return activity.getSharedPreferences(themeId, 0).getString("THEME_ALBUM", "");
    }

    private void delete() {
        shadowOf(activity).clickMenuItem(R.id.action_delete_album_item);
        // The delete takes effect only after the confirm dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void swipesDeletesAndMovesItems() throws IOException {
        ThemeModel theme = SavedTheme.save("Skovtur", null, null, "photo", "photo", "photo");
        String themeId = theme.getThemeId();
        // The model's items give the file urls to look for in the saved JSON.
        List<AlbumItem> items = theme.getAssociatedAlbumItems();
        String otherId = SavedTheme.save("Fastelavn", null, null, "photo").getThemeId();
        GallerySlideshowFragment slideshow = show("Skovtur", 0, "Show picture");
        assertEquals("1/3", title());
        slideshow.pager.beginFakeDrag();
        // Dragging left by 60% of the pager's width pages forward when the drag ends.
        slideshow.pager.fakeDragBy(-slideshow.pager.getWidth() * 0.6f);
        slideshow.pager.endFakeDrag();
        waitFor(() -> true);
        assertEquals("2/3", title());

        // Deleting item 2 of 3 leaves the slideshow at 2/2, now on the former third item.
        delete();
        assertEquals("2/2", title());
        assertFalse(album(themeId).contains(items.get(1).getUrl()));

        shadowOf(activity).clickMenuItem(R.id.action_move_albumg_item_to_other_theme);
        // Moves the item on screen, the third one, to the theme picked by name, leaving 1/1 on the
        // first item.
        choose("Fastelavn");
        assertEquals("1/1", title());
        assertFalse(album(themeId).contains(items.get(2).getUrl()));
        assertTrue(album(otherId).contains(items.get(2).getUrl()));

        shadowOf(activity).clickMenuItem(R.id.action_move_albumg_item_to_other_theme);
        // Choosing a new theme opens a dialog asking for its name.
        choose("+ New theme");
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.edittext_view_input_dialog)).setText("Sommer");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // With the last item moved out the counter reads 0/0 and the album is an empty JSON array.
        assertEquals("0/0", title());
        assertEquals("[]", album(themeId));
        // The new theme is looked for in the JSON stored under key "101" of the common
        // preferences, by its title and the moved item's url.
        String themes = activity.getSharedPreferences("THEME_COMMON_PREF", 0).getString("101", "");
        assertTrue(themes.contains("\"title\":\"Sommer\"") && themes.contains(items.get(0).getUrl()));
    }

    /** With the last item gone, delete and move do nothing. */
    @Test
    public void emptySlideshowIgnoresDeleteAndMove() throws IOException {
        SavedTheme.save("Skovtur", null, null, "photo");
        show("Skovtur", 0, "Show picture");
        // Deletes the only item, so the slideshow is empty.
        delete();
        // The latest dialog is remembered, so that the taps below are shown to open no new one.
        Dialog shown = ShadowDialog.getLatestDialog();
        shadowOf(activity).clickMenuItem(R.id.action_delete_album_item);
        shadowOf(activity).clickMenuItem(R.id.action_move_albumg_item_to_other_theme);
        waitFor(() -> true);
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEquals("0/0", title());
    }

    /** Back from the player (the app was in the background meanwhile) the counter shows again. */
    @Test
    public void counterShowsAgainAfterThePlayer() throws IOException {
        SavedTheme.save("Skovtur", null, null, "photo", "video");
        // Item 1 is the video, whose action opens the player.
        show("Skovtur", 1, "Play video");
        assertEquals("2/2", title());
        // Pausing and stopping and then starting and resuming stands for the player covering the
        // app; the counter must show again afterwards.
        controller.pause().stop();
        controller.start().resume();
        waitFor(() -> true);
        assertEquals("2/2", title());
    }
}
