/*
 * Stand-in for ML Kit's input image, which can't be had here: a bitmap and the clockwise rotation
 * (0, 90, 180 or 270) that makes it upright.
 */
package unnamed;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;

public final class InputImage {
    private final Bitmap bitmap;
    private final int rotation;

    private InputImage(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation;
    }

    /**
     * Rotation is not checked here: a value other than 90, 180 or 270 later draws the image
     * unturned, while ML Kit's fromBitmap throws IllegalArgumentException for it.
     */
    public static InputImage fromBitmap(Bitmap bitmap, int rotation) {
        return new InputImage(bitmap, rotation);
    }

    /** The bitmap's pixels, turned upright; transparent pixels show as white. */
    BufferedImage toBufferedImage() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean turned = rotation == 90 || rotation == 270;
        BufferedImage image = new BufferedImage(turned ? height : width, turned ? width : height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = pixels[y * width + x];
                int alpha = color >>> 24;
                int rgb = overWhite(color >> 16 & 255, alpha) << 16 | overWhite(color >> 8 & 255, alpha) << 8 | overWhite(color & 255, alpha);
                if (rotation == 90) {
                    image.setRGB(height - 1 - y, x, rgb);
                } else if (rotation == 180) {
                    image.setRGB(width - 1 - x, height - 1 - y, rgb);
                } else if (rotation == 270) {
                    image.setRGB(y, width - 1 - x, rgb);
                } else {
                    image.setRGB(x, y, rgb);
                }
            }
        }
        return image;
    }

    private static int overWhite(int channel, int alpha) {
        return (channel * alpha + 255 * (255 - alpha)) / 255;
    }
}
