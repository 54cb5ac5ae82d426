// Stand-in for Fotoapparat's preview frame processor.
package io.fotoapparat.preview;

public interface FrameProcessor {
    void process(Frame frame);
}
