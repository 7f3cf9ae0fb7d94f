/*
 * Runs a Callable on whatever thread executes it. It completes the paired TaskCompletionSource
 * with the call's value, or with the Exception the call throws.
 */
package app.tasks;

import java.util.concurrent.Callable;

final class CallableRunnable implements Runnable {
    private final Callable callable;
    private final TaskCompletionSource result;

    CallableRunnable(TaskCompletionSource taskCompletionSource, Callable callable) {
        this.result = taskCompletionSource;
        this.callable = callable;
    }

    @Override
    public final void run() {
        try {
            this.result.setResult(this.callable.call());
        } catch (Exception e) {
            this.result.setException(e);
        }
    }
}
