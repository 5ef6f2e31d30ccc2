package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapOverlays;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Stand-in for Google Maps SDK's GoogleMap: keeps and plainly draws what is added, moves its
 * camera at once and reports the end of a camera animation after its duration; not Google's
 * renderer. MapView hands it taps and long presses.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng latLng);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/**
	 * Pixels (dp) the whole world spans at zoom 0; each zoom level doubles it.
	 */
	private static final double WORLD_DP = 256.0;
	/**
	 * How near (dp) a tap must be to a marker to click it.
	 */
	private static final float TOUCH_DP = 24.0f;

	private final MapView mapView;
	private final MapOverlays overlays;
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0, 0.0), 2.0f);
	private int mapType = MAP_TYPE_NORMAL;
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	private OnMapClickListener onMapClickListener;
	private OnMapLongClickListener onMapLongClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private CancelableCallback cancelableCallback;
	private final Runnable finishAnimation = () -> {
		final CancelableCallback callback = cancelableCallback;
		cancelableCallback = null;
		callback.onFinish();
	};

	GoogleMap(MapView mapView) {
		this.mapView = mapView;
		this.overlays = new MapOverlays(mapView);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
		mapView.invalidate();
	}

	/**
	 * The style is accepted but not rendered: the plain map only has a background colour per map
	 * type.
	 */
	public boolean setMapStyle(MapStyleOptions style) {
		return true;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
		mapView.invalidate();
	}

	/**
	 * The plain map has no buildings; accepted with no effect.
	 */
	public void setBuildingsEnabled(boolean enabled) {
	}

	/**
	 * The plain map draws no my-location layer; accepted with no effect.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void moveCamera(CameraUpdate update) {
		cancelAnimation();
		cameraPosition = update.position;
		mapView.invalidate();
	}

	/**
	 * Moves the camera at once; the callback, if any, hears onFinish after durationMs, or onCancel
	 * when another camera move comes first.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			cancelableCallback = callback;
			mapView.postDelayed(finishAnimation, durationMs);
		}
	}

	public Marker addMarker(MarkerOptions options) {
		return overlays.addMarker(options);
	}

	public Circle addCircle(CircleOptions options) {
		return overlays.addCircle(options);
	}

	public Polyline addPolyline(PolylineOptions options) {
		return overlays.addPolyline(options);
	}

	public void clear() {
		overlays.clear();
	}

	void draw(Canvas canvas) {
		if (mapType == MAP_TYPE_HYBRID) {
			canvas.drawColor(Color.rgb(70, 90, 70));
		} else if (mapType == MAP_TYPE_NORMAL) {
			canvas.drawColor(Color.rgb(170, 210, 240));
		} else {
			canvas.drawColor(Color.rgb(235, 235, 235));
		}
		project();
		overlays.draw(canvas, mapView.getResources().getDisplayMetrics().density);
	}

	/**
	 * A tap on a marker goes to the marker click listener; when that does not consume it, the
	 * camera centres on the marker. A tap elsewhere goes to the map click listener.
	 */
	void onTap(float x, float y) {
		project();
		final Marker marker = overlays.findMarker(x, y, TOUCH_DP * mapView.getResources().getDisplayMetrics().density);
		if (marker != null) {
			if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
				moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
			}
		} else if (onMapClickListener != null) {
			onMapClickListener.onMapClick(overlays.toLatLng(x, y));
		}
	}

	void onLongPress(float x, float y) {
		if (onMapLongClickListener != null) {
			project();
			onMapLongClickListener.onMapLongClick(overlays.toLatLng(x, y));
		}
	}

	/**
	 * Once the map view is destroyed, a pending animation end is dropped without telling its
	 * callback.
	 */
	void onDestroy() {
		mapView.removeCallbacks(finishAnimation);
		cancelableCallback = null;
	}

	private void cancelAnimation() {
		final CancelableCallback callback = cancelableCallback;
		mapView.removeCallbacks(finishAnimation);
		cancelableCallback = null;
		if (callback != null) {
			callback.onCancel();
		}
	}

	/**
	 * The camera target is drawn at the centre of the view less the map padding.
	 */
	private void project() {
		final float density = mapView.getResources().getDisplayMetrics().density;
		final double pixelsPerDegree = WORLD_DP * density * Math.pow(2.0, cameraPosition.zoom) / 360.0;
		final float centreX = paddingLeft + (mapView.getWidth() - paddingLeft - paddingRight) / 2.0f;
		final float centreY = paddingTop + (mapView.getHeight() - paddingTop - paddingBottom) / 2.0f;
		overlays.setProjection(cameraPosition.target, pixelsPerDegree, centreX, centreY);
	}
}
