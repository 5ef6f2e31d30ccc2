/*
 * Holds a tsunami link or message, reads it from an incoming intent, and turns it into a
 * plain-text share intent.
 */
package com.lanbelix.common.core;

import android.content.Intent;
import android.os.Bundle;

public class TsunamiModel {
    private final String url;

    public TsunamiModel(final String url) {
        this.url = url;
    }

    public static TsunamiModel fromIntent(final Intent intent) {
        final TsunamiModel tsunamiModel;
        final Bundle bundle = intent.getExtras();
        final String message = null != bundle ? bundle.getString("message") : null;

        // The message extra wins; with extras but no message, the intent's data string is used,
        // which may be null. With no extras at all, the result is null.
        if (null != bundle && null != message) {
            tsunamiModel = new TsunamiModel(message);
        } else if (null != bundle) {
            tsunamiModel = new TsunamiModel(intent.getDataString());
        } else {
            tsunamiModel = null;
        }

        return tsunamiModel;
    }

    public Intent toIntent() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);

        return intent;
    }

    public String getUrl() {
        return url;
    }
}
