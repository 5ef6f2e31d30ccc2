/*
 * Binds one chat message row: a coloured initial-letter icon for the sender, the message text, its
 * formatted time and, when possible, the distance from the device's current location to the
 * message's geometry. onBind reads the message at the holder's adapter position and the message
 * just before it from the adapter's list. It hides the icon when both have the same sender, so
 * consecutive messages from one author share a single icon. Tapping the icon looks the message up
 * again by adapter position and shows its sender in a toast.
 */
package com.lanbelix;

import android.location.Location;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.DateManager;
import com.lanbelix.common.core.DecimalFormatter;
import com.lanbelix.common.core.Geometry;
import com.lanbelix.common.core.LocalisableActivity;
import com.lanbelix.common.core.RecycleViewViewHolder;
import com.lanbelix.common.core.ResourceManager;
import com.lanbelix.common.core.SharedPreferences;

import java.util.ArrayList;

public class ChatFragmentItemViewHolder extends RecycleViewViewHolder implements View.OnClickListener {

    final ChatFragmentAdapter chatFragmentAdapter;

    final TextView iconTextView;
    final TextView messageTextView;
    final TextView timeTextView;
    final TextView distanceTextView;

    public ChatFragmentItemViewHolder(ChatFragmentAdapter chatFragmentAdapter, View view) {
        super(view);

        this.chatFragmentAdapter = chatFragmentAdapter;

        iconTextView = view.findViewById(R.id.iconTextView);
        messageTextView = view.findViewById(R.id.messageTextView);
        timeTextView = view.findViewById(R.id.timeTextView);
        distanceTextView = view.findViewById(R.id.distanceTextView);

        // clicker
        iconTextView.setOnClickListener(this);
    }

    @Override
    public void onBind(Object... args) {

        int position = getAdapterPosition();
        // Index of the previous message, clamped to 0 so the first row compares with itself
        // instead of reading index -1; e.g. position 0 gives buffer 0, and position 3 gives buffer
        // 2.
        int buffer = Math.max(position - 1, 0);

        AppActivity appActivity = chatFragmentAdapter.getAppFragment().getAppActivity();
        ArrayList<ChatMessage> chatMessages = chatFragmentAdapter.getChatMessages();
        DecimalFormatter decimalFormatter = appActivity.newDecimalFormatter();
        SharedPreferences sharedPreferences = appActivity.getSharedPreferences();

        ChatMessage chatMessage = chatMessages.get(position);
        ChatMessage chatMessageBuffer = chatMessages.get(buffer);
        String author = chatMessage.getSender();
        String timeFormat = sharedPreferences.getListTimeFormat();

        // hides icon if previous message has the same sender, otherwise shows it
        if (author.equals(chatMessageBuffer.getSender()) && position != 0) {
            // The position != 0 check is needed because at position 0 the buffer is the same
            // message, whose sender always matches and would otherwise hide the first row's icon.
            iconTextView.setVisibility(View.INVISIBLE);

        } else {
            iconTextView.setVisibility(View.VISIBLE);
            // The background comes from ResourceManager, picked from the sender string's hashCode.
            iconTextView.setBackground(ResourceManager.getColorResourceFromNumber(getView().getContext(), author.hashCode()));
            // Requires a non-empty sender, since substring(0, 1) throws on an empty string.
            iconTextView.setText(author.substring(0, 1).toUpperCase());
        }

        messageTextView.setText(chatMessage.getMessage());
        timeTextView.setText(DateManager.getDdMmmDate(timeFormat, chatMessage.getTime()));

        // sets distance on the bottom chat - only if user's current location is known
        Location location = LocalisableActivity.getCurrentLocation();
        Geometry geometry = chatMessage.getGeometry();
        String distance = null;

        // When the message has no geometry or the current location is unknown, the distance text
        // is cleared; a layout with no distance view is left alone.
        if (distanceTextView != null && (geometry != null && location != null)) {
            // The unit follows the km preference, and both branches format with the activity's
            // DecimalFormatter.
            distance = (sharedPreferences.isUnitKm()) ?
                    geometry.getDistanceKm(decimalFormatter, location) :
                    geometry.getDistanceMi(decimalFormatter, location);
            // Writes the distance, two spaces, the divider string resource, then two spaces; e.g.
            // a distance of "12.5" gives "12.5  <divider>  ".
            distanceTextView.setText(String.format("%s  %s  ", distance, distanceTextView.getContext().getString(R.string.divider)));
        } else if (distanceTextView != null) {
            distanceTextView.setText("");
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        int position = getAdapterPosition();
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder has no adapter
        // position, e.g. during removal, so such clicks are dropped rather than indexing -1.
        if (position < 0) return;
        ChatMessage chatMessage = chatFragmentAdapter.getChatMessages().get(position);

        // shows sender on icon click
        if (id == R.id.iconTextView) {
            Toast.makeText(view.getContext(), chatMessage.getSender(), Toast.LENGTH_LONG).show();
        }
    }
}
