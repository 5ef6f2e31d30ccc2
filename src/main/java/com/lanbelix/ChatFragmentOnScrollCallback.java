/*
 * Forwards every scroll event of the chat list to the chat fragment's onToggleFab, which decides
 * the button's state; this listener keeps no state.
 */
package com.lanbelix;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ChatFragmentOnScrollCallback extends RecyclerView.OnScrollListener {

    private final ChatFragment chatFragment;

    public ChatFragmentOnScrollCallback(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

        super.onScrolled(recyclerView, dx, dy);
        chatFragment.onToggleFab();
    }
}
