/*
 * Builds the page model from an intent. The shared-text extra wins over the intent's data URI.
 * With no extras at all it returns null, even when a data URI is present.
 */
package com.lanbelix;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanbelix.common.web.WebModel;

public final class TsunamiModel extends WebModel {
    //<editor-fold desc="Creational Methods">
    @Nullable
    public static TsunamiModel fromIntent(@NonNull Intent intent) {
        Bundle args = intent.getExtras();
        if (args == null) {
            return null;
        }

        String url = args.getString(Intent.EXTRA_TEXT);
        if (url != null) {
            return new TsunamiModel(url);
        }
        // The data string may be null too; it is passed on unchanged.
        url = intent.getDataString();
        return new TsunamiModel(url);
    }
    //</editor-fold>

    //<editor-fold desc="Lifecycle">
    public TsunamiModel(String url) {
        super(url);
    }
    //</editor-fold>
}
