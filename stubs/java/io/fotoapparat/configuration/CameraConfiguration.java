// Stand-in for Fotoapparat's camera configuration: the selectors a lens is opened with.
package io.fotoapparat.configuration;

import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.selector.Selector;

import static io.fotoapparat.selector.FlashSelectorsKt.off;
import static io.fotoapparat.selector.FocusModeSelectorsKt.fixed;
import static io.fotoapparat.selector.PreviewFpsRangeSelectorsKt.highestFps;
import static io.fotoapparat.selector.ResolutionSelectorsKt.highestResolution;
import static io.fotoapparat.selector.SensorSensitivitySelectorsKt.highestSensorSensitivity;

public class CameraConfiguration {

    public final Selector<Resolution> photoResolution;
    public final Selector<FocusMode> focusMode;
    public final Selector<Flash> flash;
    public final Selector<Integer> previewFpsRange;
    public final Selector<Integer> sensorSensitivity;

    private CameraConfiguration(Builder builder) {
        photoResolution = builder.photoResolution;
        focusMode = builder.focusMode;
        flash = builder.flash;
        previewFpsRange = builder.previewFpsRange;
        sensorSensitivity = builder.sensorSensitivity;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Selector<Resolution> photoResolution = highestResolution();
        /**
         * Defaults to fixed focus, whereas the library's default tries continuous picture focus,
         * then auto, then fixed.
         */
        private Selector<FocusMode> focusMode = fixed();
        private Selector<Flash> flash = off();
        private Selector<Integer> previewFpsRange = highestFps();
        /**
         * Defaults to the highest sensitivity, whereas the library leaves sensitivity unset unless
         * one is chosen.
         */
        private Selector<Integer> sensorSensitivity = highestSensorSensitivity();

        public Builder photoResolution(Selector<Resolution> selector) {
            photoResolution = selector;
            return this;
        }

        public Builder focusMode(Selector<FocusMode> selector) {
            focusMode = selector;
            return this;
        }

        public Builder flash(Selector<Flash> selector) {
            flash = selector;
            return this;
        }

        public Builder previewFpsRange(Selector<Integer> selector) {
            previewFpsRange = selector;
            return this;
        }

        public Builder sensorSensitivity(Selector<Integer> selector) {
            sensorSensitivity = selector;
            return this;
        }

        /** The stand-in camera delivers no preview frames. */
        public Builder frameProcessor(FrameProcessor frameProcessor) {
            return this;
        }

        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
