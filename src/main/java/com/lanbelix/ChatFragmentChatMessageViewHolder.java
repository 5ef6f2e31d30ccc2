/*
 * Binds one chat message row in the chat list. It reads the message at its adapter position from
 * the fragment's context and shows a sender badge only where the sender differs from the previous
 * row. It then fills in the message text and the formatted time. When both the message geometry
 * and the current location are known, it also shows the distance in km or miles. Tapping the badge
 * shows the sender in a toast. The holder stores no message; binding and clicking each look the
 * message up again by adapter position.
 */
package com.lanbelix;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanbelix.common.core.App;
import com.lanbelix.common.core.DateManager;
import com.lanbelix.common.core.DecimalFormatter;
import com.lanbelix.common.core.Geometry;
import com.lanbelix.common.core.RecycleViewViewHolder;
import com.lanbelix.common.core.ResourceManager;

public final class ChatFragmentChatMessageViewHolder extends RecycleViewViewHolder implements View.OnClickListener {

    private final ChatFragmentAdapter adapter;
    private final TextView iconTextView;
    private final TextView messageTextView;
    private final TextView timeTextView;
    private final TextView distanceTextView;

    public ChatFragmentChatMessageViewHolder(View itemView, ChatFragmentAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        this.iconTextView = itemView.findViewById(R.id.iconTextView);
        // Only the badge gets this click listener; the message, time and distance views do not
        // route clicks to this holder.
        this.iconTextView.setOnClickListener(this);
        this.messageTextView = itemView.findViewById(R.id.contentTextView);
        this.timeTextView = itemView.findViewById(R.id.timeTextView);
        this.distanceTextView = itemView.findViewById(R.id.distanceTextView);
    }

    @Override
    public void onBind(Object ...parameters) {
        int currentPosition = getAdapterPosition();
        // Clamping to 0 makes row 0 compare against itself instead of reading index -1. For
        // example, row 0 gives previous 0, and row 5 gives previous 4.
        int previousPosition = Math.max(currentPosition - 1, 0);
        ChatFragment fragment = adapter.getAppFragment();
        ChatFragmentContext context = fragment.getAppFragmentContext();
        ChatActivity activity = (ChatActivity) fragment.getAppActivity();
        DecimalFormatter decimalFormatter = activity.createDecimalFormatter();
        App app = activity.getApp();
        ChatMessage currentChatMessage = context.getChatMessage(currentPosition);
        ChatMessage previousChatMessage = context.getChatMessage(previousPosition);
        String currentChatMessageSender = currentChatMessage.getSender();
        String listTimeFormat = app.getListTimeFormat();
        boolean isNightMode = activity.isNightMode();
        // The position check forces the badge on row 0, where the clamped previous message is the
        // same message and so always has the same sender. INVISIBLE rather than GONE keeps the
        // badge's space, so message text stays aligned under the sender's first row.
        if (currentChatMessageSender.equals(previousChatMessage.getSender()) && currentPosition != 0) {
            // Display icon only for first message of current sender.
            iconTextView.setVisibility(View.INVISIBLE);

        } else {
            // Display icon for current message.
            Context iconContext = getView().getContext();
            // Icon is the first letter of sender.
            String icon = String.format(" %s ", currentChatMessageSender.substring(0, 1).toUpperCase());
            // Foreground color of icon.
            int foregroundColor = ContextCompat.getColor(iconContext, isNightMode ? R.color.colorBackgroundBlack : R.color.colorBackground);
            // Drawable of icon.
            Drawable drawable = ResourceManager.getDrawableFromValue(iconContext, currentChatMessageSender.hashCode());
            // The background drawable is chosen from the sender's hashCode, so equal sender names
            // pass equal values and get matching badges.
            iconTextView.setText(icon);
            iconTextView.setTextColor(foregroundColor);
            iconTextView.setBackground(drawable);
            // Visibility must be set back explicitly because a recycled holder may still be
            // INVISIBLE from an earlier bind.
            iconTextView.setVisibility(View.VISIBLE);
        }
        // Text view of time.
        String timeTextViewValue = DateManager.getDdMmmFromDate(listTimeFormat, currentChatMessage.getTime());
        // Text view of message.
        messageTextView.setText(currentChatMessage.getMessage());
        timeTextView.setText(timeTextViewValue);
        Location location = activity.getAppActivityContext().getLocation();
        Geometry geometry = currentChatMessage.getGeometry();
        // findViewById returns null when the row layout has no distance view, so every use of that
        // view is guarded.
        if (distanceTextView != null && geometry != null && location != null) {
            String text = String.format(
                    "%s  %s  ",
                    app.isUnitKm() ? geometry.getDistanceInKm(decimalFormatter, location) : geometry.getDistanceInMi(decimalFormatter, location),
                    distanceTextView.getContext().getString(R.string.divider)
            );
            distanceTextView.setText(text);
        } else if (distanceTextView != null) {
            distanceTextView.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        int adapterPosition = getAdapterPosition();
        // getAdapterPosition returns -1 when the holder is no longer bound to an item, such as
        // during removal, so the click is then ignored.
        if (adapterPosition < 0) return;
        ChatFragment fragment = adapter.getAppFragment();
        ChatFragmentContext context = fragment.getAppFragmentContext();
        ChatMessage chatMessage = context.getChatMessage(adapterPosition);
        // The id check keeps any other view given this listener from producing the sender toast.
        if (viewId == R.id.iconTextView) {
            fragment.createToast(chatMessage.getSender());
        }
    }
}
