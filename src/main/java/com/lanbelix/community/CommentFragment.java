/*
 * Shows the comments on one earthquake as a paged list, with a compose panel for adding, replying
 * and editing, and removes comments after a confirm dialog. Rows call back through onReplied,
 * onEdited and onRemoved, which store the target comment and set commentActions. The send button
 * then picks the request from those flags. Results from the IooClient come back to the onComment
 * callbacks, which update the adapter and broadcast a comment interaction through onInteract. The
 * static isLoading flag is shared with the adapter, the row holders and the scroll callbacks: it
 * gates page requests and decides whether an empty list shows no rows or the no-comment row.
 */
package com.lanbelix.community;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.lanbelix.EarthquakeFragment;
import com.lanbelix.Felt;
import com.lanbelix.FeltCollection;
import com.lanbelix.InteractiveFragmentWebSocketCallbackMessage;
import com.lanbelix.IooClient;
import com.lanbelix.R;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.EnvironmentContext;

public class CommentFragment extends EarthquakeFragment implements View.OnClickListener, CommentFragmentCommentObserver {

    /**
     * Page size for every comment and reply request; the adapter also uses it as its initial list
     * capacity.
     */
    public static final int RESULTS_FOR_PAGE = 5;

    /**
     * Static, so one flag serves every fragment, adapter and row holder. While it is true, the
     * scroll callbacks send no new page request and an empty adapter shows no rows instead of the
     * no-comment row. It is set before requests and cleared by the received-page, added and edited
     * callbacks.
     */
    public static boolean isLoading;

    /**
     * Start index of the last requested page of top-level comments. The scroll callback adds
     * RESULTS_FOR_PAGE before each further request, and a reload resets it to 0.
     */
    protected int offset;
    protected EditText commentEditText;
    protected LinearLayoutCompat commentPanelView;
    protected CommentFragmentAdapter commentFragmentAdapter;
    protected RecyclerView recyclerView;
    /**
     * Compose mode as two flags: index 0 means reply to comment, index 1 means edit it, and both
     * false means a new top-level comment. Each change assigns a new array.
     */
    protected boolean[] commentActions;
    protected MaterialTextView actionTextView;
    protected MaterialTextView actionMessageTextView;
    /**
     * The comment last chosen for reply, edit or removal; onCommentRemoved removes this instance
     * from the list.
     */
    protected Comment comment;

    public CommentFragment() {
        super();
        offset = 0;
        commentActions = new boolean[]{false, false};
    }

    /**
     * The earthquake goes into the fragment arguments, which Android keeps when it recreates the
     * fragment.
     */
    public static CommentFragment newInstance(EarthquakeModel earthquake) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("com.lanbelix.INTENT_EVENT", earthquake);
        CommentFragment commentFragment = new CommentFragment();
        commentFragment.setArguments(arguments);
        return commentFragment;
    }

    public Comment getComment() {
        return comment;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        commentFragmentAdapter = new CommentFragmentAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,  Bundle savedState) {
        View view = layoutInflater.inflate(R.layout.fragment_comment, viewGroup, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The callback reads and advances this fragment's offset to fetch later pages.
        CommentFragmentEndlessScrollCallback endlessScrollCallback = new CommentFragmentEndlessScrollCallback(this, layoutManager);
        // A recreated view starts from an empty list and the first page.
        commentFragmentAdapter = new CommentFragmentAdapter(this);
        offset = 0;
        commentPanelView = view.findViewById(R.id.composeLayout);
        commentEditText = view.findViewById(R.id.editText);
        actionTextView = view.findViewById(R.id.actionTextView);
        actionMessageTextView = view.findViewById(R.id.messageTextView);
        ImageButton closeImageButton = view.findViewById(R.id.closeButton);
        closeImageButton.setOnClickListener(this);
        ImageButton sendImageButton = view.findViewById(R.id.sendButton);
        sendImageButton.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.commentsRecycleView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(commentFragmentAdapter);
        recyclerView.addOnScrollListener(endlessScrollCallback);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Requests the first page of top-level comments (null parent) from the offset that
        // onCreateView reset to 0.
        getIooClient().getCommentReplyList(getEarthquake(), null, offset, RESULTS_FOR_PAGE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.closeButton) {
            onCloseButtonClicked();
        } else if (id == R.id.sendButton) {
            onSendButtonClicked();
        }
    }

    @Override
    public void onReplied(Comment comment) {
        this.comment = comment;
        commentActions = new boolean[]{true, false};
        commentPanelView.setVisibility(View.VISIBLE);
        actionTextView.setText(R.string.reply_to_);
        actionMessageTextView.setText(comment.getComment());
    }

    @Override
    public void onEdited(Comment comment) {
        this.comment = comment;
        commentActions = new boolean[]{false, true};
        commentPanelView.setVisibility(View.VISIBLE);
        actionTextView.setText(R.string.edit);
        actionMessageTextView.setText(comment.getComment());
        commentEditText.setText(comment.getComment());
    }

    @Override
    public void onRemoved(Comment comment) {
        this.comment = comment;
        commentActions = new boolean[]{false, false};
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.comment)
                .setMessage(R.string.remove_comment)
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                    // Runs only on OK. The removed callback later drops the stored comment from
                    // the list, while No just closes the dialog.
                    IooClient iooClient = getIooClient();
                    EarthquakeModel earthquakeModel = getEarthquake();
                    iooClient.removeComment(earthquakeModel, comment);
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    @Override
    public void onCommentsReceived(CommentCollection commentCollection) {
        // Appends each received page to the end of the list, so pages show in the order they
        // arrive. Clearing isLoading lets a scroll callback ask for the next page.
        commentFragmentAdapter.onAddAllComments(commentCollection.getItems());
        isLoading = false;
    }

    @Override
    public void onCommentAdded(Comment comment) {
        onInteract();
        // A new top-level comment goes to the top of the list rather than the end, without a
        // reload.
        commentFragmentAdapter.onAddComment(0, comment);
        isLoading = false;
    }

    @Override
    public void onCommentReplied(Comment comment) {
        // A reply changes a row's reply count and replies, so the whole list is reloaded from the
        // first page instead of patched.
        onInteract();
        onInteractionsUpdate();
    }

    @Override
    public void onCommentEdited(Comment comment) {
        // The edited comment was changed in place by onSendButtonClicked before sending, so a
        // redraw shows the new text.
        onInteract();
        commentFragmentAdapter.notifyDataSetChanged();
        isLoading = false;
    }

    @Override
    public void onCommentRemoved() {
        onInteract();
        // Depends on the comment field still holding the one chosen in onRemoved. Removal is by
        // equals, first match only.
        commentFragmentAdapter.onRemoveComment(comment);
    }

    @Override
    public void onFeltAdded(Felt felt) {
        // Do nothing
    }

    @Override
    public void onFeltReceived(FeltCollection feltCollection) {
        // Do nothing
    }

    @Override
    public void onFeltBySelfReceived(Felt felt) {
        // Do nothing
    }

    @Override
    public void onFeltRemoved() {
        // Do nothing
    }

    @Override
    public void onMessageReceived(InteractiveFragmentWebSocketCallbackMessage message) {
        // Only comment-type messages reach the base handling; other interaction types are ignored
        // here.
        if ("InteractiveFragmentWebSocketCallbackMessage.TYPE_COMMENT".equals(message.getType())) {
            super.onMessageReceived(message);
        }
    }

    @Override
    public void onInteractionsUpdate() {
        // Full reload: it resets to offset 0, asks for the first page and swaps in an empty
        // adapter so that page is not appended to the old rows. With isLoading true, the new
        // adapter shows no rows rather than the no-comment row until the page arrives.
        EarthquakeModel earthquakeModel = getEarthquake();
        IooClient iooClient = getIooClient();
        isLoading = true;
        offset = 0;
        iooClient.getCommentReplyList(earthquakeModel, null, offset, RESULTS_FOR_PAGE);
        commentFragmentAdapter = new CommentFragmentAdapter(this);
        recyclerView.setAdapter(commentFragmentAdapter);
    }

    @Override
    protected void onConnect() {
        // Do nothing
    }

    @Override
    protected void onDisconnect() {
        // Do nothing
    }

    @Override
    protected void onInteract() {
        // Broadcasts a comment-type message tagged with this device's id after each add, reply,
        // edit or removal result. onMessageReceived passes such messages on to the base class.
        Context context = getContext();
        broadcastInteraction(new InteractiveFragmentWebSocketCallbackMessage(
                EnvironmentContext.getDeviceId(context),
                "InteractiveFragmentWebSocketCallbackMessage.TYPE_COMMENT"));
    }

    protected void onCloseButtonClicked() {
        // Leaves compose mode, so the next send becomes a new top-level comment, while the typed
        // text stays in the field.
        commentPanelView.setVisibility(View.GONE);
        commentActions = new boolean[]{false, false};
    }

    protected void onSendButtonClicked() {
        String message = commentEditText.getText().toString();
        // An empty input sends nothing and keeps the current mode and panel.
        if (!message.isEmpty()) {
            isLoading = true;
            Context context = getContext();
            IooClient iooClient = getIooClient();
            EarthquakeModel earthquakeModel = getEarthquake();

            // Reply wins over edit if both flags are set. For example, after onReplied(c) the
            // flags are {true, false}, and the text goes out as a new comment from this device
            // under c.
            if (commentActions[0]) {
                Comment newComment = new Comment(EnvironmentContext.getDeviceId(context), message);
                iooClient.addReply(earthquakeModel, comment, newComment);
            } else if (commentActions[1]) {
                // The chosen comment object is changed in place before the request, so the row
                // bound to it shows the new text once the list redraws.
                comment.setComment(message);
                iooClient.editComment(earthquakeModel, comment);
            } else {
                Comment newComment = new Comment(EnvironmentContext.getDeviceId(context), message);
                iooClient.addComment(earthquakeModel, newComment);
            }

            // Every send, whatever its mode, resets to new-comment mode, clears the input and
            // hides the panel without waiting for the result.
            commentActions = new boolean[]{false, false};
            commentEditText.setText("");
            commentPanelView.setVisibility(View.GONE);
        }
    }

}
