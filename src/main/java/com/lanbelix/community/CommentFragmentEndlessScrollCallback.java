package com.lanbelix.community;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.common.core.RecycleViewEndlessScrollCallback;

public class CommentFragmentEndlessScrollCallback extends RecycleViewEndlessScrollCallback {

    protected CommentFragment commentFragment;

    public CommentFragmentEndlessScrollCallback(CommentFragment commentFragment, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.commentFragment = commentFragment;
    }

    @Override
    public void onLoadMore(int i, int i1, RecyclerView recyclerView) {
        // Skipped while any comment or reply page is loading.
        if (!CommentFragment.isLoading ) {
            CommentFragment.isLoading = true;
            // The offset moves before the request, e.g. from 0 to 5 for the second page. The
            // parent is null, so the page holds top-level comments.
            commentFragment.setOffset(commentFragment.getOffset() + CommentFragment.RESULTS_FOR_PAGE);
            commentFragment.getIooClient().getCommentReplyList(
                    commentFragment.getEarthquake(), null,
                    commentFragment.getOffset(), CommentFragment.RESULTS_FOR_PAGE);
        }
    }
}
