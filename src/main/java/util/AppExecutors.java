package util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background executors: network work runs on a shared pool, disk work on one thread in order.
 * The callers name the same two executors under several names.
 */
public final class AppExecutors {
    private static volatile AppExecutors instance;

    public final Executor network;
    public final Executor networkIO;
    public final Executor networkExecutor;
    public final Executor background;
    public final Executor backgroundExecutor;
    public final Executor executor;
    public final Executor disk;
    public final Executor diskIO;
    public final Executor ioExecutor;

    private AppExecutors() {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        ExecutorService single = Executors.newSingleThreadExecutor();
        network = networkIO = networkExecutor = background = backgroundExecutor = executor = pool;
        disk = diskIO = ioExecutor = single;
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
