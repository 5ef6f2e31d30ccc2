/*
 * Callback through which a comment screen receives its updated context object.
 */
package com.lanbelix;

public interface CommentFragmentObserver {

    void onUpdateContext(CommentFragmentContext commentFragmentContext);

}
