/*
 * Screen for managing notification locations: a map fragment fills one container, a detail
 * fragment sits in a bottom sheet, and back, reset and location floating buttons sit below the
 * status bar. One NotificationLocationMapFragmentContext is the shared state. It is saved to the
 * instance-state bundle and read back in onCreate before the map fragment is built, so the
 * fragment starts from the restored state. Fragment events for toggling controls and creating,
 * updating or removing a filter arrive through the observer interfaces and go either to the map
 * fragment or the bottom sheet. On destroy, the number of active locations sets the app's
 * position-filter flag.
 */
package com.lanbelix;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanbelix.common.core.NotificationLocationModel;
import com.lanbelix.common.core.WindowManager;
import com.lanbelix.common.location.LocalisableActivity;
import com.lanbelix.common.location.LocalisableActivityCallback;

public final class NotificationLocationActivity extends LocalisableActivity
        implements View.OnClickListener, NotificationLocationMapFragmentObserver, NotificationLocationDetailFragmentObserver {

    /**
     * Bundle key for the serialised map fragment context.
     */
    private static final String STATE_MAP_FRAGMENT_CONTEXT = "STATE_MAP_FRAGMENT_CONTEXT";

    private NotificationLocationMapFragmentContext notificationLocationMapFragmentContext;
    private NotificationLocationMapFragment notificationLocationMapFragment;

    private BottomSheetBehavior<View> detailBottomSheetBehavior;

    private FloatingActionButton backFab;
    private FloatingActionButton resetFab;
    private FloatingActionButton locationFab;

    /**
     * Created here so onCreate can pass it to the map fragment. onCreate swaps in the saved copy
     * before creating the fragment.
     */
    public NotificationLocationActivity() {
        this.notificationLocationMapFragmentContext = new NotificationLocationMapFragmentContext();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The whole context is written as a Serializable under this key; onCreate and
        // onRestoreInstanceState read it back.
        outState.putSerializable(STATE_MAP_FRAGMENT_CONTEXT, this.notificationLocationMapFragmentContext);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.notificationLocationMapFragmentContext = (NotificationLocationMapFragmentContext) savedInstanceState.getSerializable(STATE_MAP_FRAGMENT_CONTEXT);
    }

    @Override
    protected void onActivateNightMode() {
        super.onActivateNightMode();
        setTheme(R.style.ThemeMapDark);
    }

    @Override
    protected LocalisableActivityCallback onCreateLocationProviderCallback() {
        return new LocalisableActivityCallback(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_location);
        if (savedInstanceState != null) {
            this.notificationLocationMapFragmentContext = (NotificationLocationMapFragmentContext) savedInstanceState.getSerializable(STATE_MAP_FRAGMENT_CONTEXT);
        }
        this.notificationLocationMapFragment = (NotificationLocationMapFragment) FragmentFactory.create(FragmentFactory.TYPE_NOTIFICATION_LOCATION_MAP, this.notificationLocationMapFragmentContext);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.notificationLocationMapFragmentView, this.notificationLocationMapFragment)
                .commitNow();
    }

    @Override
    protected void onInitialiseView(Bundle savedInstanceState) {
        super.onInitialiseView(savedInstanceState);

        final int statusBarHeight = WindowManager.getStatusBarHeight(this);
        final View controlsLayout = findViewById(R.id.controlsLayout);
        WindowManager.setMargins(controlsLayout, 0, statusBarHeight, 0, 0);

        backFab = findViewById(R.id.exitFab);
        backFab.setOnClickListener(this);

        resetFab = findViewById(R.id.resetFab);
        resetFab.setOnClickListener(this);

        locationFab = findViewById(R.id.locationFab);
        locationFab.setOnClickListener(this);

        detailBottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.scrollView));
        detailBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        if (!notificationLocationMapFragmentContext.hasVisibleControls()) {
            this.notificationLocationMapFragment.onHideControls(backFab, resetFab, locationFab);
        }
    }

    @Override
    protected void onDestroy() {
        final int activeNotificationLocationCount = notificationLocationMapFragmentContext.getActiveNotificationLocationCount();
        getApp().setFilterByPosition(activeNotificationLocationCount > 0);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.exitFab) {
            finish();
        } else if (id == R.id.resetFab) {
            onResetButtonClick();
        } else if (id == R.id.locationFab) {
            final Location location = getAppActivityContext().getLocation();
            this.notificationLocationMapFragment.onLocationButtonClick(location);
        } else {
            throw new IllegalArgumentException("Unexpected id: " + id);
        }
    }

    @Override
    public void onToggleControls() {
        Log.d("NLA", "onToggleControls...");
        final boolean visibleControls = notificationLocationMapFragmentContext.hasVisibleControls();
        if (!visibleControls) {
            this.notificationLocationMapFragment.onShowControls(backFab, resetFab, locationFab);
        } else {
            this.notificationLocationMapFragment.onHideControls(backFab, resetFab, locationFab);
        }
        notificationLocationMapFragmentContext.setVisibleControls(!visibleControls);
    }

    @Override
    public void onCreateFilter(NotificationLocationModel notificationLocationModel) {
        Log.d("NLA", "onCreateFilter...");
        NotificationLocationDetailFragmentContext notificationLocationDetailFragmentContext = new NotificationLocationDetailFragmentContext(notificationLocationModel);
        NotificationLocationDetailFragment notificationLocationDetailFragment = (NotificationLocationDetailFragment) FragmentFactory.create(FragmentFactory.TYPE_NOTIFICATION_LOCATION_DETAIL, notificationLocationDetailFragmentContext);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.notificationLocationDetailFragmentView, notificationLocationDetailFragment)
                .commitNow();
        detailBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onUpdateFilter(NotificationLocationModel notificationLocationModel) {
        Log.d("NLA", "onUpdateFilter...");
        this.notificationLocationMapFragment.onUpdateFilter(notificationLocationModel);
    }

    @Override
    public void onDestroyFilter(NotificationLocationModel notificationLocationModel) {
        Log.d("NLA", "onDestroyFilter...");
        this.notificationLocationMapFragment.onDeleteFilter(notificationLocationModel);
        detailBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Asks for confirmation first: only OK resets, while cancel or dismissing the dialog changes
     * nothing.
     */
    public void onResetButtonClick() {
        Log.d("NLA", "onResetButtonClick...");
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.reset);
        alertDialog.setMessage(R.string.delete_current_places);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> onDialogPositiveButtonClick());
        alertDialog.setNegativeButton(android.R.string.cancel, null);
        alertDialog.show();
    }

    /**
     * Clears the shared context and hides the detail sheet.
     */
    public void onDialogPositiveButtonClick() {
        Log.d("NLA", "onDialogPositiveButtonClick...");
        notificationLocationMapFragmentContext.reset();
        detailBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

}
