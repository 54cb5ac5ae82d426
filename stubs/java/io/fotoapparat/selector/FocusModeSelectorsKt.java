// Stand-in for Fotoapparat's focus mode selector functions.
package io.fotoapparat.selector;

import io.fotoapparat.parameter.FocusMode;

public final class FocusModeSelectorsKt {

    private FocusModeSelectorsKt() {
    }

    public static Selector<FocusMode> continuousFocusPicture() {
        return SelectorsKt.single(FocusMode.ContinuousFocusPicture);
    }

    public static Selector<FocusMode> autoFocus() {
        return SelectorsKt.single(FocusMode.Auto);
    }

    public static Selector<FocusMode> fixed() {
        return SelectorsKt.single(FocusMode.Fixed);
    }
}
