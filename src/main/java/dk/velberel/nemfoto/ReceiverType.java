/*
 * Kinds of receiver; the portrait flow uses Recipient and PortraitReceivers.
 */
package dk.velberel.nemfoto;

public enum ReceiverType {
    Tag,
    Recipient,
    Children,
    PortraitReceivers
}
