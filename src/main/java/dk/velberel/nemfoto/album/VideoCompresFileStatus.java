/*
 * Holds the outcome of compressing one video, namely its input path, its output path and a success
 * flag, all set by the constructor and read through the getters.
 */
package dk.velberel.nemfoto.album;

public class VideoCompresFileStatus {

    public String inPath;
    public String outPath;
    public boolean compressSuccessful;

    public VideoCompresFileStatus(String inPath, String outPath, boolean compressSuccessful) {
        this.inPath = inPath;
        this.outPath = outPath;
        this.compressSuccessful = compressSuccessful;
    }

    public String getInPath() {
        return inPath;
    }

    public String getOutPath() {
        return outPath;
    }

    public boolean isCompressSuccessful() {
        return compressSuccessful;
    }

}
