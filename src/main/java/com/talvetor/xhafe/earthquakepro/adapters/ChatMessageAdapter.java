/*
 * Shows a chat as a RecyclerView list, choosing a right-hand layout for messages whose sender ID
 * matches this device's ID and a left-hand layout for all others. Messages are appended, removed
 * or cleared through the public methods, and each of these triggers a full rebind. Binding groups
 * consecutive messages from one sender by hiding the avatar letter after the first. Once
 * setLocation supplies a location, each row that has a distance view is prefixed with the distance
 * in kilometres or miles, following the saved unit preference.
 */
package com.talvetor.xhafe.earthquakepro.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almeto.common.Config;
import com.almeto.common.DateManager;
import com.almeto.common.Formatter;
import com.almeto.common.ResourceManager;
import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.models.ChatMessage;
import com.talvetor.xhafe.earthquakepro.R;

import java.util.ArrayList;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_VIEW_RECEIVED = 0;
    private static final int TYPE_VIEW_SENT = 1;
    private final ArrayList<ChatMessage> mValues = new ArrayList<>(500);
    private final Context mContext;
    /**
     * Device ID read once at construction; getItemViewType compares each message's sender ID
     * against it.
     */
    private final String uuID;
    private final SharedPreferenceManager mSharedPreferenceManager;
    private final Formatter mFormatter;
    /**
     * Null until setLocation is called; while it is null, distance text is cleared on bind.
     */
    private Location mLocation;


    public ChatMessageAdapter(Context context) {
        mContext = context;
        uuID = Config.getDeviceID(mContext);
        mFormatter = new Formatter(mContext,"###,###,##0");
        mSharedPreferenceManager = SharedPreferenceManager.getInstance(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_VIEW_SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_chat_right, parent, false);
        }else{
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_chat_left, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int holderPosition) {
        // Uses the holder's current adapter position rather than the passed one; it indexes both
        // this message and the previous one.
        int position = holder.getAdapterPosition();
        final ViewHolder viewHolder = (ViewHolder)holder;
        ChatMessage chatMessage = mValues.get(position);
        // Clamped so position 0 compares with itself instead of index -1, and the position != 0
        // test below then keeps the avatar visible on the first row. With senders A, A, B the
        // avatar shows at 0, hides at 1 and shows at 2.
        int lastPosition = Math.max(position - 1, 0);
        if(chatMessage.getSender().equals(mValues.get(lastPosition).getSender()) && position != 0){
            viewHolder.icon.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            // The colour comes from the sender name's hashCode, so equal names pass the same
            // number.
            viewHolder.icon.setBackground(ResourceManager.getColorResourceFromNumber(mContext,chatMessage.getSender().hashCode()));
            viewHolder.icon.setText(chatMessage.getSender().substring(0, 1).toUpperCase());
        }

        viewHolder.sender.setText(chatMessage.getSender());
        viewHolder.message.setText(chatMessage.getMessage());
        viewHolder.time.setText(DateManager.getListDate(mSharedPreferenceManager.getListTimeFormat(),chatMessage.getTime()));
        if(viewHolder.distance != null && chatMessage.getGeometry() != null && mLocation != null){
            if(mSharedPreferenceManager.isUnitKm()) {
                viewHolder.distance.setText(String.format("%s  •  ", chatMessage.getGeometry().getDistanceKm(mFormatter,mLocation)));
            }else {
                viewHolder.distance.setText(String.format("%s  •  ", chatMessage.getGeometry().getDistanceMi(mFormatter,mLocation)));
            }
        }else if(viewHolder.distance != null){
            viewHolder.distance.setText("");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Decides the layout per row: onCreateViewHolder inflates row_chat_right for
        // TYPE_VIEW_SENT and row_chat_left otherwise.
        if(uuID.equals(mValues.get(position).getSenderId())) {
            return TYPE_VIEW_SENT;
        }else{
            return TYPE_VIEW_RECEIVED;
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    public void setLocation(Location location) {
        this.mLocation = location;
        notifyDataSetChanged();
    }

    public void add(ChatMessage message){
        mValues.add(message);
        notifyDataSetChanged();
    }

    public void remove(int position){
        mValues.remove(position);
        notifyDataSetChanged();
    }

    public void clear(){
        mValues.clear();
        notifyDataSetChanged();
    }


    private static class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView message,sender,distance,icon,time;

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
