/*
 * Shows a live chat over a WebSocket, optionally limited to messages sent within a chosen distance
 * of the device. onCreate builds the list, wires the send button and opens the socket last.
 * Incoming messages pass chatFilterCriteria and are then appended on the main thread, with the
 * oldest dropped past 500. Sending and distance filtering both read the static
 * MainActivity.mLocation, which the location callback refreshes while the activity is started.
 * Location updates follow onStart and onStop, and the socket is closed in onDestroy.
 */
package com.talvetor.xhafe.earthquakepro.activities;

import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almeto.common.Config;
import com.almeto.common.HttpClient;
import com.almeto.common.LocationProvider;
import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.models.ChatMessage;
import com.almeto.common.models.Geometry;
import com.almeto.common.websocket.ChatListener;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.adapters.ChatMessageAdapter;
import com.talvetor.xhafe.earthquakepro.dialogs.DistanceDialog;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import okhttp3.Request;

public class ChatActivity extends AppCompatActivity implements
        DistanceDialog.OnDistanceChanged, ChatListener.SocketEvent {

    /**
     * Upper bound on list items; once it is reached, each new message first evicts the one at
     * position 0.
     */
    private final int TOTAL_MESSAGES = 500;
    private SharedPreferenceManager mSharedPreferenceManager;
    private FloatingActionButton mFab;
    private LinearLayoutManager mLinearLayoutManager;
    private ChatMessageAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * 0 means global; any other value is the radius used by chatFilterCriteria and shown in km. It
     * changes only through onDistanceChanged.
     */
    private int chatDistance = 0;
    private TextView mDistanceTextView;
    private ChatListener mChatListener;
    private LocationProvider mLocationProvider;

    /**
     * The shared location is replaced only when none exists or the new fix reports a smaller
     * accuracy value; for example, a stored accuracy of 20 against a new 35 keeps the stored fix.
     * The adapter still receives every fix.
     */
    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            Location lastLocation = locationResult.getLastLocation();
            if (lastLocation == null) return;
            if (MainActivity.mLocation == null ||
                    lastLocation.getAccuracy() < MainActivity.mLocation.getAccuracy()) {
                MainActivity.mLocation = lastLocation;
            }
            if (mAdapter != null) {
                mAdapter.setLocation(lastLocation);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        // The theme has to be applied before setContentView, since views take their styling when
        // inflated.
        if (mSharedPreferenceManager.isNightModeEnabled()) {
            setTheme(R.style.ThemeBaseDark);
        }
        setContentView(R.layout.activity_chat);

        MaterialToolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        mDistanceTextView = findViewById(R.id.distanceView);
        updateChatTypeView();

        mLocationProvider = new LocationProvider(this, mLocationCallback);

        mFab = findViewById(R.id.fab);
        mFab.setOnClickListener(view -> mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount()));
        mLinearLayoutManager = new LinearLayoutManager(this);
        mAdapter = new ChatMessageAdapter(this);
        mRecyclerView = findViewById(R.id.list);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                showHideFabView();
            }
        });

        // Night mode keeps the default background, otherwise the chat background color is used
        if (!mSharedPreferenceManager.isNightModeEnabled()) {
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.backgroundChat));
        }


        EditText mEditText = findViewById(R.id.writeComment);
        ImageButton sendChatMessage = findViewById(R.id.sendComment);
        // Without a location fix nothing is sent and a toast asks for GPS, and empty input is
        // ignored. The field is cleared after a send attempt even when no listener exists.
        sendChatMessage.setOnClickListener(v -> {
            if (MainActivity.mLocation != null) {
                String message = mEditText.getText().toString();
                if (!message.isEmpty()) {
                    Geometry geometry = new Geometry("Point",
                            MainActivity.mLocation.getLongitude(),
                            MainActivity.mLocation.getLatitude());
                    ChatMessage chatMessage = new ChatMessage(
                            Config.getDeviceID(this),
                            mSharedPreferenceManager.getChatNickname(), message, geometry);
                    if (mChatListener != null) {
                        mChatListener.sendMessage(chatMessage);
                    }
                    mEditText.setText("");
                }
            } else {
                Toast.makeText(this, R.string.enable_gps_to_use_feature, Toast.LENGTH_LONG).show();
            }
        });

        // Opened last so that mAdapter and mLinearLayoutManager, which onMessage uses, already
        // exist when messages arrive.
        createSocket();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_distance) {
            // Pre-filled with the current distance; the chosen value returns through
            // onDistanceChanged.
            DistanceDialog distanceDialog = new DistanceDialog(this);
            distanceDialog.setTitle(getString(R.string.distance_title))
                    .setMessage(getString(R.string.chat_distance_description))
                    .setValue(chatDistance).create();
        }

        // Returns true for every item, so items other than the two handled are also reported as
        // consumed.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Ends the chat connection with status 1000 so no messages arrive after destruction.
        if (mChatListener != null) {
            mChatListener.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLocationProvider.startLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocationProvider.stopLocationUpdates();
    }

    @Override
    public void onDistanceChanged(int distance) {
        this.chatDistance = distance;
        // Messages shown under the old filter are discarded rather than re-filtered; only later
        // arrivals are checked against the new distance.
        mAdapter.clear();
        updateChatTypeView();
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onFail() {

    }

    @Override
    public void onMessage(ChatMessage message) {
        // Filtering runs on the socket callback thread; only the list update is posted to the main
        // thread.
        if (chatFilterCriteria(message)) {
            runOnUiThread(() -> {
                if (mAdapter.getItemCount() >= TOTAL_MESSAGES) {
                    mAdapter.remove(0);
                }
                mAdapter.add(message);
                // We want to scroll latest message in the following 2 cases:
                // 1. In case we are sending message
                // 2. In case we are already at the latest message
                if (Config.getDeviceID(this).equals(message.getSenderId()) ||
                        mLinearLayoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 2) {
                    mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount());
                } else {
                    // Otherwise the view stays where it is and only the FAB visibility is
                    // refreshed.
                    showHideFabView();
                }
            });
        }
    }

    private void updateChatTypeView() {
        if (chatDistance != 0) {
            // For example, a distance of 50 shows the users_within string followed by "50 km".
            mDistanceTextView.setText(String.format("%s %s km", getString(R.string.users_within), chatDistance));
        } else {
            mDistanceTextView.setText(R.string.global);
        }
    }

    private void showHideFabView() {
        // The FAB is hidden only while the last item is visible, so it offers a jump to the end
        // whenever the user has scrolled up.
        if (mLinearLayoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
            mFab.hide();
        } else {
            mFab.show();
        }
    }

    /**
     * There are 2 options when filtering received chat messages between Global and Users within
     * X km. Global will receive every message and filter will not eliminate any message.
     * On the other side when user selects "Users within X km" then filter will use
     * the chatDistance variable as restriction radius. Using Geometry.getDistance() we obtain the
     * distance between current user location and the origin of the chat message. In case this
     * distance is not greater than chatDistance, message passes the filter.
     *
     * @param chatMessage @ChatMessage object
     * @return boolean value whether it passes filter criteria or not.
     */
    boolean chatFilterCriteria(ChatMessage chatMessage) {
        // In distance mode a message is dropped when either the device location or the message
        // geometry is missing.
        return chatDistance == 0 || (MainActivity.mLocation != null
                && chatMessage.getGeometry() != null && chatMessage.getGeometry().getDistance(MainActivity.mLocation) <= chatDistance);
    }

    void createSocket() {
        // The API key travels as an X-API-Key header; the listener is kept in a field so that send
        // and close can reach the socket later.
        Request request = new Request.Builder()
                .url(String.format("%s/v1/broadcasts/chats", "https://api.chat-service.example"))
                .addHeader("X-API-Key", Config.getIOOWSKey()).build();
        mChatListener = new ChatListener(this);
        HttpClient.getInstance().newWebSocket(request, mChatListener);
    }
}
