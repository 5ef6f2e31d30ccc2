package com.talvetor.xhafe.earthquakepro.controllers;

import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressWarnings("deprecation")
public class ListViewWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Creates a widget list factory bound to the application context for each request, so the
        // factory keeps no reference to the service.
        return new ListViewRemoteViewsFactory(this.getApplicationContext());
    }


}
