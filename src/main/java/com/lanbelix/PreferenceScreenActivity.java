/*
 * Hosts one settings screen under a toolbar. On a fresh start, onCreate reads the integer "code"
 * extra and adds the fragment that getFragmentFromCode picks into R.id.fragmentView. When the
 * activity is recreated from saved state it adds nothing and leaves the fragment manager's
 * restored state in place. onInitialiseView titles the toolbar from the "title" extra and shows
 * the up arrow, and pressing that arrow finishes the activity.
 */
package com.lanbelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.MaterialToolbar;
import com.lanbelix.common.core.AppActivity;

public class PreferenceScreenActivity extends AppActivity {

    // com.lanbelix.common.core.AppActivity.

    @Override
    protected void onActivateNightMode() {
        super.onActivateNightMode();

        // Switches to the dark base theme once the base class has run its own night-mode handling.
        setTheme(R.style.ThemeBaseDark);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);

        Intent intent = getIntent();
        // Is -1 when the extra is absent, which getFragmentFromCode sends to its default branch,
        // the notification screen.
        int code = intent.getIntExtra("code", -1);

        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragmentView);
        } else {
            Fragment fragment = getFragmentFromCode(code);
            // Runs only when there is no saved state, so recreating the activity does not stack a
            // second fragment over the restored one.
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentView, fragment).commit();
        }
    }

    @Override
    protected void onInitialiseView(Bundle bundle) {
        super.onInitialiseView(bundle);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        // The toolbar was made the action bar on the line above, so this is not null; presses on
        // the arrow arrive as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // android.app.Activity.

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Auxiliary methods.

    protected Fragment getFragmentFromCode(int code) {
         // Codes 0, 1 and 2 select the data-and-update, interface and behaviour screens, and every
         // other value falls to the notification screen.
         switch (code) {
             case 0: {
                 return PreferenceScreenFragmentFactory.create(PreferenceScreenFragmentFactory.TYPE_DATA_AND_UPDATE);
             }
             case 1: {
                 return PreferenceScreenFragmentFactory.create(PreferenceScreenFragmentFactory.TYPE_INTERFACE);
             }
             case 2: {
                 return PreferenceScreenFragmentFactory.create(PreferenceScreenFragmentFactory.TYPE_BEHAVIOUR);
             }
             default: {
                 return PreferenceScreenFragmentFactory.create(PreferenceScreenFragmentFactory.TYPE_NOTIFICATION);
             }
         }
    }
}
