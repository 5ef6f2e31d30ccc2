/*
 * Callback told the list position of the header the user selected.
 */
package com.lanbelix;

public interface PreferenceFragmentAdapterObserver {
    void onSelectHeader(int position);
}
