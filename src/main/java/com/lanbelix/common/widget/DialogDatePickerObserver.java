/*
 * Receives the date confirmed in DialogDatePicker, routed by the dialog's from/to setting.
 */
package com.lanbelix.common.widget;

import java.util.Calendar;

@SuppressWarnings("unused")
public interface DialogDatePickerObserver
{
    void onFrom(Calendar calendar);

    void onTo(Calendar calendar);
}
