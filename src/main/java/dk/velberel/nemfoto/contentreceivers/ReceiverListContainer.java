/*
 * Holds one receiver list per ReceiverType plus a list of album items, and routes appends, clears,
 * replacements and reads to the right list with a switch on the type. A Recipient append falls
 * through to the PortraitReceivers case, so each recipient also lands in the portrait list, while
 * clearing or replacing recipients leaves the portrait list as it is. Getters hand out the live
 * lists, so a caller that changes them changes this container.
 */
package dk.velberel.nemfoto.contentreceivers;

import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.album.AlbumItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReceiverListContainer {
    public List<ReceiverItem> tagItems = new ArrayList<>();
    public List<ReceiverItem> recipientItems = new ArrayList<>();
    /**
     * Starts null, unlike the other lists, so it must be given a list through clearReceiverItems
     * or setRecieverItems before any Recipient or PortraitReceivers append.
     */
    public List<ReceiverItem> portraitReceiverItems;
    public List<ReceiverItem> childItems = new ArrayList<>();
    public List<AlbumItem> albumItems = new ArrayList<>();

    public void appendReceiverItem(ReceiverType type, ReceiverItem receiverItem) {
        switch (type) {
            case Tag:
                // List.equals compares contents, so any empty list, including an immutable one
                // passed to setRecieverItems, is swapped for a new ArrayList before add.
                if (tagItems.equals(Collections.emptyList())) {
                    tagItems = new ArrayList<>();
                }
                tagItems.add(receiverItem);
                break;
            case Recipient:
                if (recipientItems.equals(Collections.emptyList())) {
                    recipientItems = new ArrayList<>();
                }
                recipientItems.add(receiverItem);
                // recipients are also added to the portrait receivers
            case PortraitReceivers:
                if (portraitReceiverItems.equals(Collections.emptyList())) {
                    portraitReceiverItems = new ArrayList<>();
                }
                portraitReceiverItems.add(receiverItem);
                break;
            case Children:
                if (childItems.equals(Collections.emptyList())) {
                    childItems = new ArrayList<>();
                }
                childItems.add(receiverItem);
                break;
        }
    }

    public void appendReceiverItems(ReceiverType type, List<ReceiverItem> receiverItems) {
        switch (type) {
            case Tag:
                // No empty-list swap here, so each target list must accept addAll, including a
                // list stored as is by setRecieverItems.
                tagItems.addAll(receiverItems);
                break;
            case Recipient:
                recipientItems.addAll(receiverItems);
                // recipients are also added to the portrait receivers
            case PortraitReceivers:
                portraitReceiverItems.addAll(receiverItems);
                break;
            case Children:
                childItems.addAll(receiverItems);
                break;
        }
    }

    public void clearReceiverItems(ReceiverType type) {
        switch (type) {
            case Tag:
                tagItems = new ArrayList<>();
                break;
            case Recipient:
                recipientItems = new ArrayList<>();
                break;
            case PortraitReceivers:
                portraitReceiverItems = new ArrayList<>();
                break;
            case Children:
                childItems = new ArrayList<>();
                break;
        }
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setRecieverItems(ReceiverType type, List<ReceiverItem> receiverItems) {
        switch (type) {
            case Tag:
                tagItems = receiverItems;
                break;
            case Recipient:
                recipientItems = receiverItems;
                break;
            case PortraitReceivers:
                portraitReceiverItems = receiverItems;
                break;
            case Children:
                childItems = receiverItems;
                break;
        }
    }

    public void setAlbumItems(List<AlbumItem> albumItems) {
        this.albumItems = albumItems;
    }

    public List<ReceiverItem> getRecieverItems(ReceiverType type) {
        switch (type) {
            case Tag:
                return tagItems;
            case Recipient:
                return recipientItems;
            case PortraitReceivers:
                return portraitReceiverItems;
            case Children:
                return childItems;
        }
        // Any ReceiverType not listed above gives null.
        return null;
    }

    public List<AlbumItem> getAlbumItems() {
        // Same empty-list swap as appendReceiverItem, so callers get a list they can add to.
        if (this.albumItems.equals(Collections.emptyList())) {
            this.albumItems = new ArrayList<>();
        }
        return this.albumItems;
    }

    public void appendAlbumItems(List<AlbumItem> albumItems) {
        // Appends to whatever list setAlbumItems last stored, which must accept addAll.
        this.albumItems.addAll(albumItems);
    }
}
