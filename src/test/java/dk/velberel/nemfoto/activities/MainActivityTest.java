/*
 * Drives MainActivity under Robolectric after a demo login against a freshly started server,
 * checking the tabs and badge, the task list's order, logout, permission handling and the start-up
 * file clean-up. Every test goes through start, which hands an optional server edit to
 * TestSupport.startMainActivity and then waits for the bottom navigation, so no assertion runs
 * before the activity has finished setting up its screen. screen() reads the shown texts below the
 * fragment holder, which lets waitFor poll for content that Volley delivers on its own threads.
 * The tall-screen qualifier keeps every list row laid out, so shownTexts can see all of them.
 */
package dk.velberel.nemfoto.activities;

import static dk.velberel.nemfoto.TestSupport.shownTexts;
import static dk.velberel.nemfoto.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import dk.velberel.commonmodules.logincomponent.activities.LoginActivity;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.TestSupport;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.contentreceivers.recipients.RecipientFragment;
import dk.velberel.nemfoto.login.LauncherActivity;
import dk.velberel.nemfoto.task.TasksFragment;
import dk.velberel.nemfoto.theme.ThemeSharedPreferenceHandler;
import dk.velberel.nemfoto.theme.fragments.ThemesFragment;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.utils.FileCleanupTask;
import dk.velberel.nemfoto.utils.FileUtils;

/** Tall screen, so that a list shows all its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MainActivityTest {
    /**
     * Kept so that a test can drive the lifecycle itself, as tasksTakeANewListAfterTheBackground
     * does with pause, stop, restart and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * serverEdit runs before the login and before the app's first request, so a renamed recipient
     * is already in place when the first list loads.
     */
    private void start(Runnable serverEdit) throws IOException {
        controller = TestSupport.startMainActivity(serverEdit);
        activity = controller.get();
        waitFor(() -> activity.bottomNavigationView.getVisibility() == View.VISIBLE);
        // Cleared so that later getNextStartedActivity calls see only intents started by the
        // test's own actions; otherwise the assertNull in the logout test would fail.
        shadowOf(activity).clearNextStartedActivities(); // the system's permission screen
    }

    /**
     * Only views that are shown and have non-empty text contribute, in tree order.
     */
    private List<String> screen() {
        return shownTexts(activity.findViewById(R.id.fragmentHolder));
    }

    /** Job 8: the tabs switch screens, the Portraits badge counts recipients without a portrait, the overlay shows while a list loads. */
    @Test
    public void navigationBadgeAndProgressOverlay() throws IOException {
        start(() -> { });
        assertTrue(activity.currentFragment instanceof ThemesFragment);
        // Ten matches the ten rows that tasksGroupedByTypeAndSortedByName expects in the task
        // list.
        assertEquals(10, activity.bottomNavigationView.getBadge(R.id.action_profile_picture).getNumber());

        activity.findViewById(R.id.action_profile_picture).performClick();
        // Commits the tab's fragment transaction at once, so currentFragment and the overlay can
        // be checked before waitFor runs the looper and delivers Volley's answer.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.currentFragment instanceof RecipientFragment);
        assertEquals(View.VISIBLE, activity.loadingProgressBar.getVisibility());
        assertEquals("Getting recipients", activity.loadingProgressText.getText().toString());
        // The overlay is expected to be gone once a recipient's name is on screen.
        waitFor(() -> screen().contains("Asta Mølgaard"));
        assertEquals(View.GONE, activity.loadingProgressBar.getVisibility());
        assertEquals(View.GONE, activity.loadingProgressText.getVisibility());

        activity.findViewById(R.id.action_tasks).performClick();
        waitFor(() -> activity.currentFragment instanceof TasksFragment && screen().contains("Turbussen has no portrait"));
        activity.findViewById(R.id.action_theme).performClick();
        waitFor(() -> activity.currentFragment instanceof ThemesFragment && screen().contains("#Sommerfest"));
    }

    /** The task list: only recipients without a portrait and of a listed type (not info screens), grouped by type, by name ignoring case. */
    @Test
    public void tasksGroupedByTypeAndSortedByName() throws IOException {
        // Lower-casing the first letter proves the sort ignores case: "anne Winther" must come
        // before "Bertram Holm", while a case-sensitive order would put it after every upper-case
        // name.
        start(() -> TestSupport.renameRecipient(1106, "anne Winther"));
        assertEquals(10, activity.bottomNavigationView.getBadge(R.id.action_profile_picture).getNumber());
        activity.findViewById(R.id.action_tasks).performClick();
        // Ten texts, the same as the badge count, so every shown text is one task row.
        waitFor(() -> screen().size() == 10);
        // The " has no portrait" suffix is stripped before comparing. Because rows are grouped by
        // type before they are sorted by name, "Legepladsen" after "Turbussen" and "Karen Holm"
        // after "Søren Vinther" each begin a new group rather than breaking the name order.
        assertEquals(Arrays.asList("Grøn stue", "Mariehønerne", "Turbussen", "Legepladsen", "Musikrummet",
                "anne Winther", "Bertram Holm", "Didrik Skov", "Søren Vinther", "Karen Holm"),
                screen().stream().map(text -> text.replace(" has no portrait", "")).collect(java.util.stream.Collectors.toList()));
    }

    /** After the app was in the background, the task list still takes a newly posted list. */
    @Test
    public void tasksTakeANewListAfterTheBackground() throws IOException {
        start(() -> { });
        activity.findViewById(R.id.action_tasks).performClick();
        waitFor(() -> screen().contains("Frode Winther has no portrait"));
        controller.pause().stop().restart().resume();
        // The rename happens on the running server after the background cycle, so only a new
        // request can show it.
        TestSupport.renameRecipient(1106, "Frode Vinther");
        // Asks for the task data directly instead of tapping the tab, so the wait shows whether
        // the restarted task fragment still takes the newly posted list.
        activity.getTaskData();
        waitFor(() -> screen().contains("Frode Vinther has no portrait"));
    }

    /** Job 9: back at the root asks first; Cancel stays, the logout icon and Log out lead to the login screen. */
    @Test
    public void logOutAtTheRootAfterConfirming() throws IOException {
        start(() -> { });
        // At the root, back shows the confirmation dialog instead of finishing the activity.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to log out?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper once, so any work posted by the Cancel click runs before the
        // assertions.
        waitFor(() -> true);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The logout icon is found as an ImageButton child of the toolbar, and each such child is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        Intent launcher = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
        // Exactly these two flags, so the login flow replaces the whole task instead of stacking
        // on top of MainActivity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, launcher.getFlags());

        LauncherActivity launcherActivity = Robolectric.buildActivity(LauncherActivity.class, launcher).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(launcherActivity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // With no LOGIN_TYPE extra, LauncherActivity asks for LoginActivity with request code 100;
        // LoginTestBase expects 101 only for VALIDATION.
        assertEquals(100, login.requestCode);
    }

    /** Job 10: camera, microphone and storage are asked at start; a plain denial shows nothing, a permanent one offers the settings page. */
    @Test
    public void permissionsAskedAndPermanentDenialOffersSettings() throws IOException {
        start(() -> { });
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // READ_EXTERNAL_STORAGE is granted in startMainActivity but is not part of the request
        // that is asserted here.
        String[] all = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(1, request.requestCode);
        assertArrayEquals(all, request.requestedPermissions);

        int denied = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
        // With a rationale available for CAMERA, denying it counts as a plain denial, so the first
        // result must show no dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(1, all, new int[]{denied, granted, granted});
        assertNull(ShadowDialog.getLatestDialog());

        // RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are denied with no rationale set, which counts
        // as a permanent denial. Even with two permanent denials, exactly one dialog appears.
        activity.onRequestPermissionsResult(1, all, new int[]{granted, denied, denied});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button so that the settings intent has been started
        // before it is read.
        waitFor(() -> true);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    /** Job 11: at start, media files that no saved theme references are deleted, and all temp files. */
    @Test
    public void startUpCleanupKeepsOnlyReferencedMedia() throws Exception {
        // The files are created before start, so the clean-up that runs at start-up finds them.
        android.content.Context context = RuntimeEnvironment.getApplication();
        File photo = file(FileUtils.getAppFolder(context, "photos"), "kept.jpg"), junkPhoto = file(photo.getParentFile(), "junk.jpg");
        File video = file(FileUtils.getAppFolder(context, "videos"), "kept.mp4"), junkVideo = file(video.getParentFile(), "junk.mp4");
        File thumb = file(FileUtils.getAppFolder(context, "thumbnails"), "kept.jpg"), junkThumb = file(thumb.getParentFile(), "junk.jpg");
        // Neither the temp copy nor the audio file is referenced by any theme; the audio file sits
        // in the external "audio" folder rather than an app folder.
        File temp = file(FileUtils.getAppFolder(context, "temp"), "copy.mp4"), junkAudio = file(context.getExternalFilesDir("audio"), "junk.wav");
        AlbumItem videoItem = new AlbumItem(video.getAbsolutePath(), "video/mp4", 2L);
        videoItem.setThumbnailUrl(thumb.getAbsolutePath());
        ThemeModel theme = new ThemeModel("Skovtur", "", "theme-1", "");
        theme.setAssociatedAlbumItems(Arrays.asList(new AlbumItem(photo.getAbsolutePath(), "image/jpeg", 1L), videoItem));
        // Saved under "101", the institution id that loginAsDemoUser sets, so the clean-up treats
        // the photo, the video and the video's thumbnail as referenced.
        new ThemeSharedPreferenceHandler(context, "101").addOrUpdateThemeInPreferenceList(theme);

        start(() -> { });
        // The clean-up runs off the main thread, so the test waits for one of its deletions before
        // checking the other files.
        waitFor(() -> !junkAudio.exists());
        assertTrue(photo.exists() && video.exists() && thumb.exists());
        assertFalse(junkPhoto.exists() || junkVideo.exists() || junkThumb.exists() || temp.exists());

        // A clean-up whose activity was collected before it ran ends without cleaning.
        FileCleanupTask orphan = new FileCleanupTask(activity);
        // Clearing the weak reference makes the task look as if its activity had been collected;
        // get() blocks until the task ends and rethrows anything it threw.
        orphan.contextReference.clear();
        orphan.execute().get();
    }

    private static File file(File folder, String name) throws IOException {
        File file = new File(folder, name);
        // createNewFile returns false when the file already exists, so a leftover file fails the
        // test here instead of silently passing.
        assertTrue(file.createNewFile());
        return file;
    }
}
