/*
 * Footer row holder for the comments list; its onBind does nothing, so the row keeps its inflated
 * layout.
 */
package com.lanbelix;

import android.view.View;

import com.lanbelix.common.core.RecycleViewViewHolder;

public class CommentFragmentFooterViewHolder extends RecycleViewViewHolder {

    public CommentFragmentFooterViewHolder(View view) {
        super(view);
    }

    @Override
    public void onBind(Object... args) {
    }
}
