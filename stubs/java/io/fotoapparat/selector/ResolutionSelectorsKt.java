// Stand-in for Fotoapparat's resolution selector functions.
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Resolution;

public final class ResolutionSelectorsKt {

    private ResolutionSelectorsKt() {
    }

    /** The resolution with the most pixels. */
    public static Selector<Resolution> highestResolution() {
        return available -> {
            Resolution best = null;
            for (Resolution resolution : available) {
                if (best == null || resolution.width * resolution.height > best.width * best.height) {
                    best = resolution;
                }
            }
            return best;
        };
    }
}
