/*
 * Timer task that, when run, arms motion detection in the service it was given.
 */
package com.lanbelix.instruments;

import java.util.TimerTask;

public class SeismographServiceTimerTask extends TimerTask {
    protected final SeismographService seismographService;
    protected SeismographServiceTimerTask(SeismographService seismographService){
        this.seismographService = seismographService;
    }
    @Override
    public void run() {
        seismographService.onDetectionActivated();
    }
}
