/*
 * Draws the stroke's path twice: first in its colour and size, then a white core on top at alpha
 * 160, a quarter as wide.
 */
package com.ha.wb.annotation.whiteboard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Tool 7, the glitter and laser pens: a freehand line in its colour and size, with a light core
 * down the middle so that it shines.
 */
public class TextTool extends PaintTool {

	public TextTool(int x, int y, float size, int color, PageStore store,
			WhiteboardView view) {
		super(7, x, y, size, color, store, view);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawPath(buildPath(), buildPaint());
		Paint core = buildPaint();
		core.setColor(Color.WHITE);
		core.setAlpha(160);
		// A size of 8 gives a 2 px core down an 8 px line.
		core.setStrokeWidth(size / 4);
		canvas.drawPath(buildPath(), core);
	}
}
