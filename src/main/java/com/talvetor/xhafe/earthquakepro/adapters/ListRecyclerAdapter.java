/*
 * Feeds a RecyclerView with earthquake rows, in a plain list mode or a search mode fixed at
 * construction. The count and view-type methods lay out positions: in search mode a header or
 * no-results row takes position 0, so each data index is the adapter position minus one, and a
 * footer follows the last item. Binding fills each holder by type, emphasises unseen events, and
 * highlights matched query terms when a query is set and the preference allows. Item taps open a
 * detail screen, and long taps go to the list listener.
 */
package com.talvetor.xhafe.earthquakepro.adapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.activities.DetailActivity;
import com.talvetor.xhafe.earthquakepro.activities.MainActivity;
import com.talvetor.xhafe.earthquakepro.activities.SearchActivity;
import com.talvetor.xhafe.earthquakepro.fragments.ListFragment;
import com.talvetor.xhafe.earthquakepro.objects.Earthquake;
import com.talvetor.xhafe.earthquakepro.utils.SharedPreferenceManager;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import java.util.ArrayList;

public class ListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned by getItemViewType and switched on in onCreateViewHolder; any value not matched
     * there builds an item row.
     */
    private static final int TYPE_NO_SEARCH_RESULTS = 0;
    private static final int TYPE_SEARCH_HEADER = 1;
    private static final int TYPE_RESULT_ITEM = 2;
    private static final int TYPE_FOOTER = 3;

    /**
     * Single-character markers wrap matches while the terms are processed and become the HTML tags
     * below only after every term is done, so tag text is never present while later terms are
     * matched.
     */
    private static final String HTML_B_OPEN_KEY = "^";
    private static final String HTML_B_CLOSE_KEY = "*";
    private static final String HTML_B_OPEN_DEF_KEY = "<b><font color=\"#26a69a\">";
    private static final String HTML_B_CLOSE_DEF_KEY = "</font></b>";

    private ListFragment.OnListener onListener;

    /**
     * Kept by reference, so the isNew flag cleared on click changes the caller's own objects.
     */
    private ArrayList<Earthquake> mValues;
    private Typeface typeface;
    private Context context;
    private boolean isSearch;
    private SharedPreferenceManager sharedPreferenceManager;

    /**
     * Empty means no highlighting.
     */
    private String searchQuery = "";

    public ListRecyclerAdapter(Context context, ArrayList<Earthquake> items, ListFragment.OnListener onListener, boolean isSearch) {

        this.context = context;
        this.mValues = items;
        this.onListener = onListener;
        this.isSearch = isSearch;
        typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        this.sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SEARCH_HEADER:
                return new HeaderSearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_header_search, parent, false));
            case TYPE_NO_SEARCH_RESULTS:
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_no_results_search, parent, false));
            case TYPE_FOOTER:
                return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_footer, parent, false));
            default:
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row, parent, false));

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the holder's current adapter position, not the argument; in search mode it
        // subtracts one for the header, so adapter position 3 binds mValues index 2.
        int pos = (holder.getAdapterPosition());
        if (isSearch) pos = (holder.getAdapterPosition() - 1);

        // The header shows the result count; the footer shows the update text kept in
        // MainActivity.
        if (((holder instanceof HeaderSearchViewHolder)) && mValues != null && isSearch) {
            ((HeaderSearchViewHolder) holder).countView.setText(String.valueOf(mValues.size()));
        } else if ((holder instanceof FooterViewHolder)) {
            ((FooterViewHolder) holder).textView.setText(MainActivity.timeStamp);
        } else if ((holder instanceof ItemViewHolder) && mValues != null && mValues.size() > 0) {

            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // Holders are recycled, so both branches set typeface and time colour; otherwise a
            // bold, blue row could carry over to an older event. New events are emphasised only
            // outside search.
            if (mValues.get(pos).isNew && !isSearch) {
                viewHolder.place.setTypeface(viewHolder.place.getTypeface(), Typeface.BOLD);
                viewHolder.time.setTypeface(viewHolder.time.getTypeface(), Typeface.BOLD);
                viewHolder.ipo.setTypeface(viewHolder.ipo.getTypeface(), Typeface.BOLD);
                viewHolder.provider.setTypeface(viewHolder.provider.getTypeface(), Typeface.BOLD);
                viewHolder.time.setTextColor(ContextCompat.getColor(context, R.color.list_blue));
            } else {
                viewHolder.place.setTypeface(typeface);
                viewHolder.time.setTypeface(typeface);
                viewHolder.ipo.setTypeface(typeface);
                viewHolder.provider.setTypeface(typeface);
                viewHolder.time.setTextColor(viewHolder.ipo.getTextColors().getDefaultColor());
            }
            viewHolder.mag.setText(mValues.get(pos).mag_string);
            // The text comes from the preformatted mag_string, and the background is picked from
            // the numeric mag.
            viewHolder.mag.setBackground(MainActivity.getColorResourceFromMagnitude(context, mValues.get(pos).mag));
            // Highlighting needs a non-empty query and the evidence-match preference. With elapsed
            // time on, the time view shows a relative time from timeMills and is not highlighted.
            if (!searchQuery.equals("") && sharedPreferenceManager.isEvidenceMatchEnabled()) {
                if (sharedPreferenceManager.isElapsedTimeEnabled()) {
                    viewHolder.time.setReferenceTime(mValues.get(pos).timeMills);
                } else {
                    viewHolder.time.setText(getFromHTML(getHighlightedValues(mValues.get(pos).listTime)));
                }
                viewHolder.place.setText(getFromHTML(getHighlightedValues(mValues.get(pos).place)));
                viewHolder.ipo.setText(getFromHTML(getHighlightedValues(mValues.get(pos).ipo)));
                viewHolder.provider.setText(getFromHTML(getHighlightedValues(mValues.get(pos).provider)));
            } else {
                viewHolder.provider.setText(mValues.get(pos).provider);
                viewHolder.place.setText(mValues.get(pos).place);
                viewHolder.ipo.setText(mValues.get(pos).ipo);
                if (sharedPreferenceManager.isElapsedTimeEnabled()) {
                    viewHolder.time.setReferenceTime(mValues.get(pos).timeMills);
                } else {
                    viewHolder.time.setText(mValues.get(pos).listTime);
                }
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in the order header, no-results, footer, then item. For example, in search
        // mode with 3 results and no loading, the count is 5: position 0 is the header, 1 to 3 are
        // items and 4 is the footer.
        if (isPositionHeaderSearch(position))
            return TYPE_SEARCH_HEADER;
        else if (isPositionNoElementsSearch(position))
            return TYPE_NO_SEARCH_RESULTS;

        return isPositionFooter(position) ? TYPE_FOOTER : TYPE_RESULT_ITEM;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer, or two in search mode. While SearchActivity.searchLoading
        // is set, search adds only one, so the footer position lies outside the count.
        if (mValues == null)
            return 0;
        else if (isSearch && !SearchActivity.searchLoading)
            return mValues.size() + 2;
        else
            return mValues.size() + 1;
    }

    private boolean isPositionHeaderSearch(int position) {
        return (mValues != null && mValues.size() > 0 && position == 0 && isSearch);
    }

    private boolean isPositionNoElementsSearch(int position) {
        // An empty search that is still loading gets no no-results row; its single position 0
        // falls through to an item row left unbound.
        return (mValues != null && mValues.size() == 0 && position == 0 && isSearch && !SearchActivity.searchLoading);
    }

    private boolean isPositionFooter(int position) {

        // Outside search an empty list has no footer, so its position 0 becomes an item row that
        // binding leaves blank.
        if (mValues != null) {
            if (isSearch)
                return position == mValues.size() + 1;
            else
                return position == mValues.size() && mValues.size() > 0;
        } else
            return false;
    }

    /**
     * Handles its own taps and recomputes the data index on each event, because the holder may
     * have moved since it was bound.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final TextView mag;
        private final TextView ipo;
        private final RelativeTimeTextView time;
        private final TextView place;
        private final TextView provider;
        private final View mView;

        ItemViewHolder(View view) {
            super(view);
            mView = view;
            mag = (TextView) view.findViewById(R.id.magnitude);
            ipo = (TextView) view.findViewById(R.id.depth);
            place = (TextView) view.findViewById(R.id.place);
            time = (RelativeTimeTextView) view.findViewById(R.id.time);
            provider = (TextView) view.findViewById(R.id.provider);
            mView.setOnClickListener(this);
            mView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            if (isSearch) pos = (getAdapterPosition() - 1);

            // Rejects header and footer positions, which map to -1 or mValues.size(), as well as
            // an unset adapter position.
            if (pos >= 0 && pos < mValues.size()) {

                // A tap does not rebind the row, so the unseen styling is reset here as well as
                // clearing the flag that binding reads.
                if (mValues.get(pos).isNew) {
                    place.setTypeface(typeface);
                    ipo.setTypeface(typeface);
                    provider.setTypeface(typeface);
                    time.setTypeface(typeface);
                    time.setTextColor(ipo.getTextColors().getDefaultColor());
                    mValues.get(pos).isNew = false;
                }

                Intent intent = new Intent(context, DetailActivity.class);

                Bundle b = new Bundle();
                b.putParcelable("com.talvetor.xhafe.earthquakepro.INTENT_EVENT", (Parcelable) mValues.get(pos));
                intent.putExtras(b);
                // The shared-element transition from the magnitude view needs Lollipop or later
                // and is skipped in night mode; this path casts the context to Activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !sharedPreferenceManager.isNightModeEnabled()) {
                    String transaciconName = context.getString(R.string.transition);
                    ActivityOptions options =
                            ActivityOptions.makeSceneTransitionAnimation((Activity) context, mag, transaciconName);
                    context.startActivity(intent, options.toBundle());
                } else {
                    context.startActivity(intent);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int pos = getAdapterPosition();
            if (isSearch) pos = (getAdapterPosition() - 1);

            if (pos >= 0 && pos < mValues.size()) {
                // Passes the data index, already corrected for the header.
                onListener.onElementLongTapInteraction(pos);
            }
            // Returning true consumes the long press so no click follows.
            return true;
        }
    }

    private class HeaderSearchViewHolder extends RecyclerView.ViewHolder {

        private final TextView countView;

        HeaderSearchViewHolder(View view) {
            super(view);
            countView = (TextView) view.findViewById(R.id.countSearch);

        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        FooterViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.lastupdateinfo);
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Splits the query on single spaces and marks each term where it appears as typed, in upper
     * case, or with only its first letter capitalised; other casings are not matched. Example:
     * query "rome" and param "ROME, Italy" give "^ROME*, Italy", which ends as the bold coloured
     * tags around ROME.
     */
    private String getHighlightedValues(final String param) {
        String[] terms = searchQuery.split(" ");
        String result = param;

        for (String term : terms) {
            // Consecutive or leading spaces in the query yield empty terms
            if (term.isEmpty()) continue;
            result = result.replace(term, HTML_B_OPEN_KEY + term + HTML_B_CLOSE_KEY);
            result = result.replace(term.toUpperCase(), HTML_B_OPEN_KEY + term.toUpperCase() + HTML_B_CLOSE_KEY);
            result = result.replace(String.valueOf(term.charAt(0)).toUpperCase() + term.substring(1),
                    HTML_B_OPEN_KEY + String.valueOf(term.charAt(0)).toUpperCase() + term.substring(1) + HTML_B_CLOSE_KEY);
        }

        return result.replace(HTML_B_OPEN_KEY, HTML_B_OPEN_DEF_KEY).replace(HTML_B_CLOSE_KEY, HTML_B_CLOSE_DEF_KEY);
    }

    private Spanned getFromHTML(String spannedHTMLParam) {
        // FROM_HTML_MODE_LEGACY exists from API 24; older releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(spannedHTMLParam, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(spannedHTMLParam);
        }
    }

    /**
     * Does not notify the adapter, so rows change only when they are rebound.
     */
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }
}
