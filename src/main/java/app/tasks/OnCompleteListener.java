package app.tasks;

/**
 * Called once when a task completes, whatever its outcome.
 */
interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
