/*
 * Holds the state of one comment screen for an earthquake: the loaded comments, the paging
 * counters, the draft title, typing and content text, the chosen action with its target comment,
 * and the list scroll position. The optional focus comment and the link to a previous state form a
 * chain, so a reply thread can step back to the screen it was opened from. The comment list and
 * scroll state are transient, so they come back empty or null after deserialization and must be
 * loaded again. cleanCopy builds a fresh state that keeps only the earthquake, the focus comment
 * and the previous-state link.
 */
package com.lanbelix;

import android.os.Parcelable;

import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.ioo.Comment;
import com.lanbelix.common.ioo.CommentCollection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public final class CommentFragmentContext extends EarthquakeFragmentContext {

    /**
     * Action codes stored in actionSelector. ACTION_CREATE is 0, so it is also the value an unset
     * actionSelector holds.
     */
    public static final int ACTION_CREATE = 0;

    public static final int ACTION_REPLY = 1;

    public static final int ACTION_AMEND = 2;

    public static final int ACTION_DELETE = 3;

    /**
     * Transient, so it is not serialized. readObject rebuilds it empty, and pages must be fetched
     * again after a restore.
     */
    private transient ArrayList<Comment> comments = new ArrayList<>(10);

    private final Comment focusComment;

    /**
     * Null for the first screen in a chain, which is what hasPreviousState tests. Because the
     * field is not transient, the whole chain of earlier states is serialized along with this one.
     */
    private final CommentFragmentContext previousState;

    private String titleState;

    private String typingState;

    private String contentState;

    /**
     * Paging counters that the endless-scroll callback copies in its setCommentFragmentContext, so
     * loading resumes from the same page after the screen is rebuilt.
     */
    private int currentPage = 0;

    private int previousItemCount = 0;

    private int actionSelector;

    private Comment commentSelector;

    /**
     * Transient, so it is null after deserialization and the list then starts at its default
     * position.
     */
    private transient Parcelable layoutManagerState;

    /**
     * Serialization hook. defaultReadObject skips transient fields and would leave comments null,
     * so a new empty list is created here; without it getCommentCount and addCollection would
     * throw.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        comments = new ArrayList<>(10);
    }

    public CommentFragmentContext(EarthquakeModel earthquake)
    {
        super(earthquake);
        previousState = null;
        focusComment = null;
    }

    public CommentFragmentContext(
            EarthquakeModel earthquake,
            CommentFragmentContext commentFragmentContext,
            Comment comment)
    {
        super(earthquake);
        previousState = commentFragmentContext;
        focusComment = comment;
    }

    public boolean hasPreviousState()
    {
        return (previousState != null);
    }

    public boolean hasComments()
    {
        return (comments != null && comments.size() > 0);
    }

    public int getCommentCount()
    {
        return comments.size();
    }

    public Comment getComment(int index)
    {
        return comments.get(index);
    }

    /**
     * Appends every item after the existing ones and drops no duplicates, so reloading from the
     * first page needs clearComments first.
     */
    public void addCollection(CommentCollection commentCollection)
    {
        comments.addAll(commentCollection.getItems());
    }

    public Comment getFocusComment()
    {
        return focusComment;
    }

    public void clearComments()
    {
        comments.clear();
    }

    public int getCurrentPage()
    {
        return currentPage;
    }

    public void setCurrentPage(int currentPage)
    {
        this.currentPage = currentPage;
    }

    public int getPreviousItemCount()
    {
        return previousItemCount;
    }

    public void setPreviousItemCount(int previousItemCount)
    {
        this.previousItemCount = previousItemCount;
    }

    public CommentFragmentContext getPreviousState()
    {
        return previousState;
    }

    public void setCommentSelector(Comment comment)
    {
        commentSelector = comment;
    }

    public Comment getCommentSelector()
    {
        return commentSelector;
    }

    public void setContentState(CharSequence charSequence)
    {
        contentState = charSequence.toString();
    }

    /**
     * True only for a non-null, non-empty draft, because getContentState maps null to "".
     */
    public boolean hasContentState()
    {
        return !"".equals(getContentState());
    }

    public String getContentState()
    {
        return (contentState == null)
                ? ""
                : contentState;
    }

    public void setTitleState(String value)
    {
        titleState = value;
    }

    /**
     * Can return null until setTitleState or resetHeaderState runs, unlike getContentState.
     */
    public String getTitleState()
    {
        return titleState;
    }

    public void setTypingState(CharSequence charSequence)
    {
        typingState = charSequence.toString();
    }

    /**
     * Can return null until setTypingState or resetHeaderState runs.
     */
    public String getTypingState()
    {
        return typingState;
    }

    public void setActionSelector(int actionSelector)
    {
        this.actionSelector = actionSelector;
    }

    public int getActionSelector()
    {
        return actionSelector;
    }

    public Parcelable getLayoutManagerState()
    {
        return layoutManagerState;
    }

    public void setLayoutManagerState(Parcelable state)
    {
        layoutManagerState = state;
    }

    /**
     * Clears the composer: no target comment, back to create mode, and all three texts set to ""
     * rather than null, so later reads get empty strings.
     */
    public void resetHeaderState()
    {
        commentSelector = null;
        actionSelector = ACTION_CREATE;
        contentState = titleState = typingState = "";
    }

    /**
     * The copy has the same earthquake, previous state and focus comment, but an empty comment
     * list, page 0, null drafts and ACTION_CREATE, because the constructor sets nothing else.
     */
    public CommentFragmentContext cleanCopy()
    {
        final EarthquakeModel earthquake = getEarthquake();
        final CommentFragmentContext previousState = getPreviousState();
        final Comment focusComment = getFocusComment();
        return new CommentFragmentContext(earthquake, previousState, focusComment);
    }

}
