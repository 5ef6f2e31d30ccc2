/*
 * Maps the adapter's view types to holders: type 0 inflates the header row, type 1 the
 * received-message layout and type 2 the sent-message layout, both bound by
 * ChatFragmentMessageViewHolder with the adapter passed in. Any other type throws
 * IllegalArgumentException.
 */
package com.lanbelix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ChatFragmentViewHolderFactory {

    /**
     * These values must match what ChatFragmentAdapter.getItemViewType returns.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_MESSAGE_RECEIVED = 1;
    public static final int TYPE_MESSAGE_SENT = 2;

    public static ChatFragmentViewHolder create(int viewType, ViewGroup parent, ChatFragmentAdapter adapter) {
        if (viewType == TYPE_HEADER) {
            return createHeader(parent);
        } else if (viewType == TYPE_MESSAGE_RECEIVED) {
            return createReceivedMessage(parent, adapter);
        } else if (viewType == TYPE_MESSAGE_SENT) {
            return createSentMessage(parent, adapter);
        } else {
            throw new IllegalArgumentException("Unexpected value: " + viewType);
        }
    }

    private static ChatFragmentHeaderViewHolder createHeader(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating against the parent with attachToRoot false gives the row correct layout params
        // while leaving the attaching to RecyclerView.
        View view = layoutInflater.inflate(R.layout.row_chat_header, parent, false);
        return new ChatFragmentHeaderViewHolder(view);
    }

    private static ChatFragmentMessageViewHolder createReceivedMessage(ViewGroup parent, ChatFragmentAdapter adapter) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.row_chat_left, parent, false);
        return new ChatFragmentMessageViewHolder(view, adapter);
    }

    private static ChatFragmentMessageViewHolder createSentMessage(ViewGroup parent, ChatFragmentAdapter adapter) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.row_chat_right, parent, false);
        return new ChatFragmentMessageViewHolder(view, adapter);
    }
}
