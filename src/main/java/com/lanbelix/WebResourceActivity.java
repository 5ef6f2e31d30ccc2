/*
 * Hosts a web fragment whose page type comes from an int extra in the launching intent. onCreate
 * builds the fragment through FragmentFactory with no context and keeps it in webFragment.
 * onBackPressed uses that field to walk the page's history before closing.
 */
package com.lanbelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.google.android.material.appbar.MaterialToolbar;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.web.WebFragment;

public final class WebResourceActivity extends AppActivity {
    //<editor-fold desc="Native Properties">
    private WebFragment webFragment;
    //</editor-fold>

    //<editor-fold desc="Lifecycle">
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
        Intent intent = getIntent();
        Bundle args = intent.getExtras();
        // The intent must carry extras. getInt returns 0 when the key is missing, and that value
        // goes to the factory as the type.
        int type = args.getInt("com.talvetor.xhafe.earthquakepro.INTENT_KEY");
        this.webFragment = (WebFragment) FragmentFactory.create(type, null);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentView, this.webFragment).commitNow();
    }

    @Override
    protected void onInitialiseView(@Nullable Bundle savedInstanceState) {
        super.onInitialiseView(savedInstanceState);

        // Create the toolbar
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Customise the toolbar/action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
    //</editor-fold>

    //<editor-fold desc="Events">
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackItemSelected();
        }
        // Every item reports handled, so the superclass handler is never reached.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Steps back in the page's history while it has one. Only when none remains does the
        // default back behaviour run.
        if (this.webFragment.canGoBack()) {
            this.webFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
    //</editor-fold>
}
