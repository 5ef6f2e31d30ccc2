/*
 * Hosts the earthquake list and the navigation drawer, and relays the state of
 * EarthquakeStreamService to the list. Between onStart and onStop it listens for the service's
 * local CONNECTED, COMPLETED and FAILED broadcasts, tells the service to open or connect, and runs
 * location updates; onStop closes the stream and undoes both. Broadcasts toggle the progress bar
 * and push the service's current earthquake list into the fragment's adapter. They also set the
 * static isDataLoaded and isNoData flags, and isDataLoaded gates search and statistics. The
 * location callback keeps the most accurate fix seen so far in the static mLocation. Drawer items
 * open the other screens, a news custom tab, or an email chooser.
 */
package com.talvetor.xhafe.earthquakepro.impl.list;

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
import androidx.annotation.Nullable;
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

import com.almeto.common.impl.LocationProvider;
import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.models.Earthquake;
import com.almeto.common.impl.services.EarthquakeStreamService;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.impl.about.AboutActivity;
import com.talvetor.xhafe.earthquakepro.impl.community.CommunityChatActivity;
import com.talvetor.xhafe.earthquakepro.impl.earthquake.EarthquakeActivity;
import com.talvetor.xhafe.earthquakepro.impl.globe.GlobeEarthquakeActivity;
import com.talvetor.xhafe.earthquakepro.impl.map.MapEarthquakeActivity;
import com.talvetor.xhafe.earthquakepro.impl.preference.PreferenceActivity;
import com.talvetor.xhafe.earthquakepro.impl.preference.PreferenceScreenActivity;
import com.talvetor.xhafe.earthquakepro.impl.search.SearchActivity;
import com.talvetor.xhafe.earthquakepro.impl.seismograph.SeismographActivity;
import com.talvetor.xhafe.earthquakepro.impl.statistic.StatisticActivity;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import okhttp3.HttpUrl;

public class ListEarthquakeActivity extends AppCompatActivity implements ListEarthquakeFragment.OnInteraction,
        NavigationView.OnNavigationItemSelectedListener {


    /**
     * Public static so it can be read without an instance; set true when the list fetched after a
     * COMPLETED or FAILED broadcast is empty.
     */
    public static boolean isNoData;
    /**
     * False after a CONNECTED broadcast or any activity result, true after COMPLETED or FAILED;
     * search and statistics open only while it is true and otherwise show a not-ready snackbar.
     */
    public static boolean isDataLoaded;
    /**
     * Most accurate fix seen so far. A new fix replaces it only if its accuracy radius is smaller;
     * for example, a stored 30 m fix survives a 50 m fix but is replaced by a 10 m one.
     */
    public static Location mLocation;
    /**
     * Matched in onActivityResult to ask the service for an ACTION_UPDATE after the settings
     * screen returns.
     */
    public static final int SETTINGS_REQUEST_CODE = 122;
    /**
     * Extras key under which the clicked Earthquake is handed to EarthquakeActivity.
     */
    public static final String INTENT_EARTHQUAKE = "com.talvetor.xhafe.earthquakepro.INTENT_EVENT";
    /**
     * Action that onNewIntent answers by recreating the activity.
     */
    public static final String INTENT_UPDATE_THEME = "com.talvetor.xhafe.earthquakepro.INTENT_UPDATE_THEME";
    @Nullable private ListEarthquakeFragment mListEarthquakeFragment;
    @Nullable private FragmentContainerView mFragmentView;
    @Nullable private DrawerLayout mDrawerLayout;
    @Nullable private LinearLayoutCompat searchLayout;
    @Nullable private ContentLoadingProgressBar mContentLoadingProgressBar;
    @Nullable private LocationProvider mLocationProvider;
    @Nullable private ImageButton mSearchIconView;
    @Nullable private SearchView mSearchView;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // recreate() runs onCreate again, which reads the night mode preference and applies the
        // theme before the layout is inflated.
        if(intent.getAction()!=null && intent.getAction().equals(INTENT_UPDATE_THEME)) {
            recreate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set dark theme if the user selected it
        if(SharedPreferenceManager.getInstance(this).isNightModeEnabled())
             setTheme(R.style.ThemeBaseDarkVariant);

        // mLocationCallback is a field initializer, so it is already set when onCreate runs, even
        // though it is declared further down.
        mLocationProvider = new LocationProvider(this,mLocationCallback);
        // layout
        setContentView(R.layout.activity_main);
        mFragmentView = findViewById(R.id.fragmentView);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        searchLayout = findViewById(R.id.searchLayout);
        mContentLoadingProgressBar = findViewById(R.id.progressBarView);
        mSearchIconView = findViewById(R.id.drawerImageView);
        // The button opens the drawer from the start edge, the same edge onKeyDown checks.
        mSearchIconView.setOnClickListener(v -> mDrawerLayout.openDrawer(Gravity.START));
        mSearchView = findViewById(R.id.searchView);
        // Gaining focus is treated as a request to open search; see onSearchAction.
        mSearchView.setOnQueryTextFocusChangeListener(this::onSearchAction);

        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }

        // After recreation the fragment manager restores the fragment itself, so it is looked up
        // by the "fragment" tag instead of being built again; if the lookup finds nothing it stays
        // null and no transaction is made.
        if(savedInstanceState!=null)
            mListEarthquakeFragment = (ListEarthquakeFragment) getSupportFragmentManager().findFragmentByTag("fragment");
        else mListEarthquakeFragment = new ListEarthquakeFragment();
        if (mListEarthquakeFragment!=null && !mListEarthquakeFragment.isInLayout()) {
            // Committing under the same tag is what lets the lookup above find it after
            // recreation.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentView,
                    mListEarthquakeFragment,"fragment").commit();
            }
    }

    //Earthquake Update StateChanged Receiver
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Both COMPLETED and FAILED read the service's current list, fill the adapter only while
        // the fragment is visible, hide the progress bar and mark data as loaded. FAILED also
        // shows an indefinite snackbar whose retry sends ACTION_CONNECT. CONNECTED marks data as
        // not loaded and shows the progress bar. Unknown actions and null intents are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null && intent.getAction() != null) {
                switch (intent.getAction()){
                    // Warn user that server is offline
                    case "com.talvetor.xhafe.earthquake.ACTION_FAILED":

                        // get cached data if any
                        ArrayList<Earthquake> list = EarthquakeStreamService.getEarthquakes();

                        // Add data available cached value, in offline state
                        if(mListEarthquakeFragment!=null && mListEarthquakeFragment.isVisible())
                              mListEarthquakeFragment.getAdapter().addAll(list);
                        if(mContentLoadingProgressBar!=null)
                            mContentLoadingProgressBar.setVisibility(View.GONE);

                        // Update UI
                        Snackbar snackbar = Snackbar.make(mDrawerLayout, R.string.connection_error, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.retry, view -> EarthquakeStreamService
                                        .sendIOOServiceIntent(ListEarthquakeActivity.this, "com.talvetor.xhafe.earthquake.ACTION_CONNECT"));
                        snackbar.show();

                        //Data, Loaded, Update data load state
                        isNoData = list.size() == 0;
                        // On failure the data still counts as loaded, so search and statistics
                        // work on whatever list the service already holds; isNoData records
                        // whether that list is empty.
                        isDataLoaded = true;

                        break;

                        // Data Received from server
                    case "com.talvetor.xhafe.earthquake.ACTION_COMPLETED":

                        // Load data
                        ArrayList<Earthquake> earthquakes = EarthquakeStreamService
                                .getEarthquakes();

                        // Remove progress bar
                        if(mContentLoadingProgressBar!=null)
                            mContentLoadingProgressBar.setVisibility(View.GONE);

                        //Send data to Fragment adapter
                        if(mListEarthquakeFragment!=null && mListEarthquakeFragment.isVisible())
                            mListEarthquakeFragment.getAdapter().addAll(earthquakes);

                        //Data, Loaded, Update data load state
                        isNoData = earthquakes.size()==0;
                        isDataLoaded = true;

                        break;
                        // Connected, data is loading
                    case "com.talvetor.xhafe.earthquake.ACTION_CONNECTED":

                        // update data load state
                        isDataLoaded = false;

                        // Show loading progress bar
                        if(mContentLoadingProgressBar!=null)
                                mContentLoadingProgressBar.setVisibility(View.VISIBLE);

                        // Data stays not loaded until a COMPLETED or FAILED broadcast follows.
                        break;
                }
            }
        }
    };

    @Override
    protected void onStart() {
        // The receiver is registered before the service is contacted, so the state broadcasts that
        // the service sends back reach it. Then a service that is already connected gets
        // ACTION_OPEN and any other gets ACTION_CONNECT.
        super.onStart();

        // create and add filter to EarthquakeStreamService state changed
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talvetor.xhafe.earthquake.ACTION_CONNECTED");
        intentFilter.addAction("com.talvetor.xhafe.earthquake.ACTION_COMPLETED");
        intentFilter.addAction("com.talvetor.xhafe.earthquake.ACTION_FAILED");
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mBroadcastReceiver,intentFilter);

        // Load Data from Service Instance
        if(EarthquakeStreamService.isConnected())
            EarthquakeStreamService.sendIOOServiceIntent(this, "com.talvetor.xhafe.earthquake.ACTION_OPEN");
        else EarthquakeStreamService
                .sendIOOServiceIntent(this,"com.talvetor.xhafe.earthquake.ACTION_CONNECT");

        // Location updates run only while started; onStop stops them.
        mLocationProvider.startLocationUpdates();

    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // shouldShowRequestPermissionRationale is false both before the first request and after a
        // permanent denial, so in either case a missing permission shows this snackbar. Its OK
        // action requests the permission with request code 0.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
              if(mFragmentView!=null)
                 Snackbar.make(mFragmentView,R.string.accept_location_permission_to_view_distance,Snackbar.LENGTH_INDEFINITE)
                         .setAction(android.R.string.ok, view -> ActivityCompat.requestPermissions(ListEarthquakeActivity.this,
                                 new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 0)).show();
        }
    }

    @Override
    protected void onResume() {
        // Each return to the foreground refills the adapter from the service's list. Unlike the
        // receiver, this does not check whether the fragment is visible.
        super.onResume();
        // Update earthquakes
        if(mListEarthquakeFragment!=null) mListEarthquakeFragment
                .getAdapter().addAll(EarthquakeStreamService.getEarthquakes());
    }

    @Override
    protected void onStop() {
        // ACTION_CLOSE stops real-time updates from the service, and unregistering mirrors the
        // registration in onStart, so no broadcasts are handled while stopped.
        super.onStop();

        //Stop real time update on service
        EarthquakeStreamService
                .sendIOOServiceIntent(this, "com.talvetor.xhafe.earthquake.ACTION_CLOSE");

        //Unregistered Broadcast Receiver
        if(mBroadcastReceiver!=null)
          LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mBroadcastReceiver);

        mLocationProvider.stopLocationUpdates();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the drawer open, back only closes the drawer; super.onKeyDown is skipped for that
        // press, so the default back handling does not see it.
        if(keyCode== KeyEvent.KEYCODE_BACK && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu_main; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onListItemClick(Earthquake earthquake, View view) {
        // The whole Earthquake travels as an extra under INTENT_EARTHQUAKE.
        Intent intent = new Intent(this,EarthquakeActivity.class);
        intent.putExtra(INTENT_EARTHQUAKE,earthquake);
        startActivity(intent);

    }

    @Override
    public void onListItemLongClick(int position, View view) {
        // A long press sends only the adapter position, with a dedicated action, rather than the
        // event itself.
        Intent intent = new Intent(this, MapEarthquakeActivity.class);
        intent.setAction("com.talvetor.xhafe.earthquakepro.ACTION_OPEN_TO_EVENT");
        intent.putExtra("com.talvetor.xhafe.earthquakepro.INTENT_EXTRA_POSITION",position);
        startActivity(intent);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        mDrawerLayout.closeDrawers();
        // The drawer is closed for every item before dispatch. Statistics, like search, opens only
        // when isDataLoaded is true.
        int id = item.getItemId();

        // Started for result so that onActivityResult can match SETTINGS_REQUEST_CODE.
        if (id == R.id.action_settings)
            startActivityForResult(new Intent(this, PreferenceActivity.class),SETTINGS_REQUEST_CODE);
        else if (id == R.id.action_alerts){

            // A code of -1 and the notifications title are passed as extras to the preference
            // screen.
            Intent intent = new Intent(this,PreferenceScreenActivity.class);
            intent.putExtra("code",-1);
            intent.putExtra("title",getString(R.string.notifications));
            startActivity(intent);

        }
        else if(id== R.id.action_seismograph){
            // The seismograph needs an accelerometer; without one only a toast is shown.
            if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) startActivity(new Intent(this,SeismographActivity.class));
            else Toast.makeText(this,R.string.this_feature_require_accelerometer,Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.action_globe)
            startActivity(new Intent(this, GlobeEarthquakeActivity.class));
        else if(id == R.id.action_news){
            // The news search carries q=earthquake and tbm=nws as query parameters, and HttpUrl
            // encodes them.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(String.format("%s/search", "https://www.google.com"))
                    .newBuilder();
            urlBuilder.addQueryParameter("q",  "earthquake");
            // News view
            urlBuilder.addQueryParameter("tbm",  "nws");

            // The custom tab takes the primary color for its toolbar and uses slide animations on
            // enter and exit.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            // set custom animations
            builder
                    .setStartAnimations(this, R.anim.slide_in_inv, R.anim.slide_out_inv);
            builder
                    .setExitAnimations(this, R.anim.slide_in, R.anim.slide_out);


            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse(urlBuilder.toString()));

        }
        else if (id == R.id.action_map) startActivity(new Intent(this,MapEarthquakeActivity.class));
        else if (id == R.id.action_stats)
            if(isDataLoaded) startActivity(new Intent(this,StatisticActivity.class));
            else showUpdateRunningMessage();
        else if (id == R.id.action_bug){
            // Four blank lines come before the build line, which holds the app name and version,
            // so the user writes the report above it.
            String messageBuilder =
                    "\n\n\n\n" +
                            "Build:" + "\n" +
                            String.format("%s (%s)", getString(R.string.app_name), AboutActivity.getVersionName(this));

            // The rfc822 type limits the chooser to email apps, and the chooser is shown every
            // time.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@example.com"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Bug report");
            emailIntent.putExtra(Intent.EXTRA_TEXT, messageBuilder);
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent,
                    getString(R.string.choose_the_email_client)));
        }
        else if (id == R.id.action_info) startActivity(new Intent(this,AboutActivity.class));
        else if (id == R.id.action_chat) startActivity(new Intent(this,CommunityChatActivity.class));
        // Returning true for every id, known or not, marks the item as selected.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location updates restart whatever the request code or the grant result.
        mLocationProvider.startLocationUpdates();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity result clears isDataLoaded, but only the settings result asks the service
        // for ACTION_UPDATE. In other cases search and statistics stay blocked until the next
        // COMPLETED or FAILED broadcast.
        isDataLoaded = false;
        if(requestCode == SETTINGS_REQUEST_CODE)
            EarthquakeStreamService.sendIOOServiceIntent(this,
                    "com.talvetor.xhafe.earthquake.ACTION_UPDATE");
    }

    // Opens search when the SearchView gains focus
    private void onSearchAction(@NonNull View view, boolean hasFocus){
        if(hasFocus){
            if(isDataLoaded){
                Intent intent = new Intent(this,SearchActivity.class);
                // On API 21 and later, the app bar, search view and icon are shared with
                // SearchActivity under the names "appbar", "searchView" and "icon".
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                    startActivity(intent,ActivityOptions
                            .makeSceneTransitionAnimation(this,
                                    Pair.create(searchLayout, "appbar"),
                                    Pair.create(mSearchView, "searchView"),
                                    Pair.create(mSearchIconView, "icon")).toBundle());
                else startActivity(intent);
            }
            else showUpdateRunningMessage();
        }
        // Focus is always cleared, so the next tap raises a new focus change and this handler runs
        // again.
        view.clearFocus();
    }

    private void showUpdateRunningMessage(){
        // Does nothing if the fragment container is missing.
        if(mFragmentView!=null)
          Snackbar.make(mFragmentView,R.string.data_not_ready_yet,
                Snackbar.LENGTH_SHORT).show();
    }

    // get location changes
    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Only the last fix in the batch is considered. The adapter is refilled from the
            // service after every non-null fix, even one that did not replace mLocation, but only
            // while the fragment is visible.
            Location location = locationResult.getLastLocation();
            if(location!=null) {
                if(mLocation ==null || mLocation.getAccuracy()> location.getAccuracy())
                    mLocation = location;
                 if(mListEarthquakeFragment!=null && mListEarthquakeFragment.isVisible())
                     mListEarthquakeFragment
                     .getAdapter().addAll(EarthquakeStreamService.getEarthquakes());
            }
        }
    };

}
