/*
 * Fills one chat row: message text, formatted time, an initial badge for the sender and, when
 * possible, the distance to the sender. Consecutive messages with the same sender name share one
 * badge, shown only on the first of the run. Tapping the badge shows the full sender name in a
 * toast.
 */
package com.lanbelix.community;

import android.location.Location;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbelix.R;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.DateManager;
import com.lanbelix.common.core.DecimalFormatter;
import com.lanbelix.common.core.Geometry;
import com.lanbelix.common.core.LocalisableActivity;
import com.lanbelix.common.core.RecycleViewViewHolder;
import com.lanbelix.common.core.ResourceManager;
import com.lanbelix.common.core.SharedPreferences;

import java.util.ArrayList;

public class ChatActivityItemViewHolder extends RecycleViewViewHolder implements View.OnClickListener {

    final ChatActivityAdapter chatActivityAdapter;
    final TextView iconTextView;
    final TextView messageTextView;
    final TextView timeTextView;
    final TextView distanceTextView;

    public ChatActivityItemViewHolder(ChatActivityAdapter chatActivityAdapter, View view) {
        super(view);
        this.chatActivityAdapter = chatActivityAdapter;
        this.iconTextView = view.findViewById(R.id.iconTextView);
        this.messageTextView = view.findViewById(R.id.messageTextView);
        this.timeTextView = view.findViewById(R.id.timeTextView);
        this.distanceTextView = view.findViewById(R.id.distanceTextView);
        // Only the badge listens for clicks, though onClick still checks the id.
        this.iconTextView.setOnClickListener(this);
    }

    @Override
    public void onRefresh(Object... args) {
        int position = this.getAdapterPosition();
        // Clamped at 0 so the first row compares against itself; the position != 0 test below then
        // forces its badge visible.
        int previousPosition = Math.max(position - 1, 0);
        AppActivity appActivity = this.chatActivityAdapter.getAppActivity();
        ArrayList<ChatMessage> chatMessages = this.chatActivityAdapter.getChatMessages();
        DecimalFormatter decimalFormatter = appActivity.newDecimalFormatter();
        SharedPreferences appPreferences = appActivity.getSharedPreferences();
        ChatMessage chatMessage = chatMessages.get(position);
        ChatMessage previousChatMessage = chatMessages.get(previousPosition);
        String sender = chatMessage.getSender();
        String previousSender = previousChatMessage.getSender();
        String datePattern = appPreferences.getListTimeFormat();
        // Grouping compares sender names, not sender ids. For senders A, A, B the badges show at
        // positions 0 and 2 and are hidden at 1; INVISIBLE keeps the space so the bubbles stay
        // aligned.
        if (sender.equals(previousSender) && position != 0) {
            this.iconTextView.setVisibility(View.INVISIBLE);
        } else {
            this.iconTextView.setVisibility(View.VISIBLE);
            // The colour comes from the sender name's hashCode, so a given name always gets the
            // same colour; the badge text is the name's first letter in upper case.
            this.iconTextView.setBackground(ResourceManager.getColorResourceFromNumber(this.getView().getContext(), sender.hashCode()));
            this.iconTextView.setText(sender.substring(0, 1).toUpperCase());
        }

        this.messageTextView.setText(chatMessage.getMessage());
        // Time is formatted with the list time pattern from the user's preferences.
        this.timeTextView.setText(DateManager.getDdMmmDate(datePattern, chatMessage.getTime()));

        Location currentLocation = LocalisableActivity.getLocation();
        Geometry messageGeometry = chatMessage.getGeometry();
        // The distance view may be absent from a row layout. Without both positions, the label is
        // cleared.
        if (this.distanceTextView != null && messageGeometry != null && currentLocation != null) {
            String distanceLabel = appPreferences.isUnitKm()
                    ? messageGeometry.getDistanceKm(decimalFormatter, currentLocation)
                    : messageGeometry.getDistanceMi(decimalFormatter, currentLocation);
            // Shows km or miles per the unit preference, then two spaces, the divider string and
            // two trailing spaces.
            this.distanceTextView.setText(String.format("%s  %s  ", distanceLabel, this.distanceTextView.getContext().getString(R.string.divider)));
        } else if (this.distanceTextView != null) {
            this.distanceTextView.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        int position = this.getAdapterPosition();
        // A negative position means the holder is no longer bound to an item, so the click is
        // ignored.
        if (position < 0) {
            return;
        }
        ChatMessage chatMessage = this.chatActivityAdapter.getChatMessages().get(position);
        if (id == R.id.iconTextView) {
            Toast.makeText(view.getContext(), chatMessage.getSender(), Toast.LENGTH_LONG).show();
        }
    }
}
