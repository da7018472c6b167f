/*
 * An incomplete state with no node list, printed as Empty{Active} or Empty{New}.
 */
package unnamed

internal class EmptyState(public override val isActive: Boolean) : IncompleteState {
    public override val list: NodeList? get() = null
    override fun toString(): String = "Empty{${if (isActive) "Active" else "New"}}"
}
