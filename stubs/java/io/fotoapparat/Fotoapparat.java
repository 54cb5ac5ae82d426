// Stand-in for the Fotoapparat camera library: a plain device with a back and a front lens whose "scene" is a solid colour.
package io.fotoapparat;

import android.content.Context;
import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.log.Logger;
import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.selector.Selector;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

/**
 * Simulates a camera with no hardware: the camera view shows a solid colour that shifts with each
 * shot, settings are only logged, and pictures are made up, whereas the library drives a real
 * device camera.
 */
public class Fotoapparat {

    private final CameraView cameraView;
    private final Logger logger;
    private final CameraErrorListener errorListener;
    private LensPosition lens;
    private CameraConfiguration configuration = CameraConfiguration.builder().build();
    private Selector<Flash> flash = configuration.flash;
    private boolean started;
    private int shots;

    private Fotoapparat(Builder builder) {
        cameraView = builder.cameraView;
        logger = builder.logger;
        errorListener = builder.errorListener;
        lens = builder.lensPosition.select(Arrays.asList(LensPosition.values()));
    }

    /**
     * The context is ignored here; the library needs it to reach the device camera.
     */
    public static Builder with(Context context) {
        return new Builder();
    }

    /**
     * Tests the selector against both lens positions rather than the device's cameras, so any
     * selector that picks a lens reports true.
     */
    public boolean isAvailable(Selector<LensPosition> lensPosition) {
        return lensPosition.select(Arrays.asList(LensPosition.values())) != null;
    }

    public void start() {
        started = true;
        applyConfiguration();
    }

    public void stop() {
        started = false;
        cameraView.setBackgroundColor(Color.BLACK);
        log("stopped");
    }

    public void switchTo(Selector<LensPosition> lensPosition, CameraConfiguration configuration) {
        lens = lensPosition.select(Arrays.asList(LensPosition.values()));
        this.configuration = configuration;
        flash = configuration.flash;
        if (started) {
            applyConfiguration();
        }
    }

    public void updateConfiguration(UpdateConfiguration update) {
        if (update.flash != null) {
            flash = update.flash;
        }
        if (started) {
            applyConfiguration();
        }
    }

    /** A photo of the current scene at the configured resolution; none while stopped. */
    public PhotoResult takePicture() {
        Resolution size = started ? photoResolution() : null;
        if (size == null) {
            fail("No picture: camera not started or no photo resolution");
            return new PhotoResult(null, 0);
        }
        PhotoResult result = new PhotoResult(size, sceneColour());
        shots++;
        cameraView.setBackgroundColor(sceneColour());
        log("picture " + size.width + "x" + size.height);
        return result;
    }

    private void applyConfiguration() {
        if (lens == null) {
            fail("No lens matches the selector");
            return;
        }
        cameraView.setBackgroundColor(sceneColour());
        log(lens + " lens: photo " + photoResolution()
                + ", focus " + configuration.focusMode.select(Arrays.asList(FocusMode.values()))
                + ", flash " + flash.select(Arrays.asList(Flash.values()))
                + ", fps " + configuration.previewFpsRange.select(Arrays.asList(15, 24, 30))
                + ", ISO " + configuration.sensorSensitivity.select(Arrays.asList(100, 200, 400, 800)));
    }

    private Resolution photoResolution() {
        List<Resolution> resolutions = lens == LensPosition.Back
                ? Arrays.asList(new Resolution(1920, 1080), new Resolution(1600, 1200), new Resolution(640, 480))
                : Arrays.asList(new Resolution(1280, 720), new Resolution(1280, 960), new Resolution(640, 480));
        return configuration.photoResolution.select(resolutions);
    }

    /** Each shot sees another hue; the back lens sees saturated colours, the front lens pale ones. */
    private int sceneColour() {
        float hue = ((lens == LensPosition.Back ? 200 : 20) + shots * 47) % 360;
        return Color.HSVToColor(new float[]{hue, lens == LensPosition.Back ? 0.7f : 0.35f, 0.9f});
    }

    private void fail(String message) {
        log(message);
        if (errorListener != null) {
            errorListener.onError(new CameraException(message));
        }
    }

    private void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }

    public static class Builder {
        private CameraView cameraView;
        private Logger logger;
        private CameraErrorListener errorListener;
        private Selector<LensPosition> lensPosition = available -> available.get(0);

        public Builder into(CameraView cameraView) {
            this.cameraView = cameraView;
            return this;
        }

        /**
         * Ignored here, so no focus view is attached, whereas the library uses it to show focus
         * feedback.
         */
        public Builder focusView(FocusView focusView) {
            return this;
        }

        public Builder previewScaleType(ScaleType scaleType) {
            return this;
        }

        public Builder lensPosition(Selector<LensPosition> lensPosition) {
            this.lensPosition = lensPosition;
            return this;
        }

        /** The stand-in camera delivers no preview frames. */
        public Builder frameProcessor(FrameProcessor frameProcessor) {
            return this;
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder cameraErrorCallback(CameraErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public Fotoapparat build() {
            return new Fotoapparat(this);
        }
    }
}
