package com.lanbelix;

import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.AppFragmentTask;

import java.util.HashMap;

/**
 * {@link AppFragmentTask} that fetch descriptors.
 */

public final class StatisticsFragmentTask extends AppFragmentTask {

    /**
     * The result of the task;
     */
    private StatisticsFragmentTaskResult result;

    /**
     * Constructor
     *
     * @param statisticsFragment an instance of {@link StatisticsFragment} that owns the task.
     */
    public StatisticsFragmentTask(StatisticsFragment statisticsFragment) {
        super(statisticsFragment);
    }

    /**
     * {@inheritDoc}
     * <br><br>
     * Notifies the observer that the task has been created.
     */
    @Override
    public void onPreExecute() {
        // The owning fragment must implement StatisticsFragmentTaskObserver, or this cast throws
        // ClassCastException.
        StatisticsFragmentTaskObserver observer =
                (StatisticsFragmentTaskObserver) getAppFragment();

        // Observer calls go through runOnUiThread so the fragment is only touched on the UI
        // thread.
        runOnUiThread(observer::onCreateTask);
    }

    /**
     * {@inheritDoc}
     * <br><br>
     * Creates the result.
     */
    @Override
    public void onExecute() {
        int[] types = getTypes();
        AppActivity appActivity = getAppFragment().getAppActivity();

        HashMap<Integer, StatisticsFragmentDescriptor> descriptors = new HashMap<>();
        // One context is shared by every descriptor, so all of them use the same hour of day and
        // the same seven-days-back calendar.
        StatisticsFragmentTaskContext context =
                new StatisticsFragmentTaskContext(types, appActivity);

        for (int type : types) {

            StatisticsFragmentDescriptor descriptor =
                    StatisticsFragmentDescriptorFactory.create(type, context);

            // Keyed by type, so a repeated type would replace the earlier descriptor.
            descriptors.put(type, descriptor);
        }

        result = new StatisticsFragmentTaskResult(context, descriptors);
    }

    /**
     * {@inheritDoc}
     * <br><br>
     * Notifies the observer that the task has been completed.
     */
    @Override
    public void onPostExecute() {
        StatisticsFragmentTaskObserver observer =
                (StatisticsFragmentTaskObserver) getAppFragment();

        runOnUiThread(() -> observer.onCompleteTask(result));
    }


    /**
     * @return target descriptors.
     */
    private int[] getTypes() {
        // Each type here must also be handled by StatisticsFragmentViewColorFactory and
        // StatisticsFragmentViewHolderFactory. Both throw IllegalArgumentException for unknown
        // values.
        return new int[]{
                StatisticsFragmentViewHolderFactory.TYPE_EVENTS_DAY,
                StatisticsFragmentViewHolderFactory.TYPE_EVENTS_WEEK,
                StatisticsFragmentViewHolderFactory.TYPE_INTENSITY_DAY,
                StatisticsFragmentViewHolderFactory.TYPE_INTENSITY_WEEK,
                StatisticsFragmentViewHolderFactory.TYPE_DEPTH_DAY,
                StatisticsFragmentViewHolderFactory.TYPE_DEPTH_WEEK,
                StatisticsFragmentViewHolderFactory.TYPE_SEISMOGRAPH_DAY
        };
    }
}
