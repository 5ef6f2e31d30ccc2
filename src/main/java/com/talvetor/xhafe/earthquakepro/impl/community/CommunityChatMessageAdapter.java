/*
 * Backs the chat list with messages kept in arrival order. It inflates row_chat_right for messages
 * whose sender id equals this device's id and row_chat_left otherwise, then binds the sender,
 * text, time and, when both positions are known, the distance. Each of add, remove, clear and
 * setLocation calls notifyDataSetChanged, so all visible rows are rebound, which also recomputes
 * distances when the device moves.
 */
package com.talvetor.xhafe.earthquakepro.impl.community;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almeto.common.impl.Config;
import com.almeto.common.impl.DateManager;
import com.almeto.common.impl.Formatter;
import com.almeto.common.impl.ResourceManager;
import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.models.ChatMessage;
import com.talvetor.xhafe.earthquakepro.R;

import java.util.ArrayList;

public class CommunityChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_VIEW_RECEIVED = 0;
    private static final int TYPE_VIEW_SENT = 1;
    /**
     * The initial capacity matches the chat activity's 500-message cap.
     */
    private final ArrayList<ChatMessage> mValues = new ArrayList<>(500);
    /**
     * The device id compared with each message's sender id to choose the row type.
     */
    private final String uuID;
    private final Context mContext;
    private final Formatter mFormatter;
    private Location mLocation;
    private final SharedPreferenceManager mSharedPreferenceManager;

    public CommunityChatMessageAdapter(Context context) {
        mContext = context;
        uuID = Config.getDeviceID(mContext);
        mFormatter = new Formatter(context, "###,###,##0");
        mSharedPreferenceManager = SharedPreferenceManager.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == TYPE_VIEW_SENT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_right, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_left, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int currentPosition = holder.getAdapterPosition();

        ViewHolder viewHolder = (ViewHolder) holder;
        ChatMessage mChatMessage = mValues.get(currentPosition);
        // At position 0 the previous message is the item itself, which is why the check below also
        // requires currentPosition != 0.
        ChatMessage mChatMessageBefore = mValues.get(Math.max(currentPosition - 1, 0));

        // Name icon row
        if (mChatMessage.getSender().equals(mChatMessageBefore.getSender()) && currentPosition != 0) {
            // For consecutive messages from the same sender name, only the first shows the initial
            // bubble; later ones keep its space through INVISIBLE so the text stays aligned.
            viewHolder.icon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            // The colour comes from the sender name's hash, so one name gets the same colour in
            // every row.
            viewHolder.icon.setBackground(ResourceManager.getColorResourceFromNumber(mContext, mChatMessage.getSender().hashCode()));
            viewHolder.icon.setText(mChatMessage.getSender().substring(0, 1).toUpperCase());
        }
        // Name
        viewHolder.sender.setText(mChatMessage.getSender());

        viewHolder.message.setText(mChatMessage.getMessage());

        viewHolder.time.setText(DateManager.getListDate(mSharedPreferenceManager.getListTimeFormat(), mChatMessage.getTime()));

        // Distance
        if (viewHolder.distance != null && mChatMessage.getGeometry() != null && mLocation != null) {

            // The distance text follows the unit preference and uses the grouping pattern of
            // mFormatter.
            if (mSharedPreferenceManager.isUnitKm()) {
                viewHolder.distance.setText(String.format("%s  \u2022  ", mChatMessage.getGeometry().getDistanceKm(mFormatter, mLocation)));
            } else {
                viewHolder.distance.setText(String.format("%s  \u2022  ", mChatMessage.getGeometry().getDistanceMi(mFormatter, mLocation)));
            }
        } else if (viewHolder.distance != null) {
            // Rows are reused, so the label is blanked when no distance can be shown; otherwise it
            // would keep a previous message's value.
            viewHolder.distance.setText("");
        }
    }

    @Override
    public int getItemViewType(int position) {

        // A message counts as sent when its sender id equals this device's id, and as received
        // otherwise.
        if (uuID.equals(mValues.get(position).getSenderId())) {
            return TYPE_VIEW_SENT;
        } else {
            return TYPE_VIEW_RECEIVED;
        }

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void setLocation(Location location) {
        mLocation = location;
        // Rebinds all rows so every distance uses the new location.
        notifyDataSetChanged();
    }

    public void add(ChatMessage mChatMessage) {
        mValues.add(mChatMessage);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Removing index 0 shifts all later positions down by one.
        mValues.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        mValues.clear();
        notifyDataSetChanged();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView icon;
        final TextView sender;
        final TextView message;
        final TextView distance;
        final TextView time;

        ViewHolder(View view) {
            super(view);
            mView = view;
            icon = view.findViewById(R.id.icon);
            sender = view.findViewById(R.id.sender);
            message = view.findViewById(R.id.message);
            distance = view.findViewById(R.id.distanceTextView);
            time = view.findViewById(R.id.time);
        }
    }
}
