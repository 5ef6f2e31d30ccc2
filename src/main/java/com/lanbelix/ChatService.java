/*
 * Runs the chat connection as a started service driven by intents: createOrResume, sendMessage and
 * destroy each start it with an action that onStartCommand routes. A create stores the device
 * location and maximum distance in ChatServiceContext, then either opens a WebSocket through the
 * app's OkHttp client or reuses the open one. Incoming socket messages pass a distance filter, are
 * recorded in the context and are broadcast synchronously to ChatActivityReceiver through the
 * local broadcast manager. A destroy request does not stop the service at once: it schedules
 * stopSelf one second later.
 */
package com.lanbelix;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppService;
import com.lanbelix.common.core.Geometry;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

public final class ChatService extends AppService implements ChatServiceWebSocketCallbackObserver {

    public static final String ACTION_CREATE = "com.example.earthquakepro.ChatService.ACTION_CREATE";
    public static final String ACTION_DESTROY = "com.example.earthquakepro.ChatService.ACTION_DESTROY";
    public static final String ACTION_MESSAGE = "com.example.earthquakepro.ChatService.ACTION_MESSAGE";
    public static final String ACTION_FAILED = "com.example.earthquakepro.ChatService.ACTION_FAILED";

    private final ChatServiceContext chatServiceContext;

    private Timer shutdownTimer;
    private ChatServiceWebSocketCallback webSocketCallback;

    public static void createOrResume(Context context, ChatServiceMessage chatServiceMessage) {
        Intent intent = chatServiceMessage.toIntent(context, ChatService.class, ACTION_CREATE);
        context.startService(intent);
    }

    public static void destroy(Context context) {
        Intent intent = new Intent(context, ChatService.class);
        intent.setAction(ACTION_DESTROY);
        context.startService(intent);
    }

    public static void sendMessage(Context context, ChatServiceMessage chatServiceMessage) {
        Intent intent = chatServiceMessage.toIntent(context, ChatService.class, ACTION_MESSAGE);
        context.startService(intent);
    }

    public ChatService() {
        super();
        chatServiceContext = new ChatServiceContext();
    }

    /**
     * A null intent goes straight to the base class; an unknown action is ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();

        if (ACTION_CREATE.equals(action)) {
            onCreateOrResumeSession(intent);
        } else if (ACTION_MESSAGE.equals(action)) {
            ChatServiceMessage chatServiceMessage = ChatServiceMessage.fromIntent(intent);
            onSessionMessage(chatServiceMessage);
        } else if (ACTION_DESTROY.equals(action)) {
            onShutdownSession();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Cancels any pending shutdown timer and closes the socket, so neither outlives the service.
     */
    @Override
    public void onDestroy() {
        if (shutdownTimer != null) {
            shutdownTimer.cancel();
        }
        if (webSocketCallback != null) {
            webSocketCallback.close();
            webSocketCallback = null;
        }

        super.onDestroy();
    }

    /**
     * Messages that fail the distance filter are dropped without being stored or broadcast.
     */
    @Override public void onUpdateSocket(ChatMessage chatMessage) {
        Log.d("ChatService", "onUpdateSocket...");
        boolean filterMessage = onFilterMessage(chatMessage);

        if (filterMessage) {
            ChatServiceMessage chatServiceMessage = new ChatServiceMessage(chatMessage);
            Intent intent = chatServiceMessage.toIntent(this, ChatActivityReceiver.class, ACTION_MESSAGE);
            chatServiceContext.addMessage(chatServiceMessage);
            getApp().getLocalBroadcastManager().sendBroadcastSync(intent);
        }
    }

    /**
     * Clearing webSocketCallback makes the next create or send open a new socket instead of using
     * the failed one.
     */
    @Override public void onErrorSocket() {
        Log.d("ChatService", "onErrorSocket...");
        ChatServiceMessage chatServiceMessage = new ChatServiceMessage();
        Intent intent = chatServiceMessage.toIntent(this, ChatActivityReceiver.class, ACTION_FAILED);
        getApp().getLocalBroadcastManager().sendBroadcastSync(intent);
        webSocketCallback = null;
    }

    /**
     * Keeps a message unless the device location, the message geometry and a max distance are all
     * known; then the distance, divided by 1000 as metres to km, must not exceed maxDistance. For
     * example 12,500 becomes 12.5, which passes a maximum of 15 but fails a maximum of 10.
     */
    private boolean onFilterMessage(ChatMessage chatMessage) {
        Log.d("ChatService", "onFilterMessage...");
        boolean distanceCheck = true;

        if (chatServiceContext.hasLocation() && chatMessage.hasGeometry()) {
            Geometry deviceLocation = chatServiceContext.getLocation();
            int maxDistance = chatServiceContext.getMaxDistance();
            Geometry geometry = chatMessage.getGeometry();
            double distanceBetweenTwoPoints = Geometry.distanceBetweenTwoPoints(deviceLocation.getLatitude(), deviceLocation.getLongitude(), geometry.getLatitude(), geometry.getLongitude(), 0, 0);
            distanceBetweenTwoPoints /= 1000; // convert to km

            if (chatServiceContext.hasMaxDistance()) {
                distanceCheck = (distanceBetweenTwoPoints <= maxDistance);
            }
        }

        return distanceCheck;
    }

    /**
     * Location and maximum distance are stored on every create, so a resumed session filters with
     * the latest values.
     */
    private void onCreateOrResumeSession(Intent intent) {
        Log.d("ChatService", "onCreateOrResumeSession...");
        ChatServiceMessage chatServiceMessage = ChatServiceMessage.fromIntent(intent);
        Geometry deviceLocation = chatServiceMessage.getLocation();
        int maxDistance = chatServiceMessage.getMaxDistance();

        chatServiceContext.setLocation(deviceLocation);
        chatServiceContext.setMaxDistance(maxDistance);

        if (webSocketCallback != null) {
            onResumeSession(intent);
        } else {
            onCreateSession();
        }
    }

    /**
     * Cancels any pending shutdown first, then assigns the callback before the connection starts,
     * so later creates and sends see a session straight away.
     */
    private void onCreateSession() {
        Log.d("ChatService", "onCreateSession...");
        // A pending shutdown would stop the new session.
        if (shutdownTimer != null) {
            shutdownTimer.cancel();
        }
        String url = String.format("%s/v1/channels/%s", "https://chat.example", "YOUR_CHANNEL_ID");
        Request request = new Request.Builder().url(url).addHeader("X-API-Key", App.getIooWsApiKey()).build();
        webSocketCallback = new ChatServiceWebSocketCallback(this);
        getApp().getOkHttpClient().newWebSocket(request, webSocketCallback);
    }

    /**
     * When a shutdown timer exists, it is cancelled and the messages gathered by the context are
     * sent back to the activity as a ChatServiceResult; otherwise nothing is broadcast.
     */
    private void onResumeSession(Intent intent) {
        Log.d("ChatService", "onResumeSession...");
        if (shutdownTimer != null) {
            shutdownTimer.cancel();

            ChatServiceResult chatServiceResult = chatServiceContext.toResult();
            intent = chatServiceResult.toIntent(this, ChatActivityReceiver.class, ACTION_CREATE);
            getApp().getLocalBroadcastManager().sendBroadcastSync(intent);
        }
    }

    /**
     * Replaces any earlier timer, so repeated destroy requests restart the one-second delay
     * instead of stacking. The TimerTask runs on the Timer's own thread and calls stopSelf from
     * there; a create arriving within the delay cancels it.
     */
    private void onShutdownSession() {
        Log.d("ChatService", "onShutdownSession...");
        if (shutdownTimer != null) {
            shutdownTimer.cancel();
        }
        long delay = 1000L;
        shutdownTimer = new Timer();
        shutdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ChatService.this.stopSelf();
            }
        }, delay);
    }

    /**
     * A send without a live socket opens one first, then hands the message to the callback right
     * away.
     */
    private void onSessionMessage(ChatServiceMessage chatServiceMessage) {
        Log.d("ChatService", "onSessionMessage...");
        boolean created = webSocketCallback != null;

        if (!created) {
            onCreateSession();
        }

        ChatMessage chatMessage = chatServiceMessage.getChatMessage();
        webSocketCallback.sendMessage(chatMessage);
    }
}
