/*
 * Callback that receives an intent's action string together with the intent itself.
 */
package com.lanbelix.common.core;

import android.content.Intent;

public interface AppReceiverInterface {
    void onNewAction(String action, Intent intent);
}
