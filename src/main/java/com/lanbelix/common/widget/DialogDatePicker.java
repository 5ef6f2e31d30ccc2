/*
 * Shows a bottom-sheet date picker seeded with the builder's calendar. On confirm it passes the
 * chosen date to the activity as either the from date or the to date. The builder collects the
 * activity, the calendar and the from/to choice. The constructor runs onCreate at once, so build()
 * both creates and shows the dialog. The activity must implement DialogDatePickerObserver.
 */
package com.lanbelix.common.widget;

import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanbelix.common.R;
import com.lanbelix.common.core.AppActivity;

import java.util.Calendar;

@SuppressWarnings("unused")
public class DialogDatePicker implements View.OnClickListener
{
    public static class Builder
    {
        private final AppActivity appActivity;
        /**
         * Defaults to the "from" callback unless setFrom(false) is set.
         */
        private boolean isFrom = true;
        /**
         * Must be set before build(), because onCreate clones it and a null calendar fails there.
         */
        private Calendar calendar;

        public Builder(AppActivity appActivity)
        {
            this.appActivity = appActivity;
        }

        public Builder setCalendar(Calendar calendar)
        {
            this.calendar = calendar;
            return this;
        }

        public Builder setFrom(boolean isFrom)
        {
            this.isFrom = isFrom;
            return this;
        }

        public AppActivity getAppActivity()
        {
            return appActivity;
        }

        public boolean isFrom()
        {
            return isFrom;
        }

        public Calendar getCalendar()
        {
            return calendar;
        }

        public DialogDatePicker build()
        {
            return new DialogDatePicker(this);
        }
    }

    private final Builder builder;
    private BottomSheetDialog bottomSheetDialog;
    private DatePicker datePicker;
    private Calendar calendar;

    public DialogDatePicker(Builder builder)
    {
        this.builder = builder;
        onCreate();
    }

    protected void onCreate()
    {
        View view = builder.getAppActivity().getLayoutInflater().inflate(R.layout.layout_bottomsheet_date_picker, null);

        // A copy is written into, so the caller keeps its date until it accepts the new one.
        calendar = (Calendar) builder.getCalendar().clone();

        datePicker = view.findViewById(R.id.datePicker);
        // No change listener is passed; the picker's date is read only when confirm is pressed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

        bottomSheetDialog = new BottomSheetDialog(builder.getAppActivity());
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show();

        AppCompatButton confirmButton = view.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(this);

        AppCompatButton cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        if (id == R.id.confirmButton)
        {
            onConfirmButtonClicked();
        }
        else if (id == R.id.cancelButton)
        {
            onCancelButtonClicked();
        }
    }

    protected void onConfirmButtonClicked()
    {
        AppActivity appActivity = builder.getAppActivity();

        // Only day, month and year are copied, so the calendar's time-of-day fields keep the
        // values from the builder's calendar.
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.YEAR, datePicker.getYear());

        // The cast requires the activity to implement DialogDatePickerObserver, and isFrom picks
        // which of its two methods receives the date.
        if (builder.isFrom())
        {
            ((DialogDatePickerObserver)appActivity).onFrom(calendar);
        }
        else
        {
            ((DialogDatePickerObserver)appActivity).onTo(calendar);
        }
        // Confirm closes with cancel() and the cancel button with dismiss(). Both close the sheet,
        // but cancel() also fires any cancel listener.
        bottomSheetDialog.cancel();
    }

    protected void onCancelButtonClicked()
    {
        bottomSheetDialog.dismiss();
    }
}
