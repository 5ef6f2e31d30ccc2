/*
 * Serializable argument object that travels in a Bundle under Constant.INTENT_KEY; toBundle writes
 * it and fromBundle reads it back.
 */
package com.lanbelix.common.core;

import android.os.Bundle;

import java.io.Serializable;

public abstract class AppFragmentContext implements Serializable {

    public static AppFragmentContext fromBundle(Bundle bundle) {
        // Returns null when the key is absent, and the cast throws if some other Serializable is
        // stored under it.
        return (AppFragmentContext) bundle.getSerializable(Constant.INTENT_KEY);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constant.INTENT_KEY, this);
        return bundle;
    }


}
