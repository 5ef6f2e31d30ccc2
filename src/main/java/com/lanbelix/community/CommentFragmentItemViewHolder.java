/*
 * Binds one comment row and manages its expandable list of replies. A tap on a collapsed row
 * widens the text and fetches the first page of replies with this holder's own IooClient. Those
 * results return to onCommentsReceived here rather than to the fragment, and the nested scroll
 * callback reads the offset that method advances to fetch later pages. A long press offers reply,
 * edit or remove and hands the choice to the fragment, which owns the compose panel. Loading state
 * is the static isLoading flag on CommentFragment, shared with the fragment and every other row.
 */
package com.lanbelix.community;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.Felt;
import com.lanbelix.FeltCollection;
import com.lanbelix.IooClient;
import com.lanbelix.IooClientObserver;
import com.lanbelix.R;
import com.lanbelix.common.core.EnvironmentContext;
import com.lanbelix.common.core.RecycleViewViewHolder;

public class CommentFragmentItemViewHolder extends RecycleViewViewHolder implements IooClientObserver,
        View.OnClickListener, View.OnLongClickListener {

    protected final CommentFragmentAdapter commentFragmentAdapter;
    protected final CommentFragment commentFragment;
    protected final IooClient iooClient;
    protected final TextView commentTextView;
    protected final TextView timeTextView;
    protected final TextView repliesCountTextView;
    protected final TextView iconTextView;
    protected final LinearLayoutCompat iconLayoutCompat;
    protected final LinearLayoutCompat repliesLinearLayoutCompat;
    protected final RecyclerView repliesRecyclerView;

    /**
     * Start index of the next replies page to request. It is 0 after expanding and then rises by
     * RESULTS_FOR_PAGE for each page received.
     */
    protected int offset;
    protected int position;
    /**
     * The comment bound in onRefresh, used for the reply request and the long-press actions.
     */
    protected Comment comment;

    public CommentFragmentItemViewHolder(CommentFragmentAdapter commentFragmentAdapter, final View view) {
        super(view);
        offset = 0;
        position = 0;

        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        commentFragment = (CommentFragment) commentFragmentAdapter.getAppFragment();
        // Each row has its own client with itself as observer, so replies for this row do not
        // reach the fragment's callbacks.
        iooClient = new IooClient(commentFragment);
        iooClient.setIooClientObserver(this);
        // The replies list uses the same adapter class, so its rows are built as this holder type
        // too and can expand their own replies.
        this.commentFragmentAdapter = new CommentFragmentAdapter(commentFragment);
        commentTextView = view.findViewById(R.id.commentTextView);
        commentTextView.setOnClickListener(this);
        commentTextView.setOnLongClickListener(this);
        timeTextView = view.findViewById(R.id.timeTextView);
        repliesCountTextView = view.findViewById(R.id.replyCountTextView);
        iconTextView = view.findViewById(R.id.iconTextView);
        iconLayoutCompat = view.findViewById(R.id.iconLayout);
        repliesLinearLayoutCompat = view.findViewById(R.id.repliesLayout);
        repliesRecyclerView = view.findViewById(R.id.repliesRecycleView);

        Context context = commentFragment.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        CommentFragmentItemViewHolderEndlessScrollCallback endlessScrollCallback = new CommentFragmentItemViewHolderEndlessScrollCallback(this, layoutManager);
        repliesRecyclerView.setLayoutManager(layoutManager);
        repliesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        repliesRecyclerView.setAdapter(this.commentFragmentAdapter);
        repliesRecyclerView.addOnScrollListener(endlessScrollCallback);
        // The replies list does not take part in nested scrolling; it moves with the outer list.
        ViewCompat.setNestedScrollingEnabled(repliesRecyclerView, false);
    }

    public CommentFragment getCommentFragment() {
        return commentFragment;
    }

    public IooClient getIooClient() {
        return iooClient;
    }

    public int getOffset() {
        return offset;
    }

    public Comment getComment() {
        return comment;
    }

    @Override
    public void onRefresh(Object... objects) {
        // The first argument must be the Comment to show. Holders are reused for other positions,
        // so each bind collapses the row to single-line text with hidden replies.
        comment = (Comment) objects[0];
        Context context = commentFragment.getContext();
        String format = commentFragment.getSharedPreferences().getListTimeFormat();

        commentTextView.setText(comment.getComment());
        commentTextView.setSingleLine(true);
        timeTextView.setText(comment.getDdMmmCreatedAt(format));
        repliesCountTextView.setText(String.valueOf(comment.getAnswers()));
        repliesLinearLayoutCompat.setVisibility(View.GONE);

        // The icon area shows only on comments whose user id equals this device's id.
        if (comment.getUserId().equals(EnvironmentContext.getDeviceId(context))) {
            iconLayoutCompat.setVisibility(View.VISIBLE);
        } else {
            iconLayoutCompat.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        position = getAdapterPosition();
        // Acts only while the text is single-line, that is, collapsed. After expanding, taps do
        // nothing until the row is bound again.
        if (commentTextView.getMaxLines() == 1) {
            onCommentClicked();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        Context context = commentFragment.getContext();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.comment);
        // Dialog item index 0 is reply, 1 is edit and 2 is remove; each passes the bound comment
        // to the fragment.
        DialogInterface.OnClickListener onClickListener = (dialog, i) -> {
            switch (i) {
                case 0:
                    commentFragment.onReplied(comment);
                    break;
                case 1:
                    commentFragment.onEdited(comment);
                    break;
                case 2:
                    commentFragment.onRemoved(comment);
                    break;
            }
        };
        // Which item list appears depends on whether the comment was written from this device.
        if (EnvironmentContext.getDeviceId(context).equals(comment.getUserId())) {
            alertDialogBuilder.setItems(R.array.comment_actions_self, onClickListener);
        } else {
            alertDialogBuilder.setItems(R.array.comment_actions, onClickListener);
        }
        alertDialogBuilder.show();
        // Returning true consumes the long press, so no tap is handled after it.
        return true;
    }

    @Override
    public void onCommentsReceived(CommentCollection commentCollection) {
        // Clearing the shared flag lets any scroll callback request again. The offset moves after
        // the page arrives: once the first page at 0 is received, offset becomes 5 and the next
        // request asks from 5.
        CommentFragment.isLoading = false;
        offset += CommentFragment.RESULTS_FOR_PAGE;
        commentFragmentAdapter.onAddAllComments(commentCollection.getItems());
    }

    @Override
    public void onFeltAdded(Felt felt) {
        // Do nothing
    }

    @Override
    public void onFeltReceived(FeltCollection feltCollection) {
        // Do nothing
    }

    @Override
    public void onFeltBySelfReceived(Felt felt) {
        // Do nothing
    }

    @Override
    public void onFeltRemoved() {
        // Do nothing
    }

    @Override
    public void onCommentAdded(Comment comment) {
        // Do nothing
    }

    @Override
    public void onCommentReplied(Comment comment) {
        // Do nothing
    }

    @Override
    public void onCommentEdited(Comment comment) {
        // Do nothing
    }

    @Override
    public void onCommentRemoved() {
        // Do nothing
    }

    protected void onCommentClicked() {
        // Set first so the emptied replies adapter shows no rows, rather than the no-comment row,
        // until the page arrives.
        CommentFragment.isLoading = true;
        // Expanding always starts again from the first page of replies, in an empty list.
        offset = 0;
        commentFragmentAdapter.comments.clear();
        commentFragmentAdapter.notifyDataSetChanged();
        iooClient.getCommentReplyList(commentFragment.getEarthquake(), comment, offset, CommentFragment.RESULTS_FOR_PAGE);
        // Multi-line text marks the row as expanded, which onClick checks.
        commentTextView.setSingleLine(false);
        repliesLinearLayoutCompat.setVisibility(View.VISIBLE);
    }

}
