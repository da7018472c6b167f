/*
 * Static helpers that pass colour, drawable and permission queries to ContextCompat, and that read
 * theme attribute colours through a TypedArray.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Colours, drawables, theme attributes and permission checks on every API level. */
public class ColorCompat {

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }

    /** The colour a theme attribute of the context's theme resolves to. */
    public static int getAttrColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        // Falls back to 0, fully transparent black, when the attribute is missing or is not a
        // colour.
        int color = array.getColor(0, 0);
        // Recycled as soon as the colour is read; the array must not be used afterwards.
        array.recycle();
        return color;
    }

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). */
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
