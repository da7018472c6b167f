/*
 * Converts an NV21 camera frame to ARGB, one pixel at a time.
 */
package unnamed;

import android.graphics.Bitmap;

public class BitmapDecoder {

    /** A camera preview frame (NV21: a full-size luma plane, then interleaved V and U at half size) to a Bitmap. */
    public static Bitmap decode(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 255;
                // Each V/U pair serves a 2x2 block of pixels. For width 4 and height 4, pixel
                // (3,1) reads its pair at 16 + 0 + 2 = 18.
                int chroma = width * height + (y >> 1) * width + (x & ~1);
                int v = (nv21[chroma] & 255) - 128;
                int u = (nv21[chroma + 1] & 255) - 128;
                // Full-range BT.601 conversion; alpha is always opaque.
                argb[y * width + x] = 0xff000000 | clamp(luma + 1.402f * v) << 16
                        | clamp(luma - 0.344f * u - 0.714f * v) << 8 | clamp(luma + 1.772f * u);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float channel) {
        // Rounded, then held to 0..255, so an overshoot cannot spill into another channel's bits.
        return Math.max(0, Math.min(255, Math.round(channel)));
    }
}
