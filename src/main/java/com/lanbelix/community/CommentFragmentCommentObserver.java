/*
 * Row actions a comment can ask of the fragment: reply, edit, remove.
 */
package com.lanbelix.community;

public interface CommentFragmentCommentObserver {

    void onReplied(Comment comment);
    void onEdited(Comment comment);
    void onRemoved(Comment comment);

}
