/*
 * Shows the full details of one earthquake, lets this device mark it as felt or remove that mark,
 * and links to its comments and a share sheet. Text views are filled once from the Earthquake in
 * onCreateView, while the nearby-cities list, the felt count, the comment count and this device's
 * own report arrive later through callbacks and are posted to the UI thread. The feltReport field
 * decides whether the felt button adds or deletes a report, and the local count is adjusted by one
 * after each change. onAttach must run before onCreate and onCreateView because they use the
 * context and preferences. A websocket opened in onStart and closed in onStop carries report
 * changes between devices.
 */
package com.talvetor.xhafe.earthquakepro.fragments;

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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.almeto.common.Config;
import com.almeto.common.Formatter;
import com.almeto.common.HttpClient;
import com.almeto.common.IooClient;
import com.almeto.common.JsonParser;
import com.almeto.common.ResourceManager;
import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.models.City;
import com.almeto.common.models.Comment;
import com.almeto.common.models.CommentCollection;
import com.almeto.common.models.Earthquake;
import com.almeto.common.models.FeltReport;
import com.almeto.common.models.FeltReportCollection;
import com.almeto.common.models.Geometry;
import com.almeto.common.models.InteractionMessage;
import com.almeto.common.models.Near;
import com.almeto.common.models.NearByCities;
import com.almeto.common.websocket.ReportListener;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.activities.CommentActivity;
import com.talvetor.xhafe.earthquakepro.adapters.CityAdapter;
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

public class DetailFragment extends Fragment implements View.OnClickListener, IooClient.OnDataReady, ReportListener.SocketEvent {

    /**
     * Bundle keys: ARG1 holds the Serializable Earthquake, which every later step dereferences,
     * and ARG2 holds the optional Parcelable Location.
     */
    private final static String ARG1 = "ARG1";
    private final static String ARG2 = "ARG2";

    /**
     * Page size for the list requests. Only the collections' getCount values are shown here, so
     * one item per page is enough.
     */
    private final static int RESULTS_FOR_PAGE = 1;
    /**
     * Radius in kilometres within which a felt report may be added; see submitRemoveFelt.
     */
    private final static int DISTANCE_THRESHOLD = 600;

    /**
     * Must be set through ARG1: onCreateView, onResume and createSocket all dereference it without
     * a null check.
     */
    private Earthquake earthquake;
    private Location location;
    private OnListener onListener;
    private Formatter formatter;
    private RecyclerView.Adapter mAdapterCities;
    private TextView feltButton;
    /**
     * This device's own report for the event. Non-null means the felt button deletes it, null
     * means the button adds one.
     */
    private FeltReport feltReport;
    private TextView textViewFelt;
    private TextView textViewComments;
    private TextView textViewDistance;
    private LinearLayoutCompat placesView;
    private SharedPreferenceManager sharedPreferenceManager;
    /**
     * Last report list received. Its count is changed locally by plus or minus one after an add or
     * delete instead of being fetched again.
     */
    private FeltReportCollection feltReportCollection;
    /**
     * Set in onAttach and cleared in onDetach, so it is null outside the attached period.
     */
    private Context context;
    private IooClient iooClient;
    /**
     * Rebuilt on every createSocket call, so a retry replaces it. onStop closes whichever listener
     * is current.
     */
    private ReportListener reportListener;

    public DetailFragment() {
    }

    /**
     * Without a location the distance view stays empty until the host calls setLocationView, and
     * felt reports are refused with a toast.
     */
    public static DetailFragment newInstance(Earthquake earthquake) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG1, earthquake);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The location enables both the distance text and the felt-report radius check.
     */
    public static DetailFragment newInstanceWithLocation(Earthquake earthquake, Location location) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG1, earthquake);
        args.putParcelable(ARG2, location);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            earthquake = (Earthquake) getArguments().getSerializable(ARG1);
            location = getArguments().getParcelable(ARG2);
        }
        formatter = new Formatter(context);
        mAdapterCities = new CityAdapter();
        iooClient = new IooClient(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnListener) onListener = (OnListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnListener");
        this.context = context;
        sharedPreferenceManager = SharedPreferenceManager.getInstance(this.context);
    }

    @Override
    public void onStart() {
        super.onStart();
        createSocket();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (reportListener != null) reportListener.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        getUpdates();
        if (earthquake.getDetailURL() != null && !earthquake.getDetailURL().isEmpty()) {
            fetchEndpoint(earthquake.getDetailURL(), new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // The response is closed before throwing so its connection is released; OkHttp
                    // then reports the exception on its own thread and nothing reaches the UI.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        Near near = JsonParser.getInstance().fromJson(responseBody.string(), Near.class);
                        // The nearby-cities product may be absent from the detail JSON; when it is
                        // null no second request is made.
                        NearByCities[] nearByCities = near.getProperties().getProducts().getNearByCities();
                        if (nearByCities != null) {
                            // Only the first nearby-cities entry's URL is fetched.
                            fetchEndpoint(nearByCities[0].getContents().getNearByJSON().getUrl(), new Callback() {
                                @Override
                                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                    e.printStackTrace();
                                }

                                @Override
                                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                    if (!response.isSuccessful()) {
                                        response.close();
                                        throw new IOException("Unexpected code " + response);
                                    }
                                    ResponseBody responseBody = response.body();
                                    if (responseBody != null) {
                                        ArrayList<City> cities = JsonParser.getInstance().fromJson(responseBody.string(), new TypeToken<List<City>>() {
                                        }.getType());
                                        // Raw distances are kilometre strings. In mile mode they
                                        // are divided by 1.60934, so "16.0934" becomes 10 before
                                        // formatting and gets the " mi" suffix.
                                        for (City city : cities) {
                                            if (sharedPreferenceManager.isUnitKm())
                                                city.setDistance(formatter.format(Double.parseDouble(city.getDistance())) + " km");
                                            else
                                                city.setDistance(formatter.format(Double.parseDouble(city.getDistance()) / 1.60934) + " mi");
                                        }
                                        // OkHttp callbacks run off the main thread, so the adapter
                                        // and views are touched only inside runOnUiThread.
                                        FragmentActivity activity = getActivity();
                                        if (activity != null) {
                                            activity.runOnUiThread(() -> {
                                                // The response can arrive after the fragment was
                                                // hidden or detached; onListener is null after
                                                // onDetach, so this guard skips stale results.
                                                if (placesView != null && mAdapterCities != null && onListener != null && isVisible()) {
                                                    // Filling only an empty adapter stops each onResume
                                                    // from appending duplicate rows, yet the host is
                                                    // still told about the cities every time.
                                                    if (mAdapterCities.getItemCount() == 0)
                                                        ((CityAdapter) mAdapterCities).addAll(cities);
                                                    placesView.setVisibility(View.VISIBLE);
                                                    onListener.onCitiesLoaded(cities);
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
        // Relies on textViewDistance from onCreateView, which runs before onResume.
        setLocationView(location);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the context and listener makes late callbacks skip work that would touch a
        // detached host.
        context = null;
        onListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);

        feltButton = view.findViewById(R.id.feltButton);
        feltButton.setOnClickListener(this);

        view.findViewById(R.id.commentButton).setOnClickListener(this);

        textViewComments = view.findViewById(R.id.textViewComments);
        // ORs the underline flag into the existing paint flags so other flags are kept and the
        // count looks like a link.
        textViewComments.setPaintFlags(textViewComments.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textViewComments.setOnClickListener(this);

        textViewFelt = view.findViewById(R.id.textViewReports);

        textViewFelt.setOnClickListener(this);
        view.findViewById(R.id.shareButton).setOnClickListener(this);

        TextView textViewPlace = view.findViewById(R.id.textViewPlace);
        textViewPlace.setText(earthquake.getPlace());
        textViewPlace.setOnClickListener(this);

        TextView textViewMagnitude = view.findViewById(R.id.textViewMagnitude);
        textViewMagnitude.setText(earthquake.getMagnitude(formatter));
        textViewMagnitude.setOnClickListener(this);

        TextView textViewDepth = view.findViewById(R.id.textViewDepth);
        textViewDepth.setText(sharedPreferenceManager.isUnitKm() ? earthquake.getIpoKM(formatter) : earthquake.getIpoMI(formatter));
        textViewDepth.setOnClickListener(this);

        TextView textViewTime = view.findViewById(R.id.textViewTime);
        textViewTime.setText(earthquake.getTimeString());
        textViewTime.setOnClickListener(this);

        TextView textViewUpdate = view.findViewById(R.id.textViewUpdate);
        textViewUpdate.setText(earthquake.getUpdateTime());
        textViewUpdate.setOnClickListener(this);

        TextView textViewSpeed = view.findViewById(R.id.textViewSpeed);
        textViewSpeed.setText(sharedPreferenceManager.isUnitKm() ? earthquake.getPropagationVelocityInKm(formatter) : earthquake.getPropagationSpeedInMi(formatter));
        textViewSpeed.setOnClickListener(this);

        TextView textViewClassification = view.findViewById(R.id.textViewClassification);
        textViewClassification.setText(earthquake.getClassification(context));
        textViewClassification.setOnClickListener(this);

        TextView textViewEnergy = view.findViewById(R.id.textViewEnergy);
        textViewEnergy.setText(earthquake.getEnergyInKiloJoule(formatter));
        textViewEnergy.setOnClickListener(this);

        // Kept as a field because its text is set later by setLocationView, not here.
        textViewDistance = view.findViewById(R.id.textViewDistance);
        textViewDistance.setOnClickListener(this);

        TextView textViewCoordinates = view.findViewById(R.id.textViewCoordinates);
        textViewCoordinates.setText(earthquake.getCoordinates());
        textViewCoordinates.setOnClickListener(this);

        TextView textViewEpicenter = view.findViewById(R.id.textViewEpicenter);
        textViewEpicenter.setText(sharedPreferenceManager.isUnitKm() ? earthquake.getDminM(formatter) : earthquake.getDminFT(formatter));
        textViewEpicenter.setOnClickListener(this);

        TextView textViewProvider = view.findViewById(R.id.textViewProvider);
        textViewProvider.setText(earthquake.getProviderName());
        textViewProvider.setOnClickListener(this);

        placesView = view.findViewById(R.id.placesView);

        RecyclerView recyclerView = view.findViewById(R.id.recycle);
        // The adapter was created in onCreate and starts empty; cities are added in onResume once
        // loaded.
        recyclerView.setAdapter(mAdapterCities);

        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.textViewPlace) {
            displayPopupWindow(view, getString(R.string.event_location));
        } else if (id == R.id.textViewMagnitude) {
            displayPopupWindow(view, getString(R.string.event_magnitude));
        } else if (id == R.id.textViewDepth) {
            displayPopupWindow(view, getString(R.string.event_depth));
        } else if (id == R.id.textViewTime) {
            displayPopupWindow(view, getString(R.string.event_time));
        } else if (id == R.id.textViewUpdate) {
            displayPopupWindow(view, getString(R.string.event_review));
        } else if (id == R.id.textViewSpeed) {
            displayPopupWindow(view, getString(R.string.estimated_seismic_propagation_speed));
        } else if (id == R.id.textViewDistance) {
            displayPopupWindow(view, getString(R.string.distance_between_you_and_the_event));
        } else if (id == R.id.textViewClassification) {
            displayPopupWindow(view, getString(R.string.earthquake_power_classification));
        } else if (id == R.id.textViewEnergy) {
            displayPopupWindow(view, getString(R.string.estimated_released_energy));
        } else if (id == R.id.textViewCoordinates) {
            displayPopupWindow(view, getString(R.string.event_geographical_coordinates));
        } else if (id == R.id.textViewEpicenter) {
            displayPopupWindow(view, getString(R.string.event_accuracy));
        } else if (id == R.id.textViewProvider) {
            displayPopupWindow(view, getString(R.string.event_provider));
        } else if (id == R.id.textViewReports) {
            displayPopupWindow(view, getString(R.string.number_of_people_that_felt_the_event));
        } else if (id == R.id.feltButton) {
            submitRemoveFelt();
        } else if (id == R.id.textViewComments || id == R.id.commentButton) {
            // The whole Earthquake goes along as a Serializable extra under the package-qualified
            // key.
            Intent intent = new Intent(context, CommentActivity.class);
            intent.putExtra("com.talvetor.xhafe.earthquakepro.INTENT_EVENT", earthquake);
            context.startActivity(intent);
        } else if (id == R.id.shareButton) {
            // Builds a shareable link whose query parameters carry every field needed to rebuild
            // the event; addQueryParameter percent-encodes values such as the place text.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            String host = "https://earthquake.example/";
            HttpUrl.Builder builder = HttpUrl.parse(host).newBuilder();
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
            sendIntent.putExtra(Intent.EXTRA_TEXT, builder.build().toString());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.select_service_)));
        }
    }

    /**
     * Does nothing if the fragment has no activity. The popup is anchored below the tapped row and
     * sized to its text.
     */
    private void displayPopupWindow(View anchorView, String description) {
        if (getActivity() != null) {
            PopupWindow popup = new PopupWindow(getActivity());
            View layout = getActivity().getLayoutInflater().inflate(R.layout.layout_popup, null);
            TextView textViewDescription = layout.findViewById(R.id.description);
            textViewDescription.setText(description);
            popup.setContentView(layout);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(true);
            popup.setFocusable(false);
            // A 1x1 bitmap, transparent when freshly created, serves as the background, so the
            // popup has a drawable and, being outside-touchable, closes on an outside tap.
            popup.setBackgroundDrawable(new BitmapDrawable(getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            popup.showAsDropDown(anchorView);
        }
    }

    /**
     * Fires three async requests whose answers come back through the OnDataReady callbacks below.
     * Called from onResume and from the snackbar shown when a socket message arrives.
     */
    private void getUpdates() {
        iooClient.getReportsList(earthquake, 0, RESULTS_FOR_PAGE);
        iooClient.getUserReport(earthquake, Config.getDeviceID(context));
        iooClient.getCommentsList(earthquake, 0, RESULTS_FOR_PAGE);
    }

    /**
     * Toggles the felt state. With no report, the distance to the epicentre is turned into
     * kilometres and checked against the radius: 450000 gives 450 and is submitted, 700000 gives
     * 700 and shows a toast. With a report present, it is deleted.
     */
    private void submitRemoveFelt() {
        if (feltReport == null) {
            if (location != null) {
                double dinm = Geometry.distanceBetweenTwoPoints(earthquake.getLat(), earthquake.getLon(), location.getLatitude(), location.getLongitude(), 0, 0);
                double km = dinm / 1000;
                if (km <= DISTANCE_THRESHOLD)
                    iooClient.addReport(earthquake, Config.getDeviceID(context));
                else
                    Toast.makeText(context, R.string.not_close_enough_to_report_event, Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(context, R.string.enable_gps_to_use_feature, Toast.LENGTH_LONG).show();
        } else {
            iooClient.deleteReport(earthquake, feltReport);
        }
    }

    /**
     * Public so the host can push a newer fix. The location is stored even when null, which blocks
     * felt reports, but a null location leaves the old distance text unchanged.
     */
    public void setLocationView(Location location) {
        this.location = location;
        if (this.location != null) {
            String distance = sharedPreferenceManager.isUnitKm() ? earthquake.getDistanceKm(formatter, this.location) : earthquake.getDistanceMi(formatter, this.location);
            textViewDistance.setText(distance);
        }
    }

    /**
     * Parses the URL and rebuilds it into a string before enqueueing. The callback runs
     * asynchronously on an OkHttp thread.
     */
    private void fetchEndpoint(String URL, Callback callback) {
        HttpUrl.Builder builder = HttpUrl.parse(URL).newBuilder();
        String toString = builder.build().toString();
        Request request = new Request.Builder().url(toString).build();
        HttpClient.getInstance().newCall(request).enqueue(callback);
    }

    /**
     * Swaps the felt button's icon and label between remove and add according to feltReport. It is
     * skipped when the views are missing or the fragment is not visible.
     */
    private void refreshReportedView() {
        if (textViewFelt != null && isVisible()) {
            FragmentActivity activity = getActivity();
            Drawable d;
            if (feltReport != null) {
                d = ResourceManager.getAttributeDrawable(activity, R.attr.icRemove);
                feltButton.setText(R.string.not_felt);
            } else {
                d = ResourceManager.getAttributeDrawable(activity, R.attr.icAdd);
                feltButton.setText(R.string.felt);
            }
            feltButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            d = ResourceManager.getAttributeDrawable(activity, R.attr.icPeople);
            textViewFelt.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        }
    }

    /**
     * Shows the report count only when a collection has arrived; a hidden fragment keeps the old
     * text until the next update.
     */
    private void setReportsView() {
        if (textViewFelt != null && isVisible() && feltReportCollection != null) {
            textViewFelt.setText(String.format(getString(R.string.x_reports), feltReportCollection.getCount()));
            Drawable d = ResourceManager.getAttributeDrawable(getContext(), R.attr.icPeople);
            textViewFelt.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        }
    }

    /**
     * The count is appended to an empty string to make it a String argument for the format
     * resource.
     */
    private void setCommentsView(CommentCollection commentCollection) {
        if (commentCollection != null && isVisible())
            textViewComments.setText(String.format(getString(R.string.x_comments), commentCollection.getCount() + ""));
    }

    /**
     * Lets the host reach the same client that this fragment's callbacks are registered on.
     */
    public IooClient getIOOClient() {
        return iooClient;
    }

    /**
     * Subscribes to the per-event report channel, named by the event id and authenticated with the
     * key header. Messages and failures come back through the SocketEvent methods on this
     * fragment.
     */
    private void createSocket() {
        String url = String.format("%s/v1/broadcasts/%s.reports", "https://api.ioo.example", earthquake.getId());
        String key = Config.getIOOWSKey();
        Request request = new Request.Builder().url(url).addHeader("X-API-Key", key).build();
        reportListener = new ReportListener(this);
        HttpClient.getInstance().newWebSocket(request, reportListener);
    }

    /**
     * Tells other listeners on the channel that this device changed its report; the device id is
     * sent as the sender.
     */
    private void notifyEvent() {
        InteractionMessage message = new InteractionMessage();
        message.setSenderId(Config.getDeviceID(context));
        if (reportListener != null) reportListener.sendMessage(message);
    }

    @Override
    public void onUserReportReady(FeltReport feltReport) {
        this.feltReport = feltReport;
        if (getActivity() != null)
            getActivity().runOnUiThread(this::refreshReportedView);
    }

    @Override
    public void onReportsReady(FeltReportCollection feltReportCollection) {
        this.feltReportCollection = feltReportCollection;
        if (getActivity() != null) getActivity().runOnUiThread(this::setReportsView);
    }

    @Override
    public void onCommentsReady(CommentCollection commentCollection) {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> setCommentsView(commentCollection));
    }

    @Override
    public void onAddReportReady(FeltReport feltReport) {
        this.feltReport = feltReport;
        notifyEvent();
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                refreshReportedView();
                if (feltReportCollection != null)
                    feltReportCollection.setCount(feltReportCollection.getCount() + 1);
                setReportsView();
            });
    }

    @Override
    public void onDeleteReportReady() {
        feltReport = null;
        notifyEvent();
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                refreshReportedView();
                if (feltReportCollection != null)
                    feltReportCollection.setCount(feltReportCollection.getCount() - 1);
                setReportsView();
            });
    }

    @Override
    public void onAddCommentReady(Comment comment) {

    }

    @Override
    public void onEditCommentReady(Comment comment) {

    }

    @Override
    public void onAddReplyCommentReady(Comment comment) {

    }

    @Override
    public void onDeleteCommentReady() {

    }

    @Override
    public void onFail() {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> Snackbar.make(textViewFelt, R.string.connection_error, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.retry, view -> createSocket())
                    .show());
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onMessage(InteractionMessage message) {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> Snackbar.make(textViewFelt, R.string.updates_available, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.show, view -> getUpdates())
                    .show());
    }

    /**
     * Gives the host the converted city list on every successful nearby-cities load while the
     * fragment is visible.
     */
    public interface OnListener {
        void onCitiesLoaded(ArrayList<City> cities);
    }
}
