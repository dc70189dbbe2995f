package sk.nordenor.zocmax.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * Draws a bitmap stretched over the map area between two corners, taken from a GroundOverlayData.
 * On each draw, the corners' GeoPoints are projected to screen pixels with the map's current
 * projection, so the image follows panning and zooming. The bitmap is skipped when it is absent or
 * recycled.
 */
public class GroundOverlay extends Overlay {

	private final int strokeWidth = 1;
	private GroundOverlayData data = null;
	private Paint borderPaint = new Paint();
	private Paint bitmapPaint = new Paint();

	public GroundOverlay(GroundOverlayData data) {
		super();

		this.data = data;

		// An alpha of 100 out of 255 keeps the map visible beneath the image, and filtering
		// smooths the bitmap when it is scaled to the rectangle.
		bitmapPaint.setAlpha(100);
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		if (this.data != null) {
			// Both corner coordinates and their GeoPoints must be set, or this projection throws.
			Point northWest = toPoint(mapView.getProjection(), this.data
					.getNorthWestCoordinate().getGeoPoint());
			Point southEast = toPoint(mapView.getProjection(), this.data
					.getSouthEastCoordinate().getGeoPoint());
			Rect bitmapRect = new Rect(northWest.x, northWest.y, southEast.x,
					southEast.y);

			if (data.getBitmap() != null && !data.getBitmap().isRecycled())
				canvas.drawBitmap(data.getBitmap(), null, bitmapRect,
						bitmapPaint);
		}
	}

	private Point toPoint(Projection projection, GeoPoint geoPoint) {
		Point point = new Point();
		projection.toPixels(geoPoint, point);
		return point;
	}

	public GroundOverlayData getData() {
		return data;
	}

	public void setData(GroundOverlayData data) {
		this.data = data;
	}
}
