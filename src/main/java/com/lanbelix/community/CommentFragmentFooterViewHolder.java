/*
 * Holds the row shown when a comment list is empty; it carries no data, so refreshing does
 * nothing.
 */
package com.lanbelix.community;

import android.view.View;

import com.lanbelix.common.core.RecycleViewViewHolder;

public class CommentFragmentFooterViewHolder extends RecycleViewViewHolder {

    public CommentFragmentFooterViewHolder(View view) {
        super(view);
    }

    @Override
    public void onRefresh(Object... objects) {
        // Do nothing
    }
}
