/*
 * Contract for components that supply the App object and show toasts by resource id or text.
 */
package com.lanbelix.common.core;

public interface AppInterface {
    App getApp();

    void createToast(int stringResId);

    void createToast(CharSequence charSequence);
}
