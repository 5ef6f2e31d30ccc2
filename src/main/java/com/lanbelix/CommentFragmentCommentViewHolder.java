/*
 * Shows one comment row and turns taps into navigation or actions. Binding fills in the text, time
 * and reply count, and shows a marker when the current client wrote the comment. Tapping the
 * forward icon builds a child context whose parent is the current one and hands it to the hosting
 * activity, which shows that comment's replies. A long press opens a list of actions whose chosen
 * index is routed to reply, edit or delete on the fragment.
 */
package com.lanbelix;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.lanbelix.common.core.App;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.ioo.Comment;

public final class CommentFragmentCommentViewHolder extends CommentFragmentViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Set by onBind and read by both click listeners, which therefore depend on the row having
     * been bound first.
     */
    private Comment comment;
    private final ImageView forwardImageView;
    private final LinearLayoutCompat selfIconLayout;
    private final TextView commentTextView;
    private final TextView timeTextView;
    private final TextView repliesTextView;
    private final TextView selfIconTextView;

    public CommentFragmentCommentViewHolder(View itemView,
                                            CommentFragment commentFragment) {
        super(itemView, commentFragment);

        // Long press works on the whole row, while the tap for navigation is limited to the
        // forward icon.
        itemView.setOnLongClickListener(this);

        forwardImageView = itemView.findViewById(R.id.forwardImageView);
        forwardImageView.setOnClickListener(this);

        commentTextView = itemView.findViewById(R.id.commentTextView);
        timeTextView = itemView.findViewById(R.id.timeTextView);
        repliesTextView = itemView.findViewById(R.id.repliesTextView);

        selfIconLayout = itemView.findViewById(R.id.selfIconLayout);
        selfIconTextView = itemView.findViewById(R.id.selfIconTextView);
    }

    @Override
    public void onBind(Object... payloads) {

        // The adapter passes exactly one payload, the Comment at this position.
        this.comment = (Comment) payloads[0];

        CommentFragment commentFragment = getCommentFragment();
        App app = commentFragment.getApp();
        String clientId = app.getClientId();
        String listTimeFormat = app.getListTimeFormat();

        String userId = comment.getUserId();
        String answers = String.valueOf(comment.getAnswers());
        String commentBody = comment.getComment();
        String createdAt = comment.getDdMmmCreatedAt(listTimeFormat);

        // The marker is shown only when the comment's author id equals this client's id.
        boolean isSelfCommented = clientId.equals(userId);

        commentTextView.setText(commentBody);
        timeTextView.setText(createdAt);
        repliesTextView.setText(answers);

        int self = isSelfCommented ? View.VISIBLE : View.GONE;

        selfIconLayout.setVisibility(self);
    }

    @Override
    public void onClick(View view) {

        EarthquakeModel earthquake = getEarthquake();
        CommentFragment commentFragment = getCommentFragment();
        CommentFragmentContext parentCommentFragmentContext =
                commentFragment.getAppFragmentContext();

        // Linking the parent context is what lets the activity's onBackPressed return to this list
        // through getPreviousState.
        CommentFragmentContext commentFragmentContext = new
                CommentFragmentContext(earthquake,
                parentCommentFragmentContext, comment);

        // The hosting activity must implement CommentFragmentObserver or this cast throws.
        CommentFragmentObserver commentFragmentObserver = (CommentFragmentObserver)
                commentFragment.getAppActivity();

        commentFragmentObserver.onUpdateContext(commentFragmentContext);
    }

    @Override
    public boolean onLongClick(View view) {

        CommentFragment commentFragment = getCommentFragment();
        App app = commentFragment.getApp();
        String clientId = app.getClientId();
        String userId = comment.getUserId();
        Context context = commentFragment.getContext();

        // Authors see a separate action list. The switch below maps indexes 0, 1 and 2 to reply,
        // edit and delete whichever list was shown, and any other index does nothing.
        int resource = clientId.equals(userId)
                ? R.array.comment_actions_self
                : R.array.comment_actions;

        // Initialise the click listener

        DialogInterface.OnClickListener onClickListener = (dialog, which) -> {

            switch (which) {

                // REPLY
                case 0:
                    commentFragment.onReplyComment(comment);
                    break;

                case 1:
                    commentFragment.onAmend(comment);
                    break;

                case 2:
                    commentFragment.onDelete(comment);
                    break;
            }
        };

        // and eventually assemble the alert dialog box

        new AlertDialog.Builder(context)
                .setTitle(R.string.comment)
                .setItems(resource, onClickListener)
                .show();

        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
