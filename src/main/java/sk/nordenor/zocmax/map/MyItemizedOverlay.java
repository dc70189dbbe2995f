package sk.nordenor.zocmax.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import sk.nordenor.zocmax.model.Node;

public class MyItemizedOverlay extends
		ItemizedOverlay<OverlayItem> {
	
	private Node node;

	public MyItemizedOverlay(Drawable defaultMarker, Node node) {
		super(defaultMarker);
		// populate() calls createItem(), which needs the node
		this.node = node;
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		// The index is ignored: every item is placed at the node's point.
		return new OverlayItem(node.getGeoPoint(), "Marker", "Marker Text");
	}
	
	/**
	 * populate() requests this many items through createItem: the one of the node.
	 */
	public int size() {
		return 1;
	}
	
}
