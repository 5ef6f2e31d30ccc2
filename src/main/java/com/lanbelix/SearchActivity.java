/*
 * Drives an earthquake search screen with a search bar, a date range, a lower intensity, a
 * distance and a sort order above a list fragment. The settings live in the SearchActivityContext.
 * The list fragment reads from a separate EarthquakeListFragmentContext, which this activity fills
 * and then notifies. Date and intensity changes run the FDSN task, which stores a new base list
 * and then chains the filter task. Query, distance and sort changes run only the filter task. Each
 * filter result is kept in the activity context, so onPostCreate and onCreateSession can reapply
 * it after recreation or a new stream session.
 */
package com.lanbelix;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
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
import com.google.android.material.snackbar.Snackbar;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.ioo.EarthquakeStreamActivity;
import com.lanbelix.common.ioo.EarthquakeStreamServiceResult;
import com.lanbelix.common.location.LocalisableActivityCallback;
import com.lanbelix.common.widget.DialogDatePicker;
import com.lanbelix.common.widget.DialogDatePickerObserver;
import com.lanbelix.common.widget.DialogDistance;
import com.lanbelix.common.widget.DialogDistanceObserver;
import com.lanbelix.common.widget.DialogIntensity;
import com.lanbelix.common.widget.DialogIntensityObserver;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A subclass of {@link EarthquakeStreamActivity} that represents a screen to find earthquakes
 * by keyword, intensity, date, etc...
 *
 * @see EarthquakeStreamActivity
 */
public final class SearchActivity extends EarthquakeStreamActivity
        implements View.OnClickListener, SearchView.OnQueryTextListener,
        PopupMenu.OnMenuItemClickListener, DialogIntensityObserver, DialogDatePickerObserver,
        DialogDistanceObserver, SearchActivityFdsnTaskObserver, SearchActivityFilterTaskObserver {

    /**
     * Bundle key under which the list fragment's context is saved and restored across recreation.
     */
    private static final String STATE_FRAGMENT_CONTEXT = "STATE_FRAGMENT_CONTEXT";

    /**
     * Fragment created in onCreate and bound to earthquakeListFragmentContext; every result path
     * notifies it through onNotifyUpdate after changing that context.
     */
    private EarthquakeListFragment earthquakeListFragment;
    /**
     * State shown by the list: earthquakes, query and an ongoing flag. It is kept apart from the
     * activity context and saved separately in onSaveInstanceState.
     */
    private EarthquakeListFragmentContext earthquakeListFragmentContext;
    private MaterialCardView mCardView;
    /**
     * Shown when a task starts or a sort option is picked, and hidden by FDSN errors, filter
     * completion and the first session without a filter result. onErrorFdsnSourceTask leaves it as
     * it is.
     */
    private ContentLoadingProgressBar mContentLoadingProgressBar;
    /**
     * Stays null until onInitialiseView runs, which is why onNewIntent checks it.
     */
    private SearchView mSearchView;

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // Saving this here lets onCreate rebuild the fragment with the same list and query instead
        // of an empty one.
        state.putSerializable(STATE_FRAGMENT_CONTEXT, earthquakeListFragmentContext);
        super.onSaveInstanceState(state);
    }

    @Override
    public SearchActivityContext getAppActivityContext() {
        // The cast holds because onInitialiseContext below creates a SearchActivityContext.
        return (SearchActivityContext) super.getAppActivityContext();
    }

    @Override
    protected SearchActivityContext onInitialiseContext() {
        return new SearchActivityContext();
    }

    @Override
    protected LocalisableActivityCallback onCreateLocationProviderCallback() {
        return new LocalisableActivityCallback(this) {
            @Override
            protected void onLocationUpdate(Location location) {
                super.onLocationUpdate(location);
                // The list is only redrawn on a new location; no task is run, so the earthquakes
                // and filters stay as they are.
                earthquakeListFragment.onNotifyUpdate();
            }
        };
    }

    @Override
    protected void onActivateNightMode() {
        super.onActivateNightMode();
        // Switches to the dark variant of the search theme after the base class has handled night
        // mode.
        setTheme(R.style.ThemeSearchDark);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A search intent delivered to this running activity is fed into the search view. Passing
        // true submits it, so the query goes through onQueryTextSubmit like a typed query.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()) && (mSearchView != null)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            mSearchView.setQuery(query, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with the exit transition rather than the default back handling.
        finishAfterTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // A fresh start gets an empty query context. After recreation, the serialized context from
        // onSaveInstanceState is used so the list keeps its contents.
        if (savedInstanceState == null) {
            this.earthquakeListFragmentContext = new EarthquakeListFragmentContext("");
        } else {
            this.earthquakeListFragmentContext = (EarthquakeListFragmentContext) savedInstanceState.getSerializable(STATE_FRAGMENT_CONTEXT);
        }

        this.earthquakeListFragment = (EarthquakeListFragment) FragmentFactory.create(FragmentFactory.TYPE_EARTHQUAKE_LIST, earthquakeListFragmentContext);

        // commitNow runs the replace synchronously, so the fragment is attached before onCreate
        // returns and before any callback notifies it.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentView, earthquakeListFragment)
                .commitNow();
    }

    @Override
    protected void onInitialiseView(Bundle savedInstanceState) {
        super.onInitialiseView(savedInstanceState);

        // The info banner is shown until the user dismisses it through onBannerItemSelected, which
        // clears this app flag.
        final boolean infoBanner = getApp().hasInfoSearchBanner();

        final ComponentName cn = getComponentName();
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The searchable configuration registered for this component is looked up so the search
        // view follows it.
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(cn);

        mSearchView = findViewById(R.id.searchView);
        mSearchView.setSearchableInfo(searchableInfo);
        mSearchView.setOnQueryTextListener(this);

        mCardView = findViewById(R.id.bannerCardView);
        mCardView.setVisibility(infoBanner ? View.VISIBLE : View.GONE);

        mContentLoadingProgressBar = findViewById(R.id.progressBarView);

        // The banner button, the action button and every filter label share this activity as click
        // listener; onClick dispatches on their ids.
        MaterialButton materialButton = findViewById(R.id.bannerButton);
        materialButton.setOnClickListener(this);

        ImageButton actionButton = findViewById(R.id.searchActionView);
        actionButton.setOnClickListener(this);

        MaterialTextView fromTextLabel = findViewById(R.id.fromTextView);
        fromTextLabel.setOnClickListener(this);

        MaterialTextView toTextLabel = findViewById(R.id.toTextView);
        toTextLabel.setOnClickListener(this);

        MaterialTextView intensityTextLabel = findViewById(R.id.lowerIntensityTextView);
        intensityTextLabel.setOnClickListener(this);

        MaterialTextView orderTextLabel = findViewById(R.id.orderByTextView);
        orderTextLabel.setOnClickListener(this);

        MaterialTextView distanceTextLabel = findViewById(R.id.distanceTextView);
        distanceTextLabel.setOnClickListener(this);

        TextView banner = findViewById(R.id.bannerTextView);
        banner.setText(R.string.search_banner_text);
    }

    @Override
    public View getSnackBarAnchorView() {
        // Snackbars from this screen are anchored to the go-to-top button so they don't cover it.
        return findViewById(R.id.goToTopFab);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        SearchActivityContext searchActivityContext = getAppActivityContext();

        // Defaults are set only on a fresh start. After recreation the context already holds them,
        // and a stored filter result is pushed back into the list.
        if (savedInstanceState == null) {
            onInitialiseState();
        } else if (searchActivityContext.hasFilterTaskResult()) {
            onCompleteFilterTask(searchActivityContext.getFilterTaskResult());
        }
    }

    @Override
    protected void onDestroy() {
        // Shuts down the executor from the app that runs both the FDSN and filter tasks started
        // here, before the activity is torn down.
        getApp().getAppTaskExecutor().shutdown();
        super.onDestroy();
    }

    /* SearchView.OnQueryTextListener */

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting stores the query in both contexts, marks the list as loading and always runs
        // the filter task.
        SearchActivityContext searchActivityContext = getAppActivityContext();
        searchActivityContext.setQuery(query);
        earthquakeListFragmentContext.setQuery(query);
        earthquakeListFragmentContext.setOngoing(true);
        onExecuteFilterTask();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        SearchActivityContext searchActivityContext = getAppActivityContext();
        searchActivityContext.setQuery(query);
        earthquakeListFragmentContext.setQuery(query);
        earthquakeListFragmentContext.setOngoing(true);
        // Typing updates the query on every change, but it filters only when instant search is
        // enabled. Otherwise the list stays marked as ongoing until a submit or another filter run
        // completes it.
        if (getApp().hasInstantSearch()) {
            onExecuteFilterTask();
        }
        return true;
    }

    /* View.OnClickListener */

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.searchActionView) {
            onBackItemSelected();

        } else if (id == R.id.lowerIntensityTextView) {
            onLowerIntensityItemSelected();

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

        } else {
            // Only the views registered in onInitialiseView reach this method, so any other id
            // fails fast.
            throw new IllegalArgumentException("Unexpected id: " + id);
        }
    }

    /* DialogDatePickerObserver */

    @Override
    public void onFrom(Calendar calendar) {
        Log.d(SearchActivity.class.getSimpleName(), "onFrom...");

        SearchActivityContext searchActivityContext = getAppActivityContext();
        Calendar last = searchActivityContext.getToCalendar();
        Calendar first = searchActivityContext.getFromCalendar();

        // The first date must be before than the last date

        if (calendar.compareTo(last) < 0 || calendar.compareTo(last) == 0) {
            // The first date changed successfully
            first.setTimeInMillis(calendar.getTimeInMillis());
            // The new start is copied into the stored from-calendar instance, and the search is
            // refetched. Example: with the end set to a given day, choosing that same day or any
            // earlier one is accepted, while choosing the next day shows the snackbar and changes
            // nothing.
            onExecuteFdsnwsTask();
        } else {
            // The first date can't be after the last date
            createSnackBar(R.string.first_date_not_valid);
        }
    }

    /* DialogDatePickerObserver */

    @Override
    public void onTo(Calendar calendar) {
        Log.d(SearchActivity.class.getSimpleName(), "onTo...");

        SearchActivityContext searchActivityContext = getAppActivityContext();
        Calendar last = searchActivityContext.getToCalendar();
        Calendar first = searchActivityContext.getFromCalendar();

        // The last date must be after the first date

        if (calendar.compareTo(first) > 0 || calendar.compareTo(first) == 0) {
            // The last date changed successfully
            last.setTimeInMillis(calendar.getTimeInMillis());
            // As in onFrom, the stored to-calendar is changed in place, and the search is
            // refetched. An end equal to the start is accepted.
            onExecuteFdsnwsTask();
        } else {
            // The last date can't be before the first date
            createSnackBar(R.string.last_date_must_be_bigger_than_first);
        }
    }

    /* DialogIntensityObserver */

    @Override
    public void onIntensity(int intensity) {
        Log.d(SearchActivity.class.getSimpleName(), "onIntensity...");
        // The dialog works in tenths: a picked value of 35 is stored as 3.5 by setLowerIntensity,
        // and the FDSN task then refetches with that threshold.
        getAppActivityContext().setLowerIntensity(intensity);
        onExecuteFdsnwsTask();
    }

    /* DialogDistanceObserver */

    @Override
    public void onDistance(int value) {
        Log.d(SearchActivity.class.getSimpleName(), "onDistance...");
        SearchActivityContext appActivityContext = getAppActivityContext();
        // The distance filter works only with a known location. Without one, the value is dropped
        // and a snackbar explains why.
        if (appActivityContext.hasLocation()) {
            appActivityContext.setMaxDistance(value);
            // Distance changes only refilter the current list; they don't refetch it.
            onExecuteFilterTask();
        } else {
            createSnackBar(R.string.location_required_to_use_feature);
        }
    }

    /* EarthquakeStreamActivity */

    @Override
    public void onCreateSession(EarthquakeStreamServiceResult result) {
        SearchActivityContext searchActivityContext = getAppActivityContext();
        // While an update prompt is on screen the flag is false, and the whole session result is
        // ignored.
        if (searchActivityContext.acceptsUpdatePrompt()) {
            super.onCreateSession(result);

            // An existing filter result takes priority over the raw session list, so the user's
            // search isn't replaced by the unfiltered stream.
            if (searchActivityContext.hasFilterTaskResult()) {
                onCompleteFilterTask(searchActivityContext.getFilterTaskResult());
            } else {
                ArrayList<EarthquakeModel> earthquakes = result.getEarthquakes();
                mContentLoadingProgressBar.setVisibility(View.GONE);
                earthquakeListFragmentContext.setEarthquakes(earthquakes);
                earthquakeListFragmentContext.setOngoing(false);
                earthquakeListFragment.onNotifyUpdate();
            }
        }
    }

    /* EarthquakeStreamActivity */

    @Override
    public void onUpdateSession(EarthquakeStreamServiceResult result) {
        SearchActivityContext searchActivityContext = getAppActivityContext();
        // Each update overwrites the pending result, even while a prompt is already showing, so
        // the prompt's action always applies the newest one.
        searchActivityContext.setPendingResult(result);

        // Only one prompt is shown at a time. The flag stays false until the prompt is gone.
        if (searchActivityContext.acceptsUpdatePrompt()) {
            createSnackBar(R.string.new_data_available, R.string.show, view -> {
                // The action first reopens the prompt flag. It then hands the latest pending
                // result to the base class and refilters, so the new data passes through the
                // current search settings.
                searchActivityContext.setAcceptsUpdatePrompt(true);
                EarthquakeStreamServiceResult pendingResult = searchActivityContext.getPendingResult();
                super.onUpdateSession(pendingResult);
                // Apply the filters
                onExecuteFilterTask();
            }).addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    searchActivityContext.setAcceptsUpdatePrompt(true);
                }
            });
            // Cleared once the snackbar is built; the action or the dismissal callback sets it
            // back.
            searchActivityContext.setAcceptsUpdatePrompt(false);
        }
    }

    /* EarthquakeStreamActivity */

    @Override
    public void onErrorSession(EarthquakeStreamServiceResult result) {
        // The error is applied only when the list has nothing to show, so earlier results stay
        // visible after a failed session.
        if (earthquakeListFragmentContext == null ||
                !earthquakeListFragmentContext.hasData()) {
            super.onErrorSession(result);
            ArrayList<EarthquakeModel> earthquakes = result.getEarthquakes();
            earthquakeListFragmentContext.setEarthquakes(earthquakes);
            earthquakeListFragmentContext.setOngoing(false);
            earthquakeListFragment.onNotifyUpdate();
        }
    }

    /* SearchActivityFdsnTaskObserver */

    @Override
    public void onCreateFdsnTask() {
        Log.d(SearchActivity.class.getSimpleName(), "onCreateFdsnTask...");
        // The list is marked as loading until onErrorFdsnTask or onCompleteFdsnTask clears the
        // flag.
        mContentLoadingProgressBar.setVisibility(View.VISIBLE);
        earthquakeListFragmentContext.setOngoing(true);
        earthquakeListFragment.onNotifyUpdate();
    }

    /* SearchActivityFdsnTaskObserver */

    @Override
    public void onErrorFdsnSourceTask() {
        Log.d(SearchActivity.class.getSimpleName(), "onErrorFdsnSourceTask...");
        // Only reports the failure. The progress bar and the ongoing flag are left to the other
        // FDSN callbacks.
        createSnackBar(R.string.fdsnws_task_source_failed);
    }

    /* SearchActivityFdsnTaskObserver */

    @Override
    public void onErrorFdsnTask() {
        Log.d(SearchActivity.class.getSimpleName(), "onErrorFdsnTask...");
        mContentLoadingProgressBar.setVisibility(View.GONE);
        earthquakeListFragmentContext.setOngoing(false);
        earthquakeListFragment.onNotifyUpdate();
    }

    /* SearchActivityFdsnTaskObserver */

    @Override
    public void onCompleteFdsnTask(ArrayList<EarthquakeModel> summaries) {
        Log.d(SearchActivity.class.getSimpleName(), "onCompleteFdsnTask...");

        SearchActivityContext searchActivityContext = getAppActivityContext();
        // The fetched list is kept in the activity context as the base for later filter runs and
        // is shown at once. The filter task then applies the query, distance and sort.
        searchActivityContext.setEarthquakes(summaries);
        earthquakeListFragmentContext.setEarthquakes(summaries);
        earthquakeListFragmentContext.setOngoing(false);
        earthquakeListFragment.onNotifyUpdate();
        onExecuteFilterTask();
    }

    /* PopupMenu.OnMenuItemClickListener */

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Log.d(SearchActivity.class.getSimpleName(), "onMenuItemClick...");
        // The id of the picked item becomes the sort choice, and the filter task reorders the
        // list. Returning false leaves the click unconsumed.
        mContentLoadingProgressBar.setVisibility(View.VISIBLE);
        int id = item.getItemId();
        SearchActivityContext searchActivityContext = getAppActivityContext();
        searchActivityContext.setChoiceId(id);
        onExecuteFilterTask();
        return false;
    }

    /* SearchActivityFilterTaskObserver */

    @Override
    public void onCreateFilterTask() {
        Log.d(SearchActivity.class.getSimpleName(), "onCreateFilterTask...");
        mContentLoadingProgressBar.setVisibility(View.VISIBLE);
        earthquakeListFragmentContext.setOngoing(true);
        earthquakeListFragment.onNotifyUpdate();
    }

    /* SearchActivityFilterTaskObserver */

    @Override
    public void onCompleteFilterTask(SearchActivityFilterTaskResult result) {
        Log.d(SearchActivity.class.getSimpleName(), "onCompleteFilterTask...");
        mContentLoadingProgressBar.setVisibility(View.GONE);
        SearchActivityContext searchActivityContext = getAppActivityContext();
        // Keeping the result lets onPostCreate and onCreateSession reapply it later.
        searchActivityContext.setFilterTaskResult(result);
        ArrayList<EarthquakeModel> earthquakes = result.getEarthquakes();
        String query = searchActivityContext.getQuery();
        earthquakeListFragmentContext.setEarthquakes(earthquakes);
        // The query is passed along with the earthquakes so the list can show what it was filtered
        // by; getQuery gives "" rather than null.
        earthquakeListFragmentContext.setQuery(query);
        earthquakeListFragmentContext.setOngoing(false);
        earthquakeListFragment.onNotifyUpdate();
    }

    /**
     * Initialises the activity's state.
     */
    private void onInitialiseState() {
        Log.d(SearchActivity.class.getSimpleName(), "onInitialiseState...");

        // The app threshold is scaled up by 10 because setLowerIntensity divides by 10. A
        // threshold of 2.5 becomes 25 here and is stored again as 2.5.
        final double intensity = getApp().getLowerIntensityThreshold() * 10;
        final long timeMillis = System.currentTimeMillis();
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in an int, so the product
        // does not overflow before it is widened.
        final long fromMillis = timeMillis - (7 * 24 * 60 * 60 * 1000); // Subtract 7 days

        final Calendar fromCalendar = getCalendar(fromMillis);
        final Calendar toCalendar = getCalendar(timeMillis);

        SearchActivityContext searchActivityContext = getAppActivityContext();
        searchActivityContext.setLowerIntensity(intensity);
        searchActivityContext.setFromCalendar(fromCalendar);
        searchActivityContext.setToCalendar(toCalendar);
    }

    /**
     * Executes the {@link SearchActivityFilterTask}.
     */
    private void onExecuteFilterTask() {
        Log.d(SearchActivity.class.getSimpleName(), "onExecuteFilterTask...");

        // The task gets only this activity and reports back through the
        // SearchActivityFilterTaskObserver methods.
        SearchActivityFilterTask task = new SearchActivityFilterTask(this);

        getApp().getAppTaskExecutor().startAsync(task);
    }

    /**
     * Executes the {@link SearchActivityFdsnTask}.
     */
    private void onExecuteFdsnwsTask() {
        Log.d(SearchActivity.class.getSimpleName(), "onExecuteFdsnwsTask...");

        SearchActivityContext searchActivityContext = getAppActivityContext();

        // The current threshold and date range are passed to the builder; the results come back
        // through the SearchActivityFdsnTaskObserver methods.
        double lowerIntensity = searchActivityContext.getLowerIntensity();
        Calendar from = searchActivityContext.getFromCalendar();
        Calendar to = searchActivityContext.getToCalendar();

        SearchActivityFdsnTask task = new SearchActivityFdsnTask.Builder()
                .setAppActivity(this)
                .setLowerIntensity(lowerIntensity)
                .setFrom(from)
                .setTo(to)
                .build();

        getApp().getAppTaskExecutor().startAsync(task);
    }

    /**
     * Called whenever the order-by menu item is selected.
     */
    private void onOrderByItemSelected(View view) {
        Log.d(SearchActivity.class.getSimpleName(), "onOrderByItemSelected...");
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.PopupTheme);
        PopupMenu popup = new PopupMenu(wrapper, view);
        // The menu is shown first. The entry that matches the stored choice resource is then
        // checked, so the popup marks the current sort order.
        popup.getMenuInflater().inflate(R.menu.menu_orderby, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
        Menu menu = popup.getMenu();
        SearchActivityContext searchActivityContext = getAppActivityContext();
        int id = searchActivityContext.getChoiceResourceId();
        if (id == R.string.newer) {
            menu.findItem(R.id.timeDesc).setChecked(true);
        } else if (id == R.string.older) {
            menu.findItem(R.id.timeAsc).setChecked(true);
        } else if (id == R.string.stronger) {
            menu.findItem(R.id.intensityDesc).setChecked(true);
        } else if (id == R.string.lighter) {
            menu.findItem(R.id.intensityAsc).setChecked(true);
        } else if (id == R.string.closer) {
            menu.findItem(R.id.distanceAsc).setChecked(true);
        } else if (id == R.string.farther) {
            menu.findItem(R.id.distanceDesc).setChecked(true);
        } else {
            // Only the six sort resources are expected. Any other stored value fails when the
            // popup opens.
            throw new IllegalArgumentException("Unexpected id: " + id);
        }
    }

    /**
     * Called whenever the lower intensity menu item is selected.
     */
    private void onLowerIntensityItemSelected() {
        Log.d(SearchActivity.class.getSimpleName(), "onLowerIntensityItemSelected...");
        SearchActivityContext searchActivityContext = getAppActivityContext();
        // The stored magnitude is scaled up by 10 for the dialog, the reverse of the division in
        // setLowerIntensity. Example: 2.5 is shown as 25.
        double intensity = searchActivityContext.getLowerIntensity() * 10;
        new DialogIntensity
                .Builder(this)
                .setTitle(getString(R.string.intensity))
                .setMessage(getString(R.string.lower_magnitude_for_events))
                .setValue(intensity)
                .build();
    }

    /**
     * Called whenever the from menu item is selected.
     */
    private void onFromItemSelected() {
        Log.d(SearchActivity.class.getSimpleName(), "onFromItemSelected...");
        SearchActivityContext searchActivityContext = getAppActivityContext();
        Calendar calendar = searchActivityContext.getFromCalendar();
        // The stored from-calendar is passed as the initial date. The result returns through
        // onFrom, which validates it against the end date.
        new DialogDatePicker
                .Builder(this)
                .setFrom(true)
                .setCalendar(calendar)
                .build();
    }

    /**
     * Called whenever the to menu item is selected.
     */
    private void onToItemSelected() {
        Log.d(SearchActivity.class.getSimpleName(), "onToItemSelected...");
        SearchActivityContext searchActivityContext = getAppActivityContext();
        Calendar calendar = searchActivityContext.getToCalendar();
        // The result returns through onTo, which rejects an end before the start.
        new DialogDatePicker
                .Builder(this)
                .setFrom(false)
                .setCalendar(calendar)
                .build();
    }

    /**
     * Called whenever the distance menu item is selected.
     */
    private void onDistanceItemSelected() {
        Log.d(SearchActivity.class.getSimpleName(), "onDistanceItemSelected...");
        SearchActivityContext searchActivityContext = getAppActivityContext();
        // Starts from the stored maximum distance, which is 0 until onDistance sets one.
        double value = searchActivityContext.getMaxDistance();
        new DialogDistance
                .Builder(this)
                .setTitle(getString(R.string.distance_title))
                .setMessage(getString(R.string.distance_description))
                .setValue(value)
                .build();
    }

    /**
     * Called whenever the banner menu item is selected.
     */
    private void onBannerItemSelected() {
        Log.d(SearchActivity.class.getSimpleName(), "onBannerItemSelected...");
        // Hides the banner now and clears the app flag, so onInitialiseView keeps it hidden on
        // later starts.
        mCardView.setVisibility(View.GONE);
        getApp().setInfoSearchBanner(false);
    }

    /**
     * Creates a {@link Calendar} for the given date in milliseconds.
     *
     * @param timeMillis the specified date to create a {@link Calendar}.
     * @return a new {@link Calendar}.
     */
    private Calendar getCalendar(long timeMillis) {
        // Uses the default time zone and locale, then sets the given instant.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar;
    }
}
