/*
 * Tests the screens that pick a theme's recipients, children and tags. open() saves a theme with
 * the given media, starts the app and opens that theme's details. picker() taps one of the theme's
 * add-item views and waits for a ReceiverFragment whose list has rows; rows(), tabs() and
 * selectTab() read and drive that screen. done() confirms through the toolbar and waits for the
 * same theme fragment to resume. The choices are then checked in the theme's container layouts, in
 * its counters and in the JSON saved under a key in the theme's preferences file.
 */
package dk.velberel.nemfoto.contentreceivers;

import static dk.velberel.nemfoto.TestSupport.shownTexts;
import static dk.velberel.nemfoto.TestSupport.viewWithText;
import static dk.velberel.nemfoto.TestSupport.waitFor;
import static dk.velberel.nemfoto.theme.SavedTheme.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.TestSupport;
import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.contentreceivers.filter.ReceiverFilterFragment;
import dk.velberel.nemfoto.contentreceivers.recipients.RecipientFragment;
import dk.velberel.nemfoto.contentreceivers.tags.TagPickerFragment;
import dk.velberel.nemfoto.gallery.GallerySlideshowFragment;
import dk.velberel.nemfoto.theme.SavedTheme;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;

/** Jobs 19-21: choosing a theme's recipients, children and tags from the institution's lists. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private MainActivity activity;
    private ThemeItemDetailsFragment theme;

    /**
     * The theme is saved before the activity starts, so it already exists when the app loads. Each
     * media argument is a kind such as "photo".
     */
    private void open(String... media) throws IOException {
        SavedTheme.save("Skovtur", null, null, media);
        activity = TestSupport.startMainActivity().get();
        theme = SavedTheme.open(activity, "Skovtur");
    }

    /**
     * T comes from the caller's variable type; a mismatch fails with ClassCastException where the
     * result is assigned.
     */
    @SuppressWarnings("unchecked")
    private <T extends ReceiverFragment> T picker(int addItemViewId) {
        activity.findViewById(addItemViewId).performClick();
        // The list fills asynchronously, so the wait needs at least one row as well as the right
        // fragment.
        waitFor(() -> activity.currentFragment instanceof ReceiverFragment && !rows().isEmpty());
        return (T) activity.currentFragment;
    }

    /**
     * Fails with ClassCastException if the current fragment is not a ReceiverFragment.
     */
    private List<String> rows() {
        return shownTexts(((ReceiverFragment) activity.currentFragment).recyclerView);
    }

    private List<String> tabs() {
        TabLayout tabs = activity.findViewById(R.id.tablayout_receiver_filter_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) texts.add(tabs.getTabAt(i).getText().toString());
        return texts;
    }

    private void selectTab(String text) {
        TabLayout tabs = activity.findViewById(R.id.tablayout_receiver_filter_list);
        // A missing tab gives index -1, for which getTabAt returns null, so select() throws.
        tabs.getTabAt(tabs().indexOf(text)).select();
        waitFor(() -> true);
    }

    private void done() {
        shadowOf(activity).clickMenuItem(R.id.action_add_images_to_documentation);
        // Compares by identity: confirming must return to the same theme fragment instance, not a
        // new one.
        waitFor(() -> activity.currentFragment == theme && theme.isResumed());
    }

    /**
     * The theme's preferences file is named by its id; "" means the key was never written.
     */
    private String saved(String key) {
        return activity.getSharedPreferences(theme.themeId, 0).getString(key, "");
    }

    /** Job 19: recipients by category tab and search; the chosen one becomes the theme's. */
    @Test
    public void choosesRecipientsByTabAndSearch() throws IOException {
        open("photo");
        RecipientFragment picker = picker(R.id.customadditemview_theme_recipients);
        // Tab order as shown, left to right.
        assertEquals(Arrays.asList("Children", "Groups", "Rooms"), tabs());
        assertTrue(rows().contains("Asta Mølgaard"));
        // The row is captured while the Children tab is showing.
        View asta = viewWithText(picker.recyclerView, "Asta Mølgaard");
        TabLayout tabLayout = activity.findViewById(R.id.tablayout_receiver_filter_list);
        // The tab is selected without waiting, so the tap below hits the old row.
        tabLayout.getTabAt(tabs().indexOf("Groups")).select();
        tap(asta); // a row tapped before the Groups list is laid out does nothing
        assertTrue(rows().containsAll(Arrays.asList("Mariehønerne", "Sommerfuglene")));
        // The Groups tab lists groups only, not children.
        assertFalse(rows().contains("Asta Mølgaard"));
        // The query is typed but not submitted; the list still narrows, leaving Sommerfuglene but
        // not Mariehønerne.
        picker.searchView.setQuery("sommer", false);
        waitFor(() -> !rows().contains("Mariehønerne"));
        tap(viewWithText(picker.recyclerView, "Sommerfuglene"));
        done();
        // Only the searched group is chosen, so the earlier tap on the old row added nothing.
        assertEquals(Arrays.asList("Sommerfuglene"), shownTexts(theme.recipientContainerLayout));
        assertEquals("1", theme.recipientsView.tvCount.getText().toString());
        // The saved recipients JSON must hold the chosen group's id.
        assertTrue(saved("THEME_RECIPIENTS").contains("1021"));
    }

    /** Job 20: children filtered by a group, under a strip of the theme's media that opens the slideshow. */
    @Test
    public void choosesChildrenFilteredByGroup() throws IOException {
        open("photo", "photo");
        RecipientFragment picker = picker(R.id.customadditemview_theme_children);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Two photos give two thumbnails in the picker's media strip.
        assertEquals(2, picker.albumContainerLayout.getChildCount());
        assertTrue(rows().containsAll(Arrays.asList("Asta Mølgaard", "Clara Nygaard")));
        // The filter action is visible on the children picker.
        assertTrue(toolbar.getMenu().findItem(R.id.action_filter_receivers).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_filter_receivers);
        waitFor(() -> activity.currentFragment instanceof ReceiverFilterFragment && !rows().isEmpty());
        // The filter list shows the headers Groups and Rooms together with their entries.
        assertTrue(rows().containsAll(Arrays.asList("Groups", "Sommerfuglene", "Rooms", "Grøn stue")));
        tap(viewWithText(((ReceiverFilterFragment) activity.currentFragment).recyclerView, "Sommerfuglene"));
        activity.onBackPressed();
        // Back returns to the same picker instance, now limited to the chosen group's children.
        waitFor(() -> activity.currentFragment == picker && !rows().contains("Clara Nygaard"));
        assertTrue(rows().containsAll(Arrays.asList("Asta Mølgaard", "Bertram Holm", "Frode Winther")));
        // The toolbar shows the name of the group being used as the filter.
        assertEquals("Sommerfuglene", toolbar.getTitle().toString());

        // The second thumbnail opens the slideshow on item 2 of 2.
        tap(picker.albumContainerLayout.getChildAt(1));
        waitFor(() -> activity.currentFragment instanceof GallerySlideshowFragment);
        assertEquals("2/2", toolbar.getTitle().toString());
        activity.onBackPressed();
        waitFor(() -> activity.currentFragment == picker && !rows().isEmpty());

        tap(viewWithText(picker.recyclerView, "Asta Mølgaard"));
        done();
        assertEquals(Arrays.asList("Asta Mølgaard"), shownTexts(theme.childrenContainerLayout));
        // The saved children JSON must hold the chosen child's id.
        assertTrue(saved("THEME_CHILDREN").contains("1101"));
    }

    /** Job 21: tags by category tab; the info button shows a tag's description; the chosen tag becomes the theme's. */
    @Test
    public void choosesTagsByCategory() throws IOException {
        open("photo");
        TagPickerFragment picker = picker(R.id.customadditemview_theme_tags);
        // Tab order as shown, left to right.
        assertEquals(Arrays.asList("Curriculum themes", "Diverse", "Other tags", "Pointers", "Årets fester"), tabs());
        assertTrue(rows().contains("Kommunikation og sprog"));
        selectTab("Pointers");
        assertTrue(rows().containsAll(Arrays.asList("Leg", "Børnefællesskaber")));
        assertFalse(rows().contains("Kommunikation og sprog"));

        View row = viewWithText(picker.recyclerView, "Leg");
        ((View) row.getParent()).findViewById(R.id.imageview_receiver_info).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Legen har værdi i sig selv", shadowOf(info).getMessage().toString());
        // The info dialog is dismissed before the row is tapped.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        tap(row);
        done();
        assertEquals(Arrays.asList("Leg"), shownTexts(theme.tagContainerLayout));
        assertEquals("1", theme.tagsView.tvCount.getText().toString());
        // The tag is stored as JSON with its numeric id field.
        assertTrue(saved("THEME_TAGS").contains("\"id\":121"));
    }

    /** Taking away every tag and confirming leaves the theme without tags. */
    @Test
    public void deselectingAllTagsClearsThem() throws IOException {
        // Tapping the same tag a second time unticks it, since it was chosen the first time.
        open("photo");
        TagPickerFragment picker = picker(R.id.customadditemview_theme_tags);
        tap(viewWithText(picker.recyclerView, "Kommunikation og sprog"));
        done();
        assertEquals("1", theme.tagsView.tvCount.getText().toString());
        picker = picker(R.id.customadditemview_theme_tags);
        tap(viewWithText(picker.recyclerView, "Kommunikation og sprog"));
        done();
        assertEquals("0", theme.tagsView.tvCount.getText().toString());
        assertTrue(shownTexts(theme.tagContainerLayout).isEmpty());
        // The key must hold an empty JSON array; the "" default for a missing key would fail this
        // check.
        assertEquals("[]", saved("THEME_TAGS"));
    }
}
