/*
 * Backs one level of the comment tree: either the fragment's top-level list or one comment's
 * replies inside a row. It shows one row per comment, or a single no-comment row when the list is
 * empty and nothing is loading. Every change redraws the whole list.
 */
package com.lanbelix.community;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.R;
import com.lanbelix.common.core.AppFragmentRecycleViewAdapter;

import java.util.ArrayList;

public class CommentFragmentAdapter extends AppFragmentRecycleViewAdapter {

    protected final static int TYPE_COMMENT = 1;
    protected final static int TYPE_NO_COMMENT = 2;

    protected final ArrayList<Comment> comments;
    protected final CommentFragment commentFragment;

    public CommentFragmentAdapter(CommentFragment commentFragment) {
        super(commentFragment);
        this.comments = new ArrayList<>(CommentFragment.RESULTS_FOR_PAGE);
        this.commentFragment = commentFragment;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        if (type == TYPE_NO_COMMENT) {
            return new CommentFragmentFooterViewHolder(layoutInflater.inflate(R.layout.row_no_comment, viewGroup, false));
        } else {
            return new CommentFragmentItemViewHolder(this, layoutInflater.inflate(R.layout.row_comment, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Binds by the holder's adapter position rather than the index argument; only comment rows
        // need data.
        int position = viewHolder.getAdapterPosition();
        if (viewHolder instanceof CommentFragmentItemViewHolder) {
            ((CommentFragmentItemViewHolder) viewHolder).onRefresh(comments.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on emptiness, so when the list is empty its single row is the
        // no-comment row.
        if (comments.size() == 0) {
            return TYPE_NO_COMMENT;
        }
        return TYPE_COMMENT;
    }

    @Override
    public int getItemCount() {
        // There are three cases. An empty list while the shared isLoading flag is set gives 0
        // rows, so the no-comment row does not flash during a load. A list of 3 comments gives 3
        // rows. An empty list while idle gives the 1 no-comment row.
        if ((comments.size() == 0) && (CommentFragment.isLoading)) {
            return 0;
        }
        if (comments.size() > 0) {
            return comments.size();
        }
        return 1;
    }

    public void onAddComment(int position, Comment comment) {
        comments.add(position, comment);
        notifyDataSetChanged();
    }

    public void onAddAllComments(ArrayList<Comment> comments) {
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    public void onRemoveComment(Comment comment) {
        // Removes the first element equal to the given comment; if none matches, the list is
        // unchanged.
        comments.remove(comment);
        notifyDataSetChanged();
    }
}
