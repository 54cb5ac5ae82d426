/*
 * Carries a list of ReceiverItem together with the ReceiverType those items belong to.
 */
package dk.velberel.nemfoto.contentreceivers;

import dk.velberel.nemfoto.ReceiverType;

import java.util.List;

public class ReceiverItemListEvent {

    public List<ReceiverItem> receiverItems;
    public ReceiverType type;

    public ReceiverItemListEvent(List<ReceiverItem> receiverItems, ReceiverType type) {
        this.receiverItems = receiverItems;
        this.type = type;
    }

    public List<ReceiverItem> getReceiverItems() {
        return receiverItems;
    }

    public ReceiverType getType() {
        return type;
    }

    /**
     * This constructor leaves type null, so callers of getType must handle a missing type.
     */
    public ReceiverItemListEvent(List<ReceiverItem> receiverItems) {
        this.receiverItems = receiverItems;
    }
}
