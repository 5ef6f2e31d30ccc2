/*
 * Shows a modal picker in which a seek bar chooses an integer between a lower and an upper bound,
 * optionally saves the choice under a preference key and reports it to the host activity. Callers
 * chain the setters and finish with create(). setPreference must come before setDefault, because
 * the stored value is read with whatever key is set at that moment. Dragging updates the value
 * field and its label, and the OK button saves and forwards that same field.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.SharedPreferenceManager;

public class EventsDialog implements DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * value is the current selection: create() uses it as the starting position, and the OK
     * handler saves and reports it.
     */
    private int minValue = 10, maxValue = 500, value = 100;
    private String message;
    private String preferenceKey;
    private Activity context;
    private TextView textView;
    private SharedPreferenceManager sharedPreferenceManager;
    private OnPositiveButton onPositiveButton;
    private boolean save = true;

    @SuppressLint("InflateParams")
    public EventsDialog(Activity context) {
        this.context = context;
        // The callback is set only when the hosting activity implements the interface; otherwise
        // OK can still save but notifies nobody.
        if (context instanceof OnPositiveButton)
            onPositiveButton = (OnPositiveButton) context;
        sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the OK button reaches this handler, since the negative button has no listener; with
        // save turned off the value goes to the callback without being stored.
        if (save)
            sharedPreferenceManager.saveInt(preferenceKey, value);
        if (onPositiveButton != null)
            onPositiveButton.onResultsClick(value);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        value = seekBar.getProgress();

        // The bar itself runs from 0 to maxValue, so the lower bound is kept by snapping back:
        // with minValue 10, dragging to 4 resets the progress to 10 and value ends at 10.
        if (value <= minValue)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                seekBar.setProgress(minValue, true);
            else
                seekBar.setProgress(minValue);
        textView.setText(String.valueOf(value));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public EventsDialog setPreference(String key) {
        preferenceKey = key;
        return this;
    }

    public EventsDialog setDefault(int def) {
        // This read uses the key already set, so setPreference must be called first; def applies
        // only when nothing is stored under that key.
        value = sharedPreferenceManager.getInt(preferenceKey, def);
        return this;
    }

    public EventsDialog setMin(int min) {
        this.minValue = min;
        return this;
    }

    public EventsDialog setMax(int max) {
        this.maxValue = max;
        return this;
    }

    public EventsDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public EventsDialog setSave(boolean save) {
        this.save = save;
        return this;
    }

    @SuppressLint("InflateParams")
    public void create() {
        LayoutInflater layoutInflater = context.getLayoutInflater();
        View seekLay = layoutInflater.inflate(R.layout.dialog_value_picker, null);
        ((TextView) seekLay.findViewById(R.id.labelMin)).setText(String.valueOf(minValue));
        ((TextView) seekLay.findViewById(R.id.labelMax)).setText(String.valueOf(maxValue));
        // textView has to be assigned before any drag happens, because onProgressChanged writes to
        // it.
        textView = seekLay.findViewById(R.id.value);
        textView.setText(String.valueOf(value));
        ((TextView) seekLay.findViewById(R.id.labelMin)).setText(String.format("%s", minValue));
        ((TextView) seekLay.findViewById(R.id.labelMax)).setText(String.format("%s", maxValue));
        SeekBar seekBar = seekLay.findViewById(R.id.seekBar);
        // The max is set before the progress so that a starting value above the bar's default
        // maximum is not clipped.
        seekBar.setMax(maxValue);
        seekBar.setProgress(value);
        // The listener is attached after the initial progress is set, so that first setProgress
        // does not fire the change callback.
        seekBar.setOnSeekBarChangeListener(this);
        new AlertDialog.Builder(context)
                .setView(seekLay)
                .setTitle(context.getString(R.string.elements_limit))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.no, null)
                .setCancelable(true)
                .show();
    }

    public interface OnPositiveButton {
        void onResultsClick(int value);
    }
}
