package obnorix.Base;

public enum inflate_mode {
	;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static inflate_mode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
