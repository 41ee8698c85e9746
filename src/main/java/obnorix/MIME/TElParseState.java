package obnorix.MIME;

public enum TElParseState {
	psMain(0),
	psFieldValue(1),
	psComment(2),
	psQuotedString(3),
	/**
	 * Value 4 is skipped, so fpcValueOf(4) throws IllegalArgumentException, as does any value
	 * above 9.
	 */
	psParamValue(5),
	psNameAddr(6),
	psGroup(7),
	psEncodedWord(8),
	psEnd(9);

	private final int value;

	TElParseState(int value) {
		this.value = value;
	}

	public int fpcOrdinal() {
		return value;
	}

	public static TElParseState fpcValueOf(int ordinal) {
		for (TElParseState v : values()) {
			if (v.value == ordinal) {
				return v;
			}
		}
		throw new IllegalArgumentException("No TElParseState with ordinal " + ordinal);
	}
}
