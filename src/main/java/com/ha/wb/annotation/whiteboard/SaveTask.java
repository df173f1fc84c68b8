/*
 * Writes a page's strokes on its own thread and keeps a registry of unfinished saves, keyed by
 * path. The constructor takes a snapshot and registers the task, and run writes and then
 * deregisters it. PageStore calls waitFor before it reads or deletes that path.
 */
package com.ha.wb.annotation.whiteboard;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Writes the strokes of one page to its file. They are copied when the task is made, since the
 * store is cleared as soon as the task has started.
 */
public class SaveTask extends Thread {

	private static final String TAG = "SaveTask";

	// Saves not yet written, by page path: a page is read back only after its save is written.
	private static final HashMap<String, SaveTask> pending = new HashMap<String, SaveTask>();

	private final ArrayList<PaintTool> annotations;
	private final String path;

	public SaveTask(PageStore store, int pageIndex,
			ArrayList<WhiteboardView.PageData> pages) {
		annotations = store.getAnnotations();
		path = pages.get(pageIndex).path;
		synchronized (pending) {
			// A newer save of the same path replaces an older entry, so waitFor always follows the
			// newest one.
			pending.put(path, this);
		}
	}

	@Override
	public void run() {
		try {
			write();
		} finally {
			synchronized (pending) {
				// Removes only its own entry, so an older task that finishes late leaves a newer
				// one for the same path registered.
				if (pending.get(path) == this) {
					pending.remove(path);
				}
			}
		}
	}

	private void write() {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			Log.w(TAG, "can't make " + dir);
			return;
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new BufferedOutputStream(
					new FileOutputStream(file)));
			out.writeObject(annotations);
		} catch (IOException e) {
			Log.w(TAG, "can't write " + path, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	/** Waits until the save of the page at path, if one is running, is written. */
	static void waitFor(String path) {
		SaveTask task;
		synchronized (pending) {
			task = pending.get(path);
		}
		// The join happens outside the lock because run needs that lock to deregister; holding it
		// here would stop both threads.
		if (task != null) {
			try {
				task.join();
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and sets the interrupt flag again for the
				// caller.
				Thread.currentThread().interrupt();
			}
		}
	}
}
