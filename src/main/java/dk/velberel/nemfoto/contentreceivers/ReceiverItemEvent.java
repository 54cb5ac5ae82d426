/*
 * Bundles a single ReceiverItem with its ReceiverType so the two travel together as one object.
 */
package dk.velberel.nemfoto.contentreceivers;

import dk.velberel.nemfoto.ReceiverType;

public class ReceiverItemEvent {

    public ReceiverItem receiverItem;
    public ReceiverType type;

    public ReceiverItemEvent(ReceiverItem receiverItem, ReceiverType type) {
        this.receiverItem = receiverItem;
        this.type = type;
    }

    public ReceiverItem getReceiverItem() {
        return receiverItem;
    }

    public ReceiverType getType() {
        return type;
    }
}
