/*
 * Base for models that turn themselves into ContentValues; KEY_NUMBER is the "number" key.
 */
package com.lanbelix.common.core;

import android.content.ContentValues;

public abstract class AppModel {
    public static final String KEY_NUMBER = "number";

    public abstract ContentValues toContentValues();

}
