/*
 * Callbacks the seismograph activity implements to hear when a service session starts or ends.
 */
package com.lanbelix;

import androidx.annotation.NonNull;

public interface SeismographActivityReceiverObserver {
    void onCreateSession(@NonNull SeismographServiceResult seismographServiceResult);
    void onDestroySession(@NonNull SeismographServiceResult seismographServiceResult);
}
