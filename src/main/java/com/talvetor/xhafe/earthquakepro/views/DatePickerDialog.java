/*
 * Shows a bottom sheet with a date picker preset from a Calendar. When the user confirms, it
 * writes the picked day, month and year into that same Calendar and passes it to the host Activity
 * through OnDateSelected. Callers construct it, may chain setCalendar and setIsFistDate, and then
 * call create, which builds and shows the sheet. isFistDate decides which of the two callback
 * methods receives the result.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.widget.AppCompatButton;

import com.talvetor.xhafe.earthquakepro.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Calendar;

public class DatePickerDialog {

    private Activity context;
    /**
     * Assigned only when the Activity implements OnDateSelected; otherwise it stays null.
     */
    private OnDateSelected onDateSelected;

    /**
     * Defaults to now. The instance given to setCalendar is changed in place on confirm, so the
     * caller's own Calendar object carries the picked date.
     */
    private Calendar calendar;
    private boolean isFistDate = true;

    DatePickerDialog(Activity context) {
        this.context = context;
        if (context instanceof OnDateSelected) {
            onDateSelected = (OnDateSelected) context;
        }
        this.calendar = Calendar.getInstance();
    }

    /**
     * Must be called before create, because create reads the calendar to preset the picker.
     */
    DatePickerDialog setCalendar(Calendar calendar) {
        this.calendar = calendar;
        return this;
    }

    DatePickerDialog setIsFistDate(boolean isFist) {
        isFistDate = isFist;
        return this;
    }

    public void create() {
        View sheetView = context.getLayoutInflater().inflate(R.layout.bottomsheet_dialog_date_picker, null);

        final DatePicker picker = sheetView.findViewById(R.id.datePicker);
        // No change listener is passed; the picker's values are read only when the confirm button
        // is pressed.
        picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.show();

        AppCompatButton confirmButton = sheetView.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(view -> {
            // Only day, month and year are set, so the hour, minute and other fields keep the
            // values from the original Calendar.
            calendar.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());
            calendar.set(Calendar.MONTH, picker.getMonth());
            calendar.set(Calendar.YEAR, picker.getYear());

            if (isFistDate) {
                onDateSelected.onFirstDateSelected(calendar);
            } else {
                onDateSelected.onLastDateSelected(calendar);
            }
            mBottomSheetDialog.cancel();
        });

        AppCompatButton cancelButton = sheetView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(view -> mBottomSheetDialog.dismiss());
    }

    public interface OnDateSelected {
        void onFirstDateSelected(Calendar calendar);

        void onLastDateSelected(Calendar calendar);
    }
}
