// Stand-in for Fotoapparat's photo result: a solid-colour shot of the stand-in camera, rotation 0.
package io.fotoapparat.result;

import android.graphics.Bitmap;

import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.result.transformer.ResolutionTransformer;

public class PhotoResult {

    private final Resolution size;
    private final int colour;

    /** A null size is a failed shot: its bitmap arrives as null. */
    public PhotoResult(Resolution size, int colour) {
        this.size = size;
        this.colour = colour;
    }

    public PendingResult<BitmapPhoto> toBitmap(ResolutionTransformer transformer) {
        if (size == null) {
            return new PendingResult<>(null);
        }
        Resolution target = transformer.transform(size);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, target.width), Math.max(1, target.height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return new PendingResult<>(new BitmapPhoto(bitmap, 0));
    }
}
