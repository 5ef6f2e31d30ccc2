/*
 * Shows a list of charts that the user can reorder by dragging, keeps that order in shared
 * preferences, and sets the host's toolbar color from the topmost visible chart. onAttach stores
 * the context and the host as an OnColorChange before onCreate runs, and onCreate builds the
 * adapter and loads the saved order into uiOrder. onCreateView wires up the list, a scroll-to-top
 * button and an ItemTouchHelper. Each drag permutes uiOrder, and the new order is saved when the
 * drag ends. refreshUI hands the current order and the chart options to the adapter, so onCreate
 * must have run first.
 */
package com.talvetor.xhafe.earthquakepro.fragments;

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

import com.almeto.common.ChartOptions;
import com.almeto.common.SharedPreferenceManager;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.adapters.ChartAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class StatsFragment extends Fragment {

    /**
     * The host activity must implement this, because onAttach casts the context to it; a host that
     * does not implement it throws ClassCastException.
     */
    public interface OnColorChange {
        void onColorChanged(int primaryColor, int secondaryColor);
    }

    private Context context;
    private ChartAdapter mAdapter;
    /**
     * Holds the chart index for each list position: seven entries, in identity order by default,
     * permuted by drags.
     */
    private int[] uiOrder;
    private OnColorChange onColorChange;
    private RecyclerView recyclerView;
    private SharedPreferenceManager sharedPreferenceManager;
    private RecyclerView.OnScrollListener onScrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is already set here because onAttach runs before onCreate.
        sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
        mAdapter = new ChartAdapter(context);
        uiOrder = new int[]{0, 1, 2, 3, 4, 5, 6};
        String storedOrder = sharedPreferenceManager.getChartsOrder();
        if (storedOrder != null) {
            // The saved string ends with a comma, for example "1,0,2,3,4,5,6,", and split drops
            // the trailing empty piece. That leaves seven numbers, which overwrite the defaults
            // position by position.
            String[] uiOrderString = storedOrder.split(",");
            for (int i = 0; i < uiOrderString.length; i++) {
                uiOrder[i] = Integer.parseInt(uiOrderString[i]);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.onColorChange = (OnColorChange) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
        this.onColorChange = null;
        // Removing the listener added in onCreateView stops scroll callbacks from reaching this
        // fragment once it is detached.
        if (recyclerView != null && onScrollListener != null) recyclerView.removeOnScrollListener(onScrollListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_stats, container, false);

        // Replaces the attached context with the context of the inflated view.
        context = view.getContext();

        // The button scrolls the list back to its first chart.
        final FloatingActionButton fabView = view.findViewById(R.id.fab);
        View.OnClickListener fabListener = new View.OnClickListener() {
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        };
        fabView.setOnClickListener(fabListener);

        recyclerView = view.findViewById(R.id.recycleView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);
        onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (getActivity() != null) {
                    // the tag of the topmost chart selects the toolbar color
                    Object chartTag = recyclerView.getChildAt(0).getTag();
                    // Blue is the fallback for tags 0 and 1, for any other tag and for a null tag;
                    // tag 3, for example, gives orange.
                    int primaryColor = ContextCompat.getColor(getActivity(), R.color.bluePrimary);
                    if (chartTag != null && (chartTag.equals(2) || chartTag.equals(3)))
                        primaryColor = ContextCompat.getColor(getActivity(), R.color.orangePrimary);
                    else if (chartTag != null && (chartTag.equals(4) || chartTag.equals(5)))
                        primaryColor = ContextCompat.getColor(getActivity(), R.color.lightGreenPrimary);
                    else if (chartTag != null && chartTag.equals(6))
                        primaryColor = ContextCompat.getColor(getActivity(), R.color.cyanPrimary);
                    // Both arguments receive the same color.
                    onColorChange.onColorChanged(primaryColor, primaryColor);
                }
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // The button is shown whenever the first visible item is past position 0.
                if (firstVisibleItemPosition == 0) fabView.hide();
                else fabView.show();
            }
        };
        recyclerView.addOnScrollListener(onScrollListener);
        // The zero drag and swipe flags here are replaced by the default directions set below. The
        // result is that charts can be dragged in all four directions and are never swiped;
        // dragging starts on a long press, which is ItemTouchHelper's default.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Moving one step at a time keeps uiOrder in line with notifyItemMoved. Example:
                // from 1 to 3 with order 0,1,2,3, the swaps at 1 and then at 2 give 0,2,3,1. Chart
                // 1 lands at position 3, and charts 2 and 3 each shift up one place.
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                // shift the order entries one by one to follow the dragged chart
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        int temp = uiOrder[i];
                        uiOrder[i] = uiOrder[i + 1];
                        uiOrder[i + 1] = temp;
                    }
                } else {
                    for (int i = from; i > to; i--) {
                        int temp = uiOrder[i];
                        uiOrder[i] = uiOrder[i - 1];
                        uiOrder[i - 1] = temp;
                    }
                }
                // Returning true tells ItemTouchHelper that the move was applied.
                mAdapter.notifyItemMoved(from, to);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int swipeDir) {
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // clearView runs when the drag ends, so the order is written once per drag instead
                // of once per step.
                super.clearView(recyclerView, viewHolder);
                StringBuilder order = new StringBuilder();
                for (int o : uiOrder) order.append(o).append(",");
                sharedPreferenceManager.saveChartsOrder(order.toString());
            }
        };
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        callback.setDefaultDragDirs(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN);
        callback.setDefaultSwipeDirs(0);
        helper.attachToRecyclerView(recyclerView);
        return view;
    }

    /**
     * Rebinds the adapter with the current uiOrder; mAdapter exists only after onCreate.
     */
    public void refreshUI(@NonNull ChartOptions chartOptions) {
        mAdapter.setup(uiOrder, chartOptions);
    }
}
