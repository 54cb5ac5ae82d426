/*
 * Checks publishing a saved theme through the send menu, using the uploads the test server
 * records. Each test saves a theme with chosen recipients, children and media through SavedTheme,
 * opens it, and picks Everyone or Only staff. It then reads the toasts, the upload fields, the
 * theme's shared preferences and whether the media files still exist. A successful publish sends
 * one upload per media item, removes the theme and its files, and returns to the themes list. A
 * refused publish leaves the details screen shown with nothing uploaded.
 */
package dk.velberel.nemfoto.theme;

import static dk.velberel.nemfoto.TestSupport.viewWithText;
import static dk.velberel.nemfoto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.TestSupport;
import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.theme.customviews.ThemeCustomReceiverView;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;
import dk.velberel.nemfoto.theme.fragments.ThemesFragment;
import dk.velberel.nemfoto.theme.models.ThemeModel;

/** Job 25: publishing a theme, one upload per item, and the checks and outcomes it rests on. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * One group in the shape the server sends. Its id 1021 is what each upload is expected to
     * carry as recipients.
     */
    private static final String GROUP = "[{\"RecipientObjectId\":1021,\"RecipientType\":\"GroupItem\",\"RecipientName\":\"Sommerfuglene\"}]";
    /**
     * Two children: the marking test expects Clara (1103) to be drawn red and Asta (1101) not.
     */
    private static final String ASTA = "{\"RecipientObjectId\":1101,\"RecipientType\":\"child\",\"RecipientName\":\"Asta Mølgaard\"}";
    private static final String CLARA = "{\"RecipientObjectId\":1103,\"RecipientType\":\"child\",\"RecipientName\":\"Clara Nygaard\"}";
    private MainActivity activity;
    private ThemeItemDetailsFragment theme;

    private void open(String title) throws IOException {
        // The activity is started on the first open of a test; later opens in the same test reuse
        // it and tap another theme on the list.
        if (activity == null) activity = TestSupport.startMainActivity().get();
        theme = SavedTheme.open(activity, title);
    }

    private void publish(String choice) {
        shadowOf(activity).clickMenuItem(R.id.action_send_theme);
        // The send menu opens a choice dialog, and the row with this text is tapped in it.
        SavedTheme.choose(choice);
    }

    private void waitForThemesList() {
        // Seeing the #Sommerfest tag theme under the fragment holder marks the themes list as
        // loaded.
        waitFor(() -> activity.currentFragment instanceof ThemesFragment && viewWithText(activity.findViewById(R.id.fragmentHolder), "#Sommerfest") != null);
    }

    private List<JsonObject> uploads() {
        return TestSupport.server().uploads();
    }

    private String savedThemes() {
        // The index of saved themes for institution 101, stored as JSON under key 101 in
        // THEME_COMMON_PREF.
        return activity.getSharedPreferences("THEME_COMMON_PREF", 0).getString("101", "");
    }

    @Test
    public void publishesEachItemToAllAndRemovesTheTheme() throws IOException {
        ThemeModel saved = SavedTheme.save("Skovtur", GROUP, "[" + ASTA + "]", "photo", "video");
        open("Skovtur");
        publish("Everyone");
        waitForThemesList();
        assertEquals("The theme was published", ShadowToast.getTextOfLatestToast());
        Set<String> mediaTypes = new HashSet<>();
        for (JsonObject upload : uploads()) {
            assertEquals("Skovtur", upload.get("title").getAsString());
            // Each upload repeats the theme title, the group id, the child id and employeeNet
            // false. Only mediaType differs: Photo for one upload and Video for the other.
            assertEquals("1021", upload.get("recipients").getAsString());
            assertEquals("1101", upload.get("children").getAsString());
            assertEquals("false", upload.get("employeeNet").getAsString());
            mediaTypes.add(upload.get("mediaType").getAsString());
        }
        assertEquals(Set.of("Photo", "Video"), mediaTypes);
        assertEquals(2, uploads().size());
        // After success, the theme id is gone from the index, its row is gone from the list and
        // each of its media files is gone from disk.
        assertFalse(savedThemes().contains(saved.getThemeId()));
        assertNull(viewWithText(activity.findViewById(R.id.fragmentHolder), "Skovtur"));
        for (AlbumItem item : saved.getAssociatedAlbumItems()) assertFalse(new File(item.getUrl()).exists());
    }

    /** To all needs media and a recipient; to employees only, media alone. */
    @Test
    public void publishingNeedsMediaAndRecipients() throws IOException {
        SavedTheme.save("Skovtur", null, null, "photo");
        // This theme has a recipient and no media; the Skovtur theme above has media and no
        // recipients.
        SavedTheme.save("Tom", GROUP, null);
        open("Tom");
        // Only staff fails without media. Everyone gives the combined message, because media is
        // missing even though a recipient is set.
        publish("Only staff");
        assertEquals("Add at least one picture or video", ShadowToast.getTextOfLatestToast());
        publish("Everyone");
        assertEquals("Add at least one picture or video and one recipient", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        waitForThemesList();

        open("Skovtur");
        publish("Everyone");
        assertEquals("Add at least one picture or video and one recipient", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the same details fragment shown, and nothing is uploaded.
        assertSame(theme, activity.currentFragment);
        assertTrue(uploads().isEmpty());
        // Only staff accepts media with no recipients and marks the upload with employeeNet true.
        publish("Only staff");
        waitForThemesList();
        assertEquals(1, uploads().size());
        assertEquals("true", uploads().get(0).get("employeeNet").getAsString());
    }

    /** Children without photo authority are marked red and nothing is sent; the marks are not saved. */
    @Test
    public void marksChildrenWithoutPhotoAuthority() throws IOException {
        ThemeModel saved = SavedTheme.save("Skovtur", GROUP, "[" + ASTA + "," + CLARA + "]", "photo");
        open("Skovtur");
        publish("Everyone");
        // The warning is waited for rather than read at once, since it may show after the menu tap
        // returns.
        waitFor(() -> "Some children may not be photographed. They are marked in red.".equals(ShadowToast.getTextOfLatestToast()));
        int red = ContextCompat.getColor(activity, R.color.real_red);
        assertEquals(red, chipColour("Clara Nygaard"));
        assertNotEquals(red, chipColour("Asta Mølgaard"));
        assertTrue(uploads().isEmpty());
        assertSame(theme, activity.currentFragment);

        activity.onBackPressed();
        waitForThemesList();
        String children = activity.getSharedPreferences(saved.getThemeId(), 0).getString("THEME_CHILDREN", "");
        // Clara's id is still saved, but the red colour value is not, so the marking exists only
        // on screen.
        assertTrue(children.contains("1103") && !children.contains(String.valueOf(red)));
    }

    private int chipColour(String name) {
        View chip = viewWithText(theme.childrenContainerLayout, name);
        while (!(chip instanceof ThemeCustomReceiverView)) chip = (View) chip.getParent();
        return ((ThemeCustomReceiverView) chip).gdBackground.getColor().getDefaultColor();
    }

    /** An item whose upload fails stays in the saved theme; the others are sent and leave it. */
    @Test
    public void keepsFailedItems() throws IOException {
        ThemeModel saved = SavedTheme.save("Skovtur", GROUP, null, "photo", "photo");
        String sent = saved.getAssociatedAlbumItems().get(0).getUrl(), failed = saved.getAssociatedAlbumItems().get(1).getUrl();
        // Deleting the second file before publishing makes its upload fail, which leaves one item
        // sent and one failed.
        new File(failed).delete();
        open("Skovtur");
        publish("Everyone");
        waitForThemesList();
        assertEquals("Some media could not be uploaded", ShadowToast.getTextOfLatestToast());
        assertEquals(1, uploads().size());
        assertFalse(new File(sent).exists());
        String album = activity.getSharedPreferences(saved.getThemeId(), 0).getString("THEME_ALBUM", "");
        // The failed item's path stays in the saved album and the sent one leaves it. The theme
        // stays listed, and the sent file has already been removed from disk.
        assertTrue(album.contains(failed) && !album.contains(sent));
        assertNotNull(viewWithText(activity.findViewById(R.id.fragmentHolder), "Skovtur"));
    }
}
