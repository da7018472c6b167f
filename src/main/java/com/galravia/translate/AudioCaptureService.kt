/*
 * Captures the screen and runs text recognition on demand, inside a foreground service. A start
 * that carries a projection grant builds a MediaProjection, which mirrors the display into an
 * ImageReader through a VirtualDisplay. Each later plain start takes the newest frame, crops it to
 * a Bitmap and passes it to a text recognizer, whose blocks go to TranslateOverlay. projection,
 * display and reader live together and are freed together by release, which runs on a new grant,
 * on the projection's own stop and on destroy.
 */
package com.galravia.translate

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import androidx.core.app.NotificationCompat
import unnamed.InputImage
import unnamed.LatinOptions
import unnamed.TextRecognizerFactory
import unnamed.TranslateOverlay

/**
 * Screen capture for launchCount 2, as a foreground service. Started with extras resultCode/data
 * (the projection grant from ScreenActivity) it begins mirroring the screen into an ImageReader;
 * with "stop"=1 it stops; with no extras it runs one pass: the latest frame is recognized and
 * handed to TranslateOverlay, whose results come back as message 4.
 */
class AudioCaptureService : Service() {

    private var projection: MediaProjection? = null
    private var display: VirtualDisplay? = null
    private var reader: ImageReader? = null
    private var passRunning = false

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 4) {
                @Suppress("UNCHECKED_CAST")
                TranslateOverlay.showTranslations(msg.obj as List<String>)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Every start comes through startForegroundService, so each one enters the foreground.
        startInForeground()
        // A stop request has still entered the foreground above, as every startForegroundService
        // start must; here the notification is removed and the service ends.
        if (intent?.getIntExtra("stop", 0) == 1) {
            stopForeground(true)
            stopSelf()
        } else if (intent?.hasExtra("data") == true) {
            startProjection(intent.getIntExtra("resultCode", 0), intent.getParcelableExtra<Intent>("data"))
        } else {
            capture()
        }
        // If the process is killed, the service is not restarted, so capturing again needs a new
        // grant.
        return START_NOT_STICKY
    }

    private fun startInForeground() {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_short_v2)
            .setContentTitle(getString(R.string.app_name))
            .build()
        // The overload that takes a foreground service type exists from API 29; below that, the
        // plain one is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    private fun startProjection(resultCode: Int, data: Intent?) {
        // A second grant replaces the first instead of leaving the old display and projection
        // running.
        release()
        val manager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // getMediaProjection gives null when the grant is not valid.
        val mediaProjection = manager.getMediaProjection(resultCode, data ?: return) ?: return
        // From API 34 a callback must be registered before the display is created.
        mediaProjection.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() {
                release()
            }
        }, handler)
        val metrics = resources.displayMetrics
        val imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2)
        display = mediaProjection.createVirtualDisplay("capture", metrics.widthPixels, metrics.heightPixels,
            metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.surface, null, null)
        projection = mediaProjection
        reader = imageReader
    }

    /** One pass; with no frame (no grant yet) nothing is shown. */
    private fun capture() {
        // A pass already under way takes this request too (adHandler's message 2 asks twice).
        if (passRunning) return
        val image = reader?.acquireLatestImage() ?: return
        val plane = image.planes[0]
        // Buffer rows can be padded, so the bitmap is as wide as a whole row. With width 1080,
        // rowStride 4352 bytes and pixelStride 4, it is 1088 pixels wide, and the next line crops
        // it back to 1080.
        val padded = Bitmap.createBitmap(plane.rowStride / plane.pixelStride, image.height, Bitmap.Config.ARGB_8888)
        padded.copyPixelsFromBuffer(plane.buffer)
        val frame = Bitmap.createBitmap(padded, 0, 0, image.width, image.height)
        // Closed as soon as the pixels are copied, so the reader can reuse the buffer while
        // recognition runs.
        image.close()
        passRunning = true
        val recognizer = TextRecognizerFactory.getClient(LatinOptions.DEFAULT_OPTIONS)
        recognizer.process(InputImage.fromBitmap(frame, 0))
            .addOnSuccessListener { TranslateOverlay.prepareTranslation(it.textBlocks, handler) }
            .addOnCompleteListener {
                // Runs on success and on failure alike, so a failed pass never blocks later ones;
                // a recognizer is created and closed for each pass.
                passRunning = false
                recognizer.close()
            }
    }

    private fun release() {
        // The fields are cleared before stop, so when the projection's onStop callback calls
        // release again, it finds nothing left to free.
        val mediaProjection = projection
        projection = null
        display?.release()
        display = null
        reader?.close()
        reader = null
        mediaProjection?.stop()
    }

    override fun onDestroy() {
        release()
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "screen_capture"
        private const val NOTIFICATION_ID = 1
    }
}
