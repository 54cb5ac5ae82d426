// Stand-in for Fotoapparat's sensor sensitivity selector functions (a sensitivity is an ISO value).
package io.fotoapparat.selector;

public final class SensorSensitivitySelectorsKt {

    private SensorSensitivitySelectorsKt() {
    }

    public static Selector<Integer> highestSensorSensitivity() {
        return SelectorsKt.highest();
    }
}
