/*
 * Draws a straight start-to-end line, four times the tool's size wide, with square ends and partly
 * see-through.
 */
package com.ha.wb.annotation.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Tool 1: a wide, see-through line from the start point to the end point. */
public class HighlighterTool extends PaintTool {

	public HighlighterTool(int x, int y, float size, int color, PageStore store,
			WhiteboardView view) {
		super(1, x, y, size, color, store, view);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = buildPaint();
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setStrokeWidth(size * 4);
		// Setting alpha after buildPaint's setColor replaces the colour's own alpha, so size 5
		// gives a 20 px band that lets the strokes beneath show.
		paint.setAlpha(96);
		canvas.drawLine(startX, startY, endX, endY, paint);
	}
}
