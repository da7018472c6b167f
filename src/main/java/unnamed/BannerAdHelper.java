/*
 * Pairs an activity with a listener. init and setListener both just replace the stored listener,
 * so the last call wins, and a null listener is stored like any other.
 */
package unnamed;

import android.app.Activity;

/**
 * Holds the screen's AdListener2, through which the screen is told to refresh. There is no banner
 * ad SDK in the app.
 */
public class BannerAdHelper {

    /** What a screen can be asked to do; each one it does not override does nothing. */
    public interface AdListener2 {
        default void refreshCurrentFragment() {
        }

        default void openSubscription() {
        }

        default void refreshModeIcon() {
        }

        default void onModeSwitched() {
        }
    }

    public Activity activity;
    public AdListener2 listener;

    public BannerAdHelper(Activity activity) {
        this.activity = activity;
    }

    public void init(AdListener2 listener) {
        this.listener = listener;
    }

    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }
}
