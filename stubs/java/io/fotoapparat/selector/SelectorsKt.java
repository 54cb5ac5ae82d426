// Stand-in for Fotoapparat's selector combinators.
package io.fotoapparat.selector;

import java.util.Collections;

public final class SelectorsKt {

    private SelectorsKt() {
    }

    /** The first selector's choice that is not null. */
    @SafeVarargs
    public static <T> Selector<T> firstAvailable(Selector<T>... selectors) {
        return available -> {
            for (Selector<T> selector : selectors) {
                T value = selector.select(available);
                if (value != null) {
                    return value;
                }
            }
            return null;
        };
    }

    static <T> Selector<T> single(T value) {
        return available -> available.contains(value) ? value : null;
    }

    static <T extends Comparable<T>> Selector<T> highest() {
        return available -> available.isEmpty() ? null : Collections.max(available);
    }
}
