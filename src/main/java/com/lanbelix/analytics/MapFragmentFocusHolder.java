/*
 * Tracks the one focused earthquake, draws its circle from a map of circle options, and pulses
 * that circle's radius with a repeating ValueAnimator. The owner must pass the map through
 * onMapUpdate and the options through onCircleOptionsUpdate before onStateUpdate can add a circle.
 * onStateUpdate replaces the previous focus and its circle. The pulse changes the radius only
 * while both a focus and a circle exist.
 */
package com.lanbelix.analytics;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.lanbelix.common.core.EarthquakeModel;

import java.util.HashMap;

public class MapFragmentFocusHolder implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Start delay for the pulse, equal to the fragment's camera animation length.
     */
    private static final int ANIMATION_DURATION_CAMERA = 500; // Millis
    private static final int ANIMATION_DURATION_ANIMATOR = 35000; // Millis
    private static final int ANIMATION_RADIUS_MULTIPLIER = 10000;

    private Circle circle;
    private HashMap<String, CircleOptions> circleOptionsHashMap;
    private EarthquakeModel earthquake;
    private GoogleMap googleMap;
    private ValueAnimator valueAnimator;

    /** Is On API */

    public boolean hasState() {
        return this.earthquake != null;
    }
    public boolean hasCircle() {
        return this.circle != null;
    }

    /** Value Animator API */

    @Override // Animate the map's circle radius relative to the earthquake's magnitude.
    public void onAnimationUpdate(ValueAnimator animation) {
        if (hasState() && hasCircle()) {
            float percentage = animation.getAnimatedFraction(); // [0..1]
            animation.setDuration(ANIMATION_DURATION_ANIMATOR);
            // The radius grows with the animated fraction up to magnitude × 10000 metres; for
            // magnitude 6.0 at fraction 0.5 it is 0.5 × 6.0 × 10000 = 30000 m.
            this.circle.setRadius(percentage * (((double) this.earthquake.getMagnitude()) * ANIMATION_RADIUS_MULTIPLIER));
        }
    }
    /** Activates the map's circle radius animation. */
    public void onActivateAnimator() {
        getValueAnimator().start();
    }
    /** Deactivates the map's circle radius animation. */
    public void onDeactivateAnimator() {
        getValueAnimator().cancel();
    }

    /** Focus API */

    public void onMapUpdate(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }
    public void onCircleOptionsUpdate(HashMap<String, CircleOptions> circleOptions) {
        this.circleOptionsHashMap = circleOptions;
    }
    public void onStateUpdate(EarthquakeModel earthquake) {
        if (earthquake == null)
            return;
        // Any previous focus is reset first, removing its circle, so at most one circle exists.
        if (hasState())
            onStateReset();
        this.earthquake = earthquake;
        // With no options yet, or none for this id, the focus is still stored but no circle is
        // drawn.
        if (this.circleOptionsHashMap != null) {
            CircleOptions circleOptions = this.circleOptionsHashMap.get(earthquake.getId());
            if (circleOptions != null)
                this.circle = this.googleMap.addCircle(circleOptions);
        }
    }
    public void onStateReset() {
        this.earthquake = null;
        if (hasCircle()) {
            this.circle.remove();
            this.circle = null;
        }
    }

    /** Object API */

    protected ValueAnimator getValueAnimator() {
        // Created lazily and reused, so cancel() works before the first start and the listener is
        // added only once. It repeats without end, restarting from zero, until cancelled.
        if (this.valueAnimator == null) {
            this.valueAnimator = new ValueAnimator();
            this.valueAnimator.setStartDelay(ANIMATION_DURATION_CAMERA);
            this.valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            this.valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            this.valueAnimator.setIntValues(ANIMATION_RADIUS_MULTIPLIER);
            this.valueAnimator.setEvaluator(new IntEvaluator());
            this.valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            this.valueAnimator.addUpdateListener(this);
        }
        return this.valueAnimator;
    }

}
