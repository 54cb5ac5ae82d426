// Stand-in for Fotoapparat's resolution transformer functions.
package io.fotoapparat.result.transformer;

import io.fotoapparat.parameter.Resolution;

public final class ResolutionTransformersKt {

    private ResolutionTransformersKt() {
    }

    public static ResolutionTransformer scaled(float scaleFactor) {
        return input -> new Resolution(Math.round(input.width * scaleFactor), Math.round(input.height * scaleFactor));
    }
}
