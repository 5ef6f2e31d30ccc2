/*
 * Shows the earthquake list in a RecyclerView whose rows come from EarthquakeListFragmentAdapter,
 * using data held in an EarthquakeListFragmentContext. newInstance stores that context as a bundle
 * in the fragment's arguments, and getAppFragmentContext narrows the base context to this
 * subclass. The fragment, the adapter and the view holders all read the same context. The scroll
 * position is kept in that context while the view is rebuilt: onCreateView restores it into a new
 * LinearLayoutManager and onDestroyView saves it back. A floating button scrolls to the top and is
 * hidden while the first row is visible, and onNotifyUpdate redraws every row after the context's
 * data changes.
 */
package com.lanbelix;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanbelix.common.core.AppFragment;
import com.lanbelix.common.core.RecyclerViewOnScrollCallback;
import com.lanbelix.common.core.RecyclerViewOnScrollCallbackObserver;

/**
 * A UI Fragment for Earthquake list.
 */
public final class EarthquakeListFragment extends AppFragment implements
        View.OnClickListener,
        RecyclerViewOnScrollCallbackObserver {

    /**
     * Set in onCreateView; onClick and onScroll rely on the view having been created first.
     */
    private FloatingActionButton goToTopButton;
    private RecyclerView recyclerView;

    private LinearLayoutManager linearLayoutManager;
    /**
     * Created in onAttach, before onCreateView needs it, so every view built while the fragment
     * stays attached gets the same adapter.
     */
    private EarthquakeListFragmentAdapter adapter;

    /**
     * Instance creation method.
     *
     * @param context the AppFragmentContext object.
     * @return EarthquakeListFragment instance
     */
    public static EarthquakeListFragment newInstance(EarthquakeListFragmentContext context) {

        Bundle bundle = context.toBundle();
        EarthquakeListFragment fragment = new EarthquakeListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public EarthquakeListFragmentContext getAppFragmentContext() {
        // The cast holds only when the fragment was created through newInstance with an
        // EarthquakeListFragmentContext.
        return (EarthquakeListFragmentContext) super.getAppFragmentContext();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The adapter keeps this fragment so that it and its holders can read the fragment's
        // context later.
        adapter = new EarthquakeListFragmentAdapter(this);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_earthquake_list, container, false);

        EarthquakeListFragmentContext fragmentContext = getAppFragmentContext();

        linearLayoutManager = new LinearLayoutManager(v.getContext());
        // The saved state is null until onDestroyView has stored one, which happens only after an
        // earlier view of this fragment was torn down.
        linearLayoutManager.onRestoreInstanceState(fragmentContext.getLayoutManagerState());

        goToTopButton = v.findViewById(R.id.goToTopFab);
        goToTopButton.setOnClickListener(this);

        recyclerView = v.findViewById(R.id.earthquakesRecycleView);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
        // Passes this fragment as the observer, which is how onScroll is driven.
        recyclerView.addOnScrollListener(new RecyclerViewOnScrollCallback(this));
        return v;
    }

    @Override
    public void onDestroyView() {

        // Save RecycleView state
        Parcelable state = linearLayoutManager.onSaveInstanceState();
        // Stored in the shared context rather than in the savedInstanceState bundle, so the next
        // onCreateView of this fragment instance can restore the scroll position.
        getAppFragmentContext().setLayoutManagerState(state);

        super.onDestroyView();
    }

    /*******************************************
     ***********  ClickListener CALLBACK
     *******************************************/
    @Override
    public void onClick(View v) {
        // Scroll to top
        recyclerView.smoothScrollToPosition(0);
    }

    /*******************************************
     ***********  ScrollListener CALLBACK
     *******************************************/
    @Override
    public void onScroll() {
        // Position 0 is the header or empty-state row, so the button appears as soon as that row
        // scrolls off screen.
        if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
            goToTopButton.hide();
        } else {
            goToTopButton.show();
        }
    }

    public void onNotifyUpdate() {
        Log.d("EarthquakeListFragment", "onNotifyUpdate...");
        // A full refresh is needed because row types depend on the context's loading flag, data
        // and query, not only on the list contents; it makes RecyclerView ask again for
        // getItemCount and getItemViewType.
        adapter.notifyDataSetChanged();
    }
}
