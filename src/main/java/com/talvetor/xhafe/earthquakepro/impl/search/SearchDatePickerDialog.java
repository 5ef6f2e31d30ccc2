/*
 * Shows a bottom-sheet date picker that starts on a given calendar. On confirm it writes the
 * picked year, month and day into that same calendar and passes it to the host activity's
 * first-date or last-date callback, chosen by the flag. The calendar's time fields are left as
 * they were, and cancel only dismisses the sheet.
 */
package com.talvetor.xhafe.earthquakepro.impl.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.widget.AppCompatButton;

import com.talvetor.xhafe.earthquakepro.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Calendar;

public class SearchDatePickerDialog {

    /**
     * Defaults to the start date; false routes the result to onLastDateSelected.
     */
    private boolean isFistDate = true;
    private Calendar calendar;
    private final Activity context;
    private OnDateSelected onDateSelected;

    public SearchDatePickerDialog(Activity context) {
        this.context = context;
        // The listener is taken only from an activity that implements OnDateSelected.
        if (context instanceof OnDateSelected) {
            onDateSelected = (OnDateSelected) context;
        }
        calendar = Calendar.getInstance();
    }

    public SearchDatePickerDialog setCalendar(Calendar calendar) {
        // Kept by reference, so confirming changes the caller's object.
        this.calendar = calendar;
        return this;
    }

    public SearchDatePickerDialog setIsFistDate(boolean isFistDate) {
        this.isFistDate = isFistDate;
        return this;
    }

    @SuppressLint("InflateParams")
    public void create() {
        final View view = context.getLayoutInflater().inflate(R.layout.bottomsheet_dialog_date_picker, null);
        final DatePicker mDatePicker = view.findViewById(R.id.datePicker);
        final AppCompatButton confirmButton = view.findViewById(R.id.confirmButton);
        final AppCompatButton cancelButton = view.findViewById(R.id.cancelButton);

        // Months are zero-based in both Calendar and DatePicker, so the value passes through
        // unchanged. No change listener is needed because the picker is read on confirm.
        mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();

        confirmButton.setOnClickListener(view1 -> {
            calendar.set(Calendar.DAY_OF_MONTH, mDatePicker.getDayOfMonth());
            calendar.set(Calendar.MONTH, mDatePicker.getMonth());
            calendar.set(Calendar.YEAR, mDatePicker.getYear());

            if (isFistDate) {
                onDateSelected.onFirstDateSelected(calendar);
            } else {
                onDateSelected.onLastDateSelected(calendar);
            }
            dialog.cancel();
        });

        cancelButton.setOnClickListener(view1 -> dialog.dismiss());
    }

    public interface OnDateSelected {
        void onFirstDateSelected(Calendar calendar);

        void onLastDateSelected(Calendar calendar);
    }
}
