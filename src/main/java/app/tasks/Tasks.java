/*
 * Static factories for Tasks backed by TaskCompletionSource.
 */
package app.tasks;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Tasks {

    public static <TResult> Task<TResult> callInBackground(Executor executor, Callable<TResult> callable) {
        // Preconditions.checkNotNull throws NullPointerException with these messages before
        // anything is scheduled.
        Preconditions.checkNotNull(executor, "Executor must not be null");
        Preconditions.checkNotNull(callable, "Callback must not be null");
        TaskCompletionSource<TResult> taskCompletionSource = new TaskCompletionSource<>();
        // The returned task completes later, on the executor's thread, when the CallableRunnable
        // finishes.
        executor.execute(new CallableRunnable(taskCompletionSource, callable));
        return taskCompletionSource;
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        TaskCompletionSource<TResult> taskCompletionSource = new TaskCompletionSource<>();
        // The task is already successful on return and holds the given result.
        taskCompletionSource.setResult(result);
        return taskCompletionSource;
    }
}
