/*
 * Static holder of a single Camera reference: open stores a new camera, getCamera reads it, and
 * release frees and clears it.
 */
package unnamed;

import android.hardware.Camera;

/**
 * Keeps the one open camera, so the preview view and the capturing screen share it.
 */
public final class CameraHolder {
    private static Camera camera;

    private CameraHolder() {
    }

    /**
     * Opens the first back-facing camera and keeps it.
     */
    public static Camera open() {
        camera = Camera.open();
        return camera;
    }

    /**
     * The camera opened last; null before open and after release.
     */
    public static Camera getCamera() {
        return camera;
    }

    public static void release() {
        // The null check means release has no effect when called again, or before any open.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
