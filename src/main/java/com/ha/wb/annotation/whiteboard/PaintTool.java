/*
 * Base of every drawing tool. A stroke starts in the constructor or touchDown, grows in touchMove,
 * which asks the view to redraw, and ends in touchUp, which appends it to its PageStore. Shape
 * tools draw from the start and end points alone, and path tools draw from the full point list.
 */
package com.ha.wb.annotation.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One stroke on a page. The geometry is kept as plain numbers, so a finished stroke can be
 * written to the page file (see SaveTask) and drawn again after PageStore.load; the Path and
 * Paint are built each time it is drawn.
 */
public abstract class PaintTool implements Serializable {

	/**
	 * Fixed, so page files keep loading as long as the serialized fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** The pointer (action index) that drew the stroke; compactAnnotations drops by it. */
	public int layerIndex;

	// The view and the store belong to the running whiteboard and are not written out.
	protected transient WhiteboardView view;
	protected transient PageStore store;

	protected int tool;
	protected float size;
	protected int color;
	protected float startX, startY;
	protected float endX, endY;

	/** Every point the stroke went through, as x0, y0, x1, y1, ... */
	private float[] points = new float[16];
	/**
	 * Counts the x, y pairs stored in points; the array holds twice as many floats, plus spare
	 * room.
	 */
	protected int pointCount = 0;

	protected PaintTool(int tool, int x, int y, float size, int color,
			PageStore store, WhiteboardView view) {
		this.tool = tool;
		this.size = size;
		this.color = color;
		this.store = store;
		this.view = view;
		startX = endX = x;
		startY = endY = y;
		// The first point is recorded here, so points[0] and points[1] always exist when buildPath
		// reads them.
		addPoint(x, y);
	}

	/** Starts the stroke at (x, y), drawn as the given tool number. */
	public void touchDown(float x, float y, int tool, int n, int layer) {
		this.tool = tool;
		layerIndex = layer;
		startX = endX = x;
		startY = endY = y;
		// Resetting the count lets a reused tool start a fresh stroke; old values past the count
		// are simply overwritten.
		pointCount = 0;
		addPoint(x, y);
	}

	/** The stroke goes on through (x, y). */
	public void touchMove(float x, float y, int n) {
		endX = x;
		endY = y;
		addPoint(x, y);
		if (view != null) {
			view.invalidate();
		}
	}

	/** The stroke ends at (x, y) and is kept in the page's store. */
	public void touchUp(float x, float y, int pointerId) {
		endX = x;
		endY = y;
		addPoint(x, y);
		if (store != null) {
			// Each call appends the tool again, so a stroke must be ended only once.
			store.add(this);
		}
	}

	public int getTool() {
		return tool;
	}

	public abstract void draw(Canvas canvas);

	protected void addPoint(float x, float y) {
		// Doubles the array when the next pair would not fit: 16 floats hold 8 points, and the 9th
		// (2 × 8 + 2 = 18 > 16) grows it to 32.
		if (pointCount * 2 + 2 > points.length) {
			points = Arrays.copyOf(points, points.length * 2);
		}
		points[pointCount * 2] = x;
		points[pointCount * 2 + 1] = y;
		++pointCount;
	}

	/** The path through every point. A single point still gives a dot with a round cap. */
	protected Path buildPath() {
		Path path = new Path();
		path.moveTo(points[0], points[1]);
		for (int i = 1; i < pointCount; i++) {
			path.lineTo(points[i * 2], points[i * 2 + 1]);
		}
		if (pointCount == 1) {
			path.lineTo(points[0], points[1]);
		}
		return path;
	}

	protected Paint buildPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(size);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		return paint;
	}
}
