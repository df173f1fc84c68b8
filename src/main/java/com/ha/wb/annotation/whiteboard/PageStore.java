/*
 * Holds one page's finished strokes in drawing order and moves them to and from the page file.
 * Tools append themselves through add when touchUp runs, and undo, trimFrom and clear edit the
 * list. SaveTask copies the list through getAnnotations, and load and delete call SaveTask.waitFor
 * first so they never race a write of the same path.
 */
package com.ha.wb.annotation.whiteboard;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * The strokes of the current page, kept apart from WhiteboardView's own list: each tool adds
 * itself here when its stroke ends, and SaveTask writes them to the page's file.
 */
public class PageStore {

	private static final String TAG = "PageStore";

	private final ArrayList<PaintTool> annotations = new ArrayList<PaintTool>();

	/**
	 * Reads the page file at path. Where there is none, or it can't be read, the store is empty.
	 */
	@SuppressWarnings("unchecked")
	public static PageStore load(String path) {
		PageStore store = new PageStore();
		// a save of this page still running is waited for, so the page is read as it was left
		SaveTask.waitFor(path);
		File file = new File(path);
		if (!file.isFile()) {
			return store;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new BufferedInputStream(
					new FileInputStream(file)));
			// Strokes read back have a null view and store, since both fields are transient, so
			// their touch methods neither redraw nor re-add them.
			store.annotations.addAll((ArrayList<PaintTool>) in.readObject());
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			Log.w(TAG, "can't read " + path, e);
			store.annotations.clear();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
		return store;
	}

	/** A new list of the stored strokes, oldest first. */
	public ArrayList<PaintTool> getAnnotations() {
		// Returns a copy, so a snapshot taken by SaveTask stays unchanged when this list is
		// cleared later.
		return new ArrayList<PaintTool>(annotations);
	}

	void add(PaintTool tool) {
		annotations.add(tool);
	}

	/** Deletes the page: its file at path and the strokes kept here. */
	public void delete(String path) {
		// Waiting first keeps a running save from writing the file again after it has been
		// deleted.
		SaveTask.waitFor(path);
		File file = new File(path);
		if (file.exists() && !file.delete()) {
			Log.w(TAG, "can't delete " + path);
		}
		annotations.clear();
	}

	public void clear() {
		annotations.clear();
	}

	/** Drops the newest stroke. */
	public void undo() {
		if (annotations.size() > 0) {
			annotations.remove(annotations.size() - 1);
		}
	}

	/** Drops the strokes drawn as the given layer. */
	public void trimFrom(int layer) {
		// Runs backwards, so removing an entry does not shift the ones still to be checked: layers
		// 0, 1, 0 with trimFrom(0) leave only the 1.
		for (int i = annotations.size() - 1; i >= 0; --i) {
			if (annotations.get(i).layerIndex == layer) {
				annotations.remove(i);
			}
		}
	}
}
