/*
 * Hosts the main earthquake list screen. While started, it listens for the streaming service's
 * local broadcasts, asks the service to open or connect in onStart and to close in onStop, and
 * refills the ListFragment's adapter from StreamingService.getEarthquakes() on resume, after
 * completed or failed loads, and on each location fix. The public static flags isDataLoaded and
 * isNoData and the static mLocation are shared state; isDataLoaded gates the search and statistics
 * screens, and MapActivity reads and writes mLocation. A navigation drawer routes to the other
 * screens, and any activity result clears isDataLoaded, with the settings result also requesting a
 * data update.
 */
package com.talvetor.xhafe.earthquakepro.activities;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.almeto.common.LocationProvider;
import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.StreamingService;
import com.almeto.common.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.fragments.ListFragment;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

@SuppressWarnings("ConstantConditions")
public class MainActivity extends AppCompatActivity implements ListFragment.OnInteraction,
        NavigationView.OnNavigationItemSelectedListener {

    public static final String INTENT_EARTHQUAKE = "com.talvetor.xhafe.earthquakepro.INTENT_EVENT";
    public static final String INTENT_UPDATE_THEME = "com.talvetor.xhafe.earthquakepro.INTENT_UPDATE_THEME";
    public static final int SETTINGS_REQUEST_CODE = 122;

    /**
     * Both flags are set by the broadcast receiver. isNoData is true when the service's list was
     * empty at the last completed or failed load. isDataLoaded is true once such a load has
     * finished; it is cleared on ACTION_CONNECTED and on every activity result.
     */
    public static boolean isNoData;
    public static boolean isDataLoaded;
    /**
     * Holds the location fix shared across screens. This activity replaces it only with a more
     * accurate fix, while MapActivity overwrites it with any non-null fix; it stays null until the
     * first fix arrives.
     */
    public static Location mLocation;

    private ContentLoadingProgressBar mContentLoadingProgressBar;
    private FragmentContainerView mFragmentView;
    private ListFragment mListFragment;
    private DrawerLayout mDrawerLayout;
    private LocationProvider mLocationProvider;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getAction() != null && intent.getAction().equals(INTENT_UPDATE_THEME)) {
            recreate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so that the inflated views use the dark
        // variant.
        if (SharedPreferenceManager.getInstance(this).isNightModeEnabled()) {
            setTheme(R.style.ThemeBaseDarkVariant);
        }
        // Updates are started only in onStart and after permission results, and stopped in onStop.
        // The callback field is already set here because field initialisers run before onCreate.
        mLocationProvider = new LocationProvider(this, mLocationCallback);
        setContentView(R.layout.activity_main);

        mFragmentView = findViewById(R.id.fragmentView);
        mDrawerLayout = findViewById(R.id.drawerLayout);

        LinearLayoutCompat appBarLayout = findViewById(R.id.searchLayout);
        mContentLoadingProgressBar = findViewById(R.id.progressBarView);

        ImageButton drawerImageView = findViewById(R.id.drawerImageView);
        drawerImageView.setOnClickListener(v -> mDrawerLayout.openDrawer(Gravity.START));

        SearchView searchView = findViewById(R.id.searchView);
        // Focus on the search field is treated as a tap. It opens SearchActivity once data is
        // loaded, or shows a snackbar otherwise. Focus is cleared in every case so that the next
        // tap triggers the listener again.
        searchView.setOnQueryTextFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                if (MainActivity.isDataLoaded) {
                    Intent intent = new Intent(this, SearchActivity.class);
                    // Scene transitions need API 21 or later; older devices get a plain activity
                    // start without shared elements.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
                                Pair.create(appBarLayout, "appbar"),
                                Pair.create(searchView, "searchView"),
                                Pair.create(drawerImageView, "icon"));
                        startActivity(intent, options.toBundle());
                    } else {
                        startActivity(intent);
                    }
                } else {
                    showUpdateRunningMessage();
                }
            }
            v.clearFocus();
        });

        NavigationView mNavigationView = findViewById(R.id.nav_view);
        if (mNavigationView != null) {
            mNavigationView.setNavigationItemSelectedListener(this);
        }

        // After recreation the fragment manager has already restored the fragment under the tag
        // "fragment", so it is looked up instead of being duplicated. If the lookup returns null,
        // no fragment is placed.
        if (savedInstanceState != null) {
            mListFragment = (ListFragment) getSupportFragmentManager().findFragmentByTag("fragment");
        } else {
            mListFragment = new ListFragment();
        }
        if (mListFragment != null && !mListFragment.isInLayout()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentView,
                    mListFragment, "fragment").commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The receiver is registered only between onStart and onStop, so broadcasts sent while the
        // activity is stopped are missed; onResume catches up by re-adding the service's current
        // list.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talvetor.xhafe.earthquake.ACTION_CONNECTED");
        filter.addAction("com.talvetor.xhafe.earthquake.ACTION_COMPLETED");
        filter.addAction("com.talvetor.xhafe.earthquake.ACTION_FAILED");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);

        // An existing connection is reopened with ACTION_OPEN, and otherwise a new one is
        // requested with ACTION_CONNECT. Results come back through the receiver as CONNECTED,
        // COMPLETED or FAILED.
        if (StreamingService.isConnected()) {
            StreamingService.sendIOOServiceIntent(this, "com.talvetor.xhafe.earthquake.ACTION_OPEN");
        } else {
            StreamingService.sendIOOServiceIntent(this, "com.talvetor.xhafe.earthquake.ACTION_CONNECT");
        }
        mLocationProvider.startLocationUpdates();
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // The explanatory snackbar is shown only when the permission is missing and the system
        // says no rationale is needed, which covers the first run and a permanent denial. The
        // request code 0 is not checked when the result comes back.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (mFragmentView != null) {
                Snackbar.make(mFragmentView, R.string.accept_location_permission_to_view_distance,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, (View view) -> ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                0)).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mListFragment != null) {
            // Refills the list with whatever the service holds now, covering loads that finished
            // while the receiver was unregistered.
            mListFragment.getAdapter().addAll(StreamingService.getEarthquakes());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart in full: it closes the stream, unregisters the receiver and stops
        // location updates.
        StreamingService.sendIOOServiceIntent(this, "com.talvetor.xhafe.earthquake.ACTION_CLOSE");
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        }
        mLocationProvider.stopLocationUpdates();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the drawer open, Back only closes it. Skipping super means the back press is not
        // tracked, so it does not finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onListItemClick(@NonNull Earthquake earthquake, View sharedElementView) {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra(INTENT_EARTHQUAKE, earthquake);
        startActivity(intent);
    }

    @Override
    public void onListItemLongClick(int position, View sharedElementView) {
        Intent intent = new Intent(this, MapActivity.class);
        intent.setAction(MapActivity.ACTION_OPEN_TO_EVENT);
        intent.putExtra(MapActivity.INTENT_EXTRA_POSITION, position);
        startActivity(intent);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        mDrawerLayout.closeDrawers();
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_settings) {
            Intent settings = new Intent(MainActivity.this, SettingsActivity.class);
            // Started for a result so that onActivityResult can ask the service for fresh data on
            // return.
            startActivityForResult(settings, SETTINGS_REQUEST_CODE);
        } else if (itemId == R.id.action_alerts) {
            Intent settings = new Intent(MainActivity.this, PreferenceScreenActivity.class);
            // PreferenceScreenActivity receives code -1 and the localized notifications title as
            // extras.
            settings.putExtra("code", -1);
            settings.putExtra("title", getString(R.string.notifications));
            startActivity(settings);
        } else if (itemId == R.id.action_seismograph) {
            // The seismograph screen is opened only on devices that report an accelerometer;
            // otherwise a toast explains why nothing opens.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
                Intent intent = new Intent(MainActivity.this, SeismographActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(MainActivity.this, R.string.this_feature_require_accelerometer,
                        Toast.LENGTH_LONG).show();
            }
        } else if (itemId == R.id.action_globe) {
            Intent intent = new Intent(MainActivity.this, GlobeActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.action_news) {
            // Builds a news search URL with the query parameters q=earthquake and tbm=nws. It is
            // opened in a Custom Tab with the app's primary toolbar colour and inverted slide
            // animations on entry.
            okhttp3.HttpUrl.Builder builder = okhttp3.HttpUrl.parse(String.format("%s/search",
                    "https://www.google.com")).newBuilder();
            builder.addQueryParameter("q", "earthquake");
            builder.addQueryParameter("tbm", "nws");
            CustomTabsIntent.Builder tabs = new CustomTabsIntent.Builder();
            tabs.setToolbarColor(ContextCompat.getColor(MainActivity.this,
                    R.color.colorPrimary));
            tabs.setStartAnimations(MainActivity.this,
                    R.anim.slide_in_inv,
                    R.anim.slide_out_inv);
            tabs.setExitAnimations(MainActivity.this,
                    R.anim.slide_in,
                    R.anim.slide_out);
            tabs.build().launchUrl(MainActivity.this,
                    Uri.parse(builder.toString()));
        } else if (itemId == R.id.action_map) {
            Intent intent = new Intent(MainActivity.this, MapActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.action_stats) {
            // Statistics are gated on the same flag as search, so they stay unavailable until a
            // load has completed or failed.
            if (isDataLoaded) {
                Intent intent = new Intent(MainActivity.this, StatisticsActivity.class);
                startActivity(intent);
            } else {
                showUpdateRunningMessage();
            }
        } else if (itemId == R.id.action_bug) {
            // The email body starts with blank lines for the user's text, followed by the app name
            // and version. The type message/rfc822 narrows the chooser to email clients.
            String content = "\n\n\n\nBuild:\n" + getString(R.string.app_name) +
                    " (" + AboutActivity.getVersionName(this) + ")";
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"bugreports@mail.example"});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Bug report");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, getString(R.string.choose_the_email_client)));
        } else if (itemId == R.id.action_info) {
            startActivity(new Intent(MainActivity.this, AboutActivity.class));
        } else if (itemId == R.id.action_chat) {
            Intent intent = new Intent(MainActivity.this, ChatActivity.class);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Restarts location updates whatever the result was, so a newly granted permission takes
        // effect without waiting for the next onStart.
        mLocationProvider.startLocationUpdates();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing isDataLoaded on every result keeps search and statistics gated until the next
        // COMPLETED or FAILED broadcast. Only the settings request code also sends ACTION_UPDATE.
        isDataLoaded = false;
        if (requestCode == SETTINGS_REQUEST_CODE) {
            StreamingService.sendIOOServiceIntent(this, "com.talvetor.xhafe.earthquake.ACTION_UPDATE");
        }
    }

    private void showUpdateRunningMessage() {
        // A snackbar needs an anchor view, so the message is skipped if the fragment container was
        // not found.
        if (mFragmentView != null) {
            Snackbar.make(mFragmentView, R.string.data_not_ready_yet, Snackbar.LENGTH_LONG).show();
        }
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.talvetor.xhafe.earthquake.ACTION_CONNECTED": {
                        // A new connection means a fresh load, so dependent screens are gated and
                        // the progress bar is shown.
                        isDataLoaded = false;
                        if (mContentLoadingProgressBar != null) {
                            mContentLoadingProgressBar.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case "com.talvetor.xhafe.earthquake.ACTION_COMPLETED": {
                        ArrayList<Earthquake> list = StreamingService.getEarthquakes();
                        if (mContentLoadingProgressBar != null) {
                            mContentLoadingProgressBar.setVisibility(View.GONE);
                        }
                        // The adapter is updated only while the fragment is visible; onResume and
                        // location fixes refill it later.
                        if (mListFragment != null && mListFragment.isVisible()) {
                            mListFragment.getAdapter().addAll(list);
                        }
                        // For example, an empty list gives isNoData true and isDataLoaded true, so
                        // search opens even though there is nothing to show.
                        isNoData = list.size() == 0;
                        isDataLoaded = true;
                        break;
                    }
                    case "com.talvetor.xhafe.earthquake.ACTION_FAILED": {
                        // A failure still shows the service's current list and marks data as
                        // loaded, so search and statistics work with whatever the service holds.
                        ArrayList<Earthquake> list = StreamingService.getEarthquakes();
                        if (mListFragment != null && mListFragment.isVisible()) {
                            mListFragment.getAdapter().addAll(list);
                        }
                        if (mContentLoadingProgressBar != null) {
                            mContentLoadingProgressBar.setVisibility(View.GONE);
                        }
                        // The snackbar is anchored to the drawer layout and stays until dismissed.
                        // Its Retry action sends ACTION_CONNECT, whose result arrives through this
                        // same receiver.
                        Snackbar snackbar = Snackbar.make(mDrawerLayout,
                                R.string.connection_error, Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(R.string.retry, view ->
                                StreamingService.sendIOOServiceIntent(MainActivity.this,
                                        "com.talvetor.xhafe.earthquake.ACTION_CONNECT"));
                        snackbar.show();
                        isNoData = list.size() == 0;
                        isDataLoaded = true;
                        break;
                    }
                }
            }
        }
    };

    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            Location location = locationResult.getLastLocation();
            if (location != null) {
                // A fix replaces the stored one only if nothing is stored yet or the new fix has a
                // smaller accuracy radius. For example, with 50 m stored, a new 20 m fix replaces
                // it, while an 80 m fix is ignored.
                if (mLocation == null || mLocation.getAccuracy() > location.getAccuracy()) {
                    mLocation = location;
                }
                // The list is refilled on every non-null fix, whether or not mLocation changed.
                if (mListFragment != null && mListFragment.isVisible()) {
                    mListFragment.getAdapter().addAll(StreamingService.getEarthquakes());
                }
            }
        }
    };
}
