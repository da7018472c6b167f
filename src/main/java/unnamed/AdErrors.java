/*
 * Static factory for ad errors; the private constructor prevents instances of the class.
 */
package unnamed;

public final class AdErrors {
    private AdErrors() {
    }

    /**
     * The error for showing an ad before its load finished, naming the config's ad unit.
     */
    public static BaseError adNotLoaded(AdConfig config) {
        return new BaseError("Ad not loaded: " + config.getAdUnitId());
    }
}
