/*
 * Builds comment-list row holders from a view type. TYPE_COMMENT inflates row_comment into a
 * CommentFragmentCommentViewHolder, and TYPE_NO_COMMENT inflates row_no_comment into a plain
 * CommentFragmentViewHolder. Any other type throws IllegalArgumentException. Each row is inflated
 * against the parent for its layout parameters but not attached, since the RecyclerView attaches
 * rows itself.
 */
package com.lanbelix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class CommentFragmentViewHolderFactory {

    public static final int TYPE_COMMENT    = 0;
    public static final int TYPE_NO_COMMENT = 1;

    public static CommentFragmentViewHolder create(
            int type,
            ViewGroup parentViewGroup,
            CommentFragment commentFragment)
    {
        final LayoutInflater layoutInflater = LayoutInflater.from(parentViewGroup.getContext());
        // Type values must match the constants above; an unknown type such as 2 reaches the
        // default branch and throws.
        switch (type) {
            case TYPE_COMMENT:
                return createComment(layoutInflater, parentViewGroup, commentFragment);
            case TYPE_NO_COMMENT:
                return createEmpty(layoutInflater, parentViewGroup, commentFragment);
            default:
                throw new IllegalArgumentException("Unexpected value: " + type);
        }
    }

    private static CommentFragmentCommentViewHolder createComment(
            LayoutInflater layoutInflater,
            ViewGroup parentViewGroup,
            CommentFragment commentFragment)
    {
        final int layoutId = R.layout.row_comment;
        final View view = layoutInflater.inflate(layoutId, parentViewGroup, false);
        return new CommentFragmentCommentViewHolder(view, commentFragment);
    }

    private static CommentFragmentViewHolder createEmpty(
            LayoutInflater layoutInflater,
            ViewGroup parentViewGroup,
            CommentFragment commentFragment)
    {
        final int layoutId = R.layout.row_no_comment;
        final View view = layoutInflater.inflate(layoutId, parentViewGroup, false);
        return new CommentFragmentViewHolder(view, commentFragment);
    }

}
