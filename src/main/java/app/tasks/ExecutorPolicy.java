package app.tasks;

import java.util.concurrent.Executor;

/**
 * Applied to every executor handed to the Task API.
 */
interface ExecutorPolicy {
    void apply(Executor executor);
}
