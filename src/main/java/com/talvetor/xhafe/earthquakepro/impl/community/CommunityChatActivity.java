/*
 * Runs a live community chat in which a web socket listener delivers messages, filters them by the
 * chosen distance from the device location, and appends them to a capped list. Location updates
 * run between onStart and onStop. They refresh the location shared with the earthquake list screen
 * and the adapter's distance labels. Sending requires that shared location and attaches it to the
 * text as a point. Choosing a distance in the dialog clears the list and changes the filter for
 * later messages, and onDestroy closes the socket listener.
 */
package com.talvetor.xhafe.earthquakepro.impl.community;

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

import com.almeto.common.impl.Config;
import com.almeto.common.impl.LocationProvider;
import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.clients.HttpClient;
import com.almeto.common.impl.listeners.CommunityChatListener;
import com.almeto.common.impl.models.ChatMessage;
import com.almeto.common.impl.models.Geometry;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.impl.DistanceDialog;
import com.talvetor.xhafe.earthquakepro.impl.list.ListEarthquakeActivity;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import okhttp3.Request;

public class CommunityChatActivity extends AppCompatActivity implements
        DistanceDialog.OnDistanceChanged,
        CommunityChatListener.SocketEvent {

    // Max messages kept in the list
    private final int TOTAL_MESSAGES = 500;
    /**
     * Static, so it outlives this instance; createSocket replaces it and onDestroy closes it.
     */
    private static CommunityChatListener mCommunityChatListener;
    private LinearLayoutManager mLinearLayoutManager;
    // UI
    private FloatingActionButton mFab;
    private CommunityChatMessageAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView mDistanceTextView;
    private SharedPreferenceManager mSharedPreferenceManager;
    private LocationProvider mLocationProvider;
    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            Location location = locationResult.getLastLocation();
            if (location != null) {
                // The shared location is replaced only when there is none yet or the new fix
                // reports a smaller accuracy value.
                if (ListEarthquakeActivity.mLocation == null ||
                        ListEarthquakeActivity.mLocation.getAccuracy() > location.getAccuracy()) {
                    ListEarthquakeActivity.mLocation = location;
                }
                // Every non-null fix goes to the adapter, even one not accurate enough to replace
                // the shared location.
                if (mAdapter != null) {
                    mAdapter.setLocation(location);
                }
            }
        }
    };
    // Default chat filter
    private int chatDistance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        // The theme must be set before setContentView so the layout inflates with it.
        if (mSharedPreferenceManager.isNightModeEnabled()) {
            setTheme(R.style.ThemeBaseDark);
        }

        setContentView(R.layout.activity_chat);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mDistanceTextView = findViewById(R.id.distanceView);
        // Needs mDistanceTextView from the line above; with the default distance of 0 it shows the
        // global label.
        updateChatTypeView();

        mLocationProvider = new LocationProvider(CommunityChatActivity.this, mLocationCallback);

        mFab = findViewById(R.id.fab);
        mFab.setOnClickListener(view -> mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount()));

        mLinearLayoutManager = new LinearLayoutManager(this);
        mAdapter = new CommunityChatMessageAdapter(this);

        mRecyclerView = findViewById(R.id.list);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Checked on every scroll, so the button appears whenever the last message is off
                // screen.
                showHideFabView();
            }
        });

        if (!mSharedPreferenceManager.isNightModeEnabled()) {
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.backgroundChat));
        }

        EditText editText = findViewById(R.id.writeComment);
        ImageButton imageButton = findViewById(R.id.sendComment);
        imageButton.setOnClickListener(view -> {
            // Sending is blocked until some location fix exists, since each message carries the
            // sender's coordinates.
            if (ListEarthquakeActivity.mLocation != null) {
                String text = editText.getText().toString();

                // Empty input is ignored and leaves the field as it is.
                if (!text.isEmpty()) {
                    // The point is built with longitude first, then latitude.
                    Geometry geometry = new Geometry("Point", ListEarthquakeActivity.mLocation.getLongitude(), ListEarthquakeActivity.mLocation.getLatitude());
                    ChatMessage mChatMessage = new ChatMessage(Config.getDeviceID(this),
                            mSharedPreferenceManager.getChatNickname(), text, geometry);

                    if (mCommunityChatListener != null) {
                        mCommunityChatListener.sendMessage(mChatMessage);
                    }
                    editText.setText("");
                }
            } else {
                Toast.makeText(this, R.string.enable_gps_to_use_feature, Toast.LENGTH_LONG).show();
            }
        });

        // Opened last, after the adapter and layout manager exist, since onMessage uses both.
        createSocket();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_distance:
                // This activity implements OnDistanceChanged, so the dialog's constructor picks it
                // up as the receiver of the chosen distance.
                new DistanceDialog(CommunityChatActivity.this)
                        .setTitle(getString(R.string.distance_title))
                        .setMessage(getString(R.string.chat_distance_description))
                        .setValue(chatDistance)
                        .create();
        }
        // Returns true for every item, including ones not handled above.
        return true;
    }

    @Override
    protected void onDestroy() {
        if (mCommunityChatListener != null) {
            mCommunityChatListener.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopLocationUpdates in onStop, so updates run only while the screen is
        // visible.
        mLocationProvider.startLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocationProvider.stopLocationUpdates();
    }

    @Override
    public void onDistanceChanged(int distanceInKiloMeters) {
        this.chatDistance = distanceInKiloMeters;
        // Messages already shown are discarded rather than filtered again, because the adapter
        // keeps no unfiltered copy.
        mAdapter.clear();
        updateChatTypeView();
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onMessage(ChatMessage mChatMessage) {
        if (chatFilterCriteria(mChatMessage)) {
            // Only the list changes are posted to the UI thread, since the adapter and views must
            // be touched there.
            runOnUiThread(() -> {
                // The oldest message is dropped first, so at 500 items index 0 goes before the new
                // one is added and the list never exceeds TOTAL_MESSAGES.
                if (mAdapter.getItemCount() >= TOTAL_MESSAGES) {
                    mAdapter.remove(0);
                }

                mAdapter.add(mChatMessage);

                // The count is read after the add, so last visible == count - 2 means the previous
                // last message was on screen. For example, with 10 messages before the add and 11
                // after, a last visible position of 9 triggers the scroll. Own messages always
                // scroll.
                if (Config.getDeviceID(this).equals(mChatMessage.getSenderId())
                        || mLinearLayoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 2) {
                    mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount());
                } else {
                    showHideFabView();
                }
            });
        }
    }

    private void updateChatTypeView() {
        if (chatDistance != 0) {
            mDistanceTextView.setText(String.format("%s %s km", getString(R.string.users_within), chatDistance));
        } else {
            mDistanceTextView.setText(R.string.global);
        }
    }

    private void showHideFabView() {
        // With an empty list both sides are -1, so the button stays hidden.
        if (mLinearLayoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
            mFab.hide();
        } else {
            mFab.show();
        }
    }

    @Override
    public void onFail() {
    }

    boolean chatFilterCriteria(ChatMessage mChatMessage) {
        // Because && binds tighter than ||, a distance of 0 accepts everything. Otherwise a
        // message passes only if the device location and its geometry are both known and their
        // distance is at most chatDistance, so messages without geometry are dropped under any
        // distance filter.
        return chatDistance == 0 || ListEarthquakeActivity.mLocation != null
                && mChatMessage.getGeometry() != null && mChatMessage.getGeometry()
                .getDistance(ListEarthquakeActivity.mLocation) <= chatDistance;
    }

    void createSocket() {
        String url = String.format("%s/v1/broadcasts/chats", "https://api.ioo.example");
        final Request request = new Request.Builder()
                .url(url)
                .addHeader("X-API-Key", Config.getIOOWSKey())
                .build();
        // One listener object receives the socket events and forwards them to this activity
        // through the SocketEvent callbacks.
        mCommunityChatListener = new CommunityChatListener(CommunityChatActivity.this);
        HttpClient.getInstance().newWebSocket(request, mCommunityChatListener);
    }

}
