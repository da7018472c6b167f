/*
 * Static helpers for a text parcel's corner points: copying the outline and computing its bounding
 * box.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public final class TextUtils {
    private TextUtils() {
    }

    /**
     * A text parcel's outline (its corner points, in order) as a new list of Points.
     */
    public static List<Point> toLineList(List<Point> points) {
        // Returns a copy, so changes to the returned list don't touch the caller's points.
        return new ArrayList<>(points);
    }

    /**
     * The smallest Rect holding every point; an empty Rect for no points.
     */
    public static Rect boundingBox(List<Point> points) {
        if (points.isEmpty()) {
            return new Rect();
        }
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        // Each axis keeps its own minimum and maximum: points (3,8) and (10,2) give Rect(3, 2, 10,
        // 8).
        for (Point point : points) {
            left = Math.min(left, point.x);
            top = Math.min(top, point.y);
            right = Math.max(right, point.x);
            bottom = Math.max(bottom, point.y);
        }
        return new Rect(left, top, right, bottom);
    }
}
