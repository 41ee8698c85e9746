package obnorix.PGP;

public enum TSBPGPMemoryConsumptionStrategy {
	mcsDefault,
	mcsGreedy;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPGPMemoryConsumptionStrategy fpcValueOf(int ordinal) {
		// An ordinal other than 0 or 1 throws ArrayIndexOutOfBoundsException.
		return values()[ordinal];
	}
}
