/*
 * Handles two broadcasts: the reset action clears persisted detections, and boot completion
 * schedules the next midnight reset again.
 */
package com.lanbelix.instruments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbelix.common.core.DetectionModel;

public class SeismographReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null)
            return;
        String action = intent.getAction();
        if("com.lanbelix.ACTION_RESET_MONITOR".equals(action)){
            onRemovePersisted(context);
        } else if("android.intent.action.BOOT_COMPLETED".equals(action)){
            onScheduleReset(context);
        }
    }

    protected void onRemovePersisted(Context context){
        DetectionModel.removeDetections(context);
    }

    protected void onScheduleReset(Context context){
        SeismographService.onScheduleReset(context);
    }
}
