// Stand-in for Fotoapparat's focus modes.
package io.fotoapparat.parameter;

public enum FocusMode {
    Fixed, Auto, ContinuousFocusPicture
}
