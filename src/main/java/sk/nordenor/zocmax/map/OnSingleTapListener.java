/*
 * Callback for a single tap, receiving the MotionEvent that triggered it.
 */
package sk.nordenor.zocmax.map;

import android.view.MotionEvent;

public interface OnSingleTapListener {
	boolean onSingleTap(MotionEvent e);
}
