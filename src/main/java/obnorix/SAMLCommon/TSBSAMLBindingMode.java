package obnorix.SAMLCommon;

/**
 * Declaration order defines fpcOrdinal; reordering changes the numbers callers see.
 */
public enum TSBSAMLBindingMode {
	sbmIncomingRequest,
	sbmOutgoingResponse,
	sbmOutgoingRequest,
	sbmIncomingResponse;

	public int fpcOrdinal() {
		return ordinal();
	}
}
