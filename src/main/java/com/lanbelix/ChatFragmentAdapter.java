/*
 * Adapts the messages in the fragment's ChatFragmentContext to RecyclerView rows, with one fixed
 * header row at position 0 ahead of them, so adapter position p shows message p - 1. View types
 * come from comparing each message's sender id with the context's client id, and
 * ChatFragmentViewHolderFactory turns those types into holders.
 */
package com.lanbelix;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.common.core.AppFragmentRecyclerViewAdapter;

public final class ChatFragmentAdapter extends AppFragmentRecyclerViewAdapter {

    public ChatFragmentAdapter(@NonNull ChatFragment chatFragment) {
        super(chatFragment);
    }

    @Override
    public ChatFragment getAppFragment() {
        return (ChatFragment) super.getAppFragment();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ChatFragmentViewHolderFactory.create(viewType, parent, this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header holders have nothing to bind; message holders look up their own data from their
        // adapter position.
        if (holder instanceof ChatFragmentMessageViewHolder) {
            ((ChatFragmentMessageViewHolder) holder).onBind();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 messages, positions 1 to 3 map to messages 0 to 2, and each is typed as sent or
        // received by its sender id.
        if (position == 0) {
            return ChatFragmentViewHolderFactory.TYPE_HEADER;
        } else {
            ChatFragmentContext chatFragmentContext = getAppFragment().getAppFragmentContext();
            String clientId = chatFragmentContext.getClientId();
            ChatMessage chatMessage = chatFragmentContext.getMessage(position - 1);
            String chatMessageSenderId = chatMessage.getSenderId();

            if (clientId.equals(chatMessageSenderId)) {
                return ChatFragmentViewHolderFactory.TYPE_MESSAGE_SENT;
            } else {
                return ChatFragmentViewHolderFactory.TYPE_MESSAGE_RECEIVED;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 counts the header row, so an empty chat still has one row.
        return getAppFragment().getAppFragmentContext().getMessageCount() + 1;
    }
}
