/*
 * Shows earthquakes in a RecyclerView whose position 0 is reserved for a leading row, so data row
 * i sits at adapter position i + 1 and getItemCount is always the list size plus one.
 * getItemViewType decides whether that first row is a header or an empty-state row, and whether
 * the later rows are loading placeholders. It decides this from the list size, the isSearch flag
 * and static flags on ListEarthquakeActivity and SearchActivity. Callers fill the list through
 * addAll, and set the query and search status through the setters. Clicks are forwarded to
 * OnInteraction with the data index, which is the adapter position minus one.
 */
package com.talvetor.xhafe.earthquakepro.impl.list;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almeto.common.impl.Formatter;
import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.impl.search.SearchActivity;

import java.util.ArrayList;

public class ListEarthquakeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Temporary markers put around each matched query word; they are turned into the HTML tags
     * below only after every word has been marked.
     */
    private static final String HTML_B_OPEN_KEY = "^";
    private static final String HTML_B_CLOSE_KEY = "*";
    private static final String HTML_B_OPEN_DEF_KEY = "<b><font color=\"" + "#26a69a" + "\">";
    private static final String HTML_B_CLOSE_DEF_KEY = "</font></b>";

    /**
     * View type ids; header, no-results and no-search-results rows only ever occur at position 0.
     */
    private final static int TYPE_NO_RESULTS = 0;
    private final static int TYPE_NO_SEARCH_RESULTS = 1;
    private final static int TYPE_HEADER = 2;
    private final static int TYPE_RESULT_ITEM = 3;
    private final static int TYPE_LOADING_ITEM = 4;

    private final ListEarthquakeFragment.OnInteraction onInteraction;
    /**
     * The 10000 is only an initial capacity, not a limit; addAll replaces the whole contents.
     */
    private final ArrayList<Earthquake> mValues = new ArrayList<>(10000);
    private final Context context;
    private final Formatter formatter;
    private final SharedPreferenceManager sharedPreferenceManager;
    /**
     * Plain typeface used to undo bolding, because a recycled holder may still carry bold text
     * from an earlier new item.
     */
    private final Typeface typeface = Typeface.create("sans-serif", Typeface.NORMAL);
    /**
     * An empty query turns highlighting off in onBindViewHolder.
     */
    private String searchQuery = "";
    private boolean isSearch = false;


    public ListEarthquakeAdapter(Context context, ListEarthquakeFragment.OnInteraction onInteraction) {
        this.context = context;
        this.onInteraction = onInteraction;
        this.formatter = new Formatter(context, "###,###,##0.0");
        this.sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Unknown view types fall through to the normal event row.
        switch (viewType) {
            case TYPE_NO_RESULTS:
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_no_result, parent, false));

            case TYPE_NO_SEARCH_RESULTS:
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_no_result, parent, false));

            case TYPE_HEADER:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header, parent, false));

            case TYPE_LOADING_ITEM:
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event_empty, parent, false));

            case TYPE_RESULT_ITEM:
            default:
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event, parent, false));

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // position 0 is the header, so data indices are shifted by one
        int _position = holder.getAdapterPosition() - 1;

        // In search mode the header shows the result count, otherwise a fixed label.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            if (isSearch)
                headerViewHolder.textView.setText(String.format(context.getString(R.string.results_x), mValues.size() + ""));
            else
                headerViewHolder.textView.setText(R.string.networks);

        } else if (holder instanceof ItemViewHolder) {

            // On an empty list, position 0 can fall through to TYPE_RESULT_ITEM, which gives
            // _position -1; this guard leaves that row blank instead of indexing out of range.
            if (_position >= 0 && _position < mValues.size()) {
                final ItemViewHolder itemHolder = (ItemViewHolder) holder;

                final Earthquake earthquake = mValues.get(_position);

                itemHolder.mag.setText(earthquake.getMagnitude(formatter));
                itemHolder.mag.setBackground(earthquake.getColorResourceFromMagnitude(context));

                // New events are bolded only outside search. Bold is applied on top of the view's
                // current typeface, so it keeps the family set in the layout.
                if (earthquake.isNew() && !isSearch) {
                    itemHolder.provider.setTypeface(itemHolder.provider.getTypeface(), Typeface.BOLD);
                    itemHolder.place.setTypeface(itemHolder.place.getTypeface(), Typeface.BOLD);
                    itemHolder.time.setTypeface(itemHolder.time.getTypeface(), Typeface.BOLD);
                    itemHolder.ipo.setTypeface(itemHolder.ipo.getTypeface(), Typeface.BOLD);
                    itemHolder.distance.setTypeface(itemHolder.distance.getTypeface(), Typeface.BOLD);
                } else {
                    itemHolder.provider.setTypeface(typeface);
                    itemHolder.place.setTypeface(typeface);
                    itemHolder.time.setTypeface(typeface);
                    itemHolder.ipo.setTypeface(typeface);
                    itemHolder.distance.setTypeface(typeface);
                }

                // The time format and the km/mi choice are read from preferences on every bind, so
                // a settings change shows up on the next rebind.
                final String listTime = earthquake.getListTime(sharedPreferenceManager.getListTimeFormat());
                final String ipoKM = sharedPreferenceManager.isUnitKm() ? earthquake.getIpoKM(formatter) : earthquake.getIpoMI(formatter);

                // Highlighting needs both a non-empty query and the evidence preference. Distance
                // is never highlighted.
                if (!searchQuery.equals("") && sharedPreferenceManager.isEvidenceMatchEnabled()) {

                    itemHolder.provider.setText(getFromHTML(getHighlightedValues(earthquake.getProvider())));
                    itemHolder.place.setText(getFromHTML(getHighlightedValues(earthquake.getPlace())));
                    itemHolder.time.setText(getFromHTML(getHighlightedValues(listTime)));
                    itemHolder.ipo.setText(getFromHTML(getHighlightedValues(ipoKM)));

                } else {
                    itemHolder.provider.setText(earthquake.getProvider());
                    itemHolder.place.setText(earthquake.getPlace());
                    itemHolder.time.setText(listTime);
                    itemHolder.ipo.setText(ipoKM);
                }

                // A null distance, for example when no string can be produced for the current
                // location, hides the view together with the preference check below.
                final String distanceKm = sharedPreferenceManager.isUnitKm() ? earthquake.getDistanceKm(formatter, ListEarthquakeActivity.mLocation) : earthquake.getDistanceMi(formatter, ListEarthquakeActivity.mLocation);

                if (distanceKm != null && sharedPreferenceManager.isDisplayDistanceEnabled()) {
                    itemHolder.distance.setVisibility(View.VISIBLE);
                    itemHolder.distance.setText(distanceKm);
                } else {
                    itemHolder.distance.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The order matters: the header check comes first, and when no check matches, the row is a
        // result item. On an empty list with a search still loading, position 0 therefore becomes
        // a blank item row.
        if (isPositionHeader(position))
            return TYPE_HEADER;
        if (isPositionNoElementsSearch(position))
            return TYPE_NO_SEARCH_RESULTS;
        if (isPositionNoElements(position))
            return TYPE_NO_RESULTS;
        if (isPositionLoadingItem(position))
            return TYPE_LOADING_ITEM;
        else
            return TYPE_RESULT_ITEM;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header or empty-state row, so even an empty list has one row.
        return mValues.size() + 1;
    }

    /**
     * Returns the live list; changes made through it are not shown until the adapter is notified.
     */
    public ArrayList<Earthquake> getValues() {
        return mValues;
    }

    public void addAll(ArrayList<Earthquake> quakes) {
        mValues.clear();
        mValues.addAll(quakes);
        notifyDataSetChanged();
    }

    private boolean isPositionHeader(int position) {
        return (mValues.size() > 0 && position == 0);
    }

    private boolean isPositionNoElements(int position) {
        return mValues.size() == 0 && position == 0 && !isSearch && ListEarthquakeActivity.isNoData;
    }

    /**
     * While data is neither loaded nor marked as absent, every position after the header is a
     * placeholder row, so no events are drawn until isDataLoaded is set.
     */
    private boolean isPositionLoadingItem(int position) {
        return mValues.size() > 0 && position > 0 && !ListEarthquakeActivity.isNoData && !ListEarthquakeActivity.isDataLoaded;
    }

    private boolean isPositionNoElementsSearch(int position) {
        return mValues.size() == 0 && position == 0 && isSearch && !SearchActivity.isSearchLoading;
    }

    // Marks each query word with placeholder keys first, then swaps them for the HTML highlight tags
    private String getHighlightedValues(String text) {

        // Each space-separated word is matched exactly, fully upper-cased and capitalised; other
        // casings such as "rOme" are not found. Example: query "ro" with text "Rome" misses "ro"
        // and "RO" but matches "Ro", giving "^Ro*me".
        for (String split : searchQuery.split(" ")) {
            if (split.isEmpty())
                continue;
            text = text.replace(split, HTML_B_OPEN_KEY + split + HTML_B_CLOSE_KEY);
            text = text.replace(split.toUpperCase(), HTML_B_OPEN_KEY + split.toUpperCase() + HTML_B_CLOSE_KEY);
            text = text.replace(split.substring(0, 1).toUpperCase() + split.substring(1), HTML_B_OPEN_KEY + split.substring(0, 1).toUpperCase() + split.substring(1) + HTML_B_CLOSE_KEY);
        }

        // Markers are swapped only after the loop; inserting HTML directly would let later query
        // words such as "font" or "b" match inside tags already added.
        text = text.replace(HTML_B_OPEN_KEY, HTML_B_OPEN_DEF_KEY);
        text = text.replace(HTML_B_CLOSE_KEY, HTML_B_CLOSE_DEF_KEY);

        return text;
    }

    @SuppressWarnings("deprecation")
    private Spanned getFromHTML(String content) {

        // API 24+ has the flags overload; older releases only have the deprecated single-argument
        // form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
        else
            return Html.fromHtml(content);
    }

    /**
     * Neither setter notifies the adapter, so visible rows keep their old rendering until they are
     * rebound, for example by addAll.
     */
    public void setSearchQuery(String query) {
        searchQuery = query;
    }

    public void setSearchStatus(boolean b) {
        isSearch = b;
    }

    /**
     * Event row holder; the row view itself receives the click and long-click events, which are
     * mapped back to data indices.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        private final TextView mag, place, ipo, time, provider, distance;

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
        public void onClick(View v) {
            // Subtracts one for the header; a holder being removed reports NO_POSITION, which
            // gives -2 and is rejected by the range check.
            final int position = getAdapterPosition() - 1;

            if (position >= 0 && position < mValues.size()) {

                onInteraction.onListItemClick(mValues.get(position), v);

                // The listener is called before the flag is cleared, so it still sees the event as
                // new. The holder's typefaces are reset in place without notifying the adapter.
                if (mValues.get(position).isNew()) {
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
            final int position = getAdapterPosition() - 1;

            if (position >= 0 && position < mValues.size()) {
                onInteraction.onListItemLongClick(position, v);
            }

            // Returning true consumes the long press, so the normal click is not fired as well.
            return true;
        }

    }

    /**
     * Holds the single label that onBindViewHolder fills with the result count or the fixed label.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        HeaderViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.textView);
        }
    }

    /**
     * Holder for rows with no bound data: empty states and loading placeholders.
     */
    private static class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View view) {
            super(view);
        }
    }

}
