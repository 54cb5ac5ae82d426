/*
 * Orders recipients by the integer rank that a caller-supplied map gives each recipient type, so a
 * list sorted with it is grouped by type in that chosen order.
 */
package dk.velberel.nemfoto.task;

import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientType;

import java.util.Comparator;
import java.util.Map;

public class TaskItemComparator implements Comparator<RecipientModel> {

    public Map<RecipientType, Integer> sortOrder;

    public TaskItemComparator(Map<RecipientType, Integer> sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(RecipientModel o1, RecipientModel o2) {
        // Every type compared must have a map entry, because a missing one makes get return null
        // and the compareTo or its unboxing throws. Example: if type A maps to 0 and B to 1, an A
        // recipient sorts before a B one.
        return sortOrder.get(o1.getRecipientType()).compareTo(sortOrder.get(o2.getRecipientType()));
    }
}
