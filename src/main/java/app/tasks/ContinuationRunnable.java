/*
 * Executes one Continuation for a finished task and completes the listener's source with its
 * value, its exception, or a cancellation.
 */
package app.tasks;

final class ContinuationRunnable implements Runnable {
    private final ContinuationListener listener;
    private final Task task;

    ContinuationRunnable(ContinuationListener continuationListener, Task task) {
        this.listener = continuationListener;
        this.task = task;
    }

    @Override
    public final void run() {
        Object then;
        // A canceled input cancels the continuation without calling then.
        if (this.task.isCanceled()) {
            this.listener.source.setCanceled();
            return;
        }
        try {
            then = this.listener.continuation.then(this.task);
        } catch (TaskRuntimeException e) {
            // Unwraps a TaskRuntimeException so the source holds its cause when that cause is an
            // Exception; otherwise the wrapper itself is stored.
            if (e.getCause() instanceof Exception) {
                this.listener.source.setException((Exception) e.getCause());
                return;
            }
            this.listener.source.setException(e);
            return;
        } catch (Exception e) {
            this.listener.source.setException(e);
            return;
        }
        this.listener.source.setResult(then);
    }
}
