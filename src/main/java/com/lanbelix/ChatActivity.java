/*
 * Runs a chat screen scoped by location and distance. onCreate registers a local broadcast
 * receiver and starts or resumes ChatService with the location and max distance held in
 * ChatActivityContext. It then builds ChatFragment around a ChatFragmentContext, either restored
 * from saved state or created fresh. Location updates, a new distance and error retries each send
 * a fresh ChatServiceMessage to the service. The service's broadcasts return through the receiver
 * as onCreateSession, onUpdateSession or onErrorSession, which feed the fragment. onDestroy
 * unregisters the receiver and destroys the service.
 */
package com.lanbelix;

import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.appbar.MaterialToolbar;
import com.lanbelix.common.core.App;
import com.lanbelix.common.location.LocalisableActivity;
import com.lanbelix.common.location.LocalisableActivityCallback;
import com.lanbelix.common.widget.DialogDistance;
import com.lanbelix.common.widget.DialogDistanceObserver;

public final class ChatActivity extends LocalisableActivity implements ChatActivityReceiverObserver, DialogDistanceObserver {
    private static final String STATE_FRAGMENT_CONTEXT = "STATE_FRAGMENT_CONTEXT";

    private ChatActivityReceiver receiver;
    /**
     * This is the fragment's state; it is written into the saved-instance bundle so a recreated
     * activity keeps it.
     */
    private ChatFragmentContext chatFragmentContext;

    private ChatFragment chatFragment;
    private MaterialToolbar toolbar;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate reads this entry back under the same key instead of building a fresh context.
        outState.putSerializable(STATE_FRAGMENT_CONTEXT, chatFragmentContext);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivateNightMode() {
        super.onActivateNightMode();
        this.setTheme(R.style.ThemeBaseDark);
    }

    @Override
    protected LocalisableActivityCallback onCreateLocationProviderCallback() {
        // On each location update the callback stores the new location, resends the service
        // message with the current max distance, and tells the fragment to refresh.
        return new LocalisableActivityCallback(this) {
            @Override
            protected void onLocationUpdate(Location location) {
                super.onLocationUpdate(location);

                final Context context = ChatActivity.this.getApplicationContext();
                final ChatActivityContext appActivityContext = getAppActivityContext();
                final int maxDistance = appActivityContext.getMaxDistance();

                appActivityContext.setLocation(location);

                final ChatServiceMessage message = new ChatServiceMessage(location, maxDistance);
                ChatService.createOrResume(context, message);

                // chatFragment is assigned in onCreate, and this callback depends on that having
                // happened.
                chatFragment.onNotifyUpdate();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_fragment);

        /*
         * create receiver
         * */
        receiver = new ChatActivityReceiver(this);

        /*
         * register receiver
         * */
        final IntentFilter intentFilter = ChatActivityReceiver.intentFilter();
        final App app = getApp();
        // The receiver is registered before the service is started, so it is already in place when
        // the service begins broadcasting.
        app.getLocalBroadcastManager().registerReceiver(receiver, intentFilter);

        /*
         * create service
         * */
        final ChatActivityContext appActivityContext = getAppActivityContext();
        // The service is started with whatever location the context already holds at creation
        // time.
        final Location location = appActivityContext.getLocation();
        final int maxDistance = appActivityContext.getMaxDistance();

        final ChatServiceMessage initMessage = new ChatServiceMessage(location, maxDistance);
        // This runs on every onCreate, including recreation after a configuration change.
        ChatService.createOrResume(this, initMessage);

        /*
         * create fragment context
         * */
        if (savedInstanceState == null) {
            // Only a fresh start builds a new context from the app's client id. Otherwise the
            // serialized one saved in onSaveInstanceState is used.
            final String clientId = app.getClientId();
            this.chatFragmentContext = new ChatFragmentContext(clientId);
        } else {
            this.chatFragmentContext = (ChatFragmentContext) savedInstanceState.getSerializable(STATE_FRAGMENT_CONTEXT);
        }

        /*
         * create chat fragment
         * */
        chatFragment = (ChatFragment) FragmentFactory.create(FragmentFactory.TYPE_CHAT, chatFragmentContext);
        // A new fragment is built in both cases, and replace drops any fragment instance the
        // manager restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentView, this.chatFragment)
                .commitNow();
    }

    @Override
    protected void onDestroy() {
        /*
         * unregister receiver
         * */
        final App app = getApp();
        // The same receiver instance registered in onCreate must be passed here.
        app.getLocalBroadcastManager().unregisterReceiver(receiver);

        /*
         * destroy service
         * */
        ChatService.destroy(this);

        // The receiver was built with this activity, so clearing the field drops that link.
        receiver = null;

        super.onDestroy();
    }

    @Override
    public ChatActivityContext getAppActivityContext() {
        // The cast relies on the context being the ChatActivityContext returned by
        // onInitialiseContext.
        return (ChatActivityContext) super.getAppActivityContext();
    }

    @Override
    protected ChatActivityContext onInitialiseContext() {
        // The new context starts with max distance 0, which onActivateDistance shows as the global
        // subtitle.
        return new ChatActivityContext();
    }

    @Override
    protected void onInitialiseView(Bundle savedInstanceState) {
        super.onInitialiseView(savedInstanceState);

        /*
         * set toolbar name
         * */
        toolbar = findViewById(R.id.toolbar);
        // The global subtitle is provisional; onActivateDistance below replaces it according to
        // the stored distance.
        toolbar.setTitle(R.string.chat);
        toolbar.setSubtitle(R.string.global);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /*
         * initialise subtitle
         * */
        final int maxDistance = getAppActivityContext().getMaxDistance();
        onActivateDistance(maxDistance);
    }

    @Override
    public View getSnackBarAnchorView() {
        // Snackbars anchor above the go-to-bottom button so they do not cover it.
        return findViewById(R.id.goToBottomFab);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackItemSelected();
        } else if (itemId == R.id.action_distance) {
            onDistanceItemSelected();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This is the DialogDistanceObserver callback for a chosen distance.
     */
    @Override
    public void onDistance(int distance) {
        Log.d("ChatActivity", "onDistance...");

        final ChatActivityContext appActivityContext = getAppActivityContext();
        final boolean hasLocation = appActivityContext.hasLocation();

        // Without a location nothing changes: the stored distance and the subtitle stay as they
        // were, and a snackbar asks for location.
        if (!hasLocation) {
            createSnackBar(R.string.location_required_to_use_feature);
            return;
        }

        final Location location = appActivityContext.getLocation();

        // The distance is stored first so later location updates resend it.
        appActivityContext.setMaxDistance(distance);

        final ChatServiceMessage message = new ChatServiceMessage(location, distance);

        ChatService.createOrResume(this, message);

        onActivateDistance(distance);
    }

    @Override
    public void onCreateSession(ChatServiceResult chatServiceResult) {
        Log.d("ChatActivity", "onCreateSession...");

        // A new session replaces the whole history: the messages are cleared and the fragment
        // refreshed, then each received message is added with false. A live message in
        // onUpdateSession is added with true.
        this.chatFragmentContext.clearMessages();
        chatFragment.onNotifyUpdate();

        for (ChatServiceMessage message : chatServiceResult.getChatServiceMessages()) {
            final ChatMessage chatMessage = message.getChatMessage();
            chatFragment.onCreateMessage(chatMessage, false);
        }
    }

    @Override
    public void onUpdateSession(ChatServiceMessage chatServiceMessage) {
        Log.d("ChatActivity", "onUpdateSession...");

        final ChatMessage chatMessage = chatServiceMessage.getChatMessage();
        chatFragment.onCreateMessage(chatMessage, true);
    }

    @Override
    public void onErrorSession() {
        Log.d("ChatActivity", "onErrorSession...");

        final int messageResId = R.string.connection_error;
        final int itemResId = R.string.retry;

        final ChatActivityContext appActivityContext = getAppActivityContext();
        final Location location = appActivityContext.getLocation();
        final int maxDistance = appActivityContext.getMaxDistance();

        // The message is built now and captured by the lambda. A retry therefore resends the
        // location and distance held at failure time, not at the moment of the tap.
        final ChatServiceMessage chatServiceMessage = new ChatServiceMessage(location, maxDistance);

        createSnackBar(messageResId, itemResId, view -> {

            ChatService.createOrResume(ChatActivity.this, chatServiceMessage);

        });
    }

    /**
     * A distance of 0 shows the global subtitle. Otherwise a distance of 50 gives the users_within
     * text followed by "50 km".
     */
    private void onActivateDistance(int distance) {
        Log.d("ChatActivity", "onActivateDistance...");

        if (distance == 0) {
            toolbar.setSubtitle(R.string.global);
        } else {
            final String value = getString(R.string.users_within);
            final String subtitle = String.format("%s %s km", value, distance);
            toolbar.setSubtitle(subtitle);
        }
    }

    private void onDistanceItemSelected() {
        Log.d("ChatActivity", "onDistanceItemSelected...");
        final int maxDistance = getAppActivityContext().getMaxDistance();

        // The dialog starts at the current max distance. This activity is passed to the builder
        // and implements DialogDistanceObserver, whose onDistance handles the chosen value.
        new DialogDistance
                .Builder(this)
                .setTitle(getString(R.string.distance_title))
                .setMessage(getString(R.string.chat_distance_description))
                .setValue(maxDistance)
                .build();
    }
}
