/*
 * Lets the user edit one notification place: its name, its distance, its intensity and whether it
 * is on, and lets them remove it. The model comes from the fragment context, and onCreateView
 * copies it into the widgets. Each later edit writes into that same model object and then passes
 * it to the host activity through onUpdateFilter. The remove button sends the model through
 * onDestroyFilter instead. The host is cast to NotificationLocationDetailFragmentObserver on every
 * event, so a host that does not implement it fails with a ClassCastException on the first edit.
 */
package com.lanbelix;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.AppFragment;
import com.lanbelix.common.core.DecimalFormatter;
import com.lanbelix.common.core.NotificationLocationModel;
import com.lanbelix.common.core.ResourceManager;

public final class NotificationLocationDetailFragment extends AppFragment implements TextWatcher, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * These views are bound in onCreateView and read by the listeners and helpers below, so none
     * of them may run before the view exists.
     */
    private MaterialTextView statusButton;

    private AppCompatSeekBar distanceSeekBar;

    private MaterialTextView distanceTextView;

    private TextInputEditText inputEditText;

    private AppCompatSeekBar intensitySeekBar;

    private MaterialTextView intensityTextView;

    /**
     * The context is stored as the fragment's arguments. The cast in getAppFragmentContext only
     * holds if the fragment is created here with this context type.
     */
    public static NotificationLocationDetailFragment newInstance(NotificationLocationDetailFragmentContext context) {
        final Bundle bundle = context.toBundle();
        final NotificationLocationDetailFragment fragment = new NotificationLocationDetailFragment();

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public NotificationLocationDetailFragmentContext getAppFragmentContext() {
        return (NotificationLocationDetailFragmentContext) super.getAppFragmentContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The third argument is false, so the inflated view is returned for the system to attach
        // rather than being added to the container here.
        final View rootView = inflater.inflate(R.layout.fragment_notification_location_detail, container, false);
        final MaterialTextView removeButton = rootView.findViewById(R.id.removeButton);

        removeButton.setOnClickListener(this);

        inputEditText = rootView.findViewById(R.id.inputEditText);
        inputEditText.addTextChangedListener(this);

        distanceTextView = rootView.findViewById(R.id.distanceTextView);

        distanceSeekBar = rootView.findViewById(R.id.distanceSeekBar);
        distanceSeekBar.setOnSeekBarChangeListener(this);

        intensityTextView = rootView.findViewById(R.id.intensityTextView);

        intensitySeekBar = rootView.findViewById(R.id.intensitySeekBar);
        intensitySeekBar.setOnSeekBarChangeListener(this);

        statusButton = rootView.findViewById(R.id.statusButton);
        statusButton.setOnClickListener(this);

        // The text and seek bar listeners are attached before the widgets are filled. The setText
        // and setProgress calls in onCreateNotificationLocationView can therefore fire
        // afterTextChanged and onProgressChanged, and each of those sends the model to the
        // observer once during creation.
        final NotificationLocationModel model = getAppFragmentContext().getNotificationLocation();

        onCreateNotificationLocationView(model);
        return rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        final NotificationLocationDetailFragmentObserver observer = (NotificationLocationDetailFragmentObserver) getAppActivity();
        final NotificationLocationModel model = getAppFragmentContext().getNotificationLocation();
        final String currentName = editable.toString();
        // An empty field stores the default place name in the model, but the field itself stays
        // empty, so the user can keep typing.
        final String newName = currentName.isEmpty() ? getString(R.string.my_place) : currentName;

        model.setName(newName);
        observer.onUpdateFilter(model);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both seek bars share this listener, and the view id decides which model value changes.
        // Any other id throws.
        final int id = seekBar.getId();
        final AppActivity activity = getAppActivity();
        final DecimalFormatter decimalFormatter = activity.createDecimalFormatter();
        final NotificationLocationModel notificationLocation = getAppFragmentContext().getNotificationLocation();

        if (id == R.id.distanceSeekBar) {
            // Progress is whole kilometres. For example, progress 12 shows "12 km" and stores a
            // distance of 12.
            final String distanceText = String.format("%s km", progress);

            distanceTextView.setText(distanceText);
            notificationLocation.setDistance(progress);
        } else if (id == R.id.intensitySeekBar) {
            // The intensity bar works in tenths. Progress 25 gives 2.5, which DecimalFormatter
            // formats and the label shows with a trailing "+".
            final double intensity = ((double) progress) / 10.0d;
            final String intensityText = String.format("%s+", decimalFormatter.format(intensity));

            intensityTextView.setText(intensityText);
            notificationLocation.setIntensity(intensity);
        } else {
            throw new IllegalArgumentException("Unexpected id: " + id);
        }

        // The observer is notified for every change, whether the user dragged the bar or the code
        // set it (fromUser is ignored).
        final NotificationLocationDetailFragmentObserver observer = (NotificationLocationDetailFragmentObserver) activity;

        observer.onUpdateFilter(notificationLocation);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

        if (id == R.id.statusButton) {
            onStatusButtonClick();
        } else if (id == R.id.removeButton) {
            onRemoveButtonClick();
        } else {
            throw new IllegalArgumentException("Unexpected id: " + id);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void onRemoveButtonClick() {
        Log.d("NLDF", "onRemoveButtonClick...");
        final AppActivity activity = getAppActivity();
        // Only the host is told. The fragment neither removes the model nor closes itself here.
        final NotificationLocationModel model = getAppFragmentContext().getNotificationLocation();
        final NotificationLocationDetailFragmentObserver observer = (NotificationLocationDetailFragmentObserver) activity;

        observer.onDestroyFilter(model);
    }

    private void onStatusButtonClick() {
        Log.d("NLDF", "onStatusButtonClick...");
        final AppActivity activity = getAppActivity();
        final NotificationLocationModel model = getAppFragmentContext().getNotificationLocation();
        // The new enabled value is written to the model, and the editing widgets follow it, so a
        // disabled place cannot be edited until it is turned back on.
        final boolean toggled = !model.isEnabled();

        model.setEnabled(toggled);
        inputEditText.setEnabled(toggled);
        distanceSeekBar.setEnabled(toggled);
        intensitySeekBar.setEnabled(toggled);

        // When the place is now off, the button offers to turn it on, and the other way round.
        // onCreateNotificationLocationView applies the same rule when it first fills the view.
        if (!toggled) {
            onActivateStatusButton();
        } else {
            onDeactivateStatusButton();
        }

        final NotificationLocationDetailFragmentObserver observer = (NotificationLocationDetailFragmentObserver) activity;

        observer.onUpdateFilter(model);
    }

    private void onCreateNotificationLocationView(NotificationLocationModel model) {
        Log.d("NLDF", "onCreateNotificationLocationView...");
        final AppActivity activity = getAppActivity();
        final DecimalFormatter decimalFormatter = activity.createDecimalFormatter();
        final boolean enabled = model.isEnabled();

        final String name = model.getName();
        // The seek bar takes whole kilometres, so a stored 2.7 shows and positions as 2.
        final int distance = (int) model.getDistance();
        final double intensity = model.getIntensity();

        inputEditText.setText(name);
        // This moves the cursor to the end of the loaded name, so typing appends to it.
        inputEditText.setSelection(name.length());
        inputEditText.setEnabled(enabled);

        distanceSeekBar.setProgress(distance);
        distanceSeekBar.setEnabled(enabled);

        final String distanceText = String.format("%s km", distance);

        distanceTextView.setText(distanceText);

        final String intensityText = String.format("%s+", decimalFormatter.format(intensity));

        intensityTextView.setText(intensityText);
        // This is the reverse of the tenths scale in onProgressChanged, with truncation. An
        // intensity of 2.5 sets progress 25, and 2.59 also sets 25.
        intensitySeekBar.setProgress((int) (intensity * 10));
        intensitySeekBar.setEnabled(enabled);

        if (!enabled) {
            onActivateStatusButton();
        } else {
            onDeactivateStatusButton();
        }
    }

    /**
     * Shows the location-on icon above the text with the "turn on" label. The code uses this look
     * when the place is disabled.
     */
    private void onActivateStatusButton() {
        Log.d("NLDF", "onActivateStatusButton...");
        final AppActivity activity = getAppActivity();
        final Drawable drawable = ResourceManager.getDrawable(activity, R.attr.icLocationOn);

        statusButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        statusButton.setText(R.string.turn_on);
    }

    /**
     * Shows the location-off icon with the "turn off" label. The code uses this look while the
     * place is enabled.
     */
    private void onDeactivateStatusButton() {
        Log.d("NLDF", "onDeactivateStatusButton...");
        final AppActivity activity = getAppActivity();
        final Drawable drawable = ResourceManager.getDrawable(activity, R.attr.icLocationOff);

        statusButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        statusButton.setText(R.string.turn_off);
    }
}
