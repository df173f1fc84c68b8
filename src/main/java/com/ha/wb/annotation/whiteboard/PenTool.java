/*
 * A freehand pen: moveTo feeds each new point through touchMove, and draw traces all of them.
 */
package com.ha.wb.annotation.whiteboard;

import android.graphics.Canvas;

/** Tool 0: a freehand line in the pen's colour and size. */
public class PenTool extends PaintTool {

	public PenTool(int x, int y, float size, int color, PageStore store,
			WhiteboardView view) {
		super(0, x, y, size, color, store, view);
	}

	/**
	 * The finger moved to (x1, y1). (x0, y0) is where it came down, which touchDown already made
	 * the line's first point.
	 */
	public void moveTo(int x0, int y0, int x1, int y1) {
		touchMove(x1, y1, 0);
	}

	@Override
	public void draw(Canvas canvas) {
		// Draws the path through every recorded point with buildPaint's round joins and caps, so a
		// single tap leaves a dot.
		canvas.drawPath(buildPath(), buildPaint());
	}
}
