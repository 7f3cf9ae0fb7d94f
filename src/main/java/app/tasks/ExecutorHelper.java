package app.tasks;

import java.util.concurrent.Executor;

/**
 * Passes executors handed to the Task API through the configured {@link ExecutorPolicy}.
 */
public final class ExecutorHelper {

    private static ExecutorPolicy policy = DefaultExecutorPolicy.instance;

    /**
     * Applies the executor policy to the supplied executor.
     *
     * @param executor the executor to apply the policy to
     * @return the same executor
     */
    public static Executor applyPolicy(Executor executor) {
        // Whatever the policy does, the caller always gets back the same instance.
        policy.apply(executor);
        return executor;
    }

    /**
     * Identity: returns its argument without consulting the policy.
     */
    static final Executor passThrough(Executor executor) {
        return executor;
    }

}
