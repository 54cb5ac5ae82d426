/*
 * Whether a picture is published as a portrait or as a theme.
 */
package dk.velberel.nemfoto;

public enum PicturePublishType {
    Portrait,
    Theme
}
