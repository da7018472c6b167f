package unnamed;

/**
 * Holder of the element type of ShiciApplication.pendingResults.
 */
public final class ActivityResults {

    /**
     * One pending activity result.
     */
    public static final class ResultEntry {
    }
}
