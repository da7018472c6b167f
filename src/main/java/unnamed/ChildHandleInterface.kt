/*
 * The link through which a child job reports its failure upward.
 */
package unnamed

internal interface ChildHandleInterface {
    /**
     * Reports the child's failure to the parent; true if the parent handles it.
     */
    fun childCancelled(cause: Throwable): Boolean
}
