/*
 * Draws an oval outline fitted to the dragged box, in the stroke's colour and width.
 */
package com.ha.wb.annotation.whiteboard;

import android.graphics.Canvas;
import android.graphics.RectF;

/** Tool 5: the oval in the box with the start and end points at opposite corners. */
public class CircleTool2 extends PaintTool {

	public CircleTool2(int x, int y, float size, int color, PageStore store,
			WhiteboardView view) {
		super(5, x, y, size, color, store, view);
	}

	@Override
	public void draw(Canvas canvas) {
		// min and max put the corners in order, so dragging from (100, 50) to (20, 80) still gives
		// the box 20, 50, 100, 80.
		RectF box = new RectF(Math.min(startX, endX), Math.min(startY, endY),
				Math.max(startX, endX), Math.max(startY, endY));
		canvas.drawOval(box, buildPaint());
	}
}
