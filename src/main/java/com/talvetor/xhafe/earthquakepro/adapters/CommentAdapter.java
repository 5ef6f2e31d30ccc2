/*
 * Lists the comments on one earthquake, and a tap expands a comment to load its replies into a
 * nested CommentAdapter inside the row. Each row holder owns an IooClient that fetches reply pages
 * of five, starting at offset 0 on expand and continuing as the nested list scrolls;
 * onCommentsReady appends each page on the UI thread. The static CommentFragment.isCommentsLoading
 * flag is shared by every adapter and holder. It is set before each request, cleared when a page
 * arrives, blocks overlapping loads, and decides whether an empty list shows nothing or a
 * placeholder. Reply, edit and remove actions go to the OnListener.
 */
package com.talvetor.xhafe.earthquakepro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almeto.common.Config;
import com.almeto.common.DateManager;
import com.almeto.common.EndlessScrollListener;
import com.almeto.common.IooClient;
import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.models.Comment;
import com.almeto.common.models.CommentCollection;
import com.almeto.common.models.Earthquake;
import com.almeto.common.models.FeltReport;
import com.almeto.common.models.FeltReportCollection;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.fragments.CommentFragment;

import java.util.ArrayList;
import java.util.Date;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Placeholder row type; getItemViewType returns it only when mValues is empty, and
     * getItemCount turns that case into a single row.
     */
    private static final int TYPE_NO_COMMENT = 2;
    private static final int TYPE_COMMENT = 1;
    private final Context context;
    private final Earthquake earthquake;
    /**
     * addAll does not clear this list, so successive pages accumulate here.
     */
    private final ArrayList<Comment> mValues = new ArrayList<>(5);
    private final OnListener onListener;
    private final SharedPreferenceManager mSharedPreferenceManager;

    public CommentAdapter(Context context,Earthquake earthquake,OnListener onListener) {
        this.context = context;
        this.earthquake = earthquake;
        this.onListener = onListener;
        mSharedPreferenceManager = SharedPreferenceManager.getInstance(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == TYPE_NO_COMMENT){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_no_comment, parent, false);
            return new FooterViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_comment, parent, false);
            return new GenericViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int holderPosition) {
        int position = holder.getAdapterPosition();
        Date commentTime;
        if (holder instanceof GenericViewHolder) {
            GenericViewHolder viewHolder = (GenericViewHolder) holder;
            if(viewHolder.comment != null && viewHolder.time != null) {
                // The creation time is a UTC string with six fractional-second digits; it is
                // parsed to a Date and shown in the user's list time format.
                commentTime = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", mValues.get(position).getCreatedAt());
                viewHolder.time.setText(DateManager.getListDate(mSharedPreferenceManager.getListTimeFormat(),commentTime.getTime()));
                // Holders are recycled, so every bind resets the row to collapsed: single line,
                // two-line limit and replies hidden, even if the previous comment in this holder
                // was expanded.
                viewHolder.comment.setSingleLine(true); // because collapsed by default
                viewHolder.replies.setVisibility(View.GONE); // because collapsed by default
                viewHolder.comment.setText(mValues.get(position).getComment());
                viewHolder.numReplies.setText(String.valueOf(mValues.get(position).getAnswers()));
                viewHolder.comment.setMaxLines(2); // because is collapsed
                viewHolder.replies.setVisibility(View.GONE); // because is collapsed
                // The icon shows only on comments whose user ID equals this device's ID.
                if (mValues.get(position).getUserID().equals(Config.getDeviceID(context))) {
                    viewHolder.icon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.icon.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(mValues.size() == 0){
            return TYPE_NO_COMMENT;
        }else {
            return TYPE_COMMENT;
        }
    }

    public void addAll(ArrayList<Comment> results) {

        mValues.addAll(results);
        notifyDataSetChanged();
    }

    /**
     * Inserts at the given index, so position must lie between 0 and the current size; later
     * elements shift down by one.
     */
    public void add(int position,Comment mComment){
        mValues.add(position,mComment);
        notifyDataSetChanged();
    }

    public void remove(Comment mComment){
        // Removes the first element equal to mComment, if there is one; the list is unchanged when
        // none matches.
        mValues.remove(mComment);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list while loading gives no rows, so the placeholder does not appear during a
        // fetch; an empty list while idle gives one placeholder row.
        if(mValues.size() == 0 && CommentFragment.isCommentsLoading){
            return 0;
        }else if(mValues.size() > 0) {
            return mValues.size();
        }else {
            return 1;
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView message;

        FooterViewHolder(View view) {
            super(view);
            mView = view;
            message = view.findViewById(R.id.message);
        }

    }


    private class GenericViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, IooClient.OnDataReady {
        final View mView;
        final TextView comment,time;
        final TextView numReplies;
        final ImageView icon;
        final LinearLayoutCompat replies;
        final AppCompatButton buttonReply;
        final RecyclerView recyclerReplies;
        private final CommentAdapter mAdapter;
        /**
         * Adapter position saved on click, so later page loads from onLoadMore fetch answers for
         * the same comment.
         */
        private int position = 0;
        /**
         * Offset of the next reply page; reset to 0 on expand and advanced by 5 for each page
         * received.
         */
        private int offset = 0;
        private final IooClient iooClient = new IooClient(this);

        GenericViewHolder(View view) {
            super(view);
            mView = view;
            comment = view.findViewById(R.id.comment);
            time = view.findViewById(R.id.time);
            numReplies = view.findViewById(R.id.count_replies);
            icon = view.findViewById(R.id.icon);
            replies = view.findViewById(R.id.replies);
            buttonReply = view.findViewById(R.id.reply);
            recyclerReplies = view.findViewById(R.id.recycleReplies);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            comment.setOnClickListener(this);
            comment.setOnLongClickListener(this);
            buttonReply.setOnClickListener(this);
            buttonReply.setOnLongClickListener(this);

            // Each comment row owns a separate adapter for its replies, built with the same
            // earthquake and listener. Reply rows are therefore full comment rows that can
            // themselves be expanded, replied to, edited or removed.
            mAdapter = new CommentAdapter(context,earthquake,onListener);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            recyclerReplies.setLayoutManager(manager);
            recyclerReplies.setItemAnimator(new DefaultItemAnimator());
            recyclerReplies.setAdapter(mAdapter);
            recyclerReplies.addOnScrollListener(new EndlessScrollListener(manager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    // Skips the request while any load is in flight, because the flag is static
                    // and shared with the fragment and with other rows.
                    if(!CommentFragment.isCommentsLoading) {
                        CommentFragment.isCommentsLoading = true;
                        iooClient.getAnswers(earthquake,mValues.get(GenericViewHolder.this.position), GenericViewHolder.this.offset, 5);
                    }
                }
            });
            ViewCompat.setNestedScrollingEnabled(recyclerReplies, false);
        }

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            position = getAdapterPosition();
            if(id == R.id.reply){
                onListener.onReply(mValues.get(position));
            }else{
                // Expanding runs only while the comment has the two-line limit set in binding. It
                // drops the old replies, shows the full text and the reply area, and requests the
                // first page of five answers from offset 0.
                if(comment.getMaxLines() == 2) {
                    offset = 0;
                    mAdapter.mValues.clear();
                    mAdapter.notifyDataSetChanged();
                    comment.setSingleLine(false);
                    replies.setVisibility(View.VISIBLE);
                    CommentFragment.isCommentsLoading = true;
                    iooClient.getAnswers(earthquake,mValues.get(position), offset, 5);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            final int position = getAdapterPosition();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.comment);
            // The dialog index maps 0 to reply, 1 to edit and 2 to remove, whichever of the two
            // action arrays is shown; the position is read again when an item is picked.
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                final int position1 = getAdapterPosition();
                switch (which) {
                    case 1:
                        onListener.onEdit(mValues.get(position1));
                        break;
                    case 2:
                        onListener.onRemove(mValues.get(position1));
                        break;
                    case 0:
                        onListener.onReply(mValues.get(position1));
                        break;
                }
            };
            // Own comments, where the user ID equals this device's ID, get the
            // comment_actions_self list; others get comment_actions.
            if(mValues.get(position).getUserID().equals(Config.getDeviceID(context))){
                builder.setItems(R.array.comment_actions_self , listener);
            }else {
                builder.setItems(R.array.comment_actions , listener);
            }
            builder.show();
            return true;
        }

        @Override
        public void onCommentsReady(CommentCollection collection) {
            // Advanced before the UI update, so with pages of five the first load at offset 0 is
            // followed by requests at 5, 10 and so on.
            offset += 5;
            // Requires the adapter's context to be an Activity. The flag reset and the append are
            // posted to its UI thread together, so the next onLoadMore sees the flag cleared only
            // once the page is already in the list.
            Activity activity = (Activity) context;
            if(activity != null) {
                activity.runOnUiThread(() -> {
                    CommentFragment.isCommentsLoading = false;
                    mAdapter.addAll(collection.getItems());
                });
            }
        }

        @Override
        public void onAddCommentReady(Comment mComment) {

        }

        @Override
        public void onAddReplyCommentReady(Comment mComment) {

        }

        @Override
        public void onEditCommentReady(Comment mComment) {

        }

        @Override
        public void onDeleteCommentReady() {

        }

        @Override
        public void onReportsReady(FeltReportCollection items) {

        }

        @Override
        public void onUserReportReady(FeltReport report) {

        }

        @Override
        public void onAddReportReady(FeltReport report) {

        }

        @Override
        public void onDeleteReportReady() {

        }
    }

    /**
     * Callbacks for the action a user picks on a comment; every row, including nested reply rows,
     * reports to the same listener.
     */
    public interface OnListener {
        void onReply(Comment mComment);
        void onRemove(Comment mComment);
        void onEdit(Comment mComment);
    }
}
