package obnorix.MIME;

public enum TElHeaderEncoding {
	heAutoDetect,
	he8bit;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TElHeaderEncoding fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
