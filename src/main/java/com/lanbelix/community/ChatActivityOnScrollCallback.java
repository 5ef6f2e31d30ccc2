/*
 * Rechecks the go-to-bottom button on every scroll event of the chat list by calling
 * ChatActivity.onToggleFab.
 */
package com.lanbelix.community;

import androidx.recyclerview.widget.RecyclerView;

public class ChatActivityOnScrollCallback extends RecyclerView.OnScrollListener {

    private final ChatActivity chatActivity;

    public ChatActivityOnScrollCallback(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        this.chatActivity.onToggleFab();
    }
}
