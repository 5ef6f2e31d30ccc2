/*
 * Routes each app launch by the session count that App reports. A count of 0 opens the welcome
 * screen and finishes this activity. A count of 5 shows a feedback dialog that cannot be
 * dismissed, so one of its three buttons must be chosen. Any other count goes straight to
 * EarthquakeListActivity. Every dialog button also opens that list, and the positive button then
 * opens a store page in a browser.
 */
package com.lanbelix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppActivity;

import okhttp3.HttpUrl;

public final class LauncherActivity extends AppActivity{
    @Override
    protected void onCreate(final Bundle arguments) {
        super.onCreate(arguments);

        final App application=getApp();
        final int session=application.getSessionCount();

        // Only an exact count of 5 shows the dialog, so a count of 4 or 6 goes straight to the
        // list.
        if(session==0) {
            onCreateWelcome();
        }else if(session==5){
            onCreateFeedback();
        }else{
            App.startAppActivity(this, EarthquakeListActivity.class,true);
        }
    }

    /**
     * Create the welcome activity.
     */
    public void onCreateWelcome(){
        Log.d("LauncherActivity","onCreateWelcome...");
        final Intent intent=new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        // Finishing takes the launcher off the back stack, so Back from the welcome screen does
        // not return here.
        finish();
    }

    /**
     * Show the feedback dialog.
     */
    public void onCreateFeedback(){
        Log.d("LauncherActivity","onCreateFeedback...");
        new AlertDialog.Builder(this,R.style.MaterialThemeDialog)
                .setTitle(R.string.feedback)
                .setMessage(R.string.feedback_description)
                .setPositiveButton(R.string.OK,(dialog, which)->onPositiveButtonClick())
                .setNegativeButton(R.string.later,(dialog, which)->onNegativeButtonClick())
                .setNeutralButton(R.string.no_thanks,(dialog, which)->onNeutralButtonClick())
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Called when a positive user response DOES occur.
     */
    private void onPositiveButtonClick(){
        Log.d("LauncherActivity","onPositiveButtonClick...");
        //Build the server path.
        HttpUrl.Builder url=HttpUrl.parse(String.format("%s/store/apps/details", "https://play.google.com")).newBuilder();
        // addQueryParameter encodes and appends the value, giving
        // ".../store/apps/details?id=com.example.earthquakepro".
        url.addQueryParameter("id", "com.example.earthquakepro");
        final String pro=url.toString();
        //Create the activity.
        App.startAppActivity(this, EarthquakeListActivity.class,true);
        //Send a browser intent.
        final Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(pro));
        // This starts after the list activity, so the browser opens on top of the list.
        startActivity(intent);
    }

    /**
     * Called when a positive user response DOES NOT occur.
     */
    private void onNegativeButtonClick(){
        Log.d("LauncherActivity","onNegativeButtonClick...");
        // Unlike the other two buttons, this passes false as the last argument to
        // startAppActivity.
        App.startAppActivity(this, EarthquakeListActivity.class,false);
    }

    /**
     * Called when a neutral user response DOES occur.
     */
    private void onNeutralButtonClick(){
        Log.d("LauncherActivity","onNeutralButtonClick...");
        App.startAppActivity(this, EarthquakeListActivity.class,true);
    }
}
