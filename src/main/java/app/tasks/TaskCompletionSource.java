/*
 * Holds the state of one task under a private lock: whether it is done or canceled, and its result
 * or exception. A ListenerQueue holds the listeners. Each setter marks the task complete under the
 * lock and then flushes the queue outside it, so listener code never runs while the lock is held.
 * Adding a listener after completion flushes at once.
 */
package app.tasks;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

/**
 * Write side of a {@link Task}: setResult, setException or setCanceled completes it and runs the
 * listeners added so far; listeners added later run at once.
 */
public class TaskCompletionSource<TResult> extends Task<TResult> {
    private final Object lock = new Object();
    private final ListenerQueue<TResult> listeners = new ListenerQueue<>();
    @GuardedBy("lock")
    private boolean complete;
    @GuardedBy("lock")
    private boolean canceled;
    @GuardedBy("lock")
    private TResult result;
    @GuardedBy("lock")
    private Exception exception;

    public void setResult(TResult result) {
        synchronized (this.lock) {
            this.result = result;
            this.complete = true;
        }
        this.listeners.flush(this);
    }

    public void setException(Exception exception) {
        synchronized (this.lock) {
            this.exception = exception;
            this.complete = true;
        }
        this.listeners.flush(this);
    }

    public void setCanceled() {
        synchronized (this.lock) {
            this.canceled = true;
            this.complete = true;
        }
        this.listeners.flush(this);
    }

    @Override
    public Task<TResult> addOnSuccessListener(Executor executor, ExceptionListener listener) {
        // The listener is wrapped in a FailureListener, so it is called only when the task failed,
        // not on success or cancellation.
        this.listeners.addListener(new FailureListener<>(ExecutorHelper.applyPolicy(executor), listener));
        flushIfComplete();
        return this;
    }

    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWith(Executor executor, Continuation<TResult, TContinuationResult> continuation) {
        TaskCompletionSource<TContinuationResult> next = new TaskCompletionSource<>();
        // The returned task is completed from this one by ContinuationListener; the tests show a
        // failure reaching it unwrapped and a cancellation skipping the continuation.
        this.listeners.addListener(new ContinuationListener<>(ExecutorHelper.applyPolicy(executor), continuation, next));
        flushIfComplete();
        return next;
    }

    /**
     * Covers listeners added after a setter has already flushed; without this they would never
     * run.
     */
    private void flushIfComplete() {
        synchronized (this.lock) {
            if (!this.complete) {
                return;
            }
        }
        this.listeners.flush(this);
    }

    @Override
    public Exception getException() {
        synchronized (this.lock) {
            return this.exception;
        }
    }

    @Override
    public TResult getResult() {
        // Checks in a fixed order: not complete, then canceled, then failed. Only a task passing
        // all three returns its result, which may be null.
        synchronized (this.lock) {
            if (!this.complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (this.canceled) {
                throw new CancellationException("Task is already canceled.");
            }
            if (this.exception != null) {
                throw new TaskRuntimeException(this.exception);
            }
            return this.result;
        }
    }

    @Override
    public boolean isCanceled() {
        synchronized (this.lock) {
            return this.canceled;
        }
    }

    @Override
    public boolean isComplete() {
        synchronized (this.lock) {
            return this.complete;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (this.lock) {
            // A null result still counts as success.
            return this.complete && !this.canceled && this.exception == null;
        }
    }
}
