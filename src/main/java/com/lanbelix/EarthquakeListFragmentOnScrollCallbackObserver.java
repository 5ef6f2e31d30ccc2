/*
 * Supplies the earthquake list scroll callback with the layout manager and floating action button
 * it reads on every scroll.
 */
package com.lanbelix;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public interface EarthquakeListFragmentOnScrollCallbackObserver {

    LinearLayoutManager getLinearLayoutManager();
    FloatingActionButton getFloatingActionButton();
}
