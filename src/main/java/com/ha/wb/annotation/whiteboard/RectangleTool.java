/*
 * Draws a rectangle outline fitted to the dragged box, in the stroke's colour and width.
 */
package com.ha.wb.annotation.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Tool 4: the box with the start and end points at opposite corners. */
public class RectangleTool extends PaintTool {

	public RectangleTool(int x, int y, float size, int color, PageStore store,
			WhiteboardView view) {
		super(4, x, y, size, color, store, view);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = buildPaint();
		// A miter join keeps the four corners square instead of the round join that buildPaint
		// sets.
		paint.setStrokeJoin(Paint.Join.MITER);
		canvas.drawRect(Math.min(startX, endX), Math.min(startY, endY),
				Math.max(startX, endX), Math.max(startY, endY), paint);
	}
}
