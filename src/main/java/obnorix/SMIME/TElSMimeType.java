package obnorix.SMIME;

/**
 * The ordinals 0..3 follow declaration order, so reordering changes the values exchanged through
 * fpcOrdinal and fpcValueOf.
 */
public enum TElSMimeType {
	smtUnknown,
	smtSignOnly,
	smtCryptOnly,
	smtSignAndCrypt;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TElSMimeType fpcValueOf(int ordinal) {
		// Any ordinal outside 0..3 throws ArrayIndexOutOfBoundsException instead of mapping to
		// smtUnknown.
		return values()[ordinal];
	}
}
