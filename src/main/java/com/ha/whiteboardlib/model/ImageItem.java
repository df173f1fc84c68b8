/*
 * Pairs an image path with a source string; equality and hashing rest on the path alone, so items
 * that share a path but differ in source count as one in sets and maps.
 */
package com.ha.whiteboardlib.model;

/**
 * An image on disk or in the assets (source names where it comes from). Two items are equal when
 * their paths are.
 */
public class ImageItem {
    public String path;
    public String source;

    public ImageItem(String path, String source) {
        this.path = path;
        this.source = source;
    }

    @Override
    public boolean equals(Object o) {
        // A null path makes equals false for every argument.
        return o instanceof ImageItem && path != null && path.equals(((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
