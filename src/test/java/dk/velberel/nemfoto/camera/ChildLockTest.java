/*
 * Tests the camera's child lock and what happens when a capture fails, with the camera opened from
 * the Themes list before each test. The lock state is read from CameraStatusSingleton and from the
 * lock switch on the control view. validate() plays the unlock round trip by hand: the switch tap
 * makes MainActivity start LauncherActivity for a result, the launcher starts the login for a
 * result, the login result is fed back, and then MainActivity gets its own result and is resumed.
 * Refusals are checked through the message of the latest AlertDialog.
 */
package dk.velberel.nemfoto.camera;

import static dk.velberel.nemfoto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.widget.Toolbar;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dk.velberel.commonmodules.logincomponent.LoginType;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.TestSupport;
import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.camera.CustomViews.CustomCameraControlView;
import dk.velberel.nemfoto.login.LauncherActivity;
import dk.velberel.nemfoto.theme.fragments.ThemesFragment;

@RunWith(RobolectricTestRunner.class)
public class ChildLockTest {
    /**
     * Message expected from both the close button and back while the lock is on.
     */
    private static final String REFUSED = "The camera is in child mode. Turn off child mode to continue.";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CameraPictureFragment camera;
    private CustomCameraControlView controls;

    /** The camera, opened from the Themes list's camera button. */
    @Before
    public void openCamera() throws IOException {
        controller = TestSupport.startMainActivity();
        activity = controller.get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The menu item appears only once the toolbar menu has been inflated, so the test waits
        // for it before performing it.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_theme_camera) != null);
        toolbar.getMenu().performIdentifierAction(R.id.action_theme_camera, 0);
        // Waits for the fragment to resume, so controlView and the camera objects read below are
        // set up.
        waitFor(() -> activity.currentFragment instanceof CameraPictureFragment && activity.currentFragment.isResumed());
        camera = (CameraPictureFragment) activity.currentFragment;
        controls = camera.controlView;
        // Opening the camera starts the permission screen; clearing it makes the next started
        // activity in validate() the launcher.
        shadowOf(activity).clearNextStartedActivities(); // the system's permission screen
    }

    private String latestMessage() {
        // Throws a NullPointerException if no AlertDialog has been shown yet.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps the lock switch off: MainActivity starts the launcher for validation; the login ends with loginResult. */
    private void validate(int loginResult) {
        controls.getChildLockSwitch().performClick();
        ShadowActivity.IntentForResult validation = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LauncherActivity.class.getName(), validation.intent.getComponent().getClassName());
        assertEquals(LoginType.VALIDATION, validation.intent.getSerializableExtra("LOGIN_TYPE"));
        assertEquals(101, validation.requestCode);
        // MainActivity is paused and stopped as it would be while the launcher covers it.
        controller.pause().stop();

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, validation.intent).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(101, login.requestCode);
        // Feeds the login result for request 101 back to the launcher, which must then finish
        // whatever the result.
        shadowOf(launcher).receiveResult(login.intent, loginResult, null);
        assertTrue(launcher.isFinishing());

        // MainActivity gets RESULT_CANCELED in both cases; the tests show that the lock state
        // afterwards follows only the result given to the launcher.
        shadowOf(activity).receiveResult(validation.intent, Activity.RESULT_CANCELED, null);
        // The toast text must match exactly, spelling included.
        assertEquals("VALIDATION RESUTL", ShadowToast.getTextOfLatestToast());
        controller.restart().resume();
        // A wait on true only lets posted work run before the caller's checks.
        waitFor(() -> true);
    }

    /** Job 28: lock on after confirming; locked, close and back are refused with a message; closing the login keeps the lock, a login lifts it. */
    @Test
    public void childLockHoldsUntilValidated() {
        controls.getChildLockSwitch().performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Lock the camera for a child? Only an adult login can unlock it.", latestMessage());
        // The lock turns on only after the confirm dialog's positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertTrue(CameraStatusSingleton.getInstance().isChildStatusLocked());

        controls.ivCameraClose.performClick();
        AlertDialog refusedClose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(REFUSED, latestMessage());
        // Back is refused as well and opens a new dialog, hence the check that it is a different
        // instance.
        activity.onBackPressed();
        assertNotSame(refusedClose, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(REFUSED, latestMessage());
        waitFor(() -> true);
        assertTrue(activity.currentFragment instanceof CameraPictureFragment);

        // A cancelled login must leave both the singleton and the switch locked, and close still
        // refused.
        validate(Activity.RESULT_CANCELED);
        assertTrue(CameraStatusSingleton.getInstance().isChildStatusLocked());
        assertTrue(controls.getChildLockSwitch().isChecked());
        controls.ivCameraClose.performClick();
        assertEquals(REFUSED, latestMessage());

        // A successful login clears the lock and unticks the switch, after which close leads back
        // to the Themes list.
        validate(Activity.RESULT_OK);
        assertFalse(CameraStatusSingleton.getInstance().isChildStatusLocked());
        assertFalse(controls.getChildLockSwitch().isChecked());
        controls.ivCameraClose.performClick();
        waitFor(() -> activity.currentFragment instanceof ThemesFragment && activity.currentFragment.isResumed());
    }

    /** A shot the camera fails to deliver adds no photo and leaves confirm and the photo/video picker usable. */
    @Test
    public void failedShotLeavesConfirmUsable() {
        // With fotoapparat stopped, the capture cannot deliver a photo.
        camera.fotoapparat.stop();
        camera.captureView.performClick();
        // Confirm is blocked while a capture is pending, and must be clickable again once the
        // failed capture ends.
        assertFalse(controls.getIvCameraConfirm().isClickable());
        waitFor(() -> controls.getIvCameraConfirm().isClickable() && controls.getIvChangeCameraType().isClickable());
        assertEquals(0, controls.getLayoutCameraMediaContainer().getChildCount());
    }
}
