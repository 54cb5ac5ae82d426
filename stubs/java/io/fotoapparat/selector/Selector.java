// Stand-in for Fotoapparat's selectors: picks one of the values a lens offers, or null if none fits.
package io.fotoapparat.selector;

import java.util.List;

public interface Selector<T> {
    T select(List<T> available);
}
