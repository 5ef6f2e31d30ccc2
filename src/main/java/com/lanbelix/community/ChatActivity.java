/*
 * Shows a live chat screen fed by a web socket. It keeps at most TOTAL_MESSAGES messages and can
 * drop those sent farther away than a chosen radius. onPostCreate opens the socket, and each
 * incoming message comes back through onMessageReceived. There onFilterByCriteria checks it
 * against the device location and chatDistance before it is appended to ChatActivityAdapter.
 * Sending builds a ChatMessage from the edit text and current location and writes it to the socket
 * without touching the list. The floating button tracks whether the last row is visible; it is
 * checked again on every scroll and on each message that does not auto-scroll.
 */
package com.lanbelix.community;

import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanbelix.DialogDistance;
import com.lanbelix.DialogDistanceObserver;
import com.lanbelix.R;
import com.lanbelix.common.core.DefaultLocalisableActivityCallback;
import com.lanbelix.common.core.EnvironmentContext;
import com.lanbelix.common.core.Geometry;
import com.lanbelix.common.core.HttpClient;
import com.lanbelix.common.core.LocalisableActivity;
import com.lanbelix.common.core.LocalisableActivityCallback;

import okhttp3.Request;

public class ChatActivity extends LocalisableActivity implements View.OnClickListener, DialogDistanceObserver, ChatActivityWebSocketCallbackObserver {

    /**
     * Cap on rows kept in the adapter; onMessageReceived drops the oldest row before adding once
     * this is reached.
     */
    protected final int TOTAL_MESSAGES = 500;
    protected MaterialToolbar toolbar;
    protected RecyclerView recyclerView;
    protected FloatingActionButton floatingActionButton;
    protected EditText commentEditText;
    protected LinearLayoutManager linearLayoutManager;
    protected ChatActivityAdapter chatActivityAdapter;
    protected ChatActivityWebSocketCallback chatActivityWebSocketCallback;
    /**
     * Radius in km used to filter incoming messages; 0 means global, with no filtering and the
     * plain global subtitle.
     */
    protected int chatDistance = 0;

    @Override
    protected void onNightModeEnabled() {
        super.onNightModeEnabled();
        this.setTheme(R.style.ThemeBaseDark);
    }

    @Override
    protected LocalisableActivityCallback onCreateLocationProviderCallback() {
        return new DefaultLocalisableActivityCallback() {

            @Override
            protected void onLocationUpdate(Location location) {
                super.onLocationUpdate(location);
                // I need to redraw the view and update the distances.
                if (chatActivityAdapter != null) {
                    // Rebinding makes every row recompute its distance label from the new
                    // location; messages already in the list are not filtered again.
                    chatActivityAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_chat);
    }

    @Override
    protected void onInitialiseView(Bundle savedInstanceState) {
        super.onInitialiseView(savedInstanceState);
        this.toolbar = this.findViewById(R.id.toolbar);
        this.toolbar.setTitle(R.string.chat);
        this.toolbar.setSubtitle(R.string.global);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.onUpdateActivityTitle();

        this.floatingActionButton = this.findViewById(R.id.goToBottomFab);
        this.floatingActionButton.setOnClickListener(this);

        // The adapter and layout manager must exist before the socket delivers anything, because
        // onMessageReceived reads both.
        this.linearLayoutManager = new LinearLayoutManager(this);
        this.chatActivityAdapter = new ChatActivityAdapter(this);
        this.recyclerView = this.findViewById(R.id.earthquakesRecycleView);
        this.recyclerView.setLayoutManager(this.linearLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setHasFixedSize(false);
        this.recyclerView.setAdapter(this.chatActivityAdapter);
        this.recyclerView.addOnScrollListener(new ChatActivityOnScrollCallback(this));

        this.commentEditText = this.findViewById(R.id.editText);
        ImageButton sendButton = this.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The socket callback reports back to this activity, so it is opened only once the
        // activity has been created.
        this.onConnect();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            this.onBackItemSelected();
        } else if (id == R.id.action_distance) {
            this.onDistanceItemSelected();
        }
        // Returns true for every item, so the selection counts as handled even when the id matches
        // neither branch.
        return true;
    }

    protected void onDistanceItemSelected() {
        // The dialog starts at the current radius; the activity passed to the builder implements
        // DialogDistanceObserver, whose onDistanceChanged takes a new radius.
        new DialogDistance.Builder(this)
                .title(this.getString(R.string.distance_title))
                .message(this.getString(R.string.chat_distance_description))
                .value(this.chatDistance)
                .build();
    }

    @Override
    protected void onDestroy() {
        // The callback is null only if onConnect never ran; otherwise the socket is closed before
        // the activity is torn down.
        if (this.chatActivityWebSocketCallback != null) {
            this.chatActivityWebSocketCallback.close();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.goToBottomFab) {
            this.recyclerView.smoothScrollToPosition(this.chatActivityAdapter.getItemCount());
        } else if (id == R.id.sendButton) {
            this.onSendButtonClick();
        }
    }

    @Override
    public void onDistanceChanged(int distance) {
        this.chatDistance = distance;
        // Rows already shown were filtered under the old radius, so the list is emptied; the new
        // radius applies only to messages arriving afterwards.
        this.chatActivityAdapter.onClear();
        this.onUpdateActivityTitle();
    }

    @Override
    public void onMessageReceived(ChatMessage chatMessage) {
        if (this.onFilterByCriteria(chatMessage)) {
            // Measured before removing or adding, because both change getItemCount and so the
            // index of the last row.
            boolean wasAtBottom = this.linearLayoutManager.findLastVisibleItemPosition() == this.chatActivityAdapter.getItemCount() - 1;
            // Keeps the list at the cap: with 500 rows, index 0 is removed and the add brings the
            // count back to 500.
            if (this.chatActivityAdapter.getItemCount() >= this.TOTAL_MESSAGES) {
                this.chatActivityAdapter.onRemoveMessage(0);
            }
            this.chatActivityAdapter.onAddMessage(chatMessage);
            // Own messages always scroll to the bottom. For others, wasAtBottom records whether the
            // last row was the last one visible before the list changed. If so, the user
            // was at the bottom and follows the new message; otherwise only the button is updated.
            if (!EnvironmentContext.getDeviceId(this).equals(chatMessage.getSenderId())
                    && !wasAtBottom) {
                this.onToggleFab();
            } else {
                this.recyclerView.smoothScrollToPosition(this.chatActivityAdapter.getItemCount());
            }
        }
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onFailed() {
    }

    protected void onUpdateActivityTitle() {
        if (this.chatDistance != 0) {
            // With chatDistance 25 the subtitle reads the users_within string followed by "25 km".
            this.toolbar.setSubtitle(String.format("%s %s km", this.getString(R.string.users_within), this.chatDistance));
        } else {
            this.toolbar.setSubtitle(R.string.global);
        }
    }

    protected void onToggleFab() {
        // On an empty list both sides are -1 (RecyclerView.NO_POSITION), so the button is hidden
        // then too.
        if (this.linearLayoutManager.findLastVisibleItemPosition() == this.chatActivityAdapter.getItemCount() - 1) {
            this.floatingActionButton.hide();
        } else {
            this.floatingActionButton.show();
        }
    }

    protected boolean onFilterByCriteria(final ChatMessage chatMessage) {
        Location location = this.getLocation();
        Geometry geometry = chatMessage.getGeometry();
        // Without a device location or a message position no distance can be measured, so the
        // message is let through.
        if (location == null || geometry == null) {
            return true;
        }
        // The distance is divided by 1000 to compare in km; for example 12500 gives 12.5, which is
        // rejected when chatDistance is 10 and accepted when it is 0.
        double distanceKm = Geometry.distanceBetweenTwoPoints(location.getLatitude(), location.getLongitude(),
                geometry.getLatitude(), geometry.getLongitude(), 0.0, 0.0) / 1000;
        // When local is not set, it means we are global.
        if (this.chatDistance != 0) {
            return distanceKm <= this.chatDistance;
        }
        return true;
    }

    protected void onConnect() {
        String chatUrl = String.format("%s/v1/broadcasts/chats", "https://api.service.example");
        // The request carries the web socket API key from EnvironmentContext in the X-API-Key
        // header.
        Request request = new Request.Builder()
                .url(chatUrl)
                .addHeader("X-API-Key", EnvironmentContext.getIooWsApiKey())
                .build();
        // Stored so onSendButtonClick can write to it and onDestroy can close it; it reaches this
        // activity through the observer interface.
        this.chatActivityWebSocketCallback = new ChatActivityWebSocketCallback(this);
        HttpClient.getInstance().newWebSocket(request, this.chatActivityWebSocketCallback);
    }

    protected void onSendButtonClick() {
        Location location = this.getLocation();
        // Sending needs a location because each message carries the sender's position, which
        // onFilterByCriteria and the row distance labels use.
        if (location != null) {
            String chatMessage = this.commentEditText.getText().toString();
            // Empty text is ignored and the field is left as it is.
            if (!chatMessage.isEmpty()) {
                String uuid = EnvironmentContext.getDeviceId(this);
                String nickname = this.getSharedPreferences().getChatNickname();
                ChatMessage chatMessageObj = new ChatMessage(uuid, nickname, chatMessage, new Geometry(location));
                if (this.chatActivityWebSocketCallback != null) {
                    // The message is not added to the list here; the list only grows through
                    // onMessageReceived.
                    this.chatActivityWebSocketCallback.sendMessage(chatMessageObj);
                }
                // The field is cleared even when there is no socket to send on.
                this.commentEditText.setText("");
            }
        } else {
            this.showSnackBar(R.string.enable_location_services_to_use_feature);
        }
    }
}
