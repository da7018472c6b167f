/*
 * A ChildJob that also takes handleCancel calls carrying a ParentJob.
 */
package unnamed

@Deprecated(level = DeprecationLevel.ERROR, message = "This is internal API and may be removed in the future releases")
internal interface ParentJobHandle : ChildJob {
    public fun handleCancel(job: ParentJob)
}
