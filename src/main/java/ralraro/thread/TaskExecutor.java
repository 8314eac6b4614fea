/*
 * Holds one process-wide cached thread pool: a task runs on an idle thread if one exists,
 * otherwise on a new thread, with no upper bound. Threads are daemons named Wns.Task.1, Wns.Task.2
 * and so on.
 */
package ralraro.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The client's shared pool for slow background work (config updates, probes, uploads).
 */
public final class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "Wns.Task." + count.incrementAndGet());
            // Daemon threads do not keep the JVM running.
            t.setDaemon(true);
            return t;
        }
    });

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
