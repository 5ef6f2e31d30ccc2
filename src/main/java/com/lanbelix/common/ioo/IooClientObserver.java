/*
 * Methods the fragment given to IooClient must implement to receive the parsed result of each
 * request type.
 */
package com.lanbelix.common.ioo;

public interface IooClientObserver {

    void onCreateFelt(Felt felt);

    void onDestroyFelt();

    void onSelfFelt(Felt felt);

    void onFeltCollection(FeltCollection collection);

    void onCommentCollection(CommentCollection collection);

    void onCreateComment(Comment comment);

    void onCreateReply(Comment reply);

    void onUpdateComment(Comment comment);

    void onDestroyComment();
}
