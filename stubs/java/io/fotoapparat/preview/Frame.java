// Stand-in for Fotoapparat's preview frame; the stand-in camera delivers none.
package io.fotoapparat.preview;

public class Frame {
}
