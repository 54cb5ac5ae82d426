/*
 * Runs the actions offered on a theme's media items against one saved theme. The theme holds two
 * photos, a video, a photo-sound and an audio item in that order, so indexes 0 to 4 stand for
 * those kinds. Sound plays straight in VideoActivity. The video and the photo-sound open the
 * slideshow at their own position and play from a tap on the shown page. Show, filter and crop act
 * on the first photo, and delete removes the second. The helpers share the activity and theme
 * fields, and back() must return to that same theme fragment before the next action.
 */
package dk.velberel.nemfoto.theme;

import static dk.velberel.nemfoto.TestSupport.waitFor;
import static dk.velberel.nemfoto.theme.SavedTheme.act;
import static dk.velberel.nemfoto.theme.SavedTheme.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.TestSupport;
import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.gallery.GallerySlideshowFragment;
import dk.velberel.nemfoto.gallery.VideoActivity;
import dk.velberel.nemfoto.imagefilters.ImageFilterFragment;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;

/** Job 22: the actions on a theme's media items. */
@RunWith(RobolectricTestRunner.class)
public class MediaActionsTest {
    private MainActivity activity;
    private ThemeItemDetailsFragment theme;

    private void back() {
        activity.onBackPressed();
        // Waits for the very same fragment instance to come back resumed, so later act calls tap
        // views of a live theme screen.
        waitFor(() -> activity.currentFragment == theme && theme.isResumed());
    }

    /** The url of the item that the player was started with. */
    private String played() {
        // Each call takes the next started activity off the shadow's queue, so two calls in a row
        // see two different starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        return ((AlbumItem) intent.getSerializableExtra("albumitem")).getUrl();
    }

    @Test
    public void actsOnMediaItems() throws Exception {
        List<AlbumItem> items = SavedTheme.save("Skovtur", null, null, "photo", "photo", "video", "photosound", "audio").getAssociatedAlbumItems();
        activity = TestSupport.startMainActivity().get();
        theme = SavedTheme.open(activity, "Skovtur");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        act(theme, 4, "Play sound");
        // peek leaves the intent on the queue for played() to consume, while keeping a reference
        // to build the player from.
        Intent player = shadowOf(activity).peekNextStartedActivity();
        assertEquals(items.get(4).getUrl(), played());
        // The player is built from that same intent. The check confirms it hands the item's path
        // to its video view.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, player).setup().get();
        assertEquals(items.get(4).getUrl(), shadowOf(video.videoView).getVideoPath());

        // A video and a photo-sound play from their page of the slideshow.
        String[] plays = {"Play video", "Play picture with sound"};
        for (int i = 2; i <= 3; i++) {
            act(theme, i, plays[i - 2]);
            waitFor(() -> activity.currentFragment instanceof GallerySlideshowFragment);
            // The slideshow title is position/total, so item 2 shows 3/5 and item 3 shows 4/5.
            assertEquals((i + 1) + "/5", toolbar.getTitle().toString());
            ViewPager pager = activity.findViewById(R.id.view_pager_media);
            for (int page = 0; page < pager.getChildCount(); page++) {
                // The pager keeps neighbouring pages as children too. Only the page whose left
                // edge equals the pager's scroll offset is the one shown, and only that page is
                // tapped.
                if (pager.getChildAt(page).getLeft() == pager.getScrollX()) tap(pager.getChildAt(page));
            }
            assertEquals(items.get(i).getUrl(), played());
            back();
        }

        act(theme, 0, "Show picture");
        waitFor(() -> activity.currentFragment instanceof GallerySlideshowFragment);
        assertEquals("1/5", toolbar.getTitle().toString());
        back();

        act(theme, 0, "Filter");
        waitFor(() -> activity.currentFragment instanceof ImageFilterFragment);
        back();

        // Crop: the crop screen edits the picture in place; its result reaches the theme, which shows the items anew.
        View shown = theme.albumContainerLayout.getChildAt(0);
        act(theme, 0, "Crop");
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        Uri picture = Uri.fromFile(new File(items.get(0).getUrl()));
        // Input and output URIs are the same file, so the crop overwrites the photo in place.
        assertEquals(picture, crop.intent.getParcelableExtra("input_uri"));
        assertEquals(picture, crop.intent.getParcelableExtra("output_uri"));
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        TestSupport.tapText(cropper.getWindow().getDecorView(), "Crop");
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The cropper's own result intent is fed back to MainActivity, where the theme picks it
        // up.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // There are still five rows, but row 0 must be a new view object, which shows the items
        // were drawn anew.
        waitFor(() -> theme.albumContainerLayout.getChildCount() == 5 && theme.albumContainerLayout.getChildAt(0) != shown);
        assertNotSame(shown, theme.albumContainerLayout.getChildAt(0));

        act(theme, 1, "Delete");
        // No wait comes before these checks, so the deletion must show at once, with the count
        // text dropping from 5 to 4.
        assertEquals(4, theme.albumContainerLayout.getChildCount());
        assertEquals("4", theme.mediaView.tvCount.getText().toString());
        String album = activity.getSharedPreferences(theme.themeId, 0).getString("THEME_ALBUM", "");
        // The saved album JSON must lose the deleted photo's path but keep the path of the cropped
        // first photo.
        assertFalse(album.contains(items.get(1).getUrl()));
        assertTrue(album.contains(items.get(0).getUrl()));
    }
}
