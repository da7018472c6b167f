/*
 * BaseAdAdapter records one of these two values for each adapter.
 */
package unnamed;

/**
 * The kinds of full-screen ad the ad module loads.
 */
public enum AdFormat {
    INTERSTITIAL,
    REWARDED
}
