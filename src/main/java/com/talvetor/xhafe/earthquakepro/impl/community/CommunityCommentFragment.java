/*
 * Hosts an earthquake's comment list with paged loading, a compose panel for new comments, replies
 * and edits, and a WebSocket broadcast channel. onAttach sets the context and makes the fragment
 * its own OnListener before onCreateView builds the adapter with them. Clicks on rows come back
 * through onReply, onEdit and onRemove, which fill the panel or confirm a delete. The send button
 * then calls the matching IooClient request. Each successful write broadcasts an
 * InteractionMessage over the socket. Messages from others only offer a reload through a snackbar.
 * The static isCommentsLoading flag, also read by the adapter's row holders, keeps one comment or
 * reply load running at a time.
 */
package com.talvetor.xhafe.earthquakepro.impl.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almeto.common.impl.Config;
import com.almeto.common.impl.clients.HttpClient;
import com.almeto.common.impl.clients.IooClient;
import com.almeto.common.impl.listeners.CommunityReportListener;
import com.almeto.common.impl.listeners.EndlessScrollListener;
import com.almeto.common.impl.models.Comment;
import com.almeto.common.impl.models.CommentCollection;
import com.almeto.common.impl.models.Earthquake;
import com.almeto.common.impl.models.FeltReport;
import com.almeto.common.impl.models.FeltReportCollection;
import com.almeto.common.impl.models.InteractionMessage;
import com.talvetor.xhafe.earthquakepro.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textview.MaterialTextView;

import okhttp3.Request;

public class CommunityCommentFragment extends Fragment implements View.OnClickListener, CommunityCommentAdapter.OnListener, IooClient.OnDataReady, CommunityReportListener.SocketEvent {

    private static final String ARG1 = "ARG1";
    /**
     * Page size for both comment and reply requests, and the initial capacity of each adapter's
     * list.
     */
    public static final int RESULTS_FOR_PAGE = 5;
    /**
     * Static so that the adapter's row holders share it: set before a request starts and cleared
     * when its response or failure arrives.
     */
    public static boolean isCommentsLoading = false;

    private Earthquake earthquake;
    private Context context;
    private CommunityCommentAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private EditText commentTextView;
    private LinearLayoutCompat commentPanelView;
    private MaterialTextView actionTextView;
    private MaterialTextView actionMessageTextView;
    /**
     * Offset of the last page requested: 0 for the first fetch, then 5, 10, and so on as each
     * scroll load adds RESULTS_FOR_PAGE before requesting.
     */
    private int offset = 0;
    private CommunityCommentAdapter.OnListener onListener = null;
    /**
     * Panel mode: index 0 true means reply, index 1 true means edit, both false means a new
     * top-level comment.
     */
    private boolean[] commentActions = {false, false};
    private IooClient iooClient;
    /**
     * Comment picked through onReply, onEdit or onRemove; a reply is attached to it, or an edit is
     * applied to it in place.
     */
    private Comment comment;
    private Comment removedComment;
    /**
     * Static so onDetach and the retry action can close whichever socket listener createSocket
     * made last.
     */
    private static CommunityReportListener communityReportListener;

    public static CommunityCommentFragment newInstance(Earthquake earthquake) {
        CommunityCommentFragment fragment = new CommunityCommentFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG1, earthquake);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            earthquake = (Earthquake) getArguments().getSerializable(ARG1);
        }
        iooClient = new IooClient(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);

        mRecyclerView = view.findViewById(R.id.recycleComments);
        // context is already set here, since onAttach runs before onCreateView.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The offset grows only when a request is really sent, so a skipped scroll event
                // does not skip a page.
                if (!isCommentsLoading) {
                    isCommentsLoading = true;
                    offset += RESULTS_FOR_PAGE;
                    iooClient.getAnswers(earthquake, null, offset, RESULTS_FOR_PAGE);
                }
            }
        };
        commentPanelView = view.findViewById(R.id.panel);
        commentTextView = view.findViewById(R.id.writeComment);
        actionTextView = view.findViewById(R.id.action);
        actionMessageTextView = view.findViewById(R.id.msg);
        view.findViewById(R.id.actionClose).setOnClickListener(this);
        view.findViewById(R.id.sendComment).setOnClickListener(this);
        // onListener is this fragment, set in onAttach, so row actions reach onReply, onEdit and
        // onRemove.
        mAdapter = new CommunityCommentAdapter(context, earthquake, onListener);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(endlessScrollListener);
        // First page at offset 0; no parent comment is passed, so the request is for top-level
        // comments.
        iooClient.getAnswers(earthquake, null, offset, RESULTS_FOR_PAGE);

        createSocket();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.onListener = this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onListener = null;
        context = null;
        if (CommunityCommentFragment.communityReportListener != null) {
            CommunityCommentFragment.communityReportListener.close();
        }
    }

    @Override
    public void onClick(View view) {
        int pos = view.getId();
        if (pos == R.id.actionClose) {
            commentPanelView.setVisibility(LinearLayoutCompat.GONE);
            commentActions = new boolean[]{false, false};
        } else if (pos == R.id.sendComment) {
            // Empty text is ignored: nothing is sent and the panel stays open.
            if (!commentTextView.getText().toString().isEmpty()) {
                isCommentsLoading = true;
                if (commentActions[0]) {
                    Comment comment = new Comment(Config.getDeviceID(context), commentTextView.getText().toString());
                    iooClient.addReplyComment(earthquake, this.comment, comment);
                } else if (commentActions[1]) {
                    // Edit changes the selected comment object in place, so onEditCommentReady
                    // only has to redraw the list.
                    this.comment.setComment(commentTextView.getText().toString());
                    iooClient.editComment(earthquake, this.comment);
                } else {
                    Comment comment = new Comment(Config.getDeviceID(context), commentTextView.getText().toString());
                    iooClient.addComment(earthquake, comment);
                }
                // Once a request is sent, the panel is closed, the text cleared and the mode reset
                // to new comment.
                commentPanelView.setVisibility(LinearLayoutCompat.GONE);
                commentTextView.setText("");
                commentActions = new boolean[]{false, false};
            }
        }
    }

    /**
     * A new adapter replaces the old one so every loaded row is dropped, and loading restarts from
     * offset 0.
     */
    public void reloadComments() {
        isCommentsLoading = true;
        offset = 0;
        mAdapter = new CommunityCommentAdapter(context, earthquake, onListener);
        mRecyclerView.setAdapter(mAdapter);
        iooClient.getAnswers(earthquake, null, offset, RESULTS_FOR_PAGE);
    }

    private void createSocket() {
        // The channel URL is built from the earthquake's ID plus a ".comments" suffix, and the
        // request carries the WebSocket API key header.
        String messageWSSource = String.format("%s/v1/broadcasts/%s.comments", "https://api.ioo.example", earthquake.getId());
        Request request = new Request.Builder().url(messageWSSource).addHeader("X-API-Key", Config.getIOOWSKey()).build();
        communityReportListener = new CommunityReportListener(this);
        HttpClient.getInstance().newWebSocket(request, communityReportListener);
    }

    /**
     * Tells other clients of a change, naming this device as the sender.
     */
    private void notifyEvent() {
        InteractionMessage interactionMessage = new InteractionMessage();
        interactionMessage.setSenderId(Config.getDeviceID(context));
        if (communityReportListener != null)
            communityReportListener.sendMessage(interactionMessage);
    }

    /**
     * From Community adapter
     */
    @Override
    public void onReply(Comment comment) {
        this.comment = comment;
        // Reply mode leaves the text field empty and shows the parent's text as the panel message.
        commentActions = new boolean[]{true, false};
        commentPanelView.setVisibility(LinearLayoutCompat.VISIBLE);
        actionTextView.setText(R.string.reply_to_);
        actionMessageTextView.setText(comment.getComment());
    }

    @Override
    public void onEdit(Comment comment) {
        this.comment = comment;
        // Edit mode puts the current text into both the panel message and the input field.
        commentActions = new boolean[]{false, true};
        commentPanelView.setVisibility(LinearLayoutCompat.VISIBLE);
        actionTextView.setText(R.string.edit);
        actionMessageTextView.setText(comment.getComment());
        commentTextView.setText(comment.getComment());
    }

    @Override
    public void onRemove(Comment comment) {
        // Remembered as the selected comment.
        this.comment = comment;
        commentActions = new boolean[]{false, false};
        new AlertDialog.Builder(context)
                .setTitle(R.string.comment)
                .setMessage(R.string.remove_comment)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The comment is remembered only on confirmation, so onDeleteCommentReady
                    // removes the confirmed one.
                    removedComment = comment;
                    iooClient.deleteComment(earthquake, comment);
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /* *
     * Response callbacks
     */
    @Override
    public void onCommentsReady(CommentCollection response) {
        Activity activity = getActivity();
        // Pages are appended only while the activity exists and the fragment is visible.
        if (activity != null && isVisible()) {
            activity.runOnUiThread(() -> {
                mAdapter.addAll(response.getItems());
                isCommentsLoading = false;
            });
        }
    }

    @Override
    public void onAddCommentReady(Comment responseComment) {
        isCommentsLoading = false;
        notifyEvent();
        Activity activity = getActivity();
        if (activity != null && isVisible()) {
            activity.runOnUiThread(() -> {
                // The new comment is put at the top of the list; there is no reload.
                mAdapter.add(0, responseComment);
            });
        }
    }

    @Override
    public void onAddReplyCommentReady(Comment responseComment) {
        notifyEvent();
        Activity activity = getActivity();
        if (activity != null && isVisible()) {
            // A reply changes the parent's reply count, so the whole list is reloaded and not
            // patched.
            activity.runOnUiThread(this::reloadComments);
        }
    }

    @Override
    public void onEditCommentReady(Comment comment) {
        isCommentsLoading = false;
        notifyEvent();
        Activity activity = getActivity();
        if (activity != null && isVisible()) {
            activity.runOnUiThread(() -> {
                mAdapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void onDeleteCommentReady() {
        notifyEvent();
        Activity activity = getActivity();
        if (activity != null && isVisible()) {
            activity.runOnUiThread(() -> {
                // Removes the comment confirmed in onRemove.
                mAdapter.remove(removedComment);
            });
        }
    }

    @Override
    public void onAddReportReady(FeltReport response) {

    }

    @Override
    public void onDeleteReportReady() {

    }

    @Override
    public void onReportsReady(FeltReportCollection response) {

    }

    @Override
    public void onUserReportReady(FeltReport response) {

    }

    @Override
    public void onFail() {
        // The flag is cleared on any failure so paging can try again.
        isCommentsLoading = false;
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                Snackbar snackbar = Snackbar.make(commentTextView, R.string.connection_error, Snackbar.LENGTH_INDEFINITE);
                // Retry closes the current socket and opens a new one with a new listener.
                snackbar.setAction(R.string.retry, view -> {
                    if (communityReportListener != null) {
                        communityReportListener.close();
                    }
                    createSocket();
                });
                snackbar.show();
            });
        }
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onMessage(InteractionMessage interactionMessage) {
        // Incoming changes do not update the list directly; the user chooses whether to reload
        // through the snackbar action.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                Snackbar snackbar = Snackbar.make(commentTextView, R.string.updates_available, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.show, view -> reloadComments());
                snackbar.show();
            });
        }
    }
}
