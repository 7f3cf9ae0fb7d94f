package app.tasks;

import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

final class SuccessListener<TResult> implements OnCompleteListener<TResult> {
    private final Executor executor;
    @GuardedBy("mLock")
    ExceptionListener listener;
    final Object lock = new Object();

    public SuccessListener(Executor executor, ExceptionListener exceptionListener) {
        this.executor = executor;
        this.listener = exceptionListener;
    }

    @Override // app.tasks.OnCompleteListener
    public final void onComplete(Task<TResult> task) {
        // Only failed tasks reach the listener; success and cancellation are ignored.
        if (task.isSuccessful() || task.isCanceled()) {
            return;
        }
        // Skips scheduling when no listener is set; SuccessNotifier checks again because the field
        // may change before it runs.
        synchronized (this.lock) {
            if (this.listener == null) {
                return;
            }
        }
        this.executor.execute(new SuccessNotifier(this, task));
    }
}
