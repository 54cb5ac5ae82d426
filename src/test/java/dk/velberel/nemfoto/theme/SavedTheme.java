/*
 * Builds saved themes for tests and taps through the theme screens. save writes real media files
 * into the app's folders and wraps them, with the recipients and children, in a
 * ReceiverListContainer. It then stores the theme for institution 101 through ThemeSaveHelper, so
 * later screens read it as one the app saved. open, act, tap and choose then drive that theme
 * through the UI. open finds the theme's title on the themes list, act taps a media item and picks
 * from the dialog that follows, and choose fails the test when the dialog has no matching row.
 */
package dk.velberel.nemfoto.theme;

import static dk.velberel.nemfoto.TestSupport.viewWithText;
import static dk.velberel.nemfoto.TestSupport.waitFor;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaCategoryType;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.contentreceivers.ReceiverListContainer;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.theme.customviews.ThemeCustomMediaItemView;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;
import dk.velberel.nemfoto.theme.helpers.ThemeSaveHelper;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.utils.FileUtils;
import dk.velberel.nemfoto.views.DialogItemModel;

/** Test set-up: a theme of institution 101 saved as the app saves one, its media real files in the app's folders; taps on its screens. */
public final class SavedTheme {

    /**
     * Media kinds: photo (a small grey JPEG in photos), video, audio, photosound. Recipients and children are
     * JSON arrays as the server sends them, e.g. [{"RecipientObjectId":1021,"RecipientType":"GroupItem","RecipientName":"Sommerfuglene"}].
     */
    public static ThemeModel save(String title, String recipientsJson, String childrenJson, String... media) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        List<AlbumItem> items = new ArrayList<>();
        for (String kind : media) {
            // Photos get a fresh JPEG in the photos folder with type image/jpeg; every other kind
            // is built by item().
            items.add(kind.equals("photo") ? new AlbumItem(jpeg(context, "photos"), "image/jpeg", null) : item(context, kind));
        }
        ReceiverListContainer content = new ReceiverListContainer();
        content.setAlbumItems(items);
        // A null JSON string gives an empty list, so a theme can be saved with no recipients or no
        // children.
        content.setRecieverItems(ReceiverType.Recipient, recipients(recipientsJson));
        content.setRecieverItems(ReceiverType.Children, recipients(childrenJson));
        ThemeModel theme = new ThemeModel(title, "", "THEME_DRAFT", "");
        // The same items list is set on both the container and the model.
        theme.setAssociatedAlbumItems(items);
        // The handler's 101 matches the THEME_COMMON_PREF key that the tests read the index from.
        ThemeSaveHelper.initSaveTheme(theme, content, new ThemeSharedPreferenceHandler(context, "101"));
        return theme;
    }

    /** Taps the theme on the Themes list once it shows and waits for its details. */
    public static ThemeItemDetailsFragment open(MainActivity activity, String title) {
        // Waits for the title to appear before tapping, since the list may still be loading after
        // start.
        waitFor(() -> viewWithText(activity.findViewById(R.id.fragmentHolder), title) != null);
        tap(viewWithText(activity.findViewById(R.id.fragmentHolder), title));
        waitFor(() -> activity.currentFragment instanceof ThemeItemDetailsFragment);
        return (ThemeItemDetailsFragment) activity.currentFragment;
    }

    /** Clicks the view, or the nearest parent that listens for clicks (a list row). */
    public static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        waitFor(() -> true);
    }

    /** Taps the theme's media item at the index and the action in its dialog. */
    public static void act(ThemeItemDetailsFragment theme, int index, String action) {
        // The tap starts at the row's image view; tap() climbs to a parent if that view has no
        // click listener.
        tap(((ThemeCustomMediaItemView) theme.albumContainerLayout.getChildAt(index)).ivMediaItem);
        choose(action);
    }

    /** Taps the row with the text in the latest choice dialog. */
    public static void choose(String text) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview_view_multiple_choice);
        for (int i = 0; i < list.getCount(); i++) {
            if (((DialogItemModel) list.getItemAtPosition(i)).getName().equals(text)) {
                // A real row view is built from the adapter and passed in, so item-click listeners
                // that read the view get one. Only the first matching row is clicked.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                waitFor(() -> true);
                return;
            }
        }
        // Reached only when no row matches, and the error names the text that was missing.
        throw new AssertionError("no choice " + text);
    }

    private static AlbumItem item(Context context, String kind) throws IOException {
        boolean audio = kind.equals("audio");
        // Audio goes to the external audio folder as .wav; video and photosound go to the app's
        // videos folder as .mp4. A random UUID keeps names from clashing.
        File file = new File(audio ? context.getExternalFilesDir("audio") : FileUtils.getAppFolder(context, "videos"),
                UUID.randomUUID() + (audio ? ".wav" : ".mp4"));
        // 2048 zero bytes: the file exists and is non-empty but holds no real media.
        Files.write(file.toPath(), new byte[2048]);
        AlbumItem item = new AlbumItem(file.getAbsolutePath());
        item.setMediaType(audio ? MediaType.AUDIO : MediaType.VIDEO);
        // Video and photosound share the VIDEO media type and the .mp4 file. Only the category and
        // the photo-sound flag tell them apart.
        item.setMediaCategoryType(audio ? MediaCategoryType.Audio : kind.equals("video") ? MediaCategoryType.Video : MediaCategoryType.PhotoSound);
        item.setPhotoSound(kind.equals("photosound"));
        item.setTimestamp(3000);
        // Only video and photosound get a thumbnail JPEG; audio gets none.
        if (!audio) item.setThumbnailUrl(jpeg(context, "thumbnails"));
        return item;
    }

    /** A 16 x 12 mid-grey JPEG. */
    public static String jpeg(Context context, String folder) throws IOException {
        BufferedImage image = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 12; y++) image.setRGB(x, y, new Color(120, 120, 120).getRGB());
        File file = new File(FileUtils.getAppFolder(context, folder), "IMG_" + UUID.randomUUID() + ".jpg");
        ImageIO.write(image, "jpg", file);
        return file.getAbsolutePath();
    }

    private static List recipients(String json) {
        // Null gives an empty list. Otherwise the JSON array is parsed into RecipientModel objects
        // and copied into a modifiable ArrayList.
        return json == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(new Gson().fromJson(json, RecipientModel[].class)));
    }
}
