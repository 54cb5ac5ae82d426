package dk.velberel.nemfoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.StatFs;

import dk.velberel.nemfoto.FileMetaDtm;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The app keeps its media in the folders photos, thumbnails, videos and temp under its internal
 * files dir. Stored urls are absolute paths.
 */
public class FileUtils {

    /**
     * The named folder under the app's files dir, created when missing.
     */
    public static File getAppFolder(Context context, String folder) {
        File dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        return dir;
    }

    /**
     * Saves the bitmap as JPEG in a new file of the folder, turned by -rotationDegrees so that it
     * shows upright. Returns null when writing fails.
     */
    public static FileMetaDtm saveBitmapToInternalStorage(Bitmap bitmap, Context context, String folder, int quality, int rotationDegrees) {
        if (rotationDegrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(-rotationDegrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File file = new File(getAppFolder(context, folder), "IMG_" + UUID.randomUUID() + ".jpg");
        return writeJpeg(file, bitmap, quality) ? new FileMetaDtm(file.getAbsolutePath(), file.length()) : null;
    }

    /**
     * Overwrites the file at path with the bitmap as JPEG.
     */
    public static boolean saveBitmapToInternalStorage(String path, int quality, Bitmap bitmap) {
        return writeJpeg(new File(path), bitmap, quality);
    }

    private static boolean writeJpeg(File file, Bitmap bitmap, int quality) {
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Free bytes on the internal storage that holds the app's files.
     */
    public static long getAvailableInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static boolean deleteFileByUrl(String url) {
        return url != null && new File(url).delete();
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public static double convertFileSizeToMb(long bytes) {
        return bytes / (1024.0 * 1024.0);
    }

    /**
     * The whole file in memory, or null when it cannot be read.
     */
    public static byte[] ConvertFileToByteArray(File file) {
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The files in one of the app's folders; empty when there are none.
     */
    public static List<File> getFileUrlsFromFolder(String folder, Context context) {
        File[] files = getAppFolder(context, folder).listFiles();
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }
}
