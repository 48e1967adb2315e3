/* Stand-in for the platform's thread pools: one daemon pool; a task whose name is queued or running is dropped. */
package kd.bos.threads;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPools {
    private static final Set<String> NAMES = ConcurrentHashMap.newKeySet();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "ThreadPools");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadPools() {
    }

    public static void executeOnce(String name, Runnable task) {
        if (!NAMES.add(name)) {
            return;
        }
        POOL.execute(() -> {
            try {
                task.run();
            } finally {
                NAMES.remove(name);
            }
        });
    }
}
