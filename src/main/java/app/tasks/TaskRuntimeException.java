package app.tasks;

/**
 * Thrown by getResult of a failed task; the cause is the task's exception.
 */
public final class TaskRuntimeException extends RuntimeException {
    TaskRuntimeException(Exception cause) {
        super(cause);
    }
}
