/*
 * Static helpers around ShiciApplication's package manager and resources: whether a package is
 * installed, date formatting, dp to pixel conversion and opening one app's store listing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.galravia.translate.ShiciApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app store, installed apps, dates and sizes. */
public class StoreHelper {

    /** The store app's package. */
    public static final String MARKET_PACKAGE = "com.android.vending";
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String WATERMARK_REMOVER_PACKAGE = "com.example.watermarkremover";

    /**
     * getPackageInfo throws NameNotFoundException for a package it can't find, and that exception
     * is the not-installed answer.
     */
    public static boolean isInstalled(String packageName) {
        try {
            ShiciApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String formatDate(long millis, String pattern) {
        // A new formatter is built per call, in the default locale and time zone; for example, 0
        // with DATE_PATTERN gives 1970-01-01 in a UTC zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, and adding 0.5 gives 28.
        return (int) (dp * ShiciApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Opens the watermark remover's store page: in the store app when it is installed, otherwise
     * the web listing.
     */
    public static void openWatermarkRemover(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (isInstalled(MARKET_PACKAGE)) {
            intent.setData(Uri.parse("market://details?id=" + WATERMARK_REMOVER_PACKAGE));
            // setPackage makes the store app handle the market Uri instead of offering a chooser.
            intent.setPackage(MARKET_PACKAGE);
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + WATERMARK_REMOVER_PACKAGE));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
