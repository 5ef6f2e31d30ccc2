/*
 * Counts app launches in shared preferences and forwards each launch to MainActivity, asking for a
 * review once the stored count reaches 5. onCreate passes the activity to setupDialogReview, which
 * reads the count. Below 5 it increments the count and forwards at once; above 5 it forwards
 * without counting. At exactly 5 it shows a review dialog, and each button decides whether the
 * count moves past 5 before starting MainActivity and finishing this activity.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.SharedPreferenceManager;

public class LaunchActivity extends AppCompatActivity {

    /**
     * The context must be an Activity because every path casts it to finish it. Launches store 1
     * to 5, then the sixth launch sees 5 and gets the dialog.
     */
    public static void setupDialogReview(final Context context) {
        final SharedPreferenceManager manager = SharedPreferenceManager.getInstance(context);
        int sessions = manager.getSessionsCount();

        // On the fifth session ask the user for a review before opening the main screen
        if (sessions == 5) {

            final int count = sessions;

            // Not cancelable, because dismissing without a button would run no handler, so
            // MainActivity would never start and this screen would stay open.
            AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.MaterialThemeDialog)
                    .setTitle(R.string.feedback)
                    .setMessage(R.string.feedback_description)
                    .setPositiveButton(R.string.OK, (dialog, which) -> {
                        manager.saveSessionCount(count+1);
                        context.startActivity(new Intent(context, MainActivity.class));
                        // Opens the store listing with an ACTION_VIEW intent, started after
                        // MainActivity.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.talvetor.xhafe.earthquakepro")));
                        ((Activity) context).finish();
                    })
                    .setNegativeButton(R.string.later, (dialog, which) -> {
                        // Later saves nothing, so the count stays 5 and the dialog returns on the
                        // next launch.
                        context.startActivity(new Intent(context, MainActivity.class));
                        ((Activity) context).finish();
                    })
                    .setNeutralButton(R.string.no_thanks, (dialog, which) -> {
                        // Saving 6 here, as OK does, ends the prompt for good.
                        manager.saveSessionCount(count+1);
                        context.startActivity(new Intent(context, MainActivity.class));
                        ((Activity) context).finish();
                    })
                    .setCancelable(false)
                    .create();

            alertDialog.show();

        } else {
            // Counting stops past 5, so once OK or No thanks stores 6 the value stays there and
            // never grows.
            if (sessions <= 5) {
                manager.saveSessionCount(sessions+1);
            }

            context.startActivity(new Intent(context, MainActivity.class));
            ((Activity) context).finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupDialogReview(this);

    }
}
