/*
 * Shows a bottom-sheet date picker seeded from a Calendar. On confirm it writes the picked day,
 * month and year back into that same Calendar and passes it to the Activity's OnDateSelected
 * callback. Callers configure it with setCalendar and setIsFistDate, then call create. The
 * isFistDate flag decides whether the first-date or the last-date callback fires.
 */
package com.talvetor.xhafe.earthquakepro.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.widget.AppCompatButton;

import com.talvetor.xhafe.earthquakepro.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Calendar;

@SuppressWarnings({"NullableProblems"})
public class DatePickerDialog {
    private final Activity context;
    private Calendar calendar;
    // True by default, so without setIsFistDate(false) a confirm is reported through
    // onFirstDateSelected.
    private boolean isFistDate;
    private OnDateSelected onDateSelected;

    public DatePickerDialog(Activity context) {
        isFistDate = true;
        this.context = context;
        // The listener is picked up only when the Activity implements OnDateSelected; no setter
        // exists for it.
        if (context instanceof OnDateSelected) {
            onDateSelected = (OnDateSelected) context;
        }
        calendar = Calendar.getInstance();
    }

    // Only the reference is stored, so a later confirm changes the caller's Calendar object
    // itself.
    public DatePickerDialog setCalendar(Calendar calendar) {
        this.calendar = calendar;
        return this;
    }

    public DatePickerDialog setIsFistDate(boolean b) {
        isFistDate = b;
        return this;
    }

    public void create() {
        View view;
        final DatePicker picker;
        BottomSheetDialog dialog;
        AppCompatButton button;
        view = context.getLayoutInflater().inflate(R.layout.bottomsheet_dialog_date_picker, null);
        picker = view.findViewById(R.id.datePicker);
        // DatePicker months are 0-based like Calendar.MONTH, so the fields pass straight through.
        // No change listener is attached because the values are read only on confirm.
        picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
        //region BUTTONS
        button = view.findViewById(R.id.confirmButton);
        button.setOnClickListener(v -> {
            calendar.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());
            calendar.set(Calendar.MONTH, picker.getMonth());
            calendar.set(Calendar.YEAR, picker.getYear());
            if (isFistDate) {
                onDateSelected.onFirstDateSelected(calendar);
            } else {
                onDateSelected.onLastDateSelected(calendar);
            }
            dialog.cancel();
        });
        button = view.findViewById(R.id.cancelButton);
        button.setOnClickListener(v -> dialog.dismiss());
        //endregion
    }

    public interface OnDateSelected {
        void onFirstDateSelected(Calendar calendar);

        void onLastDateSelected(Calendar calendar);
    }
}
