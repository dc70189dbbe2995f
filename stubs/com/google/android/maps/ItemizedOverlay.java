// Stand-in for the Google Maps v1 add-on, which no registry serves.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its marker, whose bounds are relative to the point, at each item's point, and takes a tap
 * on a marker as a tap on its item.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable mDefaultMarker;
	private List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		List<Item> items = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
		mItems = items;
	}

	public Item getItem(int position) {
		return mItems.get(position);
	}

	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * This ignores shadow and draws the plain marker on every pass, whereas the real overlay draws
	 * a skewed shadow when shadow is true.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : mItems) {
			Point point = mapView.getProjection().toPixels(item.getPoint(), null);
			canvas.save();
			canvas.translate(point.x, point.y);
			mDefaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint tap, MapView mapView) {
		Point tapped = mapView.getProjection().toPixels(tap, null);
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Point point = mapView.getProjection().toPixels(mItems.get(i).getPoint(), null);
			Rect bounds = new Rect(mDefaultMarker.getBounds());
			bounds.offset(point.x, point.y);
			if (bounds.contains(tapped.x, tapped.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
