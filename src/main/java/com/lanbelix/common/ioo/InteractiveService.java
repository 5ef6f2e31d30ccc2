/*
 * Started service that owns one WebSocket channel at a time, driven by intents. A create intent
 * opens a channel for a resource id, a destroy intent closes it and stops the service, and an
 * update intent sends a message out on it. The socket callback and the current resource id are
 * static, so they outlive any single service instance. Incoming messages and failures are
 * rebroadcast synchronously on the local broadcast manager as ACTION_UPDATE and ACTION_FAILED, the
 * two actions InteractiveFragmentReceiver filters for.
 */
package com.lanbelix.common.ioo;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppService;

import okhttp3.Request;

public final class InteractiveService
        extends AppService
        implements InteractiveServiceWebSocketCallbackObserver {
    /**
     * Each static helper wraps an action in an Intent; startService then routes it to
     * onStartCommand.
     */
    public static void create(
            Context context,
            String resourceId) {
        Log.d("InteractiveService", "create...");
        Intent intent = new Intent(context,
                InteractiveService.class);
        intent.setAction(ACTION_CREATE);
        intent.putExtra(RESOURCE_ID, resourceId);
        context.startService(intent);
    }
    public static void destroy(Context context) {
        Log.d("InteractiveService", "destroy...");
        Intent intent = new Intent(context,
                InteractiveService.class);
        intent.setAction(ACTION_DESTROY);
        context.startService(intent);
    }
    public static void sendMessage(
            Context context,
            InteractiveServiceMessage message) {
        Log.d("InteractiveService", "sendMessage...");
        Intent intent = message.toIntent(context,
                InteractiveService.class, ACTION_UPDATE);
        context.startService(intent);
    }
    @Override
    public int onStartCommand(
            Intent intent,
            int flags,
            int startId) {
        // A null intent carries no action, so it goes straight to the base class.
        if (intent == null) {
            return super.onStartCommand(
                    intent, flags, startId);
        }
        String action = intent.getAction();
        if (ACTION_CREATE.equals(action)) {
            onCreateSession(intent);
        } else if (ACTION_DESTROY.equals(action)) {
            onDestroySession();
        } else if (ACTION_UPDATE.equals(action)) {
            InteractiveServiceMessage message =
                    InteractiveServiceMessage.fromIntent(intent);
            onUpdateSession(message);
        }
        // Intents with any other action are ignored.
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is used only through started intents.
        return null;
    }
    @Override
    public void onUpdateSocket(InteractiveMessage message) {
        Log.d("InteractiveService", "onUpdateSocket...");
        // Wrapping the message lets it ride as an Intent extra under ACTION_UPDATE, the action the
        // receiver listens for.
        InteractiveServiceMessage service = new InteractiveServiceMessage(message);
        Intent intent = service.toIntent(this,
                InteractiveFragmentReceiver.class,
                InteractiveService.ACTION_UPDATE);
        App app = getApp();
        // sendBroadcastSync returns only after the registered receivers have run.
        app.getLocalBroadcastManager().sendBroadcastSync(intent);
    }
    @Override
    public void onErrorSocket() {
        Log.d("InteractiveService", "onErrorSocket...");
        Intent intent = new Intent(this,
                InteractiveFragmentReceiver.class);
        String action = ACTION_FAILED;
        intent.setAction(action);
        App app = getApp();
        app.getLocalBroadcastManager().sendBroadcastSync(intent);
        // After a failure the service stops itself and forgets the id, so a retry opens a socket.
        interactiveServiceContext.setResourceId("");
        stopSelf();
    }
    /**
     * A create for the id already held does nothing, so repeated creates from one screen keep the
     * open socket. A different id closes the old socket and opens a new one; for example, id abc
     * gives the path ending in /v1/channels/abc. The id is recorded only after the socket has been
     * requested.
     */
    private void onCreateSession(Intent intent) {
        Log.d("InteractiveService", "onCreateSession...");
        String resourceId =
                interactiveServiceContext.getResourceId();
        String intentResourceId =
                intent.getStringExtra(RESOURCE_ID);
        if (resourceId.equals(intentResourceId)) {
            return;
        }
        if (webSocketCallback != null) {
            webSocketCallback.close();
        }
        webSocketCallback =
                new InteractiveServiceWebSocketCallback(this);
        String address = "https://ws.example";
        String path = String.format("%s/v1/channels/%s",
                address, intentResourceId);
        String apiKey = App.getIooWsApiKey();
        Request request = new Request.Builder()
                .url(path).addHeader("X-API-Key", apiKey).build();
        App app = getApp();
        app.getOkHttpClient().newWebSocket(request, webSocketCallback);
        interactiveServiceContext.setResourceId(intentResourceId);
    }
    private void onDestroySession() {
        Log.d("InteractiveService", "onDestroySession...");
        if (webSocketCallback != null) {
            webSocketCallback.close();
        }
        // Forgets the id, so a later create for the same resource opens a socket again.
        interactiveServiceContext.setResourceId("");
        stopSelf();
    }
    /**
     * With no socket callback, the outgoing message is dropped.
     */
    private void onUpdateSession(InteractiveServiceMessage message) {
        Log.d("InteractiveService", "onUpdateSession...");
        if (webSocketCallback != null) {
            InteractiveMessage payload = message.getMessage();
            webSocketCallback.sendMessage(payload);
        }
    }
    /**
     * Static, so the open socket is shared across service instances.
     */
    private static InteractiveServiceWebSocketCallback webSocketCallback;
    private static final InteractiveServiceContext interactiveServiceContext =
            new InteractiveServiceContext();
    public static final String ACTION_CREATE =
            "com.example.earthquakepro" +
                    ".InteractiveService.ACTION_CREATE";
    public static final String ACTION_DESTROY =
            "com.example.earthquakepro" +
                    ".InteractiveService.ACTION_DESTROY";
    public static final String ACTION_UPDATE =
            "com.example.earthquakepro" +
                    ".InteractiveService.ACTION_UPDATE";
    public static final String ACTION_FAILED =
            "com.example.earthquakepro" +
                    ".InteractiveService.ACTION_FAILED";
    private static final String RESOURCE_ID =
            "com.example.earthquakepro" +
                    ".InteractiveService.RESOURCE_ID";
}
