/*
 * Serializable result that builds the same kind of explicit intent: the target class, the action,
 * and itself as the extra under Constant.INTENT_KEY.
 */
package com.lanbelix.common.core;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class AppServiceResult implements Serializable {

    public Intent toIntent(Context context, Class<?> clazz, String action) {
        Intent intent = new Intent(context, clazz);
        intent.setAction(action);
        intent.putExtra(Constant.INTENT_KEY, this);
        return intent;
    }
}
