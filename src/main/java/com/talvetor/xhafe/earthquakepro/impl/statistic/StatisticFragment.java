/*
 * Shows a list of statistic charts in a RecyclerView whose order the user can change by dragging,
 * and persists that order. uiOrder holds chart ids in display order: it is loaded from preferences
 * in onCreate, handed to the adapter through refreshUI, permuted in place by the drag callback,
 * and saved as a comma-separated string when a drag ends. A scroll listener recolors the host
 * through OnColorChange, which the host activity must implement because onAttach casts the context
 * to it, and hides or shows a button that scrolls back to the top.
 */
package com.talvetor.xhafe.earthquakepro.impl.statistic;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.tasks.ChartDescriptorTask;
import com.talvetor.xhafe.earthquakepro.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class StatisticFragment extends Fragment {

    private Context context;
    private StatisticAdapter mAdapter;
    private RecyclerView recyclerView;
    private int[] uiOrder;
    private SharedPreferenceManager sharedPreferenceManager;
    private RecyclerView.OnScrollListener onScrollListener;
    private OnColorChange onColorChange;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context is already set here because onAttach runs before onCreate in the fragment
        // lifecycle.
        sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
        mAdapter = new StatisticAdapter(context);

        // Default order is the seven ids 0 to 6. A saved string overwrites only as many leading
        // slots as it has entries, so it must hold at most seven integers; "1,0,2,3,4,5,6," splits
        // to seven ids because split drops the trailing empty entry.
        uiOrder = new int[]{0, 1, 2, 3, 4, 5, 6};
        String chartsOrder = sharedPreferenceManager.getChartsOrder();
        if (chartsOrder != null) {
            String[] ids = chartsOrder.split(",");
            for (int i = 0; i < ids.length; i++)
                uiOrder[i] = Integer.parseInt(ids[i]);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host does not implement OnColorChange; the scroll
        // listener calls through this reference.
        onColorChange = (OnColorChange) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        onColorChange = null;
        // The listener captures the button and layout manager from the view, so it is detached
        // together with the fragment.
        if (recyclerView != null && onScrollListener != null)
            recyclerView.removeOnScrollListener(onScrollListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stats, container, false);
        context = view.getContext();

        FloatingActionButton fabView = view.findViewById(R.id.fab);
        fabView.setOnClickListener(v -> recyclerView.smoothScrollToPosition(0));

        // recycle view
        recyclerView = view.findViewById(R.id.recycleView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);

        // recolor bars and show/hide fab button when scroll
        onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // change status bar color when scroll
                if ((getActivity() != null)) {
                    // The tag of the first attached child picks the color: 2 or 3 orange, 4 or 5
                    // light green, 6 cyan, anything else including null blue. equals compares with
                    // boxed Integers, so a tag stored as another type falls to blue.
                    Object tag = recyclerView.getChildAt(0).getTag();
                    int color = ContextCompat.getColor(getActivity(), R.color.bluePrimary);
                    if (tag != null && (tag.equals(2) || tag.equals(3)))
                        color = ContextCompat.getColor(getActivity(), R.color.orangePrimary);
                    else if (tag != null && (tag.equals(4) || tag.equals(5)))
                        color = ContextCompat.getColor(getActivity(), R.color.lightGreenPrimary);
                    else if (tag != null && (tag.equals(6)))
                        color = ContextCompat.getColor(getActivity(), R.color.cyanPrimary);

                    // The same color is passed both as the main color and as the status bar color.
                    onColorChange.onColorChanged(color, color);

                }

                // The button is hidden only while item 0 is the first visible row, where scrolling
                // to the top would do nothing.
                if (linearLayoutManager.findFirstVisibleItemPosition() == 0)
                    fabView.hide();
                else fabView.show();
            }
        };
        recyclerView.addOnScrollListener(onScrollListener);

        // enable elements reorder for RecycleView
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                final int fromPos = viewHolder.getAdapterPosition();
                final int toPos = target.getAdapterPosition();

                // Adjacent swaps move the dragged id from fromPos to toPos and shift the ids
                // between by one, matching notifyItemMoved. Example: order {0,1,2,3} with a move
                // from 0 to 2 becomes {1,2,0,3}.
                if (fromPos < toPos) {
                    for (int i = fromPos; i < toPos; i++) {
                        int tmp = uiOrder[i];
                        uiOrder[i] = uiOrder[i + 1];
                        uiOrder[i + 1] = tmp;
                    }
                } else {
                    for (int i = fromPos; i > toPos; i--) {
                        int tmp = uiOrder[i];
                        uiOrder[i] = uiOrder[i - 1];
                        uiOrder[i - 1] = tmp;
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

                // Runs when the drag gesture ends, even with no move, and writes the whole order
                // each time. The result keeps a trailing comma, e.g. "1,2,0,3,4,5,6,", which the
                // split in onCreate ignores.
                StringBuilder order = new StringBuilder();
                for (int id : uiOrder) {
                    order.append(id);
                    order.append(",");
                }

                sharedPreferenceManager.saveChartsOrder(order.toString());
            }
        };
        // Dragging is allowed in all four directions and swiping is disabled, which is why
        // onSwiped is empty.
        simpleCallback.setDefaultDragDirs(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        simpleCallback.setDefaultSwipeDirs(0);
        new ItemTouchHelper(simpleCallback).attachToRecyclerView(recyclerView);

        return view;
    }

    public void refreshUI(ChartDescriptorTask statisticsModel) {
        // Needs onCreate to have built mAdapter and uiOrder first; the adapter receives the
        // current order together with the data.
        mAdapter.setup(uiOrder, statisticsModel);
    }

    public interface OnColorChange {
        void onColorChanged(int color, int statusBarColor);
    }
}
