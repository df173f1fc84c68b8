/*
 * Wraps one Bitmap thumbnail for a sketch grid cell in a public, mutable field.
 */
package com.ha.whiteboardlib.model;

import android.graphics.Bitmap;

/**
 * A sketch as the sketch grid shows it: its thumbnail.
 */
public class SketchItem {
    public Bitmap thumbnail;

    public SketchItem(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
