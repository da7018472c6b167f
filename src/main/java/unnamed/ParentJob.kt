package unnamed

/**
 * A job that children are attached to; ParentJobHandle.handleCancel receives it.
 */
internal interface ParentJob
