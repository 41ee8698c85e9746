package obnorix.SAMLCommon;

/**
 * fpcOrdinal follows declaration order: sadnPermit 0, sadnDeny 1, sadnIndeterminate 2.
 */
public enum TSBSAMLDecision {
	sadnPermit,
	sadnDeny,
	sadnIndeterminate;

	public int fpcOrdinal() {
		return ordinal();
	}
}
