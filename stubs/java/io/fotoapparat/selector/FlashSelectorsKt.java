// Stand-in for Fotoapparat's flash selector functions.
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Flash;

public final class FlashSelectorsKt {

    private FlashSelectorsKt() {
    }

    public static Selector<Flash> autoRedEye() {
        return SelectorsKt.single(Flash.AutoRedEye);
    }

    public static Selector<Flash> autoFlash() {
        return SelectorsKt.single(Flash.AutoFlash);
    }

    public static Selector<Flash> torch() {
        return SelectorsKt.single(Flash.Torch);
    }

    public static Selector<Flash> off() {
        return SelectorsKt.single(Flash.Off);
    }
}
