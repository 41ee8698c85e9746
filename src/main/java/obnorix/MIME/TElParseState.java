package obnorix.MIME;

public enum TElParseState {
	psMain(0),
	psFieldValue(1),
	psParamValue(2),
	psQuotedString(3),
	psComment(4),
	psNameAddr(5),
	psGroup(6),
	psEncodedWord(7),
	psEnd(8);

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
