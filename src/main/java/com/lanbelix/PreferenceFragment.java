/*
 * Is built by newInstance from a context packed into its arguments. onCreateView turns each title
 * into a framework Header and shows them in a plain ListView through PreferenceActivityAdapter. A
 * tap on a row is forwarded by its position, and the host maps it back to the same context's
 * arrays.
 */
package com.lanbelix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanbelix.common.core.AppFragment;

import java.util.ArrayList;

/**
 * Lists the settings sections. A tap on a row is passed to the host activity, which must
 * implement {@link PreferenceFragmentAdapterObserver}.
 */
public final class PreferenceFragment extends AppFragment implements AdapterView.OnItemClickListener {

    public static PreferenceFragment newInstance(PreferenceFragmentContext preferenceFragmentContext) {
        Bundle args = preferenceFragmentContext.toBundle();
        PreferenceFragment fragment = new PreferenceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public PreferenceFragmentContext getAppFragmentContext() {
        // The cast assumes the fragment was given a PreferenceFragmentContext.
        return (PreferenceFragmentContext) super.getAppFragmentContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Headers from the framework preference package serve here only as row data for the
        // adapter.
        ArrayList<android.preference.PreferenceActivity.Header> headers = new ArrayList<>();

        // One header per section; it only carries the title.
        for (int title : getAppFragmentContext().getTitles()) {
            android.preference.PreferenceActivity.Header header = new android.preference.PreferenceActivity.Header();
            header.titleRes = title;
            headers.add(header);
        }

        // The list is made in code; nothing is inflated and container is not used.
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(new PreferenceActivityAdapter(inflater.getContext(), R.layout.row_preference, headers));
        listView.setOnItemClickListener(this);
        return listView;
    }

    /**
     * The row position equals the index in titles, because headers were added in that order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((PreferenceFragmentAdapterObserver) getAppActivity()).onSelectHeader(position);
    }
}
