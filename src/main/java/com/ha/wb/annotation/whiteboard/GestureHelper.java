/*
 * Reports only double taps, as onSwipe(4). The caller must feed its touch events to the returned
 * detector's onTouchEvent for anything to fire.
 */
package com.ha.wb.annotation.whiteboard;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/** Builds the detector that tells a SwipeListener of the whiteboard's gestures. */
public class GestureHelper {

	public interface SwipeListener {
		/** direction 4 is a double tap */
		void onSwipe(int direction);
	}

	private Context context;
	private SwipeListener listener;

	public GestureHelper(Context context, SwipeListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Each call makes a new detector over the same listener; returning true from onDoubleTap marks
	 * the tap as handled.
	 */
	public GestureDetector buildDetector() {
		return new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						listener.onSwipe(4);
						return true;
					}
				});
	}
}
