// Stand-in for Fotoapparat's resolution transformer: maps a photo's size to the size wanted.
package io.fotoapparat.result.transformer;

import io.fotoapparat.parameter.Resolution;

public interface ResolutionTransformer {
    Resolution transform(Resolution input);
}
