package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for Google Maps SDK's MapView: a plain view that draws its GoogleMap and turns a tap
 * into a marker or map click and a long press into a map long click; not Google's renderer.
 */
public final class MapView extends View {
	private final GoogleMap googleMap;
	private final GestureDetector gestureDetector;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		googleMap = new GoogleMap(this);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent event) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				googleMap.onTap(event.getX(), event.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent event) {
				googleMap.onLongPress(event.getX(), event.getY());
			}
		});
	}

	/**
	 * The plain map has no saved state to restore.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	/**
	 * The plain map draws only when asked, so it has nothing to start, pause or stop.
	 */
	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onLowMemory() {
	}

	public void onDestroy() {
		googleMap.onDestroy();
	}

	/**
	 * The callback gets the map from the view's message queue, after the caller returns.
	 */
	public void getMapAsync(OnMapReadyCallback callback) {
		post(() -> callback.onMapReady(googleMap));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		googleMap.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
