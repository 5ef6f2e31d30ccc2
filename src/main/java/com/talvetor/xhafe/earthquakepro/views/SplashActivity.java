/*
 * Decides on each launch whether to ask for a review, using a launch count kept in shared
 * preferences, then hands off to MainActivity and finishes itself. A count of exactly 5 shows a
 * dialog instead of moving straight on; every path ends by starting MainActivity and calling
 * finish.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.SharedPreferenceManager;

public class SplashActivity extends AppCompatActivity {

    private SharedPreferenceManager sharedPreferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDialogReview();
    }

    private void setupDialogReview() {
        sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        // The first launches read 0 through 4 and each one adds one, the launch that reads 5 shows
        // the dialog, and counts above 5 stay as they are.
        final int sessionsCount = sharedPreferenceManager.getSessionsCount();
        if (sessionsCount == 5) {
            // Cancelling is turned off, so the user must press one of the three buttons, and each
            // of them opens MainActivity and finishes this activity.
            new AlertDialog.Builder(this).setTitle(R.string.dialog_feedback_title).setMessage(R.string.dialog_feedback_desc).setPositiveButton(R.string.dialog_feedback_ok, (DialogInterface.OnClickListener) (dialogInterface, i) -> {
                // Raising the count to 6 means the dialog never appears again, because later
                // launches take the else branch without incrementing.
                sharedPreferenceManager.saveSessionCount(sessionsCount + 1);
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.talvetor.xhafe.earthquakepro")));
                finish();
            }).setNegativeButton(R.string.dialog_feedback_later, (DialogInterface.OnClickListener) (dialogInterface, i) -> {
                // Leaves the count at 5, so the same dialog shows again on the next launch.
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }).setNeutralButton(R.string.dialog_feedback_no, (DialogInterface.OnClickListener) (dialogInterface, i) -> {
                sharedPreferenceManager.saveSessionCount(sessionsCount + 1);
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }).setCancelable(false).create().show();
        } else {
            // Count 5 is handled above, so this increments only counts below 5; past 5 the value
            // stops growing.
            if (sessionsCount <= 5)
                sharedPreferenceManager.saveSessionCount(sessionsCount + 1);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
