/*
 * Lets the user reorder data providers by dragging rows and saves the new order. The array read
 * from preferences is changed in place by onMove and then joined with commas and stored in
 * clearView when each drag ends. Swiping is turned off, so the only gesture is dragging.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.SharedPreferenceManager;
import com.talvetor.xhafe.earthquakepro.controllers.StrategyAdapter;
import com.talvetor.xhafe.earthquakepro.models.ResourceManager;
import com.google.android.material.appbar.MaterialToolbar;

public class StrategyActivity extends AppCompatActivity {

    private SharedPreferenceManager sharedPreferenceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sharedPreferenceManager = SharedPreferenceManager.getInstance(this);

        if (sharedPreferenceManager.isNightModeEnabled())
            setTheme(R.style.ThemeSettingsPageDark);

        setContentView(R.layout.activity_strategy);

        final MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(ResourceManager.getAttributeDrawable(this, R.attr.icActionClose));
        toolbar.setNavigationOnClickListener(view -> finish());
        toolbar.setTitle(R.string.strategy);

        // The touch callback below reorders this array in place and then notifies the adapter of
        // the move.
        final String[] providers = sharedPreferenceManager.getProvidersPriorityList();
        final StrategyAdapter adapter = new StrategyAdapter(providers);
        final RecyclerView rv = findViewById(R.id.recycleView);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        // Built with no directions. The drag and swipe directions are set further down with
        // setDefaultDragDirs and setDefaultSwipeDirs.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Adapter positions of the dragged row and the row it is over.
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Moves the item one slot at a time. Dragging from 1 to 3 in [A,B,C,D] gives
                // [A,C,B,D] and then [A,C,D,B], so B lands at 3 and C and D shift up by one.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        String pos = providers[i];
                        providers[i] = providers[i + 1];
                        providers[i + 1] = pos;
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        String pos = providers[i];
                        providers[i] = providers[i - 1];
                        providers[i - 1] = pos;
                    }
                }
                // A single move notification matches the shifted array and lets RecyclerView
                // animate it.
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

            }

            // Runs when the drag settles, so the order is saved once per gesture rather than once
            // per step. For example, [A,C,D,B] is stored as "A,C,D,B".
            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                String arrayString = String.join(",", providers);
                sharedPreferenceManager.saveProvidersPriority(arrayString);

            }
        };
        // All four directions allow dragging. With swipe directions set to 0, onSwiped is never
        // triggered.
        simpleItemTouchCallback.setDefaultDragDirs(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        simpleItemTouchCallback.setDefaultSwipeDirs(0);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        // Attaching the helper enables long-press dragging on the list.
        itemTouchHelper.attachToRecyclerView(rv);
    }
}
