package obnorix.PGP;

/**
 * Ordinals follow declaration order, so reordering constants changes what fpcValueOf returns.
 */
public enum TSBPGPLoadState {
	lsHeader,
	lsOldPacketLen,
	lsNewPacketLen,
	lsChunk,
	lsLastChunk,
	lsUndefSizeChunk,
	lsFinished;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPGPLoadState fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
