/*
 * Minimal list node that starts linked to itself and can unlink itself.
 */
package unnamed

/**
 * Node of a circular doubly linked list. A node that is in no list points at itself both ways.
 */
internal open class LinkedListNode {
    /**
     * Because a new node starts as a loop to itself, it already counts as a one-node list.
     */
    var next: LinkedListNode = this
    var prev: LinkedListNode = this

    /**
     * Unlinks this node: its neighbours are joined to each other and the node is left on its own.
     * A node in no list stays as it is.
     */
    fun remove() {
        prev.next = next
        next.prev = prev
        // Resetting both links makes a second remove harmless.
        next = this
        prev = this
    }

    /**
     * Passed with an element to Channel.tryEnqueue; the element is enqueued only when it holds.
     */
    interface Condition
}
