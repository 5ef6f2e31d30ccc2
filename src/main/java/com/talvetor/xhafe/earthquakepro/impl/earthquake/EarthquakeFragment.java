/*
 * Shows the detail screen for one earthquake, passed in through the fragment arguments, along with
 * its community data. onCreateView fills the labels from the Earthquake and opens a websocket for
 * broadcast reports. onResume asks IooClient for the felt-report count, this device's own report
 * and the comment count, whose results come back through the OnDataReady callbacks. It also chains
 * two HTTP requests (detail feed, then nearby-cities feed) to fill the places list and pass the
 * list to the host activity. The felt button either adds or deletes this device's report, changes
 * the local count by one and sends a message to the socket so other clients are prompted to
 * refresh.
 */
package com.talvetor.xhafe.earthquakepro.impl.earthquake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.almeto.common.impl.Config;
import com.almeto.common.impl.Formatter;
import com.almeto.common.impl.JsonParser;
import com.almeto.common.impl.ResourceManager;
import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.clients.HttpClient;
import com.almeto.common.impl.clients.IooClient;
import com.almeto.common.impl.listeners.CommunityReportListener;
import com.almeto.common.impl.models.Comment;
import com.almeto.common.impl.models.CommentCollection;
import com.almeto.common.impl.models.Earthquake;
import com.almeto.common.impl.models.EarthquakeNearBy;
import com.almeto.common.impl.models.FeltReport;
import com.almeto.common.impl.models.FeltReportCollection;
import com.almeto.common.impl.models.Geometry;
import com.almeto.common.impl.models.InteractionMessage;
import com.almeto.common.impl.models.Near;
import com.almeto.common.impl.models.NearByCities;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.impl.community.CommunityCommentActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The host activity must implement OnListener, because onAttach throws otherwise. Network and
 * socket callbacks arrive off the main thread and are posted back through runOnUiThread, checking
 * that the activity still exists.
 */
public class EarthquakeFragment extends Fragment implements View.OnClickListener, IooClient.OnDataReady, CommunityReportListener.SocketEvent {
    private static final String ARG1 = "ARG1";
    private static final String ARG2 = "ARG2";
    /**
     * Passed to IooClient as the page size for both the reports and the comments requests,
     * alongside a start of 0.
     */
    private static final int RESULTS_FOR_PAGE = 1;
    /**
     * Static, so the socket listener outlives the instance and is shared by every fragment of this
     * class. createSocket closes the previous one before replacing it, and onDetach closes it.
     */
    private static CommunityReportListener communityReportListener;
    /**
     * Compared with the geometry distance after it is divided by 1000.
     */
    private static final int DISTANCE_THRESHOLD = 600; //km
    private SharedPreferenceManager sharedPreferenceManager;
    private TextView feltButton;
    private Location location;
    private TextView textViewDistance;
    private Earthquake earthquake;
    private OnListener onListener;
    private IooClient iooClient;
    private Context context;
    private FeltReport feltReport;
    private TextView textViewFelt;
    private EarthquakeNearByAdapter mAdapterCities;
    private TextView textViewComments;
    private Formatter formatter;
    private FeltReportCollection feltReportCollection;
    private LinearLayoutCompat placesView;

    /**
     * The location is left out, so onCreate reads a null location. The felt button then shows the
     * enable-GPS toast until setLocationView supplies one.
     */
    public static EarthquakeFragment newInstance(Earthquake parameter1) {
        EarthquakeFragment fragment = new EarthquakeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG1, parameter1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The Earthquake is stored as Serializable and the Location as Parcelable, matching the
     * getters used in onCreate.
     */
    public static EarthquakeFragment newInstanceWithLocation(Earthquake parameter1, Location parameter2) {
        EarthquakeFragment fragment = new EarthquakeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG1, parameter1);
        args.putParcelable(ARG2, parameter2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android calls onAttach before onCreate, so the context passed to Formatter here is
        // already set. The earthquake must come from the arguments, because later methods use it
        // without null checks.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            earthquake = (Earthquake) getArguments().getSerializable(ARG1);
            location = getArguments().getParcelable(ARG2);
        }
        formatter = new Formatter(context);
        mAdapterCities = new EarthquakeNearByAdapter();
        iooClient = new IooClient(this);
    }

    /**
     * Rejects any host that doesn't implement OnListener by throwing a RuntimeException, and keeps
     * the context for Toasts, device IDs and intents until onDetach clears it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListener) {
            onListener = (OnListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnListener");
        }
        this.context = context;
        sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the report and comment counts are fetched again whenever the
        // screen comes back.
        getUpdates();
        if (earthquake.getDetailURL() != null && !earthquake.getDetailURL().isEmpty()) {
            // Skips the nearby-places lookup when the detail URL is null or empty, leaving
            // placesView in its layout state.
            fetchEndpoint(earthquake.getDetailURL(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // OkHttp calls this on a background thread. A non-success status closes the
                    // response and throws, so no nearby list is requested.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    } else {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            Near near = JsonParser.getInstance().fromJson(responseBody.string(), Near.class);
                            // Only the first NearByCities entry is used, and its nested URL is
                            // then fetched in turn.
                            NearByCities[] cities = near.getProperties().getProducts().getNearByCities();
                            if (cities != null && cities.length > 0) {
                                fetchEndpoint(cities[0].getContents().getNearByJSON().getUrl(), new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        e.printStackTrace();
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        if (!response.isSuccessful()) {
                                            response.close();
                                            throw new IOException("Unexpected code " + response);
                                        } else {
                                            ResponseBody responseBody = response.body();
                                            if (responseBody != null) {
                                                final ArrayList<EarthquakeNearBy> nearBy = JsonParser.getInstance().fromJson(responseBody.string(), new TypeToken<List<EarthquakeNearBy>>() {
                                                }.getType());
                                                // Replaces each raw numeric distance string with a
                                                // formatted string with its unit, so the adapter can
                                                // show it as is.
                                                for (EarthquakeNearBy earthquakeNearBy : nearBy) {
                                                    if (sharedPreferenceManager.isUnitKm()) {
                                                        earthquakeNearBy.setDistance(formatter.format(Double.parseDouble(earthquakeNearBy.getDistance())) + " km");
                                                    } else {
                                                        // Converts kilometres to miles by dividing by
                                                        // 1.60934, so "16.0934" becomes formatter output for
                                                        // 10 followed by " mi".
                                                        earthquakeNearBy.setDistance(formatter.format(Double.parseDouble(earthquakeNearBy.getDistance()) / 1.60934) + " mi");
                                                    }
                                                }
                                                final Activity activity = getActivity();
                                                if (activity != null) {
                                                    // The list is applied on the UI thread, and only if
                                                    // the views exist, the listener is attached and the
                                                    // fragment is visible. Otherwise the result is
                                                    // dropped.
                                                    activity.runOnUiThread(() -> {
                                                        if (placesView != null && mAdapterCities != null && onListener != null && isVisible()) {
                                                            mAdapterCities.addAll(nearBy);
                                                            placesView.setVisibility(View.VISIBLE);
                                                            onListener.onCitiesLoaded(nearBy);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                        // Closes the detail response after its body has been read and the second
                        // request has been queued.
                        response.close();
                    }
                }
            });
        }
        // Shows the distance for the location given at creation, or kept from an earlier
        // setLocationView call. It does nothing when the location is null.
        setLocationView(location);
    }

    /**
     * Clears the context and listener so late callbacks find them null, and closes the shared
     * socket listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        onListener = null;
        if (communityReportListener != null) {
            communityReportListener.close();
        }
    }

    /**
     * Every info label is wired to this fragment's onClick, which shows a popup describing that
     * field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_detail, container, false);
        feltButton = root.findViewById(R.id.feltButton);
        feltButton.setOnClickListener(this);
        TextView button = root.findViewById(R.id.commentButton);
        button.setOnClickListener(this);
        textViewComments = root.findViewById(R.id.textViewComments);
        // Adds an underline to the comments count so it reads as a link, keeping the existing
        // paint flags through the OR.
        textViewComments.setPaintFlags(textViewComments.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textViewComments.setOnClickListener(this);
        textViewFelt = root.findViewById(R.id.textViewReports);
        textViewFelt.setOnClickListener(this);
        TextView shareButton = root.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(this);

        TextView textViewPlace = root.findViewById(R.id.textViewPlace);
        textViewPlace.setText(earthquake.getPlace());
        textViewPlace.setOnClickListener(this);
        TextView textViewMagnitude = root.findViewById(R.id.textViewMagnitude);
        textViewMagnitude.setText(earthquake.getMagnitude(formatter));
        textViewMagnitude.setOnClickListener(this);
        TextView textViewDepth = root.findViewById(R.id.textViewDepth);


        // The unit setting chooses between kilometre and mile depth text. The same setting is read
        // again for speed, distance and nearby-city distances.
        textViewDepth.setText(sharedPreferenceManager.isUnitKm() ? earthquake.getIpoKM(formatter) : earthquake.getIpoMI(formatter));
        textViewDepth.setOnClickListener(this);

        TextView textViewTime = root.findViewById(R.id.textViewTime);
        textViewTime.setText(earthquake.getTimeString());
        textViewTime.setOnClickListener(this);
        TextView textViewUpdate = root.findViewById(R.id.textViewUpdate);
        textViewUpdate.setText(earthquake.getUpdateTime());
        textViewUpdate.setOnClickListener(this);
        TextView textViewSpeed = root.findViewById(R.id.textViewSpeed);
        textViewSpeed.setText(sharedPreferenceManager.isUnitKm() ? earthquake.getPropagationVelocityInKm(formatter) : earthquake.getPropagationSpeedInMi(formatter));
        textViewSpeed.setOnClickListener(this);

        TextView textViewClassification = root.findViewById(R.id.textViewClassification);
        textViewClassification.setText(earthquake.getClassification(context));
        textViewClassification.setOnClickListener(this);
        TextView textViewEnergy = root.findViewById(R.id.textViewEnergy);
        textViewEnergy.setText(earthquake.getEnergyInKiloJoule(formatter));
        textViewEnergy.setOnClickListener(this);
        textViewDistance = root.findViewById(R.id.textViewDistance);
        textViewDistance.setOnClickListener(this);

        TextView textViewCoordinates = root.findViewById(R.id.textViewCoordinates);
        textViewCoordinates.setText(earthquake.getCoordinates());
        textViewCoordinates.setOnClickListener(this);
        TextView textViewEpicenter = root.findViewById(R.id.textViewEpicenter);
        textViewEpicenter.setText(earthquake.getDmin());
        textViewEpicenter.setOnClickListener(this);
        TextView textViewProvider = root.findViewById(R.id.textViewProvider);
        textViewProvider.setText(earthquake.getProviderName());
        textViewProvider.setOnClickListener(this);

        // placesView is kept so the nearby-cities callback can make it visible once its list
        // arrives.
        placesView = root.findViewById(R.id.placesView);
        RecyclerView recycler = root.findViewById(R.id.recycle);
        recycler.setAdapter(mAdapterCities);
        // The socket is opened after textViewFelt is bound, because onFail and onMessage anchor
        // their Snackbars to it.
        createSocket();
        return root;
    }

    /**
     * Matches the clicked view by id. Info labels open a description popup, and the action buttons
     * toggle the felt report, open comments or share.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textViewPlace) {
            displayPopupWindow(v, getString(R.string.event_location));
        } else if (v.getId() == R.id.textViewMagnitude) {
            displayPopupWindow(v, getString(R.string.event_magnitude));
        } else if (v.getId() == R.id.textViewDepth) {
            displayPopupWindow(v, getString(R.string.event_depth));
        } else if (v.getId() == R.id.textViewTime) {
            displayPopupWindow(v, getString(R.string.event_time));
        } else if (v.getId() == R.id.textViewUpdate) {
            displayPopupWindow(v, getString(R.string.event_review));
        } else if (v.getId() == R.id.textViewSpeed) {
            displayPopupWindow(v, getString(R.string.estimated_seismic_propagation_speed));
        } else if (v.getId() == R.id.textViewDistance) {
            displayPopupWindow(v, getString(R.string.distance_between_you_and_the_event));
        } else if (v.getId() == R.id.textViewClassification) {
            displayPopupWindow(v, getString(R.string.earthquake_power_classification));
        } else if (v.getId() == R.id.textViewEnergy) {
            displayPopupWindow(v, getString(R.string.estimated_released_energy));
        } else if (v.getId() == R.id.textViewCoordinates) {
            displayPopupWindow(v, getString(R.string.event_geographical_coordinates));
        } else if (v.getId() == R.id.textViewEpicenter) {
            displayPopupWindow(v, getString(R.string.event_accuracy));
        } else if (v.getId() == R.id.textViewProvider) {
            displayPopupWindow(v, getString(R.string.event_provider));
        } else if (v.getId() == R.id.textViewReports) {
            displayPopupWindow(v, getString(R.string.number_of_people_that_felt_the_event));
        } else if (v.getId() == R.id.feltButton) {
            submitRemoveFelt();
        } else if (v.getId() == R.id.textViewComments || v.getId() == R.id.commentButton) {
            Intent intent = new Intent(context, CommunityCommentActivity.class);
            intent.putExtra("com.talvetor.xhafe.earthquakepro.INTENT_EVENT", earthquake);
            context.startActivity(intent);
        } else if (v.getId() == R.id.shareButton) {
            // Puts the event's fields into query parameters, which HttpUrl.Builder encodes, and
            // shares the resulting URL as plain text through a chooser.
            Intent sendIntent = new Intent();
            HttpUrl.Builder builder = HttpUrl.parse("https://earthquake.example/").newBuilder();
            builder.addQueryParameter("id", earthquake.getId());
            builder.addQueryParameter("mag", String.valueOf(earthquake.getMag()));
            builder.addQueryParameter("place", earthquake.getPlace());
            builder.addQueryParameter("time", earthquake.getTimeString());
            builder.addQueryParameter("updated", earthquake.getUpdateTime());
            builder.addQueryParameter("lat", String.valueOf(earthquake.getLat()));
            builder.addQueryParameter("lon", String.valueOf(earthquake.getLon()));
            builder.addQueryParameter("ipo", String.valueOf(earthquake.getIpo()));
            builder.addQueryParameter("dmin", String.valueOf(earthquake.getDMIN()));
            builder.addQueryParameter("detail", earthquake.getDetailURL());
            builder.addQueryParameter("provider", earthquake.getProvider());
            builder.addQueryParameter("dateformat", earthquake.getDateFormat());
            builder.addQueryParameter("timemills", String.valueOf(earthquake.getTimeMills()));
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, builder.build().toString());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.select_service_)));
        }
    }

    /**
     * Builds a wrap-content dropdown under the tapped view that shows the given description. It
     * does nothing once the fragment has no activity.
     */
    private void displayPopupWindow(View v, String message) {
        if (getActivity()!=null) {
            PopupWindow mDropdown = new PopupWindow(getActivity());
            View container = getActivity().getLayoutInflater().inflate(R.layout.layout_popup, null);
            TextView textView = container.findViewById(R.id.description);
            textView.setText(message);
            mDropdown.setContentView(container);
            mDropdown.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mDropdown.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Touches outside dismiss the popup, and since it isn't focusable, the screen behind
            // keeps input focus.
            mDropdown.setOutsideTouchable(true);
            mDropdown.setFocusable(false);
            // A 1x1 ARGB_8888 bitmap starts fully transparent, so this sets a non-null background
            // without drawing anything over the popup layout.
            mDropdown.setBackgroundDrawable(new BitmapDrawable(getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            mDropdown.showAsDropDown(v);
        }
    }

    /**
     * Sends three requests whose results arrive separately in onReportsReady, onUserReportReady
     * and onCommentsReady. This device's report is looked up by its device ID.
     */
    private void getUpdates() {
        iooClient.getReportsList(earthquake, 0, RESULTS_FOR_PAGE);
        iooClient.getUserReport(earthquake, Config.getDeviceID(context));
        iooClient.getCommentsList(earthquake, 0, RESULTS_FOR_PAGE);
    }

    /**
     * Adding a report needs a known location within the threshold. For example, a geometry result
     * of 450000 becomes 450, which is within 600, so the report is sent, while 700000 gives 700
     * and shows the not-close-enough toast.
     */
    private void submitRemoveFelt() {
        if (feltReport == null) {
            if (location != null) {
                // The two trailing zero arguments are passed as they stand, and the result is
                // divided by 1000 before the comparison.
                double distance = Geometry.distanceBetweenTwoPoints(earthquake.getLat(), earthquake.getLon(), location.getLatitude(), location.getLongitude(), 0, 0) / 1000;
                if (distance <= DISTANCE_THRESHOLD) {
                    iooClient.addReport(earthquake, Config.getDeviceID(context));
                } else {
                    Toast.makeText(context, R.string.not_close_enough_to_report_event, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, R.string.enable_gps_to_use_feature, Toast.LENGTH_LONG).show();
            }
        } else {
            // Deletion uses the report that onUserReportReady or onAddReportReady stored, and
            // onDeleteReportReady then clears it.
            iooClient.deleteReport(earthquake, feltReport);
        }
    }

    /**
     * Public so the host can push a newer location. A non-null location requires onCreateView to
     * have bound textViewDistance, and a null location changes neither the field's displayed text
     * nor the label.
     */
    public void setLocationView(Location location) {
        this.location = location;
        if (location != null) {
            String distance = sharedPreferenceManager.isUnitKm() ? earthquake.getDistanceKm(formatter, location) : earthquake.getDistanceMi(formatter, location);
            textViewDistance.setText(distance);
        }
    }

    /**
     * Queues the GET request on the shared HttpClient, so the call returns at once and the
     * callback runs later on a background thread.
     */
    private void fetchEndpoint(String endpoint, Callback callback) {
        HttpUrl httpUrl = HttpUrl.parse(endpoint).newBuilder().build();
        final String requestUrl = httpUrl.toString();
        Request request = new Request.Builder()
                .url(requestUrl)
                .build();
        HttpClient.getInstance().newCall(request).enqueue(callback);
    }

    /**
     * Makes the felt button match feltReport: the remove icon with "not felt" when a report
     * exists, the add icon with "felt" otherwise. Nothing happens before the views exist or while
     * the fragment is hidden.
     */
    private void refreshReportedView() {
        if (textViewFelt != null && isVisible()) {
            Drawable drawableLeft;
            FragmentActivity activity = getActivity();
            if (feltReport != null) {
                drawableLeft = ResourceManager.getAttributeDrawable(activity, R.attr.icRemove);
                feltButton.setText(R.string.not_felt);
            } else {
                drawableLeft = ResourceManager.getAttributeDrawable(activity, R.attr.icAdd);
                feltButton.setText(R.string.felt);
            }
            // The chosen drawable is set in the top position, above the button text.
            feltButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableLeft, null, null);
            Drawable drawableFelt = ResourceManager.getAttributeDrawable(activity, R.attr.icPeople);
            textViewFelt.setCompoundDrawablesWithIntrinsicBounds(drawableFelt, null, null, null);
        }
    }

    /**
     * Needs a collection from onReportsReady first. The add and delete callbacks change its count
     * locally before calling this again.
     */
    private void setReportsView() {
        if (textViewFelt != null && isVisible() && feltReportCollection != null) {
            textViewFelt.setText(String.format(getString(R.string.x_reports), feltReportCollection.getCount()));
            Drawable drawableFelt = ResourceManager.getAttributeDrawable(getContext(), R.attr.icPeople);
            textViewFelt.setCompoundDrawablesWithIntrinsicBounds(drawableFelt, null, null, null);
        }
    }

    /**
     * The count is turned into a string by concatenation before being formatted into the comments
     * label.
     */
    private void setCommentsView(CommentCollection commentCollection) {
        if (commentCollection != null && isVisible()) {
            textViewComments.setText(String.format(getString(R.string.x_comments), commentCollection.getCount() + ""));
        }
    }

    public IooClient getIOOClient() {
        return iooClient;
    }

    /**
     * Subscribes to the broadcast channel for this earthquake's id, with the API key header.
     * Calling it again, for instance from the retry Snackbar, closes the previous listener first,
     * so only one is open.
     */
    private void createSocket() {
        String url = String.format("%s/v1/broadcasts/%s.reports", "https://api.ioo.example", earthquake.getId());
        Request request = new Request.Builder()
                .url(url)
                .addHeader("X-API-Key", Config.getIOOWSKey())
                .build();
        if (communityReportListener != null) {
            communityReportListener.close();
        }
        communityReportListener = new CommunityReportListener(this);
        HttpClient.getInstance().newWebSocket(request, communityReportListener);
    }

    /**
     * Broadcasts this device's ID as the sender after a report is added or deleted, which sets off
     * onMessage's update prompt on other listeners.
     */
    private void notifyEvent() {
        InteractionMessage interactionMessage = new InteractionMessage();
        interactionMessage.setSenderId(Config.getDeviceID(context));
        if (communityReportListener != null) {
            communityReportListener.sendMessage(interactionMessage);
        }
    }

    @Override
    public void onClose() {

    }

    /**
     * Stores this device's report, or null when there is none, which onClick uses to decide
     * between adding and deleting.
     */
    @Override
    public void onUserReportReady(FeltReport report) {
        feltReport = report;
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::refreshReportedView);
        }
    }

    /**
     * Keeps the collection so later adds and deletes can change its count without another request.
     */
    @Override
    public void onReportsReady(FeltReportCollection reportCollection) {
        feltReportCollection = reportCollection;
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::setReportsView);
        }
    }

    @Override
    public void onCommentsReady(CommentCollection commentCollection) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> setCommentsView(commentCollection));
        }
    }

    @Override
    public void onAddCommentReady(Comment comment) {

    }

    @Override
    public void onAddReplyCommentReady(Comment comment) {

    }

    @Override
    public void onEditCommentReady(Comment comment) {

    }

    @Override
    public void onDeleteCommentReady() {

    }

    /**
     * Updates the count locally rather than fetching it again. A collection count of 4 becomes 5
     * before setReportsView shows it.
     */
    @Override
    public void onAddReportReady(FeltReport report) {
        feltReport = report;
        notifyEvent();
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                refreshReportedView();
                if (feltReportCollection != null) {
                    // Skipped when the reports list hasn't arrived yet, and setReportsView then
                    // shows nothing, because it also needs the collection.
                    feltReportCollection.setCount(feltReportCollection.getCount() + 1);
                }
                setReportsView();
            });
        }
    }

    /**
     * Mirrors onAddReportReady: it clears the stored report, notifies the socket and lowers the
     * local count by one, so 5 becomes 4.
     */
    @Override
    public void onDeleteReportReady() {
        feltReport = null;
        notifyEvent();
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                refreshReportedView();
                if (feltReportCollection != null) {
                    feltReportCollection.setCount(feltReportCollection.getCount() - 1);
                }
                setReportsView();
            });
        }
    }

    /**
     * Shows an indefinite Snackbar whose retry action reopens the socket through createSocket.
     */
    @Override
    public void onFail() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                Snackbar snackbar = Snackbar.make(textViewFelt, R.string.connection_error, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.retry, view -> createSocket());
                snackbar.show();
            });
        }
    }

    /**
     * Any incoming message only offers to refresh, and the show action runs getUpdates to fetch
     * the counts and this device's report again.
     */
    @Override
    public void onMessage(InteractionMessage interactionMessage) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                Snackbar snackbar = Snackbar.make(textViewFelt, R.string.updates_available, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.show, view -> getUpdates());
                snackbar.show();
            });
        }
    }

    /**
     * Receives the nearby places, with distances already formatted with their unit, once the list
     * has been shown.
     */
    public interface OnListener {
        void onCitiesLoaded(ArrayList<EarthquakeNearBy> places);
    }
}
