/*
 * Kinds of task a TaskModel can carry; the tasks screen builds only TASK_PROFILE_PHOTO models.
 */
package dk.velberel.nemfoto.task;

public enum TaskType {
    TASK_PROFILE_PHOTO,
    TASK_REMIND_TAKE_CHILD_PHOTO
}
