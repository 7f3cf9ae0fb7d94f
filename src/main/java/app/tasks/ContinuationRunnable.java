package app.tasks;

final class ContinuationRunnable implements Runnable {
    private final ContinuationListener listener;
    private final Task task;

    ContinuationRunnable(ContinuationListener continuationListener, Task task) {
        this.listener = continuationListener;
        this.task = task;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object then;
        // Cancellation carries through to the next task without calling the continuation.
        if (this.task.isCanceled()) {
            this.listener.source.setCanceled();
            return;
        }
        try {
            then = this.listener.continuation.then(this.task);
        } catch (TaskRuntimeException e2) {
            // The wrapper is unwrapped so the next task fails with the original cause; a cause
            // that is not an Exception keeps the wrapper.
            if (e2.getCause() instanceof Exception) {
                this.listener.source.setException((Exception) e2.getCause());
                return;
            }
            this.listener.source.setException(e2);
            return;
        } catch (Exception e3) {
            this.listener.source.setException(e3);
            return;
        }
        // Reached only when then returned normally.
        this.listener.source.setResult(then);
    }
}
