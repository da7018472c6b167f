package unnamed

/**
 * A job that is attached to a parent and is cancelled with it.
 */
internal interface ChildJob
