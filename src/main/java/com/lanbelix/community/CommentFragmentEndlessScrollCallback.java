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
            // parent is whatever getComment returns, which stays null until an action sets it.
            commentFragment.setOffset(commentFragment.getOffset() + CommentFragment.RESULTS_FOR_PAGE);
            commentFragment.getIooClient().getCommentReplyList(
                    commentFragment.getEarthquake(), commentFragment.getComment(),
                    commentFragment.getOffset(), CommentFragment.RESULTS_FOR_PAGE);
        }
    }
}
