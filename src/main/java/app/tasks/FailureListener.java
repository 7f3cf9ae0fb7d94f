package app.tasks;

import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

final class FailureListener<TResult> implements OnCompleteListener<TResult> {
    private final Executor executor;
    @GuardedBy("lock")
    ExceptionListener listener;
    final Object lock = new Object();

    public FailureListener(Executor executor, ExceptionListener exceptionListener) {
        this.executor = executor;
        this.listener = exceptionListener;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // Only failed tasks reach the listener; success and cancellation are ignored.
        if (task.isSuccessful() || task.isCanceled()) {
            return;
        }
        // Skips scheduling when no listener is set; FailureNotifier checks again because the field
        // may change before it runs.
        synchronized (this.lock) {
            if (this.listener == null) {
                return;
            }
        }
        this.executor.execute(new FailureNotifier(this, task));
    }
}
