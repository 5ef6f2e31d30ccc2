/*
 * Shows a single preference fragment chosen by the intent's integer "code" extra, under a toolbar
 * titled by its "title" extra. The toolbar's up button finishes the activity.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.SharedPreferenceManager;
import com.google.android.material.appbar.MaterialToolbar;

public class PreferenceScreenActivity extends AppCompatActivity {
    private static final String FRAGMENT_NAME = "fragment";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SharedPreferenceManager manager = SharedPreferenceManager.getInstance(this);
        if (manager.isNightModeEnabled())
            setTheme(R.style.ThemeBaseDark);
        setContentView(R.layout.activity_preference_screen);
        Intent intent = getIntent();
        // A missing code reads as -1, which falls to the default case and shows the notification
        // fragment.
        int code = intent.getIntExtra("code", -1);
        String title = intent.getStringExtra("title");
        MaterialToolbar topAppBar = findViewById(R.id.toolbar);
        topAppBar.setTitle(title);
        setSupportActionBar(topAppBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // After recreation, the fragment manager restores the tagged fragment itself, so a new one
        // is added only on first creation to avoid two copies.
        if (bundle != null)
            getSupportFragmentManager().findFragmentByTag(FRAGMENT_NAME);
        else {
            Fragment fragment = getFragmentFromCode(code);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment,
                    fragment, FRAGMENT_NAME).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    private Fragment getFragmentFromCode(int code) {
        // Codes 0 to 8 pick the matching screen; any other value gives the notification fragment.
        switch (code) {
            case 0:
                return new UnitsPreferenceFragment();
            case 1:
                return new DataUpdatingPreferenceFragment();
            case 2:
                return new InterfacePreferenceFragment();
            case 3:
                return new SearchPreferenceFragment();
            case 4:
                return new ListPreferenceFragment();
            case 5:
                return new MapPreferenceFragment();
            case 6:
                return new GraphPreferenceFragment();
            case 7:
                return new ChatPreferenceFragment();
            case 8:
                return new SeismographPreferenceFragment();
            default:
                return new NotificationPreferenceFragment();
        }
    }
}
