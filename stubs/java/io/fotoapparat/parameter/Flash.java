// Stand-in for Fotoapparat's flash modes.
package io.fotoapparat.parameter;

public enum Flash {
    Off, AutoFlash, AutoRedEye, Torch
}
