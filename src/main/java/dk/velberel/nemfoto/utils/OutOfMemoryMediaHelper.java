package dk.velberel.nemfoto.utils;

/**
 * Set when preparing media for upload ran out of memory, so the failure message can say so.
 * Readers reset it after use.
 */
public class OutOfMemoryMediaHelper {

    public static boolean wasOutOfMemoryException = false;
}
