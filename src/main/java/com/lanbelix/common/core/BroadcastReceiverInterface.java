/*
 * Callback that receives a broadcast's action string together with its full Intent.
 */
package com.lanbelix.common.core;

import android.content.Intent;

public interface BroadcastReceiverInterface {
    void onActionReceived(String action, Intent intent);
}
