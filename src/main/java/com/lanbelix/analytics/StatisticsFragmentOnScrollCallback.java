/*
 * Scroll listener that, on every scroll of the statistics list, recolours the status bar from the
 * section tag of the list's first attached child. It also shows the floating action button only
 * once the first item has scrolled out of view. On each call it reads the fragment's activity,
 * observer, layout manager and button.
 */
package com.lanbelix.analytics;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanbelix.R;

public class StatisticsFragmentOnScrollCallback extends RecyclerView.OnScrollListener {
    protected final StatisticsFragment statisticsFragment;

    public StatisticsFragmentOnScrollCallback(final StatisticsFragment statisticsFragment) {
        this.statisticsFragment = statisticsFragment;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        final FragmentActivity activity = statisticsFragment.getActivity();
        final View view = recyclerView.getChildAt(0);
        // Each row must carry an Integer tag, and an empty list or an untagged child makes this
        // line throw. For example, tag 4 gives lightGreenPrimary, while tag 1 or 7 keeps
        // bluePrimary.
        final int index = (Integer) view.getTag();
        int statusBarColor = ContextCompat.getColor(activity, R.color.bluePrimary);

        if (2 == index || 3 == index) {
            statusBarColor = ContextCompat.getColor(activity, R.color.orangePrimary);
        } else if (4 == index || 5 == index) {
            statusBarColor = ContextCompat.getColor(activity, R.color.lightGreenPrimary);
        } else if (6 == index) {
            statusBarColor = ContextCompat.getColor(activity, R.color.cyanPrimary);
        }

        statisticsFragment.getStatisticsFragmentObserver().onUpdateColor(statusBarColor, statusBarColor);

        final int firstItem = statisticsFragment.getLinearLayoutManager().findFirstVisibleItemPosition();
        final FloatingActionButton floatingActionButton = statisticsFragment.getFloatingActionButton();

        // If position 0 is still visible, the top of the list is on screen, so the button is
        // hidden.
        if (firstItem == 0) {
            floatingActionButton.hide();
        } else {
            floatingActionButton.show();
        }
    }
}
