package dk.velberel.nemfoto.compressor.video;

import java.util.List;

/**
 * Called on the main thread by VideoCompressorTask.
 */
public interface TaskCompleteCallback {

    /**
     * Called before the conversion starts.
     */
    void doingInBackground();

    /**
     * Receives the output paths of the videos that were converted.
     */
    void taskCompleteDone(List<String> completedPaths);
}
