/*
 * Shows the comment thread for one earthquake passed in as an argument, loads it page by page
 * through IooClient, and lets the user add, reply to, edit and remove comments from an input
 * panel. IooClient results come back through the OnDataReady callbacks, which post adapter changes
 * to the UI thread. Successful add, reply, edit and delete also send an InteractionMessage over a
 * web socket that is opened in onStart and closed in onStop. Messages arriving on that socket
 * offer a reload through a snackbar. State shared across steps is the paging offset, the static
 * loading flag, the selected comment and the two commentActions flags.
 */
package com.talvetor.xhafe.earthquakepro.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almeto.common.Config;
import com.almeto.common.EndlessScrollListener;
import com.almeto.common.HttpClient;
import com.almeto.common.IooClient;
import com.almeto.common.models.Comment;
import com.almeto.common.models.CommentCollection;
import com.almeto.common.models.Earthquake;
import com.almeto.common.models.FeltReport;
import com.almeto.common.models.FeltReportCollection;
import com.almeto.common.models.InteractionMessage;
import com.almeto.common.websocket.ReportListener;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.adapters.CommentAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textview.MaterialTextView;

import okhttp3.Request;

public class CommentFragment extends Fragment implements View.OnClickListener,
        CommentAdapter.OnListener, IooClient.OnDataReady, ReportListener.SocketEvent {
    /**
     * Bundle key under which newInstance stores the earthquake.
     */
    private static final String ARG1 = "ARG1";
    /**
     * Start index of the next page; it grows by 5 for each extra page and returns to 0 on reload.
     */
    private int offset = 0;
    private IooClient iooClient;
    private Earthquake earthquake;
    /**
     * Comment chosen for a reply or an edit; onClick reads it when sending.
     */
    private Comment comment;
    /**
     * Set only when a delete is confirmed, so onDeleteCommentReady removes the confirmed comment.
     */
    private Comment pendingRemoval;
    private RecyclerView mRecyclerView;
    private CommentAdapter mAdapter;
    private Context context;
    private EditText commentTextView;
    private LinearLayoutCompat commentPanelView;
    private MaterialTextView actionTextView, actionMessageTextView;
    /**
     * Index 0 is reply and index 1 is edit; both false means a new top-level comment. Each handler
     * assigns a fresh array, so at most one flag is true.
     */
    private boolean[] commentActions = new boolean[]{false, false};
    /**
     * Static, so it is shared by every CommentFragment instance. While it is true, the endless
     * scroller skips its page requests.
     */
    public static boolean isCommentsLoading = false;
    /**
     * Set to this fragment from onAttach until onDetach and null otherwise, so any adapter built
     * outside that window gets a null listener.
     */
    private CommentAdapter.OnListener onListener;

    public CommentFragment() {
        // Required empty public constructor
    }

    /**
     * The earthquake travels in the arguments bundle, so it is still available when the system
     * re-creates the fragment.
     */
    public static CommentFragment newInstance(Earthquake earthquake) {
        CommentFragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG1, earthquake);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, earthquake stays null.
        if (getArguments() != null) {
            earthquake = (Earthquake) getArguments().getSerializable(ARG1);
        }
        // This fragment receives every IooClient result through its OnDataReady methods.
        iooClient = new IooClient(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_comment, container, false);
        // Instantiate the RecyclerView
        mRecyclerView = v.findViewById(R.id.recycleComments);
        // Uses the context stored in onAttach, which runs before onCreateView.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        EndlessScrollListener o = new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Prevents a second page request while one is in flight. The offset moves before
                // the call, so the first extra page asks for 5 results starting at offset 5.
                if (!isCommentsLoading) {
                    isCommentsLoading = true;
                    offset += 5;
                    iooClient.getAnswers(earthquake, null, offset, CommentFragment.RESULTS_FOR_PAGE);
                }
            }
        };
        commentPanelView = v.findViewById(R.id.panel);
        commentTextView = v.findViewById(R.id.writeComment);
        actionTextView = v.findViewById(R.id.action);
        actionMessageTextView = v.findViewById(R.id.msg);
        ((ImageButton) v.findViewById(R.id.actionClose)).setOnClickListener(this);
        ((ImageButton) v.findViewById(R.id.sendComment)).setOnClickListener(this);
        // Instantiate the RecyclerView.Adapter
        mAdapter = new CommentAdapter(context, earthquake, onListener);
        // Assign the layout manager
        mRecyclerView.setLayoutManager(manager);
        // Assign the adapter to mRecyclerView
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(o);
        // The first page is fetched only when the adapter holds no items.
        if (mAdapter.getItemCount() == 0) {
            iooClient.getAnswers(earthquake, null, offset, RESULTS_FOR_PAGE);
        }
        return v;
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
    }

    @Override
    public void onStart() {
        super.onStart();
        // A socket is opened on every start, pairing with the close in onStop.
        createSocket();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The listener is null only if createSocket has never run.
        if (reportListener != null) {
            reportListener.close();
        }
    }

    @SuppressLint ("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionClose: {
                commentPanelView.setVisibility(View.GONE);
                commentActions = new boolean[]{false, false};
                break;
            }
            case R.id.sendComment: {
                // With empty text the click does nothing and the panel stays open.
                if (!commentTextView.getText().toString().isEmpty()) {
                    // Set before the request is sent; onAddCommentReady and onEditCommentReady
                    // clear it.
                    isCommentsLoading = true;
                    // A reply builds a new comment from the device ID and the text, then sends it
                    // together with the selected parent comment.
                    if (commentActions[0]) {
                        Comment temp = new Comment(Config.getDeviceID(context),
                                commentTextView.getText().toString());
                        iooClient.addReplyComment(earthquake, comment, temp);
                    } else if (commentActions[1]) {
                        // An edit changes the selected comment object in place and sends that same
                        // object.
                        comment.setComment(commentTextView.getText().toString());
                        iooClient.editComment(earthquake, comment);
                    } else {
                        Comment temp = new Comment(Config.getDeviceID(
                                context), commentTextView.getText().toString());
                        iooClient.addComment(earthquake, temp);
                    }
                    // After any send, the panel is hidden, the input is cleared and the mode
                    // returns to a new comment.
                    commentPanelView.setVisibility(View.GONE);
                    commentTextView.setText("");
                    commentActions = new boolean[]{false, false};
                }
                break;
            }
        }
    }

    /**
     * Drops all loaded pages by installing a fresh adapter, then fetches again from offset 0. It
     * touches the RecyclerView, so it runs on the UI thread; callbacks post it with runOnUiThread.
     */
    public void reloadComments() {
        isCommentsLoading = true;
        offset = 0;
        mAdapter = new CommentAdapter(context, earthquake, onListener);
        mRecyclerView.setAdapter(mAdapter);
        iooClient.getAnswers(earthquake, null, offset, RESULTS_FOR_PAGE);
    }

    private void createSocket() {
        // The channel is named after the earthquake id, so earthquake must be set before onStart.
        String url = String.format("%s/v1/broadcasts/%s.comments",
                "https://api.comments.example", earthquake.getId());
        Request.Builder request = new Request.Builder().url(url)
                .addHeader("X-API-Key", Config.getIOOWSKey());
        // Each call closes and replaces reportListener, and onStop closes the listener held at
        // that time.
        if (reportListener != null) {
            reportListener.close();
        }
        reportListener = new ReportListener(this);
        HttpClient.getInstance().newWebSocket(request.build(), reportListener);
    }

    private ReportListener reportListener;

    /**
     * Tells other socket clients that this device changed the thread; it is skipped when no socket
     * has been created.
     */
    private void notifyEvent() {
        InteractionMessage message = new InteractionMessage();
        message.setSenderId(Config.getDeviceID(context));
        if (reportListener != null) {
            reportListener.sendMessage(message);
        }
    }

    /**
     * Reply mode selects the comment, opens the panel with the reply label and the quoted text,
     * and leaves the input as it is.
     */
    @Override
    public void onReply(Comment comment) {
        this.comment = comment;
        commentActions = new boolean[]{true, false};
        commentPanelView.setVisibility(View.VISIBLE);
        actionTextView.setText(R.string.reply_to_);
        actionMessageTextView.setText(comment.getComment());
    }

    @Override
    public void onEdit(Comment comment) {
        // Edit mode also pre-fills the input with the current text, so a send replaces the whole
        // comment.
        this.comment = comment;
        commentActions = new boolean[]{false, true};
        commentPanelView.setVisibility(View.VISIBLE);
        actionTextView.setText(R.string.edit);
        actionMessageTextView.setText(comment.getComment());
        commentTextView.setText(comment.getComment());
    }

    @Override
    public void onRemove(Comment comment) {
        this.comment = comment;
        // Clears both flags so a later send creates a new comment; the delete itself happens only
        // on OK.
        commentActions = new boolean[]{false, false};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.comment)
                .setMessage(R.string.remove_comment)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The lambda captures the comment being removed. onDeleteCommentReady later
                    // removes the comment held in pendingRemoval.
                    pendingRemoval = comment;
                    iooClient.deleteComment(earthquake, comment);
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    @Override
    public void onReportsReady(FeltReportCollection feltReportCollection) {
    }

    @Override
    public void onCommentsReady(CommentCollection accounts) {
        // Results are dropped when the fragment is detached or not visible. Otherwise the items
        // are appended on the UI thread and the loading flag is cleared there.
        FragmentActivity activity = getActivity();
        if (activity != null && isVisible()) {
            activity.runOnUiThread(() -> {
                mAdapter.addAll(accounts.getItems());
                isCommentsLoading = false;
            });
        }
    }

    @Override
    public void onAddCommentReady(Comment account) {
        // The flag is cleared at once on the callback thread, and the new comment is inserted at
        // the top.
        isCommentsLoading = false;
        notifyEvent();
        FragmentActivity activity = getActivity();
        if (activity != null && isVisible()) {
            activity.runOnUiThread(() -> mAdapter.add(0, account));
        }
    }

    @Override
    public void onAddReportReady(FeltReport accounts) {
    }

    @Override
    public void onAddReplyCommentReady(Comment account) {
        // A successful reply reloads the whole thread instead of inserting a single item.
        notifyEvent();
        FragmentActivity activity = getActivity();
        if (activity != null && isVisible()) {
            activity.runOnUiThread(this::reloadComments);
        }
    }

    @Override
    public void onEditCommentReady(Comment account) {
        isCommentsLoading = false;
        notifyEvent();
        FragmentActivity activity = getActivity();
        if (activity != null && isVisible()) {
            // The edited object has already been changed in onClick, so a full redraw is enough to
            // show it.
            activity.runOnUiThread(() -> mAdapter.notifyDataSetChanged());
        }
    }

    @Override
    public void onUserReportReady(FeltReport accounts) {
    }

    @Override
    public void onDeleteCommentReady() {
        notifyEvent();
        FragmentActivity activity = getActivity();
        if (activity != null && isVisible()) {
            // Removes the comment whose delete was confirmed.
            Comment removed = pendingRemoval;
            // pendingRemoval is copied to a local first, so the posted lambda uses the comment
            // that was pending when this callback ran.
            activity.runOnUiThread(() -> mAdapter.remove(removed));
        }
    }

    @Override
    public void onDeleteReportReady() {
    }

    @Override
    public void onFail() {
        // Any failed request lands here. Retry only reopens the web socket; it does not repeat the
        // failed request.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                Snackbar snackbar = Snackbar
                        .make(commentTextView, R.string.connection_error, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.retry, view -> createSocket());
                snackbar.show();
            });
        }
    }

    /**
     * A message from the socket shows an indefinite snackbar whose action reloads the thread.
     */
    @Override
    public void onMessage(InteractionMessage message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                Snackbar snackbar = Snackbar
                        .make(commentTextView, R.string.updates_available, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.show, view -> reloadComments());
                snackbar.show();
            });
        }
    }

    @Override
    public void onClose() {
    }

    /**
     * Page size, matching the step of 5 that onLoadMore adds to the offset.
     */
    public final static int RESULTS_FOR_PAGE = 5;
}
