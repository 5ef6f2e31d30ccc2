/*
 * Firebase messaging service base that fulfils AppInterface. The App comes from App.getInstance
 * with the application context, and both toasts use the long duration with the service as context.
 */
package com.lanbelix.common.core;

import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;

public abstract class AppMessagingService extends FirebaseMessagingService implements AppInterface {

    @Override
    public App getApp() {
        return App.getInstance(getApplicationContext());
    }

    @Override
    public void createToast(int stringResId) {
        Toast.makeText(this, stringResId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void createToast(CharSequence charSequence) {
        Toast.makeText(this, charSequence, Toast.LENGTH_LONG).show();
    }
}
