/*
 * Feeds a RecyclerView with chat messages. Messages whose sender id equals uID use the
 * row_chat_right layout, and all others use row_chat_left. Each row shows the sender, the text and
 * the time formatted with the preferred pattern. The initial-letter avatar appears only on the
 * first of consecutive messages from one sender, and its color comes from the sender name's hash.
 * When a location has been set and the message carries geometry, the row also shows its distance
 * in kilometres or miles, as preferences choose.
 */
package com.talvetor.xhafe.earthquakepro.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almeto.common.DateManager;
import com.almeto.common.Formatter;
import com.almeto.common.ResourceManager;
import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.models.ChatMessage;
import com.talvetor.xhafe.earthquakepro.R;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is stored by reference, so the caller must send notify calls after
     * changing it.
     */
    private final ArrayList<ChatMessage> mValues;
    private final Context context;
    private final String uID;
    private static final int TYPE_VIEW_RECEIVED = 0;
    private static final int TYPE_VIEW_SENT = 1;
    private final Formatter formatter;
    private Location location;
    private final SharedPreferenceManager sharedPreferenceManager;

    public ChatAdapter(Context context, ArrayList<ChatMessage> messages, String uID) {
        this.context = context;
        mValues = messages;
        this.uID = uID;
        // Formatter with a grouped, whole-number pattern, passed to the distance methods.
        formatter = new Formatter(context, "###,###,##0");
        sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == TYPE_VIEW_SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_chat_right, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_chat_left, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int i = holder.getAdapterPosition();
        final ViewHolder viewHolder = (ViewHolder) holder;
        final ChatMessage chatMessage = mValues.get(i);
        // iPos is the previous index clamped to 0. The i != 0 check keeps the first row's icon
        // visible, because there iPos is 0 and the message would be compared with itself. For
        // senders A, A, B, row 1 hides its icon and rows 0 and 2 show theirs.
        int iPos = Math.max(i - 1, 0);

        if (chatMessage.getSender().equals(mValues.get(iPos).getSender()) && i != 0) {
            viewHolder.icon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            // The color is chosen from the sender name's hashCode, so one name maps to the same
            // color in every row.
            viewHolder.icon.setBackground(ResourceManager.getColorResourceFromNumber(context,
                    chatMessage.getSender().hashCode()));
            viewHolder.icon.setText(chatMessage.getSender().substring(0, 1).toUpperCase());
        }
        viewHolder.sender.setText(chatMessage.getSender());
        viewHolder.message.setText(chatMessage.getMessage());
        viewHolder.time.setText(
                DateManager.getListDate(sharedPreferenceManager.getListTimeFormat(), chatMessage.getTime())
        );
        // The null check covers a layout that has no distanceTextView. The else branch clears the
        // text because a recycled view would otherwise keep a previous row's distance.
        if (viewHolder.distance != null && chatMessage.getGeometry() != null && location != null) {
            if (sharedPreferenceManager.isUnitKm()) {
                viewHolder.distance.setText(String.format("%s  •  ",
                        chatMessage.getGeometry().getDistanceKm(formatter, location)));
            } else {
                viewHolder.distance.setText(String.format("%s  •  ",
                        chatMessage.getGeometry().getDistanceMi(formatter, location)));
            }
        } else if (viewHolder.distance != null) {
            viewHolder.distance.setText("");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on whether the message's sender id equals the local uID.
        if (uID.equals(mValues.get(position).getSenderId())) return TYPE_VIEW_SENT;

        return TYPE_VIEW_RECEIVED;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's views once; distance is null when the inflated layout has no
     * distanceTextView.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView icon, sender, message, time, distance;

        ViewHolder(View view) {
            super(view);
            mView = view;
            icon = (TextView) mView.findViewById(R.id.icon);
            sender = (TextView) mView.findViewById(R.id.sender);
            message = (TextView) mView.findViewById(R.id.message);
            distance = (TextView) mView.findViewById(R.id.distanceTextView);
            time = (TextView) mView.findViewById(R.id.time);
        }
    }

    /**
     * Rebinds every row so that distances appear or update; passing null blanks them on the next
     * bind.
     */
    public void setLocation(Location location) {
        this.location = location;
        notifyDataSetChanged();
    }
}
