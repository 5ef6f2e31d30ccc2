/*
 * Runs an earthquake search screen around a shared event list, mValues, which each user change
 * either refetches or refilters. Date and lower-magnitude changes go through getEvents, which
 * starts a FetchEarthquakeTask. Its onComplete or onFailed callback replaces mValues and calls
 * filterEvents. Query text and distance changes call filterEvents directly, which matches and
 * sorts on a worker thread and then pushes the result into the ListFragment's adapter on the UI
 * thread. The sort choice lives in the static choiceId and choiceResourceId, so every later filter
 * reuses it. Location fixes are written to MainActivity.mLocation for distance filtering and
 * sorting.
 */
package com.talvetor.xhafe.earthquakepro.activities;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.almeto.common.FetchEarthquakeTask;
import com.almeto.common.LocationProvider;
import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.comparators.DateAscending;
import com.almeto.common.comparators.DateDescending;
import com.almeto.common.comparators.DistanceAscending;
import com.almeto.common.comparators.DistanceDescending;
import com.almeto.common.comparators.MagnitudeAscending;
import com.almeto.common.comparators.MagnitudeDescending;
import com.almeto.common.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.adapters.EarthquakeAdapter;
import com.talvetor.xhafe.earthquakepro.dialogs.DatePickerDialog;
import com.talvetor.xhafe.earthquakepro.dialogs.DistanceDialog;
import com.talvetor.xhafe.earthquakepro.dialogs.MagnitudeDialog;
import com.talvetor.xhafe.earthquakepro.fragments.ListFragment;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.regex.Pattern;

public class SearchActivity extends AppCompatActivity implements
        View.OnClickListener,
        SearchView.OnQueryTextListener,
        MagnitudeDialog.OnMagnitudeChanged,
        DistanceDialog.OnDistanceChanged,
        DatePickerDialog.OnDateSelected,
        ListFragment.OnInteraction,
        FetchEarthquakeTask.Callback {

    /**
     * Static, so other code can read it; it is set true when a fetch starts and false once a
     * filtered result reaches the adapter.
     */
    public static boolean isSearchLoading = true;
    /**
     * Last query text, kept static; fetch results and sort redraws reuse it, and onDestroy clears
     * it so a new instance starts with no query.
     */
    public static String searchQuery = "";

    /**
     * Static list shared by the setup, fetch-callback and filter threads; every write and the
     * filter loop lock on this object. The starting capacity matches the fetch limit of 5000 set
     * in getEvents.
     */
    private static final ArrayList<Earthquake> mValues = new ArrayList<>(5000);
    /**
     * Bundle keys for onSaveInstanceState and onCreate; only magnitude and distance are saved,
     * while the date range is rebuilt from the clock on every create.
     */
    private final String LOWER_MAGNITUDE_KEY = "LOWER_MAGNITUDE";
    private final String DISTANCE_KEY = "DISTANCE";

    /**
     * The sort as a menu item id, and the string resource sortByChoice records for it; both are
     * static, so they survive recreation, and onCreate resets them to newest first only when there
     * is no saved state.
     */
    private static int choiceId = 0;
    private static int choiceResourceId = 0;

    /**
     * Limit from DistanceDialog; 0 turns the distance filter off in filterEvents.
     */
    private int distanceValue = 0;
    /**
     * Minimum magnitude for the fetch; the dialog handles it in tenths, so 2.5 is shown as 25.
     */
    private double lowerMagnitudeValue = 2.5;

    private Calendar mCalendarStart;
    private Calendar mCalendarEnd;

    private SearchView mSearchView;
    private ListFragment mListFragment;
    private ContentLoadingProgressBar mProgressBarView;
    private SharedPreferenceManager mSharedPreferenceManager;
    private LocationProvider mLocationProvider;
    private FetchEarthquakeTask mEarthquakeFetchTask;

    /**
     * Each of these is interrupted before being replaced and in onDestroy; the filter thread
     * checks its flag, so interrupting it drops its result.
     */
    private Thread mSetupTask;
    private Thread mQueryTask;
    private Thread mSortingTask;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            if (mSearchView != null) {
                String query = intent.getStringExtra(SearchManager.QUERY);
                mSearchView.setQuery(query, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= 21) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putDouble(LOWER_MAGNITUDE_KEY, lowerMagnitudeValue);
        outState.putInt(DISTANCE_KEY, distanceValue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Store instance of the shared preference manager
        mSharedPreferenceManager = SharedPreferenceManager.getInstance(this);

        // After recreation the saved magnitude and distance win; on a fresh start magnitude comes
        // from preferences, distance stays 0 and the sort resets to newest first.
        if (savedInstanceState != null) {
            lowerMagnitudeValue = savedInstanceState.getDouble(LOWER_MAGNITUDE_KEY);
            distanceValue = savedInstanceState.getInt(DISTANCE_KEY);
        } else {
            lowerMagnitudeValue = mSharedPreferenceManager.getLowerMagnitudeThreshold();
            choiceResourceId = R.string.newer;
            choiceId = 0;
        }

        // Gets whether night mode should be enabled
        boolean isNight = mSharedPreferenceManager.isNightModeEnabled();
        // The theme must be set before setContentView so the layout inflates with the dark style.
        if (isNight) {
            setTheme(R.style.ThemeSearchDark);
        }

        setContentView(R.layout.activity_search);

        // Setup location provider
        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                super.onLocationResult(result);
                Location location = result.getLastLocation();
                // Compare the location obtained with the one obtained on the MainActivity
                if (MainActivity.mLocation == null || MainActivity.mLocation.getAccuracy() > location.getAccuracy()) {
                    MainActivity.mLocation = location;
                }
            }
        };
        mLocationProvider = new LocationProvider(this, locationCallback);

        ImageButton backActionView = findViewById(R.id.backActionView);
        TextView mStartDateTextView = findViewById(R.id.startDateTextView);
        TextView mEndDateTextView = findViewById(R.id.endDateTextView);
        TextView mLowerMagnitudeTextView = findViewById(R.id.lowerMagnitudeTextView);
        TextView mOrderByTextView = findViewById(R.id.orderByTextView);
        TextView mDistanceTextView = findViewById(R.id.distanceTextView);
        mProgressBarView = findViewById(R.id.progressBarView);

        backActionView.setOnClickListener(this);
        mStartDateTextView.setOnClickListener(this);
        mEndDateTextView.setOnClickListener(this);
        mLowerMagnitudeTextView.setOnClickListener(this);
        mOrderByTextView.setOnClickListener(this);
        mDistanceTextView.setOnClickListener(this);

        // Initialize calendar with the minimum and the maximum
        long start = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L;
        mCalendarStart = getCalendar(start);
        mCalendarEnd = getCalendar(System.currentTimeMillis());

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        mSearchView = findViewById(R.id.searchView);
        if (searchManager != null) {
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        mSearchView.setOnQueryTextListener(this);

        // Setup listFragment
        mListFragment = new ListFragment();

        if (!mListFragment.isInLayout()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentView, mListFragment, "fragment")
                    .commit();
        }

        // Setup initial events, on every create, because the list fragment above is always new
        init();

        // Setup banner view
        MaterialCardView bannerView = findViewById(R.id.bannerView);
        TextView bannerTextView = findViewById(R.id.bannerTextView);
        bannerTextView.setText(R.string.search_banner_text);

        // Show banner if user has not dismissed it or default state
        if (mSharedPreferenceManager.showSearchBanner()) {
            bannerView.setVisibility(View.VISIBLE);
        }

        MaterialButton bannerButton = findViewById(R.id.bannerButton);
        bannerButton.setOnClickListener(view -> {
            mSharedPreferenceManager.setShowSearchBanner(false);
            bannerView.setVisibility(View.GONE);
        });
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();

        // The snackbar shows only when fine location is not granted and no rationale is needed;
        // its OK action requests the permission with code 0, which lands in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

            if (mSearchView != null) {
                Snackbar.make(mSearchView,
                        R.string.accept_location_permission_to_view_distance,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, view -> ActivityCompat.requestPermissions(
                                SearchActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                0)
                        ).show();
            }
        }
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
    protected void onDestroy() {
        super.onDestroy();

        // Reset search query
        searchQuery = "";

        // Interrupt threads
        if (mSetupTask != null) {
            mSetupTask.interrupt();
        }

        if (mEarthquakeFetchTask != null) {
            mEarthquakeFetchTask.interrupt();
        }

        if (mQueryTask != null) {
            mQueryTask.interrupt();
        }

        if (mSortingTask != null) {
            mSortingTask.interrupt();
        }
    }

    /**
     * Submitting always filters, whatever the instant-search preference; returning true tells the
     * SearchView the query was handled, so it runs no default action.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        searchQuery = query;
        filterEvents(query);
        return true;
    }

    /**
     * onQueryTextChange: Stores the search term and filters the events when instant search is enabled.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        searchQuery = query;
        // Without instant search the text is only stored here; it takes effect on submit or when a
        // fetch result or a distance change triggers a refilter.
        if (mSharedPreferenceManager.isInstantSearchEnabled()) {
            filterEvents(query);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Handle the back button press using onBackPressed
        int viewId = v.getId();
        // Dialog results come back through the magnitude, distance and date callbacks below, not
        // through return values.
        if (viewId == R.id.backActionView) {
            onBackPressed();
        } else if (viewId == R.id.lowerMagnitudeTextView) {
            // The value is passed in tenths: 2.5 becomes 25, and onMagnitudeChanged divides by
            // 10.0 again.
            new MagnitudeDialog(this)
                    .setTitle(getString(R.string.magnitude))
                    .setMessage(getString(R.string.lower_magnitude_for_events))
                    .setValue((int) (lowerMagnitudeValue * 10))
                    .create();
        } else if (viewId == R.id.orderByTextView) {
            setupPopupMenuOrderBy(v);
        } else if (viewId == R.id.startDateTextView) {
            new DatePickerDialog(this)
                    .setIsFistDate(true)
                    .setCalendar(mCalendarStart)
                    .create();
        } else if (viewId == R.id.endDateTextView) {
            new DatePickerDialog(this)
                    .setIsFistDate(false)
                    .setCalendar(mCalendarEnd)
                    .create();
        } else if (viewId == R.id.distanceTextView) {
            new DistanceDialog(this)
                    .setTitle(getString(R.string.distance_title))
                    .setMessage(getString(R.string.distance_description))
                    .setValue(distanceValue)
                    .create();
        }
    }

    /**
     * onFirstDateSelected: This method listens when the user selects a start date
     */
    @Override
    public void onFirstDateSelected(Calendar cal) {
        // Together the two checks reject only a start strictly after the end, so a start equal to
        // the end is accepted. The instant is copied into the existing calendar before the
        // refetch.
        if (cal.compareTo(mCalendarEnd) >= 0 && cal.compareTo(mCalendarEnd) != 0) {
            Snackbar.make(mSearchView, R.string.first_date_not_valid, Snackbar.LENGTH_LONG).show();
        } else {
            mCalendarStart.setTimeInMillis(cal.getTimeInMillis());
            getEvents();
        }
    }

    /**
     * onLastDateSelected: This method listens when the user selects an ending date
     */
    @Override
    public void onLastDateSelected(Calendar cal) {
        // Mirrors onFirstDateSelected: only an end strictly before the start is rejected, and an
        // equal date passes.
        if (cal.compareTo(mCalendarStart) <= 0 && cal.compareTo(mCalendarStart) != 0) {
            Snackbar.make(mSearchView, R.string.last_date_must_be_bigger_than_first, Snackbar
                    .LENGTH_LONG)
                    .show();
        } else {
            mCalendarEnd.setTimeInMillis(cal.getTimeInMillis());
            getEvents();
        }
    }

    @Override
    public void onMagnitudeChanged(int value) {
        // Magnitude is a fetch parameter, so a change refetches; a dialog value of 45 becomes 4.5.
        lowerMagnitudeValue = value / 10.0;
        getEvents();
    }

    @Override
    public void onDistanceChanged(int value) {
        // Distance filters mValues locally, so no refetch is needed; with no known location the
        // new value is dropped and the old one stays.
        if (MainActivity.mLocation != null) {
            distanceValue = value;
            filterEvents(searchQuery);
        } else {
            Snackbar.make(mSearchView, R.string.enable_gps_to_use_feature, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailed(ArrayList<Earthquake> values) {
        // Update the list and filter it again
        synchronized (mValues) {
            mValues.clear();
            mValues.addAll(values);
        }
        filterEvents(searchQuery);
    }

    @Override
    public void onComplete(ArrayList<Earthquake> values) {
        // Update the list and filter it again
        synchronized (mValues) {
            mValues.clear();
            mValues.addAll(values);
        }
        filterEvents(searchQuery);
    }

    @Override
    public void onListItemClick(Earthquake earthquake, View view) {
        // Sends the selected event to the detail mActivity
        Intent intent = new Intent(this, DetailActivity.class);
        // DetailActivity must read the event under this same key; an object passed as an extra has
        // to be Parcelable or Serializable.
        intent.putExtra("com.talvetor.xhafe.earthquakepro.INTENT_EVENT", earthquake);
        startActivity(intent);
    }

    @Override
    public void onListItemLongClick(int position, View view) {
    }


    @Override
    public void onDataSaved() {
    }

    /**
     * onRequestPermissionResult: This callback is invoked when the user grants or denies permission to use the device `s
     * location. At this point, it is proper to request the location updates.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Updates restart after any permission result, whatever the request code or the grant
        // outcome.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Start location updates
        mLocationProvider.startLocationUpdates();
    }

    /**
     * This first load neither sorts nor applies the distance filter; both begin with the first
     * filterEvents call.
     */
    private void init() {
        // Load the initial events
        final Context context = getApplicationContext();
        mSetupTask = new Thread(() -> {
            // Load events
            String dateFormat = mSharedPreferenceManager.getDateFormat();
            synchronized (mValues) {
                mValues.clear();
                mValues.addAll(Earthquake.getEarthquakesByFilter(context, "", dateFormat));
            }

            runOnUiThread(() -> {
                // Setup and update adapter
                EarthquakeAdapter adapter = mListFragment.getAdapter();
                adapter.setSearchStatus(true);
                adapter.setSearchQuery("");
                adapter.addAll(mValues);
            });
        });
        mSetupTask.start();
    }

    private Calendar getCalendar(long dateInMillis) {
        // Moves the instant to midnight of its day in the default time zone; for example
        // 15:42:10.500 becomes 00:00:00.000 on the same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    /**
     * getEvents(): This method is used to download the events based on the selected dates.
     */
    private void getEvents() {
        // filterEvents hides the bar again once the fetched list has been filtered.
        mProgressBarView.setVisibility(View.VISIBLE);
        isSearchLoading = true;

        // Interrupt threads
        if (mQueryTask != null) {
            mQueryTask.interrupt();
        }

        if (mSortingTask != null) {
            mSortingTask.interrupt();
        }

        // Start task
        mEarthquakeFetchTask = new FetchEarthquakeTask(this)
                .setFirstDate(mCalendarStart)
                .setLastDate(mCalendarEnd)
                .setMinMagnitude(lowerMagnitudeValue)
                .setLimit(5000)
                .setIsSearch(true);
        mEarthquakeFetchTask.start();
    }

    /**
     * filterEvents: Filter events as the user types
     */
    private void filterEvents(final String query) {
        // The adapter is captured now and reused when the result is posted.
        final EarthquakeAdapter adapter = mListFragment.getAdapter();
        mProgressBarView.setVisibility(View.VISIBLE);

        // Interrupt thread if present and start a new one
        if (mQueryTask != null) {
            mQueryTask.interrupt();
        }

        // New task
        mQueryTask = new Thread(() -> {
            ArrayList<Earthquake> filterList = new ArrayList<>(mValues.size());

            synchronized (mValues) {
                for (int i = 0; i < mValues.size(); i++) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    // The distance test applies only when a location is known and distanceValue is
                    // non-zero; with distanceValue 100, an event at distance 120 is skipped even
                    // if its text matches.
                    if (MainActivity.mLocation != null && distanceValue != 0) {
                        if (mValues.get(i).getDistance(MainActivity.mLocation) <= distanceValue && match(mValues.get(i), query)) {
                            filterList.add(mValues.get(i));
                        }
                    } else {
                        if (match(mValues.get(i), query)) {
                            filterList.add(mValues.get(i));
                        }
                    }
                }
            }

            // Sort events by the last user choice
            sortByChoice(filterList, choiceId);

            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            // Update ui
            runOnUiThread(() -> {
                // Update search status
                isSearchLoading = false;
                adapter.setSearchStatus(true);
                adapter.setSearchQuery(query);
                adapter.addAll(filterList);
                mProgressBarView.setVisibility(View.GONE);
            });
        });

        mQueryTask.start();
    }

    /**
     * Returns true when the query appears anywhere, ignoring case, in the magnitude, the getIpo
     * value, the place, the time string or the provider, tried in that order; the first hit wins.
     * Pattern.quote makes characters such as '.' literal, so "4.5" matches the text "4.5" but not
     * "415". With an empty query the pattern is just '.*' on both sides, so any single-line field
     * matches.
     */
    private boolean match(Earthquake event, String query) {
        // The query is matched as literal text
        Pattern pattern = Pattern.compile(String.format("(?i).*%s.*(?-i)", Pattern.quote(String.valueOf(query))), Pattern.CASE_INSENSITIVE);

        String mag = String.valueOf(event.getMag());
        String ipo = String.valueOf(event.getIpo());
        String place = event.getPlace();
        String date = event.getTimeString();
        String provider = event.getProvider();

        if (mag != null) {
            if (pattern.matcher(mag).matches()) {
                return true;
            }
        }

        if (ipo != null) {
            if (pattern.matcher(ipo).matches()) {
                return true;
            }
        }

        if (place != null) {
            if (pattern.matcher(place).matches()) {
                return true;
            }
        }

        if (date != null) {
            if (pattern.matcher(date).matches()) {
                return true;
            }
        }

        if (provider != null) {
            return pattern.matcher(provider).matches();
        }

        return false;
    }

    /**
     * setupPopupMenuOrderBy: This method displays the available choices to compare events.
     */
    private void setupPopupMenuOrderBy(View v) {
        // Picking an item stores its id in the static choiceId, so later filterEvents calls keep
        // this order, and then resorts the events already on screen.
        PopupMenu popupMenu = new PopupMenu(this, v);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_orderby, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            choiceId = item.getItemId();

            // Obtain adapter
            final EarthquakeAdapter adapter = mListFragment.getAdapter();
            mProgressBarView.setVisibility(View.VISIBLE);

            // Interrupt thread if present and start a new one
            if (mSortingTask != null) {
                mSortingTask.interrupt();
            }

            // New task
            final ArrayList<Earthquake> sortList = new ArrayList<>(adapter.getValues());
            mSortingTask = new Thread(() -> {
                // This sorts a copy of the adapter's current list rather than mValues, then redraws
                // with the same query.
                sortByChoice(sortList, choiceId);
                runOnUiThread(() -> {
                    mProgressBarView.setVisibility(View.GONE);

                    // Update adapter
                    adapter.setSearchStatus(true);
                    adapter.setSearchQuery(searchQuery);
                    adapter.addAll(sortList);
                });
            });

            mSortingTask.start();

            return false;
        });

        popupMenu.show();
        // Runs after show so the item for the current order is checked; it reads choiceResourceId,
        // which sortByChoice sets.
        setOrderOnPopup(popupMenu);
    }

    /**
     * setOrderOnPopup: Checks the menu item that matches the current order of the events
     */
    private void setOrderOnPopup(PopupMenu popupMenu) {
        // Maps the resource recorded by sortByChoice back to its menu item; any other value,
        // including the R.string.newer default, checks the newest-first item.
        if (choiceResourceId == R.string.closer) {
            popupMenu.getMenu().findItem(R.id.distanceasc).setChecked(true);
        } else if (choiceResourceId == R.string.farther) {
            popupMenu.getMenu().findItem(R.id.distancedesc).setChecked(true);
        } else if (choiceResourceId == R.string.older) {
            popupMenu.getMenu().findItem(R.id.timeasc).setChecked(true);
        } else if (choiceResourceId == R.string.stronger) {
            popupMenu.getMenu().findItem(R.id.magnitude).setChecked(true);
        } else if (choiceResourceId == R.string.lighter) {
            popupMenu.getMenu().findItem(R.id.magnitudeasc).setChecked(true);
        } else {
            popupMenu.getMenu().findItem(R.id.time).setChecked(true);
        }
    }

    /**
     * sortByChoice: This method is used the order the events according to the user`s wishes
     */
    private synchronized void sortByChoice(ArrayList<Earthquake> values, int id) {
        if (id == R.id.distanceasc) {
            choiceResourceId = R.string.closer;
            Collections.sort(values, new DistanceAscending(MainActivity.mLocation));
        } else if (id == R.id.distancedesc) {
            choiceResourceId = R.string.farther;
            Collections.sort(values, new DistanceDescending(MainActivity.mLocation));
        } else if (id == R.id.timeasc) {
            choiceResourceId = R.string.older;
            Collections.sort(values, new DateAscending());
        } else if (id == R.id.magnitude) {
            choiceResourceId = R.string.stronger;
            Collections.sort(values, new MagnitudeDescending());
        } else if (id == R.id.magnitudeasc) {
            choiceResourceId = R.string.lighter;
            Collections.sort(values, new MagnitudeAscending());
        } else {
            choiceResourceId = R.string.newer;
            Collections.sort(values, new DateDescending());
        }
    }
}
