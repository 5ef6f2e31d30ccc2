/*
 * Turns three ChatService broadcast actions into calls on the ChatActivityReceiverObserver
 * implemented by the activity it was built with. intentFilter lists the actions the switch below
 * handles, so the two must stay in step.
 */
package com.lanbelix;

import android.content.Intent;
import android.content.IntentFilter;

import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.AppActivityReceiver;

public final class ChatActivityReceiver extends AppActivityReceiver {
    /**
     * ChatActivity registers this filter with the local broadcast manager, so only these three
     * actions reach onNewAction.
     */
    public static IntentFilter intentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.earthquakepro.ChatService.ACTION_CREATE");
        intentFilter.addAction("com.example.earthquakepro.ChatService.ACTION_MESSAGE");
        intentFilter.addAction("com.example.earthquakepro.ChatService.ACTION_FAILED");
        return intentFilter;
    }

    public ChatActivityReceiver(AppActivity appActivity) {
        super(appActivity);
    }

    @Override
    public void onNewAction(String action, Intent intent) {
        // The cast requires the activity given to the constructor to implement
        // ChatActivityReceiverObserver; ChatActivity does.
        final ChatActivityReceiverObserver appActivity = (ChatActivityReceiverObserver) getAppActivity();

        // An action other than these three matches no case, and nothing happens.
        switch (action) {
            case "com.example.earthquakepro.ChatService.ACTION_MESSAGE":
                // A single message or a full result is decoded from the intent's extras before the
                // matching callback is called.
                final ChatServiceMessage chatServiceMessage = ChatServiceMessage.fromIntent(intent);
                appActivity.onUpdateSession(chatServiceMessage);
                break;
            case "com.example.earthquakepro.ChatService.ACTION_CREATE":
                final ChatServiceResult chatServiceResult = ChatServiceResult.fromIntent(intent);
                appActivity.onCreateSession(chatServiceResult);
                break;
            case "com.example.earthquakepro.ChatService.ACTION_FAILED":
                appActivity.onErrorSession();
                break;
        }
    }
}
