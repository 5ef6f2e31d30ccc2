/*
 * Row holder for the comment list's empty state; binding does nothing, so the row shows its layout
 * as inflated.
 */
package com.lanbelix;

import android.view.View;

public final class CommentFragmentEmptyViewHolder extends CommentFragmentViewHolder {

    public CommentFragmentEmptyViewHolder(View itemView, CommentFragment commentFragment) {
        super(itemView, commentFragment);
    }

    @Override
    public void onBind(Object... args) {

    }
}
