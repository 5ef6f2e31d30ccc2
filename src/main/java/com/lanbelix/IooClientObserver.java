/*
 * Receives IooClient results through the UI-thread path. Both comment-list requests share
 * onCommentsReceived, and the two removal callbacks carry no data.
 */
package com.lanbelix;

import com.lanbelix.community.Comment;
import com.lanbelix.community.CommentCollection;

public interface IooClientObserver {

    void onFeltAdded(Felt added);

    void onFeltRemoved();

    void onFeltReceived(FeltCollection feltCollection);

    void onFeltBySelfReceived(Felt self);

    void onCommentsReceived(CommentCollection commentCollection);

    void onCommentAdded(Comment comment);

    void onCommentReplied(Comment commentReply);

    void onCommentEdited(Comment comment);

    void onCommentRemoved();

}
