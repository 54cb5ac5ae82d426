package dk.velberel.nemfoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import dk.velberel.nemfoto.FileMetaDtm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Copies, paths and metadata of video and audio files in the app's folders.
 */
public class MediaUtil {

    /**
     * Copies the video into the temp folder and returns the copy's path, or null when copying
     * fails.
     */
    public String saveVideoToBundle(String videoPath, Context context) {
        File copy = new File(FileUtils.getAppFolder(context, "temp"), UUID.randomUUID() + "_" + new File(videoPath).getName());
        try (InputStream in = new FileInputStream(videoPath); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            copy.delete();
            return null;
        }
    }

    /**
     * A new, not yet existing path in the videos folder, for a converted video.
     */
    public String createVideoDir(Context context) {
        return new File(FileUtils.getAppFolder(context, "videos"), "VID_" + UUID.randomUUID() + ".mp4").getAbsolutePath();
    }

    /**
     * Saves the video's first frame as a JPEG in the thumbnails folder and returns its path, or ""
     * when no frame can be read (the media views open the thumbnail as a File).
     */
    public String getThumbFromVideo(String videoPath, Context context) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            FileMetaDtm thumb = frame == null ? null : FileUtils.saveBitmapToInternalStorage(frame, context, "thumbnails", 70, 0);
            return thumb == null ? "" : thumb.getPath();
        } catch (RuntimeException e) {
            return "";
        } finally {
            release(retriever);
        }
    }

    /**
     * Size in bytes; 0 when the file is missing.
     */
    public long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /**
     * Duration in milliseconds of a video or audio file; 0 when it cannot be read.
     */
    public int getDurationOfVideo(String path, Context context) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
            // Nothing left to free
        }
    }
}
