/*
 * Hosts one comment fragment and drives its navigation through CommentFragmentContext objects that
 * link back to earlier states. The activity keeps the current context. On first start it builds
 * that context from the launching intent's earthquake, and after recreation it restores it from
 * saved state. Whenever the context changes (drilling into a comment through onUpdateContext,
 * going back, or pull-to-refresh), the fragment is replaced synchronously with one built from the
 * new context. In light mode the theme follows the earthquake's intensity, while night mode uses
 * one fixed dark theme.
 */
package com.lanbelix;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.ResourceManager;

public final class CommentActivity extends AppActivity
        implements SwipeRefreshLayout.OnRefreshListener, CommentFragmentObserver {

    /*
     *
     * Application state arguments key declarations
     *
     * */

    private static final String STATE_FRAGMENT_CONTEXT =
            "STATE_FRAGMENT_CONTEXT";

    /**
     * Read lazily from the launching intent by getEarthquake and cached after the first call.
     */
    private EarthquakeModel earthquake;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The context the current fragment was built from; it is set in onInitialiseView, which must
     * run before back or refresh can be handled.
     */
    private CommentFragmentContext commentFragmentContext = null;

    /*
     *
     * Getters and setters
     *
     * */

    private EarthquakeModel getEarthquake() {

        if (earthquake == null)
            earthquake = EarthquakeModel.fromIntent(getIntent());

        return earthquake;
    }

    /*
     *
     * State, theme and navigation methods
     *
     * */

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saving the current context here lets onInitialiseView pick it up again instead of
        // starting from the root context.
        outState.putSerializable(STATE_FRAGMENT_CONTEXT,
                commentFragmentContext);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivateLightMode() {

        super.onActivateLightMode();

        EarthquakeModel earthquake = getEarthquake();

        // Light mode themes the screen by intensity, which is why the earthquake has to be read
        // from the intent this early.
        setTheme(ResourceManager.getThemeStyleFromIntensity(earthquake.getIntensity()));
    }

    @Override
    protected void onActivateNightMode() {

        super.onActivateNightMode();

        setTheme(R.style.ThemeBaseDark);
    }

    @Override
    public void onBackPressed() {

        // For example, after opening a comment's replies, back returns to the parent list; only
        // once the root context is reached does the default behaviour run.
        if (commentFragmentContext.hasPreviousState()) {

            commentFragmentContext = commentFragmentContext.getPreviousState();

            // The enter and exit animations are the reverse of forward navigation, so going back
            // slides the other way.
            int enter = R.anim.slide_in_inv;
            int exit = R.anim.slide_out_inv;
            int popEnter = R.anim.slide_in;
            int popExit = R.anim.slide_out;

            onCreateFragment(commentFragmentContext,
                    enter, exit, popEnter, popExit);

            return;
        }

        super.onBackPressed();
    }

    /*
     *
     * Initialisation override methods and callbacks
     *
     * */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment);
    }

    @Override
    protected void onInitialiseView(Bundle savedInstanceState) {

        super.onInitialiseView(savedInstanceState);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        int color = getResources().getColor(R.color.colorSecondary);
        int[] colorScheme = new int[]{color};

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(colorScheme);
        swipeRefreshLayout.setOnRefreshListener(this);

        // A fresh start builds the root context from the earthquake; a recreated activity reuses
        // the saved context, keeping the user on the same thread.
        if (savedInstanceState == null) {

            EarthquakeModel earthquake = getEarthquake();
            commentFragmentContext = new CommentFragmentContext(earthquake);

        } else {

            commentFragmentContext = (CommentFragmentContext)
                    savedInstanceState.getSerializable(STATE_FRAGMENT_CONTEXT);
        }

        int enter = R.anim.slide_in;
        int exit = R.anim.slide_out;
        int popEnter = R.anim.slide_in_inv;
        int popExit = R.anim.slide_out_inv;

        // Initialise the right type of fragment for this activity

        onCreateFragment(commentFragmentContext, enter, exit, popEnter, popExit);
    }

    /*
     *
     * Anchor view used for snack bar messages
     *
     * */

    @Override
    public View getSnackBarAnchorView() {
        return findViewById(R.id.messageLayout);
    }

    /*
     *
     * Override option items and callbacks
     *
     * */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Up is routed through onBackPressed so that it steps back through the context chain like
        // the back key does.
        if (id == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    /*
     *
     * Override SwipeRefreshLayout methods and callbacks
     *
     * */

    @Override
    public void onRefresh() {

        Log.d("CommentActivity",
                "onRefresh...");

        // Rebuilding with all animation ids at 0 swaps the content without a slide, and the
        // spinner is stopped straight away because nothing here waits for the load.
        commentFragmentContext = commentFragmentContext.cleanCopy();

        onCreateFragment(commentFragmentContext, 0, 0, 0, 0);
        swipeRefreshLayout.setRefreshing(false);
    }

    /*
     *
     * CommentFragmentObserver callbacks
     *
     * */

    @Override
    public void onUpdateContext(CommentFragmentContext commentFragmentContext) {

        Log.d("CommentActivity",
                "onUpdateContext...");

        // Storing the incoming context makes it the one that back navigation and state saving work
        // from.
        this.commentFragmentContext = commentFragmentContext;

        int enter = R.anim.slide_in;
        int exit = R.anim.slide_out;
        int popEnter = R.anim.slide_in_inv;
        int popExit = R.anim.slide_out_inv;

        onCreateFragment(commentFragmentContext, enter, exit, popEnter, popExit);
    }

    /*
     *
     * Helper methods with fragment
     *
     * */

    private void onCreateFragment(CommentFragmentContext commentFragmentContext,
                                  int enter, int exit, int popEnter, int popExit) {

        Log.d("CommentActivity",
                "onCreateFragment...");

        int fragmentType = FragmentFactory.TYPE_COMMENT;
        CommentFragment fragment = (CommentFragment)
                FragmentFactory.create(fragmentType, commentFragmentContext);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.setCustomAnimations(enter, exit, popEnter, popExit);
        fragmentTransaction.replace(R.id.fragmentView, fragment);
        // The transaction is not added to the back stack, so back navigation is handled by the
        // context chain in onBackPressed; commitNow puts the new fragment in place before this
        // method returns.
        fragmentTransaction.commitNow();
    }
}
