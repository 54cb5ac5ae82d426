/*
 * Coarse media kind that decides how items are copied and shown.
 */
package dk.velberel.nemfoto.album;

public enum MediaType {
    VIDEO,
    PICTURE,
    AUDIO

}
