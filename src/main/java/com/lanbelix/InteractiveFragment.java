/*
 * Base fragment that keeps a WebSocket open to a broadcast endpoint while its view exists. It
 * offers a reload when a message arrives, a retry on failure, and lets subclasses broadcast their
 * own interaction reports. onViewCreated connects and onDestroyView disconnects. The callback is
 * held in a static field, so all instances share one socket, and connecting closes whatever socket
 * another instance left open. The socket callback reports back through the observer methods on the
 * UI thread.
 */
package com.lanbelix;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lanbelix.common.core.AppFragment;
import com.lanbelix.common.core.EnvironmentContext;
import com.lanbelix.common.core.HttpClient;

import okhttp3.Request;

public abstract class InteractiveFragment extends AppFragment implements InteractiveFragmentWebSocketCallbackObserver, IooClientObserver
{
    /**
     * Shared by every instance; while it is null there is no socket, and broadcasts are dropped.
     */
    private static InteractiveFragmentWebSocketCallback interactiveFragmentWebSocketCallback;
    private IooClient iooClient;

    public abstract String getResourceId();

    public abstract void onInteractionsUpdate();

    /**
     * Creates the client on first call and reuses it afterwards.
     */
    public IooClient getIooClient()
    {
        if (iooClient == null)
        {
            this.iooClient = new IooClient(this);
        }
        return iooClient;
    }

    @Override
    public void onMessageReceived(InteractiveFragmentWebSocketCallbackMessage interactiveFragmentWebSocketCallbackMessage)
    {
        // An incoming message only prompts the user; the reload runs when the snack bar action is
        // tapped.
        showSnackBar(R.string.new_data_available, R.string.show, view -> onInteractionsUpdate());
    }

    @Override
    public void onFailed()
    {
        showSnackBar(R.string.connection_error, R.string.retry, view -> onConnect());
    }

    @Override
    public void onClosed(InteractiveFragmentWebSocketCallback closedCallback)
    {
        // Clears the shared reference, if it still holds the closed socket, so later broadcasts
        // are skipped rather than sent.
        if (interactiveFragmentWebSocketCallback == closedCallback)
        {
            interactiveFragmentWebSocketCallback = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Connect to server.
        onConnect();
    }

    @Override
    public void onDestroyView()
    {
        // Disconnect from server.
        onDisconnect();

        super.onDestroyView();
    }

    protected void onConnect()
    {
        Log.d("WebSocket", "onConnect...");

        // Any earlier socket is closed first, so a retry or a second fragment does not leave two
        // connections open.
        if (interactiveFragmentWebSocketCallback != null)
        {
            interactiveFragmentWebSocketCallback.close();
        }
        interactiveFragmentWebSocketCallback = new InteractiveFragmentWebSocketCallback(this);

        String resourceId = getResourceId();
        // The subclass's resource id becomes the last path segment under v1/broadcasts.
        String baseUrl = String.format("%s/v1/broadcasts/%s", "https://api.ioo.example", resourceId);
        Request request = new Request.Builder()
                .url(baseUrl)
                .addHeader("X-API-Key", EnvironmentContext.getIooWsApiKey())
                .build();

        HttpClient.getInstance().newWebSocket(request, interactiveFragmentWebSocketCallback);
    }

    protected void onDisconnect()
    {
        Log.d("WebSocket", "onDisconnect...");

        if (interactiveFragmentWebSocketCallback != null)
        {
            interactiveFragmentWebSocketCallback.close();
            interactiveFragmentWebSocketCallback = null;
        }
    }

    protected void onInteract()
    {
        Log.d("WebSocket", "onInteract...");

        // Reports this device's id with the report message type.
        broadcastInteraction(new InteractiveFragmentWebSocketCallbackMessage(EnvironmentContext.getDeviceId(getContext()), InteractiveFragmentWebSocketCallbackMessage.TYPE_REPORT));
    }

    protected void broadcastInteraction(InteractiveFragmentWebSocketCallbackMessage interactiveFragmentWebSocketCallbackMessage)
    {
        if (interactiveFragmentWebSocketCallback != null)
        {
            interactiveFragmentWebSocketCallback.sendMessage(interactiveFragmentWebSocketCallbackMessage);
        }
    }
}
