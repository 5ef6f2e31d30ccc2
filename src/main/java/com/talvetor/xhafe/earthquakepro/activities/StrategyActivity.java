/*
 * Lets the user reorder a list of provider names by dragging, and saves the new order. onCreate
 * reads the priority array from SharedPreferenceManager and shows it through ProviderAdapter in a
 * RecyclerView. An ItemTouchHelper callback edits that same array object while a row is dragged.
 * When the drag is released, the callback joins the array with commas and writes it back. The
 * order in the array is therefore the order that gets saved.
 */
package com.talvetor.xhafe.earthquakepro.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almeto.common.ResourceManager;
import com.almeto.common.SharedPreferenceManager;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.adapters.ProviderAdapter;
import com.google.android.material.appbar.MaterialToolbar;

public class StrategyActivity extends AppCompatActivity {
    private SharedPreferenceManager sharedPreferenceManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        // setTheme has to run before setContentView so the inflated layout picks up the dark
        // style.
        if (sharedPreferenceManager.isNightModeEnabled()) {
            setTheme(R.style.ThemeSettingsPageDark);
        }
        setContentView(R.layout.activity_strategy);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(ResourceManager.getAttributeDrawable(this, R.attr.icActionClose));
        toolbar.setNavigationOnClickListener(view -> finish());
        toolbar.setTitle(R.string.strategy);
        // The callback below captures this array and edits it in place; its element order is what
        // gets persisted.
        final String[] providers = sharedPreferenceManager.getProvidersPriorityList();
        final ProviderAdapter mAdapter = new ProviderAdapter(providers);
        final RecyclerView mRecyclerView = findViewById(R.id.recycleView);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        // The constructor starts with no drag or swipe directions; setDefaultDragDirs below
        // supplies the drag directions.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                final int fromPos = viewHolder.getAdapterPosition();
                final int toPos = target.getAdapterPosition();
                // Moving down bubbles the item forward with neighbour swaps. For example, moving
                // [A,B,C,D] from 1 to 3 gives [A,C,B,D] and then [A,C,D,B].
                if (fromPos < toPos) {
                    for (int i = fromPos; i < toPos; i++) {
                        String temp = providers[i];
                        providers[i] = providers[i + 1];
                        providers[i + 1] = temp;
                    }
                } else {
                    // Moving up bubbles the item backward. For example, moving [A,B,C,D] from 3 to
                    // 1 gives [A,B,D,C] and then [A,D,B,C].
                    for (int i = fromPos; i > toPos; i--) {
                        final String temp = providers[i];
                        providers[i] = providers[i - 1];
                        providers[i - 1] = temp;
                    }
                }
                // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking
                // the drag from the new position.
                mAdapter.notifyItemMoved(fromPos, toPos);
                return true;
            }

            // Nothing to do here, because swipe directions are set to 0 below.
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {}

            // ItemTouchHelper calls clearView when the dragged row is released, so the order is
            // saved once per drag rather than once per step.
            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                final String priorityProviders = String.join(",", providers);
                sharedPreferenceManager.saveProvidersPriority(priorityProviders);
            }
        };
        // Dragging is allowed in all four directions and swiping in none.
        simpleItemTouchCallback.setDefaultDragDirs(ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        simpleItemTouchCallback.setDefaultSwipeDirs(0);
        new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(mRecyclerView);
    }
}
