package com.talvetor.xhafe.earthquakepro.controllers;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.views.ListFragment;
import com.talvetor.xhafe.earthquakepro.views.MainActivity;
import com.talvetor.xhafe.earthquakepro.views.SearchActivity;

import java.util.ArrayList;

/**
 * Sets the {@link android.widget.Adapter} view that renders the list of {@link Earthquake}s on list adapter, also shows headers, handles empty list
 */
public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Holder types that are loaded on adapter
    // TYPE_ITEM for actual list of items
    // TYPE_HEADER for getting header position and adding header text . i.e. <<Broadcasts>> , or Search query
    // TYPE_NO_RESULTS if there are no results in search or results are loading or not
    private static final int TYPE_RESULT_ITEM = 3;
    /**
     * Any type other than these three falls to the default case in onCreateViewHolder and gets an
     * event row.
     */
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_NO_RESULTS = 0;
    private static final int TYPE_NO_SEARCH_RESULTS = 1;

    // List adapter class variables
    private ListFragment.OnInteraction onInteraction;
    private ArrayList<Earthquake> mValues;
    private Context context;
    private Typeface typeface;
    private SharedPreferenceManager sharedPreferenceManager;

    // Highlight html properties to wrap text with
    private static final String HTML_B_OPEN_KEY = "^";
    private static final String HTML_B_CLOSE_KEY = "*";
    private static final String HTML_B_OPEN_DEF_KEY = "<b><font color=\"#26a69a\">";
    private static final String HTML_B_CLOSE_DEF_KEY = "</font></b>";

    private Formatter formatter;
    private boolean isSearch = false;
    private String searchQuery = "";

    public ListAdapter(Context context, ArrayList<Earthquake> earthquakes, ListFragment.OnInteraction onInteraction) {
        typeface = Typeface.create("sans-serif", Typeface.NORMAL);
        this.context = context;
        this.mValues = earthquakes;
        this.onInteraction = onInteraction;
        // Exactly one decimal, so a value of 4.56 is shown as "4.6".
        this.formatter = new Formatter(context, "###,###,##0.0");
        sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
    }

    // Empty Holder that will be loaded if there are no results and based on conditions
    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    // Header Holder that will show header item based on given conditions
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView countView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.countSearch);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView mag;
        private final TextView place;
        private final TextView time;
        private final TextView ipo;
        private final TextView provider;
        private final TextView distance;

        ItemViewHolder(View view) {
            super(view);
            mag = (TextView) view.findViewById(R.id.magnitude);
            ipo = (TextView) view.findViewById(R.id.depth);
            place = (TextView) view.findViewById(R.id.place);
            time = view.findViewById(R.id.time);
            provider = view.findViewById(R.id.provider);
            distance = view.findViewById(R.id.distance);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Pass on the correct position if header is present
            int position = getAdapterPosition() - 1;
            // An unbound holder gives -2 and the header gives -1, and both are rejected here, so
            // only event rows reach the callback.
            if (position >= 0 && position < mValues.size()) {
                onInteraction.onListItemClick(mValues.get(position), v);

                // Update typeface
                if (mValues.get(position).isNew()) {
                    // The flag is cleared on the model so later binds draw the row plain. The
                    // views are reset by hand because nothing triggers a rebind.
                    mValues.get(position).setNew(false);
                    place.setTypeface(typeface);
                    provider.setTypeface(typeface);
                    time.setTypeface(typeface);
                    ipo.setTypeface(typeface);
                    distance.setTypeface(typeface);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Pass on the correct position if header is present
            int position = getAdapterPosition() - 1;
            if (position >= 0 && position < mValues.size()) {
                // Passes the index into mValues, not the adapter position.
                onInteraction.onListItemLongClick(position, v);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_NO_RESULTS:
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_no_result, parent, false));
            case TYPE_NO_SEARCH_RESULTS:
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_no_result, parent, false));
            case TYPE_HEADER:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header, parent, false));
            default:
                // Create a new view.
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // remove header count from actual items
        int i = holder.getAdapterPosition() - 1;

        // Setting the header properties
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            if (isSearch) {
                // In search mode the header shows the result count instead of the broadcasts
                // title.
                headerViewHolder.countView.setText(String.format(context.getString(R.string.results_x), mValues.size() + ""));
            } else {
                headerViewHolder.countView.setText(R.string.broadcasts);
            }


        } else if (holder instanceof ItemViewHolder
                && i >= 0
                && i < mValues.size()) {

            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.itemView.setVisibility(View.VISIBLE);
            Earthquake curEarthquake = mValues.get(i);

            // Set the magnitude value and its colored background
            itemViewHolder.mag.setText(curEarthquake.getMagnitude(formatter));
            itemViewHolder.mag.setBackground(curEarthquake.getColorResourceFromMagnitude(context));

            // Show new earthquakes in bold if this is a list (not search)
            if (curEarthquake.isNew() && !isSearch) {
                // Bold is applied on top of the current typeface. The else branch must reset every
                // field, because recycled holders keep the bold from an earlier row.
                itemViewHolder.provider.setTypeface(itemViewHolder.provider.getTypeface(), Typeface.BOLD);
                itemViewHolder.place.setTypeface(itemViewHolder.place.getTypeface(), Typeface.BOLD);
                itemViewHolder.time.setTypeface(itemViewHolder.time.getTypeface(), Typeface.BOLD);
                itemViewHolder.ipo.setTypeface(itemViewHolder.ipo.getTypeface(), Typeface.BOLD);
                itemViewHolder.distance.setTypeface(itemViewHolder.distance.getTypeface(), Typeface.BOLD);
            } else {
                itemViewHolder.provider.setTypeface(typeface);
                itemViewHolder.place.setTypeface(typeface);
                itemViewHolder.time.setTypeface(typeface);
                itemViewHolder.ipo.setTypeface(typeface);
                itemViewHolder.distance.setTypeface(typeface);
            }

            // Get proper value on time field based on user choice
            String time = curEarthquake.getListTime(sharedPreferenceManager.getListTimeFormat());

            String ipoValues;
            if (sharedPreferenceManager.isUnitKm()) {
                ipoValues = curEarthquake.getIpoKM(formatter);
            } else {
                ipoValues = curEarthquake.getIpoMI(formatter);
            }

            // Highlighting needs both a query and the preference. The values are then parsed as
            // HTML. Distance is never highlighted.
            if (!searchQuery.equals("") && sharedPreferenceManager.isEvidenceMatchEnabled()) {
                itemViewHolder.provider.setText(getFromHTML(getHighlightedValues(curEarthquake.getProvider())));
                itemViewHolder.place.setText(getFromHTML(getHighlightedValues(curEarthquake.getPlace())));
                itemViewHolder.time.setText(getFromHTML(getHighlightedValues(time)));
                itemViewHolder.ipo.setText(getFromHTML(getHighlightedValues(ipoValues)));
            } else {
                itemViewHolder.provider.setText(curEarthquake.getProvider());
                itemViewHolder.place.setText(curEarthquake.getPlace());
                itemViewHolder.time.setText(time);
                itemViewHolder.ipo.setText(ipoValues);
            }

            // Set distance from current user location
            String distance;
            if (sharedPreferenceManager.isUnitKm()) {
                distance = curEarthquake.getDistanceKm(formatter, MainActivity.mCurrentLocation);
            } else {
                distance = curEarthquake.getDistanceMi(formatter, MainActivity.mCurrentLocation);
            }

            // A null distance hides the view, the same as when the preference is off.
            if (distance != null && sharedPreferenceManager.isDisplayDistanceEnabled()) {
                itemViewHolder.distance.setVisibility(View.VISIBLE);
                itemViewHolder.distance.setText(distance);
            } else {
                itemViewHolder.distance.setVisibility(View.GONE);
            }
        } else if (holder instanceof ItemViewHolder) {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    //  Check position of header if so - set there header view holder
    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only when the list has items. When the list is empty it is one
        // of the empty-state rows. If neither empty condition holds, it falls through to an event
        // row that onBindViewHolder hides.
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        } else if (isPositionNoElements(position)) { //  Check position for empty list notification view holder
            return TYPE_NO_RESULTS;
        } else if (isPositionNoElementsSearch(position)) {  //  Check position for empty list notification view holder
            return TYPE_NO_SEARCH_RESULTS;
        }

        return TYPE_RESULT_ITEM;
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the header or the empty-state row at position 0. A null
        // list shows nothing.
        return mValues != null ? mValues.size() + 1 : 0;
    }

    // Return current list of values
    public ArrayList<Earthquake> getValues() {
        return mValues;
    }

    // Fill list of newly added values
    public void add(ArrayList<Earthquake> earthquakes) {
        if (mValues != null && earthquakes != null) {
            // The adapter keeps a shallow copy, so later changes to the caller's list are not
            // seen, while the Earthquake objects stay shared. A null current list blocks every
            // update.
            mValues = (ArrayList<Earthquake>) earthquakes.clone();
            notifyDataSetChanged();
        }
    }

    // check if position is header
    private boolean isPositionHeader(int position) {
        // The header appears only when there is at least one item.
        return mValues != null && mValues.size() > 0 && position == 0;
    }

    // check if it's an "empty list" position
    private boolean isPositionNoElements(int position) {
        return mValues != null && mValues.size() == 0 && position == 0 && !isSearch && MainActivity.isDataLoaded;
    }

    // check if it's an "empty list" position on search
    private boolean isPositionNoElementsSearch(int position) {
        return mValues != null && mValues.size() == 0 && position == 0 && isSearch && !SearchActivity.searchLoading;
    }

    // Method that wraps given query words with html bold tags
    @SuppressWarnings("StringSplitter")
    private String getHighlightedValues(String curVal) {
        // Words are split on single spaces. Matching is case-sensitive on three spellings: for
        // "rome" that is "rome", "ROME" and "Rome", but not "rOme".
        String[] queryList = searchQuery.split(" ");
        for (String query : queryList) {
            // Repeated spaces in the query yield empty words
            if (query.isEmpty()) {
                continue;
            }

            // try to cover possible cases
            curVal = curVal.replace(query, HTML_B_OPEN_KEY + query + HTML_B_CLOSE_KEY);
            curVal = curVal.replace(query.toUpperCase(), HTML_B_OPEN_KEY + query.toUpperCase() + HTML_B_CLOSE_KEY);
            curVal = curVal.replace(query.substring(0, 1).toUpperCase() + query.substring(1), HTML_B_OPEN_KEY + query.substring(0, 1).toUpperCase() + query.substring(1) + HTML_B_CLOSE_KEY);
        }
        curVal = curVal.replace(HTML_B_OPEN_KEY, HTML_B_OPEN_DEF_KEY);
        return curVal.replace(HTML_B_CLOSE_KEY, HTML_B_CLOSE_DEF_KEY);
    }

    // Convert String to html text, depending on API level
    private Spanned getFromHTML(String value) {
        // FROM_HTML_MODE_LEGACY gives the same result as the one-argument form used below API 24.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(value);
        }
    }

    // Set the current search query
    public void setSearchQuery(String searchQuey) {
        // Neither setter refreshes the list. The caller must notify the adapter for visible rows
        // to change.
        this.searchQuery = searchQuey;
    }

    public void setIsSearch(boolean value) {
        this.isSearch = value;
    }
}
