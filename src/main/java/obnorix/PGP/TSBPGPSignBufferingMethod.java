package obnorix.PGP;

public enum TSBPGPSignBufferingMethod {
	sbmTemporaryStream,
	sbmRewind;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPGPSignBufferingMethod fpcValueOf(int ordinal) {
		// An ordinal other than 0 or 1 throws ArrayIndexOutOfBoundsException.
		return values()[ordinal];
	}
}
