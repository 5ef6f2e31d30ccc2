/*
 * Feeds the comment list from the fragment's CommentFragmentContext. It holds no data of its own,
 * so every count, view type and bind call reads the context afresh, and notifyDataSetChanged picks
 * up any change. When there are no comments, it reports a single placeholder row.
 */
package com.lanbelix;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.common.core.AppFragmentRecyclerViewAdapter;
import com.lanbelix.common.ioo.Comment;

/*
 *
 * RecyclerView adapter implementation
 *
 * */

public final class CommentFragmentAdapter extends AppFragmentRecyclerViewAdapter {

    public CommentFragmentAdapter(CommentFragment commentFragment) {
        super(commentFragment);
    }

    @Override
    public CommentFragment getAppFragment() {
        return (CommentFragment) super.getAppFragment();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        CommentFragment commentFragment = getAppFragment();

        // The view type from getItemViewType decides whether a comment row or the placeholder
        // holder is built.
        return CommentFragmentViewHolderFactory.create(i, viewGroup, commentFragment);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // The placeholder holder is never bound; only comment rows receive data.
        if (viewHolder instanceof CommentFragmentCommentViewHolder) {

            CommentFragment commentFragment = getAppFragment();
            CommentFragmentContext commentFragmentContext = commentFragment.getAppFragmentContext();
            Comment comment = commentFragmentContext.getComment(i);

            ((CommentFragmentCommentViewHolder) viewHolder).onBind(comment);
        }
    }

    @Override
    public int getItemViewType(int position) {

        CommentFragment commentFragment = getAppFragment();
        CommentFragmentContext commentFragmentContext = commentFragment.getAppFragmentContext();
        // Every position has the same type: a comment when comments exist, else the description.
        boolean hasComments = commentFragmentContext.hasComments();

        return hasComments ? CommentFragmentViewHolderFactory.TYPE_COMMENT : CommentFragmentViewHolderFactory.TYPE_NO_COMMENT;
    }

    @Override
    public int getItemCount() {

        CommentFragment commentFragment = getAppFragment();
        CommentFragmentContext commentFragmentContext = commentFragment.getAppFragmentContext();
        int count = commentFragmentContext.getCommentCount();

        // For example, with 0 comments there is 1 placeholder row, and with 5 comments there are 5
        // comment rows.
        return count == 0 ? 1 : count;
    }
}
