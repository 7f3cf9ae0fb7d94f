package app.tasks;

import java.util.concurrent.Executor;

/**
 * Leaves the executor as it is.
 */
final class DefaultExecutorPolicy implements ExecutorPolicy {
    static final DefaultExecutorPolicy instance = new DefaultExecutorPolicy();

    @Override
    public final void apply(Executor executor) {
    }
}
