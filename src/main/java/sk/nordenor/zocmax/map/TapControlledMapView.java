/*
 * Gives every touch to MapView first, and only an event MapView leaves unhandled reaches the
 * listener.
 */
package sk.nordenor.zocmax.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

/**
 * Map view that hands a single tap which no overlay takes to its OnSingleTapListener.
 */
public class TapControlledMapView extends MapView {

	private OnSingleTapListener singleTapListener;

	public TapControlledMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTapListener(OnSingleTapListener singleTapListener) {
		this.singleTapListener = singleTapListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The listener gets each unhandled event and its answer is returned; handled events, and
		// any event when no listener is set, return true.
		if (!super.onTouchEvent(event) && singleTapListener != null) {
			return singleTapListener.onSingleTap(event);
		}
		return true;
	}
}
