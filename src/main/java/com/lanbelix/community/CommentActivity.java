/*
 * Hosts a CommentFragment for the earthquake passed in the launching intent, inside a
 * swipe-to-refresh layout. In day mode the theme is picked from that earthquake's magnitude; in
 * night mode a fixed dark theme is used. Pulling to refresh calls the fragment's
 * onInteractionsUpdate.
 */
package com.lanbelix.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.lanbelix.R;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.EarthquakeModel;

public class CommentActivity extends AppActivity implements SwipeRefreshLayout.OnRefreshListener {

    protected CommentFragment commentFragment;
    protected SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onDayModeEnabled() {
        super.onDayModeEnabled();
        Intent intent = this.getIntent();
        // The theme depends on the intent's earthquake, so the intent must carry an
        // EarthquakeModel that fromIntent can read.
        EarthquakeModel earthquakeModel = EarthquakeModel.fromIntent(intent);
        this.setTheme(earthquakeModel.getThemeResourceFromMagnitude());
    }

    @Override
    protected void onNightModeEnabled() {
        super.onNightModeEnabled();
        this.setTheme(R.style.ThemeBaseDark);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_comment);
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up in fragmentView instead of a second one being built.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            this.commentFragment = (CommentFragment) fragmentManager.findFragmentById(R.id.fragmentView);
        } else {
            EarthquakeModel earthquakeModel = EarthquakeModel.fromIntent(this.getIntent());
            this.commentFragment = CommentFragment.newInstance(earthquakeModel);
        }
        // isInLayout is true only for fragments inflated from a layout tag; a fragment added by a
        // transaction, new or restored, is put in place with replace.
        if (!this.commentFragment.isInLayout()) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragmentView, this.commentFragment).commit();
        }
    }

    @Override
    protected void onInitialiseView(Bundle savedInstanceState) {
        super.onInitialiseView(savedInstanceState);
        MaterialToolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.swipeRefreshLayout = this.findViewById(R.id.swipeRefreshLayout);
        this.swipeRefreshLayout.setColorSchemeColors(this.getResources().getColor(R.color.colorSecondary));
        this.swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            this.onBackItemSelected();
        }
        return true;
    }

    @Override
    public void onRefresh() {
        this.commentFragment.onInteractionsUpdate();
        // The spinner stops as soon as onInteractionsUpdate returns, not when any work it starts
        // has finished.
        this.swipeRefreshLayout.setRefreshing(false);
    }
}
