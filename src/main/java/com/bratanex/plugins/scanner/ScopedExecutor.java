package com.bratanex.plugins.scanner;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs tasks on the wrapped executor until shutdown(); a task still queued then, or handed in
 * later, is dropped.
 */
public class ScopedExecutor implements Executor {
    private final Executor executor;
    private final AtomicBoolean shutdown = new AtomicBoolean();

    public ScopedExecutor(@NonNull Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(@NonNull final Runnable command) {
        // Checked here so nothing is queued on the wrapped executor after shutdown.
        if (shutdown.get()) {
            return;
        }
        executor.execute(() -> {
            // Checked again when the task runs, which drops tasks queued before shutdown.
            if (shutdown.get()) {
                return;
            }
            command.run();
        });
    }

    public void shutdown() {
        // Tasks already running are not stopped, and the wrapped executor itself is not shut down.
        shutdown.set(true);
    }
}
