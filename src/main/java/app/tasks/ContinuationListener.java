/*
 * Completion listener for a source task. When that task finishes, it hands a ContinuationRunnable
 * to the given executor, so the Continuation runs there and its outcome completes the
 * TaskCompletionSource.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class ContinuationListener<TResult, TContinuationResult> implements OnCompleteListener<TResult> {
    final Continuation<TResult, TContinuationResult> continuation;
    private final Executor executor;
    final TaskCompletionSource<TContinuationResult> source;

    public ContinuationListener(Executor executor, Continuation<TResult, TContinuationResult> continuation, TaskCompletionSource<TContinuationResult> taskCompletionSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.source = taskCompletionSource;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // The continuation runs on the executor, not on the thread that reports completion.
        this.executor.execute(new ContinuationRunnable(this, task));
    }
}
