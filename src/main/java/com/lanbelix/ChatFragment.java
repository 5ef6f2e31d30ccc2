/*
 * Shows the chat screen: a RecyclerView of messages fed by ChatFragmentAdapter, a text input with
 * a send button, and a floating button that jumps to the newest row. The message list, the scroll
 * position and the unsent input live in the ChatFragmentContext kept in the fragment arguments.
 * onDestroyView saves the scroll state and typed text there, and onCreateView restores them.
 * Incoming messages arrive through onCreateMessage, which appends to the context, refreshes the
 * adapter and decides whether to scroll. Sending reads the device location from the hosting
 * LocalisableActivity and hands a ChatServiceMessage to ChatService without adding anything to the
 * list itself.
 */
package com.lanbelix;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppFragment;
import com.lanbelix.common.core.Geometry;
import com.lanbelix.common.core.RecyclerViewOnScrollCallback;
import com.lanbelix.common.core.RecyclerViewOnScrollCallbackObserver;
import com.lanbelix.common.location.LocalisableActivity;

public final class ChatFragment extends AppFragment
        implements View.OnClickListener, RecyclerViewOnScrollCallbackObserver
{
    private RecyclerView recyclerView;
    private EditText inputEditText;
    private FloatingActionButton goToBottomButton;
    private LinearLayoutManager linearLayoutManager;
    private ChatFragmentAdapter adapter;

    /**
     * Puts the context into the fragment arguments through toBundle; getAppFragmentContext casts
     * what the base class returns back to ChatFragmentContext, so this fragment should be created
     * through here.
     */
    public static ChatFragment newInstance(ChatFragmentContext chatFragmentContext) {
        Bundle bundle = chatFragmentContext.toBundle();
        ChatFragment chatFragment = new ChatFragment();
        chatFragment.setArguments(bundle);
        return chatFragment;
    }

    @Override
    public ChatFragmentContext getAppFragmentContext() {
        return (ChatFragmentContext) super.getAppFragmentContext();
    }

    /**
     * The adapter is created on attach rather than in onCreateView, so the same instance is reused
     * when only the view is re-created.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        adapter = new ChatFragmentAdapter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate fragment layout view and declare its important component(children) views
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        Context context = view.getContext();
        ChatFragmentContext chatFragmentContext = getAppFragmentContext();

        // Declare (some) logical local variables
        Parcelable parcelable = chatFragmentContext.getLayoutManagerState();
        String typingState = chatFragmentContext.getTypingState();
        RecyclerViewOnScrollCallback recyclerViewOnScrollCallback = new RecyclerViewOnScrollCallback(this);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();

        // Initialize class variables
        goToBottomButton = view.findViewById(R.id.goToBottomFab);
        goToBottomButton.setOnClickListener(this);

        linearLayoutManager = new LinearLayoutManager(context);
        // Restores the scroll position saved by onDestroyView; on first display the context's
        // stored state is still null.
        linearLayoutManager.onRestoreInstanceState(parcelable);

        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
        // Scroll events reach onScroll through RecyclerViewOnScrollCallback, which keeps the
        // go-to-bottom button in step with the list.
        recyclerView.addOnScrollListener(recyclerViewOnScrollCallback);

        inputEditText = view.findViewById(R.id.inputEditText);
        // Puts back text typed before the view was destroyed; on first display typingState is
        // null, which leaves the field empty.
        inputEditText.setText(typingState);

        ImageButton sendImageButton = view.findViewById(R.id.sendImageButton);
        sendImageButton.setOnClickListener(this);

        // Return view
        return view;
    }

    /**
     * Copies the scroll state and the current input into the context before the views go away, so
     * the next onCreateView can restore both.
     */
    @Override public void onDestroyView() {
        Parcelable parcelable = recyclerView.getLayoutManager().onSaveInstanceState();
        Editable editable = inputEditText.getText();

        ChatFragmentContext chatFragmentContext = getAppFragmentContext();
        chatFragmentContext.setLayoutManagerState(parcelable);
        chatFragmentContext.setTypingState(editable);
        super.onDestroyView();
    }



    // * * * * * * * * * * * * * * * * * UI * * * * * * * * * * * * * * * * * //

    @Override public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.goToBottomFab) {
            int itemCount = adapter.getItemCount();
            // The adapter count includes the header row, so this target is the end of the list
            // where the newest message sits.
            recyclerView.smoothScrollToPosition(itemCount);
        } else if (id == R.id.sendImageButton) {
            onSendButtonClick();
        } else {
            throw new IllegalArgumentException("Unexpected id: " + id);
        }
    }

    /**
     * Hides the button only when the last adapter row is visible; for example 5 messages give an
     * item count of 6, so position 5 must be visible to hide it.
     */
    @Override public void onScroll() {
        Log.d("ChatFragment", "onScroll...");
        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        int lastItemPosition = adapter.getItemCount() - 1;
        if (lastVisibleItemPosition == lastItemPosition) {
            goToBottomButton.hide();
        } else {
            goToBottomButton.show();
        }
    }



    // * * * * * * * * * * * * * * * * * RECYCLER VIEW * * * * * * * * * * * * * * * * * //

    public void onNotifyUpdate() {
        Log.d("ChatFragment", "onNotifyUpdate...");
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives a new message and decides whether to follow it: the user's own messages always
     * scroll to the bottom, and other messages do so only if the user was already viewing the last
     * row.
     */
    public void onCreateMessage(ChatMessage chatMessage, boolean clearInput) {
        Log.d("ChatFragment", "onCreateMessage...");
        String messageSenderId = chatMessage.getSenderId();
        ChatFragmentContext chatFragmentContext = getAppFragmentContext();
        // Measured before the message is added, because once the list grows the previously last
        // row is no longer last and the check would always fail.
        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        boolean lastRowVisible = lastVisibleItemPosition == (adapter.getItemCount() - 1);
        chatFragmentContext.addMessage(chatMessage);
        onNotifyUpdate();
        int itemCount = adapter.getItemCount();

        // A message counts as the user's own when its sender id equals the app's client id.
        boolean currentUserMessage = getApp().getClientId().equals(messageSenderId);
        if (currentUserMessage || lastRowVisible) {
            // The input is cleared only for the user's own message and only when the caller asks
            // for it.
            if (currentUserMessage && clearInput) {
                inputEditText.setText("");
            }
            recyclerView.smoothScrollToPosition(itemCount);
            goToBottomButton.hide();
        } else {
            onScroll(); // show go to bottom button, if it's not already shown
        }
    }



    // * * * * * * * * * * * * * * * * * NETWORKING * * * * * * * * * * * * * * * * * //

    private void onSendButtonClick() {
        Log.d("ChatFragment", "onSendButtonClick...");
        // The cast requires the host activity to be a LocalisableActivity.
        Location deviceLocation = ((LocalisableActivity) getAppActivity()).getAppActivityContext().getLocation();

        if (deviceLocation == null) {
            createSnackBar(R.string.location_required_to_use_feature);
            return;
        }

        String message = inputEditText.getText().toString();

        if (message.isEmpty()) {
            return;
        }

        App app = getApp();
        String clientId = app.getClientId();
        String chatNickname = app.getChatNickname();
        Geometry geometry = new Geometry(deviceLocation);

        ChatServiceMessage chatServiceMessage = new ChatServiceMessage(clientId, chatNickname, message, geometry);
        ChatService.sendMessage(getAppActivity(), chatServiceMessage);
    }
}
