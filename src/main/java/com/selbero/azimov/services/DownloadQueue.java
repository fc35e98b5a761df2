package com.selbero.azimov.services;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool of its own for downloads, with the given core and maximum thread counts. Its tasks can
 * be found through RequestQueue.findTask like any other request.
 */
public class DownloadQueue {

    private final ThreadPoolExecutor executor;

    public DownloadQueue(int corePoolSize, int maxPoolSize) {
        executor = new ThreadPoolExecutor(maxPoolSize, maxPoolSize, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    public void enqueue(PrioritizedTask task) {
        RequestQueue.getInstance().submit(task, executor);
    }

    /**
     * @return the tasks waiting to run
     */
    public int getTaskCount() {
        return executor.getQueue().size();
    }

    /**
     * @return the tasks running
     */
    public int getActiveCount() {
        return executor.getActiveCount();
    }
}
