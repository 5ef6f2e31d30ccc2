/*
 * Feeds a RecyclerView with a list of earthquakes preceded by one extra row at position 0, so
 * every list index is the adapter position minus one. getItemViewType picks a header, empty-state,
 * loading or result row from the list size, the search flag and static loading flags read from
 * MainActivity and SearchActivity. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills only header and result rows. addAll replaces the whole list and
 * refreshes, while setSearchQuery and setSearchStatus only change state that is read when rows are
 * next bound. Clicks on result rows go to the ListFragment.OnInteraction callback, with either the
 * earthquake or its list index.
 */
package com.talvetor.xhafe.earthquakepro.adapters;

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
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.almeto.common.Formatter;
import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.activities.MainActivity;
import com.talvetor.xhafe.earthquakepro.activities.SearchActivity;
import com.talvetor.xhafe.earthquakepro.fragments.ListFragment;

import java.util.ArrayList;

public class EarthquakeAdapter extends RecyclerView.Adapter<ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder;
     * TYPE_RESULT_ITEM falls to the default branch there.
     */
    private final static int TYPE_NO_RESULTS = 0;
    private final static int TYPE_NO_SEARCH_RESULTS = 1;
    private final static int TYPE_HEADER = 2;
    private final static int TYPE_RESULT_ITEM = 3;
    private final static int TYPE_LOADING_ITEM = 4;

    /**
     * Placeholder markers that getHighlightedValues wraps around matches first and swaps for the
     * HTML tags below only after all tokens are processed, so a later token cannot match text
     * inside an inserted tag such as "font".
     */
    private final static String HTML_B_OPEN_KEY = "^";
    private final static String HTML_B_CLOSE_KEY = "*";
    private final static String HTML_B_OPEN_DEF_KEY = "<b><font color=\"#26a69a\">";
    private final static String HTML_B_CLOSE_DEF_KEY = "</font></b>";

    /**
     * Backing list for result rows; adapter position p shows element p - 1. The 5000 is only the
     * initial capacity.
     */
    private final ArrayList<Earthquake> mValues = new ArrayList<>(5000);
    private final Context context;
    private final ListFragment.OnInteraction onInteraction;
    private final Formatter formatter;
    private final SharedPreferenceManager sharedPreferenceManager;
    /**
     * Plain typeface used to undo the bold applied to new events, since a recycled holder keeps
     * the typeface from its previous bind.
     */
    private final Typeface typeface = Typeface.create("sans-serif", Typeface.NORMAL);
    /**
     * An empty query turns highlighting off in onBindViewHolder.
     */
    private String searchQuery = "";
    private boolean isSearch = false;

    public EarthquakeAdapter(Context context, ListFragment.OnInteraction onInteraction) {
        this.context = context;
        this.onInteraction = onInteraction;
        // One shared formatter with one decimal place for the magnitude, depth and distance
        // strings.
        formatter = new Formatter(context, "###,###,##0.0");
        sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_NO_RESULTS:
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_no_result, parent, false));
            case TYPE_HEADER:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header, parent, false));
            case TYPE_NO_SEARCH_RESULTS:
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_no_result, parent, false));
            case TYPE_LOADING_ITEM:
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event_empty, parent, false));
            default:
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Minus one skips the row at position 0; getAdapterPosition yields -1 for a holder no
        // longer in the adapter, giving -2, which the bounds check below rejects.
        final int radiusPosition = holder.getAdapterPosition() - 1;
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // In search mode the header shows the result count, e.g. 12 matches fills results_x
            // with "12".
            if (isSearch) {
                headerViewHolder.textView.setText(String.format(context.getString(R.string.results_x), mValues.size() + ""));
            } else {
                headerViewHolder.textView.setText(R.string.networks);
            }
        } else if (holder instanceof ItemViewHolder) {
            // An ItemViewHolder can also be bound at position 0 when the list is empty and no
            // empty-state type applies, giving index -1; this check leaves such a row unfilled.
            if (radiusPosition >= 0 && radiusPosition < mValues.size()) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                Earthquake earthquake = mValues.get(radiusPosition);
                itemViewHolder.mag.setText(earthquake.getMagnitude(formatter));
                itemViewHolder.mag.setBackground(earthquake.getColorResourceFromMagnitude(context));

                // New events are bolded only outside search. The else branch must reset all five
                // fields because the holder may have been bold before.
                if (earthquake.isNew() && !isSearch) {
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

                String time = earthquake.getListTime(sharedPreferenceManager.getListTimeFormat());
                String ipo;
                // Depth and distance both follow the same km or miles preference.
                if (sharedPreferenceManager.isUnitKm()) {
                    ipo = earthquake.getIpoKM(formatter);
                } else {
                    ipo = earthquake.getIpoMI(formatter);
                }
                // Highlighting runs only when a query exists and the match-evidence preference is
                // on; magnitude and distance are never highlighted.
                if (!searchQuery.equals("") && sharedPreferenceManager.isEvidenceMatchEnabled()) {
                    itemViewHolder.provider.setText(getFromHTML(getHighlightedValues(earthquake.getProvider())));
                    itemViewHolder.place.setText(getFromHTML(getHighlightedValues(earthquake.getPlace())));
                    itemViewHolder.time.setText(getFromHTML(getHighlightedValues(time)));
                    itemViewHolder.ipo.setText(getFromHTML(getHighlightedValues(ipo)));
                } else {
                    itemViewHolder.provider.setText(earthquake.getProvider());
                    itemViewHolder.place.setText(earthquake.getPlace());
                    itemViewHolder.time.setText(time);
                    itemViewHolder.ipo.setText(ipo);
                }

                String distance;
                if (sharedPreferenceManager.isUnitKm()) {
                    distance = earthquake.getDistanceKm(formatter, MainActivity.mLocation);
                } else {
                    distance = earthquake.getDistanceMi(formatter, MainActivity.mLocation);
                }

                // The distance row is hidden when no distance string could be produced or when the
                // preference turns it off.
                if (distance != null && sharedPreferenceManager.isDisplayDistanceEnabled()) {
                    itemViewHolder.distance.setVisibility(View.VISIBLE);
                    itemViewHolder.distance.setText(distance);
                } else {
                    itemViewHolder.distance.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;
        if (isPositionNoElementsSearch(position))
            return TYPE_NO_SEARCH_RESULTS;
        if (isPositionNoElements(position))
            return TYPE_NO_RESULTS;
        if (isPositionLoadingItem(position))
            return TYPE_LOADING_ITEM;
        return TYPE_RESULT_ITEM;
    }

    @Override
    public int getItemCount() {
        // Always one more than the list size: the header, or the single empty-state row when the
        // list is empty.
        return mValues.size() + 1;
    }

    /**
     * Returns the live backing list, not a copy; changes made through it are not announced to the
     * RecyclerView.
     */
    public ArrayList<Earthquake> getValues() {
        return this.mValues;
    }

    public void addAll(ArrayList<Earthquake> earthquakes) {
        // Replaces rather than appends; the argument list itself is not kept, only its elements.
        mValues.clear();
        mValues.addAll(earthquakes);
        notifyDataSetChanged();
    }

    private boolean isPositionHeader(int position) {
        return mValues.size() > 0 && position == 0;
    }

    private boolean isPositionNoElements(int position) {
        return mValues.size() == 0 && position == 0 && !isSearch && MainActivity.isNoData;
    }

    private boolean isPositionLoadingItem(int position) {
        return mValues.size() > 0 && position > 0 && !MainActivity.isNoData && !MainActivity.isDataLoaded;
    }

    private boolean isPositionNoElementsSearch(int position) {
        return mValues.size() == 0 && position == 0 && isSearch && !SearchActivity.isSearchLoading;
    }

    /**
     * Wraps each space-separated query token found in value in bold colored HTML, trying three
     * spellings: as typed, all upper case, and first letter upper case. For query "rome" and value
     * "Rome, Italy" only the third spelling matches, giving "^Rome*, Italy" and then "<b><font
     * color=...>Rome</font></b>, Italy". Matching is case-sensitive apart from those three forms.
     */
    private String getHighlightedValues(String value) {
        String[] arrayValue = searchQuery.split(" ");
        for (String query : arrayValue) {
            // Repeated spaces in the query yield empty tokens
            if (query.isEmpty())
                continue;
            value = value.replace(query, HTML_B_OPEN_KEY + query + HTML_B_CLOSE_KEY);
            value = value.replace(query.toUpperCase(), HTML_B_OPEN_KEY + query.toUpperCase() + HTML_B_CLOSE_KEY);
            // The substring calls need at least one character, which the empty-token skip above
            // ensures.
            value = value.replace(query.substring(0, 1).toUpperCase() + query.substring(1), HTML_B_OPEN_KEY + query.substring(0, 1).toUpperCase() + query.substring(1) + HTML_B_CLOSE_KEY);
        }
        value = value.replace(HTML_B_OPEN_KEY, HTML_B_OPEN_DEF_KEY);
        value = value.replace(HTML_B_CLOSE_KEY, HTML_B_CLOSE_DEF_KEY);
        return value;
    }

    /**
     * Html.fromHtml(String, int) exists only from API 24 (N); older versions use the
     * single-argument form.
     */
    private Spanned getFromHTML(String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY);
        else
            return Html.fromHtml(value);
    }

    /**
     * Read only when rows are bound, so the list must be refreshed before a new query shows.
     */
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public void setSearchStatus(boolean isSearch) {
        this.isSearch = isSearch;
    }

    /**
     * Result row whose click handlers map their own position back to a list index in the same way
     * as onBindViewHolder.
     */
    private class ItemViewHolder extends ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView mag;
        private final TextView ipo;
        private final TextView place;
        private final TextView time;
        private final TextView provider;
        private final TextView distance;

        ItemViewHolder(View view) {
            super(view);
            mag = view.findViewById(R.id.magnitude);
            ipo = view.findViewById(R.id.depth);
            place = view.findViewById(R.id.place);
            time = view.findViewById(R.id.time);
            provider = view.findViewById(R.id.provider);
            distance = view.findViewById(R.id.distanceTextView);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Fires the callback with the earthquake, then clears its new flag and resets this
            // holder's typefaces directly, without rebinding the row.
            final int adapterPosition = getAdapterPosition() - 1;
            if (adapterPosition >= 0 && adapterPosition < mValues.size()) {
                onInteraction.onListItemClick(mValues.get(adapterPosition), view);
                if (mValues.get(adapterPosition).isNew()) {
                    mValues.get(adapterPosition).setNew(false);
                    place.setTypeface(typeface);
                    provider.setTypeface(typeface);
                    time.setTypeface(typeface);
                    ipo.setTypeface(typeface);
                    distance.setTypeface(typeface);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            final int adapterPosition = getAdapterPosition() - 1;
            // The long-click callback receives the list index, not the earthquake.
            if (adapterPosition >= 0 && adapterPosition < mValues.size())
                onInteraction.onListItemLongClick(adapterPosition, view);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    private static class HeaderViewHolder extends ViewHolder {
        private final TextView textView;

        HeaderViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.textView);
        }
    }

    /**
     * Holder for rows with fixed content: both empty states and the loading row.
     */
    private static class EmptyViewHolder extends ViewHolder {
        EmptyViewHolder(View view) {
            super(view);
        }
    }
}
