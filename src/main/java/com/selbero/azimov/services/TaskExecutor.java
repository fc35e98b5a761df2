package com.selbero.azimov.services;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {


    //The default operations will be queued, so only one will run at a time;
    private static final TaskExecutor serialExecutor = new TaskExecutor(new ThreadPoolExecutor(1, 1,
            5L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));

    //A second serial queue.
    private static final TaskExecutor secondSerialExecutor = new TaskExecutor(new ThreadPoolExecutor(1, 1,
            5L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));

    /**
     * Never below 1. For example, 8 processors give 8 and 4 threads, and 1 processor gives 1 and
     * 1, because 1/2 is 0.
     */
    private static final int cpuCount = Math.max(Runtime.getRuntime().availableProcessors(), 1);
    private static final int halfCpuCount = Math.max(Runtime.getRuntime().availableProcessors()/2, 1);

    /**
     * The queue is unbounded and idle threads end after the keep-alive, so the pool holds no
     * threads while it is unused.
     */
    private static final TaskExecutor cpuPool = new TaskExecutor(newPool(cpuCount, 30L));

    private static final TaskExecutor halfCpuPool = new TaskExecutor(newPool(halfCpuCount, 5L));

    private static ThreadPoolExecutor newPool(int threads, long keepAliveSeconds) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads,
                keepAliveSeconds, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    private final ExecutorService executor;

    /**
     * Get default task executor (will be queued)
     * @Deprecated use serial instead.
     */
    @Deprecated
    public static TaskExecutor getDefault() {
        return getSerial();
    }

    /**
     * Get default task executor (will be queued)
     */
    public static TaskExecutor getSerial() {
        return serialExecutor;
    }

    /**
     * Get the task executor of the second serial queue
     */
    public static TaskExecutor getSecondSerial() {
        return secondSerialExecutor;
    }

    /**
     * Get a task executor for running tasks with up to one thread per cpu
     * Use this if the order will not make any difference
     */
    public static TaskExecutor getCpuPool() {
        return cpuPool;
    }

    /**
     * Get a task executor (queued) for running with 1/2 cpu threads
     */
    public static TaskExecutor getHalfCpuPool() {
        return halfCpuPool;
    }

    private TaskExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public ExecutorService getExecutorService() {
        return executor;
    }

    public void execute(Runnable command) {
        // submit wraps the task in a Future that is not kept, so an exception thrown by the
        // command is held there and never reaches the thread.
        executor.submit(command);
    }
}
