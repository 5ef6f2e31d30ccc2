/*
 * Fills one earthquake row and opens MapActivity for it when tapped. onBind gathers display
 * settings from App, the night-mode flag and location from the hosting LocalisableActivity, and
 * the search state from the fragment context. It then formats source, place, date, depth,
 * intensity and distance through EarthquakeModel. New earthquakes are drawn bold unless a search
 * is active, search words are coloured by getSpanned, and the distance view is hidden when the
 * setting is off or no distance is known. onClick clears the new mark before starting the activity
 * with an intent built by the model.
 */
package com.lanbelix;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lanbelix.common.core.App;
import com.lanbelix.common.core.DecimalFormatter;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.ResourceManager;
import com.lanbelix.common.location.LocalisableActivity;
import com.lanbelix.common.location.LocalisableActivityContext;

import java.util.ArrayList;

/**
 * A ViewHolder for {@link com.lanbelix.common.core.EarthquakeModel} holding UI view instances.
 */
public final class EarthquakeListFragmentEarthquakeViewHolder extends EarthquakeListFragmentViewHolder
        implements View.OnClickListener {

    /**
     * A shared regular face used to undo bolding; each bind must reset it because a recycled
     * holder keeps the style of the row it last showed.
     */
    private static final Typeface TYPEFACE = Typeface.create("sans-serif", Typeface.NORMAL);

    private final TextView intensityTextView;
    private final TextView depthTextView;
    private final TextView placeTextView;
    private final TextView timeTextView;
    private final TextView distanceTextView;
    private final TextView sourceTextView;

    public EarthquakeListFragmentEarthquakeViewHolder(
            @NonNull View itemView,
            @NonNull EarthquakeListFragmentAdapter adapter) {

        super(itemView, adapter);
        intensityTextView = itemView.findViewById(R.id.intensityTextView);
        depthTextView = itemView.findViewById(R.id.depthTextView);
        placeTextView = itemView.findViewById(R.id.locationTextView);
        timeTextView = itemView.findViewById(R.id.timeTextView);
        sourceTextView = itemView.findViewById(R.id.sourceTextView);
        distanceTextView = itemView.findViewById(R.id.distanceTextView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onBind(Object... data) {

        // data[0] must be an EarthquakeModel. The adapter also passes the query as data[1], but
        // the query is read from the context further down instead.
        EarthquakeModel model = (EarthquakeModel) data[0];

        EarthquakeListFragment fragment = getAdapter().getAppFragment();

        // The cast requires the fragment to be hosted by a LocalisableActivity.
        LocalisableActivity activity = (LocalisableActivity) fragment.getAppActivity();
        LocalisableActivityContext activityContext = activity.getAppActivityContext();
        App app = activity.getApp();

        EarthquakeListFragmentContext fragmentContext = fragment.getAppFragmentContext();
        boolean validSearch = fragmentContext.isValidSearch();
        boolean isSearchActive = fragmentContext.isSearchActive();

        // Settings
        boolean hasLocationNameAllCaps = app.hasLocationNameAllCaps();
        boolean hasHighlightNew = app.hasHighlightNew();
        boolean hasMatchHighlight = app.hasMatchHighlight();
        boolean hasDistance = app.hasDistance();
        boolean isUnitKm = app.isUnitKm();
        boolean nightMode = activity.isNightMode();
        String listTimeFormat = app.getListTimeFormat();

        Context context = itemView.getContext();
        // One formatter with a single pattern serves depth, distance and intensity, so all three
        // use the same decimal style.
        DecimalFormatter formatter = activity.createDecimalFormatter("###,###,##0.0");
        Location location = activityContext.getLocation();

        String source = model.getSource();
        String ddMmmDate = model.getDdMmmDate(listTimeFormat);
        String depth;

        if (isUnitKm) {
            depth = model.getDepthInKm(formatter);
        } else {
            depth = model.getDepthInMi(formatter);
        }

        String place;
        if (hasLocationNameAllCaps) {
            place = model.getLocationNameAsUpperCase();
        } else {
            place = model.getLocationName();
        }

        String distance;
        // Distance follows the same km or mile setting as depth.
        if (isUnitKm) {
            distance = model.getDistanceInKm(formatter, location);
        } else {
            distance = model.getDistanceInMi(formatter, location);
        }

        // Intensity
        String intensity = model.getIntensity(formatter);
        intensityTextView.setText(intensity);
        // The text colour is the screen's background colour for the current mode, drawn over the
        // intensity-dependent background set just below.
        int color = ContextCompat.getColor(context, nightMode
                ? R.color.colorBackgroundBlack
                : R.color.colorBackground);
        intensityTextView.setTextColor(color);

        // This uses the model's raw intensity value, not the formatted text shown above.
        Drawable drawable = ResourceManager.getDrawableFromIntensity(context, model.getIntensity());
        intensityTextView.setBackground(drawable);

        // Style
        if (model.isNew() && !isSearchActive && hasHighlightNew) {

            // Bold is applied on top of each view's current face. During a search, new rows are
            // not bolded, even when the setting is on.
            Typeface typeface = sourceTextView.getTypeface();
            sourceTextView.setTypeface(typeface, Typeface.BOLD);
            typeface = placeTextView.getTypeface();
            placeTextView.setTypeface(typeface, Typeface.BOLD);
            typeface = timeTextView.getTypeface();
            timeTextView.setTypeface(typeface, Typeface.BOLD);
            typeface = depthTextView.getTypeface();
            depthTextView.setTypeface(typeface, Typeface.BOLD);
            typeface = distanceTextView.getTypeface();
            distanceTextView.setTypeface(typeface, Typeface.BOLD);

        } else {

            // This reset is needed because the holder may have been bold for its previous row.
            Typeface typeface = TYPEFACE;
            sourceTextView.setTypeface(typeface);
            placeTextView.setTypeface(typeface);
            timeTextView.setTypeface(typeface);
            depthTextView.setTypeface(typeface);
            distanceTextView.setTypeface(typeface);
        }

        // Distance is never highlighted; its text is set plainly in both cases below.
        if (validSearch && hasMatchHighlight) {
            String query = fragmentContext.getQuery();
            Spanned sourceSpanned = getSpanned(source, query);
            Spanned realmSpanned = getSpanned(place, query);
            Spanned ddMmmSpanned = getSpanned(ddMmmDate, query);
            Spanned depthSpanned = getSpanned(depth, query);

            sourceTextView.setText(sourceSpanned);
            placeTextView.setText(realmSpanned);
            timeTextView.setText(ddMmmSpanned);
            depthTextView.setText(depthSpanned);

        } else {
            sourceTextView.setText(source);
            placeTextView.setText(place);
            timeTextView.setText(ddMmmDate);
            depthTextView.setText(depth);
        }

        if (hasDistance && !"N/A".equals(distance)) {
            distanceTextView.setText(distance);
            distanceTextView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a hidden distance takes no space in the row.
            distanceTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        // Minus one for the header row. getAdapterPosition returns RecyclerView.NO_POSITION (-1)
        // when the holder is no longer bound; that becomes -2 and is rejected below.
        int position = getAdapterPosition() - 1;

        EarthquakeListFragmentContext fragmentContext = getAdapter().getAppFragment().getAppFragmentContext();
        Context context = itemView.getContext();
        ArrayList<EarthquakeModel> earthquakeModels = fragmentContext.getEarthquakes();

        // Also rejects a position left stale after the list shrank since this row was drawn.
        if (position < 0 || position >= earthquakeModels.size()) {
            return;
        }

        EarthquakeModel earthquakeModel = earthquakeModels.get(position);

        // Style
        if (earthquakeModel.isNew()) {
            // Changes the shared model directly and restyles this row at once, so the bold is gone
            // without a rebind and stays gone on later binds.
            earthquakeModel.setNew(false);

            Typeface typeface = TYPEFACE;
            sourceTextView.setTypeface(typeface);
            placeTextView.setTypeface(typeface);
            timeTextView.setTypeface(typeface);
            depthTextView.setTypeface(typeface);
            distanceTextView.setTypeface(typeface);
        }

        context.startActivity(earthquakeModel.toIntent(context, MapActivity.class));
    }

    @SuppressWarnings("deprecation")
    private Spanned getSpanned(String str, String query) {

        String start = "^";
        String end = "*";
        String openTag = "<b><font color=\"#26a69a\">";
        String closeTag = "</font></b>";
        String[] words = query.split(" ");

        // Bold all matches
        for (String word : words) {
            // Repeated or leading spaces in the query yield empty words
            if (word.isEmpty()) {
                continue;
            }
            str = str.replace(word, start + word + end);
            str = str.replace(word.toUpperCase(), start + word.toUpperCase() + end);
            str = str.replace(word.substring(0, 1).toUpperCase() + word.substring(1), start + word.substring(0, 1).toUpperCase() + word.substring(1) + end);
        }

        // Change color
        str = str.replace(start, openTag);
        str = str.replace(end, closeTag);

        // Html.fromHtml(String) is deprecated from API level 24
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY gives the same result as the one-argument call used below API
            // 24.
            return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(str);
        }
    }
}
