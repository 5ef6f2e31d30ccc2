/*
 * Drives paging of replies for the comment screen: when the base scroll callback asks for more
 * items, onLoad requests the next page from the IooClient for the context's earthquake and focus
 * comment. Both setIooClient and setCommentFragmentContext must be called before the first onLoad,
 * because onLoad uses both fields. Setting the context also copies its saved page and item counts
 * into the base callback.
 */
package com.lanbelix;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.RecyclerViewEndlessScrollCallback;
import com.lanbelix.common.ioo.Comment;
import com.lanbelix.common.ioo.IooClient;

public final class CommentFragmentEndlessScrollCallback extends RecyclerViewEndlessScrollCallback {

    /**
     * Page size, used both as the request limit and to turn a page number into an offset.
     */
    public static final int PAGE_LIMIT = 10;

    private IooClient                  iooClient;
    private CommentFragmentContext commentFragmentContext;

    public CommentFragmentEndlessScrollCallback(LinearLayoutManager linearLayoutManager)
    {
        super(linearLayoutManager);
    }

    @Override
    public void onLoad(int currentPage, int totalItemsCount, RecyclerView recyclerView)
    {
        Log.d("CFESC", "onLoad...");
        final EarthquakeModel earthquake = commentFragmentContext.getEarthquake();
        final Comment focusComment = commentFragmentContext.getFocusComment();

        // Offset is currentPage × PAGE_LIMIT, so page 0 asks for items 0–9 and page 2 asks for
        // items 20–29, ten at a time.
        iooClient.getReplyList(
                earthquake,
                focusComment,
                (currentPage * PAGE_LIMIT),
                PAGE_LIMIT);
    }

    public void setIooClient(IooClient iooClient)
    {
        this.iooClient = iooClient;
    }

    /**
     * Seeds the base callback with the context's counters, so paging picks up where the saved
     * state left off instead of restarting at page 0.
     */
    public void setCommentFragmentContext(CommentFragmentContext commentFragmentContext)
    {
        this.commentFragmentContext = commentFragmentContext;
        setCurrentPage(commentFragmentContext.getCurrentPage());
        setPreviousItemCount(commentFragmentContext.getPreviousItemCount());
    }

}
