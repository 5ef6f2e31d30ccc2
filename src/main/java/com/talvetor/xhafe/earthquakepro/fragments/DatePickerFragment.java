package com.talvetor.xhafe.earthquakepro.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Only read in onCreateDialog and when saving state; the picked date comes back in a new
     * Calendar, not this one.
     */
    private static final String KEY_CALENDAR_MILLIS = "calendar_millis";
    private static final String KEY_IS_START = "is_start";

    private Calendar calendar;
    private boolean isStart;
    private OnDateSelected onDateSelected;

    /**
     * Used by the fragment manager when it recreates this fragment; the state is restored in
     * onCreate.
     */
    public DatePickerFragment() {
    }

    /**
     * Creates a new instance of this picker dialog, that picks
     * a date starting from a specific calendar.
     *
     * @param calendar Calendar whose date is shown initially.
     * @param isStart  True if it's picking the start date, false if it's the end date.
     */
    public DatePickerFragment(@NonNull Calendar calendar, boolean isStart) {
        this.calendar = calendar;
        this.isStart = isStart;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CALENDAR_MILLIS)) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(savedInstanceState.getLong(KEY_CALENDAR_MILLIS));
            isStart = savedInstanceState.getBoolean(KEY_IS_START);
        }
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (calendar != null) {
            outState.putLong(KEY_CALENDAR_MILLIS, calendar.getTimeInMillis());
        }
        outState.putBoolean(KEY_IS_START, isStart);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final int year = calendar.get(java.util.Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        final CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();

        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setCalendarConstraints(constraintsBuilder.build());

        builder.build();

        // Calendar.MONTH is zero-based, and DatePickerDialog also takes zero-based months, so it
        // is passed through unchanged.
        return new DatePickerDialog(getLifecycleActivity(), this, year, month, day);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Verify that the host activity implements the callback interface.
        if (!(context instanceof OnDateSelected)) {
            // The hosted activity doesn't implement the interface, throw exception.
            throw new RuntimeException(context.toString() + " must implement OnDateSelected");
        }
        // onDateSet relies on this field, so the host activity must implement OnDateSelected
        // before any date is set.
        onDateSelected = (OnDateSelected) context;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Starts from the current time, so the hour, minute and second of now stay and only the
        // date fields change.
        final java.util.Calendar newCal = Calendar.getInstance();
        newCal.set(java.util.Calendar.YEAR, year);
        newCal.set(java.util.Calendar.MONTH, month);
        newCal.set(java.util.Calendar.DAY_OF_MONTH, dayOfMonth);

        // isStart decides which callback receives the date.
        if (isStart) {
            onDateSelected.onStartDate(newCal);

        } else {
            onDateSelected.onEndDate(newCal);

        }
    }

    public interface OnDateSelected {
        void onStartDate(Calendar selectedStartDate);

        void onEndDate(Calendar selectedEndDate);
    }
}
