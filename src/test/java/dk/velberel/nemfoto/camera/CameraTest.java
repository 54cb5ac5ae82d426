/*
 * Drives MainActivity under Robolectric through the camera screens and checks what lands in a
 * theme. Each test creates or opens a theme, opens the camera, taps capture and confirm, and waits
 * for the theme details screen. It then reads the media counter and the album JSON that the theme
 * stores in its own shared-preferences file. Views are looked up again on every helper call
 * because each screen change swaps the fragment and its views. waitFor lets posted and
 * asynchronous work finish before each check.
 */
package dk.velberel.nemfoto.camera;

import static dk.velberel.nemfoto.TestSupport.viewWithText;
import static dk.velberel.nemfoto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.TestSupport;
import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.camera.CustomViews.CameraResultImageView;
import dk.velberel.nemfoto.camera.CustomViews.CustomCameraControlView;
import dk.velberel.nemfoto.camera.Video.CameraVideoFragment;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;
import dk.velberel.nemfoto.theme.fragments.ThemesFragment;
import dk.velberel.nemfoto.views.CustomAddItemView;

/** Photos and videos from the camera into a theme (jobs 15, 16). */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * Kept so the second test can pause, stop and destroy this activity before starting a fresh
     * one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        controller = TestSupport.startMainActivity();
        activity = controller.get();
    }

    /**
     * Root passed to viewWithText and tapText, so text searches cover whatever fragment is shown.
     */
    private View screen() {
        return activity.findViewById(R.id.fragmentHolder);
    }

    /**
     * Null until the camera fragment has laid out its views, which is why the camera-opening waits
     * also check controls() != null.
     */
    private CustomCameraControlView controls() {
        return activity.findViewById(R.id.camera_control_view_container);
    }

    private LinearLayout results() {
        return controls().getLayoutCameraMediaContainer();
    }

    /**
     * Opens the camera from the theme's images-and-videos add-item view, so confirmed shots go
     * back to that theme.
     */
    private void openCameraFromTheme() {
        ((CustomAddItemView) activity.findViewById(R.id.customadditemview_theme_images_and_videos)).getCameraView().performClick();
        waitFor(() -> activity.currentFragment instanceof CameraPictureFragment && controls() != null);
    }

    /**
     * The argument is the total number of results expected in the strip after this shot, not a
     * number of shots to take: the second shot of a test passes 2. Capture finishes
     * asynchronously, so the wait holds until the strip has grown.
     */
    private void takePicture(int shown) {
        controls().getCaptureView().performClick();
        waitFor(() -> results().getChildCount() == shown);
    }

    /**
     * Reads the counter on the theme's images-and-videos view, so the theme details screen must be
     * showing.
     */
    private String mediaCount() {
        return ((CustomAddItemView) activity.findViewById(R.id.customadditemview_theme_images_and_videos)).tvCount.getText().toString();
    }

    /**
     * Casts the current fragment to ThemeItemDetailsFragment, so call it only on that screen;
     * returns "" when no album has been saved.
     */
    private String savedAlbum() {
        return activity.getSharedPreferences(((ThemeItemDetailsFragment) activity.currentFragment).themeId, 0).getString("THEME_ALBUM", "");
    }

    /** Job 15: lens switch and torch work, an unticked shot is left out, the ticked one joins the theme. */
    @Test
    public void takesPhotosIntoATheme() {
        TestSupport.createTheme(activity, "Skovtur");
        openCameraFromTheme();
        View preview = activity.findViewById(R.id.cameraview_main);
        // The preview's background colour tells which lens is active, so switching lenses must
        // change it.
        int backColour = ((ColorDrawable) preview.getBackground()).getColor();
        controls().getIvSwitchCameraPosition().performClick();
        assertNotEquals(backColour, ((ColorDrawable) preview.getBackground()).getColor());
        controls().getIvSwitchTorch().performClick();
        // The torch icon is checked by the resource id its drawable was created from.
        assertEquals(R.drawable.ic_flash_on_white_48dp, shadowOf(controls().getIvSwitchTorch().getDrawable()).getCreatedFromResId());
        takePicture(1);
        takePicture(2);
        ((CameraResultImageView) results().getChildAt(0)).ivResult.performClick();
        controls().getIvCameraConfirm().performClick();
        waitFor(() -> activity.currentFragment instanceof ThemeItemDetailsFragment && "1".equals(mediaCount()));
        String album = savedAlbum();
        // Cuts out the first url: 7 skips the length of "url":" and 4 keeps ".jpg". For
        // {"url":"/d/a.jpg"} the result is "/d/a.jpg". This relies on the first ".jpg" ending that
        // url.
        String url = album.substring(album.indexOf("\"url\":\"") + 7, album.indexOf(".jpg") + 4);
        assertTrue(album.contains("\"mediaType\":\"PICTURE\"") && new File(url).length() > 0);
    }

    /** Job 15 from the list: the photos go to the theme tapped next, which keeps its name and description. */
    @Test
    public void photosFromTheListGoToTheTappedTheme() throws Exception {
        TestSupport.createTheme(activity, "Skovtur");
        ((EditText) activity.findViewById(R.id.edittext_theme_description)).setText("Bålmad");
        activity.onBackPressed();
        waitFor(() -> activity.currentFragment instanceof ThemesFragment && viewWithText(screen(), "Skovtur") != null);
        // Opens the camera from the Themes list menu, so no theme is chosen yet when the shot is
        // taken.
        shadowOf(activity).clickMenuItem(R.id.action_theme_camera);
        waitFor(() -> activity.currentFragment instanceof CameraPictureFragment && controls() != null);
        takePicture(1);
        controls().getIvCameraConfirm().performClick();
        // After confirming, the list shows the theme under this prefix and its name; tapping that
        // row is what sends the photo to it.
        String prefixed = activity.getString(R.string.events_cell_prefix_append_image) + " Skovtur";
        waitFor(() -> activity.currentFragment instanceof ThemesFragment && viewWithText(screen(), prefixed) != null);
        TestSupport.tapText(screen(), prefixed);
        waitFor(() -> activity.currentFragment instanceof ThemeItemDetailsFragment);
        // The theme must keep its name and description after receiving the photo.
        assertEquals("Skovtur", ((EditText) activity.findViewById(R.id.edittext_theme_name)).getText().toString());
        assertEquals("Bålmad", ((EditText) activity.findViewById(R.id.edittext_theme_description)).getText().toString());
        assertEquals("1", mediaCount());
        activity.onBackPressed();
        // Ends this activity so the next start reads only what was saved.
        controller.pause().stop().destroy();

        activity = TestSupport.startMainActivity().get();
        // Waits for the "#Sommerfest" row before checking the others, since the list fills
        // asynchronously.
        waitFor(() -> viewWithText(screen(), "#Sommerfest") != null);
        assertTrue(viewWithText(screen(), "Skovtur") != null);
        // After a restart the prefixed row must be gone and the theme shown under its plain name.
        assertNull(viewWithText(screen(), prefixed));
    }

    /** Job 16: the picker switches to video; a recording joins the theme as a video with the photos carried over. */
    @Test
    public void recordsAVideoIntoATheme() {
        TestSupport.createTheme(activity, "Skovtur");
        openCameraFromTheme();
        takePicture(1);
        // Calls the picker's value-change listener directly, going from 0 to 1, which switches to
        // CameraVideoFragment. The wait also requires the photo taken before to still be in the
        // strip.
        shadowOf(controls().getIvChangeCameraType()).getOnValueChangeListener().onValueChange(controls().getIvChangeCameraType(), 0, 1);
        waitFor(() -> activity.currentFragment instanceof CameraVideoFragment && controls() != null && results().getChildCount() == 1);
        // The first tap starts recording; the capture view is disabled until recording is under
        // way, so the test waits for it to be enabled before tapping again to stop.
        controls().getCaptureView().performClick();
        waitFor(() -> controls().getCaptureView().isEnabled());
        controls().getCaptureView().performClick();
        // The video is added next to the carried-over photo, and both are confirmed together,
        // giving a count of "2".
        assertEquals(2, results().getChildCount());
        controls().getIvCameraConfirm().performClick();
        waitFor(() -> activity.currentFragment instanceof ThemeItemDetailsFragment && "2".equals(mediaCount()));
        assertTrue(savedAlbum().contains("\"mediaType\":\"VIDEO\""));
    }
}
