package dk.velberel.nemfoto.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

public class ExifUtils {

    /**
     * Turns (and mirrors) the bitmap decoded from path as the file's EXIF orientation says, so
     * that it shows upright. Returns the bitmap unchanged when there is nothing to apply.
     */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            if (exif.getRotationDegrees() == 0 && !exif.isFlipped()) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(exif.getRotationDegrees());
            if (exif.isFlipped()) {
                matrix.postScale(-1, 1);
            }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            return bitmap;
        }
    }
}
