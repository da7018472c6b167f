/*
 * Starts the translation server on port 8765, then launches the manifest's launcher activity and
 * saves a PNG of it. It waits one second of main looper time, opens whatever activity the launcher
 * started next, and saves a PNG of that too. open builds each activity from its intent's component
 * class name, and shoot draws the decor view into a bitmap. The fixed screen qualifiers give every
 * PNG the same size.
 */
package com.galravia.translate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (see README): launches the manifest's launcher activity in Robolectric,
 * follows each screen it opens, and writes a PNG of every screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        unnamed.TranslateServer.start(8765);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = open(launch);
        shoot(splash, "1-splash");
        // One second of looper time lets the splash screen's delayed hand-off run, so its next
        // intent is recorded.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity main = open(next);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        shoot(main, "2-main");
        System.out.println("Screens written to target/screens: " + splash.getLocalClassName()
                + " -> " + main.getLocalClassName());
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // visible() attaches the window, which gives the decor view a measured size before it is
        // drawn.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    private void shoot(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and native graphics mode lets
        // decor.draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
