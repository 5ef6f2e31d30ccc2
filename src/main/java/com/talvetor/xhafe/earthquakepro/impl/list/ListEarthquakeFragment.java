/*
 * Fragment that hosts a RecyclerView backed by ListEarthquakeAdapter, with a floating button that
 * scrolls back to the top. The host context must implement OnInteraction, and the adapter forwards
 * row clicks to it. The adapter and layout manager are built in onAttach, so getAdapter can be
 * used once the fragment is attached, even before its view exists. The scroll listener hides the
 * button while the first row is visible.
 */
package com.talvetor.xhafe.earthquakepro.impl.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almeto.common.impl.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ListEarthquakeFragment extends Fragment {

    private OnInteraction onInteraction;

    private RecyclerView recyclerView;

    private ListEarthquakeAdapter mAdapter;

    private LinearLayoutManager mLinearLayoutManager;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Enforces the host contract at attach time, so a missing interface fails immediately
        // instead of at the first click.
        if (!(context instanceof OnInteraction))
            throw new RuntimeException(context + " must implement OnInteraction");

        this.onInteraction = (OnInteraction) context;
        // The adapter receives the same listener, keeps its own reference to it and reads item
        // data from it, so outside code fills it through getAdapter().
        this.mAdapter = new ListEarthquakeAdapter(context, onInteraction);
        this.mLinearLayoutManager = new LinearLayoutManager(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.onInteraction = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list, container, false);

        final FloatingActionButton fabView = view.findViewById(R.id.fab);
        fabView.setOnClickListener(v -> scrollTop());

        recyclerView = view.findViewById(R.id.list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        // Row heights vary, for example when the distance line is hidden, so the list is not
        // treated as fixed-size.
        recyclerView.setHasFixedSize(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Position 0 is the header row, so the button appears only after the user scrolls
                // past it.
                if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0)
                    fabView.hide();
                else
                    fabView.show();
            }
        });
        recyclerView.setAdapter(mAdapter);

        return view;
    }

    private void scrollTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    public ListEarthquakeAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Long clicks pass the index into the adapter's values list, with the header already
     * subtracted, not the adapter position.
     */
    public interface OnInteraction {
        void onListItemClick(final Earthquake earthquake, View view);

        void onListItemLongClick(final int position, View view);
    }

}
