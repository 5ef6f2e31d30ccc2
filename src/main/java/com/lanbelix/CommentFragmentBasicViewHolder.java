/*
 * Base for comment-list view holders. It keeps the owning comment fragment and gives subclasses
 * that fragment and its earthquake, which is read from the fragment on each call rather than
 * cached.
 */
package com.lanbelix;

import android.view.View;

import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.RecycleViewViewHolder;

public abstract class CommentFragmentBasicViewHolder extends RecycleViewViewHolder {

    private final CommentFragment commentFragment;

    public CommentFragmentBasicViewHolder(View itemView, CommentFragment commentFragment) {
        super(itemView);
        this.commentFragment = commentFragment;
    }

    public CommentFragment getCommentFragment() {
        return commentFragment;
    }

    public EarthquakeModel getEarthquake() {
        return commentFragment.getEarthquake();
    }
}
