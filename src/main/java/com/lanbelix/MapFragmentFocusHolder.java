/*
 * Keeps one focused earthquake on a Google map and draws a pulsing circle for it. The map and a
 * per-id table of CircleOptions arrive separately through onMapUpdate and onCircleOptionsUpdate,
 * and onStateUpdate adds a circle only once both are present. onCircleOptionsUpdate replays the
 * current earthquake, so a circle appears even if the options come after the focus. A lazily built
 * ValueAnimator, started and stopped by the caller, drives the circle radius through
 * onAnimationUpdate; onStateReset cancels it and removes the circle.
 */
package com.lanbelix;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.lanbelix.common.core.EarthquakeModel;

import java.io.Serializable;
import java.util.HashMap;

public class MapFragmentFocusHolder extends EarthquakeCartographicFocusHolder implements Serializable, ValueAnimator.AnimatorUpdateListener {

    //-- attributes --
    private transient ValueAnimator valueAnimator;
    private transient GoogleMap googleMap;
    private transient Circle circle;
    private transient HashMap<String, CircleOptions> circleOptionsHashMap;

    @Override
    public boolean hasState() {
        return !(earthquake == null);
    }

    public boolean hasCircle() {

        return !(circle == null);
    }

    /**
     * The radius grows with the animated fraction up to intensity times 10000 metres; for
     * intensity 4 at fraction 0.5 it is 20000. Nothing happens when no earthquake or circle is
     * held.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        if (hasState() && hasCircle()) {

            float f = animation.getAnimatedFraction();
            animation.setDuration(60000);
            circle.setRadius(f * (earthquake.getIntensity() * 10000.0));
        }
    }

    public void onActivateAnimator() {

        Log.d("MapFragmentFH", "onActivateAnimator...");
        getValueAnimator().start();
    }

    public void onDeactivateAnimator() {

        Log.d("MapFragmentFH", "onDeactivateAnimator...");
        getValueAnimator().cancel();
    }

    public void onMapUpdate(GoogleMap googleMap) {

        Log.d("MapFragmentFH", "onMapUpdate...");
        this.googleMap = googleMap;
    }

    /**
     * If an earthquake is already held, onStateUpdate resets it and then adds a circle from the
     * new table. If none is held, the call returns at once.
     */
    public void onCircleOptionsUpdate(HashMap<String, CircleOptions> circleOptionsHashMap) {

        Log.d("MapFragmentFH", "onCircleOptionsUpdate...");
        this.circleOptionsHashMap = circleOptionsHashMap;
        onStateUpdate(earthquake);
    }

    @Override
    public void onStateReset() {

        Log.d("MapFragmentFH", "onStateReset...");
        earthquake = null;

        if (hasCircle()) {

            onDeactivateAnimator();
            circle.remove();
            circle = null;
        }
    }

    /**
     * A null earthquake leaves the current focus untouched. Otherwise any prior circle is removed
     * and the animator cancelled before the new earthquake is stored. No circle is added when the
     * map or the table is missing, or when the table has no entry for the earthquake id. The
     * animator is not started here.
     */
    public void onStateUpdate(EarthquakeModel earthquake) {

        Log.d("MapFragmentFH", "onStateUpdate...");

        if (earthquake == null) {
            return;
        } else if (hasState()) {
            onStateReset();
        }

        this.earthquake = earthquake;

        if (circleOptionsHashMap != null && googleMap != null) {

            CircleOptions circleOptions = circleOptionsHashMap.get(earthquake.getId());

            if (circleOptions != null) {
                circle = googleMap.addCircle(circleOptions);
            }
        }
    }

    /**
     * Built once and reused. onAnimationUpdate reads only the animated fraction, not the int
     * value; that fraction restarts from zero each cycle, forever, after a 500 ms start delay,
     * eased by the accelerate-decelerate interpolator.
     */
    protected ValueAnimator getValueAnimator() {

        if (valueAnimator == null) {

            valueAnimator = new ValueAnimator();
            valueAnimator.setStartDelay(500);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setIntValues(100000);
            valueAnimator.setEvaluator(new IntEvaluator());
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(this);
        }

        return valueAnimator;
    }
}
