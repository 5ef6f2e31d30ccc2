/*
 * Keeps one PreferenceFragmentContext across recreation through the saved-state bundle. It builds
 * the list fragment from that context through FragmentFactory. When the fragment reports a tapped
 * row, it looks up that position's type and title in the same context and starts the screen
 * activity. Because of this, the context is both the fragment's source and the lookup table for
 * taps.
 */
package com.lanbelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.MaterialToolbar;
import com.lanbelix.common.core.AppActivity;

/**
 * Hosts PreferenceFragment, the list of settings sections. A selected section opens in
 * PreferenceScreenActivity.
 */
public final class PreferenceActivity extends AppActivity implements PreferenceFragmentAdapterObserver
{
    private static final String STATE_FRAGMENT_CONTEXT = "STATE_FRAGMENT_CONTEXT";

    /**
     * The position passed to onSelectHeader indexes into this object's arrays.
     */
    private PreferenceFragmentContext preferenceFragmentContext;

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        // Saved before super so it is in the bundle the framework keeps.
        outState.putSerializable(STATE_FRAGMENT_CONTEXT, preferenceFragmentContext);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivateNightMode()
    {
        super.onActivateNightMode();
        // Switches to the dark theme after the base class has handled night mode.
        setTheme(R.style.ThemeBaseDark);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        // A new context on first launch, and the saved one after recreation.
        if (savedInstanceState == null)
            preferenceFragmentContext = new PreferenceFragmentContext();

        else
            preferenceFragmentContext = (PreferenceFragmentContext) savedInstanceState
                    .getSerializable(STATE_FRAGMENT_CONTEXT);

        PreferenceFragment preferenceFragment = (PreferenceFragment) FragmentFactory
                .create(FragmentFactory.TYPE_PREFERENCE, preferenceFragmentContext);

        // replace removes any fragment restored into fragmentView, and commitNow attaches the new
        // one before onCreate returns.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentView, preferenceFragment)
                .commitNow();
    }

    @Override
    protected void onInitialiseView(@Nullable Bundle savedInstanceState)
    {
        super.onInitialiseView(savedInstanceState);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The action bar is set on the line above, so it is present here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // The up arrow goes to onBackItemSelected, and super still receives the item afterwards.
        if (item.getItemId() == android.R.id.home)
            onBackItemSelected();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSelectHeader(int position)
    {
        // PreferenceScreenActivity reads the section type as "code" and the toolbar title as
        // "title".
        Intent intent = new Intent(this, PreferenceScreenActivity.class);
        // The position must be 0 to 3; types and titles are in matching order, so one index picks
        // both.
        intent.putExtra("code", preferenceFragmentContext.getTypes()[position]);
        intent.putExtra("title", getString(preferenceFragmentContext.getTitles()[position]));
        startActivity(intent);
    }
}
