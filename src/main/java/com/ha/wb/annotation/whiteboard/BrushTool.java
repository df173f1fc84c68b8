/*
 * Draws one straight line between the first and last points, whatever the finger did in between;
 * PaintTool still records every point.
 */
package com.ha.wb.annotation.whiteboard;

import android.graphics.Canvas;

/** Tool 2: a round-ended line from the start point to the end point. */
public class BrushTool extends PaintTool {

	public BrushTool(int x, int y, float size, int color, PageStore store,
			WhiteboardView view) {
		super(2, x, y, size, color, store, view);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawLine(startX, startY, endX, endY, buildPaint());
	}
}
