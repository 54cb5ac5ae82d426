// Stand-in for Fotoapparat's lens positions.
package io.fotoapparat.parameter;

public enum LensPosition {
    Back, Front
}
