/*
 * Holds completion listeners in arrival order and delivers a finished Task to each of them,
 * removing each one as it is called.
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.annotation.concurrent.GuardedBy;

final class ListenerQueue<TResult> {
    @GuardedBy("lock")
    private boolean flushing;
    @GuardedBy("lock")
    private Queue<OnCompleteListener<TResult>> listeners;
    private final Object lock = new Object();

    public final void flush(Task<TResult> task) {
        synchronized (this.lock) {
            // Returns when nothing was ever added or another thread is already draining; that
            // thread also picks up listeners added meanwhile.
            if (this.listeners == null || this.flushing) {
                return;
            }
            this.flushing = true;
        }
        while (true) {
            OnCompleteListener<TResult> listener;
            // Each poll takes the lock, but onComplete runs outside it, so a listener may call
            // addListener during the callback and other threads are not blocked.
            synchronized (this.lock) {
                listener = this.listeners.poll();
                if (listener == null) {
                    this.flushing = false;
                    return;
                }
            }
            listener.onComplete(task);
        }
    }

    /**
     * A listener added after the queue has been drained runs only on the next flush call.
     */
    public final void addListener(OnCompleteListener<TResult> onCompleteListener) {
        synchronized (this.lock) {
            if (this.listeners == null) {
                this.listeners = new ArrayDeque<>();
            }
            this.listeners.add(onCompleteListener);
        }
    }
}
