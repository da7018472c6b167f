/*
 * Declares a channel that takes elements, conditionally or not, and polls them.
 */
package unnamed

internal interface Channel<E> {
    fun tryEnqueue(element: E, condition: LinkedListNode.Condition?): ChannelResult
    fun poll(): Any
    fun enqueue(element: E)
}
