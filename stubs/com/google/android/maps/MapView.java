// Stand-in for the Google Maps v1 add-on, which no registry serves: it draws a blank map and then
// its overlays, through a flat projection around its center at 256 * 2^zoom pixels per 360
// degrees, and hands a tap to its overlays from the top one down.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends FrameLayout {

	private final List<Overlay> mOverlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = 1;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	/**
	 * Shows no zoom controls whatever the argument; the real view adds its built-in zoom buttons
	 * when this is true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	void setCenter(GeoPoint center) {
		mCenter = center;
		postInvalidate();
	}

	int setZoom(int zoom) {
		mZoom = Math.max(1, Math.min(22, zoom));
		postInvalidate();
		return mZoom;
	}

	public Projection getProjection() {
		final double pixelsPerE6 = 256 * Math.pow(2, mZoom) / 360e6;
		final GeoPoint center = mCenter;
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				Point point = out == null ? new Point() : out;
				point.set((int) Math.round(getWidth() / 2 + (in.getLongitudeE6() - center.getLongitudeE6()) * pixelsPerE6),
						(int) Math.round(getHeight() / 2 - (in.getLatitudeE6() - center.getLatitudeE6()) * pixelsPerE6));
				return point;
			}

			public GeoPoint fromPixels(int x, int y) {
				return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2) / pixelsPerE6),
						(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2) / pixelsPerE6));
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(238, 238, 230));
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, false);
		}
	}

	/**
	 * A touch that ends goes to the overlays as a tap; false when none of them took it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every other action is swallowed, so the map never pans; the real view drags the map
		// instead.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		GeoPoint point = getProjection().fromPixels((int) event.getX(), (int) event.getY());
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			if (mOverlays.get(i).onTap(point, this)) {
				return true;
			}
		}
		return false;
	}
}
