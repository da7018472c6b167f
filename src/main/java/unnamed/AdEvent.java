/*
 * Has a single callback, so it can be given as a lambda.
 */
package unnamed;

/**
 * Told when an ad has loaded.
 */
public interface AdEvent {
    void onAdLoaded();
}
