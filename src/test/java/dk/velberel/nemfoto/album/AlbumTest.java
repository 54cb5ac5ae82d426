/*
 * Puts a real JPEG and a real MP4 from a fake device album into a new theme, then checks the album
 * grid, cursor closing, thumbnail handling on recycled cells, a compression whose screen is gone,
 * and where the saved media end up. DeviceAlbum is registered under MediaStore.AUTHORITY so the
 * app's MediaStore queries reach it; its static fields carry the file paths from the test to the
 * provider, and it records every cursor it returns. The test writes the files, registers the
 * provider and the free-storage figures, starts MainActivity, creates a theme, opens the album,
 * selects both items and adds them, then reads the theme's saved JSON.
 */
package dk.velberel.nemfoto.album;

import static dk.velberel.nemfoto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.TestSupport;
import dk.velberel.nemfoto.activities.MainActivity;
import dk.velberel.nemfoto.compressor.video.VideoCompressorTask;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;
import dk.velberel.nemfoto.views.CustomAddItemView;

/** Job 14: pictures and videos from the device album into a theme. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /** The device's MediaStore as AlbumFragment reads it: one picture and one video, both real files. */
    public static class DeviceAlbum extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets both
         * paths before setupContentProvider.
         */
        static String picture, video;
        /**
         * Every cursor handed out is kept, so the test can later assert that all of them were
         * closed.
         */
        static List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns come from the caller's projection, but each row's five values are placed
            // by position, so the app's projection must list five columns in the order these rows
            // assume.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the external Files URI gets rows; any other URI gets an empty cursor with the
            // same columns. The video is listed first, so it becomes grid cell 0.
            if (uri.equals(MediaStore.Files.getContentUri("external"))) {
                cursor.addRow(new Object[]{2, video, 200, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "video/mp4"});
                cursor.addRow(new Object[]{1, picture, 100, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg"});
            }
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void addsPicturesAndCompressedVideosToATheme() throws Exception {
        File dcim = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dcim.mkdirs();
        DeviceAlbum.picture = new File(dcim, "IMG_1.jpg").getPath();
        // A real 64×48 JPEG, so decoding and copying work on an actual image.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(DeviceAlbum.picture));
        DeviceAlbum.video = new File(dcim, "VID_1.mp4").getPath();
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(new File(DeviceAlbum.video), 10);
        // Three 704-pixel-wide frames at 10 fps; the compressed copy is later expected to be 640
        // pixels wide.
        for (int i = 0; i < 3; i++) encoder.encodeNativeFrame(Picture.create(704, 64, ColorSpace.RGB));
        encoder.finish();
        Robolectric.setupContentProvider(DeviceAlbum.class, MediaStore.AUTHORITY);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000); // the device's free internal storage

        MainActivity activity = TestSupport.startMainActivity().get();
        TestSupport.createTheme(activity, "Skovtur");
        ((CustomAddItemView) activity.findViewById(R.id.customadditemview_theme_images_and_videos)).getAlbumView().performClick();
        waitFor(() -> activity.currentFragment instanceof AlbumFragment && activity.findViewById(R.id.gridview_album) != null
                && ((GridView) activity.findViewById(R.id.gridview_album)).getChildCount() == 2);
        GridView grid = activity.findViewById(R.id.gridview_album);
        AlbumFragment album = (AlbumFragment) activity.currentFragment;
        // Waiting for the gallery task to finish first means the cursor check below sees every
        // query the task made.
        waitFor(() -> album.galleryTask.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(DeviceAlbum.cursors.stream().allMatch(Cursor::isClosed));

        // The video's cell, recycled for the picture and back while the picture still loads, keeps the video's thumbnail.
        AlbumItemView cell = (AlbumItemView) grid.getChildAt(0);
        // Dropping the picture from Picasso's cache forces a fresh load, so its request is still
        // pending while the cell is rebound.
        Picasso.get().invalidate(new File(DeviceAlbum.picture));
        grid.getAdapter().getView(1, cell, grid);
        // The same view is bound to position 1 (the picture) and then back to 0 (the video), as a
        // recycling grid would do.
        grid.getAdapter().getView(0, cell, grid);
        Drawable videoThumbnail = cell.imageView.getDrawable();
        // Twenty rounds add up to one second of real sleep for Picasso's threads and five seconds
        // of looper time for its batched deliveries.
        for (int i = 0; i < 20; i++) { // Picasso delivers in batches on the (here paused) clock
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // The same drawable object means the late picture load did not overwrite the video's
        // thumbnail.
        assertSame(videoThumbnail, cell.imageView.getDrawable());

        // A compression that ends after its album screen was collected hands its result to no one.
        VideoCompressorTask orphan = new VideoCompressorTask(album, new HashMap<>());
        orphan.execute();
        // The callback reference is cleared after execute, and get() waits for the compression to
        // finish.
        orphan.callbackWeakReference.clear();
        orphan.get();
        // Idles the main looper so the task's result is delivered with no callback left; the test
        // passes only if nothing throws.
        waitFor(() -> true);

        // Clicks both cells to select them; position i is also passed as the row id.
        for (int i = 0; i < 2; i++) grid.performItemClick(grid.getChildAt(i), i, i);
        shadowOf(activity).clickMenuItem(R.id.action_add_images_to_documentation);
        // The theme details screen is expected to count both added items.
        waitFor(() -> activity.currentFragment instanceof ThemeItemDetailsFragment && activity.findViewById(R.id.customadditemview_theme_images_and_videos) != null
                && "2".equals(((CustomAddItemView) activity.findViewById(R.id.customadditemview_theme_images_and_videos)).tvCount.getText().toString()));

        String themeId = ((ThemeItemDetailsFragment) activity.currentFragment).themeId;
        // The album is stored as a JSON array under "THEME_ALBUM" in the preferences file named
        // after the theme id.
        AlbumItem[] items = new Gson().fromJson(activity.getSharedPreferences(themeId, 0).getString("THEME_ALBUM", ""), AlbumItem[].class);
        // No order is assumed for the saved items, so the video is picked out by its media type.
        AlbumItem video = items[0].getMediaType() == MediaType.VIDEO ? items[0] : items[1];
        AlbumItem picture = items[0] == video ? items[1] : items[0];
        // The picture must be copied into the internal "photos" folder and be non-empty.
        assertTrue(picture.getUrl().startsWith(new File(activity.getFilesDir(), "photos").getPath()) && new File(picture.getUrl()).length() > 0);
        assertTrue(video.getUrl().startsWith(new File(activity.getFilesDir(), "videos").getPath()));
        // The saved video is the compressed copy: 640 pixels wide, down from the 704-pixel source.
        assertEquals(640, FrameGrab.createFrameGrab(NIOUtils.readableChannel(new File(video.getUrl()))).getNativeFrame().getWidth());
    }
}
