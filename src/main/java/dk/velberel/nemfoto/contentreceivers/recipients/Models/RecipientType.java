/*
 * Lists the recipient kinds that RecipientModel maps to localized category titles.
 */
package dk.velberel.nemfoto.contentreceivers.recipients.Models;

public enum RecipientType {
    EntreNet,
    child,
    employee,
    RoomItem,
    GroupItem,
    boardmember,
    BusItem,
    ResourceItem, //Resource
    LocationItem,
    Other, //Resources
    EvacuationLocationItem,
    TripItem //Excursion
}
