/*
 * Callbacks the search activity implements to learn that filtering started and to receive its
 * result.
 */
package com.lanbelix;

import androidx.annotation.NonNull;

public interface SearchActivityFilterTaskObserver {
    void onCreateFilterTask();
    void onCompleteFilterTask(@NonNull SearchActivityFilterTaskResult result);
}
