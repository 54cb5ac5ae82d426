/*
 * Pairs a Fotoapparat PhotoResult with a tick flag that callers read and change through getters
 * and setters.
 */
package dk.velberel.nemfoto.camera;

import io.fotoapparat.result.PhotoResult;

public class CheckablePhotoResult {

    public PhotoResult photoResult;
    /**
     * Starts false; the constructor sets only the photo result.
     */
    public boolean isTicked;

    public CheckablePhotoResult(PhotoResult photoResult) {
        this.photoResult = photoResult;

    }

    public PhotoResult getPhotoResult() {
        return photoResult;
    }

    public boolean isTicked() {
        return isTicked;
    }

    public void setPhotoResult(PhotoResult photoResult) {
        this.photoResult = photoResult;
    }

    public void setTicked(boolean ticked) {
        this.isTicked = ticked;
    }
}
