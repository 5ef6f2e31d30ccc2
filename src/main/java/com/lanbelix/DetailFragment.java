/*
 * Shows the details of one earthquake and lets the user mark it as felt, open its comments or
 * share it. onCreateView fills the attribute views once, formatted with the app's unit and date
 * settings, and keeps the felt button, distance and total views in fields, because later callbacks
 * rewrite them. On first creation the fragment asks the IooClient for this client's own felt
 * record; after recreation it replays the felt data kept in DetailFragmentContext instead. The
 * felt callbacks store results in that context, switch the button and adjust the cached felt
 * count, and tapping any attribute opens a small popup that describes it.
 */
package com.lanbelix;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textview.MaterialTextView;
import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.DecimalFormatter;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.Fdsn;
import com.lanbelix.common.core.JsonModelCollection;
import com.lanbelix.common.core.ResourceManager;
import com.lanbelix.common.ioo.Comment;
import com.lanbelix.common.ioo.CommentCollection;
import com.lanbelix.common.ioo.Felt;
import com.lanbelix.common.ioo.FeltCollection;
import com.lanbelix.common.ioo.InteractiveServiceMessage;
import com.lanbelix.common.ioo.IooClient;

public final class DetailFragment extends EarthquakeFragment implements View.OnClickListener {

    /**
     * Kept as fields because the felt and count callbacks and onUpdateLocation update them after
     * the view is built.
     */
    private MaterialTextView feltButton;
    private MaterialTextView distanceTextView;
    private MaterialTextView totalFeltTextView;
    private MaterialTextView totalCommentsTextView;

    /**
     * Passes the context as fragment arguments through its Bundle, which getAppFragmentContext
     * later casts back to DetailFragmentContext.
     */
    public static DetailFragment newInstance(DetailFragmentContext detailFragmentContext)
    {
        final Bundle bundle = detailFragmentContext.toBundle();
        final DetailFragment detailFragment = new DetailFragment();
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    @Override
    public DetailFragmentContext getAppFragmentContext()
    {
        return (DetailFragmentContext) super.getAppFragmentContext();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
    {
        final AppActivity appActivity = getAppActivity();
        final App app = appActivity.getApp();
        final String dateAndTimeFormat = app.getDateAndTimeFormat();

        final EarthquakeModel earthquake = getEarthquake();
        final DecimalFormatter decimalFormatter = appActivity.createDecimalFormatter();

        final int contentViewId = R.layout.fragment_earthquake_detail;
        final View contentView = layoutInflater.inflate(contentViewId, container, false);

        final int feltButtonId = R.id.feltButton;
        this.feltButton = contentView.findViewById(feltButtonId);
        feltButton.setOnClickListener(this);

        final int commentButtonId = R.id.commentButton;
        final TextView commentButton = contentView.findViewById(commentButtonId);
        commentButton.setOnClickListener(this);

        final int shareButtonId = R.id.shareButton;
        final TextView shareButton = contentView.findViewById(shareButtonId);
        shareButton.setOnClickListener(this);

        // The all-caps setting only chooses between two getters on the model; the text is not
        // changed here.
        final String locationName = (app.hasLocationNameAllCaps())
                ? earthquake.getLocationNameAsUpperCase()
                : earthquake.getLocationName();
        final int locationTextViewId = R.id.locationTextView;
        final TextView locationTextView = contentView.findViewById(locationTextViewId);
        locationTextView.setText(locationName);
        locationTextView.setOnClickListener(this);

        final String magnitude = earthquake.getIntensity(decimalFormatter);
        final int magnitudeTextViewId = R.id.intensityTextView;
        final TextView magnitudeTextView = contentView.findViewById(magnitudeTextViewId);
        magnitudeTextView.setText(magnitude);
        magnitudeTextView.setOnClickListener(this);

        // Depth and speed follow the same kilometre-or-mile setting from App.
        final String depth = (app.isUnitKm())
                ? earthquake.getDepthInKm(decimalFormatter)
                : earthquake.getDepthInMi(decimalFormatter);
        final int depthTextViewId = R.id.depthTextView;
        final TextView depthTextView = contentView.findViewById(depthTextViewId);
        depthTextView.setText(depth);
        depthTextView.setOnClickListener(this);

        final String occurredAt = earthquake.getFormattedTime(dateAndTimeFormat);
        final int occurredAtTextViewId = R.id.timeTextView;
        final TextView occurredAtTextView = contentView.findViewById(occurredAtTextViewId);
        occurredAtTextView.setText(occurredAt);
        occurredAtTextView.setOnClickListener(this);

        final String reviewedAt = earthquake.getFormattedUpdate(dateAndTimeFormat);
        final int reviewedAtTextViewId = R.id.updateTextView;
        final TextView reviewedAtTextView = contentView.findViewById(reviewedAtTextViewId);
        reviewedAtTextView.setText(reviewedAt);
        reviewedAtTextView.setOnClickListener(this);

        final String speed = (app.isUnitKm())
                ? earthquake.getSpeedInKm(decimalFormatter)
                : earthquake.getSpeedInMi(decimalFormatter);
        final int speedTextViewId = R.id.speedTextView;
        final TextView speedTextView = contentView.findViewById(speedTextViewId);
        speedTextView.setText(speed);
        speedTextView.setOnClickListener(this);

        final String classification = getClassification(earthquake);
        final int classificationTextViewId = R.id.classificationTextView;
        final TextView classificationTextView = contentView.findViewById(classificationTextViewId);
        classificationTextView.setText(classification);
        classificationTextView.setOnClickListener(this);

        final String energy = earthquake.getEnergyInKj(decimalFormatter);
        final int energyTextViewId = R.id.energyTextView;
        final TextView energyTextView = contentView.findViewById(energyTextViewId);
        energyTextView.setText(energy);
        energyTextView.setOnClickListener(this);

        // Left empty here and filled by onUpdateLocation, because the distance needs the user's
        // location.
        final int distanceTextViewId = R.id.userDistanceTextView;
        this.distanceTextView = contentView.findViewById(distanceTextViewId);
        distanceTextView.setOnClickListener(this);

        final String coordinates = earthquake.toCoordinates(decimalFormatter);
        final int coordinatesTextViewId = R.id.coordinatesTextView;
        final TextView coordinatesTextView = contentView.findViewById(coordinatesTextViewId);
        coordinatesTextView.setText(coordinates);
        coordinatesTextView.setOnClickListener(this);

        final int totalFeltTextViewId = R.id.totalFeltTextView;
        this.totalFeltTextView = contentView.findViewById(totalFeltTextViewId);
        totalFeltTextView.setOnClickListener(this);

        final int totalCommentsTextViewId = R.id.totalCommentsTextView;
        this.totalCommentsTextView = contentView.findViewById(totalCommentsTextViewId);
        totalCommentsTextView.setOnClickListener(this);

        final String source = Fdsn.getExtendedSourceName(earthquake.getSource());
        final int sourceTextViewId = R.id.sourceTextView;
        final TextView sourceTextView = contentView.findViewById(sourceTextViewId);
        // getExtendedSourceName can return null for a source it does not know, so "N/A" is shown
        // instead.
        sourceTextView.setText(source != null ? source : "N/A");
        sourceTextView.setOnClickListener(this);

        // Fills the distance now if a location is already known; later fixes arrive through the
        // public onUpdateLocation.
        onUpdateLocation(getLocation());
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // A null bundle means a first creation, so this client's felt record is fetched from the
        // service. Otherwise the stored felt and felt collection are replayed; either may be null,
        // and the handlers then return without change.
        if (savedInstanceState == null) {
            final App app = getApp();
            final IooClient iooClient = getIooClient();
            final EarthquakeModel earthquake = getEarthquake();

            final String clientId = app.getClientId();
            iooClient.getSelfFelt(earthquake, clientId);
        } else {
            final DetailFragmentContext detailFragmentContext = getAppFragmentContext();
            final Felt felt = detailFragmentContext.getFelt();
            final FeltCollection feltCollection = detailFragmentContext.getFeltCollection();

            onSelfFelt(felt);
            onFeltCollection(feltCollection);
        }
    }

    /**
     * Every view given this listener in onCreateView needs a branch here. An unmatched id throws
     * IllegalArgumentException, so a new clickable view without a branch would crash on tap.
     */
    @Override
    public void onClick(View view)
    {
        final int viewId = view.getId();
        if (viewId == R.id.locationTextView) {
            onAttributeClick(view, getString(R.string.event_location));
        } else if (viewId == R.id.intensityTextView) {
            onAttributeClick(view, getString(R.string.event_magnitude));
        } else if (viewId == R.id.depthTextView) {
            onAttributeClick(view, getString(R.string.event_depth));
        } else if (viewId == R.id.timeTextView) {
            onAttributeClick(view, getString(R.string.event_time));
        } else if (viewId == R.id.updateTextView) {
            onAttributeClick(view, getString(R.string.event_review));
        } else if (viewId == R.id.speedTextView) {
            onAttributeClick(view, getString(R.string.estimated_seismic_propagation_speed));
        } else if (viewId == R.id.userDistanceTextView) {
            onAttributeClick(view, getString(R.string.distance_between_you_and_event));
        } else if (viewId == R.id.classificationTextView) {
            onAttributeClick(view, getString(R.string.earthquake_power_classification));
        } else if (viewId == R.id.energyTextView) {
            onAttributeClick(view, getString(R.string.estimated_released_energy));
        } else if (viewId == R.id.coordinatesTextView) {
            onAttributeClick(view, getString(R.string.event_geographical_coordinates));
        } else if (viewId == R.id.sourceTextView) {
            onAttributeClick(view, getString(R.string.event_network));
        } else if (viewId == R.id.totalFeltTextView) {
            onAttributeClick(view, getString(R.string.number_of_people_that_felt_the_event));
        } else if (viewId == R.id.totalCommentsTextView) {
            onAttributeClick(view, getString(R.string.number_of_comments_for_this_event));
        } else if (viewId == R.id.feltButton) {
            onFeltButtonClick();
        } else if (viewId == R.id.commentButton) {
            onCommentButtonClick();
        } else if (viewId == R.id.shareButton) {
            onShareButtonClick();
        } else {
            throw new IllegalArgumentException("Unexpected id: " + viewId);
        }
    }

    /**
     * Drops messages whose sender id equals this app's client id, so only changes from other
     * clients reach the superclass handler. A null sender id does not equal the client id and is
     * forwarded.
     */
    @Override
    public void onUpdateSession(InteractiveServiceMessage interactiveServiceMessage)
    {
        Log.d("DetailFragment", "onUpdateSession...");
        final App app = getApp();
        final String senderId = interactiveServiceMessage.getMessage().getSenderId();
        final String clientId = app.getClientId();

        final boolean isNotSelfNotification = !clientId.equals(senderId);
        if (isNotSelfNotification) {
            super.onUpdateSession(interactiveServiceMessage);
        }
    }

    /**
     * A null felt means there is no record for this client, so the button keeps its "felt" state.
     * A record is stored in the context for restore and turns the button into its undo form.
     */
    @Override
    public void onSelfFelt(@Nullable Felt felt)
    {
        Log.d("DetailFragment", "onSelfFelt...");
        if (felt == null) {
            return;
        }

        final DetailFragmentContext detailFragmentContext = getAppFragmentContext();
        detailFragmentContext.setFelt(felt);

        onActivateFeltButton();
    }

    /**
     * Stores the collection so onViewCreated can replay it after recreation, then shows its count,
     * for example "3" followed by the plural string.
     */
    @Override
    public void onFeltCollection(@Nullable FeltCollection feltCollection)
    {
        Log.d("DetailFragment", "onFeltCollection...");
        if (feltCollection == null) {
            return;
        }

        final DetailFragmentContext detailFragmentContext = getAppFragmentContext();
        detailFragmentContext.setFeltCollection(feltCollection);

        final String feltInteraction = getInteractionFelt(feltCollection);
        totalFeltTextView.setText(feltInteraction);
    }

    /**
     * Updates the cached count locally instead of fetching it again; for example a stored count of
     * 4 becomes 5. If no collection has arrived yet, only the button changes.
     */
    @Override
    public void onCreateFelt(@Nullable Felt felt)
    {
        Log.d("DetailFragment", "onCreateFelt...");
        if (felt == null) {
            return;
        }

        final DetailFragmentContext detailFragmentContext = getAppFragmentContext();
        detailFragmentContext.setFelt(felt);

        onActivateFeltButton();
        if (detailFragmentContext.hasFeltCollection()) {
            final FeltCollection feltCollection = detailFragmentContext.getFeltCollection();
            feltCollection.setCount(feltCollection.getCount() + 1);

            final String feltInteraction = getInteractionFelt(feltCollection);
            totalFeltTextView.setText(feltInteraction);
        }

        onNotifyService();
    }

    /**
     * Mirror of onCreateFelt: clears the stored felt so hasFelt turns false and the next tap
     * creates a record, restores the "felt" button, and lowers the cached count by one.
     */
    @Override
    public void onDestroyFelt()
    {
        Log.d("DetailFragment", "onDestroyFelt...");
        final DetailFragmentContext detailFragmentContext = getAppFragmentContext();
        detailFragmentContext.setFelt(null);

        onDeactivateFeltButton();
        if (detailFragmentContext.hasFeltCollection()) {
            final FeltCollection feltCollection = detailFragmentContext.getFeltCollection();
            feltCollection.setCount(feltCollection.getCount() - 1);

            final String feltInteraction = getInteractionFelt(feltCollection);
            totalFeltTextView.setText(feltInteraction);
        }

        onNotifyService();
    }

    /**
     * Only sets the comment total. The collection is not stored in the context, so unlike the felt
     * count it is not replayed by onViewCreated.
     */
    @Override
    public void onCommentCollection(@Nullable CommentCollection commentCollection)
    {
        Log.d("DetailFragment", "onCommentCollection...");
        if (commentCollection == null) {
            return;
        }

        final String commentInteraction = getInteractionComment(commentCollection);
        totalCommentsTextView.setText(commentInteraction);
    }

    @Override
    public void onCreateComment(@Nullable Comment comment)
    {
        Log.d("DetailFragment", "onCreateComment...");
    }

    @Override
    public void onCreateReply(@Nullable Comment comment)
    {
        Log.d("DetailFragment", "onCreateReply...");
    }

    @Override
    public void onUpdateComment(@Nullable Comment comment)
    {
        Log.d("DetailFragment", "onUpdateComment...");
    }

    @Override
    public void onDestroyComment()
    {
        Log.d("DetailFragment", "onDestroyComment...");
    }

    /**
     * Requests the first page of felt records and of comments with a limit of 1, so the replies
     * carry their collections' counts for the totals without loading whole lists.
     */
    @Override
    public void onInteractionUpdate()
    {
        Log.d("DetailFragment", "onInteractionUpdate...");
        final IooClient iooClient = getIooClient();
        final EarthquakeModel earthquake = getEarthquake();

        iooClient.getFeltList(earthquake, 0, 1);
        iooClient.getCommentList(earthquake, 0, 1);
    }

    /**
     * Public and may run before onCreateView or without a location fix, so it does nothing unless
     * both the location and the distance view exist.
     */
    public void onUpdateLocation(@Nullable Location location)
    {
        Log.d("DetailFragment", "onUpdateLocation...");
        if (location != null && distanceTextView != null) {
            final AppActivity appActivity = getAppActivity();
            final App app = appActivity.getApp();
            final DecimalFormatter decimalFormatter = appActivity.createDecimalFormatter();

            final EarthquakeModel earthquake = getEarthquake();
            final String distance = app.isUnitKm()
                    ? earthquake.getDistanceInKm(decimalFormatter, location)
                    : earthquake.getDistanceInMi(decimalFormatter, location);

            distanceTextView.setText(distance);
        }
    }

    /**
     * Builds a new popup on each tap, anchored below the tapped view and sized to its content. It
     * is not focusable, so the screen keeps focus, and a background drawable made from a 1×1
     * bitmap is set so that outside touches can dismiss it.
     */
    private void onAttributeClick(final View view, final String description)
    {
        Log.d("DetailFragment", "onAttributeClick...");
        final AppActivity appActivity = getAppActivity();
        final Resources resources = appActivity.getResources();
        final PopupWindow popupWindow = new PopupWindow(appActivity);

        final LayoutInflater layoutInflater = appActivity.getLayoutInflater();
        final int contentViewId = R.layout.layout_description_popup;
        // Inflated with no parent, so the window's WRAP_CONTENT width and height decide its size.
        final View popupView = layoutInflater.inflate(contentViewId, null);

        final int tooltipTextViewId = R.id.descriptionTextView;
        final TextView tooltipTextView = popupView.findViewById(tooltipTextViewId);
        tooltipTextView.setText(description);

        final Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        final Drawable drawable = new BitmapDrawable(resources, bitmap);

        popupWindow.setContentView(popupView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.showAsDropDown(view);
    }

    /**
     * Checks run in this order. An existing felt record is removed without needing a location.
     * Without a location a message is shown. A location farther than 60 × intensity is rejected,
     * so for intensity 5.0 the limit is 300: 250 passes and 350 is refused, in the units
     * getDistance returns. Otherwise a felt record is created. The button label changes only in
     * onCreateFelt and onDestroyFelt, not here.
     */
    private void onFeltButtonClick()
    {
        Log.d("DetailFragment", "onFeltButtonClick...");
        final DetailFragmentContext detailFragmentContext = getAppFragmentContext();
        final IooClient iooClient = getIooClient();
        final EarthquakeModel earthquake = getEarthquake();
        final Location location = getLocation();

        if (detailFragmentContext.hasFelt()) {
            final Felt felt = detailFragmentContext.getFelt();
            iooClient.destroyFelt(earthquake, felt);
        } else if (location == null) {
            createSnackBar(R.string.location_required_to_use_feature);
        }
        else if (earthquake.getDistance(location) > 60d * earthquake.getIntensity()) {
            createSnackBar(R.string.not_close_enough_to_report_this);
        } else {
            final String earthquakeId = earthquake.getId();
            final App app = getApp();
            final String clientId = app.getClientId();
            // The record ties this earthquake id to the app's client id, the same id
            // onUpdateSession compares against to recognise its own messages.
            final Felt felt = new Felt(earthquakeId, clientId);
            iooClient.createFelt(earthquake, felt);
        }
    }

    private void onCommentButtonClick()
    {
        Log.d("DetailFragment", "onCommentButtonClick...");
        final Context context = getContext();
        final EarthquakeModel earthquake = getEarthquake();
        final Class<CommentActivity> activityClass = CommentActivity.class;
        // The earthquake model builds the intent, so CommentActivity receives this event.
        final Intent intent = earthquake.toIntent(context, activityClass);

        context.startActivity(intent);
    }

    /**
     * Shares the earthquake's URL as plain text through the system chooser, so the user can pick
     * any app that accepts it.
     */
    private void onShareButtonClick()
    {
        Log.d("DetailFragment", "onShareButtonClick...");
        final EarthquakeModel earthquake = getEarthquake();
        final String url = earthquake.toUrl();
        final Intent intent = new Intent(Intent.ACTION_SEND);
        final String extra = Intent.EXTRA_TEXT;
        final String mime = "text/plain";

        intent.putExtra(extra, url);
        intent.setType(mime);

        final String selectServiceStr = getString(R.string.select_service_);
        Intent chooser = Intent.createChooser(intent, selectServiceStr);
        startActivity(chooser);
    }

    /**
     * Used when this client has felt the event: the button turns into an undo action with the "not
     * felt" label and a close icon above the text.
     */
    private void onActivateFeltButton()
    {
        Log.d("DetailFragment", "onActivateFeltButton...");
        final AppActivity appActivity = getAppActivity();
        final int attrId = R.attr.icClose;
        final Drawable drawable = ResourceManager.getDrawable(
                appActivity,
                attrId);
        feltButton.setText(R.string.not_felt);
        feltButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    /**
     * Used when there is no felt record: the "felt" label with an add icon in the top position.
     */
    private void onDeactivateFeltButton()
    {
        Log.d("DetailFragment", "onDeactivateFeltButton...");
        final AppActivity appActivity = getAppActivity();
        final int attrId = R.attr.icAdd;
        final Drawable drawable = ResourceManager.getDrawable(
                appActivity,
                attrId);
        feltButton.setText(R.string.felt);
        feltButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    /**
     * Uses the singular word only when the count is exactly 1, so 0 gives "0" followed by the
     * plural, 1 gives "1" followed by the singular, and 5 gives "5" followed by the plural.
     */
    private String getInteractionFelt(JsonModelCollection jsonModelCollection)
    {
        final AppActivity appActivity = getAppActivity();
        final int count = jsonModelCollection.getCount();
        final String peopleStr = (count == 1)
                ? appActivity.getString(R.string.people_single)
                : appActivity.getString(R.string.people);
        final String format = "%s %s";

        return String.format(format, count, peopleStr);
    }

    /**
     * Same rule as getInteractionFelt, with the comment strings.
     */
    private String getInteractionComment(JsonModelCollection jsonModelCollection)
    {
        final AppActivity appActivity = getAppActivity();
        final int count = jsonModelCollection.getCount();
        final String commentsStr = (count == 1)
                ? appActivity.getString(R.string.comment_single)
                : appActivity.getString(R.string.comments);
        final String format = "%s %s";

        return String.format(format, count, commentsStr);
    }

    /**
     * Half-open bands on intensity: below 4 is minor, 4 up to below 5 light, then moderate, strong
     * and major in steps of 1, and 8 or more great. For example 5.0 gives moderate and 7.99 gives
     * major.
     */
    private String getClassification(EarthquakeModel model)
    {
        final double intensity = model.getIntensity();
        if (intensity < 4d) {
            return getString(R.string.minor);
        } else if (intensity < 5d) {
            return getString(R.string.light);
        } else if (intensity < 6d) {
            return getString(R.string.moderate);
        } else if (intensity < 7d) {
            return getString(R.string.strong);
        } else if (intensity < 8d) {
            return getString(R.string.major);
        } else {
            return getString(R.string.great);
        }
    }

}
