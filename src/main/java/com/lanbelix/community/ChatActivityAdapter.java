/*
 * Holds the in-memory chat list for the RecyclerView. It uses a right-aligned row for this
 * device's own messages and a left-aligned one for others. Binding is left to
 * ChatActivityItemViewHolder, which reads its message by position through getChatMessages.
 */
package com.lanbelix.community;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.R;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.AppActivityRecycleViewAdapter;
import com.lanbelix.common.core.EnvironmentContext;

import java.util.ArrayList;

public class ChatActivityAdapter extends AppActivityRecycleViewAdapter {

    protected static final int TYPE_VIEW_RECEIVED = 0;
    protected static final int TYPE_VIEW_SENT = 1;
    protected final ArrayList<ChatMessage> chatMessages;
    protected final String uuid;

    public ChatActivityAdapter(AppActivity appActivity) {
        super(appActivity);
        // Initial capacity matches the 500-message cap that ChatActivity enforces.
        this.chatMessages = new ArrayList<>(500);
        // This device's id, compared with each message's senderId to choose the row type.
        this.uuid = EnvironmentContext.getDeviceId(appActivity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == ChatActivityAdapter.TYPE_VIEW_SENT) {
            View view = layoutInflater.inflate(R.layout.row_chat_right, parent, false);
            return new ChatActivityItemViewHolder(this, view);
        }
        View view = layoutInflater.inflate(R.layout.row_chat_left, parent, false);
        return new ChatActivityItemViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatActivityItemViewHolder viewHolder = (ChatActivityItemViewHolder) holder;
        // The holder looks up its own message by adapter position, so nothing is passed here.
        viewHolder.onRefresh();
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage chatMessage = this.chatMessages.get(position);
        if (uuid.equals(chatMessage.getSenderId())) {
            return ChatActivityAdapter.TYPE_VIEW_SENT;
        }
        return ChatActivityAdapter.TYPE_VIEW_RECEIVED;
    }

    @Override
    public int getItemCount() {
        return this.chatMessages.size();
    }

    public void onAddMessage(final ChatMessage chatMessage) {
        this.chatMessages.add(chatMessage);
        // Each change rebinds every row, which also refreshes sender grouping and distance labels.
        this.notifyDataSetChanged();
    }

    public void onRemoveMessage(final int position) {
        this.chatMessages.remove(position);
        this.notifyDataSetChanged();
    }

    public void onClear() {
        this.chatMessages.clear();
        this.notifyDataSetChanged();
    }

    public ArrayList<ChatMessage> getChatMessages() {
        // Returns the live list, not a copy; changing it directly skips notifyDataSetChanged.
        return this.chatMessages;
    }
}
