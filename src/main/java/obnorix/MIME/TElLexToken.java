package obnorix.MIME;

public enum TElLexToken {
	ltChar(0),
	ltCRLF(1),
	ltEos(4);

	private final int value;

	TElLexToken(int value) {
		this.value = value;
	}

	public int fpcOrdinal() {
		return value;
	}

	/**
	 * Searches by stored value; 2, 3 and anything above 4 have no constant and throw.
	 */
	public static TElLexToken fpcValueOf(int ordinal) {
		for (TElLexToken v : values()) {
			if (v.value == ordinal) {
				return v;
			}
		}
		throw new IllegalArgumentException("No TElLexToken with ordinal " + ordinal);
	}
}
