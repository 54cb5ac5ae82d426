package dk.velberel.nemfoto;

/**
 * Absolute path and size in bytes of a file the app has just written.
 */
public class FileMetaDtm {

    public String path;
    public long size;

    public FileMetaDtm(String path, long size) {
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
