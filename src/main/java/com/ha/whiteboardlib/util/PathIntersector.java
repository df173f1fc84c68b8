/*
 * Tests whether two paths overlap: first a shortcut when path2's bounds sit strictly inside
 * path1's bounds, otherwise a Path.op intersection that must succeed and have nonzero length.
 */
package com.ha.whiteboardlib.util;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

public class PathIntersector {

    public static boolean intersects(Path path1, Path path2) {
        if (path1 == null || path2 == null) {
            return false;
        }
        RectF r1 = new RectF();
        RectF r2 = new RectF();
        path1.computeBounds(r1, true);
        path2.computeBounds(r2, true);
        // Containment is checked one way only; path1 lying inside path2 falls through to the
        // intersection test.
        if (r2.top > r1.top && r2.bottom < r1.bottom && r2.left > r1.left && r2.right < r1.right) {
            return true;
        }
        Path p = new Path();
        boolean hasIntersection = p.op(path1, path2, Path.Op.INTERSECT);
        int length = (int) new PathMeasure(p, false).getLength();
        return hasIntersection && length > 0;
    }
}
