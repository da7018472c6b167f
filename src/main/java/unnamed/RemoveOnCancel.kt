/*
 * A cancel handler that removes its list node whenever it is invoked, whatever the cause.
 */
package unnamed

internal class RemoveOnCancel(private val node: LinkedListNode) : CancelHandler() {
    override fun invoke(cause: Throwable?) { node.remove() }
    override fun toString() = "RemoveOnCancel[$node]"
}
