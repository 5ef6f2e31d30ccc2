/*
 * Hosts the SourcesFragment under a toolbar with an up button. The activity creates a
 * SourcesFragmentContext on first launch, saves it into the instance state bundle and restores it
 * on recreation. As a result, the fragment rebuilt in onCreate gets the same context back.
 */
package com.lanbelix;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.MaterialToolbar;
import com.lanbelix.common.core.AppActivity;

public final class SourcesActivity extends AppActivity
{
    private static final String STATE_FRAGMENT_CONTEXT = "STATE_FRAGMENT_CONTEXT";

    private SourcesFragmentContext sourcesFragmentContext;

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        // The context is stored in serialised form, so it must stay Serializable for the cast on
        // restore to work.
        outState.putSerializable(STATE_FRAGMENT_CONTEXT, sourcesFragmentContext);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivateNightMode()
    {
        super.onActivateNightMode();
        // Applies the dark settings theme after the superclass has switched to night mode.
        setTheme(R.style.ThemeSettingsPageDark);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        if (savedInstanceState == null)
            sourcesFragmentContext = new SourcesFragmentContext();

        else
            sourcesFragmentContext = (SourcesFragmentContext) savedInstanceState
                    .getSerializable(STATE_FRAGMENT_CONTEXT);

        // The factory builds the fragment from the context, and the cast assumes it returns a
        // SourcesFragment for TYPE_SOURCES.
        SourcesFragment sourcesFragment = (SourcesFragment) FragmentFactory
                .create(FragmentFactory.TYPE_SOURCES, sourcesFragmentContext);

        // commitNow adds the fragment synchronously, so it is attached before onCreate returns;
        // replace discards any fragment restored into the same container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentView, sourcesFragment)
                .commitNow();
    }

    @Override
    protected void onInitialiseView(@Nullable Bundle savedInstanceState)
    {
        super.onInitialiseView(savedInstanceState);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // onBackItemSelected handles the up button, and the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
            onBackItemSelected();

        return super.onOptionsItemSelected(item);
    }
}
