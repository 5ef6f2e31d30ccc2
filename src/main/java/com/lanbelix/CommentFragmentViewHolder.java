/*
 * Row holder for the comment list that keeps the owning fragment, so rows can reach it and its
 * earthquake. onBind does nothing here; the factory uses this class as-is for the empty "no
 * comment" row.
 */
package com.lanbelix;

import android.view.View;

import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.RecyclerViewViewHolder;

public class CommentFragmentViewHolder extends RecyclerViewViewHolder {

    private final CommentFragment commentFragment;

    public CommentFragmentViewHolder(View itemView, CommentFragment commentFragment)
    {
        super(itemView);
        this.commentFragment = commentFragment;
    }

    public CommentFragment getCommentFragment()
    {
        return commentFragment;
    }

    public EarthquakeModel getEarthquake()
    {
        return commentFragment.getEarthquake();
    }

    @Override
    public void onBind(Object... args)
    {
        /* EMPTY */
    }

}
