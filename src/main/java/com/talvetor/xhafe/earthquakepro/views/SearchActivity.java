/*
 * Lets the user search earthquakes by text, date range, minimum magnitude and distance from the
 * current location, and shows the results in a ListFragment. onCreate sets up the filter views,
 * and init then loads up to 5000 events from the local database on a background thread. Changing
 * the dates or the magnitude calls getEvents, which runs a RequestBuilder query, and its callbacks
 * replace the static dataSet before calling filterEvents. filterEvents works on a worker thread:
 * it keeps the events that match the text and the distance limit, sorts them with sortDataSet and
 * posts the result to the list on the UI thread. Location updates run only between onStart and
 * onStop, and they store the latest fix in MainActivity.mCurrentLocation, which the distance
 * filter and the distance sorts read.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.DatabaseAdapter;
import com.talvetor.xhafe.earthquakepro.controllers.DateManager;
import com.talvetor.xhafe.earthquakepro.controllers.LocationProvider;
import com.talvetor.xhafe.earthquakepro.controllers.RequestBuilder;
import com.talvetor.xhafe.earthquakepro.controllers.SharedPreferenceManager;
import com.talvetor.xhafe.earthquakepro.controllers.comparators.DateAscending;
import com.talvetor.xhafe.earthquakepro.controllers.comparators.DateDescending;
import com.talvetor.xhafe.earthquakepro.controllers.comparators.DistanceAscending;
import com.talvetor.xhafe.earthquakepro.controllers.comparators.DistanceDescending;
import com.talvetor.xhafe.earthquakepro.controllers.comparators.MagnitudeAscending;
import com.talvetor.xhafe.earthquakepro.controllers.comparators.MagnitudeDescending;
import com.talvetor.xhafe.earthquakepro.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.models.ResourceManager;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;
import java.util.regex.Pattern;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener,
        SearchView.OnQueryTextListener,
        MagnitudeDialog.OnMagnitudeChanged,
        DistanceDialog.OnDistanceChanged,
        DatePickerDialog.OnDateSelected,
        ListFragment.OnInteraction,
        RequestBuilder.Callback {

    private static final String fragmentTag = "fragment";

    /**
     * Bundle keys for the three values that onSaveInstanceState saves and onCreate restores; the
     * date range is not saved and is reset to the last week each time the activity is created.
     */
    private final String COLOR_THEME_KEY = "COLOR_THEME", LOWER_MAGNITUDE_KEY = "LOWER_MAGNITUDE", DISTANCE_KEY = "DISTANCE";

    /**
     * Static, so it outlives a single activity instance and is shared by the UI thread and the
     * worker threads; init and the RequestBuilder callbacks replace it with a new list rather than
     * changing it in place.
     */
    private static ArrayList<Earthquake> dataSet;

    private Thread initThread;

    /**
     * Set true by getEvents and false when results are posted; onCreate reloads from the database
     * on recreation while this is still true.
     */
    public static boolean searchLoading = true;

    private RequestBuilder requestBuilder;

    private Thread searchByQueryTask, reorderTask;

    private RevealAnimation mRevealAnimation;

    private TextView firstDateText, lastDateText, magView, distance, orderByText;

    private Calendar calendarFirst, calendarLast;

    /**
     * colorTheme is a theme index passed to ResourceManager (0 to 6 on a fresh start), and
     * lowerMagnitude is in whole magnitude units such as 2.5, while the magnitude dialog works in
     * tenths.
     */
    private double colorTheme = 0, lowerMagnitude = 2.5;
    /**
     * Distance limit in km; 0 means no distance filter and is shown as the "any" string.
     */
    private int distanceValue = 0;

    /**
     * choiceId is the menu item id of the current sort order and choiceResourceId is its label
     * string, which sortDataSet keeps in step; both are static and are reset only on a fresh
     * start.
     */
    private static int choiceId, choiceResourceId;

    private ListFragment listFragment;

    private SharedPreferenceManager sharedPreferenceManager;

    /**
     * The latest query text, kept so that filter changes and newly arrived data are filtered with
     * it again.
     */
    private String searchQuery = "";

    private LocationProvider locationProvider;

    private SearchView searchView;

    /**
     * Stores each non-null last location in the shared MainActivity field, which the distance
     * filter and the distance sorts read.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            Location location = locationResult.getLastLocation();
            if (location != null)
                MainActivity.mCurrentLocation = location;
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes system search intents into the SearchView; submitting with true goes through
        // onQueryTextSubmit, so the query is filtered like a typed one.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()) && searchView != null) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            searchView.setQuery(query, true);
        }
    }

    @Override
    public void onBackPressed() {
        // The back press runs the reverse reveal animation in place of the default back handling.
        mRevealAnimation.unRevealActivity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble(COLOR_THEME_KEY, colorTheme);
        outState.putDouble(LOWER_MAGNITUDE_KEY, lowerMagnitude);
        outState.putInt(DISTANCE_KEY, distanceValue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferenceManager = SharedPreferenceManager.getInstance(this);

        if (savedInstanceState != null) {
            colorTheme = savedInstanceState.getDouble(COLOR_THEME_KEY);
            lowerMagnitude = savedInstanceState.getDouble(LOWER_MAGNITUDE_KEY);
            distanceValue = savedInstanceState.getInt(DISTANCE_KEY);
        } else {
            // nextInt(7) gives a random theme index from 0 to 6 for each fresh start.
            colorTheme = new Random().nextInt(7);
            lowerMagnitude = sharedPreferenceManager
                    .getLowerMagnitudeThreshold();
            // A fresh start resets the static sort choice to newest first.
            choiceResourceId = R.string.newer;
            choiceId = R.id.time;
        }

        // The theme is set before setContentView so that it applies to the inflated layout.
        if (sharedPreferenceManager.isNightModeEnabled())
            setTheme(R.style.ThemeSearchDark);
        else
            setTheme(ResourceManager.getThemeResourceFromValue(colorTheme));

        setContentView(R.layout.activity_search);

        locationProvider = new LocationProvider(this, locationCallback);

        final Intent intent = getIntent();
        CoordinatorLayout root_layout = (CoordinatorLayout) findViewById(R.id.root_layout);

        mRevealAnimation = new RevealAnimation(root_layout, intent, this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // Instantiate our views...and appropriately instantiate our Variables//
        firstDateText = (TextView) findViewById(R.id.firstdatetext);
        lastDateText = (TextView) findViewById(R.id.lastdatetext);
        magView = (TextView) findViewById(R.id.maglimittext);
        orderByText = (TextView) findViewById(R.id.orderbytext);
        distance = (TextView) findViewById(R.id.distance);

        firstDateText.setOnClickListener(this);
        lastDateText.setOnClickListener(this);
        magView.setOnClickListener(this);
        orderByText.setOnClickListener(this);
        distance.setOnClickListener(this);

        // 604800000 ms is 7 × 24 × 3600 × 1000, so the range starts one week ago; getCalendar
        // moves both ends to local midnight.
        calendarFirst = getCalendar(System.currentTimeMillis() - 604800000);
        calendarLast = getCalendar(System.currentTimeMillis());

        orderByText.setText(choiceResourceId);
        firstDateText.setText(DateManager.getStringFromDate("d MMM, yyyy", calendarFirst.getTime()));
        lastDateText.setText(DateManager.getStringFromDate("d MMM, yyyy", calendarLast.getTime()));
        // Shows the threshold with a plus sign, so 2.5 becomes "2.5+".
        magView.setText(String.format("%s+", String.valueOf(lowerMagnitude)));

        if (distanceValue == 0)
            distance.setText(getString(R.string.any));
        else
            distance.setText(String.format("%s km", String.valueOf(distanceValue)));

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchView = (SearchView) findViewById(R.id.searchView);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setOnQueryTextListener(this);

        listFragment = new ListFragment();

        // A fragment created here is not in a layout, so the transaction runs and replaces
        // whatever fragment sits in R.id.fragment.
        if (!listFragment.isInLayout())
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment, listFragment, fragmentTag)
                    .commit();

        // After recreation with the load finished, the static dataSet is kept; otherwise it is
        // cleared and reloaded from the database.
        if (savedInstanceState == null || searchLoading) {
            dataSet = new ArrayList<>();
            init();
        }

    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // The snackbar is shown only when the permission is missing and the system gives no
        // rationale; its OK action asks for the permission with request code 0.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (searchView != null)
                Snackbar.make(searchView, R.string.accept_location_permission_to_view_distance, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(SearchActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                            }
                        }).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location updates are tied to the visible period and are stopped again in onStop.
        locationProvider.startLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationProvider.stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts every background task; of these threads, only filterEvents checks the flag,
        // and it does so just before it posts results.
        if (initThread != null)
            initThread.interrupt();
        if (requestBuilder != null)
            requestBuilder.interrupt();
        if (searchByQueryTask != null)
            searchByQueryTask.interrupt();
        if (reorderTask != null)
            reorderTask.interrupt();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the activity and still hands the item to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchQuery = query;
        filterEvents(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        searchQuery = newText;
        // The query is always stored, but it is filtered on every keystroke only when instant
        // search is enabled.
        if (sharedPreferenceManager.isInstantSearchEnabled())
            filterEvents(newText);
        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.orderbytext:
                setupPopupMenuOrderBy(v);
                break;

            case R.id.firstdatetext:
                new DatePickerDialog(SearchActivity.this)
                        .setIsFistDate(true)
                        .setCalendar(calendarFirst)
                        .create();
                break;

            case R.id.lastdatetext:
                new DatePickerDialog(SearchActivity.this)
                        .setIsFistDate(false)
                        .setCalendar(calendarLast)
                        .create();
                break;

            case R.id.maglimittext:
                new MagnitudeDialog(SearchActivity.this)
                        .setTitle(getString(R.string.magnitude))
                        .setMessage(getString(R.string.lower_magnitude_for_events))
                        .setValue((int) (lowerMagnitude * 10))
                        .create();
                break;

            case R.id.distance:
                new DistanceDialog(SearchActivity.this)
                        .setTitle(getString(R.string.distance_title))
                        .setMessage(getString(R.string.distance_description))
                        .setValue(distanceValue)
                        .create();
                break;
        }

    }

    @Override
    public void onFirstDateSelected(Calendar calendar) {
        // The first date is accepted when it is on or before the last date; it then triggers a new
        // fetch, and otherwise a snackbar explains the error.
        if (calendar.compareTo(calendarLast) < 0 || calendar.compareTo(calendarLast) == 0) {
            calendarFirst.setTimeInMillis(calendar.getTimeInMillis());
            firstDateText.setText(DateManager.getStringFromDate("d MMM, yyyy", calendarFirst.getTime()));
            getEvents();
        } else {
            Snackbar.make(firstDateText, R.string.first_date_not_valid, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLastDateSelected(Calendar calendar) {
        // The last date is accepted when it is on or after the first date, which mirrors the check
        // in onFirstDateSelected.
        if (calendar.compareTo(calendarFirst) > 0 || calendar.compareTo(calendarFirst) == 0) {
            calendarLast.setTimeInMillis(calendar.getTimeInMillis());
            lastDateText.setText(DateManager.getStringFromDate("d MMM, yyyy", calendarLast.getTime()));
            getEvents();
        } else {
            Snackbar.make(lastDateText, R.string.last_date_must_be_bigger_than_first, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMagnitudeChanged(int value) {
        // Turns the dialog's tenths back into magnitude, so 45 becomes 4.5, and then fetches again
        // with the new minimum.
        lowerMagnitude = value / 10d;
        magView.setText(String.format("%s+", String.valueOf(lowerMagnitude)));
        getEvents();
    }

    @Override
    public void onDistanceChanged(int value) {
        // The distance filter needs a known location; changing it only filters the loaded dataSet
        // again and does not fetch.
        if (MainActivity.mCurrentLocation != null) {
            distanceValue = value;
            if (distanceValue == 0)
                distance.setText(getString(R.string.any));
            else
                distance.setText(String.format("%s km", String.valueOf(distanceValue)));
            filterEvents(searchQuery);
        } else
            Snackbar.make(searchView, R.string.enable_gps_to_use_feature, Snackbar.LENGTH_LONG).show();

    }

    @Override
    public void onProgressFailed(ArrayList<Earthquake> eq) {
        // On failure the list that is passed in is used just as it is on success: the loading flag
        // is cleared and the current query is filtered again.
        dataSet = eq;
        searchLoading = false;
        filterEvents(searchQuery);
    }

    @Override
    public void onProgressComplete(ArrayList<Earthquake> eq) {
        dataSet = eq;
        searchLoading = false;
        filterEvents(searchQuery);
    }

    @Override
    public void onDataSaved() {
    }

    // The following methods; will be called by ListFragment as result of user Interaction with UI (RecyclerView) //

    @Override
    public void onListItemClick(Earthquake earthquake, View view) {
        // Opens the detail screen with the chosen earthquake as an intent extra.
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("com.talvetor.xhafe.earthquakepro.INTENT_EVENT", earthquake);
        startActivity(intent);
    }

    /**
     * Long clicks on list items are ignored.
     */
    @Override
    public void onListItemLongClick(int index, View view) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location updates are restarted after any permission result, whether or not it was
        // granted.
        locationProvider.startLocationUpdates();
    }

    private void init() {
        // Loads the first list off the UI thread; the database is read with an empty filter and a
        // 5000 limit, using the date format from the preferences.
        initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String dateFormat = sharedPreferenceManager.getDateFormat();

                // getInstance is called with this activity before the static query below.
                DatabaseAdapter.getInstance(SearchActivity.this);
                dataSet = DatabaseAdapter.getEarthquakesByFilter("", 5000, dateFormat);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first load is shown as it comes from the database, with an empty
                        // query and without the sort from sortDataSet.
                        listFragment.setSearchStatus();
                        listFragment.refresh(dataSet, "");
                    }
                });


            }
        });
        initThread.start();
    }

    // The following are just simple utility methods...//

    private Calendar getCalendar(long dateInMillis) {
        // Returns the given instant moved to 00:00:00.000 of the same local day, so 15:42 becomes
        // midnight of that day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private void getEvents() {
        // Marks loading and interrupts pending filter and reorder work, so a filter from before
        // this fetch does not post its results.
        searchLoading = true;

        if (searchByQueryTask != null)
            searchByQueryTask.interrupt();
        if (reorderTask != null)
            reorderTask.interrupt();

        // The query uses the current date range and minimum magnitude with a 5000 limit in search
        // mode; its results come back through onProgressComplete or onProgressFailed.
        requestBuilder = new RequestBuilder(this)
                .setFirstDate(calendarFirst)
                .setLastDate(calendarLast)
                .setMinMagnitude(lowerMagnitude)
                .setLimit(5000)
                .setIsSearch(true);
        requestBuilder.call();
    }

    private void filterEvents(final String query) {
        // Only the newest filter should post, so the previous thread is interrupted; it checks the
        // flag after sorting.
        if (searchByQueryTask != null)
            searchByQueryTask.interrupt();

        searchByQueryTask = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the static list once, so that replacing dataSet during the loop does not
                // mix two lists.
                final ArrayList<Earthquake> dataSet = SearchActivity.dataSet;
                ArrayList<Earthquake> subDataSet = new ArrayList<>(dataSet.size());

                for (int i = 0; i < dataSet.size(); i++) {

                    // The distance test applies only when a location is known and the limit is
                    // nonzero, and then both the distance and the text must match.
                    if (MainActivity.mCurrentLocation != null && distanceValue != 0) {
                        if (dataSet.get(i).getDistance(MainActivity.mCurrentLocation) <= distanceValue
                                && match(dataSet.get(i), query))
                            subDataSet.add(dataSet.get(i));
                    } else {
                        if (match(dataSet.get(i), query))
                            subDataSet.add(dataSet.get(i));
                    }

                }

                // sortDataSet also updates choiceResourceId for the current choiceId.
                final ArrayList<Earthquake> finalSubDataSet = sortDataSet(choiceId, subDataSet);
                // A filter that was replaced by a newer one stops here without touching the UI.
                if (Thread.currentThread().isInterrupted())
                    return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchLoading = false;
                        listFragment.refresh(finalSubDataSet, query);
                    }
                });
            }
        });
        searchByQueryTask.start();
    }

    /**
     * Tests the fields in order (magnitude, place, getIpo, time string, provider) and returns true
     * on the first match. String.matches needs the whole string to match, so the leading and
     * trailing .* turn each test into a case-insensitive substring search. For example, the query
     * "cal" becomes the quoted \Qcal\E, and the place "Southern California" matches. An empty
     * query matches any place, so every event passes.
     */
    private boolean match(Earthquake earthquake, String query) {
        String regex;
        // the user's text is matched literally, not as a regular expression
        String quoted = query != null ? Pattern.quote(query) : "null";

        // For magnitude and getIpo, the pattern also needs a literal period followed by a comma
        // just before the query text.
        regex = String.format("(?i).*\\.\\,%s.*(?-i)", quoted);
        if (String.valueOf(earthquake.getMag()).matches(regex))
            return true;

        regex = String.format("(?i).*%s.*(?-i)", quoted);
        if (earthquake.getPlace().matches(regex))
            return true;

        regex = String.format("(?i).*\\.\\,%s.*(?-i)", quoted);
        if (String.valueOf(earthquake.getIpo()).matches(regex))
            return true;

        regex = String.format("(?i).*%s.*(?-i)", quoted);
        if (earthquake.getTimeString().matches(regex))
            return true;

        regex = String.format("(?i).*%s.*(?-i)", quoted);
        return earthquake.getProvider().matches(regex);
    }

    private void setupPopupMenuOrderBy(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.orderby, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The choice is stored before the thread starts, so that sortDataSet and later
                // filters use it.
                choiceId = menuItem.getItemId();
                reorderTask = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Sorts the list that the adapter currently shows and not the full
                        // dataSet, so the current filter results are kept.
                        final ArrayList<Earthquake> subDataSet = sortDataSet(choiceId, listFragment.getAdapter().getValues());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                orderByText.setText(choiceResourceId);
                                listFragment.refresh(subDataSet, searchQuery);
                            }
                        });
                    }
                });
                reorderTask.start();
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
        popupMenu.show();
        // Checks the menu item for the current order after showing the menu, and checks newest
        // first when the label is unknown.
        setOrderOnPopup(popupMenu);
    }

    private void setOrderOnPopup(PopupMenu popupMenu) {
        if (popupMenu != null) {
            switch (choiceResourceId) {
                case R.string.newer:
                    popupMenu.getMenu().findItem(R.id.time).setChecked(true);
                    break;
                case R.string.older:
                    popupMenu.getMenu().findItem(R.id.timeasc).setChecked(true);
                    break;
                case R.string.closer:
                    popupMenu.getMenu().findItem(R.id.distanceasc).setChecked(true);
                    break;
                case R.string.farther:
                    popupMenu.getMenu().findItem(R.id.distancedesc).setChecked(true);
                    break;
                case R.string.stronger:
                    popupMenu.getMenu().findItem(R.id.magnitude).setChecked(true);
                    break;
                case R.string.lighter:
                    popupMenu.getMenu().findItem(R.id.magnitudeasc).setChecked(true);
                    break;
                default:
                    popupMenu.getMenu().findItem(R.id.time).setChecked(true);
                    break;
            }
        }
    }

    /**
     * @param choice  represents the id of the item the user clicked.
     * @param subList represents the dataSet to be re-ordered.
     * @return the re-ordered dataSet.
     */

    private synchronized ArrayList<Earthquake> sortDataSet(int choice, ArrayList<Earthquake> subList) {

        // Synchronized on the activity, so filter and reorder threads sort one at a time. The list
        // is cloned (a shallow copy), so the caller's list, which can be the adapter's values, is
        // not reordered in place. A null list gives an empty result. Each case also sets the label
        // string for the order, and an unknown id falls back to newest first. The distance sorts
        // compare against the shared current location.
        if (subList != null) {
            ArrayList<Earthquake> subSet = (ArrayList<Earthquake>) subList.clone();
            switch (choice) {
                case R.id.timeasc:
                    choiceResourceId = R.string.older;
                    Collections.sort(subSet, new DateAscending());
                    break;
                case R.id.distanceasc:
                    choiceResourceId = R.string.closer;
                    Collections.sort(subSet, new DistanceAscending(MainActivity.mCurrentLocation));
                    break;
                case R.id.distancedesc:
                    choiceResourceId = R.string.farther;
                    Collections.sort(subSet, new DistanceDescending(MainActivity.mCurrentLocation));
                    break;
                case R.id.magnitude:
                    choiceResourceId = R.string.stronger;
                    Collections.sort(subSet, new MagnitudeDescending());
                    break;
                case R.id.magnitudeasc:
                    choiceResourceId = R.string.lighter;
                    Collections.sort(subSet, new MagnitudeAscending());
                    break;
                default:
                    choiceResourceId = R.string.newer;
                    Collections.sort(subSet, new DateDescending());
                    break;
            }

            return subSet;
        } else
            return new ArrayList<>();
    }

}
