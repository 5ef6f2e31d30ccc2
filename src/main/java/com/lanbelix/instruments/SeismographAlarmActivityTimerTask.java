/*
 * Timer task that, when run on its Timer thread, asks the alarm activity to stop the alarm and
 * close.
 */
package com.lanbelix.instruments;

import java.util.TimerTask;

public class SeismographAlarmActivityTimerTask extends TimerTask {
    protected final SeismographAlarmActivity seismographAlarmActivity;
    protected SeismographAlarmActivityTimerTask(SeismographAlarmActivity seismographAlarmActivity){
        this.seismographAlarmActivity = seismographAlarmActivity;
    }
    @Override
    public void run() {
        seismographAlarmActivity.onInterruptAlarm();
    }
}
