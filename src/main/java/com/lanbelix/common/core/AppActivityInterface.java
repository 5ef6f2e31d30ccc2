package com.lanbelix.common.core;

import android.view.View;

import androidx.annotation.StringRes;

/**
 * UI feedback methods. AppActivity shows toasts with LENGTH_LONG and snackbars on
 * coordinatorLayout.
 */
public interface AppActivityInterface {

	void createToast(int res);

	void createToast(CharSequence message);

	void createSnackBar(int res);

	void createSnackBar(int message, @StringRes int action, View.OnClickListener onClickListener);

}
