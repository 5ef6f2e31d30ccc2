/*
 * Counts app launches in shared preferences, shows a review prompt on the launch where the stored
 * count equals 5, and then always opens MainActivity and closes itself.
 */
package com.talvetor.xhafe.earthquakepro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.almeto.common.SharedPreferenceManager;
import com.talvetor.xhafe.earthquakepro.R;

import okhttp3.HttpUrl;

public class LaunchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDialogReview(this);
    }

    /**
     * Shows a dialog to ask for user feedback, after 5 sessions
     *
     * @param context Context instance
     */
    public static void setupDialogReview(Context context) {
        // The given context is cast to Activity in every branch, so it must be an Activity.
        final SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(context);

        // Review app dialog after 5 app opens
        final int sessionCount = sharedPreferenceManager.getSessionsCount();
        // Only a count of exactly 5 shows the dialog. OK and no thanks save 6, so the dialog never
        // returns; later leaves 5, so it appears again on the next launch.
        if (sessionCount == 5) {
            new AlertDialog.Builder(context, R.style.MaterialThemeDialog)
                    .setTitle(R.string.feedback)
                    .setMessage(R.string.feedback_description)
                    .setPositiveButton(R.string.OK, (di, ii) -> {
                        // Builds the app store details page address, with the package name as the
                        // id query parameter.
                        final HttpUrl httpUrl = HttpUrl.parse(String.format("%s/store/apps/details", "https://play.google.com"));
                        final HttpUrl.Builder httpBuilder = httpUrl.newBuilder();
                        httpBuilder.addQueryParameter("id", "com.talvetor.xhafe.earthquakepro");

                        // increase session count to avoid showing the dialog again
                        sharedPreferenceManager.saveSessionCount(sessionCount + 1);

                        // MainActivity is started before the store page, so the app is left
                        // underneath when the user comes back.
                        context.startActivity(new Intent(context, MainActivity.class));
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(httpBuilder.toString())));
                        ((Activity) context).finish();
                    })
                    .setNegativeButton(R.string.later, (di, ii) -> {
                        context.startActivity(new Intent(context, MainActivity.class));
                        ((Activity) context).finish();
                    })
                    .setNeutralButton(R.string.no_thanks, (di, ii) -> {

                        // increase session count to avoid showing the dialog again
                        sharedPreferenceManager.saveSessionCount(sessionCount + 1);

                        context.startActivity(new Intent(context, MainActivity.class));
                        ((Activity) context).finish();
                    })
                    .setCancelable(false)
                    .create().show();
        } else {
            // Below 5 the count grows by one, so a launch that saves 5 makes the next launch show
            // the dialog. Once the count is 6 it is no longer increased.
            if (sessionCount <= 5) sharedPreferenceManager.saveSessionCount(sessionCount + 1);
            context.startActivity(new Intent(context, MainActivity.class));
            ((Activity) context).finish();
        }
    }
}
