/*
 * Loads more of a comment's replies as its nested list is scrolled toward the end. When the base
 * scroll callback calls onLoadMore, it requests 5 replies from the holder's current offset, unless
 * the shared CommentFragment.isLoading flag shows a request is already running.
 */
package com.lanbelix;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.common.core.RecycleViewEndlessScrollCallback;

public class CommentFragmentItemViewHolderEndlessScrollCallback extends RecycleViewEndlessScrollCallback {

    protected CommentFragmentItemViewHolder commentFragmentItemViewHolder;

    public CommentFragmentItemViewHolderEndlessScrollCallback(CommentFragmentItemViewHolder commentFragmentItemViewHolder, LinearLayoutManager layoutManager) {
        super(layoutManager);

        this.commentFragmentItemViewHolder = commentFragmentItemViewHolder;
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount, RecyclerView recyclerView) {

        if (!CommentFragment.isLoading) {
            // The flag is set before the request so repeated scroll events don't send duplicate
            // requests; the holder's onCommentsReceived clears it.
            CommentFragment.isLoading = true;

            // retrieves new list of replies
            commentFragmentItemViewHolder.getIooClient().getCommentReplyList(commentFragmentItemViewHolder.getCommentFragment().getEarthquake(), commentFragmentItemViewHolder.getComment(), commentFragmentItemViewHolder.getOffset(), 5);
        }
    }
}
