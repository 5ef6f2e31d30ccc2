package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;

/**
 * Part of the stand-in for Google Maps SDK (no counterpart in Google's SDK): keeps the markers,
 * circles and polylines added to the plain map and draws them with an equirectangular projection
 * (the same number of pixels per degree of latitude and of longitude) around the camera target.
 */
public final class MapOverlays {
	/**
	 * Metres in one degree of latitude, used to turn circle radii into degrees.
	 */
	private static final double METRES_PER_DEGREE = 111320.0;

	private final View view;
	private final ArrayList<Circle> circles = new ArrayList<>();
	private final ArrayList<Polyline> polylines = new ArrayList<>();
	private final ArrayList<Marker> markers = new ArrayList<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int markerCount;

	private LatLng target = new LatLng(0.0, 0.0);
	private double pixelsPerDegree = 1.0;
	private float centreX;
	private float centreY;

	public MapOverlays(View view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker("m" + markerCount++, options, this);
		markers.add(marker);
		invalidate();
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		final Circle circle = new Circle(options, this);
		circles.add(circle);
		invalidate();
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options) {
		final Polyline polyline = new Polyline(options, this);
		polylines.add(polyline);
		invalidate();
		return polyline;
	}

	public void clear() {
		markers.clear();
		circles.clear();
		polylines.clear();
		invalidate();
	}

	/**
	 * Sets the projection used by the next draw and hit tests: target is drawn at (centreX,
	 * centreY).
	 */
	public void setProjection(LatLng target, double pixelsPerDegree, float centreX, float centreY) {
		this.target = target;
		this.pixelsPerDegree = pixelsPerDegree;
		this.centreX = centreX;
		this.centreY = centreY;
	}

	public LatLng toLatLng(float x, float y) {
		final double latitude = target.latitude - (y - centreY) / pixelsPerDegree;
		final double longitude = target.longitude + (x - centreX) / pixelsPerDegree;
		return new LatLng(Math.max(-90.0, Math.min(90.0, latitude)), target.longitude + wrap(longitude - target.longitude));
	}

	/**
	 * Returns the visible marker drawn nearest to (x, y) within radius pixels, or null.
	 */
	public Marker findMarker(float x, float y, float radius) {
		Marker nearest = null;
		double best = radius;
		for (Marker marker : markers) {
			if (!marker.options.visible) {
				continue;
			}
			final double distance = Math.hypot(toX(marker.options.position) - x, toY(marker.options.position) - y);
			if (distance <= best) {
				best = distance;
				nearest = marker;
			}
		}
		return nearest;
	}

	/**
	 * Draws lines of latitude and longitude every 30 degrees, then the circles, polylines and
	 * markers (as dots in their hue).
	 */
	public void draw(Canvas canvas, float density) {
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(density);
		paint.setColor(Color.argb(128, 255, 255, 255));
		for (int degrees = -180; degrees < 180; degrees += 30) {
			final float x = toX(new LatLng(0.0, degrees));
			canvas.drawLine(x, toY(new LatLng(90.0, 0.0)), x, toY(new LatLng(-90.0, 0.0)), paint);
		}
		for (int degrees = -90; degrees <= 90; degrees += 30) {
			final float y = toY(new LatLng(degrees, 0.0));
			canvas.drawLine(0.0f, y, canvas.getWidth(), y, paint);
		}
		for (Circle circle : circles) {
			final float x = toX(circle.options.center);
			final float y = toY(circle.options.center);
			final float radius = (float) (circle.radius / METRES_PER_DEGREE * pixelsPerDegree);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(circle.options.fillColor);
			canvas.drawCircle(x, y, radius, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(circle.options.strokeWidth);
			paint.setColor(circle.options.strokeColor);
			canvas.drawCircle(x, y, radius, paint);
		}
		for (Polyline polyline : polylines) {
			if (!polyline.options.visible) {
				continue;
			}
			final Path path = new Path();
			LatLng previous = null;
			for (LatLng point : polyline.options.points) {
				// A step of more than half the world crosses the antimeridian: the line is broken
				// there instead of running across the whole map.
				if (previous == null || Math.abs(toX(point) - toX(previous)) > 180.0 * pixelsPerDegree) {
					path.moveTo(toX(point), toY(point));
				} else {
					path.lineTo(toX(point), toY(point));
				}
				previous = point;
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(polyline.options.width);
			paint.setColor(polyline.options.color);
			canvas.drawPath(path, paint);
		}
		final float markerRadius = 6.0f * density;
		for (Marker marker : markers) {
			if (!marker.options.visible) {
				continue;
			}
			final float x = toX(marker.options.position);
			final float y = toY(marker.options.position);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.HSVToColor(new float[]{marker.options.icon.hue, 1.0f, 1.0f}));
			canvas.drawCircle(x, y, markerRadius, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(density);
			paint.setColor(Color.BLACK);
			canvas.drawCircle(x, y, markerRadius, paint);
		}
	}

	void remove(Object overlay) {
		markers.remove(overlay);
		circles.remove(overlay);
		polylines.remove(overlay);
		invalidate();
	}

	void invalidate() {
		view.invalidate();
	}

	/**
	 * Longitudes are taken the short way round from the target, so points across the antimeridian
	 * are drawn beside it.
	 */
	private float toX(LatLng point) {
		return (float) (centreX + wrap(point.longitude - target.longitude) * pixelsPerDegree);
	}

	private float toY(LatLng point) {
		return (float) (centreY - (point.latitude - target.latitude) * pixelsPerDegree);
	}

	private static double wrap(double degrees) {
		return degrees - 360.0 * Math.floor((degrees + 180.0) / 360.0);
	}
}
