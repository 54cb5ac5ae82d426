/*
 * Finer item category, set beside MediaType by AlbumItem.
 */
package dk.velberel.nemfoto.album;

public enum MediaCategoryType {
    Image,
    Video,
    PhotoSound,
    Audio
}
