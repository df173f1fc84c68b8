/*
 * Tests WhiteboardView directly through onTouchEvent on a 500×400 board, reading results from its
 * canvasBitmap and pageStore. Pages are saved under /tmp/ScreenImage by SaveTask threads, so setUp
 * and tearDown first join every live SaveTask and only then delete that folder; a save finishing
 * after the delete would leave files behind for the next test.
 */
package com.ha.wb.annotation.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.ha.wb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardViewTest {
	/**
	 * A fixed folder outside any temporary-folder rule, shared by every test, which is why it is
	 * cleaned both before and after each one.
	 */
	private static final File PAGES = new File("/tmp/ScreenImage");
	private WhiteboardView view;

	@Before
	public void setUp() throws Exception {
		cleanPages();
		// Width 500 and height 400, going by the portrait case later, where 1080, 1920 is called a
		// portrait board.
		view = new WhiteboardView(RuntimeEnvironment.getApplication(), 500, 400);
	}

	@After
	public void tearDown() throws Exception {
		cleanPages();
	}

	/** Waits for the page saves still running, then deletes the saved pages. */
	public static void cleanPages() throws InterruptedException {
		joinSaves();
		delete(PAGES);
	}

	public static void joinSaves() throws InterruptedException {
		// Scans every live thread and joins those that are SaveTasks; a save started after this
		// scan is not waited for.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof SaveTask) {
				t.join();
			}
		}
	}

	private static void delete(File f) {
		// listFiles returns null for a plain file or a missing path, so the recursion stops there
		// and delete removes that entry itself.
		File[] in = f.listFiles();
		if (in != null) {
			for (File c : in) {
				delete(c);
			}
		}
		f.delete();
	}

	/** A touch event with a pointer at each (x, y) pair. */
	private static MotionEvent ev(int action, float... xy) {
		// Each pair becomes a pointer with ids 0 to n-1, finger tool type and pressure 1; an odd
		// value left over at the end is dropped.
		int n = xy.length / 2;
		PointerProperties[] pp = new PointerProperties[n];
		PointerCoords[] pc = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
			pc[i].pressure = 1;
		}
		// Down and event times are 0, meta and button state 0, x and y precision 1, and device,
		// edge flags, source and flags all 0.
		return MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private void drag(float x0, float y0, float x1, float y1) {
		view.onTouchEvent(ev(MotionEvent.ACTION_DOWN, x0, y0));
		// Eight even steps, so a drag from 50 to 450 moves 50 px per step.
		for (int i = 1; i <= 8; i++) {
			view.onTouchEvent(ev(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8,
					y0 + (y1 - y0) * i / 8));
		}
		view.onTouchEvent(ev(MotionEvent.ACTION_UP, x1, y1));
	}

	private int px(int x, int y) {
		// Reads the board's backing bitmap directly rather than drawing the view.
		return view.canvasBitmap.getPixel(x, y);
	}

	@Test
	public void penStrokeDrawsItsColourAlongTheDrag() {
		view.setcurrentColor(Color.BLUE);
		drag(50, 100, 450, 300);
		// The drag follows y = 100 + (x - 50) / 2, so x 60 gives y 105 and x 420 gives y 285;
		// every sample must be exactly BLUE, while (450, 100), far from the line, stays 0.
		for (int x = 60; x < 450; x += 60) {
			assertEquals(Color.BLUE, px(x, 100 + (x - 50) / 2));
		}
		assertEquals(0, px(450, 100));
	}

	@Test
	public void glitterPenDraws() {
		// Paint tool 7 at size 20 in GREEN: the pixel 7 px below the line must be exact green,
		// something must be drawn on the line, and nothing 30 px below it.
		view.setcurrentPaint(7);
		view.setcurrentSize(20);
		view.setcurrentColor(Color.GREEN);
		drag(50, 100, 450, 100);
		assertEquals(Color.GREEN, px(250, 107));
		assertNotEquals(0, px(250, 100));
		assertEquals(0, px(250, 130));
	}

	@Test
	public void eraserClearsDrawnPixels() {
		drag(50, 100, 450, 100);
		// The eraser crosses the red line vertically at x 250 and clears both 250 and 280, so it
		// reaches at least 30 px to the right, while x 60 stays red.
		view.selectTool(R.id.erasure);
		drag(250, 20, 250, 180);
		assertEquals(0, px(250, 100));
		assertEquals(0, px(280, 100));
		assertEquals(Color.RED, px(60, 100));
	}

	/** Three fingers come down one by one at the given points, move there and lift. */
	private void threeFingers(float... f) {
		view.onTouchEvent(ev(MotionEvent.ACTION_DOWN, f[0], f[1]));
		// Pointer index 1 and then index 2 go down, each encoded in the action's pointer-index
		// bits; then all three move and the first lifts.
		view.onTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				f[0], f[1], f[2], f[3]));
		view.onTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), f));
		view.onTouchEvent(ev(MotionEvent.ACTION_MOVE, f));
		view.onTouchEvent(ev(MotionEvent.ACTION_UP, f[0], f[1]));
	}

	@Test
	public void threeFingersEraseAndGiveTheToolBack() {
		drag(50, 100, 450, 100);
		// The fingers span x 200 to 300 and y 90 to 110; the red line is cleared there, for
		// example at 250 and 290, and the paint tool is 0 afterwards.
		threeFingers(200, 90, 250, 110, 300, 100);
		assertEquals(0, px(250, 100));
		assertEquals(0, px(290, 100));
		assertEquals(Color.RED, px(60, 100));
		assertEquals(0, view.getCurrentPaintTool());

		// low on a portrait board the eraser is still as wide as the fingers' box (100 px)
		view = new WhiteboardView(RuntimeEnvironment.getApplication(), 1080, 1920);
		drag(100, 1500, 1000, 1500);
		drag(100, 1300, 1000, 1300);
		threeFingers(500, 1490, 550, 1510, 600, 1500);
		assertEquals(0, px(550, 1500));
		assertEquals(Color.RED, px(550, 1300));
	}

	@Test
	public void compactingTakesTheLastLayersStrokesOffTheBoard() {
		drag(50, 100, 450, 100);
		// Compacting must empty both the board's pixels and the annotation list.
		view.compactAnnotations();
		assertEquals(0, px(250, 100));
		assertEquals(0, view.pageStore.getAnnotations().size());
	}

	@Test
	public void undoRemovesTheNewestStroke() {
		drag(50, 100, 450, 100);
		drag(50, 200, 450, 200);
		// Undo arrives both as a colour value, CMD_UNDO, and through handleAction; each removes
		// only the newest stroke and leaves one annotation.
		view.setcurrentColor(view.CMD_UNDO);
		assertEquals(0, px(250, 200));
		assertEquals(Color.RED, px(250, 100));
		assertEquals(1, view.pageStore.getAnnotations().size());

		drag(50, 300, 450, 300);
		view.handleAction(R.id.undo);
		assertEquals(0, px(250, 300));
		assertEquals(Color.RED, px(250, 100));
		assertEquals(1, view.pageStore.getAnnotations().size());
	}

	@Test
	public void clearRemovesAllStrokes() {
		drag(50, 100, 450, 100);
		drag(50, 200, 450, 200);
		// Clear arrives both as the colour value CMD_CLEAR and through handleAction, and each
		// empties the board and the annotation list.
		view.setcurrentColor(view.CMD_CLEAR);
		assertEquals(0, px(250, 100));
		assertEquals(0, px(250, 200));

		drag(50, 300, 450, 300);
		view.handleAction(R.id.clear);
		assertEquals(0, px(250, 300));
		assertEquals(0, view.pageStore.getAnnotations().size());
	}

	@Test
	public void pageKeepsItsStrokesAcrossPages() {
		drag(50, 100, 450, 100);
		// nextPage moves to index 1 with an empty board, and previousPage then brings page 0 back
		// with its red line.
		view.nextPage();
		assertEquals(1, view.getCurrentPageIndex());
		assertEquals(0, px(250, 100));

		view.previousPage();
		assertEquals(0, view.getCurrentPageIndex());
		assertEquals(Color.RED, px(250, 100));
		// the page's store is read back from the file its save wrote
		assertEquals(1, view.pageStore.getAnnotations().size());
	}

	@Test
	public void savedPageReadsBackWithItsStrokes() throws Exception {
		drag(50, 100, 450, 100);
		// The second stroke, from (100, 150) to (300, 350), uses paint tool 4; saveCurrentPage
		// runs a SaveTask, so joinSaves waits before a new view reads the folder.
		view.setcurrentPaint(4);
		drag(100, 150, 300, 350);
		view.saveCurrentPage();
		joinSaves();

		// A fresh view loads the saved page with both annotations, and goToPage redraws them on
		// its board.
		view = new WhiteboardView(RuntimeEnvironment.getApplication(), 500, 400);
		assertEquals(2, view.pageStore.getAnnotations().size());
		view.goToPage(0, "");
		assertEquals(Color.RED, px(250, 100));
		// (100, 250), on the left edge of the dragged box, is red while (200, 250), the drag's
		// midpoint, stays clear, so tool 4 does not draw along the drag path.
		assertEquals(Color.RED, px(100, 250));
		assertEquals(0, px(200, 250));
		// Loading a path that has no saved file gives a store with no annotations.
		assertEquals(0, PageStore.load(PAGES + "/none").getAnnotations().size());
	}
}
