/*
 * Shows one earthquake's comments as a RecyclerView list, one row per comment, or a single "no
 * comments" row when the list is empty and nothing is loading. Tapping a collapsed row expands its
 * text and loads that comment's replies into a nested list, fed by a second instance of this
 * adapter. That nested list pages through replies with its own client and offset. Reply, edit and
 * remove requests go to the OnListener given at construction. That listener receives them both
 * from the reply button and from a long-press menu. Loading is gated by the static
 * isCommentsLoading flag in CommunityCommentFragment, which every list and holder shares.
 */
package com.talvetor.xhafe.earthquakepro.impl.community;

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

import com.almeto.common.impl.Config;
import com.almeto.common.impl.DateManager;
import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.clients.IooClient;
import com.almeto.common.impl.listeners.EndlessScrollListener;
import com.almeto.common.impl.models.Comment;
import com.almeto.common.impl.models.CommentCollection;
import com.almeto.common.impl.models.Earthquake;
import com.almeto.common.impl.models.FeltReport;
import com.almeto.common.impl.models.FeltReportCollection;
import com.talvetor.xhafe.earthquakepro.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * The same class serves both the top-level comment list and each nested reply list, because every
 * expanded row builds a new instance with the same earthquake and listener.
 */
public class CommunityCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnListener {
        void onReply(Comment commentToReply);

        void onEdit(Comment commentToEdit);

        void onRemove(Comment commentToRemove);
    }

    private static final int TYPE_COMMENT = 1;
    private static final int TYPE_NO_COMMENT = 2;

    /**
     * Rows in display order; a new comment is inserted at index 0 by add, and pages are appended
     * by addAll.
     */
    private final ArrayList<Comment> mValues;
    private final Context context;
    private final SharedPreferenceManager mSharedPreferenceManager;
    private final Earthquake earthquake;
    private final OnListener onListener;

    public CommunityCommentAdapter(Context context, Earthquake earthquake, OnListener onListener) {
        mValues = new ArrayList<>(CommunityCommentFragment.RESULTS_FOR_PAGE);
        this.context = context;
        this.earthquake = earthquake;
        this.onListener = onListener;
        mSharedPreferenceManager = SharedPreferenceManager.getInstance(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_NO_COMMENT) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_no_comment, parent, false));
        } else {
            return new GenericViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comment, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position is read from the holder instead of the parameter, and that index is used
        // for every lookup into mValues below.
        int adapterPosition = holder.getAdapterPosition();
        if (holder instanceof GenericViewHolder) {
            GenericViewHolder genericViewHolder = (GenericViewHolder) holder;
            if (genericViewHolder.comment == null || genericViewHolder.time == null)
                return;
            // The creation time arrives as a UTC string. It is parsed to a Date and then formatted
            // with the list time format chosen in preferences.
            Date date = DateManager.getDateFromUTCString(mValues.get(adapterPosition).getCreatedAt());
            genericViewHolder.time.setText(DateManager.getListDate(
                    mSharedPreferenceManager.getListTimeFormat(), date.getTime())
            );
            // Holders are recycled, so every bind collapses the row again: reply panel hidden,
            // text limited to two lines. onClick treats a max-line count of 2 as the sign that the
            // row is collapsed.
            genericViewHolder.comment.setSingleLine(true);
            genericViewHolder.replies.setVisibility(LinearLayoutCompat.GONE);
            genericViewHolder.comment.setText(mValues.get(adapterPosition).getComment());
            genericViewHolder.numReplies.setText(String.valueOf(mValues.get(adapterPosition).getAnswers()));
            genericViewHolder.comment.setMaxLines(2);
            genericViewHolder.replies.setVisibility(LinearLayoutCompat.GONE);
            // The owner icon shows only on comments whose user ID equals this device's ID.
            if (mValues.get(adapterPosition).getUserID().equals(Config.getDeviceID(context))) {
                genericViewHolder.icon.setVisibility(ImageView.VISIBLE);
            } else {
                genericViewHolder.icon.setVisibility(ImageView.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list yields only the footer type; getItemCount decides whether that footer row
        // exists at all.
        if (mValues.size() == 0) {
            return TYPE_NO_COMMENT;
        }
        return TYPE_COMMENT;
    }

    public void addAll(ArrayList<Comment> comments) {
        mValues.addAll(comments);
        notifyDataSetChanged();
    }

    public void add(int position, Comment comment) {
        mValues.add(position, comment);
        notifyDataSetChanged();
    }

    public void remove(Comment comment) {
        mValues.remove(comment);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Empty while loading gives 0 rows, so the "no comments" row is not flashed; empty and
        // idle gives 1 row, the footer; otherwise one row per comment.
        if (mValues.size() == 0 && CommunityCommentFragment.isCommentsLoading) {
            return 0;
        } else if (mValues.size() > 0) {
            return mValues.size();
        }
        return 1;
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

    /**
     * Inner (non-static) class: mValues, context, earthquake and onListener are those of the
     * adapter that created the holder, so a holder in a reply list reads the reply list's data.
     */
    private class GenericViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, IooClient.OnDataReady {
        final View mView;
        final TextView comment;
        final TextView time;
        final TextView numReplies;
        final ImageView icon;
        final LinearLayoutCompat replies;
        final AppCompatButton buttonReply;
        final RecyclerView recyclerReplies;
        /**
         * Adapter for this row's replies, created once per holder and refilled each time the row
         * is expanded.
         */
        private final CommunityCommentAdapter mAdapter;
        /**
         * Adapter position saved on the last click, so later page loads fetch replies for the same
         * parent comment.
         */
        private int position = 0;
        /**
         * Offset of the next page of replies; it returns to 0 on each expansion and grows by
         * RESULTS_FOR_PAGE with each response.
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
            mView.setOnClickListener(this);
            mView.setOnLongClickListener(this);
            comment.setOnClickListener(this);
            comment.setOnLongClickListener(this);

            buttonReply.setOnClickListener(this);
            buttonReply.setOnLongClickListener(this);

            mAdapter = new CommunityCommentAdapter(context, earthquake, onListener);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            recyclerReplies.setLayoutManager(mLayoutManager);
            recyclerReplies.setItemAnimator(new DefaultItemAnimator());
            recyclerReplies.setAdapter(mAdapter);

            // Further pages of replies load on scroll, but only while no load is running anywhere,
            // since the flag is shared with the fragment and every other holder.
            recyclerReplies.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    if (!CommunityCommentFragment.isCommentsLoading) {
                        CommunityCommentFragment.isCommentsLoading = true;
                        iooClient.getAnswers(earthquake, mValues.get(GenericViewHolder.this.position), GenericViewHolder.this.offset, CommunityCommentFragment.RESULTS_FOR_PAGE);
                    }
                }
            });

            // Nested scrolling is turned off so the inner list scrolls with the outer list rather
            // than on its own.
            ViewCompat.setNestedScrollingEnabled(recyclerReplies, false);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Stored in the field, not a local, because the scroll listener needs the parent
            // position later.
            position = getAdapterPosition();
            if (id == R.id.reply) {
                onListener.onReply(mValues.get(position));
            } else {
                // Only a collapsed row reacts. setSingleLine(false) lifts the two-line limit, so a
                // second tap on an expanded row does not reload its replies.
                if (comment.getMaxLines() == 2) {
                    offset = 0;
                    // Old replies from a recycled or earlier expansion are cleared before the
                    // first page (offset 0) is requested.
                    mAdapter.mValues.clear();
                    mAdapter.notifyDataSetChanged();
                    comment.setSingleLine(false);
                    replies.setVisibility(LinearLayoutCompat.VISIBLE);
                    CommunityCommentFragment.isCommentsLoading = true;
                    iooClient.getAnswers(earthquake, mValues.get(position), offset, CommunityCommentFragment.RESULTS_FOR_PAGE);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // This position only picks the menu by ownership; the click handler reads the position
            // again, because the row may have moved by the time an item is tapped.
            int position = getAdapterPosition();

            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(R.string.comment);
            DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
                int adapterPosition = getAdapterPosition();
                // Menu indices map to reply (0), edit (1) and remove (2); any other index does
                // nothing.
                switch (which) {
                    case 0:
                        onListener.onReply(mValues.get(adapterPosition));
                        break;
                    case 1:
                        onListener.onEdit(mValues.get(adapterPosition));
                        break;
                    case 2:
                        onListener.onRemove(mValues.get(adapterPosition));
                        break;
                    default:
                        break;
                }
            };
            // Owners get the comment_actions_self item array and everyone else gets
            // comment_actions; both arrays go through the same index mapping.
            if (mValues.get(position).getUserID().equals(Config.getDeviceID(context))) {
                builder.setItems(R.array.comment_actions_self, onClickListener);
            } else {
                builder.setItems(R.array.comment_actions, onClickListener);
            }
            builder.show();

            return true;
        }

        @Override
        public void onCommentsReady(CommentCollection response) {
            // The offset advances on the calling thread, before the UI update, so a page just
            // received (say offset 0) makes the next scroll request use 5.
            offset += CommunityCommentFragment.RESULTS_FOR_PAGE;
            // The context given to the adapter is cast to an Activity so the list can be changed
            // on the UI thread.
            Activity activity = (Activity) context;
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    // The flag is cleared and the replies appended together on the UI thread, so a
                    // scroll can only start a new load after the rows are added.
                    CommunityCommentFragment.isCommentsLoading = false;
                    mAdapter.addAll(response.getItems());
                });
            }
        }

        /**
         * The remaining OnDataReady callbacks do nothing here; this holder only asks for answers.
         */
        @Override
        public void onAddCommentReady(Comment comment) {

        }

        @Override
        public void onAddReplyCommentReady(Comment responseComment) {

        }

        @Override
        public void onEditCommentReady(Comment comment) {

        }

        @Override
        public void onDeleteCommentReady() {

        }

        @Override
        public void onAddReportReady(FeltReport report) {

        }

        @Override
        public void onDeleteReportReady() {

        }

        @Override
        public void onReportsReady(FeltReportCollection response) {

        }

        @Override
        public void onUserReportReady(FeltReport response) {

        }
    }
}
