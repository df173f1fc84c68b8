/*
 * Holds a folder's name, path, cover image and image list; the constructor stores each argument as
 * passed, and all four fields stay public and mutable.
 */
package com.ha.whiteboardlib.model;

import java.util.List;

/**
 * A folder of images: its name, path, the image shown as its cover and its images.
 */
public class FolderItem {
    public String name;
    public String path;
    public ImageItem cover;
    public List<ImageItem> images;

    public FolderItem(String name, String path, ImageItem cover, List<ImageItem> images) {
        this.name = name;
        this.path = path;
        this.cover = cover;
        this.images = images;
    }
}
