/*
 * Exercises the task API. Background calls settle a task with a value or an exception.
 * Continuations chain results and pass failures or cancellation on. Failure listeners ignore
 * success and cancellation and still run when added after completion. An unfinished task refuses
 * its result.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TasksTest {
    /**
     * Runs each runnable on the calling thread, so listeners and continuations finish before the
     * next line.
     */
    private static final Executor DIRECT = Runnable::run;

    @Test
    public void callableValueOrExceptionCompletesTheTask() throws InterruptedException {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        CountDownLatch failed = new CountDownLatch(1);
        Task<String> value = Tasks.callInBackground(executor, () -> "done");
        IOException problem = new IOException("no disk");
        Task<String> failure = Tasks.<String>callInBackground(executor, () -> {
            throw problem;
        }).addOnSuccessListener(DIRECT, e -> failed.countDown());
        // Waits for the failure to be heard before checking, since both callables run on the
        // executor's thread.
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        executor.shutdown();
        assertTrue(value.isSuccessful());
        assertEquals("done", value.getResult());
        assertFalse(failure.isSuccessful());
        assertSame(problem, failure.getException());
        // getResult wraps the failure in TaskRuntimeException, with the original as its cause.
        TaskRuntimeException thrown = assertThrows(TaskRuntimeException.class, failure::getResult);
        assertSame(problem, thrown.getCause());
        // A null executor is refused with NullPointerException.
        assertThrows(NullPointerException.class, () -> Tasks.callInBackground(null, () -> 1));
    }

    @Test
    public void continuationsChainValuesAndPassFailuresOnUnwrapped() {
        // forResult is already complete, so the continuation runs at once: 21 * 2 = 42.
        Task<Integer> doubled = Tasks.forResult(21).continueWith(DIRECT, task -> task.getResult() * 2);
        assertEquals(Integer.valueOf(42), doubled.getResult());
        TaskCompletionSource<Integer> source = new TaskCompletionSource<>();
        Task<Integer> next = source.continueWith(DIRECT, task -> task.getResult() + 1);
        IllegalStateException problem = new IllegalStateException("broken");
        // The continuation would throw from getResult, yet next holds the original exception
        // rather than a wrapper.
        source.setException(problem);
        assertSame(problem, next.getException());
    }

    @Test
    public void cancellationCarriesOnWithoutTheContinuation() {
        TaskCompletionSource<Integer> source = new TaskCompletionSource<>();
        List<Integer> called = new ArrayList<>();
        Task<Integer> next = source.continueWith(DIRECT, task -> {
            called.add(1);
            return 1;
        });
        source.setCanceled();
        // Cancellation passes to the next task without running the continuation.
        assertTrue(next.isCanceled());
        assertTrue(called.isEmpty());
        assertThrows(CancellationException.class, next::getResult);
    }

    @Test
    public void failureListenerHearsFailuresOnlyEvenWhenAddedLate() {
        List<Exception> heard = new ArrayList<>();
        Tasks.forResult("fine").addOnSuccessListener(DIRECT, heard::add);
        TaskCompletionSource<String> canceled = new TaskCompletionSource<>();
        canceled.setCanceled();
        // Added after cancellation, the listener still hears nothing.
        canceled.addOnSuccessListener(DIRECT, heard::add);
        assertTrue(heard.isEmpty());
        TaskCompletionSource<String> failed = new TaskCompletionSource<>();
        Exception problem = new Exception("late");
        failed.setException(problem);
        // Added after the failure, the listener runs at once with that exception.
        failed.addOnSuccessListener(DIRECT, heard::add);
        assertEquals(List.of(problem), heard);
    }

    @Test
    public void resultOfAnUnfinishedTaskIsRefused() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        assertFalse(source.isComplete());
        // Before completion there is no exception, and getResult throws IllegalStateException.
        assertNull(source.getException());
        assertThrows(IllegalStateException.class, source::getResult);
    }
}
