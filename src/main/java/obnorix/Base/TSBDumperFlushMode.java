package obnorix.Base;

public enum TSBDumperFlushMode {
	dfmImmediateFlush,
	dfmUponReachingMaxCount,
	dfmManual;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBDumperFlushMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
