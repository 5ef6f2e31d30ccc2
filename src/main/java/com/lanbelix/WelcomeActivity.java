/*
 * Runs a two-step first-run flow, a privacy policy page and then a sources page, moved through
 * with the previous and next/done toolbar actions. The step index lives in WelcomeActivityContext.
 * The menu actions change it, and onCreateViewPage reads it, sets the toolbar title and action
 * visibility, and swaps the matching fragment in with slide animations. No page is shown until the
 * options menu exists, since onCreateViewPage needs its items. Moving past the last step starts
 * EarthquakeListActivity and finishes this one.
 */
package com.lanbelix;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.AnimRes;
import androidx.annotation.AnimatorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.MaterialToolbar;
import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.AppFragment;
import com.lanbelix.common.core.AppFragmentContext;
import com.lanbelix.common.web.WebFragment;

public final class WelcomeActivity extends AppActivity {
    //<editor-fold desc="Private Properties">
    private AppFragment appFragment;
    private MaterialToolbar materialToolbar;
    private Menu menu;

    /**
     * Each row is a fragment type and its context, which may be null. Row order is step order, and
     * the context index selects the row.
     */
    private final Object[][] pageMap = {
            { FragmentFactory.TYPE_PRIVACY_POLICY, null },
            { FragmentFactory.TYPE_SOURCES, new SourcesFragmentContext() }
    };
    //</editor-fold>

    //<editor-fold desc="Lifecycle">
    @NonNull
    @Override
    protected WelcomeActivityContext onInitialiseContext() {
        // Returning this subclass is what lets getAppActivityContext cast the stored context.
        return new WelcomeActivityContext();
    }

    @NonNull
    @Override
    public WelcomeActivityContext getAppActivityContext() {
        return (WelcomeActivityContext) super.getAppActivityContext();
    }
    //</editor-fold>

    //<editor-fold desc="Lifecycle">
    @Override
    protected void onActivateNightMode() {
        super.onActivateNightMode();
        setTheme(R.style.ThemeSettingsPageDark);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialise the view
        setContentView(R.layout.activity_with_fragment);
    }

    @Override
    protected void onInitialiseView(@Nullable Bundle savedInstanceState) {
        super.onInitialiseView(savedInstanceState);

        // Create the toolbar
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is kept so that each page can set its own title.
        setSupportActionBar((this.materialToolbar = toolbar));
    }
    //</editor-fold>

    //<editor-fold desc="Lifecycle">
    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.menu_welcome, menu);
        // The menu is stored because onCreateViewPage looks up the action items in it.
        this.menu = menu;

        // Zero animation ids show the page without animation. The page comes from the current
        // index, so a recreated menu rebuilds whichever step is current.
        onCreateViewPage(0, 0, 0, 0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        WelcomeActivityContext context = getAppActivityContext();
        if (id == R.id.action_previous) {
            // Go to the previous step
            context.decreaseIndex();
            // Going back uses the inverted slides. The previous action is hidden on the first
            // page, so this button does not take the index below 0.
            onCreateViewPage(R.anim.slide_in_inv, R.anim.slide_out_inv, R.anim.slide_in, R.anim.slide_out);
        } else if (id == R.id.action_next_or_done) {
            // Go to the next step, or finish the process
            context.increaseIndex();
            // On the last page this moves the index past the end of pageMap, which ends the flow.
            onCreateViewPage(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in_inv, R.anim.slide_out_inv);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only a web fragment has page history to step back through.
        if (this.appFragment instanceof WebFragment) {
            WebFragment fragment = (WebFragment) this.appFragment;
            if (fragment.canGoBack()) {
                fragment.onBackPressed();
                return;
            }
        }
        super.onBackPressed();
    }
    //</editor-fold>

    //<editor-fold desc="Functions">
    private void onCreateViewPage(
            @AnimRes @AnimatorRes int enterAnimation, @AnimRes @AnimatorRes int exitAnimation,
            @AnimRes @AnimatorRes int popEnterAnimation, @AnimRes @AnimatorRes int popExitAnimation
    ) {
        WelcomeActivityContext context = getAppActivityContext();
        int index = context.getIndex();
        // With two rows, pressing Done on the sources page raises the index to 2, which lands
        // here.
        if (index >= this.pageMap.length) {
            // We've reached the end of the welcome sheet
            App.startAppActivity(this, EarthquakeListActivity.class, true);
            finish();
            return;
        }

        // The type is stored boxed in the Object array and unboxed here.
        int page = (int) this.pageMap[index][0];
        AppFragmentContext appFragmentContext = (AppFragmentContext) this.pageMap[index][1];

        MenuItem previousAction = this.menu.findItem(R.id.action_previous);
        MenuItem nextAction = this.menu.findItem(R.id.action_next_or_done);
        // The privacy page hides previous and labels next "accept". The sources page shows both
        // and labels next "done".
        if (page == FragmentFactory.TYPE_PRIVACY_POLICY) {
            previousAction.setVisible(false);

            nextAction.setVisible(true);
            nextAction.setTitle(R.string.accept);

            this.materialToolbar.setTitle(R.string.terms_and_policy);
        } else if (page == FragmentFactory.TYPE_SOURCES) {
            previousAction.setVisible(true);

            nextAction.setVisible(true);
            nextAction.setTitle(R.string.done);

            this.materialToolbar.setTitle(R.string.networks);
        }
        // The fragment is kept so that onBackPressed can check its history.
        this.appFragment = (AppFragment) FragmentFactory.create(page, appFragmentContext);
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(enterAnimation, exitAnimation, popEnterAnimation, popExitAnimation)
                .replace(R.id.fragmentView, this.appFragment)
                .commitNow();
    }
    //</editor-fold>
}
