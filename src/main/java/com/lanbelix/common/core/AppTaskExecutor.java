/*
 * Starts tasks on their own threads and keeps them in a map keyed by hash code, so hasTaskAlive
 * and shutdown can reach them; every method locks the executor.
 */
package com.lanbelix.common.core;

import java.util.HashMap;

public final class AppTaskExecutor {
    private final HashMap<Integer, AppTask> pool;

    public AppTaskExecutor() {
        pool = new HashMap<>();
    }

    public synchronized void startAsync(AppTask task) {
        // Pool
        final int taskId = task.hashCode();
        // A live task already stored under the same hash code is interrupted, and the new task
        // then replaces it in the map.
        final AppTask taskToInterrupt = pool.get(taskId);
        // Check
        if (taskToInterrupt != null && taskToInterrupt.isAlive()) {
            taskToInterrupt.interrupt();
        }
        // Start
        task.start();
        // Add
        pool.put(taskId, task);
    }

    public synchronized boolean hasTaskAlive() {
        for (AppTask task : pool.values()) {
            if (task.isAlive()) {
                return true;
            }
        }
        return false;
    }

    public synchronized void shutdown() {
        for (AppTask task : pool.values()) {
            // Interrupt only sets a flag or breaks a blocking call; a running hook keeps going
            // unless it checks for interruption.
            task.interrupt();
        }
        pool.clear();
    }
}
