/*
 * Map marker item built from a Node: its title and snippet come from the node's name and
 * description, and it keeps the node and its thumbnail URL for later lookup.
 */
package sk.nordenor.zocmax.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import sk.nordenor.zocmax.model.Node;

public class CustomOverlayItem extends OverlayItem {

	protected String mImageURL;

	private Node node;

	public CustomOverlayItem(GeoPoint point, Node node) {
		super(point, node.getName(), node.getDescription());
		this.mImageURL = node.getThumbnail();
		this.node = node;
	}

	public Node getNode() {
		return node;
	}
	
	public String getImageURL() {
		return mImageURL;
	}

	public void setImageURL(String url) {
		this.mImageURL = url;
	}

}
