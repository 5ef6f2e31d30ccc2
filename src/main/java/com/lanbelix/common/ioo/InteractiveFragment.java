/*
 * Base fragment that ties an interactive channel to its view lifetime. When the view is created it
 * registers a local broadcast receiver and asks InteractiveService to open a channel for
 * getResourceId; when the view is destroyed it unregisters and asks the service to close. Updates
 * and failures return through the receiver as onUpdateSession and onErrorSession, which show
 * snackbars whose actions call onInteractionUpdate or re-create the channel. onNotifyService sends
 * a REPORT message out through the service.
 */
package com.lanbelix.common.ioo;

import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.lanbelix.common.R;
import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.AppFragment;

public abstract class InteractiveFragment extends AppFragment
        implements InteractiveFragmentReceiverObserver, IooClientObserver {
    protected InteractiveFragment() {
        // Built in the constructor, so the client exists before any view callback runs.
        iooClient = new IooClient(this);
    }
    @Override
    public InteractiveFragmentContext getAppFragmentContext() {
        // Subclass contexts must extend InteractiveFragmentContext, or this cast throws.
        return (InteractiveFragmentContext) super.getAppFragmentContext();
    }
    public InteractiveFragmentReceiver getReceiver() {
        return receiver;
    }
    public IooClient getIooClient() {
        return iooClient;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started here and stopped in onDestroyView, so the channel lives exactly as long as the
        // view.
        onStartService();
    }
    @Override
    public void onDestroyView() {
        onStopService();
        super.onDestroyView();
    }
    @Override
    public void onUpdateSession(
            InteractiveServiceMessage message) {
        Log.d("InteractiveFragment", "onUpdateSession...");
        InteractiveFragmentContext context = getAppFragmentContext();
        // The prompt appears once. Later updates stay silent until the user taps the action or the
        // prompt is dismissed, which re-enables the flag.
        if (context.acceptsUpdatePrompt()) {
            createSnackBar(R.string.new_data_available, R.string.show, view -> {
                context.setAcceptsUpdatePrompt(true);
                onInteractionUpdate();
            }).addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    context.setAcceptsUpdatePrompt(true);
                }
            });
            context.setAcceptsUpdatePrompt(false);
        }
    }
    @Override
    public void onErrorSession() {
        Log.d("InteractiveFragment", "onErrorSession...");
        // The service clears its stored id on failure, so calling create with the same id opens a
        // new socket.
        createSnackBar(R.string.connection_error, R.string.retry, view -> {
            InteractiveService.create(getAppActivity(), getResourceId());
        });
    }
    protected void onStartService() {
        Log.d("InteractiveFragment", "onStartService...");
        // The receiver is registered before the service is asked to connect, so early broadcasts
        // already have a listener.
        receiver = new InteractiveFragmentReceiver(this);
        IntentFilter filter = InteractiveFragmentReceiver.intentFilter();
        String resourceId = getResourceId();
        App app = getApp();
        app.getLocalBroadcastManager().registerReceiver(receiver, filter);
        InteractiveService.create(getAppActivity(), resourceId);
    }
    protected void onStopService() {
        Log.d("InteractiveFragment", "onStopService...");
        App app = getApp();
        AppActivity activity = getAppActivity();
        app.getLocalBroadcastManager().unregisterReceiver(receiver);
        InteractiveService.destroy(activity);
        receiver = null;
    }
    protected void onNotifyService() {
        Log.d("InteractiveFragment", "onNotifyService...");
        App app = getApp();
        String clientId = app.getClientId();
        // A REPORT carries only the client id and its type.
        String type = InteractiveServiceMessage.TYPE_REPORT;
        InteractiveServiceMessage message = new InteractiveServiceMessage(
                clientId, type);
        sendMessage(message);
    }
    protected void sendMessage(InteractiveServiceMessage message) {
        InteractiveService.sendMessage(getContext(), message);
    }
    public abstract String getResourceId();
    public abstract void onInteractionUpdate();
    private InteractiveFragmentReceiver receiver;
    private final IooClient iooClient;
}
