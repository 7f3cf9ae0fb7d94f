package app.tasks;

final class SuccessNotifier implements Runnable {
    private final SuccessListener listener;
    private final Task task;

    SuccessNotifier(SuccessListener successListener, Task task) {
        this.listener = successListener;
        this.task = task;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Reads the listener under the same lock SuccessListener uses, so a listener set to null
        // after scheduling is skipped.
        synchronized (this.listener.lock) {
            ExceptionListener exceptionListener = this.listener.listener;
            if (exceptionListener != null) {
                exceptionListener.onException(this.task.getException());
            }
        }
    }
}
