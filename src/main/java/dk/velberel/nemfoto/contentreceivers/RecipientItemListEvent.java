/*
 * Carries a list of recipient models; the getter returns the same list reference it was built
 * with.
 */
package dk.velberel.nemfoto.contentreceivers;

import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;

import java.util.List;

public class RecipientItemListEvent {
    public List<RecipientModel> receiverItems;

    /**
     * The receiverType argument is not stored.
     */
    public RecipientItemListEvent(List<RecipientModel> items, ReceiverType receiverType) {
        this.receiverItems = items;
    }

    public RecipientItemListEvent(List<RecipientModel> recipientItems) {
        this.receiverItems = recipientItems;
    }

    public List<RecipientModel> getRecipientItems() {
        return receiverItems;
    }
}
