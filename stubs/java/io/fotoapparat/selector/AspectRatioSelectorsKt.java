// Stand-in for Fotoapparat's aspect ratio selector functions.
package io.fotoapparat.selector;

import java.util.ArrayList;
import java.util.List;

import io.fotoapparat.parameter.Resolution;

public final class AspectRatioSelectorsKt {

    private AspectRatioSelectorsKt() {
    }

    /** Lets the given selector choose among the 4:3 resolutions only. */
    public static Selector<Resolution> standardRatio(Selector<Resolution> selector) {
        return available -> {
            List<Resolution> standard = new ArrayList<>();
            for (Resolution resolution : available) {
                if (Math.abs(resolution.width * 3 - resolution.height * 4) <= resolution.height / 100) {
                    standard.add(resolution);
                }
            }
            return selector.select(standard);
        };
    }
}
