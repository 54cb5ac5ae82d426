// Stand-in for Fotoapparat's logger.
package io.fotoapparat.log;

public interface Logger {
    void log(String message);
}
