/*
 * Marks a row as a letter header (TYPE_SUBCATEGORY) or a receiver (TYPE_MEMBER).
 */
package dk.velberel.nemfoto.contentreceivers;

public enum ReceiverRecycleItemType {
    TYPE_SUBCATEGORY,
    TYPE_MEMBER
}
