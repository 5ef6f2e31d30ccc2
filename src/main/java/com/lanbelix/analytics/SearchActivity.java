/*
 * Screen that lets the user search and sort earthquakes by text query, maximum distance from the
 * device location, lower magnitude and a date range. Three background tasks feed it:
 * SearchActivityDbTask loads the first list, FdsnwsTask fetches a new list when the magnitude or
 * dates change, and SearchActivityFilterTask matches and orders the static earthquakes list into
 * what the list fragment shows. The filter task reads its inputs back through the onSelect methods
 * and reports the sort label it applied through onChangeResourceChoice. Task results arrive
 * through the observer callbacks, which set the shared isLoading flag and push the lists into the
 * fragment's adapter.
 */
package com.lanbelix.analytics;

import android.app.AlarmManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.ContentLoadingProgressBar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.lanbelix.DialogDatePicker;
import com.lanbelix.DialogDatePickerObserver;
import com.lanbelix.DialogDistance;
import com.lanbelix.DialogDistanceObserver;
import com.lanbelix.DialogMagnitude;
import com.lanbelix.DialogMagnitudeObserver;
import com.lanbelix.EarthquakeListFragment;
import com.lanbelix.EarthquakeListFragmentAdapter;
import com.lanbelix.R;
import com.lanbelix.common.core.DefaultLocalisableActivityCallback;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.LocalisableActivity;
import com.lanbelix.common.core.LocalisableActivityCallback;
import com.lanbelix.common.fdsn.FdsnwsTask;
import com.lanbelix.common.fdsn.FdsnwsTaskObserver;

import java.util.ArrayList;
import java.util.Calendar;

public class SearchActivity extends LocalisableActivity implements View.OnClickListener, SearchView.OnQueryTextListener, PopupMenu.OnMenuItemClickListener, DialogMagnitudeObserver, DialogDatePickerObserver, DialogDistanceObserver, FdsnwsTaskObserver, SearchActivityDbTaskObserver, SearchActivityFilterTaskObserver {

    /**
     * Source list for filtering, shared by every instance because it is static. The FDSNWS and DB
     * callbacks replace its contents in place with clear and addAll, and the filter task reads it
     * through onSelectEarthquakes.
     */
    protected static ArrayList<EarthquakeModel> earthquakes = new ArrayList<>();

    /**
     * Snapshot of the adapter's items taken in onSaveInstanceState. When state is restored and
     * nothing is loading, onPostCreate passes it straight to onFilterTaskCompleted, so the list
     * reappears without running a task again.
     */
    protected static ArrayList<EarthquakeModel> savedEarthquakes = new ArrayList<>();

    protected static final String PARAMETER_CHOICE_ID = "SearchActivity.choiceId";

    protected static final String PARAMETER_CHOICE_RESOURCE_ID = "SearchActivity.choiceResourceId";

    protected static final String PARAMETER_LOWER_MAGNITUDE = "SearchActivity.lowerMagnitude";

    protected static final String PARAMETER_DISTANCE = "SearchActivity.distance";

    protected static final String PARAMETER_QUERY = "SearchActivity.query";

    protected static final String PARAMETER_FROM_CALENDAR = "SearchActivity.fromCalendar";

    protected static final String PARAMETER_TO_CALENDAR = "SearchActivity.toCalendar";

    /**
     * Static flag set true when a task starts and false when it completes or fails. It starts
     * true, so until some task has finished, onPostCreate takes the onInitialiseState path.
     */
    public static boolean isLoading = true;

    /**
     * Menu item id of the chosen sort order. The initial 0 matches no order-by item, so onOrder
     * falls through to its default branch, which sorts by date and is labelled newer.
     */
    protected int choiceId = 0;

    /**
     * String resource naming the current sort order. The filter task writes it back through
     * onChangeResourceChoice, and onOrderByItemSelected uses it to tick the matching menu item.
     */
    protected int choiceResourceId = R.string.newer;

    /**
     * Minimum magnitude for FDSNWS requests. The dialogs exchange it as an int scaled by ten, so
     * 2.5 travels as 25.
     */
    protected double lowerMagnitude = 2.5;

    /**
     * Maximum distance for the filter; 0 turns distance filtering off in
     * SearchActivityFilterTask.onMatch.
     */
    protected double distance = 0F;

    /**
     * Current text query. An empty query matches every earthquake in onMatchItem, because the
     * pattern reduces to .* around an empty literal.
     */
    protected String query = "";

    /**
     * Start and end of the FDSNWS date range. They stay null until onInitialiseState or
     * onRestoreInstanceState sets them, and the date callbacks change them in place with
     * setTimeInMillis.
     */
    protected Calendar fromCalendar;

    protected Calendar toCalendar;

    protected EarthquakeListFragment earthquakeListFragment;

    /**
     * Latest task of each kind. The onExecute methods interrupt the previous one before replacing
     * it, and onDestroy interrupts whichever are still referenced.
     */
    protected FdsnwsTask fdsnwsTask;

    protected SearchActivityDbTask searchActivityDbTask;

    protected SearchActivityFilterTask searchActivityFilterTask;

    protected ContentLoadingProgressBar contentLoadingProgressBar;

    protected MaterialCardView bannerView;

    protected SearchView searchView;

    @Override
    public void onChangeResourceChoice(final int choiceResourceId) {
        this.choiceResourceId = choiceResourceId;
    }

    @Override
    public int onSelectChoice() {
        return choiceId;
    }

    @Override
    public ArrayList<EarthquakeModel> onSelectEarthquakes() {
        return earthquakes;
    }

    @Override
    public String onSelectQuery() {
        return query;
    }

    @Override
    public double onSelectDistance() {
        return distance;
    }

    /**
     * May be null. In that case onMatch skips distance filtering and onDistanceChanged refuses to
     * store a distance.
     */
    @Override
    public Location onSelectLocation() {
        return getLocation();
    }

    @Override
    protected LocalisableActivityCallback onCreateLocationProviderCallback() {
        return new DefaultLocalisableActivityCallback();
    }

    @Override
    protected void onNightModeEnabled() {
        super.onNightModeEnabled();

        // Switches to the dark search theme after the base class has handled night mode.
        setTheme(R.style.ThemeSearchDark);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // A search intent delivered to the running activity is pushed into the search view with
        // submit set to true, which calls onQueryTextSubmit and so starts a filter run. The intent
        // is ignored before onInitialiseView has set searchView.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()) && searchView != null) {
            searchView.setQuery(intent.getStringExtra(SearchManager.QUERY), true);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with the activity exit transition instead of the default back handling.
        finishAfterTransition();
    }

    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState) {
        // Only the filter settings and the date range go into the bundle. The displayed list is
        // kept in the static savedEarthquakes instead.
        savedInstanceState.putInt(PARAMETER_CHOICE_ID, choiceId);
        savedInstanceState.putInt(PARAMETER_CHOICE_RESOURCE_ID, choiceResourceId);
        savedInstanceState.putDouble(PARAMETER_LOWER_MAGNITUDE, lowerMagnitude);
        savedInstanceState.putDouble(PARAMETER_DISTANCE, distance);
        savedInstanceState.putString(PARAMETER_QUERY, query);
        savedInstanceState.putSerializable(PARAMETER_FROM_CALENDAR, fromCalendar);
        savedInstanceState.putSerializable(PARAMETER_TO_CALENDAR, toCalendar);

        // Takes the adapter's current items, so the restored screen shows the filtered, ordered
        // list rather than the raw source list.
        savedEarthquakes = earthquakeListFragment.getAdapter().getItems();

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The framework calls this before onPostCreate, so these values are in place when
        // onPostCreate decides whether to reuse savedEarthquakes or start over.
        choiceId = savedInstanceState.getInt(PARAMETER_CHOICE_ID);
        choiceResourceId = savedInstanceState.getInt(PARAMETER_CHOICE_RESOURCE_ID);
        lowerMagnitude = savedInstanceState.getDouble(PARAMETER_LOWER_MAGNITUDE);
        distance = savedInstanceState.getDouble(PARAMETER_DISTANCE);
        query = savedInstanceState.getString(PARAMETER_QUERY);
        fromCalendar = (Calendar) savedInstanceState.getSerializable(PARAMETER_FROM_CALENDAR);
        toCalendar = (Calendar) savedInstanceState.getSerializable(PARAMETER_TO_CALENDAR);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // A new list fragment is created here and placed in fragmentView under the tag fragment;
        // its adapter later receives every result.
        earthquakeListFragment = new EarthquakeListFragment();

        if (earthquakeListFragment.isInLayout()) {
            return;
        }

        getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.fragmentView, earthquakeListFragment, "fragment")
                                   .commit();
    }

    @Override
    protected void onInitialiseView(final Bundle savedInstanceState) {
        super.onInitialiseView(savedInstanceState);

        final ImageButton exitButton = findViewById(R.id.exitButton);
        final MaterialTextView fromTextView = findViewById(R.id.fromTextView);
        final MaterialTextView toTextView = findViewById(R.id.toTextView);
        final MaterialTextView lowerMagnitudeTextView = findViewById(R.id.lowerMagnitudeTextView);
        final MaterialTextView orderByTextView = findViewById(R.id.orderByTextView);
        final MaterialTextView distanceTextView = findViewById(R.id.distanceTextView);
        final MaterialButton bannerButton = findViewById(R.id.bannerButton);

        final TextView bannerTextView = findViewById(R.id.bannerTextView);
        bannerTextView.setText(R.string.search_banner_text);

        bannerButton.setOnClickListener(this);

        bannerView = findViewById(R.id.bannerCardView);
        contentLoadingProgressBar = findViewById(R.id.progressBarView);

        exitButton.setOnClickListener(this);
        fromTextView.setOnClickListener(this);
        toTextView.setOnClickListener(this);
        lowerMagnitudeTextView.setOnClickListener(this);
        orderByTextView.setOnClickListener(this);
        distanceTextView.setOnClickListener(this);

        // The banner is made visible only while the preference asks for it; onBannerItemSelected
        // clears that preference.
        if (getSharedPreferences().showSearchBanner()) {
            bannerView.setVisibility(View.VISIBLE);
        }

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = findViewById(R.id.searchView);
        // Links the search view to the searchable configuration of this component. Text changes
        // and submits reach this activity through the query listener.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // When the activity is recreated and no task is in flight, the saved snapshot is shown
        // directly. Otherwise, on a first launch or a recreation during a load, the defaults are
        // set and the database load runs again.
        if (savedInstanceState != null && !isLoading) {
            onFilterTaskCompleted(savedEarthquakes);
        } else {
            onInitialiseState();
        }
    }

    @Override
    protected void onDestroy() {
        // Interrupts every task still referenced before the activity goes away.
        if (fdsnwsTask != null) {
            fdsnwsTask.interrupt();
        }
        if (searchActivityDbTask != null) {
            searchActivityDbTask.interrupt();
        }
        if (searchActivityFilterTask != null) {
            searchActivityFilterTask.interrupt();
        }

        super.onDestroy();
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // A submit always filters, whatever the instant-search preference says.
        this.query = query;

        onExecuteFilterTask();

        return true;
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        this.query = query;

        // Each text change filters again only when instant search is on. Otherwise the query is
        // only stored and is used by the next submit or filter run.
        if (getSharedPreferences().isInstantSearchEnabled()) {
            onExecuteFilterTask();
        }

        return true;
    }

    @Override
    public void onClick(final View view) {
        // Dispatches by view id to one handler per control; clicks from any other view do nothing.
        final int id = view.getId();

        if (id == R.id.exitButton) {
            onBackItemSelected();
        } else if (id == R.id.lowerMagnitudeTextView) {
            onLowerMagnitudeItemSelected();
        } else if (id == R.id.orderByTextView) {
            onOrderByItemSelected(view);
        } else if (id == R.id.fromTextView) {
            onFromItemSelected();
        } else if (id == R.id.toTextView) {
            onToItemSelected();
        } else if (id == R.id.distanceTextView) {
            onDistanceItemSelected();
        } else if (id == R.id.bannerButton) {
            onBannerItemSelected();
        }
    }

    @Override
    public void onFromSelected(final Calendar calendar) {
        // The two comparisons together reject only a from date strictly after toCalendar, so an
        // equal date is accepted. An accepted date is copied into fromCalendar, and a new FDSNWS
        // request is made for the new range.
        if (calendar.compareTo(toCalendar) >= 0 && calendar.compareTo(toCalendar) != 0) {
            showSnackBar(R.string.first_date_not_valid);
        } else {
            fromCalendar.setTimeInMillis(calendar.getTimeInMillis());
            onExecuteFdsnwsTask();
        }
    }

    @Override
    public void onToSelected(final Calendar calendar) {
        // Rejects only a to date strictly before fromCalendar; equal dates pass, for example a
        // range whose start and end times are identical.
        if (calendar.compareTo(fromCalendar) <= 0 && calendar.compareTo(fromCalendar) != 0) {
            showSnackBar(R.string.last_date_must_be_bigger_than_first);
        } else {
            toCalendar.setTimeInMillis(calendar.getTimeInMillis());
            onExecuteFdsnwsTask();
        }
    }

    @Override
    public void onMagnitudeChanged(final int magnitude) {
        // The dialog works in tenths, so 45 becomes 4.5. A magnitude change needs new data, so it
        // starts an FDSNWS request rather than a local filter.
        lowerMagnitude = magnitude / 10.0;
        onExecuteFdsnwsTask();
    }

    @Override
    public void onDistanceChanged(final int distance) {
        // Distance filtering needs a location. Without one, the value is not stored and a message
        // is shown. With one, the list is filtered again locally without a new request.
        if (getLocation() != null) {
            this.distance = distance;
            onExecuteFilterTask();
        } else {
            showSnackBar(R.string.enable_location_services_to_use_feature);
        }
    }

    @Override
    public void onFdsnwsTaskStarted() {
        isLoading = true;
        contentLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFdsnwsTaskFailed(final ArrayList<EarthquakeModel> earthquakes) {
        // On failure the task still supplies a list. That list replaces the source list and is
        // filtered exactly as on success.
        isLoading = false;

        SearchActivity.earthquakes.clear();
        SearchActivity.earthquakes.addAll(earthquakes);

        onExecuteFilterTask();
    }

    @Override
    public void onFdsnwsTaskSourceFailed() {
        isLoading = false;

        // Only a message is shown; the source list is left unchanged.
        showSnackBar(R.string.fdsnws_task_source_failed);
    }

    @Override
    public void onFdsnwsTaskCompleted(final ArrayList<EarthquakeModel> earthquakes) {
        isLoading = false;

        // Replaces the shared list in place, so the filter task reads the fresh data through
        // onSelectEarthquakes.
        SearchActivity.earthquakes.clear();
        SearchActivity.earthquakes.addAll(earthquakes);

        onExecuteFilterTask();
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // The picked item id becomes the sort choice. onOrder then maps it to a comparator and
        // reports back the matching label.
        choiceId = item.getItemId();

        contentLoadingProgressBar.setVisibility(View.VISIBLE);

        onExecuteFilterTask();

        return false;
    }

    @Override
    public void onDbTaskStarted() {
        isLoading = true;
    }

    @Override
    public void onDbTaskCompleted(final ArrayList<EarthquakeModel> earthquakes) {
        // Fills the source list and shows the loaded earthquakes as they came, unfiltered and with
        // an empty query. The progress bar is not touched here.
        isLoading = false;

        SearchActivity.earthquakes.clear();
        SearchActivity.earthquakes.addAll(earthquakes);

        final EarthquakeListFragmentAdapter adapter = earthquakeListFragment.getAdapter();

        adapter.setSearchStatus(true);
        adapter.setSearchQuery("");
        adapter.setEarthquakes(earthquakes);
    }

    @Override
    public void onFilterTaskStarted() {
        isLoading = true;
        contentLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFilterTaskCompleted(final ArrayList<EarthquakeModel> earthquakes) {
        // Shows the filtered list with the current query passed to the adapter, then hides the
        // progress bar. onPostCreate also calls this to show savedEarthquakes again.
        isLoading = false;

        final EarthquakeListFragmentAdapter adapter = earthquakeListFragment.getAdapter();

        adapter.setSearchStatus(true);
        adapter.setSearchQuery(query);
        adapter.setEarthquakes(earthquakes);

        contentLoadingProgressBar.setVisibility(View.GONE);
    }

    /**
     * Wraps an epoch time in milliseconds in a Calendar that uses the default time zone and
     * locale.
     */
    protected Calendar getCalendar(final long time) {
        final Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(time);

        return calendar;
    }

    protected void onInitialiseState() {
        lowerMagnitude = getSharedPreferences().getLowerMagnitudeThreshold();
        // The default range covers the last seven days: from now minus 7 ×
        // AlarmManager.INTERVAL_DAY, which is 604,800,000 ms, up to now.
        fromCalendar = getCalendar(System.currentTimeMillis() - AlarmManager.INTERVAL_DAY * 7);
        toCalendar = getCalendar(System.currentTimeMillis());

        // The first data comes from the database task, not from an FDSNWS request.
        onExecuteDbTask();
    }

    protected void onExecuteDbTask() {
        if (searchActivityDbTask != null) {
            searchActivityDbTask.interrupt();
        }

        searchActivityDbTask = new SearchActivityDbTask(this);

        searchActivityDbTask.start();
    }

    /**
     * Each run creates a new task object, so every filter starts from an empty result list.
     */
    protected void onExecuteFilterTask() {
        if (searchActivityFilterTask != null) {
            searchActivityFilterTask.interrupt();
        }

        searchActivityFilterTask = new SearchActivityFilterTask(this);

        searchActivityFilterTask.start();
    }

    protected void onExecuteFdsnwsTask() {
        if (fdsnwsTask != null) {
            fdsnwsTask.interrupt();
        }

        // The request uses the current magnitude and date Calendars. Query, distance and order are
        // applied afterwards to the result by the filter task.
        fdsnwsTask = new FdsnwsTask.Builder().appActivity(this)
                                             .lowerMagnitude(lowerMagnitude)
                                             .from(fromCalendar)
                                             .to(toCalendar)
                                             .build();

        fdsnwsTask.start();
    }

    protected void onOrderByItemSelected(final View anchor) {
        final PopupMenu popupMenu = new PopupMenu(this, anchor);

        popupMenu.getMenuInflater().inflate(R.menu.menu_orderby, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();

        final Menu menu = popupMenu.getMenu();

        // Ticks the item for the label recorded by the last filter run. Anything unmatched,
        // including the initial newer, ticks the time item.
        if (choiceResourceId == R.string.closer) {
            menu.findItem(R.id.distanceasc).setChecked(true);
        } else if (choiceResourceId == R.string.farther) {
            menu.findItem(R.id.distancedesc).setChecked(true);
        } else if (choiceResourceId == R.string.older) {
            menu.findItem(R.id.timeasc).setChecked(true);
        } else if (choiceResourceId == R.string.stronger) {
            menu.findItem(R.id.magnitudeTextView).setChecked(true);
        } else if (choiceResourceId == R.string.lighter) {
            menu.findItem(R.id.magnitudeasc).setChecked(true);
        } else {
            menu.findItem(R.id.timeTextView).setChecked(true);
        }
    }

    protected void onLowerMagnitudeItemSelected() {
        // The dialog receives the magnitude in tenths, so 2.5 is passed as 25. The new value comes
        // back through onMagnitudeChanged.
        new DialogMagnitude.Builder(this).title(getString(R.string.intensity))
                                         .message(getString(R.string.lower_magnitude_for_events))
                                         .value((int) (lowerMagnitude * 10))
                                         .build();
    }

    protected void onFromItemSelected() {
        // Opens the picker on the current from date; the chosen date comes back through
        // onFromSelected.
        new DialogDatePicker.Builder(this).isFrom(true).calendar(fromCalendar).build();
    }

    protected void onToItemSelected() {
        // Opens the picker on the current to date; the chosen date comes back through
        // onToSelected.
        new DialogDatePicker.Builder(this).isFrom(false).calendar(toCalendar).build();
    }

    protected void onDistanceItemSelected() {
        // The distance is truncated to an int for the dialog, so 12.7 becomes 12. The chosen value
        // comes back through onDistanceChanged.
        new DialogDistance.Builder(this).title(getString(R.string.distance_title))
                                        .message(getString(R.string.distance_description))
                                        .value((int) distance)
                                        .build();
    }

    protected void onBannerItemSelected() {
        // Dismissal is stored in the preferences, so the banner stays hidden on later visits.
        getSharedPreferences().setShowSearchBanner(false);

        bannerView.setVisibility(View.GONE);
    }
}
