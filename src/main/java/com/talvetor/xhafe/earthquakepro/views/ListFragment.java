/*
 * Lists earthquakes in a RecyclerView backed by ListAdapter, with a floating button that scrolls
 * back to the top. onAttach requires the host to implement OnInteraction, and onCreateView hands
 * that callback to the adapter so item clicks reach the host. The package-private refresh,
 * setSearchStatus and getAdapter methods all go through mAdapter, so they only work after
 * onCreateView has built it. Because the instance is retained, mValues survives configuration
 * changes, and each new view gets a fresh adapter over that same list.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.ListAdapter;
import com.talvetor.xhafe.earthquakepro.models.Earthquake;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class ListFragment extends Fragment {

    private ArrayList<Earthquake> mValues = new ArrayList<>();
    private ListAdapter mAdapter;
    private RecyclerView recyclerView;
    private OnInteraction onInteraction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate then runs once across rotations while onCreateView runs again, rebuilding
        // mAdapter on the kept mValues.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Fails fast when the host cannot receive item clicks.
        if (context instanceof OnInteraction) {
            this.onInteraction = (OnInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnInteraction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment holds no reference to a detached host.
        this.onInteraction = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(v -> {
            scrollTop();
        });

        Context context = getContext();

        // Built here rather than in onCreate, so a null mAdapter before the first view makes
        // refresh throw.
        mAdapter = new ListAdapter(context, mValues, onInteraction);

        recyclerView = view.findViewById(R.id.list);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The RecyclerView's own size may change with its contents.
        recyclerView.setHasFixedSize(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Hidden while the first row is visible and shown once it scrolls away; until the
                // first scroll event the button keeps its layout visibility.
                if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                    fab.hide();
                } else {
                    fab.show();
                }

            }
        });

        recyclerView.setAdapter(mAdapter);

        return view;
    }

    private void scrollTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Hands the earthquakes to the adapter's add.
     */
    void refresh(final ArrayList<Earthquake> earthquakes) {
        mAdapter.add(earthquakes);
    }

    void refresh(final ArrayList<Earthquake> earthquakes, final String searchTerm) {
        // The query is set before add, so the adapter already holds the term when it receives the
        // results.
        mAdapter.setSearchQuery(searchTerm);
        mAdapter.add(earthquakes);
    }

    /**
     * Turns on search mode and redraws every row.
     */
    void setSearchStatus() {
        mAdapter.setIsSearch(true);
        mAdapter.notifyDataSetChanged();
    }

    ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Host callbacks, given the earthquake or position plus the row view for shared transitions.
     */
    public interface OnInteraction {

        void onListItemClick(final Earthquake earthquake, final View sharedView);

        void onListItemLongClick(final int position, final View sharedView);
    }
}
