/*
 * Carries what StatisticsFragmentTask builds over to the UI: the task context and a map of
 * descriptors keyed by view holder type. View holders fetch their descriptor by their own id and
 * reach the hour and the number formatter through the context.
 */
package com.lanbelix;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The result of {@link StatisticsFragmentTask}.
 */

public final class StatisticsFragmentTaskResult implements Serializable {


    /**
     * Initialized during {@link StatisticsFragmentTask}'s execution.
     */
    private final transient StatisticsFragmentTaskContext taskContext;

    /**
     * Initialized during {@link StatisticsFragmentTask}'s execution.
     */
    private final transient HashMap<Integer, StatisticsFragmentDescriptor> descriptors;


    public StatisticsFragmentTaskResult(
            StatisticsFragmentTaskContext taskContext,
            HashMap<Integer, StatisticsFragmentDescriptor> descriptors) {

        this.taskContext = taskContext;
        this.descriptors = descriptors;
    }

    public StatisticsFragmentTaskContext getTaskContext() {
        return taskContext;
    }

    /**
     * @return a safe copy of descriptors {@link HashMap}.
     */
    public HashMap<Integer, StatisticsFragmentDescriptor> getDescriptors() {
        // Only the map is copied, so callers can add or remove keys without changing this result;
        // the descriptor objects are still shared.
        return new HashMap<>(descriptors);
    }

    public int getHourOfDay() {
        // This is the hour fixed when the task context was built, not the time of this call.
        return taskContext.getHourOfDay();
    }

    public StatisticsFragmentDescriptor getDescriptor(int id) {
        return descriptors.get(id);
    }
}
