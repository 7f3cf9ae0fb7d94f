package app.tasks;

final class FailureNotifier implements Runnable {
    private final FailureListener listener;
    private final Task task;

    FailureNotifier(FailureListener failureListener, Task task) {
        this.listener = failureListener;
        this.task = task;
    }

    @Override
    public final void run() {
        // Reads the listener under the same lock FailureListener uses, so a listener set to null
        // after scheduling is skipped.
        synchronized (this.listener.lock) {
            ExceptionListener exceptionListener = this.listener.listener;
            if (exceptionListener != null) {
                exceptionListener.onException(this.task.getException());
            }
        }
    }
}
