/*
 * Shows the data sources as a reorderable list with an on/off state for each source. The ordered
 * source array and an active-state map live in the SourcesFragmentContext, and the adapter binds
 * rows from them. SourcesFragmentCallback reorders the array on drag, and onPersistActiveSourceMap
 * saves a single toggle together with the whole active set. The order is saved to the app when a
 * drag ends and again on detach.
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
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppFragment;
import com.lanbelix.common.core.Fdsn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class SourcesFragment extends AppFragment
{
    private SourcesFragmentAdapter adapter;
    private RecyclerView recyclerView;

    @NonNull
    public static SourcesFragment newInstance(@NonNull SourcesFragmentContext sourcesFragmentContext)
    {
        // The context travels to the fragment as its arguments bundle.
        Bundle args = sourcesFragmentContext.toBundle();
        SourcesFragment sourcesFragment = new SourcesFragment();
        sourcesFragment.setArguments(args);

        return sourcesFragment;
    }

    @Override
    public SourcesFragmentContext getAppFragmentContext()
    {
        return (SourcesFragmentContext) super.getAppFragmentContext();
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);

        // Loads the stored priority order into the context on every attach, so the list starts
        // from the saved order; the adapter is created here, before onCreateView needs it.
        String[] priorities = getApp().getSourcePriorities();
        getAppFragmentContext().setSources(priorities);
        adapter = new SourcesFragmentAdapter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_sources, container, false);

        Context context = rootView.getContext();

        SourcesFragmentContext sourcesFragmentContext = getAppFragmentContext();
        Parcelable layoutManagerState = sourcesFragmentContext.getLayoutManagerState();
        String[] sources = sourcesFragmentContext.getSources();

        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Restores the scroll position that onDestroyView stored in the context.
        layoutManager.onRestoreInstanceState(layoutManagerState);

        // Created with no directions; the defaults set below supply them. The callback reorders
        // the array passed to setSources and notifies the adapter of each move.
        SourcesFragmentCallback sourcesFragmentCallback = new SourcesFragmentCallback(0, 0);
        sourcesFragmentCallback.setSourcesFragment(this);
        sourcesFragmentCallback.setAdapter(adapter);
        sourcesFragmentCallback.setSources(sources);

        recyclerView = rootView.findViewById(R.id.recycleView);
        recyclerView.setItemAnimator(defaultItemAnimator);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Rows can be dragged in any direction, and swiping is off, so the callback's onSwiped is
        // not reached.
        sourcesFragmentCallback.setDefaultDragDirs(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        sourcesFragmentCallback.setDefaultSwipeDirs(0);

        new ItemTouchHelper(sourcesFragmentCallback).attachToRecyclerView(recyclerView);

        return rootView;
    }

    /**
     * Builds the active map from the app's stored set: a source is active when its Fdsn source
     * name equals any stored name. For sources [a, b] where only b's name is stored, the map
     * becomes {a=false, b=true}.
     */
    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(rootView, savedInstanceState);

        App app = getApp();
        SourcesFragmentContext sourcesFragmentContext = getAppFragmentContext();
        String[] sources = sourcesFragmentContext.getSources();
        HashMap<String, Boolean> activeSourceMap = sourcesFragmentContext.getActiveSourceMap();
        Set<String> activeSources = app.getSources();

        for (String source : sources)
        {
            boolean active = false;

            for (String activeSource : activeSources)
            {
                if (activeSource.equals(Fdsn.getSourceName(source)))
                {
                    active = true;
                    break;
                }
            }

            activeSourceMap.put(source, active);
        }

        // Rebinds all rows so they show the states just computed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView()
    {
        // Saves the scroll position into the context, which outlives the view.
        Parcelable layoutManagerState = recyclerView.getLayoutManager().onSaveInstanceState();
        getAppFragmentContext().setLayoutManagerState(layoutManagerState);

        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Saves the order once more as the fragment leaves its activity.
        onPersistSourcePriorities();
    }

    /**
     * Records one toggle, then rebuilds the stored list of active source names in the current
     * priority order. For order [a, b, c] with b and c active, turning a on stores the names of a,
     * b and c in that order.
     */
    public void onPersistActiveSourceMap(String source, boolean active)
    {
        Log.d("SourcesFragment", "onPersistActiveSourceMap...");

        App app = getApp();
        SourcesFragmentContext sourcesFragmentContext = getAppFragmentContext();
        String[] sources = sourcesFragmentContext.getSources();
        HashMap<String, Boolean> activeSourceMap = sourcesFragmentContext.getActiveSourceMap();
        ArrayList<String> activeSources = new ArrayList<>();

        activeSourceMap.put(source, active);

        for (String s : sources)
        {
            // Unboxing needs a map entry for every source in the array; onViewCreated puts one in
            // for each.
            boolean isActive = activeSourceMap.get(s);

            if (!isActive)
                continue;

            activeSources.add(Fdsn.getSourceName(s));
        }

        app.setSources(activeSources);
    }

    /**
     * Copies the context's current source order to the app settings; it is called when a drag ends
     * and on detach.
     */
    public void onPersistSourcePriorities()
    {
        Log.d("SourcesFragment", "onPersistSourcePriorities...");

        String[] newSources = getAppFragmentContext().getSources();
        getApp().setSourcePriorities(newSources);
    }
}
