/*
 * A job node that passes a child's cancellation cause on to its job and, when invoked, hands that
 * job to the parent's handleCancel.
 */
package unnamed

@Suppress("DEPRECATION_ERROR")
internal class ChildHandle(
    job: Job,
    @JvmField val parent: ParentJobHandle
) : JobNode<Job>(job), ChildHandleInterface {
    override fun childCancelled(cause: Throwable): Boolean = job.childCancelled(cause)
    override fun invoke(cause: Throwable?) { parent.handleCancel(job) }
    override fun toString(): String = "ChildHandle[$parent]"
}
