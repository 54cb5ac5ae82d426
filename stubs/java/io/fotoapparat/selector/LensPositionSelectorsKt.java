// Stand-in for Fotoapparat's lens position selector functions.
package io.fotoapparat.selector;

import io.fotoapparat.parameter.LensPosition;

public final class LensPositionSelectorsKt {

    private LensPositionSelectorsKt() {
    }

    public static Selector<LensPosition> back() {
        return SelectorsKt.single(LensPosition.Back);
    }

    public static Selector<LensPosition> front() {
        return SelectorsKt.single(LensPosition.Front);
    }
}
