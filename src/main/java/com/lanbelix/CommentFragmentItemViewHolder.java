/*
 * Binds one comment row and manages the expandable list of its replies. onBind shows the comment
 * collapsed to one line with its time and reply count, and shows the icon layout only when the
 * comment's user id equals this device's id. Tapping a collapsed comment calls onCommentClicked,
 * which resets the offset, installs a fresh reply adapter and asks the holder's own IooClient for
 * the first five replies. onCommentsReceived hands them to that adapter and advances the offset,
 * and the nested scroll callback requests later pages from that offset. A long press offers
 * actions that are passed to the CommentFragment, and the static CommentFragment.isLoading flag is
 * shared with the scroll callback.
 */
package com.lanbelix;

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

import com.lanbelix.common.core.EnvironmentContext;
import com.lanbelix.common.core.RecycleViewViewHolder;
import com.lanbelix.common.ioo.Comment;
import com.lanbelix.common.ioo.CommentCollection;
import com.lanbelix.common.ioo.Felt;
import com.lanbelix.common.ioo.FeltCollection;
import com.lanbelix.common.ioo.IooClient;
import com.lanbelix.common.ioo.IooClientObserver;

public class CommentFragmentItemViewHolder extends RecycleViewViewHolder implements View.OnClickListener, View.OnLongClickListener, IooClientObserver {

    protected final CommentFragment commentFragment;
    protected final IooClient iooClient;
    /**
     * Adapter of the nested replies list; it is not final because onCommentClicked replaces it on
     * each expand.
     */
    protected CommentFragmentAdapter commentFragmentAdapter;
    protected final TextView commentTextView;
    protected final TextView timeTextView;
    protected final TextView repliesCountTextView;
    protected final TextView iconTextView;
    protected final LinearLayoutCompat iconLayoutCompat;
    protected final LinearLayoutCompat repliesLinearLayoutCompat;
    protected final RecyclerView repliesRecyclerView;

    /**
     * Comment from the last onBind; clicks, long clicks and reply requests all act on it, so it is
     * null until the first bind.
     */
    protected Comment comment;
    /**
     * Count of replies already requested, used as the start index of the next page; it is reset to
     * 0 on expand and raised by 5 for each received page.
     */
    protected int offset = 0;
    protected int position = 0;

    public CommentFragmentItemViewHolder(CommentFragmentAdapter commentFragmentAdapter, View view) {
        super(view);

        // clickers
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        // properties
        commentFragment = (CommentFragment) commentFragmentAdapter.getAppFragment();
        // Each holder owns an IooClient with itself as observer, so reply results reach the holder
        // that asked for them.
        iooClient = new IooClient(commentFragment);
        iooClient.setObserver(this);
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

        // properties
        Context context = commentFragment.getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // The scroll callback shares the replies list's layout manager so it can tell when that
        // list nears its end and call onLoadMore.
        CommentFragmentItemViewHolderEndlessScrollCallback commentFragmentItemViewHolderEndlessScrollCallback = new CommentFragmentItemViewHolderEndlessScrollCallback(this, linearLayoutManager);

        // sets replies list & properties
        repliesRecyclerView.setLayoutManager(linearLayoutManager);
        repliesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        repliesRecyclerView.setAdapter(this.commentFragmentAdapter);
        repliesRecyclerView.addOnScrollListener(commentFragmentItemViewHolderEndlessScrollCallback);

        // disables nested scrolling of the replies list
        ViewCompat.setNestedScrollingEnabled(repliesRecyclerView, false);
    }

    public CommentFragment getCommentFragment() {
        return this.commentFragment;
    }
    public IooClient getIooClient() {
        return this.iooClient;
    }
    public int getOffset() {
        return this.offset;
    }
    public Comment getComment() {
        return this.comment;
    }

    /**
     * @param args Comment
     */
    @Override
    public void onBind(Object... args) {

        this.comment = (Comment) args[0];

        Context context = commentFragment.getContext();
        String timeFormat = commentFragment.getSharedPreferences().getListTimeFormat();

        commentTextView.setText(this.comment.getComment());
        // Every bind collapses the row, because a recycled holder may have been expanded for
        // another comment, and single-line mode is what onClick checks before expanding.
        commentTextView.setSingleLine(true);

        timeTextView.setText(this.comment.getDdMmmCreatedAt(timeFormat));
        repliesCountTextView.setText(String.valueOf(this.comment.getAnswers()));
        repliesLinearLayoutCompat.setVisibility(View.GONE);

        // The comment's user id must be non-null, since equals is called on it.
        if (comment.getUserId().equals(EnvironmentContext.getDeviceId(context))) {
            // shows icon layout for self's comment
            iconLayoutCompat.setVisibility(View.VISIBLE);

        } else {
            // hides icon layout
            iconLayoutCompat.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        this.position = getAdapterPosition();

        // shows replies if the comment is collapsed
        if (commentTextView.getMaxLines() == 1) {
            // After setSingleLine(true) getMaxLines() is 1, so only a collapsed comment expands;
            // onCommentClicked then calls setSingleLine(false), and later taps do nothing until
            // the next bind.
            onCommentClicked();
        }
    }

    @Override
    public boolean onLongClick(View view) {

        Context context = commentFragment.getContext();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle(R.string.comment);

        // clicker
        DialogInterface.OnClickListener onClickListener = (option, i) -> {

            // The dialog passes the tapped item's index: 0 is reply, 1 is edit and 2 is remove, so
            // both item arrays must list their actions in that order; any other index does
            // nothing.
            switch (i) {
                case 0: commentFragment.onReplied(comment); break;
                case 1: commentFragment.onEdited(comment); break;
                case 2: commentFragment.onRemoved(comment); break;

                default:
            }
        };

        // custom - if comment is self's comment then one can edit and delete
        if (EnvironmentContext.getDeviceId(context).equals(comment.getUserId())) {
            alertDialog.setItems(R.array.comment_actions_self, onClickListener);

        // default
        } else {
            alertDialog.setItems(R.array.comment_actions, onClickListener);
        }

        alertDialog.show();

        // Returning true consumes the long press, so the row's click listener does not also fire.
        return true;
    }

    /**
     * @param commentCollection CommentCollection from IooClientObserver's callback
     */
    @Override
    public void onCommentsReceived(CommentCollection commentCollection) {

        // Clears the shared flag so the scroll callback may request the next page.
        CommentFragment.isLoading = false;

        // increments the offset for the next retrievals (currently hardcoded to 5)
        this.offset += 5;

        this.commentFragmentAdapter.onCreateComments(commentCollection.getItems());
    }
    @Override
    public void onCommentAdded(Comment comment) {
    }
    @Override
    public void onCommentEdited(Comment comment) {
    }
    @Override
    public void onCommentRemoved() {
    }
    @Override
    public void onCommentReplied(Comment comment) {
    }
    @Override
    public void onFeltAdded(Felt felt) {
    }
    @Override
    public void onFeltBySelfReceived(Felt felt) {
    }
    @Override
    public void onFeltReceived(FeltCollection feltCollection) {
    }
    @Override
    public void onFeltRemoved() {
    }

    /**
     * Shows the replies of the comment that has been clicked
     *
     */
    protected void onCommentClicked() {

        // The flag is set before the request so the scroll callback does not start an overlapping
        // page request while the first one is running.
        CommentFragment.isLoading = true;
        this.offset = 0;

        // Starts with an empty reply list, because the holder may have shown another comment's replies.
        this.commentFragmentAdapter = new CommentFragmentAdapter(commentFragment);
        repliesRecyclerView.setAdapter(this.commentFragmentAdapter);

        // Requests 5 replies from offset 0 for the fragment's earthquake and this comment; the
        // result returns through onCommentsReceived.
        iooClient.getCommentReplyList(commentFragment.getEarthquake(), comment, this.offset, 5);

        commentTextView.setSingleLine(false);
        // The replies layout, which every onBind hides, becomes visible only here.
        repliesLinearLayoutCompat.setVisibility(View.VISIBLE);
    }
}
