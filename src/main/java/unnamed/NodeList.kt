package unnamed

/**
 * Head of a job's list of handler nodes; an empty list is the head linked to itself.
 */
internal class NodeList : LinkedListNode()
