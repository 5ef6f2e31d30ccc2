package com.lanbelix;

import java.util.Calendar;

/**
 * Implemented by the host activity; receives the caller's calendar updated in place.
 */
@SuppressWarnings("unused")
public interface DialogDatePickerObserver
{
    void onFromSelected(Calendar calendar);

    void onToSelected(Calendar calendar);
}
