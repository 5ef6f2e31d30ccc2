/*
 * Displays comments for one earthquake passed as a serializable intent extra, hosting a
 * CommentFragment in R.id.fragmentView. The activity theme follows night mode or the event's
 * magnitude. Pulling to refresh asks the fragment to reload its comments, and recreation reuses
 * the fragment the FragmentManager restored under the tag "fragment".
 */
package com.talvetor.xhafe.earthquakepro.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.fragments.CommentFragment;
import com.google.android.material.appbar.MaterialToolbar;

public class CommentActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private CommentFragment mCommentFragment;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Earthquake earthquake = (Earthquake) getIntent().getSerializableExtra("com.talvetor.xhafe.earthquakepro.INTENT_EVENT");
        // Without the event there is nothing to show, so the activity finishes before inflating
        // any layout.
        if (earthquake == null) {
            finish();
            return;
        }

        boolean isNightModeEnabled = SharedPreferenceManager.getInstance(this).isNightModeEnabled();
        if (isNightModeEnabled) {
            setTheme(R.style.ThemeBaseDark);
        } else {
            // The theme must be set before setContentView to take effect.
            setTheme(earthquake.getThemeResourceFromMagnitude());
        }
        setContentView(R.layout.activity_comment);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        mSwipeRefreshLayout.setOnRefreshListener(this);

        if (savedInstanceState != null) {
            // On recreation the FragmentManager has already restored the fragment, so it is looked
            // up by the tag used in the transaction below instead of creating a second one.
            mCommentFragment = (CommentFragment) getSupportFragmentManager().findFragmentByTag("fragment");
        } else {
            mCommentFragment = CommentFragment.newInstance(earthquake);
        }

        if (mCommentFragment != null && !mCommentFragment.isInLayout()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentView, mCommentFragment, "fragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onRefresh() {
        if (mCommentFragment != null) {
            mCommentFragment.reloadComments();
        }
        if (mSwipeRefreshLayout != null) {
            // The indicator is switched off right after reloadComments returns, not when a reload
            // finishes.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
