/*
 * Declares the toast and snackbar calls that screens use for messages; the action variant returns
 * the Snackbar it shows.
 */
package com.lanbelix.common.core;

import android.view.View;

import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;

public interface AppActivityInterface {

	void createToast(int res);

	void createToast(CharSequence message);

	void createSnackBar(int res);

	Snackbar createSnackBar(int message, @StringRes int action, View.OnClickListener onClickListener);

}
