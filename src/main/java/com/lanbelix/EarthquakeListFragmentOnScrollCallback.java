/*
 * Shows the earthquake list's floating action button whenever the list is scrolled away from the
 * top, and hides it once the first item is visible again. On each scroll event it fetches the
 * fragment's current layout manager and button instead of keeping its own references to them.
 */
package com.lanbelix;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class EarthquakeListFragmentOnScrollCallback extends RecyclerView.OnScrollListener {

    final EarthquakeListFragment earthquakeListFragment;

    public EarthquakeListFragmentOnScrollCallback(EarthquakeListFragment earthquakeListFragment) {
        this.earthquakeListFragment = earthquakeListFragment;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

        super.onScrolled(recyclerView, dx, dy);

        LinearLayoutManager linearLayoutManager = earthquakeListFragment.getLinearLayoutManager();
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

        // shows or hides fab
        FloatingActionButton floatingActionButton = earthquakeListFragment.getFloatingActionButton();
        // findFirstVisibleItemPosition returns 0 only while the first item is at least partly
        // visible; an empty list gives -1 (NO_POSITION), which shows the button.
        if (firstVisibleItem == 0) {
            floatingActionButton.hide();
        } else {
            floatingActionButton.show();
        }
    }
}
