/*
 * Covers the themes list and the theme details screen through MainActivity: listing tag themes,
 * creating, editing, deleting, reloading after a restart, and adding a recorded sound. start()
 * runs before each test and waits for the #Sommerfest tag theme on the list. The controller field
 * lets a test stop the activity and start a new one. Saved data is checked straight from shared
 * preferences: the index under key 101 of THEME_COMMON_PREF, and each theme's own file named by
 * its id. The sound tests never run the recorder; they write a WAV file to its path and deliver
 * its result.
 */
package dk.velberel.nemfoto.theme;

import static dk.velberel.nemfoto.TestSupport.viewWithText;
import static dk.velberel.nemfoto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import cafe.adriel.androidaudiorecorder.AudioRecorderActivity;
import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.TestSupport;
import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;
import dk.velberel.nemfoto.theme.fragments.ThemesFragment;
import dk.velberel.nemfoto.views.CustomAddItemView;
import dk.velberel.nemfoto.views.CustomToggleItemView;

/** Themes list and theme details (jobs 12, 13, 17), and how themes are saved and read back. */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        startApp();
    }

    private void startApp() throws IOException {
        // The controller is kept so savedThemesReloadAfterRestart can destroy this activity and
        // recordsASoundIntoATheme can pause, restart and resume it.
        controller = TestSupport.startMainActivity();
        activity = controller.get();
        // Seeing the #Sommerfest tag theme under the fragment holder shows that the list has
        // loaded.
        waitFor(() -> viewWithText(screen(), "#Sommerfest") != null);
    }

    private View screen() {
        return activity.findViewById(R.id.fragmentHolder);
    }

    private void createTheme(String name) {
        TestSupport.createTheme(activity, name);
    }

    private void openTheme(String title) {
        TestSupport.tapText(screen(), title);
        waitFor(() -> activity.currentFragment instanceof ThemeItemDetailsFragment);
    }

    private void back() {
        activity.onBackPressed();
        waitFor(() -> activity.currentFragment instanceof ThemesFragment && viewWithText(screen(), "#Sommerfest") != null);
    }

    private String count(int addItemViewId) {
        // Reads the count text of an add-item row, such as the images-and-videos row or the tags
        // row.
        return ((CustomAddItemView) activity.findViewById(addItemViewId)).tvCount.getText().toString();
    }

    private CustomToggleItemView showOnInfo() {
        return activity.findViewById(R.id.customatoggleitem_show_on_info);
    }

    private String text(int editTextId) {
        return ((EditText) activity.findViewById(editTextId)).getText().toString();
    }

    private String savedThemes() {
        return activity.getSharedPreferences("THEME_COMMON_PREF", 0).getString("101", "");
    }

    /** Job 12: the list holds the institution's global tag themes; "+" creates a theme by name, listed once left. */
    @Test
    public void listsTagThemesAndCreatesATheme() {
        assertTrue(TestSupport.shownTexts(screen()).containsAll(java.util.Arrays.asList("#Sommerfest", "#Fastelavn")));
        // #Udeliv must not appear among the listed tag themes.
        assertNull(viewWithText(screen(), "#Udeliv"));
        createTheme("Skovtur");
        assertEquals("Skovtur", text(R.id.edittext_theme_name));
        back();
        // The new theme must be listed above the tag themes.
        assertTrue(TestSupport.shownTexts(screen()).indexOf("Skovtur") < TestSupport.shownTexts(screen()).indexOf("#Sommerfest"));
    }

    /** Leaving the list before its tags arrive: their late answer does not subscribe the gone list again. */
    @Test
    public void tagsArrivingAfterLeavingDoNotResubscribe() {
        // With the cached tags cleared, the list has none to show when it first opens.
        AppCacheSingleton.getInstance().getListContainer().setRecieverItems(ReceiverType.Tag, null);
        activity.findViewById(R.id.action_tasks).performClick();
        // executePendingTransactions makes each tab switch take effect before the next click, so
        // the themes fragment is created and then left before the wait.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.action_theme).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        ThemesFragment themes = (ThemesFragment) activity.currentFragment;
        activity.findViewById(R.id.action_tasks).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Once recyleAdapter is set, the late tags have been handled; by then the fragment that
        // was left must not be registered with EventBus.
        waitFor(() -> themes.recyleAdapter != null);
        assertFalse(EventBus.getDefault().isRegistered(themes));
    }

    /** Job 13: details save as they are edited, show counts; deleting removes the theme for good. */
    @Test
    public void editsAndDeletesATheme() {
        createTheme("Skovtur");
        ((EditText) activity.findViewById(R.id.edittext_theme_description)).setText("Bålmad i skoven");
        // There is no explicit save step: the description and the toggle must be in the saved
        // index right after they are edited.
        showOnInfo().swToggle.performClick();
        assertTrue(savedThemes().contains("Bålmad i skoven"));
        assertTrue(savedThemes().contains("\"showOnInfo\":true"));
        assertEquals("0", count(R.id.customadditemview_theme_images_and_videos));
        assertEquals("0", count(R.id.customadditemview_theme_tags));

        shadowOf(activity).clickMenuItem(R.id.action_delete_theme);
        // Confirms the delete dialog through its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.currentFragment instanceof ThemesFragment && viewWithText(screen(), "#Sommerfest") != null);
        assertNull(viewWithText(screen(), "Skovtur"));
        assertFalse(savedThemes().contains("Skovtur"));
    }

    /** Own and tag themes read back after a restart; a tag theme keeps its institution_tag id and its own title. */
    @Test
    public void savedThemesReloadAfterRestart() throws IOException {
        createTheme("Skovtur");
        ((EditText) activity.findViewById(R.id.edittext_theme_description)).setText("Bålmad");
        showOnInfo().swToggle.performClick();
        back();
        openTheme("#Sommerfest");
        // The name field of a tag theme is disabled, so its name cannot be edited.
        assertFalse(activity.findViewById(R.id.edittext_theme_name).isEnabled());
        assertEquals("1", count(R.id.customadditemview_theme_tags));
        ((EditText) activity.findViewById(R.id.edittext_theme_description)).setText("Juni");
        back();
        // The edited tag theme is saved with the id 101_131, which is prefixed by the institution.
        assertTrue(savedThemes().contains("\"themeId\":\"101_131\""));
        // The activity is fully destroyed before startApp, so the checks that follow see only what
        // was saved.
        controller.pause().stop().destroy();

        startApp();
        // After the restart, #Sommerfest is shown exactly once, so the saved tag theme is not
        // listed next to a second copy.
        assertEquals(1, java.util.Collections.frequency(TestSupport.shownTexts(screen()), "#Sommerfest"));
        openTheme("Skovtur");
        assertEquals("Bålmad", text(R.id.edittext_theme_description));
        assertTrue(showOnInfo().isSwitchChecked());
        back();
        openTheme("#Sommerfest");
        assertEquals("Juni", text(R.id.edittext_theme_description));
        // The reloaded tag theme keeps its own description and shows #Sommerfest as its name.
        assertEquals("#Sommerfest", text(R.id.edittext_theme_name));
    }

    /** Job 17: the recorder's WAV becomes an audio item of the theme. */
    @Test
    public void recordsASoundIntoATheme() throws IOException {
        createTheme("Sang");
        ((CustomAddItemView) activity.findViewById(R.id.customadditemview_theme_images_and_videos)).getSoundItem().performClick();
        // The sound item starts the recorder for a result, and the path it is to write to is in
        // the file_path extra.
        Intent recorder = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AudioRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        String path = recorder.getStringExtra("file_path");
        // The activity is paused and stopped as if the recorder were in front. The file is written
        // while stopped, then the activity restarts, gets a result with no data, and resumes.
        controller.pause().stop();
        writeWav(path);
        controller.restart();
        shadowOf(activity).receiveResult(recorder, Activity.RESULT_OK, null);
        controller.resume();
        // An images-and-videos count of 1 shows the sound joined the theme. The album saved under
        // the theme's id must hold its path with the AUDIO media type.
        waitFor(() -> "1".equals(count(R.id.customadditemview_theme_images_and_videos)));
        String album = activity.getSharedPreferences(((ThemeItemDetailsFragment) activity.currentFragment).themeId, 0).getString("THEME_ALBUM", "");
        assertTrue(album.contains(path) && album.contains("\"mediaType\":\"AUDIO\""));
    }

    /** Recording a sound needs the microphone: without it the permission is asked and no recorder opens. */
    @Test
    public void soundRecordingAsksForTheMicrophone() {
        createTheme("Sang");
        // The microphone is denied after the theme is made, just before the sound item is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ((CustomAddItemView) activity.findViewById(R.id.customadditemview_theme_images_and_videos)).getSoundItem().performClick();
        // Drains every activity started for a result and checks that none of them is the recorder.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertFalse(String.valueOf(started.intent.getComponent()).contains(AudioRecorderActivity.class.getName()));
        }
        assertTrue(java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
    }

    /** A second of 16-bit mono silence at 8 kHz as a WAV file. */
    private static void writeWav(String path) throws IOException {
        // 16000 bytes of data is 8000 samples of 2 bytes each, which is one second at 8000 Hz.
        int data = 16000;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // A standard 44-byte little-endian WAV header. It holds the RIFF size (36 plus the data
        // size) and a 16-byte fmt chunk with format 1 (PCM), 1 channel, 8000 samples a second, a
        // byte rate of 16000 (8000 times 2 bytes), block align 2 and 16 bits. The data chunk's
        // size comes last.
        header.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(header.array());
            // The sample data is all zeros, which is silence.
            out.write(new byte[data]);
        }
    }
}
