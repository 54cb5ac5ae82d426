/*
 * Exercises the recipient portrait flow, with uploads checked through the list
 * TestSupport.server() returns. The portrait list or a task row leads to a "Choose a picture"
 * dialog. The camera fragment then takes one photo, the crop activity's result is handed back, and
 * the portrait is uploaded. The helpers share the activity field and are used in order: open
 * portraits or tasks, tap a name, choose a source, then photographAndCrop. Checks cover requested
 * permissions, the bottom-bar badge, toasts, the fields of the upload and the recipient data the
 * fragment keeps.
 */
package dk.velberel.nemfoto.portrait;

import static dk.velberel.nemfoto.TestSupport.shownTexts;
import static dk.velberel.nemfoto.TestSupport.tapText;
import static dk.velberel.nemfoto.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCropActivity;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.TestSupport;
import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.album.AlbumFragment;
import dk.velberel.nemfoto.api.VolleySingleton;
import dk.velberel.nemfoto.camera.CameraPictureFragment;
import dk.velberel.nemfoto.contentreceivers.recipients.RecipientFragment;
import dk.velberel.nemfoto.task.TasksFragment;
import dk.velberel.nemfoto.views.DialogItemModel;

/** Portraits (job 26) and tasks (job 27): a recipient's portrait from the camera, cropped and uploaded. Tall screen: lists show all rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PortraitTest {
    private MainActivity activity;

    @Before
    public void start() throws IOException {
        // The lambda given to startMainActivity renames recipient 1101 to null. This is the
        // nameless recipient that namelessRecipientsAreLeftOut expects to be missing.
        activity = TestSupport.startMainActivity(() -> TestSupport.renameRecipient(1101, null)).get();
        waitFor(() -> activity.bottomNavigationView.getVisibility() == View.VISIBLE);
        // Clearing the queue here means that later getNextStartedActivityForResult calls see only
        // activities the test itself causes, such as the crop screen.
        shadowOf(activity).clearNextStartedActivities(); // the system's permission screen
    }

    private List<String> screen() {
        // Returns the texts shown under the fragment holder, in order. Tests compare its size to
        // row counts and look up a neighbour by index.
        return shownTexts(activity.findViewById(R.id.fragmentHolder));
    }

    private int badge() {
        // Returns the number on the portrait tab's badge. The tests expect 10 before any portrait
        // is done and 9 after one successful upload.
        return activity.bottomNavigationView.getBadge(R.id.action_profile_picture).getNumber();
    }

    private void openPortraits() {
        activity.findViewById(R.id.action_profile_picture).performClick();
        // Waits both for a known name and for the progress bar to hide, so later taps land on a
        // list that has finished loading.
        waitFor(() -> screen().contains("Bertram Holm") && activity.loadingProgressBar.getVisibility() == View.GONE);
    }

    /** Taps an entry of the "Choose a picture" dialog. */
    private void choose(String source) {
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listview_view_multiple_choice);
        for (int i = 0; i < choices.getCount(); i++) {
            // Every row whose name matches is clicked, not only the first, and null is passed as
            // the row view.
            if (((DialogItemModel) choices.getItemAtPosition(i)).getName().equals(source)) choices.performItemClick(null, i, i);
        }
        waitFor(() -> true);
    }

    /** In the portrait camera: one photo, confirm, and the crop screen's result as the camera fragment gets it. */
    private void photographAndCrop() {
        // The fragment must be resumed as well as of the right type, so the clicks below act on a
        // fully started camera.
        waitFor(() -> activity.currentFragment instanceof CameraPictureFragment && activity.currentFragment.isResumed());
        CameraPictureFragment camera = (CameraPictureFragment) activity.currentFragment;
        camera.captureView.performClick();
        // One child in the media container means the single capture has landed; only then is
        // confirm pressed.
        waitFor(() -> camera.controlView.getLayoutCameraMediaContainer().getChildCount() == 1);
        camera.controlView.getIvCameraConfirm().performClick();
        // Confirm starts the crop activity for a result. Its intent is taken from the shadow, and
        // its class is checked to be UCropActivity.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop activity itself never runs. RESULT_OK with an empty intent is delivered back to
        // MainActivity as if cropping had finished.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    private JsonObject onlyUpload() {
        // Fails unless exactly one upload was recorded, so a missing or duplicate upload shows up
        // here.
        assertEquals(1, TestSupport.server().uploads().size());
        return TestSupport.server().uploads().get(0);
    }

    /** Job 26: the camera needs camera and microphone, not storage; the portrait is uploaded and the recipient leaves the count. */
    @Test
    public void portraitFromCameraIsCroppedAndUploaded() {
        Application app = RuntimeEnvironment.getApplication();
        // Camera and storage are both denied at first. The request asserted below names microphone
        // and camera but not storage, and the flow stays on the recipient list.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        openPortraits();
        tapText(activity.findViewById(R.id.fragmentHolder), "Bertram Holm");
        choose("Camera");
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(activity.currentFragment instanceof RecipientFragment);

        // Only the camera is granted for the second attempt, and the same tap and choice are then
        // repeated.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        tapText(activity.findViewById(R.id.fragmentHolder), "Bertram Holm");
        choose("Camera");
        photographAndCrop();
        // The badge dropping from 10 to 9 marks the upload as finished. The toast and the upload's
        // recipientId and RecipientPortraitImageId are read only after that.
        waitFor(() -> badge() == 9);
        assertEquals("The portrait was uploaded", ShadowToast.getTextOfLatestToast());
        assertEquals("1102", onlyUpload().get("recipientId").getAsString());
        assertEquals(9, onlyUpload().get("RecipientPortraitImageId").getAsInt());
        // Checks that the fragment's own rawDataList, not only the badge, holds the new portrait
        // id for recipient 1102.
        waitFor(() -> activity.currentFragment instanceof RecipientFragment && ((RecipientFragment) activity.currentFragment).rawDataList.stream()
                .anyMatch(recipient -> recipient.getObjectId() == 1102 && recipient.getRecipientPortraitImageId() == 9));
        assertEquals(View.GONE, activity.loadingProgressBar.getVisibility());
    }

    /** Job 27: a task row leads to the same portrait flow; the list and the badge then lose that recipient. */
    @Test
    public void taskDoneLeavesListAndBadge() {
        activity.findViewById(R.id.action_tasks).performClick();
        // Ten shown texts on the tasks screen before any task is done. The tall-screen qualifier
        // lets all rows render, and one fewer is expected afterwards.
        waitFor(() -> screen().size() == 10);
        tapText(activity.findViewById(R.id.fragmentHolder), "Didrik Skov has no portrait");
        choose("Camera");
        photographAndCrop();
        // The tasks screen, the shown texts (10 down to 9) and the badge must all have changed
        // before the checks below are run.
        waitFor(() -> activity.currentFragment instanceof TasksFragment && screen().size() == 9 && badge() == 9);
        assertFalse(screen().contains("Didrik Skov has no portrait"));
        assertEquals("1104", onlyUpload().get("recipientId").getAsString());
    }

    /** A refused upload: message, the camera closes, nothing counted as done. */
    @Test
    public void failedUploadShowsMessageAndKeepsTheTask() {
        openPortraits();
        tapText(activity.findViewById(R.id.fragmentHolder), "Bertram Holm");
        choose("Camera");
        // The token is set to expired before the upload, so the upload is refused. The test then
        // expects the failure toast, a return to the recipient list, a hidden progress bar, an
        // unchanged badge of 10 and no recorded upload.
        VolleySingleton.getInstance().setToken("expired");
        photographAndCrop();
        waitFor(() -> "The portrait could not be uploaded".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> activity.currentFragment instanceof RecipientFragment);
        assertEquals(View.GONE, activity.loadingProgressBar.getVisibility());
        assertEquals(10, badge());
        assertTrue(TestSupport.server().uploads().isEmpty());
    }

    /** Recipients without a name (Asta has none at the server) are left out of the portrait list. */
    @Test
    public void namelessRecipientsAreLeftOut() {
        openPortraits();
        // In the list, a letter header comes directly before the first name under it. "B" directly
        // before Bertram Holm, together with no "A" view at all, shows the nameless recipient was
        // dropped.
        assertEquals("B", screen().get(screen().indexOf("Bertram Holm") - 1));
        assertNull(TestSupport.viewWithText(activity.findViewById(R.id.fragmentHolder), "A"));
    }

    /** The Other tab lists recipients of the type Other, with the types that have no tab of their own. */
    @Test
    public void otherTabListsOtherRecipients() {
        openPortraits();
        TabLayout tabs = activity.findViewById(R.id.tablayout_receiver_filter_list);
        // Tabs are matched by their shown text. Selecting Other is followed by a wait for one of
        // that tab's entries.
        for (int i = 0; i < tabs.getTabCount(); i++) if ("Other".equals(tabs.getTabAt(i).getText().toString())) tabs.getTabAt(i).select();
        waitFor(() -> screen().contains("Turbussen"));
        assertTrue(screen().contains("Køkkenet"));
    }

    /** The album with nothing picked: confirming crops nothing and leaves confirm usable. */
    @Test
    public void albumConfirmWithNothingPicked() {
        openPortraits();
        tapText(activity.findViewById(R.id.fragmentHolder), "Bertram Holm");
        choose("Album");
        waitFor(() -> activity.currentFragment instanceof AlbumFragment && activity.currentFragment.isResumed());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem confirm = toolbar.getMenu().findItem(R.id.action_add_images_to_documentation);
        // Confirm is triggered through the menu. The item is expected to be disabled right after
        // and enabled again later, with the album still shown and no crop activity started.
        toolbar.getMenu().performIdentifierAction(R.id.action_add_images_to_documentation, 0);
        assertFalse(confirm.isEnabled());
        waitFor(confirm::isEnabled);
        assertTrue(activity.currentFragment instanceof AlbumFragment);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
