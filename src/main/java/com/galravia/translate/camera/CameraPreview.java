/*
 * Drives the one shared camera from a SurfaceView. initCamera opens the camera and picks a preview
 * size, and initPreview registers this view for surface events. The preview then starts when the
 * surface is created and stops when it is destroyed. initCamera has to run before the surface
 * appears, because the callbacks read CameraHolder's camera, and leaving the window releases that
 * camera.
 */
package com.galravia.translate.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import unnamed.CameraHolder;
import unnamed.ScreenUtil;

/**
 * The camera preview of CameraActivity. The camera is opened by initCamera and kept in
 * CameraHolder; the preview shows on this view's surface once the surface exists, and the camera
 * is released when the view leaves its window.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initCamera() {
        Camera camera = CameraHolder.open();
        // The screen is portrait, the sensor landscape.
        camera.setDisplayOrientation(90);
        // CameraActivity crops the scan bar's screen rectangle from the upright frame, so the
        // frame must cover the screen: the smallest supported size that does, else the largest.
        int screenWidth = ScreenUtil.getScreenWidth(getContext());
        int screenHeight = ScreenUtil.getScreenHeight(getContext());
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size smallestCovering = null;
        Camera.Size largest = null;
        // For example, on a 1080 by 2340 screen, 1920x1080 does not cover the screen because 1920
        // is below 2340. Both 2560x1440 and 3840x2160 cover it, and the smaller one, 2560x1440, is
        // chosen.
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // The sensor's landscape size, turned upright.
            boolean covers = size.height >= screenWidth && size.width >= screenHeight;
            if (covers && (smallestCovering == null || size.width * size.height < smallestCovering.width * smallestCovering.height)) {
                smallestCovering = size;
            }
            // Tracked for every size as the fallback when no size covers the screen.
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
        }
        Camera.Size chosen = smallestCovering != null ? smallestCovering : largest;
        // Width and height stay in the sensor's landscape order, as the camera reports them.
        parameters.setPreviewSize(chosen.width, chosen.height);
        camera.setParameters(parameters);
    }

    public void initPreview() {
        getHolder().addCallback(this);
    }

    public void startPreview() {
        CameraHolder.getCamera().startPreview();
    }

    public void stopPreview() {
        CameraHolder.getCamera().stopPreview();
    }

    /**
     * A tap focuses the camera once.
     */
    public void onPreviewClick() {
        CameraHolder.getCamera().autoFocus(null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            CameraHolder.getCamera().setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        CameraHolder.getCamera().startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops here; the camera stays open until the view is detached.
        CameraHolder.getCamera().stopPreview();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this, getCamera returns null, so the other methods must not run until initCamera
        // is called again.
        CameraHolder.release();
    }
}
