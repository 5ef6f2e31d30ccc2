package com.lanbelix;

/**
 * Observer of {@link StatisticsFragmentTask}.
 */

public interface StatisticsFragmentTaskObserver {

    /**
     * Called when task start execution.
     */
    void onCreateTask();

    /**
     * Called when task finish execution.
     *
     * @param result of the task
     */
    void onCompleteTask(StatisticsFragmentTaskResult result);

}
