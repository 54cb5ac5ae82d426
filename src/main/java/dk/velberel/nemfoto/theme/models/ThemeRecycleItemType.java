/*
 * Marks whether a theme list row is a regular theme entry or a header.
 */
package dk.velberel.nemfoto.theme.models;

public enum ThemeRecycleItemType {
    TYPE_ITEM, TYPE_HEADDER
}
