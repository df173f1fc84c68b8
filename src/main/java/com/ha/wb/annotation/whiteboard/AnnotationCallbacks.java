package com.ha.wb.annotation.whiteboard;

/** Callbacks of the annotation views. */
public class AnnotationCallbacks {

	/**
	 * Implemented by WhiteboardView. Nothing calls the whiteboard through it, so it asks for no
	 * method.
	 */
	public interface WhiteboardCallback {
	}
}
