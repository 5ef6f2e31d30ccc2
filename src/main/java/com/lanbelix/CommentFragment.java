/*
 * Shows the comments for one earthquake, or the replies under a focused comment, in a paged list,
 * with a header for a pending reply or edit and an input box. All view state lives in the
 * CommentFragmentContext carried in the arguments. onCreateView restores title, content, draft
 * text and scroll position from it, while onDestroyView and onSaveInstanceState write the page
 * counters, layout state and draft back. Long-press actions record a selected comment and an
 * action selector in the context, and the send button reads them to create, reply or amend through
 * IooClient. When the server confirms a change, the fragment clears the header, broadcasts a
 * COMMENT message to other clients and reloads from the first page.
 */
package com.lanbelix;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.lanbelix.common.core.App;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.ioo.Comment;
import com.lanbelix.common.ioo.CommentCollection;
import com.lanbelix.common.ioo.Felt;
import com.lanbelix.common.ioo.FeltCollection;
import com.lanbelix.common.ioo.InteractiveMessage;
import com.lanbelix.common.ioo.InteractiveServiceMessage;
import com.lanbelix.common.ioo.IooClient;

public final class CommentFragment
        extends EarthquakeFragment
        implements View.OnClickListener  {

    /*
     *
     * Application member variables
     *
     * */

    private LinearLayoutCompat headerLayout;
    private MaterialTextView titleTextView;
    private MaterialTextView contentTextView;
    private EditText inputEditText;

    private RecyclerView recyclerView;
    /**
     * Created in onAttach rather than per view; it reads the context on every call, so it never
     * holds stale data across view recreation.
     */
    private CommentFragmentAdapter adapter;
    /**
     * Recreated with each view around that view's layout manager; its page counters are copied
     * into the context in onDestroyView.
     */
    private CommentFragmentEndlessScrollCallback endlessScrollCallback;

    /*
     *
     * Static instance method for creation
     *
     * */

    public static CommentFragment newInstance(CommentFragmentContext commentFragmentContext) {

        // The whole context travels in the arguments bundle, which is where getAppFragmentContext
        // reads it back from.
        Bundle bundle = commentFragmentContext.toBundle();
        CommentFragment commentFragment = new CommentFragment();

        commentFragment.setArguments(bundle);

        return commentFragment;
    }

    /*
     *
     * Public getter and setter methods
     *
     * */

    @Override
    public CommentFragmentContext getAppFragmentContext() {
        // The cast holds because newInstance always builds the arguments from a
        // CommentFragmentContext.
        return (CommentFragmentContext)
                super.getAppFragmentContext();
    }

    /*
     *
     * Protected initialisation methods and callbacks
     *
     * */

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        Editable editable = inputEditText.getText();
        CommentFragmentContext commentFragmentContext = getAppFragmentContext();

        // Keeping the draft in the context means the next onCreateView puts it back into the input
        // box.
        commentFragmentContext.setTypingState(editable);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        adapter = new CommentFragmentAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {

        CommentFragment commentFragment = this;
        CommentFragmentContext commentFragmentContext = commentFragment.getAppFragmentContext();

        View fragmentView = layoutInflater.inflate(R.layout.fragment_comment,
                viewGroup, false);

        IooClient iooClient = commentFragment.getIooClient();

        final Context context = commentFragment.getContext();

        // Retrieve the fragment context active state

        Parcelable layoutManagerState =
                commentFragmentContext.getLayoutManagerState();
        String titleState = commentFragmentContext.getTitleState();
        String contentState = commentFragmentContext.getContentState();
        String typingState = commentFragmentContext.getTypingState();

        // Initialise the common visual components

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(context);

        // Restore the fragment context state

        layoutManager.onRestoreInstanceState(layoutManagerState);

        // Given the client and the context so that it can request further pages as the list nears
        // its end.
        endlessScrollCallback =
                new CommentFragmentEndlessScrollCallback(layoutManager);

        endlessScrollCallback.setIooClient(iooClient);
        endlessScrollCallback.setCommentFragmentContext(commentFragmentContext);

        // Header inflation

        headerLayout = fragmentView.findViewById(R.id.headerLayout);

        // The header is visible only while there is content to show, that is, while a reply or
        // edit is pending.
        int headerState = commentFragmentContext.hasContentState()
                ? View.VISIBLE : View.GONE;
        headerLayout.setVisibility(headerState);

        titleTextView = fragmentView.findViewById(R.id.titleTextView);
        titleTextView.setText(titleState);

        contentTextView = fragmentView.findViewById(R.id.contentTextView);
        contentTextView.setText(contentState);

        inputEditText = fragmentView.findViewById(R.id.inputEditText);
        inputEditText.setText(typingState);

        ImageButton closeButton = fragmentView.findViewById(R.id.closeImageButton);
        closeButton.setOnClickListener(this);

        ImageButton sendButton = fragmentView.findViewById(R.id.sendImageButton);
        sendButton.setOnClickListener(this);

        // RecyclerView inflation

        recyclerView = fragmentView.findViewById(R.id.recycleView);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(endlessScrollCallback);

        return fragmentView;
    }

    @Override
    public void onDestroyView() {

        // These values are read before super.onDestroyView while the list and its layout manager
        // still exist.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int currentPage = endlessScrollCallback.getCurrentPage();
        int previousItemCount = endlessScrollCallback.getPreviousItemCount();
        Parcelable layoutManagerState = layoutManager.onSaveInstanceState();

        CommentFragmentContext commentFragmentContext =
                getAppFragmentContext();

        commentFragmentContext.setCurrentPage(currentPage);
        commentFragmentContext.setPreviousItemCount(previousItemCount);
        commentFragmentContext.setLayoutManagerState(layoutManagerState);

        super.onDestroyView();
    }

    /*
     *
     * Application user interaction callbacks
     *
     * */

    @Override
    public void onClick(View view) {

        final int id = view.getId();

        // Closing the header also clears the draft and resets the pending action in the context.
        if (id == R.id.closeImageButton) {

            onInitialiseHeader();

        } else if (id == R.id.sendImageButton) {

            onSendButtonClick();

        } else {

            // Only the close and send buttons register this listener, so any other id means the
            // layout and this method disagree.
            throw new IllegalArgumentException("Unexpected id: " + id);
        }
    }

    /*
     *
     * Interactive service method callbacks called by active service
     *
     * */

    @Override
    public void onSelfFelt(Felt felt) {

        // Felt events play no part in this screen and are only logged.
        Log.d("CommentFragment",
                "onSelfFelt...");
    }

    @Override
    public void onFeltCollection(FeltCollection feltCollection) {

        Log.d("CommentFragment",
                "onFeltCollection...");
    }

    @Override
    public void onCreateFelt(Felt felt) {

        Log.d("CommentFragment",
                "onCreateFelt...");
    }

    @Override
    public void onDestroyFelt() {

        Log.d("CommentFragment",
                "onDestroyFelt...");
    }

    @Override
    public void onCommentCollection(CommentCollection commentCollection) {

        Log.d("CommentFragment",
                "onCommentCollection...");

        CommentFragmentContext commentFragmentContext = getAppFragmentContext();

        // Each page is appended to the context, and the adapter is then refreshed as a whole from
        // it.
        commentFragmentContext.addCollection(commentCollection);

        notifyUpdates();
    }

    @Override
    public void onCreateComment(Comment comment) {

        Log.d("CommentFragment",
                "onCreateComment...");

        // After a confirmed change, the header is cleared, other clients are told, and the list
        // reloads from the first page.
        onInitialiseHeader();
        onNotifyService();
        onInteractionUpdate();
    }

    @Override
    public void onCreateReply(Comment comment) {

        Log.d("CommentFragment",
                "onCreateReply...");

        onInitialiseHeader();
        onNotifyService();
        onInteractionUpdate();
    }

    @Override
    public void onUpdateComment(Comment comment) {

        Log.d("CommentFragment",
                "onUpdateComment...");

        onInitialiseHeader();
        onNotifyService();
        onInteractionUpdate();
    }

    @Override
    public void onDestroyComment() {

        Log.d("CommentFragment",
                "onDestroyComment...");

        onInitialiseHeader();
        onNotifyService();
        onInteractionUpdate();
    }

    /*
     *
     * Interactive service helper method override and callbacks
     *
     * */

    @Override
    public void onUpdateSession(InteractiveServiceMessage message) {

        Log.d("CommentFragment",
                "onUpdateSession...");

        App app = getApp();
        String clientId = app.getClientId();
        InteractiveMessage interactiveMessage = message.getMessage();
        String type = interactiveMessage.getType();
        String senderId = interactiveMessage.getSenderId();

        // Only COMMENT messages from other clients are passed on; this client's own broadcast from
        // onNotifyService is ignored because it already reloaded in onInteractionUpdate.
        if ("COMMENT".equals(type)) {

            if (!clientId.equals(senderId)) {

                super.onUpdateSession(message);
            }
        }
    }

    @Override
    public void onInteractionUpdate() {

        Log.d("CommentFragment",
                "onInteractionUpdate...");

        CommentFragmentContext commentFragmentContext = getAppFragmentContext();

        // With no comments left, the adapter reports a single placeholder row until the first page
        // arrives.
        commentFragmentContext.clearComments();

        notifyUpdates();

        // After the reset, onScrolled is called by hand with zero deltas so that the callback's
        // loading check runs at once instead of waiting for the user to scroll.
        endlessScrollCallback.resetState();
        endlessScrollCallback
                .onScrolled(recyclerView, 0, 0);
    }

    @Override
    public void onNotifyService() {

        Log.d("CommentFragment",
                "onNotifyService...");

        App app = getApp();
        String clientId = app.getClientId();
        // The message carries this client's id, which lets receivers in onUpdateSession skip
        // messages they sent themselves.
        InteractiveServiceMessage interactiveServiceMessage =
                new InteractiveServiceMessage(clientId, "COMMENT");

        sendMessage(interactiveServiceMessage);
    }

    @Override
    public void onStopService() {

        Log.d("CommentFragment",
                "onStopService...");

        App app = getApp();

        app.getLocalBroadcastManager().unregisterReceiver(getReceiver());
    }

    /*
     *
     * Application interactive view methods and callbacks
     *
     * */

    public void onReplyComment(Comment comment) {

        Log.d("CommentFragment",
                "onReplyComment...");

        String reply = comment.getComment();

        CommentFragmentContext commentFragmentContext = getAppFragmentContext();

        // Action selector 1: reply
        commentFragmentContext.setCommentSelector(comment);
        // This selector makes the next send a reply to the comment just stored.
        commentFragmentContext.setActionSelector(CommentFragmentContext.ACTION_REPLY);
        commentFragmentContext.setTitleState(getString(R.string.reply_to_));
        commentFragmentContext.setContentState(reply);

        String titleState = commentFragmentContext.getTitleState();
        String contentState = commentFragmentContext.getContentState();

        titleTextView.setText(titleState);
        contentTextView.setText(contentState);

        headerLayout.setVisibility(View.VISIBLE);
    }

    public void onAmend(Comment comment) {

        Log.d("CommentFragment",
                "onAmend...");

        String amend = comment.getComment();

        CommentFragmentContext commentFragmentContext = getAppFragmentContext();

        // Action selector 2: amend
        commentFragmentContext.setCommentSelector(comment);
        commentFragmentContext.setActionSelector(CommentFragmentContext.ACTION_AMEND);
        commentFragmentContext.setTitleState(getString(R.string.edit));
        commentFragmentContext.setContentState(amend);

        String titleState = commentFragmentContext.getTitleState();
        String contentState = commentFragmentContext.getContentState();

        titleTextView.setText(titleState);
        contentTextView.setText(contentState);
        // Unlike reply, amend puts the existing text into the input box so that the user edits it
        // in place.
        inputEditText.setText(amend);

        headerLayout.setVisibility(View.VISIBLE);
    }

    public void onDelete(Comment comment) {

        Log.d("CommentFragment",
                "onDelete...");

        final Context context = getContext();
        final CommentFragmentContext commentFragmentContext =
                getAppFragmentContext();

        // Action selector 3: delete
        commentFragmentContext.setCommentSelector(comment);
        // The selector is set before the dialog opens; nothing is sent unless OK is pressed, and
        // onDeleteComment then reads the selected comment back from the context.
        commentFragmentContext.setActionSelector(CommentFragmentContext.ACTION_DELETE);

        new AlertDialog.Builder(context)
                .setTitle(R.string.comment)
                .setMessage(R.string.remove_comment)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> onDeleteComment())
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /*
     *
     * Public methods for object notification
     *
     * */

    public void notifyUpdates() {

        Log.d("CommentFragment",
                "notifyUpdates...");

        // A full refresh is used because the adapter derives its count and view type from the
        // context, and both can change at once.
        adapter.notifyDataSetChanged();
    }

    /*
     *
     * Local view callbacks and supporting methods for HTTP communication
     *
     * */

    private void onSendButtonClick() {

        Log.d("CommentFragment",
                "onSendButtonClick...");

        String comment = inputEditText.getText().toString();

        // Only a completely empty input is ignored; whitespace-only text is still sent.
        if (comment.isEmpty()) {

            return;
        }

        CommentFragmentContext commentFragmentContext = getAppFragmentContext();
        int selector = commentFragmentContext.getActionSelector();

        switch (selector) {

            // Reply
            case CommentFragmentContext.ACTION_REPLY:
                Comment commentSelector = commentFragmentContext.getCommentSelector();
                onReplyComment(comment, commentSelector);
                break;

            // Amend
            case CommentFragmentContext.ACTION_AMEND:
                onAmendComment(comment);
                break;

            // Inside a reply thread (a context with a previous state), plain text is a reply to
            // the focused comment. At the root, only ACTION_CREATE posts a new comment; any other
            // selector sends nothing.
            default:

                if (commentFragmentContext.hasPreviousState()) {

                    Comment focusComment = commentFragmentContext.getFocusComment();
                    onReplyComment(comment, focusComment);

                } else if (selector == CommentFragmentContext.ACTION_CREATE) {

                    onCreateComment(comment);
                }

                break;
        }
    }

    private void onReplyComment(String response, Comment comment) {

        Log.d("CommentFragment",
                "onReplyComment...");

        App app = getApp();
        String clientId = app.getClientId();
        EarthquakeModel earthquake = getEarthquake();
        Comment createComment = new Comment(clientId, response);
        IooClient iooClient = getIooClient();

        // Unlike onCreateComment, this overload also passes the parent comment the reply belongs
        // to.
        iooClient.createComment(earthquake, comment, createComment);
    }

    private void onAmendComment(String comment) {

        Log.d("CommentFragment",
                "onAmendComment...");

        EarthquakeModel earthquake = getEarthquake();
        CommentFragmentContext commentFragmentContext = getAppFragmentContext();

        // The selected comment object is changed in place before it is sent, so its new text is
        // what the update carries.
        Comment updateComment = commentFragmentContext.getCommentSelector();
        updateComment.setComment(comment);

        IooClient iooClient = getIooClient();

        iooClient.updateComment(earthquake, updateComment);
    }

    private void onCreateComment(String comment) {

        Log.d("CommentFragment",
                "onCreateComment...");

        App app = getApp();
        String clientId = app.getClientId();

        EarthquakeModel earthquake = getEarthquake();
        Comment createComment = new Comment(clientId, comment);
        IooClient iooClient = getIooClient();

        iooClient.createComment(earthquake, createComment);
    }

    private void onDeleteComment() {

        Log.d("CommentFragment",
                "onDeleteComment...");

        EarthquakeModel earthquake = getEarthquake();

        CommentFragmentContext commentFragmentContext = getAppFragmentContext();
        Comment commentSelector = commentFragmentContext.getCommentSelector();

        IooClient iooClient = getIooClient();

        iooClient.destroyComment(earthquake, commentSelector);
    }

    private void onInitialiseHeader() {

        Log.d("CommentFragment",
                "onInitialiseHeader...");

        CommentFragmentContext commentFragmentContext = getAppFragmentContext();

        // The context's header state is reset first, and the views are then cleared to match it.
        commentFragmentContext.resetHeaderState();

        contentTextView.setText("");
        inputEditText.setText("");
        headerLayout.setVisibility(View.GONE);
    }
}
