package unnamed

/**
 * Extends ParentJob with the hook that children use to report failure.
 */
internal interface Job : ParentJob {
    /**
     * Called when a child fails with cause. Returns true if this job handles the failure.
     */
    fun childCancelled(cause: Throwable): Boolean
}
