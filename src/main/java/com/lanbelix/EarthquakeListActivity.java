/*
 * Hosts the earthquake list fragment and a navigation drawer that opens the settings, seismograph,
 * map, statistics, about and chat screens. On create, a serializable list fragment context is
 * built or restored and the list fragment is installed around it. Each stream session callback
 * (create, update, error) copies the result's earthquakes into that shared context, clears its
 * ongoing flag and asks the fragment to refresh. Location fixes trigger the same refresh. Focusing
 * the search view opens the search screen with a shared element transition, and returning from
 * settings requests a stream service update.
 */
package com.lanbelix;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.ioo.EarthquakeStreamActivity;
import com.lanbelix.common.ioo.EarthquakeStreamService;
import com.lanbelix.common.ioo.EarthquakeStreamServiceResult;
import com.lanbelix.common.location.LocalisableActivityCallback;

import java.util.ArrayList;

/**
 * The main activity class.
 */
public final class EarthquakeListActivity extends EarthquakeStreamActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Request code for the settings screen; onActivityResult compares against it to decide whether
     * to ask the stream service to update.
     */
    private static final int REQUEST_CODE_ACTIVITY_SETTINGS = 122;
    /**
     * Bundle key under which the list fragment context is saved in onSaveInstanceState and read
     * back in onCreate.
     */
    private static final String STATE_FRAGMENT_CONTEXT = "STATE_FRAGMENT_CONTEXT";

    // view

    private DrawerLayout drawerLayout;
    private LinearLayoutCompat searchLayout;
    private SearchView searchView;
    private ImageButton searchIconView;

    private EarthquakeListFragment earthquakeListFragment;
    /**
     * Shared state between this activity and the fragment: session callbacks write earthquakes
     * into it, and the fragment is created from it.
     */
    private EarthquakeListFragmentContext earthquakeListFragmentContext;

    /**
     * Saving the context lets onCreate hand the same list state to a new fragment after the
     * activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // save the context
        outState.putSerializable(STATE_FRAGMENT_CONTEXT, earthquakeListFragmentContext);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected LocalisableActivityCallback onCreateLocationProviderCallback() {
        return new LocalisableActivityCallback(this) {
            @Override
            protected void onLocationUpdate(final Location location) {
                super.onLocationUpdate(location);
                // The base callback handles the fix first, then the list is asked to redraw with
                // it.
                earthquakeListFragment.onNotifyUpdate();
            }
        };
    }

    @Override
    protected void onActivateNightMode() {
        super.onActivateNightMode();
        // Applied after the base night mode handling so this activity uses its own dark variant
        // theme.
        setTheme(R.style.ThemeBaseDarkVariant);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_earthquake_list);

        // initialise or restore the context, depending on the type of restart
        if (savedInstanceState == null) {
            // A fresh start begins with a context built from null; the earthquakes arrive later
            // through the session callbacks.
            earthquakeListFragmentContext = new EarthquakeListFragmentContext(null);
        } else {
            // On recreation, the context stored by onSaveInstanceState is reused rather than
            // rebuilt.
            earthquakeListFragmentContext =
                    (EarthquakeListFragmentContext) savedInstanceState
                            .getSerializable(STATE_FRAGMENT_CONTEXT);
        }

        earthquakeListFragment = (EarthquakeListFragment)
                FragmentFactory.create(FragmentFactory.TYPE_EARTHQUAKE_LIST, earthquakeListFragmentContext);

        // commitNow installs the fragment synchronously, so it is already attached when later
        // callbacks call onNotifyUpdate on it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentView, earthquakeListFragment).commitNow();
    }

    @Override
    protected void onInitialiseView(Bundle bundle) {
        super.onInitialiseView(bundle);

        // initialise the views anyway
        drawerLayout = findViewById(R.id.drawerLayout);
        searchLayout = findViewById(R.id.searchLayout);
        searchIconView = findViewById(R.id.searchActionView);
        // The search icon opens the drawer from the start edge; it does not start a search.
        searchIconView.setOnClickListener(event -> drawerLayout.openDrawer(GravityCompat.START));

        // search
        searchView = findViewById(R.id.searchView);
        // Search is launched when the field gains focus, not when text is submitted; see
        // onSearchClick.
        searchView.setOnQueryTextFocusChangeListener(this::onSearchClick);

        // navigation view
        final NavigationView navView = findViewById(R.id.navView);
        navView.setNavigationItemSelectedListener(this);
    }

    @Override
    public View getSnackBarAnchorView() {
        return findViewById(R.id.goToTopFab);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // With the drawer open, back only closes it, and the key is not passed to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        // The drawer closes on every selection before the matching screen is opened.
        drawerLayout.closeDrawers();

        int itemId = menuItem.getItemId();

        if (itemId == R.id.action_settings) {
            onSettingsItemSelected();
        } else if (itemId == R.id.action_seismograph) {
            onSeismographItemSelected();
        } else if (itemId == R.id.action_map) {
            onMapItemSelected();
        } else if (itemId == R.id.action_stats) {
            onStatisticsItemSelected();
        } else if (itemId == R.id.action_info) {
            onAboutItemSelected();
        } else if (itemId == R.id.action_chat) {
            onChatItemSelected();
        } else {
            // Any item id without a branch here throws, so each new drawer entry needs its own
            // case.
            throw new IllegalArgumentException("Unexpected id: " + itemId);
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Check which request we're responding to
        if (requestCode == REQUEST_CODE_ACTIVITY_SETTINGS) {
            // The resultCode is not checked, so the stream service updates whenever settings
            // return, even if nothing was changed.
            EarthquakeStreamService.update(this);
        }
    }

    @Override
    public void onCreateSession(final EarthquakeStreamServiceResult result) {
        super.onCreateSession(result);

        final ArrayList<EarthquakeModel> earthquakes = result.getEarthquakes();

        // update the fragment context with the specified earthquake list
        earthquakeListFragmentContext.setEarthquakes(earthquakes);
        // Every session outcome clears the ongoing flag and replaces the list with the result's
        // earthquakes.
        earthquakeListFragmentContext.setOngoing(false);

        // notify the fragment for gui update
        earthquakeListFragment.onNotifyUpdate();
    }

    @Override
    public void onUpdateSession(EarthquakeStreamServiceResult result) {
        super.onUpdateSession(result);

        final ArrayList<EarthquakeModel> earthquakes = result.getEarthquakes();

        // update the fragment context with the specified earthquake list
        earthquakeListFragmentContext.setEarthquakes(earthquakes);
        earthquakeListFragmentContext.setOngoing(false);

        // notify the fragment for gui update
        earthquakeListFragment.onNotifyUpdate();
    }

    @Override
    public void onErrorSession(EarthquakeStreamServiceResult result) {
        super.onErrorSession(result);

        final ArrayList<EarthquakeModel> earthquakes = result.getEarthquakes();

        // update the fragment context with the specified earthquake list
        earthquakeListFragmentContext.setEarthquakes(earthquakes);
        // The error path also takes the result's earthquakes, so the list shows whatever the
        // failed session carries.
        earthquakeListFragmentContext.setOngoing(false);

        // notify the fragment for gui update
        earthquakeListFragment.onNotifyUpdate();
    }

    private void onSearchClick(final View view, final boolean focused) {
        Log.d("EarthquakeListActivity", "onSearchClick...");

        if (focused) {
            // Clearing focus fires this listener again with focused false, which does nothing;
            // focus must be gained again before search reopens.
            view.clearFocus();

            Intent intent =
                    new Intent(EarthquakeListActivity.this, SearchActivity.class);

            // These strings are shared element names; the transition animates views in the started
            // activity that carry the same names.
            ActivityOptions activityOptions =
                    ActivityOptions.makeSceneTransitionAnimation(EarthquakeListActivity.this,
                            new Pair<>(searchLayout, "appbar"),
                            new Pair<>(searchView, "searchView"), new Pair<>(searchIconView,
                                    "icon"));

            // start the new activity with shared element transition
            startActivity(intent, activityOptions.toBundle());
        }
    }

    private void onSettingsItemSelected() {
        Log.d("EarthquakeListActivity", "onSettingsItemSelected...");

        Intent intent = new Intent(this, PreferenceActivity.class);

        // NOTE: We use startActivityForResult instead of startActivity so that the data is
        // updated in 'onActivityResult(int, int, Intent)' on returning from the preferences
        // screen.
        startActivityForResult(intent, REQUEST_CODE_ACTIVITY_SETTINGS);
    }

    /**
     * Uses the system feature check, so devices without an accelerometer get a snackbar and stay
     * here.
     */
    private void onSeismographItemSelected() {
        Log.d("EarthquakeListActivity", "onSeismographItemSelected...");

        PackageManager packageManager = getPackageManager();

        // accelerometer based sensors must be available for this feature
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
            createSnackBar(R.string.this_feature_require_accelerometer);
            return;
        }

        startActivity(new Intent(this, SeismographActivity.class));
    }

    /**
     * The map, statistics, about and chat entries each start their screen with a bare intent and
     * expect no result.
     */
    private void onMapItemSelected() {
        Log.d("EarthquakeListActivity", "onMapItemSelected...");
        startActivity(new Intent(this, MapActivity.class));
    }

    private void onStatisticsItemSelected() {
        Log.d("EarthquakeListActivity", "onStatisticsItemSelected...");
        startActivity(new Intent(this, StatisticsActivity.class));
    }

    private void onAboutItemSelected() {
        Log.d("EarthquakeListActivity", "onAboutItemSelected...");
        startActivity(new Intent(this, AboutActivity.class));
    }

    private void onChatItemSelected() {
        Log.d("EarthquakeListActivity", "onChatItemSelected...");
        startActivity(new Intent(this, ChatActivity.class));
    }
}
