/*
 * Hands the widget framework a fresh row factory, bound to the application context, for each
 * request.
 */
package com.talvetor.xhafe.earthquakepro.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ListViewWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListViewRemoteViewsFactory(getApplicationContext());
    }
}
