/*
 * Erases along every recorded point rather than only between the start and end points.
 */
package com.ha.wb.annotation.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/** Tool 6: clears a round path as wide as its size. */
public class EraserTool extends PaintTool {

	public EraserTool(int x, int y, float size, int color, PageStore store,
			WhiteboardView view) {
		super(6, x, y, size, color, store, view);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = buildPaint();
		// CLEAR empties the pixels under the path in the canvas it draws into, so the paint's
		// colour plays no part; only the width from size matters.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPath(buildPath(), paint);
	}
}
