/*
 * The two outcomes a VisionResult can report: succeeded or failed.
 */
package unnamed;

/**
 * Status of a VisionResult.
 */
public enum ResultStatus {
    SUCCESS,
    FAILURE
}
