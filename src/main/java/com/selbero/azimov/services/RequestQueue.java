package com.selbero.azimov.services;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Runs requests on TaskExecutor's CPU pool and keeps the tasks that are queued or running, from
 * this queue and from every DownloadQueue, so that a running download can be found by its URL.
 */
public class RequestQueue {

    private static final RequestQueue instance = new RequestQueue();

    private final List<PrioritizedTask> tasks = new ArrayList<>();

    private RequestQueue() {
    }

    public static RequestQueue getInstance() {
        return instance;
    }

    public static void add(PrioritizedTask task) {
        instance.submit(task, TaskExecutor.getCpuPool().getExecutorService());
    }

    /**
     * Same as add.
     */
    public static void enqueue(PrioritizedTask task) {
        add(task);
    }

    /**
     * @return the queued or running task whose identity (for a request, its URL) is the given
     *         one, or null
     */
    public PrioritizedTask findTask(String identity) {
        synchronized (tasks) {
            for (PrioritizedTask task : tasks) {
                if (identity != null && identity.equals(task.getIdentity())) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Keeps the task listed until it has run.
     */
    void submit(final PrioritizedTask task, Executor executor) {
        synchronized (tasks) {
            tasks.add(task);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    remove(task);
                }
            }
        });
    }

    private void remove(PrioritizedTask task) {
        synchronized (tasks) {
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i) == task) {
                    tasks.remove(i);
                    return;
                }
            }
        }
    }
}
