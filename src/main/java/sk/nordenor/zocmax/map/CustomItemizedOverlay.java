/*
 * Keeps its items in a list that ItemizedOverlay reads through createItem and size after each
 * populate. onTap clears every balloon on the map, can pan to the item, inflates a balloon layout
 * filled through AQuery, and adds it as a child of the map view, placed by the item's screen
 * point. The close, disclosure, snap and offset settings are read at tap time, so a change applies
 * to the next balloon.
 */
package sk.nordenor.zocmax.map;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.androidquery.AQuery;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import sk.nordenor.zocmax.DetailActivity;
import sk.nordenor.zocmax.R;

/**
 * Pins that open a balloon above themselves when tapped: title, snippet and, for a
 * CustomOverlayItem with an image, the image. A tap on the balloon opens the item's detail.
 */
public class CustomItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private List<Item> overlays = new ArrayList<Item>();
	private MapView mapView;
	private boolean showClose = true;
	private boolean showDisclosure = false;
	private boolean snapToCenter = true;
	private int balloonBottomOffset = 0;

	public CustomItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	public void addOverlay(Item overlay) {
		overlays.add(overlay);
		// populate must follow every change to the list; otherwise ItemizedOverlay keeps drawing
		// and hit-testing the old items.
		populate();
	}

	@Override
	protected Item createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}

	public void setShowClose(boolean showClose) {
		this.showClose = showClose;
	}

	public void setShowDisclosure(boolean showDisclosure) {
		this.showDisclosure = showDisclosure;
	}

	public void setSnapToCenter(boolean snapToCenter) {
		this.snapToCenter = snapToCenter;
	}

	public void setBalloonBottomOffset(int pixels) {
		balloonBottomOffset = pixels;
	}

	/**
	 * Removes the balloons of every overlay on the map, as they are the map view's only children.
	 */
	public void hideAllBalloons() {
		mapView.removeAllViews();
	}

	@Override
	protected boolean onTap(int index) {
		final Item item = getItem(index);
		// Only a CustomOverlayItem can carry an image; an empty URL counts as none and selects the
		// plain layout.
		String imageUrl = item instanceof CustomOverlayItem ? ((CustomOverlayItem) item).getImageURL() : null;
		boolean hasImage = imageUrl != null && imageUrl.length() > 0;

		// Clearing first keeps at most one balloon on the map.
		hideAllBalloons();
		if (snapToCenter) {
			mapView.getController().animateTo(item.getPoint());
		}

		// The map is passed as parent only to get layout params; addView attaches the balloon at
		// the end.
		View balloon = LayoutInflater.from(mapView.getContext()).inflate(
				hasImage ? R.layout.balloon_overlay_image : R.layout.balloon_overlay, mapView, false);
		AQuery aq = new AQuery(balloon);
		aq.id(R.id.balloon_item_title).text(item.getTitle());
		aq.id(R.id.balloon_item_snippet).text(item.getSnippet());
		if (hasImage) {
			aq.id(R.id.balloon_item_image).image(imageUrl);
		}
		aq.id(R.id.balloon_close).visibility(showClose ? View.VISIBLE : View.GONE)
				.clicked(new View.OnClickListener() {
					public void onClick(View v) {
						hideAllBalloons();
					}
				});
		aq.id(R.id.balloon_disclosure).visibility(showDisclosure ? View.VISIBLE : View.GONE);
		aq.id(R.id.balloon_inner_layout).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				// A plain item shows a balloon, but tapping it opens nothing; a CustomOverlayItem
				// passes its node's id as node_id.
				if (item instanceof CustomOverlayItem) {
					Intent i = new Intent(mapView.getContext(), DetailActivity.class);
					i.putExtra("node_id", ((CustomOverlayItem) item).getNode().getNodeId());
					mapView.getContext().startActivity(i);
				}
			}
		});

		// The balloon's bottom centre stands the offset above the pin's point.
		balloon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// The pin's current pixel position on the map view.
		Point point = mapView.getProjection().toPixels(item.getPoint(), null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.TOP);
		// Example: a pin at (200, 300), a balloon 120 by 80 and an offset of 30 give left 140 and
		// top 190.
		params.leftMargin = point.x - balloon.getMeasuredWidth() / 2;
		params.topMargin = point.y - balloonBottomOffset - balloon.getMeasuredHeight();
		mapView.addView(balloon, params);
		// Returning true marks the tap as handled by this overlay.
		return true;
	}
}
