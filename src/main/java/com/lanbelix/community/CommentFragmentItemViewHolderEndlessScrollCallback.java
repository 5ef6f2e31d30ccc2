/*
 * Fetches further pages of one row's replies when its nested list is scrolled toward the end,
 * reading the comment and offset from the row holder.
 */
package com.lanbelix.community;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.IooClient;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.RecycleViewEndlessScrollCallback;

public class CommentFragmentItemViewHolderEndlessScrollCallback extends RecycleViewEndlessScrollCallback {

    protected CommentFragmentItemViewHolder commentFragmentItemViewHolder;

    public CommentFragmentItemViewHolderEndlessScrollCallback(CommentFragmentItemViewHolder commentFragmentItemViewHolder, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.commentFragmentItemViewHolder = commentFragmentItemViewHolder;
    }

    @Override
    public void onLoadMore(int i, int i1, RecyclerView recyclerView) {
        if (!CommentFragment.isLoading ) {
            // Set before the request so repeated scroll events send no duplicate request; the
            // holder's onCommentsReceived clears it.
            CommentFragment.isLoading = true;
            IooClient iooClient = commentFragmentItemViewHolder.getIooClient();
            CommentFragment commentFragment = commentFragmentItemViewHolder.getCommentFragment();
            EarthquakeModel earthquake = commentFragment.getEarthquake();
            Comment comment = commentFragmentItemViewHolder.getComment();
            // The offset is not changed here. The holder raises it only when a page arrives, so a
            // request after the first page asks from 5.
            int offset = commentFragmentItemViewHolder.getOffset();
            iooClient.getCommentReplyList(earthquake, comment, offset, CommentFragment.RESULTS_FOR_PAGE);
        }
    }
}
