/*
 * Shows a web page for a URL carried by the launching intent, inside a fragment under a toolbar.
 * Both the first launch (onCreate) and a later intent delivered to the running activity
 * (onNewIntent) turn the intent into a TsunamiModel and hand it to onCreateFragment, which swaps a
 * new web fragment into the container. The toolbar's home button shows a close icon and routes to
 * onBackItemSelected.
 */
package com.lanbelix;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.google.android.material.appbar.MaterialToolbar;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.ResourceManager;
import com.lanbelix.common.web.WebFragment;
import com.lanbelix.common.web.WebFragmentContext;

public final class TsunamiActivity extends AppActivity {
    //<editor-fold desc="Lifecycle">
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the new intent has no extras the model is null, so the page already on screen
        // stays.
        TsunamiModel model = TsunamiModel.fromIntent(intent);
        onCreateFragment(model);
    }

    @Override
    protected void onActivateNightMode() {
        super.onActivateNightMode();
        setTheme(R.style.ThemeBaseDark);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialise the view
        setContentView(R.layout.activity_with_fragment);

        // Create the fragment
        onCreateFragment(TsunamiModel.fromIntent(getIntent()));
    }

    @Override
    protected void onInitialiseView(@Nullable Bundle savedInstanceState) {
        super.onInitialiseView(savedInstanceState);

        // Create the toolbar
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Customise the toolbar/action bar
        Drawable drawable = ResourceManager.getDrawable(this, R.attr.icClose);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // support action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(drawable);
    }
    //</editor-fold>

    //<editor-fold desc="Events">
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The call still falls through to the superclass handler after onBackItemSelected.
            onBackItemSelected();
        }
        return super.onOptionsItemSelected(item);
    }
    //</editor-fold>

    //<editor-fold desc="Functions">
    public void onCreateFragment(@Nullable TsunamiModel model) {
        // A null model means the intent had no extras; the method then does nothing.
        if (model == null) {
            return;
        }
        WebFragmentContext webFragmentContext = new WebFragmentContext(model);
        // The cast holds only while the factory returns a WebFragment for TYPE_TSUNAMI.
        WebFragment webFragment = (WebFragment) FragmentFactory.create(FragmentFactory.TYPE_TSUNAMI, webFragmentContext);
        // replace removes any fragment already in fragmentView, so repeated intents do not stack
        // pages. commitNow attaches the fragment before this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentView, webFragment).commitNow();
    }
    //</editor-fold>
}
