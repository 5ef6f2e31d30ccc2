/*
 * Serializable message that packs itself into an explicit intent for class clazz with the given
 * action, stored as an extra under Constant.INTENT_KEY.
 */
package com.lanbelix.common.core;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class AppServiceMessage implements Serializable {

    public Intent toIntent(Context context, Class<?> clazz, String action) {
        Intent intent = new Intent(context, clazz);
        intent.setAction(action);
        intent.putExtra(Constant.INTENT_KEY, this);
        return intent;
    }

}
