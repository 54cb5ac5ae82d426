// Stand-in for Fotoapparat's preview scale types.
package io.fotoapparat.parameter;

public enum ScaleType {
    CenterCrop
}
