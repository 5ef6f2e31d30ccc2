/*
 * Plain service base with the same AppInterface behaviour as the messaging service: the App comes
 * from the application context, and toasts use the long duration with the service as context.
 */
package com.lanbelix.common.core;

import android.app.Service;
import android.widget.Toast;

public abstract class AppService extends Service implements AppInterface {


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
