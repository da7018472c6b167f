/*
 * Immutable: the ad unit id is fixed at construction and only read afterwards.
 */
package unnamed;

/**
 * Configuration of one ad placement: its ad unit id.
 */
public class AdConfig {
    private final String adUnitId;

    public AdConfig(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
