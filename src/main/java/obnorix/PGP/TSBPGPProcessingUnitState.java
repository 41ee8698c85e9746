package obnorix.PGP;

/**
 * Ordinals follow declaration order, so reordering constants changes what each number means.
 */
public enum TSBPGPProcessingUnitState {
	usPreSignaturePackets,
	usData,
	usPostSignaturePackets;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPGPProcessingUnitState fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
