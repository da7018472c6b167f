/*
 * Read-only view of an unfinished job: whether it is active, and its handlers.
 */
package unnamed

/**
 * State of a job that has not completed yet. list holds its handlers, or is null when it has none.
 */
internal interface IncompleteState {
    val isActive: Boolean
    val list: NodeList?
}
