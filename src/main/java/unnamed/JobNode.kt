package unnamed

/**
 * A handler registered on job; invoke is called with the job's cancellation cause.
 */
internal abstract class JobNode<J : Job>(@JvmField val job: J) : CancelHandler()
