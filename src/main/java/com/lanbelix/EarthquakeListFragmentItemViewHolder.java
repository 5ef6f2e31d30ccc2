/*
 * Binds one earthquake row and opens the map screen when the row is tapped. onRefresh reads
 * display preferences from the activity and search state from the adapter, and formats time,
 * depth, place and distance. It then sets the text, bolds unseen events and highlights search
 * terms. Highlighting first wraps matches in one-character markers, then swaps the markers for
 * HTML bold and colour tags and parses the result into a Spanned. onClick maps the adapter
 * position back to the adapter's item list, clears the event's new flag and bold styling, and
 * starts the map activity with the event's intent.
 */
package com.lanbelix;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.lanbelix.analytics.MapActivity;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.DecimalFormatter;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.LocalisableActivity;
import com.lanbelix.common.core.SharedPreferences;

import java.util.ArrayList;

public class EarthquakeListFragmentItemViewHolder extends EarthquakeListFragmentBaseItemViewHolder implements View.OnClickListener
{
    /**
     * Plain sans-serif face; it undoes bold styling when a recycled row shows an event that has
     * already been seen.
     */
    protected static final Typeface typeface = Typeface.create("sans-serif", Typeface.NORMAL);
    /**
     * Matches are wrapped in this marker before any HTML is added, so later query terms can never
     * match text inside the inserted tags.
     */
    protected static final String HTML_B_OPEN_KEY = "^";
    protected static final String HTML_B_OPEN_DEF_KEY = "<b><font color=\"#26a69a\">";

    protected static final String HTML_B_CLOSE_KEY = "*";
    protected static final String HTML_B_CLOSE_DEF_KEY = "</font></b>";

    protected final TextView magnitudeTextView;
    protected final TextView depthTextView;
    protected final TextView placeTextView;
    protected final TextView timeTextView;
    protected final TextView providerTextView;
    protected final TextView distanceTextView;

    /**
     * Each text field is looked up once here, so binding a recycled row needs no further view
     * searches; the whole row is the click target.
     */
    public EarthquakeListFragmentItemViewHolder(View view, EarthquakeListFragmentAdapter earthquakeListFragmentAdapter)
    {
        super(view, earthquakeListFragmentAdapter);

        magnitudeTextView = view.findViewById(R.id.magnitudeTextView);
        depthTextView = view.findViewById(R.id.depthTextView);
        placeTextView = view.findViewById(R.id.placeTextView);
        timeTextView = view.findViewById(R.id.timeTextView);
        providerTextView = view.findViewById(R.id.providerTextView);
        distanceTextView = view.findViewById(R.id.distanceTextView);
        view.setOnClickListener(this);
    }

    public void onRefresh(Object object)
    {
        EarthquakeModel earthquakeModel = (EarthquakeModel)object;

        EarthquakeListFragmentAdapter adapter = getAdapter();
        AppActivity appActivity = adapter.getAppFragment().getAppActivity();
        SharedPreferences sharedPreferences = appActivity.getSharedPreferences();

        boolean isCapEnabled = sharedPreferences.isCapEnabled();
        boolean isNewEventHighlightingEnabled = sharedPreferences.isNewEventHighlightingEnabled();
        boolean isSearch = adapter.isSearch();
        Context context = adapter.getContext();
        String query = adapter.getSearchQuery();
        // One formatter with this pattern serves magnitude, depth and distance.
        DecimalFormatter distanceDecimalFormat = appActivity.newDecimalFormatter("###,###,##0.0");
        Location location = LocalisableActivity.getLocation();
        String formattedTime = earthquakeModel.getDdMmmDate(sharedPreferences.getListTimeFormat());
        // The same unit preference picks km or miles for both depth and distance.
        String formattedDepth = sharedPreferences.isUnitKm() ? earthquakeModel.getDepthInKm(distanceDecimalFormat) : earthquakeModel.getDepthInMi(distanceDecimalFormat);
        String formattedPlace = isCapEnabled ? earthquakeModel.getPlaceAsUpperCase() : earthquakeModel.getPlace();
        String formattedDistance = sharedPreferences.isUnitKm() ? earthquakeModel.getDistanceInKm(distanceDecimalFormat, location) : earthquakeModel.getDistanceInMi(distanceDecimalFormat, location);

        magnitudeTextView.setText(earthquakeModel.getMagnitude(distanceDecimalFormat));
        magnitudeTextView.setBackground(earthquakeModel.getColorResourceFromMagnitude(context));

        // Bold marks unseen events only in the normal list, not in search results or when the
        // preference is off. Both branches set every field because rows are recycled and would
        // otherwise keep the previous event's style.
        if (earthquakeModel.isNew() && !isSearch && isNewEventHighlightingEnabled)
        {
            providerTextView.setTypeface(providerTextView.getTypeface(), Typeface.BOLD);
            placeTextView.setTypeface(placeTextView.getTypeface(), Typeface.BOLD);
            timeTextView.setTypeface(timeTextView.getTypeface(), Typeface.BOLD);
            depthTextView.setTypeface(depthTextView.getTypeface(), Typeface.BOLD);
            distanceTextView.setTypeface(distanceTextView.getTypeface(), Typeface.BOLD);
        }
        else
        {
            providerTextView.setTypeface(typeface);
            placeTextView.setTypeface(typeface);
            timeTextView.setTypeface(typeface);
            depthTextView.setTypeface(typeface);
            distanceTextView.setTypeface(typeface);
        }

        // Highlighting needs a non-empty query and the preference on, and distance is never
        // highlighted. The plain branch still sets every field, so a recycled row drops earlier
        // markup.
        if (!query.isEmpty() && sharedPreferences.isHighlightMatchEnabled())
        {
            providerTextView.setText(getFromHtml(getHighlightedValues(earthquakeModel.getProvider())));
            placeTextView.setText(getFromHtml(getHighlightedValues(formattedPlace)));
            timeTextView.setText(getFromHtml(getHighlightedValues(formattedTime)));
            depthTextView.setText(getFromHtml(getHighlightedValues(formattedDepth)));
        }
        else
        {
            providerTextView.setText(earthquakeModel.getProvider());
            placeTextView.setText(formattedPlace);
            timeTextView.setText(formattedTime);
            depthTextView.setText(formattedDepth);
        }

        // Distance is hidden when the preference is off or when the model's formatted value is the
        // literal N/A.
        if (!sharedPreferences.isShowDistanceEnabled() || "N/A".equals(formattedDistance))
        {
            distanceTextView.setVisibility(View.GONE);
        }
        else
        {
            distanceTextView.setVisibility(View.VISIBLE);
            distanceTextView.setText(formattedDistance);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Adapter positions run one ahead of the item list, so position 3 maps to item 2;
        // positions outside the list, including 0, are ignored.
        int i = getAdapterPosition() - 1;
        EarthquakeListFragmentAdapter adapter = getAdapter();
        Context context = adapter.getContext();
        ArrayList<EarthquakeModel> models = adapter.getItems();

        if (i >= 0 && i < models.size())
        {
            EarthquakeModel earthquakeModel = models.get(i);

            // Opening an event marks it seen and strips its bold styling at once, without waiting
            // for a rebind.
            if (earthquakeModel.isNew())
            {
                placeTextView.setTypeface(typeface);
                providerTextView.setTypeface(typeface);
                timeTextView.setTypeface(typeface);
                depthTextView.setTypeface(typeface);
                distanceTextView.setTypeface(typeface);

                earthquakeModel.setIsNew(false);
            }
            context.startActivity(earthquakeModel.toIntent(context, MapActivity.class));
        }
    }

    /**
     * Each space-separated query term is tried as typed, fully upper-cased and with only its first
     * letter upper-cased; other case mixes are not found. Example: for query "al" on "Alaska",
     * only the "Al" form matches, giving "^Al*aska", which becomes the coloured bold tag around
     * "Al" followed by "aska".
     */
    protected String getHighlightedValues(String value)
    {
        EarthquakeListFragmentAdapter adapter = getAdapter();
        String query = adapter.getSearchQuery();
        String[] split = query.split(" ");
        String formatted = value;

        for (String splitValue : split)
        {
            // Repeated or leading spaces yield empty terms.
            if (splitValue.isEmpty())
            {
                continue;
            }
            formatted = formatted.replace(splitValue, HTML_B_OPEN_KEY + splitValue + HTML_B_CLOSE_KEY);
            formatted = formatted.replace(splitValue.toUpperCase(), HTML_B_OPEN_KEY + splitValue.toUpperCase() + HTML_B_CLOSE_KEY);
            // Empty terms were skipped above, so substring(0, 1) always has a character to take.
            formatted = formatted.replace(splitValue.substring(0, 1).toUpperCase() + splitValue.substring(1), HTML_B_OPEN_KEY + splitValue.substring(0, 1).toUpperCase() + splitValue.substring(1) + HTML_B_CLOSE_KEY);
        }
        // Markers turn into the real tags only after every term is processed.
        return formatted.replace(HTML_B_OPEN_KEY, HTML_B_OPEN_DEF_KEY).replace(HTML_B_CLOSE_KEY, HTML_B_CLOSE_DEF_KEY);
    }

    /**
     * On API 24 and later the flag-taking fromHtml is used, because the single-argument form is
     * deprecated there; older versions only offer the single-argument form.
     */
    protected Spanned getFromHtml(String value)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(value);
    }
}
