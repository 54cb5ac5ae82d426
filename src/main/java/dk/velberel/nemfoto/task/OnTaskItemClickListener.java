/*
 * Callback that receives the ReceiverItem an item click refers to.
 */
package dk.velberel.nemfoto.task;

import dk.velberel.nemfoto.contentreceivers.ReceiverItem;

public interface OnTaskItemClickListener {

    void onTaskItemClick(ReceiverItem item);
}
