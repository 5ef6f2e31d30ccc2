/*
 * Decides at startup whether to ask the user for a store review before opening the earthquake
 * list. A persisted session count drives the choice: counts below five are bumped, the fifth shows
 * a non-cancelable dialog, and each dialog button decides whether the count moves past five so the
 * prompt stops.
 */
package com.talvetor.xhafe.earthquakepro.impl.launcher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.almeto.common.impl.SharedPreferenceManager;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.impl.list.ListEarthquakeActivity;

import okhttp3.HttpUrl;

public class LauncherActivity extends AppCompatActivity {

    private SharedPreferenceManager sharedPreferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        setupDialogReview();
    }


    public void setupDialogReview() {
        int sessionsCount = sharedPreferenceManager.getSessionsCount();

        // Example: counts 0 to 4 are bumped by one and skip the dialog; at 5 the dialog shows and
        // saving is left to the button handlers; at 6 or more nothing is saved and the list opens
        // directly.
        if(sessionsCount==5) {
            createDialog(sessionsCount);
        } else {
            if(sessionsCount<=5) sharedPreferenceManager.saveSessionCount(sessionsCount+1);
            startActivity(new Intent(this,ListEarthquakeActivity.class));
            finish();
        }
    }


    private void createDialog(int sessionCount){
        new  AlertDialog
                .Builder(this, R.style.MaterialThemeDialog)
                .setTitle(R.string.feedback)
                .setMessage(R.string.feedback_description)
                .setPositiveButton(R.string.OK,(dialogInterface, i) -> onPositiveAction(sessionCount))
                .setNegativeButton(R.string.later,(dialogInterface, i) -> onNegativeAction(sessionCount))
                .setNeutralButton(R.string.no_thanks,(dialogInterface, i) -> onNeutralAction(sessionCount))
                .setCancelable(false)
                .create().show();
    }

    /**
     * Saving 6 ends the prompting for good; the list activity is started, then the store details
     * page is viewed, then this launcher finishes.
     */
    private void onPositiveAction(int sessionCount){
        HttpUrl.Builder urlBuilder = HttpUrl.parse(String.format("%s/store/apps/details", "https://play.google.com"))
                .newBuilder();
        // The app package is sent as the id query parameter of the store details URL.
        urlBuilder.addQueryParameter("id",  "com.talvetor.xhafe.earthquakepro");
        sharedPreferenceManager.saveSessionCount(sessionCount+1);
        startActivity(new Intent(this,ListEarthquakeActivity.class));
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(urlBuilder.toString())));
        finish();
    }

    /**
     * The count stays at 5, so the dialog appears again on the next launch.
     */
    private void onNegativeAction(int sessionCount){
        startActivity(new Intent(this, ListEarthquakeActivity.class));
        finish();
    }

    /**
     * Saving 6 stops future prompts without opening the store.
     */
    private void onNeutralAction(int sessionCount) {
        sharedPreferenceManager.saveSessionCount(sessionCount+1);
        startActivity(new Intent(this, ListEarthquakeActivity.class));
        finish();
    }
}
