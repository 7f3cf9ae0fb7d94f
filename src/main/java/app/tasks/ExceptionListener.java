package app.tasks;

/**
 * Hears the exception of a task that failed.
 */
public interface ExceptionListener {
    void onException(Exception e);
}
