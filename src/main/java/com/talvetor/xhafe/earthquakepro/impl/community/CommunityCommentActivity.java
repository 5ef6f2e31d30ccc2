/*
 * Hosts the comment list for one earthquake, passed in the launching intent, inside a
 * pull-to-refresh layout. It picks a theme from night mode or the event's magnitude. It then
 * either reuses the fragment restored under the tag "fragment" or creates one for the event, and
 * forwards refresh gestures to that fragment.
 */
package com.talvetor.xhafe.earthquakepro.impl.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.R;
import com.google.android.material.appbar.MaterialToolbar;

public class CommunityCommentActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CommunityCommentFragment mCommunityCommentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Earthquake mEarthquake = (Earthquake) intent.getSerializableExtra("com.talvetor.xhafe.earthquakepro.INTENT_EVENT");

        // Without an event nothing can be shown, so the activity closes before inflating its
        // layout.
        if (mEarthquake == null) {
            finish();
            return;
        }

        // The theme must be set before setContentView to take effect.
        if (SharedPreferenceManager.getInstance(this).isNightModeEnabled()) {
            setTheme(R.style.ThemeBaseDark);
        } else {
            setTheme(mEarthquake.getThemeResourceFromMagnitude());
        }

        setContentView(R.layout.activity_comment);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // After recreation the framework restores the fragment under its tag, so it is looked up
        // instead of creating a second one.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            mCommunityCommentFragment = (CommunityCommentFragment) fragmentManager.findFragmentByTag("fragment");
        } else {
            mCommunityCommentFragment = CommunityCommentFragment.newInstance(mEarthquake);
        }

        if (mCommunityCommentFragment != null && !mCommunityCommentFragment
                .isInLayout()) {
            // Placed in R.id.fragmentView with the same tag the lookup above uses.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentView, mCommunityCommentFragment, "fragment")
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for any item.
        return true;
    }

    @Override
    public void onRefresh() {
        if (mCommunityCommentFragment != null) {
            mCommunityCommentFragment.reloadComments();
        }
        if (mSwipeRefreshLayout != null) {
            // The spinner is stopped right away rather than when the reload finishes.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
