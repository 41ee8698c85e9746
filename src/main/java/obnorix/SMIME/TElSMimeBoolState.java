package obnorix.SMIME;

/**
 * The ordinals 0..2 follow declaration order. Reordering or inserting constants changes the int
 * that fpcOrdinal returns and fpcValueOf accepts.
 */
public enum TElSMimeBoolState {
	smbsNull,
	smbsFalse,
	smbsTrue;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TElSMimeBoolState fpcValueOf(int ordinal) {
		// Any ordinal outside 0..2 throws ArrayIndexOutOfBoundsException. There is no fallback to
		// smbsNull.
		return values()[ordinal];
	}
}
