/*
 * Provides two lazily built executors: a four-thread pool for network calls and a single thread
 * that runs disk tasks in order.
 */
package util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Background executors: network work runs on a shared pool, disk work on one thread in order.
 */
public final class AppExecutors {
    private static volatile AppExecutors instance;

    public final Executor networkIO;
    public final Executor diskIO;

    private AppExecutors() {
        // At most four network tasks run at once; further ones wait in the pool's queue.
        networkIO = Executors.newFixedThreadPool(4);
        // One thread, so disk tasks never overlap and finish in submission order.
        diskIO = Executors.newSingleThreadExecutor();
    }

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }
}
