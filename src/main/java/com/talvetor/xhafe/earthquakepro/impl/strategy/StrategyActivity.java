/*
 * Settings screen where the user ranks data providers by dragging rows in a list. The providers
 * array is read from preferences in onCreate, shared with StrategyProviderAdapter for display,
 * permuted in place by the drag callback, and written back as a comma-joined string when each drag
 * ends. The callback field is created with the activity but is only attached to the list in
 * onCreate, after providers and mAdapter are set, so its methods can rely on both.
 */
package com.talvetor.xhafe.earthquakepro.impl.strategy;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almeto.common.impl.ResourceManager;
import com.almeto.common.impl.SharedPreferenceManager;
import com.talvetor.xhafe.earthquakepro.R;
import com.google.android.material.appbar.MaterialToolbar;

public class StrategyActivity extends AppCompatActivity {

    private StrategyProviderAdapter mAdapter;
    private SharedPreferenceManager sharedPreferenceManager;
    private String[] providers;

    /**
     * Drag-only callback; swiping is turned off in onCreate, leaving onSwiped empty.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, 0) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            final int fromPos = viewHolder.getAdapterPosition();
            final int toPos = target.getAdapterPosition();

            // Moving the name one slot at a time keeps the array in list order: for {a,b,c} a move
            // from 2 to 0 gives {c,a,b}. The adapter holds this same array, so it sees the new
            // order when rows are rebound.
            if (fromPos < toPos) {
                for (int i = fromPos; i < toPos; i++) {
                    String tmp = providers[i];
                    providers[i] = providers[i + 1];
                    providers[i + 1] = tmp;
                }
            } else {
                for (int i = fromPos; i > toPos; i--) {
                    String tmp = providers[i];
                    providers[i] = providers[i - 1];
                    providers[i - 1] = tmp;
                }
            }
            mAdapter.notifyItemMoved(fromPos, toPos);

            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // String.join adds no trailing separator, e.g. "a,b,c"; the order is saved after every
            // drag end, even one with no move.
            String providersOrderedString = String.join(",", providers);
            sharedPreferenceManager.saveProvidersPriority(providersOrderedString);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferenceManager = SharedPreferenceManager.getInstance(this);

        // The theme must be set before setContentView so the inflated views pick it up.
        if (sharedPreferenceManager.isNightModeEnabled())
            setTheme(R.style.ThemeSettingsPageDark);

        setContentView(R.layout.activity_strategy);

        // toolbar
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(ResourceManager.getAttributeDrawable(this, R.attr.icActionClose));
        toolbar.setNavigationOnClickListener((v) -> finish());
        toolbar.setTitle(R.string.strategy);

        // Must not be null, since the adapter's getItemCount reads its length.
        providers = sharedPreferenceManager.getProvidersPriorityList();

        // recycleView
        mAdapter = new StrategyProviderAdapter(this.providers);
        RecyclerView recyclerView = findViewById(R.id.recycleView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        // enable drag to reorder providers
        simpleCallback.setDefaultDragDirs(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        simpleCallback.setDefaultSwipeDirs(0);
        new ItemTouchHelper(simpleCallback).attachToRecyclerView(recyclerView);

    }

}
