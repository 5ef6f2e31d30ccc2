/*
 * Callbacks for the reply, edit and remove actions on a comment.
 */
package com.lanbelix;

import com.lanbelix.common.ioo.Comment;

public interface CommentFragmentCommentObserver {

    void onReplied(Comment comment);

    void onEdited(Comment comment);

    void onRemoved(Comment comment);
}
