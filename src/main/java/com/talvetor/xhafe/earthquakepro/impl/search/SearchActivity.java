/*
 * Runs the earthquake search screen. It keeps one static list of fetched events, filters it by the
 * typed query and an optional distance, sorts the result and hands it to the list fragment's
 * adapter. Changing the date range or the lower magnitude starts an EarthquakeFetchTask, whose
 * onComplete or onFailed callback replaces the stored list and reruns the filter. A query or
 * distance change only refilters the stored list. Filtering, sorting and the first load each run
 * on their own thread and post their results back with runOnUiThread, while location updates flow
 * into ListEarthquakeActivity.mLocation for the distance filter and the distance sorts.
 */
package com.talvetor.xhafe.earthquakepro.impl.search;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.almeto.common.impl.LocationProvider;
import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.comparators.DateAscendingComparator;
import com.almeto.common.impl.comparators.DateDescendingComparator;
import com.almeto.common.impl.comparators.DistanceAscendingComparator;
import com.almeto.common.impl.comparators.DistanceDescendingComparator;
import com.almeto.common.impl.comparators.MagnitudeAscendingComparator;
import com.almeto.common.impl.comparators.MagnitudeDescendingComparator;
import com.almeto.common.impl.models.Earthquake;
import com.almeto.common.impl.tasks.EarthquakeFetchTask;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.impl.DistanceDialog;
import com.talvetor.xhafe.earthquakepro.impl.earthquake.EarthquakeActivity;
import com.talvetor.xhafe.earthquakepro.impl.list.ListEarthquakeActivity;
import com.talvetor.xhafe.earthquakepro.impl.list.ListEarthquakeAdapter;
import com.talvetor.xhafe.earthquakepro.impl.list.ListEarthquakeFragment;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 *
 * Activity in charge of the searching feature.
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener,
        SearchView.OnQueryTextListener, SearchMagnitudeDialog.OnMagnitudeChanged,
        DistanceDialog.OnDistanceChanged, SearchDatePickerDialog.OnDateSelected, ListEarthquakeFragment.OnInteraction, EarthquakeFetchTask.Callback {

    // This ArrayList saves all the complete list of events
    // provided for the search performing
    private static final ArrayList<Earthquake> mValues = new ArrayList<>(10000);

    // Holds the current search query
    public static String searchQuery = "";
    /**
     * Static, so it outlives a recreated activity. It is set true when a fetch starts and false
     * once a filter result reaches the adapter, and onCreate reruns init while it is still true.
     */
    public static boolean isSearchLoading = true;

    // Holds the ID of the menu item selected to order the events
    private static int choiceId = 0;
    // Holds the resource ID of the menu item selected to order the events
    private static int choiceResourceId = 0;

    // Keys for saving the state of the lower magnitude selected by the user
    private final String LOWER_MAGNITUDE_KEY = "LOWER_MAGNITUDE";
    // Keys for saving the state of the distance selected by the user
    private final String DISTANCE_KEY = "DISTANCE";

    // Holds the stored value of the distance selected by the user
    private int distanceValue = 0;
    // Holds the stored value of the lower magnitude selected by the user
    private double lowerMagnitudeValue = 2.5d;

    // ProgressBarView for showing while the list of events is been computing
    private ContentLoadingProgressBar mProgressBarView;

    // This calendar holds the first date to find events
    private Calendar mCalendarStart;
    // This calendar holds the last date to find events
    private Calendar mCalendarEnd;

    /**
     * Replaced by each getEvents call and interrupted in onDestroy.
     */
    private EarthquakeFetchTask mEarthquakeFetchTask;

    /**
     * Each of these threads is interrupted before being replaced or when the activity is
     * destroyed, and interrupting only sets the thread's flag.
     */
    private Thread mQueryTask;
    private Thread mSortingTask;
    private Thread mSetupTask;

    /**
     * Created anew in every onCreate; its adapter receives each filter result, reorder and first
     * load.
     */
    private ListEarthquakeFragment mListEarthquakeFragment;

    /**
     * Started in onStart and stopped in onStop; its fixes arrive in locationCallback.
     */
    private LocationProvider mLocationProvider;

    // Interface for receiving location updates
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            super.onLocationResult(locationResult);

            // May be null, which the check below handles.
            android.location.Location location = locationResult.getLastLocation();

            // Applies the new location when none is stored or its accuracy radius is smaller
            if (location != null && (ListEarthquakeActivity.mLocation == null || location.getAccuracy() < ListEarthquakeActivity.mLocation.getAccuracy())) {
                // Shared static location, read by filterEvents and the distance comparators.
                // Example: a stored fix with 50 m accuracy is replaced by a 20 m one but kept over
                // an 80 m one.
                ListEarthquakeActivity.mLocation = location;
            }
        }
    };

    // Instance of SharedPreferenceManager for setting and
    // getting preferences stored for the application
    private SharedPreferenceManager mSharedPreferenceManager;

    // This is the SearchView where the user can type the query for
    // matching patterns in the list of events
    private SearchView mSearchView;

    /**
     * Passes the query of a search intent to the SearchView
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            if (mSearchView != null) {
                String query = intent.getStringExtra(SearchManager.QUERY);
                // Passing true submits the query, so onQueryTextSubmit stores and filters it.
                mSearchView.setQuery(query, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On Lollipop and later the exit runs the activity's transition; older versions just
        // finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Saving the values of the menu items before destroying the activity
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the magnitude and the distance survive recreation. The date range is rebuilt as the
        // last seven days in onCreate, and the ordering lives in static fields.
        super.onSaveInstanceState(outState);
        outState.putDouble(LOWER_MAGNITUDE_KEY, lowerMagnitudeValue);
        outState.putInt(DISTANCE_KEY, distanceValue);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPreferenceManager = SharedPreferenceManager.getInstance(this);

        if (savedInstanceState != null) {
            // Restored values win over the stored preference, so a rotation keeps the user's
            // choice.
            lowerMagnitudeValue = savedInstanceState.getDouble(LOWER_MAGNITUDE_KEY);
            distanceValue = savedInstanceState.getInt(DISTANCE_KEY);
        } else {
            // On a fresh start the magnitude comes from the preferences and the popup check mark
            // goes back to newest first.
            lowerMagnitudeValue = mSharedPreferenceManager.getLowerMagnitudeThreshold();
            choiceResourceId = R.string.newer;
        }

        // The theme has to be set before setContentView so the inflated views use it.
        if (mSharedPreferenceManager.isNightModeEnabled()) {
            setTheme(R.style.ThemeSearchDark);
        }
        setContentView(R.layout.activity_search);

        mLocationProvider = new LocationProvider(this, locationCallback);

        ImageButton backButton = findViewById(R.id.backActionView);

        TextView startDateView = findViewById(R.id.startDateTextView);
        TextView finishDateView = findViewById(R.id.endDateTextView);
        TextView selectMagnitudeView = findViewById(R.id.lowerMagnitudeTextView);
        TextView orderByView = findViewById(R.id.orderByTextView);
        TextView distanceView = findViewById(R.id.distanceTextView);
        mProgressBarView = findViewById(R.id.progressBarView);

        backButton.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        finishDateView.setOnClickListener(this);
        selectMagnitudeView.setOnClickListener(this);
        orderByView.setOnClickListener(this);
        distanceView.setOnClickListener(this);

        // 168 hours is seven days, so the default range runs from midnight seven days ago to
        // midnight today; 168 * 3,600,000 = 604,800,000 ms still fits in an int.
        mCalendarStart = getCalendar(System.currentTimeMillis() - 168 * 60 * 60 * 1000);

        mCalendarEnd = getCalendar(System.currentTimeMillis());

        SearchManager mSearchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView = findViewById(R.id.searchView);

        // The SearchView is tied to this activity's searchable configuration only when the search
        // service exists.
        if (mSearchManager != null) {
            mSearchView.setSearchableInfo(mSearchManager.getSearchableInfo(getComponentName()));
        }
        mSearchView.setOnQueryTextListener(this);

        mListEarthquakeFragment = new ListEarthquakeFragment();

        if (!mListEarthquakeFragment.isInLayout()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentView, mListEarthquakeFragment, "fragment")
                    .commit();
        }

        // Loads the stored events on a fresh start, or when the previous instance was recreated
        // before a fetch result was shown; otherwise no load is started here.
        if (savedInstanceState == null || isSearchLoading) {
            init();
        }

        MaterialCardView bannerCardView = findViewById(R.id.bannerView);
        TextView bannerTextView = findViewById(R.id.bannerTextView);
        MaterialButton bannerFloatingButton = findViewById(R.id.bannerButton);
        bannerTextView.setText(R.string.search_banner_text);

        if (mSharedPreferenceManager.showSearchBanner()) {
            bannerCardView.setVisibility(View.VISIBLE);
        }

        bannerFloatingButton.setOnClickListener(view -> {
            // Hiding the banner also clears the preference, so it stays hidden on later visits.
            mSharedPreferenceManager.setShowSearchBanner(false);
            bannerCardView.setVisibility(View.GONE);
        });
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();

        // Offers the permission only when it is missing and no rationale is due. The snackbar
        // stays until the user acts, and request code 0 is not checked in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

            if (mSearchView != null) {
                Snackbar.make(mSearchView, R.string.accept_location_permission_to_view_distance, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, view -> ActivityCompat.requestPermissions(SearchActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0)).show();

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Updates run only while the activity is visible, paired with onStop.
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
        // searchQuery is static, so it is cleared here to keep the next search screen from
        // starting with this query.
        searchQuery = "";

        // Of the threads started in this class, only the filter thread reads its interrupt flag,
        // after sorting.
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

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting always filters, even when instant search is off.
        searchQuery = query;
        filterEvents(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The query is stored on every keystroke so later fetches and reorders use it, but
        // filtering waits for submit unless instant search is enabled.
        searchQuery = newText;
        if (mSharedPreferenceManager.isInstantSearchEnabled()) {
            filterEvents(newText);
        }
        return true;
    }

    /**
     * onClick event from several views in this activity
     */
    @Override
    public void onClick(View view) {
        final int viewId = view.getId();

        if (viewId == R.id.backActionView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        } else if (viewId == R.id.lowerMagnitudeTextView) {
            // The dialog works in tenths: 2.5 is sent as 25, and onMagnitudeChanged divides the
            // returned value by 10.
            new SearchMagnitudeDialog(this).setTitle(getString(R.string.magnitude))
                    .setMessage(getString(R.string.lower_magnitude_for_events))
                    .setValue((int) (lowerMagnitudeValue * 10)).create();
        } else if (viewId == R.id.orderByTextView) {
            setupPopupMenuOrderBy(view);
        } else if (viewId == R.id.startDateTextView) {
            // The same calendar object is handed over, so the dialog writes the picked date into
            // mCalendarStart before calling back.
            new SearchDatePickerDialog(this).setIsFistDate(true).setCalendar(mCalendarStart).create();
        } else if (viewId == R.id.endDateTextView) {
            new SearchDatePickerDialog(this).setIsFistDate(false).setCalendar(mCalendarEnd).create();
        } else if (viewId == R.id.distanceTextView) {
            // Distance is passed through unchanged; zero means filterEvents applies no distance
            // filter.
            new DistanceDialog(this).setTitle(getString(R.string.distance_title))
                    .setMessage(getString(R.string.distance_description)).setValue(distanceValue).create();
        }
    }

    @Override
    public void onFirstDateSelected(Calendar calendar) {
        // Rejects only a start strictly after the end; a start equal to the end passes. An
        // accepted date refetches with the new range.
        if (calendar.compareTo(mCalendarEnd) >= 0 && calendar.compareTo(mCalendarEnd) != 0) {
            Snackbar.make(mSearchView, R.string.first_date_not_valid, Snackbar.LENGTH_LONG).show();
            return;
        }
        mCalendarStart.setTimeInMillis(calendar.getTimeInMillis());
        getEvents();
    }

    @Override
    public void onLastDateSelected(Calendar calendar) {
        // Rejects only an end strictly before the start; equal dates pass.
        if (calendar.compareTo(mCalendarStart) <= 0 && calendar.compareTo(mCalendarStart) != 0) {
            Snackbar.make(mSearchView, R.string.last_date_must_be_bigger_than_first, Snackbar.LENGTH_LONG).show();
            return;
        }
        mCalendarEnd.setTimeInMillis(calendar.getTimeInMillis());
        getEvents();
    }

    @Override
    public void onMagnitudeChanged(int value) {
        // Example: 45 becomes 4.5. A new threshold needs a fresh fetch, not just a refilter.
        this.lowerMagnitudeValue = value / 10.0;
        getEvents();
    }

    @Override
    public void onDistanceChanged(int value) {
        // Without a known location the distance is left unchanged. With one, only the stored list
        // is refiltered and no fetch is made.
        if (ListEarthquakeActivity.mLocation != null) {
            distanceValue = value;
            filterEvents(searchQuery);
        } else {
            Snackbar.make(mSearchView, R.string.enable_gps_to_use_feature, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailed(ArrayList<Earthquake> earthquakes) {
        // Stores the received events and applies the current query
        synchronized (mValues) {
            // Both fetch callbacks replace the shared list under its lock and refilter, so
            // whatever list the task returns on failure is still shown.
            mValues.clear();
            mValues.addAll(earthquakes);
        }
        filterEvents(searchQuery);
    }

    @Override
    public void onComplete(ArrayList<Earthquake> earthquakes) {
        // Stores the received events and applies the current query
        synchronized (mValues) {
            mValues.clear();
            mValues.addAll(earthquakes);
        }
        // The current query is reapplied so a new fetch keeps the typed search.
        filterEvents(searchQuery);
    }

    @Override
    public void onDataSaved() {
        // Not used by this activity
    }

    @Override
    public void onListItemClick(Earthquake earthquake, View view) {
        Intent intentToStartDetailActivity = new Intent(this, EarthquakeActivity.class);

        // The detail screen receives the event under this extra key.
        intentToStartDetailActivity.putExtra("com.talvetor.xhafe.earthquakepro.INTENT_EVENT", earthquake);
        startActivity(intentToStartDetailActivity);
    }

    @Override
    public void onListItemLongClick(int position, View view) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Updates are restarted whatever the request code or the result.
        mLocationProvider.startLocationUpdates();
    }

    private void init() {
        final Context applicationContext = getApplicationContext();

        // Loads the stored events with the preferred date format on a worker thread and replaces
        // the shared list under its lock.
        mSetupTask = new Thread(() -> {
            String dateFormat = mSharedPreferenceManager.getDateFormat();
            synchronized (mValues) {
                mValues.clear();
                mValues.addAll(Earthquake.getEarthquakesByFilter(applicationContext, "", dateFormat));
            }

            // Fills the adapter on the UI thread with no query, still holding the lock so a fetch
            // callback cannot change the list while it is read. This step leaves the progress bar
            // and isSearchLoading unchanged; filterEvents clears them later.
            runOnUiThread(() -> {
                ListEarthquakeAdapter mAdapter = mListEarthquakeFragment.getAdapter();
                mAdapter.setSearchStatus(true);
                mAdapter.setSearchQuery("");
                synchronized (mValues) {
                    mAdapter.addAll(mValues);
                }
            });
        });

        mSetupTask.start();
    }

    /**
     * Method for setting up the first date and last date variables
     * and make consistent the parameters when compared
     *
     * @param timeInMillis The time in millis to
     *                     convert it into date format
     * @return A calendar instance set up to the time in millis specified
     */
    private Calendar getCalendar(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        // Truncates to midnight in the default time zone so start and end compare by day; for
        // example, 15:42 becomes 00:00:00.000 of the same day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    private void getEvents() {
        // Marks a search as loading and interrupts the filter and sort threads before a new fetch
        // starts.
        mProgressBarView.setVisibility(View.VISIBLE);
        isSearchLoading = true;

        if (mQueryTask != null) {
            mQueryTask.interrupt();
        }

        if (mSortingTask != null) {
            mSortingTask.interrupt();
        }

        // The fetch uses the chosen days, the lower magnitude, a limit of 5000 and search mode;
        // its results return through onComplete or onFailed.
        mEarthquakeFetchTask = new EarthquakeFetchTask(this).setFirstDate(mCalendarStart)
                .setLastDate(mCalendarEnd).setMinMagnitude(lowerMagnitudeValue).setLimit(5000).setIsSearch(true);
        mEarthquakeFetchTask.start();
    }

    /**
     * Method in charge of filter events
     * specified by the user input query
     *
     * @param query The user input query pattern to find in each place
     */
    private void filterEvents(String query) {
        // The adapter is read on the calling thread and captured for the UI step.
        final ListEarthquakeAdapter mAdapter = mListEarthquakeFragment.getAdapter();
        mProgressBarView.setVisibility(View.VISIBLE);
        // An interrupted filter thread discards its result before posting it.
        if (mQueryTask != null) {
            mQueryTask.interrupt();
        }

        mQueryTask = new Thread(() -> {
            // The capacity is taken before the lock; if the list size changes first, only the
            // capacity is affected.
            ArrayList<Earthquake> searchEarthquakes = new ArrayList<>(mValues.size());

            synchronized (mValues) {
                for (int i = 0; i < mValues.size(); i++) {
                    // The distance test applies only with a known location and a nonzero distance.
                    // For example, with 300, a matching event 250 away is kept and one 320 away is
                    // dropped.
                    if (ListEarthquakeActivity.mLocation != null && distanceValue != 0) {
                        if (mValues.get(i).getDistance(ListEarthquakeActivity.mLocation) <= distanceValue &&
                                match(mValues.get(i), query)) {
                            searchEarthquakes.add(mValues.get(i));
                        }
                    } else if (match(mValues.get(i), query)) {
                        searchEarthquakes.add(mValues.get(i));
                    }
                }
            }

            // Sort searchEarthquakes list according to choiceId value (parameter)
            sortByChoice(searchEarthquakes, choiceId);

            // Results of a superseded filter are dropped.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            // The thread is captured so the UI step can tell whether a newer filter has replaced
            // it.
            final Thread task = Thread.currentThread();

            runOnUiThread(() -> {
                // Even when the interrupt came too late to stop this thread, its result is ignored
                // unless it is still the latest mQueryTask.
                if (task != mQueryTask) {
                    return;
                }
                // Loading ends and the progress bar hides only here, after the adapter has the
                // filtered list.
                isSearchLoading = false;
                mAdapter.setSearchStatus(true);
                mAdapter.setSearchQuery(query);
                mAdapter.addAll(searchEarthquakes);
                mProgressBarView.setVisibility(View.GONE);
            });
        });
        mQueryTask.start();
    }

    /**
     * Method in charge of evaluating through the searching performing
     *
     * @param earthquake The earthquake which fields are taken to be matched
     * @param query      The text to be found in the fields
     * @return A boolean value indicating if any of the magnitude, depth, place,
     * date or source fields of the earthquake contains the query
     */
    private boolean match(Earthquake earthquake, String query) {
        // The query is quoted so that it is matched as plain text
        Pattern mPattern = Pattern.compile(String.format("(?i).*%s.*(?-i)", Pattern.quote(query)), Pattern.CASE_INSENSITIVE);
        // The pattern has to match the whole string, so the .* on both sides makes a field match
        // when it contains the query in any case; for example, 'japan' matches the place 'Honshu,
        // Japan'. Magnitude and depth are tested as their String.valueOf text, so '4.5' matches a
        // magnitude of 4.5.
        String magnitude = String.valueOf(earthquake.getMag());
        String depth = String.valueOf(earthquake.getIpo());
        String place = earthquake.getPlace();
        String date = earthquake.getTimeString();
        String source = earthquake.getProvider();

        if (magnitude != null && mPattern.matcher(magnitude).matches()) {
            return true;
        }

        if (depth != null && mPattern.matcher(depth).matches()) {
            return true;
        }

        if (place != null && mPattern.matcher(place).matches()) {
            return true;
        }

        if (date != null && mPattern.matcher(date).matches()) {
            return true;
        }

        // The source decides the result once the other fields fail; a null source gives false.
        if (source != null) {
            return mPattern.matcher(source).matches();
        }

        return false;
    }

    /**
     * Method in charge of setting up the popup menu
     * to show for allowing the user to select
     * the order of events in the list in search activity
     */
    private void setupPopupMenuOrderBy(@NonNull View view) {

        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_orderby, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            // The static choice is stored before sorting so later filters apply the same order.
            choiceId = item.getItemId();
            final ListEarthquakeAdapter mAdapter = mListEarthquakeFragment.getAdapter();
            mProgressBarView.setVisibility(View.VISIBLE);

            if (mSortingTask != null) {
                mSortingTask.interrupt();
            }

            mSortingTask = new Thread(() -> {
                // The adapter's own list is sorted in place without refiltering, and the adapter
                // is told to redraw on the UI thread.
                sortByChoice(mAdapter.getValues(), choiceId);

                runOnUiThread(() -> {
                    mProgressBarView.setVisibility(View.GONE);
                    mAdapter.setSearchStatus(true);
                    mAdapter.setSearchQuery(searchQuery);
                    mAdapter.notifyDataSetChanged();
                });
            });

            mSortingTask.start();
            // Returning false reports the click as not handled.
            return false;
        });

        popupMenu.show();
        // The check mark comes from choiceResourceId, which sortByChoice sets, so it shows the
        // order last applied rather than one still being sorted.
        setOrderOnPopup(popupMenu);
    }

    /**
     * Sets the ordering checkable item in the popup menu
     */
    private void setOrderOnPopup(PopupMenu menu) {
        // Any other value, including 0, checks newest first.
        if (choiceResourceId == R.string.closer) {
            menu.getMenu().findItem(R.id.distanceasc).setChecked(true);
        } else if (choiceResourceId == R.string.farther) {
            menu.getMenu().findItem(R.id.distancedesc).setChecked(true);
        } else if (choiceResourceId == R.string.older) {
            menu.getMenu().findItem(R.id.timeasc).setChecked(true);
        } else if (choiceResourceId == R.string.stronger) {
            menu.getMenu().findItem(R.id.magnitude).setChecked(true);
        } else if (choiceResourceId == R.string.lighter) {
            menu.getMenu().findItem(R.id.magnitudeasc).setChecked(true);
        } else {
            menu.getMenu().findItem(R.id.time).setChecked(true);
        }
    }

    /**
     * Synchronized on the activity, so the filter and sort threads never sort at the same time. It
     * records the matching label in choiceResourceId for the popup. Distance orders use the shared
     * location, which may be null, and any id not listed, such as the initial 0, sorts newest
     * first.
     */
    private synchronized void sortByChoice(ArrayList<Earthquake> earthquakes, int choiceId) {
        if (choiceId == R.id.distanceasc) {
            choiceResourceId = R.string.closer;
            Collections.sort(earthquakes, new DistanceAscendingComparator(ListEarthquakeActivity.mLocation));
        } else if (choiceId == R.id.distancedesc) {
            choiceResourceId = R.string.farther;
            Collections.sort(earthquakes, new DistanceDescendingComparator(ListEarthquakeActivity.mLocation));
        } else if (choiceId == R.id.timeasc) {
            choiceResourceId = R.string.older;
            Collections.sort(earthquakes, new DateAscendingComparator());
        } else if (choiceId == R.id.magnitude) {
            choiceResourceId = R.string.stronger;
            Collections.sort(earthquakes, new MagnitudeDescendingComparator());
        } else if (choiceId == R.id.magnitudeasc) {
            choiceResourceId = R.string.lighter;
            Collections.sort(earthquakes, new MagnitudeAscendingComparator());
        } else {
            choiceResourceId = R.string.newer;
            Collections.sort(earthquakes, new DateDescendingComparator());
        }
    }
}
