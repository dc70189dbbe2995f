/*
 * Plain holder of a bitmap and its northwest and southeast corner coordinates, read by the ground
 * overlay on every draw. All three start null. The overlay tolerates a missing bitmap but not
 * missing corners, so both corners must be set before it draws.
 */
package sk.nordenor.zocmax.map;

import android.graphics.Bitmap;

public class GroundOverlayData {

	private Bitmap bitmap = null;
	private Coordinate northWestCoordinate = null;
	private Coordinate southEastCoordinate = null;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Coordinate getNorthWestCoordinate() {
		return northWestCoordinate;
	}

	public void setNorthWestCoordinate(Coordinate northWestCoordinate) {
		this.northWestCoordinate = northWestCoordinate;
	}

	public Coordinate getSouthEastCoordinate() {
		return southEastCoordinate;
	}

	public void setSouthEastCoordinate(Coordinate southEastCoordinate) {
		this.southEastCoordinate = southEastCoordinate;
	}
}
