/*
 * Draws a circle outline centred where the stroke began, with the straight distance to its end as
 * the radius, so start (0, 0) and end (3, 4) give radius 5.
 */
package com.ha.wb.annotation.whiteboard;

import android.graphics.Canvas;

/** Tool 3: a circle round the start point, through the end point. */
public class CircleTool extends PaintTool {

	public CircleTool(int x, int y, float size, int color, PageStore store,
			WhiteboardView view) {
		super(3, x, y, size, color, store, view);
	}

	@Override
	public void draw(Canvas canvas) {
		float radius = (float) Math.hypot(endX - startX, endY - startY);
		canvas.drawCircle(startX, startY, radius, buildPaint());
	}
}
