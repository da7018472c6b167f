package unnamed;

/**
 * Passed with an interstitial load (AdLoaderCallbacks.loadInterstitial, InterstitialAdHolder);
 * neither reads a member of it.
 */
public interface AdRequest2 {
}
