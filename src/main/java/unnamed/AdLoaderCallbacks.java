/*
 * Declares what a host supplies for ads and permissions: requesting permissions with rationales,
 * loading interstitial or rewarded ads, and showing an ad with a message and title.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public interface AdLoaderCallbacks
{
    void requestPermissions(Context context, String[] permissions, String[] rationales, PermissionCallback callback);
    void loadInterstitial(Context context, AdConfig config, AdRequest2 request);
    void loadRewarded(Context context, AdConfig config, RewardCallback callback);
    void showAd(Activity activity, String message, String title);
}
