/*
 * Binds one message row, sent or received, reading its message from the fragment's context at the
 * adapter position minus one for the header. It shows a letter avatar only at the start of a run
 * from the same sender, formats the time with the app's list time format, and appends the distance
 * from the device when both the device location and the message geometry are known. Tapping the
 * avatar shows the sender name in a toast.
 */
package com.lanbelix;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lanbelix.common.core.App;
import com.lanbelix.common.core.DateManager;
import com.lanbelix.common.core.DecimalFormatter;
import com.lanbelix.common.core.Geometry;
import com.lanbelix.common.core.ResourceManager;

public final class ChatFragmentMessageViewHolder extends ChatFragmentViewHolder implements View.OnClickListener {

    private final ChatFragmentAdapter adapter;

    private final TextView iconTextView;
    private final TextView messageTextView;
    private final TextView timeTextView;
    private final TextView distanceTextView;

    public ChatFragmentMessageViewHolder(@NonNull View view, ChatFragmentAdapter adapter) {
        super(view);

        this.adapter = adapter;
        iconTextView = view.findViewById(R.id.iconTextView);
        iconTextView.setOnClickListener(this);
        messageTextView = view.findViewById(R.id.contentTextView);
        timeTextView = view.findViewById(R.id.timeTextView);
        distanceTextView = view.findViewById(R.id.distanceTextView);
    }

    @Override
    public void onBind(Object... objects) {
        int position = getAdapterPosition() - 1; // skip the header row
        // Index of the previous message, clamped to 0 for the first message so getMessage is never
        // asked for -1.
        int lastPosition = Math.max(position - 1, 0);
        ChatFragment chatFragment = adapter.getAppFragment();
        ChatFragmentContext chatFragmentContext = chatFragment.getAppFragmentContext();
        ChatActivity chatActivity = (ChatActivity) chatFragment.getAppActivity();
        DecimalFormatter decimalFormatter = chatActivity.createDecimalFormatter();
        App app = chatActivity.getApp();

        ChatMessage currentChatMessage = chatFragmentContext.getMessage(position);
        ChatMessage lastChatMessage = chatFragmentContext.getMessage(lastPosition);

        String currentChatMessageSender = currentChatMessage.getSender();
        String lastChatMessageSender = lastChatMessage.getSender();
        String listTimeFormat = app.getListTimeFormat();
        boolean nightMode = chatActivity.isNightMode();

        // Compares display names, not sender ids. Position 0 always shows the avatar, because
        // lastPosition then points at the same message. INVISIBLE keeps the avatar's space, so
        // rows in a run stay aligned.
        if (currentChatMessageSender.equals(lastChatMessageSender) && position != 0) {
            iconTextView.setVisibility(View.INVISIBLE);
        } else {
            View view = getView();
            Context context = view.getContext();
            String target = currentChatMessageSender.substring(0, 1);
            String output = " " + target.toUpperCase() + " ";
            int textColor = nightMode ? ContextCompat.getColor(context, R.color.colorBackgroundBlack) : ContextCompat.getColor(context, R.color.colorBackground);
            // The background is chosen from the sender name's hashCode, so the same name gets the
            // same drawable on every bind.
            Drawable background = ResourceManager.getDrawableFromValue(context, currentChatMessageSender.hashCode());
            iconTextView.setText(output);
            iconTextView.setTextColor(textColor);
            iconTextView.setBackground(background);
            iconTextView.setVisibility(View.VISIBLE);
        }

        String message = currentChatMessage.getMessage();
        messageTextView.setText(message);

        long time = currentChatMessage.getTime();
        String timeText = DateManager.getDdMmmFromDate(listTimeFormat, time);
        timeTextView.setText(timeText);

        ChatActivityContext chatActivityContext = chatActivity.getAppActivityContext();
        Location deviceLocation = chatActivityContext.getLocation();
        Geometry geometry = currentChatMessage.getGeometry();

        // The null checks allow a row layout without a distance view. The else branch clears the
        // text because holders are recycled and would otherwise keep a previous row's distance.
        if (distanceTextView != null && chatActivityContext.hasLocation() && currentChatMessage.hasGeometry()) {
            String distance = app.isUnitKm() ? geometry.getDistanceInKm(decimalFormatter, deviceLocation) : geometry.getDistanceInMi(decimalFormatter, deviceLocation);
            String divider = distanceTextView.getContext().getString(R.string.divider);
            distanceTextView.setText(String.format("%s  %s  ", distance, divider));
        } else if (distanceTextView != null) {
            distanceTextView.setText("");
        }
    }

    @Override public void onClick(View view) {
        int id = view.getId();
        int position = getAdapterPosition() - 1; // skip the header row
        // Covers a holder that is no longer bound: getAdapterPosition then returns -1, giving -2
        // here.
        if (position < 0) return;

        ChatFragment chatFragment = adapter.getAppFragment();
        ChatFragmentContext chatFragmentContext = chatFragment.getAppFragmentContext();
        ChatMessage chatMessage = chatFragmentContext.getMessage(position);

        if (id == R.id.iconTextView) {
            String message = chatMessage.getSender();
            chatFragment.createToast(message);
        } else {
            throw new IllegalArgumentException("Unexpected id: " + id);
        }
    }
}
