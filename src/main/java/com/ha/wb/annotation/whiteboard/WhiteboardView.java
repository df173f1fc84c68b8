/*
 * Provides a touch-driven annotation surface that records strokes into pages stored as files under
 * a fixed directory. Touch events pass from onTouchEvent to handleTouch. handleTouch builds a tool
 * object on pointer down, feeds it moves, and on release appends it to the current page's list and
 * draws it into an offscreen bitmap; onDraw copies that bitmap to the screen and overlays the
 * stroke still in progress. The annotation list, lastStrokeIndex and pageStore together describe
 * the current page, and entries past lastStrokeIndex are dropped whenever a new stroke starts.
 * Page navigation saves the current page with a background task, then reloads the target page's
 * strokes from its stored path. Screenshots and printing bind a system screenshot service, hand it
 * the offscreen bitmap and an output path, and can open a print preview once the service replies.
 */
package com.ha.wb.annotation.whiteboard;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ha.wb.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Each tool is built with this view as its callback, and the view registers itself as its own
 * surface holder callback so the offscreen bitmap is redrawn when the surface is created.
 */
@SuppressLint("DrawAllocation")
public class WhiteboardView extends SurfaceView implements SurfaceHolder.Callback,
		AnnotationCallbacks.WhiteboardCallback {

	/**
	 * loadPages lists this folder and buildPagePath derives default page paths from it by plain
	 * concatenation, so the trailing slash is required.
	 */
	private final String screenImageDir = "/tmp/ScreenImage/";
	private static final String TAG = "WhiteboardView";

	private SurfaceHolder holder;
	private Context context;

	/**
	 * Static, so the value is shared by every instance; drawAnnotations fills the bitmap with it
	 * as a colour when it is -1 and clears the bitmap to transparent otherwise.
	 */
	public static int drawMode = 0;
	protected int defaultColor = Color.BLACK;

	private Paint paint;
	/**
	 * Strokes of the current page in drawing order; page switches replace this reference rather
	 * than clearing it, so each PageData keeps its own list.
	 */
	private ArrayList<PaintTool> annotations = new ArrayList<PaintTool>();
	/**
	 * Tool of the gesture in progress; null between gestures and after resetCanvas.
	 */
	private PaintTool currentTool = null;
	/**
	 * Set on a normal release so onDraw stops overlaying currentTool; cleared again on every move.
	 */
	private boolean strokeCommitted;

	/**
	 * Tool code read by createTool: 0 pen, 1 highlighter, 2 brush, 3 circle, 4 rectangle, 5
	 * CircleTool2, 6 eraser, 7 text; any other value makes a pen.
	 */
	private int paintTool = 0;
	private float penSize = 5f;
	protected float initialPenSize = 5f;

	protected float eraserSize = 10f;
	private int penColor = Color.RED;
	public PageStore pageStore = null;
	/**
	 * While true, onTouchEvent consumes every event without handling it.
	 */
	private boolean touchLocked = false;
	protected boolean enabled = true;
	/**
	 * True while three or more fingers force the eraser; savedPaintTool holds the tool to restore
	 * on release.
	 */
	private boolean inMultiTouch = false;
	private int savedPaintTool = -1;
	private int savedPenColor = -1;

	private GestureDetector gestureDetector = new GestureHelper(getContext(),
			new GestureHelper.SwipeListener() {
				@Override
				public void onSwipe(int direction) {
					// 4 is the double-tap gesture
					if (direction == 4) {
						Log.d("tap", "detect doubletap");
					}
				}
			}).buildDetector();

	/**
	 * One entry per page; annotations stays null until the page is first visited and its strokes
	 * are loaded from path.
	 */
	private ArrayList<PageData> pages = null;
	private int currentPageIndex = 0;
	/**
	 * addPage refuses new pages at this count, and buildPagePath uses it to bound its search for a
	 * free file name.
	 */
	private int maxPageCount = 10;
	/**
	 * Set by print() and consumed by the screenshot reply handler, which then opens the saved
	 * image in a print preview.
	 */
	private boolean printAfterSave = false;

	// commands
	public final int CMD_CLEAR = 123456789;
	public final int CMD_RESERVED_B = 987654321;
	/**
	 * setcurrentColor treats a value equal to CMD_CLEAR or CMD_UNDO as a command; any other int
	 * becomes the pen colour.
	 */
	public final int CMD_UNDO = 987456321;
	public final int CMD_RESERVED_C = 1230987634;

	private Bitmap cachedBitmap = null;

	private int multiTouchCount = 0;
	/**
	 * Becomes true from the fifth move event of a gesture; while set, further pointer-down events
	 * create no new tools. ACTION_UP resets it.
	 */
	private boolean movedPastThreshold = false;

	/**
	 * Position of the first pointer at the latest down; the pen uses it as the start point passed
	 * to moveTo.
	 */
	private int touchDownX, touchDownY;

	private int moveCount;

	/**
	 * While true, ACTION_UP finishes the tool stored for the lifting pointer id instead of
	 * currentTool, and moves are not forwarded; ACTION_UP resets it to false.
	 */
	protected boolean overlaySuspended = false;

	/**
	 * Tools keyed by pointer id, filled on each handled down.
	 */
	private SparseArray<PaintTool> activePointers = new SparseArray<PaintTool>();

	private Runnable emptyRunnable = new Runnable() {
		@Override
		public void run() {
		}
	};

	protected Canvas canvas;
	/**
	 * Holds every committed stroke; drawAnnotations rebuilds it from scratch, onDraw copies it to
	 * the screen, and takeScreenshot sends it to the screenshot service.
	 */
	protected Bitmap canvasBitmap;
	/**
	 * Size of the region drawAnnotations clears; set by the constructor and by the setters.
	 */
	public int bgBitmapWidth = 1080;
	public int bgBitmapHeight = 1920;

	private String packageName;
	/** 记录最后一次划过图的索引 */
	private int lastStrokeIndex;

	/**
	 * Pages are loaded before the bitmap exists, so the current page and its strokes are ready
	 * before the surface is created. setWillNotDraw(false) lets onDraw run on this SurfaceView,
	 * and the transparent pixel format lets content behind the view show wherever the bitmap is
	 * clear.
	 */
	public WhiteboardView(Context context, int width, int height) {
		super(context);
		setWillNotDraw(false);
		this.context = context;
		bgBitmapWidth = width;
		bgBitmapHeight = height;
		holder = getHolder();
		holder.addCallback(this);
		loadPages();
		setFocusable(true);
		// Raises the calling thread to the most favourable Linux priority.
		android.os.Process.setThreadPriority(-20);

		canvasBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		holder.setFormat(PixelFormat.TRANSPARENT);
		canvas = new Canvas(canvasBitmap);
	}

	/**
	 * Maps paintTool to a new tool at the given point using the current size and colour; the
	 * eraser ignores penSize and always gets size 80.
	 */
	private void createTool(int x, int y) {
		switch (paintTool) {
		case 0:
			currentTool = new PenTool(x, y, penSize, penColor, pageStore, this);
			break;
		case 1:
			currentTool = new HighlighterTool(x, y, penSize, penColor,
					pageStore, this);
			break;
		case 2:
			currentTool = new BrushTool(x, y, penSize, penColor, pageStore, this);
			break;
		case 3:
			currentTool = new CircleTool(x, y, penSize, penColor, pageStore, this);
			break;
		case 4:
			currentTool = new RectangleTool(x, y, penSize, penColor, pageStore,
					this);
			break;
		case 5:
			currentTool = new CircleTool2(x, y, penSize, penColor, pageStore,
					this);
			break;
		case 6:
			currentTool = new EraserTool(x, y, 80, penColor, pageStore, this);
			break;
		case 7:
			currentTool = new TextTool(x, y, penSize, penColor, pageStore, this);
			break;
		default:
			currentTool = new PenTool(x, y, penSize, penColor, pageStore, this);
			break;
		}
	}

	/**
	 * Ignores its parameter and always redraws into this.canvas: it wipes the bitmap, replays
	 * strokes 0 to lastStroke in order, then invalidates so onDraw shows the result.
	 */
	private void drawAnnotations(Canvas canvas) {
		if (drawMode == -1) {
			this.canvas.drawColor(drawMode);
		} else {
			Paint cp = new Paint();
			cp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			this.canvas.drawRect(new Rect(0, 0, bgBitmapWidth, bgBitmapHeight),
					cp);
			Log.d("draw", "For Annotation");
		}

		// Clamps a stale index to the list end: with 3 strokes and lastStrokeIndex 7, strokes 0 to
		// 2 are drawn; with an empty list lastStroke is -1 and nothing is drawn.
		int lastStroke = lastStrokeIndex < annotations.size() ? lastStrokeIndex
				: annotations.size() - 1;

		if (annotations.size() > 0) {
			for (int index = 0; index <= lastStroke; index++) {
				PaintTool pt = annotations.get(index);
				pt.draw(this.canvas);
			}
		}

		invalidate();
	}

	private String savedPath = "";

	/**
	 * Passes the image as a file URI to an external print preview activity; the new-task flag is
	 * needed because context need not be an activity.
	 */
	private void openPrintPreview(String path) {
		Uri uri = Uri.fromFile(new File(path));
		Intent i = new Intent("com.hht.printer.prepare");
		i.setComponent(new ComponentName("com.hht.printer",
				"com.hht.printer.PrintPreviewActivity"));
		i.setData(uri);
		i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(i);
	}

	/**
	 * Guarded by lock. A non-null value means a capture is in progress, so takeScreenshot ignores
	 * further requests until the reply or the timeout clears it.
	 */
	ServiceConnection screenshotConnection = null;
	final Object lock = new Object();
	Handler handler = new ReplyHandler();
	/**
	 * Timeout path: unbinds if the service has not replied within the 10 seconds set in
	 * takeScreenshot.
	 */
	final Runnable unbindRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (lock) {
				if (screenshotConnection != null) {
					context.unbindService(screenshotConnection);
					screenshotConnection = null;
				}
			}
		}
	};

	private class ReplyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
		}
	}

	/**
	 * Binds the system screenshot service. Once it connects, the method builds a timestamped path
	 * and sends message code 1 with the path, the animation flag and canvasBitmap. The reply
	 * handler unbinds, cancels the timeout and, if print was requested and the file exists, opens
	 * the print preview.
	 */
	private void takeScreenshot(final boolean startAnimation) {
		synchronized (lock) {
			if (screenshotConnection == null) {
				final ComponentName cn = new ComponentName("com.android.systemui",
						"com.android.systemui.screenshot.TakeScreenshotService");
				final Intent intent = new Intent();
				intent.setComponent(cn);

				ServiceConnection conn = new ServiceConnection() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						synchronized (lock) {
							// After a timeout unbind the field is null or holds a newer
							// connection, so a stale connection sends nothing.
							if (screenshotConnection == this) {
								Messenger messenger = new Messenger(service);

								DateFormat dataformat = new SimpleDateFormat(
										"yyyy-MM-dd-HH-mm-ss");
								String date = dataformat.format(new Date(System
										.currentTimeMillis()));
								File ext = Environment.getExternalStorageDirectory();
								String strDirectory = ext.getAbsolutePath();
								String strFileName = String.format(
										"Screenshot_%s.png", date);
								// Produces ScreenImage/Screenshot_yyyy-MM-dd-HH-mm-ss.png under
								// external storage; this folder is separate from screenImageDir,
								// where pages live.
								savedPath = String.format("%s/%s/%s",strDirectory,"ScreenImage", strFileName);

								Message msg = Message.obtain(null, 1);
								final ServiceConnection myConn = this;

								Bundle args = new Bundle();

								args.putString("savepath", savedPath);
								args.putBoolean("startAnimation", startAnimation);

								args.putParcelable("bitmap_screen", canvasBitmap);

								msg.setData(args);

								// Runs on the looper of handler. Comparing with myConn makes a
								// reply that arrives after the timeout do nothing.
								Handler h = new Handler(handler.getLooper()) {
									@Override
									public void handleMessage(Message msg) {
										synchronized (lock) {
											if (screenshotConnection == myConn) {
												context.unbindService(screenshotConnection);
												screenshotConnection = null;
												handler.removeCallbacks(unbindRunnable);
												if (printAfterSave == true) {
													printAfterSave = false;
													File image = new File(savedPath);
													if (image.exists()) {
														openPrintPreview(savedPath);
													}
												}
											}
										}
									}
								};
								msg.replyTo = new Messenger(h);
								msg.arg2 = 1;
								msg.arg1 = 1;

								try {
									messenger.send(msg);
								} catch (RemoteException e) {
									// Nothing to do
								}
							}
						}

					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
						printAfterSave = false;
					}
				};

				// The connection is stored and the timeout armed only when binding succeeds, so a
				// failed bind leaves the field null and the next call can retry.
				if (context.bindService(intent, conn,
						Context.BIND_AUTO_CREATE)) {
					screenshotConnection = conn;

					handler.postDelayed(unbindRunnable, 10000);
				}

			}
		}
	}

	/**
	 * Dispatches on the masked action and returns true for up, down, pointer-down and move; any
	 * other action returns false.
	 */
	private boolean handleTouch(MotionEvent event) {
		int action = event.getActionMasked();
		int pointerCount = event.getPointerCount();
		boolean consumed = false;
		int pointerId = event.getPointerId(event.getActionIndex());

		switch (action) {

		// A normal release commits currentTool: it appends the tool, advances lastStrokeIndex,
		// draws it into the bitmap and restores the tool saved by a multi-finger erase.
		case MotionEvent.ACTION_UP:
			movedPastThreshold = false;
			moveCount = 0;
			if (!overlaySuspended) {
				strokeCommitted = true;
				currentTool.touchUp((int) event.getX(),
						(int) event.getY(), 0);
				// discardRedoAnnotations ran at the matching down, so the appended stroke lands at
				// the new lastStrokeIndex.
				annotations.add(currentTool);
				++lastStrokeIndex;
				currentTool.draw(canvas);
				currentTool = null;
				if (inMultiTouch) {
					paintTool = savedPaintTool;
					inMultiTouch = false;
				}
				invalidate();
			} else {
				overlaySuspended = false;
				int index = event.getActionIndex();
				float curX = event.getX(index);
				float curY = event.getY(index);
				currentTool = activePointers.get(pointerId);
				if (currentTool != null) {
					currentTool.touchUp(curX, curY, pointerId);
					annotations.add(currentTool);
					++lastStrokeIndex;
				}

				currentTool = null;
				activePointers.remove(pointerId);
			}
			consumed = true;
			break;
		// Cancels any pending emptyRunnable, then falls through so the first finger shares the
		// pointer-down handling.
		case MotionEvent.ACTION_DOWN:
			handler.removeCallbacks(emptyRunnable);
		case MotionEvent.ACTION_POINTER_DOWN:
			int aMaxX = 0;
			int aMaxY = 0;
			int aMinX = Integer.MAX_VALUE;
			int aMinY = Integer.MAX_VALUE;

			int aSumX = 0;
			int aSumY = 0;

			// Each float coordinate is added to an int sum with compound assignment, so the sum is
			// truncated after every addition.
			for (int i = 0; i < pointerCount; i++) {
				aSumX += event.getX(i);
				aSumY += event.getY(i);

				Log.d("Axis", "" + i + ", X:" + event.getX(i) + " * Y:"
						+ event.getY(i));

				aMaxX = (int) (aMaxX > event.getX(i) ? aMaxX : event.getX(i));
				aMaxY = (int) (aMaxY > event.getY(i) ? aMaxY : event.getY(i));
				aMinX = (int) (aMinX > event.getX(i) ? event.getX(i) : aMinX);
				aMinY = (int) (aMinY > event.getY(i) ? event.getY(i) : aMinY);
			}

			// Sent on every down to hide the status bar menu, the side bar popup and the control
			// bar while drawing.
			Intent intent = new Intent("status.bar.menu.gone");
			context.sendBroadcast(intent);

			Intent it = new Intent("com.hht.hidesmartbar.dismisspop");
			context.sendBroadcast(it);

			Intent hideBarIntent = new Intent("com.hht.hidecontrolbar");
			context.sendBroadcast(hideBarIntent);

			if (movedPastThreshold) {
				break;
			}

			// Uses getX() and getY(), which read pointer index 0, so a second finger still starts
			// a tool at the first finger's position. layerIndex takes the action index.
			if (pointerCount <= 2) {
				touchDownX = (int) event.getX();
				touchDownY = (int) event.getY();
				int downX = (int) event.getX();
				int downY = (int) event.getY();
				createTool(downX, downY);
				currentTool.layerIndex = event.getActionIndex();
				currentTool.touchDown(downX, downY, currentTool.getTool(),
						0, currentTool.layerIndex);
				activePointers.put(pointerId, currentTool);
				// Starting a stroke drops the strokes above lastStrokeIndex.
				discardRedoAnnotations();
			}

			if (pointerCount > 2) {
				// three or more fingers erase with a circle spanning the touch points
				int radius = 0;

				// The eraser diameter is the larger side of the box around the fingers, centred on
				// their integer average. With x from 100 to 300 and y from 200 to 260, radius is 100
				// and the diameter is 200.
				if ((aMaxX - aMinX) > (aMaxY - aMinY)) {
					radius = (aMaxX - aMinX) / 2;
				} else {
					radius = (aMaxY - aMinY) / 2;
				}

				Log.d("round", String.valueOf(radius));

				// Three fingers with x values summing to 600 put the eraser centre at x 200.
				currentTool = new EraserTool((aSumX / pointerCount),
						(aSumY / pointerCount), radius * 2, penColor,
						pageStore, this);

				// Counts only multi-finger erases that begin while no pointer tools are tracked.
				if (activePointers.size() == 0) {
					++multiTouchCount;
				}

				int index = event.getActionIndex();
				currentTool.touchDown(aSumX / pointerCount,
						aSumY / pointerCount, 6, 0, index);
				activePointers.put(pointerId, currentTool);
				// The tool is saved only on the first entry, so later finger downs do not
				// overwrite it with 6.
				if (inMultiTouch == false) {
					savedPaintTool = paintTool;
					paintTool = 6;
				}
				inMultiTouch = true;
				discardRedoAnnotations();
			}
			consumed = true;
			break;
		case MotionEvent.ACTION_MOVE:
			int aMoveX = 0;
			int aMoveY = 0;

			int aMoveMaxX = 0;
			int aMoveMaxY = 0;
			int aMoveMinX = 1920;
			int aMoveMinY = 1080;

			for (int i = 0; i < pointerCount; i++) {
				aMoveX += event.getX(i);
				aMoveY += event.getY(i);

				Log.d("Axis", "" + i + ", X:" + event.getX(i) + " * Y:"
						+ event.getY(i));

				aMoveMaxX = (int) (aMoveMaxX > event.getX(i) ? aMoveMaxX : event
						.getX(i));
				aMoveMaxY = (int) (aMoveMaxY > event.getY(i) ? aMoveMaxY : event
						.getY(i));
				aMoveMinX = (int) (aMoveMinX > event.getX(i) ? event.getX(i)
						: aMoveMinX);
				aMoveMinY = (int) (aMoveMinY > event.getY(i) ? event.getY(i)
						: aMoveMinY);
			}

			// moveCount is checked before it increments, so moves one to four see 0 to 3 and the
			// fifth sets the flag; moves are counted only while the overlay is not suspended.
			if (moveCount > 3) {
				movedPastThreshold = true;
			}

			if (!overlaySuspended) {
				strokeCommitted = false;
				switch (paintTool) {
				// The pen receives the down point and pointer 0's current point.
				case 0:
					if (currentTool != null
							&& currentTool.getClass().equals(PenTool.class)) {
						((PenTool) currentTool).moveTo(touchDownX,
								touchDownY, (int) event.getX(),
								(int) event.getY());
					}
					break;
				// For codes 1 to 6, moves are forwarded only when currentTool is an eraser, which
				// follows the average of all pointers.
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					if (currentTool.getClass().equals(EraserTool.class)) {
						currentTool.touchMove((aMoveX / pointerCount),
								(aMoveY / pointerCount), 0);
					}
					break;
				case 7:
					if (currentTool.getClass().equals(TextTool.class)) {
						currentTool.touchMove((int) event.getX(),
								(int) event.getY(), 0);
					}
					break;
				default:
					Log.i(TAG, "Unknown paintTool");
				}
				Log.i(TAG, touchDownX + "," + touchDownY + " ; "
						+ (int) event.getX() + "," + (int) event.getY());

				moveCount++;

			}

			consumed = true;
			break;
		}
		return consumed;
	}

	@SuppressLint("NewApi")
	private String buildPagePath(int pageIndex, String packageName) {
		String path = "";
		// The default is, for page 2, /tmp/ScreenImage/.2pathinfo, in the folder loadPages reads.
		path = screenImageDir + "."
				+ pageIndex + "pathinfo";
		boolean seemsLegal = false;
		int attemptNumber = 0;

		if (pages != null && pageIndex >= 0 && pageIndex < pages.size()) {
			PageData page = pages.get(pageIndex);
			if (page.path.isEmpty() == false) {
				seemsLegal = true;
				path = page.path;
			}

		}
		if (seemsLegal || (pages != null && pages.isEmpty() == false)) {
			if (seemsLegal == false) {
				// look for a path no existing page uses yet
				for (; attemptNumber <= maxPageCount; ++attemptNumber) {
					boolean exists = false;
					for (int index = 0; index < pages.size(); ++index) {
						PageData page = pages.get(index);
						if (path.equals(page.path)) {
							exists = true;
						}
					}
					if (exists == false)
						break;
					else {
						path = screenImageDir + "." + (attemptNumber)
								+ "pathinfo";
					}
				}
			}
		}
		return path;
	}

	/**
	 * With a store present, it starts a SaveTask for the page and then clears pageStore for
	 * whatever is edited next.
	 */
	private void savePage(int pageIndex) {
		if (pageStore == null) {
			if (pageStore != null) {
				pageStore.delete(buildPagePath(pageIndex, packageName));
			}
		} else {
			SaveTask thread = new SaveTask(pageStore, pageIndex, pages);
			thread.start();
			pageStore.clear();
		}
	}

	/**
	 * Removes entries above lastStrokeIndex from the end: with 5 strokes and lastStrokeIndex 2,
	 * indices 4 and 3 go; with lastStrokeIndex -1, all go.
	 */
	private void discardRedoAnnotations() {

		if (annotations.size() <= 0) {
			return;
		}

		int from = annotations.size() - 1;
		if (from < 0) {
			from = 0;
		}

		for (int i = from; i > lastStrokeIndex; --i) {
			annotations.remove(i);
		}
	}

	/**
	 * The path is built after the page is appended, so the index matches its position and, because
	 * the new page's path is empty, buildPagePath searches for an unused name.
	 */
	private void addNewPage() {
		annotations = new ArrayList<PaintTool>();

		PageData pd = new PageData(annotations, "");
		pages.add(pd);
		currentPageIndex = pages.size() - 1;
		pd.path = buildPagePath(currentPageIndex, packageName);

		lastStrokeIndex = -1;

		if (pageStore == null) {
			pageStore = new PageStore();
		} else {
			pageStore.clear();
		}
	}

	/**
	 * Pairs a page's stroke list, which stays null until the page is loaded, with the file path it
	 * is saved to.
	 */
	public class PageData {
		public ArrayList<PaintTool> annotations = null;
		public String path;

		public PageData(ArrayList<PaintTool> annotations, String path) {
			this.annotations = annotations;
			this.path = path;
		}
	}

	/**
	 * Adds one unloaded PageData per matching file, with folders sorted first and then by name,
	 * and opens only the last one. Names compare as strings, so .10pathinfo sorts before
	 * .2pathinfo. With no files, one empty page is created.
	 */
	private void loadPages() {
		File imagePath = new File(screenImageDir);
		File[] contents = imagePath.listFiles(new PageFileFilter());
		pages = new ArrayList<PageData>();
		PageData pd = null;
		if (contents != null && contents.length > 0) {
			List<File> files = Arrays.asList(contents);
			Collections.sort(files, new Comparator<File>() {

				private int compareFiles(File file1, File file2) {
					if (file1.isDirectory() && file2.isFile()) {
						return -1;
					} else if (file1.isFile() && file2.isDirectory()) {
						return 1;
					} else {
						return file1.getName().compareTo(file2.getName());
					}
				}

				@Override
				public int compare(File file1, File file2) {
					return compareFiles(file1, file2);
				}
			});
			for (File file : files) {
				pd = new PageData(null, file.getPath());
				pages.add(pd);
			}
			// pd is the last file in sorted order; only its strokes are loaded now, and other
			// pages load on first visit.
			pageStore = PageStore.load(pd.path);
			annotations = pageStore.getAnnotations();
			currentPageIndex = pages.size() - 1;
			lastStrokeIndex = annotations.size() - 1;
		} else {
			addNewPage(); // sets currentPageIndex to 0
		}
	}

	/**
	 * The flag must be set before the capture, because the reply handler reads it.
	 */
	private void print() {
		printAfterSave = true;
		snapshot();
	}

	private void snapshot() {
		takeScreenshot(true);
	}

	private void resetCanvas() {
		currentTool = null;
		drawAnnotations(canvas);
	}

	/**
	 * Does nothing once pages.size() reaches maxPageCount; otherwise it saves the current page,
	 * adds a page and shows it blank.
	 */
	public void addPage() {
		if (pages.size() < maxPageCount) {
			savePage(currentPageIndex);
			addNewPage();
			resetCanvas();
		}
	}

	/**
	 * Clear also deletes the current page's stored file. Undo removes the last stroke from the
	 * list rather than hiding it, then steps pageStore back and redraws.
	 */
	public void handleAction(int id) {
		switch (id) {
		case R.id.clear:
			if (pageStore != null) {
				pageStore.delete(buildPagePath(currentPageIndex, packageName));
			}
			annotations.clear();
			lastStrokeIndex = -1;
			resetCanvas();
			break;
		case R.id.snapshot:
			snapshot();
			break;
		case R.id.undo:
			if (lastStrokeIndex >= 0) {
				if (annotations.get(lastStrokeIndex) != null) {
					annotations.remove(lastStrokeIndex);
				}
				lastStrokeIndex -= 1;
			}

			if (pageStore != null) {
				pageStore.undo();
			}
			resetCanvas();
			break;
		case R.id.print:
			print();
			break;
		case R.id.next:
			nextPage();
			break;
		case R.id.pre:
			previousPage();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	public void goToPage(int pageIndex, String path) {
		if (pages != null && pageIndex < pages.size() && pageIndex >= 0) {
			boolean foundPath = false;
			if (path.isEmpty() == false) {
				for (int i = 0; i < pages.size(); ++i) {
					PageData pd = pages.get(i);
					if (pd.path.equals(path)) {
						currentPageIndex = i;
						annotations = pd.annotations;
						pageStore = PageStore.load(path);
						if (annotations == null) {
							annotations = pageStore.getAnnotations();
							pd.annotations = annotations;
						}
						lastStrokeIndex = annotations.size() - 1;
						foundPath = true;
						break;
					}
				}
			}

			if (path.isEmpty() || foundPath == false) {
				currentPageIndex = pageIndex;
				annotations = pages.get(currentPageIndex).annotations;

				String aPath = buildPagePath(currentPageIndex, packageName);
				pageStore = PageStore.load(aPath);
				if (annotations == null) {
					annotations = pageStore.getAnnotations();
					pages.get(currentPageIndex).annotations = annotations;
				}
				lastStrokeIndex = annotations.size() - 1;
			}

			drawAnnotations(canvas);
		}
	}

	/**
	 * Every id resets the tool to pen, except that the eraser ids set tool 6 and keep the colour;
	 * unknown ids set black.
	 */
	public void selectTool(int id) {
		paintTool = 0;
		switch (id) {
		case R.id.penBlack:
		case R.id.penBlack_r:
			penColor = Color.BLACK;
			break;
		case R.id.penRed:
		case R.id.penRed_r:
			penColor = Color.RED;
			break;
		case R.id.penBlue:
		case R.id.penBlue_r:
			penColor = Color.BLUE;
			break;
		case R.id.erasure:
		case R.id.erasure_r:
			paintTool = 6;
			break;
		default:
			penColor = Color.BLACK;
			break;
		}
	}

	/**
	 * Returns false on the first page; otherwise it saves the page before leaving it.
	 */
	public boolean previousPage() {
		if (currentPageIndex <= 0) {
			return false;
		}

		savePage(currentPageIndex);
		--currentPageIndex;
		goToPage(currentPageIndex, getCurrentPagePath());

		return true;
	}

	/**
	 * On the last page it calls addPage, which may refuse at maxPageCount, and it returns true
	 * either way.
	 */
	public boolean nextPage() {

		if (currentPageIndex >= (pages.size() - 1)) {
			addPage();
		} else {
			savePage(currentPageIndex);
			++currentPageIndex;
			goToPage(currentPageIndex, getCurrentPagePath());
		}

		return true;
	}

	// save current page
	public void saveCurrentPage() {
		savePage(currentPageIndex);
	}

	/**
	 * After dropping redo entries, it removes strokes sharing the last stroke's layerIndex. The
	 * loop does not stop at another layer, so with layers 0, 1, 0, 0 all three layer-0 strokes go.
	 * A last layer of -1 removes nothing.
	 */
	public void compactAnnotations() {
		if (annotations == null) {
			return;
		}
		discardRedoAnnotations();
		int idx = annotations.size() - 1;

		// drop the trailing strokes that share the last stroke's layer
		int lastId = -1;
		for (; idx >= 0; --idx) {
			PaintTool pt = annotations.get(idx);
			if (lastId == -1) {
				lastId = pt.layerIndex;
				if (lastId == -1) {
					break;
				}
			}

			if (lastId == pt.layerIndex && lastId != -1) {
				annotations.remove(idx);
				--lastStrokeIndex;
			}
		}

		if (lastId != -1 && pageStore != null) {
			pageStore.trimFrom(lastId);
		}
		drawAnnotations(canvas);
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	/**
	 * Returns an empty string when there are no pages or the index is past the end.
	 */
	public String getCurrentPagePath() {
		String path = "";
		if (pages == null || pages.size() == 0) {
			return path;
		}

		if (currentPageIndex < pages.size()) {
			PageData pd = pages.get(currentPageIndex);

			if (pd != null) {
				path = pd.path;
			}
		}

		return path;
	}

	public int getCurrentPaintTool() {
		return paintTool;
	}

	public int getCurrentPenColor() {
		return penColor;
	}

	public String getPackageName() {
		return packageName;
	}

	public float getPenSize() {
		return penSize;
	}

	/**
	 * Copies the committed bitmap first, then overlays the live tool unless it was just committed,
	 * which would draw it twice.
	 */
	@Override
	protected void onDraw(Canvas c) {
		c.drawBitmap(canvasBitmap, 0, 0, paint);

		if (currentTool != null) {

			if (strokeCommitted) {
				return;
			}

			currentTool.draw(c);

		}
	}

	/**
	 * A locked view still reports events as consumed, so they do not reach views underneath; a
	 * null event returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = true;
		if (touchLocked) {
			return consumed;
		}

		if (event != null) {
			consumed = handleTouch(event);
		} else {
			consumed = false;
		}

		return consumed;
	}

	/**
	 * Changes only the area drawAnnotations clears; canvasBitmap keeps its constructed size.
	 */
	public void setBgBitmapHeight(int height) {
		bgBitmapHeight = height;
	}

	public void setBgBitmapWidth(int width) {
		bgBitmapWidth = width;
	}

	/**
	 * Lowering the limit below the current page count removes no pages; it only blocks addPage and
	 * shortens buildPagePath's search.
	 */
	public void setMaxpagecount(int count) {
		maxPageCount = count;
	}

	public void setPackageName(String name) {
		packageName = name;
	}

	public void setPenSize(float _penSize) {
		penSize = _penSize;
	}

	public void setTouchlock(boolean value) {
		touchLocked = value;
	}

	/**
	 * Synchronised on the holder like the other set methods. This clear, unlike handleAction's,
	 * leaves the stored page file in place.
	 */
	public void setcurrentColor(int color) {
		synchronized (this.holder) {
			if (color == CMD_CLEAR) {
				annotations.clear();
				lastStrokeIndex = -1;
				resetCanvas();
			} else if (color == CMD_UNDO) {
				if (lastStrokeIndex >= 0) {
					if (annotations.get(lastStrokeIndex) != null) {
						annotations.remove(lastStrokeIndex);
					}
					lastStrokeIndex -= 1;
				}

				if (pageStore != null) {
					pageStore.undo();
				}
				resetCanvas();
			} else {
				penColor = color;
			}
		}
	}

	/**
	 * Takes the codes createTool understands; an unknown code creates a pen but, in handleTouch's
	 * move handling, only logs.
	 */
	public void setcurrentPaint(int tool) {
		synchronized (this.holder) {
			paintTool = tool;
		}
	}

	public void setcurrentSize(int size) {
		synchronized (this.holder) {
			penSize = size;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.e("jdoe", "WhiteboardView ++ surfaceChanged");

	}

	/**
	 * Rebuilds the bitmap whenever the surface is created again, so strokes reappear after the
	 * view returns.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		drawAnnotations(canvas);
		Log.e("jdoe", "WhiteboardView ++ surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("jdoe", "WhiteboardView ++ surfaceDestroyed");
	}
}
