/*
 * Shows a list of earthquake events in a RecyclerView, with extra rows around the events. In
 * search mode, position 0 is a header with the result count, or a "no results" row when the list
 * is empty and loading has finished. A footer showing MainActivity.timeStamp follows the last
 * event. getItemCount, getItemViewType and the minus-one index shift in binding and click handling
 * must agree on this layout. Event rows bold the words of searchQuery and show the distance from
 * MainActivity.mCurrentLocation. A tap opens DetailActivity with the event, and a long press
 * passes the event's list index to the listener.
 */
package com.talvetor.xhafe.earthquakepro.controllers;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.views.DetailActivity;
import com.talvetor.xhafe.earthquakepro.views.ListFragment;
import com.talvetor.xhafe.earthquakepro.views.MainActivity;
import com.talvetor.xhafe.earthquakepro.views.SearchActivity;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Adapter, which extends {@link RecyclerView.Adapter} and includes the
 * proper views to display each list view item.
 */
public class ListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //Static vars
    private static final String HTML_B_OPEN_KEY = "^";
    private static final String HTML_B_CLOSE_KEY = "*";
    /**
     * The "^" and "*" placeholders are swapped for these tags only after every search term has
     * been marked, so a term such as "font" can never match text inside a tag already inserted.
     */
    private static final String HTML_B_OPEN_DEF_KEY = "<b><font color=\"#26a69a\">";
    private static final String HTML_B_CLOSE_DEF_KEY = "</font></b>";
    /**
     * getItemViewType returns one of these four codes, and onCreateViewHolder chooses the row
     * layout from it.
     */
    private static final int TYPE_FOOTER = 3;
    private static final int TYPE_RESULT_ITEM = 2;
    private static final int TYPE_SEARCH_HEADER = 1;
    private static final int TYPE_NO_SEARCH_RESULTS = 0;
    //Members variables
    private final ListFragment.OnListener onListener;
    /**
     * Held by reference, so addAll and clear change the caller's list as well; a null list gives a
     * count of zero.
     */
    private ArrayList<Earthquake> mValues;
    /**
     * An empty query turns off highlighting in onBindViewHolder.
     */
    private String searchQuery = "";
    private Context context;
    private Formatter formatter;
    private Typeface typeface;
    /**
     * In search mode the header takes position 0, so each event sits one position after its index
     * in mValues.
     */
    private boolean isSearch;
    private SharedPreferenceManager sharedPreferenceManager;

    /**
     * Default constructor
     *
     * @param context    the current context
     * @param items      list of items
     * @param onListener interface for click events.
     */
    public ListRecyclerAdapter(Context context, ArrayList<Earthquake> items, ListFragment.OnListener onListener, boolean isSearch) {
        formatter = new Formatter(context, "###,###,##0.0");
        this.context = context;
        this.mValues = items;
        this.onListener = onListener;
        this.isSearch = isSearch;
        // Plain typeface used to undo the bold of "new" rows, because recycled holders keep
        // whatever typeface they were last given.
        typeface = Typeface.create("sans-serif", Typeface.NORMAL);
        sharedPreferenceManager = SharedPreferenceManager.getInstance(context);

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_RESULT_ITEM has no case of its own and falls to the default event row.
        switch (viewType) {
            case TYPE_SEARCH_HEADER:
                return new HeaderSearchViewHolder(LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.layout_row_header_search,
                        parent, false)
                );
            case TYPE_NO_SEARCH_RESULTS:
                return new EmptyViewHolder(LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.layout_row_no_results_search,
                        parent, false)
                );
            case TYPE_FOOTER:
                return new FooterViewHolder(LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.layout_row_footer,
                        parent, false)
                );
            default:
                return new ItemViewHolder(LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.layout_row,
                        parent, false)
                );
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Turns the adapter position into an mValues index; in search mode, position 3 maps to
        // index 2 because of the header.
        int p = holder.getAdapterPosition();
        if (isSearch) p = holder.getAdapterPosition() - 1;
        // The header shows the full size of the result list.
        if (holder instanceof HeaderSearchViewHolder && mValues != null && isSearch) {
            int count = mValues.size();
            ((HeaderSearchViewHolder) holder).countView.setText(String.valueOf(count));
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).textView.setText(MainActivity.timeStamp);
        } else if (holder instanceof ItemViewHolder && mValues != null && mValues.size() > 0) {
            // Bold marks unseen events only outside search. The else branch must reset the
            // typeface, or a recycled bold row would stay bold.
            if (mValues.get(p).isNew && !isSearch) {
                ((ItemViewHolder) holder).place.setTypeface(((ItemViewHolder) holder).place.getTypeface(), Typeface.BOLD);
                ((ItemViewHolder) holder).time.setTypeface(((ItemViewHolder) holder).time.getTypeface(), Typeface.BOLD);
                ((ItemViewHolder) holder).provider.setTypeface(((ItemViewHolder) holder).provider.getTypeface(), Typeface.BOLD);
                ((ItemViewHolder) holder).ipo.setTypeface(((ItemViewHolder) holder).ipo.getTypeface(), Typeface.BOLD);
            } else {
                ((ItemViewHolder) holder).place.setTypeface(typeface);
                ((ItemViewHolder) holder).time.setTypeface(typeface);
                ((ItemViewHolder) holder).provider.setTypeface(typeface);
                ((ItemViewHolder) holder).ipo.setTypeface(typeface);
            }
            ((ItemViewHolder) holder).mag.setText(mValues.get(p).mag_string);
            ((ItemViewHolder) holder).mag.setBackground(mValues.get(p).getColorResourceFromMagnitude(context));
            //DISTANCE TXT
            double distance = getEventDistance(p);
            // A distance of -1 is treated as unknown, so the text is hidden.
            if (distance != -1 && sharedPreferenceManager.isDisplayDistanceEnabled()) {
                ((ItemViewHolder) holder).distance.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).distance.setText(String.format("%s %s", formatter.format(distance), sharedPreferenceManager.getUnit()));

            } else {
                ((ItemViewHolder) holder).distance.setVisibility(View.GONE);
            }
            //EVIDENCE BOLD
            if (!searchQuery.equals("") && sharedPreferenceManager.isEvidenceMatchEnabled()) {
                //TIME
                if (sharedPreferenceManager.isElapsedTimeEnabled()) {
                    ((ItemViewHolder) holder).time.setReferenceTime(mValues.get(p).timeMills);
                } else {
                    ((ItemViewHolder) holder).time.setText(getFromHTML(getHighlightedValues(mValues.get(p).listTime)));
                }
                ((ItemViewHolder) holder).place.setText(getFromHTML(getHighlightedValues(mValues.get(p).place)));
                ((ItemViewHolder) holder).ipo.setText(getFromHTML(getHighlightedValues(mValues.get(p).ipo)));
                ((ItemViewHolder) holder).provider.setText(getFromHTML(getHighlightedValues(mValues.get(p).provider)));
            } else {
                ((ItemViewHolder) holder).provider.setText(mValues.get(p).provider);
                ((ItemViewHolder) holder).place.setText(mValues.get(p).place);
                ((ItemViewHolder) holder).ipo.setText(mValues.get(p).ipo);
                // With elapsed time enabled, the view shows time relative to the event's
                // millisecond timestamp instead of the formatted listTime.
                if (sharedPreferenceManager.isElapsedTimeEnabled()) {
                    ((ItemViewHolder) holder).time.setReferenceTime(mValues.get(p).timeMills);
                } else {
                    ((ItemViewHolder) holder).time.setText(mValues.get(p).listTime);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Checks run in this order. Search with 3 events and no loading gives 5 rows: 0 header, 1
        // to 3 events, 4 footer. Search with no events gives 2 rows: 0 "no results" (the header
        // needs a non-empty list) and 1 footer. Without search, 3 events give 4 rows with the
        // footer at position 3.
        if (isPositionHeaderSearch(position)) {
            return TYPE_SEARCH_HEADER;
        } else if (isPositionNoElementsSearch(position))
            return TYPE_NO_SEARCH_RESULTS;
        else if (isPositionFooter(position))
            return TYPE_FOOTER;
        return TYPE_RESULT_ITEM;
    }

    @Override
    public int getItemCount() {
        // Search mode adds the header and the footer. While SearchActivity.searchLoading is set,
        // the count falls back to the size+1 rule, or to 0 for an empty list.
        if (mValues != null && isSearch && !SearchActivity.searchLoading)
            return mValues.size() + 2;
        else if (mValues != null && mValues.size() > 0)
            return mValues.size() + 1;
        else
            return 0;
    }

    /**
     * Returns our mValues.
     *
     * @return the current list of mValues
     */
    public ArrayList<Earthquake> getItems() {
        // Returns the live list, not a copy.
        return mValues;
    }

    /**
     * Adds a list of items
     *
     * @param items the items to be added.
     */
    public void addAll(ArrayList<Earthquake> items) {
        // With a null list, addAll and clear do nothing. Otherwise a full refresh rebinds every
        // row, so the header count and footer update too.
        if (mValues != null) {
            mValues.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Deletes all items
     */
    public void clear() {
        if (mValues != null) {
            mValues.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * The header needs at least one event; an empty search shows the "no results" row in its
     * place.
     */
    private boolean isPositionHeaderSearch(int position) {
        if (mValues == null || mValues.size() <= 0)
            return false;
        return position == 0 && isSearch;
    }

    /**
     * Only for an empty, non-null list in search mode once loading has finished.
     */
    private boolean isPositionNoElementsSearch(int position) {
        if (mValues == null || mValues.size() != 0)
            return false;
        else
            return position == 0 && isSearch && !SearchActivity.searchLoading;
    }

    /**
     * The footer follows the last event: at size+1 in search mode, past the header, and at size
     * otherwise. An empty list has no footer outside search.
     */
    private boolean isPositionFooter(int position) {
        boolean result = false;
        if (mValues != null) {
            if (isSearch)
                result = position == mValues.size() + 1;
            else
                result = position == mValues.size() && mValues.size() > 0;
        }
        return result;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final View mView;
        private final TextView mag;
        private final TextView ipo;
        private final TextView place;
        private final RelativeTimeTextView time;
        private final TextView provider;
        private final TextView distance;

        /**
         * Default constructor
         *
         * @param view the main ViewHolder of our template
         */
        ItemViewHolder(View view) {
            super(view);
            mView = view;
            mag = view.findViewById(R.id.magnitude);
            ipo = view.findViewById(R.id.depth);
            place = view.findViewById(R.id.place);
            time = view.findViewById(R.id.time);
            provider = view.findViewById(R.id.provider);
            distance = view.findViewById(R.id.distance);
            // The whole row handles taps and long presses; the handlers below map the position
            // back to an event index.
            mView.setOnClickListener(this);
            mView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int p;
            if (isSearch)
                p = getAdapterPosition() - 1;
            else
                p = getAdapterPosition();
            // The range check rejects a negative index, such as the header offset applied to an
            // unbound position, and any index past the end of the list.
            if (p >= 0 && p < mValues.size()) {
                // Clearing isNew on the model itself means later rebinds draw the row plain; the
                // typefaces are reset at once because no rebind is triggered.
                if (mValues.get(p).isNew) {
                    mValues.get(p).isNew = false;
                    place.setTypeface(typeface);
                    provider.setTypeface(typeface);
                    time.setTypeface(typeface);
                    ipo.setTypeface(typeface);
                }
                Intent detailsIntent = new Intent(context, DetailActivity.class);
                Bundle extras = new Bundle();
                // The event is passed to DetailActivity under this extra key as a Serializable.
                extras.putSerializable("com.talvetor.xhafe.earthquakepro.INTENT_EVENT", (Serializable) mValues.get(p));
                detailsIntent.putExtras(extras);
                // The shared-element transition on the magnitude view runs only on Lollipop and
                // later, with night mode off and dynamic color on. The cast needs the adapter to
                // have been built with an Activity context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && !sharedPreferenceManager.isNightModeEnabled()
                        && sharedPreferenceManager.isDynamicColorEnabled()) {
                    String transitionName = context.getString(R.string.transition);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context, mag, transitionName);
                    // Start the Intent
                    context.startActivity(detailsIntent, options.toBundle());
                } else {
                    context.startActivity(detailsIntent);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int p;
            if (isSearch)
                p = getAdapterPosition() - 1;
            else
                p = getAdapterPosition();
            if (p >= 0 && p < mValues.size()) {
                onListener.onElementLongTapInteraction(p);
            }
            // Returning true consumes the long press, so no tap is also delivered.
            return true;
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View view) {
            super(view);
        }

    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        FooterViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.lastupdateinfo);
        }
    }

    private class HeaderSearchViewHolder extends RecyclerView.ViewHolder {
        private final TextView countView;

        HeaderSearchViewHolder(View view) {
            super(view);
            countView = view.findViewById(R.id.countSearch);
        }
    }

    /**
     * Splits the query on spaces and marks three forms of each term: as typed, all upper case, and
     * with the first letter upper case. For example, query "san" on "Near San Jose" finds no "san"
     * or "SAN", then marks "San", giving "Near ^San* Jose" before the tags are swapped in. Other
     * mixed-case forms such as "sAn" are not matched.
     */
    private String getHighlightedValues(String overall) {
        String newVal = overall;
        String[] query;
        String key, aux;
        if (searchQuery.contains(" ")) {
            query = searchQuery.split(" ");
        } else {
            query = new String[1];
            query[0] = searchQuery;
        }
        for (String aQuery : query) {
            // Repeated spaces give empty terms after split; skipping them also keeps substring(0,
            // 1) below from throwing.
            if (aQuery.isEmpty()) continue;
            key = aQuery;
            aux = newVal.replace(key, HTML_B_OPEN_KEY + key + HTML_B_CLOSE_KEY);
            newVal = aux;
            key = aQuery.toUpperCase();
            aux = newVal.replace(key, HTML_B_OPEN_KEY + key + HTML_B_CLOSE_KEY);
            newVal = aux;
            int initialUpperLetter = 0;
            key = aQuery.substring(initialUpperLetter, initialUpperLetter + 1).toUpperCase() + aQuery.substring(initialUpperLetter + 1);
            aux = newVal.replace(key, HTML_B_OPEN_KEY + key + HTML_B_CLOSE_KEY);
            newVal = aux;
        }
        // Placeholders become HTML only after the loop.
        newVal = newVal.replace(HTML_B_OPEN_KEY, HTML_B_OPEN_DEF_KEY).replace(HTML_B_CLOSE_KEY, HTML_B_CLOSE_DEF_KEY);
        return newVal;
    }

    /**
     * The unit preference chooses kilometres or miles, measured from the location in MainActivity.
     */
    private double getEventDistance(int p) {
        double result = -1;
        if (sharedPreferenceManager.isUnitKm())
            result = mValues.get(p).getDistanceKm(MainActivity.mCurrentLocation);
        else
            result = mValues.get(p).getDistanceMi(MainActivity.mCurrentLocation);
        return result;
    }

    @SuppressWarnings("deprecation")
    private Spanned getFromHTML(String text) {
        // Uses FROM_HTML_MODE_LEGACY on Android N and later, and the one-argument fromHtml before
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        else
            return Html.fromHtml(text);
    }

    /**
     * Does not refresh the list; the new query affects only rows bound afterwards, so callers must
     * trigger a rebind.
     */
    public void setSearchQuery(String query) {
        this.searchQuery = query;
    }
}
