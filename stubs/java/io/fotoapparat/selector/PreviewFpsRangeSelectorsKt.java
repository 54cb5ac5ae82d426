// Stand-in for Fotoapparat's preview frame rate selector functions (a rate is frames per second).
package io.fotoapparat.selector;

public final class PreviewFpsRangeSelectorsKt {

    private PreviewFpsRangeSelectorsKt() {
    }

    public static Selector<Integer> highestFps() {
        return SelectorsKt.highest();
    }
}
