/*
 * Serializable holder that pairs a list of recipients with the kind of task they belong to. The
 * adapter reads the list for its row count and rows, and the getter hands out the stored list
 * itself rather than a copy.
 */
package dk.velberel.nemfoto.task;

import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;

import java.io.Serializable;
import java.util.List;

public class TaskModel implements Serializable {

    /**
     * Java serialization of a TaskModel only succeeds if this list and each RecipientModel in it
     * are serializable too.
     */
    public List<RecipientModel> recipientItems;
    public TaskType taskType;

    public TaskModel(List<RecipientModel> recipientItems, TaskType taskType) {
        this.recipientItems = recipientItems;
        this.taskType = taskType;
    }

    public List<RecipientModel> getRecipientItems() {
        return recipientItems;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public void setRecipientItems(List<RecipientModel> recipientItems) {
        this.recipientItems = recipientItems;
    }

    public void setTaskType(TaskType taskType) {
        this.taskType = taskType;
    }
}
