/*
 * Shows the seismograph fragment and its toolbar menu, and lets the user move the seismograph into
 * a background service. A local broadcast receiver is registered in onCreate and unregistered in
 * onDestroy. It calls onCreateSession and onDestroySession, which switch the flip icon. Axis,
 * threshold and speed menu choices are written into the shared SeismographFragmentContext, after
 * which the fragment is told to update. That context survives recreation through the saved
 * instance state. The flip item either requests overlay permission, starts or resumes the service
 * and closes the activity, or stops a running service.
 */
package com.lanbelix;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.MaterialToolbar;
import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.ResourceManager;

public final class SeismographActivity extends AppActivity implements SeismographActivityReceiverObserver {
    private static final String STATE_FRAGMENT_CONTEXT = "STATE_FRAGMENT_CONTEXT";

    /**
     * Used as the request code when opening the overlay permission screen, and matched again in
     * onActivityResult to recognise that screen's return.
     */
    public static final int REQUEST_CODE_PERMISSION_OVERLAY = 1234;

    private SeismographActivityReceiver receiver;
    /**
     * Restored from the saved state when one exists, so axis and speed choices outlive recreation.
     */
    private SeismographFragmentContext seismographFragmentContext;
    private SeismographFragment seismographFragment;
    /**
     * Set in onCreateOptionsMenu. The session callbacks and the speed handler read it and rely on
     * it being set first.
     */
    private Menu menu;

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The whole context is stored as a Serializable under one key and read back in onCreate.
        outState.putSerializable(STATE_FRAGMENT_CONTEXT, seismographFragmentContext);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivateNightMode() {
        super.onActivateNightMode();
        // Switches to the dark theme after the base class has handled night mode.
        setTheme(R.style.ThemeBaseDark);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        receiver = new SeismographActivityReceiver(this);
        IntentFilter filter = SeismographActivityReceiver.intentFilter();
        App app = getApp();
        // Registered before the fragment is set up, and paired with unregisterReceiver in
        // onDestroy.
        app.getLocalBroadcastManager().registerReceiver(receiver, filter);
        if (savedInstanceState == null)
            seismographFragmentContext = new SeismographFragmentContext();
        else
            seismographFragmentContext = (SeismographFragmentContext) savedInstanceState.getSerializable(STATE_FRAGMENT_CONTEXT);
        // The fragment is built from the same context instance that the menu handlers later
        // modify.
        seismographFragment = (SeismographFragment) FragmentFactory.create(FragmentFactory.TYPE_SEISMOGRAPH, seismographFragmentContext);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentView, seismographFragment);
        // commitNow replaces the fragment synchronously, so it is in place before onCreate
        // returns. After recreation it replaces any restored fragment with the fresh one.
        fragmentTransaction.commitNow();
    }

    @Override
    protected void onDestroy() {
        App app = getApp();
        // Unregistering here stops broadcasts from reaching an activity that is being destroyed.
        app.getLocalBroadcastManager().unregisterReceiver(receiver);
        receiver = null;
        super.onDestroy();
    }

    @Override
    protected void onInitialiseView(@Nullable Bundle savedInstanceState) {
        super.onInitialiseView(savedInstanceState);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow arrives as android.R.id.home and is handled by onBackItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /*
     * Toolbar
     * */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_seismograph, menu);
        this.menu = menu;
        // The icon shows the service state: icFlipToFront while the service runs and icFlipToBack
        // otherwise, the same mapping the session callbacks apply later.
        Drawable drawable = SeismographService.isRunning(this) ? ResourceManager.getDrawable(this, R.attr.icFlipToFront) : ResourceManager.getDrawable(this, R.attr.icFlipToBack);
        MenuItem flipItem = menu.findItem(R.id.action_flip);
        flipItem.setIcon(drawable);
        // Menu checks are synced from the context and app settings each time the menu is created.
        onPrepareAxis();
        onPrepareSpeed();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackItemSelected();
        } else if (id == R.id.action_xaxis) {
            onXaxisItemSelected(item);
        } else if (id == R.id.action_yaxis) {
            onYaxisItemSelected(item);
        } else if (id == R.id.action_zaxis) {
            onZaxisItemSelected(item);
        } else if (id == R.id.action_t) {
            onThresholdItemSelected(item);
        } else if (id == R.id.action_realtime
                || id == R.id.action_ultrafast
                || id == R.id.action_fast
                || id == R.id.action_normal
                || id == R.id.action_slow) {
            onSpeedItemSelected(item);
        } else if (id == R.id.action_flip) {
            onFlipItemSelected();
        }
        // The base class always receives the item as well, and its return value is passed through.
        return super.onOptionsItemSelected(item);
    }

    /*
     * SeismographActivityReceiverObserver
     * */
    @Override
    public void onCreateSession(@NonNull SeismographServiceResult seismographServiceResult) {
        // A session was created, so the running-service icon is shown.
        Drawable drawable = ResourceManager.getDrawable(this, R.attr.icFlipToFront);
        MenuItem flipItem = menu.findItem(R.id.action_flip);
        flipItem.setIcon(drawable);
    }

    @Override
    public void onDestroySession(@NonNull SeismographServiceResult seismographServiceResult) {
        // The session ended, so the icon returns to the not-running form.
        Drawable drawable = ResourceManager.getDrawable(this, R.attr.icFlipToBack);
        MenuItem flipItem = menu.findItem(R.id.action_flip);
        flipItem.setIcon(drawable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the overlay permission request is handled here. When permission is still missing a
        // snackbar explains it; when granted the seismograph moves to the background.
        if (requestCode == REQUEST_CODE_PERMISSION_OVERLAY) {
            if (!Settings.canDrawOverlays(this))
                createSnackBar(R.string.overlay_permission);
            else
                onRunInBackground();
        }
    }

    /*
     * OnClick
     * */
    private void onFlipItemSelected() {
        Log.d("SeismographActivity", "onFlipItemSelected...");
        // Settings.canDrawOverlays and the overlay permission screen exist from API 23 on, so on
        // older versions the check is skipped.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            App app = getApp();
            // Permission is requested only when seismograph notifications are enabled. The flow
            // resumes in onActivityResult.
            if (!Settings.canDrawOverlays(this) && app.hasSeismographNotification()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                startActivityForResult (intent, REQUEST_CODE_PERMISSION_OVERLAY);
                return;
            }
        }
        // Toggles the service: start it and close this screen, or stop it if it already runs.
        if (!SeismographService.isRunning(this))
            onRunInBackground();
        else
            SeismographService.destroy(this);
    }

    private void onXaxisItemSelected(@NonNull MenuItem item) {
        Log.d("SeismographActivity", "onXaxisItemSelected...");
        // A checkable menu item is not toggled by the platform on click, so the handler flips the
        // check itself and stores the new state.
        boolean xaxis = !item.isChecked();
        item.setChecked(xaxis);
        seismographFragmentContext.setXaxis(xaxis);
        seismographFragment.onNotifyUpdate();
    }

    private void onYaxisItemSelected(@NonNull MenuItem item) {
        Log.d("SeismographActivity", "onYaxisItemSelected...");
        boolean yaxis = !item.isChecked();
        item.setChecked(yaxis);
        seismographFragmentContext.setYaxis(yaxis);
        seismographFragment.onNotifyUpdate();
    }

    private void onZaxisItemSelected(@NonNull MenuItem item) {
        Log.d("SeismographActivity", "onZaxisItemSelected...");
        boolean zaxis = !item.isChecked();
        item.setChecked(zaxis);
        seismographFragmentContext.setZaxis(zaxis);
        seismographFragment.onNotifyUpdate();
    }

    private void onThresholdItemSelected(@NonNull MenuItem item) {
        Log.d("SeismographActivity", "onThresholdItemSelected...");
        boolean threshold = !item.isChecked();
        item.setChecked(threshold);
        // setT receives the new check state of the threshold item.
        seismographFragmentContext.setT(threshold);
        seismographFragment.onNotifyUpdate();
    }

    private void onSpeedItemSelected(@NonNull MenuItem item) {
        Log.d("SeismographActivity", "onSpeedItemSelected...");
        // Speed items are set checked rather than toggled. The first checked item in the order
        // realtime, ultrafast, fast, normal, slow picks the speed, and if none reads checked the
        // speed falls back to SPEED_FAST.
        item.setChecked(true);
        // Speed in milliseconds, 0 for realtime
        int speed;
        if (menu.findItem(R.id.action_realtime).isChecked())
            speed = SeismographFragmentContext.SPEED_REALTIME;
        else if (menu.findItem(R.id.action_ultrafast).isChecked())
            speed = SeismographFragmentContext.SPEED_ULTRAFAST;
        else if (menu.findItem(R.id.action_fast).isChecked())
            speed = SeismographFragmentContext.SPEED_FAST;
        else if (menu.findItem(R.id.action_normal).isChecked())
            speed = SeismographFragmentContext.SPEED_NORMAL;
        else if (menu.findItem(R.id.action_slow).isChecked())
            speed = SeismographFragmentContext.SPEED_SLOW;
        else
            speed = SeismographFragmentContext.SPEED_FAST;
        seismographFragmentContext.setSpeed(speed);
        seismographFragment.onNotifyUpdate();
        App app = getApp();
        // The speed is also stored in the app, where onPrepareSpeed and onRunInBackground read it.
        app.setSeismographSpeed(speed);
    }

    private void onRunInBackground() {
        Log.d("SeismographActivity", "onRunInBackground...");
        App app = getApp();
        // The service takes speed and threshold from the app settings, not from the fragment
        // context.
        int speed = app.getSeismographSpeed();
        int threshold = app.getSeismographThreshold();
        SeismographServiceMessage seismographServiceMessage = new SeismographServiceMessage(speed, threshold);
        SeismographService.createOrResume(this, seismographServiceMessage);
        // The activity closes after handing over to the service.
        finish();
    }

    /*
     * Prepare
     * */
    private void onPrepareAxis() {
        Log.d("SeismographActivity", "onPrepareAxis...");
        // The menu mirrors the context, which may hold state restored after recreation.
        boolean xaxis = seismographFragmentContext.hasXaxis();
        boolean yaxis = seismographFragmentContext.hasYaxis();
        boolean zaxis = seismographFragmentContext.hasZaxis();
        boolean t = seismographFragmentContext.hasT();
        menu.findItem(R.id.action_xaxis).setChecked(xaxis);
        menu.findItem(R.id.action_yaxis).setChecked(yaxis);
        menu.findItem(R.id.action_zaxis).setChecked(zaxis);
        menu.findItem(R.id.action_t).setChecked(t);
    }

    private void onPrepareSpeed() {
        Log.d("SeismographActivity", "onPrepareSpeed...");
        App app = getApp();
        int speed = app.getSeismographSpeed();
        // The app's stored speed overrides the context's speed whenever the menu is built.
        seismographFragmentContext.setSpeed(speed);
        // A speed matching none of the five constants leaves every speed item as the menu defined
        // it.
        switch (speed) {
            case SeismographFragmentContext.SPEED_REALTIME:
                menu.findItem(R.id.action_realtime).setChecked(true);
                break;

            case SeismographFragmentContext.SPEED_ULTRAFAST:
                menu.findItem(R.id.action_ultrafast).setChecked(true);
                break;

            case SeismographFragmentContext.SPEED_FAST:
                menu.findItem(R.id.action_fast).setChecked(true);
                break;

            case SeismographFragmentContext.SPEED_NORMAL:
                menu.findItem(R.id.action_normal).setChecked(true);
                break;

            case SeismographFragmentContext.SPEED_SLOW:
                menu.findItem(R.id.action_slow).setChecked(true);
                break;
        }
    }
}
