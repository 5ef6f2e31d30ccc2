/*
 * Lets the user reorder the data sources by dragging and turn each one on or off. The adapter, row
 * holders and drag callback share two pieces of state held here: the sources array in priority
 * order, which SourcesActivityCallback rearranges in place, and activeSourceMap from each source
 * to its enabled flag. The map is filled from the stored enabled list when the adapter is
 * constructed. Each checkbox change then rewrites the whole stored enabled set through
 * onPersistActiveSourceMap.
 */
package com.lanbelix.preferences;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.lanbelix.R;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.ResourceManager;
import com.lanbelix.common.core.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class SourcesActivity extends AppActivity implements View.OnClickListener {
    /**
     * Keyed by the entries of sources; an entry is true when the value that the name map gives for
     * it appears in the stored enabled list.
     */
    protected final HashMap<String, Boolean> activeSourceMap = new HashMap<>();
    /**
     * Starts with no drag or swipe directions; onCreate sets them before the callback is attached.
     */
    protected final SourcesActivityCallback sourcesActivityCallback = new SourcesActivityCallback(this, 0, 0);
    protected SourcesActivityAdapter sourcesActivityAdapter;
    protected String[] sources;

    // com.lanbelix.common.core.AppActivity.

    @Override
    protected void onNightModeEnabled() {
        super.onNightModeEnabled();

        setTheme(R.style.ThemeSettingsPageDark);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sources);

        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(ResourceManager.getAttributeDrawable(this, R.attr.icActionClose));
        toolbar.setNavigationOnClickListener(this);
        toolbar.setTitle(R.string.networks);

        // Must be assigned before the adapter is built, because the adapter's constructor calls
        // onCreateActiveSourceMap, which iterates sources.
        sources = getSharedPreferences().getSourcesPriorityList();
        sourcesActivityAdapter = new SourcesActivityAdapter(this);

        RecyclerView listView = (RecyclerView) findViewById(R.id.chartRecycleView);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(sourcesActivityAdapter);

        // Drag works in all four directions and swipe stays off, so rows can be reordered but not
        // swiped away.
        sourcesActivityCallback.setDefaultDragDirs(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);
        sourcesActivityCallback.setDefaultSwipeDirs(0);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(sourcesActivityCallback);
        itemTouchHelper.attachToRecyclerView(listView);
    }

    //  android.view.View.OnClickListener.

    @Override
    public void onClick(View view) {
        // Only the toolbar's close icon registers this listener, so any click here means leaving
        // the screen.
        onBackItemSelected();
    }

    // Other methods.

    public String[] getSources() {
        return sources;
    }

    public void onCreateActiveSourceMap() {
        SharedPreferences preferences = getSharedPreferences();
        HashMap<String, String> sourceFullNameMap = preferences.getSourcesFullNameToNameMap();
        ArrayList<String> enabledSources = preferences.getEnabledSources();
        for(String source : sources) {
            boolean hasKey = false;
            for (String activeSourceName : enabledSources) {
                // A source whose name-map lookup gives null never matches, since equals(null) is
                // false. Example: sources {A, B} mapped to a and b with enabled list [b] yields
                // {A=false, B=true}.
                if (activeSourceName.equals(sourceFullNameMap.get(source))) {
                    hasKey = true;
                    break;
                }
            }
            activeSourceMap.put(source, hasKey);
        }
    }

    /**
     * Records the one changed flag, then rebuilds the stored set from every source marked true,
     * mapped through the same name map.
     */
    public void onPersistActiveSourceMap(String key, boolean value) {
        SharedPreferences preferences = getSharedPreferences();
        HashMap<String, String> sourceFullNameMap = preferences.getSourcesFullNameToNameMap();
        ArrayList<String> activeSources = new ArrayList<>(sourceFullNameMap.size());
        activeSourceMap.put(key, value);
        for(String source : sources) {
            // Unboxing relies on each name in sources having an entry, which
            // onCreateActiveSourceMap puts for all of them, and reordering does not change the set
            // of names.
            if(activeSourceMap.get(source)) {
                activeSources.add(sourceFullNameMap.get(source));
            }
        }
        // Set.copyOf drops duplicates and keeps no order, so the priority order lives only in the
        // separately saved sources list.
        preferences.putStringSet(getString(R.string.providers), Set.copyOf(activeSources));
    }

    public HashMap<String, Boolean> getActiveSourceMap() {
        return activeSourceMap;
    }

    public SourcesActivityAdapter getSourcesActivityAdapter() {
        return sourcesActivityAdapter;
    }
}
