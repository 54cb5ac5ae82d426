/*
 * Bitmap helpers that scale to fit a box, scale and centre-crop to an exact size, crop to a
 * centred square, or trim to even dimensions. Each returns the result of Bitmap.createBitmap or
 * createScaledBitmap and never recycles the input.
 */
package dk.velberel.nemfoto.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class BitmapUtils {

    /**
     * Scales uniformly to fit inside a box, keeping the aspect ratio. The box is maxWidth wide and
     * maxHeight high. Example: 400x200 into 100 by 100 gives 100x50.
     */
    public static Bitmap scaleBitmapAndKeepRation(Bitmap realImage, int maxHeight,
                                                  int maxWidth)
    {
        Matrix matrix = new Matrix();
        // ScaleToFit.CENTER maps the whole source into the target while keeping the ratio, and
        // createBitmap applies that matrix with filtering.
        matrix.setRectToRect(new RectF(0, 0, realImage.getWidth(), realImage.getHeight()),
                new RectF(0, 0, maxWidth, maxHeight), Matrix.ScaleToFit.CENTER);
        Bitmap newBitmap = Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(),
                realImage.getHeight(), matrix, true);
        return newBitmap;
    }

    /**
     * Scales so the image covers reqWidth by reqHeight, then crops the centre. Example: 400x200
     * into 100x100 gives widthByHeight 50 and heigthByWidth 200; 200 is not under 100, so it
     * scales to 200x100 and crops 100x100 starting at x 50, y 0.
     */
    public static Bitmap getScaledAndCroppedBitmap(Bitmap realImage, int reqWidth, int reqHeight) {

        double aspectRatio = (double) realImage.getHeight() / (double) realImage.getWidth();
        double targetAspectRatio = (double) reqHeight / (double) reqWidth;

        Bitmap result = realImage;

        // Exact double equality, so only identical ratios, such as 200x100 to 100x50, take the
        // plain scale path.
        if (aspectRatio == targetAspectRatio) {
            result = Bitmap.createScaledBitmap(realImage, reqWidth, reqHeight, false);
        } else {
            // Both products and quotients are int arithmetic, so the fraction is dropped before
            // widening to double and the Math.floor calls below change nothing.
            double widthByHeight = realImage.getHeight() * reqWidth / realImage.getWidth(); // height when scaled to the requested width
            double heigthByWidth = realImage.getWidth() * reqHeight / realImage.getHeight(); // width when scaled to the requested height

            int scaledWidth = 0;
            int scaledHeight = 0;

            // If matching the height would leave the width short of reqWidth, the width is matched
            // and the height follows from widthByHeight; otherwise the height is matched.
            boolean scaleByHeigth = heigthByWidth < reqWidth;

            if (scaleByHeigth) {
                scaledWidth = reqWidth;
                scaledHeight = (int) Math.floor(widthByHeight);
            } else {
                scaledWidth = (int) Math.floor(heigthByWidth);
                scaledHeight = reqHeight;
            }

            Bitmap scaledImage = Bitmap.createScaledBitmap(realImage, scaledWidth, scaledHeight, false);
            int xDiff = Math.abs(reqWidth - scaledWidth);
            int yDiff = Math.abs(reqHeight - scaledHeight);

            // The crop offset is half the surplus along each axis, rounded down, which centres the
            // requested box in the scaled image.
            int x = (int) Math.floor(xDiff / 2.0);
            int y = (int) Math.floor(yDiff / 2.0);

            result = Bitmap.createBitmap(scaledImage, x, y, reqWidth, reqHeight);

        }

        return result;
    }

    /**
     * Takes a square whose side is the shorter dimension, centred on the longer axis; 300x200
     * gives a 200x200 square starting at x 50.
     */
    public static Bitmap centerCropBitmapEvenWidthHeight(Bitmap realImage) {
        if (realImage.getWidth() >= realImage.getHeight()) {

            realImage = Bitmap.createBitmap(
                    realImage,
                    realImage.getWidth() / 2 - realImage.getHeight() / 2,
                    0,
                    realImage.getHeight(),
                    realImage.getHeight()
            );

        } else {

            realImage = Bitmap.createBitmap(
                    realImage,
                    0,
                    realImage.getHeight() / 2 - realImage.getWidth() / 2,
                    realImage.getWidth(),
                    realImage.getWidth()
            );
        }

        return realImage;
    }

    /**
     * Drops the last row or column when a dimension is odd, so 101x75 becomes 100x74, cropped from
     * the top-left.
     */
    public static Bitmap prepareBitmapFroPictureSound(Bitmap realImage) {

        int height = realImage.getHeight() % 2 == 0 ? realImage.getHeight() : realImage.getHeight() - 1;
        int width = realImage.getWidth() % 2 == 0 ? realImage.getWidth() : realImage.getWidth() - 1;

        return Bitmap.createBitmap(realImage, 0, 0, width, height);
    }
}
